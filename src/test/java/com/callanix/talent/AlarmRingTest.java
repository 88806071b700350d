/*
 * Robolectric tests that drive the clock alarm path from end to end. Each test stores a clock,
 * then fires its AlarmManager alarm or starts a service directly. It then checks started services
 * and activities, MediaPlayer and vibrator state, scheduled alarms and history records. The
 * helpers share the application's shadow queues: nextService and openAlert consume started
 * intents, so tests must read them in the order the code starts them. players collects every
 * MediaPlayer created, and ZalveDorApp.clearAllAlertClock runs after each test.
 */
package com.callanix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.callanix.talent.clock.ClockKlaxonService;
import com.callanix.talent.clock.ClockTickTimeReceiver;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockNotificationMode;
import com.callanix.talent.clock.entity.ClockSnooze;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.model.HistoryClock;
import com.callanix.talent.service.ClockNotificationService;
import com.callanix.talent.service.ClockReceiverService;
import com.callanix.talent.service.ResetAllClocksService;
import com.callanix.talent.view.alert.ClockAlertActivity;
import com.zalvedor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/**
 * A due clock's alarm rings it (sound and alert screen), and stop, snooze, shake and the
 * status-bar mode finish it. Missed clocks at start and on the minute tick.
 */
public class AlarmRingTest extends AppTestBase {

