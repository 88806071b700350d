/*
 * Contacts are read once in the background into mContactList. The adapter draws mShownContactList,
 * which search refills from mContactList after loading and on every change of the search box.
 * Tapping a row builds the action from that contact's name and returns it with RESULT_OK under
 * SetClockActionActivity's result key; the back button returns RESULT_CANCELED. The list object
 * handed to the adapter is never replaced, only cleared and refilled, so notifyDataSetChanged
 * shows the new rows.
 */
package com.callanix.talent.view.add.action;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.entity.ContactPeople;
import com.callanix.talent.common.utils.PinyinUtil;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从通讯录选择一个联系人作为"给Ta打电话"或"给Ta发短信"的行动，按传入的标题区分两者；
 * 返回的行动里保存的是联系人的名字。
 */
public class SetClockActionTaActivity extends BaseActivity {

	public static final String LOG_TAG = "SetClockActionTaActivity";
	public static final String SET_CLOCK_ACTION_DEFAULT_KEY = LOG_TAG + ".SET_CLOCK_ACTION_DEFAULT_KEY";
	/** 标题，等于短信行动的标题时返回短信行动，否则返回电话行动 */
	public static final String SET_CLOCK_ACTION_TITLE_NAME = LOG_TAG + ".SET_CLOCK_ACTION_TITLE_NAME";

	private TitleBarView mTitleBarView;
	private EditText mSearchEditText;
	private ImageView mSearchClearImageView;
	private ListView mContactsListView;
	private TextView mNoSearchResultTextView;

	private ContactsAdapter mAdapter;

	/** 通讯录里的全部联系人 */
	private List<ContactPeople> mContactList = new ArrayList<ContactPeople>();
	/** 列表显示的联系人（搜索结果） */
	private List<ContactPeople> mShownContactList = new ArrayList<ContactPeople>();

