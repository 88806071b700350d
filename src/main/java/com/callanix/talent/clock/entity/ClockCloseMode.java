/*
 * Maps the alarm close modes between their resource labels and millisecond delays: the normal mode
 * is 0, and the shake modes are 5, 10 or 15 seconds. Labels become millis by text lookup, and
 * millis turn back into labels by whole seconds, with the normal label as the fallback.
 */
package com.callanix.talent.clock.entity;

import com.callanix.talent.ZalveDorApp;
import com.zalvedor.R;

import java.util.ArrayList;

public class ClockCloseMode {
	
	private final static int MILLS_ONE_SECONDS = 1 * 1000; // 1 seconds in mills
	
	public static String getDefaultClockCloseMode() {
    	return ZalveDorApp.getStringByResId(R.string.clock_close_clock_normal_mode);
    }

	public static long getDefaultMillsClockCloseMode(){
		return getMillsByClockCloseModeStr(getDefaultClockCloseMode());
    }
	
	 /** 获取闹钟关闭模式列表 **/
    public static ArrayList<String> getClockCloseModeList() {

        ArrayList<String> periodNameList = new ArrayList<String>();

        String[] clockPeriodArray = ZalveDorApp.getContext().getResources()
                .getStringArray(R.array.clock_close_mode);

        for (int i = 0; i < clockPeriodArray.length; i++) {
            periodNameList.add(clockPeriodArray[i]);
        }

        return periodNameList;
    }
    
    /**
     * Tests each resource label for containing the argument, in the order normal, 5, 10, 15; the
     * first hit wins. An argument found in no label gives 0, the same as normal mode.
     */
    public static long getMillsByClockCloseModeStr(String clockCloseMode){

    	long aheadCloseModeTimeSeconds = 0;

    	if(ZalveDorApp.getStringByResId(R.string.clock_close_clock_normal_mode).contains(clockCloseMode)){
    		aheadCloseModeTimeSeconds = 0;
    	}else if(ZalveDorApp.getStringByResId(R.string.clock_close_clock_shake_mode_5_seconds).contains(clockCloseMode)){
    		aheadCloseModeTimeSeconds = 5;
    	}else if(ZalveDorApp.getStringByResId(R.string.clock_close_clock_shake_mode_10_seconds).contains(clockCloseMode)){
    		aheadCloseModeTimeSeconds = 10;
    	}else if(ZalveDorApp.getStringByResId(R.string.clock_close_clock_shake_mode_15_seconds).contains(clockCloseMode)){
    		aheadCloseModeTimeSeconds = 15;
     	}
    	
    	// 5 seconds gives 5 * 1000 = 5000 ms.
    	return aheadCloseModeTimeSeconds * MILLS_ONE_SECONDS;

    }
    
    
    public static String getClockCloseModeStrByMills(long clockCloseModeMills){
    	
    	// Integer division truncates, so 5999 ms gives 5 and the 5-second label; any count other
    	// than 0, 5, 10 or 15 falls to the default label.
    	int aheadCloseModeTimeSeconds = (int)(clockCloseModeMills / MILLS_ONE_SECONDS);
    	String clockCloseMode;
    	
    	switch(aheadCloseModeTimeSeconds){
    	case 0:
    		clockCloseMode = ZalveDorApp.getStringByResId(R.string.clock_close_clock_normal_mode);
    		break;
    	case 5:
    		clockCloseMode = ZalveDorApp.getStringByResId(R.string.clock_close_clock_shake_mode_5_seconds);
    		break;
    	case 10:
    		clockCloseMode = ZalveDorApp.getStringByResId(R.string.clock_close_clock_shake_mode_10_seconds);
    		break;
    	case 15:
    		clockCloseMode = ZalveDorApp.getStringByResId(R.string.clock_close_clock_shake_mode_15_seconds);
    		break;
    	default:
    		clockCloseMode = getDefaultClockCloseMode();
    		break;
    	}
    	
    	return clockCloseMode;
    }
    	
}
