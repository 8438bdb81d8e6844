package app.bulletin

import android.view.View
import android.widget.TextView
import app.common.DateUtils
import app.common.UserSession
import closer.server.TestServer
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.TaskActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VipChargeSuccessDialogTest {

    @Test
    fun aRenewalShowsTheNewEndFromTheServer() {
        val user = TestServer.signIn("vip-renew")
        // The end is in seconds, thirty days ahead: 30 * 86400 = 2,592,000 s.
        val end = System.currentTimeMillis() / 1000 + 30 * 86400
        TestServer.server!!.markVip(user.userId, end)
        val screen = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        var closed = false
        val dialog = VipChargeSuccessDialog(screen, VipChargeSuccessDialog.TYPE_CONTINUE_CHARGE, 1, "月卡", "1", "home") { closed = true }
        dialog.show()
        assertEquals("续费成功", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        // The tips text depends on the refreshed VIP state, so wait until the session shows VIP.
        TestServer.awaitMain { UserSession.isVip() }
        // Seconds are multiplied by 1000 because DateUtils formats milliseconds.
        assertEquals("有效期延长至${DateUtils.formatDateDot(end * 1000)}到期", dialog.findViewById<TextView>(R.id.tv_tips).text.toString())
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(closed)
    }
}
