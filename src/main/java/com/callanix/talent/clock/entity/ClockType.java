/*
 * Supplies clock type names from app resources: one default name from a single string resource,
 * and the full list copied in resource order from the clock_type string array.
 */
package com.callanix.talent.clock.entity;

import com.callanix.talent.ZalveDorApp;
import com.zalvedor.R;

import java.util.ArrayList;

/**
 * 闹钟类型实体类
 */
public class ClockType {

	/**获取默认闹钟类型名称**/
	public static String getDefaultClockTypeName() {
		return ZalveDorApp.getStringByResId(R.string.clock_type_normal);
	}
	
	/**获取闹钟类型名称数组**/
	public static ArrayList<String> getClockTypeNameArray() {
		// Each call builds a new list, so a caller may change it without affecting later calls.
		ArrayList<String> typeNameList = new ArrayList<>();
		String[] clockTypeArray = ZalveDorApp.getContext().getResources().getStringArray(R.array.clock_type);
		for (int i = 0; i < clockTypeArray.length; i++) {
			typeNameList.add(clockTypeArray[i]);
		}
		return typeNameList;
	}
}
