/*
 * Runs each task entry of the add panel along its whole path. clickPanel makes the panel start the
 * add screen, and openFromPanel builds that screen from the recorded intent. A per-task setUp
 * fills the form through its fields and pickers, and save taps save and waits for the screen to
 * finish. addAndRing then sends the stored clock's id to ClockReceiverService and builds the
 * ClockAlertActivity it starts. Each effect is read back from Robolectric's shadows of settings,
 * WiFi, telephony, Bluetooth, SMS, notifications, dialogs and MediaRecorder. Every alert
 * controller is kept in mAlerts until the after-method destroys it.
 */
package com.callanix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.entity.InstalledAppInfo;
import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.service.ClockReceiverService;
import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.add.SetClockSoundActivity;
import com.callanix.talent.view.alert.ClockAlertActivity;
import com.callanix.talent.view.control.wheel.WheelView;
import com.callanix.talent.view.main.ClockMethodSelectionView;
import com.zalvedor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Each of the add panel's twelve task entries is set up in the add screen, saved and rung;
 * the task then asks the device (Robolectric's shadows) for what its form chose.
 */
public class TaskClockTest extends AppTestBase {

    // positions of the task entries in the add panel (ClockMethodSelectionView)
    private static final int OFFLINE = 4, WIFI = 5, MOBILE = 6, BLUETOOTH = 7, MESSAGE = 8, CALL = 9,
            WEB = 10, APP = 11, FAKE_SMS = 12, CAMERA = 13, AUDIO_RECORD = 14, FAKE_CALL = 15;

    /**
     * Package that installApp registers and that the app task must then launch.
     */
    private static final String APP_PACKAGE = "com.example.reader";

    /** The address book: one contact with a number. */
    public static class Contacts extends AppTestBase.QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has exactly the requested columns. With no selection arguments, or when
            // the first argument is the one stored name, it returns a single row. That row puts
            // the number in the NUMBER column, 1 in CONTACT_ID and the name in every other column.
            // Any other name yields an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (args == null || "Li Lei".equals(args[0])) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? "13800138000"
                            : projection[i].equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID) ? "1" : "Li Lei";
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    /**
     * Filled by addAndRing in ring order; each controller stays alive until closeAlerts destroys
     * it.
     */
    private final List<ActivityController<ClockAlertActivity>> mAlerts = new ArrayList<>();

    /** Ends the alert screens as the system would, which clears the app's list of ringing clocks. */
    @After
    public void closeAlerts() {
        for (ActivityController<ClockAlertActivity> alert : mAlerts) {
            alert.destroy();
        }
    }

    @Before
    public void setUp() {
        // Stored before any screen is built in each test, so every screen finds the terms already
        // shown.
        CommonSharePreference.saveTermsOfUseShowed(true);
        // Registers Contacts under the contacts authority, so the app's contact queries from the
        // pickers reach this one-row provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void switchTasksTurnTheirSwitch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // WiFi and mobile data start switched on so the tasks below have something to turn off.
        // Bluetooth is turned off further down for the opposite check.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(context.getSystemService(TelephonyManager.class)).setDataEnabled(true);

        // The OFFLINE task needs no form input; its effect is read from the global airplane-mode
        // setting, which must be 1 afterwards.
        ClockAlertActivity alert = addAndRing(OFFLINE, add -> { });
        assertTrue("a switch task closes its alert by itself", alert.isFinishing());
        assertEquals(1, Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON));

        // chooseOperation finds the operation by its shown label, so the string must match a
        // picker entry exactly; otherwise indexOf gives -1 and the click misses.
        addAndRing(WIFI, add -> chooseOperation(add, "关闭WiFi"));
        assertFalse(wifi.isWifiEnabled());

        addAndRing(MOBILE, add -> chooseOperation(add, "关闭移动数据"));
        assertFalse(context.getSystemService(TelephonyManager.class).isDataEnabled());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // No operation is chosen for Bluetooth. With the adapter off beforehand, the check expects
        // ringing to have turned it on.
        addAndRing(BLUETOOTH, add -> { });
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void messageCallWebAndAppTasksUseWhatTheFormChose() throws Exception {
        // The device's SMS service, which SmsManager asks before it divides a message.
        TelephonyManager.disableServiceHandleCaching();
        // A null proxy answers every ISms call with a default value, which lets SmsManager get
        // past its service lookup. Service-handle caching is switched off first so this newly
        // added binder is the one looked up.
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createNullProxy(ISms.class));
        ClockAlertActivity alert = addAndRing(MESSAGE, add -> {
            // Field 0 is the contact field, whose click opens the contact picker; field 1 takes
            // the message text.
            pickContact(add, 0);
            field(add, 1).setText("起床了");
        });
        // The shadow records the last multipart send, so the parts are joined back together before
        // they are compared with the typed text.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(android.telephony.SmsManager.getDefault())
                .getLastSentMultipartTextMessageParams();
        assertEquals("13800138000", sms.getDestinationAddress());
        assertEquals("起床了", String.join("", sms.getParts()));
        assertTrue(alert.isFinishing());

        alert = addAndRing(CALL, add -> pickContact(add, 0));
        // The call task starts an ACTION_CALL intent from the alert screen, with a tel: URI made
        // from the picked contact's number.
        Intent call = shadowOf(alert).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138000", call.getDataString());

        // The web task's field 0 opens a picker with a title edit box. The address is typed
        // without a scheme, and the right title-bar button returns it.
        alert = addAndRing(WEB, add -> pick(add, field(add, 0), picker -> {
            ((EditText) picker.findViewById(R.id.add_clock_action_activity_clock_title_edittext))
                    .setText("news.example.com");
            picker.findViewById(R.id.title_bar_right_button).performClick();
        }));
        Intent web = shadowOf(alert).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://news.example.com", web.getDataString());

        // The app must be installed before the add screen opens, because choose matches the
        // picker's rows by package name.
        installApp(APP_PACKAGE);
        alert = addAndRing(APP, add -> pick(add, field(add, 0), picker -> {
            ListView apps = picker.findViewById(R.id.add_clock_action_app_activity_listview);
            choose(apps, app -> APP_PACKAGE.equals(((InstalledAppInfo) app).getPackageName()));
        }));
        // Only the package of the launch intent is checked, not its activity class.
        assertEquals(APP_PACKAGE, shadowOf(alert).getNextStartedActivity().getPackage());
    }

    @Test
    public void fakeSmsCameraRecordAndFakeCallTasksRunWhenTheyRing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // FAKE_SMS takes a sender in field 0 and a text in field 1. Ringing must post a
        // notification whose extras carry these as its title and text.
        addAndRing(FAKE_SMS, add -> {
            field(add, 0).setText("10086");
            field(add, 1).setText("话费余额不足");
        });
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // Notifications are searched by their android.text extra rather than by id, and the title
        // of the first match is compared. get throws if no notification matches.
        assertEquals("10086", shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "话费余额不足".equals(n.extras.getString("android.text"))).findFirst()
                .get().extras.getString("android.title"));

        // The camera task shows a preview dialog and leaves its alert open. Robolectric never
        // creates the surface by itself, so every registered surface callback is called by hand.
        ClockAlertActivity alert = addAndRing(CAMERA, add -> { });
        assertFalse("the camera task keeps its alert open", alert.isFinishing());
        Dialog preview = ShadowDialog.getLatestDialog();
        SurfaceView surface = preview.findViewById(R.id.surfaceview);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Advancing the main looper by two seconds runs any work delayed that long. After that the
        // dialog must be closed and a file whose name starts with photo_ must exist in the image
        // folder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(preview.isShowing());
        assertTrue("the photo is saved", Arrays.stream(new File(ZalveDorApp.DIR_CLOCK_IMAGES).listFiles())
                .anyMatch(photo -> photo.getName().startsWith("photo_")));

        // the recording entry opens the add screen only once the record app is there
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // While the record app is missing, the entry starts a market details page for that package
        // and nothing else, so the second poll returns null.
        clickPanel(host, AUDIO_RECORD);
        Intent market = shadowOf(host).getNextStartedActivity();
        assertEquals("market://details?id=" + SetClockSoundActivity.SOUND_RECORD_APP_PACKAGE_NAME, market.getDataString());
        assertNull(shadowOf(host).getNextStartedActivity());
        installApp(SetClockSoundActivity.SOUND_RECORD_APP_PACKAGE_NAME);
        // Field 0 is set to 2. The assertion message below treats this as minutes, and two minutes
        // of looper time later the recorder must be released.
        alert = addAndRing(AUDIO_RECORD, add -> field(add, 0).setText("2"));
        // The recorder is read by reflection, first the alert's mAddintimer field and then that
        // object's mRecorder field, so renaming either field breaks this line.
        MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(alert, "mAddintimer"), "mRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
        assertTrue(shadowOf(recorder).getOutputPath().startsWith(ZalveDorApp.DIR_CLOCK_SOUNDS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("the recording stops after its minutes", ShadowMediaRecorder.STATE_RELEASED,
                shadowOf(recorder).getState());

        // FAKE_CALL takes a name in field 0 and a number in field 1, which the call dialog shows
        // in its name and phone views while the alert stays open.
        alert = addAndRing(FAKE_CALL, add -> {
            field(add, 0).setText("妈妈");
            field(add, 1).setText("13900000000");
        });
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(call.isShowing());
        assertEquals("妈妈", ((TextView) call.findViewById(R.id.name)).getText().toString());
        assertEquals("13900000000", ((TextView) call.findViewById(R.id.phone)).getText().toString());
        assertFalse(alert.isFinishing());
        ((View) call.findViewById(R.id.name).getParent()).performClick();
        assertFalse("a tap hangs up", call.isShowing());
    }

    @Test
    public void anIncompleteFormDoesNotSave() throws Exception {
        // Only field 1 is filled, so the contact stays empty. The save tap must then show a toast,
        // keep the screen open and store no task clock.
        ClockAddEditActivity add = openFromPanel(MESSAGE);
        field(add, 1).setText("起床了");
        add.findViewById(R.id.clock_add_activity_save_clock_button).performClick();
        // Idling lets the work posted by the save tap run before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(add.isFinishing());
        assertEquals("请设置联系人", ShadowToast.getTextOfLatestToast());
        assertTrue(taskClocks().isEmpty());
    }

    @Test
    public void aTaskClockOpenedForEditShowsItsOperation() throws Exception {
        ClockAddEditActivity add = openFromPanel(WIFI);
        chooseOperation(add, "关闭WiFi");
        save(add);
        Clock clock = taskClocks().get(0);

        // The edit intent names the edit action and carries the clock id as a string extra. The
        // editor must then show the chosen operation's label in its title.
        Intent edit = new Intent(ClockAddEditActivity.INTENT_ACTION_EDIT_CLOCK);
        edit.setClass(RuntimeEnvironment.getApplication(), ClockAddEditActivity.class);
        edit.putExtra(ClockAddEditActivity.EXTRA_KEY_CLOCK_ID, String.valueOf(clock.getId()));
        ClockAddEditActivity editor = Robolectric.buildActivity(ClockAddEditActivity.class, edit).setup().get();
        assertEquals("关闭WiFi",
                ((TextView) editor.findViewById(R.id.clock_add_activity_title)).getText().toString());
    }

    // ---- helpers

    private static void clickPanel(Activity host, int position) {
        // onItemClick is called directly with a null adapter view and a null row view, so only the
        // position and id reach it. The panel is placed in a parent layout before that call.
        LinearLayout parent = new LinearLayout(host);
        ClockMethodSelectionView panel = new ClockMethodSelectionView(host);
        parent.addView(panel);
        panel.onItemClick(null, null, position, position);
    }

    /** Clicks the add panel's entry and opens the add screen it starts. */
    private static ClockAddEditActivity openFromPanel(int position) {
        // A plain activity hosts the panel, so the panel's start request is recorded on the host's
        // shadow and read back from there.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        clickPanel(host, position);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ClockAddEditActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ClockAddEditActivity.class, intent).setup().get();
    }

    /** Sets up the task in the add screen, saves it, rings it and returns its alert screen. */
    private ClockAlertActivity addAndRing(int position, Consumer<ClockAddEditActivity> setUp) throws Exception {
        // Counting task clocks before and after the save checks that it added exactly one.
        int before = taskClocks().size();
        ClockAddEditActivity add = openFromPanel(position);
        setUp.accept(add);
        // one-time tasks default to 07:00 today: set them a year on
        WheelView year = add.findViewById(R.id.common_date_time_wheel_view_year);
        year.setCurrentItem(year.getCurrentItem() + 1);
        save(add);
        List<Clock> clocks = taskClocks();
        assertEquals(before + 1, clocks.size());
        // taskClocks sorts by id in ascending order, so the last element is taken as the clock
        // just saved. Its id is the request code that the ring intent carries.
        int id = clocks.get(clocks.size() - 1).getId();

        Intent ring = new Intent(RuntimeEnvironment.getApplication(), ClockReceiverService.class);
        ring.setAction(ClocksManager.CLOCK_ALERT_ACTION);
        ring.putExtra(Clock.KEY_CLOCK_BROADCAST_REQUEST_CODE, id);
        // The service receives the alert action with the clock id as request code. It may start
        // other activities first, so the loop drops started activities until one targets the alert
        // screen.
        Robolectric.buildService(ClockReceiverService.class, ring).create().startCommand(0, 1);
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!ClockAlertActivity.class.getName().equals(started.getComponent().getClassName()));
        // setup takes the alert screen through resume, and idling the looper then runs the work
        // queued on start.
        ActivityController<ClockAlertActivity> alert = Robolectric.buildActivity(ClockAlertActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        mAlerts.add(alert);
        return alert.get();
    }

    private void save(ClockAddEditActivity add) throws InterruptedException {
        add.findViewById(R.id.clock_add_activity_save_clock_button).performClick();
        // Saving may finish later than the click, so waitFor polls isFinishing, and the assert
        // that follows fails with a readable message if the screen is still open.
        waitFor(add::isFinishing);
        assertTrue("the add screen saves and closes", add.isFinishing());
    }

    private static List<Clock> taskClocks() {
        // Task clocks are those in the add screen's default group whose action starts with the
        // timer-addin prefix. Null actions are dropped before startsWith is called on them.
        // Sorting by id in ascending order is what addAndRing relies on when it takes the last
        // clock.
        List<Clock> clocks = ClocksManager.getInstance().getClockByClockGroupName(ClockAddEditActivity.DEFAULT_CLOCK_GROUP);
        clocks.removeIf(c -> c.getClockAction() == null || !c.getClockAction().startsWith(Clock.CLOCK_ADDIN_TIMER));
        clocks.sort((a, b) -> Integer.compare(a.getId(), b.getId()));
        return clocks;
    }

    private static EditText field(Activity add, int index) {
        // The form is a LinearLayout of rows, and the field_value EditText inside the row at the
        // given index is returned. Indexes therefore follow the order of the rows the task builds.
        LinearLayout form = add.findViewById(R.id.addintimer_form);
        return form.getChildAt(index).findViewById(R.id.field_value);
    }

    /** Picks an operation in the picker that the title row opens. */
    private static void chooseOperation(ClockAddEditActivity add, String operation) {
        pick(add, add.findViewById(R.id.clock_add_activity_title_layout), picker -> {
            ListView list = picker.findViewById(R.id.add_clock_content_list_activity_clock_listview);
            // The labels are read from the picker's own launch intent under this extra key, so an
            // index found in this list matches the list's rows.
            List<String> operations = picker.getIntent().getStringArrayListExtra(
                    "SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY");
            shadowOf(list).performItemClick(operations.indexOf(operation));
            picker.findViewById(R.id.title_bar_right_button).performClick();
        });
    }

    private static void pickContact(ClockAddEditActivity add, int field) {
        pick(add, field(add, field), picker -> {
            // Any row will do, because the provider serves a single contact.
            choose(picker.findViewById(R.id.add_clock_action_ta_activity_contacts_listview), contact -> true);
        });
    }

    /** Clicks the first row that matches once the picker has loaded its list. */
    private static void choose(ListView list, Predicate<Object> row) {
        try {
            // The picker fills its list asynchronously. An interrupt is rethrown as an
            // AssertionError because choose runs inside Consumer lambdas, which cannot throw
            // checked exceptions.
            waitFor(() -> list.getAdapter().getCount() > 0);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // If no row matches, nothing is clicked, the picker does not finish, and pick's
        // isFinishing assert fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row.test(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
    }

    /** Clicks a view that starts a picker, runs the picker, lets choose act in it and hands its result back. */
    private static void pick(Activity screen, View view, Consumer<Activity> choose) {
        view.performClick();
        // The clicked view is expected to have called startActivityForResult, and the shadow hands
        // back that request, removing it from its queue.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) classOf(request.intent);
        Activity picker = Robolectric.buildActivity(type, request.intent).setup().get();
        // The idle before choose runs the picker's queued start-up work, and the idle after it
        // runs the work that finishes the picker.
        shadowOf(Looper.getMainLooper()).idle();
        choose.accept(picker);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        // Activities built here are not linked to each other, so the picker's result code and
        // intent are handed to the screen through receiveResult, keyed by the request intent.
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // A missing class is rethrown as an AssertionError, so callers inside lambdas need not
            // handle the checked exception.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Installs an app with a launcher activity. */
    private static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = "Reader";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // The launcher activity is named after the package plus .Main, for example
        // com.example.reader.Main. It gets a MAIN/LAUNCHER filter so that launch-intent lookups
        // for the package find it.
        android.content.ComponentName main = new android.content.ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
