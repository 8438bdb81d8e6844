/*
 * Shows a movie invite naming the partner from the session's main bean. Accepting logs a confirm
 * event, dismisses the dialog and opens MovieActivity for the other user with mode 1. The close
 * icon logs cancel and only dismisses. onStart sizes the window and turns off back and
 * outside-touch cancelling, so only these two buttons close it.
 */
package app.movie.invite

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.common.EventTracker
import app.common.UserSession
import app.ui.dialog.TransparentStatusDialog
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.movie.MovieActivity
import com.solnevik.icloser.base.BaseActivity
import kotlin.math.roundToInt

/**
 * 观影邀请对话框，接受后进入观影聊天页
 */
class ActivityDialogTask(private val ctx: Context) : TransparentStatusDialog(ctx) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_movie_ticket_invite)
        findViewById<TextView>(R.id.tv_accept)!!.setOnClickListener {
            EventTracker.onEvent("Movie.InvitePopup.CK", "action", "confirm")
            dismiss()
            // Requires ctx to be a BaseActivity. The start is skipped when that activity is
            // finishing or destroyed.
            if(!(ctx as BaseActivity).isDestroyed && !ctx.isFinishing){
                val coupleInfo = UserSession.getMainBean()
                // userIdOther is null when no main bean is stored, and it is passed on as is.
                MovieActivity.start(ctx, coupleInfo?.userIdOther, 1)
            }
        }
        findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener {
            EventTracker.onEvent("Movie.InvitePopup.CK", "action", "cancel")
            dismiss()
        }
        findViewById<TextView>(R.id.tv_name)!!.text = UserSession.getMainBean()?.nickNameOther
    }

    override fun onStart() {
        super.onStart()
        window?.apply {
            val params = attributes
            val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            // For example, a 1080-pixel-wide display gives 1080 × 0.848 = 915.84, which rounds to
            // 916.
            params.width = (display.width * 0.848f).roundToInt()
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.CENTER
            params.dimAmount = 0.6f
            // These flags are set in onStart, so every show applies them again.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

}
