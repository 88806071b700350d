/*
 * Exercises the entries of the main screen's My Clocks footer and of the sliding SettingsView
 * under Robolectric. No activity is launched by the system here: each click leaves a started
 * intent on the main activity's shadow, and open takes that intent, checks its target class and
 * builds the activity from it. The first test stores a clock with the help name, group and note,
 * then opens the help page from the clock list and confirms deletion. The second starts from the
 * splash screen, opens each page, and checks that each switch flips the preference it stores.
 */
package com.callanix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.MockClocks;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockSnooze;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.view.floatview.FloatWindowService;
import com.callanix.talent.view.main.ZalveDorMainActivity;
import com.callanix.talent.view.settings.SettingAboutActivity;
import com.callanix.talent.view.settings.SettingHelpActivity;
import com.callanix.talent.view.settings.SettingTermsOfUseActivity;
import com.callanix.talent.view.settings.SettingsView;
import com.zalvedor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The help page from the help clock deletes it; the My Clocks footer entries and the SettingsView. */
public class SettingsEntriesTest extends AppTestBase {

    @Test
    public void helpOpenedFromTheHelpClockDeletesIt() throws Exception {
        // The samples no longer include the help clock; older versions added it with this name.
        Clock helpClock = new Clock(MockClocks.DEFAULT_CLOCK_HELP_NAME, MockClocks.DEFAULT_CLOCK_GROUP_NAME, true,
                ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day), "1-2-3-4-5-6-7",
                new ClockDateTime(ClockDateTime.now().getLocalYear(), 1, 1, 8, 0, 0, false), 0, 0,
                ClockSnooze.getDefaultMillsClockSnooze(),
                ZalveDorApp.getStringByResId(R.string.clock_add_clock_sound_effect_melodious),
                false, false, 1.0F, "", MockClocks.DEFAULT_CLOCK_HELP_NOTE, "单次", false);
        ClocksManager.getInstance().addClock(ZalveDorApp.getContext(), helpClock, false, true);
        ZalveDorMainActivity main = Robolectric.buildActivity(ZalveDorMainActivity.class).setup().get();
        ListView clocks = main.findViewById(R.id.clocks_list_activity_sticky_list_header_listview);
        // The list fills asynchronously, so the test polls until the adapter has more than one
        // row, because position 1 is the row clicked next. That click is expected to start the
        // help page, which open then builds.
        waitFor(() -> clocks.getAdapter().getCount() > 1);
        clocks.performItemClick(null, 1, 1);

        SettingHelpActivity help = open(main, SettingHelpActivity.class);
        help.findViewById(R.id.setting_help_activity_delete_clock_button).performClick();
        // The delete button shows the common confirm dialog, and its right button confirms. After
        // that the clock must be gone from the manager and the help page must be finishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn_right).performClick();

        assertNull(ClocksManager.getInstance().getClockById(helpClock.id));
        assertTrue(help.isFinishing());
    }

    @Test
    public void footerEntriesAndTheSettingsViewOpenTheirPagesAndSwitches() throws Exception {
        ZalveDorMainActivity main = startApp();
        main.findViewById(R.id.my_clocks_setting_help_layout).performClick();
        SettingHelpActivity help = open(main, SettingHelpActivity.class);
        // Opened from the footer rather than from the help clock, the help page keeps its delete
        // row hidden.
        assertEquals(View.GONE, help.findViewById(R.id.setting_help_activity_delete_clock_layout).getVisibility());
        main.findViewById(R.id.my_clocks_settings_about_layout).performClick();
        open(main, SettingAboutActivity.class);
        main.findViewById(R.id.my_clocks_settings_terms_of_use_layout).performClick();
        open(main, SettingTermsOfUseActivity.class);

        main.findViewById(R.id.my_clocks_settings_feedback_layout).performClick();
        // The feedback entry is checked only through the log line it writes under this tag.
        // ShadowLog keeps every log of the run, so an earlier matching line would also satisfy
        // this check.
        assertTrue(ShadowLog.getLogsForTag("UMFeedbackService").stream()
                .anyMatch(log -> log.msg.equals("openUmengFeedbackSDK")));

        // Each switch check compares against the value read just before the click, so it holds
        // whatever the preferences held at the start.
        boolean noticeOn = CommonSharePreference.isNotificationOn();
        main.findViewById(R.id.my_clocks_settings_notification_on_off_button)
                .findViewById(R.id.common_offon_button).performClick();
        assertEquals(!noticeOn, CommonSharePreference.isNotificationOn());

        boolean floatOn = CommonSharePreference.isFloatViewOn();
        // Clearing started services first makes the next started service the one this click
        // starts. Only turning the float view on is expected to start FloatWindowService, so that
        // check runs only when it was off before.
        shadowOf(main.getApplication()).clearStartedServices();
        main.findViewById(R.id.my_clocks_settings_flotview_on_off_button)
                .findViewById(R.id.common_offon_button).performClick();
        assertEquals(!floatOn, CommonSharePreference.isFloatViewOn());
        if (!floatOn) {
            assertEquals(FloatWindowService.class.getName(),
                    shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
        }

        // A touch on the right half of the screen slides the right-hand settings in.
        long now = SystemClock.uptimeMillis();
        // The down event sits 10 pixels from the right edge at y 100 with no meta state. On a
        // 480-pixel-wide screen, for example, x is 470.
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, ZalveDorApp.getScreenWidth() - 10, 100, 0);
        main.findViewById(R.id.drawer_slider_view_layout_upper_layer_left_button).dispatchTouchEvent(touch);
        ViewGroup under = main.findViewById(R.id.drawer_slider_view_layout_under_layer);
        // The under layer must hold a SettingsView as its first child once the touch is handled.
        // Idling the main looper then runs the work queued so far before the settings list is
        // used.
        assertTrue(under.getChildAt(0) instanceof SettingsView);
        shadowOf(Looper.getMainLooper()).idle();
        ListView settings = under.findViewById(R.id.setting_list_view);
        // Row 5 of the settings list must start the about page, which open checks by class.
        settings.performItemClick(null, 5, 5);
        open(main, SettingAboutActivity.class);
    }

    /** Starts the app as the launcher does and returns its main screen. */
    private static ZalveDorMainActivity startApp() throws InterruptedException {
        // setup takes the splash screen through create, start and resume. Its start of the main
        // screen is polled for, and the main screen is then built from that same intent, so it
        // receives whatever extras the splash screen put there.
        ActivityController<ZalveDorActivity> splash = Robolectric.buildActivity(ZalveDorActivity.class).setup();
        waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ZalveDorMainActivity.class,
                shadowOf(splash.get()).getNextStartedActivity()).setup().get();
    }

    /** Starts the activity the main screen just asked for, which must be of the given class. */
    private static <T extends Activity> T open(ZalveDorMainActivity main, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one start. Calling open in the same order as the clicks keeps each intent paired with
        // the page it should open.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
