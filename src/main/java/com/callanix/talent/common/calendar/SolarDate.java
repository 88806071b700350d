package com.callanix.talent.common.calendar;

/**
 * 公历日期。
 */
public class SolarDate extends MyDate {

    /**
     * Month is 1..12 as given; the constructor checks no range.
     */
    public SolarDate(int year, int month, int day) {
        super(year, month, day);
    }
}
