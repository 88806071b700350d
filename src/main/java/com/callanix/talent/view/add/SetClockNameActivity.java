/*
 * Edits an alert's name. The field is prefilled from the intent and capped at 15 characters. Below
 * it sits a row of preset titles from ClockTitle; tapping one replaces the current text selection
 * with that title, or inserts it at the cursor. The right button returns whatever the field holds
 * under "RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY" with RESULT_OK, even an empty string, and the left
 * button cancels.
 */
package com.callanix.talent.view.add;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.ClockTitle;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.control.CommonAutoChangeLineView;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description 设置和闹钟名字有关的类
 * 
 */
public class SetClockNameActivity extends BaseActivity
{
	public final static String SET_CLOCK_TITLE_DEFAULT_KEY = "SetClockTitleActivity.SET_CLOCK_CONTENT_SELECTED_KEY";
	
	private EditText mClockNameEditView;
	
	private CommonAutoChangeLineView mTitleContentLayout;
	
	private TitleBarView mTitleBarView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_clock_name);			

		Intent intent =getIntent();
		String defaultValue = intent.getStringExtra(SET_CLOCK_TITLE_DEFAULT_KEY);
		initView(defaultValue);
	}
	
	private void initView(String defaultValue)
	{
		mTitleBarView = (TitleBarView) findViewById(R.id.add_clock_name_activity_title_bar);
		mClockNameEditView = (EditText)findViewById(R.id.add_clock_name_activity_clock_title_edittext);
		mClockNameEditView.setText(defaultValue);
		
		/*
		 * Limit the length of the name
		 */
        mClockNameEditView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		
		mTitleBarView.setRightBtnListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				// There is no empty check here, unlike the list pickers, so a blank name is
				// returned as "".
				intent.putExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY", mClockNameEditView.getText().toString());
				setResult(RESULT_OK ,intent);
				finish();			
			}
		});
		
		mTitleBarView.setLeftBtnListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
		       setResult(RESULT_CANCELED);
		       finish();
			}
		});	
		
		List<String> entryList = new ArrayList<String>();		
		/*
		 * Init the default title
		 */
		entryList = ClockTitle.getClockTitleList();
		
		mTitleContentLayout = (CommonAutoChangeLineView) findViewById(R.id.add_clock_name_activity_content_layout);
		// Clearing first means the presets are not duplicated if the layout already holds
		// children.
		mTitleContentLayout.removeAllViews();

		for(int i=0; i<entryList.size(); i++)
		{
			TextView title = new TextView(SetClockNameActivity.this);
			title.setText(entryList.get(i));
			title.setGravity(Gravity.CENTER);
			title.setTextSize(16.0F);
			title.setTextColor(ZalveDorApp.getColorByResId(R.color.white));
			title.setBackgroundResource(R.drawable.add_clock_name_activity_name_background);
			title.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// Start can exceed end when text was selected backwards, so min and max order
					// them. With no selection both equal the cursor, and the title is inserted
					// there: cursor at 3 puts the title after the third character.
					int selection = mClockNameEditView.getSelectionStart();
					int selectEnd = mClockNameEditView.getSelectionEnd();
					String value = ((TextView)v).getText().toString();	
					mClockNameEditView.getEditableText().replace(Math.min(selection, selectEnd), Math.max(selection, selectEnd), value);
				}
			});
			mTitleContentLayout.addView(title);
		}
	}
}
