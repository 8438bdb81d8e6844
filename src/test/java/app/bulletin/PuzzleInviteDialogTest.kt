package app.bulletin

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.common.UserSession
import app.errorlog.PuzzleOtherStatusStore
import app.errorlog.PuzzleStatusStore
import com.hyphenate.chat.EMClient
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.TaskActivity
import com.solnevik.icloser.bean.MainBean
import com.solnevik.icloser.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PuzzleInviteDialogTest {

    /** The puzzle's stage on the partner's phone, once it has handled what it heard. */
    private fun partnersStage(): PuzzleStatusStore.PuzzleStage {
        shadowOf(Looper.getMainLooper()).idle()
        return PuzzleStatusStore.instance.getPuzzleStage()
    }

    @Test
    fun acceptingOpensThePuzzleAndClosingDeclines() {
        // The partner has both a nickname and a remark, and the dialog shows the remark.
        UserSession.saveMainBean(MainBean().apply { userIdOther = "42"; nickNameOther = "阿杰"; talkRemarkOther = "亲爱的" })
        val screen = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        EMClient.getInstance().login("42", "", null) // this phone now hears what the partner's does
        val invite = PuzzleInviteDialog(screen).also { it.show() }
        assertEquals("亲爱的", invite.findViewById<TextView>(R.id.tv_name).text.toString())
        invite.findViewById<View>(R.id.tv_accept_invite).performClick()
        val game = shadowOf(screen).nextStartedActivity
        assertEquals(WebActivity::class.java.name, game.component!!.className)
        // The game URL's [UID] placeholder is replaced before the page opens.
        assertEquals("the configured game's placeholders filled", false, game.getStringExtra("url")!!.contains("[UID]"))
        // Accepting marks this side as started and tells the partner, whose stage becomes started
        // too.
        assertEquals(PuzzleOtherStatusStore.PuzzleOtherStage.PUZZLE_START, PuzzleOtherStatusStore.instance.getSelfStatus())
        assertEquals(PuzzleStatusStore.PuzzleStage.PUZZLE_START, partnersStage())

        val again = PuzzleInviteDialog(screen).also { it.show() }
        // Closing the invite counts as declining, and both sides record PUZZLE_QUITE.
        again.findViewById<View>(R.id.iv_dialog_close).performClick()
        assertEquals(PuzzleOtherStatusStore.PuzzleOtherStage.PUZZLE_QUITE, PuzzleOtherStatusStore.instance.getSelfStatus())
        assertEquals(PuzzleStatusStore.PuzzleStage.PUZZLE_QUITE, partnersStage())
    }
}
