/*
 * Shows a screen for choosing the actions attached to a clock, in four kinds: website, call,
 * message and app. It returns the choice to its caller as one action string. The incoming default
 * string is split by Clock into per-kind lists, and each list is shown in its own section. Tapping
 * a row or an empty checkbox opens a picker activity, whose result arrives in onActivityResult.
 * There the chosen section is filled and the other three are cleared. The save button rebuilds the
 * action string from the displayed texts plus mActionAppPackageName, which setAppView, the app
 * checkbox and onActivityResult all write.
 */
package com.callanix.talent.view.add.action;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.zalvedor.R;

import java.util.List;

public class SetClockActionActivity extends BaseActivity {

	/**
	 * Intent extra key for the starting action string, read once in onCreate and parsed by every
	 * section setter.
	 */
	public static final String SET_CLOCK_ACTION_DEFAULT_KEY = "SetClockActionActivity.SET_CLOCK_ACTION_DEFAULT_KEY";
	/**
	 * Key under which the picker activities return their chosen value; onActivityResult reads it
	 * for all four request codes.
	 */
	public static final String RESPONSE_VALUE_SET_CLOCK_ACTION_KEY = "SetClockActionActivity.RESPONSE_VALUE_SET_CLOCK_ACTION_KEY";

	/**
	 * Request codes that route picker results in onActivityResult; they serve as switch case
	 * labels there, so the language requires them to be distinct constants.
	 */
	public static final int REQUEST_CODE_SET_ACTION_WEBSIT = android.R.attr.label;
	public static final int REQUEST_CODE_SET_ACTION_TA_CALL = android.R.attr.exported;
	public static final int REQUEST_CODE_SET_ACTION_TA_MESSAGE = android.R.attr.process;
	public static final int REQUEST_CODE_SET_ACTION_APP = android.R.attr.transcriptMode;

	/**
	 * Each kind has four views. Its row opens its picker, its detail text holds the display string
	 * (empty and GONE when unset), its title is coloured to mark the chosen kind, and its checkbox
	 * mirrors whether the detail is filled.
	 */
	private LinearLayout mWebsiteLinearLayout;
	private LinearLayout mTaCallLinearLayout;
	private LinearLayout mTaMessageLinearLayout;
	private LinearLayout mAppLinearLayout;

	private TextView mWebsiteDetailTextView;
	private TextView mTaCallDetailTextView;
	private TextView mTaMessageDetailTextView;
	private TextView mAppDetailTextView;

	private TextView mWebsiteTitleTextView;
	private TextView mTaSMSTitleTextView;
	private TextView mTaTelTitleTextView;
	private TextView mAppTitleTextView;

	private CheckBox mWebsiteCheckBox;
	private CheckBox mTaCallCheckBox;
	private CheckBox mTaMessageCheckBox;
	private CheckBox mAppCheckBox;
	/**
	 * Action string holding the chosen app action, kept apart from the visible text because the
	 * save handler appends its app:// entries rather than the displayed app label.
	 */
	private String mActionAppPackageName;

