/*
 * Tests the small home-screen widget through Robolectric's widget-manager shadow. createWidget
 * binds a WidgetSmall instance to the widget layout, and getViewFor inflates the RemoteViews last
 * sent for that id. The first test reads the empty state and follows its recommendation button,
 * then saves a daily 07:30 clock through ClockAddEditTest's helpers. It then reads the refreshed
 * clock details and follows the add button. The second test runs WidgetConfigActivity with and
 * without a widget id, then waits for the clock list to fill. ShadowWidgetHost, registered through
 * @Config, lets updates sent by provider reach the created widget.
 */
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
import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.add.SetClockCycleTypeActivity;
import com.callanix.talent.view.add.template.SelectTemplateClocksActivity;
import com.callanix.talent.view.widget.WidgetConfigActivity;
import com.callanix.talent.view.widget.WidgetSmall;
import com.zalvedor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget shows the next clock or a recommendation and opens the app's screens. */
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
            // Resolves the provider to its created widget ids and reuses the shadow's per-id
            // update, so updating a provider that has no widgets changes nothing.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void widgetShowsRecommendationThenNextClockAndOpensTheAddScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The returned id is the one every later getViewFor reads.
        int id = widgets.createWidget(WidgetSmall.class, R.layout.widget_layout);

        // No clock yet: the recommended template clock and its add button.
        View view = widgets.getViewFor(id);
        // The recommendation layout shown and the detail layout hidden is the state with no clock.
        // The button text is checked only by its ending.
        assertEquals(View.VISIBLE, view.findViewById(R.id.widget_add_clock_recommend_layout).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.widget_clock_item_detail_layout).getVisibility());
        assertTrue(text(view, R.id.widget_add_recommend_clock_button).endsWith("科学起床闹钟"));
        view.findViewById(R.id.widget_add_recommend_clock_button).performClick();
        // Clicks on widget views start their activities from the application, so the intent is
        // read from the application's shadow.
        Intent template = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectTemplateClocksActivity.class.getName(), template.getComponent().getClassName());
        assertEquals("qichuangnaozhong_kexueqichuangnaozhong",
                template.getStringExtra(SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID));

        // A clock every day at 07:30, saved through the add screen; the app refreshes the widget.
        ClockAddEditActivity addScreen = ClockAddEditTest.openAdd(new Intent());
        // Row 1 of the period picker is the choice noted beside it. The hour and minute wheels are
        // then set to 7 and 30.
        ClockAddEditTest.pick(addScreen, R.id.clock_add_activity_period_layout, SetClockCycleTypeActivity.class,
                R.id.add_clock_content_list_activity_clock_listview, 1); // 每天
        ClockAddEditTest.setWheel(addScreen, R.id.common_date_time_wheel_view_hour, 7);
        ClockAddEditTest.setWheel(addScreen, R.id.common_date_time_wheel_view_minute, 30);
        ClockAddEditTest.save(addScreen);
        // Idling runs the widget refresh the app queues after the save, before the view is read
        // again.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        view = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.widget_clock_item_detail_layout).getVisibility());
        // Hour and minute come back padded to two digits, so 7 shows as 07. No title was typed, so
        // the expected title is the one the add screen gave the clock.
        assertEquals("07", text(view, R.id.widget_clock_item_detail_hour));
        assertEquals("30", text(view, R.id.widget_clock_item_detail_minute));
        assertEquals("起床", text(view, R.id.widget_clock_item_detail_title));

        view.findViewById(R.id.widget_clock_title_bar_add_button).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(ClockAddEditActivity.class.getName(), add.getComponent().getClassName());
        // Using false as the default makes a missing from-widget extra fail the check.
        assertTrue(add.getBooleanExtra(WidgetSmall.INTENT_KEY_START_SCREEN_FROM_WIDGET, false));
    }

    @Test
    public void configAcceptsAValidWidgetIdOnly() throws Exception {
        // Only create is run. The config screen must decide and finish during create, returning
        // RESULT_OK with the same id, 7, in its result intent.
        Activity accepted = Robolectric.buildActivity(WidgetConfigActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).create().get();
        assertTrue(accepted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());
        assertEquals(7, shadowOf(accepted).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        // Without the id extra the screen must finish with RESULT_CANCELED.
        Activity refused = Robolectric.buildActivity(WidgetConfigActivity.class, new Intent()).create().get();
        assertTrue(refused.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
        // The init both placements started has run.
        waitFor(() -> !ClocksManager.getInstance().getActiveClockList(true).isEmpty());
        // The assert repeats the polled condition, so a wait that gives up still fails at this
        // line.
        assertTrue(!ClocksManager.getInstance().getActiveClockList(true).isEmpty());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
