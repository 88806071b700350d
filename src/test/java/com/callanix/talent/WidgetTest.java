package com.callanix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockCycleType;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.add.template.SelectTemplateClocksActivity;
import com.callanix.talent.view.widget.WidgetConfigActivity;
import com.callanix.talent.view.widget.WidgetRefreshUtils;
import com.callanix.talent.view.widget.WidgetSmall;
import com.zalvedor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

/** J19: the home-screen widget shows the next clock or a recommendation and opens the app's screens. */
@Config(shadows = WidgetTest.ShadowWidgetHost.class)
public class WidgetTest extends AppTestBase {

    /**
     * Robolectric's widget host takes updates by widget id only; a launcher also takes them by
     * provider, which is how WidgetSmall.onReceive sends every render.
     */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void widgetShowsRecommendationThenNextClockAndOpensTheAddScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetSmall.class, R.layout.widget_layout);

        // No clock yet: the recommended template clock and its add button.
        View view = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.widget_add_clock_recommend_layout).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.widget_clock_item_detail_layout).getVisibility());
        assertTrue(text(view, R.id.widget_add_recommend_clock_button).endsWith("科学起床闹钟"));
        view.findViewById(R.id.widget_add_recommend_clock_button).performClick();
        Intent template = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectTemplateClocksActivity.class.getName(), template.getComponent().getClassName());
        assertEquals("qichuangnaozhong_kexueqichuangnaozhong",
                template.getStringExtra(SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID));

        // A clock tomorrow at 07:30; the app's refresh broadcast renders it.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 7);
        tomorrow.set(Calendar.MINUTE, 30);
        Clock clock = new Clock();
        clock.setClockName("晨跑");
        clock.setCycleType(ClockCycleType.getNoRepeatCycleType());
        clock.setClockTime(new ClockDateTime(tomorrow.getTimeInMillis()));
        ClocksManager.getInstance().addClock(app, clock, false, true);
        WidgetRefreshUtils.refreshWidget();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        view = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.widget_clock_item_detail_layout).getVisibility());
        assertEquals("07", text(view, R.id.widget_clock_item_detail_hour));
        assertEquals("30", text(view, R.id.widget_clock_item_detail_minute));
        assertEquals("晨跑", text(view, R.id.widget_clock_item_detail_title));

        view.findViewById(R.id.widget_clock_title_bar_add_button).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(ClockAddEditActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra(WidgetSmall.INTENT_KEY_START_SCREEN_FROM_WIDGET, false));
    }

    @Test
    public void configAcceptsAValidWidgetIdOnly() throws Exception {
        Activity accepted = Robolectric.buildActivity(WidgetConfigActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).create().get();
        assertTrue(accepted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());
        assertEquals(7, shadowOf(accepted).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        Activity refused = Robolectric.buildActivity(WidgetConfigActivity.class, new Intent()).create().get();
        assertTrue(refused.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
        // The init both placements started has run.
        waitFor(() -> !ClocksManager.getInstance().getActiveClockList(true).isEmpty());
        assertTrue(!ClocksManager.getInstance().getActiveClockList(true).isEmpty());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
