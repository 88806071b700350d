package com.callanix.talent.common.calendar;

import android.icu.util.Calendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.TimeZone;

/**
 * 公历与农历的换算，交给 android.icu.util.ChineseCalendar 计算。
 * 农历月份大于 12 表示闰月（闰 n 月为 n + 12），输入和输出都如此；
 * 农历年份是农历年开始时的公历年份（2024-02-10 是农历 2024 年正月初一）。
 */
public class ChineseCalendar {
    /** ICU 的 EXTENDED_YEAR 与公历年份之差. */
    private static final int EXTENDED_YEAR_OFFSET = 2637;
    private static final int LEAP_MONTH_OFFSET = 12;

    /**
     * 公历（月 1..12）换成农历.
     */
    public static LunarDate convertSolarToLunar(int year, int month, int day) {
        GregorianCalendar solar = newSolarCalendar();
        solar.set(year, month - 1, day);

        android.icu.util.ChineseCalendar lunar = newLunarCalendar();
        lunar.setTimeInMillis(solar.getTimeInMillis());

        int lunarMonth = lunar.get(Calendar.MONTH) + 1;
        if (lunar.get(Calendar.IS_LEAP_MONTH) == 1) {
            lunarMonth += LEAP_MONTH_OFFSET;
        }
        return new LunarDate(lunar.get(Calendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET, lunarMonth,
                lunar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 农历换成公历。这一年没有所给的闰月时按同名的平月算；日子超过当月天数时顺延到下个月.
     */
    public static SolarDate convertLunarToSolar(int year, int month, int day) {
        android.icu.util.ChineseCalendar lunar = getLunarMonthStart(year, month);
        lunar.add(Calendar.DAY_OF_MONTH, day - 1);

        GregorianCalendar solar = newSolarCalendar();
        solar.setTimeInMillis(lunar.getTimeInMillis());
        return new SolarDate(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH) + 1,
                solar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 农历某月的天数（29 或 30）。这一年没有所给的闰月时给出同名平月的天数.
     */
    public static int getLunarMonthDays(int year, int month) {
        return getLunarMonthStart(year, month).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 农历某月初一的日历.
     */
    private static android.icu.util.ChineseCalendar getLunarMonthStart(int year, int month) {
        boolean isLeap = month > LEAP_MONTH_OFFSET;
        int monthIndex = (isLeap ? month - LEAP_MONTH_OFFSET : month) - 1;

        android.icu.util.ChineseCalendar lunar = setLunarMonthStart(year, monthIndex, isLeap);
        if (isLeap && (lunar.get(Calendar.IS_LEAP_MONTH) != 1
                || lunar.get(Calendar.MONTH) != monthIndex)) {
            // 这一年没有这个闰月
            lunar = setLunarMonthStart(year, monthIndex, false);
        }
        return lunar;
    }

    private static android.icu.util.ChineseCalendar setLunarMonthStart(int year, int monthIndex,
            boolean isLeap) {
        android.icu.util.ChineseCalendar lunar = newLunarCalendar();
        lunar.clear();
        lunar.set(Calendar.EXTENDED_YEAR, year + EXTENDED_YEAR_OFFSET);
        lunar.set(Calendar.MONTH, monthIndex);
        lunar.set(Calendar.IS_LEAP_MONTH, isLeap ? 1 : 0);
        lunar.set(Calendar.DAY_OF_MONTH, 1);
        // 读一次字段，让日历按所设的字段算出时间
        lunar.getTimeInMillis();
        return lunar;
    }

    private static GregorianCalendar newSolarCalendar() {
        GregorianCalendar solar = new GregorianCalendar(TimeZone.GMT_ZONE);
        solar.clear();
        return solar;
    }

    private static android.icu.util.ChineseCalendar newLunarCalendar() {
        return new android.icu.util.ChineseCalendar(TimeZone.GMT_ZONE);
    }
}
