/*
 * Lets the user tick the weekdays on which a weekly alert fires, translating between a
 * dash-separated string of day numbers (1 = Monday through 7 = Sunday) and the localized day names
 * shown in the list. onCreate reads the current string from the launching intent, and initData
 * turns it into preselected names. initView then builds a multi-select list over the seven names,
 * and setTitleBar wires the buttons. The right button converts the ticked rows back into a number
 * string and returns it with RESULT_OK, while the left button returns RESULT_CANCELED.
 */
package com.callanix.talent.view.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.add.adapter.SelectItemCheckBoxAdapter;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 设置闹铃的周期中有周提醒的时候，一周中的星期(如：星期一，星期二)
 *
 */
public class SetAlertDaysOfCycleActivity extends BaseActivity {
	private TitleBarView mTitleBarView;
	
	/**
	 * Stays null when the incoming day string is empty, so the adapter then receives no
	 * preselected names.
	 */
	private ArrayList<String> mDefaultList;
	
	private SelectItemCheckBoxAdapter mSelectItemCheckBoxAdapter;
	
	private ListView mItemsListView ;
	
	/**
	 * Seven localized day names in Monday-first order; row index i stands for day number i + 1,
	 * and the right button reads the adapter's selection map by the same index.
	 */
	private List<String> mContentList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_clock_content_list);			

		Intent intent =getIntent();
		// The extra may be absent, giving null, which initData treats like an empty string.
		String daysOfCycle = intent.getStringExtra(SetClockCycleTypeActivity.KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE);	
		
		/*
		 * Init data
		 */
		initData(daysOfCycle);
		
		/*
		 * Init view
		 */
		initView(getString(R.string.set_clock_alert_days_of_cycle));
	}
	
	/**
	 * Must run before initView, because the adapter is built from mContentList and mDefaultList.
	 */
	private void initData(String daysOfCycle){
		/*
		 * Init data
		 */
		mContentList = new ArrayList<String>();
		
		mContentList.add(getString(R.string.str_monday));
		mContentList.add(getString(R.string.str_tuesday));
		mContentList.add(getString(R.string.str_wednesday));
		mContentList.add(getString(R.string.str_thursday));
		mContentList.add(getString(R.string.str_friday));
		mContentList.add(getString(R.string.str_saturday));
		mContentList.add(getString(R.string.str_sunday));
		
		/*
		 * Init the selected data
		 */
		if (!StrUtils.isEmpty(daysOfCycle)){
			mDefaultList = new ArrayList<String>();
			char splitChar = '-';
			// For example, "1-3-7" splits into "1", "3" and "7", which map below to the Monday,
			// Wednesday and Sunday names.
			String[] daysOfCycles = StrUtils.split(daysOfCycle,splitChar);
			String value = "";
			for (int i=0; i<daysOfCycles.length; i++){
				// Reset for each token, so a token outside "1" to "7" leaves value null and the
				// isEmpty check skips it.
				value = null;
				if ("1".equals(daysOfCycles[i])){
					value = ZalveDorApp.getStringByResId(R.string.str_monday);
				}else if ("2".equals(daysOfCycles[i])){
					value = ZalveDorApp.getStringByResId(R.string.str_tuesday);
				}else if ("3".equals(daysOfCycles[i])){
					value = ZalveDorApp.getStringByResId(R.string.str_wednesday);
				}else if ("4".equals(daysOfCycles[i])){
					value = ZalveDorApp.getStringByResId(R.string.str_thursday);
				}else if ("5".equals(daysOfCycles[i])){
					value = ZalveDorApp.getStringByResId(R.string.str_friday);
				}else if ("6".equals(daysOfCycles[i])){
					value = ZalveDorApp.getStringByResId(R.string.str_saturday);
				}else if ("7".equals(daysOfCycles[i])){
					value = ZalveDorApp.getStringByResId(R.string.str_sunday);
				}
				
				if (!StrUtils.isEmpty(value)){
					mDefaultList.add(value);
				}
			}		
		}
	}
	
	private void initView(String bigTitle){
		mTitleBarView = (TitleBarView) findViewById(R.id.add_clock_content_list_activity_title_bar);
		mTitleBarView.setTitleName(getString(R.string.clock_add_clock_cycle_days_of_week));
		
		mItemsListView = (ListView)findViewById(R.id.add_clock_content_list_activity_clock_listview);
		
		// Built with false, and paired with mutilSelectItems in the click listener below, whereas
		// the single-choice screens pass true and call singleSelectItem.
		mSelectItemCheckBoxAdapter = new SelectItemCheckBoxAdapter(mContentList,mDefaultList,false);
		mItemsListView.setAdapter(mSelectItemCheckBoxAdapter);
		mItemsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Hands the tapped row to the adapter; the right button later reads the outcome
				// from the adapter's mSelectedItemPositionMap.
				mSelectItemCheckBoxAdapter.mutilSelectItems(position);	
			}
		});
		
		setTitleBar();
	}
	
	/**
	 * 设置title
	 */
	public void setTitleBar()
	{
		mTitleBarView = (TitleBarView) findViewById(R.id.add_clock_content_list_activity_title_bar);
		mTitleBarView.setRightBtnListener(new OnClickListener() {

			@Override
			public void onClick(View v) 
			{    
				/*
				 * Get the trigger days of one week
				 */
				StringBuffer stringBuffer = new StringBuffer();
				// Rows are walked in list order, so the result is ascending and Monday-first: with
				// Tuesday and Friday ticked it becomes "2-5".
				for (int i = 0; i < mContentList.size(); i++)
				{
					// Auto-unboxes the map entry, so the adapter must hold an entry for every row
					// index.
					boolean isSelected = mSelectItemCheckBoxAdapter.mSelectedItemPositionMap.get(i);
					if (isSelected){
						// A dash is written only before the second and later days, so there is no
						// leading or trailing separator.
						if (stringBuffer.length() != 0)
						{
							stringBuffer.append("-");
						}
						
						String selectedDay = mContentList.get(i);
						// Keeps 1 if the row name matches none of the day strings.
						int dayOfWeek = 1;
						
						if (ZalveDorApp.getStringByResId(R.string.str_monday).equals(selectedDay)){
							dayOfWeek = 1;
						}else if (ZalveDorApp.getStringByResId(R.string.str_tuesday).equals(selectedDay)){
							dayOfWeek = 2;
						}else if (ZalveDorApp.getStringByResId(R.string.str_wednesday).equals(selectedDay)){
							dayOfWeek = 3;
						}else if (ZalveDorApp.getStringByResId(R.string.str_thursday).equals(selectedDay)){
							dayOfWeek = 4;
						}else if (ZalveDorApp.getStringByResId(R.string.str_friday).equals(selectedDay)){
							dayOfWeek = 5;
						}else if (ZalveDorApp.getStringByResId(R.string.str_saturday).equals(selectedDay)){
							dayOfWeek = 6;
						}else if (ZalveDorApp.getStringByResId(R.string.str_sunday).equals(selectedDay)){
							dayOfWeek = 7;
						}
						
						stringBuffer.append(dayOfWeek);						
					}
				}
				
				//Return the selected result
				String daysOfCycle = stringBuffer.toString();
				// An empty string means nothing was ticked, so a prompt is shown and the screen
				// stays open.
				if (daysOfCycle.length() == 0)
				{
					showToast("请至少选择一天!");
				}
				else
				{
					Intent intent = new Intent();
					// The result goes back under the same key that carried the input, which
					// SetClockCycleTypeActivity reads in onActivityResult.
					intent.putExtra(SetClockCycleTypeActivity.KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE, daysOfCycle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		mTitleBarView.setLeftBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		       // The caller's onActivityResult returns early on any result other than RESULT_OK.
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
