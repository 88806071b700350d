package com.callanix.talent.common.datetime;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Holds one instant in a Calendar fixed to the GMT zone. Every getLocal* method builds a fresh
 * Calendar in the device's default zone from the same milliseconds, so it follows zone changes
 * without changing the stored value.
 */
public class ClockDateTime implements Serializable {
	/**
	 * Default Serial Version UID
	 */
	private static final long serialVersionUID = 100120110L;

	// Millisecond Value
	public static final int MILLISECEND_OF_SECONDS = 1000;
	/**
	 * This is milliseconds of minute.
	 */
	public static final int MILLISECEND_OF_MINUTE = 60 * MILLISECEND_OF_SECONDS;
	/**
	 * This is milliseconds of hour.
	 */
	public static final int MILLISECEND_OF_HOUR = 60 * MILLISECEND_OF_MINUTE;
	/**
	 * This is milliseconds of day.
	 */
	public static final int MILLISECEND_OF_DAY = 24 * MILLISECEND_OF_HOUR;
	/**
	 * This is milliseconds of week.
	 */
	public static final int MILLISECEND_OF_WEEK = 7 * MILLISECEND_OF_DAY;
	/**
	 * This is milliseconds of Month (overflows int).
	 */
	public static final int MILLISECEND_OF_MONTH = 30 * MILLISECEND_OF_DAY;
	/**
	 * This is milliseconds of Year (overflows int).
	 */
	public static final int MILLISECEND_OF_YEAR = 365 * MILLISECEND_OF_DAY;

	// Time Zone
	public final static String TIMEZONE_UTC = "GMT";

	// Calendar
	Calendar mUTCCalendar;

