/*
 * Robolectric tests that drive the main screen after the launcher activity has run, and check
 * clock state, scheduled alarms and the intents the screen starts. startMain runs the launcher
 * first so its start-up work and sample clocks exist. It then builds the main activity from the
 * launcher's next intent or from one the caller passes, and lets the paused main looper run for
 * 500 ms. Helpers find clock rows in the list, scan the shadow AlarmManager for an alarm whose
 * saved intent carries a clock id, and send synthetic touches through the activity window. Each
 * touch is followed by a short looper idle so that posted work runs between events.
 */
package com.callanix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.add.countdown.ClockAddCountDownActivity;
import com.callanix.talent.view.add.template.ClockAddTemplateActivity;
import com.callanix.talent.view.main.MainScreenUIHandler;
import com.callanix.talent.view.main.ZalveDorMainActivity;
import com.callanix.talent.view.main.calendar.Day;
import com.callanix.talent.view.stable.StableRunListActivity;
import com.callanix.talent.view.stable.StableSettingIntroduceActivity;
import com.zalvedor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The main screen, its calendar, the add panel, the dial and the outside link. */
public class MainScreenTest extends AppTestBase {

    /**
     * Extra key under which add-panel entries pass their type name; most rows in the entry table
     * expect a value under it.
     */
    private static final String TIMER = "EXTRA_KEY_ADD_CLOCK_TIMER_TYPE";

    /** Runs the launcher (init, sample clocks) and opens the main screen it starts. */
    private static ZalveDorMainActivity startMain(Intent intent) throws Exception {
        // setup() takes the launcher through create, start and resume, but it may start the next
        // screen only after posted work runs, so the next line polls for it.
        ZalveDorActivity splash = Robolectric.buildActivity(ZalveDorActivity.class).setup().get();
        // peek leaves the intent queued, so getNextStartedActivity below can still consume it when
        // no intent is passed in.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // A caller's intent, such as a view link, replaces the launcher's, but the launcher has
        // already run, so the sample clocks are in place either way.
        Intent next = intent != null ? intent : shadowOf(splash).getNextStartedActivity();
        ZalveDorMainActivity main = Robolectric.buildActivity(ZalveDorMainActivity.class, next).setup().get();
        // 500 ms of looper time lets posted list loading and layout finish before tests read views
        // or the started-activity queue.
        idle(500);
        return main;
    }

