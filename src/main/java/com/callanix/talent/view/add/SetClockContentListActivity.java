/*
 * Offers a single-choice picker over a list of strings supplied by the caller. The caller passes
 * the list, the current choice and an optional title through the three key constants. A tapped row
 * becomes the adapter's single selection. The right button returns the selected string under
 * "RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY" with RESULT_OK, or shows a prompt if nothing is chosen,
 * and the left button cancels.
 */
package com.callanix.talent.view.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.add.adapter.SelectItemCheckBoxAdapter;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description Select one item from the given content list
 * 
 */
public class SetClockContentListActivity extends BaseActivity {
	/**
	 * Callers must use these three constants as the extra names for the current choice, the item
	 * list and the title.
	 */
	public final static String SET_CLOCK_CONTENT_SELECTED_KEY = "SetClockTypeActivity.SET_CLOCK_CONTENT_SELECTED_KEY";
	
	public final static String SET_CLOCK_CONTENT_LIST_KEY = "SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY";
	
	public final static String SET_CLOCK_CONTENT_BIG_TITLE_KEY = "SetClockTypeActivity.SET_CLOCK_CONTENT_BIG_TITLE_KEY";
	
	private TitleBarView mTitleBarView;
	
	private ArrayList<String> mDefaultList;
	
	private SelectItemCheckBoxAdapter mSelectItemCheckBoxAdapter;
	
	private ListView mItemsListView ;
	
	private List<String> mContentList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_clock_content_list);			

		Intent intent =getIntent();
		String selectedItemName = intent.getStringExtra(SET_CLOCK_CONTENT_SELECTED_KEY);
		String bigTitle = intent.getStringExtra(SET_CLOCK_CONTENT_BIG_TITLE_KEY);
		// Taken directly from the intent, so the list is null if the caller did not supply it.
		mContentList = intent.getStringArrayListExtra(SET_CLOCK_CONTENT_LIST_KEY);
		
		initView(selectedItemName, bigTitle);
	}
	
	private void initView(String selectedItemName, String bigTitle){
		mTitleBarView = (TitleBarView) findViewById(R.id.add_clock_content_list_activity_title_bar);
		mItemsListView = (ListView)findViewById(R.id.add_clock_content_list_activity_clock_listview);

		mDefaultList = new ArrayList<String>();
		// Added even when the extra is missing, in which case the list holds a single null entry.
		mDefaultList.add(selectedItemName);
		
		// The true flag is paired with singleSelectItem in the click listener below.
		mSelectItemCheckBoxAdapter = new SelectItemCheckBoxAdapter(mContentList,mDefaultList,true);
		mItemsListView.setAdapter(mSelectItemCheckBoxAdapter);
		mItemsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				mSelectItemCheckBoxAdapter.singleSelectItem(position);	
			}
		});
		
		/*
		 * Init the Big Title
		 */
		if (!StrUtils.isEmpty(bigTitle)){
			mTitleBarView.setTitleName(bigTitle);
		}
		
		/*
		 * Set Right listener 
		 */
		mTitleBarView.setRightBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or null selection keeps the screen open with a prompt instead of
				// returning.
				String selectedItemName  = mSelectItemCheckBoxAdapter.getSelectOneItem();
				if (StrUtils.isEmpty(selectedItemName)){
					showToast("请至少选择一项!");
				}else {
					Intent intent = new Intent();
					// Other screens in this package return their result under this same literal
					// key.
					intent.putExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY", selectedItemName);
					setResult(RESULT_OK ,intent);
					finish();
				}				
			}
		});
		/*
		 * Set left listener 
		 */
		mTitleBarView.setLeftBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		       setResult(RESULT_CANCELED);
		       finish();
			}
		});	
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
}
