package app.bulletin

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.common.UserSession
import app.errorlog.VipPopupHelper
import app.movie.invite.ActivityDialogTask
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.MainActivity
import com.solnevik.icloser.activity.movie.MovieActivity
import com.solnevik.icloser.bean.MainBean
import com.solnevik.icloser.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VipPopupHelperTest {

    private val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun shownNotice() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_notice)?.text?.toString()

    @Test
    fun theHomeShowsItsPopupsOneAtATimeWithInvitesFirst() {
        // Both VIP flags are set and a partner is present, so three popups are pending.
        UserSession.saveMainBean(MainBean().apply { vipNearExpirePop = true; vipExpirePop = true; nickNameOther = "小美"; userIdOther = "8" })
        VipPopupHelper.instance.showVipPopups(home)
        // The near-expiry popup comes first.
        assertEquals("心动会员即将到期", shownNotice())
        // A task queued while a popup is open must not open a second dialog.
        home.dialogQueue().add(98, ActivityDialogTask(home))
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        // Idling lets the queue show the next dialog after this one closes.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(WebActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // The invite shows before the remaining expiry popup.
        val invite = ShadowDialog.getLatestDialog()
        assertEquals("小美", invite.findViewById<TextView>(R.id.tv_name).text.toString())
        invite.findViewById<View>(R.id.tv_accept).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val movie = shadowOf(home).nextStartedActivity
        assertEquals(MovieActivity::class.java.name to "8", movie.component!!.className to movie.getStringExtra("userId"))
        // The expiry popup comes last, after the invite has been handled.
        assertEquals("糟糕：心动会员到期了", shownNotice())
    }
}
