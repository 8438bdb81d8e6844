/*
 * A FrameLayout overlay that holds temporary views above a dress-up scene: a dragged item with its
 * confirm/delete button bar, a cat item with its action menu, and two pose-switch buttons. Callers
 * hand views in through addDragView, showCatView, showCatMenu and addChangePoseViews, and each of
 * these sets the shared state field. The confirm, delete, release, hide and dismiss calls pass the
 * view back to dressView and reset state to STATE_NONE. During a drag, onInterceptTouchEvent
 * decides on ACTION_DOWN whether to claim the gesture, and onTouchEvent then moves the view by its
 * margins and drives edge scrolling. dressView must be set before any path reaches its !! calls.
 */
package com.solnevik.icloser.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.common.DensityUtils
import app.common.EventTracker
import app.dress.view.DressItemView2
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.DressBean

/**
 * Only the two-argument constructor exists, which is the one layout inflation calls, so this view
 * is built from XML.
 */
class MainPressDragLayout(ctx: Context, val attrs: AttributeSet) : FrameLayout(ctx, attrs) {

    /**
     * These are instance vals, not constants. state holds one of them at a time, and hasState
     * reports any value other than STATE_NONE.
     */
    val STATE_NONE = 0
    val STATE_DRAG = 1
    val STATE_CAT = 2
    val STATE_CAT_MENU = 3
    val STATE_PERSON_CHANGE_POSE = 4

    /**
     * A non-null dragView is the condition that makes onInterceptTouchEvent examine touches at
     * all.
     */
    var dragView: DressItemView2? = null
    val selfChangePoseView: View
    val otherChangePoseView: View
    var catView: DressItemView2? = null
    var dragButton: View

    /**
     * The drag view's margins at the start of a gesture; moveDragView adds the finger displacement
     * to them.
     */
    var dragDefaultLeft = 0
    var dragDefaultTop = 0

    /**
     * Guard flags that keep each pose button from being added twice; removeChangePoseViews clears
     * them.
     */
    var isAddSelfChangePose = false
    var isAddOtherChangePose = false
    var isDressShopEdit = false
    private var selfLeft = 0
    private var selfTop = 0
    private var otherLeft = 0
    private var otherTop = 0

    /**
     * Each params object is created once and reused, so its margins persist between calls;
     * recordTouchDown's hit test reads dragViewParams directly.
     */
    var dragViewParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    var selfChangePoseParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    var otherChangePoseParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    var catViewParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    var dragButtonParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    var state = STATE_NONE

    /**
     * Gap, in pixels, kept between the bottom edge and a cat view that showCatView moves to the
     * bottom centre.
     */
    val bottomHeight: Int
    private var mLastClickTime: Long = 0
    val catMenu: View
    val scaledTouchSlop: Int

    /**
     * Touch position of the current gesture's origin; it stays at MIN_VALUE until the first
     * recorded touch.
     */
    var downX = Integer.MIN_VALUE
    var downY = Integer.MIN_VALUE

    var dressView: MainDressView? = null

    /**
     * Set by recordTouchDown and read by both touch overrides, which claim the gesture only while
     * it is true.
     */
    var needEvent = false
    /**
     * The previous event, compared in moveDragView to tell which way the finger is moving near an
     * edge.
     */
    var lastEvent: MotionEvent? = null

