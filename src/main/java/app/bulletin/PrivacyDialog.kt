/*
 * Shows a terms dialog whose body text has three tappable ranges, which open agreement pages 1, 2
 * and 3 through ErrorReporter.ReporterHolder.openAgreement. The caller learns the choice through
 * onAgreeListener: true from the confirm button, false from the cancel button. onCreate builds the
 * text and wires the buttons, and onStart sizes and centres the window each time it is shown.
 */
package app.bulletin

import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.common.ErrorReporter
import app.common.UserSession
import app.ui.dialog.TransparentStatusDialog
import com.solnevik.icloser.R
import app.common.span.SpanBuilder
/**
 * 隐私条款提示
 */
class PrivacyDialog(val ctx: Context, val onAgreeListener: (Boolean)->Unit) : TransparentStatusDialog(ctx) {
    /**
     * Set to true only by the confirm button. Nothing in this class reads it or resets it.
     */
    var agreed = false
    override fun onBackPressed() {
        // Back presses are ignored unless the account store allows going back, so normally one of
        // the two buttons must be used.
        if (!UserSession.AccountStore.canGoBack()) {
            return
        }
        super.onBackPressed()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_base)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        this.findViewById<TextView>(R.id.tv_cancel).text = "不同意"
        this.findViewById<TextView>(R.id.tv_confirm).text = "同意并继续"
        this.findViewById<TextView>(R.id.tv_title).text = "用户协议及隐私政策"
        var builder = SpanBuilder(ctx,
                "我们深知个人信息对您的重要性，我们会根据您使用具体功能的需要收集必要的用户信息。我们会坚决保障您的信息安全。\n" +
                        "请您在使用前，请仔细阅读《用户协议》、《隐私政策》及《第三方SDK目录》，当您选择[同意并继续]则表示您已充分阅读、理解并接受前述所有内容。"
        )
        // The start and end values are character offsets into the text above, so rewording the
        // text moves these ranges unless they are changed with it. The third range gets its colour
        // only from setClickSpan.
        builder.setForegroundColor(R.color.colorPrivacyDialog, 67, 73)
        builder.setForegroundColor(R.color.colorPrivacyDialog, 74, 80)
        builder.setClickSpan(67,73, R.color.colorPrivacyDialog,1, object :SpanBuilder.ClickListener{
            override fun onClick(index: Int) {
                ErrorReporter.ReporterHolder.openAgreement(ctx,1)
            }

        })
        builder.setClickSpan(74,80, R.color.colorPrivacyDialog,1, object :SpanBuilder.ClickListener{
            override fun onClick(index: Int) {
                ErrorReporter.ReporterHolder.openAgreement(ctx,2)
            }

        })
        builder.setClickSpan(81,91, R.color.colorPrivacyDialog,1, object :SpanBuilder.ClickListener{
            override fun onClick(index: Int) {
                ErrorReporter.ReporterHolder.openAgreement(ctx,3)
            }

        })
        this.findViewById<TextView>(R.id.tv_content).text = builder.build()
        // LinkMovementMethod passes taps to the click spans. Without it the ranges are coloured
        // but do nothing when tapped.
        this.findViewById<TextView>(R.id.tv_content).movementMethod = LinkMovementMethod.getInstance()
        this.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                agreed = true
                onAgreeListener.invoke(true)
                dismiss()
            }
        })
        this.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // If ctx is not a FragmentActivity, the tap does nothing: there is no result or
                // callback, and the dialog stays open. Otherwise the activity result is set to 201
                // before the listener gets false.
                if (ctx is FragmentActivity) {
                    ctx.setResult(201)
                    onAgreeListener.invoke(false)
                    dismiss()
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        val window: Window? = window
        if (window != null) {
            val lp: WindowManager.LayoutParams = window.attributes
            val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            // This uses integer division. On a display 1080 pixels wide, 318 * 1080 = 343440, and
            // dividing by 375 truncates to 915.
            lp.width = 318 * display.width / 375 //宽度为屏幕宽度的318/375
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT //高度为自适应，根据背景自动设置
            lp.gravity = Gravity.CENTER//设置对话框显示的位置，此处为中间
            lp.dimAmount = 0.6f //背景黑暗度
        }
    }

}
