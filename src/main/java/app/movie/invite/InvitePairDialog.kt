/*
 * Offers three ways to invite the paired partner: a server push, or a share of fixed text to
 * WeChat or QQ. The share uses the puzzle-room text when fromPuzzleInvite is true and the
 * movie-room text otherwise. Each choice logs an event with its channel and dismisses the dialog.
 * A push is sent through inviteOther only while PlaybackState's firstPushOther flag is set. A
 * successful request clears that flag, so later push taps only show a toast. Touching outside
 * cancels the dialog.
 */
package app.movie.invite

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import app.common.EventTracker
import app.common.ShareHelper
import app.common.ToastUtil
import app.common.UserSession
import app.common.launchTask
import app.http.api.ResponseUtil
import app.http.api.ServiceManager
import app.dlna.playback.PlaybackState
import app.ui.dialog.TransparentStatusDialog
import com.umeng.socialize.bean.SHARE_MEDIA
import com.solnevik.icloser.R
import kotlinx.coroutines.GlobalScope

/**
 * 邀请对方进入房间对话框
 */
class InvitePairDialog(private val ctx: Context, private val fromPuzzleInvite:Boolean = false) :
    TransparentStatusDialog(ctx) {

    /**
     * Movie-room share text, used when fromPuzzleInvite is false.
     */
    val shareText =
        "【复制本条信息】打开心动日常App进入我的房间，我们一起看电影！\n🌹☀❤🌹☀❤🌹☀❤🌹☀❤🌹☀❤🌹☀❤🌹☀"

    /**
     * Puzzle-room share text, used when fromPuzzleInvite is true.
     */
    val sharePuzzleText = "【打开心动日常App】我已经建好拼图房间，快来一起互动吧\n🌹☀❤🌹☀❤🌹☀❤🌹☀❤🌹☀❤🌹☀❤🌹☀"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_invite_pair)
        setCanceledOnTouchOutside(true)
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_invite_by_push)!!.setOnClickListener {
            EventTracker.onEvent("Movie.InvitePopup.CK", "pt", "Push")
            val playbackState = PlaybackState.instance
            // firstPushOther lives on the PlaybackState singleton, so the one-push rule holds
            // across dialog instances.
            if (playbackState.firstPushOther) {
                inviteOther()
            }else{
                ToastUtil.show("推送已送达，可选择其他方式再次提醒对方")
            }
            // Dismissal happens at once, and the request's result appears as a toast after the
            // dialog is gone.
            dismiss()
        }
        findViewById<TextView>(R.id.tv_invite_by_wechat)!!.setOnClickListener {
            EventTracker.onEvent("Movie.InvitePopup.CK", "pt", "wechat")
            if(fromPuzzleInvite){
                ShareHelper.share(ctx, sharePuzzleText, SHARE_MEDIA.WEIXIN)
            }else{
                ShareHelper.share(ctx, shareText, SHARE_MEDIA.WEIXIN)
            }
            dismiss()
        }
        findViewById<TextView>(R.id.tv_invite_by_qq)!!.setOnClickListener {
            EventTracker.onEvent("Movie.InvitePopup.CK", "pt", "qq")
            if(fromPuzzleInvite){
                ShareHelper.share(ctx, sharePuzzleText, SHARE_MEDIA.QQ)
            }else{
                ShareHelper.share(ctx, shareText, SHARE_MEDIA.QQ)
            }
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        window?.apply {
            val params = attributes
            val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            display.width
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            // Bottom gravity with full width and wrap-content height lays the dialog along the
            // screen's bottom edge.
            params.gravity = Gravity.BOTTOM
            params.dimAmount = 0.6f
        }
    }

    /**
     * Sends the invite request for the current pair and reports the outcome with a toast. It is
     * launched on GlobalScope, so it keeps running after the dialog is dismissed.
     */
    fun inviteOther() {
        val coupleInfo = UserSession.getMainBean()
        // With no main bean, pairId is null and the "$pairId" template turns it into the text
        // null.
        val pairId = coupleInfo?.pairId
        GlobalScope.launchTask{
            ResponseUtil.executeResponse(ServiceManager.api.invitePair("$pairId"), {
                ToastUtil.show("推送已送达，请耐心等待TA的到来")
                // The flag is cleared only on success, so after a failed request the next push tap
                // tries again.
                PlaybackState.instance.firstPushOther = false
            },{
                // The error callback shows the message it is given.
                ToastUtil.show(it)
            })
        }
    }
}
