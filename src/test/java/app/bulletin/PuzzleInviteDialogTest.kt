package app.bulletin

import android.view.View
import android.widget.TextView
import app.common.UserSession
import app.errorlog.PuzzleOtherStatusStore
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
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

    private fun lastPuzzleState(partner: String) =
        (EMClient.getInstance().chatManager().getConversation(partner).allMessages.last().body as EMCmdMessageBody).params["type"]

    @Test
    fun acceptingOpensThePuzzleAndClosingDeclines() {
        UserSession.saveMainBean(MainBean().apply { userIdOther = "42"; nickNameOther = "阿杰"; talkRemarkOther = "亲爱的" })
        val screen = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        val invite = PuzzleInviteDialog(screen).also { it.show() }
        assertEquals("亲爱的", invite.findViewById<TextView>(R.id.tv_name).text.toString())
        invite.findViewById<View>(R.id.tv_accept_invite).performClick()
        assertEquals(WebActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals(PuzzleOtherStatusStore.PuzzleOtherStage.PUZZLE_START, PuzzleOtherStatusStore.instance.getSelfStatus())
        assertEquals("6", lastPuzzleState("42"))

        val again = PuzzleInviteDialog(screen).also { it.show() }
        again.findViewById<View>(R.id.iv_dialog_close).performClick()
        assertEquals(PuzzleOtherStatusStore.PuzzleOtherStage.PUZZLE_QUITE, PuzzleOtherStatusStore.instance.getSelfStatus())
        assertEquals("2", lastPuzzleState("42"))
    }
}
