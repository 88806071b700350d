/*
 * Converts between the two notification mode labels shown to users, ring and status bar, and the
 * stored values clock and nbar, with clock as the default.
 */
package com.callanix.talent.clock.entity;

import com.callanix.talent.ZalveDorApp;
import com.zalvedor.R;

import java.util.ArrayList;

public class ClockNotificationMode {
	public static ArrayList<String> getNotificationModes(){
		ArrayList<String> list = new ArrayList<String>();
		
		list.add(ZalveDorApp.getContext().getString(R.string.clock_notification_mode_ring));
		list.add(ZalveDorApp.getContext().getString(R.string.clock_notification_mode_status_bar));
		
		return list;
	}
	
	public static final String NOTIFICATION_MODE_CLOCK = "clock";
	public static final String NOTIFICATION_MODE_NBAR = "nbar";
	
	/**
	 * Only an exact match with the status bar label yields nbar, and every other label falls back
	 * to clock. The argument must not be null, because equals is called on it.
	 */
	public static String getModeByString(String modeStr){
		String mode = NOTIFICATION_MODE_CLOCK;
		
		if(modeStr.equals(ZalveDorApp.getContext().getString(R.string.clock_notification_mode_status_bar))){
			mode = NOTIFICATION_MODE_NBAR;
		}
		
		return mode;
	}
	
	/**
	 * Reverse lookup: any value other than nbar gives the ring label.
	 */
	public static String getModeStrByVal(String modeVal){
		String modeStr = ZalveDorApp.getContext().getString(R.string.clock_notification_mode_ring);
		
		if(modeVal.equals(NOTIFICATION_MODE_NBAR)){
			modeStr = ZalveDorApp.getContext().getString(R.string.clock_notification_mode_status_bar);
		}
		
		
		return modeStr;
	}
	
	public static String getDefaultMode(){
		return NOTIFICATION_MODE_CLOCK;
	}
}
