/*
 * Drives the next-clock notice under Robolectric and reads it back from the shadowed
 * NotificationManager under one notice id. The first test adds a daily clock and stores the notice
 * as off. It then taps the My Clocks switch twice: the first tap must post a notice whose text
 * comes from the clock's alert time and name, and the second must remove it. The second test
 * creates and then destroys the notice service, skips check-alive starts until one carries the
 * restart action, runs that start, and then runs the notice service start it queues, expecting the
 * notice to be back.
 */
package com.callanix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.datetime.ClockTimeUtils;
import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.service.ClockCheckAliveService;
import com.callanix.talent.service.ClockNotificationService;
import com.callanix.talent.service.NotificationUtils;
import com.callanix.talent.view.main.ZalveDorMainActivity;
import com.zalvedor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The status-bar notice of the next clock, switched in My Clocks and kept alive. */
public class NotificationTest extends AppTestBase {

    /**
     * Read when the test instance is built, so it is the application of the current Robolectric
     * run. The manager below is that application's shadowed service, which records what the app
     * posts and cancels.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void myClocksSwitchPostsNoticeOfNextClockAndCancelsIt() {
        Clock clock = AlarmRingTest.newClock("起床", R.string.clock_period_once_every_day, 30);
        ClocksManager.getInstance().addClock(app, clock, false, true);
        // Storing the notice as off first makes the first click below turn it on and the second
        // turn it off, whatever state an earlier run left in the preferences.
        CommonSharePreference.saveNotificationOnOff(false);
        ZalveDorMainActivity main = Robolectric.buildActivity(ZalveDorMainActivity.class).setup().get();
        // The switch is the common on/off button nested inside the My Clocks notification row, so
        // the row is found first and the button is looked up within it.
        View onOff = main.findViewById(R.id.my_clocks_settings_notification_on_off_button)
                .findViewById(R.id.common_offon_button);

        onOff.performClick();
        // The shadow returns the notice currently posted under this id, or null once it is
        // cancelled, which the assertNull after the second click depends on.
        Notification notice = shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_ID_NEXT_CLOCK);
        ClockDateTime time = clock.getClockAlertTime();
        // The expected text is the day-span string, a space, the local hour and minute strings
        // joined by a colon, a space, and the clock name. It is read from the notice's inflated
        // layout, not from its extras.
        assertEquals(ClockTimeUtils.getDaySpanString(time) + " " + time.getLocalHourStr() + ":"
                + time.getLocalMinuteStr() + " 起床", noticeText(notice));

        onOff.performClick();
        assertNull(shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_ID_NEXT_CLOCK));
    }

    @Test
    public void stoppedNoticeServiceIsStartedAgainByCheckAliveService() {
        // Creating and then destroying the notice service stops it. The loop below expects this to
        // queue a check-alive start with the restart action, and it drops any other check-alive
        // starts before that one.
        Robolectric.buildService(ClockNotificationService.class).create().destroy();
        Intent check;
        do {
            check = AlarmRingTest.nextService(ClockCheckAliveService.class);
        } while (!ClockCheckAliveService.INTENT_ACTION_CHECK_ALIVE_RESTART.equals(check.getAction()));
        // Running the restart request queues a start of the notice service. That start intent is
        // taken next and run, and running it must post the notice again.
        Robolectric.buildService(ClockCheckAliveService.class, check).create().startCommand(0, 1);
        Robolectric.buildService(ClockNotificationService.class,
                AlarmRingTest.nextService(ClockNotificationService.class)).create().startCommand(0, 1);

        assertNotNull(shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_ID_NEXT_CLOCK));
    }

    private String noticeText(Notification notice) {
        // RemoteViews only describe a layout, so apply inflates them into real views under a spare
        // FrameLayout parent. The info TextView in that layout then holds the shown text.
        View views = notice.contentView.apply(app, new FrameLayout(app));
        return ((TextView) views.findViewById(R.id.notification_next_clock_info)).getText().toString();
    }
}
