package app.bulletin

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.TaskActivity
import com.solnevik.icloser.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyDialogTest {

    private val screen = Robolectric.buildActivity(TaskActivity::class.java).setup().get()

    @Test
    fun theTermsOpenAndOnlyAChoiceClosesTheDialog() {
        val answers = ArrayList<Boolean>()
        val dialog = PrivacyDialog(screen) { answers.add(it) }.also { it.show() }
        val content = dialog.findViewById<TextView>(R.id.tv_content)
        // The content carries exactly three clickable spans.
        val links = (content.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        assertEquals(3, links.size)
        // The first span by position opens the user agreement in WebActivity on the test server.
        links.minByOrNull { (content.text as Spanned).getSpanStart(it) }!!.onClick(content)
        val page = shadowOf(screen.application).nextStartedActivity
        assertEquals(WebActivity::class.java.name to "http://127.0.0.1:18080/h5/agreement/user", page.component!!.className to page.getStringExtra("url"))

        // Back is ignored, so only an explicit choice closes the dialog.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        // Declining reports false and sets the activity result to 201.
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        assertEquals(listOf(false), answers)
        assertEquals(201, shadowOf(screen).resultCode)
        assertFalse(dialog.isShowing)

        // Accepting on a fresh dialog reports true.
        PrivacyDialog(screen) { answers.add(it) }.also { it.show() }.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(listOf(false, true), answers)
    }
}
