/*
 * Converts reminder lead times between three forms: display labels made of a lead prefix, a number
 * and a unit word; compact config codes made of a number and one unit letter; and millisecond
 * counts. Both parsers scale by fixed unit lengths, counting a month as 30 days and a year as 365.
 * The list builder loads the label array from resources and renders the selected millisecond value
 * back to a label. When that label is absent, it splices it into the list so the picker can show
 * it.
 */
package com.callanix.talent.clock.entity;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.util.ArrayList;

public class ClockAheadTime {
	
	/**
	 * Strips the lead prefix, then tests the unit words in the order minute, hour, day, week,
	 * month, year, and parses what remains as a whole number. A label with 15 and the minute word
	 * becomes 15 * 60 * 1000 = 900000. A label with no unit word yields 0, and leftover text that
	 * is not a plain integer makes Long.parseLong throw NumberFormatException.
	 */
	public static long getAheadTimeMillisByString(String aheadTimeString) {
		long aheadTime = 0L;
		String temp = aheadTimeString.replace("提前", "");
		if (temp.contains("分钟")) {
			aheadTime = Long.parseLong(temp.replace("分钟", "")) * 60 * 1000;
		}
		else if (temp.contains("小时")) {
			aheadTime = Long.parseLong(temp.replace("小时", "")) * 60 * 60 * 1000;
		}
		else if (temp.contains("天")) {
			aheadTime = Long.parseLong(temp.replace("天", "")) * 24 * 60 * 60 * 1000;
		}
		else if (temp.contains("周")) {
			aheadTime = Long.parseLong(temp.replace("周", "")) * 7 * 24 * 60 * 60 * 1000;
		}
		else if (temp.contains("月")) {
			aheadTime = Long.parseLong(temp.replace("月", "")) * 30 * 24 * 60 * 60 * 1000;
		}
		else if(temp.contains("年")) {
			aheadTime = Long.parseLong(temp.replace("年", "")) * 365 * 24 * 60 * 60 * 1000;
		}
		
		return aheadTime;
	}
	
	/**
	 * Picks the largest unit with at least one whole count and drops the remainder, so 5,400,000
	 * ms (90 minutes) gives 5,400,000 / 3,600,000 = 1 and the hours label. Anything under 60,000
	 * ms, including zero or negative values, returns the no-lead label.
	 */
	public static String getAheadTimeStringByMillis(long aheadTimeLong) {
		String mAheadTime = null;
		long s = 1000;
		long m = 60 * s;
		long h = 60 * m;
		long d = 24 * h;
		if(aheadTimeLong / m > 0) {
			if(aheadTimeLong / h > 0) {
				if(aheadTimeLong / d > 0) {
					mAheadTime = getString(R.string.clock_ahead_time_dynamic_days, aheadTimeLong / d);
				}
				else {
					mAheadTime = getString(R.string.clock_ahead_time_dynamic_hours, aheadTimeLong / h);
				}
			}
			else {
				mAheadTime = getString(R.string.clock_ahead_time_dynamic_minutes, aheadTimeLong / m);
			}
		}
		else {
			mAheadTime = getString(R.string.clock_ahead_time_no);
		}
		
		return mAheadTime;
	}
	
	/**
	 * Unit letters used in config codes; the checks are case-sensitive, so m means minutes and M
	 * means months.
	 */
	private static final String CONFIG_AHEAD_TIME_DAY = "d";
	private static final String CONFIG_AHEAD_TIME_HOUR = "h";
	private static final String CONFIG_AHEAD_TIME_MINUTE = "m";
	private static final String CONFIG_AHEAD_TIME_WEEK = "w";
	private static final String CONFIG_AHEAD_TIME_MONTH = "M";
	
	private static final String CONFIG_AHEAD_TIME_YEAR = "y";
	
	/**
	 * Appends to the resource prefix the code with its letter swapped for the unit word, so 15m
	 * becomes the prefix, 15 and the minute word; a code with no known letter returns the prefix
	 * alone.
	 */
	public static String getAheadTimeStrByConfig(String configAheadTime) {
		StringBuffer aheadTime = new StringBuffer(ZalveDorApp.getStringByResId(R.string.clock_ahead_time_txt));
		
		if (configAheadTime.contains(CONFIG_AHEAD_TIME_MINUTE)) {
			aheadTime.append(configAheadTime.replace(CONFIG_AHEAD_TIME_MINUTE, "分钟"));
		}
		else if(configAheadTime.contains(CONFIG_AHEAD_TIME_HOUR)) {
			aheadTime.append(configAheadTime.replace(CONFIG_AHEAD_TIME_HOUR, "小时"));
		}
		else if(configAheadTime.contains(CONFIG_AHEAD_TIME_DAY)) {
			aheadTime.append(configAheadTime.replace(CONFIG_AHEAD_TIME_DAY, "天"));
		}
		else if(configAheadTime.contains(CONFIG_AHEAD_TIME_WEEK)) {
			aheadTime.append(configAheadTime.replace(CONFIG_AHEAD_TIME_WEEK, "周"));
		}
		else if(configAheadTime.contains(CONFIG_AHEAD_TIME_MONTH)) {
			aheadTime.append(configAheadTime.replace(CONFIG_AHEAD_TIME_MONTH, "月"));
		}
		else if(configAheadTime.contains(CONFIG_AHEAD_TIME_YEAR)) {
			aheadTime.append(configAheadTime.replace(CONFIG_AHEAD_TIME_YEAR, "年"));
		}
		
		return aheadTime.toString();
	}