	public ClockDateTime() {
		mUTCCalendar = Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_UTC));
	}

	public ClockDateTime(Calendar cal) {
		// Keeps the caller's Calendar object itself, with no copy, so later set/add calls here
		// also change the caller's calendar, whatever zone it uses.
		mUTCCalendar = cal;
	}

	public ClockDateTime(long utcMilliseconds) {
		mUTCCalendar = Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_UTC));
		mUTCCalendar.setTimeInMillis(utcMilliseconds);
	}

	/**
	 * With isUTCParams true, iMonth goes straight into Calendar.MONTH, which is zero-based. With
	 * it false, iMonth is taken as 1..12 and reduced by one.
	 */
	public ClockDateTime(int iYear, int iMonth, int iDay, int iHour,
			int iMinute, int iSecond, boolean isUTCParams) {
		mUTCCalendar = Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_UTC));
		if (isUTCParams) {
			setTimeElement(iYear, iMonth, iDay, iHour, iMinute, iSecond);
		} else {
			Calendar localCal = Calendar.getInstance(TimeZone.getDefault());
			localCal.set(Calendar.YEAR, iYear);
			localCal.set(Calendar.MONTH, iMonth - 1);
			localCal.set(Calendar.DAY_OF_MONTH, iDay);
			localCal.set(Calendar.HOUR_OF_DAY, iHour);
			localCal.set(Calendar.MINUTE, iMinute);
			localCal.set(Calendar.SECOND, iSecond);
			long millTime = localCal.getTimeInMillis();
			mUTCCalendar.setTimeInMillis(millTime);
		}
	}

	public ClockDateTime(String clkTimeStr, boolean isUTCStr) {
		mUTCCalendar = Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_UTC));
		fromString(clkTimeStr, isUTCStr);
	}

	// 本地日历对象
	public Calendar getLocalCalendar() {
		Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
		// A new Calendar is built on every call, so callers may change it without affecting this
		// object.
		localCalendar.setTimeInMillis(getUTCTimeInMillis());
		return localCalendar;
	}

	// UTC日历对象
	public Calendar getUtcCalendar() {
		// Returns the internal calendar, not a copy, so changes made through it change this
		// object.
		return mUTCCalendar;
	}

	// 时间赋值
	private void setTimeElement(int year, int month, int day, int hour,
			int minute, int second) {
		setYear(year);
		setMonth(month);
		setDay(day);
		setHour(hour);
		setMinute(minute);
		setSecond(second);
	}

	// 值运算
	public void setYear(int iYear) {
		mUTCCalendar.set(Calendar.YEAR, iYear);
	}

	// 月设定
	public void setMonth(int iMonth) {
		mUTCCalendar.set(Calendar.MONTH, iMonth);
	}

	public void setDay(int iDay) {
		mUTCCalendar.set(Calendar.DATE, iDay);// DAY_OF_MONTH
	}

	public void setHour(int iHour) {
		mUTCCalendar.set(Calendar.HOUR_OF_DAY, iHour);
	}

	public void setMinute(int iMinute) {
		mUTCCalendar.set(Calendar.MINUTE, iMinute);
	}

	public void setSecond(int iSecond) {
		mUTCCalendar.set(Calendar.SECOND, iSecond);
	}

	// 年间隔
	public void addYear(int iDiffYear) {
		mUTCCalendar.add(Calendar.YEAR, iDiffYear);
	}

	public void addMonth(int iDiffMonth) {
		mUTCCalendar.add(Calendar.MONTH, iDiffMonth);
	}

	public void addWeek(int iDiffWeek) {
		// Adding WEEK_OF_MONTH moves the date by whole 7-day steps and carries across month and
		// year ends.
		mUTCCalendar.add(Calendar.WEEK_OF_MONTH, iDiffWeek);
	}

	public void addDay(int iDiffDay) {
		mUTCCalendar.add(Calendar.DATE, iDiffDay);
	}

	public void addHour(int iDiffHour) {
		mUTCCalendar.add(Calendar.HOUR_OF_DAY, iDiffHour);
	}

	public void addMinute(int iDiffMinute) {
		mUTCCalendar.add(Calendar.MINUTE, iDiffMinute);
	}

	public void addSecond(int iDiffSecond) {
		mUTCCalendar.add(Calendar.SECOND, iDiffSecond);
	}

	// 时间属性
	/*
	 * This method can be used to return the local week
	 * 
	 * @return the local week
	 */
	public int getLocalWeekBeginSunday() {
		Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
		localCalendar.setTimeInMillis(getUTCTimeInMillis());
		return localCalendar.get(Calendar.DAY_OF_WEEK);
	}

	/*
	 * This method can be used to return the local week
	 * 
	 * @return the local week
	 */
	public int getLocalWeekBeginMonday() {
		// Turns Calendar's Sunday=1..Saturday=7 into Monday=1..Sunday=7. For example, Sunday (1)
		// becomes 7 and Wednesday (4) becomes 3.
		int beginSunDay = getLocalWeekBeginSunday();
		int beginMonDay = 7;
		if (beginSunDay >= 2) {
			beginMonDay = beginSunDay - 1;
		}
		return beginMonDay;
	}

	/*
	 * This method can be used to return the local week
	 * 
	 * @return the local week
	 */
	public String getLocalWeekString() {
		String localWeek = "";
		// DAY_OF_WEEK is always 1..7, so one case always matches. The empty default stays only if
		// no case applies.
		switch (getLocalWeekBeginSunday()) {
		case Calendar.SUNDAY:
			localWeek = ZalveDorApp
					.getStringByResId(R.string.str_sunday);
			break;
		case Calendar.MONDAY:
			localWeek = ZalveDorApp
					.getStringByResId(R.string.str_monday);
			break;
		case Calendar.TUESDAY:
			localWeek = ZalveDorApp
					.getStringByResId(R.string.str_tuesday);
			break;
		case Calendar.WEDNESDAY:
			localWeek = ZalveDorApp
					.getStringByResId(R.string.str_wednesday);
			break;
		case Calendar.THURSDAY:
			localWeek = ZalveDorApp
					.getStringByResId(R.string.str_thursday);
			break;
		case Calendar.FRIDAY:
			localWeek = ZalveDorApp
					.getStringByResId(R.string.str_friday);
			break;
		case Calendar.SATURDAY:
			localWeek = ZalveDorApp
					.getStringByResId(R.string.str_saturday);
			break;
		default:
			break;
		}
		return localWeek;
	}

	/*
	 * This method can be used to return the local week
	 * 
	 * @return the local week
	 */
	public String getLocalWeekXingQiStr() {
		String localWeek = "";
		switch (getLocalWeekBeginSunday()) {
		case Calendar.SUNDAY:
			localWeek = ZalveDorApp
					.getStringByResId(R.string.str_format_sunday);
			break;
		case Calendar.MONDAY:
			localWeek = ZalveDorApp
					.getStringByResId(R.string.str_format_monday);
			break;
		case Calendar.TUESDAY:
			localWeek = ZalveDorApp
					.getStringByResId(R.string.str_format_tuesday);
			break;
		case Calendar.WEDNESDAY:
			localWeek = ZalveDorApp
					.getStringByResId(R.string.str_format_wednesday);
			break;
		case Calendar.THURSDAY:
			localWeek = ZalveDorApp
					.getStringByResId(R.string.str_format_thursday);
			break;
		case Calendar.FRIDAY:
			localWeek = ZalveDorApp
					.getStringByResId(R.string.str_format_friday);
			break;
		case Calendar.SATURDAY:
			localWeek = ZalveDorApp
					.getStringByResId(R.string.str_format_saturday);
			break;
		default:
			break;
		}
		return localWeek;
	}

	// 月日
	public String getLocalMonthDayString() {
		// The month is 1-based and not padded, so March 7 gives "3" + month text + "7" + day text.
		return getLocalMonth()
				+ ZalveDorApp
						.getStringByResId(R.string.str_time_month)
				+ getLocalDay()
				+ ZalveDorApp.getStringByResId(R.string.str_time_day);
	}

	// 年月
	public String getLocalYearMonthString() {
		return getLocalYear()
				+ ZalveDorApp.getStringByResId(R.string.str_time_year)
				+ getLocalMonthStr()
				+ ZalveDorApp
						.getStringByResId(R.string.str_time_month);
	}

	// 月年
	public String getLocalMonthYearString() {
		return getLocalMonthStr()
				+ ZalveDorApp
						.getStringByResId(R.string.str_time_month)
				+ getLocalYear();
	}

	/*
	 * This method can be used to return the local year
	 * 
	 * @return the local year
	 */
	public int getLocalYear() {
		Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
		localCalendar.setTimeInMillis(getUTCTimeInMillis());
		return localCalendar.get(Calendar.YEAR);
	}

	/**
	 * Joins the padded parts with no separator. For years from 1000 to 9999 this gives 8 digits in
	 * year, month, day order.
	 */
	public String getLocalYearMonthDayStr() {
		String ymdStr = "";
		ymdStr += getLocalYearStr();
		ymdStr += getLocalMonthStr();
		ymdStr += getLocalDayStr();
		return ymdStr;
	}

	public String getLocalYearMonthDayChineseStr() {
		String ymdStr = "";
		ymdStr += getLocalYear()
				+ ZalveDorApp.getStringByResId(R.string.str_time_year);
		ymdStr += getLocalMonth()
				+ ZalveDorApp.getStringByResId(R.string.str_time_month);
		ymdStr += getLocalDay()
				+ ZalveDorApp.getStringByResId(R.string.str_time_day);
		return ymdStr;
	}

	public String getLocalYearStr() {
		int localYearInt = getLocalYear();
		String localYearStr = Integer.toString(localYearInt);
		// Pads with a zero only below 10, so year 5 becomes "05" while years 10..999 stay
		// unpadded.
		if (localYearInt < 10) {
			localYearStr = "0" + localYearStr;
		}
		return localYearStr;
	}

	/*
	 * This method can be used to return the local month
	 * 
	 * @return the local month
	 */
	public int getLocalMonth() {
		Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
		localCalendar.setTimeInMillis(getUTCTimeInMillis());
		// Adds one to Calendar's zero-based month, giving 1..12.
		return localCalendar.get(Calendar.MONTH) + 1;
	}

	public String getLocalMonthStr() {
		int localMonthInt = getLocalMonth();
		String localMonthStr = Integer.toString(localMonthInt);
		if (localMonthInt < 10) {
			localMonthStr = "0" + localMonthStr;
		}
		return localMonthStr;
	}

	/*
	 * This method can be used to return the local actual max month
	 * 
	 * @return the local actual max month
	 */
	public int getLocalActualMaxDay() {
		Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
		localCalendar.setTimeInMillis(getUTCTimeInMillis());
		// Returns the number of days in the local month (28..31), not a month value.
		return localCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/*
	 * This method can be used to return the local day
	 * 
	 * @return the local day
	 */
	public int getLocalDay() {
		Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
		localCalendar.setTimeInMillis(getUTCTimeInMillis());
		return localCalendar.get(Calendar.DAY_OF_MONTH);
	}

	public String getLocalDayStr() {
		int localDayInt = getLocalDay();
		String localDayStr = Integer.toString(localDayInt);
		if (localDayInt < 10) {
			localDayStr = "0" + localDayStr;
		}
		return localDayStr;
	}

	public String getLocalHourStr() {
		int localHourInt = getLocalHour();
		String localHourStr = Integer.toString(localHourInt);
		if (localHourInt < 10) {
			localHourStr = "0" + localHourStr;
		}
		return localHourStr;
	}

	public String getLocalMinuteStr() {
		int localMinuteInt = getLocalMinute();
		String localMinuteStr = Integer.toString(localMinuteInt);
		if (localMinuteInt < 10) {
			localMinuteStr = "0" + localMinuteStr;
		}
		return localMinuteStr;
	}

	/*
	 * This method can be used to return the local hour
	 * 
	 * @return the local hour
	 */
	public int getLocalHour() {
		Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
		localCalendar.setTimeInMillis(getUTCTimeInMillis());
		return localCalendar.get(Calendar.HOUR_OF_DAY);
	}

	/*
	 * This method can be used to return the local minute
	 * 
	 * @return the local minute
	 */
	public int getLocalMinute() {
		Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
		localCalendar.setTimeInMillis(getUTCTimeInMillis());
		return localCalendar.get(Calendar.MINUTE);
	}

	/*
	 * This method can be used to return the local second
	 * 
	 * @return the local second
	 */
	public int getLocalSecond() {
		Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
		localCalendar.setTimeInMillis(getUTCTimeInMillis());
		return localCalendar.get(Calendar.SECOND);
	}

	// UTC时间
	public int getUTCYear() {
		return mUTCCalendar.get(Calendar.YEAR);
	}

	/*
	 * This method can be used to return the UTC month
	 * 
	 * @return the UTC month
	 */
	public int getUTCMonth() {
		// Zero-based (0..11), unlike getLocalMonth which returns 1..12.
		return mUTCCalendar.get(Calendar.MONTH);
	}

	/*
	 * This method can be used to return the UTC actual max month
	 * 
	 * @return the UTC actual max month
	 */
	public int getUTCActualMaxDay() {
		// Returns the number of days in the UTC month (28..31).
		return mUTCCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/*
	 * This method can be used to return the UTC day
	 * 
	 * @return the UTC day
	 */
	public int getUTCDay() {
		return mUTCCalendar.get(Calendar.DAY_OF_MONTH);
	}

	/*
	 * This method can be used to return the UTC hour
	 * 
	 * @return the UTC hour
	 */
	public int getUTCHour() {
		return mUTCCalendar.get(Calendar.HOUR_OF_DAY);
	}

	/*
	 * This method can be used to return the UTC minute
	 * 
	 * @return the UTC minute
	 */
	public int getUTCMinute() {
		return mUTCCalendar.get(Calendar.MINUTE);
	}

	/*
	 * This method can be used to return the UTC second
	 * 
	 * @return the UTC second
	 */
	public int getUTCSecond() {
		return mUTCCalendar.get(Calendar.SECOND);
	}

	// 注意,String类型目前仅仅支持"yyyy-MM-dd hh:mm:ss"这种类型,不支持中文格式的
	/*
	 * This method can be used to Parse the Calendar
	 * 
	 * @param clkTimeStr the time string, or UTC milliseconds when it has no '-'
	 * 
	 * @param isUTCStr whether the time string is UTC time
	 * 
	 * @return true if the parsing is successful,and false when fail
	 */
	public boolean fromString(String clkTimeStr, boolean isUTCStr) {
		boolean bTimeParse = false;
		int yearInt = 0;
		int monthInt = 0;
		int dayInt = 0;
		int hourInt = 0;
		int minuteInt = 0;
		int secondInt = 0;
		// Empty input returns false and leaves the stored time unchanged.
		if (StrUtils.isEmpty(clkTimeStr)) {
			bTimeParse = false;
		} else {
			int dateTimeIndex = -1;
			clkTimeStr.replace("年 ", "-");
			clkTimeStr.replace("月 ", "-");
			clkTimeStr.replace("日 ", "");
			clkTimeStr.replace("号 ", "");
			clkTimeStr.replace("周一 ", "");
			clkTimeStr.replace("周二 ", "");
			clkTimeStr.replace("周三 ", "");
			clkTimeStr.replace("周四 ", "");
			clkTimeStr.replace("周五 ", "");
			clkTimeStr.replace("周六 ", "");
			clkTimeStr.replace("周日 ", "");
			clkTimeStr.replace("星期一 ", "");
			clkTimeStr.replace("星期二 ", "");
			clkTimeStr.replace("星期三 ", "");
			clkTimeStr.replace("星期四 ", "");
			clkTimeStr.replace("星期五 ", "");
			clkTimeStr.replace("星期六 ", "");
			clkTimeStr.replace("星期日 ", "");
			// Input containing '-' is read as a date string. Any other input is read as a whole
			// number of UTC milliseconds, and that path always returns false.
			dateTimeIndex = clkTimeStr.indexOf("-");
			if (dateTimeIndex >= 0) {
				try {
					String[] subRecords = clkTimeStr.split(" ");
					if (subRecords.length > 0) {
						String[] itemRecords = StrUtils.split(subRecords[0],
								'-');
						// The result is true only when the part before the first space splits into
						// exactly three '-' fields. The time part after the space is optional.
						if (itemRecords.length == 3) {
							yearInt = StrUtils.toInt(itemRecords[0], 0);
							monthInt = StrUtils.toInt(itemRecords[1], 0);
							dayInt = StrUtils.toInt(itemRecords[2], 0);
							bTimeParse = true;
						}

						if (subRecords.length > 1) {
							itemRecords = StrUtils.split(subRecords[1], ':');
							// The time needs at least hour and minute, and seconds are optional.
							// For example, "2010-5-3 8:30" gives 8, 30 and 0.
							if (itemRecords.length >= 2) {
								hourInt = StrUtils.toInt(itemRecords[0], 0);
								minuteInt = StrUtils.toInt(itemRecords[1], 0);
								if (itemRecords.length >= 3) {
									secondInt = StrUtils.toInt(itemRecords[2],
											0);
								}
							}
						}
					}
				} catch (NumberFormatException exp) {
					System.err.println(exp.getMessage());
				}

				// Fields are applied even when parsing returned false. Both branches subtract one
				// from the month.
				if (isUTCStr) {
					setTimeElement(yearInt, monthInt - 1, dayInt, hourInt,
							minuteInt, secondInt);
				} else {
					Calendar localCal = Calendar
							.getInstance(TimeZone.getDefault());
					localCal.set(Calendar.YEAR, yearInt);
					localCal.set(Calendar.MONTH, monthInt - 1);
					localCal.set(Calendar.DAY_OF_MONTH, dayInt);
					localCal.set(Calendar.HOUR_OF_DAY, hourInt);
					localCal.set(Calendar.MINUTE, minuteInt);
					localCal.set(Calendar.SECOND, secondInt);
					long millTime = localCal.getTimeInMillis();
					mUTCCalendar.setTimeInMillis(millTime);
				}
			} else {
				// Passes 0L as the default value to StrUtils.toLong.
				long utcTimeInMillis = StrUtils.toLong(clkTimeStr, 0L);
				setUTCTimeInMillis(utcTimeInMillis);
			}
		}
		return bTimeParse;
	}

	/**
	 * This method can be used to return the now time
	 * 
	 * @return the ClockDateTime object
	 */
	public static ClockDateTime now() {
		return new ClockDateTime();
	}

	/**
	 * This method can be used to return the UTC time of milliseconds
	 * 
	 * @return the UTC time of milliseconds
	 */
	public long getUTCTimeInMillis() {
		return mUTCCalendar.getTimeInMillis();
	}

	/**
	 * This method can be used to set the UTC time of milliseconds
	 *
	 */
	public void setUTCTimeInMillis(long milliseconds) {
		mUTCCalendar.setTimeInMillis(milliseconds);
	}

	/**
	 * This method can be used to return the local time of milliseconds
	 * 
	 * @return the local time of milliseconds
	 */
	public long getLocalTimeInMillis() {
		return this.getLocalCalendar().getTimeInMillis();
	}

	@Override
	public String toString() {
		return toLocalUniversalString();
	}

	public String toUTCString(String formatString) {
		// A new SimpleDateFormat is made on each call. That class is not thread-safe, so it is not
		// shared.
		SimpleDateFormat formatTime = new SimpleDateFormat(formatString);
		formatTime.setTimeZone(TimeZone.getTimeZone(TIMEZONE_UTC));
		return formatTime.format(mUTCCalendar.getTime());
	}

	public String toUTCUniversalString() {
		SimpleDateFormat formatTime = null;
		formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		formatTime.setTimeZone(TimeZone.getTimeZone(TIMEZONE_UTC));
		return formatTime.format(mUTCCalendar.getTime());
	}

	public String toLocalString(String formatString) {
		SimpleDateFormat formatTime = new SimpleDateFormat(formatString);
		formatTime.setTimeZone(TimeZone.getDefault());
		return formatTime.format(mUTCCalendar.getTime());
	}

	public String toLocalUniversalString() {
		SimpleDateFormat formatTime = null;
		// Includes milliseconds. toString returns this form.
		formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");

		formatTime.setTimeZone(TimeZone.getDefault());
		return formatTime.format(mUTCCalendar.getTime());
	}

	/**
	 * 获得UTC当天开始时间一天开始的时间
	 */
	public ClockDateTime getUTCDayStart() {
		return new ClockDateTime(getUTCYear(),
				getUTCMonth(), getUTCDay(), 0, 0, 0, true);
	}

	public ClockDateTime getUTCDayEnd() {
		return new ClockDateTime(getUTCYear(),
				getUTCMonth(), getUTCDay(), 24, 0, 0, true);
	}

	/**
	 * 获得本地当天开始时间一天开始的时间
	 */
	public ClockDateTime getLocalDayStart() {
		// 年月日时间为用户本地时区时间
		return new ClockDateTime(
				getLocalYear(), getLocalMonth(), getLocalDay(), 0, 0,
				0, false);
	}

	// 本地时区时间
	public ClockDateTime getLocalDayEnd() {
		// 年月日时间为用户本地时区时间
		return new ClockDateTime(
				getLocalYear(), getLocalMonth(), getLocalDay(), 24, 0,
				0, false);
	}

	/**
	 * Checks the local year, not the UTC year.
	 */
	public boolean isLeapYear() {
		return ClockTimeUtils.isLeapYear(getLocalYear());
	}

	/**
	 * 判定是否为同一天
	 */
	public boolean isSameDate(ClockDateTime refDate) {
		// Compares local calendar dates, so two instants on the same UTC day can count as
		// different days locally, and the reverse.
		return ((getLocalYear() == refDate.getLocalYear())
				&& (getLocalMonth() == refDate.getLocalMonth()) && (getLocalDay() == refDate
					.getLocalDay()));
	}

	public boolean isEmpty() {
		boolean bEmpty = false;
		bEmpty = (getLocalYear() == 0) && (getLocalMonth() == 0)
				&& (getLocalDay() == 0) && (getLocalHour() == 0)
				&& (getLocalMinute() == 0) && (getLocalSecond() == 0);
		return bEmpty;
	}

	/**
	 * Expects text where the part before 'h' splits on '-' into exactly two fields, with the hour
	 * in the first field. The minutes come from the text after 'h' with 'm' removed. Without a
	 * '-', the offset is zero and a new object with the same instant is returned.
	 */
	public ClockDateTime getMinusAdvacedTime(String advanceTimeStr) {
		int alarmHour = 0;
		int alarmMinute = 0;
		int dateTimeIndex = -1;

		dateTimeIndex = advanceTimeStr.indexOf("-");
		if (dateTimeIndex >= 0) {
			try {
				String[] subRecords = advanceTimeStr.split("h");
				if (subRecords.length > 0) {
					String[] itemRecords = StrUtils.split(subRecords[0], '-');
					if (itemRecords.length == 2) {
						alarmHour = StrUtils.toInt(itemRecords[0], 0);
						alarmMinute = subRecords.length > 1 ? StrUtils.toInt(
								subRecords[1].replace("m", ""), 0) : 0;
					}
				}
			} catch (NumberFormatException exp) {
				System.err.println(exp.getMessage());
			}
		}

		// Worked example: hour 1 and minute 30 give (60 + 30) * 60 * 1000 = 5,400,000 ms. The
		// product is computed in int before widening to long.
		long advanceTimeInMillis = (alarmHour * 60 + alarmMinute) * 60 * 1000;
		return new ClockDateTime(getUTCTimeInMillis() - advanceTimeInMillis);
	}

	public long getDiffSeconds(ClockDateTime comparedTime) {
		return (getUTCTimeInMillis() - comparedTime
				.getUTCTimeInMillis()) / 1000L;
	}
}
