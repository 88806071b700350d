package com.callanix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.add.SetClockCycleTypeActivity;
import com.callanix.talent.view.add.SetClockNameActivity;
import com.callanix.talent.view.add.SetClockSoundActivity;
import com.callanix.talent.view.add.action.SetClockActionActivity;
import com.callanix.talent.view.add.action.SetClockActionWebsiteActivity;
import com.callanix.talent.view.control.wheel.WheelView;
import com.zalvedor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** J5: add, edit and delete a clock on ClockAddEditActivity with its pickers. */
public class ClockAddEditTest extends AppTestBase {

    @Test
    public void addEditAndDeleteDailyClock() throws Exception {
        ClockAddEditActivity add = Robolectric.buildActivity(ClockAddEditActivity.class,
                new Intent(ZalveDorApp.getContext(), ClockAddEditActivity.class)).setup().get();

        add.findViewById(R.id.clock_add_activity_title_layout).performClick();
        SetClockNameActivity name = openPicker(add, SetClockNameActivity.class);
        ((EditText) name.findViewById(R.id.add_clock_name_activity_clock_title_edittext)).setText("晨跑");
        clickOk(name);
        returnResult(add, name);

        add.findViewById(R.id.clock_add_activity_period_layout).performClick();
        SetClockCycleTypeActivity cycle = openPicker(add, SetClockCycleTypeActivity.class);
        clickItem(cycle, R.id.add_clock_content_list_activity_clock_listview, 1); // 每天
        clickOk(cycle);
        returnResult(add, cycle);

        add.findViewById(R.id.clock_add_activity_sound_path_layout).performClick();
        SetClockSoundActivity sound = openPicker(add, SetClockSoundActivity.class);
        clickItem(sound, R.id.add_clock_sound_activity_content_listview, 2); // 悠扬
        clickOk(sound);
        returnResult(add, sound);

        add.findViewById(R.id.clock_add_activity_trigger_layout).performClick();
        SetClockActionActivity action = openPicker(add, SetClockActionActivity.class);
        action.findViewById(R.id.add_clock_action_activity_website_layout).performClick();
        SetClockActionWebsiteActivity website = openPicker(action, SetClockActionWebsiteActivity.class);
        ((EditText) website.findViewById(R.id.add_clock_action_activity_clock_title_edittext)).setText("example.com");
        clickOk(website);
        returnResult(action, website);
        clickOk(action);
        returnResult(add, action);

        setWheel(add, R.id.common_date_time_wheel_view_hour, 6);
        setWheel(add, R.id.common_date_time_wheel_view_minute, 30);
        save(add);

        Clock clock = findClock("晨跑");
        assertEquals("每天", clock.getCycleType());
        assertEquals("1-2-3-4-5-6-7", clock.getTriggerDaysOfCycle());
        assertEquals("悠扬", clock.getClockSoundFileName());
        assertEquals("site://example.com", clock.getClockAction());
        ClockDateTime next = clock.getClockAlertTime();
        assertEquals(6, next.getLocalHour());
        assertEquals(30, next.getLocalMinute());
        long now = System.currentTimeMillis();
        assertTrue("the next 6:30 within a day", next.getUTCTimeInMillis() > now
                && next.getUTCTimeInMillis() <= now + 24 * 3600 * 1000L);
        assertEquals(next.getUTCTimeInMillis(), alarmOf(clock.getId()).triggerAtTime);

        // edit: the minute moves to 45
        ClockAddEditActivity edit = openEdit(clock.getId());
        assertEquals("晨跑", ((android.widget.TextView) edit.findViewById(R.id.clock_add_activity_title)).getText().toString());
        setWheel(edit, R.id.common_date_time_wheel_view_minute, 45);
        save(edit);
        Clock edited = ClocksManager.getInstance().getClockById(clock.getId());
        assertEquals(45, edited.getClockAlertTime().getLocalMinute());
        assertEquals("site://example.com", edited.getClockAction());
        assertEquals(edited.getClockAlertTime().getUTCTimeInMillis(), alarmOf(clock.getId()).triggerAtTime);

        // delete with its confirm dialog
        ClockAddEditActivity delete = openEdit(clock.getId());
        delete.findViewById(R.id.clock_add_activity_delete_clock_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn_right).performClick();
        assertTrue(delete.isFinishing());
        assertNull(ClocksManager.getInstance().getClockById(clock.getId()));
        assertNull("the alarm is cancelled", alarmOf(clock.getId()));
    }

    // ---- helpers ----

    static ClockAddEditActivity openEdit(int clockId) {
        Intent intent = new Intent(ZalveDorApp.getContext(), ClockAddEditActivity.class);
        intent.setAction(ClockAddEditActivity.INTENT_ACTION_EDIT_CLOCK);
        intent.putExtra(ClockAddEditActivity.EXTRA_KEY_CLOCK_ID, Integer.toString(clockId));
        return Robolectric.buildActivity(ClockAddEditActivity.class, intent).setup().get();
    }

    /** Clicks save; the terms-of-use dialog comes before the first save. */
    static void save(Activity screen) throws InterruptedException {
        screen.findViewById(screen instanceof ClockAddEditActivity ? R.id.clock_add_activity_save_clock_button
                : R.id.clock_add_countdown_activity_save_clock_button).performClick();
        android.app.Dialog terms = ShadowDialog.getLatestDialog();
        if (terms != null && terms.isShowing() && terms.findViewById(R.id.common_dialog_image_content_left_btn) != null) {
            terms.findViewById(R.id.common_dialog_image_content_left_btn).performClick();
        }
        waitFor(screen::isFinishing);
        assertTrue("the screen closes after saving", screen.isFinishing());
    }

    static Clock findClock(String name) {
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
            if (shadowOf(alarm.operation).getRequestCode() == clockId) {
                return alarm;
            }
        }
        return null;
    }

    static void setWheel(Activity screen, int id, int value) {
        ((WheelView) screen.findViewById(id)).setCurrentItem(value);
    }

    static <T extends Activity> T openPicker(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished picker's result back to the screen that started it. */
    static void returnResult(Activity from, Activity picker) {
        assertTrue(picker.isFinishing());
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static void clickOk(Activity picker) {
        picker.findViewById(R.id.title_bar_right_button).performClick();
    }

    static void clickItem(Activity picker, int listId, int position) {
        ListView list = (ListView) picker.findViewById(listId);
        assertNotNull(list);
        list.performItemClick(null, position, position);
    }
}
