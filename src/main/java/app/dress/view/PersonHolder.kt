/*
 * Shows one person item on the dress screen and drives two popups that are inflated once and
 * attached to the window's root view on demand: a rest/busy menu for the user's own item and a
 * miss-you popup for someone else's. The shared LiveDataBean.matchAction value picks what appears:
 * 3 hides the popup and plays the get-heart animation, 2 switches the popup to its sent icon, and
 * a missing value counts as 1. onDressBound must run first, because isSelf and getCenterX read the
 * stored dress. Popups are placed by margins from this item's position and getCenterX, and leave
 * through fadeOutAndRemove.
 */
package app.dress.view

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.opensource.svgaplayer.SVGAImageView
import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity
import com.solnevik.icloser.bean.DressBean
import com.solnevik.icloser.bean.DressCoserApplyBean
import com.solnevik.icloser.bean.LiveDataBean
import com.solnevik.icloser.view.dress.PersonView
import app.common.DateUtils
import app.common.DensityUtils
import app.common.ErrorReporter
import app.common.EventTracker
import app.common.ClickEffect
import app.common.SettingsUtils
import app.common.ToastUtil
import app.common.UserSession
import app.common.ViewUtils
import app.router.ActionRouter
import app.http.repository.Repository
import app.main.menu.HeartRainView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The context must be a BaseActivity, since the matchAction observer in init casts it to one and
 * would otherwise throw during construction.
 */
