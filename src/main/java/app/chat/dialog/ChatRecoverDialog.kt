/*
 * Shows a centered loading dialog with an SVGA animation, a description line and a cancel button
 * that can't be dismissed by back press or outside taps. The description may arrive before or
 * after the views exist: setDescription stores it and updates the TextView if one is found, and
 * onStart applies the stored text again. Cancelling closes the dialog first and then runs the
 * caller's callback.
 */
package app.chat.dialog

import android.content.Context
import android.os.Bundle
import android.view.Display
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import app.ui.dialog.TransparentStatusDialog
import com.opensource.svgaplayer.SVGAImageView
import com.solnevik.icloser.R
import kotlin.math.roundToInt

/**
 * 聊天室恢复备份弹窗
 */
class ChatRecoverDialog(val ctx: Context, val cancelInvoke : () -> Unit) :TransparentStatusDialog(ctx){

    /**
     * Holds the latest description so that text set before onCreate is not lost; an empty value
     * keeps the layout's own text.
     */
    private var describe : String = ""

    fun setDescription(desc:String){
        this.describe = desc
        // Before onCreate sets the content view no TextView is found and the safe call skips the
        // update; onStart applies the stored value later.
        findViewById<TextView>(R.id.tv_chat_recover_desc)?.text = desc
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_chat_recover_backup)
        findViewById<SVGAImageView>(R.id.loading_img)!!.parserSource("login_loading.svga")


        findViewById<TextView>(R.id.tv_chat_recover_cancel)!!.setOnClickListener {
            // Dismiss runs before the callback, so the callback sees the dialog already closed.
            dismiss()
            cancelInvoke.invoke()
        }

    }

    override fun onStart() {
        super.onStart()
        window?.let { window->
            val layoutParam =window.attributes
            val windowManager = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            val display: Display = windowManager.defaultDisplay
            // Width is 84.8% of the display width, rounded; for example, 1080 px gives 915.84,
            // which rounds to 916.
            layoutParam.width = (display.width * 0.848f).roundToInt() // 设置对话框的宽
            layoutParam.height = WindowManager.LayoutParams.WRAP_CONTENT  // 设置对话框的高为内容包裹
            layoutParam.gravity = Gravity.CENTER
            layoutParam.dimAmount = 0.6f
            // Only the cancel button can close the dialog.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            if (describe.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_chat_recover_desc)?.text = describe
            }
        }
    }

}
