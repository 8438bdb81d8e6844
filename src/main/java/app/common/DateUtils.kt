/*
 * Date helpers for the app: SimpleDateFormat formatting and parsing in the default or Chinese
 * locale, local-calendar day arithmetic, age and day-difference counts, the next solar occurrence
 * of a lunar date, and a wheel date-picker dialog. The object holds no mutable state, and each
 * formatter or format getter builds a fresh SimpleDateFormat on every call. Most formatters and
 * parsers turn an exception into an empty string or 0. The relative formatters rely on isSameDay,
 * which relies on getEpochDay. daysUntilLunarDate converts through LunarCalendar and then counts
 * with daysBetween, and showDatePicker routes the chosen date through DateSelectListener.
 */
package app.common

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.R
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.utils.LunarCalendar
import com.bigkoo.pickerview.view.TimePickerView
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    const val SECONDS_IN_DAY = 60 * 60 * 24
    /**
     * The 1000L literal makes the product a Long: 86,400,000.
     */
    const val MILLIS_IN_DAY = 1000L * SECONDS_IN_DAY

    /**
     * Math.random() lies in [0, 1), so the product lies in [low, high + 1), and truncating gives
     * low..high inclusive; with low 1 and high 6 the range is [1, 7), which yields 1 to 6.
     */
    fun randomInt(low: Int, high: Int): Int {
        return (Math.random() * (high - low + 1) + low).toInt()
    }

    /**
     * Returns an empty string for any DAY_OF_WEEK value outside the seven constants.
     */
    fun getCalendarWeekdayName(calendar: Calendar): String {
        return when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.SUNDAY -> "周日"
            Calendar.MONDAY -> "周一"
            Calendar.TUESDAY -> "周二"
            Calendar.WEDNESDAY -> "周三"
            Calendar.THURSDAY -> "周四"
            Calendar.FRIDAY -> "周五"
            Calendar.SATURDAY -> "周六"
            else -> ""
        }
    }

    /**
     * Expects a Calendar.DAY_OF_WEEK constant (SUNDAY is 1, SATURDAY is 7) rather than a Calendar.
     */
    fun getWeekdayName(day: Int): String {
        return when (day) {
            Calendar.SUNDAY -> "周日"
            Calendar.MONDAY -> "周一"
            Calendar.TUESDAY -> "周二"
            Calendar.WEDNESDAY -> "周三"
            Calendar.THURSDAY -> "周四"
            Calendar.FRIDAY -> "周五"
            Calendar.SATURDAY -> "周六"
            else -> ""
        }
    }

    fun isSameDay(ms1: Long, ms2: Long): Boolean {
        val delta = ms1 - ms2
        // Instants 24 hours or more apart can never share a local day, so this returns early
        // without the zone lookup.
        if (delta >= MILLIS_IN_DAY || delta <= -MILLIS_IN_DAY) {
            return false
        }
        val day1 = getEpochDay(ms1)
        val day2 = getEpochDay(ms2)
        return day1 == day2
    }

    // 按本地时区计算的自纪元起的天数
    fun getEpochDay(millis: Long): Long {
        // Adding the zone offset shifts the boundaries of the division to local midnight; at UTC+8
        // (offset 28,800,000), millis 57,600,000 becomes 86,400,000, so it already counts as local
        // day 1.
        return (millis + TimeZone.getDefault().getOffset(millis)) / MILLIS_IN_DAY
    }

    fun formatMinSec(millis: Long): String {
        var result: String
        try {
            // Formats millis as an instant in the default zone, so only that time's minute and
            // second fields appear; with a whole-hour offset, 125,000 gives 02:05.
            val format = SimpleDateFormat("mm:ss")
            result = format.format(millis)
        } catch (e: Exception) {
            result = ""
        }
        return result
    }

    fun formatMinSecMillis(millis: Long): String {
        var result: String
        try {
            // SS is the millisecond field padded to at least two digits, so 125,450 gives
            // 02:05:450.
            val format = SimpleDateFormat("mm:ss:SS")
            result = format.format(millis)
        } catch (e: Exception) {
            result = ""
        }
        return result
    }

    fun formatHourMinSec(millis: Long): String {
        var result: String
        try {
            // HH is the hour of the instant in the default zone, not a count of elapsed hours.
            val format = SimpleDateFormat("HH:mm:ss")
            result = format.format(millis)
        } catch (e: Exception) {
            result = ""
        }
        return result
    }

    fun formatDate(millis: Long): String {
        var result: String
        try {
            val format = SimpleDateFormat("yyyy-MM-dd")
            result = format.format(millis)
        } catch (e: Exception) {
            result = ""
        }
        return result
    }

    fun formatDateDot(millis: Long): String {
        var result: String
        try {
            val format = SimpleDateFormat("yyyy.MM.dd")
            result = format.format(millis)
        } catch (e: Exception) {
            result = ""
        }
        return result
    }

    fun formatDateTime(millis: Long): String {
        var result: String
        try {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
            result = format.format(millis)
        } catch (e: Exception) {
            result = ""
        }
        return result
    }

    fun formatDuration(millis: Long): String {
        // Works on whole seconds, and the floors act on values that are already integers;
        // 3,725,000 ms is 3725 s, which becomes 01:02:05, while 125,000 ms drops the zero hour and
        // gives 02:05.
        val second = millis / 1000
        val mHour = Math.floor((second / 60 / 60).toDouble()).toInt()
        val mMin = Math.floor((second / 60 % 60).toDouble()).toInt()
        val mSecond = Math.floor((second % 60).toDouble()).toInt()
        var hour = mHour.toString()
        var min = mMin.toString()
        var sec = mSecond.toString()
        if (mHour < 10) {
            hour = "0$hour"
        }
        if (mMin < 10) {
            min = "0$min"
        }
        if (mSecond < 10) {
            sec = "0$sec"
        }
        // The hour part is left out only when it pads to 00; hours of 100 or more print unpadded.
        return if (hour == "00") {
            "$min:$sec"
        } else {
            "$hour:$min:$sec"
        }
    }

    fun formatYearMonth(millis: Long): String {
        var result: String
        try {
            val format = SimpleDateFormat("yyyy-MM")
            result = format.format(millis)
        } catch (e: Exception) {
            result = ""
        }
        return result
    }


    fun formatYearMonthChinese(millis: Long): String {
        var result: String
        try {
            val format = SimpleDateFormat("yyyy年MM月")
            result = format.format(millis)
        } catch (e: Exception) {
            result = ""
        }
        return result
    }

    fun formatRelativeDate(time: Long): String {
        val nowMillis = System.currentTimeMillis()
        // Today shows only HH:mm, yesterday adds a 昨天: prefix, and anything else, future days
        // included, shows yyyy-MM-dd.
        if (isSameDay(time, nowMillis)) {
            return DateUtils.formatHourMinute(time)
        }
        val yesDayMillis = nowMillis - MILLIS_IN_DAY
        if (isSameDay(time, yesDayMillis)) {
            var timeText = DateUtils.formatHourMinute(time)
            return "昨天:$timeText"
        }
        return DateUtils.formatDate(time)
    }

    fun format(date: Date): String = formatRelativeDateTime(date.time)

    /**
     * Like formatRelativeDate, but it labels today, yesterday and the day before; other times get
     * the full yyyy-MM-dd HH:mm form.
     */
    fun formatRelativeDateTime(time: Long): String {
        val nowMillis = System.currentTimeMillis()
        if (isSameDay(time, nowMillis)) {
            return "今天 ${DateUtils.formatHourMinute(time)}"
        }
        val yesDayMillis = nowMillis - MILLIS_IN_DAY
        if (isSameDay(time, yesDayMillis)) {
            return "昨天 ${DateUtils.formatHourMinute(time)}"
        }
        val preYesDayMillis = nowMillis - 2 * MILLIS_IN_DAY
        if (isSameDay(time, preYesDayMillis)) {
            return "前天 ${DateUtils.formatHourMinute(time)}"
        }
        return DateUtils.formatDateTime(time)
    }

    /**
     * Any exception while building or showing the dialog is swallowed, so no dialog appears and
     * result is never called.
     */
    fun showDatePicker(context: Context, currentDate: Calendar, result:(Date)->Unit) {
        try {
            // The dialog starts in lunar mode. Clicking the toggle flips this captured flag and
            // passes it on with setLunarCalendar.
            var dialogLunar = true
            // The selection goes through DateSelectListener, so result receives only dates that
            // are not after today.
            val back = DateSelectListener(result);
            val minCalendar = Calendar.getInstance()
            // These two calendars become the wheel range bounds passed to setRangDate; each keeps
            // the current time of day.
            minCalendar.set(1901, 1, 1)
            val maxCalendar = Calendar.getInstance()
            maxCalendar.set(2099, 1, 1)
            // This is declared before the holder so its click handlers can reach the dialog, which
            // exists only after build() is called below.
            var dialog: TimePickerView? = null
            // Runs on the inflated custom layout and wires the cancel, solar/lunar toggle and
            // confirm controls to the dialog variable.
            val holder = CustomListener { holderView ->
                holderView.findViewById<ImageView>(R.id.time_select_quxiao).setOnClickListener { dialog?.dismiss() }
                val calendarSelect = holderView.findViewById<TextView>(R.id.tv_calendar_select)
                // The toggle is shown only when the lunarEnable setting is on, and that setting
                // defaults to false.
                if (CloserApp.getBooleanSetting("lunarEnable",false)) {
                    calendarSelect.show()
                } else {
                    calendarSelect.hide()
                }
                // Sets the toggle icon to match the current mode before any click.
                if (dialogLunar) {
                    calendarSelect.setBackgroundResource(R.mipmap.icon_lunar_select)
                } else {
                    calendarSelect.setBackgroundResource(R.mipmap.icon_solar_select)
                }
                calendarSelect.setOnClickListener {
                    dialogLunar = !dialogLunar
                    if (dialogLunar) {
                        calendarSelect.setBackgroundResource(R.mipmap.icon_lunar_select)
                    } else {
                        calendarSelect.setBackgroundResource(R.mipmap.icon_solar_select)
                    }
                    dialog?.setLunarCalendar(dialogLunar)
                }
                // Confirm calls the picker's returnData, which reports the selected date to back.
                holderView.findViewById<ImageView>(R.id.time_select_queding).setOnClickListener { dialog?.returnData() }
            }
            // with returns its last expression, and setLabel returns the builder, so selectBuilder
            // holds the configured TimePickerBuilder.
            val selectBuilder = with(TimePickerBuilder(context, back)) {
                setLayoutRes(R.layout.dialog_time_select, holder)
                isDialog(true)
                setBgColor(Color.TRANSPARENT)
                setItemVisibleCount(5)
                setDate(currentDate)
                setRangDate(minCalendar, maxCalendar)
                setLineSpacingMultiplier(3.5f)
                setContentTextSize(13)
                setLunarCalendar(dialogLunar)
                setLabel("", "", "", null, null, null)
            }
            // The click handlers read dialog through the captured variable, so a click before this
            // assignment finds null and does nothing.
            dialog = selectBuilder.build()
            dialog?.show()
        } catch (e : Exception) {

        }
    }

    /**
     * A parse failure, or a null format that makes the SimpleDateFormat constructor throw, leaves
     * the result at 0, which is also the epoch instant; parsing uses the default zone.
     */
    fun parseMillis(date: String, format: String? = "yyyy-MM-dd"): Long {
        var resultMillis: Long = 0
        try {
            val sdf = SimpleDateFormat(format)
            resultMillis = sdf.parse(date).time
        } catch (e: Exception) {
        }
        return resultMillis
    }

    fun formatMonthDayChinese(date: Date): String {
        var result: String
        try {
            val format = SimpleDateFormat("MM月dd日")
            result = format.format(date)
        } catch (e: Exception) {
            result = ""
        }
        return result
    }

    fun formatYearMonthDayChinese(date: Date): String {
        var result: String
        try {
            val format = SimpleDateFormat("yyyy年MM月dd日")
            result = format.format(date)
        } catch (e: Exception) {
            result = ""
        }
        return result
    }

    /**
     * Unlike the other formatters, this one has no try block, so an exception from format reaches
     * the caller.
     */
    fun formatHourMinute(long: Long): String {
        val format = SimpleDateFormat("HH:mm")
        return format.format(long)
    }

    fun formatOneDecimal(num: Float): String {
        // Rounds HALF_UP to one decimal and then strips .0, so 3.96f becomes 4.0 and then 4, while
        // 2.46f stays 2.5.
        val df = DecimalFormat("#0.0")
        df.roundingMode = RoundingMode.HALF_UP
        val content = df.format(num)
        return content.replace(".0", "")
    }

    fun formatThreeDecimal(num: Float): String {
        // Always keeps three decimals, so 1.5f gives 1.500.
        val df = DecimalFormat("#0.000")
        df.roundingMode = RoundingMode.HALF_UP
        return df.format(num)
    }

    /**
     * Formats with the caller's SimpleDateFormat, which the getters below create fresh on each
     * call.
     */
    fun formatCalendar(calendar: Calendar, format: SimpleDateFormat): String {
        return formatWith(calendar.time, format)
    }

    fun formatWith(date: Date, format: SimpleDateFormat): String {
        return format.format(date)
    }

    fun getDayFormat(): SimpleDateFormat {
        // Each getter returns a new instance with Locale.CHINA, so callers don't share one
        // SimpleDateFormat.
        return SimpleDateFormat("dd", Locale.CHINA)
    }

    fun getTimeFormat(): SimpleDateFormat {
        return SimpleDateFormat("HH:mm", Locale.CHINA)
    }

    fun getMonthDayFormat(): SimpleDateFormat {
        return SimpleDateFormat("MM-dd", Locale.CHINA)
    }

    fun getMonthDotDayFormat(): SimpleDateFormat {
        return SimpleDateFormat("MM.dd", Locale.CHINA)
    }

    fun getYearMonthChineseFormat(): SimpleDateFormat {
        return SimpleDateFormat("yyyy年MM月", Locale.CHINA)
    }

    fun getYearMonthDayChineseFormat(): SimpleDateFormat {
        return SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
    }

    fun getYearMonthDayFormat(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    }

    fun getDateTimeFormat(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    }

    fun getDateTimeSecondFormat(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    }

    /** A yyyy-MM-dd date in milliseconds; 0 without one. */
    fun parseDate(text: String?): Long = runCatching { getYearMonthDayFormat().parse(text!!)!!.time }.getOrDefault(0L)

    fun getAge(time: Long): Int {
        try {
            // Formatting and parsing back through yyyy-MM-dd drops the time of day and leaves
            // local midnight of the birth date.
            val dateStr = formatDate(time)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val birthDate = sdf.parse(dateStr)
            val born = GregorianCalendar()
            val now = GregorianCalendar()
            // 如果出生日期大于当前日期，返回0
            if (now.time.before(birthDate)) {
                return 0
            }
            // 取出当前年月日
            val nowYear = now[Calendar.YEAR]
            val nowMonth = now[Calendar.MONTH] + 1
            val nowDay = now[Calendar.DATE]
            // 取出年月日
            born.time = birthDate
            val bornYear = born[Calendar.YEAR]
            val bornMonth = born[Calendar.MONTH] + 1
            val bornDay = born[Calendar.DATE]
            var age = nowYear - bornYear
            // Takes off one year when this year's birthday has not come yet: born in month 5 on
            // day 20 and now month 5 day 10 gives nowYear minus bornYear minus 1. Any exception
            // returns 0.
            if (nowMonth <= bornMonth) {
                if (nowMonth == bornMonth) {
                    // 同月但当前日期天数小于出生日期天数，还未过生日
                    if (nowDay < bornDay) {
                        age--
                    }
                } else {
                    // 当前月份小于出生月份，还未过生日
                    age--
                }
            }
            return age
        } catch (e: Exception) {
            return 0
        }

    }

    /**
     * @param startDate 开始日期
     * @param endDate   结束日期
     * @param isRepeat  忽略年计算
     * @return 两个日期之间相差几天 0同一天 负数已过去，正数未来
     */
    fun daysBetween(startDate: Date, endDate: Date, isRepeat: Boolean): Int {
        // Both ends are cut to local midnight so that only whole days count; start on month 3 day
        // 1 and end on month 3 day 5 gives 4, and end before start gives a negative count.
        val start = Calendar.getInstance()
        start.time = startDate
        start[Calendar.HOUR_OF_DAY] = 0
        start[Calendar.MINUTE] = 0
        start[Calendar.SECOND] = 0
        start[Calendar.MILLISECOND] = 0
        val end = Calendar.getInstance()
        end.time = endDate
        end[Calendar.HOUR_OF_DAY] = 0
        end[Calendar.MINUTE] = 0
        end[Calendar.SECOND] = 0
        end[Calendar.MILLISECOND] = 0

        //忽略年计算,只算月份和一年中的中的天数
        if (isRepeat) {
            // Giving both calendars the same year leaves only month and day in the difference,
            // which serves yearly repeating dates.
            start[Calendar.YEAR] = 0
            end[Calendar.YEAR] = 0
        }

        // The Long division truncates toward zero before the conversion to Int.
        val days = (end.time.time - start.time.time) / MILLIS_IN_DAY
        return days.toInt()
    }

    /**
     * @param startDate 开始日期
     * @param endDate   结束日期
     * @return 结束日期的年份取开始日期的下一年后，两个日期之间相差几天
     */
    fun daysWithinNextYear(startDate: Date, endDate: Date): Int {
        // Start is cut to its local midnight, and end keeps its month and day but moves into the
        // year after start's year; start in month 12 day 30 and end on month 1 day 2 give 3.
        val start = Calendar.getInstance()
        start.time = startDate
        start[Calendar.HOUR_OF_DAY] = 0
        start[Calendar.MINUTE] = 0
        start[Calendar.SECOND] = 0
        start[Calendar.MILLISECOND] = 0
        val end = Calendar.getInstance()
        end.time = endDate
        // The year is set before the time fields are cleared, so the result still counts from
        // local midnight on both sides.
        end[Calendar.YEAR] = start[Calendar.YEAR] + 1
        end[Calendar.HOUR_OF_DAY] = 0
        end[Calendar.MINUTE] = 0
        end[Calendar.SECOND] = 0
        end[Calendar.MILLISECOND] = 0

        val days = (end.time.time - start.time.time) / MILLIS_IN_DAY
        return days.toInt()
    }

    /**
     * @param chooseDate 选择的农历日期
     * @return 与当前的差值 0当天，负数已过去，正数未来
     */
    fun daysUntilLunarDate(chooseDate: Date): Int {
        val chineseCal = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE)
        val chooseCal = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE)
        chooseCal.time = chooseDate
        //转换成农历
        val toLunar = LunarCalendar.solarToLunar(chooseCal[Calendar.YEAR], chooseCal[Calendar.MONTH] + 1, chooseCal[Calendar.DAY_OF_MONTH])
        val chineseYear = chineseCal[Calendar.YEAR]
        // 今天所在的农历年（春节前仍是上一年）
        val lunarYear = LunarCalendar.solarToLunar(chineseYear, chineseCal[Calendar.MONTH] + 1, chineseCal[Calendar.DAY_OF_MONTH])[0]
        //算出今年的阳历日期
        val firstSm = LunarCalendar.lunarToSolar(lunarYear, toLunar[1], toLunar[2], toLunar[3] == 1)
        chineseCal[Calendar.YEAR] = firstSm[0]
        chineseCal[Calendar.MONTH] = firstSm[1] - 1
        chineseCal[Calendar.DAY_OF_MONTH] = firstSm[2]
        chineseCal[Calendar.HOUR_OF_DAY] = 0
        chineseCal[Calendar.MINUTE] = 0
        chineseCal[Calendar.SECOND] = 0
        chineseCal[Calendar.MILLISECOND] = 0
        //如果是今年的
        val days: Int
        // When the solar date falls in the current solar year the year is ignored; otherwise, as
        // when a late lunar month lands in the next solar year, the full dates are compared.
        if (firstSm[0] == chineseYear) {
            days = DateUtils.daysBetween(Date(), chineseCal.time, true)
        } else {
            days = DateUtils.daysBetween(Date(), chineseCal.time, false)
        }
        //如果农历日期算出的阳历日期已经过去了,计算明年的
        if (days < 0) {
            val nextSm = LunarCalendar.lunarToSolar(lunarYear + 1, toLunar[1], toLunar[2], toLunar[3] == 1)
            chineseCal[Calendar.YEAR] = nextSm[0]
            chineseCal[Calendar.MONTH] = nextSm[1] - 1
            chineseCal[Calendar.DAY_OF_MONTH] = nextSm[2]
            chineseCal[Calendar.HOUR_OF_DAY] = 0
            chineseCal[Calendar.MINUTE] = 0
            chineseCal[Calendar.SECOND] = 0
            chineseCal[Calendar.MILLISECOND] = 0
            // The next year's occurrence lies in a different solar year, so it is compared with
            // full dates.
            return DateUtils.daysBetween(Date(), chineseCal.time, false)
        }
        return days
    }
}
