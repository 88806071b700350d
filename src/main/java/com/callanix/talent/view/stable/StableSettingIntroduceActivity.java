/*
 * Shows setup instructions for one of five app codes read from the launching intent. The
 * instructions use up to two sections of title, description and image, plus an extra detail text.
 * onCreate finds every view, including the title bar, before initView runs, because initView
 * writes into each of them. The acknowledge button stores the acknowledgement and shows an alert
 * dialog. When the base class calls processAlertDialogRightButton, the screen returns RESULT_OK,
 * which closes StableRunListActivity as well; the title bar's left button returns RESULT_CANCELED
 * instead.
 */
package com.callanix.talent.view.stable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.zalvedor.R;

public class StableSettingIntroduceActivity extends BaseActivity {
	/**
	 * StableRunListActivity sends these codes under INTENT_KEY_INSTALLED_APP_ID, and its literal
	 * values 1 to 5 must stay in step with them.
	 */
	public static final int INSTALLED_APP_360 = 1;
	public static final int INSTALLED_APP_TECENT = 2;
	public static final int INSTALLED_APP_LBE = 3;
	public static final int INSTALLED_APP_BAIDU = 4;
	public static final int INSTALLED_APP_MIUI = 5;
	
	public static final String INTENT_KEY_INSTALLED_APP_ID = "INTENT_KEY_INSTALLED_APP_ID";
	
	private TextView m1TitleTextView;
	private TextView m1DescriptionTextView;
	private ImageView m1ImageView;
	private TextView m1DetailTextView;
	private TextView m2TitleTextView;
	private TextView m2DescriptionTextView;
	private ImageView m2ImageView;
	private Button mIKnowButton;
	private TitleBarView mTitleBarView;
	
