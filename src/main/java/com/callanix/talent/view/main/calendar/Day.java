/*
 * Holds one calendar cell's date and, optionally, the alarm clock stored for it. It derives the
 * year, month, day-of-month and a yyyyMMdd string from that date through DateTimeUtils format
 * patterns.
 */
package com.callanix.talent.view.main.calendar;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.utils.DateTimeUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * 日历中的一天。
 */
public class Day implements Serializable {
    private static final long serialVersionUID = 185887380847052699L;
    public static final int COMMON_NO_VALUE = -1;

    /**
     * 日期
     */
    private Date date;

    // 保存当天的闹钟
    private Clock mClock = null;

    public Day() {}

    /**
     * A primitive long boxes to Long here, so this call goes to setDate(Long) rather than
     * setDate(Date).
     */
    public Day(long milliseconds) {
        this.setDate(milliseconds);
    }

    /**
     * 清空 Day 对象
     */
    public void clear() {
      
    }

    /**
     * 当天没有闹钟（mClock 为空）时返回 true
     */
    public Boolean hasClock() {
        return mClock == null;
    }

    /**
     * 返回当天的闹钟
     */
    public Clock getClock() {
        return mClock;
    }

    /**
     * Returns the same clock it stored, so a caller can assign and use it in one expression;
     * storing null makes hasClock() return true again.
     */
    public Clock setClock(Clock clock) {
        mClock = clock;
        return clock;
    }

    /**
     * 获得日期，未设置时返回当前时间。
     */
    public Date getDate() {
        // While the field is unset, each call builds a new Date, so two calls can differ; the
        // year, month and day getters read the field itself and not this fallback.
        return date == null ? new Date() : date;
    }

    /**
     * 设置日期。
     * 
     * @param time
     */
    public void setDate(Date time) {
        this.date = time;
    }

    /**
     * 设置日期。
     * 
     * @param milliseconds
     */
    public void setDate(Long milliseconds) {
        // Converts epoch milliseconds through Calendar; a null Long throws NullPointerException
        // when it is unboxed here.
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(milliseconds);
        date = c.getTime();
    }

    /**
     * 获得年份。
     */
    public Integer getYear() {
        return Integer.valueOf(DateTimeUtils.transform(date, "yyyy"));
    }

    /**
     * 获得月份。
     */
    public Integer getMonth() {
        return Integer.valueOf(DateTimeUtils.transform(date, "MM"));
    }

    /**
     * 获得日期。
     */
    public Integer getDay() {
        return Integer.valueOf(DateTimeUtils.transform(date, "dd"));
    }

    /**
     * 获得日期的字符串。
     * 
     * @return 字符串格式是 yyyyMMdd（如20131026）
     */
    public String getYearMonthDayStr() {
        return DateTimeUtils.transform(date, "yyyyMMdd");
    }
}
