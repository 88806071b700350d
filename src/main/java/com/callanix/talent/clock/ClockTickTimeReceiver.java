/*
 * Handles the repeating tick broadcast. When an intent with the tick action arrives, it asks
 * ClocksManager for the next clock not yet alerted, cancels that clock's system alarm, and starts
 * ClockReceiverService with the clock id under the alert action. Null intents and any other action
 * are ignored.
 */
package com.callanix.talent.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.service.ClockReceiverService;

/**
 * 定时器广播接收者：收到 ELAPSED_REALTIME_WAKEUP 定时广播时，检查下一个未提醒的闹钟并启动闹钟提醒服务。
 */
public class ClockTickTimeReceiver extends BroadcastReceiver {
    public static final String LOG_TAG = "ClockTickTimeReceiver";
    /**
     * onReceive compares this string exactly against the incoming action, so the scheduled tick
     * intent must carry the same value.
     */
    public static final String RECIVER_ACTION_TICK = "com.callanix.talent.clock.ClocksManager.CLOCK_TICK_ACTION";   
    
    /**
     * 1 * 60 * 1000 = 60000 milliseconds, well inside int range.
     */
    public static final int TICK_TIME_INTERVAL = 1 * 60 * 1000; /* 定时时间间隔为1分钟*/
    public static final int TICK_REQUEST_CODE = -99999; /* 定时器广播请求码*/
    
    @Override
    public void onReceive(Context context, Intent intent) {
        MLog.v(LOG_TAG, "ClockTickTimeReceiver 收到 AlarmManager.ELAPSED_REALTIME_WAKEUP!");
        //收到定时广播后检查是否有未提醒的闹钟，如果有则立即触发提醒。
        if (intent != null) {
            String strAction = intent.getAction();
            if (RECIVER_ACTION_TICK.equals(strAction)) {                
                tick(context);
            }
        }
    }
    
    /**
     * Does nothing when getNextUnAlertClock returns null. Otherwise it cancels that clock's
     * pending alarm by its id (the request code scheduling uses) and then hands the same id to ClockReceiverService.
     */
    public void tick(Context context) {
        Clock clock = ClocksManager.getInstance().getNextUnAlertClock();
        if (clock != null) {
            Log.d(LOG_TAG, "ELAPSED_REALTIME_WAKEUP " + clock.toString());
            
            //清理闹钟广播触发的 RTC_WAKEUP 请求
            String action = "com.callanix.talent.clock.ClocksManager.CLOCK_ALERT_ACTION";
            // The alarm is cancelled before the service starts, so the clock is not alerted by
            // both this tick and its own pending alarm.
            ClocksManager.getInstance().removeAlarmFromAndroidSystem(context, clock.getId());
            // 调用闹钟提醒服务
            Intent i = new Intent(ZalveDorApp.getContext(), ClockReceiverService.class);
            // The clock is passed to the service only by its id under this key, together with the
            // action set on the next line.
            i.putExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", clock.getId());
            i.setAction(action);
            ZalveDorApp.getContext().startService(i);
        }
    }

}