    init {
        // Views inflated with a null parent get no layout params from their XML roots, so this
        // class supplies the params objects above. The button bar is added once, hidden, and
        // afterwards placed by translation only.
        this.dragButton = LayoutInflater.from(getContext()).inflate(R.layout.drag_button_layout, null)

        this.selfChangePoseView = LayoutInflater.from(getContext()).inflate(R.layout.layout_person_switch_pose, null)
        this.otherChangePoseView = LayoutInflater.from(getContext()).inflate(R.layout.layout_person_switch_pose, null)
        bottomHeight = DensityUtils.dp2px(context, 20f)
        catMenu = LayoutInflater.from(context).inflate(R.layout.cat_menu_layout, null)
        descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        dragButton.visibility = View.GONE
        addView(dragButton, dragButtonParams)
        scaledTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
        (dragButton.findViewById<View>(R.id.okay) as ImageView).setOnClickListener {
            confirmDragView()
        }

        (dragButton.findViewById<View>(R.id.delete) as ImageView).setOnClickListener {
            deleteDragView()
        }
        (dragButton.findViewById<View>(R.id.okay_1) as ImageView).setOnClickListener {
            confirmDragView()
        }
        (catMenu.findViewById<View>(R.id.eat) as ImageView).setOnClickListener {
            // Each cat menu button passes a fixed code of 0, 1 or 2 to the cat view and then
            // closes the menu.
            catView?.onStateChanged(0)
            hideCatMenu()
        }

        (catMenu.findViewById<View>(R.id.play) as ImageView).setOnClickListener {
            catView?.onStateChanged(1)
            hideCatMenu()
        }

        (catMenu.findViewById<View>(R.id.game) as ImageView).setOnClickListener {
            catView?.onStateChanged(2)
            hideCatMenu()
        }

        (selfChangePoseView.findViewById<View>(R.id.iv_switch) as ImageView).setOnClickListener {
            // Logs a tracking event, then asks dressView to switch a pose: true for the self
            // button, false for the other.
            EventTracker.onEvent("DressupMall.SwitchPosture.CK", "pt", "自己的人物")
            dressView?.switchPose(true)
        }

        (otherChangePoseView.findViewById<View>(R.id.iv_switch) as ImageView).setOnClickListener {
            EventTracker.onEvent("DressupMall.SwitchPosture.CK", "pt", "对方的人物")
            dressView?.switchPose(false)
        }
    }

    /**
     * Animates the cat view back to zero translation, which returns it to its original margins,
     * over 400 ms. A runnable delayed by the same 400 ms then detaches it and passes it to
     * restoreCatView. catView is cleared at once, while the runnable keeps its own reference.
     * Removing the layout's click listener lets later taps pass through again.
     */
    private fun dismissCatView() {
        state = STATE_NONE
        val targetBean = catView ?: return
        targetBean.animate().translationX(0f).translationY(0f).setDuration(400).start()
        postDelayed({
            targetBean.animate().cancel()
            targetBean.clearAnimation()
            targetBean.isClickable = true
            removeView(targetBean)
            setOnClickListener(null)
            dressView!!.restoreCatView(targetBean)
            isClickable = false
        }, 400)
        catView = null
    }

    fun addOtherChangePoseView(left: Int, top: Int) {
        // state is set even when the button is already present, so a repeated call still claims
        // touches.
        state = STATE_PERSON_CHANGE_POSE
        if (!isAddOtherChangePose) {
            this.otherLeft = left
            this.otherTop = top
            addView(otherChangePoseView, otherChangePoseParams)
            otherChangePoseParams.width = DensityUtils.dp2px(context, 30f)
            otherChangePoseParams.height = DensityUtils.dp2px(context, 30f)
            otherChangePoseParams.leftMargin = left
            // Raw pixels, not dp: for top 800 the button sits at topMargin 450. The params object
            // was already handed to addView, so these values take effect on the next layout pass.
            otherChangePoseParams.topMargin = top - 350
            isAddOtherChangePose = true
        }
    }

    /**
     * Same placement as the other pose button, but for the self button and its own stored
     * position.
     */
    fun addSelfChangePoseView(left: Int, top: Int) {
        state = STATE_PERSON_CHANGE_POSE
        if (!isAddSelfChangePose) {
            this.selfLeft = left
            this.selfTop = top
            addView(selfChangePoseView, selfChangePoseParams)
            selfChangePoseParams.width = DensityUtils.dp2px(context, 30f)
            selfChangePoseParams.height = DensityUtils.dp2px(context, 30f)
            selfChangePoseParams.leftMargin = left
            selfChangePoseParams.topMargin = top - 350
            isAddSelfChangePose = true
        }
    }

    /**
     * Each array is read as [x, y]. Reassigning layoutParams requests a layout. The add flags are
     * not checked, so a detached button simply keeps the new params.
     */
    fun updatePoseViews(selfPoint: IntArray, otherPoint: IntArray) {
        selfLeft = selfPoint[0]
        selfTop = selfPoint[1]
        selfChangePoseParams.leftMargin = selfLeft
        selfChangePoseParams.topMargin = selfTop - 350
        selfChangePoseView.layoutParams = selfChangePoseParams
        otherLeft = otherPoint[0]
        otherTop = otherPoint[1]
        otherChangePoseParams.leftMargin = otherLeft
        otherChangePoseParams.topMargin = otherTop - 350
        otherChangePoseView.layoutParams = otherChangePoseParams
        invalidate()
    }