    /**
     * One day in milliseconds, 86,400,000; a daily clock that is stopped or passed over must move
     * on by exactly this much.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener in creation order, so index 0 is the first sound played and
     * the last index is the newest player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void playAnySound() {
        // Every data source reports a 1000 ms duration and no preparation delay, so any sound the
        // service picks can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void clearAlertingClocks() {
        ZalveDorApp.clearAllAlertClock();
    }

    @Test
    public void dueClockRingsAndStopMovesItToTomorrow() {
        Clock clock = newClock("起床", R.string.clock_period_once_every_day, 0);
        long due = comeDue(clock);

        // The service is built from the intent that ClockReceiverService started and is given
        // start id 1.
        ClockKlaxonService klaxon = Robolectric.buildService(ClockKlaxonService.class,
                nextService(ClockKlaxonService.class)).create().startCommand(0, 1).get();
        assertEquals(State.STARTED, shadowOf(players.get(0)).getState());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        ActivityController<ClockAlertActivity> alert = openAlert();
        alert.get().findViewById(R.id.clock_alert_activity_stop_clock_button_layout).performClick();
        assertTrue(alert.get().isFinishing());
        alert.pause().stop().destroy();
        // A second command, start id 2, arrives after the alert was stopped; the service is
        // expected to stop itself then.
        klaxon.onStartCommand(nextService(ClockKlaxonService.class), 0, 2);
        assertTrue(shadowOf(klaxon).isStoppedBySelf());

        assertNotNull(HistoryClock.getLatestHistoryClock(clock.id));
        Clock next = ClocksManager.getInstance().getClockById(clock.id);
        // Compared in whole seconds; for example, 1,000,400 ms and 1,000,900 ms both give 1000 and
        // count as equal.
        assertEquals((due + DAY) / 1000, next.getClockAlertTime().getUTCTimeInMillis() / 1000);
        // The rescheduled alarm must fire at exactly the clock's new alert time.
        assertEquals(next.getClockAlertTime().getUTCTimeInMillis(), alarmOf(next).triggerAtTime);
    }

    @Test
    public void stoppedOneShotClockLeavesOnlyItsHistory() {
        // A clock that does not repeat is deleted once stopped, but its history record stays.
        Clock clock = newClock("开会", R.string.clock_period_no_repeat, 0);
        comeDue(clock);
        openAlert().get().findViewById(R.id.clock_alert_activity_stop_clock_button_layout).performClick();

        assertNull(ClocksManager.getInstance().getClockById(clock.id));
        assertNotNull(HistoryClock.getLatestHistoryClock(clock.id));
    }

    @Test
    public void snoozeSetsAlarmAfterSnoozeTime() {
        Clock clock = newClock("午休", R.string.clock_period_once_every_day, 0);
        long due = comeDue(clock);
        openAlert().get().findViewById(R.id.clock_alert_activity_snooze_clock_button).performClick();

        // Expected alarm time is due plus the default snooze; the next assertion checks that this
        // time is still in the future.
        long snoozed = due + ClockSnooze.getDefaultMillsClockSnooze();
        assertTrue(snoozed > System.currentTimeMillis());
        assertEquals(snoozed, alarmOf(clock).triggerAtTime);
        // Snoozing writes no history, unlike stopping.
        assertNull(HistoryClock.getLatestHistoryClock(clock.id));
    }

    @Test
    public void stoppingGroupSwitchClockMovesGroupsLaterClockOn() {
        // The later clock, two minutes ahead in the same group, is added first so it has its own
        // alarm; its due time is read before the earlier clock is stopped.
        Clock later = newClock("午饭", R.string.clock_period_once_every_day, 2);
        later.setGroupSwitch(true);
        later.setFromSameGroupTag("三餐");
        ClocksManager.getInstance().addClock(app, later, false, true);
        long laterDue = later.getClockAlertTime().getUTCTimeInMillis();
        Clock clock = newClock("早饭", R.string.clock_period_once_every_day, 0);
        clock.setGroupSwitch(true);
        clock.setFromSameGroupTag("三餐");
        comeDue(clock);
        openAlert().get().findViewById(R.id.clock_alert_activity_stop_clock_button_layout).performClick();

        Clock moved = ClocksManager.getInstance().getClockById(later.id);
        // Stopping the earlier group clock moves the later one a whole day on, exact to the
        // millisecond, both in the store and in its alarm.
        assertEquals(laterDue + DAY, moved.getClockAlertTime().getUTCTimeInMillis());
        assertEquals(laterDue + DAY, alarmOf(moved).triggerAtTime);
    }

    @Test
    public void shakingForCloseModeTimeStopsClock() {
        Clock clock = newClock("晨练", R.string.clock_period_once_every_day, 0);
        // Closing by shake is set to 1000 ms for this clock.
        clock.setClockCloseModeMills(1000);
        comeDue(clock);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ClockAlertActivity alert = openAlert().get();
        // Accelerometer readings of x 20, y 0 and z 9.8.
        SensorEvent shake = new SensorEvent(accelerometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 0,
                new float[] {20f, 0f, 9.8f});

        shadowOf(sensors).sendSensorEventToListeners(shake);
        shadowOf(sensors).sendSensorEventToListeners(shake);
        // After two events the screen is still open and its countdown reads 1; the third event
        // finishes it and writes history.
        assertFalse(alert.isFinishing());
        assertEquals("1", ((TextView) alert.findViewById(
                R.id.clock_alert_activity_stop_clock_shake_second_countdown_textview)).getText().toString());

        shadowOf(sensors).sendSensorEventToListeners(shake);
        assertTrue(alert.isFinishing());
        assertNotNull(HistoryClock.getLatestHistoryClock(clock.id));
    }

    @Test
    public void actionRowOpensClocksWebsiteAndStopsClock() throws Exception {
        Clock clock = newClock("读报", R.string.clock_period_once_every_day, 0);
        clock.setClockAction(Clock.addActionWebsite("", "news.example.com"));
        comeDue(clock);
        ClockAlertActivity alert = openAlert().get();
        TextView action = alert.findViewById(R.id.alert_activity_clock_action);
        // The test waits until the action row's label begins with 打开网页 before clicking.
        waitFor(() -> action.getText().toString().startsWith("打开网页"));

        alert.findViewById(R.id.alert_activity_clock_action_layout).performClick();
        assertEquals("http://news.example.com", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(alert.isFinishing());
        assertNotNull(HistoryClock.getLatestHistoryClock(clock.id));
    }

    @Test
    public void statusBarModeClockPostsNoticeInsteadOfScreen() {
        Clock clock = newClock("喝水", R.string.clock_period_once_every_day, 0);
        clock.setNotificationMode(ClockNotificationMode.NOTIFICATION_MODE_NBAR);
        comeDue(clock);

        // In status-bar mode no activity is started; instead a notification is posted with tag
        // ClockReceiverService.LOG_TAG and the clock's id.
        assertNull(shadowOf(app).getNextStartedActivity());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(manager).getNotification(ClockReceiverService.LOG_TAG, clock.id);
        assertEquals("喝水", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(HistoryClock.getLatestHistoryClock(clock.id));
    }

    @Test
    public void ringReplaysForItsDurationInMinutes() {
        // Stored one minute in the past and rung directly through the klaxon service, without
        // scheduling an alarm.
        Clock clock = storeClock("听歌", -1);
        ringSound(clock);
        // When the first sound completes, the clock's alert duration keeps it ringing, so a second
        // player is created and started.
        shadowOf(players.get(0)).invokeCompletionListener();

        assertEquals(2, players.size());
        assertEquals(State.STARTED, shadowOf(players.get(1)).getState());
    }

    @Test
    public void singlePlayRingEndsItsServiceWhenTheSoundEnds() {
        Clock clock = storeClock("听歌", -1);
        // With 单次 as the duration, completion creates no further player and the service stops
        // itself.
        clock.setAlertDuration("单次");
        clock.update();
        ClockKlaxonService klaxon = ringSound(clock);
        shadowOf(players.get(0)).invokeCompletionListener();

        assertEquals(1, players.size());
        assertTrue(shadowOf(klaxon).isStoppedBySelf());
    }

    @Test
    public void ringPausesWhileAnotherAppTakesFocusAndResumesAfter() {
        ringSound(storeClock("听歌", -1));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener is taken from the last audio focus request the klaxon service made.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // The main looper is idled after each focus change so that queued work runs before the
        // player state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.PAUSED, shadowOf(players.get(0)).getState());

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idle();
        // The newest player is checked, because resuming may create a new one.
        assertEquals(State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
    }

    @Test
    public void startRingsClockMissedByFiveMinutesAndMovesOnOneMissedByAnHour() throws Exception {
        // One clock missed by 5 minutes and one missed by 60; an app-start reset is expected to
        // ring the first and move the second on by a day.
        Clock recent = storeClock("晨跑", -5);
        Clock old = storeClock("早餐", -60);
        long oldDue = old.getClockAlertTime().getUTCTimeInMillis();

        Intent start = new Intent(app, ResetAllClocksService.class)
                .putExtra(ResetAllClocksService.INTENT_KEY_RESET_CLOCK_REASON, "no_alert_detect_appstart");
        Robolectric.buildService(ResetAllClocksService.class, start).create().startCommand(0, 1);
        // The test waits until some service has been started before reading the queue.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);

        assertEquals(recent.id, nextService(ClockReceiverService.class)
                .getIntExtra(Clock.KEY_CLOCK_BROADCAST_REQUEST_CODE, -1));
        Clock moved = ClocksManager.getInstance().getClockById(old.id);
        assertEquals((oldDue + DAY) / 1000, moved.getClockAlertTime().getUTCTimeInMillis() / 1000);
        assertEquals(moved.getClockAlertTime().getUTCTimeInMillis(), alarmOf(moved).triggerAtTime);
    }

    @Test
    public void minuteTickRingsClockWhoseAlarmWasLost() {
        Clock clock = storeClock("吃药", -1);
        // Creating ClockNotificationService schedules the tick alarm; the loop fires only alarms
        // whose intent action is RECIVER_ACTION_TICK.
        Robolectric.buildService(ClockNotificationService.class).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (ClockTickTimeReceiver.RECIVER_ACTION_TICK.equals(
                    shadowOf(alarm.operation).getSavedIntent().getAction())) {
                shadowOf(alarms).fireAlarm(alarm);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The clock one minute overdue, which never had an alarm, is expected to reach
        // ClockReceiverService by its id.
        assertEquals(clock.id, nextService(ClockReceiverService.class)
                .getIntExtra(Clock.KEY_CLOCK_BROADCAST_REQUEST_CODE, -1));
    }

    /** A clock with a built-in sound and vibration, at the start of the minute that is minutes from now. */
    static Clock newClock(String name, int cycleResId, int minutes) {
        ClockDateTime now = new ClockDateTime();
        // Seconds are dropped, so at 08:30:45 a minutes value of 2 gives 08:32:00.
        ClockDateTime time = new ClockDateTime(now.getLocalYear(), now.getLocalMonth(), now.getLocalDay(),
                now.getLocalHour(), now.getLocalMinute(), 0, false);
        time.addMinute(minutes);
        return new Clock(name, "默认闹钟组", true, ZalveDorApp.getStringByResId(cycleResId), "1-2-3-4-5-6-7",
                time, 0, 0, ClockSnooze.getDefaultMillsClockSnooze(),
                ZalveDorApp.getStringByResId(R.string.clock_add_clock_sound_effect_melodious), true, false,
                1.0f, "", "", "1m", false);
    }

