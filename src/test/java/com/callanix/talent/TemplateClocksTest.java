/*
 * Drives the template clock flow through Robolectric. The tests open the add panel from the main
 * screen, pick a group, tick and edit clocks, answer the linkage dialogs and save, then check the
 * database, the alarms scheduled with AlarmManager, a downloaded ring file and the template sync
 * time. No activity is launched by the system: each screen is built by start() from the intent
 * that the previous screen's shadow recorded, and start() asserts that the intent names the
 * expected class. mClocksController holds the template clocks screen from openTemplateClocks on,
 * so that editClock can pause it under the editor and returnFromEditor can resume it. waitFor is
 * used wherever an adapter, a finish or a sync time only appears after background work.
 */
package com.callanix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callanix.talent.clock.ClockTemplateManager;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.clock.worker.AppInitWorker;
import com.callanix.talent.common.database.ClockGroupDbUtils;
import com.callanix.talent.common.database.RecommendClockUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.common.utils.DeviceUtils;
import com.callanix.talent.view.add.template.ClockAddTemplateActivity;
import com.callanix.talent.view.add.template.SelectTemplateClocksActivity;
import com.callanix.talent.view.add.template.SelectTemplateGroupActivity;
import com.callanix.talent.view.add.template.TemplateClockEditActivity;
import com.callanix.talent.view.control.wheel.WheelView;
import com.callanix.talent.view.main.ClockMethodSelectionView;
import com.callanix.talent.view.main.ZalveDorMainActivity;
import com.zalvedor.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Template clocks from the add panel to a saved group (tick, edit with linkage, ring download,
 * search). The app-init check and the catalogue sync from the server stand-in.
 */
public class TemplateClocksTest extends AppTestBase {

    /**
     * Set only by openTemplateClocks, so editClock and returnFromEditor need that method to have
     * run earlier in the same test.
     */
    private ActivityController<SelectTemplateClocksActivity> mClocksController;

    @Test
    public void threeTickedTemplateClocksBecomeScheduledClocksInNewGroup() throws Exception {
        ClockAddTemplateActivity groups = openTemplateEntry(startMainScreen());
        ListView groupList = (ListView) groups.findViewById(R.id.clock_add_template_settings_content_listview);
        clickItem(groupList, "常用闹钟");

        SelectTemplateClocksActivity clocks = start(SelectTemplateClocksActivity.class,
                shadowOf(groups).getNextStartedActivityForResult().intent);
        ListView clockList = (ListView) clocks.findViewById(R.id.select_template_activity_clock_listview);
        // The adapter is attached only once the templates have loaded, so rows cannot be read
        // before this point.
        waitFor(() -> clockList.getAdapter() != null);
        for (int i = 0; i < 3; i++) {
            tick(clockList, i);
        }
        save(clocks);

        assertTrue(ClockGroupDbUtils.getInstance(clocks).isGroupExist("常用闹钟"));
        List<Clock> saved = ClocksManager.getInstance().getClockByClockGroupName("常用闹钟");
        assertEquals(3, saved.size());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Each saved clock must be enabled and must have an alarm whose trigger time equals its
        // alert time in UTC milliseconds. The message names the clock when no alarm matches.
        for (Clock clock : saved) {
            assertTrue(clock.isEnabled());
            assertNotNull("clock " + clock.getClockName() + " is scheduled",
                    shadowOf(alarms).getScheduledAlarms().stream()
                            .filter(a -> a.getTriggerAtMs() == clock.getClockAlertTime().getUTCTimeInMillis())
                            .findFirst().orElse(null));
        }
    }

