/*
 * Drives the clock screens the way a user does. Each row of ClockAddEditActivity starts a picker
 * for result; the helpers build that picker from the recorded intent, click in it, and hand its
 * result back with returnResult, since Robolectric never launches started activities itself. After
 * save, the tests read the stored Clock from ClocksManager and check its fields, its computed ring
 * time, the AlarmManager alarm whose request code is the clock id, and the user's points.
 * OtherApps supplies a contact and a recording through content providers.
 */
package com.callanix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.LoginSession;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.User;
import com.callanix.talent.common.calendar.ChineseCalendar;
import com.callanix.talent.common.database.ClockGroupDbUtils;
import com.callanix.talent.common.calendar.LunarDate;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.service.ClockReceiverService;
import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.add.SetAlertDaysOfCycleActivity;
import com.callanix.talent.view.add.SetClockContentListActivity;
import com.callanix.talent.view.add.SetClockCycleTypeActivity;
import com.callanix.talent.view.add.SetClockNameActivity;
import com.callanix.talent.view.add.SetClockSoundActivity;
import com.callanix.talent.view.add.action.SetClockActionActivity;
import com.callanix.talent.view.add.action.SetClockActionAppActivity;
import com.callanix.talent.view.add.action.SetClockActionTaActivity;
import com.callanix.talent.view.add.action.SetClockActionWebsiteActivity;
import com.callanix.talent.view.add.countdown.ClockAddCountDownActivity;
import com.callanix.talent.view.control.wheel.WheelView;
import com.zalvedor.R;

import org.junit.Test;

import java.util.Arrays;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Add, edit and delete a clock on ClockAddEditActivity with its pickers, a countdown
 * on ClockAddCountDownActivity, and the recording app's add intent.
 */
public class ClockAddEditTest extends AppTestBase {

    /** The list of the list pickers (cycle, weekdays, ahead time, snooze). */
    private static final int LIST = R.id.add_clock_content_list_activity_clock_listview;

