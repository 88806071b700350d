/*
 * Shows a list of choices. Five of them open StableSettingIntroduceActivity for a result, passing
 * app codes 1 to 5. The last choice records the acknowledgement through CommonSharePreference and
 * shows an alert dialog. The screen closes either when the base class calls
 * processAlertDialogRightButton or when the opened activity returns RESULT_OK for request code 1.
 * The introduction screen returns RESULT_OK from its own dialog hook and RESULT_CANCELED from its
 * title bar's left button, so only the first of these also closes this list.
 */
package com.callanix.talent.view.stable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.view.BaseActivity;
import com.zalvedor.R;

public class StableRunListActivity extends BaseActivity {
	
	public static final int REQUEST_CODE_START_RUN_STABLE_INTRODUCE = 1;
	
	private LinearLayout mApp360;
	private LinearLayout mAppTecent;
	private LinearLayout mAppLBE;
	private LinearLayout mAppBaidu;
	private LinearLayout mAppMIUI;
	private LinearLayout mAppNothing;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stable_run_installed_app_list);
        
        mApp360 = (LinearLayout)findViewById(R.id.activity_stable_run_installed_app_360);
        mAppTecent = (LinearLayout)findViewById(R.id.activity_stable_run_installed_app_tencent);
        mAppLBE = (LinearLayout)findViewById(R.id.activity_stable_run_installed_app_lbe);
        mAppBaidu = (LinearLayout)findViewById(R.id.activity_stable_run_installed_app_baidu);
        mAppMIUI = (LinearLayout)findViewById(R.id.activity_stable_run_installed_app_miui);
        mAppNothing = (LinearLayout)findViewById(R.id.activity_stable_run_installed_app_nothing);
        
        // These codes must equal the INSTALLED_APP_* constants in StableSettingIntroduceActivity,
        // because its initView switches on them; for example, code 3 there selects a case that
        // fills both instruction sections.
        setOnClickListenerForAppLayout(mApp360, 1);
        setOnClickListenerForAppLayout(mAppTecent, 2);
        setOnClickListenerForAppLayout(mAppLBE, 3);
        setOnClickListenerForAppLayout(mAppBaidu, 4);
        setOnClickListenerForAppLayout(mAppMIUI, 5);
        
        mAppNothing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonSharePreference.saveAcknowledgeRunStableNotice(true);
				startAlertDialog(getString(R.string.app_name), getString(R.string.run_stable_installed_anthing_app_confirm_dialog_content), getString(R.string.common_button_ok));
			}
		});
    }

    @Override
    protected void processAlertDialogRightButton(){
    	finish();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled introduction leaves this list open so that another choice can be made.
		if (requestCode == REQUEST_CODE_START_RUN_STABLE_INTRODUCE && resultCode == Activity.RESULT_OK) {
			finish();
		}
	}
	
	private void setOnClickListenerForAppLayout(LinearLayout layout, int appType){
		layout.setOnClickListener(new AppOnClickListener(this, appType));
	}
    
	/**
	 * Static and bound to an explicit Activity: calling startActivityForResult on that activity
	 * sends the result back to its onActivityResult with REQUEST_CODE_START_RUN_STABLE_INTRODUCE.
	 */
	public static class AppOnClickListener implements View.OnClickListener{

		private int appType = -1;
		private Activity activity;
		
		public AppOnClickListener(Activity activity, int appType){
			this.appType = appType;
			this.activity = activity;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, StableSettingIntroduceActivity.class);
			intent.putExtra(StableSettingIntroduceActivity.INTENT_KEY_INSTALLED_APP_ID, appType);
			activity.startActivityForResult(intent, REQUEST_CODE_START_RUN_STABLE_INTRODUCE);
		}
	}
}
