package com.solnevik.icloser.activity.movie

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.factory.MsgDBManager
import app.dlna.playback.PlaybackState
import app.errorlog.VoiceTalkHelper
import app.http.api.ServiceManager
import app.movie.invite.ActivityDialogTask
import closer.server.TestServer
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.BackgroundMusicActivity
import com.solnevik.icloser.bean.MainBean
import com.solnevik.icloser.dlna.center.DlnaMediaModel
import com.solnevik.icloser.movie.MovieSearchNewActivity
import com.solnevik.icloser.movie.view.ChoiceDialog
import com.solnevik.icloser.movie.view.MovieVideoPlayer
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.models.ChannelMediaOptions
import kotlinx.coroutines.runBlocking
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class MovieRoomTest {

    /** The partner's phone: an MQTT client of its own on the app's broker. */
    private class Partner(val mine: MainBean) {
        /**
         * Filled on the MQTT callback thread and drained on the test thread in hears.
         */
        val heard = LinkedBlockingQueue<JSONObject>()
        /**
         * The client id is the partner's user id. Memory persistence leaves no files between
         * tests.
         */
        val client = org.eclipse.paho.client.mqttv3.MqttClient(
            RuntimeEnvironment.getApplication().getString(R.string.mqtt_broker_url), mine.userIdOther, MemoryPersistence()
        ).apply {
            connect()
            // Each phone listens on the topic of its own user id. The partner therefore subscribes
            // to userIdOther and publishes to userId.
            subscribe("CloserTest/p2p/${mine.userIdOther}") { _, m -> heard.add(JSON.parseObject(String(m.payload))) }
        }

        /**
         * Every message is a JSON object with an action and a data object.
         */
        fun say(action: String, data: JSONObject) = client.publish(
            "CloserTest/p2p/${mine.userId}", MqttMessage(JSONObject().fluentPut("action", action).fluentPut("data", data).toJSONString().toByteArray())
        )

        /**
         * Example: movie(6, "speed" to "2.0") publishes
         * {"action":"movie","data":{"type":6,"speed":"2.0"}}.
         */
        fun movie(type: Int, vararg extra: Pair<String, Any>) = say("movie", JSONObject().fluentPut("type", type).apply { extra.forEach { put(it.first, it.second) } })

        /** The next message of the app that matches. */
        fun hears(action: String, match: (JSONObject) -> Boolean = { true }): JSONObject {
            var found: JSONObject? = null
            // Messages that don't match are taken off the queue and lost, so a later call cannot
            // see them. The inner loop stops when the queue is empty, and awaitMain polls again.
            TestServer.awaitMain {
                while (found == null) {
                    val m = heard.poll() ?: break
                    if (m.getString("action") == action && match(m.getJSONObject("data"))) found = m.getJSONObject("data")
                }
                found != null
            }
            return found!!
        }
    }

    private lateinit var me: MainBean
    private lateinit var partner: Partner
    private var room: ActivityController<MovieActivity>? = null

    @Before
    fun pair() {
        // She must exist on the server before movie-me pairs with her. Signing in again after
        // makeCp gives a MainBean carrying the pair (userIdOther, pairId).
        val her = TestServer.signIn("movie-her")
        TestServer.signIn("movie-me")
        runBlocking { ServiceManager.api.makeCp(her.userId) }
        me = TestServer.signIn("movie-me")
        partner = Partner(me)
        // Voice talk needs both permissions, or pressing to talk only asks for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun leave() {
        // The room is torn down first. The voice helper and playback state are singletons that
        // outlive the test, so they are released and reset afterwards, before the partner
        // disconnects and closes.
        room?.pause()?.stop()?.destroy()
        VoiceTalkHelper.instance.release()
        PlaybackState.instance.reset()
        partner.client.disconnect()
        partner.client.close()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the room from the movie-ticket invite, and waits for the partner to hear the entry (type 8). */
    private fun enter(): MovieActivity {
        val host = Robolectric.buildActivity(BackgroundMusicActivity::class.java).setup().get()
        // The invite dialog needs a host activity. Accepting it starts MovieActivity, which is
        // then built from that started intent.
        ActivityDialogTask(host).apply { show() }.findViewById<View>(R.id.tv_accept).performClick()
        room = Robolectric.buildActivity(MovieActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        partner.hears("movie") { it.getIntValue("type") == 8 }
        return room!!.get()
    }

    private val MovieActivity.player get() = findViewById<MovieVideoPlayer>(R.id.v_movie_view)
    private val MovieActivity.invite get() = findViewById<View>(R.id.layout_invite_other)
    private fun MovieActivity.tip() = player.findViewById<TextView>(R.id.tv_sync_tip).text.toString()

    @Test
    fun enteringTellsThePartnerAndTheirEntryAndExitShow() {
        val page = enter()
        assertEquals(View.VISIBLE, page.invite.visibility)

        // Her entry (8) is answered with type 1 and hides the invite view. Her exit (9) shows it
        // again with a toast.
        partner.movie(8)
        partner.hears("movie") { it.getIntValue("type") == 1 }
        TestServer.awaitMain { page.invite.visibility == View.GONE }

        partner.movie(9)
        TestServer.awaitMain { page.invite.visibility == View.VISIBLE }
        assertEquals("TA已经退出了一起看电影，快去邀请TA吧", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aVideoPlayedOnOneSideReachesTheOtherAndBothStayInSync() {
        val page = enter()
        // Setting media on the shared PlaybackState sends type 1 with the url.
        PlaybackState.instance.setMediaInfo(DlnaMediaModel().apply { url = "http://127.0.0.1/a.mp4"; title = "我们的电影" })
        assertEquals("http://127.0.0.1/a.mp4", partner.hears("movie") { it.getIntValue("type") == 1 }.getString("url"))
        assertEquals("我们的电影", page.findViewById<TextView>(R.id.tv_title_movie).text.toString())

        // Her type 1 loads her url and title and sets speed 1.25. handleSync marks that the play
        // came from the partner.
        partner.movie(1, "url" to "http://127.0.0.1/b.mp4", "text" to "她选的", "progress" to 42000, "isPlaying" to true, "isFinished" to false, "speed" to "1.25")
        TestServer.awaitMain { page.player.jzDataSource?.currentUrl == "http://127.0.0.1/b.mp4" }
        assertEquals("她选的", page.findViewById<TextView>(R.id.tv_title_movie).text.toString())
        assertEquals(1.25f, PlaybackState.instance.getPlaySpeedValue())
        assertTrue(PlaybackState.instance.handleSync)

        // Types 3 and 2 show the pause and play sync tips. Type 5 seeks to its progress in ms, and
        // type 6 sets the speed.
        partner.movie(3)
        TestServer.awaitMain { page.tip() == "对方暂停视频，同步中…" }
        partner.movie(2)
        TestServer.awaitMain { page.tip() == "对方播放视频，同步中…" }
        partner.movie(5, "url" to "http://127.0.0.1/b.mp4", "progress" to 60000, "isPlaying" to true)
        TestServer.awaitMain { page.player.seekToInAdvance == 60000L }
        partner.movie(6, "speed" to "2.0")
        TestServer.awaitMain { PlaybackState.instance.getPlaySpeedValue() == 2.0f }

        // Type 4 asks for the current state. The answer is type 5 with fromSyncRequest true.
        partner.movie(4)
        val answer = partner.hears("movie") { it.getIntValue("type") == 5 }
        assertEquals("http://127.0.0.1/b.mp4" to true, answer.getString("url") to answer.getBooleanValue("fromSyncRequest"))

        // Replay sends type 7.
        page.player.findViewById<View>(R.id.tv_replay).performClick()
        partner.hears("movie") { it.getIntValue("type") == 7 }
    }

    @Test
    fun aSearchedVideoIsPlayedInTheRoomAndReachesThePartner() {
        val page = enter()
        page.player.findViewById<View>(R.id.tv_search_movie).performClick()
        val search = Robolectric.buildActivity(MovieSearchNewActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        search.findViewById<EditText>(R.id.edit_search).setText("星际穿越")
        search.findViewById<View>(R.id.tv_search).performClick()
        val web = search.findViewById<WebView>(R.id.webview)
        assertEquals("https://m.baidu.com/sf/vsearch?pd=video&atn=index&word=星际穿越&tn=vsearch", shadowOf(web).lastLoadedUrl)

        // what the page's script reports for its first video
        shadowOf(web).webChromeClient.onJsConfirm(web, "", "_ret_http://127.0.0.1/found.mp4", object : JsResult(JsResult.ResultReceiver { }) {})
        assertTrue(search.isFinishing)
        assertEquals("http://127.0.0.1/found.mp4", partner.hears("movie") { it.getIntValue("type") == 1 }.getString("url"))
        TestServer.awaitMain { page.player.jzDataSource?.currentUrl == "http://127.0.0.1/found.mp4" }
    }

    @Test
    fun chatLinesAndBarrageGoBothWaysAndAreKept() {
        val page = enter()
        page.findViewById<EditText>(R.id.et_msg).setText("晚上好")
        page.findViewById<View>(R.id.iv_send).performClick()
        assertEquals("晚上好", partner.hears("textMessage").getString("content"))

        // Her message, with from and to swapped, must show in the list and be stored under the
        // pair id next to our own line.
        partner.say("textMessage", JSONObject().fluentPut("msgId", "m1").fluentPut("from", me.userIdOther).fluentPut("to", me.userId).fluentPut("content", "你好呀"))
        val list = page.findViewById<RecyclerView>(R.id.rv_chat)
        TestServer.awaitMain { list.adapter!!.itemCount >= 2 }
        assertEquals(setOf("你好呀", "晚上好"), MsgDBManager.instance.queryMsgByPage(me.pairId, 0, 2).map { it.content }.toSet())

        page.findViewById<View>(R.id.iv_barrage).performClick()
        // The first child of the barrage list holds the ready lines. Clicking one sends it.
        val lines = page.findViewById<ViewGroup>(R.id.blv_list_view).getChildAt(0) as LinearLayout
        TestServer.awaitMain { lines.childCount > 0 }
        val line = (lines.getChildAt(0) as TextView).also { it.performClick() }.text.toString()
        assertEquals(line, partner.hears("barrage").getString("content"))

        partner.say("barrage", JSONObject().fluentPut("content", "一起看到最后"))
        val layer = page.player.findViewById<LinearLayout>(R.id.ll_barrage)
        TestServer.awaitMain { (0 until layer.childCount).any { (layer.getChildAt(it) as TextView).text == "一起看到最后" } }

        // An emoji sends a positive emojiId and adds a HeartRainView to the window's root.
        page.findViewById<View>(R.id.iv_emoji).performClick()
        val emojis = page.findViewById<ViewGroup>(R.id.elv_view)
        TestServer.awaitMain { emojis.childCount > 0 }
        emojis.getChildAt(0).performClick()
        assertTrue(partner.hears("emoji").getIntValue("emojiId") > 0)
        val root = page.window.decorView as ViewGroup
        TestServer.awaitMain { (0 until root.childCount).any { root.getChildAt(it) is app.main.menu.HeartRainView } }
    }

    @Test
    fun olderChatLinesComeAboveWhereTheListWas() {
        // 40 saved lines with times 1000..1039. Reaching the top at rest loads the older page.
        repeat(40) { MsgDBManager.instance.saveMessage(com.solnevik.icloser.bean.MsgDBBean("old$it", me.userIdOther, me.userId, "第${it}句", 1000L + it, pareId = me.pairId)) }
        val list = enter().findViewById<RecyclerView>(R.id.rv_chat)
        val lines = list.layoutManager as androidx.recyclerview.widget.LinearLayoutManager
        list.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        list.smoothScrollToPosition(0) // the top, at rest: the older page comes
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(40, list.adapter!!.itemCount)
        // After the load the view stays at the lines that were showing, not at the new top.
        assertTrue("at the page just come, not at its top: ${lines.findFirstVisibleItemPosition()}", lines.findFirstVisibleItemPosition() > 0)
        // Removes this pair's lines so other tests' message counts are not affected.
        com.solnevik.icloser.im.db.CloserDataBase.instance.getDao().deleteByPid(me.pairId)
    }

    @Test
    fun holdingToTalkJoinsThePairsChannelAndShowsThePartnersVoice() {
        val audio = RuntimeEnvironment.getApplication().getSystemService(android.media.AudioManager::class.java)
        // The room takes the talk volume from the music stream as 7 * 100 / max, with integer
        // division. If max were 15, it would be 46.
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 7, 0)
        val page = enter()
        val max = audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC)
        assertEquals("the phone's music level, on the talk volume's 0..100", 7 * 100 / max, com.orhanobut.hawk.Hawk.get("TALK_VOLUME", -1))
        val talk = page.findViewById<TextView>(R.id.vwv_view)
        // Pressing joins the channel, sends speak type 1 and shows the connected text.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals(1, partner.hears("speak").getIntValue("type"))
        assertEquals("已连接，请说话", talk.text.toString())

        // A second engine joins the pair's channel as the partner. Once her voice is reported, the
        // left head shows its speaking drawable.
        val herEngine = RtcEngine.create(page, "", object : IRtcEngineEventHandler() {})
        herEngine.enableAudioVolumeIndication(300, 3, false)
        herEngine.joinChannelWithUserAccount("voice", me.pairId.toString(), me.userIdOther, ChannelMediaOptions())
        val left = page.findViewById<android.widget.ImageView>(R.id.iv_left_head)
        TestServer.awaitMain { shadowOf(left.background).createdFromResId == R.drawable.kdy_tx_djing_img }

        // Her speak type 1 is answered with type 2.
        partner.say("speak", JSONObject().fluentPut("type", 1))
        assertEquals(2, partner.hears("speak").getIntValue("type"))
        herEngine.leaveChannel()
    }

    @Test
    fun aPairlessUserWhoHoldsToTalkIsRefusedAndTheErrorReported() {
        val alone = TestServer.signIn("movie-alone")
        // A user with no pair holds the mic. Joining the voice channel is refused, and an error of
        // type 1 is reported to the server under that user.
        VoiceTalkHelper.instance.attach(Robolectric.buildActivity(BackgroundMusicActivity::class.java).setup().get())
        VoiceTalkHelper.instance.updateSelfHoldMic(true)
        TestServer.awaitMain { TestServer.server!!.errors().any { it.getString("uid") == alone.userId } }
        val report = TestServer.server!!.errors().last { it.getString("uid") == alone.userId }
        assertEquals(1 to "不能加入这个语音频道", report.getIntValue("type") to report.getString("message"))
    }

    @Test
    fun invitingThePartnerPushesOnceThenOffersWeChatAndQq() {
        val page = enter()
        page.findViewById<View>(R.id.tv_invite_other).performClick()
        (ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_invite_by_push)).performClick()
        val her = TestServer.server!!.user(me.userIdOther)
        TestServer.awaitMain { ShadowToast.getTextOfLatestToast() == "推送已送达，请耐心等待TA的到来" }

        page.findViewById<View>(R.id.tv_invite_other).performClick()
        // A second push in the same room only shows the other-ways toast. The server must still
        // hold exactly one push for her.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_invite_by_push).performClick()
        assertEquals("推送已送达，可选择其他方式再次提醒对方", ShadowToast.getTextOfLatestToast())

        page.findViewById<View>(R.id.tv_invite_other).performClick()
        // With no messaging app installed, the first share option only toasts, while the second
        // opens a chooser.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_invite_by_wechat).performClick()
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        page.findViewById<View>(R.id.tv_invite_other).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_invite_by_qq).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
        assertEquals(1, TestServer.server!!.pushes(her).size)
    }

    @Test
    fun leavingAsksThenTellsThePartnerAndLeavesTheVoiceChannel() {
        val page = enter()
        // Back asks first. Confirming sends type 9, finishes the page and leaves the voice
        // channel.
        page.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        partner.hears("movie") { it.getIntValue("type") == 9 }
        assertTrue(page.isFinishing)
        assertTrue(!VoiceTalkHelper.instance.selfIsInChanel)
    }

    @Test
    fun aHeadsetPluggedInShowsItsState() {
        // A headset with a microphone (state 1, microphone 1) is reported in a toast.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("耳机插入: true, 有麦克风: true", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun castingWithNoDeviceFoundSaysSo() {
        val page = enter()
        // Casting with no device found shows the no-device text in the choice dialog.
        page.player.findViewById<View>(R.id.tv_cast_movie).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val choice = ShadowDialog.getLatestDialog() as ChoiceDialog
        assertEquals(View.VISIBLE, choice.findViewById<View>(R.id.tv_no_device).visibility)
    }
}