	private TitleBarView mTitleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_clock_action);

		mWebsiteTitleTextView = (TextView) findViewById(R.id.add_clock_action_activity_website_type);
		mTaSMSTitleTextView = (TextView) findViewById(R.id.add_clock_action_activity_ta_message_type);
		mTaTelTitleTextView = (TextView) findViewById(R.id.add_clock_action_activity_ta_call_type);
		mAppTitleTextView = (TextView) findViewById(R.id.add_clock_action_activity_app_type);

		mWebsiteLinearLayout = (LinearLayout) findViewById(R.id.add_clock_action_activity_website_layout);
		mTaCallLinearLayout = (LinearLayout) findViewById(R.id.add_clock_action_activity_ta_call_layout);
		mTaMessageLinearLayout = (LinearLayout) findViewById(R.id.add_clock_action_activity_ta_message_layout);
		mAppLinearLayout = (LinearLayout) findViewById(R.id.add_clock_action_activity_app_layout);

		mWebsiteCheckBox = (CheckBox) findViewById(R.id.add_clock_action_activity_website_checkbox);
		mWebsiteDetailTextView = (TextView) findViewById(R.id.add_clock_action_activity_website_detail);

		mTaCallCheckBox = (CheckBox) findViewById(R.id.add_clock_action_activity_ta_call_checkbox);
		mTaCallDetailTextView = (TextView) findViewById(R.id.add_clock_action_activity_ta_call_detail);

		mTaMessageCheckBox = (CheckBox) findViewById(R.id.add_clock_action_activity_ta_message_checkbox);
		mTaMessageDetailTextView = (TextView) findViewById(R.id.add_clock_action_activity_ta_message_detail);

		mAppDetailTextView = (TextView) findViewById(R.id.add_clock_action_activity_app_detail);
		mAppCheckBox = (CheckBox) findViewById(R.id.add_clock_action_activity_app_checkbox);

		mTitleBarView = (TitleBarView) findViewById(R.id.add_clock_action_activity_title_bar);

		Intent setClockActionIntent = getIntent();
		String defaultAction = setClockActionIntent.getStringExtra(SetClockActionActivity.SET_CLOCK_ACTION_DEFAULT_KEY);
		initView(defaultAction);
	}

	/**
	 * defaultAction is final because the anonymous listeners capture it. Only the website picker
	 * receives it as a default; the call, message and app pickers are started with empty values.
	 */
	private void initView(final String defaultAction) {

		// A default holding several kinds fills each matching section. For example, a string with
		// website and app entries shows both sections checked, until a later pick clears all but
		// one.
		setWibsiteView(defaultAction);
		setTaCallView(defaultAction);
		setTaMessageView(defaultAction);
		setAppView(defaultAction);

		// A row tap always opens its picker, whether or not the section already has a value.
		mWebsiteLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetClockActionActivity.this, SetClockActionWebsiteActivity.class);
				intent.putExtra("SetClockActionWebsiteActivity.SET_CLOCK_ACTION_DEFAULT_KEY", defaultAction);
				startActivityForResult(intent, REQUEST_CODE_SET_ACTION_WEBSIT);
			}
		});

		mTaCallLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Call and message share SetClockActionTaActivity and are told apart only by the
				// title extra and the request code.
				Intent intent = new Intent(SetClockActionActivity.this, SetClockActionTaActivity.class);
				intent.putExtra("SetClockActionTaActivity.SET_CLOCK_ACTION_DEFAULT_KEY", "");
				intent.putExtra("SetClockActionTaActivity.SET_CLOCK_ACTION_TITLE_NAME",
						getString(R.string.clock_add_action_activity_ta_tel));
				startActivityForResult(intent, REQUEST_CODE_SET_ACTION_TA_CALL);
			}
		});

		mTaMessageLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetClockActionActivity.this, SetClockActionTaActivity.class);
				intent.putExtra("SetClockActionTaActivity.SET_CLOCK_ACTION_DEFAULT_KEY", "");
				intent.putExtra("SetClockActionTaActivity.SET_CLOCK_ACTION_TITLE_NAME",
						getString(R.string.clock_add_action_activity_ta_message));
				startActivityForResult(intent, REQUEST_CODE_SET_ACTION_TA_MESSAGE);
			}
		});

		mAppLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The app picker is started with an empty value under the same key name this
				// screen uses for its own result.
				Intent intent = new Intent(SetClockActionActivity.this, SetClockActionAppActivity.class);
				intent.putExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY", "");
				startActivityForResult(intent, REQUEST_CODE_SET_ACTION_APP);
			}
		});

		// website checkbox listener
		mWebsiteCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// By the time onClick runs, the click has already toggled the box, so both
				// branches force it back to unchecked. When the section is empty, the box becomes
				// checked only later, if a picker result fills it through setWibsiteView. When the
				// section is filled, the click clears it, acting as a deselect.
				if (StrUtils.isEmpty(mWebsiteDetailTextView.getText().toString())) {
					mWebsiteCheckBox.setChecked(false);
					Intent intent = new Intent(SetClockActionActivity.this, SetClockActionWebsiteActivity.class);
					intent.putExtra("SetClockActionWebsiteActivity.SET_CLOCK_ACTION_DEFAULT_KEY", defaultAction);
					startActivityForResult(intent, REQUEST_CODE_SET_ACTION_WEBSIT);
				} else {
					mWebsiteCheckBox.setChecked(false);
					mWebsiteDetailTextView.setText("");
					mWebsiteDetailTextView.setVisibility(View.GONE);
				}
			}
		});

		mTaCallCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle rule as the website box: an empty section opens the call picker, and
				// a filled one is cleared.
				if (StrUtils.isEmpty(mTaCallDetailTextView.getText().toString())) {
					mTaCallCheckBox.setChecked(false);
					Intent intent = new Intent(SetClockActionActivity.this, SetClockActionTaActivity.class);
					intent.putExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY", "");
					startActivityForResult(intent, REQUEST_CODE_SET_ACTION_TA_CALL);
				} else {
					mTaCallCheckBox.setChecked(false);
					mTaCallDetailTextView.setText("");
					mTaCallDetailTextView.setVisibility(View.GONE);
				}
			}
		});

		mTaMessageCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle rule, launching the shared picker with the message title so it
				// matches the row tap.
				if (StrUtils.isEmpty(mTaMessageDetailTextView.getText().toString())) {
					mTaMessageCheckBox.setChecked(false);
					Intent intent = new Intent(SetClockActionActivity.this, SetClockActionTaActivity.class);
					intent.putExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY", "");
					intent.putExtra("SetClockActionTaActivity.SET_CLOCK_ACTION_TITLE_NAME",
							getString(R.string.clock_add_action_activity_ta_message));
					startActivityForResult(intent, REQUEST_CODE_SET_ACTION_TA_MESSAGE);
				} else {
					mTaMessageCheckBox.setChecked(false);
					mTaMessageDetailTextView.setText("");
					mTaMessageDetailTextView.setVisibility(View.GONE);
				}
			}
		});

		mAppCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle rule for apps. Clearing must also reset mActionAppPackageName,
				// because the save handler reads that field rather than the hidden detail text.
				if (StrUtils.isEmpty(mAppDetailTextView.getText().toString())) {
					mAppCheckBox.setChecked(false);
					Intent intent = new Intent(SetClockActionActivity.this, SetClockActionAppActivity.class);
					intent.putExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY", "");
					startActivityForResult(intent, REQUEST_CODE_SET_ACTION_APP);
				} else {
					mAppCheckBox.setChecked(false);
					mAppDetailTextView.setText("");
					mAppDetailTextView.setVisibility(View.GONE);
					mActionAppPackageName = "";
				}
			}
		});

		// Save rebuilds the result from what is currently shown, so a cleared or hidden section
		// adds only an empty display string.
		mTitleBarView.setRightBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result is built from the displayed text of each section, converted back
				// through Clock, then the app:// entries of the stored app action are appended.
				String actionString = "";

				String webSites = mWebsiteDetailTextView.getText().toString();
				String taTel = mTaCallDetailTextView.getText().toString();
				String taMessage = mTaMessageDetailTextView.getText().toString();

				// Entries are appended in a fixed order: websites, then calls, then messages, then
				// apps. Each call receives the string built so far and returns the extended one.
				actionString = Clock.addActionWebsiteList(actionString, Clock.getClockActionListByDisplay(webSites));
				actionString = Clock.addActionTaTelList(actionString, Clock.getClockActionListByDisplay(taTel));
				actionString = Clock.addActionTaMessageList(actionString, Clock.getClockActionListByDisplay(taMessage));
				actionString = Clock.addActionAppList(actionString, Clock.getClockActionAppsList(mActionAppPackageName));

				Intent intent = new Intent();
				// The result goes out under this literal key, not under
				// RESPONSE_VALUE_SET_CLOCK_ACTION_KEY, so the caller must read
				// "RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY".
				intent.putExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY", actionString);
				SetClockActionActivity.this.setResult(RESULT_OK, intent);
				SetClockActionActivity.this.finish();
			}
		});

		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns RESULT_CANCELED with no Intent, so the caller receives no action
				// string.
				SetClockActionActivity.this.setResult(RESULT_CANCELED);
				SetClockActionActivity.this.finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the presence of data is checked, not resultCode. A return with no Intent leaves
		// every section and mActionAppPackageName as they were.
		if (data != null) {
			switch (requestCode) {
			case REQUEST_CODE_SET_ACTION_WEBSIT:
				String website = data.getStringExtra(SetClockActionActivity.RESPONSE_VALUE_SET_CLOCK_ACTION_KEY);

				// The chosen section is filled first, then the other three are cleared. For
				// example, with apps shown, picking a website calls setAppView(""), which hides
				// the apps and also empties mActionAppPackageName.
				setWibsiteView(website);

				setTaMessageView("");
				setTaCallView("");
				setAppView("");

				// The setters only ever turn a title yellow and never grey it again, so all four
				// colours are set after them. Without this, a title cleared by
				// setTaMessageView("") would stay yellow.
				mWebsiteTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.yellow_new_design));
				mTaSMSTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
				mTaTelTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
				mAppTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));

				break;
			case REQUEST_CODE_SET_ACTION_TA_CALL:
				// Same pattern as the website case, with the call section chosen and its title
				// alone highlighted.
				String taCall = data.getStringExtra(SetClockActionActivity.RESPONSE_VALUE_SET_CLOCK_ACTION_KEY);

				setTaCallView(taCall);

				setTaMessageView("");
				setWibsiteView("");
				setAppView("");

				mWebsiteTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
				mTaSMSTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
				mTaTelTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.yellow_new_design));
				mAppTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
				break;
			case REQUEST_CODE_SET_ACTION_TA_MESSAGE:
				// Same pattern, with the message section chosen and its title alone highlighted.
				String taMessage = data.getStringExtra(SetClockActionActivity.RESPONSE_VALUE_SET_CLOCK_ACTION_KEY);

				setTaMessageView(taMessage);

				setTaCallView("");
				setWibsiteView("");
				setAppView("");

				mWebsiteTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
				mTaSMSTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.yellow_new_design));
				mTaTelTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
				mAppTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));

				break;
			case REQUEST_CODE_SET_ACTION_APP:
				// The picker value is kept as the app action string that the save handler later
				// parses with getClockActionAppsList.
				mActionAppPackageName = data.getStringExtra(SetClockActionActivity.RESPONSE_VALUE_SET_CLOCK_ACTION_KEY);

				setAppView(mActionAppPackageName);

				setTaMessageView("");
				setTaCallView("");
				setWibsiteView("");

				mWebsiteTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
				mTaSMSTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
				mTaTelTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
				mAppTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.yellow_new_design));

				break;
			// Any other request code, such as one from an activity this screen did not start with
			// these codes, changes nothing.
			default:
				break;
			}
		}
	}

	/**
	 * Extracts the website entries from a full action string and renders them through
	 * getClockActionDisplayString. A non-empty display string shows, checks and highlights the
	 * section. An empty one hides, clears and unchecks it but leaves the title colour alone.
	 */
	private void setWibsiteView(String webSiteString) {
		List<String> webSiteList = Clock.getClockActionWebsiteList(webSiteString);
		String websites = Clock.getClockActionDisplayString(webSiteList);

		if (!StrUtils.isEmpty(websites)) {
			mWebsiteDetailTextView.setVisibility(View.VISIBLE);
			mWebsiteDetailTextView.setText(websites);
			mWebsiteCheckBox.setChecked(true);
			mWebsiteTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.yellow_new_design));
		} else {
			mWebsiteDetailTextView.setVisibility(View.GONE);
			mWebsiteDetailTextView.setText("");
			mWebsiteCheckBox.setChecked(false);
		}
	}

	/**
	 * Same rule as setWibsiteView, applied to the call entries parsed by getClockActionTaTelList.
	 */
	private void setTaCallView(String taString) {
		List<String> taList = Clock.getClockActionTaTelList(taString);
		String tas = Clock.getClockActionDisplayString(taList);

		if (!StrUtils.isEmpty(tas)) {
			mTaCallDetailTextView.setVisibility(View.VISIBLE);
			mTaCallDetailTextView.setText(tas);
			mTaCallCheckBox.setChecked(true);
			mTaTelTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.yellow_new_design));
		} else {
			mTaCallDetailTextView.setVisibility(View.GONE);
			mTaCallDetailTextView.setText("");
			mTaCallCheckBox.setChecked(false);
		}
	}

	/**
	 * Same rule as setWibsiteView, applied to the message entries parsed by
	 * getClockActionTaMessageList.
	 */
	private void setTaMessageView(String taString) {
		List<String> taList = Clock.getClockActionTaMessageList(taString);
		String tas = Clock.getClockActionDisplayString(taList);

		if (!StrUtils.isEmpty(tas)) {
			mTaMessageDetailTextView.setVisibility(View.VISIBLE);
			mTaMessageDetailTextView.setText(tas);
			mTaMessageCheckBox.setChecked(true);
			mTaSMSTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.yellow_new_design));
		} else {
			mTaMessageDetailTextView.setVisibility(View.GONE);
			mTaMessageDetailTextView.setText("");
			mTaMessageCheckBox.setChecked(false);
		}
	}

	/**
	 * Stores its argument as mActionAppPackageName before parsing, even when it is empty or is the
	 * whole default string. For a default that also holds website entries, the save handler still
	 * extracts only the app entries from it through getClockActionAppsList.
	 */
	private void setAppView(String appPackageNameString) {
		mActionAppPackageName = appPackageNameString;
		List<String> appList = Clock.getClockActionAppsList(appPackageNameString);
		// Apps use their own display formatter, so the visible text cannot be fed back through
		// getClockActionListByDisplay on save.
		String apps = Clock.getClockActionAppDisplayString(appList);

		if (!StrUtils.isEmpty(apps)) {
			mAppDetailTextView.setVisibility(View.VISIBLE);
			mAppDetailTextView.setText(apps);
			mAppCheckBox.setChecked(true);
			mAppTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.yellow_new_design));
		} else {
			mAppDetailTextView.setVisibility(View.GONE);
			mAppDetailTextView.setText("");
			mAppCheckBox.setChecked(false);
		}
	}
}
