/*
 * Lets the user pick an installed app as a clock action and returns it to the calling activity.
 * onCreate builds the views and starts a background load that fills mSearchedAppInList, which the
 * adapter displays, and copies it into mAppInfoList, which searches read from. Search requests
 * from the keyboard or the clear button go through mHandler as MESSAGE_APP_SEARCH messages;
 * search() refills the shared list from mAppInfoList and toggles the empty-result text. Tapping a
 * row puts the chosen package in a result Intent and finishes.
 */
package com.callanix.talent.view.add.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.entity.InstalledAppInfo;
import com.callanix.talent.common.utils.InstalledAppsInfoUtils;
import com.callanix.talent.common.utils.PinyinUtil;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

public class SetClockActionAppActivity extends BaseActivity{
	public static final String LOG_TAG = "SetClockActionAppActivity";
	/**
	 * Intent extra key read in onCreate; its value is passed to initView.
	 */
	public static final String SET_CLOCK_ACTION_DEFAULT_KEY = LOG_TAG + ".SET_CLOCK_ACTION_DEFAULT_KEY";
	private static final int MESSAGE_APP_SEARCH = 65537;
	/**
	 * Bundle key carrying the search text inside a MESSAGE_APP_SEARCH message.
	 */
	private static final String KEY_WORD = LOG_TAG + ".KEY_WORD";
	
	private TitleBarView mTitleBarView;
	private ListView mNameListview;
	private TextView mNoSearchResultTextView;
	private EditText mSearchEditText;
	private ImageView mNormalSearchClearButton;
	
	/**
	 * Full list of loaded apps that every search filters; it stays null until the background load
	 * has run.
	 */
	private List<InstalledAppInfo> mAppInfoList;
	
	/**
	 * Shared with the adapter as its backing list, so clearing or refilling it changes what the
	 * ListView shows.
	 */
	private List<InstalledAppInfo> mSearchedAppInList = new ArrayList<InstalledAppInfo>();
	
