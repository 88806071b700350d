/*
 * onCreate reads the wake-up flag before initView, which uses it for the title, and then builds
 * the group list in the background. The background step loads the templates, reads the groups
 * chosen by the flag and gives each one its count from ClockDbUtils. mShownGroupList is the list
 * the adapter draws; search clears it and refills it with mGroupList or with results from
 * ClockTemplateDbUtils. Each opened group is started for a result and carries the wake-up flag on.
 * A RESULT_OK that comes back closes this screen with RESULT_OK too.
 */
package com.callanix.talent.view.add.template;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.ClockTemplateManager;
import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.common.database.ClockDbUtils;
import com.callanix.talent.common.database.ClockTemplateDbUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.add.adapter.SelectTemplateGroupAdapter;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板闹钟入口：列出顶层模板组（起床闹钟入口时列出起床闹钟组的子组），可按关键字搜索，
 * 点击一个组进入它的子组列表或闹钟列表。
 */
public class ClockAddTemplateActivity extends BaseActivity {

	public static final String LOG_TAG = "ClockAddTemplateActivity";

	/** 为true时打开起床闹钟组，并把该标记传给后续界面 */
	public static final String INTENT_KEY_IS_OPEN_WAKEUP_CLOCK_GROUP = "INTENT_KEY_IS_OPEN_WAKEUP_CLOCK_GROUP";

	/** 起床闹钟组的index id */
	public static final String WAKEUP_CLOCK_GROUP_INDEX_ID = "qichuangnaozhong";

	/**
	 * One request code serves both child screens; onActivityResult checks it before passing
	 * success up.
	 */
	public static final int REQUEST_CODE_SELECT_TEMPLATE = 0x11000010;

	private TitleBarView mTitleBarView;
	private EditText mSearchEditText;
	private ImageView mSearchClearImageView;
	private ListView mGroupListView;
	private TextView mNoSearchResultTextView;

	private SelectTemplateGroupAdapter mGroupAdapter;

	/** 不搜索时显示的组 */
	private List<ClockTemplate> mGroupList = new ArrayList<ClockTemplate>();
	/** 当前列表显示的组：mGroupList或搜索结果 */
	private List<ClockTemplate> mShownGroupList = new ArrayList<ClockTemplate>();

