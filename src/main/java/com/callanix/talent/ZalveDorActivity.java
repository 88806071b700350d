/*
 * Shows the splash layout with the version name and a looping wait animation while AppInitUtil's
 * background task runs. Once that task reports back, it opens the main activity and closes itself.
 */
package com.callanix.talent;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.main.ZalveDorMainActivity;
import com.zalvedor.R;

public class ZalveDorActivity extends BaseActivity implements IFeedback {

	private static final int DELAY_TIME = 100;
	public static final String LOG_TAG = "ZalveDorActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.splash);
		
		ImageView imageView = (ImageView) this.findViewById(R.id.splash_wait_image_view);
		
		TextView versionText = (TextView) this.findViewById(R.id.splash_version_text);
		
		versionText.setText(getString(R.string.app_version, ZalveDorApp.getAppVersion()));
		
		// set the anim
		// Posted so the background drawable is attached before the animation starts; starting it
		// directly in onCreate may not animate.
		imageView.post(new Runnable() {
			@Override
			public void run() {
				AnimationDrawable waitAnim = (AnimationDrawable) imageView.getBackground();
				waitAnim.setOneShot(false);
				waitAnim.start();
			}
		});
		
		// Passes itself as the feedback; processFeedback is called from onPostExecute on the main
		// thread, so starting an activity there is allowed.
		AppInitUtil.getInstance().startInitAppThread(this, DELAY_TIME);
	}

	private void startClockMainActivity() {
		Intent intent = new Intent(ZalveDorActivity.this, ZalveDorMainActivity.class);
		startActivity(intent);
		
		// Removes the splash from the back stack, so Back from the main screen does not return
		// here.
		finish();
	}

	@Override
	public int processFeedback(int messageType, String message, boolean needCallBack, Object param) {
		// The message type is not checked; any feedback opens the main screen.
		startClockMainActivity();
		return FR_SUCCESS;
	}
}
