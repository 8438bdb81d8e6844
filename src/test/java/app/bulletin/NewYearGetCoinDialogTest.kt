package app.bulletin

import android.view.View
import android.widget.TextView
import app.http.repository.Repository
import closer.server.TestServer
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.LoginActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NewYearGetCoinDialogTest {

    @Test
    fun theNewYearGoldIsReceivedOnce() {
        TestServer.signIn("new-year")
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The offer comes from the server, so the shown amount, 88, matches what it grants.
        val coin = runBlocking { Repository.getNewYearCoinActivity() }!!
        val dialog = NewYearGetCoinDialog(screen, coin).also { it.show() }
        assertEquals("+88", dialog.findViewById<TextView>(R.id.new_year_give_coin).text.toString())
        dialog.findViewById<View>(R.id.new_year_btn).performClick()
        // The dialog closes only after the server answers, so wait on the main looper.
        TestServer.awaitMain { !dialog.isShowing }
        assertEquals(88, runBlocking { Repository.getMatchStatus() }!!.gold)

        // A second claim with the same offer is refused: a toast appears, the dialog closes, and
        // gold stays 88.
        val again = NewYearGetCoinDialog(screen, coin).also { it.show() }
        again.findViewById<View>(R.id.new_year_btn).performClick()
        TestServer.awaitMain { ShadowToast.getTextOfLatestToast() == "已经领取过了" }
        assertFalse(again.isShowing)
        assertEquals(88, runBlocking { Repository.getMatchStatus() }!!.gold)
    }
}
