package app.bulletin

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.DateUtils
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.TaskActivity
import com.solnevik.icloser.bean.AdvertiseBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BulletinDialogTest {

    private val screen = Robolectric.buildActivity(TaskActivity::class.java).setup().get()

    @Test
    fun noticesOpenTheirLinkUnlessTheyAreOver() {
        val running = AdvertiseBean.ListBean("新活动", 1, "closer://mission", "", "", 1_600_000_000, 1_700_000_000)
        val over = AdvertiseBean.ListBean("旧活动", 2, "closer://mission", "", "", 1_500_000_000)
        val dialog = BulletinDialog(screen, listOf(running, over)).also { it.show() }
        val list = dialog.findViewById<RecyclerView>(R.id.rv_notice)
        // RecyclerView creates no rows until it is measured and laid out, so getChildAt would
        // return null before this.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 400, 1000)
        // Times are seconds and are shown as milliseconds joined by a dash, for example
        // 1_600_000_000 becomes 1_600_000_000_000.
        assertEquals("${DateUtils.formatDateDot(1_600_000_000_000)}-${DateUtils.formatDateDot(1_700_000_000_000)}",
            list.getChildAt(0).findViewById<TextView>(R.id.tv_time).text.toString())

        // An ended notice only toasts and the dialog stays open.
        list.getChildAt(1).performClick()
        assertEquals("活动已结束", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // A running notice opens its link, which lands on TaskActivity, and the dialog dismisses
        // itself.
        list.getChildAt(0).performClick()
        assertEquals("com.solnevik.icloser.activity.TaskActivity", shadowOf(screen).nextStartedActivity.component!!.className)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun anEmptyBoardShowsItsPlaceholder() {
        // With no notices, the placeholder image is shown instead of rows.
        val dialog = BulletinDialog(screen, emptyList()).also { it.show() }
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.iv_placeholder).visibility)
    }
}