    /**
     * idleFor moves the paused looper's clock forward and runs every task that falls due within
     * that window.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ListView clockList(Activity main) {
        return main.findViewById(R.id.clocks_list_activity_sticky_list_header_listview);
    }

    /** The list position of the first clock of the given state (row 0 is the dial). */
    private static int rowOf(ListView list, boolean enabled) {
        // Starts at 1 to skip the dial row; the instanceof check also skips any entry in the list
        // that is not a Clock.
        for (int i = 1; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Clock && ((Clock) item).isEnabled() == enabled) {
                return i;
            }
        }
        // Failing here, rather than returning -1, stops a test at once when the sample data lacks
        // a clock in the wanted state.
        throw new AssertionError("no such clock in the list");
    }

    private static boolean hasAlarm(int clockId) {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Each alarm's PendingIntent is unpacked to its saved Intent and matched on the
        // request-code extra; an alarm without that extra yields -1.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent sent = shadowOf(alarm.operation).getSavedIntent();
            if (sent.getIntExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", -1) == clockId) {
                return true;
            }
        }
        return false;
    }

    private static Clock clockNamed(String name) {
        // Returns the first clock with a matching name, or null when none has it, which lets the
        // past-time link test assert that no clock was made.
        for (Clock clock : ClocksManager.getInstance().getActiveClockList(true)) {
            if (name.equals(clock.getClockName())) {
                return clock;
            }
        }
        return null;
    }

    @Test
    public void rowSwitchDisablesAndEnablesClockAndItsAlarm() throws Exception {
        ZalveDorMainActivity main = startMain(null);
        ListView list = clockList(main);
        int position = rowOf(list, true);
        Clock clock = (Clock) list.getItemAtPosition(position);
        // getChildAt indexes only attached children, so the adapter position is shifted by the
        // first visible position to reach the row's view.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        CheckBox onOff = row.findViewById(R.id.main_list_item_switch);
        // Checks the starting state, so the two clicks below show that the switch both cancels and
        // reschedules the alarm.
        assertTrue(hasAlarm(clock.id));

        // The first click turns the clock off; the clock manager and AlarmManager are both
        // checked, since the switch must update both.
        onOff.performClick();
        assertFalse(ClocksManager.getInstance().getClockById(clock.id).isEnabled());
        assertFalse(hasAlarm(clock.id));

        onOff.performClick();
        assertTrue(ClocksManager.getInstance().getClockById(clock.id).isEnabled());
        assertTrue(hasAlarm(clock.id));

        // a tap on a plain clock's row opens it for editing
        shadowOf(main).clearNextStartedActivities();
        // Because the queue was cleared just before, the next started intent can only come from
        // this row tap.
        list.performItemClick(row, position, position);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(ClockAddEditActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen receives the clock id as a string, the form getClockIdStr produces.
        assertEquals(clock.getClockIdStr(), edit.getStringExtra("EXTRA_KEY_CLOCK_ID"));
    }

    @Test
    public void calendarDayWithClockMovesListToIt() throws Exception {
        ZalveDorMainActivity main = startMain(null);
        ListView list = clockList(main);
        // Child 1 is the row below the dial, which holds the calendar button; the idle gives the
        // calendar time to open and fill its grid.
        list.getChildAt(1).findViewById(R.id.btn_open_c).performClick();
        idle(1000);

        // the last day of the shown month that has a clock
        ViewFlipper flipper = main.findViewById(R.id.journal_calender_flipper);
        GridView month = (GridView) flipper.getCurrentView();
        // Cell 14 is taken as a day of the shown month; cells at the edges of the grid can be days
        // of the months around it, and the month filter below leaves those out.
        int shownMonth = ((Day) month.getItemAtPosition(14)).getMonth();
        int cell = -1;
        // The loop does not break, so cell ends as the last matching day of the month, not the
        // first.
        for (int i = 0; i < month.getCount(); i++) {
            Day day = (Day) month.getItemAtPosition(i);
            if (day.getClock() != null && day.getMonth() == shownMonth) {
                cell = i;
            }
        }
        Clock clock = ((Day) month.getItemAtPosition(cell)).getClock();
        month.performItemClick(month.getChildAt(cell), cell, cell);
        idle(500);

        // assertSame requires the list's selection to be the very Clock object held by the
        // calendar day, not just an equal one.
        assertSame(clock, list.getSelectedItem());
    }

    @Test
    public void emptyListFooterShowsTodayAndOpensAddScreen() throws Exception {
        ZalveDorMainActivity main = startMain(null);
        // Clearing here means the null check after the date tap sees only what the footer taps
        // start.
        shadowOf(main).clearNextStartedActivities();
        for (Clock clock : ClocksManager.getInstance().getActiveClockList(true)) {
            // Removing clocks does not redraw the list; the explicit refresh on the next line
            // does.
            ClocksManager.getInstance().deleteClock(main, clock);
        }
        MainScreenUIHandler.getInstance().refreshMainScreenClocksList();
        // Two entries are left: the dial row and the footer that stands in for an empty list.
        waitFor(() -> clockList(main).getCount() == 2);

        TextView day = main.findViewById(R.id.main_list_footer_day);
        TextView lunar = main.findViewById(R.id.main_list_footer_china_date);
        assertEquals(ClockDateTime.now().getLocalDayStr(), day.getText().toString());
        // Only the prefix is compared, because the rest of the lunar date changes with the day.
        assertTrue(lunar.getText().toString().startsWith("农历"));

        // tap sends a real down/up pair through the window, so the test checks which view handles
        // the touch, not just a click listener.
        tap(main, main.findViewById(R.id.main_list_footer_date));
        assertNull("a tap on the footer opens no clock", shadowOf(main).getNextStartedActivity());
        tap(main, main.findViewById(R.id.main_list_footer_save_clock_button));
        assertEquals(ClockAddEditActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the footer made by the refresh opens the calendar too
        clockList(main).getChildAt(1).findViewById(R.id.btn_open_c).performClick();
        // The idle covers the calendar's opening; a top margin of 0 is what this test treats as
        // the calendar being open.
        idle(1000);
        View calendar = main.findViewById(R.id.my_calendar_layout);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) calendar.getLayoutParams()).topMargin);
    }

    /**
     * Aims 5 px inside the view's top-left corner so the touch lands on the view, and gives down
     * and up one downTime so they form one gesture.
     */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        touch(activity, down, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        touch(activity, down, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5);
        idle(300);
    }

    @Test
    public void eachAddPanelEntryStartsItsScreen() throws Exception {
        // the recorder app that the record entry needs
        ComponentName recorder = new ComponentName("com.record.talent", "com.record.talent.Main");
        // The activity and a MAIN/LAUNCHER filter are both registered, so a launcher query for the
        // recorder package can find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(recorder);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(recorder, launcher);

        // Each row holds the label string, the icon above the label, the screen the entry must
        // start, the extra key to check (or null to skip the check) and its expected value. For
        // example, the wakeup row expects ClockAddTemplateActivity with true under its key, while
        // the template row expects the same screen with that key absent.
        Object[][] entries = {
            {R.string.main_activity_add_clock_wakeup, R.drawable.activity_clock_main_add_clock_wakeup_icon, ClockAddTemplateActivity.class, "INTENT_KEY_IS_OPEN_WAKEUP_CLOCK_GROUP", true},
            {R.string.main_activity_add_clock_countdown, R.drawable.activity_clock_main_add_clock_countdown_icon, ClockAddCountDownActivity.class, null, null},
            {R.string.main_activity_add_clock_template, R.drawable.activity_clock_main_add_clock_template_icon, ClockAddTemplateActivity.class, "INTENT_KEY_IS_OPEN_WAKEUP_CLOCK_GROUP", null},
            {R.string.main_activity_add_clock_quick_add, R.drawable.activity_clock_main_add_clock_user_defined_icon, ClockAddEditActivity.class, TIMER, null},
            {R.string.main_activity_add_clock_set_offline, R.drawable.activity_clock_main_add_clock_offline_icon, ClockAddEditActivity.class, TIMER, "offline"},
            {R.string.main_activity_add_clock_set_wifi, R.drawable.activity_clock_main_add_clock_wifi_icon, ClockAddEditActivity.class, TIMER, "wifi"},
            {R.string.main_activity_add_clock_set_2g_3g, R.drawable.activity_clock_main_add_clock_mobile_data_icon, ClockAddEditActivity.class, TIMER, "mobile_connected"},
            {R.string.main_activity_add_clock_set_bluetooth, R.drawable.activity_clock_main_add_clock_bluetooth_icon, ClockAddEditActivity.class, TIMER, "bluetooth"},
            {R.string.main_activity_add_clock_send_message, R.drawable.activity_clock_main_add_clock_message_icon, ClockAddEditActivity.class, TIMER, "message"},
            {R.string.main_activity_add_clock_call, R.drawable.activity_clock_main_add_clock_call_icon, ClockAddEditActivity.class, TIMER, "call"},
            {R.string.main_activity_add_clock_open_web, R.drawable.activity_clock_main_add_clock_web_icon, ClockAddEditActivity.class, TIMER, "web"},
            {R.string.main_activity_add_clock_open_app, R.drawable.activity_clock_main_add_clock_app_icon, ClockAddEditActivity.class, TIMER, "app"},
            {R.string.main_activity_add_clock_open_fake_sms, R.drawable.activity_clock_main_add_clock_fake_msm_icon, ClockAddEditActivity.class, TIMER, "fake_sms"},
            {R.string.main_activity_add_clock_add_photo, R.drawable.activity_clock_main_add_clock_photo_icon, ClockAddEditActivity.class, TIMER, "camera"},
            {R.string.main_activity_add_clock_record, R.drawable.activity_clock_main_add_clock_record_icon, ClockAddEditActivity.class, TIMER, "audio_record"},
            {R.string.main_activity_add_clock_open_fake_call, R.drawable.activity_clock_main_add_clock_fake_call_icon, ClockAddEditActivity.class, TIMER, "fake_call"},
        };
        ZalveDorMainActivity main = startMain(null);
        shadowOf(main).clearNextStartedActivities();
        // The add panel that the upper layer's right button shows; each choice must hide it again.
        View panel = main.findViewById(R.id.drawer_slider_view_layout_upper_layer_right_button_click_action_layout);
        GridView grid = main.findViewById(R.id.asset_grid);
        for (Object[] entry : entries) {
            // The panel is reopened on every pass because the previous choice closed it.
            main.findViewById(R.id.drawer_slider_view_layout_upper_layer_right_button).performClick();
            idle(100);
            assertEquals(View.VISIBLE, panel.getVisibility());
            String label = main.getString((Integer) entry[0]);
            TextView cell = null;
            // Searches only the attached grid children by label text and stops at the first match,
            // so every entry must be on screen.
            for (int i = 0; i < grid.getChildCount() && cell == null; i++) {
                TextView text = grid.getChildAt(i).findViewById(android.R.id.text1);
                if (text != null && label.contentEquals(text.getText())) {
                    cell = text;
                }
            }
            assertNotNull("the panel shows " + label, cell);
            // Index 1 of getCompoundDrawables is the drawable above the text; getCreatedFromResId
            // ties it back to the expected resource.
            assertEquals(label, (int) (Integer) entry[1], shadowOf(cell.getCompoundDrawables()[1]).getCreatedFromResId());

            View item = (View) cell.getParent();
            // The grid child that contains the label is clicked at its adapter position, as a real
            // tap on the cell would be.
            grid.performItemClick(item, grid.getPositionForView(item), 0);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(label, ((Class<?>) entry[2]).getName(), started.getComponent().getClassName());
            if (entry[3] != null) {
                // Missing extras count as null, so a row that expects null passes whether the
                // intent has no extras at all or just lacks the key.
                assertEquals(label, entry[4], started.getExtras() == null ? null : started.getExtras().get((String) entry[3]));
            }
            assertEquals("a choice closes the panel", View.GONE, panel.getVisibility());
        }
    }

    @Test
    public void dragOnDialOpensAddScreenAtPickedTimeWithoutScrollingList() throws Exception {
        ZalveDorMainActivity main = startMain(null);
        shadowOf(main).clearNextStartedActivities();
        ListView list = clockList(main);
        View button = main.findViewById(R.id.adjust_time_button_static);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The centre of the dial button in window coordinates, where the drag starts.
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(main, down, MotionEvent.ACTION_DOWN, x, y);
        // Recorded after DOWN; the same top after UP shows the drag never scrolled the list.
        int firstTop = list.getChildAt(0).getTop();
        // Five moves of (20, 30) px each put the finger (100, 150) px from the start, the same
        // offset the UP uses.
        for (int step = 1; step <= 5; step++) {
            touch(main, down, MotionEvent.ACTION_MOVE, x + 20 * step, y + 30 * step);
        }
        // straight below the dial's centre is six o'clock
        View center = main.findViewById(R.id.center);
        center.getLocationOnScreen(at);
        // The final move lands 200 px straight below the centre of the dial's centre view, which
        // the comment above calls six o'clock.
        touch(main, down, MotionEvent.ACTION_MOVE, at[0] + center.getWidth() / 2f, at[1] + center.getHeight() / 2f + 200);
        TextView hour = main.findViewById(R.id.widget_analog_clock_digital_time_hour_textview);
        TextView minute = main.findViewById(R.id.widget_analog_clock_digital_time_minute_textview);
        int pickedHour = Integer.parseInt(hour.getText().toString());
        int pickedMinute = Integer.parseInt(minute.getText().toString());
        // Taking the hour mod 12 lets either 6 or 18 pass; parsing as int drops leading zeros, so
        // a shown "06" and "05" become "6:5".
        assertEquals("6:5", pickedHour % 12 + ":" + pickedMinute);
        // The UP lands away from the dial, so the picked time must be the one set by the last
        // move.
        touch(main, down, MotionEvent.ACTION_UP, x + 100, y + 150);

        assertEquals("the list does not scroll during the drag", firstTop, list.getChildAt(0).getTop());
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(ClockAddEditActivity.class.getName(), add.getComponent().getClassName());
        // The picked time arrives as epoch millis; a missing extra would read as 0 and fail the
        // day check below.
        ClockDateTime picked = new ClockDateTime(add.getLongExtra("MY_CLOCKS_ADD_CLOCK_DEFAULT_TIME", 0));
        ClockDateTime today = ClockDateTime.now();
        // Only the day, hour and minute are compared, so the add screen must take today's date
        // with the hour and minute shown on the dial.
        assertEquals(today.getLocalDay(), picked.getLocalDay());
        assertEquals(pickedHour, picked.getLocalHour());
        assertEquals(pickedMinute, picked.getLocalMinute());
    }

    private static void touch(Activity activity, long downTime, int action, float x, float y) {
        // All events of one gesture share downTime while eventTime is now; recycle returns the
        // event to the pool once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        idle(20);
    }

    @Test
    public void acknowledgedStableRunGuideIsNotShownAgain() throws Exception {
        ZalveDorMainActivity main = startMain(null);
        // Nothing was cleared after startMain, so the first queued intent is the stable-run guide.
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(StableRunListActivity.class.getName(), guide.getComponent().getClassName());

        StableRunListActivity apps = Robolectric.buildActivity(StableRunListActivity.class, guide).setup().get();
        apps.findViewById(R.id.activity_stable_run_installed_app_360).performClick();
        // The app list starts the introduction for a result; its intent is used to build that
        // screen here.
        Intent steps = shadowOf(apps).getNextStartedActivityForResult().intent;
        StableSettingIntroduceActivity intro = Robolectric.buildActivity(StableSettingIntroduceActivity.class, steps)
                .setup().get();
        intro.findViewById(R.id.activity_run_stable_acknowledge_button).performClick();
        // Acknowledging opens a confirmation dialog, and its confirm button finishes the
        // introduction with RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn_alert).performClick();
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        // The activities were built apart, so the result is handed to the app list by hand, as
        // onActivityResult would receive it.
        shadowOf(apps).receiveResult(steps, Activity.RESULT_OK, null);
        assertTrue(apps.isFinishing());

        // Built directly, without the launcher; the acknowledgement stored above is what should
        // stop the guide from starting.
        ZalveDorMainActivity again = Robolectric.buildActivity(ZalveDorMainActivity.class).setup().get();
        idle(500);
        Intent next;
        // Drains every queued intent, so the guide fails the test wherever it would appear in the
        // queue.
        while ((next = shadowOf(again).getNextStartedActivity()) != null) {
            assertFalse(StableRunListActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void viewLinkCreatesClockAndSchedulesIt() throws Exception {
        // Three hours ahead in epoch millis: 3 × 3600 × 1000 = 10,800,000 ms.
        long future = System.currentTimeMillis() + 3 * 3600 * 1000L;
        // The link's query carries the clock name and its time in millis; it replaces the
        // launcher's intent.
        startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("zalvedor://clock?name=开会&time=" + future)));

        Clock clock = clockNamed("开会");
        assertNotNull(clock);
        // Dividing both by 60,000 compares whole minutes, so a stored time cut down to the minute
        // still matches.
        assertEquals(future / 60000, clock.getClockAlertTime().getUTCTimeInMillis() / 60000);
        assertTrue(hasAlarm(clock.id));
        // The success dialog's message is compared as it stands.
        assertEquals("闹钟新建成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void viewLinkWithPastTimeCreatesNoClock() throws Exception {
        // One minute before now; the link must then create no clock.
        long past = System.currentTimeMillis() - 60 * 1000L;
        startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("zalvedor://clock?name=开会&time=" + past)));

        assertNull(clockNamed("开会"));
    }
}
