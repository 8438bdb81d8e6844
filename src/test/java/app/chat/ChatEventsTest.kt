package app.chat

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import app.chat.helper.ChatHelper
import app.contact.ContactCache
import app.errorlog.PuzzleOtherStatusStore
import app.errorlog.PuzzleStatusStore
import app.movie.invite.ActivityDialogTask
import app.bulletin.PuzzleInviteDialog
import closer.server.TestServer
import com.alibaba.fastjson.JSONObject
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.BackgroundMusicActivity
import com.solnevik.icloser.bean.MainBean
import base.web.BridgeWebView
import com.solnevik.icloser.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Every test starts signed in on the test server as "chat-me"; me.userId is where fromPartner
 * delivers.
 */
@RunWith(RobolectricTestRunner::class)
class ChatEventsTest {

    private lateinit var me: MainBean

    @Before
    fun signIn() {
        me = TestServer.signIn("chat-me")
    }

    /** The partner's message as the IM server hands it to this phone. */
    private fun fromPartner(type: EMMessage.Type, body: com.hyphenate.chat.EMMessageBody, value: JSONObject? = null) {
        // The message goes to this phone's own user id with the partner as sender, so the app
        // handles it as incoming.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createSendMessage(type).apply {
            from = "partner-of-chat-me"
            to = me.userId
            addBody(body)
            // A command's payload travels as a JSON string under the "value" attribute; plain text
            // passes no value and sets no attribute.
            value?.let { setAttribute("value", it.toJSONString()) }
        })
        // Delivery runs through the main looper; idling it lets the handlers finish before the
        // assertions read their effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Wraps the pairs in a "data" object, e.g. data("type" to 8) gives {"data":{"type":8}}.
     */
    private fun data(vararg pairs: Pair<String, Any>) = JSONObject().fluentPut("data", JSONObject().apply { pairs.forEach { put(it.first, it.second) } })

    @Test
    fun aChatMessageVibratesOutsideTheRoom() {
        // With this screen in front a plain text from the partner makes the phone vibrate.
        Robolectric.buildActivity(BackgroundMusicActivity::class.java).setup()
        fromPartner(EMMessage.Type.TXT, EMTextMessageBody("在吗"))
        val vibrator = RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        assertTrue(shadowOf(vibrator).isVibrating)
    }

    @Test
    fun thePartnerEnteringTheRoomQueuesTheMovieTicket() {
        // The remembered top activity is reset so a screen from an earlier test does not count as
        // current.
        ChatHelper.instance.clearTopActivity()
        Robolectric.buildActivity(BackgroundMusicActivity::class.java).setup()
        // Command "movie" with type 8 leaves an ActivityDialogTask as the newest dialog.
        fromPartner(EMMessage.Type.CMD, EMCmdMessageBody("movie"), data("type" to 8))
        assertTrue(ShadowDialog.getLatestDialog() is ActivityDialogTask)
    }

    @Test
    fun aPuzzleInviteQueuesTheInviteButNotInsideAPage() {
        ChatHelper.instance.clearTopActivity()
        // Own status starts at PUZZLE_QUITE before the invite arrives.
        PuzzleOtherStatusStore.instance.setSelfStatus(PuzzleOtherStatusStore.PuzzleOtherStage.PUZZLE_QUITE)
        // While a WebActivity page is open, the invite still moves the stage to PUZZLE_WAIT but
        // shows no PuzzleInviteDialog.
        val web = Robolectric.buildActivity(WebActivity::class.java, Intent().putExtra("url", "http://127.0.0.1:18080/files/a.html")).setup().get()
        fromPartner(EMMessage.Type.CMD, EMCmdMessageBody("puzzling"), data("type" to 1))
        assertEquals(PuzzleStatusStore.PuzzleStage.PUZZLE_WAIT, PuzzleStatusStore.instance.getPuzzleStage())
        assertTrue(ShadowDialog.getLatestDialog() !is PuzzleInviteDialog)
        // The page is finished so the next invite arrives with BackgroundMusicActivity in front.
        web.finish()

        Robolectric.buildActivity(BackgroundMusicActivity::class.java).setup()
        fromPartner(EMMessage.Type.CMD, EMCmdMessageBody("puzzling"), data("type" to 1))
        assertTrue(ShadowDialog.getLatestDialog() is PuzzleInviteDialog)
        // A type 2 command after the type 1 invite takes the stage back to PUZZLE_QUITE.
        fromPartner(EMMessage.Type.CMD, EMCmdMessageBody("puzzling"), data("type" to 2))
        assertEquals(PuzzleStatusStore.PuzzleStage.PUZZLE_QUITE, PuzzleStatusStore.instance.getPuzzleStage())
    }

    @Test
    fun theRemarkAndDetailCommandsAreKept() {
        // Remark is stored as sent; detail status 0 reads as showMessageDetail false.
        fromPartner(EMMessage.Type.CMD, EMCmdMessageBody("remark"), data("remark" to "小熊"))
        fromPartner(EMMessage.Type.CMD, EMCmdMessageBody("message_show_detail"), data("status" to 0))
        assertEquals("小熊" to false, ContactCache.instance.remarkName to ContactCache.instance.showMessageDetail)
    }

    @Test
    fun thePuzzleResultIsDrawnAndOfferedForSharing() {
        val web = Robolectric.buildActivity(WebActivity::class.java, Intent().putExtra("url", "http://127.0.0.1:18080/files/a.html")).setup().get()
        // The handler is called through the page's JavaScript interface, the same way the page
        // itself would call it.
        val bridge = shadowOf(web.findViewById<BridgeWebView>(R.id.web_view)).getJavascriptInterface(BridgeWebView.BRIDGE_NAME) as BridgeWebView.PageCalls
        // An android.resource URI, so both pictures come from the app's own drawables.
        val picture = "android.resource://com.solnevik.icloser/${R.drawable.default_girl}"
        bridge.callHandler("sharePuzzleResult", JSONObject().fluentPut("avatar", picture).fluentPut("image", picture)
            .fluentPut("nickName", "小熊").fluentPut("steps", 42).fluentPut("time", "03:15").toJSONString())
        // The picture is drawn asynchronously; wait until the preview view exists in the dialog.
        TestServer.awaitMain { ShadowDialog.getLatestDialog()?.findViewById<android.widget.ImageView>(R.id.iv_share_preview) != null }
        val shared = (ShadowDialog.getLatestDialog().findViewById<android.widget.ImageView>(R.id.iv_share_preview).drawable as android.graphics.drawable.BitmapDrawable).bitmap
        // Only the proportion is checked: the height must be more than half the width.
        assertTrue(shared.height > shared.width / 2)
    }

    @Test
    fun thePageChoosingABackgroundLoadsItForTheChat() {
        val web = Robolectric.buildActivity(WebActivity::class.java, Intent().putExtra("url", "http://127.0.0.1:18080/files/a.html")).setup().get()
        val bridge = shadowOf(web.findViewById<BridgeWebView>(R.id.web_view)).getJavascriptInterface(BridgeWebView.BRIDGE_NAME) as BridgeWebView.PageCalls
        bridge.callHandler("dressUpBackground", JSONObject().fluentPut("cover_image", "android.resource://com.solnevik.icloser/${R.drawable.default_boy}").toJSONString())
        // Run what the handler posted, then wait for the background drawable to be set.
        shadowOf(Looper.getMainLooper()).idle()
        TestServer.awaitMain { ChatHelper.instance.mChatBgDrawable != null }
    }
}