    /**
     * Adds the clock for the next minute through ClocksManager, then lets that minute come (the
     * clock's time is moved back a minute, as if time had passed) and fires the alarm that was set:
     * ClockReceiver starts ClockReceiverService, which is run. Returns the clock's alert time.
     */
    static long comeDue(Clock clock) {
        ClockDateTime time = clock.getClockTime();
        // Moved one minute ahead so that addClock sees a future time and schedules an alarm.
        time.addMinute(1);
        clock.setClockTime(time);
        ClocksManager.getInstance().addClock(RuntimeEnvironment.getApplication(), clock, false, true);
        // The alarm is captured before the time is moved back, since it belongs to the scheduled
        // entry.
        ScheduledAlarm alarm = alarmOf(clock);
        time.addMinute(-1);
        clock.setClockTime(time);
        clock.setChineseDateTime(time);
        // The restored time is saved so that ClockReceiverService reads the clock as due now.
        clock.update();

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(alarm);
        // Idling delivers the fired broadcast, and the receiver queues ClockReceiverService, which
        // is then run with its own intent.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(ClockReceiverService.class, nextService(ClockReceiverService.class))
                .create().startCommand(0, 1);
        return clock.getClockAlertTime().getUTCTimeInMillis();
    }

    /** A clock saved straight to the store, its time minutes from now (negative: missed). */
    static Clock storeClock(String name, int minutes) {
        Clock clock = newClock(name, R.string.clock_period_once_every_day, minutes);
        // The Chinese date time is set from the clock time before saving, as comeDue also does.
        clock.setChineseDateTime(clock.getClockTime());
        clock.createOrUpdate();
        return clock;
    }

