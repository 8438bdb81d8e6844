package app.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.UserSession
import app.ui.dialog.adapter.CommonAdapter
import app.zendatro.CpddHelper
import closer.server.TestServer
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.CpddActivity
import com.solnevik.icloser.activity.MainActivity
import com.solnevik.icloser.bean.CpddListBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CpddListTest {

    @Test
    fun pairingFromTheListMakesTheCoupleAndDeletingRemovesOwnEntry() {
        val her = TestServer.signIn("cp-her")
        val me = TestServer.signIn("cp-me")
        TestServer.server!!.user(her.userId).put("avatar", "http://127.0.0.1:18080/files/her.png")
        // Two days past the 20th birthday, so the age shows 20 whatever the time zone or the hour.
        TestServer.server!!.user(her.userId).put("birthday", java.time.LocalDate.now().minusYears(20).minusDays(2).toString())
        val screen = Robolectric.buildActivity(CpddActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_cpdd)
        val adapter = list.adapter as CommonAdapter
        fun row(uid: String): View {
            // A 20000 px height lays out every row, so child index matches list index.
            list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 400, 20000)
            return list.getChildAt(adapter.listData.indexOfFirst { (it as CpddListBean).uid == uid })
        }
        TestServer.awaitMain { adapter.listData.any { (it as CpddListBean).uid == her.userId } }
        // Only the last row shows the footer.
        assertEquals(View.VISIBLE, row((adapter.listData.last() as CpddListBean).uid).findViewById<View>(R.id.tv_foot).visibility)
        assertEquals(View.GONE, row((adapter.listData.first() as CpddListBean).uid).findViewById<View>(R.id.tv_foot).visibility)
        assertEquals("20岁", row(her.userId!!).findViewById<TextView>(R.id.tv_age).text.toString())

        val count = adapter.listData.size
        // The action on the user's own row deletes their entry, so the list is one shorter.
        row(me.userId!!).findViewById<View>(R.id.iv_action).performClick()
        TestServer.awaitMain { adapter.listData.size == count - 1 }
        assertTrue(CpddHelper.instance.cpddListData.value!!.none { it.uid == me.userId })

        row(her.userId!!).findViewById<View>(R.id.iv_head).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_avatar).performClick()
        row(her.userId!!).findViewById<View>(R.id.iv_action).performClick()
        val popup = ShadowDialog.getLatestDialog()
        assertEquals(her.nickNameSelf, popup.findViewById<TextView>(R.id.tv_name).text.toString())
        popup.findViewById<View>(R.id.tv_confirm).performClick()
        // pairId is non-zero once the pairing is stored; matchStatus then reads 3.
        TestServer.awaitMain { UserSession.getMainBean()!!.pairId != 0 }
        assertEquals(her.userId to 3, UserSession.getMainBean()!!.userIdOther to UserSession.getMainBean()!!.matchStatus)
        // The move to MainActivity is posted, so it starts only after the looper idles.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(screen.application).nextStartedActivity.component!!.className)
    }
}