	private ListAdapter mAdapter;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_clock_action_app);
		String defaultAction = getIntent()
				.getStringExtra(SET_CLOCK_ACTION_DEFAULT_KEY);
		initView(defaultAction);
	}

	/**
	 * The suppression covers setBackgroundDrawable, which the adapter uses to show app icons.
	 */
	@SuppressWarnings("deprecation")
	private void initView(String defaultAction) {
		mSearchEditText = (EditText)findViewById(R.id.add_clock_action_app_activity_search_edittext);
    	mSearchEditText.addTextChangedListener(mTextWatcher);
    	mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				
			
				// Fires on the IME search action or on any key-up event; both branches return
				// true, so every editor action is consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getAction() == KeyEvent.ACTION_UP)) {
					
					// Searches only once the app list has loaded and holds at least one app.
					if(mAppInfoList != null && mAppInfoList.size()>0){
						Message msg = Message.obtain();
						msg.what = MESSAGE_APP_SEARCH;
						Bundle bundle = new Bundle();
						bundle.putString(KEY_WORD,mSearchEditText.getText().toString());
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
					
					return true;
				}
				return true;
			}
		});
    	mNormalSearchClearButton = (ImageView)findViewById(R.id.add_clock_action_app_activity_search_edittext_clear_clear);
    	mNormalSearchClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Clearing the text and posting an empty keyword makes search() restore the full
				// app list.
				mSearchEditText.setText("");
				Message msg = Message.obtain();
				msg.what = MESSAGE_APP_SEARCH;
				Bundle bundle = new Bundle();
				bundle.putString(KEY_WORD,"");
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				
			}
		});
    	mNameListview = (ListView)findViewById(R.id.add_clock_action_app_activity_listview);
		mTitleBarView = (TitleBarView)findViewById(R.id.add_clock_action_app_activity_title_bar);
		
		// The title bar's left button cancels without returning a choice.
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		mNoSearchResultTextView = (TextView)findViewById(R.id.add_clock_action_app_activity_contacts_textview);
		
		// The adapter gets the same list object that search() refills, so it never holds its own
		// copy.
		mAdapter = new ListAdapter(this, mSearchedAppInList);

		mNameListview.setAdapter(mAdapter);
		
		mNameListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps directly into mSearchedAppInList because the adapter reads
				// from that same list.
				InstalledAppInfo appInfo = mSearchedAppInList.get(position);
				Intent intent = new Intent();
				// The result is keyed by a literal string and holds what Clock.addActionApp builds
				// from an empty first argument and the app's package name.
				intent.putExtra("SetClockActionActivity.RESPONSE_VALUE_SET_CLOCK_ACTION_KEY", Clock
						.addActionApp("", appInfo.getPackageName()));

				SetClockActionAppActivity.this.setResult(RESULT_OK, intent);
				SetClockActionAppActivity.this.finish();
			}
		});
		
		// Starts the load through the base activity with a loading message; doMyTaskInBackground
		// and doMyTaskDone below do the work.
		doMyAsyncTask("加载中...");
	}
	
	
	@Override
	protected void onDestroy() {
		mSearchedAppInList.clear();
		super.onDestroy();
	}
	
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<InstalledAppInfo>       list;

		public ListAdapter(Context context, List<InstalledAppInfo> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}
		
		/**
		 * Swaps the backing list; search() passes the same shared list, so the reference stays the
		 * same.
		 */
		public void setAppInfoList(List<InstalledAppInfo> appInfoList){
			this.list  = appInfoList;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Reuses recycled rows and keeps their child views in a ViewHolder tag to avoid
			// repeated findViewById calls.
			if (convertView == null) {
				convertView = inflater
						.inflate(
								R.layout.activity_add_clock_action_app_listview_item,
								null);
				holder = new ViewHolder();

				holder.name = (TextView) convertView
						.findViewById(R.id.activity_add_clock_action_app_listview_item_app_name);

				holder.icon = (ImageView) convertView.findViewById(R.id.activity_add_clock_action_app_listview_item_app_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			InstalledAppInfo appInfo = list.get(position);
			holder.name.setText(appInfo.getAppName());
			
			// The icon is set as the view's background, not as its image source.
			holder.icon.setBackgroundDrawable(appInfo.getAppIcon());
			

			return convertView;
		}

		private class ViewHolder {
			TextView  name;
			ImageView icon;
		}
	}
	
	@Override
	protected void doMyTaskInBackground() {
		super.doMyTaskInBackground();
		
		try {
			// Refills the list the adapter already holds, then copies it into a fresh mAppInfoList
			// so later searches can clear the shared list without losing the full set.
			mSearchedAppInList.clear();
			mSearchedAppInList.addAll(InstalledAppsInfoUtils.getAppList(this));
			
			mAppInfoList = new ArrayList<InstalledAppInfo>();
			mAppInfoList.addAll(mSearchedAppInList);
		} catch (Exception e) {
			// A failed load is only logged, so the lists keep whatever they held when the error
			// was thrown.
			Log.v(LOG_TAG, e.toString());
		}
	}

	@Override
	protected void doMyTaskDone() {
		super.doMyTaskDone();
		// Redraws the ListView from the shared list once loading completes.
		mAdapter.notifyDataSetChanged();
	}
	
	private void search(String keyWord) {
		mSearchedAppInList.clear();

		// An empty keyword shows every loaded app, or the no-result text if none were loaded.
		if (StrUtils.isEmpty(keyWord)) {
			
			mSearchedAppInList.addAll(mAppInfoList);
			mAdapter.setAppInfoList(mSearchedAppInList);
			if (mSearchedAppInList.size()==0) {
				mNoSearchResultTextView.setVisibility(View.VISIBLE);
				mNameListview.setVisibility(View.GONE);
			} else {
				mNoSearchResultTextView.setVisibility(View.GONE);
				mNameListview.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			
			// Splits the keyword into single characters; any empty pieces are skipped in the match
			// loop below.
			String[] keyWordArray = keyWord.split("");
			
			for (InstalledAppInfo appInfo : mAppInfoList) {
				
				String name = appInfo.getAppName();
				name = StrUtils.StringFilter(name);
				String nameCopared = name;
				// A non-Chinese keyword is matched against the name converted to pinyin, with
				// every non-empty character joined into one string.
				if (!StrUtils.isChinese(keyWord)) {
					StringBuffer nameStringBuffer = new StringBuffer();
					String[] namePinYinArray = PinyinUtil.stringToPinyin(name);
					for (int i = 0; i < namePinYinArray.length; i++) {
						String[] pinYinItem = namePinYinArray[i].split("");
						for (int j = 0; j < pinYinItem.length; j++) {
							if (!StrUtils.isEmpty(pinYinItem[j])) {
								nameStringBuffer.append(pinYinItem[j]);
							}
						}
					}
					nameCopared = nameStringBuffer.toString();
				}
				Log.v("MZ", nameCopared);
                
				// Tracks where the last matched keyword character was found; it starts at -1 so
				// the first hit always counts.
				int preKeyworkIndex = -1;
				
				boolean isSearched = false;
				
				// every character of the keyword has to occur in the compared name
                for (int i = 0; i < keyWordArray.length; i++) {
                	
					if (!StrUtils.isEmpty(keyWordArray[i])) {
						// Matching ignores case and uses the first occurrence of the character.
						// For keyword "wx" and compared name "weixin", w is found at 0 and x at 3,
						// so the app matches.
						int curKyeWorkIndex = nameCopared.toUpperCase().indexOf(keyWordArray[i].toUpperCase());
						// A keyword character missing from the name rejects the app at once.
						if (-1 == curKyeWorkIndex) {
							Log.v("MZ", keyWordArray[i]+" false");
							isSearched = false;
							break;
						}else if (curKyeWorkIndex>=preKeyworkIndex) {
							Log.v("MZ", keyWordArray[i]+" true curKeyIndex="+preKeyworkIndex+"  curKyeWorkIndex="+curKyeWorkIndex);
							isSearched = true;
							preKeyworkIndex = curKyeWorkIndex;
						}else {
							Log.v("MZ", "Do nothing");
						}
						
					}
				}
                
                if (isSearched) {
					mSearchedAppInList.add(appInfo);
				}
                
            }
			
			if (mSearchedAppInList.size()==0) {
				mNoSearchResultTextView.setVisibility(View.VISIBLE);
				mNameListview.setVisibility(View.GONE);
			} else {
				mNoSearchResultTextView.setVisibility(View.GONE);
				mNameListview.setVisibility(View.VISIBLE);
				mAdapter.setAppInfoList(mSearchedAppInList);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Built in a field initializer, so it is bound to the thread that constructs the activity and
	 * runs search() there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case MESSAGE_APP_SEARCH:{
					
					String keyWord = msg.getData().getString(KEY_WORD);
					// After filtering, the soft keyboard is hidden so the results are not covered.
					search(keyWord);
					// 隐藏虚拟键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							mSearchEditText.getWindowToken(), 0);
					break;
				}
				}
			}
		}
	};
	
	private TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			// The clear button is shown only while the search box has text.
			if (!StrUtils.isEmpty(mSearchEditText.getText().toString())) {
				mNormalSearchClearButton.setVisibility(View.VISIBLE);
			}else {
				mNormalSearchClearButton.setVisibility(View.GONE);
			}
		}
	};
	
}
