/*
 * Edits a free-text remark for an alert. The field is prefilled from the
 * SET_CLOCK_NOTE_DEFAULT_KEY extra. The right button returns the text under
 * "RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY" with RESULT_OK, and the left button returns
 * RESULT_CANCELED.
 */
package com.callanix.talent.view.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.zalvedor.R;

/**
 * 
 * @description 设置闹铃的备注
 * 
 */
public class SetClockRemakActivity extends BaseActivity {
	public final static String SET_CLOCK_NOTE_DEFAULT_KEY = "SetClockRemakActivity.SET_CLOCK_REMARK_DEFAULT_KEY";

	private EditText mRemarkEditView;
	
	private TitleBarView mTitleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add_clock_remark);
		Intent intent = getIntent();
		String remark = intent.getStringExtra(SET_CLOCK_NOTE_DEFAULT_KEY);
		
		initView(remark);
	}

	private void initView(String remark)
	{
		mRemarkEditView = (EditText) findViewById(R.id.add_clock_remark_activity_clock_title_edittext);
		// A missing extra gives null here, which leaves the field blank.
		mRemarkEditView.setText(remark);
		
		mTitleBarView = (TitleBarView)findViewById(R.id.add_clock_remark_activity_title_bar);
		mTitleBarView.setRightBtnListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent mIntent = new Intent();
				// There is no length limit or empty check, so a blank remark comes back as "".
				mIntent.putExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY",mRemarkEditView.getText().toString());
				setResult(RESULT_OK ,mIntent);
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
	}
}
