/*
 * A started, unbound service that asks to be recreated after being killed and starts
 * ClockNotificationService in two cases. A start intent carrying this service's restart action
 * starts that service plainly. Destruction starts it with the restart action of
 * ClockNotificationService set.
 */
package com.callanix.talent.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.utils.MLog;

public class ClockCheckAliveService extends Service {

    public static final String INTENT_ACTION_CHECK_ALIVE_RESTART =
            "com.callanix.talent.service.ClockCheckAliveService.INTENT_ACTION_CHECK_ALIVE_RESTART";
    public static final String LOG_TAG = "ClockKeepAliveService2";

    @Override
    public void onCreate() {
        super.onCreate();
        MLog.v(LOG_TAG, "ClockKeepAliveService2.onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MLog.v(LOG_TAG, "ClockKeepAliveService2.onStartCommand()");
        // After a START_STICKY restart the system may deliver a null intent, so the action is
        // checked only when an intent is present.
        if (intent != null) {
            if (INTENT_ACTION_CHECK_ALIVE_RESTART.equals(intent.getAction())) {
                startNotificationService(false);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        MLog.v(LOG_TAG, "ClockKeepAliveService2.onDestroy");
        // Runs before super.onDestroy() so that ClockNotificationService is started while this
        // service is still shutting down.
        startNotificationService(true);
        super.onDestroy();
    }

    private void startNotificationService(boolean needRestartCheckAliveService) {
        Intent intent = new Intent(ZalveDorApp.getContext(), ClockNotificationService.class);
        if (needRestartCheckAliveService) {
            intent.setAction("com.callanix.talent.service.ClockNotificationService.INTENT_ACTION_RESTART");
        }
        ZalveDorApp.getContext().startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only ever started.
        return null;
    }
}