	/**
	 * Uses the same scaling as the label parser but reads config codes, so 2h gives 2 * 3,600,000
	 * = 7,200,000 ms. Empty input, or a code without a known letter, returns 0.
	 */
	public static long getAheadTimeLong(String configAheadTime) {
		long aheadTime = 0L;
		
		if (!StrUtils.isEmpty(configAheadTime)) {
			if(configAheadTime.contains(CONFIG_AHEAD_TIME_MINUTE)) {
				aheadTime = Long.parseLong(configAheadTime.replace(CONFIG_AHEAD_TIME_MINUTE, "")) * 60 * 1000;
			}
			else if(configAheadTime.contains(CONFIG_AHEAD_TIME_HOUR)) {
				aheadTime = Long.parseLong(configAheadTime.replace(CONFIG_AHEAD_TIME_HOUR, "")) * 60 * 60 * 1000;
			}
			else if(configAheadTime.contains(CONFIG_AHEAD_TIME_DAY)) {
				aheadTime = Long.parseLong(configAheadTime.replace(CONFIG_AHEAD_TIME_DAY, "")) * 24 * 60 * 60 * 1000;
			}
			else if(configAheadTime.contains(CONFIG_AHEAD_TIME_WEEK)) {
				aheadTime = Long.parseLong(configAheadTime.replace(CONFIG_AHEAD_TIME_WEEK, "")) * 7 * 24 * 60 * 60 * 1000;
			}
			else if(configAheadTime.contains(CONFIG_AHEAD_TIME_MONTH)) {
				aheadTime = Long.parseLong(configAheadTime.replace(CONFIG_AHEAD_TIME_MONTH, "")) * 30 * 24 * 60 * 60 * 1000;
			}
			else if(configAheadTime.contains(CONFIG_AHEAD_TIME_YEAR)) {
				aheadTime = Long.parseLong(configAheadTime.replace(CONFIG_AHEAD_TIME_YEAR, "")) * 365 * 24 * 60 * 60 * 1000;
			}
		}
		
		return aheadTime;
	}
	
	private static ArrayList<String> getClockAheadTimeStringList(){
		ArrayList<String> typeNameList = new ArrayList<String>();
		
		String[] clockTypeArray = ZalveDorApp.getContext().getResources()
				.getStringArray(R.array.clock_ahead_time);

		for (int i = 0; i < clockTypeArray.length; i++) {
			typeNameList.add(clockTypeArray[i]);
		}
		
		return typeNameList;
		
	}
	
	public static ArrayList<String> getClockAheadTimeStringList(long selectedAheadTime) {
		
		ArrayList<String> typeNameList = getClockAheadTimeStringList();
		boolean isSelectedAheadTimeExist = false;
		
		String selectedAheadTimeStr = getAheadTimeStringByMillis(selectedAheadTime);
		
		for (int i = 0; i < typeNameList.size(); i++) {
			if (typeNameList.get(i).equals(selectedAheadTimeStr)) {
				isSelectedAheadTimeExist = true;
			}
		}
		
		// Adds the selected value only when no entry equals its rendered label. It goes in front
		// of the first entry whose parsed millis is larger. If no entry is larger, it is not added
		// at all.
		if (!isSelectedAheadTimeExist) {
			for (int i = 0; i < typeNameList.size(); i++) {
				long temp = ClockAheadTime.getAheadTimeMillisByString(typeNameList.get(i));
				
				if(temp > selectedAheadTime) {
					typeNameList.add(i, selectedAheadTimeStr);
					break;
				}
			}
		}
		
		return typeNameList;
	}

	public static String getDefaultClockAheadTime() {
		return ZalveDorApp.getStringByResId(R.string.clock_ahead_time_no);
	}
	
	private static String getString(int id) {
		return ZalveDorApp.getStringByResId(id);
	}
	
	private static String getString(int id, long val) {
		return ZalveDorApp.getStringByResId(id, val);
	}
	

}