    @Test
    public void addEditAndDeleteDailyClock() throws Exception {
        // A bare intent opens plain add mode; the other tests find their clock under the default
        // name 起床.
        ClockAddEditActivity add = openAdd(new Intent());

        add.findViewById(R.id.clock_add_activity_title_layout).performClick();
        // openPicker builds the picker from the intent the click recorded, after checking it
        // targets the expected class.
        SetClockNameActivity name = openPicker(add, SetClockNameActivity.class);
        ((EditText) name.findViewById(R.id.add_clock_name_activity_clock_title_edittext)).setText("晨跑");
        clickOk(name);
        // The name reaches the add screen only through returnResult, which also requires that the
        // picker finished after OK.
        returnResult(add, name);

        // Position 1 of the cycle list is 每天 (every day), which stores the weekdays 1-2-3-4-5-6-7.
        pick(add, R.id.clock_add_activity_period_layout, SetClockCycleTypeActivity.class, LIST, 1); // 每天

        pick(add, R.id.clock_add_activity_sound_path_layout, SetClockSoundActivity.class,
                R.id.add_clock_sound_activity_content_listview, 2); // 悠扬

        // The action picker nests: the website picker returns to the action picker, which returns
        // to the add screen, so results go back in the reverse order of opening.
        add.findViewById(R.id.clock_add_activity_trigger_layout).performClick();
        SetClockActionActivity action = openPicker(add, SetClockActionActivity.class);
        action.findViewById(R.id.add_clock_action_activity_website_layout).performClick();
        SetClockActionWebsiteActivity website = openPicker(action, SetClockActionWebsiteActivity.class);
        ((EditText) website.findViewById(R.id.add_clock_action_activity_clock_title_edittext)).setText("example.com");
        clickOk(website);
        returnResult(action, website);
        clickOk(action);
        returnResult(add, action);

        // Ringing 15 minutes ahead moves the ring time from the set 6:30 to 6:15, as asserted
        // below.
        pick(add, R.id.clock_add_activity_ahead_time_layout, SetClockContentListActivity.class, LIST, 1); // 提前15分钟

        // Snooze of 5 minutes, stored as 5 × 60000 = 300000 ms.
        pick(add, R.id.clock_add_activity_snooze_layout, SetClockContentListActivity.class, LIST, 0); // 5分钟

        // setWheel takes an item index, and here the index equals the value: item 6 is hour 6 and
        // item 30 is minute 30.
        setWheel(add, R.id.common_date_time_wheel_view_hour, 6);
        setWheel(add, R.id.common_date_time_wheel_view_minute, 30);
        // This is the first save of the test's fresh data, so the terms-of-use dialog must appear;
        // save returns true only when it did.
        assertTrue("the terms of use come before the first save", save(add));

        Clock clock = findClock("晨跑");
        assertEquals("每天", clock.getCycleType());
        assertEquals("1-2-3-4-5-6-7", clock.getTriggerDaysOfCycle());
        assertEquals("悠扬", clock.getClockSoundFileName());
        assertEquals("site://example.com", clock.getClockAction());
        assertEquals(5 * 60_000L, clock.getAlertLaterConfiguredTime());
        // getClockTime keeps the set minute 30, while getClockAlertTime below is the ring time
        // with the ahead time taken off.
        assertEquals(30, clock.getClockTime().getLocalMinute());
        // it rings 15 minutes ahead of 6:30
        ClockDateTime next = clock.getClockAlertTime();
        assertEquals(6, next.getLocalHour());
        assertEquals(15, next.getLocalMinute());
        long now = System.currentTimeMillis();
        // A daily clock rings at the next 6:15 after now, which always lies in the range from just
        // after now up to now + 24 h.
        assertTrue("the next 6:15 within a day", next.getUTCTimeInMillis() > now
                && next.getUTCTimeInMillis() <= now + 24 * 3600 * 1000L);
        // The alarm found by request code (the clock id) fires exactly at the clock's alert time.
        assertEquals(next.getUTCTimeInMillis(), alarmOf(clock.getId()).triggerAtTime);
        // points: first group 10, first clock 10, a clock 1; 10 points reach level 1
        User user = LoginSession.getInstance().getUserInfo();
        // 10 + 10 + 1 = 21 points, which passes the 10 needed for level 1.
        assertEquals(21, user.getClockIntegral());
        assertEquals(1, user.getLevel());
        assertEquals("the add screen, back in front after its pickers, shows the level-up toast",
                ZalveDorApp.getStringByResId(R.string.my_clocks_activity_level_up_1), ShadowToast.getTextOfLatestToast());

        // edit: the minute moves to 45
        ClockAddEditActivity edit = openEdit(clock.getId());
        assertEquals("晨跑", ((TextView) edit.findViewById(R.id.clock_add_activity_title)).getText().toString());
        setWheel(edit, R.id.common_date_time_wheel_view_minute, 45);
        // The terms dialog does not come again, because its never-show-again button was used at
        // the first save.
        assertFalse("not again", save(edit));
        Clock edited = ClocksManager.getInstance().getClockById(clock.getId());
        // The set minute 45 less the 15 minutes ahead gives an alert minute of 30; the action
        // survives the edit unchanged.
        assertEquals(30, edited.getClockAlertTime().getLocalMinute());
        assertEquals("site://example.com", edited.getClockAction());
        // Saving reschedules: the alarm with this request code now matches the new alert time.
        assertEquals(edited.getClockAlertTime().getUTCTimeInMillis(), alarmOf(clock.getId()).triggerAtTime);

        // delete with its confirm dialog
        ClockAddEditActivity delete = openEdit(clock.getId());
        delete.findViewById(R.id.clock_add_activity_delete_clock_button).performClick();
        // The confirm dialog's right button confirms; afterwards both the clock and its alarm are
        // gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn_right).performClick();
        assertTrue(delete.isFinishing());
        assertNull(ClocksManager.getInstance().getClockById(clock.getId()));
        assertNull("the alarm is cancelled", alarmOf(clock.getId()));
    }

