package app.bulletin

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MatchRegretDialogTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun theHistoryShowsOnlyWhatThePairHad() {
        // Start and end are ISO date-times, and the dialog shows only their date part.
        val history = JSONObject().fluentPut("start_time", "2020-01-02T10:00:00").fluentPut("end_time", "2021-03-04T08:00:00")
            .fluentPut("heat", 0).fluentPut("gold", 120).fluentPut("cloth_num", 20).fluentPut("furniture_num", 5).fluentPut("pet_use_num", 10)
        val picked = ArrayList<String>()
        val dialog = MatchRegretDialog(activity, 2, history, { picked.add("continue") }, { picked.add("recover") })
        dialog.show()
        assertEquals("从2020-01-02开始，在2021-03-04结束...", dialog.findViewById<TextView>(R.id.tv_match_time).text.toString())
        // A heat of 0 hides the heart view.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.heart_view).visibility)
        assertEquals("120", dialog.findViewById<TextView>(R.id.tv_coin_num).text.toString())
        // Progress is count × 5, so 20 fills the bar: 20→100, 5→25, 10→50.
        assertEquals(listOf(100, 25, 50), listOf(R.id.pb_dress, R.id.pb_furniture, R.id.pb_pet).map { dialog.findViewById<ProgressBar>(it).progress })
        // The history has no diary_num, so the diary row is hidden.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_diary_num).visibility)
        // Recover calls only the second callback and closes the dialog.
        dialog.findViewById<View>(R.id.tv_recover_data).performClick()
        assertEquals(listOf("recover"), picked)
        assertFalse(dialog.isShowing)
    }
}
