// Stand-in for Android-PickerView's lunar calendar (not served here), handing the conversion on to
// the served lunar library (cn.6tail:lunar).
package com.bigkoo.pickerview.utils;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

public class LunarCalendar {

    /** Solar date to lunar: {year, month, day, 1 if the month is a leap month else 0}. */
    public static int[] solarToLunar(int year, int month, int day) {
        Lunar lunar = Solar.fromYmd(year, month, day).getLunar();
        return new int[]{lunar.getYear(), Math.abs(lunar.getMonth()), lunar.getDay(), lunar.getMonth() < 0 ? 1 : 0};
    }

    /** Lunar date (leap month or not) to solar: {year, month, day}. */
    public static int[] lunarToSolar(int year, int month, int day, boolean leap) {
        Solar solar = Lunar.fromYmd(year, leap ? -month : month, day).getSolar();
        return new int[]{solar.getYear(), solar.getMonth(), solar.getDay()};
    }
}