    @Test
    public void lunarDateClockSavesTheSolarDateOfThatLunarDate() throws Exception {
        ClockAddEditActivity add = openAdd(new Intent());
        // Position 0 is 不重复 (no repeat), a one-time clock, so the lunar date stays a single date.
        pick(add, R.id.clock_add_activity_period_layout, SetClockCycleTypeActivity.class, LIST, 0); // 不重复

        // Switches the date wheels to the Chinese calendar, so the year, month and day set below
        // are lunar values.
        add.findViewById(R.id.common_date_time_wheel_view_title_chinese_calendar_onoff_textview).performClick();
        int year = java.time.LocalDate.now().getYear() + 1;
        // The year wheel's index counts from 1970, so item year - 1970 is next year, a date still
        // in the future.
        setWheel(add, R.id.common_date_time_wheel_view_year, year - 1970);
        setWheel(add, R.id.common_date_time_wheel_view_month, 0); // 正月
        setWheel(add, R.id.common_date_time_wheel_view_day, 14); // 十五
        setWheel(add, R.id.common_date_time_wheel_view_hour, 8);
        setWheel(add, R.id.common_date_time_wheel_view_minute, 0);
        // save handles the terms dialog either way, and its return value is not needed here.
        save(add);

        Clock clock = findClock("起床");
        assertTrue(clock.isChineseCalendarClock());
        ClockDateTime time = clock.getClockTime();
        // Converting the stored solar date back to lunar must give the picked year, month 1 and
        // day 15, with the hour still 8.
        LunarDate lunar = ChineseCalendar.convertSolarToLunar(time.getLocalYear(), time.getLocalMonth(), time.getLocalDay());
        assertEquals(Arrays.asList(year, 1, 15, 8), Arrays.asList(lunar.iYear, lunar.iMonth, lunar.iDay, time.getLocalHour()));
        // the Lantern Festival falls between 4 February and 6 March
        assertEquals(year, time.getLocalYear());
        // Packs the date as month * 100 + day; for example 15 February gives 215, so 4 February to
        // 6 March is 204 to 306.
        int monthDay = time.getLocalMonth() * 100 + time.getLocalDay();
        assertTrue(monthDay + "", monthDay >= 204 && monthDay <= 306);
    }

    @Test
    public void weekdayPickerDaysReachTheClockCycle() throws Exception {
        // opened from My Clocks on a group that does not exist yet
        Intent fromMyClocks = new Intent(ClockAddEditActivity.INTENT_ACTION_MY_CLOCKS_ADD_CLOCK_ACTION);
        // The group does not exist yet; saving creates it, as the isGroupExist assert below shows.
        fromMyClocks.putExtra(ClockAddEditActivity.EXTRA_KEY_CLOCK_GROUP_NAME, "健身");
        ClockAddEditActivity add = openAdd(fromMyClocks);
        add.findViewById(R.id.clock_add_activity_period_layout).performClick();
        SetClockCycleTypeActivity cycle = openPicker(add, SetClockCycleTypeActivity.class);
        // Choosing 自定义 (custom) and OK makes the cycle picker start the weekday picker itself, not
        // the add screen.
        clickItem(cycle, LIST, 4); // 自定义
        clickOk(cycle);
        SetAlertDaysOfCycleActivity days = openPicker(cycle, SetAlertDaysOfCycleActivity.class);
        // 工作日 1-5 are ticked; untick Tue, Thu, Fri and tick Sat
        for (int position : new int[] {1, 3, 4, 5}) {
            // Positions count from Monday at 0, so 1, 3 and 4 untick Tue, Thu and Fri and 5 ticks
            // Sat. That leaves Mon, Wed and Sat, stored as 1-3-6.
            clickItem(days, LIST, position);
        }
        clickOk(days);
        // The weekday result goes back to the cycle picker first, then the cycle result goes to
        // the add screen.
        returnResult(cycle, days);
        returnResult(add, cycle);
        assertTrue(add.findViewById(R.id.clock_add_activity_week_day_six).isSelected());
        assertFalse(add.findViewById(R.id.clock_add_activity_week_day_two).isSelected());
        save(add);

        Clock clock = findClock("起床");
        assertEquals("自定义", clock.getCycleType());
        assertEquals("1-3-6", clock.getTriggerDaysOfCycle());
        assertEquals("健身", clock.getClockGroupName());
        assertTrue(ClockGroupDbUtils.getInstance(ZalveDorApp.getContext()).isGroupExist("健身"));
        // getLocalWeekBeginMonday numbers Monday as 1, so the next ring day must be 1, 3 or 6.
        int weekday = clock.getClockAlertTime().getLocalWeekBeginMonday();
        assertTrue("rings on Mon, Wed or Sat: " + weekday, weekday == 1 || weekday == 3 || weekday == 6);
        assertEquals(clock.getClockAlertTime().getUTCTimeInMillis(), alarmOf(clock.getId()).triggerAtTime);
    }

