/*
 * Shows a modal popup offering a coin gift described by a NewYearCoinBean, and lets the user claim
 * it over the network. onCreate inflates the layout. onStart sizes the window, starts two looping
 * animations, fills in the title, content and gold amount, and wires up the claim button. The
 * button shows a loading dialog, reads the account token and calls receiveNewYearCoin. The popup
 * then closes on status 200 or 500; for any other status it stays open and only shows the server
 * message.
 */
package app.bulletin

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import app.common.CoroutineLauncher
import app.common.EventTracker
import app.common.ToastUtil
import app.common.UserSession
import app.http.api.ServiceManager
import app.ui.dialog.TransparentStatusDialog
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.NewYearCoinBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext

/**
 * 领取赠送金币的dialog
 */
internal class NewYearGetCoinDialog(private val ctx: Context, private val coinBean: NewYearCoinBean) :
    TransparentStatusDialog(ctx, R.style.DialogTheme2, false) {

    /** 启动特效 */
    private fun startAnimations() {
        // The light image rotates with the anim_rote resource, and the linear interpolator keeps
        // the rotation at constant speed instead of easing in and out.
        val anim = AnimationUtils.loadAnimation(context, R.anim.anim_rote)
        anim.interpolator = LinearInterpolator()
        findViewById<ImageView>(R.id.acquire_light).startAnimation(anim)

        // The star fades from 0.1 to 1.0 over one second and back again, endlessly, because
        // REVERSE mode with infinite repeats alternates direction on each cycle.
        val alphaAnim = AlphaAnimation(0.1f, 1.0f).apply {
            duration = 1000L
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
        val dr = findViewById<ImageView>(R.id.acquire_star)
        dr.startAnimation(alphaAnim)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_new_year_coin)
        // Touches outside the popup do not close it.
        setCanceledOnTouchOutside(false)
    }

    override fun onStart() {
        super.onStart()
        // 宽高大小
        val window = window
        // Window sizing and all view binding happen only when the window exists; if it is null,
        // the popup has no texts, animations or click handling.
        if (window != null) {
            val layoutParams = window.attributes

            // 宽
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            // Width is 318/375 of the display width, multiplied before dividing so integer
            // division loses little: a 1080 px display gives 343440 / 375 = 915 px.
            layoutParams.width = display.width * 318 / 375

            // 高
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT

            // 居中
            layoutParams.gravity = Gravity.CENTER
            //设置背景透明度
            layoutParams.dimAmount = 0.6f

            // Because this runs in onStart, the animations restart each time the dialog starts
            // again.
            startAnimations()

            //标题
            findViewById<TextView>(R.id.tv_title).text = coinBean.title

            //内容
            findViewById<TextView>(R.id.new_year_text).text = coinBean.content

            //次日金币
            findViewById<TextView>(R.id.new_year_give_coin).text = "+" + coinBean.gold

            // 领取点击
            findViewById<TextView>(R.id.new_year_btn).setOnClickListener {
                EventTracker.onEvent("Home.GoldPopup.Get.CK")

                val loadingDialog = LoadingDialog(context)
                loadingDialog.show()

                CoroutineLauncher.launchSafely(GlobalScope, {
                    ToastUtil.show("领取失败")
                    loadingDialog.dismiss()
                }) {
                    // A null or empty token only hides the loading dialog, leaving the popup open
                    // with no message.
                    val accountToken = UserSession.AccountStore.getUserToken()
                    if (accountToken.isNullOrEmpty()) {
                        loadingDialog.dismiss()
                        return@launchSafely
                    }
                    // The loading dialog is hidden right after the call returns, before the status
                    // is checked.
                    val requestResult = ServiceManager.api.receiveNewYearCoin(accountToken)
                    loadingDialog.dismiss()

                    // Status 200 closes the popup silently, and 500 shows the server message and
                    // closes it. Any other status shows the message but keeps the popup open, so
                    // the button can be pressed again.
                    when (requestResult.status) {
                        200 -> {
                            withContext(Dispatchers.Main) {
                                this@NewYearGetCoinDialog.dismiss()
                            }
                        }
                        500 -> {
                            // 接口错误走JSON通用toast
                            withContext(Dispatchers.Main) {
                                ToastUtil.show(requestResult.msg)
                                this@NewYearGetCoinDialog.dismiss()
                            }

                        }
                        else -> {
                            withContext(Dispatchers.Main) {
                                ToastUtil.show(requestResult.msg)
                            }
                        }
                    }
                }
            }
        }
    }

}
