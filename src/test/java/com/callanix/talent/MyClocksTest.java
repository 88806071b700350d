/*
 * Robolectric tests for the clock-group list in the main screen's drawer and the screens it opens.
 * Before each test, three groups with weights 3, 2 and 1 are stored, each with two clocks.
 * openGroupList builds the main activity and waits until the list adapter holds five entries.
 * Helpers map a group index to its visible row past the headers, read the shown group names after
 * idling the looper, collect clock ids from scheduled alarm intents, and send raw touch events to
 * a view. Several tests first click the edit icon before acting on rows.
 */
package com.callanix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockGroup;
import com.callanix.talent.clock.entity.ClockSnooze;
import com.callanix.talent.common.database.ClockGroupDbUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.view.main.ZalveDorMainActivity;
import com.callanix.talent.view.myclocks.MyClocksClockListActivity;
import com.callanix.talent.view.myclocks.MyClocksView;
import com.zalvedor.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The My Clocks drawer: profile, groups and their clocks, switch, delete, drag to reorder, rename. */
public class MyClocksTest extends AppTestBase {

    /**
     * Application context, used for the group database, the clock manager and AlarmManager.
     */
    private Context mContext;

    @Before
    public void addGroups() {
        mContext = ZalveDorApp.getContext();
        String[] names = {"工作", "健身", "学习"};
        for (int i = 0; i < names.length; i++) {
            // Weights 3, 2, 1 in name order; the tests expect the list in that same order, so rows
            // run from highest weight down.
            ClockGroupDbUtils.getInstance(mContext).addClockGoup(new ClockGroup(names[i], 3 - i, ""), false);
            // Two clocks per group make six in all, the alarm count the switch test starts from.
            addClock(names[i] + "1", names[i]);
            addClock(names[i] + "2", names[i]);
        }
    }

    @Test
    public void drawerShowsProfileAndGroupsAndTapOpensTheGroupsClocks() throws Exception {
        ListView list = openGroupList();
        assertEquals(ZalveDorApp.getStringByResId(R.string.my_clocks_activityr_defualt_use_name),
                ((TextView) list.findViewById(R.id.my_clocks_activity_user_name_textview)).getText().toString());
        assertEquals(List.of("工作", "健身", "学习"), shownNames(list));

        // The adapter position adds the header count to the group index; row 1 is the second
        // group.
        list.performItemClick(row(list, 1), 1 + list.getHeaderViewsCount(), 1);
        // The started intent is read from the application's shadow, since the list starts the
        // clock screen through the application context.
        Intent open = shadowOf((android.app.Application) mContext.getApplicationContext()).getNextStartedActivity();
        assertEquals(MyClocksClockListActivity.class.getName(), open.getComponent().getClassName());
        MyClocksClockListActivity clocks = Robolectric.buildActivity(MyClocksClockListActivity.class, open).setup().get();
        ListView clockList = clocks.findViewById(R.id.my_clocks_activity_clock_list_listview);
        // Subtracting the footer leaves the clock rows: the two clocks added for this group.
        assertEquals(2, clockList.getAdapter().getCount() - clockList.getFooterViewsCount());
    }

    @Test
    public void groupSwitchOffDisablesItsClocksAndCancelsTheirAlarms() throws Exception {
        ListView list = openGroupList();
        // Six alarms: three groups times two enabled clocks.
        assertEquals(6, alarmedClocks().size());

        // Row 0 is the highest-weight group, whose two clocks should lose their alarms.
        row(list, 0).findViewById(R.id.common_offon_button).performClick();

        for (Clock clock : ClocksManager.getInstance().getClockByClockGroupName("工作")) {
            assertFalse(clock.isEnabled());
            assertFalse(alarmedClocks().contains(clock.id));
        }
        // 6 − 2 = 4: only the other groups' clocks keep their alarms.
        assertEquals(4, alarmedClocks().size());
    }

    @Test
    public void deletingGroupRemovesItAndItsClocks() throws Exception {
        ListView list = openGroupList();
        // The edit icon switches the rows to edit mode; the idle lets them show their delete
        // buttons and drag handles.
        list.findViewById(R.id.my_clocks_activity_clock_edit_imageview).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        row(list, 1).findViewById(R.id.activity_my_clocks_group_item_left_button).performClick();
        // The right button of the confirmation dialog confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn_right).performClick();

        assertFalse(ClockGroupDbUtils.getInstance(mContext).isGroupExist("健身"));
        assertTrue(ClocksManager.getInstance().getClockByClockGroupName("健身").isEmpty());
        assertEquals(List.of("工作", "学习"), shownNames(list));
    }

    @Test
    public void dragFromRowZeroToRowTwoKeepsOrderAfterReopening() throws Exception {
        ListView list = openGroupList();
        View edit = list.findViewById(R.id.my_clocks_activity_clock_edit_imageview);
        edit.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View handle = row(list, 0).findViewById(R.id.activity_my_clocks_group_item_move_icon);
        int[] at = new int[2];
        int[] listAt = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        // The events go to the list itself, so the handle's centre is turned into list-relative
        // coordinates.
        float x = at[0] - listAt[0] + handle.getWidth() / 2f;
        float y = at[1] - listAt[1] + handle.getHeight() / 2f;
        // Read before the drag so the target's top reflects the layout before any row moves.
        View target = row(list, 2);
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // getTop is already relative to the list, so MOVE and UP land on the centre of the third
        // row.
        touch(list, MotionEvent.ACTION_MOVE, x, target.getTop() + target.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_UP, x, target.getTop() + target.getHeight() / 2f);
        // The first group moves to the end and the other two shift up by one.
        assertEquals(List.of("健身", "学习", "工作"), shownNames(list));
        // Clicking the edit icon again ends the edit; the reopened list must match, so the new
        // order is stored, not just drawn.
        edit.performClick();

        ListView reopened = openGroupList();
        assertEquals(List.of("健身", "学习", "工作"), shownNames(reopened));
    }

