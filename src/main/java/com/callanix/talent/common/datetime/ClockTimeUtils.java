/*
 * Static helpers for ClockDateTime values: millisecond unit constants, month abbreviations, a
 * leap-year test, and routines that turn the gap between a given time and the current moment into
 * display text. getTimeSpanString splits a future gap into days, hours, minutes and seconds and
 * colours the digits through setSpannableStringColor. getDaySpanString compares calendar dates and
 * picks a localized phrase from app string resources. The remaining methods parse a lead-time
 * string into milliseconds, subtract two times, or compare their times of day, and none of them
 * keep state between calls.
 */
package com.callanix.talent.common.datetime;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class ClockTimeUtils {
    /**
     * Fixed millisecond lengths; the day and week values assume 24-hour days, so they measure
     * elapsed time rather than calendar days.
     */
    public static final long MILLIS_PER_SECOND = 1000;//一秒
    public static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;//一分钟
    public static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;//一小时
    public static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;//一天
    public static final long MILLIS_PER_WEEK = 7 * MILLIS_PER_DAY;//一周

    /**
     * Private so the class is used only through its static members.
     */
    private ClockTimeUtils() {
    }

    /**
     * Takes a 1-based month, so a 0-based value such as Calendar.MONTH must be incremented first;
     * 0, 13 or any other out-of-range value yields "???".
     */
    public static String monthName3Char(int month) {
        String ret = "???";
        switch (month) {
            case 1:
                ret = "Jan";
                break;
            case 2:
                ret = "Feb";
                break;
            case 3:
                ret = "Mar";
                break;
            case 4:
                ret = "Apr";
                break;
            case 5:
                ret = "May";
                break;
            case 6:
                ret = "Jun";
                break;
            case 7:
                ret = "Jul";
                break;
            case 8:
                ret = "Aug";
                break;
            case 9:
                ret = "Sep";
                break;
            case 10:
                ret = "Oct";
                break;
            case 11:
                ret = "Nov";
                break;
            case 12:
                ret = "Dec";
                break;
            default:
                ret = "???"; // error
        }
        return ret;
    }

    /**
     * Returns a new ClockDateTime object with the same UTC milliseconds
     * as the given time.
     * <BR />
     * Returns local current time if pass null.
     *
     * @param gmtTime time to copy
     */
    public static ClockDateTime toLocal(ClockDateTime gmtTime) {
        // A null argument stands for the current moment, read at the time of the call.
        if (gmtTime == null) {
            gmtTime = new ClockDateTime();
        }
        // Built from getUTCTimeInMillis exactly as fromLocal does, so both methods give equal
        // results for the same input.
        return new ClockDateTime(gmtTime.getUTCTimeInMillis());
    }

    /**
     * Returns a new ClockDateTime object with the same UTC milliseconds
     * as the given time.
     * <BR />
     * Returns local current time if pass null.
     *
     * @param localTime time to copy
     */
    public static ClockDateTime fromLocal(ClockDateTime localTime) {
        if (localTime == null) {
            localTime = new ClockDateTime();
        }
        return new ClockDateTime(localTime.getUTCTimeInMillis());
    }

    /**
     * true if the year is a leap year, else false
     */
    public static boolean isLeapYear(int year) {
        // Gregorian rule: a year divisible by 4 qualifies, except a year divisible by 100, which
        // qualifies only when it is also divisible by 400.
        return year % 400 == 0 || (year % 100 != 0 && year % 4 == 0);
    }

    public static SpannableString getTimeSpanString(ClockDateTime clockTime) {
        // The gap is measured against the clock read here, so two calls with the same argument can
        // give different text.
        ClockDateTime curTime = new ClockDateTime();
        long timeSpanMillis = clockTime.getUTCTimeInMillis() - curTime.getUTCTimeInMillis();
        StringBuffer timeSpanStringBuffer = new StringBuffer();
        // The resource prefix goes in first, so every begin/end offset recorded below counts from
        // the start of the whole text, prefix included.
        timeSpanStringBuffer.append(ZalveDorApp.getStringByResId(R.string.main_activity_listview_time_span));
        // Each unit is what remains after the larger units are removed, and MILLIS_PER_HOUR *
        // dayCountdown * 24 equals the whole days. Example: 93,784,000 ms gives 1 day, 2 hours, 3
        // minutes and 4 seconds. Integer division truncates toward zero, so a time already past
        // gives zero or negative parts.
        long dayCountdown = timeSpanMillis / (MILLIS_PER_DAY);
        long hourCountdown = (timeSpanMillis - MILLIS_PER_HOUR * dayCountdown * 24) / (MILLIS_PER_HOUR);
        long minuteCountdown = (timeSpanMillis - MILLIS_PER_HOUR * dayCountdown * 24 - MILLIS_PER_HOUR * hourCountdown) / (MILLIS_PER_MINUTE);
        long secondCountdown = (timeSpanMillis - MILLIS_PER_HOUR * dayCountdown * 24 - MILLIS_PER_HOUR * hourCountdown - MILLIS_PER_MINUTE * minuteCountdown) / (MILLIS_PER_SECOND);
        // -1 marks a unit that was not written, and setSpannableStringColor skips any pair that
        // still holds it.
        int beginLength1 = -1, endLength1 = -1, beginLength2 = -1, endLength2 = -1,
                beginLength3 = -1, endLength3 = -1, beginLength4 = -1, endLength4 = -1;

        // More than 14 whole days collapses to a fixed caption, and only its leading "15" is
        // coloured.
        if (dayCountdown > 14) {
            beginLength1 = timeSpanStringBuffer.length();
            timeSpanStringBuffer.append("15天以上");
            endLength1 = beginLength1 + "15".length();

        } else {

            if (dayCountdown > 0) {
                beginLength1 = timeSpanStringBuffer.length();
                // The offsets bracket only the digits, so the unit character after them stays
                // uncoloured.
                timeSpanStringBuffer.append(dayCountdown);
                endLength1 = timeSpanStringBuffer.length();
                timeSpanStringBuffer.append("天");
            }

            // The emptiness test covers the whole buffer, including the resource prefix, not just
            // the units written so far. Once anything is present, zero-valued lower units are
            // still written, giving text such as 1天0小时5分0秒 after the prefix.
            if (hourCountdown > 0 || !StrUtils.isEmpty(timeSpanStringBuffer.toString())) {
                beginLength2 = timeSpanStringBuffer.length();
                timeSpanStringBuffer.append(hourCountdown);
                endLength2 = timeSpanStringBuffer.length();
                timeSpanStringBuffer.append("小时");
            }

            if (minuteCountdown > 0 || !StrUtils.isEmpty(timeSpanStringBuffer.toString())) {
                beginLength3 = timeSpanStringBuffer.length();
                timeSpanStringBuffer.append(minuteCountdown);
                endLength3 = timeSpanStringBuffer.length();
                timeSpanStringBuffer.append("分");
            }

            if (secondCountdown > 0 || !StrUtils.isEmpty(timeSpanStringBuffer.toString())) {
                beginLength4 = timeSpanStringBuffer.length();
                timeSpanStringBuffer.append(secondCountdown);
                endLength4 = timeSpanStringBuffer.length();
                timeSpanStringBuffer.append("秒");
            }

        }

        // Spans are added only after the text is final, because a SpannableString's characters
        // cannot change once it is built.
        SpannableString ss = new SpannableString(timeSpanStringBuffer.toString());
        setSpannableStringColor(ss, beginLength1, endLength1);
        setSpannableStringColor(ss, beginLength2, endLength2);
        setSpannableStringColor(ss, beginLength3, endLength3);
        setSpannableStringColor(ss, beginLength4, endLength4);

        return ss;
    }

    public static void setSpannableStringColor(SpannableString spannableString, int beginPosition, int endPosition) {
        // Both offsets must be set; the colour then covers the range from begin up to, but not
        // including, end.
        if (beginPosition != -1 && endPosition != -1) {
            spannableString.setSpan(new ForegroundColorSpan(
                            ZalveDorApp.getColorByResId(R.color.yellow_new_design)),
                    beginPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Describes how many calendar days lie between today and the date of clockTime: today,
     * tomorrow, yesterday, or a count of days, months or years before or after.
     */
    public static String getDaySpanString(ClockDateTime clockTime) {
        ClockDateTime curTime = new ClockDateTime();
        String timeSpanString;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Formatting each time as a local date and parsing it back drops the time of day, so
            // 23:59 today and 00:01 tomorrow count as one day apart.
            Date date1 = sdf.parse(curTime.toLocalString("yyyy-MM-dd"));
            Date date2 = sdf.parse(clockTime.toLocalString("yyyy-MM-dd"));
            GregorianCalendar cal1 = new GregorianCalendar();
            GregorianCalendar cal2 = new GregorianCalendar();
            cal1.setTime(date1);
            cal2.setTime(date2);
            // Months are 30-day blocks and years are 12 such blocks, both truncated toward zero:
            // 45 days gives 1 month, -45 gives -1, and 400 days gives 13 months and 1 year.
            long days = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (MILLIS_PER_DAY);
            long months = days / 30;
            long years = months / 12;

            // On the past side, -1 is yesterday, -2 to -30 uses days, -31 to -359 uses months, and
            // -360 or earlier uses years; Math.abs makes the counts positive for the phrases.
            if (days < 0) {
                if (days == -1) {
                    timeSpanString = ZalveDorApp.getStringByResId(R.string.str_days_span_yesterday);

                } else if (days > -31) {
                    timeSpanString = ZalveDorApp.getStringByResId(R.string.main_activity_listview_time_span_before_days, Math.abs(days));

                } else if (months > -12) {
                    timeSpanString = ZalveDorApp.getStringByResId(R.string.main_activity_listview_time_span_before_months, Math.abs(months));

                } else {
                    timeSpanString = ZalveDorApp.getStringByResId(R.string.main_activity_listview_time_span_before_years, Math.abs(years));
                }

            } else {

                // The future side mirrors this: 0 is today, 1 is tomorrow, 2 to 30 uses days, 31
                // to 359 uses months (months < 12), and 360 and up uses years.
                if (days == 0) {
                    timeSpanString = ZalveDorApp.getStringByResId(R.string.str_days_span_today);
                } else if (days == 1) {
                    timeSpanString = ZalveDorApp.getStringByResId(R.string.str_days_span_tomorrow);
                } else if (days < 31) {
                    timeSpanString = ZalveDorApp.getStringByResId(R.string.main_activity_listview_time_span_after_days, days);

                } else if (months < 12) {
                    timeSpanString = ZalveDorApp.getStringByResId(R.string.main_activity_listview_time_span_after_months, months);

                } else {
                    timeSpanString = ZalveDorApp.getStringByResId(R.string.main_activity_listview_time_span_after_years, years);
                }
            }
        } catch (ParseException e) {
            // A parse failure gives an empty string instead of propagating the exception.
            e.printStackTrace();
            return "";
        }

        return timeSpanString;
    }


    /**
     * 获得两个时间的时间差
     *
     * @param time1
     * @param time2
     * @return time1 - time2
     */
    public static long getTimeSpan(com.callanix.talent.common.datetime.ClockDateTime time1, com.callanix.talent.common.datetime.ClockDateTime time2) {
        // Uses local milliseconds, unlike TimeSpan, which uses UTC; a null on either side returns
        // 0, the same result as two equal times.
        if (time1 != null && time2 != null) {
            return time1.getLocalTimeInMillis() - time2.getLocalTimeInMillis();
        } else {
            return 0;
        }

    }

    /**
     * Converts text such as "1h30m" or "45m" into milliseconds; text without an "m" returns 0, so
     * "2h" on its own gives 0.
     */
    public static long getAdvacedTime(String advanceTimeStr) {
        long advanceTimeMillis = 0;
        int hour = 0;
        int minute = 0;
        if (advanceTimeStr.indexOf("m") >= 0) {
            try {
                // Splitting on "h" gives one piece for minutes only and two pieces for hours plus
                // minutes; any other count leaves both at 0. Example: "1h30m" splits into "1" and
                // "30m", which is 90 minutes, or 5,400,000 ms.
                String[] sections = advanceTimeStr.split("h");
                if (sections.length == 1) {
                    minute = StrUtils.toInt(sections[0].replace("m", ""), 0);
                }

                if (sections.length == 2) {
                    hour = StrUtils.toInt(sections[0], 0);
                    minute = StrUtils.toInt(sections[1].replace("m", ""), 0);
                }
                // The product is computed in int and widened only on assignment, so totals above
                // 35,791 minutes wrap around.
                advanceTimeMillis = (hour * 60 + minute) * 60 * 1000;
            } catch (NumberFormatException ex) {
                System.err.println(ex.getMessage());
            }
        }
        return advanceTimeMillis;
    }


    /**
     * @param firstTime
     * @param secondTime
     * @return The value 0 if firstTime = secondTime; a value less than 0 if firstTime < secondTime;
     * and a value greater than 0 if a firstTime > secondTime.
     */

    public static int compareHourMinute(ClockDateTime firstTime, ClockDateTime secondTime) {
        // Compares only the local time of day, seconds included, and ignores the date, so 23:00 on
        // one day ranks after 01:00 on the next. The initial 1 is overwritten on every path.
        int result = 1;
        int firstHour = firstTime.getLocalHour();
        int firstMinute = firstTime.getLocalMinute();
        int firstSecond = firstTime.getLocalSecond();

        int secondHour = secondTime.getLocalHour();
        int secondMinute = secondTime.getLocalMinute();
        int secondSecond = secondTime.getLocalSecond();
        if (firstHour > secondHour) {
            result = 1;
        } else if (firstHour < secondHour) {
            result = -1;
        } else {// equal
            // Example: 09:30:00 against 09:15:59 ties on the hour and returns 1 at the minute
            // step.
            if (firstMinute > secondMinute) {
                result = 1;
            } else if (firstMinute < secondMinute) {
                result = -1;
            } else {// equal
                if (firstSecond > secondSecond) {
                    result = 1;
                } else if (firstSecond < secondSecond) {
                    result = -1;
                } else {
                    result = 0;
                }
            }
        }
        return result;

    }
}
