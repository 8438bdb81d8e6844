/*
 * Wraps a date-picker callback so that only dates up to today reach the given result function,
 * while a later date gets a toast instead.
 */
package app.common

import android.view.View
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Date

class DateSelectListener(private val result: (Date) -> Unit): OnTimeSelectListener {
    override fun onTimeSelect(date: Date, view: View?) {
        var nowDate = Date(System.currentTimeMillis())

        // Formatting and then parsing drops the clock time, which gives today's local midnight.
        val nowDateM = DateUtils.getYearMonthDayChineseFormat().parse(DateUtils.formatYearMonthDayChinese(nowDate)).time
        val resultDateM = date.time

        //未来时间,不合法!
        if (resultDateM - nowDateM > 0) {
            ToastUtil.show("只能选择今天以前的日期哟~")
        } else {
            result(date)
        }
    }

}
