package com.solnevik.icloser.web

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.common.UserSession
import app.main.menu.ShopDataHelper
import base.web.BridgeWebView
import closer.server.TestServer
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCustomMessageBody
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.LoginActivity
import com.solnevik.icloser.bean.MainBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    /**
     * setup() runs the activity through create, start and resume, so the bridge is in place before
     * the first call.
     */
    private fun open(url: String, pageIdentify: Int = 0): WebActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java)
            .putExtra("url", url).putExtra("title", "活动").putExtra("pageIdentify", pageIdentify).putExtra("source", "test")
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
    }

    private fun WebActivity.web() = findViewById<BridgeWebView>(R.id.web_view)

    /** Calls the app as the page does: closer.callHandler(key, json). */
    private fun WebActivity.call(key: String, json: String) {
        (shadowOf(web()).getJavascriptInterface(BridgeWebView.BRIDGE_NAME) as BridgeWebView.PageCalls).callHandler(key, json)
        TestServer.awaitMain { true }
    }

    /**
     * This is the app's answer to the page, for example "shared()" after a share whose callback is
     * "shared".
     */
    private fun WebActivity.lastScript() = shadowOf(web()).lastEvaluatedJavascript

    @Test
    fun startOpensThePageWithItsTitle() {
        val context = RuntimeEnvironment.getApplication()
        WebActivity.start(context, "http://127.0.0.1:18080/files/page.html", "活动", 1, "home")
        val started = shadowOf(context).nextStartedActivity
        val activity = Robolectric.buildActivity(WebActivity::class.java, started).setup().get()
        assertEquals("http://127.0.0.1:18080/files/page.html", shadowOf(activity.web()).lastLoadedUrl)
        assertEquals("活动", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(1, activity.intent.getIntExtra("pageIdentify", 0))
        assertEquals("no plain-http script on a secure page", android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.web().settings.mixedContentMode)
    }

    @Test
    fun pageCallsForSharingAndSdkSupportAnswerThePage() {
        val activity = open("http://127.0.0.1:18080/files/a.html")
        // A share of type urlLink goes out through the system chooser, with the link in
        // EXTRA_TEXT.
        activity.call("share", """{"type":"urlLink","url":"http://x/gift","title":"礼物","desc":"送你","icon":"","callback":"shared"}""")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("http://x/gift"))
        assertEquals("shared()", activity.lastScript())

        activity.call("getlocalsdksupport", """{"0":"onSdk"}""")
        // The callback name is the value under key "0". The answer is one JSON string, passed in
        // single quotes.
        assertEquals("""onSdk('{"wechat":1,"qq":1,"weibo":1,"wechatpay":0,"alipay":1}')""", activity.lastScript())

        activity.call("rewardModel", """{"platform":"GDT","appId":"app1","posId":"pos1","callback":"onReward"}""")
        // The AdManager stub always reports no completion and no reward, so the callback gets
        // (false,false).
        assertEquals("onReward(false,false)", activity.lastScript())
    }

    @Test
    fun pageCallsForAccountAndPurchase() {
        val me = TestServer.signIn("web-account").userId!!
        val activity = open("http://127.0.0.1:18080/files/a.html")
        activity.call("userlogin", "{}")
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        assertEquals(10010, login.requestCode)

        activity.call("purchase", """{"productCode":"vip_month","paywayId":1}""")
        // Pay way 1 is expected to stop at the missing-WeChat toast.
        TestServer.awaitMain { ShadowToast.getTextOfLatestToast() == "请先安装微信" }
        // The Alipay stub always answers as a cancelled payment, so the test server marks the
        // order paid before pay way 2 is tried.
        TestServer.server!!.payOrdersOf(me)
        activity.call("openVip", """{"productCode":"vip_month","paywayId":2}""")
        TestServer.awaitMain { ShadowDialog.getLatestDialog() is app.bulletin.VipChargeSuccessDialog }
        assertTrue(app.common.UserSession.isVip())
    }

    @Test
    fun pageCallsForNavigationTrackingAndGifts() {
        TestServer.signIn("web-nav")
        val activity = open("http://127.0.0.1:18080/files/a.html")
        activity.call("networkError", "{}")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.web_custom_layer).visibility)
        activity.call("closeNetworkPop", "{}")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.web_custom_layer).visibility)

        activity.call("jumpPage", """{"url":"http://127.0.0.1:18080/files/b.html","title":"下一页"}""")
        assertEquals("http://127.0.0.1:18080/files/b.html", shadowOf(activity).nextStartedActivity.getStringExtra("url"))

        activity.call("trackEvent", """{"event":"H5.Gift.CK","isRepeat":true,"parms":{"from":"web"}}""")
        // The event is expected in the EventTracker log as its name followed by its params as
        // JSON.
        assertTrue(ShadowLog.getLogsForTag("EventTracker").any { it.msg.startsWith("H5.Gift.CK params={\"from\":\"web\"}") })

        activity.call("giftInfo", """{"gold":66}""")
        assertEquals(66, UserSession.getMainBean()!!.gold)
        TestServer.awaitMain { !ShopDataHelper.instance.shopLiveData.value.isNullOrEmpty() }
        // The test server is expected to hand back two shop items once a gift changes the gold.
        assertEquals(2, ShopDataHelper.instance.shopLiveData.value!!.size)

        // The chat partner "77" is the receiver. questionRed starts true so that removeRed has a
        // mark to clear.
        UserSession.getMainBean()!!.let { it.userIdOther = "77"; it.questionRed = true; UserSession.saveMainBean(it) }
        activity.call("sendMessage", """{"type":"challenge","title":"来答题","url":"http://x/q"}""")
        // The chat stub stores a sent message in its receiver's conversation, so the last message
        // there is the one just sent.
        val sent = EMClient.getInstance().chatManager().getConversation("77").allMessages.last().body as EMCustomMessageBody
        assertEquals("challenge" to "来答题", sent.event() to sent.params["title"])
        activity.call("challengeAction", """{"operating":"removeRed"}""")
        assertFalse(UserSession.getMainBean()!!.questionRed)

        activity.call("back", "{}")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPagePictureIsPickedUploadedAndHandedBack() {
        TestServer.signIn("web-upload")
        val activity = open("http://127.0.0.1:18080/files/a.html")
        activity.call("uploadImage", """{"callback":"onImage"}""")
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Four known bytes stand as the picked picture. Reading them back from the URL given to
        // onImage shows the upload reached the server whole.
        val picture = java.io.File(activity.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(picture)))
        TestServer.awaitMain { activity.lastScript()?.startsWith("onImage('http") == true }
        val url = activity.lastScript()!!.substringAfter("'").substringBefore("'")
        assertEquals(listOf<Byte>(1, 2, 3, 4), java.net.URL(url).readBytes().toList())
    }

    @Test
    fun aChangedChatRelationIsShownAndReported() {
        TestServer.signIn("web-relation")
        val activity = open("http://127.0.0.1:18080/files/chat.html")
        // Type 1 reports a vanished relation and type 2 a restored one; each shows its own dialog.
        activity.call("chatRelationChange", """{"type":1,"name":"恋人","image":""}""")
        val gone = ShadowDialog.getLatestDialog()
        assertEquals("恋人", gone.findViewById<TextView>(R.id.tv_relation_alert_name).text.toString())
        TestServer.awaitMain { ShadowLog.getLogsForTag("ChatRelationAlertDialog").any { it.msg == "reportTalkDisappear :success" } }
        gone.findViewById<View>(R.id.btn_relation_resume).performClick()
        assertFalse(gone.isShowing)
        // Resuming from the vanished-relation dialog closes it and opens a second dialog.
        assertTrue("the relation guide opens", ShadowDialog.getLatestDialog() !== gone && ShadowDialog.getLatestDialog().isShowing)

        activity.call("chatRelationChange", """{"type":2,"name":"恋人"}""")
        val back = ShadowDialog.getLatestDialog()
        assertEquals("聊天关系标识恢复了", back.findViewById<TextView>(R.id.tv_relation_alert_title).text.toString())
        back.findViewById<View>(R.id.btn_relation_resume).performClick()
        assertFalse(back.isShowing)
    }

    @Test
    fun backOnTheVipPageOffersTheRetainPacketToNonMembers() {
        UserSession.saveMainBean(MainBean().apply { memberDiscount = 5; memberDescrible = "心动会员限时5折" })
        // retainBuyClicked is static, so it is reset here and is not carried over from an earlier
        // test.
        WebActivity.retainBuyClicked = false
        // pageIdentify 1 marks the VIP page, where back offers the retain packet.
        val activity = open("http://127.0.0.1:18080/files/vip.html", pageIdentify = 1)
        activity.findViewById<View>(R.id.rl_back).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("5折", dialog.findViewById<TextView>(R.id.tv_discount).text.toString())
        dialog.findViewById<View>(R.id.tv_buy).performClick()
        TestServer.awaitMain { true }
        assertEquals("stayCallback()", activity.lastScript())
        assertTrue(WebActivity.retainBuyClicked)
        assertFalse(dialog.isShowing)
        activity.findViewById<View>(R.id.rl_back).performClick()
        // One shown dialog in all: the second back, after buying, offers nothing.
        assertEquals("not offered again once bought", 1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun theRetainPacketCountsDownAndLaterLeavesThePage() {
        TestServer.signIn("web-retain")
        // vipExpireTime 0 keeps the user a non-member, so the packet is offered.
        UserSession.getMainBean()!!.let { it.memberDiscount = 7; it.vipExpireTime = 0; UserSession.saveMainBean(it) }
        val activity = open("http://127.0.0.1:18080/files/vip.html", pageIdentify = 1)
        activity.findViewById<View>(R.id.rl_back).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val first = UserSession.getVipRetainPacketBean()!!.retainNumber
        // The first count falls in 486..523.
        assertTrue(first in 486..523)
        // Waits long enough for the countdown to tick at least once.
        Thread.sleep(1500)
        TestServer.awaitMain { UserSession.getVipRetainPacketBean()!!.retainNumber < first }
        assertTrue(dialog.findViewById<TextView>(R.id.tv_content).text.contains("今日仅剩${UserSession.getVipRetainPacketBean()!!.retainNumber}个名额"))
        dialog.findViewById<View>(R.id.tv_later_buy).performClick()
        // Leaving goes through a script whose answer is delivered by hand here. "null" does not
        // keep the page, so the activity finishes.
        shadowOf(activity.web()).lastEvaluatedJavascriptCallback.onReceiveValue("null")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backElsewhereLeavesWhenThePageDoesNotKeepIt() {
        TestServer.signIn("web-back")
        val activity = open("http://127.0.0.1:18080/files/a.html")
        activity.findViewById<View>(R.id.rl_back).performClick()
        // Answers arrive JSON-encoded. "1" keeps the page open and "0" lets it close.
        shadowOf(activity.web()).lastEvaluatedJavascriptCallback.onReceiveValue("\"1\"")
        assertFalse(activity.isFinishing)
        activity.findViewById<View>(R.id.rl_back).performClick()
        shadowOf(activity.web()).lastEvaluatedJavascriptCallback.onReceiveValue("\"0\"")
        assertTrue(activity.isFinishing)
    }
}
