package app.chat

import android.content.Intent
import android.widget.TextView
import app.errorlog.ChannelManager
import app.http.api.ServiceManager
import base.web.BridgeWebView
import closer.server.TestServer
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.MainBean
import com.solnevik.icloser.chat.ui.ChatRecoverActivity
import com.solnevik.icloser.web.WebActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatBackupTest {

    private lateinit var me: MainBean

    @Before
    fun pair() {
        // Her account must exist before makeCp can pair her with me.
        val her = TestServer.signIn("backup-her")
        TestServer.signIn("backup-me")
        runBlocking { ServiceManager.api.makeCp(her.userId) }
        // Sign in again so the returned bean carries the new partner's id.
        me = TestServer.signIn("backup-me")
        // Start from an empty local conversation so the counts below are exact.
        chat().allMessages.forEach { chat().removeMessage(it.msgId) }
    }

    /**
     * From and to are set explicitly so one device can send in both directions.
     */
    private fun say(from: String, to: String, text: String) = EMClient.getInstance().chatManager().sendMessage(
        EMMessage.createSendMessage(EMMessage.Type.TXT).apply { this.from = from; this.to = to; addBody(EMTextMessageBody(text)) })

    private fun chat() = EMClient.getInstance().chatManager().getConversation(me.userIdOther)

    @Test
    fun theChatIsBackedUpToTheServerAndBroughtBack() {
        say(me.userId, me.userIdOther, "今天好累")
        say(me.userIdOther, me.userId, "抱抱")
        ChannelManager.instance.report(1)
        val page = Robolectric.buildActivity(ChatRecoverActivity::class.java).setup().get()
        page.findViewById<TextView>(R.id.tv_chat_backup).performClick()
        TestServer.awaitMain { ShadowToast.getTextOfLatestToast() == "备份成功" }
        val backup = runBlocking { ServiceManager.api.getBackupInfo().data }!!
        // Both directions are backed up, so num is 2.
        assertEquals(2, backup.getIntValue("num"))

        // Wipe the local copy so the messages can only come back from the backup.
        chat().allMessages.forEach { chat().removeMessage(it.msgId) }
        val again = Robolectric.buildActivity(ChatRecoverActivity::class.java).setup().get()
        // Recover is clicked only after the page has loaded the last backup's time.
        TestServer.awaitMain { again.findViewById<TextView>(R.id.tv_chat_recover_last_time).text.toString() != again.getString(R.string.chat_no_backup) }
        again.findViewById<TextView>(R.id.tv_chat_recover).performClick()
        TestServer.awaitMain { ShadowToast.getTextOfLatestToast() == "恢复完成，共 2 条" }
        // Recovery keeps both the order of the messages and their senders.
        assertEquals(listOf("今天好累", "抱抱"), chat().allMessages.map { (it.body as EMTextMessageBody).message })
        assertEquals(listOf(me.userId, me.userIdOther), chat().allMessages.map { it.from })
    }

    @Test
    fun aFileInTheChatIsRecoveredWithTheRest() {
        // A file message with an empty body is still backed up and restored, so the total stays 2.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createSendMessage(EMMessage.Type.FILE)
            .apply { from = me.userId; to = me.userIdOther; addBody(com.hyphenate.chat.EMFileMessageBody()) })
        say(me.userIdOther, me.userId, "收到")
        Robolectric.buildActivity(ChatRecoverActivity::class.java).setup().get().findViewById<TextView>(R.id.tv_chat_backup).performClick()
        TestServer.awaitMain { ShadowToast.getTextOfLatestToast() == "备份成功" }
        chat().allMessages.forEach { chat().removeMessage(it.msgId) }
        val again = Robolectric.buildActivity(ChatRecoverActivity::class.java).setup().get()
        TestServer.awaitMain { again.findViewById<TextView>(R.id.tv_chat_recover_last_time).text.toString() != again.getString(R.string.chat_no_backup) }
        again.findViewById<TextView>(R.id.tv_chat_recover).performClick()
        TestServer.awaitMain { ShadowToast.getTextOfLatestToast() == "恢复完成，共 2 条" }
        // The text sent after the file comes back last.
        assertEquals("收到", (chat().allMessages.last().body as EMTextMessageBody).message)
    }

    @Test
    fun aBackupThatCantBeDownloadedIsNotShownAsRecovered() {
        // The backup record names a file the server lacks, so recovery must report failure.
        runBlocking { ServiceManager.api.uploadBackup(mapOf("userid" to me.userId!!, "backupurl" to "http://127.0.0.1:18080/files/gone.db", "num" to 3)) }
        val page = Robolectric.buildActivity(ChatRecoverActivity::class.java).setup().get()
        TestServer.awaitMain { page.findViewById<TextView>(R.id.tv_chat_recover_last_time).text.toString() != page.getString(R.string.chat_no_backup) }
        page.findViewById<TextView>(R.id.tv_chat_recover).performClick()
        TestServer.awaitMain { ShadowToast.getTextOfLatestToast() == "备份下载失败，请重试" }
    }

    @Test
    fun thePageGetsTheBackupsCodeAndUploadsTheRecordFile() {
        say(me.userIdOther, me.userId, "晚安")
        val web = Robolectric.buildActivity(WebActivity::class.java, Intent().putExtra("url", "http://127.0.0.1:18080/files/a.html")).setup().get()
        val view = web.findViewById<BridgeWebView>(R.id.web_view)
        // Page calls reach the app through the interface registered under BRIDGE_NAME.
        val bridge = shadowOf(view).getJavascriptInterface(BridgeWebView.BRIDGE_NAME) as BridgeWebView.PageCalls
        // The handler answers by evaluating callback('<url>') in the page.
        bridge.callHandler("uploadrecordfile", """{"callback":"recordfilecallback"}""")
        TestServer.awaitMain { shadowOf(view).lastEvaluatedJavascript?.startsWith("recordfilecallback('http") == true }
        // Take the URL between the quotes of that call.
        val uploaded = shadowOf(view).lastEvaluatedJavascript.substringAfter("('").substringBefore("')")
        bridge.callHandler("getfilecode", """{"callback":"filecodecallback"}""")
        // getfilecode must hand back the same URL that was just uploaded.
        TestServer.awaitMain { shadowOf(view).lastEvaluatedJavascript == "filecodecallback('$uploaded')" }
        // At least the one message said above was recorded.
        assertTrue(runBlocking { ServiceManager.api.getBackupInfo().data }!!.getIntValue("num") >= 1)
    }
}
