/*
 * Both public entry points read the preference on each call. onOffNotification shows or cancels
 * the notification. refreshNotification also updates the home-screen widget but never cancels.
 * showNotification rebuilds the whole notification under a fixed id, so each call replaces the
 * previous one rather than adding another. All system access goes through the application context
 * from ZalveDorApp, so callers pass no context.
 */
package com.callanix.talent.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.datetime.ClockTimeUtils;
import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.view.main.ZalveDorMainActivity;
import com.callanix.talent.view.widget.WidgetRefreshUtils;
import com.zalvedor.R;

/**
 * 状态栏常驻通知：显示下一个将响的闹钟，是否显示由 CommonSharePreference.isNotificationOn() 决定。
 */
public class NotificationUtils {

    /**
     * Show and cancel share this fixed id. ClockReceiverService posts its notices with a tag, so
     * they never replace this one.
     */
    public static final int NOTIFICATION_ID_NEXT_CLOCK = 1;

    /**
     * 按设置显示或取消常驻通知。
     */
    public static void onOffNotification() {
        if (CommonSharePreference.isNotificationOn()) {
            showNotification();
        } else {
            getNotificationManager().cancel(NOTIFICATION_ID_NEXT_CLOCK);
        }
    }

    /**
     * 闹钟变化后刷新桌面小部件，并重画常驻通知（通知关闭时不画）。
     */
    public static void refreshNotification() {
        WidgetRefreshUtils.refreshWidget();
        // When the setting is off, this method only skips the redraw; cancelling is left to
        // onOffNotification.
        if (CommonSharePreference.isNotificationOn()) {
            showNotification();
        }
    }

    private static void showNotification() {
        Context context = ZalveDorApp.getContext();

        // Custom layout whose text view carries the next-clock line.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        views.setTextViewText(R.id.notification_next_clock_info, getNextClockInfo());

        Intent intent = new Intent(context, ZalveDorMainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens the main
        // screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Ongoing keeps the user from swiping the notification away; only cancel removes it.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.app_icon_notification)
                .setContentTitle(context.getString(R.string.app_service_name_notification))
                .setContent(views)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();

        getNotificationManager().notify(NOTIFICATION_ID_NEXT_CLOCK, notification);
    }

    /**
     * 例如 "明天 07:00 起床"；没有开启的闹钟时为服务名。
     */
    private static String getNextClockInfo() {
        Clock clock = ClocksManager.getInstance().getNextEnabledClock();
        // With no enabled clock, the line falls back to the same service name used as the title.
        if (clock == null) {
            return ZalveDorApp.getStringByResId(R.string.app_service_name_notification);
        }
        ClockDateTime alertTime = clock.getClockAlertTime();
        return ClockTimeUtils.getDaySpanString(alertTime) + " " + alertTime.getLocalHourStr() + ":"
                + alertTime.getLocalMinuteStr() + " " + clock.getClockName();
    }

    private static NotificationManager getNotificationManager() {
        return (NotificationManager) ZalveDorApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
