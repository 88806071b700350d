/*
 * Keeps the floating window up for as long as the service runs: each start adds the window if it
 * is not already showing and restarts a main-thread loop that refreshes it about once a second.
 * Destroying the service stops the loop and closes the window. START_STICKY asks the system to
 * restart the service if it is killed.
 */
package com.callanix.talent.view.floatview;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.callanix.talent.common.utils.MLog;

/**
 * 悬浮窗服务：运行时显示悬浮图标，并约每秒在主线程刷新一次悬浮窗
 * （FloatViewSecond 靠这次刷新在 5 秒无操作后自动收起）；停止时关闭悬浮窗。
 */
public class FloatWindowService extends Service {
    public static final String LOG_TAG = "FloatWindowService";

    private static final long REFRESH_INTERVAL_MILLIS = 1000;

    /**
     * Bound to the main looper, so each refresh runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            FloatViewMonitorManager.refresh();
            // Reposts itself, making an endless loop that only onDestroy's removeCallbacks stops.
            mHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MLog.v(LOG_TAG, "FloatWindowService.onStartCommand()");
        // 已经显示时再次启动不重复添加窗口
        if (!FloatViewMonitorManager.isWindowShowing()) {
            FloatViewMonitorManager.createFirstView(getApplicationContext());
        }
        // Clearing any pending refresh before posting keeps one loop running when the service is
        // started again.
        mHandler.removeCallbacks(mRefreshRunnable);
        mHandler.postDelayed(mRefreshRunnable, REFRESH_INTERVAL_MILLIS);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        MLog.v(LOG_TAG, "FloatWindowService.onDestroy()");
        mHandler.removeCallbacks(mRefreshRunnable);
        FloatViewMonitorManager.closeFloatView(getApplicationContext());
        super.onDestroy();
    }
}
