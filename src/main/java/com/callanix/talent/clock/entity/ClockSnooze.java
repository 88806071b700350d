/*
 * Maps snooze durations between their resource labels and milliseconds for 5, 10, 15, 20, 30 and
 * 60 minutes. The 10-minute label is the default, and it is also used for unknown durations.
 */
package com.callanix.talent.clock.entity;

import com.callanix.talent.ZalveDorApp;
import com.zalvedor.R;

import java.util.ArrayList;

public class ClockSnooze {
	public static String getDefaultClockSnooze() {
    	return ZalveDorApp.getStringByResId(R.string.clock_snooze_10_minutes);
    }

	/**
	 * Parses the default label back through the lookup, which gives 10 * 60 * 1000 = 600000 ms
	 * when that label first matches the 10-minute check.
	 */
	public static long getDefaultMillsClockSnooze(){
		return getMillsByClockSnoozeStr(getDefaultClockSnooze());
    }
	
	 /** 获取闹钟贪睡时间列表 **/
    public static ArrayList<String> getClockSnoozeList() {

        ArrayList<String> periodNameList = new ArrayList<String>();

        String[] clockPeriodArray = ZalveDorApp.getContext().getResources()
                .getStringArray(R.array.clock_snooze);

        for (int i = 0; i < clockPeriodArray.length; i++) {
            periodNameList.add(clockPeriodArray[i]);
        }

        return periodNameList;
    }
    
    /**
     * Tests each label for containing the argument, from 5 minutes up to 1 hour, and the first hit
     * wins. An argument found in several labels maps to the earliest of them, and one found in
     * none returns 0.
     */
    public static long getMillsByClockSnoozeStr(String clockSnooze){

    	long aheadSnoozeTimeMinutes = 0;

    	if(ZalveDorApp.getStringByResId(R.string.clock_snooze_5_minutes).contains(clockSnooze)){
    		aheadSnoozeTimeMinutes = 5;
    	}else if(ZalveDorApp.getStringByResId(R.string.clock_snooze_10_minutes).contains(clockSnooze)){
    		aheadSnoozeTimeMinutes = 10;
    	}else if(ZalveDorApp.getStringByResId(R.string.clock_snooze_15_minutes).contains(clockSnooze)){
    		aheadSnoozeTimeMinutes = 15;
    	}else if(ZalveDorApp.getStringByResId(R.string.clock_snooze_20_minutes).contains(clockSnooze)){
    		aheadSnoozeTimeMinutes = 20;
    	}else if(ZalveDorApp.getStringByResId(R.string.clock_snooze_30_minutes).contains(clockSnooze)){
    		aheadSnoozeTimeMinutes = 30;
    	}else if(ZalveDorApp.getStringByResId(R.string.clock_snooze_1_hour).contains(clockSnooze)){
    		aheadSnoozeTimeMinutes = 60;
    	}
    	
    	// 15 minutes gives 15 * 60 * 1000 = 900000 ms.
    	return aheadSnoozeTimeMinutes * 60 * 1000;

    }
    
    
    public static String getClockSnoozeStrByMills(long clockSnoozeMills){
    	
    	// Truncates to whole minutes, so 659,999 ms gives 10 and the 10-minute label; 0, or any
    	// count not listed in the switch, uses the default.
    	int aheadSnoozeTimeMinutes = (int)(clockSnoozeMills / 60 / 1000);
    	String clockSnooze;
    	
    	switch(aheadSnoozeTimeMinutes){
    	case 5:
    		clockSnooze = ZalveDorApp.getStringByResId(R.string.clock_snooze_5_minutes);
    		break;
    	case 10:
    		clockSnooze = ZalveDorApp.getStringByResId(R.string.clock_snooze_10_minutes);
    		break;
    	case 15:
    		clockSnooze = ZalveDorApp.getStringByResId(R.string.clock_snooze_15_minutes);
    		break;
    	case 20:
    		clockSnooze = ZalveDorApp.getStringByResId(R.string.clock_snooze_20_minutes);
    		break;
    	case 30:
    		clockSnooze = ZalveDorApp.getStringByResId(R.string.clock_snooze_30_minutes);
    		break;
    	case 60:
    		clockSnooze = ZalveDorApp.getStringByResId(R.string.clock_snooze_1_hour);;
    		break;
    	default:
    		//设置未知默认为10分钟
    		clockSnooze = getDefaultClockSnooze();
    	}
    	
    	return clockSnooze;
    }

}
