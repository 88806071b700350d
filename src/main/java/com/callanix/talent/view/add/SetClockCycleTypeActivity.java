/*
 * Lets the user pick how often an alert repeats, from the names supplied by ClockCycleType. For
 * most cycle types, the right button finishes at once and returns the type name plus a derived
 * day-number string. The "multiple days of one week" type instead opens
 * SetAlertDaysOfCycleActivity with the current day string. onActivityResult then forwards the days
 * chosen there, together with the selected type name read back from the adapter's selection map.
 * Both paths return RESULT_OK under the same two keys.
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
import com.callanix.talent.clock.entity.ClockCycleType;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.add.adapter.SelectItemCheckBoxAdapter;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * Set the cycle type of the alert
 *
 */
public class SetClockCycleTypeActivity extends BaseActivity {
	public static final String KEY_SET_CLOCK_CYCLE_SELECTED = "KEY_SET_CLOCK_CYCLE_SELECTED";
	
	/**
	 * Carries dash-separated day numbers (1 = Monday through 7 = Sunday) in both directions
	 * between this screen, its caller and SetAlertDaysOfCycleActivity.
	 */
	public static final String KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE = "KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE";
	
	/**
	 * Only used to match the weekday screen's reply in onActivityResult, so any int value distinct
	 * from other request codes here works.
	 */
	public static final int REQUEST_CODE_SET_TRIGGER_DAYS_OF_CYCLE = android.R.bool.config_showDefaultAssistant;

	private TitleBarView mTitleBarView;
	
	private ArrayList<String> mDefaultList;
	
	private SelectItemCheckBoxAdapter mSelectItemCheckBoxAdapter;
	
	private ListView mItemsListView ;
	
	private List<String> mCycleTypeNameList;
	
    /**
     * This initializer is overwritten in onCreate by the intent extra, which is null if the caller
     * omitted it.
     */
    private String mCycleType = ClockCycleType.getDefaultCycleType();
	
    /**
     * Passed on unchanged to the weekday screen so its current days appear preselected.
     */
    private String mTriggerDaysOfCycle = "";
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_clock_content_list);			

		Intent intent =getIntent();
		mCycleType = intent.getStringExtra(KEY_SET_CLOCK_CYCLE_SELECTED);	
		mTriggerDaysOfCycle = intent.getStringExtra(KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE);
		mCycleTypeNameList = ClockCycleType.getClockCycleNameList();
		
		initView(getString(R.string.set_clock_cycle));
	}
	
	private void initView(String bigTitle){
		mTitleBarView = (TitleBarView) findViewById(R.id.add_clock_content_list_activity_title_bar);
		mItemsListView = (ListView)findViewById(R.id.add_clock_content_list_activity_clock_listview);

		mDefaultList = new ArrayList<String>();
		// Preselects the current cycle type, matched against the names in mCycleTypeNameList.
		mDefaultList.add(mCycleType);
		
		mSelectItemCheckBoxAdapter = new SelectItemCheckBoxAdapter(mCycleTypeNameList,mDefaultList,true);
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
				String selectedCycleType  = mSelectItemCheckBoxAdapter.getSelectOneItem();
				
				/*
				 * If the cycle type is several days of one week,
				 * it is necessary to set the days of one cycle
				 */
				if (ZalveDorApp.getStringByResId(R.string.clock_period_mutiple_one_week).equals(selectedCycleType)){
					Intent intent = new Intent(SetClockCycleTypeActivity.this, SetAlertDaysOfCycleActivity.class);
					intent.putExtra(KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE, mTriggerDaysOfCycle);
					startActivityForResult(intent, REQUEST_CODE_SET_TRIGGER_DAYS_OF_CYCLE);
				}else{
					Intent intent = new Intent();
					intent.putExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY", selectedCycleType);					
					
					/*
					 * Set Trigger days of cycle
					 */
					if (getString(R.string.clock_period_workday).equals(selectedCycleType)){
						// Fixed day strings: "1-2-3-4-5" is Monday to Friday, and "6-7" is
						// Saturday and Sunday.
						intent.putExtra(KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE, "1-2-3-4-5");
					}else if (getString(R.string.clock_period_weekend).equals(selectedCycleType)){
						intent.putExtra(KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE, "6-7");	
					}else if (getString(R.string.clock_period_once_every_week).equals(selectedCycleType)){
						// A single day: the current day's number as returned by
						// getLocalWeekBeginMonday.
						intent.putExtra(KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE, Integer.toString(ClockDateTime.now().getLocalWeekBeginMonday()));	
					} else if (getString(R.string.clock_period_once_every_day).equals(selectedCycleType)){
						intent.putExtra(KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE, "1-2-3-4-5-6-7");	
					}else{
						// Any other type returns an empty day string.
						intent.putExtra(KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE, "");
					}				
					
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A cancelled or empty reply leaves this screen open, so the user can choose again.
		if (null == data || RESULT_OK != resultCode){
			return;
		}
		
		switch (requestCode) {
		case REQUEST_CODE_SET_TRIGGER_DAYS_OF_CYCLE:
			/*
			 * Set trigger days of one cycle as the result
			 */
			String daysOfCycle = data.getStringExtra(KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE);
			Intent intent = new Intent();
			String selectedCycle = ClockCycleType.getDefaultCycleType();
			
            // Walks the map's keys while counting with i, and takes the name at i for the last
            // true entry. This matches row positions only if the keys iterate in order 0, 1, 2 and
            // so on. If no entry is true, the default type is kept.
            Map<Integer, Boolean> itemsMap = mSelectItemCheckBoxAdapter.mSelectedItemPositionMap;
            Iterator<Integer> iterator = itemsMap.keySet().iterator();                
            int i= 0;
            while(iterator.hasNext())
            {
            	if (itemsMap.get(iterator.next())){
            		selectedCycle = mCycleTypeNameList.get(i);
            	}
            	i++;
            }
            
			intent.putExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY", selectedCycle);
			
			// The days chosen on the weekday screen are forwarded as received, for example
			// "1-3-5".
			intent.putExtra(KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE, daysOfCycle);					
			setResult(RESULT_OK ,intent);
			finish();
			break;
		default:
			break;
		}
	}
			
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
}
