/*
 * Confirms a newly placed home-screen widget to the launcher and starts app initialization in the
 * background. onCreate sets a canceled result, logs an analytics event and starts the init thread
 * with a MyFeedBack callback. It then reads the widget id from the launching intent and, if valid,
 * returns it with RESULT_OK. When initialization reports back, MyFeedBack starts
 * ClockNotificationService, calls NotificationUtils.onOffNotification and finishes the activity.
 */
package com.callanix.talent.view.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.callanix.talent.AppInitUtil;
import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.IFeedback;
import com.callanix.talent.service.ClockNotificationService;
import com.callanix.talent.service.NotificationUtils;
import com.umeng.analytics.MobclickAgent;

public class WidgetConfigActivity extends Activity {
    public static final String TAG = "WidgetConfigActivity";
    private int mAppWidgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set canceled first so that any early exit makes the launcher discard the widget instead
        // of placing it.
        setResult(RESULT_CANCELED);
        MobclickAgent.onEvent(ZalveDorApp.getContext(), "widget1_added_to_desktop_success");
        AppInitUtil.getInstance().startInitAppThread(new MyFeedBack(), 0);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Without extras mAppWidgetId keeps its default 0, which equals INVALID_APPWIDGET_ID,
            // so the check below still rejects it.
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Without a valid id there is nothing to confirm; the result stays RESULT_CANCELED.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class MyFeedBack implements IFeedback {
        @Override
        public int processFeedback(int taskId, String jsonData, boolean isOk, Object obj) {
            startService(new Intent(ZalveDorApp.getContext(), ClockNotificationService.class));
            NotificationUtils.onOffNotification();
            finish();
            return 0;
        }
    }
}