    @Test
    public void editingOneTemplateClockChangesOnlyItUnlessTheUserLinksTheOthers() throws Exception {
        CommonSharePreference.saveTermsOfUseShowed(true);
        // Two clocks at 07:00 on workdays whose times and days are linked.
        SelectTemplateClocksActivity clocks = openTemplateClocks("qichuangnaozhong_kexueqichuangnaozhong");
        ListView clockList = (ListView) clocks.findViewById(R.id.select_template_activity_clock_listview);

        // The first clock to 08:00, and the user agrees to link: both ring at 08:00.
        // It also shakes for 5 seconds to close, which the later rename keeps.
        TemplateClockEditActivity editor = editClock(clocks, clockList, 0);
        // The finger moves one row up, which takes the hour from 07 to 08.
        dragHour(editor, -1);
        editor.findViewById(R.id.clock_template_edit_activity_close_mode_layout).performClick();
        // The close-mode picker is started for a result, and the test answers it directly with the
        // 5-second shake text as the chosen content.
        Intent shake = new Intent().putExtra(TemplateClockEditActivity.RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY,
                editor.getString(R.string.clock_close_clock_shake_mode_5_seconds));
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shake);
        // The right-hand button agrees to the linkage, so the other clock moves to 08:00 as well.
        answerLinkage(editor, R.id.common_dialog_confirm_btn_right);
        returnFromEditor(clocks, editor);

        // Saturday added to the second clock, and the user declines: only its days change.
        editor = editClock(clocks, clockList, 1);
        editor.findViewById(R.id.clock_add_activity_week_day_six).performClick();
        // The left-hand button declines, so Saturday is added to the second clock only.
        answerLinkage(editor, R.id.common_dialog_confirm_btn_left);
        returnFromEditor(clocks, editor);

