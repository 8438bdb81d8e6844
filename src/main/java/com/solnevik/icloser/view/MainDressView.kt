package com.solnevik.icloser.view

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import ad.mix.AdManager
import app.bulletin.CoinPigDialog
import app.common.DensityUtils
import app.common.ToastUtil
import app.common.UserSession
import app.dress.view.CoinBoxCountDownTimer
import app.dress.view.CatView
import app.dress.view.CoinBoxHelper
import app.dress.view.DressImageItemView
import app.dress.view.DressItemView
import app.dress.view.DressItemView2
import app.dress.view.LongClickGuideView
import app.dress.view.PersonHolder
import app.dress.view.PhotoDressItemView
import app.main.menu.ShopDataHelper
import app.router.ActionRouter
import com.solnevik.icloser.bean.DressBean
import kotlin.math.abs

/**
 * The home scene: the couple's room. Each item is placed from background units, scaled to the
 * screen's height, and the room scrolls sideways; a long press lifts an item into [dragLayout].
 */
class MainDressView(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    /**
     * When set, dispatchDraw scales the whole room down to the view's width.
     */
    private var drawAll = false

    /** The layer over the room that lifts items; set by the home. */
    var dragLayout: MainPressDragLayout? = null

    /**
     * A sideways move longer than this many pixels turns a touch into a room scroll and takes it
     * away from the items.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var lastX = 0f
    private var scrolling = false
    private var centered = false
    /**
     * The lifted item's child index. Children draw in index order, so putting the item back at
     * this index keeps which items it covers.
     */
    private var liftedIndex = 0
    /**
     * This is -1, 0 or 1, as set by setEdgeScroll.
     */
    private var edgeScroll = 0
    /**
     * Each run moves 6 dp in the edge's direction and posts itself again after 16 ms, about one
     * step per frame. It stops once edgeScroll is 0. scrollWithin clamps each step, so at the
     * scene's end the room stays put.
     */
    private val edgeScroller = object : Runnable {
        override fun run() {
            if (edgeScroll == 0) return
            scrollWithin(scrollX + edgeScroll * DensityUtils.dp2px(6))
            postDelayed(this, 16)
        }
    }

    /**
     * Screen height over background height. For example, a 2340 px screen over a 1170-unit
     * background gives 2.0, so an item at x 300 sits 600 px into the scene. It is recomputed on
     * every read.
     */
    private val scale get() = DensityUtils.getScreenHeight(context) * 1.0f / ActionRouter.instance.backgroundHeight()
    /**
     * The background's width in pixels at that scale, e.g. 3000 units × 2.0 = 6000 px.
     */
    private val sceneWidth get() = (ActionRouter.instance.backgroundWidth() * scale).toInt()

    /** Shows the room's items, one view each by its goods type, in the list's order. */
    fun setDressList(list: List<DressBean>) {
        // Every child is cast to DressItemView2, because the room only ever holds views made by
        // createItem.
        for (i in 0 until childCount) (getChildAt(i) as DressItemView2).stopSvgaAnimations()
        removeAllViews()
        list.forEach { addView(createItem(it)) }
    }

    /**
     * The bean is kept as the view's tag. Measure, layout, lift and drop read it back, so every
     * child must carry one.
     */
    private fun createItem(bean: DressBean): DressItemView2 {
        val item = when (bean.categoryId) {
            ShopDataHelper.GOODS_TYPE_BOY, ShopDataHelper.GOODS_TYPE_GIRL -> PersonHolder(context, null)
            ShopDataHelper.GOODS_TYPE_PHOTO -> PhotoDressItemView(context, null)
            ShopDataHelper.GOODS_TYPE_LONG_CLICK_GUIDE -> LongClickGuideView(context, null)
            // Branches match in order. The pig and the wallpaper are also in FURNITURE, so they
            // get a DressItemView.
            ShopDataHelper.GOODS_TYPE_CAT -> CatView(context, null)
            in FURNITURE -> DressItemView(context, null).also { it.bindListeners() }
            else -> DressImageItemView(context, null)
        }
        item.tag = bean
        item.bindDress(bean)
        // Only the pig's inner view opens the piggy bank, not the whole item.
        if (bean.categoryId == ShopDataHelper.GOODS_TYPE_PIG) item.getItemView().setOnClickListener { openPiggyBank() }
        // The wallpaper gets no long-press, so it can never be lifted.
        if (bean.categoryId != ShopDataHelper.GOODS_TYPE_WALLPAPER) item.setOnLongClickListener { lift(item) }
        return item
    }

    /** The piggy bank: its coins once the countdown is over, doubled for members or after a rewarded video. */
    private fun openPiggyBank() {
        // The remaining time is in milliseconds; no value counts as 0, which means ready.
        val left = CoinBoxCountDownTimer.instance.changedTime.value ?: 0L
        if (left > 0) {
            // For example, 3 723 000 ms shows 01:02:03.
            ToastUtil.show("距离下次开猪还有%02d:%02d:%02d".format(left / 3600000, left / 60000 % 60, left / 1000 % 60))
            return
        }
        // The first action collects right away. The second one plays a rewarded video first and
        // only collects after the reward is granted, with the dialog open until then.
        CoinPigDialog(context, { double, dialog ->
            dialog.dismiss()
            collectPigCoin(double)
        }, { dialog ->
            CoinBoxHelper.instance.getAdSetting(context) { ad ->
                AdManager.getInstance().loadRewardAd(context as Activity, ad.platform, ad.appId, ad.posId, null) { _, reward, _ ->
                    if (!reward) ToastUtil.show("暂时没有视频，请稍后再试")
                    else CoinBoxHelper.instance.getAdReward(context, ad.posId ?: "") {
                        dialog.dismiss()
                        collectPigCoin(1)
                    }
                }
            }
        }).show()
    }

    /**
     * The server returns the next opening time and the gold; both are stored.
     */
    private fun collectPigCoin(double: Int) {
        CoinBoxHelper.instance.getPigCoin(context, double) { nextPigTime, gold ->
            CoinBoxHelper.instance.saveNextPigTime(nextPigTime)
            UserSession.setGold(gold)
        }
    }

    /**
     * Returns false, leaving the long press unconsumed, when there is no layer or the layer
     * already holds an item. So only one item is lifted at a time.
     */
    private fun lift(item: DressItemView2): Boolean {
        val layer = dragLayout ?: return false
        if (layer.hasState()) return false
        item.reportPress()
        // The layer does not scroll with the room, so the scene position is turned into a screen
        // position.
        val left = item.left - scrollX
        // Recorded before removeView, while the item still has its index.
        liftedIndex = indexOfChild(item)
        removeView(item)
        // The cat goes to its own view on the layer; every other item becomes a drag view.
        if ((item.tag as DressBean).categoryId == ShopDataHelper.GOODS_TYPE_CAT) {
            layer.showCatView(item, left, item.top, item.width, item.height)
        } else {
            layer.addDragView(item, left, item.top, item.width, item.height)
        }
        return true
    }

    /**
     * The item is detached from whatever holds it, and its drag offset and long press are restored
     * before it rejoins the room.
     */
    private fun putBack(item: DressItemView2) {
        (item.parent as? ViewGroup)?.removeView(item)
        item.translationX = 0f
        item.translationY = 0f
        item.isLongClickable = true
        item.onReset()
        // addView throws for an index past the end, so the old index is clamped to the current
        // child count.
        addView(item, liftedIndex.coerceAtMost(childCount))
    }

    fun restoreCatView(item: DressItemView2) = putBack(item)

    fun onDragViewReleased(item: DressItemView2) = putBack(item)

    /** The item stays where it was dropped: its place in background units, kept on the server. */
    fun onDragViewConfirmed(item: DressItemView2) {
        val params = item.layoutParams as MarginLayoutParams
        val bean = item.tag as DressBean
        // This undoes onLayout. For example, leftMargin 100 + scrollX 500 + padding 20 = 620 px,
        // which at scale 2.0 is x 310.
        bean.x = (params.leftMargin + scrollX + item.getLeftPadding()) / scale
        bean.y = (params.topMargin + item.getTopPadding()) / scale
        // The bean changes before putBack, so the next layout already places the item at its new
        // spot.
        putBack(item)
        ActionRouter.instance.update()
    }

    /** The item leaves the room, on the server too. */
    fun onDragViewDeleted(item: DressItemView2) {
        (item.parent as? ViewGroup)?.removeView(item)
        item.stopSvgaAnimations()
        // minus drops the first bean equal to this one.
        ActionRouter.instance.setDressList(ActionRouter.instance.getDressList().orEmpty() - item.tag as DressBean)
        ActionRouter.instance.update()
    }

    /** Shows the own (or the partner's) figure in its other pose. */
    fun switchPose(isSelf: Boolean) {
        for (i in 0 until childCount) {
            val person = getChildAt(i) as? PersonHolder ?: continue
            val bean = person.getDressItem() ?: continue
            val extra = bean.extra ?: continue
            if (extra.is_self() != isSelf) continue
            // The status flips between 0 and 1; any other value becomes 0.
            extra.status = if (extra.status == 0) 1 else 0
            person.bindDress(bean)
        }
    }

    /** While an item is lifted, the room's items take no touches. */
    fun isTouchBlocked(): Boolean = dragLayout?.hasState() == true

    /** Scrolls on by itself toward the left (-1) or right (1) edge while an item is dragged there; 0 stops. */
    fun setEdgeScroll(type: Int) {
        // A repeated value is ignored, and old callbacks are removed before posting, so at most
        // one scroll loop runs.
        if (edgeScroll == type) return
        edgeScroll = type
        removeCallbacks(edgeScroller)
        if (type != 0) post(edgeScroller)
    }

    /** The photo's top centre on screen, or (-1, -1) where no photo shows. */
    fun getPhotoLocation(pos: IntArray) {
        // Both values are reset first, so every early return leaves (-1, -1).
        pos[0] = -1
        pos[1] = -1
        // Only the first photo in child order counts.
        val photo = (0 until childCount).map { getChildAt(it) }.firstOrNull { it is PhotoDressItemView } as DressItemView2? ?: return
        val x = photo.left - scrollX + photo.width / 2
        // The photo's centre must lie within the view's visible width, both ends included.
        if (x !in 0..width) return
        pos[0] = x
        // The top padding is added so y is the picture's top, not the view's. The room scrolls
        // only sideways, so no vertical scroll is taken off.
        pos[1] = photo.top + photo.getTopPadding()
    }

    /** While set, the whole room is drawn at once, fitted to the width (for a picture of the home). */
    fun setIsDrawAll(drawAll: Boolean) {
        this.drawAll = drawAll
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Only a scene wider than the view is shrunk. For example, 1080 / 6000 gives a factor of
        // 0.18 on both axes.
        if (!drawAll || sceneWidth <= width) return super.dispatchDraw(canvas)
        canvas.save()
        canvas.scale(width.toFloat() / sceneWidth, width.toFloat() / sceneWidth)
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The room takes the whole space it is given. Each item is exactly its bean's size times
        // scale, plus its padding, which is not scaled.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec))
        for (i in 0 until childCount) {
            val item = getChildAt(i) as DressItemView2
            val bean = item.tag as DressBean
            item.measure(
                MeasureSpec.makeMeasureSpec((bean.width * scale).toInt() + item.getLeftPadding() + item.getRightPadding(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((bean.height * scale).toInt() + item.getTopPadding() + item.getBottomPadding(), MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val item = getChildAt(i) as DressItemView2
            val bean = item.tag as DressBean
            // The bean's position is where the art starts, so the view is shifted left and up by
            // its padding.
            val left = (bean.x * scale).toInt() - item.getLeftPadding()
            val top = (bean.y * scale).toInt() - item.getTopPadding()
            item.layout(left, top, left + item.measuredWidth, top + item.measuredHeight)
        }
        // The room is centred only once, at the first layout that has items, so later layouts keep
        // the user's scroll. For example, (6000 − 1080) / 2 = 2460.
        if (!centered && childCount > 0) {
            centered = true
            scrollWithin((sceneWidth - width) / 2)
        }
    }

    /**
     * The scroll is kept within 0 to sceneWidth − width. For a scene narrower than the view this
     * range is just 0.
     */
    private fun scrollWithin(x: Int) = scrollTo(x.coerceIn(0, (sceneWidth - width).coerceAtLeast(0)), 0)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = ev.x
                scrolling = false
            }
            // lastX restarts where the scroll begins, so the room does not jump by the slop.
            MotionEvent.ACTION_MOVE -> if (abs(ev.x - lastX) > touchSlop) {
                scrolling = true
                lastX = ev.x
            }
        }
        // Once this returns true the children get a cancel and the moves come to onTouchEvent.
        return scrolling
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_MOVE) {
            // A finger moving left raises scrollX, so the room follows the finger.
            scrollWithin(scrollX + (lastX - ev.x).toInt())
            lastX = ev.x
        }
        // Every event is claimed, so a touch that lands on no item still gets its moves.
        return true
    }

    /**
     * This set also holds PIG and WALLPAPER.
     */
    companion object {
        /** The goods that stand in the room as a picture and open their link when tapped. */
        private val FURNITURE = with(ShopDataHelper) {
            setOf(
                GOODS_TYPE_CAT_fAM, GOODS_TYPE_DECORATE, GOODS_TYPE_ICE_BOS, GOODS_TYPE_NUMBER, GOODS_TYPE_PHONOGRAPH,
                GOODS_TYPE_PIG, GOODS_TYPE_SOFA, GOODS_TYPE_TEA_TABLE, GOODS_TYPE_WALLPAPER, GOODS_TYPE_WATCH_TV, GOODS_TYPE_WENJUAN,
                GOODS_TYPE_WINDOW, GOODS_TYPE_AIR, GOODS_TYPE_CARPET
            )
        }
    }
}
