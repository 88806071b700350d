package com.callanix.talent.common.calendar;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;

/**
 * 公历与农历的换算，交给 cn.6tail:lunar（com.nlf.calendar）计算。
 * 农历月份大于 12 表示闰月（闰 n 月为 n + 12），输入和输出都如此；
 * 农历年份是农历年开始时的公历年份（2024-02-10 是农历 2024 年正月初一）。
 */
public class ChineseCalendar {
    private static final int LEAP_MONTH_OFFSET = 12;

    /**
     * 公历（月 1..12）换成农历.
     */
    public static LunarDate convertSolarToLunar(int year, int month, int day) {
        Lunar lunar = Solar.fromYmd(year, month, day).getLunar();
        int lunarMonth = lunar.getMonth();
        if (lunarMonth < 0) {
            // 库里闰 n 月记为 -n
            lunarMonth = -lunarMonth + LEAP_MONTH_OFFSET;
        }
        return new LunarDate(lunar.getYear(), lunarMonth, lunar.getDay());
    }

    /**
     * 农历换成公历。这一年没有所给的闰月时按同名的平月算；日子超过当月天数时顺延到下个月.
     */
    public static SolarDate convertLunarToSolar(int year, int month, int day) {
        // Starts on day 1 and moves day - 1 days on, so a day past the month's end rolls into the
        // next month. For example, day 30 of a 29-day month gives the next month's first day.
        Solar solar = Lunar.fromYmd(year, toLibraryMonth(year, month), 1).getSolar().next(day - 1);
        return new SolarDate(solar.getYear(), solar.getMonth(), solar.getDay());
    }

    /**
     * 农历某月的天数（29 或 30）。这一年没有所给的闰月时给出同名平月的天数.
     */
    public static int getLunarMonthDays(int year, int month) {
        return LunarMonth.fromYm(year, toLibraryMonth(year, month)).getDayCount();
    }

    /**
     * 换成库里的月份：闰 n 月为 -n，这一年没有这个闰月时为平月 n.
     */
    private static int toLibraryMonth(int year, int month) {
        if (month <= LEAP_MONTH_OFFSET) {
            return month;
        }
        int plainMonth = month - LEAP_MONTH_OFFSET;
        // A leap month the year lacks falls back to the plain month. For example, 14 gives 2
        // unless 2 is this year's leap month, when it gives -2.
        return LunarYear.fromYear(year).getLeapMonth() == plainMonth ? -plainMonth : plainMonth;
    }
}
