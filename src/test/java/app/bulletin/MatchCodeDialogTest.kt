package app.bulletin

import android.view.View
import android.widget.EditText
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.TaskActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MatchCodeDialogTest {

    @Test
    fun aMatchCodeIsAskedForBeforeItIsHandedOn() {
        val screen = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        val codes = ArrayList<String>()
        val dialog = MatchCodeDialog(screen) { codes.add(it) }.also { it.show() }
        // An empty code only toasts. The dialog stays open and the callback is not called.
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("你还没输入匹配码哦~", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.et_nick_name).setText("139595")
        // A non-empty code is passed on exactly once and closes the dialog.
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(listOf("139595"), codes)
        assertFalse(dialog.isShowing)
    }
}