    fun addChangePoseViews(selfLeft: Int, selfTop: Int, otherLeft: Int, otherTop: Int) {
        // Pose buttons appear only in dress-shop edit mode.
        if (isDressShopEdit) {
            addSelfChangePoseView(selfLeft, selfTop)
            addOtherChangePoseView(otherLeft, otherTop)
        }
    }

    /**
     * The item is placed at the given position in this layout's coordinates. The drag origin is
     * seeded from that position, and the button bar is shown next to the item at once.
     */
    fun addDragView(itemView: DressItemView2, left: Int, top: Int, width: Int, height: Int) {
        state = STATE_DRAG
        this.dragView = itemView
        itemView.isLongClickable = false
        addView(itemView, dragViewParams)
        dragDefaultLeft = left
        dragDefaultTop = top
        dragViewParams.width = width
        dragViewParams.height = height
        dragViewParams.leftMargin = left
        dragViewParams.topMargin = top
        updateDragButtonPosition()
    }

    fun releaseDragView() {
        // Acts only in STATE_DRAG. The view is removed from whatever parent holds it before
        // dressView gets it back, whereas confirm and delete leave detaching to dressView.
        if (state != STATE_DRAG) {
            return
        }
        state = STATE_NONE
        dragButton.visibility = View.GONE
        val targetBean = dragView ?: return
        val parent = targetBean.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(targetBean)
        }
        dressView!!.onDragViewReleased(targetBean)
        dragView = null
    }

    /**
     * The menu starts 15 dp left of the item. It goes below the item unless 40 dp more would pass
     * the parent's bottom, in which case it goes 40 dp above the item's top. The width argument is
     * not read.
     */
    fun showCatMenu(itemView: DressItemView2, left: Int, top: Int, width: Int, height: Int) {
        state = STATE_CAT_MENU
        this.catView = itemView
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.leftMargin = left - DensityUtils.dp2px(15)

        // Show the menu below the item unless it would run past the parent's bottom
        val itemBottom = height + top
        if (itemBottom + DensityUtils.dp2px(40) > (parent as ViewGroup).bottom) {
            layoutParams.topMargin = top - DensityUtils.dp2px(40)
        } else {
            layoutParams.topMargin = itemBottom
        }

        addView(this.catMenu, layoutParams)
        // Making the whole layout clickable means a tap outside the menu reaches this listener and
        // closes it.
        isClickable = true
        setOnClickListener{
            hideCatMenu()
        }
    }

    fun confirmDragView() {
        // state is reset and the bar hidden even when no drag view exists, and in that case
        // nothing is passed to dressView.
        state = STATE_NONE
        dragButton.visibility = View.GONE
        val targetView = dragView ?: return
        dressView!!.onDragViewConfirmed(targetView)
        dragView = null
    }

    fun removeChangePoseViews() {
        // state is reset only in shop-edit mode. A flag is cleared only if its button was actually
        // attached.
        if (isDressShopEdit) {
            state = STATE_NONE
        }
        if (isAddSelfChangePose) {
            val parent = selfChangePoseView.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(selfChangePoseView)
                isAddSelfChangePose = false
            }
        }
        if (isAddOtherChangePose) {
            val parent = otherChangePoseView.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(otherChangePoseView)
                isAddOtherChangePose = false
            }
        }
    }

    fun deleteDragView() {
        // Mirrors confirmDragView, but passes the view to onDragViewDeleted instead.
        state = STATE_NONE
        dragButton.visibility = View.GONE
        val targetView = dragView ?: return
        dressView!!.onDragViewDeleted(targetView)
        dragView = null
    }

    fun recordTouchDown(event: MotionEvent) {
        downX = event.x.toInt()
        downY = event.y.toInt()
        needEvent = false
        // Inclusive bounds test against the drag params. With leftMargin 100 and width 200, x from
        // 100 through 300 hits. On a hit, the current margins become the drag origin.
        if (downX >= dragViewParams.leftMargin && downX <= dragViewParams.leftMargin + dragViewParams.width && downY >= dragViewParams.topMargin
                && downY <= dragViewParams.topMargin + dragViewParams.height) {
            needEvent = true
            dragDefaultLeft = dragViewParams.leftMargin
            dragDefaultTop = dragViewParams.topMargin
            return
        }
        // In pose-change state a touch outside the drag view is still claimed.
        if (state == STATE_PERSON_CHANGE_POSE) {
            needEvent = true
        }
    }

    fun hideCatMenu() {
        // Undoes showCatMenu. catView is dropped without being passed back to dressView.
        setOnClickListener(null)
        isClickable = false
        removeView(this.catMenu)
        state = STATE_NONE
        this.catView = null
    }

    fun hasState(): Boolean {
        return STATE_NONE != state
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // With no drag view, interception falls back to FrameLayout. Otherwise needEvent is
        // recomputed only on ACTION_DOWN and reused for later events; a true value diverts the
        // rest of the gesture from the children to onTouchEvent.
        if (dragView == null) {
            return super.onInterceptTouchEvent(ev)
        }

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                recordTouchDown(ev)
            }
        }
        return needEvent
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a claimed gesture, default handling lets the click listeners set by the cat
        // paths fire.
        if (!needEvent) {
            return super.onTouchEvent(event)
        }

        when (event.action) {
            // ACTION_DOWN arrives here only when no child consumed it, so the hit test is
            // repeated.
            MotionEvent.ACTION_DOWN -> {
                recordTouchDown(event)
            }

            MotionEvent.ACTION_MOVE -> {
                mLastClickTime = 0
                moveDragView(event)
                lastEvent = event
                return true
            }

            // On lift or cancel, edge scrolling stops and the button bar reappears beside the
            // dropped item.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                dressView!!.setEdgeScroll(0)
                updateDragButtonPosition()
            }
        }
        // After claiming a gesture, every event is consumed, including pointer actions that match
        // none of the cases above.
        lastEvent = event
        return true
    }

    /**
     * Rebases the drag on the current touch and margins, so dragging can continue from a new point
     * without a jump.
     */
    fun recordTouchOffset(event: MotionEvent) {
        downX = event.x.toInt()
        downY = event.y.toInt()
        dragDefaultLeft = dragViewParams.leftMargin
        dragDefaultTop = dragViewParams.topMargin
    }

    fun updateDragButtonPosition() {
        val targetView = dragView ?: return
        val left: Int
        val top: Int
        // isLeft is true when less than 70 dp remains to the right of the item; the bar then goes
        // 66 dp to its left, and otherwise 6 dp to its right.
        val isLeft = width - (dragViewParams.leftMargin + targetView.width) < DensityUtils.dp2px(context, 70f)
        // The item's tag must be a DressBean, or this cast throws.
        val dressBean = targetView.tag as DressBean
        // Only an explicit false uses the single confirm group; null or true show both confirm and
        // delete.
        if (dressBean.canDelete != null && !dressBean.canDelete!!) {
            top = DensityUtils.dp2px(context, 67f)
            val singleGroup = dragButton.findViewById<LinearLayout>(R.id.single_group)
            singleGroup.visibility = View.VISIBLE
            dragButton.findViewById<LinearLayout>(R.id.double_group).visibility = View.GONE
            val okay_1 = dragButton.findViewById<ImageView>(R.id.okay_1)
            (okay_1.layoutParams as ViewGroup.MarginLayoutParams)
                    .leftMargin = DensityUtils.dp2px(context, if (isLeft) 11f else 19f)
            singleGroup.setBackgroundResource(if (isLeft) R.drawable.home_edit_bg_l_l else R.drawable.home_edit_bg_l_r)
            // Reassigning the same params object is what makes the edited margin request a new
            // layout.
            okay_1.layoutParams = okay_1.layoutParams
        } else {
            top = DensityUtils.dp2px(context, 115f)
            val doubleGroup = dragButton.findViewById<LinearLayout>(R.id.double_group)
            doubleGroup!!.visibility = View.VISIBLE
            dragButton.findViewById<LinearLayout>(R.id.single_group).visibility = View.GONE
            val okay = dragButton.findViewById<ImageView>(R.id.okay)
            (okay.layoutParams as ViewGroup.MarginLayoutParams)
                    .leftMargin = DensityUtils.dp2px(context, if (isLeft) 12f else 18f)
            val delete = dragButton.findViewById<ImageView>(R.id.delete)
            (delete.layoutParams as ViewGroup.MarginLayoutParams)
                    .leftMargin = DensityUtils.dp2px(context, if (isLeft) 11f else 19f)
            doubleGroup.setBackgroundResource(if (isLeft) R.drawable.home_edit_bg_b_l else R.drawable.home_edit_bg_b_r)
            okay.layoutParams = okay.layoutParams
            delete.layoutParams = delete.layoutParams
        }
        if (isLeft) {
            left = dragViewParams.leftMargin - DensityUtils.dp2px(context, 66f)
        } else {
            left = dragViewParams.leftMargin + targetView.width + DensityUtils.dp2px(context, 6f)
        }
        dragButton.visibility = View.VISIBLE
        dragButton.translationX = left.toFloat()
        // translationY is topMargin minus the group offset plus 38 dp. At density 2 with topMargin
        // 500, the single group gets 500 - 134 + 76 = 442 and the double group gets 346.
        dragButton.translationY = dragViewParams.topMargin.toFloat() - top + DensityUtils.dp2px(context, 38f)
    }

    fun moveDragView(event: MotionEvent) {
        val targetView = dragView ?: return
        val offsetX = event.x - downX
        val offsetY = event.y - downY
        // The new position is the drag origin plus the finger's displacement since the down event.
        var left = (dragDefaultLeft + offsetX).toInt()
        var top = (dragDefaultTop + offsetY).toInt()
        // Clamped to [0, width - item width]: in a 1080 px layout, a 200 px item asking for 950
        // stops at 880.
        if (left < 0) {
            left = 0
        } else if (left > width - targetView.width) {
            left = width - targetView.width
        }

        // Vertically, 100 dp at the bottom stays off limits.
        if (top < 0) {
            top = 0
        } else if (top > height - DensityUtils.dp2px(context, 100f) - targetView.height) {
            top = height - DensityUtils.dp2px(context, 100f) - targetView.height
        }
        dragViewParams.leftMargin = left
        dragViewParams.topMargin = top
        targetView.layoutParams = dragViewParams
        // Near the left or right edge the dress view scrolls in that direction
        val x = event.x
        // Within 50 dp of the left edge the scroll type is -1, or 0 if the finger moved right
        // since the last event; the right edge mirrors this with 1. Elsewhere the value 0 is
        // passed.
        if (x < DensityUtils.dp2px(context, 50f)) {
            var type = -1
            if (lastEvent != null && x > lastEvent!!.x) {
                type = 0
            }
            dressView!!.setEdgeScroll(type)
        } else if (x > width - DensityUtils.dp2px(context, 50f)) {
            var type = 1
            if (lastEvent != null && x < lastEvent!!.x) {
                type = 0
            }
            dressView!!.setEdgeScroll(type)
        } else {
            dressView!!.setEdgeScroll(0)
        }
        // The bar stays hidden while moving; ACTION_UP shows it again.
        dragButton.visibility = View.GONE
    }

    /**
     * The item is placed at the given spot, then animated to the horizontal centre, bottomHeight
     * above the bottom. In a 1080x1920 layout, a 200x200 item at (100, 300) moves by 340
     * horizontally and by 1380 vertically at density 2.
     */
    fun showCatView(itemView: DressItemView2, left: Int, top: Int, width: Int, height: Int) {
        state = STATE_CAT
        catView = itemView
        itemView.isLongClickable = false
        addView(itemView, catViewParams)
        dragDefaultLeft = left
        dragDefaultTop = top
        catViewParams.width = width
        catViewParams.height = height
        catViewParams.leftMargin = left
        catViewParams.topMargin = top
        val translationX = (getWidth() - width) / 2 - left
        val translationY = getHeight() - height - top - bottomHeight

        itemView.animate().translationX(translationX.toFloat()).translationY(translationY.toFloat()).setDuration(400).start()

        // A non-clickable item lets taps fall through to the layout, whose listener dismisses the
        // cat view.
        itemView.isClickable = false
        setOnClickListener{
            dismissCatView()
        }

        isClickable = true
    }
}
