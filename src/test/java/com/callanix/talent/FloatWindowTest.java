/*
 * Exercises FloatWindowService's floating views under Robolectric. A switch on the main screen
 * starts and stops the service. The icon view, FloatViewFirst, turns on a tap into the panel,
 * FloatViewSecond, which shows the next clock. The panel's buttons open the add screen or the
 * countdown editor. Tests find the views by scanning what the shadow window manager holds. The
 * service controller is kept in a field so that @After can destroy whichever service a test
 * started.
 */
package com.callanix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockCycleType;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.add.countdown.ClockAddCountDownActivity;
import com.callanix.talent.view.floatview.FloatViewFirst;
import com.callanix.talent.view.floatview.FloatViewSecond;
import com.callanix.talent.view.floatview.FloatWindowService;
import com.callanix.talent.view.main.ZalveDorMainActivity;
import com.zalvedor.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The floating window's icon and panel with the next clock and its quick actions. */
public class FloatWindowTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by startService, so it is null in a test that never starts the service, which the
     * null check in endService allows for.
     */
    private ServiceController<FloatWindowService> service;

    /** The system ends the service with the process; its windows go with it. */
    @After
    public void endService() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void switchShowsIconTapShowsNextClockIdleReturnsAndSwitchOffRemoves() throws Exception {
        addClock(Clock.CLOCK_TYPE_OTHERS);
        Activity main = Robolectric.buildActivity(ZalveDorMainActivity.class).setup().get();
        View floatSwitch = main.findViewById(R.id.my_clocks_settings_flotview_on_off_button)
                .findViewById(R.id.common_offon_button);

        floatSwitch.performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), start.getComponent().getClassName());
        // Robolectric records the start instead of running the service, so the test builds the
        // service itself from the recorded intent.
        startService(start);
        assertTrue(windows().get(0) instanceof FloatViewFirst);

        tap(windows().get(0));
        // Only one floating view remains, so the tap replaced the icon with the panel and did not
        // add a second window.
        assertEquals(1, windows().size());
        View panel = windows().get(0);
        assertTrue(panel instanceof FloatViewSecond);
        // 07 and 30 come from the 07:30 time that addClock sets, and the title is the name it
        // gives the clock.
        assertEquals("07", text(panel, R.id.float_view_big_next_clock_layout_hour));
        assertEquals("30", text(panel, R.id.float_view_big_next_clock_layout_minutes));
        assertEquals("晨跑", text(panel, R.id.float_view_big_next_clock_layout_title));

        // Five idle seconds later the service's refresh puts the icon back (the panel reads the
        // wall clock, so real seconds pass).
        for (int i = 0; i < 10 && windows().get(0) instanceof FloatViewSecond; i++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(windows().get(0) instanceof FloatViewFirst);

        floatSwitch.performClick();
        // Switching off removes every floating view and records a stop of the service.
        assertTrue(windows().isEmpty());
        assertEquals(FloatWindowService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withoutClockThePanelsAddButtonOpensTheAddScreen() throws Exception {
        // No clock is added here, so the panel is expected to show its add layout instead of a
        // next clock.
        startService(new Intent(app, FloatWindowService.class));
        tap(windows().get(0));
        View panel = windows().get(0);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.float_view_big_add_clock_layout).getVisibility());

        panel.findViewById(R.id.float_view_big_add_clock_button).performClick();
        assertEquals(ClockAddEditActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Opening the add screen also collapses the panel back to the icon.
        assertTrue(windows().get(0) instanceof FloatViewFirst);
    }

    @Test
    public void aCountdownClockIsEditedInTheCountdownScreen() throws Exception {
        Clock countdown = addClock(Clock.CLOCK_TYPE_COUNT_DOWN);
        startService(new Intent(app, FloatWindowService.class));
        tap(windows().get(0));

        windows().get(0).findViewById(R.id.float_view_big_next_clock_layout).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(ClockAddCountDownActivity.class.getName(), edit.getComponent().getClassName());
        // The countdown editor receives the clock's id as a string extra, so it can load that
        // clock.
        assertEquals(countdown.getClockIdStr(), edit.getStringExtra(ClockAddCountDownActivity.EXTRA_KEY_CLOCK_ID));
    }

    /** Adds a clock named 晨跑 for tomorrow at 07:30. */
    private Clock addClock(int type) {
        // The calendar starts from now, so the seconds and milliseconds keep their current values
        // and only the day, hour and minute are set.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 7);
        tomorrow.set(Calendar.MINUTE, 30);
        Clock clock = new Clock();
        clock.setClockName("晨跑");
        clock.setClockType(type);
        // With no repeat, the clock's only ring is tomorrow at 07:30, which makes it the next
        // clock that the panel shows.
        clock.setCycleType(ClockCycleType.getNoRepeatCycleType());
        clock.setClockTime(new ClockDateTime(tomorrow.getTimeInMillis()));
        ClocksManager.getInstance().addClock(app, clock, false, true);
        return clock;
    }

    private void startService(Intent intent) {
        // create and then startCommand, with flags 0 and start id 1, follow the order in which the
        // system calls a started service.
        service = Robolectric.buildService(FloatWindowService.class, intent).create().startCommand(0, 1);
    }

    /** The floating windows among the window manager's views. */
    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> windows = new ArrayList<>();
        for (View view : windowManager.getViews()) {
            // Only the two floating view classes are kept, because the window manager also holds
            // views of other kinds.
            if (view instanceof FloatViewFirst || view instanceof FloatViewSecond) {
                windows.add(view);
            }
        }
        return windows;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a short tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40, 40, 0));
    }

    private static String text(View root, int id) {
        // The cast assumes the id names a TextView, and it throws if the view is missing or of
        // another type.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