    /** Starts the ring service for the clock. */
    private static ClockKlaxonService ringSound(Clock clock) {
        // The only extra is the clock id, which is enough for the klaxon service to find the
        // clock.
        Intent intent = new Intent().putExtra(Clock.KEY_CLOCK_BROADCAST_REQUEST_CODE, clock.id);
        return Robolectric.buildService(ClockKlaxonService.class, intent).create().startCommand(0, 1).get();
    }

    /** The alarm that ClocksManager set for the clock, or null. */
    static ScheduledAlarm alarmOf(Clock clock) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Both the alert action and the clock id must match, so tick and other alarms are
            // skipped.
            if (ClocksManager.CLOCK_ALERT_ACTION.equals(intent.getAction())
                    && intent.getIntExtra(Clock.KEY_CLOCK_BROADCAST_REQUEST_CODE, -1) == clock.id) {
                return alarm;
            }
        }
        return null;
    }

    /** The next started service of this class; others started before it are passed over. */
    static Intent nextService(Class<?> type) {
        Intent intent;
        // Intents of other service classes are taken off the queue and dropped, so a later call
        // cannot see them.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        // Fails the test with a message such as "ClockKlaxonService started" when the queue runs
        // out.
        assertNotNull(type.getSimpleName() + " started", intent);
        return intent;
    }

    /** Opens the alert screen that ClockReceiverService started. */
    static ActivityController<ClockAlertActivity> openAlert() {
        // Consumes the next started activity and fails unless it is ClockAlertActivity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClockAlertActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so its views and listeners are
        // ready to click.
        return Robolectric.buildActivity(ClockAlertActivity.class, intent).setup();
    }
}
