/*
 * Each start spawns its own thread, so several requests can reset clocks at the same time. Each
 * thread stops only its own start id, and the service ends only when the most recent start id is
 * stopped.
 */
package com.callanix.talent.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.common.utils.MLog;

/**
 * 重新设置所有闹钟的服务：在后台线程中调用 ClocksManager.reSetAllClocks，
 * 原因（如 "no_alert_detect_appstart"）由 INTENT_KEY_RESET_CLOCK_REASON 传入，用于统计未响的闹钟。
 */
public class ResetAllClocksService extends Service {
    public static final String LOG_TAG = "ResetAllClocksService";

    public static final String INTENT_KEY_RESET_CLOCK_REASON = "INTENT_KEY_RESET_CLOCK_REASON";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent is accepted and gives a null reason.
        final String reason = intent == null ? null : intent.getStringExtra(INTENT_KEY_RESET_CLOCK_REASON);
        MLog.v(LOG_TAG, "Reset all clocks, reason: " + reason);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The reset runs off the main thread, so onStartCommand returns at once.
                ClocksManager.getInstance().reSetAllClocks(getApplicationContext(), reason);
                stopSelf(startId);
            }
        }).start();

        return START_NOT_STICKY;
    }
}