    @Test
    public void actionPickerReturnsStringsTheAlertScreenParses() throws Exception {
        // Registers OtherApps under the contacts authority, so the contact picker reads the single
        // row it returns.
        Robolectric.setupContentProvider(OtherApps.class, ContactsContract.AUTHORITY);

        // an unchanged save keeps the action as it was; clearing the section drops it
        SetClockActionActivity action = openAction("site://old.example.com");
        clickOk(action);
        assertEquals("site://old.example.com", resultOf(action));
        action = openAction("site://old.example.com");
        // Unticking the website section and saving gives an empty action string.
        action.findViewById(R.id.add_clock_action_activity_website_checkbox).performClick();
        clickOk(action);
        assertEquals("", resultOf(action));

        action = openAction("");
        action.findViewById(R.id.add_clock_action_activity_ta_call_layout).performClick();
        SetClockActionTaActivity ta = openPicker(action, SetClockActionTaActivity.class);
        // Contacts load in the background, hence the wait for a non-empty list.
        waitFor(() -> ((ListView) ta.findViewById(R.id.add_clock_action_ta_activity_contacts_listview)).getCount() > 0);
        clickItem(ta, R.id.add_clock_action_ta_activity_contacts_listview, 0);
        returnResult(action, ta);
        clickOk(action);
        String tel = resultOf(action);
        assertEquals("tel://张三", tel);
        assertEquals(Arrays.asList("张三"), Clock.getClockActionTaTelList(tel));

        // The tel action is preset, and picking an app replaces it: the result holds only the app
        // entry, as the empty tel list below shows.
        action = openAction(tel);
        action.findViewById(R.id.add_clock_action_activity_app_layout).performClick();
        SetClockActionAppActivity app = openPicker(action, SetClockActionAppActivity.class);
        ListView apps = (ListView) app.findViewById(R.id.add_clock_action_app_activity_listview);
        waitFor(() -> apps.getCount() > 0);
        EditText search = (EditText) app.findViewById(R.id.add_clock_action_app_activity_search_edittext);
        // The search matches app names by pinyin; tianqi matches none, so the empty-result text
        // shows and the list hides.
        search.setText("tianqi");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no app named 天气", View.VISIBLE,
                app.findViewById(R.id.add_clock_action_app_activity_contacts_textview).getVisibility());
        assertEquals(View.GONE, apps.getVisibility());
        search.setText("naozhong");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, apps.getVisibility());
        // naozhong is matched against the pinyin of the app name ZalveDor闹钟.
        assertEquals("the pinyin finds ZalveDor闹钟", 1, apps.getCount());
        clickItem(app, R.id.add_clock_action_app_activity_listview, 0);
        returnResult(action, app);
        clickOk(action);
        String appAction = resultOf(action);
        assertEquals("app://com.zalvedor", appAction);
        // the alert screen opens the first app entry, package before any "@"
        assertEquals("com.zalvedor", Clock.getClockActionAppsList(appAction).get(0).split("@")[0]);
        assertTrue(Clock.getClockActionTaTelList(appAction).isEmpty());
        assertEquals("ZalveDor闹钟", Clock.getClockActionDisplayString(appAction));
    }

    @Test
    public void recordingAppIntentSavesItsRecordingAsTheSound() throws Exception {
        // The recording app's intent carries the file name and path in the extras name and path,
        // which preset the sound row.
        Intent intent = new Intent(ClockAddEditActivity.INTENT_ACTION_OPEN_ADD_CLOCK_SCREEN_FROM_SOUND_RECORD_TALENT);
        intent.putExtra("name", "晨读录音");
        intent.putExtra("path", "/sdcard/record/morning.amr");
        ClockAddEditActivity add = openAdd(intent);
        assertEquals("晨读录音", ((TextView) add.findViewById(R.id.clock_add_activity_sound_path)).getText().toString());
        save(add);

        Clock clock = findClock("起床");
        assertEquals("晨读录音", clock.getClockSoundFileName());
        assertEquals("/sdcard/record/morning.amr", clock.getClockSoundPathUrl());
    }

    @Test
    public void soundPickerReturnsTheRecordingChosenOnAnotherTab() throws Exception {
        // The recording app's provider authority; OtherApps answers any query that is not for
        // contacts with one recording row.
        Robolectric.setupContentProvider(OtherApps.class, "com.record.talent.provider.recordprovider");
        ClockAddEditActivity add = openAdd(new Intent());
        add.findViewById(R.id.clock_add_activity_sound_path_layout).performClick();
        SetClockSoundActivity sound = openPicker(add, SetClockSoundActivity.class);
        // The recording is picked on the recording tab, and then the default-sound tab is opened
        // before OK. The saved sound is still the recording, so switching tabs keeps the choice.
        sound.findViewById(R.id.add_clock_sound_activity_big_title_sound_record_layout).performClick();
        clickItem(sound, R.id.add_clock_sound_activity_content_listview, 0);
        sound.findViewById(R.id.add_clock_sound_activity_big_title_default_sound_layout).performClick();
        clickOk(sound);
        returnResult(add, sound);
        save(add);

        Clock clock = findClock("起床");
        assertEquals("晨读录音", clock.getClockSoundFileName());
        assertEquals("/sdcard/record/morning.amr", clock.getClockSoundPathUrl());
    }

    @Test
    public void countdownOfOneAndAHalfMinutesRingsNinetySecondsAfterSaving() throws Exception {
        ClockAddCountDownActivity add = Robolectric.buildActivity(ClockAddCountDownActivity.class).setup().get();
        // 1 minute 30 seconds on the wheels means ringing 90000 ms after saving.
        setWheel(add, R.id.common_date_time_wheel_view_minute, 1);
        setWheel(add, R.id.common_date_time_wheel_view_second, 30);
        // Taken just before save; the 2 s tolerance covers the gap between this reading and the
        // time the app reads.
        long saved = System.currentTimeMillis();
        save(add);

        Clock clock = findClock(Clock.CLOCK_NAME_COUNTDOWN);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(clock.getId());
        assertEquals(saved + 90_000, alarm.triggerAtTime, 2_000);

        // edit: 2 minutes
        Intent editIntent = new Intent(ZalveDorApp.getContext(), ClockAddCountDownActivity.class);
        // The countdown screen takes the clock id as a String extra, like the add screen.
        editIntent.putExtra(ClockAddCountDownActivity.EXTRA_KEY_CLOCK_ID, Integer.toString(clock.getId()));
        ClockAddCountDownActivity edit = Robolectric.buildActivity(ClockAddCountDownActivity.class, editIntent).setup().get();
        setWheel(edit, R.id.common_date_time_wheel_view_minute, 2);
        setWheel(edit, R.id.common_date_time_wheel_view_second, 0);
        saved = System.currentTimeMillis();
        save(edit);
        alarm = alarmOf(clock.getId());
        assertEquals(saved + 120_000, alarm.triggerAtTime, 2_000);

        // the alarm reaches the clock's receiver, which starts the ringing service for this clock
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services instead of running them, so the intent is read from
        // the application's queue.
        Intent service = shadowOf((android.app.Application) ZalveDorApp.getContext()).getNextStartedService();
        assertEquals(ClockReceiverService.class.getName(), service.getComponent().getClassName());
        // The service gets the clock id under KEY_CLOCK_BROADCAST_REQUEST_CODE, the same value as
        // the alarm's request code.
        assertEquals(clock.getId(), service.getIntExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", -1));

        // delete
        ClockAddCountDownActivity delete = Robolectric.buildActivity(ClockAddCountDownActivity.class, editIntent).setup().get();
        // The same edit intent opened the screen again, this time for deletion.
        delete.findViewById(R.id.clock_add_countdown_activity_delete_clock_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn_right).performClick();
        assertNull(ClocksManager.getInstance().getClockById(clock.getId()));
        assertNull(alarmOf(clock.getId()));
    }

    // ---- helpers ----

    /** The other apps' data: one phone contact, or one recording of the recording app. */
    public static class OtherApps extends AppTestBase.QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Contact rows follow the caller's projection. MatrixCursor.addRow throws unless that
            // projection has exactly three columns, taken here as id, name and number.
            if (ContactsContract.AUTHORITY.equals(uri.getAuthority())) {
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[] {"1", "张三", "13800000000"});
                return cursor;
            }
            // Any other authority gets the recording row, with fixed columns name and path.
            MatrixCursor cursor = new MatrixCursor(new String[] {"name", "path"});
            cursor.addRow(new Object[] {"晨读录音", "/sdcard/record/morning.amr"});
            return cursor;
        }
    }

    static ClockAddEditActivity openAdd(Intent intent) {
        // setClass keeps the caller's action and extras and only points the intent at the add
        // screen.
        intent.setClass(ZalveDorApp.getContext(), ClockAddEditActivity.class);
        return Robolectric.buildActivity(ClockAddEditActivity.class, intent).setup().get();
    }

    /**
     * Presets the action string, as the add screen does when it opens the picker for an existing
     * clock.
     */
    static SetClockActionActivity openAction(String action) {
        Intent intent = new Intent(ZalveDorApp.getContext(), SetClockActionActivity.class);
        intent.putExtra(SetClockActionActivity.SET_CLOCK_ACTION_DEFAULT_KEY, action);
        return Robolectric.buildActivity(SetClockActionActivity.class, intent).setup().get();
    }

    static String resultOf(Activity picker) {
        assertTrue(picker.isFinishing());
        // Pickers return their value under this extra key; if the picker set no result intent,
        // this line throws.
        return shadowOf(picker).getResultIntent().getStringExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY");
    }

    static ClockAddEditActivity openEdit(int clockId) {
        Intent intent = new Intent(ZalveDorApp.getContext(), ClockAddEditActivity.class);
        intent.setAction(ClockAddEditActivity.INTENT_ACTION_EDIT_CLOCK);
        intent.putExtra(ClockAddEditActivity.EXTRA_KEY_CLOCK_ID, Integer.toString(clockId));
        return Robolectric.buildActivity(ClockAddEditActivity.class, intent).setup().get();
    }

    /**
     * Clicks save; the terms-of-use dialog comes before the first save, and its "never show
     * again" button saves. Tells whether the dialog came.
     */
    static boolean save(Activity screen) throws InterruptedException {
        // The add screen and the countdown screen have different save buttons; any other Activity
        // is treated as the countdown screen.
        screen.findViewById(screen instanceof ClockAddEditActivity ? R.id.clock_add_activity_save_clock_button
                : R.id.clock_add_countdown_activity_save_clock_button).performClick();
        android.app.Dialog terms = ShadowDialog.getLatestDialog();
        // The latest dialog counts as the terms dialog only if it is showing and has the image
        // dialog's left button, so a dialog left over from earlier in the test is not clicked.
        boolean termsShown = terms != null && terms.isShowing()
                && terms.findViewById(R.id.common_dialog_image_content_left_btn) != null;
        if (termsShown) {
            terms.findViewById(R.id.common_dialog_image_content_left_btn).performClick();
        }
        // The screen may finish only after work posted to the looper, so it is waited for and then
        // asserted, since waitFor never fails by itself.
        waitFor(screen::isFinishing);
        assertTrue("the screen closes after saving", screen.isFinishing());
        return termsShown;
    }

    static Clock findClock(String name) {
        // The first active clock with a matching name is returned.
        for (Clock clock : ClocksManager.getInstance().getActiveClockList(true)) {
            if (name.equals(clock.getClockName())) {
                return clock;
            }
        }
        throw new AssertionError("no clock " + name);
    }

    static ShadowAlarmManager.ScheduledAlarm alarmOf(int clockId) {
        AlarmManager am = (AlarmManager) ZalveDorApp.getContext().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // The app's alarms carry the clock id as their PendingIntent request code; null means
            // no alarm is scheduled for that clock.
            if (shadowOf(alarm.operation).getRequestCode() == clockId) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * setCurrentItem takes a 0-based item index, not a displayed value; for the year wheel the
     * index is an offset from 1970.
     */
    static void setWheel(Activity screen, int id, int value) {
        ((WheelView) screen.findViewById(id)).setCurrentItem(value);
    }

    static <T extends Activity> T openPicker(Activity from, Class<T> type) {
        // Peeking leaves the intent queued, so returnResult can later take the same intent with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished picker's result back to the screen that started it, which comes to the front again. */
    static void returnResult(Activity from, Activity picker) {
        assertTrue(picker.isFinishing());
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        // receiveResult looks up the request code recorded for this intent and calls the screen's
        // onActivityResult with it.
        shadowOf(from).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Robolectric does not resume the screen after receiveResult, and onResume is protected,
        // so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(from, "onResume");
    }

    /** Opens the picker of a row, clicks an item of its list and OK, and hands the result back. */
    static void pick(Activity screen, int rowId, Class<? extends Activity> type, int listId, int position) {
        screen.findViewById(rowId).performClick();
        Activity picker = openPicker(screen, type);
        clickItem(picker, listId, position);
        clickOk(picker);
        returnResult(screen, picker);
    }

    static void clickOk(Activity picker) {
        // Every picker uses the title bar's right button as OK.
        picker.findViewById(R.id.title_bar_right_button).performClick();
    }

    static void clickItem(Activity picker, int listId, int position) {
        ListView list = (ListView) picker.findViewById(listId);
        assertNotNull(list);
        // The item view is null, so the picker's click handler must work from the position alone.
        list.performItemClick(null, position, position);
    }
}
