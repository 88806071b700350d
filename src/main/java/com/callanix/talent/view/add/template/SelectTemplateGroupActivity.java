/*
 * Shows the child groups of one template group and opens the clock list of the tapped group.
 * onCreate reads the parent group id and the wake-up flag from the intent, binds the list to an
 * adapter over mChildGroupList and starts a loading task. doMyTaskInBackground reads the parent
 * template and its child groups into separate fields, and doMyTaskDone moves them into the shown
 * list. A successful result from the clock list closes this screen as well and passes RESULT_OK
 * on.
 */
package com.callanix.talent.view.add.template;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.callanix.talent.clock.ClockTemplateManager;
import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.common.database.ClockDbUtils;
import com.callanix.talent.common.database.ClockTemplateDbUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.add.adapter.SelectTemplateGroupAdapter;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列出一个模板组（KEY_PARENT_GROUP_ID）的子组，点击子组打开它的闹钟列表。
 */
public class SelectTemplateGroupActivity extends BaseActivity {

	public static final String LOG_TAG = "SelectTemplateGroupActivity";

	public static final String KEY_PARENT_GROUP_ID = "SelectTemplateGroupActivity.KEY_PARENT_GROUP_ID";

	/**
	 * Request code for the clock-list screen; onActivityResult reacts only to results that carry
	 * it.
	 */
	public static final int REQUEST_CODE_SELECT_TEMPLATE_CLOCKS = 0x11000020;

	private TitleBarView mTitleBarView;
	private ListView mGroupListView;

	private SelectTemplateGroupAdapter mGroupAdapter;

	/**
	 * The adapter holds this exact list instance, so it is only cleared and refilled, never
	 * reassigned.
	 */
	private List<ClockTemplate> mChildGroupList = new ArrayList<ClockTemplate>();
	/** 后台读出的子组，加载完成后再交给列表 */
	private List<ClockTemplate> mLoadedGroupList;

	private String mParentIndexId;
	private ClockTemplate mParentTemplate;

	/**
	 * Read from the caller's intent, false when the extra is missing, and passed unchanged to
	 * every clock-list screen opened from here.
	 */
	private boolean mIsOpenWakeUpGroup = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_template_group);

		mParentIndexId = getIntent().getStringExtra(KEY_PARENT_GROUP_ID);
		mIsOpenWakeUpGroup = getIntent().getBooleanExtra(
				ClockAddTemplateActivity.INTENT_KEY_IS_OPEN_WAKEUP_CLOCK_GROUP, false);

		mTitleBarView = (TitleBarView) findViewById(R.id.select_template_activity_group_title_bar);
		mGroupListView = (ListView) findViewById(R.id.clock_add_template_settings_content_listview);

		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mGroupAdapter = new SelectTemplateGroupAdapter(mChildGroupList);
		mGroupListView.setAdapter(mGroupAdapter);
		mGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SelectTemplateGroupActivity.this, SelectTemplateClocksActivity.class);
				// The list has no header, so the click position indexes mChildGroupList directly.
				intent.putExtra(SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID,
						mChildGroupList.get(position).getIndexId());
				intent.putExtra(ClockAddTemplateActivity.INTENT_KEY_IS_OPEN_WAKEUP_CLOCK_GROUP, mIsOpenWakeUpGroup);
				startActivityForResult(intent, REQUEST_CODE_SELECT_TEMPLATE_CLOCKS);
			}
		});

		// 从提醒界面或小部件进入时模板可能还没有导入数据库，在后台加载
		doMyAsyncTask(getString(R.string.common_loading));
	}

	@Override
	protected void doMyTaskInBackground() {
		super.doMyTaskInBackground();
		ClockTemplateManager.getInstatnce().load();
		mParentTemplate = ClockTemplateDbUtils.getInstance(this).getTemplateByIndexID(mParentIndexId);
		mLoadedGroupList = ClockTemplateDbUtils.getInstance(this).getGroupListByParentIndexId(mParentIndexId);
		// Each child group gets its number of clock sets, looked up by its own index id; an empty
		// group list skips this loop.
		for (ClockTemplate group : mLoadedGroupList) {
			group.setClockSetCount(ClockDbUtils.getInstance(this).getClockTemplateSetCount(group.getIndexId()));
		}
	}

	@Override
	protected void doMyTaskDone() {
		super.doMyTaskDone();
		// Without a parent template the title bar keeps the title it already had.
		if (mParentTemplate != null) {
			mTitleBarView.setTitleName(mParentTemplate.getName());
		}
		// The loaded list is copied into the adapter's list here rather than in the background
		// step, so the adapter's data changes only inside this method.
		mChildGroupList.clear();
		mChildGroupList.addAll(mLoadedGroupList);
		mGroupAdapter.notifyDataSetChanged();
	}

	/**
	 * 闹钟保存成功后一起关闭。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as the user backing out of the clock list, leaves this screen
		// open so another group can be picked.
		if (requestCode == REQUEST_CODE_SELECT_TEMPLATE_CLOCKS && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
