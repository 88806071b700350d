/*
 * The caller's action string is parsed with Clock.getClockActionWebsiteList, and its first address
 * prefills the box. The save button returns RESULT_OK with the trimmed text, wrapped by
 * Clock.addActionWebsite, under SetClockActionActivity's result key. The back button returns
 * RESULT_CANCELED with no data.
 */
package com.callanix.talent.view.add.action;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.zalvedor.R;

import java.util.List;

/**
 * 输入闹钟行动的网址；保存时把网址作为网站行动（site://）返回给SetClockActionActivity。
 */
public class SetClockActionWebsiteActivity extends BaseActivity {

	public static final String LOG_TAG = "SetClockActionWebsiteActivity";
	/** 调用方传入的当前行动字符串，其中的第一个网址用来预填 */
	public static final String SET_CLOCK_ACTION_DEFAULT_KEY = LOG_TAG + ".SET_CLOCK_ACTION_DEFAULT_KEY";

	private TitleBarView mTitleBarView;
	private EditText mWebsiteEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_clock_action_website);

		mTitleBarView = (TitleBarView) findViewById(R.id.add_clock_action_website_activity_title_bar);
		mWebsiteEditText = (EditText) findViewById(R.id.add_clock_action_activity_clock_title_edittext);

		List<String> websiteList = Clock.getClockActionWebsiteList(
				getIntent().getStringExtra(SET_CLOCK_ACTION_DEFAULT_KEY));
		// When the action holds no website, the box starts empty.
		if (websiteList.size() > 0) {
			mWebsiteEditText.setText(websiteList.get(0));
			// Places the cursor after the prefilled address so typing continues it.
			mWebsiteEditText.setSelection(mWebsiteEditText.getText().length());
		}

		mTitleBarView.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty address gives an empty action, which clears the website section.
				String website = mWebsiteEditText.getText().toString().trim();
				Intent intent = new Intent();
				intent.putExtra(SetClockActionActivity.RESPONSE_VALUE_SET_CLOCK_ACTION_KEY,
						Clock.addActionWebsite("", website));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
