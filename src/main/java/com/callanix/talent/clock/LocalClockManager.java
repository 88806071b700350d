/*
 * Imports the device's stock alarm clock entries into the app. It queries the system alarm content
 * provider, turns each row into a Clock and drops past one-off alarms. It then creates a clock
 * group with a localized name and hands the list to ClocksManager under that group. A
 * shared-preferences flag records that the import ran, and isLoaded lets callers check it. The
 * list lives here only between loading and the hand-off.
 */
package com.callanix.talent.clock;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockCycleType;
import com.callanix.talent.clock.entity.ClockGroup;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.common.database.ClockGroupDbUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalClockManager {
    
    private static final String LOG_TAG = LocalClockManager.class.getSimpleName();

    private static final String LOCAL_CLOCK_LOADED = "com.callanix.talent.clock.LocalClockManager.LOCAL_CLOCK_LOADED";
    
    private static final String DATA = "com.callanix.talent.clock.LocalClockManager.DATA";
    
    /**
     * Created lazily on the first getInstatnce call and reused after that.
     */
    private static LocalClockManager mInstance;
    
    /**
     * Null until loadSaveLocalClocks runs, so clear must not be called before it; every load
     * replaces it with a new copy-on-write list.
     */
    private List<Clock> mClockList;
    
    private LocalClockManager() {
        
    }
    
    public static LocalClockManager getInstatnce() {
        if (mInstance == null) {
            mInstance = new LocalClockManager();
        }
        return mInstance;
    }
    
    /**
     * The loaded flag is saved right after the query whether or not any row was read or the query
     * threw, because loadAlarmClocks swallows its exceptions. The group and the hand-off happen
     * only when at least one clock survived.
     */
    public void loadSaveLocalClocks() {
        mClockList = new CopyOnWriteArrayList<Clock>();
        loadAlarmClocks();
        saveLoadedStatus();
        if (mClockList != null && !mClockList.isEmpty()) {
            String localClockGroupName = ZalveDorApp.getStringByResId(R.string.main_activity_local_clock_group_name);
            
            ClockGroup clockGroup = new ClockGroup(localClockGroupName);
            ClockGroupDbUtils.getInstance(ZalveDorApp.getContext()).addClockGoup(clockGroup);
            
            ClocksManager.getInstance().addClockList(ZalveDorApp.getContext(), mClockList, localClockGroupName, true);
            
            // Cleared once handed off; nothing in this class reads the list after this point.
            clear();
        }
    }
    
    private static final String LOCAL_ALARM_MESSAGE = "message";
    private static final String LOCAL_ALARM_TIME = "alarmtime";
    private static final String LOCAL_ALARM_HOUR = "hour";
    private static final String LOCAL_ALARM_MINUTES = "minutes";
    private static final String LOCAL_ALARM_ENABLED = "enabled";
    private static final String LOCAL_ALARM_VIBRATE = "vibrate";
    private static final String LOCAL_ALARM_DAYSOFWEEK = "daysofweek";
    
    private void loadAlarmClocks() {
        Cursor cursor = null;
        try {
            int version = Build.VERSION.SDK_INT;
            // Picks the provider by platform level: API 9 and above uses the deskclock alarm URI,
            // and older releases use the alarmclock one.
            String strAlarmAuthority = version >= 9 ? "content://com.android.deskclock/alarm" : "content://com.android.alarmclock/alarm";

            Uri uri = Uri.parse(strAlarmAuthority);
            // A null projection and selection read every column of every row. If the provider is
            // not found, the cursor is null and the loop is skipped.
            cursor = ZalveDorApp.getContext().getContentResolver().query(
                    uri, null, null, null, null);
            if (cursor != null) {
                Log.i(LOG_TAG, "no of records are" + cursor.getCount());
                Log.i(LOG_TAG, "no of columns are" + cursor.getColumnCount());
                
                // Offset added to each kept clock's request code. It is counted only for clocks
                // that pass the overdue filter.
                int requestCodeInc = 0;
                while (cursor.moveToNext()) {
                    Clock clock = generateClockForAlarm(cursor);
                    if (clock != null) {
                        // 跳过已过期且不重复的闹钟
                        if (clock.isOverDue() && 
                                (StrUtils.isEmpty(clock.getCycleType()) || 
                                        ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat).equals(clock.getCycleType()))
                                ) {
                            continue;
                        }
                        // Post-increment: if three kept clocks each start with base code B, they
                        // get B, B+1 and B+2, which keeps their request codes distinct.
                        clock.setBroadcastRequestCode(clock.getBroadcastRequestCode() + requestCodeInc++);
                        clock.setClockIconKey("zidingyinaozhong");
                        HashMap<String, String> um_clockSysTip = new HashMap<String, String>();
                        um_clockSysTip.put("系统闹钟:", clock.getClockName());
                        // Reports each imported clock's name to ClockEventManager under a fixed
                        // label before the clock is kept.
                        ClockEventManager.getInstatnce().UmEventAddClockFromSys(um_clockSysTip);
                        mClockList.add(clock);
                    }
                }
            }
        } catch (Exception exc) {
            // Any failure, including one partway through the rows, is only logged. Clocks already
            // added stay in the list, and the finally block closes the cursor.
            Log.e(LOG_TAG, "getAlarmClockInfoList", exc);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }
    
    public void clear() {
        mClockList.clear();
    }
    
    /**
     * Reads the flag written by saveLoadedStatus; it stays false until the first import has run.
     */
    public boolean isLoaded() {        
        SharedPreferences pref = ZalveDorApp.getContext().getSharedPreferences(DATA, 0);
        return pref.getBoolean(LOCAL_CLOCK_LOADED, false);
    }
    
    private void saveLoadedStatus() {
        SharedPreferences settings = ZalveDorApp.getContext().getSharedPreferences(DATA, 0);
        SharedPreferences.Editor editor = settings.edit();        
        editor.putBoolean(LOCAL_CLOCK_LOADED, true);        
        // commit writes synchronously, so a later isLoaded sees the flag at once.
        editor.commit();
    }
    
    /**
     * Day bits of the provider's days-of-week mask, Monday in bit 0 through Sunday in bit 6; for
     * example, LOCAL_ALARM_SU is 64.
     */
    public static final int LOCAL_ALARM_MO = Integer.parseInt("0000001", 2);
    public static final int LOCAL_ALARM_TU = Integer.parseInt("0000010", 2);
    public static final int LOCAL_ALARM_WE = Integer.parseInt("0000100", 2);
    public static final int LOCAL_ALARM_TH = Integer.parseInt("0001000", 2);
    public static final int LOCAL_ALARM_FR = Integer.parseInt("0010000", 2);
    public static final int LOCAL_ALARM_SA = Integer.parseInt("0100000", 2);
    public static final int LOCAL_ALARM_SU = Integer.parseInt("1000000", 2);
    /**
     * Returns null as soon as any required column is absent, discarding the partly filled Clock.
     * The hour and minutes columns are looked up only when alarmtime is not positive.
     */
    private Clock generateClockForAlarm(Cursor cursor) {
        int index = -1;
        Clock clock = new Clock();

        index = cursor.getColumnIndex(LOCAL_ALARM_MESSAGE);
        if (index == -1) {
            return null;
        }
        String strName = cursor.getString(index);
        if (StrUtils.isEmpty(strName)) {
            clock.setClockName(ZalveDorApp.getStringByResId(R.string.main_activity_local_clock_default_name));
        } else if (strName.length() > 15) {
            clock.setClockName(strName.substring(0, 15));
        } else {
            clock.setClockName(strName);
        }
        
        index = cursor.getColumnIndex(LOCAL_ALARM_TIME);
        if (index == -1) {
            return null;
        }
        long triggerTime = cursor.getLong(index);
        // A positive alarmtime is used as the trigger time itself. Otherwise the clock is set for
        // today at the stored hour and minute, with seconds at 0.
        if (triggerTime > 0) {
            ClockDateTime dtTime = new ClockDateTime(triggerTime);
            clock.setClockTime(dtTime);
        } else {
            index = cursor.getColumnIndex(LOCAL_ALARM_HOUR);
            if (index == -1) {
                return null;
            }
            int hour = cursor.getInt(index);
            index = cursor.getColumnIndex(LOCAL_ALARM_MINUTES);
            if (index == -1) {
                return null;
            }
            int minute = cursor.getInt(index);
            
            ClockDateTime nowTime = new ClockDateTime();
            ClockDateTime alarmTime = new ClockDateTime(
                    nowTime.getLocalYear(), nowTime.getLocalMonth(), nowTime.getLocalDay(), 
                    hour, minute, 0, false);

            clock.setClockTime(alarmTime);
        }

        // Every imported clock gets the app's default sound, since the provider row's sound is not
        // read.
        clock.setClockSoundFileName(ClockSounds.getDefaultSoundName());
        
        index = cursor.getColumnIndex(LOCAL_ALARM_VIBRATE);
        if (index == -1) {
            return null;
        }
        int vibrstor = cursor.getInt(index);
        // Only a stored 1 turns vibration on; 0 or any other value leaves it off.
        if (vibrstor == 1) {
            clock.setVibrator(true);
        } else {
            clock.setVibrator(false);
        }
        
        index = cursor.getColumnIndex(LOCAL_ALARM_ENABLED);
        if (index == -1) {
            return null;
        }
        
        int enabled = cursor.getInt(index);
        // Same rule as vibrate: only a stored 1 means enabled.
        if (enabled == 1) {
            clock.setClockEnabled(true);
        } else {
            clock.setClockEnabled(false);
        }

        index = cursor.getColumnIndex(LOCAL_ALARM_DAYSOFWEEK);
        if (index == -1) {
            return null;
        }

        int daysOfWeek = cursor.getInt(index);
        setAlarmWeekDay(clock, daysOfWeek);

        return clock;
    }
    
    /**
     * Turns the bit mask into a dash-joined list of day numbers in ascending order, Monday as 1
     * through Sunday as 7. It then picks the cycle type from how many bits are set.
     */
    private void setAlarmWeekDay(Clock clock, int daysOfWeek) {
        int WeekDayCount = 0;
        StringBuilder sbWeeks = new StringBuilder();
        if ((LOCAL_ALARM_MO & daysOfWeek) == LOCAL_ALARM_MO) {
            // A dash goes before every day except the first, so the string never starts or ends
            // with one.
            if (sbWeeks.length() != 0) {
                sbWeeks.append("-");
            }
            sbWeeks.append(1);
            WeekDayCount++;
        }
        
        if ((LOCAL_ALARM_TU & daysOfWeek) == LOCAL_ALARM_TU) {
            if (sbWeeks.length() != 0) {
                sbWeeks.append("-");
            }
            sbWeeks.append(2);
            WeekDayCount++;
        }
        
        if ((LOCAL_ALARM_WE & daysOfWeek) == LOCAL_ALARM_WE) {
            if (sbWeeks.length() != 0) {
                sbWeeks.append("-");
            }
            sbWeeks.append(3);
            WeekDayCount++;
        }
        
        if ((LOCAL_ALARM_TH & daysOfWeek) == LOCAL_ALARM_TH) {
            if (sbWeeks.length() != 0) {
                sbWeeks.append("-");
            }
            sbWeeks.append(4);
            WeekDayCount++;
        }
        
        if ((LOCAL_ALARM_FR & daysOfWeek) == LOCAL_ALARM_FR) {
            if (sbWeeks.length() != 0) {
                sbWeeks.append("-");
            }
            sbWeeks.append(5);
            WeekDayCount++;
        }
        
        if ((LOCAL_ALARM_SA & daysOfWeek) == LOCAL_ALARM_SA) {
            if (sbWeeks.length() != 0) {
                sbWeeks.append("-");
            }
            sbWeeks.append(6);
            WeekDayCount++;
        }
        
        if ((LOCAL_ALARM_SU & daysOfWeek) == LOCAL_ALARM_SU) {
            if (sbWeeks.length() != 0) {
                sbWeeks.append("-");
            }
            sbWeeks.append(7);
            WeekDayCount++;
        }

        // Example: mask 21 (binary 0010101) sets Monday, Wednesday and Friday, a count of 3, so
        // the cycle is customize with days 1-3-5. Mask 4 gives weekly with day 3. All seven bits
        // give daily with no day list, and mask 0 sets neither a cycle type nor days.
        if (WeekDayCount == 7) {
            clock.setCycleType(ClockCycleType.getDisplayCycleString("daily"));
        } else if (WeekDayCount == 1) {
            clock.setCycleType(ClockCycleType.getDisplayCycleString("weekly"));
            clock.setTriggerDaysOfCycle(sbWeeks.toString());
        } else if (WeekDayCount > 1 && WeekDayCount < 7){
            clock.setCycleType(ClockCycleType.getDisplayCycleString("customize"));
            clock.setTriggerDaysOfCycle(sbWeeks.toString());
        }
    }
}
