/*
 * Reads the clock_title string array from the application's resources and copies it, in resource
 * order, into a new ArrayList that each call builds afresh.
 */
package com.callanix.talent.clock.entity;

import com.callanix.talent.ZalveDorApp;
import com.zalvedor.R;

import java.util.ArrayList;

/**
 * 闹钟标题实体
 */
public class ClockTitle {

	public static ArrayList<String> getClockTitleList() {
		ArrayList<String> periodTitleList = new ArrayList<>();
		String[] clockPeriodArray = ZalveDorApp.getContext().getResources().getStringArray(R.array.clock_title);
		for (int i = 0; i < clockPeriodArray.length; i++) {
			periodTitleList.add(clockPeriodArray[i]);
		}
		return periodTitleList;
	}
	
}