	private boolean mIsOpenWakeUpGroup = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_add_template_main);

		// Must be read before initView, which picks the title from it.
		mIsOpenWakeUpGroup = getIntent().getBooleanExtra(INTENT_KEY_IS_OPEN_WAKEUP_CLOCK_GROUP, false);

		initView();

		// 首次进入时模板可能还没有导入数据库，在后台加载
		doMyAsyncTask(getString(R.string.common_loading));
	}

	private void initView() {
		mTitleBarView = (TitleBarView) findViewById(R.id.clock_add_template_title_bar);
		mSearchEditText = (EditText) findViewById(R.id.clock_add_template_settings_content_search_edittext);
		mSearchClearImageView = (ImageView) findViewById(R.id.clock_add_template_settings_content_search_edittext_clear);
		mGroupListView = (ListView) findViewById(R.id.clock_add_template_settings_content_listview);
		mNoSearchResultTextView = (TextView) findViewById(R.id.clock_add_template_no_search_result_textview);

		mTitleBarView.setTitleName(getString(mIsOpenWakeUpGroup
				? R.string.main_activity_add_clock_wakeup : R.string.main_activity_add_clock_template));
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The adapter gets the shown list object itself, which search only clears and refills.
		mGroupAdapter = new SelectTemplateGroupAdapter(mShownGroupList);
		mGroupListView.setAdapter(mGroupAdapter);
		mGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the shown list, so a tap during a search opens the matched
				// group.
				ClockTemplate group = mShownGroupList.get(position);
				if (mIsOpenWakeUpGroup) {
					ClockEventManager.getInstatnce().EventAddClockClickWakeupGroupName(group.getName());
				} else {
					ClockEventManager.getInstatnce().EventAddClockClickTemplateGroupName(group.getName());
				}
				openTemplateGroup(group.getIndexId());
			}
		});

		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyWord = s.toString().trim();
				mSearchClearImageView.setVisibility(StrUtils.isEmpty(keyWord) ? View.GONE : View.VISIBLE);
				search(keyWord);
			}
		});
		mSearchClearImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchEditText.setText("");
			}
		});
	}

	/**
	 * 打开一个模板组：有子组时打开子组列表，否则直接打开该组的闹钟列表。
	 */
	private void openTemplateGroup(String groupIndexId) {
		// Logged for every opened group, before the next screen is chosen.
		ClockEventManager.getInstatnce().EventAddClockSelectT1();
		List<ClockTemplate> childGroupList = ClockTemplateDbUtils.getInstance(this)
				.getGroupListByParentIndexId(groupIndexId);
		Intent intent;
		if (childGroupList.size() > 0) {
			intent = new Intent(this, SelectTemplateGroupActivity.class);
			intent.putExtra(SelectTemplateGroupActivity.KEY_PARENT_GROUP_ID, groupIndexId);
		} else {
			intent = new Intent(this, SelectTemplateClocksActivity.class);
			intent.putExtra(SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID, groupIndexId);
		}
		// The flag travels on so the later screens keep the same entry point.
		intent.putExtra(INTENT_KEY_IS_OPEN_WAKEUP_CLOCK_GROUP, mIsOpenWakeUpGroup);
		startActivityForResult(intent, REQUEST_CODE_SELECT_TEMPLATE);
	}

	/**
	 * 空关键字恢复原列表；否则按字逐个匹配组名或拼音，没有结果时显示提示。
	 */
	private void search(String keyWord) {
		mShownGroupList.clear();
		if (StrUtils.isEmpty(keyWord)) {
			mShownGroupList.addAll(mGroupList);
		} else {
			// split("") breaks the keyword into its single characters, and those characters are
			// passed to the template search.
			mShownGroupList.addAll(ClockTemplateDbUtils.getInstance(this).search(keyWord.split("")));
		}
		mGroupAdapter.notifyDataSetChanged();

		// The hint appears only for a non-empty keyword with no match.
		if (!StrUtils.isEmpty(keyWord) && mShownGroupList.isEmpty()) {
			mNoSearchResultTextView.setVisibility(View.VISIBLE);
			mGroupListView.setVisibility(View.GONE);
		} else {
			mNoSearchResultTextView.setVisibility(View.GONE);
			mGroupListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void doMyTaskInBackground() {
		super.doMyTaskInBackground();
		// Must run before the group queries below, which read the templates this call loads.
		ClockTemplateManager.getInstatnce().load();
		List<ClockTemplate> groupList;
		if (mIsOpenWakeUpGroup) {
			// The wake-up entry lists the children of the WAKEUP_CLOCK_GROUP_INDEX_ID group
			// instead of the top-level groups.
			groupList = ClockTemplateDbUtils.getInstance(this).getGroupListByParentIndexId(WAKEUP_CLOCK_GROUP_INDEX_ID);
		} else {
			groupList = ClockTemplateDbUtils.getInstance(this).getTopGroupList();
		}
		for (ClockTemplate group : groupList) {
			// One count query runs for each group, and all of them finish before the list is
			// shown.
			group.setClockSetCount(ClockDbUtils.getInstance(this).getClockTemplateSetCount(group.getIndexId()));
		}
		// The list is swapped in whole after the counts are set, so search never sees it half
		// built.
		mGroupList = groupList;
	}

	@Override
	protected void doMyTaskDone() {
		super.doMyTaskDone();
		// Applies any keyword typed during loading; an empty box shows all groups.
		search(mSearchEditText.getText().toString().trim());
	}

	/**
	 * 闹钟保存成功后一起关闭，回到来时的界面。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancel from a child screen, leaves this screen open.
		if (requestCode == REQUEST_CODE_SELECT_TEMPLATE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
