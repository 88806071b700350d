/*
 * Screen for creating or editing one alarm clock, with an optional timer mode driven by an
 * Addintimer. onResume runs a one-time setup: initClock reads the intent and loads the stored
 * clock, setClockInfoView fills the form rows, initAdjustTimeView builds the date-time wheel, and
 * initViewOnClickListener wires the rows and locks any named in the clock's read-only items. Each
 * row opens a sub-screen for a result, and onActivityResult writes the chosen text back into that
 * row's TextView, so the views hold the edit state until saving. On save, getClock copies the
 * views and the wheel into mClock, and AddClockThread or UpdateClockThread stores it off the main
 * thread. The task then closes the screen through the static instance.
 */
package com.callanix.talent.view.add;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.SoundPlayer;
import com.callanix.talent.clock.addintimer.Addintimer;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockAheadTime;
import com.callanix.talent.clock.entity.ClockCloseMode;
import com.callanix.talent.clock.entity.ClockCycleType;
import com.callanix.talent.clock.entity.ClockGroup;
import com.callanix.talent.clock.entity.ClockNotificationMode;
import com.callanix.talent.clock.entity.ClockSnooze;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.common.database.ClockGroupDbUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.service.NotificationUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.add.action.SetClockActionActivity;
import com.callanix.talent.view.control.CommonOffOnButton;
import com.callanix.talent.view.control.wheel.DateTimeWheelView;
import com.callanix.talent.view.main.MainScreenUIHandler;
import com.zalvedor.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ClockAddEditActivity extends BaseActivity {

	public static final String LOG_TAG = "ClockAddEditActivity";

	// ==START RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY
	public static final String RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY = "RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY";
	/**
	 * Result extra under which the sound picker returns the chosen sound's path or URI. It is read
	 * together with RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY, which carries the display text that
	 * every picker returns.
	 */
	public static final String RESPONSE_VALUE_SET_CLOCK_SOUND_PATH_URL = "RESPONSE_VALUE_SOUND_PATH_URL";

	// ==START INTENT ACTION
	/***
	 * 编辑闹钟Action
	 */
	public static final String INTENT_ACTION_EDIT_CLOCK = "INTENT_ACTION_EDIT_CLOCK";
	/***
	 * 新增闹钟Action
	 */
	public static final String INTENT_ACTION_MY_CLOCKS_ADD_CLOCK_ACTION = "MY_CLOCKS_ADD_EDIT_CLOCK_ACTION";
	
	/***
	 * 来自录音达人点击新增闹钟按钮打开新增闹钟页面Action
	 */
	public static final String INTENT_ACTION_OPEN_ADD_CLOCK_SCREEN_FROM_SOUND_RECORD_TALENT = "com.callanix.talent.view.add.ClockAddEditActivity.ADD_CLOCK_FROM_SOUND_RECORDING";
	/**
	 * Both extras are read only when the intent action is the recording action above. The path
	 * becomes mSoundPathUrl and the name fills the sound row.
	 */
	public static final String INTENT_KEY_OPEN_ADD_CLOCK_SCREEN_FROM_SOUND_RECORD_TALENT_SOUND_PATH = "path";
	public static final String INTENT_KEY_OPEN_ADD_CLOCK_SCREEN_FROM_SOUND_RECORD_TALENT_SOUND_NAME = "name";
	
	

	/***
	 * 分组名的INTENT KEY，VALUE为分组名
	 */
	public static final String EXTRA_KEY_CLOCK_GROUP_NAME = "EXTRA_KEY_CLOCK_GROUP_NAME";

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them, so each
	 * must stay distinct from the others.
	 */
	public static final int REQUEST_CODE_SET_CLOCK_TITLE_SET = 268435457;
	public static final int REQUEST_CODE_SET_CLOCK_CYCLE_TYPE_SET = 268435473;
	public static final int REQUEST_CODE_SET_CLOCK_AHEAD_TIME_SET = 268435713;
	public static final int REQUEST_CODE_SET_CLOCK_SOUND_SET = 268435728;
	public static final int REQUEST_CODE_SET_CLOCK_REMARK_SET = 268439568;
	public static final int REQUEST_CODE_SET_CLOCK_ACTION_SET = 268439553;
	public static final int REQUEST_CODE_SET_CLOCK_SNOOZE_SET = 268439569;
	public static final int REQUEST_CODE_SET_CLOCK_CLOSE_MODE_SET = 268439808;
	public static final int REQUEST_CODE_SET_CLOCK_NOTIFICATION_MODE_SET = 268439809;

	/***
	 * 默认组名
	 */
	public static final String DEFAULT_CLOCK_GROUP = "默认闹钟组";

	// ==START INTENT KEY
	/***
	 * 编辑闹钟ID
	 */
	public static final String EXTRA_KEY_CLOCK_ID = "EXTRA_KEY_CLOCK_ID";
	/***
	 * 设置闹钟默认时间KEY，Long类型
	 */
	public static final String EXTRA_KEY_ADD_CLOCK_DEFAULT_TIME = "MY_CLOCKS_ADD_CLOCK_DEFAULT_TIME";
	/***
	 * 设置闹钟定时器类型
	 */
	public static final String EXTRA_KEY_ADD_CLOCK_TIMER_TYPE = "EXTRA_KEY_ADD_CLOCK_TIMER_TYPE";
	/***
	 * 这个KEY中存放的是指来自哪里添加闹钟，有可能是来自手工点了“新增”按钮，也可能是在时间轮盘转到其他时间后自动添加闹钟
	 */
	public static final String EXTRA_KEY_ADD_CLOCK_TYPE_FROM = "EXTRA_KEY_ADD_CLOCK_TYPE_FROM";
	// ==START EXTRA_KEY_ADD_CLOCK_TYPE_FROM VALUE
	public static final String EXTRA_KEY_ADD_CLOCK_TYPE_OPEN_FROM_ANALOG_CLOCK = "EXTRA_KEY_ADD_CLOCK_TYPE_OPEN_FROM_ANALOG_CLOCK";

	/**
	 * Same text as the extra key the action row uses to send the current action to
	 * SetClockActionActivity.
	 */
	public static final String SET_CLOCK_ACTION_DEFAULT_KEY = "SetClockActionAppActivity.SET_CLOCK_ACTION_DEFAULT_KEY";

	/**
	 * Set in onCreate and cleared in onDestroy. The static background tasks reach the screen
	 * through it to stop the progress dialog and finish, and they skip that step when it is null.
	 */
	private static ClockAddEditActivity mClockAddEditActivityInstance;

	private TitleBarView mTitleBarView;
	private LinearLayout mAdjustTimeLayout;
	private LinearLayout mTitleLinearLayout;
	private LinearLayout mCycleTypeLinearLayout;
	private LinearLayout mWeekDayLinearLayout;
	private LinearLayout mAheadTimeLinearLayout;
	private LinearLayout mSoundNameLinearLayout;
	private LinearLayout mVibrateLinearLayout;
	private LinearLayout mSoundCrescendoLinearLayout;
	private LinearLayout mSnoozeLinearLayout;
	private LinearLayout mCloseModeLinearLayout;
	private LinearLayout mActionLinearLayout;
	private LinearLayout mNoteLinearLayout;
	private LinearLayout mMoreSettingsLayout;
	private LinearLayout mDleteClockLayout;
	private ImageView mWeekDayLayoutDivderLine;
	private ImageView mNoteLayoutDivderLine;
	private TextView mTitleTextView;
	private TextView mCycleTypeTextView;
	private TextView mAheadTimeTextView;
	private TextView mSoundTextView;
	private TextView mSnoozeTextView;
	private TextView mCloseClockModeTextView;
	private TextView mActionTextView;
	private TextView mActionTypeTextView;
	private TextView mActionTypeDividerTextView;
	private TextView mNoteTextView;
	private SeekBar mSoundVolumeSeekVar;
	private CommonOffOnButton mVibrateOffOnButton;
	private CommonOffOnButton mSoundCrescendoOffOnButton;
	private LinearLayout mAddinTimerFormLayout;

	private DateTimeWheelView mDateTimeWheelView;

	private TextView mWeekDay1;
	private TextView mWeekDay2;
	private TextView mWeekDay3;
	private TextView mWeekDay4;
	private TextView mWeekDay5;
	private TextView mWeekDay6;
	private TextView mWeekDay7;

	private Button mSaveClockButton;
	private Button mDeleteClockButton;

	private TextView mNotificationModeTextView;
	/**
	 * Id of the clock being edited, taken from EXTRA_KEY_CLOCK_ID. When it is empty or null the
	 * clock is new, which hides the delete row and selects AddClockThread on save.
	 */
	private String mClockId;
	/**
	 * Whether the wheel works in the Chinese calendar. It is read from the wheel together with the
	 * time and stored with the clock.
	 */
	private boolean mIsChineseCalendarClock = false;

	/**
	 * Date and time the wheel starts from. It is seeded from the default-time extra or the stored
	 * clock, and refreshed from the wheel before the cycle screen opens and before saving, because
	 * rebuilding the wheel reads it.
	 */
	private ClockDateTime mClockDateTime = new ClockDateTime();
	private String mGroupName;
	/**
	 * Clock being built. It is replaced by the stored clock when editing, and getClock writes the
	 * form into this same instance.
	 */
	private Clock mClock = new Clock();
	/**
	 * Path or URI of the chosen sound. The sound row shows only the name, so this field carries
	 * the file to preview playback and to saving.
	 */
	private String mSoundPathUrl;

	/**
	 * Source marker from EXTRA_KEY_ADD_CLOCK_TYPE_FROM. The analog-clock value keeps the time
	 * passed in instead of the 07:00 default, and it selects a different add event.
	 */
	private String mOpenFrom = "";
	/*** 新增闹钟页面的来源意图action */
	private String mIntentAction;

	/**
	 * Raw action value of the clock; the action row shows only its display strings. getClock saves
	 * this value, but in timer mode the timer protocol replaces it.
	 */
	private String mAction;

	/**
	 * Non-null puts the screen in timer mode: several rows are hidden, the title row lists timer
	 * operations, every result is forwarded to the timer, and the saved action becomes its
	 * protocol.
	 */
	private Addintimer mAddintimer;

	/**
	 * Guards the setup in onResume so it runs once. onResume runs again after every sub-screen
	 * returns, and repeating the setup would reload the intent data over the user's edits.
	 */
	private boolean mIsNotInitated = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_add_edit_main);
		mClockAddEditActivityInstance = this;
		// Only view references are looked up here; filling the views waits for onResume, where the
		// intent is read.
		initViewInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Results from sub-screens are delivered before onResume, so they land in views that this
		// guard then leaves untouched.
		if (mIsNotInitated) {
			// Order matters: initClock loads mClock and the time, setClockInfoView may reset the
			// time to 07:00, and initAdjustTimeView builds the wheel from the cycle text and that
			// time. The listeners come last because they read the read-only items, mClockId and
			// the note text set by the earlier steps.
			initClock();
			setClockInfoView();
			initAdjustTimeView();
			initViewOnClickListener();
			mIsNotInitated = false;
		}
	}

	/**
	 * Resolves every view field once; all later methods assume these references are set.
	 */
	private void initViewInstance() {
		mTitleBarView = (TitleBarView) findViewById(R.id.clock_add_activity_title_bar);
		mTitleBarView.setBackgroundResource(R.drawable.common_button_bg_back_default);

		mSaveClockButton = (Button) findViewById(R.id.clock_add_activity_save_clock_button);

		mAdjustTimeLayout = (LinearLayout) findViewById(R.id.clock_add_activity_adjust_time_layout);
		mTitleTextView = (TextView) findViewById(R.id.clock_add_activity_title);
		mCycleTypeTextView = (TextView) findViewById(R.id.clock_add_activity_period);

		mWeekDayLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_week_day_layout);
		mWeekDay1 = (TextView) findViewById(R.id.clock_add_activity_week_day_one);
		mWeekDay2 = (TextView) findViewById(R.id.clock_add_activity_week_day_two);
		mWeekDay3 = (TextView) findViewById(R.id.clock_add_activity_week_day_three);
		mWeekDay4 = (TextView) findViewById(R.id.clock_add_activity_week_day_four);
		mWeekDay5 = (TextView) findViewById(R.id.clock_add_activity_week_day_five);
		mWeekDay6 = (TextView) findViewById(R.id.clock_add_activity_week_day_six);
		mWeekDay7 = (TextView) findViewById(R.id.clock_add_activity_week_day_seven);

		mAheadTimeTextView = (TextView) findViewById(R.id.clock_add_activity_ahead_time);
		// Default shown before any clock is loaded; setClockInfoView replaces it when editing an
		// existing clock.
		mAheadTimeTextView.setText(ClockAheadTime.getDefaultClockAheadTime());
		mSoundTextView = (TextView) findViewById(R.id.clock_add_activity_sound_path);
		mVibrateOffOnButton = (CommonOffOnButton) findViewById(R.id.clock_add_activity_sound_vibrate);
		mSoundCrescendoOffOnButton = (CommonOffOnButton) findViewById(R.id.clock_add_activity_sound_crescendo);
		mSoundVolumeSeekVar = (SeekBar) findViewById(R.id.clock_add_activity_sound_volume);
		mVibrateLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_sound_vibrate_layout);
		mSoundCrescendoLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_sound_crescendo_layout);

		mSnoozeTextView = (TextView) findViewById(R.id.clock_add_activity_snooze_type);
		mCloseClockModeTextView = (TextView) findViewById(R.id.clock_add_activity_clocse_mode_type);
		mActionTypeTextView = (TextView) findViewById(R.id.clock_add_activity_trigger_type);
		mActionTypeDividerTextView = (TextView) findViewById(R.id.clock_add_activity_trigger_type_divider);
		mActionTextView = (TextView) findViewById(R.id.clock_add_activity_trigger);
		mNoteTextView = (TextView) findViewById(R.id.clock_add_activity_remark);

		mTitleLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_title_layout);
		mCycleTypeLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_period_layout);
		mAheadTimeLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_ahead_time_layout);
		mSoundNameLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_sound_path_layout);
		mSnoozeLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_snooze_layout);
		mCloseModeLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_close_mode_layout);
		mActionLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_trigger_layout);
		mNoteLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_remark_layout);
		mMoreSettingsLayout = (LinearLayout) findViewById(R.id.more_settings_layout);

		mDleteClockLayout = (LinearLayout) findViewById(R.id.clock_add_activity_delete_clock_layout);
		mDeleteClockButton = (Button) findViewById(R.id.clock_add_activity_delete_clock_button);
		mWeekDayLayoutDivderLine = (ImageView) findViewById(R.id.clock_add_activity_period_layout_divider_line);
		mNoteLayoutDivderLine = (ImageView) findViewById(R.id.clock_add_activity_remark_layout_divider_line);

		// Container into which the timer renders its own form fields during initClock.
		mAddinTimerFormLayout = (LinearLayout) findViewById(R.id.addintimer_form);
		mNotificationModeTextView = (TextView) findViewById(R.id.clock_add_activity_remind_mode);
	}

	private void initViewOnClickListener() {

		// The read-only items string is tested with substring matches. A locked row gets no
		// listener, is made unclickable and has its text greyed.
		if (!StrUtils.isEmpty(mClock.getReadOnlyItems()) && mClock.getReadOnlyItems().contains("title")) {
			mTitleLinearLayout.setClickable(false);
			mTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
		} else {
			mTitleLinearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Timer mode replaces free-text naming with a pick list of the timer's
					// operations. Both screens report back through
					// REQUEST_CODE_SET_CLOCK_TITLE_SET.
					if(mAddintimer == null){
						Intent intent = new Intent(ClockAddEditActivity.this, SetClockNameActivity.class);
						intent.putExtra("SetClockTitleActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mTitleTextView.getText().toString());
						startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_TITLE_SET);
					}else{
						Intent intent = new Intent(ClockAddEditActivity.this, SetClockContentListActivity.class);
						intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY", mAddintimer.getOperations());
						intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mTitleTextView.getText().toString());
						intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_BIG_TITLE_KEY", "设置任务");
						startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_TITLE_SET);
					}
				}
			});
		}

		// Since && binds tighter than ||, the row locks when the read-only items contain type,
		// trigger_day_of_month or trigger_day_of_week, or when they contain both trigger_date and
		// trigger_time.
		if (!StrUtils.isEmpty(mClock.getReadOnlyItems()) && (mClock.getReadOnlyItems().contains("type")
				|| mClock.getReadOnlyItems().contains("trigger_day_of_month")
				|| mClock.getReadOnlyItems().contains("trigger_day_of_week")
				|| mClock.getReadOnlyItems().contains("trigger_date")
						&& mClock.getReadOnlyItems().contains("trigger_time"))) {
			mCycleTypeLinearLayout.setClickable(false);
			mCycleTypeTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
		} else {
			mCycleTypeLinearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Captures the wheel's current time before leaving. The result handler
					// rebuilds the wheel from mClockDateTime, so without this an unsaved turn of
					// the wheel would be lost.
					mClockDateTime = mDateTimeWheelView.getClockDateTime();
					mIsChineseCalendarClock = mDateTimeWheelView.isChineseCalendarClock();
					Intent intent = new Intent(ClockAddEditActivity.this, SetClockCycleTypeActivity.class);
					intent.putExtra("KEY_SET_CLOCK_CYCLE_SELECTED", mClock.getCycleType());
					// Sends the currently selected days as a dash-joined string, such as 1-3-5.
					intent.putExtra("KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE", getTriggerDaysOfWeek());
					startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_CYCLE_TYPE_SET);
				}
			});
		}

		// 星期几为只读项时不允许点击
		if (!StrUtils.isEmpty(mClock.getReadOnlyItems()) && mClock.getReadOnlyItems().contains("trigger_day_of_week")) {
			mWeekDay1.setClickable(false);
			mWeekDay2.setClickable(false);
			mWeekDay3.setClickable(false);
			mWeekDay4.setClickable(false);
			mWeekDay5.setClickable(false);
			mWeekDay6.setClickable(false);
			mWeekDay7.setClickable(false);
		} else {
			mWeekDay1.setClickable(true);
			mWeekDay2.setClickable(true);
			mWeekDay3.setClickable(true);
			mWeekDay4.setClickable(true);
			mWeekDay5.setClickable(true);
			mWeekDay6.setClickable(true);
			mWeekDay7.setClickable(true);
			// Each listener carries the 1 to 7 index of its day view, matching the digits used in
			// the trigger-days string.
			mWeekDay1.setOnClickListener(new WeekDayOnClickListener(1));

			mWeekDay2.setOnClickListener(new WeekDayOnClickListener(2));

			mWeekDay3.setOnClickListener(new WeekDayOnClickListener(3));

			mWeekDay4.setOnClickListener(new WeekDayOnClickListener(4));

			mWeekDay5.setOnClickListener(new WeekDayOnClickListener(5));

			mWeekDay6.setOnClickListener(new WeekDayOnClickListener(6));

			mWeekDay7.setOnClickListener(new WeekDayOnClickListener(7));
		}
		
		if (!StrUtils.isEmpty(mClock.getReadOnlyItems()) && mClock.getReadOnlyItems().contains("trigger_ahead_time")) {
			mAheadTimeLinearLayout.setClickable(false);
			mAheadTimeTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
		} else {
			mAheadTimeLinearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClockAddEditActivity.this, SetClockContentListActivity.class);
					// The option list is built around the current value, which is converted to
					// milliseconds and passed to the list builder.
					intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY",
							ClockAheadTime.getClockAheadTimeStringList(
									ClockAheadTime.getAheadTimeMillisByString(mAheadTimeTextView.getText().toString())));
					intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_SELECTED_KEY",
							mAheadTimeTextView.getText().toString());
					intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_BIG_TITLE_KEY",
							getString(R.string.set_clock_ahead_time));
					startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_AHEAD_TIME_SET);
				}
			});
		}
		

		if (!StrUtils.isEmpty(mClock.getReadOnlyItems()) && mClock.getReadOnlyItems().contains("ring")) {
			mSoundNameLinearLayout.setClickable(false);
			mSoundTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
		} else {
			mSoundNameLinearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ClockEventManager.getInstatnce().EventEditAlertSound();
					Intent intent = new Intent(ClockAddEditActivity.this, SetClockSoundActivity.class);
					intent.putExtra("SetClockSoundActivity.SET_CLOCK_IS_EIDT_TEMPLATE_CLOCK_KEY", false);
					intent.putExtra("SetClockSoundActivity.SET_CLOCK_CONTENT_SELECTED_KEY",
							mSoundTextView.getText().toString());
					intent.putExtra("SetClockSoundActivity.SET_CLOCK_SOUND_SELECTED_URI_KEY", mSoundPathUrl);
					// Volume is sent as a 0 to 1 fraction, so progress 75 becomes 0.75; the float
					// operand keeps the division from truncating.
					float seekBarProgress = mSoundVolumeSeekVar.getProgress();
					float soundVolume = seekBarProgress / 100;
					intent.putExtra("SetClockSoundActivity.SET_CLOCK_SOUND_VOLUME_KEY", soundVolume);

					startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_SOUND_SET);
				}
			});
		}

		// Touching the bar starts a preview of the current sound. Each move updates the player
		// volume with the same progress/100 scaling, and releasing the bar stops the preview.
		mSoundVolumeSeekVar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				float seekBarProgress = mSoundVolumeSeekVar.getProgress();
				float soundVolume = seekBarProgress / 100;
				SoundPlayer.getInstance().setMediaPlayerVolume(soundVolume);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				SoundPlayer.getInstance().play(ClockAddEditActivity.this, mSoundTextView.getText().toString(), mSoundPathUrl);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				SoundPlayer.getInstance().stop();
			}
		});

		// A locked switch is disabled and its row made unclickable; getClock still reads the
		// switch value when saving.
		if (!StrUtils.isEmpty(mClock.getReadOnlyItems()) && mClock.getReadOnlyItems().contains("shake")) {
			mVibrateOffOnButton.setEnabled(false);
			mVibrateLinearLayout.setClickable(false);
		} else {
			mVibrateOffOnButton.setEnabled(true);
		}

		if (!StrUtils.isEmpty(mClock.getReadOnlyItems()) && mClock.getReadOnlyItems().contains("crescendo")) {
			mSoundCrescendoOffOnButton.setEnabled(false);
			mSoundCrescendoLinearLayout.setClickable(false);
		} else {
			mSoundCrescendoOffOnButton.setEnabled(true);
		}

		// The snooze and close-mode rows have no read-only check, so they stay editable on every
		// clock.
		mSnoozeLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ClockAddEditActivity.this, SetClockContentListActivity.class);
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY", ClockSnooze.getClockSnoozeList());
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mSnoozeTextView.getText().toString());
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_BIG_TITLE_KEY",
						getString(R.string.clock_add_activity_set_clock_snooze));
				startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_SNOOZE_SET);

			}
		});

		mCloseModeLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ClockAddEditActivity.this, SetClockContentListActivity.class);
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY", ClockCloseMode.getClockCloseModeList());
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_SELECTED_KEY",
						mCloseClockModeTextView.getText().toString());
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_BIG_TITLE_KEY",
						getString(R.string.clock_add_activity_clocse_clock_mode));
				startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_CLOSE_MODE_SET);

			}
		});

		if (!StrUtils.isEmpty(mClock.getReadOnlyItems()) && mClock.getReadOnlyItems().contains("action")) {
			mActionLinearLayout.setClickable(false);
			mActionTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
			mActionTypeDividerTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
			mActionTypeTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
		} else {
			mActionTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
			mActionTypeDividerTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
			mActionTypeTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
			mActionLinearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClockAddEditActivity.this, SetClockActionActivity.class);
					intent.putExtra("SetClockActionActivity.SET_CLOCK_ACTION_DEFAULT_KEY", mAction);
					startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_ACTION_SET);
				}
			});
		}

		if (!StrUtils.isEmpty(mClock.getReadOnlyItems()) && mClock.getReadOnlyItems().contains("note")) {
			mNoteLinearLayout.setClickable(false);
			mNoteTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
		} else {

			if (!mNoteTextView.getText().toString().contains("webapp://") && !mNoteTextView.getText().toString().contains("rest://")) {
				mNoteLinearLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ClockAddEditActivity.this, SetClockRemakActivity.class);
						String remarkStr = mNoteTextView.getText().toString();
						// The placeholder prompt is not passed on as an existing remark, so the
						// editor opens empty.
						if (!StrUtils.isEmpty(remarkStr) && !getString(R.string.clock_remark_please_input_text).equals(remarkStr)) {
							intent.putExtra("SetClockRemakActivity.SET_CLOCK_REMARK_DEFAULT_KEY", remarkStr);
						}
						startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_REMARK_SET);
					}
				});
			} else {
				mNoteLinearLayout.setOnClickListener(null);
				mNoteLinearLayout.setVisibility(View.GONE);
				mNoteLayoutDivderLine.setVisibility(View.GONE);

			}
		}

		mSaveClockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Until the terms dialog has been confirmed once, saving shows it first; the
				// dialog's button handlers then continue with beginAddClock.
				if (!CommonSharePreference.isTermsOfUseShowed()) {

					startImageContentDialog(getString(R.string.clock_alert_activity_title), R.drawable.terms_of_use,
							getString(R.string.common_button_i_know), getString(R.string.common_button_nerver_show_again));

				} else {
					beginAddClock();
				}
			}
		});

		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ClockAddEditActivity.this.finish();
			}
		});

		// Delete applies only to a stored clock, so the row is shown only when an id was passed.
		if (!StrUtils.isEmpty(mClockId)) {
			mDleteClockLayout.setVisibility(View.VISIBLE);
		} else {
			mDleteClockLayout.setVisibility(View.GONE);
		}

		mDeleteClockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion waits for the confirm dialog; processConfirmDialogRightButton carries
				// it out.
				startConfirmDialog(getString(R.string.clock_detail_delete_dialog_title),
						getString(R.string.clock_detail_delete_dialog_content), getString(R.string.common_button_cancel),
						getString(R.string.common_button_delete));
			}
		});

	}
	
	/**
	 * Opens the notification-mode list with the current mode preselected. The result decides
	 * whether the sound settings block is shown.
	 */
	public void onRemindModeClick(View v) {
		Intent intent = new Intent(ClockAddEditActivity.this, SetClockContentListActivity.class);
		intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY", ClockNotificationMode.getNotificationModes());
		intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mNotificationModeTextView.getText().toString());
		intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_BIG_TITLE_KEY",
				getString(R.string.clock_notification_mode));
		startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_NOTIFICATION_MODE_SET);
	}

	@Override
	protected void processDialogImageContentRightButton() {
		super.processDialogImageContentRightButton();
		beginAddClock();
	}

	@Override
	protected void processDialogImageContentLeftButton() {
		super.processDialogImageContentLeftButton();
		CommonSharePreference.saveTermsOfUseShowed(true);
		beginAddClock();
	}

	private void beginAddClock() {
		// A timer must validate its own form before anything is saved; with no timer, the save
		// always proceeds.
		if(mAddintimer==null || (mAddintimer!=null && mAddintimer.isValidated())){
		// The wheel is read first because getClock copies mClockDateTime and the calendar flag
		// into the clock.
		mClockDateTime = mDateTimeWheelView.getClockDateTime();
		mIsChineseCalendarClock = mDateTimeWheelView.isChineseCalendarClock();
		mClock = getClock();

		// A clock built on this screen gets a fixed icon key when none is set.
		if (StrUtils.isEmpty(mClock.getClockIconKey())) {
			mClock.setClockIconKey("zidingyinaozhong");
		}
		// A new clock is added when there is no id, and also when the intent action is the add
		// action even though an id was passed. In every other case the stored clock is updated.
		if (StrUtils.isEmpty(mClockId) || INTENT_ACTION_MY_CLOCKS_ADD_CLOCK_ACTION.equals(mIntentAction)) {
			ClockEventManager.getInstatnce().EventAddClockStartCustomEditDone();
			startProgressDialog();
			AddClockThread addClockThread = new AddClockThread(mClock, mOpenFrom);
			addClockThread.execute("");
		} else {
			startProgressDialog();
			UpdateClockThread updateClockThread = new UpdateClockThread(mClock);
			updateClockThread.execute("");
		}
		// The timer event is recorded only when no id extra was passed at all; an empty-string id
		// does not count.
		if (mClockId == null) {
			if(mAddintimer!=null)
			ClockEventManager.getInstatnce().EventAddTimerClock(mAddintimer.getAddintimerName(this));
		}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The timer sees every result first, whatever the request code, so its own sub-screens
		// report through this method.
		if(mAddintimer!=null){
			mAddintimer.onActivityResult(requestCode, resultCode, data);				
		}
		
		// Missing data leaves this empty, and each case then ignores the result. The action case
		// is the exception: it tests the display string instead.
		String contentSelected = "";
		if (data != null) {
			contentSelected = data.getStringExtra(RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY);
		}

		switch (requestCode) {
		case REQUEST_CODE_SET_CLOCK_TITLE_SET:

			if (!StrUtils.isEmpty(contentSelected)) {
				if (resultCode == Activity.RESULT_OK) {
					mTitleTextView.setText(contentSelected);
				}

			}

			break;
		case REQUEST_CODE_SET_CLOCK_CYCLE_TYPE_SET:
			if (!StrUtils.isEmpty(contentSelected)) {
				if (resultCode == Activity.RESULT_OK) {
					// The cycle screen returns the chosen cycle and its days. The week-day row is
					// rebuilt first and then the wheel, because the wheel's columns depend on the
					// cycle text.
					String trigerDaysOfCycle = data.getStringExtra("KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE");
					mClock.setCycleType(contentSelected);
					mClock.setTriggerDaysOfCycle(trigerDaysOfCycle);
					mCycleTypeTextView.setText(contentSelected);
					initWeekDaysSelected(mClock.getCycleType(), mClock.getTriggerDaysOfCycle());
					initAdjustTimeView(); 
				}
			}
			break;
		case REQUEST_CODE_SET_CLOCK_AHEAD_TIME_SET:
			if (!StrUtils.isEmpty(contentSelected)) {
				if (resultCode == Activity.RESULT_OK) {
					mAheadTimeTextView.setText(contentSelected);
				}
			}
			break;

		case REQUEST_CODE_SET_CLOCK_SOUND_SET:
			if (!StrUtils.isEmpty(contentSelected)) {
				if (resultCode == Activity.RESULT_OK) {
					mSoundTextView.setText(contentSelected);
					mSoundPathUrl = data.getStringExtra(RESPONSE_VALUE_SET_CLOCK_SOUND_PATH_URL);
				}
			}
			break;

		case REQUEST_CODE_SET_CLOCK_SNOOZE_SET:
			if (resultCode == Activity.RESULT_OK && !StrUtils.isEmpty(contentSelected)) {
				mSnoozeTextView.setText(contentSelected);
			}
			break;

		case REQUEST_CODE_SET_CLOCK_CLOSE_MODE_SET:
			if (resultCode == Activity.RESULT_OK && !StrUtils.isEmpty(contentSelected)) {
				mCloseClockModeTextView.setText(contentSelected);
			}
			break;

		case REQUEST_CODE_SET_CLOCK_NOTIFICATION_MODE_SET:
			if (resultCode == Activity.RESULT_OK && !StrUtils.isEmpty(contentSelected)) {
				mNotificationModeTextView.setText(contentSelected);
				// The sound settings are shown only for the ring mode; any other mode hides them.
				if (contentSelected.equals(getString(R.string.clock_notification_mode_ring))) {
					mMoreSettingsLayout.setVisibility(View.VISIBLE);
				} else {
					mMoreSettingsLayout.setVisibility(View.GONE);
				}
			}
			break;

		case REQUEST_CODE_SET_CLOCK_ACTION_SET:

			if (resultCode == Activity.RESULT_OK) {

				// When the returned value has a display string, the row shows the action and its
				// type. Otherwise the action is cleared to empty and the row shows the nothing
				// label.
				if (!StrUtils.isEmpty(Clock.getClockActionDisplayString(contentSelected))) {
					mAction = contentSelected;
					mActionTextView.setText(Clock.getClockActionDisplayString(contentSelected));
					mActionTypeTextView.setVisibility(View.VISIBLE);
					mActionTextView.setVisibility(View.VISIBLE);
					mActionTypeDividerTextView.setVisibility(View.VISIBLE);
					mActionTypeTextView.setText(Clock.getClockActionTypeDisplayString(contentSelected));

				} else {
					mActionTypeDividerTextView.setVisibility(View.GONE);
					mActionTextView.setVisibility(View.GONE);
					mAction = "";
					mActionTypeTextView.setVisibility(View.VISIBLE);
					mActionTypeTextView.setText(R.string.clock_add_action_activity_nothing);

				}

			}

			break;

		case REQUEST_CODE_SET_CLOCK_REMARK_SET:

			// An empty remark restores the placeholder prompt, which getClock later saves as an
			// empty note.
			if (resultCode == Activity.RESULT_OK) {
				if (!StrUtils.isEmpty(contentSelected)) {
					mNoteTextView.setText(contentSelected);
				} else {
					mNoteTextView.setText(getString(R.string.clock_remark_please_input_text));
				}
			}

			break;

		}
	}

	@Override
	protected void onDestroy() {
		// The main screen is told to jump back to today before this screen is torn down.
		MainScreenUIHandler.getInstance().goTodayClick();
		
		super.onDestroy();
		// Clearing the static reference lets a save task that is still running skip finishing a
		// destroyed screen.
		mClockAddEditActivityInstance = null;
		// Detaches the background drawables and empties every view group under the root wrapper.
		unbindDrawables(findViewById(R.id.clock_add_main_wrapper));

		System.gc();
	}

	@Override
	protected void processConfirmDialogLeftButton() {

	}

	@Override
	protected void processConfirmDialogRightButton() {
		// Deletes the clock as loaded in mClock; unsaved edits don't matter here, because the
		// screen closes right after.
		ClocksManager.getInstance().deleteClock(this, mClock);
		finish();
	}

	private void unbindDrawables(View view) {
		// Clearing the drawable callback stops the drawable from holding a reference back to its
		// view.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			// Children are processed before their group is emptied, because after removeAllViews
			// the loop could no longer reach them.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try {
				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException e) {
				return;
			}
		}
	}

	/**
	 * Copies every row into mClock and returns that same instance. Callers must first refresh
	 * mClockDateTime and mIsChineseCalendarClock from the wheel.
	 */
	private Clock getClock() {

		mClock.setClockName(mTitleTextView.getText().toString()); 

		String cycleType = mCycleTypeTextView.getText().toString();
		mClock.setCycleType(cycleType);
		
		mClock.setNotificationMode(ClockNotificationMode.getModeByString(mNotificationModeTextView.getText().toString()));
		
		// What the trigger-days field holds depends on the cycle: a yearly clock stores the month,
		// a monthly clock the day of the month, and any other cycle the selected week days, such
		// as 1-2-3-4-5.
		if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_year).equals(cycleType)) {
			mClock.setTriggerDaysOfCycle(mClockDateTime.getLocalMonthStr());
		} else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_month).equals(cycleType)) {
			mClock.setTriggerDaysOfCycle(mClockDateTime.getLocalDayStr());
		} else {
			mClock.setTriggerDaysOfCycle(getTriggerDaysOfWeek());
		}

		Log.v(LOG_TAG, "闹钟循环：" + mClock.getCycleType() + ": " + mClock.getTriggerDaysOfCycle());

		mClock.setChineseCalendarClock(mIsChineseCalendarClock);
		mClock.setClockTime(mClockDateTime);
		// Row texts are turned back into stored values by the helper classes' string-to-millis
		// lookups, the reverse of the conversions setClockInfoView uses for display.
		mClock.setAheadTime(ClockAheadTime.getAheadTimeMillisByString(mAheadTimeTextView.getText().toString()));
		// Saving resets any pending snooze delay to zero.
		mClock.setAlertLaterTime(0L);

		mClock.setClockSoundFileName(mSoundTextView.getText().toString());
		mClock.setClockSoundPathUrl(mSoundPathUrl);
		// Progress from 0 to 100 becomes a 0 to 1 volume, so 40 gives 0.4; setClockInfoView
		// multiplies it back by 100.
		mClock.setSoundVolume(mSoundVolumeSeekVar.getProgress() / 100.0F);

		mClock.setVibrator(mVibrateOffOnButton.isCurrentStatusOn());
		mClock.setSoundCrescendo(mSoundCrescendoOffOnButton.isCurrentStatusOn());
		mClock.setClockAction(mAction);
		mClock.setAlertLaterConfiguredTime(ClockSnooze.getMillsByClockSnoozeStr(mSnoozeTextView.getText().toString()));
		mClock.setClockCloseModeMills(ClockCloseMode.getMillsByClockCloseModeStr(mCloseClockModeTextView.getText().toString()));

		String remark = mNoteTextView.getText().toString();
		// The placeholder prompt is stored as an empty note, so that text never reaches storage.
		if (!StrUtils.isEmpty(remark) && !getString(R.string.clock_remark_please_input_text).equals(remark)) {
			mClock.setClockNote(remark);
		} else {
			mClock.setClockNote("");
		}
		
		mClock.setClockPassed(false);
		// In timer mode the title row holds an operation name. The timer updates its action from
		// that name, and its protocol replaces any action set above.
		if(mAddintimer!=null){
			mAddintimer.setActionByOP(mClock.getClockName());
			mClock.setClockAction(mAddintimer.toProtocol());
		}
		
		MLog.v(LOG_TAG, "添加或更新闹钟：" + mClock.toString());

		return mClock;
	}

	private void setClockInfoView() {
		// The title depends only on the intent action, so an add intent that carries an id still
		// gets the add title.
		if (INTENT_ACTION_EDIT_CLOCK.equals(mIntentAction)) {
			mTitleBarView.setTitleName(getString(R.string.clock_add_clock_edit_title));
		} else {
			mTitleBarView.setTitleName(getString(R.string.clock_add_clock_title_user_defined));
		}

		// Editing: every row is filled from the stored clock, with stored values such as millis
		// and cycle keys translated into display strings.
		if (!StrUtils.isEmpty(mClockId)) {
			mTitleTextView.setText(mClock.getClockName());
			mCycleTypeTextView.setText(ClockCycleType.getDisplayCycleString(mClock.getCycleType()));
			initWeekDaysSelected(mClock.getCycleType(), mClock.getTriggerDaysOfCycle());

			mAheadTimeTextView.setText(ClockAheadTime.getAheadTimeStringByMillis(mClock.getAheadTime()));

			mSoundTextView.setText(mClock.getClockSoundFileName());
			mSoundVolumeSeekVar.setProgress((int) (mClock.getSoundVolume() * 100));
			mVibrateOffOnButton.setCurrentStatusOn(mClock.isVibrator());
			mSoundCrescendoOffOnButton.setCurrentStatusOn(mClock.isSoundCrescendo());

			mSnoozeTextView.setText(ClockSnooze.getClockSnoozeStrByMills(mClock.getAlertLaterConfiguredTime()));

			mCloseClockModeTextView.setText(ClockCloseMode.getClockCloseModeStrByMills(mClock.getClockCloseModeMills()));

			if (!StrUtils.isEmpty(Clock.getClockActionDisplayString(mClock.getClockAction()))) {
				mAction = mClock.getClockAction();
				mActionTextView.setText(mClock.getClockActionDisplayString());
				mActionTypeTextView.setVisibility(View.VISIBLE);
				mActionTextView.setVisibility(View.VISIBLE);
				mActionTypeTextView.setText(mClock.getClockActionTypeDisplayString());
			} else {
				mActionTextView.setVisibility(View.GONE);
				mAction = "";
				mActionTypeTextView.setVisibility(View.VISIBLE);
				mActionTypeTextView.setText(R.string.clock_add_action_activity_nothing);
			}

			String remarkStr = mClock.getClockNote();
			if (!StrUtils.isEmpty(remarkStr)) {
				mNoteTextView.setText(remarkStr);
			}
			// These repeat what initClock already set from the same clock.
			mIsChineseCalendarClock = mClock.isChineseCalendarClock();
			mClockDateTime = mClock.getClockTime();
			mClock.setIsNewAdded(false);
		} else {

			// New clock: it is flagged as new app-wide, and both branches default the cycle to
			// workdays.
			mClock.setIsNewAdded(true);
			ZalveDorApp.setHasNewAddedClock(true);

			if (ClockAddEditActivity.EXTRA_KEY_ADD_CLOCK_TYPE_OPEN_FROM_ANALOG_CLOCK.equals(mOpenFrom)) {
				mCycleTypeTextView.setText(getString(R.string.clock_period_workday));
				mClock.setCycleType(getString(R.string.clock_period_workday));
				mClock.setTriggerDaysOfCycle(ClockCycleType.getTrigerDaysOfWeekByCycleType(getString(R.string.clock_period_workday)));
				initWeekDaysSelected(mClock.getCycleType(), mClock.getTriggerDaysOfCycle());
			} else {
				mCycleTypeTextView.setText(getString(R.string.clock_period_workday));
				mClock.setCycleType(getString(R.string.clock_period_workday));
				mClock.setTriggerDaysOfCycle(ClockCycleType.getTrigerDaysOfWeekByCycleType(getString(R.string.clock_period_workday)));
				initWeekDaysSelected(mClock.getCycleType(), mClock.getTriggerDaysOfCycle());

				// Outside the analog-clock path the time becomes 07:00 today, replacing any time
				// given by EXTRA_KEY_ADD_CLOCK_DEFAULT_TIME.
				ClockDateTime nowTime = ClockDateTime.now();
				mClockDateTime = new ClockDateTime(nowTime.getLocalYear(), nowTime.getLocalMonth(), nowTime.getLocalDay(), 7, 0, 0, false);
			}
			// A recording sent by the recording app keeps its name.
			if (!INTENT_ACTION_OPEN_ADD_CLOCK_SCREEN_FROM_SOUND_RECORD_TALENT.equals(mIntentAction)) {
				mSoundTextView.setText(ClockSounds.getDefaultSoundName());
			}

			mSnoozeTextView.setText(ClockSnooze.getDefaultClockSnooze());

			mCloseClockModeTextView.setText(ClockCloseMode.getDefaultClockCloseMode());
			
			
			// Timer mode overrides the defaults: the title becomes the timer's current operation,
			// the sound is silent and vibration is off. The timer's cycle type replaces workday
			// when the timer has one.
			if(mAddintimer!=null){
				mTitleTextView.setText(mAddintimer.getOperationByAction(mAddintimer.getAction()));
				mSoundTextView.setText(getString(R.string.clock_add_clock_sound_effect_silent));
				mVibrateOffOnButton.setCurrentStatusOn(false);
				if(!StrUtils.isEmpty(mAddintimer.getCycleType())){
					mCycleTypeTextView.setText(mAddintimer.getCycleType());
					mClock.setCycleType(mAddintimer.getCycleType());
					mClock.setTriggerDaysOfCycle(ClockCycleType.getTrigerDaysOfWeekByCycleType(mAddintimer.getCycleType()));
					initWeekDaysSelected(mClock.getCycleType(), mClock.getTriggerDaysOfCycle());
				}
			}else{
				mTitleTextView.setText(getString(R.string.clock_add_clock_title_wake_up));
			}
			
		}
		
		// Shows the display string for the mode, and shows the sound settings block only when the
		// stored mode value ends with clock.
		mNotificationModeTextView.setText(ClockNotificationMode.getModeStrByVal(mClock.getNotificationMode()));
		mMoreSettingsLayout.setVisibility(mClock.getNotificationMode().endsWith("clock") ? View.VISIBLE : View.GONE);
	}

	/**
	 * Reads all intent extras and loads the stored clock. It runs before setClockInfoView, which
	 * relies on mClockId, mIntentAction, mOpenFrom and mAddintimer being set here.
	 */
	private void initClock() {
		Intent intent = getIntent();

		if (intent != null) {
			mClockId = intent.getStringExtra(EXTRA_KEY_CLOCK_ID);
			mGroupName = intent.getStringExtra(EXTRA_KEY_CLOCK_GROUP_NAME);
			mIntentAction = intent.getAction();
			// A timer type extra selects timer mode for a new clock.
			mAddintimer = Addintimer.getAddintimer(intent.getStringExtra(EXTRA_KEY_ADD_CLOCK_TIMER_TYPE));
			
			// -1 marks a missing default time; any other long becomes the initial wheel time.
			long defaultTimeLong = intent.getLongExtra(EXTRA_KEY_ADD_CLOCK_DEFAULT_TIME, -1);
			if (defaultTimeLong != -1) {
				mClockDateTime = new ClockDateTime(defaultTimeLong);
			}
			mOpenFrom = intent.getStringExtra(EXTRA_KEY_ADD_CLOCK_TYPE_FROM);
			
			// The recording action prefills the sound row and path, and setClockInfoView then
			// keeps this name instead of applying the default sound.
			if("com.callanix.talent.view.add.ClockAddEditActivity.ADD_CLOCK_FROM_SOUND_RECORDING".equals(intent.getAction())){
				String soundName = intent.getStringExtra(INTENT_KEY_OPEN_ADD_CLOCK_SCREEN_FROM_SOUND_RECORD_TALENT_SOUND_NAME);
				mSoundTextView.setText(soundName);
				mSoundPathUrl = intent.getStringExtra(INTENT_KEY_OPEN_ADD_CLOCK_SCREEN_FROM_SOUND_RECORD_TALENT_SOUND_PATH);
				Log.v(LOG_TAG,"录音达人返回："+"soundName="+soundName+" mSoundPathUrl="+mSoundPathUrl);
			}
			
			// Launches from the widget are counted as an analytics event.
			if (intent.getBooleanExtra("com.callanix.talent.view.widget.INTENT_KEY_START_SCREEN_FROM_WIDGET", false)) {
				MobclickAgent.onEvent(ZalveDorApp.getContext(), "widget1_click_add_clock_button");
			}
		}

		if (!StrUtils.isEmpty(mClockId)) {
			// A stored id must be numeric. When no clock matches, a blank clock is used so the
			// screen still opens.
			mClock = ClocksManager.getInstance().getClockById(Integer.valueOf(mClockId));
			if (mClock == null) {
				mClock = new Clock();
			}

			mClockDateTime = mClock.getClockTime();
			mSoundPathUrl = mClock.getClockSoundPathUrl();
			mIsChineseCalendarClock = mClock.isChineseCalendarClock();
			// An explicit timer type takes precedence; otherwise a stored clock whose action is a
			// timer protocol reopens in timer mode.
			if(mAddintimer == null)
				mAddintimer = Addintimer.getAddintimerByPro(mClock.getClockAction());
		}

		// Every clock gets a group. A missing name falls back to DEFAULT_CLOCK_GROUP, which
		// AddClockThread creates in the database when it does not exist yet.
		if (StrUtils.isEmpty(mGroupName)) {
			mGroupName = DEFAULT_CLOCK_GROUP;
		}

		mClock.setClockGroupName(mGroupName);
		
		if(mAddintimer!=null){
			((TextView)findViewById(R.id.clock_title)).setText("任务");
			// 隐藏定时器不需要的设置项及其后面的分隔线
			ViewGroup vg = (ViewGroup) mCloseModeLinearLayout.getParent();
			// For each hidden row, the next sibling in the shared parent is hidden too. This
			// relies on every such row being followed by a divider view in the layout.
			mCloseModeLinearLayout.setVisibility(View.GONE);
			vg.getChildAt(vg.indexOfChild(mCloseModeLinearLayout)+1).setVisibility(View.GONE);
			mActionLinearLayout.setVisibility(View.GONE);
			vg.getChildAt(vg.indexOfChild(mActionLinearLayout)+1).setVisibility(View.GONE);
			mAheadTimeLinearLayout.setVisibility(View.GONE);
			vg.getChildAt(vg.indexOfChild(mAheadTimeLinearLayout)+1).setVisibility(View.GONE);
			mSnoozeLinearLayout.setVisibility(View.GONE);
			vg.getChildAt(vg.indexOfChild(mSnoozeLinearLayout)+1).setVisibility(View.GONE);
			// The timer then renders its own fields into the form container.
			mAddintimer.render(mAddinTimerFormLayout,this);
		}
	}

	/**
	 * Rebuilds the wheel from scratch on each call: the old wheel is removed and a new one is made
	 * from the cycle text and mClockDateTime. A column is locked when its read-only item is
	 * present. Called at setup and after every cycle type change.
	 */
	private void initAdjustTimeView() {
		mAdjustTimeLayout.removeAllViews();

		boolean canAjdustYearMonthDay = true;
		boolean canAjdustHourMinute = true;
		boolean canAdjustDayOfWeek = true;
		boolean canAdjustDayOfMonth = true;
		if (!StrUtils.isEmpty(mClock.getReadOnlyItems())) {
			if (mClock.getReadOnlyItems().contains("trigger_date"))
				canAjdustYearMonthDay = false;
			if (mClock.getReadOnlyItems().contains("trigger_time"))
				canAjdustHourMinute = false;
			if (mClock.getReadOnlyItems().contains("trigger_day_of_week"))
				canAdjustDayOfWeek = false;
			if (mClock.getReadOnlyItems().contains("trigger_day_of_month"))
				canAdjustDayOfMonth = false;
		}

		mDateTimeWheelView = new DateTimeWheelView(mAdjustTimeLayout.getContext(), mCycleTypeTextView.getText().toString(),
				mClockDateTime, false, canAjdustYearMonthDay, canAjdustHourMinute, canAdjustDayOfWeek, canAdjustDayOfMonth,
				mIsChineseCalendarClock, true);

		mAdjustTimeLayout.addView(mDateTimeWheelView);
		mAdjustTimeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns whether the day view for the 1 to 7 index is selected; any other index returns
	 * false.
	 */
	private boolean isClickedDayOfWeekSelected(int clickedDay) {
		boolean selected = false;
		switch (clickedDay) {
		case 1:
			selected = mWeekDay1.isSelected();
			break;
		case 2:
			selected = mWeekDay2.isSelected();
			break;
		case 3:
			selected = mWeekDay3.isSelected();
			break;
		case 4:
			selected = mWeekDay4.isSelected();
			break;
		case 5:
			selected = mWeekDay5.isSelected();
			break;
		case 6:
			selected = mWeekDay6.isSelected();
			break;
		case 7:
			selected = mWeekDay7.isSelected();
			break;
		}
		return selected;
	}

	/**
	 * Toggles one day and then reclassifies the cycle from the resulting set of days.
	 */
	private class WeekDayOnClickListener implements View.OnClickListener {
		private int clickedDay = -1;

		public WeekDayOnClickListener(int clickedDay) {
			this.clickedDay = clickedDay;
		}

		@Override
		public void onClick(View v) {

			// 如果选择的只有一天并且这天被重复选择的话，则不执行这个点击事件
			if (!(isClickedDayOfWeekSelected(clickedDay) && (getSelectDaysOfWeekCount() == 1))) {
				switch (clickedDay) {
				case 1:
					setTextStyle(mWeekDay1.isSelected() ? false : true, mWeekDay1);
					break;
				case 2:
					setTextStyle(mWeekDay2.isSelected() ? false : true, mWeekDay2);
					break;
				case 3:
					setTextStyle(mWeekDay3.isSelected() ? false : true, mWeekDay3);
					break;
				case 4:
					setTextStyle(mWeekDay4.isSelected() ? false : true, mWeekDay4);
					break;
				case 5:
					setTextStyle(mWeekDay5.isSelected() ? false : true, mWeekDay5);
					break;
				case 6:
					setTextStyle(mWeekDay6.isSelected() ? false : true, mWeekDay6);
					break;
				case 7:
					setTextStyle(mWeekDay7.isSelected() ? false : true, mWeekDay7);
					break;
				}

				// Cycles are inferred in this order: days 1 to 5 only gives workday, days 6 and 7
				// only gives weekend, a single day gives once a week, all seven gives every day,
				// and anything else gives several days a week. The first, second and fourth tests
				// fire only when the cycle is not already that type.
				if (!getString(R.string.clock_period_workday).equals(mClock.getCycleType()) && mWeekDay1.isSelected()
						&& mWeekDay2.isSelected() && mWeekDay3.isSelected() && mWeekDay4.isSelected() && mWeekDay5.isSelected()
						&& !mWeekDay6.isSelected() && !mWeekDay7.isSelected()) {
					mClock.setCycleType(getString(R.string.clock_period_workday));
					mCycleTypeTextView.setText(ClockCycleType.getDisplayCycleString(mClock.getCycleType()));
				} else if (!getString(R.string.clock_period_weekend).equals(mClock.getCycleType()) && !mWeekDay1.isSelected()
						&& !mWeekDay2.isSelected() && !mWeekDay3.isSelected()
						&& !mWeekDay4.isSelected() && !mWeekDay5.isSelected()
						&& mWeekDay6.isSelected() && mWeekDay7.isSelected()) {
					mClock.setCycleType(getString(R.string.clock_period_weekend));
					mCycleTypeTextView.setText(ClockCycleType.getDisplayCycleString(mClock.getCycleType()));
				} else if (getSelectDaysOfWeekCount() == 1) {
					mClock.setCycleType(getString(R.string.clock_period_once_every_week));
					mCycleTypeTextView.setText(ClockCycleType.getDisplayCycleString(mClock.getCycleType()));
				} else if (!getString(R.string.clock_period_once_every_day).equals(mClock.getCycleType())
						&& mWeekDay1.isSelected() && mWeekDay2.isSelected() && mWeekDay3.isSelected() && mWeekDay4.isSelected()
						&& mWeekDay5.isSelected() && mWeekDay6.isSelected() && mWeekDay7.isSelected()) {
					mClock.setCycleType(getString(R.string.clock_period_once_every_day));
					mCycleTypeTextView.setText(ClockCycleType.getDisplayCycleString(mClock.getCycleType()));
				} else {
					mClock.setCycleType(getString(R.string.clock_period_mutiple_one_week));
					mCycleTypeTextView.setText(ClockCycleType.getDisplayCycleString(mClock.getCycleType()));
				}
				// After every accepted tap the stored days are rewritten from the views, for
				// example as 1-3-6.
				mClock.setTriggerDaysOfCycle(getTriggerDaysOfWeek());
			}
		}
	}

	/**
	 * Counts the selected day views, giving 0 to 7.
	 */
	private int getSelectDaysOfWeekCount() {
		int selectCount = 0;

		selectCount += count(mWeekDay1);
		selectCount += count(mWeekDay2);
		selectCount += count(mWeekDay3);
		selectCount += count(mWeekDay4);
		selectCount += count(mWeekDay5);
		selectCount += count(mWeekDay6);
		selectCount += count(mWeekDay7);

		return selectCount;
	}

	private int count(TextView textView) {
		return textView.isSelected() ? 1 : 0;
	}

	/**
	 * Shows the week-day row only for week-based cycles. It clears all seven days, then selects
	 * those listed in the dash-separated string, so 2-4 selects views 2 and 4. A daily cycle
	 * always selects all seven and writes that back into the clock.
	 */
	private void initWeekDaysSelected(String cycle, String triggerDaysOfWeek) {
		boolean isWeekDaysVisable = isDaysOfWeekVisable(cycle);
		if (isWeekDaysVisable) {
			if ("daily".equals(cycle) || getString(R.string.clock_period_once_every_day).equals(cycle)) {
				triggerDaysOfWeek = "1-2-3-4-5-6-7";
				mClock.setTriggerDaysOfCycle(triggerDaysOfWeek);
			}
			mWeekDayLinearLayout.setVisibility(View.VISIBLE);
			mWeekDayLayoutDivderLine.setVisibility(View.VISIBLE);
			setTextStyle(false, mWeekDay1);
			setTextStyle(false, mWeekDay2);
			setTextStyle(false, mWeekDay3);
			setTextStyle(false, mWeekDay4);
			setTextStyle(false, mWeekDay5);
			setTextStyle(false, mWeekDay6);
			setTextStyle(false, mWeekDay7);

			if (!StrUtils.isEmpty(triggerDaysOfWeek)) {
				// Each part is compared with every day digit; a part that is not 1 to 7 selects
				// nothing.
				String[] array = triggerDaysOfWeek.split("-");

				for (int i = 0; i < array.length; i++) {
					setTextStyle("1", array[i], mWeekDay1);
					setTextStyle("2", array[i], mWeekDay2);
					setTextStyle("3", array[i], mWeekDay3);
					setTextStyle("4", array[i], mWeekDay4);
					setTextStyle("5", array[i], mWeekDay5);
					setTextStyle("6", array[i], mWeekDay6);
					setTextStyle("7", array[i], mWeekDay7);
				}
			}
		} else {
			mWeekDayLinearLayout.setVisibility(View.GONE);
			mWeekDayLayoutDivderLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Only ever selects; a part that does not match leaves the view as it was.
	 */
	private void setTextStyle(String staticDay, String comparedDay, TextView textview) {
		if (staticDay.equals(comparedDay)) {
			setTextStyle(true, textview);
		}
	}

	/**
	 * The selected flag holds the day's state, and the text style only mirrors it.
	 */
	private void setTextStyle(boolean isSelected, TextView textview) {
		textview.setSelected(isSelected);
		if (isSelected) {
			textview.setTextAppearance(this, R.style.clock_add_week_day_focused_style);
		} else {
			textview.setTextAppearance(this, R.style.clock_add_week_day_normal_style);
		}
	}

	/**
	 * Builds the selected days as digits joined by dashes, in order 1 to 7. Days 1, 2 and 5 give
	 * 1-2-5, and no selected day gives an empty string.
	 */
	public String getTriggerDaysOfWeek() {
		StringBuffer strBuffer = new StringBuffer();
		mLastLength = 0;
		appendDayOfWeek(strBuffer, mWeekDay1, "1");
		appendDayOfWeek(strBuffer, mWeekDay2, "2");
		appendDayOfWeek(strBuffer, mWeekDay3, "3");
		appendDayOfWeek(strBuffer, mWeekDay4, "4");
		appendDayOfWeek(strBuffer, mWeekDay5, "5");
		appendDayOfWeek(strBuffer, mWeekDay6, "6");
		appendDayOfWeek(strBuffer, mWeekDay7, "7");
		return strBuffer.toString();
	}

	private void appendDayOfWeek(StringBuffer strBuffer, TextView textView, String appendText) {
		if (textView.isSelected()) {
			// A dash goes before a day only when something has already been appended. After each
			// call the length is read again from the buffer.
			if (mLastLength != 0) {
				strBuffer.append("-");
				mLastLength += 1;
			}
			strBuffer.append(appendText);
		}
		mLastLength = strBuffer.length();
	}

	private int mLastLength = 0;

	/**
	 * Accepts both stored cycle keys and display strings, because the cycle may come from a stored
	 * clock or from a row's text.
	 */
	private boolean isDaysOfWeekVisable(String cycle) {

		if ("daily".equals(cycle) || "weekly".equals(cycle) || "customize".equals(cycle)
				|| getString(R.string.clock_period_workday).equals(cycle) || getString(R.string.clock_period_weekend).equals(cycle)
				|| getString(R.string.clock_period_mutiple_one_week).equals(cycle)
				|| getString(R.string.clock_period_once_every_day).equals(cycle)
				|| getString(R.string.clock_period_once_every_week).equals(cycle)) {
			return true;
		}

		return false;
	}

	/**
	 * Static, so the task holds no reference to the activity; it reaches the screen only through
	 * the static instance.
	 */
	static class UpdateClockThread extends AsyncTask<String, Integer, String> {

		private Clock clock;

		public UpdateClockThread(Clock clock) {
			this.clock = clock;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			// Saves the edited clock. When the clock has a group tag, linked fields are then
			// copied into every other clock of that group, matched by id string so the edited
			// clock itself is skipped.
			ClocksManager.getInstance().updateClock(ZalveDorApp.getContext(), clock);
			String groupTag = clock.getFromSameGroupTag();
			if (StrUtils.isEmpty(groupTag)) {
				ClocksManager.getInstance().updateClock(ZalveDorApp.getContext(), clock);
			} else {
				List<Clock> sameGroupClocks = ClocksManager.getInstance().getAllClockListFromSameGroup(true, groupTag);
				String linkedItems = clock.getLinkageItems();
				for (int i = 0; i < sameGroupClocks.size(); i++) {
					Clock clockSameGroup = sameGroupClocks.get(i);
					if (!clock.getClockIdStr().equals(clockSameGroup.getClockIdStr())) {

						// Without linkage items, clocks are linked only through a group variable
						// of $group_time, which copies the time, cycle and days.
						if (StrUtils.isEmpty(linkedItems)) {
							Log.v(LOG_TAG,
									"Fall back to 1.1.2 version, where user use group var to detect linked clock (only for scientific getup clock)");
							if ("$group_time".equals(clock.getGroupVar())) {
								Log.v(LOG_TAG, "Update Linked Clock Group Time: " + clock.getClockName());
								clockSameGroup.setClockTime(clock.getClockTime());
								clockSameGroup.setCycleType(clock.getCycleType());
								clockSameGroup.setTriggerDaysOfCycle(clock.getTriggerDaysOfCycle());
							}
						} else {
							// When date and time are both linked, the whole time is copied. Date
							// alone keeps the sibling's hour and minute on the edited clock's day,
							// and time alone keeps the sibling's day with the edited hour and
							// minute, seconds 0. For example, with the edited clock at 06:30 and
							// only time linked, a sibling at 07:15 becomes 06:30 on its own day.
							if (linkedItems.contains("trigger_date") && linkedItems.contains("trigger_time"))
								clockSameGroup.setClockTime(clock.getClockTime());
							else if (linkedItems.contains("trigger_date")) {
								ClockDateTime clockSameGroupTime = clockSameGroup.getClockTime();
								ClockDateTime nextClockTime = new ClockDateTime(clock.getClockTime().getLocalYear(),
										clock.getClockTime().getLocalMonth(), clock.getClockTime().getLocalDay(),
										clockSameGroupTime.getLocalHour(), clockSameGroupTime.getLocalMinute(), 0, false);
								clockSameGroup.setClockTime(nextClockTime);
							} else if (linkedItems.contains("trigger_time")) {
								ClockDateTime clockSameGroupTime = clockSameGroup.getClockTime();
								ClockDateTime nextClockTime = new ClockDateTime(clockSameGroupTime.getLocalYear(),
										clockSameGroupTime.getLocalMonth(), clockSameGroupTime.getLocalDay(),
										clock.getClockTime().getLocalHour(), clock.getClockTime().getLocalMinute(), 0, false);
								clockSameGroup.setClockTime(nextClockTime);
							}

							if (linkedItems.contains("trigger_ahead_time"))
								clockSameGroup.setAheadTime(clock.getAheadTime());
							// Any of the three cycle items links the cycle type and the trigger
							// days together.
							if (linkedItems.contains("type") || linkedItems.contains("trigger_day_of_week") || linkedItems.contains("trigger_day_of_month")) {
								clockSameGroup.setCycleType(clock.getCycleType());
								clockSameGroup.setTriggerDaysOfCycle(clock.getTriggerDaysOfCycle());
							}
							if (linkedItems.contains("ring")) {
								clockSameGroup.setClockSoundFileName(clock.getClockSoundFileName());
								clockSameGroup.setClockSoundPathUrl(clock.getClockSoundPathUrl());
							}
							if (linkedItems.contains("shake"))
								clockSameGroup.setVibrator(clock.isVibrator());
							if (linkedItems.contains("crescendo"))
								clockSameGroup.setSoundCrescendo(clock.isSoundCrescendo());
							if (linkedItems.contains("action"))
								clockSameGroup.setClockAction(clock.getClockAction());
							if (linkedItems.contains("note"))
								clockSameGroup.setClockNote(clock.getClockNote());
						}

						// Each sibling is saved whether or not any field was copied into it.
						ClocksManager.getInstance().updateClock(ZalveDorApp.getContext(), clockSameGroup);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// Closes the screen after saving, but only if it still exists.
			if (mClockAddEditActivityInstance != null) {
				mClockAddEditActivityInstance.stopProgressDialog();
				mClockAddEditActivityInstance.finish();
			}
		}
	}

	/**
	 * Stores a new clock off the main thread and records the add events; it is static for the same
	 * reason as UpdateClockThread.
	 */
	static class AddClockThread extends AsyncTask<String, Integer, String> {

		private Clock clock;
		private String openFrom;

		public AddClockThread(Clock clock, String openFrom) {
			this.clock = clock;
			this.openFrom = openFrom;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<Clock> clocksList = new ArrayList<Clock>();
			clocksList.add(clock);

			// A missing group is created first, so the clock is always added into a group that
			// exists.
			boolean isExist = ClockGroupDbUtils.getInstance(ZalveDorApp.getContext()).isGroupExist(clock.getClockGroupName());

			if (!isExist) {
				ClockGroup clockGroup = new ClockGroup(clock.getClockGroupName());
				ClockGroupDbUtils.getInstance(ZalveDorApp.getContext()).addClockGoup(clockGroup);

				ClockEventManager.getInstatnce().EventAddClockToDefaultGroup();

			} else {
				ClockEventManager.getInstatnce().EventAddClockToExistGroup();
			}

			ClockEventManager.getInstatnce().EventAddAClockToGroupStatistic(clock.getClockGroupName());

			ClockEventManager.getInstatnce().addClockEvent(2, "");

			// addClockList takes a list, so the single clock is wrapped in one.
			ClocksManager.getInstance().addClockList(ZalveDorApp.getContext(), clocksList, clock.getClockGroupName(), true);
			// Which add-done event is recorded depends on where the add screen was opened from.
			if (ClockAddEditActivity.EXTRA_KEY_ADD_CLOCK_TYPE_OPEN_FROM_ANALOG_CLOCK.equals(openFrom)) {
				ClockEventManager.getInstatnce().EventAddClockDoneFromAnalog_view();
				MLog.v(LOG_TAG, "新添加闹钟--从时间转盘：" + clock.toString());
			} else {
				ClockEventManager.getInstatnce().EventAddClockDoneUserDefinedClock();
				MLog.v(LOG_TAG, "新添加闹钟--自定义闹钟：" + clock.toString());
			}
			ClockEventManager.getInstatnce().EventAddClockDone();
			ClockEventManager.getInstatnce().EventUserAddnNewClockFinish();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The notification is refreshed even when the screen is already gone; only closing the
			// screen needs the instance.
			NotificationUtils.refreshNotification();
			if (mClockAddEditActivityInstance != null) {
				mClockAddEditActivityInstance.stopProgressDialog();
				mClockAddEditActivityInstance.finish();
			}
		}
	}
}
