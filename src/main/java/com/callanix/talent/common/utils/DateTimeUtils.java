/*
 * Formats dates with a pattern and tests whether a date falls on today in the device's default
 * time zone.
 */
package com.callanix.talent.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化和判断。
 */
public class DateTimeUtils {

    /**
     * 按格式把日期变成文字，如 transform(date, "yyyyMMdd") 得到 "20131026".
     */
    public static String transform(Date date, String pattern) {
        // A new SimpleDateFormat per call avoids sharing that class across threads; Locale.US
        // keeps the output independent of the device language.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * 日期是本地时间的今天时为 true.
     */
    public static boolean isToday(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        // Year and day of year must both match; day of year alone would also match the same date a
        // year earlier.
        return today.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }
}
