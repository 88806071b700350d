package com.callanix.talent.common.calendar;

/**
 * 年、月、日三个数字（月和日从 1 开始）。
 */
public class MyDate {
    public int iYear;
    public int iMonth;
    public int iDay;

    public MyDate(int year, int month, int day) {
        this.iYear = year;
        this.iMonth = month;
        this.iDay = day;
    }

    @Override
    public String toString() {
        // No zero padding, e.g. 2024-2-10; a lunar leap month shows as n + 12.
        return iYear + "-" + iMonth + "-" + iDay;
    }
}
