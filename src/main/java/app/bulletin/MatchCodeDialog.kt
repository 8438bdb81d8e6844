/*
 * Shows a centred dialog where the user types a match code and passes it to the confirmClick
 * callback. onCreate wires the cancel, confirm and input-area clicks, focuses the field and
 * toggles the keyboard open after a short delay. onStart sizes and dims the window each time it
 * starts. onTouchEvent closes a visible keyboard when a press lands outside the dialog root.
 */
package app.bulletin

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.common.ErrorReporter
import app.common.EventTracker
import app.common.ToastUtil
import app.common.launchTask
import app.ui.dialog.TransparentStatusDialog
import com.blankj.utilcode.util.KeyboardUtils
import com.solnevik.icloser.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

class MatchCodeDialog(val ctx: Activity, val confirmClick:(String)->Unit) : TransparentStatusDialog(ctx) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input_match_code)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            EventTracker.onEvent("Match.WriteMatchCodePopup.CK","操作", "取消")
            dismiss()
        }

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            EventTracker.onEvent("Match.WriteMatchCodePopup.CK","操作", "绑定")
            val nickName: String = findViewById<EditText>(R.id.et_nick_name).text.toString()
            // Only an empty field is rejected, so input made of spaces alone still reaches
            // confirmClick.
            if (nickName.isEmpty()) {
                ToastUtil.show("你还没输入匹配码哦~")
                return@setOnClickListener
            } else {
                // Focus is cleared and the keyboard handled before the callback runs and before
                // dismiss closes the window.
                findViewById<EditText>(R.id.et_nick_name).clearFocus()
                ErrorReporter.hideSoftInput(ctx, ctx.currentFocus)
                confirmClick.invoke(nickName)
                dismiss()
            }
        }

        // Tapping the area around the field asks the input method manager to show the keyboard for
        // the field. The flags value is 0.
        findViewById<FrameLayout>(R.id.layout_input).setOnClickListener {
            EventTracker.onEvent("Match.WriteMatchCode.CK","pt", "取消")
            val imm: InputMethodManager = context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            imm.showSoftInput(findViewById<EditText>(R.id.et_nick_name), 0)
        }

        findViewById<EditText>(R.id.et_nick_name).requestFocus()

        // 延迟后在主线程切换软键盘
        GlobalScope.launchTask {
            // Waits 500 ms so the dialog window can attach and the field take focus before the
            // keyboard is toggled. Toggling flips the current state, so the keyboard opens only if
            // it was closed; a dialog already dismissed toggles nothing.
            delay(500)
            withContext(Dispatchers.Main) { if (isShowing) KeyboardUtils.toggleSoftInput() }
        }
    }

    override fun onStart() {
        super.onStart()
        val window = window ?: return
        val layoutParams = window.attributes
        val wm = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        val d = wm.defaultDisplay
        // The window width is 84.8% of the display width, rounded to the nearest pixel; a 1080 px
        // display gives 915.84, which rounds to 916.
        layoutParams.width =   (d.width * 0.848f).roundToInt()
        layoutParams.height =  WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        layoutParams.dimAmount = 0.6f
        // 只能点击物理返回按钮，不能点击外部取消
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A press counts as outside when it lies more than 10 px left of or above the root layout,
        // or past its width plus 10 or its height plus 20.
        if (event.action == MotionEvent.ACTION_DOWN
            && (event.x < -10 || event.y < -10
                    || event.x >= findViewById<RelativeLayout>(R.id.rl_dialog_root)?.width!!.plus(10)
                    ||  event.y >= findViewById<RelativeLayout>(R.id.rl_dialog_root)?.height!!.plus(20))) {
            // Toggling flips the keyboard state, so it is guarded by a visibility check to make
            // sure it only closes the keyboard.
            if (KeyboardUtils.isSoftInputVisible(ctx) && !ctx.isFinishing) {
                KeyboardUtils.toggleSoftInput()
            }
        }
        // Every touch is reported as consumed, and super is never called.
        return true
    }
}