class PersonHolder(val ctx: Context, attr: AttributeSet?) :
    DressItemView2(ctx, attr) {
    /**
     * The menu's layout params are kept in a field and reused on every open, with only their
     * margins and width rewritten.
     */
    val menuView = LayoutInflater.from(context).inflate(R.layout.dress_person_owner_menu_layout, null)
    val menuParams = menuView.findViewById<View>(R.id.owner_group).layoutParams as ViewGroup.MarginLayoutParams

    val missView = LayoutInflater.from(context).inflate(R.layout.dress_person_other_menu_layout, null)
    val missParams = missView.findViewById<View>(R.id.other_group).layoutParams as ViewGroup.MarginLayoutParams

    init {
        // When offline, only the toast is shown and the menu stays open; when online, performClick
        // runs menuView's own listener, so the menu fades out before status 0 is sent.
        menuView.findViewById<ImageView>(R.id.person_rest).setOnClickListener {
            if (UserSession.isClickEffectOn()) {
                ClickEffect.play(ctx)
            }
            EventTracker.onEvent("Home.People.Status.CK", "type", "rest")
            if (ErrorReporter.ReporterHolder.isOnline(CloserApp.context!!)) {
                menuView.performClick()
                ActionRouter.instance.sendStatus(0)
            } else ToastUtil.show("网络连接不可用，请检查网络")
        }
        // Same flow as the rest button, but it sends status 1.
        menuView.findViewById<ImageView>(R.id.person_work).setOnClickListener {
            if (UserSession.isClickEffectOn()) {
                ClickEffect.play(ctx)
            }
            EventTracker.onEvent("Home.People.Status.CK", "type", "busy")
            if (ErrorReporter.ReporterHolder.isOnline(CloserApp.context!!)) {
                menuView.performClick()
                ActionRouter.instance.sendStatus(1)
            } else ToastUtil.show("网络连接不可用，请检查网络")
        }
        menuView.setOnClickListener { fadeOutAndRemove(menuView) }
        // A tap on the popup's background dismisses it; the miss_you button below has its own
        // listener.
        missView.setOnClickListener { fadeOutAndRemove(missView) }
        missView.findViewById<ImageView>(R.id.miss_you).setOnClickListener {
            EventTracker.onEvent("Home.People.MissYou.CK")
            if (UserSession.isClickEffectOn()) {
                ClickEffect.play(ctx)
            }
            if (!ErrorReporter.ReporterHolder.isOnline(context)) {
                ToastUtil.show("网络连接不可用，请检查网络")
            } else {
                sendMiss()
            }
        }
        // Hiding and pausing the heart before sending stops it from being tapped again while the
        // request runs; a HeartRainView is then added over the whole root and started.
        findViewById<SVGAImageView>(R.id.person_get_heart).setOnClickListener {
            EventTracker.onEvent("Home.People.Get.CK")
            if (UserSession.isClickEffectOn()) {
                ClickEffect.play(ctx)
            }
            if (!ErrorReporter.ReporterHolder.isOnline(context)) {
                ToastUtil.show("网络连接不可用，请检查网络")
            } else {
                val getHeart = findViewById<SVGAImageView>(R.id.person_get_heart)
                ViewUtils.gone(getHeart)
                findViewById<SVGAImageView>(R.id.person_get_heart).pauseAnimation()
                sendMiss()
                HeartRainView(context, attr).also {
                    (rootView as ViewGroup).addView(it)
                }.start()
            }
        }
        // The observer is tied to the activity's lifecycle and reacts only to 3; other values
        // leave any open popup as it is.
        LiveDataBean.matchAction.observe(ctx as BaseActivity, Observer {
            when (it) {
                3 -> {
                    EventTracker.onEvent("Home.People.Get.IM")
                    hideMissView()
                    showGetHeart()
                }
            }
        })
    }

    var dress: DressBean? = null

    /**
     * refreshViews runs first so popups left from a previously bound dress are detached before the
     * new one is shown.
     */
    override fun onDressBound(dress: DressBean) {
        this.dress = dress
        refreshViews()
        when (LiveDataBean.matchAction.value ?: 1) {
            3 -> showGetHeart()
        }
        EventTracker.trackSingle("Home.People.IM")
        findViewById<PersonView>(R.id.person_view).bindPerson(dress)
        findViewById<PersonView>(R.id.person_view).tag = dress
        updateStatus()
        //弹出控制面版
        getItemView().findViewById<FrameLayout>(R.id.person_icon_group).setOnClickListener {
            if (UserSession.isClickEffectOn()) {
                ClickEffect.play(context)
            }
            if (isSelf()) {
                EventTracker.onEvent("Home.People.CK", "type", "me")
                val getHeart = findViewById<SVGAImageView>(R.id.person_get_heart)
                if (getHeart.visibility == VISIBLE) return@setOnClickListener //GetHeart飞舞中，不显示menuView
                //放到根View中
                if (menuView.parent != null) {
                    (menuView.parent as ViewGroup).removeView(menuView)
                }
                rootView.let { it as ViewGroup }.addView(menuView)
                //确定位置
                val x = left - (parent as View).scrollX + getCenterX()
                val realLeft = x - DensityUtils.dp2px(context, 52F)
                val top = top + DensityUtils.dp2px(context, 30F)
                menuParams.leftMargin = realLeft
                menuParams.topMargin = top
                menuParams.width = DensityUtils.dp2px(104)
                menuView.findViewById<LinearLayout>(R.id.owner_group).layoutParams = menuParams
                fadeIn(menuView)
            } else {
                EventTracker.onEvent("Home.People.CK", "type", "ta")
                val matchAction = LiveDataBean.matchAction.value ?: 1
                // While matchAction is 3, a tap on another person's item opens nothing.
                if (matchAction == 3) return@setOnClickListener
                rootView.let { it as ViewGroup }.also {
                    if (matchAction == 2) {
                        EventTracker.trackSingle("Home.People.Sent.IM")
                        missView.findViewById<ImageView>(R.id.miss_you)
                            .setImageResource(R.drawable.xnl_yfs_icon)
                    } else missView.findViewById<ImageView>(R.id.miss_you)
                        .setImageResource(R.drawable.xnl_icon)
                    if (missView.parent != null) {
                        (missView.parent as ViewGroup).removeView(missView)
                    }
                    it.addView(missView)
                    //确定位置
                    val x =
                        left - (parent as View).scrollX + getCenterX() - DensityUtils.dp2px(
                            27
                        )
                    val top = top + DensityUtils.dp2px(context, 30F)
                    // The 27dp shift is half of the 54dp width set below, so the popup is centered
                    // on the person the same way the owner menu is.
                    missParams.leftMargin = x
                    missParams.topMargin = top
                    missParams.width = DensityUtils.dp2px(54)
                    val otherGroup = missView.findViewById<LinearLayout>(R.id.other_group)
                    otherGroup.layoutParams = missParams
                    fadeIn(missView)
                    if (matchAction == 2) {
                        // In the sent state the popup is only a notice and closes by itself after
                        // 2000 ms.
                        postDelayed({ fadeOutAndRemove(missView) }, 2000)
                    }
                }
            }
        }
    }

    override fun initViews() {
        super.initViews()
        clipChildren = false
        clipToPadding = false
        // At most once per calendar day, and only when not in state 3; lastTime is written only
        // after the delayed popup actually appears, so the check repeats on the next bind if that
        // never happens.
        if (LiveDataBean.matchAction.value ?: 1 != 3) {
            val last = ActionRouter.instance.lastTime
            if (!DateUtils.isSameDay(last, System.currentTimeMillis())) {
                //每天首次进入时显示
                postDelayed({
                    showMissView()
                    ActionRouter.instance.lastTime = System.currentTimeMillis()
                }, 1000)
            }
        }
    }

    /**
     * Returns the person's horizontal center in this view's pixels, taken from the bounds of the
     * show pieces of the cid 1 entry that match the current status (0 uses rest, 1 uses busy);
     * without extra it falls back to getOldCenterX.
     */
    fun getCenterX(): Int {
        return if (dress?.extra != null) {
            val showList = arrayListOf<DressCoserApplyBean.ShowBean>()
            dress?.extra?.coser_apply?.forEach {
                if (it.cid == 1) {
                    if (dress?.extra?.status == 0 && !it.rest.isNullOrEmpty())
                        showList.addAll(it.rest!!)
                    else if (dress?.extra?.status == 1 && !it.busy.isNullOrEmpty())
                        showList.addAll(it.busy!!)
                }
            }
            var starX = 0F
            var endX = 0F
            var isFirst = true
            // The first piece seeds starX whatever its value, while endX starts at 0 and only
            // grows to the largest right edge.
            showList.forEach {
                if (isFirst) {
                    starX = it.pos_x
                    isFirst = false
                } else if (it.pos_x < starX) {
                    starX = it.pos_x
                }
                if (it.pos_x + it.width > endX) {
                    endX = it.pos_x + it.width
                }
            }
            // Example: pieces at pos_x 10 width 20 and pos_x 40 width 10 give starX 10 and endX
            // 50, so the midpoint is 30; with dress.x 0, dress.width 100 and a view width of 200
            // the result is 200 / 100 * 30 = 60. With no matching pieces the midpoint is 0.
            val drawPointX = starX + (endX - starX) / 2
            val offset = drawPointX - dress!!.x
            ((width * 1.0F) / dress!!.width * offset).toInt()
        } else {
            getOldCenterX()
        }
    }

    fun getOldCenterX(): Int {
        // extra.x is a fraction of the view width, so the default 0.5 on a 300px view gives 150.
        val x = getDressItem()?.extra?.x ?: 0.5F
        return (width * x).toInt()
    }

    override fun getTopPadding(): Int {
        return DensityUtils.dp2px(context, 80F)
    }

    override fun createItemView(): View {
        return LayoutInflater.from(context).inflate(R.layout.dress_person_item_layout, null)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // getCenterX depends on the width, so on a size change the heart is placed again for state
        // 3.
        if (LiveDataBean.matchAction.value ?: 1 == 3) {
            hideMissView()
            showGetHeart()
        }
    }

    fun refreshViews() {
        //刷新View
        if (menuView.parent != null) {
            (menuView.parent as ViewGroup).removeView(menuView)
        }
        if (missView.parent != null) {
            (missView.parent as ViewGroup).removeView(missView)
        }
        // Hides the heart without pausing it; showGetHeart brings it back when state 3 applies.
        ViewUtils.hide(findViewById<SVGAImageView>(R.id.person_get_heart))
    }

    /**
     * 根据状态选中休息或工作
     */
    private fun updateStatus() {
        // A missing status counts as rest, so the rest button is selected by default.
        val isRest = (getDressItem()?.extra?.status ?: 0) == 0
        menuView.findViewById<ImageView>(R.id.person_rest).isSelected = isRest
        menuView.findViewById<ImageView>(R.id.person_work).isSelected = !isRest
    }

    fun fadeOutAndRemove(view: View) {
        // Removal happens only when the fade ends, and from the root view, which is where the
        // popups are attached.
        view.animate()
            .alpha(0f)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    rootView.let { it as ViewGroup }.removeView(view)
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }
            })
            .setDuration(300)
            .start()
    }

    fun hideMissView() {
        if (missView.parent != null) {
            fadeOutAndRemove(missView)
        }
    }

    /**
     * The event's status value is matchAction minus one, so a missing value logs 0.
     */
    fun sendMiss() {
        EventTracker.onEvent(
            "Home.MissYou.CK",
            "status",
            ((LiveDataBean.matchAction.value ?: 1) - 1).toString()
        )
        // Nothing is sent when missQuota returns 1 or when the state is already 2; state 3 is sent
        // as 2.
        if (SettingsUtils.missQuota() == 1) return
        var action = LiveDataBean.matchAction.value ?: 1
        if (action == 2) {
            return
        }
        if (action == 3) action = 2 //不区分是发起还是接受
        // The request runs on the IO dispatcher and any exception becomes null, so a failed send
        // leaves the live data, the stored main bean and the popup untouched.
        GlobalScope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    Repository.sendAction(action)
                }.getOrNull()
            }
            if (result != null) {
                // Both the live data and the persisted main bean get the server's new matchAction,
                // so observers react now and the saved session matches it.
                LiveDataBean.setMatchAction(result.matchAction)
                UserSession.apply {
                    var mainBean = getMainBean()
                    mainBean?.matchAction = result.matchAction
                    saveMainBean(mainBean)
                }
                fadeOutAndRemove(missView)
            }
        }
    }

    fun setMissSent() {
        EventTracker.trackSingle("Home.People.Sent.IM")
        missView.findViewById<ImageView>(R.id.miss_you).setImageResource(R.drawable.xnl_yfs_icon)
    }

    fun fadeIn(view: View) {
        // Alpha is reset to 0 so a reused view always fades from invisible, and clearing the
        // listener keeps an earlier fade-out from removing the view after it is shown again.
        view.alpha = 0f
        view.animate()
            .alpha(1f)
            .setListener(null)
            .setDuration(300)
            .start()
    }

    /**
     * 显示小难受
     */
    fun showMissView() {
        // Never shown on the user's own item; without a parent the popup is attached but not
        // positioned, because the parent's scroll offset is needed.
        if (isSelf()) return
        if (missView.parent != null) {
            (missView.parent as ViewGroup).removeView(missView)
        }
        rootView.let { it as ViewGroup }.addView(missView)
        //确定位置
        if (parent == null) return
        val x = left - (parent as View).scrollX + getCenterX() - DensityUtils.dp2px(
            27
        )
        val top = top + DensityUtils.dp2px(context, 30F)
        missParams.leftMargin = x
        missParams.topMargin = top
        missParams.width = DensityUtils.dp2px(54)
        val otherGroup = missView.findViewById<LinearLayout>(R.id.other_group)
        otherGroup.layoutParams = missParams
        fadeIn(missView)
    }

    /**
     * 显示被小难受
     */
    fun showGetHeart() {
        // Only for the user's own item; the 42dp shift puts the heart's left margin to the left of
        // the person's center, and any open status menu is removed so the two do not overlap.
        if (!isSelf()) return
        val ivHeart = findViewById<SVGAImageView>(R.id.person_get_heart)
        val params = ivHeart.layoutParams as ViewGroup.MarginLayoutParams
        params.leftMargin = getCenterX() - DensityUtils.dp2px(42)
        ivHeart.layoutParams = params
        ViewUtils.show(ivHeart)
        findViewById<SVGAImageView>(R.id.person_get_heart).parserSource("Get.svga")
        findViewById<SVGAImageView>(R.id.person_get_heart).startAnimation()
        if (menuView.parent != null) {//去除状态展开
            rootView.let { it as ViewGroup }.removeView(menuView)
        }
    }

    /**
     * A dress without extra is treated as someone else's.
     */
    private fun isSelf(): Boolean = dress?.extra?.is_self() ?: false
}
