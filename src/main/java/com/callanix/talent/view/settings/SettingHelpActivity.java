/*
 * Shows the help screen: three title rows, each followed by its picture row, and a delete button
 * that appears only when the page was opened for the help clock. onCreate reads the clock id from
 * the intent before init builds the views and listeners. A tap on delete opens BaseActivity's
 * confirm dialog. processConfirmDialogRightButton then deletes the clock by the stored id,
 * refreshes the main list and closes the page.
 */
package com.callanix.talent.view.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.main.MainScreenUIHandler;
import com.callanix.talent.view.settings.adapter.SettingListAdapter;
import com.callanix.talent.view.settings.adapter.SettingListItem;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助页面: 基本操作、添加闹钟、编辑闹钟三段说明图. 从"闹钟达人帮助"闹钟打开时, 底部可删除该闹钟.
 */
public class SettingHelpActivity extends BaseActivity {

    /** true when opened by tapping the help clock in the main list */
    public static final String INTENT_KEY_OPEN_FROM_VIEW_CLOCK_DETAIL = "INTENT_KEY_OPEN_FROM_VIEW_CLOCK_DETAIL";

    /** the id of the help clock, deleted by the delete button */
    public static final String INTENT_KEY_HELP_CLOCK_UUID = "INTENT_KEY_HELP_CLOCK_UUID";

    private TitleBarView mTitleBarView;
    private ListView mListView;
    private LinearLayout mDeleteClockLayout;
    private Button mDeleteClockButton;

    /**
     * The help clock's id from the intent, or -1 when the extra is missing; only
     * processConfirmDialogRightButton reads it.
     */
    private int mHelpClockId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_help);
        // Read before init, so the id is set before the delete button can be tapped.
        mHelpClockId = getIntent().getIntExtra(INTENT_KEY_HELP_CLOCK_UUID, -1);
        init();
    }

    private void init() {
        mTitleBarView = (TitleBarView) findViewById(R.id.setting_help_activity_title_bar);
        mListView = (ListView) findViewById(R.id.setting_help_list_view);
        mDeleteClockLayout = (LinearLayout) findViewById(R.id.setting_help_activity_delete_clock_layout);
        mDeleteClockButton = (Button) findViewById(R.id.setting_help_activity_delete_clock_button);

        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each part is a title row (no icon) followed by its picture row (no title).
        List<SettingListItem> list = new ArrayList<SettingListItem>();
        // Ids 0 to 5 follow display order; title rows pass only text, and picture rows pass a
        // drawable with null text.
        list.add(new SettingListItem(0, getString(R.string.setting_help_basic_opt)));
        list.add(new SettingListItem(1, R.drawable.setting_help_01, null));
        list.add(new SettingListItem(2, getString(R.string.setting_help_add_clock)));
        list.add(new SettingListItem(3, R.drawable.setting_help_02, null));
        list.add(new SettingListItem(4, getString(R.string.setting_help_edit_clock)));
        list.add(new SettingListItem(5, R.drawable.setting_help_03, null));
        // No item click listener is set, so the rows only display.
        mListView.setAdapter(new SettingListAdapter(this, list));

        // The delete button is offered only when the page stands for the help clock.
        if (getIntent().getBooleanExtra(INTENT_KEY_OPEN_FROM_VIEW_CLOCK_DETAIL, false)) {
            mDeleteClockLayout.setVisibility(View.VISIBLE);
        } else {
            // GONE also frees the layout's space, so the list can use the whole page when there is
            // nothing to delete.
            mDeleteClockLayout.setVisibility(View.GONE);
        }

        // The listener is attached whatever the visibility; while the layout is GONE its button
        // cannot be tapped.
        mDeleteClockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arguments are title, content, and the cancel and delete labels for the
                // dialog's two buttons.
                startConfirmDialog(getString(R.string.clock_detail_delete_dialog_title),
                        getString(R.string.clock_detail_delete_dialog_content),
                        getString(R.string.common_button_cancel), getString(R.string.common_button_delete));
            }
        });
    }

    @Override
    protected void processConfirmDialogRightButton() {
        // Deletes the help clock, refreshes the main list and closes the page.
        ClocksManager.getInstance().deleteClock(this, mHelpClockId);
        // The main list is refreshed after the delete so that it stops showing the removed clock.
        MainScreenUIHandler.getInstance().refreshMainScreenClocksList();
        finish();
    }
}
