package com.solnevik.icloser.activity

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.common.UserSession
import closer.server.TestServer
import com.solnevik.icloser.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BindActivityTest {

    /**
     * Builds and resumes a new page each time, for whichever user UserSession holds then.
     */
    private fun bind(): BindActivity = Robolectric.buildActivity(BindActivity::class.java).setup().get()

    /**
     * Types the code, then presses the single button that matches, or shares once the page shows
     * the waiting state.
     */
    private fun BindActivity.match(code: String) {
        findViewById<EditText>(R.id.bind_input).setText(code)
        findViewById<View>(R.id.bind_btn).performClick()
    }

    private fun BindActivity.button() = findViewById<TextView>(R.id.bind_btn).text.toString()

    @Test
    fun twoUsersPairThroughTheSameCode() {
        // The first user to enter a code is left waiting: status 2, the code kept, and the unbind
        // link shown.
        val her = TestServer.signIn("bind-her")
        val waiting = bind()
        waiting.match("520520")
        TestServer.awaitMain { waiting.button() == "邀请另一半" }
        assertEquals(2 to "520520", UserSession.getMainBean()!!.matchStatus to UserSession.getMainBean()!!.code)
        assertEquals(View.VISIBLE, waiting.findViewById<View>(R.id.tv_unbind).visibility)
        // The latest widget-update broadcast must be limited to this package.
        val widgets = shadowOf(waiting.application).broadcastIntents.last { it.action == android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE }
        assertEquals("the profile stays in the app", waiting.packageName, widgets.`package`)

        // Signing in a second device switches the session to that user. The same code then pairs
        // the two: status 3, her id as partner, and the page finishes into MainActivity.
        TestServer.signIn("bind-me")
        val me = bind()
        me.match("520520")
        TestServer.awaitMain { me.isFinishing }
        assertEquals(her.userId to 3, UserSession.getMainBean()!!.userIdOther to UserSession.getMainBean()!!.matchStatus)
        assertEquals(MainActivity::class.java.name, shadowOf(me.application).nextStartedActivity.component!!.className)
    }

    @Test
    fun anEmptyCodeASameSexPairAndOtherRefusalsAreShown() {
        val page = bind()
        // An empty code is refused at once with a toast, with no server round trip awaited.
        page.match("")
        assertEquals("请输入你们的专属密令哦~", ShadowToast.getTextOfLatestToast())

        val her = TestServer.signIn("bind-same-her").userId!!
        // Both users get sex 1 on the server before matching, so the second match on the same code
        // is refused with a dialog.
        TestServer.server!!.user(her).put("sex", 1)
        bind().match("131313")
        TestServer.awaitMain { UserSession.getMainBean()!!.matchStatus == 2 }
        val me = TestServer.signIn("bind-same-me").userId!!
        TestServer.server!!.user(me).put("sex", 1)
        val refused = bind()
        refused.match("131313")
        TestServer.awaitMain { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The dialog's positive button opens LoveInfoActivity with shouldInvisible set.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val info = shadowOf(refused).nextStartedActivity
        assertEquals(LoveInfoActivity::class.java.name, info.component!!.className)
        assertTrue(info.getBooleanExtra("shouldInvisible", false))

        // Once the server records a partner, any code is refused with the already-paired toast.
        TestServer.server!!.user(me).put("partner", her)
        refused.match("000001")
        TestServer.awaitMain { ShadowToast.getTextOfLatestToast() == "你已经配对了" }
    }

    @Test
    fun theCodeIsSharedCopiedAndTheWaitUndone() {
        TestServer.signIn("bind-invite")
        val page = bind()
        page.match("778899")
        TestServer.awaitMain { page.button() == "邀请另一半" }
        // While waiting, the same button shares: a chooser wrapping a text that ends in the invite
        // link with the code.
        page.findViewById<View>(R.id.bind_btn).performClick()
        val share = shadowOf(page).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("h5/invite?code=778899"))
        page.findViewById<View>(R.id.bind_copy).performClick()
        val clip = (page.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("778899", clip.getItemAt(0).text.toString())
        assertEquals("已成功复制到剪切板", ShadowToast.getTextOfLatestToast())

        // Undoing the wait sets status back to 1 and removes waitingCode on the server.
        page.findViewById<View>(R.id.tv_unbind).performClick()
        TestServer.awaitMain { page.button() == "匹配" }
        assertEquals(1, UserSession.getMainBean()!!.matchStatus)
        assertEquals(null, TestServer.server!!.user(UserSession.getMainBean()!!.userId).getString("waitingCode"))
        // The copy and unbind views are checked only after the main clock has run two seconds on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.GONE, page.findViewById<View>(R.id.bind_copy).visibility)
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.bind_unbind).visibility)
    }

    @Test
    fun theGuidePagesTurnByTheirArrowsWithinThree() {
        val page = bind()
        val right = page.findViewById<View>(R.id.iv_vp_right)
        val count = page.findViewById<TextView>(R.id.tv_vp_count)
        // Left on the first page and right on the last do nothing; the count stays within 1..3.
        page.findViewById<View>(R.id.iv_vp_left).performClick()
        assertEquals("1/3", count.text.toString())
        right.performClick()
        right.performClick()
        assertEquals("3/3", count.text.toString())
        right.performClick()
        assertEquals("3/3", count.text.toString())
        page.findViewById<View>(R.id.iv_vp_left).performClick()
        assertEquals("2/3", count.text.toString())
    }

    @Test
    fun theCpListIsForAdultsWhoAreNotMatching() {
        TestServer.signIn("bind-cpdd")
        // The birthday is saved before the page is built, so the new page reads it. A 2015
        // birthday is under 18, so CPDD shows the age dialog.
        UserSession.getMainBean()!!.let { it.birthdaySelf = "2015-06-01"; UserSession.saveMainBean(it) }
        var page = bind()
        page.findViewById<View>(R.id.tv_cpdd).performClick()
        assertEquals("抱歉～CPDD仅限18周岁以上用户使用，您还未达到指定年龄哦", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        UserSession.getMainBean()!!.let { it.birthdaySelf = "1995-06-01"; UserSession.saveMainBean(it) }
        page = bind()
        page.findViewById<View>(R.id.tv_cpdd).performClick()
        assertEquals(CpddActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        // While waiting on a code, CPDD is refused even to an adult.
        page.match("246810")
        TestServer.awaitMain { page.button() == "邀请另一半" }
        page.findViewById<View>(R.id.tv_cpdd).performClick()
        assertEquals("你在匹配中，不能进入CPDD哟", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }
}
