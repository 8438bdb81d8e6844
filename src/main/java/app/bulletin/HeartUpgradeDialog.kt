/*
 * Shows a modal reward popup with a title, a gold amount, an optional heart amount and an optional
 * unlock-task note. onCreate sets the layout and makes the confirm button only dismiss. onStart
 * sizes and centres the window, then fills the views through bindViews, so the content is bound
 * again each time the dialog starts.
 */
package app.bulletin

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.common.UiUtils
import app.common.gone
import app.common.span.SpanBuilder
import app.common.visible
import app.ui.dialog.TransparentStatusDialog
import com.solnevik.icloser.R

class HeartUpgradeDialog(
    private val ctx: Context,
    private val title: String,
    private val gold: Int,
    private val heart: Int? = 0,//默认0
    private val unlockTask: String? = null
) : TransparentStatusDialog(ctx, R.style.DialogTheme2) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_heart_upgrade)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        window?.run {
            var params = attributes
            var w = this@HeartUpgradeDialog.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = w.defaultDisplay;
            // Integer math scales the screen width by 318/375, e.g. a 1080 px display gives
            // 1080*318/375 = 915 px.
            params.width = (display.width * 318) / 375

            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            params.dimAmount = 0.6f
            // Binding here relies on the layout already being set in onCreate, so every
            // findViewById call finds inflated views.
            bindViews()
        }
    }

    private fun bindViews() {
        // A null or empty index list leaves the title as plain text; otherwise the characters at
        // the listed positions get the bold DIN font.
        var list = UiUtils.findDigitIndices(title)
        if (list.isNullOrEmpty()) {
            var tv_dialog = findViewById<TextView>(R.id.tv_title)
            tv_dialog.text = title
        } else {
            //指定位置的字符使用DIN字体
            var spanBuilder = SpanBuilder()
            // Appends one character at a time so the indices from findDigitIndices match title
            // positions.
            for (i in 0 until title.length) {
                if (list.contains(i)) {
                    // The font comes from a different R class than the layout resources.
                    spanBuilder.append(title[i].toString(), typeface = ResourcesCompat.getFont(ctx, com.solnevik.im.R.font.din_alternate_bold))
                } else {
                    spanBuilder.append(title[i].toString())
                }
            }
            var tv_dialog = findViewById<TextView>(R.id.tv_title)
            tv_dialog.text = spanBuilder.build()
        }
        findViewById<TextView>(R.id.tv_content).text = "+$gold"
        // A positive heart shows its own "+n" line and hides the gold suffix; a null or zero heart
        // leaves both as the layout has them.
        if (heart != null && heart > 0) {
            findViewById<TextView>(R.id.tv_gold_suffix).gone()//金币去掉后缀
            findViewById<TextView>(R.id.tv_heart).let {
                it.visible()
                it.text = "+$heart"
            }
        }
        // Only exact zeros hide the reward row: with heart null, heart == 0 is false, so gold 0
        // and heart null keep the row.
        if (gold == 0 && heart == 0) {
            findViewById<LinearLayout>(R.id.layout_add).gone()
        }

        if (!unlockTask.isNullOrEmpty()) {
            // With any reward above zero the task text goes into tv_unlock_task; with none it goes
            // into the no-background variant.
            if (gold > 0 || (heart?:0) > 0){
                findViewById<TextView>(R.id.tv_unlock_task).let {
                    it.visible()
                    it.text = unlockTask
                }
                // A heart of exactly 0 hides the gold suffix here too, so a task line next to gold
                // alone shows no suffix.
                if (heart != null && heart == 0)
                    findViewById<TextView>(R.id.tv_gold_suffix).gone()//金币去掉后缀
            }else{
                findViewById<TextView>(R.id.tv_unlock_task_no_bg).let {
                    it.visible()
                    it.text = unlockTask
                }
            }
        }


    }
}
