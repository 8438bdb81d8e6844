package app.bulletin

import android.view.View
import android.widget.TextView
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HeartUpgradeDialogTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun shown(dialog: HeartUpgradeDialog) = dialog.also { it.show() }

    private fun HeartUpgradeDialog.visibility(id: Int) = findViewById<View>(id).visibility

    @Test
    fun rewardRowsFollowTheAmounts() {
        // With both amounts set, gold reads +20 and hearts read +3, and the gold suffix stays
        // hidden.
        val both = shown(HeartUpgradeDialog(activity, "亲密度升到2级", 20, 3))
        assertEquals("亲密度升到2级", both.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("+20", both.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals("+3", both.findViewById<TextView>(R.id.tv_heart).text.toString())
        assertEquals(View.GONE, both.visibility(R.id.tv_gold_suffix))

        // With no heart amount, only gold is shown, and this time it has its suffix.
        val goldOnly = shown(HeartUpgradeDialog(activity, "签到", 5))
        assertEquals(View.VISIBLE, goldOnly.visibility(R.id.tv_gold_suffix))
        assertEquals(View.GONE, goldOnly.visibility(R.id.tv_heart))

        // Zero of both hides the whole reward row, and confirm still closes the dialog.
        val none = shown(HeartUpgradeDialog(activity, "升级", 0, 0))
        assertEquals(View.GONE, none.visibility(R.id.layout_add))
        none.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(false, none.isShowing)
    }

    @Test
    fun anUnlockedTaskShowsWithOrWithoutTheRewardBackground() {
        // With a reward, the unlocked task sits on the reward background and the suffix hides.
        // With none, only the plain variant shows.
        val rewarded = shown(HeartUpgradeDialog(activity, "升级", 5, 0, "解锁新任务"))
        assertEquals("解锁新任务", rewarded.findViewById<TextView>(R.id.tv_unlock_task).text.toString())
        assertEquals(View.GONE, rewarded.visibility(R.id.tv_gold_suffix))
        val plain = shown(HeartUpgradeDialog(activity, "升级", 0, 0, "解锁新任务"))
        assertEquals(View.VISIBLE, plain.visibility(R.id.tv_unlock_task_no_bg))
        assertEquals(View.GONE, plain.visibility(R.id.tv_unlock_task))
    }
}