	/**
	 * Decided once in onCreate from the title extra.
	 */
	private boolean mIsMessageAction = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_clock_action_ta);

		String title = getIntent().getStringExtra(SET_CLOCK_ACTION_TITLE_NAME);
		// A missing title compares unequal, so the activity then builds a call action.
		mIsMessageAction = getString(R.string.clock_add_action_activity_ta_message).equals(title);

		mTitleBarView = (TitleBarView) findViewById(R.id.add_clock_action_ta_activity_title_bar);
		mSearchEditText = (EditText) findViewById(R.id.add_clock_action_ta_activity_contacts_search_edittext);
		mSearchClearImageView = (ImageView) findViewById(R.id.add_clock_action_ta_activity_contacts_search_edittext_clear);
		mContactsListView = (ListView) findViewById(R.id.add_clock_action_ta_activity_contacts_listview);
		mNoSearchResultTextView = (TextView) findViewById(R.id.add_clock_action_ta_activity_contacts_textview);

		if (!StrUtils.isEmpty(title)) {
			mTitleBarView.setTitleName(title);
		}
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		mAdapter = new ContactsAdapter(this, mShownContactList);
		mContactsListView.setAdapter(mAdapter);
		mContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the shown list, which is the list the adapter draws, so a
				// tap during a search picks the matched contact.
				String name = mShownContactList.get(position).getName();
				// Only the name goes into the action; the phone number read from the contacts is
				// not used here.
				String action = mIsMessageAction ? Clock.addActionTaMessage("", name) : Clock.addActionTaTel("", name);
				Intent intent = new Intent();
				intent.putExtra(SetClockActionActivity.RESPONSE_VALUE_SET_CLOCK_ACTION_KEY, action);
				setResult(RESULT_OK, intent);
				finish();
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
				// Trimmed, so a keyword made only of spaces counts as empty and shows every
				// contact.
				String keyWord = s.toString().trim();
				mSearchClearImageView.setVisibility(StrUtils.isEmpty(keyWord) ? View.GONE : View.VISIBLE);
				search(keyWord);
			}
		});
		mSearchClearImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which hides this button and restores
				// the full list.
				mSearchEditText.setText("");
			}
		});

		doMyAsyncTask(getString(R.string.common_loading));
	}

	/**
	 * 读取有电话号码的联系人，同一联系人只取第一个号码。
	 */
	@Override
	protected void doMyTaskInBackground() {
		super.doMyTaskInBackground();
		List<ContactPeople> contactList = new ArrayList<ContactPeople>();
		List<String> contactIdList = new ArrayList<String>();
		// The query returns one row per phone number, ordered by the primary sort key. A contact
		// with two numbers therefore arrives as two rows, and the first row seen wins.
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null,
				Phone.SORT_KEY_PRIMARY);
		// The provider may be missing, in which case query returns null and the list stays empty.
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String contactId = cursor.getString(0);
					String name = cursor.getString(1);
					// Rows with no display name are skipped, and contactIdList drops later rows of
					// a contact already taken. For example, rows (7, Li, 123) and (7, Li, 456)
					// keep only number 123.
					if (StrUtils.isEmpty(name) || contactIdList.contains(contactId)) {
						continue;
					}
					contactIdList.add(contactId);
					contactList.add(new ContactPeople(contactId, name, cursor.getString(2)));
				}
			} finally {
				// Closed in finally so an exception while reading still frees the cursor.
				cursor.close();
			}
		}
		// Assigned only after the loop, so search never reads a half-filled list.
		mContactList = contactList;
	}

	@Override
	protected void doMyTaskDone() {
		super.doMyTaskDone();
		// Applies any keyword typed while loading; with an empty box this copies all contacts.
		search(mSearchEditText.getText().toString().trim());
	}

	/**
	 * 中文关键字按名字匹配，其它关键字按名字的拼音匹配；关键字的字须按顺序出现，不分大小写。
	 */
	private void search(String keyWord) {
		mShownContactList.clear();
		if (StrUtils.isEmpty(keyWord)) {
			mShownContactList.addAll(mContactList);
		} else {
			// The keyword is classified once. A non-Chinese keyword is compared with each name
			// after StringFilter and conversion to pinyin.
			boolean isChineseKeyWord = StrUtils.isChinese(keyWord);
			for (ContactPeople contact : mContactList) {
				String name = contact.getName();
				if (!isChineseKeyWord) {
					StringBuilder pinyin = new StringBuilder();
					// The pinyin parts are joined with no separator, so initials such as zs can
					// match across syllables.
					for (String item : PinyinUtil.stringToPinyin(StrUtils.StringFilter(name))) {
						pinyin.append(item);
					}
					name = pinyin.toString();
				}
				// Both sides are upper-cased, so the match ignores case.
				if (isInOrder(name.toUpperCase(), keyWord.toUpperCase())) {
					mShownContactList.add(contact);
				}
			}
		}
		mAdapter.notifyDataSetChanged();

		// The no-result text appears only for a non-empty keyword with no match. An empty address
		// book with an empty search box still shows the empty list.
		if (!StrUtils.isEmpty(keyWord) && mShownContactList.isEmpty()) {
			mNoSearchResultTextView.setVisibility(View.VISIBLE);
			mContactsListView.setVisibility(View.GONE);
		} else {
			mNoSearchResultTextView.setVisibility(View.GONE);
			mContactsListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 关键字的每个字都按顺序出现在name里时返回true，例如"zs"匹配"zhangsan"。
	 */
	private static boolean isInOrder(String name, String keyWord) {
		int index = 0;
		for (int i = 0; i < keyWord.length(); i++) {
			index = name.indexOf(keyWord.charAt(i), index);
			if (index == -1) {
				return false;
			}
			// Moving past the matched character means a repeated keyword character needs a second
			// occurrence. For example, ZZ against ZHANG finds Z at 0, then searches from 1, finds
			// none and returns false.
			index++;
		}
		// An empty keyword matches any name.
		return true;
	}

	private static class ContactsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<ContactPeople> mList;

		/**
		 * Keeps the activity's own list object, so changes made by search show after
		 * notifyDataSetChanged.
		 */
		public ContactsAdapter(Context context, List<ContactPeople> list) {
			mInflater = LayoutInflater.from(context);
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated with a null parent, so layout params from the item's root element are
				// not applied.
				convertView = mInflater.inflate(R.layout.activity_add_clock_action_ta_listview_item, null);
			}
			TextView nameTextView = (TextView) convertView
					.findViewById(R.id.activity_add_clock_action_ta_listview_item_people_name);
			nameTextView.setText(mList.get(position).getName());
			return convertView;
		}
	}
}
