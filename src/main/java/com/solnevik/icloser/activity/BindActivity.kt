/*
 * Runs the pairing screen: the user types a shared match code, the activity sends it to the
 * server, and on success locks the field into an invite state with a slide-and-fade animation.
 * Breaking the pair reverses this. The text of bind_btn ("匹配" versus "邀请另一半") is the state flag
 * that the click handlers read before acting. Several handlers write matchStatus 1 or 2 into the
 * MainBean cached in UserSession before leaving the screen. initData wires everything: it observes
 * LiveDataBean.mainData, applies a passed code, calls initEvent and registers the receiver that
 * onDestroy unregisters.
 */
package com.solnevik.icloser.activity

import android.Manifest
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.text.Html
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.permissionx.guolindev.PermissionX
import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity
import com.solnevik.icloser.bean.LiveDataBean
import com.solnevik.icloser.bean.MainBean
import com.solnevik.icloser.service.WidgetService

import app.common.ActivityHolder
import app.common.DateUtils
import app.common.DensityUtils
import app.common.ErrorReporter.ReporterHolder
import app.common.EventTracker
import app.common.ShareHelper
import app.common.ToastUtil
import app.common.UserSession
import app.common.hide
import app.common.launchRequest
import app.common.load
import app.common.requestWithCallback
import app.common.show
import app.http.api.ServiceManager
import app.http.repository.Repository
import androidx.core.content.ContextCompat
import com.solnevik.icloser.util.DialogManager
import core.base.common.popup.ImageBrowsePopup
import core.base.common.ui.adapter.LeadPagerAdapter
import core.base.common.utils.WidgetSwitch
import core.base.tools.IsOnCall

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BindActivity : BaseActivity() {
    private var hasCheckHeight = false
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
     * the first press always only warns.
     */
    var lastTime: Long = 0
    /**
     * Registered in initData and unregistered in onDestroy; it finishes this screen when a
     * BIND_ACTION broadcast arrives.
     */
    private var receiver = DestroyBroadcast()
    /**
     * Holds the three guide images built in initView and handed to the ViewPager adapter; page
     * positions 0 to 2 index into it.
     */
    private val leadViewList = ArrayList<View>()
    private var selfImg: String? = ""  // 缓存用户头像，用于判断头像是否有更新

    override val getLayoutResId: Int
        get() = R.layout.activity_bind

    private fun addEmptyView() {
        val view = findViewById<ImageView>(R.id.iv_vp_bg)
        view.bottom
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        DensityUtils.getStatusBarHeight(this)
    }

    /**
     * Attaches the click, focus and page listeners once, from initData after any passed code has
     * been applied; handlers read bind_btn's text at click time instead of caching the match
     * state.
     */
    private fun initEvent() {
        findViewById<TextView>(R.id.tv_cpdd).setOnClickListener {
            EventTracker.onEvent("Match.Cpdd.CK")
            val userInfo = UserSession.getMainBean()
            // 未满18周岁不能使用CPDD
            if (userInfo != null && DateUtils.getAge(DateUtils.parseDate(userInfo.birthdaySelf)) < 18) {
                val dialog = DialogManager.create(
                    this, "提示",
                    "抱歉～CPDD仅限18周岁以上用户使用，您还未达到指定年龄哦", "确定"
                )
                dialogQueue().enqueue(dialog)
                return@setOnClickListener
            }
            // In the unmatched state status 1 is saved before leaving; during a call the status is
            // still saved but CpddActivity is not opened.
            if (findViewById<TextView>(R.id.bind_btn).text == "匹配") {
                val bean = UserSession.getMainBean()
                bean?.matchStatus = 1
                UserSession.saveMainBean(bean)
                if (IsOnCall.isCalling()) {
                    return@setOnClickListener
                }
                startActivity(Intent(this, CpddActivity::class.java))
            } else {
                // Already matched: status 2 is saved and a dialog says that matching blocks entry.
                EventTracker.onEvent("Match.Cpdd.WarnPopup.IM")
                val bean = UserSession.getMainBean()
                bean?.matchStatus = 2
                UserSession.saveMainBean(bean)
                val dialog = DialogManager.create(this, "提示", "你在匹配中，不能进入CPDD哟", "知道了")
                dialogQueue().enqueue(dialog)
            }
        }
        // 通过获取焦点和失去焦点，切换界面
        findViewById<EditText>(R.id.bind_input).onFocusChangeListener =
            OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    // Gaining focus switches the field to the filled-field layout (80px left,
                    // 300px right padding, start-aligned), the same values changeButton, initData
                    // and onStart apply.
                    findViewById<EditText>(R.id.bind_input).hint = ""
                    findViewById<EditText>(R.id.bind_input).setPadding(80, 0, 300, 0)
                    findViewById<EditText>(R.id.bind_input).gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    val imm =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(view, 0)
                    findViewById<EditText>(R.id.bind_input).isCursorVisible = true
                } else {
                    // Losing focus with empty text restores the centered hint layout and hides the
                    // field; dispatchTouchEvent sets it visible again after an outside tap.
                    if ("" == findViewById<EditText>(R.id.bind_input).text.toString()) {
                        findViewById<EditText>(R.id.bind_input).hint = "输入相同匹配码即可配对"
                        findViewById<EditText>(R.id.bind_input).setPadding(0, 0, 0, 0)
                        findViewById<EditText>(R.id.bind_input).gravity = Gravity.CENTER
                        findViewById<EditText>(R.id.bind_input).visibility = View.GONE
                    }
                    findViewById<EditText>(R.id.bind_input).clearFocus()
                    findViewById<EditText>(R.id.bind_input).isCursorVisible = false
                }
            }

        findViewById<TextView>(R.id.bind_btn).setOnClickListener {
            // In the "匹配" state the button sends the match request; in the invite state it shares
            // an invite link carrying the code in the field.
            if (findViewById<TextView>(R.id.bind_btn).text == "匹配") {
                EventTracker.onEvent("Match.CK")
                if (findViewById<EditText>(R.id.bind_input).text == null || findViewById<EditText>(R.id.bind_input).text.isEmpty()) {
                    ToastUtil.show("请输入你们的专属密令哦~")
                    return@setOnClickListener
                }
                showLoading()
                // The first lambda hides the loading indicator and shows a failure toast; the
                // block after it performs the request.
                launchRequest(lifecycleScope, {
                    hideLoading()
                    ToastUtil.show("匹配失败，请稍后重试")
                }) {
                    // The code is read from the field inside the request block, so it is the text
                    // at that moment, sent with the cached invite message.
                    val matchCode = findViewById<EditText>(R.id.bind_input).text.toString()
                    val inviteMsg = UserSession.getInviteMsg()
                    val match = ServiceManager.api.match(matchCode, inviteMsg)

                    // The response is handled on the main dispatcher because the handlers below
                    // change views.
                    withContext(Dispatchers.Main) {
                        hideLoading()
                        // Status 200 with data switches to the invite state; 503 opens a dialog
                        // about same-gender matching that can jump to the info screen; any other
                        // status toasts the server message.
                        if (match.status == 200) {
                            // Inside run, matchStatus and this refer to the returned data; a 200
                            // response with null data only hides the loader.
                            match.data?.run {
                                // 切换按钮状态
                                changeButton()
                                findViewById<TextView>(R.id.tv_unbind).visibility = View.VISIBLE
                                // matchStatus 3 reports the returned data and closes this screen;
                                // 2 stores the code and status 2 in the cached MainBean.
                                if (matchStatus == 3) {
                                    ReporterHolder.report(this@BindActivity, this)
                                    finish()
                                }

                                if (matchStatus == 2) {
                                    // Requires a cached MainBean; without one the !! throws here.
                                    val userInfo = UserSession.getMainBean()!!
                                    userInfo.matchStatus = 2
                                    userInfo.code = findViewById<EditText>(R.id.bind_input).text.toString()
                                    UserSession.saveMainBean(userInfo)
                                }
                            }
                        } else if (match.status == 503) {
                            dialogQueue().enqueue(
                                DialogManager.create(
                                    this@BindActivity, "提示",
                                    "抱歉~当前仅支持异性匹配，可信息页查看性别。",
                                    "去查看", "取消",
                                    onConfirm = {
                                        val intent = Intent(this@BindActivity, LoveInfoActivity::class.java)
                                        intent.putExtra("shouldInvisible", true)
                                        startActivity(intent)
                                    }
                                )
                            )
                        } else {
                            ToastUtil.show(match.msg)
                        }
                    }
                }
            } else {
                // The share URL comes from the "invite" config key, and the current field text is
                // sent as the match code.
                val shareUrl = CloserApp.getConfig("invite")
                // 邀请另一半
                ShareHelper.shareWebUrl(
                    this, shareUrl,
                    shareTitle = "点击查看我的匹配码~",
                    desc = "还等什么呢～快填写匹配码，和我在心动日常一起甜蜜互动吧",
                    matchCode = findViewById<EditText>(R.id.bind_input).text.toString())
            }
        }
        // 背景获得焦点时收起键盘
        findViewById<ConstraintLayout>(R.id.bind_bg).onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                findViewById<EditText>(R.id.bind_input).clearFocus()
                findViewById<EditText>(R.id.bind_input).isCursorVisible = false
            }
        }
        // bindAnimation makes this icon clickable and unbindAnimation clears that flag.
        findViewById<ImageView>(R.id.bind_unbind).setOnClickListener {
            EventTracker.onEvent("Match.Cancel")
            unBind()
        }
        findViewById<ImageView>(R.id.bind_copy).setOnClickListener {
            EventTracker.onEvent("Match.Share.CK", "action", "copy")
            // Copies whatever the field holds, which in the invite state is the paired code.
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
            val mClipData = ClipData.newPlainText("Label", findViewById<EditText>(R.id.bind_input).text.toString())
            cm!!.setPrimaryClip(mClipData)
            ToastUtil.show("已成功复制到剪切板")
        }
        findViewById<ImageView>(R.id.bind_set).setOnClickListener {
            // Saves matchStatus 1 or 2 to match the button state before opening settings; with no
            // cached bean, null is passed to saveMainBean.
            if (findViewById<TextView>(R.id.bind_btn).text == "匹配") {
                val userInfo = UserSession.getMainBean()
                userInfo?.run {
                    matchStatus = 1
                }
                UserSession.saveMainBean(userInfo)
            } else {
                val userInfo = UserSession.getMainBean()
                userInfo?.run {
                    matchStatus = 2
                }
                UserSession.saveMainBean(userInfo)
            }
            val intent = Intent(this, MainSetting::class.java)
            intent.putExtra("shouldInvisible", true)
            startActivity(intent)
        }
        findViewById<EditText>(R.id.bind_input).addTextChangedListener(EmptyTextWatcher())

        // 更改自己的头像
        findViewById<ImageView>(R.id.bind_img).setOnClickListener {
            // Only in the unmatched state does the avatar open the info screen; the !! requires a
            // cached MainBean.
            if (findViewById<TextView>(R.id.bind_btn).text == "匹配") {
                val userInfo = UserSession.getMainBean()!!
                userInfo.matchStatus = 1
                UserSession.saveMainBean(userInfo)
                val intent = Intent(this, LoveInfoActivity::class.java)
                startActivity(intent)
            }
        }

        // 监听左右滑动
        findViewById<ViewPager>(R.id.vp_lead).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Shows the page as position+1 of 3, so position 1 gives "2/3"; arrows at the ends
            // drop to 0.6 alpha, and the arrow click handlers act only at alpha 1.
            override fun onPageSelected(position: Int) {
                // The second guide page logs its own impression event.
                if (position == 1) {
                    EventTracker.onEvent("Match.HelpSecond.IM")
                }
                val text = "${position + 1}/3"
                findViewById<TextView>(R.id.tv_vp_count).text = text
                when (position) {
                    0 -> {
                        findViewById<ImageView>(R.id.iv_vp_left).alpha = 0.6f
                    }
                    1 -> {
                        findViewById<ImageView>(R.id.iv_vp_left).alpha = 1f
                        findViewById<ImageView>(R.id.iv_vp_right).alpha = 1f
                    }
                    2 -> {
                        findViewById<ImageView>(R.id.iv_vp_right).alpha = 0.6f
                    }
                }
            }
        })
        findViewById<TextView>(R.id.tv_unbind).setOnClickListener { unBind() }

        findViewById<ImageView>(R.id.iv_vp_left).setOnClickListener {
            // Alpha works as the enabled flag: on page 0 onPageSelected has dimmed this arrow, so
            // a tap does nothing; on page 2 it moves to page 1.
            if (it.alpha == 1f) {
                EventTracker.onEvent("Match.Help.CK")
                val currentItem = findViewById<ViewPager>(R.id.vp_lead).currentItem
                findViewById<ViewPager>(R.id.vp_lead).currentItem = currentItem - 1
            }
        }

        findViewById<ImageView>(R.id.iv_vp_right).setOnClickListener {
            // Mirror of the left arrow: on page 2 it is dimmed, on page 0 a tap moves to page 1.
            if (it.alpha == 1f) {
                EventTracker.onEvent("Match.Help.CK")
                val currentItem = findViewById<ViewPager>(R.id.vp_lead).currentItem
                findViewById<ViewPager>(R.id.vp_lead).currentItem = currentItem + 1
            }
        }
    }

    // 请求电话状态权限
    private fun requestPhoneStatePermission() {
        // The rationale and result callbacks are empty, so a grant or denial changes nothing on
        // this screen.
        PermissionX.init(this)
            .permissions(Manifest.permission.READ_PHONE_STATE)
            .onExplainRequestReason { _, _ -> }
            .request { _, _, _ -> }
    }


    // 动画设置
    private fun bindAnimation() {
        findViewById<ImageView>(R.id.bind_unbind).isClickable = true
        // Slides bind_img left and bind_wenhao right by 21.3% of the parent's width over 500 ms;
        // fillAfter keeps them at the end spot. On a 1080px-wide parent that is about 230px each
        // way.
        val leftAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, -0.213f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)
        val rightAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, 0.213f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)

        leftAnimation.duration = 500L
        leftAnimation.fillAfter = true
        rightAnimation.duration = 500L
        rightAnimation.fillAfter = true

        findViewById<ImageView>(R.id.bind_img).startAnimation(leftAnimation)
        findViewById<ImageView>(R.id.bind_wenhao).startAnimation(rightAnimation)

        // One alpha animation is shared by the four views, fading them in after a 500 ms delay so
        // they appear once the slide has finished.
        val oringinAlpha = AlphaAnimation(0f, 1f)
        oringinAlpha.duration = 500L
        oringinAlpha.fillAfter = true
        oringinAlpha.startOffset = 500L
        findViewById<ImageView>(R.id.bind_unbind).startAnimation(oringinAlpha)
        findViewById<ImageView>(R.id.bind_left_line).startAnimation(oringinAlpha)
        findViewById<ImageView>(R.id.bind_right_line).startAnimation(oringinAlpha)
        findViewById<ImageView>(R.id.bind_copy).startAnimation(oringinAlpha)
    }

    // 取消绑定后页面和动画设置
    private fun unbindAnimation() {
        findViewById<ImageView>(R.id.bind_unbind).isClickable = false
        // Reverse slide from the shifted spot back to 0; the slides and the fade-out below share
        // the same 500 ms delay, so they run together.
        val leftAnimation = TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.213f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)
        val rightAnimation = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.213f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)

        leftAnimation.duration = 500L
        leftAnimation.fillAfter = true
        leftAnimation.startOffset = 500L
        rightAnimation.duration = 500L
        rightAnimation.fillAfter = true
        rightAnimation.startOffset = 500L

        findViewById<ImageView>(R.id.bind_img).startAnimation(leftAnimation)
        findViewById<ImageView>(R.id.bind_wenhao).startAnimation(rightAnimation)

        val oringinAlpha = AlphaAnimation(1f, 0f)
        oringinAlpha.duration = 500L
        oringinAlpha.startOffset = 500L
        oringinAlpha.fillAfter = true
        findViewById<ImageView>(R.id.bind_unbind).startAnimation(oringinAlpha)
        findViewById<ImageView>(R.id.bind_left_line).startAnimation(oringinAlpha)
        findViewById<ImageView>(R.id.bind_right_line).startAnimation(oringinAlpha)
        findViewById<ImageView>(R.id.bind_copy).startAnimation(oringinAlpha)

        oringinAlpha.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            // When the fade ends, the lines and copy icon leave the layout, while bind_unbind
            // becomes INVISIBLE and keeps its space.
            override fun onAnimationEnd(animation: Animation?) {
                findViewById<ImageView>(R.id.bind_left_line).visibility = View.GONE
                findViewById<ImageView>(R.id.bind_right_line).visibility = View.GONE
                findViewById<ImageView>(R.id.bind_copy).visibility = View.GONE
                findViewById<ImageView>(R.id.bind_unbind).visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })
    }

    // 匹配成功后，切换按钮以及相应的设置
    private fun changeButton() {
        findViewById<EditText>(R.id.bind_input).setPadding(80, 0, 300, 0)
        findViewById<EditText>(R.id.bind_input).gravity = Gravity.START or Gravity.CENTER_VERTICAL
        findViewById<ImageView>(R.id.bind_left_line).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.bind_right_line).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.bind_unbind).visibility = View.VISIBLE
        // Clearing both focus flags makes the code read-only; unBind turns them back on.
        findViewById<EditText>(R.id.bind_input).isFocusable = false
        findViewById<EditText>(R.id.bind_input).isFocusableInTouchMode = false
        findViewById<TextView>(R.id.bind_btn).text = "邀请另一半"
        findViewById<ImageView>(R.id.bind_copy).visibility = View.VISIBLE
        // The views are made visible first so that bindAnimation animates views that are actually
        // shown.
        bindAnimation()
    }

    // 初始化视图
    override fun initView() {
        // The CPDD entry is shown, underlined, only when the "cpdd" feature is open in the app
        // config.
        if (CloserApp.isFeatureOpen("cpdd")) {
            findViewById<TextView>(R.id.tv_cpdd).show()
            findViewById<TextView>(R.id.tv_cpdd).text = Html.fromHtml("<u>CPDD</u>")
        } else {
            findViewById<TextView>(R.id.tv_cpdd).hide()
        }
        findViewById<TextView>(R.id.tv_unbind).text = Html.fromHtml("<u>断开匹配</u>")
        val imgIds =
            intArrayOf(R.drawable.shape_vp_first_img, R.drawable.shape_vp_second_img, R.drawable.shape_vp_last_img)

        // Builds one ImageView per guide drawable; tapping the image at index i opens
        // ImageBrowsePopup at i. The bound 0..2 matches the three drawables and the "/3" page
        // count.
        for (i in 0..2) {
            val imageView = ImageView(this)
            imageView.setImageResource(imgIds[i])
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            imageView.setOnClickListener {
                ImageBrowsePopup(this, i).show()
            }
            leadViewList.add(imageView)
        }
        val adapter = LeadPagerAdapter(leadViewList)
        findViewById<ViewPager>(R.id.vp_lead).adapter = adapter
    }

    /**
     * 页面的初始化数据
     */
    override fun initData() {
        // 启动小部件服务
        try {
            // Any exception from starting the service is swallowed, so the rest of setup still
            // runs.
            startService(Intent(this@BindActivity, WidgetService::class.java))
        } catch (e: Exception) {
        }
        // 监听主数据变化
        LiveDataBean.mainData.observe(this, Observer<MainBean> {
            // A null value is ignored.
            it ?: return@Observer
            // 发送广播更新数据
            val intent = Intent()
            // Every MainBean is broadcast as JSON with the widget update action so widgets
            // refresh; only this app's receivers get it.
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            intent.setPackage(packageName)
            intent.putExtra("json", Gson().toJson(it))
            this.sendBroadcast(intent)

            // 如果头像有改变，则更换头像
            if (selfImg != it.avatarSelf) {
                // The avatar reloads only when avatarSelf differs from the last one loaded. The
                // placeholder follows sexSelf: 1 gives the boy drawable, any other value the girl
                // one.
                findViewById<ImageView>(R.id.bind_img).load(
                    it.avatarSelf,
                    if (it.sexSelf == 1) R.drawable.default_boy else R.drawable.default_girl,
                    isCircle = true,
                    isGif = false
                )
                selfImg = it.avatarSelf
            }
        })

        // 加载线
        Glide.with(this)
                .load(R.drawable.missleftline)
                .into(findViewById<ImageView>(R.id.bind_left_line))
        Glide.with(this)
                .load(R.drawable.missrightline)
                .into(findViewById<ImageView>(R.id.bind_right_line))

        // 如果传递了密令，则设置为当前界面的密令
        intent.getStringExtra("code")?.let {
            // A non-empty code extra puts the screen straight into the invite state and shows the
            // unbind link; an empty one leaves it unmatched.
            if (it.isNotEmpty()) {
                findViewById<EditText>(R.id.bind_input).setText(it.toCharArray(), 0, it.length)
                findViewById<EditText>(R.id.bind_input).setPadding(80, 0, 300, 0)
                findViewById<EditText>(R.id.bind_input).gravity = Gravity.START or Gravity.CENTER_VERTICAL
                changeButton()
                findViewById<EditText>(R.id.bind_input).isFocusable = false
                findViewById<EditText>(R.id.bind_input).isFocusableInTouchMode = false
                findViewById<TextView>(R.id.bind_btn).text = "邀请另一半"
                findViewById<ImageView>(R.id.bind_copy).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_unbind).visibility = View.VISIBLE
            }
        }

        WidgetSwitch.setEnabled(false)

        // initEvent runs after the passed code is applied, so its listeners attach to views
        // already in their final state.
        initEvent()
        // 注册销毁页面的广播
        val intentFilter = IntentFilter()
        intentFilter.addAction(BIND_ACTION)
        // With RECEIVER_NOT_EXPORTED, only broadcasts from this app reach the receiver; onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        // 请求电话状态权限
        requestPhoneStatePermission()
    }

    // 点击输入框外的其他地方，输入框中为空，输入框达到原来的状态
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is checked, and the event always goes on to super, so the tap still
        // reaches its target.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val v = findViewById<EditText>(R.id.bind_input)
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.windowToken)
                findViewById<EditText>(R.id.bind_input).clearFocus()
                // This runs after clearFocus, whose focus listener hides an empty field, so the
                // field stays visible after an outside tap.
                findViewById<EditText>(R.id.bind_input).visibility = View.VISIBLE
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        // Two presses within 2000 ms exit. A press at t=10000 shows the toast; a second at t=11500
        // is 1500 ms later and calls finishAll and finish; one at t=12500 would only warn again.
        if (System.currentTimeMillis() - lastTime > 2000) {
            ToastUtil.show("再按一次退出程序")
            lastTime = System.currentTimeMillis()
        } else {
            ActivityHolder.finishAll()
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(receiver)
    }

    override fun onStart() {
        super.onStart()
        // A code waiting in CloserApp.pendingCode is put into the field each time the screen
        // starts and is then cleared, so it is applied once; unlike initData, it does not switch
        // to the invite state.
        CloserApp.pendingCode?.let {
            if (it.isNotEmpty()) {
                findViewById<EditText>(R.id.bind_input).setText(it.toCharArray(), 0, it.length)
                findViewById<EditText>(R.id.bind_input).setPadding(80, 0, 300, 0)
                findViewById<EditText>(R.id.bind_input).gravity = Gravity.START or Gravity.CENTER_VERTICAL
                CloserApp.pendingCode = null
            }
        }

    }

    /**
     * 判断点击时，是否需要隐藏键盘
     * @param v 需要判断的view
     * @param event 点击的位置
     */
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        // Compares the touch point with the field's position in the window. Edges count as
        // outside: for a field at left 100 with width 200, x=100 and x=300 both return true. A
        // null view or a non-EditText view returns false.
        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }

    /**
     * 隐藏键盘
     * @param token 输入框的windowToken
     */
    private fun hideKeyboard(token: IBinder?) {
        // A null token means the field is not attached to a window, so nothing is hidden.
        if (token != null) {
            val im = getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    companion object {
        /**
         * Any broadcast with this action from within the app closes the screen through
         * DestroyBroadcast.
         */
        const val BIND_ACTION = "com.solnevik.closer.bind"
    }

    /**
     * Inner, so onReceive can call the activity's finish; the broadcast's content is ignored.
     */
    inner class DestroyBroadcast : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            finish()
        }

    }

    /**
     * 断开匹配
     */
    private fun unBind() {
        // Repository.unBind is the request; the second block resets the screen to the unmatched
        // state and saves status 1; ShowErrorToast is passed as the error handler.
        requestWithCallback(lifecycleScope, {
            Repository.unBind()
        }, {
            // 断开匹配后的界面设置
            findViewById<EditText>(R.id.bind_input).isFocusable = true
            findViewById<EditText>(R.id.bind_input).isFocusableInTouchMode = true
            findViewById<TextView>(R.id.bind_btn).text = "匹配"
            findViewById<ImageView>(R.id.bind_copy).visibility = View.GONE
            // 更新用户的匹配状态
            val userInfo = UserSession.getMainBean()!!
            userInfo.matchStatus = 1
            UserSession.saveMainBean(userInfo)
            unbindAnimation()
            findViewById<TextView>(R.id.tv_unbind).visibility = View.INVISIBLE
        }, ShowErrorToast)
    }
}
