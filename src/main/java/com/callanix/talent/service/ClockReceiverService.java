/*
 * Each start command handles one clock id and then re-arms a single delayed runnable on the main
 * looper. That runnable releases the screen wake lock and stops the service, so a burst of due
 * clocks keeps the lock until one minute after the last one. The clock's notification mode chooses
 * the path. The ringing path hands the id on to ClockKlaxonService and ClockAlertActivity. The
 * status-bar path posts its own notice and marks the clock done at once. onDestroy removes the
 * pending runnable and releases the lock itself, so the lock is also given up when the system
 * stops the service early.
 */
package com.callanix.talent.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.ClockKlaxonService;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.DeviceScreenLock;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockNotificationMode;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.alert.ClockAlertActivity;
import com.callanix.talent.view.detail.ClockShowActivity;
import com.callanix.talent.view.main.MainScreenUIHandler;
import com.zalvedor.R;

/**
 * 闹钟到点的处理服务：由 ClockReceiver、ClockTickTimeReceiver 和 ClocksManager.reSetAllClocks
 * 以 CLOCK_ALERT_ACTION 及闹钟 id（KEY_CLOCK_BROADCAST_REQUEST_CODE）启动。
 * 点亮屏幕后，按闹钟的提醒方式启动响铃服务与响铃页面，或在状态栏发一条提醒。
 */
public class ClockReceiverService extends Service {
    public static final String LOG_TAG = "ClockReceiverService";

    /**
     * 点亮屏幕的唤醒锁保持的时间，之后释放并结束服务。
     */
    private static final long WAKE_LOCK_HOLD_MILLIS = 60 * 1000;

    /**
     * Bound to the main looper so the release runs on the main thread, the same thread as the
     * service callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Plain stopSelf ends the service however many start requests arrived, so the delay is
     * restarted on every command rather than counted.
     */
    private Runnable mReleaseRunnable = new Runnable() {
        @Override
        public void run() {
            DeviceScreenLock.releaseWakeLock();
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ClocksManager.CLOCK_ALERT_ACTION.equals(intent.getAction())) {
            // -1 marks a missing extra and is passed to the lookup like any other id.
            int requestCode = intent.getIntExtra(Clock.KEY_CLOCK_BROADCAST_REQUEST_CODE, -1);
            MLog.v(LOG_TAG, "Clock due, request code: " + requestCode);
            alertClock(requestCode);
        } else {
            MLog.e(LOG_TAG, "Received incorrect intent.");
        }

        // Removing first keeps only one release pending. Without it, an earlier runnable would
        // fire one minute after the first clock and cut short the wake lock of a later one.
        mHandler.removeCallbacks(mReleaseRunnable);
        mHandler.postDelayed(mReleaseRunnable, WAKE_LOCK_HOLD_MILLIS);
        // The service is not recreated after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mReleaseRunnable);
        DeviceScreenLock.releaseWakeLock();
        super.onDestroy();
    }

    /**
     * 找到闹钟并点亮屏幕；响铃方式启动 ClockKlaxonService 和 ClockAlertActivity，
     * 状态栏方式发出提醒并把闹钟记为已响。
     */
    private void alertClock(int requestCode) {
        Clock clock = ClocksManager.getInstance().getClockById(requestCode);
        // A missing clock returns before the wake lock is taken, but onStartCommand still
        // schedules the release.
        if (clock == null) {
            MLog.e(LOG_TAG, "Can not find the clock: " + requestCode);
            ClockEventManager.getInstatnce().UmEvent("receive_system_incorrect_clock", "原因", "数据库找不到闹钟");
            return;
        }

        // The lock is taken before any notice or ringing starts, so the screen is on when the
        // alert appears.
        DeviceScreenLock.acquireWakeLock();

        // equals is called on the constant, so a clock whose mode is null takes the ringing path.
        if (ClockNotificationMode.NOTIFICATION_MODE_NBAR.equals(clock.getNotificationMode())) {
            showClockNotice(clock);
            // The status-bar path marks the clock done right after posting. It then refreshes the
            // main list so the list shows the new state.
            ClocksManager.getInstance().doneClock(clock, true);
            MainScreenUIHandler.getInstance().refreshMainScreenClocksList();
        } else {
            Intent klaxonIntent = new Intent(this, ClockKlaxonService.class);
            klaxonIntent.putExtra(Clock.KEY_CLOCK_BROADCAST_REQUEST_CODE, requestCode);
            startService(klaxonIntent);

            Intent alertIntent = new Intent(this, ClockAlertActivity.class);
            // This flag is required because a Service has no task of its own to start an activity
            // into.
            alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alertIntent.putExtra(Clock.KEY_CLOCK_BROADCAST_REQUEST_CODE, requestCode);
            startActivity(alertIntent);
        }
    }

    /**
     * 状态栏提醒：标题为闹钟名，内容为响铃时间和备注，点击打开闹钟详情。
     */
    private void showClockNotice(Clock clock) {
        StringBuilder text = new StringBuilder();
        // For example, hour string 07, minute string 05 and note Gym give the text "07:05  Gym"
        // with two spaces. A note that is a URL is left out, so only the time shows.
        text.append(clock.getClockAlertTime().getLocalHourStr()).append(":")
                .append(clock.getClockAlertTime().getLocalMinuteStr());
        if (!StrUtils.isEmpty(clock.getClockNote()) && !clock.isClockNoteURL()) {
            text.append("  ").append(clock.getClockNote());
        }

        Intent detailIntent = new Intent(this, ClockShowActivity.class);
        detailIntent.putExtra(ClockShowActivity.KEY_CLOCK_UU_ID, clock.id);
        // Using the clock id as the request code gives each clock its own PendingIntent. With one
        // shared code, FLAG_UPDATE_CURRENT would overwrite the extras of another clock's notice.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, clock.id, detailIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // DEFAULT_ALL uses the default sound, vibration and lights. Auto-cancel removes the notice
        // once it is tapped.
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.app_icon_notification)
                .setTicker(clock.getClockName())
                .setContentTitle(clock.getClockName())
                .setContentText(text.toString())
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .build();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 以标签区分，不与常驻通知的 id 冲突
        manager.notify(LOG_TAG, clock.id, notification);
    }
}
