/*
 * Shows a centred, non-cancelable confirmation dialog with the other person's avatar, name, sex
 * icon and age. Clicks are wired in onCreate, while the window is sized and the profile is filled
 * in onStart. Cancel only dismisses; confirm dismisses and then runs the onConfirm callback.
 */
package app.zendatro

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import app.common.DateUtils
import app.common.ImageLoader
import app.ui.dialog.TransparentStatusDialog
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.CpddListBean
import kotlinx.android.synthetic.main.dialog_make_cp.*
import kotlin.math.roundToInt

class PairPopup(val ctx: Context, val personBean: CpddListBean, val onConfirm: () -> Unit) :
    TransparentStatusDialog(ctx) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_make_cp)
        tv_cancel.setOnClickListener {
            dismiss()
        }
        // The dialog is dismissed before onConfirm runs, so the callback runs after the dialog has
        // been closed.
        tv_confirm.setOnClickListener {
            dismiss()
            onConfirm()
        }
    }

    override fun onStart() {
        super.onStart()
        val window = window
        if (window != null) {
            val layoutAttributes: WindowManager.LayoutParams = window.attributes
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // The width is 84.8% of the display width, rounded: a 1080-pixel screen gives 915.84,
            // so 916.
            layoutAttributes.width = (wm.defaultDisplay.width * 0.848f).roundToInt()
            layoutAttributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutAttributes.gravity = Gravity.CENTER
            layoutAttributes.dimAmount = 0.6f
            // Back presses and outside taps are ignored, so only the two buttons close the dialog.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            // The placeholder depends on sex: 1 gets the boy drawable, and any other value gets
            // the girl drawable.
            ImageLoader.loadImage(
                iv_head,
                personBean.avatar,
                if (personBean.sex == 1) R.drawable.default_boy else R.drawable.default_girl,
                isCircle = true
            )
            tv_name.text = personBean.nickName ?: ""
            iv_sex.setImageResource(if (personBean.sex == 1) R.drawable.cpdd_boy_img else R.drawable.cpdd_girl_img)
            // birthday is multiplied by 1000 before getAge, and the resulting age is followed by
            // the 岁 suffix.
            tv_age.text = "${DateUtils.getAge(personBean.birthday * 1000)}岁"
        }
    }
}
