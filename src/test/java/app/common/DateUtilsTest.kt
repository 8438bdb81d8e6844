package app.common

import android.view.View
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DateUtilsTest {

    @Test
    fun theDatePickerTakesOnlyDaysUpToToday() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val picked = ArrayList<Date>()
        // Confirming without moving the wheels returns the start day unchanged.
        val start = Calendar.getInstance().apply { set(2020, Calendar.MAY, 1) }
        DateUtils.showDatePicker(activity, start) { picked.add(it) }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_calendar_select).visibility)
        dialog.findViewById<View>(R.id.time_select_queding).performClick()
        assertEquals("2020-05-01", DateUtils.formatDate(picked.single().time))

        picked.clear()
        // Tomorrow is refused: the callback never runs and the toast is shown instead.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        DateUtils.showDatePicker(activity, tomorrow) { picked.add(it) }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.time_select_queding).performClick()
        assertTrue(picked.isEmpty())
        assertEquals("只能选择今天以前的日期哟~", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun agesAndDayCountsFollowTheCalendar() {
        // Twenty years ago plus one day: this year's birthday hasn't come, so the age is 19.
        val birthday = Calendar.getInstance().apply { add(Calendar.YEAR, -20); add(Calendar.DAY_OF_MONTH, 1) }
        assertEquals(19, DateUtils.getAge(birthday.timeInMillis))
        // A birth time three days ahead gives 0, not a negative age.
        assertEquals(0, DateUtils.getAge(System.currentTimeMillis() + 86_400_000L * 3))
        val yesterday = System.currentTimeMillis() - 86_400_000L
        assertEquals("昨天 ${DateUtils.formatHourMinute(yesterday)}", DateUtils.formatRelativeDateTime(yesterday))
        val lastYear = Calendar.getInstance().apply { add(Calendar.YEAR, -1); add(Calendar.DAY_OF_MONTH, 2) }
        // One year back plus two days gives 2 with the flag true, so the year difference is not
        // counted.
        assertEquals(2, DateUtils.daysBetween(Date(), lastYear.time, true))
    }

    @Test
    fun aLunarAnniversaryComesBackOnItsLunarDay() {
        // Today's lunar date is 0 days away.
        assertEquals(0, DateUtils.daysUntilLunarDate(Date()))
        val yesterday = DateUtils.daysUntilLunarDate(Date(System.currentTimeMillis() - 86_400_000L))
        // Yesterday's lunar day next comes a lunar year later; 340..390 covers years of 12 or 13
        // lunar months, about 354 or 384 days.
        assertTrue("next lunar year: $yesterday", yesterday in 340..390)
    }
}
