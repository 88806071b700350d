/*
 * Each start command redraws or clears the next-clock notification and re-arms the repeating tick
 * broadcast. Creating the service also starts the companion service, and destroying it starts the
 * companion with that service's restart action. Returning START_STICKY asks the system to recreate
 * the service after it is killed; a recreation of that kind can deliver a null intent.
 */
package com.callanix.talent.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.callanix.talent.clock.ClockTickTimeReceiver;
import com.callanix.talent.common.utils.MLog;

/**
 * 常驻服务：ZalveDorApp 的闹钟每 60 秒唤醒一次，每次刷新状态栏通知，并设置 ClockTickTimeReceiver
 * 的每分钟定时广播，以便补响错过的闹钟。与 ClockCheckAliveService 成对，任一方被停止时由另一方重新启动。
 */
public class ClockNotificationService extends Service {
    public static final String LOG_TAG = "ClockNotificationService";

    /**
     * ClockCheckAliveService 被销毁时以此 action 启动本服务，要求把它重新启动。
     */
    public static final String INTENT_ACTION_RESTART =
            "com.callanix.talent.service.ClockNotificationService.INTENT_ACTION_RESTART";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MLog.v(LOG_TAG, "ClockNotificationService.onCreate()");
        // Starting the companion here means both services are running once this one is created.
        startService(new Intent(this, ClockCheckAliveService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MLog.v(LOG_TAG, "ClockNotificationService.onStartCommand()");
        // The intent is null when the system recreates a sticky service, so the null check must
        // come before reading the action. Calling startService on a companion that is already
        // running only delivers another onStartCommand to it.
        if (intent != null && INTENT_ACTION_RESTART.equals(intent.getAction())) {
            startService(new Intent(this, ClockCheckAliveService.class));
        }

        // This runs on every start command, so each restart or wake-up refreshes the notification
        // and replaces the tick alarm.
        NotificationUtils.onOffNotification();
        scheduleTick();

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        MLog.v(LOG_TAG, "ClockNotificationService.onDestroy()");
        Intent intent = new Intent(this, ClockCheckAliveService.class);
        // The action tells the companion that this service is going away, so it can start this one
        // again.
        intent.setAction(ClockCheckAliveService.INTENT_ACTION_CHECK_ALIVE_RESTART);
        startService(intent);
        super.onDestroy();
    }

    /**
     * 设置检查未响闹钟的定时广播：立即一次，之后每 TICK_TIME_INTERVAL 一次。
     * 同一请求码和 action 的广播每次都被替换，不会叠加。
     */
    private void scheduleTick() {
        Intent intent = new Intent(this, ClockTickTimeReceiver.class);
        intent.setAction(ClockTickTimeReceiver.RECIVER_ACTION_TICK);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                ClockTickTimeReceiver.TICK_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first trigger time is the current elapsed realtime, so the tick fires at once.
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device,
        // so changes to the wall clock do not shift the schedule.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                ClockTickTimeReceiver.TICK_TIME_INTERVAL, pendingIntent);
    }
}
