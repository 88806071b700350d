package com.callanix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.database.ClockGroupDbUtils;
import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.view.add.template.ClockAddTemplateActivity;
import com.callanix.talent.view.add.template.SelectTemplateClocksActivity;
import com.callanix.talent.view.main.ClockMethodSelectionView;
import com.callanix.talent.view.main.ZalveDorMainActivity;
import com.zalvedor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** J8: template clocks from the add panel to a saved group. */
public class TemplateClocksTest extends AppTestBase {

    @Test
    public void threeTickedTemplateClocksBecomeScheduledClocksInNewGroup() throws Exception {
        ZalveDorMainActivity main = startMainScreen();
        ClockMethodSelectionView panel = find(main.getWindow().getDecorView(), ClockMethodSelectionView.class);
        clickItem((GridView) panel.findViewById(R.id.asset_grid), R.string.main_activity_add_clock_template);

        ClockAddTemplateActivity groups = start(ClockAddTemplateActivity.class,
                shadowOf(main).getNextStartedActivity());
        ListView groupList = (ListView) groups.findViewById(R.id.clock_add_template_settings_content_listview);
        waitFor(() -> groupList.getAdapter().getCount() > 0);
        clickItem(groupList, "常用闹钟");

        SelectTemplateClocksActivity clocks = start(SelectTemplateClocksActivity.class,
                shadowOf(groups).getNextStartedActivityForResult().intent);
        ListView clockList = (ListView) clocks.findViewById(R.id.select_template_activity_clock_listview);
        waitFor(() -> clockList.getAdapter() != null);
        for (int i = 0; i < 3; i++) {
            tick(clockList, i);
        }
        save(clocks);

        assertTrue(ClockGroupDbUtils.getInstance(clocks).isGroupExist("常用闹钟"));
        List<Clock> saved = ClocksManager.getInstance().getClockByClockGroupName("常用闹钟");
        assertEquals(3, saved.size());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (Clock clock : saved) {
            assertTrue(clock.isEnabled());
            assertNotNull("clock " + clock.getClockName() + " is scheduled",
                    shadowOf(alarms).getScheduledAlarms().stream()
                            .filter(a -> a.getTriggerAtMs() == clock.getClockAlertTime().getUTCTimeInMillis())
                            .findFirst().orElse(null));
        }
    }

    // ------------------------------------------------------------------ helpers

    private ZalveDorMainActivity startMainScreen() throws InterruptedException {
        ZalveDorActivity splash = Robolectric.buildActivity(ZalveDorActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        CommonSharePreference.saveTermsOfUseShowed(true);
        return start(ZalveDorMainActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static <T extends View> T find(View root, Class<T> type) {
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

    /** Lays the list out and clicks the shown row that shows the text or holds the item. */
    private static void clickItem(android.widget.AbsListView list, Object text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int position = list.getFirstVisiblePosition() + i;
            if (text.equals(list.getItemAtPosition(position)) || hasText(row, text.toString())) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof android.widget.TextView
                && text.equals(((android.widget.TextView) view).getText().toString())) {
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
        View row = adapter.getView(i + list.getHeaderViewsCount(), null, list);
        CheckBox box = (CheckBox) row.findViewById(R.id.add_normal_activity_list_item_clock_name_checkbox);
        if (!box.isChecked()) {
            box.performClick();
        }
    }

    private static void save(SelectTemplateClocksActivity clocks) throws InterruptedException {
        clocks.findViewById(R.id.select_template_activity_save_clock_button).performClick();
        waitFor(clocks::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(clocks).getResultCode());
    }
}