	/**
	 * Starts at 1 and is replaced from the intent in onCreate.
	 */
	private int installedApp = 1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_stable_detail);

        Intent intent = getIntent();
        // A missing extra falls back to code 1, so a launch without it shows the first layout
        // rather than a blank one.
        if (intent != null) {
        	this.installedApp = intent.getIntExtra(INTENT_KEY_INSTALLED_APP_ID, INSTALLED_APP_360);
        }
        
        m1TitleTextView = (TextView)findViewById(R.id.activity_run_stable_1_title);
        m1DescriptionTextView = (TextView)findViewById(R.id.activity_run_stable_1_title_desctiption);
        m1ImageView = (ImageView)findViewById(R.id.activity_run_stable_1_image);
        m1DetailTextView = (TextView)findViewById(R.id.activity_run_stable_1_more_description);
        m2TitleTextView = (TextView)findViewById(R.id.activity_run_stable_2_title);
        m2DescriptionTextView = (TextView)findViewById(R.id.activity_run_stable_2_title_desctiption);
        m2ImageView = (ImageView)findViewById(R.id.activity_run_stable_2_image);
        mIKnowButton = (Button)findViewById(R.id.activity_run_stable_acknowledge_button);
        
        // No result is set here; RESULT_OK is set only once the base class calls
        // processAlertDialogRightButton.
        mIKnowButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonSharePreference.saveAcknowledgeRunStableNotice(true);
				startAlertDialog(getString(R.string.app_name), getString(R.string.run_stable_installed_app_settings_i_know_confirm_dialog_content), getString(R.string.common_button_ok));
			}
		});
        
        mTitleBarView = (TitleBarView)findViewById(R.id.activity_run_stable_title_bar);
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// RESULT_CANCELED keeps StableRunListActivity open, since that activity finishes
				// only on RESULT_OK.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		initView();
    }

    @Override
    protected void processAlertDialogRightButton(){
    	setResult(RESULT_OK);
    	finish();
    }
    
	/**
	 * Each known case sets the visibility of all seven content views, so what is shown depends
	 * only on the code and not on the layout's defaults. Codes 1, 3 and 4 show both sections with
	 * the detail text hidden. Code 2 shows only the first section, and code 5 shows the first
	 * section plus the detail text. For example, code 3 from the list fills both titles, both
	 * descriptions and both images from its own strings and drawables.
	 */
	private void initView(){
		switch (installedApp) {
		case INSTALLED_APP_360:
			m1TitleTextView.setVisibility(View.VISIBLE);
			m1DescriptionTextView.setVisibility(View.VISIBLE);
			m1ImageView.setVisibility(View.VISIBLE);
			m1DetailTextView.setVisibility(View.GONE);
			m2TitleTextView.setVisibility(View.VISIBLE);
			m2DescriptionTextView.setVisibility(View.VISIBLE);
			m2ImageView.setVisibility(View.VISIBLE);
			
			mTitleBarView.setTitleName(getString(R.string.run_stable_360_title));
			m1TitleTextView.setText(R.string.run_stable_360_1_allow_auto_boot);
			m1DescriptionTextView.setText(R.string.run_stable_360_1_settings);
			m1ImageView.setImageResource(R.drawable.stable_run_360_1);
			m2TitleTextView.setText(R.string.run_stable_360_2_ignore_white_list);
			m2DescriptionTextView.setText(R.string.run_stable_360_2_settings);
			m2ImageView.setImageResource(R.drawable.stable_run_360_2);
			
			break;

		// Only the first section is filled; the second section's views are hidden and get no text
		// in this case.
		case INSTALLED_APP_TECENT:
			m1TitleTextView.setVisibility(View.VISIBLE);
			m1DescriptionTextView.setVisibility(View.VISIBLE);
			m1ImageView.setVisibility(View.VISIBLE);
			m1DetailTextView.setVisibility(View.GONE);
			m2TitleTextView.setVisibility(View.GONE);
			m2DescriptionTextView.setVisibility(View.GONE);
			m2ImageView.setVisibility(View.GONE);
			
			mTitleBarView.setTitleName(getString(R.string.run_stable_tencent_title));
			m1TitleTextView.setText(R.string.run_stable_tencent_1_allow_auto_boot);
			m1DescriptionTextView.setText(R.string.run_stable_tencent_1_settings);
			m1ImageView.setImageResource(R.drawable.stable_run_tencent);

			break;
			
		case INSTALLED_APP_LBE:
			m1TitleTextView.setVisibility(View.VISIBLE);
			m1DescriptionTextView.setVisibility(View.VISIBLE);
			m1ImageView.setVisibility(View.VISIBLE);
			m1DetailTextView.setVisibility(View.GONE);
			m2TitleTextView.setVisibility(View.VISIBLE);
			m2DescriptionTextView.setVisibility(View.VISIBLE);
			m2ImageView.setVisibility(View.VISIBLE);
			
			mTitleBarView.setTitleName(getString(R.string.run_stable_lbe_title));
			m1TitleTextView.setText(R.string.run_stable_lbe_1_allow_auto_boot);
			m1DescriptionTextView.setText(R.string.run_stable_lbe_1_settings);
			m1ImageView.setImageResource(R.drawable.stable_run_lbe_1);
			m2TitleTextView.setText(R.string.run_stable_lbe_2_ignore_white_list);
			m2DescriptionTextView.setText(R.string.run_stable_lbe_2_settings);
			m2ImageView.setImageResource(R.drawable.stable_run_lbe_2);

			break;
			
		case INSTALLED_APP_BAIDU:
			m1TitleTextView.setVisibility(View.VISIBLE);
			m1DescriptionTextView.setVisibility(View.VISIBLE);
			m1ImageView.setVisibility(View.VISIBLE);
			m1DetailTextView.setVisibility(View.GONE);
			m2TitleTextView.setVisibility(View.VISIBLE);
			m2DescriptionTextView.setVisibility(View.VISIBLE);
			m2ImageView.setVisibility(View.VISIBLE);
			
			mTitleBarView.setTitleName(getString(R.string.run_stable_baidu_title));
			m1TitleTextView.setText(R.string.run_stable_baidu_1_allow_auto_boot);
			m1DescriptionTextView.setText(R.string.run_stable_baidu_1_settings);
			m1ImageView.setImageResource(R.drawable.stable_run_baidu_1);
			m2TitleTextView.setText(R.string.run_stable_baidu_2_ignore_white_list);
			m2DescriptionTextView.setText(R.string.run_stable_baidu_2_settings);
			m2ImageView.setImageResource(R.drawable.stable_run_baidu_2);

			break;

		// The only case that shows m1DetailTextView and fills it with its own string, while the
		// second section stays hidden.
		case INSTALLED_APP_MIUI:
			m1TitleTextView.setVisibility(View.VISIBLE);
			m1DescriptionTextView.setVisibility(View.VISIBLE);
			m1ImageView.setVisibility(View.VISIBLE);
			m1DetailTextView.setVisibility(View.VISIBLE);
			m2TitleTextView.setVisibility(View.GONE);
			m2DescriptionTextView.setVisibility(View.GONE);
			m2ImageView.setVisibility(View.GONE);
			
			mTitleBarView.setTitleName(getString(R.string.run_stable_miui_title));
			m1TitleTextView.setText(R.string.run_stable_miui_1_allow_auto_boot);
			m1DescriptionTextView.setText(R.string.run_stable_miui_1_settings);
			m1ImageView.setImageResource(R.drawable.stable_run_miui);
			m1DetailTextView.setText(R.string.run_stable_miui_1_notification);

			break;

		// Any other code changes neither visibility nor text, so the layout shows as inflated and
		// no title is set on the title bar.
		default:
			break;
		}
	}
	
}
