package app.bulletin

import android.view.View
import android.widget.TextView
import app.common.UserSession
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.MainActivity
import com.solnevik.icloser.bean.MainBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VipPopupDialogTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun theExpiryPopupClearsItsFlagAndBuyLeadsOn() {
        UserSession.saveMainBean(MainBean().apply { vipExpirePop = true; vipNearExpirePop = true })
        var bought = false
        val dialog = VipPopupDialog(activity, VipPopupDialog.VIP_EXPIRE) { bought = true }
        dialog.show()
        assertEquals("糟糕：心动会员到期了", dialog.findViewById<TextView>(R.id.tv_notice).text.toString())
        // Showing the expiry popup clears only its own flag. The near-expiry flag stays set.
        assertFalse(UserSession.getMainBean()!!.vipExpirePop)
        assertTrue(UserSession.getMainBean()!!.vipNearExpirePop)
        // Buy calls the callback and closes the dialog.
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(bought)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theNearExpiryPopupClosesOnTheBackdropWithoutBuying() {
        UserSession.saveMainBean(MainBean().apply { vipNearExpirePop = true })
        var bought = false
        // Showing this type clears vipNearExpirePop.
        val dialog = VipPopupDialog(activity, VipPopupDialog.VIP_LEVEL_UP) { bought = true }
        dialog.show()
        assertFalse(UserSession.getMainBean()!!.vipNearExpirePop)
        // Tapping the backdrop dismisses the dialog without calling the buy callback.
        dialog.findViewById<View>(R.id.cl_layout).performClick()
        assertFalse(bought)
        assertFalse(dialog.isShowing)
    }
}