    @Test
    public void renameToFreeNameMovesClocksToTakenNameChangesNothing() throws Exception {
        ListView list = openGroupList();
        list.findViewById(R.id.my_clocks_activity_clock_edit_imageview).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A free name renames the group and moves both of its clocks to the new name.
        rename(list, 0, "上班");
        assertFalse(ClockGroupDbUtils.getInstance(mContext).isGroupExist("工作"));
        assertTrue(ClockGroupDbUtils.getInstance(mContext).isGroupExist("上班"));
        assertEquals(2, ClocksManager.getInstance().getClockByClockGroupName("上班").size());

        // The name is already taken, so both groups and their two clocks each stay as they were.
        rename(list, 1, "学习");
        assertTrue(ClockGroupDbUtils.getInstance(mContext).isGroupExist("健身"));
        assertEquals(2, ClocksManager.getInstance().getClockByClockGroupName("健身").size());
        assertEquals(2, ClocksManager.getInstance().getClockByClockGroupName("学习").size());
        assertEquals(List.of("上班", "健身", "学习"), shownNames(list));
    }

    @Test
    public void dragFromTheLeftButtonMovesTheScreenAsFarAsTheFinger() throws Exception {
        // Built without the launcher; only the drawer's drag is tested here.
        ZalveDorMainActivity main = Robolectric.buildActivity(ZalveDorMainActivity.class).setup().get();
        View button = main.findViewById(R.id.drawer_slider_view_layout_upper_layer_left_button);
        // DOWN at x = 10, then moves to 30, 50, 70 and 90; 90 − 10 = 80 px, the margin the upper
        // layer must reach.
        touch(button, MotionEvent.ACTION_DOWN, 10, 100);
        for (int x = 30; x <= 90; x += 20) {
            touch(button, MotionEvent.ACTION_MOVE, x, 100);
        }
        View upper = main.findViewById(R.id.drawer_slider_view_layout_upper_layer);
        assertEquals(80, ((ViewGroup.MarginLayoutParams) upper.getLayoutParams()).leftMargin);
    }

    @Test
    public void groupsAddedPastWeightNineStayNewestFirst() {
        ClockGroupDbUtils groups = ClockGroupDbUtils.getInstance(mContext);
        for (int i = 4; i <= 11; i++) {
            // Eight groups without a given weight; after the three set up at 3, 2 and 1, the
            // database must hand out 4 to 11, so 3 + 8 = 11 is the largest.
            groups.addClockGoup(new ClockGroup("组" + i), false);
        }
        assertEquals(11, groups.getBiggestGroupWeight());
        // The newest, heaviest group comes first, even once weights pass a single digit.
        assertEquals("组11", groups.getGroupsList().get(0).getGroupName());
    }

    private void rename(ListView list, int index, String name) {
        // In edit mode a row click opens the rename dialog with an input field.
        list.performItemClick(row(list, index), index + list.getHeaderViewsCount(), index);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.common_dialog_input_edittext)).setText(name);
        dialog.findViewById(R.id.common_dialog_input_btn_right).performClick();
        // The idle lets the list redraw with the new name before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the main screen and waits for the drawer's group list to load. */
    private ListView openGroupList() throws InterruptedException {
        ZalveDorMainActivity main = Robolectric.buildActivity(ZalveDorMainActivity.class).setup().get();
        ViewGroup under = main.findViewById(R.id.drawer_slider_view_layout_under_layer);
        MyClocksView myClocks = (MyClocksView) under.getChildAt(0);
        ListView list = myClocks.findViewById(R.id.my_clocks_activity_clocks_listview);
        // Five entries: the three groups plus the list's header and footer entries.
        waitFor(() -> list.getAdapter().getCount() == 5);
        return list;
    }

    private static View row(ListView list, int index) {
        // Adds the header count and removes the first visible position to turn a group index into
        // a child index.
        return list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static List<String> shownNames(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        // The group count is the list's entries minus its headers and footers.
        int groups = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        for (int i = 0; i < groups; i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.activity_my_clocks_group_item_group_name))
                    .getText().toString());
        }
        return names;
    }

    /** Ids of the clocks whose alarm is set in AlarmManager. */
    private List<Integer> alarmedClocks() {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        List<Integer> ids = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Only clock-alert alarms count; any other alarm the app sets is ignored.
            if (ClocksManager.CLOCK_ALERT_ACTION.equals(intent.getAction())) {
                ids.add(intent.getIntExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", -1));
            }
        }
        return ids;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event gets a fresh downTime, unlike the main-screen helper, which shares one
        // downTime across a gesture.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void addClock(String name, String group) {
        // Every clock uses the same repeat days 1 to 7 and a 7:35 time on 1 January of the current
        // year; only the name and group differ.
        Clock clock = new Clock(name, group, true, ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day),
                "1-2-3-4-5-6-7", new ClockDateTime(ClockDateTime.now().getLocalYear(), 1, 1, 7, 35, 0, false),
                0, 0, ClockSnooze.getDefaultMillsClockSnooze(),
                ZalveDorApp.getStringByResId(R.string.clock_add_clock_sound_effect_melodious),
                false, false, 1.0F, "", "", "单次", false);
        // The clocks are scheduled when added, which the six alarms in the switch test confirm.
        ClocksManager.getInstance().addClock(mContext, clock, false, true);
    }
}
