/*
 * Shows a centered result popup after a pet interaction that cannot be cancelled with the back
 * button or an outside touch, and whose picture, title and indicator section depend on an integer
 * motion code. The code is held in petMotion, can be replaced through updateMotion, and is applied
 * to the views each time show() runs. Pressing tv_confirm passes the current code to sureClick and
 * dismisses the dialog.
 */
package app.pet.handle

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.dialog.TransparentStatusDialog
import com.solnevik.icloser.R
import kotlin.math.roundToInt

/**
 * 宠物玩耍后的回调dialog
 */
class PetPlayResultDialog(context: Context, private var petMotion: Int, private val sureClick: (petMotion: Int) -> Unit) : TransparentStatusDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pet_play_result)
        // This is the only way a user can close the dialog, since onStart turns off back-button
        // and outside-touch cancelling.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            sureClick.invoke(petMotion)
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        window?.apply {
            val wlp = attributes
            val wm = this@PetPlayResultDialog.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            // Width is 84.8% of the display width, rounded; for a display 1080 pixels wide, 1080 ×
            // 0.848 = 915.84, giving 916.
            wlp.width = (display.width * 0.848f).roundToInt()
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
            wlp.gravity = Gravity.CENTER
            wlp.dimAmount = 0.6f
            setCancelable(false)//设置手机返回按钮是否有效
            setCanceledOnTouchOutside(false)//设置是否点击Dialog外部关闭Dialog
        }
    }

    override fun show() {
        super.show()
        // Views are refreshed only after super.show(), which runs onCreate on the first show, so
        // the content view exists before findViewById is called.
        refreshResultViews()
    }

    /**
     * Only stores the code; the views change on the next show() call, so set it before showing or
     * reshowing the dialog.
     */
    fun updateMotion(motion: Int) {
        petMotion = motion
    }

    private fun refreshResultViews() {
        // Codes 97 and 96 show ll_success_or_failed and hide tv_no_feel, differing only in image,
        // title and the two tag icons; 98 does the reverse and leaves the tag icons unchanged; any
        // other value leaves the views as they were.
        when (petMotion) {//宠物成功和失败的界面
            97 -> {
                findViewById<ImageView>(R.id.iv_cat).setImageResource(R.drawable.im_tc_kx_img_happy)
                findViewById<TextView>(R.id.tv_title).apply { text = "铲屎官～按摩的不错\n给你一个五星好评" }
                findViewById<ImageView>(R.id.iv_friendliness_tag).setImageResource(R.drawable.cwxq_jt_up)
                findViewById<ImageView>(R.id.iv_motion_tag).setImageResource(R.drawable.cwxq_jt_up)
                findViewById<LinearLayout>(R.id.ll_success_or_failed).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_no_feel).visibility=View.GONE
            }
            96 -> {
                findViewById<ImageView>(R.id.iv_cat).setImageResource(R.drawable.im_tc_wg_img_angry)
                findViewById<TextView>(R.id.tv_title).apply { text = "铲屎官～按摩技术太\n菜了～差评差评" }
                findViewById<ImageView>(R.id.iv_friendliness_tag).setImageResource(R.drawable.im_jt_down)
                findViewById<ImageView>(R.id.iv_motion_tag).setImageResource(R.drawable.im_jt_down)
                findViewById<LinearLayout>(R.id.ll_success_or_failed).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_no_feel).visibility=View.GONE
            }
            98 -> {
                findViewById<ImageView>(R.id.iv_cat).setImageResource(R.drawable.im_tc_wg_img_calm)
                findViewById<TextView>(R.id.tv_title).apply { text = "铲屎官～你在干什么\n快撸我呀" }
                findViewById<TextView>(R.id.tv_no_feel).visibility=View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_success_or_failed).visibility=View.GONE
            }
        }
    }

}