        // Renaming the first clock changes no linked field and asks nothing.
        editor = editClock(clocks, clockList, 0);
        editor.findViewById(R.id.clock_template_edit_activity_title_layout).performClick();
        Intent rename = new Intent().putExtra(TemplateClockEditActivity.RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY, "早点醒");
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, rename);
        // This save is not followed by answerLinkage because a rename brings up no dialog.
        editor.findViewById(R.id.clock_template_edit_activity_save_clock_button).performClick();
        returnFromEditor(clocks, editor);

        tick(clockList, 0);
        tick(clockList, 1);
        save(clocks);
        List<Clock> saved = ClocksManager.getInstance().getClockByClockGroupName("科学起床闹钟");
        assertEquals(2, saved.size());
        // "1-2-3-4-5" is a prefix of "1-2-3-4-5-6" and so sorts first, which puts the renamed
        // clock at index 0.
        saved.sort((x, y) -> x.getTriggerDaysOfCycle().compareTo(y.getTriggerDaysOfCycle()));
        assertEquals("早点醒 08:00 1-2-3-4-5", describe(saved.get(0)));
        // 5000 ms is the 5-second shake chosen during the first edit, and it survived the rename.
        assertEquals(5000, saved.get(0).getClockCloseModeMills());
        assertEquals("起床 08:00 1-2-3-4-5-6", describe(saved.get(1)));
    }

    @Test
    public void aGroupTimeScrollMovesEveryClockOfTheGroup() throws Exception {
        CommonSharePreference.saveTermsOfUseShowed(true);
        SelectTemplateClocksActivity clocks = openTemplateClocks("qichuangnaozhong_kexueqichuangnaozhong");
        ListView clockList = (ListView) clocks.findViewById(R.id.select_template_activity_clock_listview);
        // The wheel sits in the list header, and it needs a real size before drag() can compute
        // its touch points.
        layOut(clockList);

        WheelView hours = (WheelView) clockList.findViewById(R.id.common_date_time_wheel_view_hour);
        drag(hours, -2);  // two rows up: 07 -> 09

        save(clocks);
        List<Clock> saved = ClocksManager.getInstance().getClockByClockGroupName("科学起床闹钟");
        assertEquals(2, saved.size());
        for (Clock clock : saved) {
            // Both clocks of the group end at 09:00, not just the first.
            assertEquals("09:00", clock.getClockTime().getLocalHourStr() + ":" + clock.getClockTime().getLocalMinuteStr());
        }
    }

    @Test
    public void scrollingOneClocksTimeInTheEditorLeavesTheOtherClocksAlone() throws Exception {
        CommonSharePreference.saveTermsOfUseShowed(true);
        // 07:30 on workdays and 09:30 at the weekend; the header shows the group time 09:30.
        SelectTemplateClocksActivity clocks = openTemplateClocks("qichuangnaozhong_mingxingjiaochuangnaozhong");
        ListView clockList = (ListView) clocks.findViewById(R.id.select_template_activity_clock_listview);

        TemplateClockEditActivity editor = editClock(clocks, clockList, 1);
        // The second row, 09:30 at the weekend, moves one hour to 10:30.
        dragHour(editor, -1);
        // Declining the linkage must leave the workday clock at 07:30.
        answerLinkage(editor, R.id.common_dialog_confirm_btn_left);
        returnFromEditor(clocks, editor);

        // shownTime rebuilds each row from the adapter, so it reads the values the rows hold after
        // the editor returned.
        assertEquals("07:30", shownTime(clockList, 0));
        assertEquals("10:30", shownTime(clockList, 1));
    }

    @Test
    public void aRingTheAppLacksIsDownloadedFromTheServerBeforeSavingAndTheRecommendationIsDone() throws Exception {
        // External storage is reported as mounted so that the ring can be written under the app's
        // sounds folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startMainScreen();
        RecommendClockUtils recommended = RecommendClockUtils.getInstance(RuntimeEnvironment.getApplication());
        String groupId = "qichuangnaozhong_mingxingjiaochuangnaozhong";
        // The precondition is that the group's recommendation is still pending before anything is
        // saved.
        assertTrue(recommended.getRecommednClockByTemplateId(groupId).isNeedRecommend());
        SelectTemplateClocksActivity clocks = openTemplateClocks(groupId);
        ListView clockList = (ListView) clocks.findViewById(R.id.select_template_activity_clock_listview);
        File ring = new File(ZalveDorApp.DIR_CLOCK_SOUNDS + "getup_zjl.mp3");
        ring.delete();  // the app's folders outlive a test

        tick(clockList, 0);  // 明星叫醒, whose ring getup_zjl.mp3 the app lacks
        clocks.findViewById(R.id.select_template_activity_save_clock_button).performClick();
        // The dialog that the save raises is confirmed with the right-hand button, which starts
        // the download before the screen closes.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn_right).performClick();
        waitFor(clocks::isFinishing);

        // A non-empty file means the ring was actually written, not just created.
        assertTrue(ring.length() > 0);
        List<Clock> saved = ClocksManager.getInstance().getClockByClockGroupName("明星叫床闹钟");
        assertEquals(1, saved.size());
        assertTrue(ClockSounds.isDefaultSoundsExistInProjectOrSDcard(saved.get(0).getClockSoundFileName()));
        assertFalse("the group's recommendation is done", recommended.getRecommednClockByTemplateId(groupId).isNeedRecommend());
    }

    @Test
    public void aSearchWithNoMatchShowsTheNoResultText() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClockAddTemplateActivity.class);
        ClockAddTemplateActivity groups = start(ClockAddTemplateActivity.class, intent);
        ListView groupList = (ListView) groups.findViewById(R.id.clock_add_template_settings_content_listview);
        waitFor(() -> groupList.getAdapter().getCount() > 0);
        EditText search = (EditText) groups.findViewById(R.id.clock_add_template_settings_content_search_edittext);
        View noResult = groups.findViewById(R.id.clock_add_template_no_search_result_textview);

        search.setText("喝水");
        assertEquals(View.GONE, noResult.getVisibility());
        assertEquals(1, groupList.getAdapter().getCount());

        search.setText("潜水");
        assertEquals(View.VISIBLE, noResult.getVisibility());
        assertEquals(View.GONE, groupList.getVisibility());
    }

    @Test
    public void aNewerTemplateUpdateTimeBringsTheServersClockToTheNextTemplateScreen() throws Exception {
        // The server gets one extra clock under the diary group, which the app should only learn
        // of through a newer template update time.
        SERVER.addTemplateClock("shenghuonaozhong_rijinaozhong", "{\"id\":\"shenghuonaozhong_rijinaozhong_2\","
                + "\"name\":\"睡前读书\",\"title\":\"睡前读书\",\"clock\":true,\"is_lunar_calendar\":false,"
                + "\"cycle\":{\"type\":\"daily\",\"trigger_date\":\"{tomorrow}\",\"trigger_time\":\"21:30:00\","
                + "\"trigger_day_of_week\":\"\",\"trigger_day_of_month\":\"\",\"trigger_ahead_time\":\"\"},"
                + "\"alert\":{\"ring\":\"songette.wav\",\"shake\":false,\"crescendo\":false,\"volume\":\"0.67\"},"
                + "\"note\":\"读几页书。\",\"action\":\"\",\"duration\":\"单次\",\"readonly_items\":\"\","
                + "\"linkage_items\":\"\",\"notification_mode\":\"clock\"}");
        // Removing the cached index makes the app fetch and write the catalogue afresh.
        new File(ZalveDorApp.CLOCK_TEMPLATE_TEMP_INDEX_FILE_PATH).delete();  // the app's folders outlive a test
        ZalveDorMainActivity main = startMainScreen();
        // The sync is finished once the app's recorded sync time equals the server's update time.
        waitFor(() -> synced() == SERVER.getTemplateUpdateTime());

        ClockAddTemplateActivity groups = openTemplateEntry(main);
        clickItem((ListView) groups.findViewById(R.id.clock_add_template_settings_content_listview), "生活闹钟");
        SelectTemplateGroupActivity childGroups = start(SelectTemplateGroupActivity.class,
                shadowOf(groups).getNextStartedActivityForResult().intent);
        ListView childList = (ListView) childGroups.findViewById(R.id.clock_add_template_settings_content_listview);
        waitFor(() -> childList.getAdapter().getCount() > 0);
        clickItem(childList, "日记闹钟");
        SelectTemplateClocksActivity clocks = start(SelectTemplateClocksActivity.class,
                shadowOf(childGroups).getNextStartedActivityForResult().intent);
        ListView clockList = (ListView) clocks.findViewById(R.id.select_template_activity_clock_listview);
        waitFor(() -> clockList.getAdapter() != null);

        // clickItem throws when no row shows the text, so reaching the next assertion proves that
        // the new clock is listed and opens an editor.
        clickItem(clockList, "睡前读书");
        assertNotNull(shadowOf(clocks).getNextStartedActivityForResult());
    }

    @Test
    public void appInitCheckWritesTheServersCatalogueOnlyWhenItIsNewer() throws Exception {
        File index = new File(ZalveDorApp.CLOCK_TEMPLATE_TEMP_INDEX_FILE_PATH);
        index.delete();  // the app's folders outlive a test
        new AppInitWorker().run();
        waitFor(() -> synced() > 0);

        // The catalogue index is written as UTF-8 JSON, with the update time as a string and the
        // groups under "clocks".
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        assertEquals(String.valueOf(SERVER.getTemplateUpdateTime()), catalogue.getString("updated_time"));
        assertEquals("qichuangnaozhong", catalogue.getJSONArray("clocks").getJSONObject(0).getString("id"));
        assertEquals(SERVER.getTemplateUpdateTime(), synced());

        // Nothing newer on the server: the next check downloads nothing.
        assertTrue(index.delete());
        new AppInitWorker().run();
        // Nothing appears when no download happens, so a fixed pause gives the worker time to act
        // before the test checks that the file was not rewritten.
        Thread.sleep(300);
        assertFalse(index.exists());
    }

    // ------------------------------------------------------------------ helpers

    /** The app's last template sync time. */
    private static long synced() {
        // The sync time is kept per device id.
        return ClockTemplateManager.getInstatnce().getLastSyncTime(DeviceUtils.getDeviceId());
    }

    /** Opens the add panel's template entry and waits for its groups. */
    private static ClockAddTemplateActivity openTemplateEntry(ZalveDorMainActivity main) throws InterruptedException {
        // The panel is found by its type, searching the whole window depth first.
        ClockMethodSelectionView panel = find(main.getWindow().getDecorView(), ClockMethodSelectionView.class);
        // An Integer resource id can only match through an adapter item equal to it, because
        // hasText would compare the id's decimal digits with the row text.
        clickItem((GridView) panel.findViewById(R.id.asset_grid), R.string.main_activity_add_clock_template);
        // The template entry is started without a result, so the plain next started activity is
        // taken.
        ClockAddTemplateActivity groups = start(ClockAddTemplateActivity.class, shadowOf(main).getNextStartedActivity());
        ListView groupList = (ListView) groups.findViewById(R.id.clock_add_template_settings_content_listview);
        waitFor(() -> groupList.getAdapter().getCount() > 0);
        return groups;
    }

    private SelectTemplateClocksActivity openTemplateClocks(String groupId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectTemplateClocksActivity.class)
                .putExtra(SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID, groupId);
        mClocksController = Robolectric.buildActivity(SelectTemplateClocksActivity.class, intent).setup();
        SelectTemplateClocksActivity clocks = mClocksController.get();
        ListView clockList = (ListView) clocks.findViewById(R.id.select_template_activity_clock_listview);
        waitFor(() -> clockList.getAdapter() != null);
        return clocks;
    }

    /** Clicks clock row i and opens the editor it asks for over the (paused) template clocks screen. */
    private TemplateClockEditActivity editClock(SelectTemplateClocksActivity clocks, ListView list, int i)
            throws InterruptedException {
        // Positions in a list count its header views, so row i of the clocks sits at i plus that
        // count. No row view is passed.
        list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
        // The clocks screen is paused the way the system would pause it when the editor covers it.
        mClocksController.pause();
        // The intent is only peeked, so it stays queued, and returnFromEditor can later take it
        // with getNextStartedActivityForResult to route the editor's result.
        return start(TemplateClockEditActivity.class, shadowOf(clocks).peekNextStartedActivityForResult().intent);
    }

    /** Hands the editor's result back to the template clocks screen and brings it to the front. */
    private void returnFromEditor(SelectTemplateClocksActivity clocks, TemplateClockEditActivity editor) {
        // The editor must have finished, which means it has already set its result code and
        // intent.
        assertTrue(editor.isFinishing());
        ShadowActivity shadow = shadowOf(editor);
        // The editor's result code and intent reach the clocks screen as its activity result for
        // the request that started the editor.
        shadowOf(clocks).receiveResult(shadowOf(clocks).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
        mClocksController.resume();
    }

    /** Drags the editor's hour wheel by the given number of rows. */
    private static void dragHour(TemplateClockEditActivity editor, int rows) {
        // The editor window is laid out so that the wheel has the width and height that drag()
        // divides.
        layOut(editor.getWindow().getDecorView());
        drag((WheelView) editor.findViewById(R.id.common_date_time_wheel_view_hour), rows);
    }

    /** Saves in the editor and answers its linkage question with the given button. */
    private static void answerLinkage(TemplateClockEditActivity editor, int button) {
        editor.findViewById(R.id.clock_template_edit_activity_save_clock_button).performClick();
        // The latest dialog is the one raised by the save click just before.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** The time that clock row i shows. */
    private static String shownTime(ListView list, int i) {
        // The row is built fresh from the adapter rather than taken from the shown children, so it
        // reflects the current data without a layout pass.
        View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(R.id.add_normal_activity_list_item_clock_time_hour_textview)).getText()
                + ":" + ((TextView) row.findViewById(R.id.add_normal_activity_list_item_clock_time_minute_textview)).getText();
    }

    /** Drags the wheel by the given number of rows with the finger, then lets it settle. */
    private static void drag(WheelView wheel, int rows) {
        // The gesture starts at the wheel's centre.
        int x = wheel.getWidth() / 2;
        int y = wheel.getHeight() / 2;
        // One row is taken as a fifth of the wheel's height. For a height of 400 a row is 80 px,
        // so rows = -2 ends the finger 160 px above the centre.
        int rowHeight = wheel.getHeight() / 5;
        long t = android.os.SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten move events, 100 ms apart, each cover a tenth of the distance, so the wheel sees a
        // steady drag rather than a jump.
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE,
                    x, y + rows * rowHeight * i / 10f, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y + rows * rowHeight, 0));
        // Idling the main looper for two seconds lets the wheel's settling scroll, which is posted
        // to the looper, run to its end.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /**
     * Formats a clock as "name HH:MM days" in local time, so that one string comparison checks all
     * three fields.
     */
    private static String describe(Clock clock) {
        ClockDateTime time = clock.getClockTime();
        return clock.getClockName() + " " + time.getLocalHourStr() + ":" + time.getLocalMinuteStr()
                + " " + clock.getTriggerDaysOfCycle();
    }

    private ZalveDorMainActivity startMainScreen() throws InterruptedException {
        // The splash screen starts the main screen on its own, so the test waits for that intent
        // and replays it.
        ZalveDorActivity splash = Robolectric.buildActivity(ZalveDorActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The terms-of-use flag is set before the main screen is built.
        CommonSharePreference.saveTermsOfUseShowed(true);
        return start(ZalveDorMainActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        // Fails early when the recorded intent targets a different screen than the caller expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs whatever the new activity posted to the main looper during setup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // The root itself counts as a match, so the search returns the first view of the type in
        // depth-first order, or null when there is none.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void layOut(View view) {
        // The size is fixed at 480 by 2000 px so that lists create their child rows without a real
        // window.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    /** Lays the list out and clicks the shown row that shows the text or holds the item. */
    private static void clickItem(android.widget.AbsListView list, Object text) {
        // Only the rows that this layout creates are searched, so an item that lies below the
        // first 2000 px is reported as missing.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int position = list.getFirstVisiblePosition() + i;
            // A row matches either when the adapter item at its position equals the text, or when
            // any TextView inside the row shows exactly that text.
            if (text.equals(list.getItemAtPosition(position)) || hasText(row, text.toString())) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Fails the test instead of silently doing nothing when no row matches.
        throw new AssertionError("no row shows " + text);
    }

    private static boolean hasText(View view, String text) {
        // Only exact whole-text equality counts, and the search descends into every child of a
        // group.
        if (view instanceof TextView
                && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Ticks the check box of clock row i (the rows after the list's header views). */
    private static void tick(ListView list, int i) {
        ListAdapter adapter = list.getAdapter();
        // The row is built from the adapter with no recycled view, so ticking does not depend on
        // the list having been laid out.
        View row = adapter.getView(i + list.getHeaderViewsCount(), null, list);
        CheckBox box = (CheckBox) row.findViewById(R.id.add_normal_activity_list_item_clock_name_checkbox);
        // The box is clicked only when unchecked, so ticking the same row twice never unticks it.
        if (!box.isChecked()) {
            box.performClick();
        }
    }

    private static void save(SelectTemplateClocksActivity clocks) throws InterruptedException {
        clocks.findViewById(R.id.select_template_activity_save_clock_button).performClick();
        // Saving finishes the screen, and that only counts as a success when the result code is
        // RESULT_OK.
        waitFor(clocks::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(clocks).getResultCode());
    }
}
