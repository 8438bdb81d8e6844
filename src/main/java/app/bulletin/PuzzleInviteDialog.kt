/*
 * Invites the user to a puzzle game, showing the partner's display name, and records the choice.
 * Accepting opens the game page in WebActivity, sets the local status to PUZZLE_START and reports
 * code 6 to ChannelManager. Closing sets PUZZLE_QUITE and reports code 2. Both paths dismiss the
 * dialog first, and after that they use only ctx and the singletons.
 */
package app.bulletin

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.common.ActionParser
import app.common.UserSession
import app.common.onClick
import app.errorlog.ChannelManager
import app.errorlog.PuzzleOtherStatusStore
import app.errorlog.PuzzleOtherStatusStore.PuzzleOtherStage
import app.ui.dialog.TransparentStatusDialog
import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.R
import com.solnevik.icloser.web.WebActivity
import kotlin.math.roundToInt

class PuzzleInviteDialog(private val ctx: Context) : TransparentStatusDialog(ctx) {
    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_puzzle_invite)
        this.findViewById<TextView>(R.id.tv_accept_invite).onClick {
            dismiss()
            // A non-empty "puzzling" config value replaces the built-in URL; either one's bracketed
            // placeholders are filled by ActionParser.parse.
            val gamePath = CloserApp.getConfig("puzzling")
            WebActivity.start(ctx,if (gamePath.isNullOrEmpty()) ActionParser.parse("https://puzzle.example/h5Game/puzzle?userid=[UID]&pairid=[PID]&token=[TOKEN]&av=[AV]&ov=[OV]&client=[CLIENT]&fullscreen=true&naviViewHidden=true&isBounces=false")
                else ActionParser.parse(gamePath))
            PuzzleOtherStatusStore.instance.setSelfStatus(PuzzleOtherStage.PUZZLE_START)
            ChannelManager.instance.report(6)
        }
        this.findViewById<ImageView>(R.id.iv_dialog_close).onClick {
            dismiss()
            PuzzleOtherStatusStore.instance.setSelfStatus(PuzzleOtherStage.PUZZLE_QUITE)
            ChannelManager.instance.report(2)
        }
        // The partner's remark is shown when it is non-empty, otherwise the nickname. If
        // getMainBean() returns null, both branches give null and the name view shows empty text.
        if (UserSession.getMainBean()?.getTalkRemarkOther().isNullOrEmpty()) this.findViewById<TextView>(R.id.tv_name).text = UserSession.getMainBean()?.getNickNameOther()
        else this.findViewById<TextView>(R.id.tv_name).text = UserSession.getMainBean()?.getTalkRemarkOther()
    }

    override fun onStart() {
        super.onStart()
        val window: Window? = window;
        if (window != null) {
            val lp: WindowManager.LayoutParams = window.attributes
            val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            // For example, a display 1080 pixels wide gives 0.848 * 1080 = 915.84, which rounds to
            // 916.
            lp.width = (0.848f * display.width).roundToInt() //宽度为屏幕宽度的0.848
            lp.height = WindowManager.LayoutParams.MATCH_PARENT //高度填满屏幕
            lp.gravity = Gravity.CENTER//设置对话框显示的位置，此处为中间
            lp.dimAmount = 0.6f //背景黑暗度
            // These are set again on every start, so back presses and taps outside the dialog do
            // not close it.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

}
