/*
 * Supplies the alarm repeat cycles and turns an alarm's date and time into the text shown for its
 * cycle. Cycle types are localized resource labels, so each method loads a label and compares it
 * with the argument using equals. Stored keys such as daily or weekly are mapped to those labels
 * for display. Some cycles are also expanded into hyphen-joined day numbers.
 */
package com.callanix.talent.clock.entity;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.calendar.ChineseCalendar;
import com.callanix.talent.common.calendar.LunarDate;
import com.callanix.talent.common.calendar.MyDate;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.util.ArrayList;

public class ClockCycleType {

    public static String getDefaultCycleType() {
        return ZalveDorApp.getStringByResId(R.string.clock_period_workday);
    }

    public static String getNoRepeatCycleType() {
        return ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat);
    }

    /** 获取闹钟周期列表 **/
    public static ArrayList<String> getClockCycleNameList() {

        ArrayList<String> periodNameList = new ArrayList<String>();

        String[] clockPeriodArray = ZalveDorApp.getContext().getResources()
                .getStringArray(R.array.clock_period_type);

        for (int i = 0; i < clockPeriodArray.length; i++) {
            periodNameList.add(clockPeriodArray[i]);
        }

        return periodNameList;
    }

    /** 根据当前的时间点获取提醒时间字符串描述 **/
    public static String getClockTimeStrByDateTime(String cycleType,
                                                   ClockDateTime clockDateTime, boolean isLunarMode) {

        // Year, month and day come from the lunar conversion when isLunarMode is set and from the
        // local solar date otherwise. The lunar result stays null in solar mode and is read only
        // inside isLunarMode branches.
        String year = "";
        String month = "";
        String day = "";

        /* 农历日历 */
        MyDate lunarCalendar = null;
        /* 当isLunarMode为true时，将阳历转化为农历 */
        if (isLunarMode) {
            lunarCalendar = ChineseCalendar.convertSolarToLunar(
                    clockDateTime.getLocalYear(),
                    clockDateTime.getLocalMonth(), clockDateTime.getLocalDay());
            year = Integer.toString(lunarCalendar.iYear);
            month = Integer.toString(lunarCalendar.iMonth);
            day = Integer.toString(lunarCalendar.iDay);
        } else {
            year = Integer.toString(clockDateTime.getLocalYear());
            month = Integer.toString(clockDateTime.getLocalMonth());
            day = Integer.toString(clockDateTime.getLocalDay());
        }

        // The hour goes through the same zero padding as the minute, so 8:05 renders as 08:05,
        // while the month and day stay unpadded.
        String hour = toMinuteFormat(Integer.toString(clockDateTime
                .getLocalHour()));
        String minute = toMinuteFormat(Integer.toString(clockDateTime
                .getLocalMinute()));
        String week = clockDateTime.getLocalWeekString();

        StringBuffer clockTimeStr;
        // No-repeat shows the full date. In solar mode that is year-month-day, a space and the
        // weekday text; in lunar mode it is the lunar year, month and day names with no weekday.
        // Hour:minute follows after a space.
        if (ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat)
                .equals(cycleType)) {
            clockTimeStr = new StringBuffer();
            if (isLunarMode) {
                clockTimeStr.append("农历");
                clockTimeStr.append(LunarDate.getChineseYear(lunarCalendar.iYear));
                clockTimeStr.append(LunarDate.getChineseMonth(lunarCalendar.iMonth));
                clockTimeStr.append(LunarDate.getChineseDay(lunarCalendar.iDay));
            } else {
                // 如2012-2-3
                clockTimeStr.append(year);
                clockTimeStr.append("-");
                clockTimeStr.append(month);
                clockTimeStr.append("-");
                clockTimeStr.append(day);
            }
            if (!isLunarMode) {
                clockTimeStr.append(" ");
                clockTimeStr.append(week);
            }
            clockTimeStr.append(" ");
            clockTimeStr.append(hour);
            clockTimeStr.append(":");
            clockTimeStr.append(minute);

        } else if (ZalveDorApp.getStringByResId(
                R.string.clock_period_once_every_day).equals(cycleType)) {

            // Daily and weekly both show only hour:minute.
            clockTimeStr = new StringBuffer();
            clockTimeStr.append(hour);
            clockTimeStr.append(":");
            clockTimeStr.append(minute);

        } else if (ZalveDorApp.getStringByResId(
                R.string.clock_period_once_every_week).equals(cycleType)) {

            clockTimeStr = new StringBuffer();
            clockTimeStr.append(hour);
            clockTimeStr.append(":");
            clockTimeStr.append(minute);
        } else if (ZalveDorApp.getStringByResId(
                R.string.clock_period_once_every_month).equals(cycleType)) {
            // Monthly shows the every and month labels, then the day with the day label (or the
            // lunar day name), a comma, and the time.
            clockTimeStr = new StringBuffer();
            clockTimeStr.append(ZalveDorApp.getStringByResId(R.string.str_time_every));
            clockTimeStr.append(ZalveDorApp.getStringByResId(R.string.str_time_month));
            if (isLunarMode) {
                clockTimeStr.append("农历");
                clockTimeStr.append(LunarDate.getChineseDay(lunarCalendar.iDay));
            } else {
                clockTimeStr.append(day);
                clockTimeStr.append(ZalveDorApp.getStringByResId(R.string.str_time_day));
            }
            clockTimeStr.append(", ");
            clockTimeStr.append(hour);
            clockTimeStr.append(":");
            clockTimeStr.append(minute);
        } else if (ZalveDorApp.getStringByResId(
                R.string.clock_period_once_every_year).equals(cycleType)) {
            clockTimeStr = new StringBuffer();
            clockTimeStr.append(ZalveDorApp.getStringByResId(R.string.str_time_every));
            clockTimeStr.append(ZalveDorApp.getStringByResId(R.string.str_time_year));
            if (isLunarMode) {
                clockTimeStr.append("农历");
                clockTimeStr.append(LunarDate.getChineseMonth(lunarCalendar.iMonth));
                clockTimeStr.append(LunarDate.getChineseDay(lunarCalendar.iDay));
            } else {
                clockTimeStr.append(month);
                clockTimeStr.append(ZalveDorApp.getStringByResId(R.string.str_time_month));
                clockTimeStr.append(day);
                clockTimeStr.append(ZalveDorApp.getStringByResId(R.string.str_time_day));
            }
            clockTimeStr.append(", ");
            clockTimeStr.append(hour);
            clockTimeStr.append(":");
            clockTimeStr.append(minute);
        } else if (ZalveDorApp.getStringByResId(
                R.string.clock_period_once_every_hour).equals(cycleType)) {

            // Hourly shows only the minute within the hour: the every and hour labels, a space,
            // the padded minute and the minute label.
            clockTimeStr = new StringBuffer();
            clockTimeStr.append(ZalveDorApp.getStringByResId(R.string.str_time_every));
            clockTimeStr.append(ZalveDorApp.getStringByResId(R.string.str_time_hour));
            clockTimeStr.append(" ");
            clockTimeStr.append(minute);
            clockTimeStr.append(ZalveDorApp.getStringByResId(R.string.str_time_minute));
        } else {
            // Any other cycle, workday and weekend included, falls back to the date-time's own
            // HH:mm formatting.
            clockTimeStr = new StringBuffer();
            clockTimeStr.append(clockDateTime.toLocalString("HH:mm"));
        }

        return clockTimeStr.toString();
    }

    /** 是否显示成分钟的格式， 如0:3 显示为 0:03 **/
    private static String toMinuteFormat(String minute) {
        // Empty input becomes 00 and a single character gets a leading zero, so 7 becomes 07; two
        // or more characters pass through unchanged.
        if (StrUtils.isEmpty(minute)) {
            minute = "00";
        } else if (minute.length() == 1) {
            minute = "0" + minute;
        }
        return minute;
    }


    /** 格式化显示模板 **/
    public static String getDisplayCycleString(String templateString) {
        // Unknown keys, including null, come back unchanged, so a value that is already a display
        // label passes through; customize maps to the multiple-days-per-week label.
        String displayTemplate = templateString;
        if("none".equals(templateString)){
            displayTemplate = ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat);
        }else if("daily".equals(templateString)){
            displayTemplate = ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day);
        }else if("weekly".equals(templateString)){
            displayTemplate = ZalveDorApp.getStringByResId(R.string.clock_period_once_every_week);
        }else if("monthly".equals(templateString)){
            displayTemplate = ZalveDorApp.getStringByResId(R.string.clock_period_once_every_month);
        }else if("yearly".equals(templateString)){
            displayTemplate = ZalveDorApp.getStringByResId(R.string.clock_period_once_every_year);
        }else if("customize".equals(templateString)){
            displayTemplate = ZalveDorApp.getStringByResId(R.string.clock_period_mutiple_one_week);
        }
        return displayTemplate;
    }

    /** 根据周期类型获取星期几 **/
    public static String getTrigerDaysOfWeekByCycleType(String cycleType) {
        // Day numbers are joined by hyphens: workday gives 1-2-3-4-5, weekend 6-7 and daily all
        // seven. Weekly returns only the current weekday at call time, so its result depends on
        // when it runs. Every other cycle, no-repeat included, gives an empty string.
        if (ZalveDorApp.getStringByResId(R.string.clock_period_workday).equals(cycleType)) {
            return "1-2-3-4-5";
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_weekend).equals(cycleType)) {
            return "6-7";
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_week).equals(cycleType)) {
            return Integer.toString(ClockDateTime.now().getLocalWeekBeginMonday());
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day).equals(cycleType)) {
            return "1-2-3-4-5-6-7";
        }
        return "";
    }
}
