package app.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.UserSession
import app.ui.adapter.CpddListAdapter
import app.ui.dialog.adapter.CommonAdapter
import app.zendatro.CpddHelper
import closer.server.TestServer
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.MainActivity
import com.solnevik.icloser.activity.TaskActivity
import com.solnevik.icloser.bean.CpddListBean
import org.junit.Assert.assertEquals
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
        val screen = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        val list = RecyclerView(screen).apply { layoutManager = LinearLayoutManager(screen) }
        screen.setContentView(list)
        val adapter = CommonAdapter().register(CpddListAdapter())
        list.adapter = adapter
        adapter.setData(listOf(CpddListBean(uid = me.userId, nickName = "我"), CpddListBean(uid = her.userId, nickName = "她", code = her.code, avatar_hd = "http://127.0.0.1:18080/files/her.png")))
        fun layout() {
            list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 400, 800)
        }
        layout()
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.tv_foot).visibility)

        list.getChildAt(0).findViewById<View>(R.id.iv_action).performClick()
        TestServer.awaitMain { adapter.listData.size == 1 }
        assertEquals(her.userId, CpddHelper.instance.cpddListData.value!!.single().uid)
        layout()

        list.getChildAt(0).findViewById<View>(R.id.iv_head).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_avatar).performClick()
        list.getChildAt(0).findViewById<View>(R.id.iv_action).performClick()
        val popup = ShadowDialog.getLatestDialog()
        assertEquals("她", popup.findViewById<TextView>(R.id.tv_name).text.toString())
        popup.findViewById<View>(R.id.tv_confirm).performClick()
        TestServer.awaitMain { UserSession.getMainBean()!!.pairId != 0 }
        assertEquals(her.userId to 3, UserSession.getMainBean()!!.userIdOther to UserSession.getMainBean()!!.matchStatus)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(screen.application).nextStartedActivity.component!!.className)
    }
}
