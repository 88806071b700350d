/*
 * Edits a clock handed over in the launching Intent and returns the edited clock, plus a linkage
 * flag, as the activity result. initClock reads the clock and keeps an independent backup;
 * initViewInstance fills the views from the clock and builds the date/time wheel;
 * initViewOnClickListener locks the fields named in the clock's read-only items and wires the rest
 * to sub-editor activities. Results from those editors arrive in onActivityResult and are written
 * into the views and, for cycle data, into mClock. Between opening and saving, the views
 * themselves hold most of the edited state. On save, getClock folds the views back into mClock,
 * and hasChangedData compares it with the backup to decide whether to ask about linkage.
 */
package com.callanix.talent.view.add.template;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.SoundPlayer;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockAheadTime;
import com.callanix.talent.clock.entity.ClockCloseMode;
import com.callanix.talent.clock.entity.ClockCycleType;
import com.callanix.talent.clock.entity.ClockNotificationMode;
import com.callanix.talent.clock.entity.ClockSnooze;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.add.SetClockContentListActivity;
import com.callanix.talent.view.add.SetClockCycleTypeActivity;
import com.callanix.talent.view.add.SetClockNameActivity;
import com.callanix.talent.view.add.SetClockRemakActivity;
import com.callanix.talent.view.add.SetClockSoundActivity;
import com.callanix.talent.view.add.action.SetClockActionActivity;
import com.callanix.talent.view.control.CommonOffOnButton;
import com.callanix.talent.view.control.wheel.DateTimeWheelView;
import com.zalvedor.R;

public class TemplateClockEditActivity extends BaseActivity {

	public static final String LOG_TAG = "TemplateClockEditActivity";

	/**
	 * Request codes for the sub-editors started from this screen; onActivityResult switches on
	 * them, so each value must stay distinct from the others.
	 */
	public static final int REQUEST_CODE_SET_GROUP_ACTIVITY = 0x10000000;
	public static final int REQUEST_CODE_SET_CLOCK_CYCLE_TYPE_SET = 0x10000011;
	public static final int REQUEST_CODE_SET_CLOCK_TITLE_SET = 0x10000001;
	public static final int REQUEST_CODE_SET_CLOCK_TIME_SET = 0x10000100;
	public static final int REQUEST_CODE_SET_CLOCK_AHEAD_TIME_SET = 0x10000101;
	public static final int REQUEST_CODE_SET_CLOCK_SOUND_SET = 0x10000110;
	public static final int REQUEST_CODE_SET_CLOCK_VIBRATE_SET = 0x10000111;
	public static final int REQUEST_CODE_SET_CLOCK_SOUND_CRESCENDO_SET = 0x10001000;
	public static final int REQUEST_CODE_SET_CLOCK_ACTION_SET = 0x10001001;
	public static final int REQUEST_CODE_SET_CLOCK_REMARK_SET = 0x10001010;
	public static final int REQUEST_CODE_START_TEMPLATE_CLOCKS_ACTIVITY = 0x10001100;
	public static final int REQUEST_CODE_START_TEMPLATE_GROUPS_ACTIVITY = 0x10001011;
	public static final int REQUEST_CODE_SET_CLOCK_SNOOZE_SET = 0x10001101;
	public static final int REQUEST_CODE_SET_CLOCK_NOTIFICATION_MODE_SET = 0x10001111;
	public static final int REQUEST_CODE_SET_CLOCK_CLOSE_MODE_SET = 0x10001110;

	/**
	 * Intent extra keys: the clock travels in and out under EXTRA_KEY_CLOCK, and the sub-editors
	 * reply under RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY, with a sound URL added for the sound
	 * editor.
	 */
	public static final String EXTRA_KEY_CLOCK = "EXTRA_KEY_CLOCK";
	public static final String EXTRA_KEY_NEED_LINAAGE_CLOCK = "EXTRA_KEY_NEED_LINAAGE_CLOCK";
	public static final String EXTRA_KEY_NEED_LINAAGE_ITEMS = "EXTRA_KEY_NEED_LINAAGE_ITEMS";
	public static final String RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY = "RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY";
	public static final String RESPONSE_VALUE_SET_CLOCK_SOUND_PATH_URL = "RESPONSE_VALUE_SOUND_PATH_URL";

	private TitleBarView mTitleBarView;
	private LinearLayout mAdjustTimeLayout;
	private DateTimeWheelView mDateTimeWheelView;
	private Button mSaveClockButton;
	private TextView mTitleTextView;
	private TextView mCycleTypeTextView;
	private TextView mAheadTimeTextView;
	private LinearLayout mWeekDayLinearLayout;
	private TextView mWeekDay1;
	private TextView mWeekDay2;
	private TextView mWeekDay3;
	private TextView mWeekDay4;
	private TextView mWeekDay5;
	private TextView mWeekDay6;
	private TextView mWeekDay7;
	private TextView mSoundTextView;
	private ImageView mSoundDownloadImageView;
	/**
	 * Sound URL of the current ringtone, seeded from the incoming clock and replaced by the sound
	 * editor's reply; an empty value together with a sound that is not found locally shows the
	 * download icon.
	 */
	private String mSoundPathUrl;
	private CommonOffOnButton mVibrateOnOffButton;
	private CommonOffOnButton mSoundCrescendoOnOffButton;
	private SeekBar mSoundVolumeSeekVar;
	private LinearLayout mVibrateLinearLayout;
	private LinearLayout mSoundCrescendoLinearLayout;
	private TextView mSnoozeTextView;
	private TextView mCloseClockModeTextView;
	private TextView mActionTypeTextView;
	private TextView mActionTypeDividerTextView;
	private TextView mActionTextView;
	private TextView mNoteTextView;
	private LinearLayout mTitleLinearLayout;
	private LinearLayout mCycleTypeLinearLayout;
	private LinearLayout mAheadTimeLinearLayout;
	private LinearLayout mSoundNameLinearLayout;
	private LinearLayout mSnoozeLinearLayout;
	private LinearLayout mCloseModeLinearLayout;
	private LinearLayout mActionLinearLayout;
	private LinearLayout mNoteLinearLayout;
	private ImageView mWeekDayLayoutDivderLine;
	private TextView mNotificationModeTextView;

	private LinearLayout mMoreSettingsLayout;

	/**
	 * Working clock that getClock overwrites from the views on save; the cycle editor and week-day
	 * clicks also write cycle type and trigger days into it directly.
	 */
	private Clock mClock;
	/**
	 * Field-by-field copy taken before any edit, so hasChangedData can tell which linked fields
	 * changed.
	 */
	private Clock mClockBackup;

	/**
	 * Action value to store on save; an empty string when the clock has no displayable action.
	 */
	private String mAction;
	/**
	 * Set by the caller; when false, saving never asks about linkage and always returns the
	 * linkage flag as false.
	 */
	private boolean mIsNeedLinkageClocks;
	/**
	 * Date and time the wheel is built from; it is refreshed from the wheel only when the cycle
	 * editor opens or save is pressed, so at other times it can lag behind the wheel.
	 */
	private ClockDateTime mClockDateTime = new ClockDateTime();

	private boolean mIsChineseCalendarClock = false;
	/**
	 * Names of the fields that linkage cares about, read as plain substrings by hasChangedData.
	 */
	private String mLinkageItems = "";
	/**
	 * The call order matters: initClock must run first because initViewInstance reads mClock, and
	 * the click setup runs last because it checks the note text that setClockInfoView has already
	 * filled in.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_clock_edit);

		initClock();
		initViewInstance();
		initViewOnClickListener();
	}

	/**
	 * Default texts are set first and then overwritten from the clock by setClockInfoView;
	 * initAdjustTimeView runs after that, because it reads the cycle text and mClockDateTime that
	 * setClockInfoView sets.
	 */
	private void initViewInstance() {
		mTitleBarView = (TitleBarView) findViewById(R.id.clock_add_edit_activity_title_bar);
		mAdjustTimeLayout = (LinearLayout) findViewById(R.id.clock_template_edit_activity_adjust_time_layout);
		mSaveClockButton = (Button) findViewById(R.id.clock_template_edit_activity_save_clock_button);
		mTitleTextView = (TextView) findViewById(R.id.clock_template_edit_activity_title);
		mCycleTypeTextView = (TextView) findViewById(R.id.clock_template_edit_activity_period);
		mCycleTypeTextView.setText(ClockCycleType.getDefaultCycleType());
		mAheadTimeTextView = (TextView) findViewById(R.id.clock_template_edit_activity_ahead_time);
		mWeekDayLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_week_day_layout);
		mWeekDay1 = (TextView) findViewById(R.id.clock_add_activity_week_day_one);
		mWeekDay2 = (TextView) findViewById(R.id.clock_add_activity_week_day_two);
		mWeekDay3 = (TextView) findViewById(R.id.clock_add_activity_week_day_three);
		mWeekDay4 = (TextView) findViewById(R.id.clock_add_activity_week_day_four);
		mWeekDay5 = (TextView) findViewById(R.id.clock_add_activity_week_day_five);
		mWeekDay6 = (TextView) findViewById(R.id.clock_add_activity_week_day_six);
		mWeekDay7 = (TextView) findViewById(R.id.clock_add_activity_week_day_seven);
		mSoundTextView = (TextView) findViewById(R.id.clock_template_edit_activity_sound_path);
		mSoundDownloadImageView = (ImageView) findViewById(R.id.clock_template_edit_activity_sound_download_imageview);
		mVibrateOnOffButton = (CommonOffOnButton) findViewById(R.id.clock_template_edit_activity_sound_vibrate);
		mSoundCrescendoOnOffButton = (CommonOffOnButton) findViewById(R.id.clock_template_edit_activity_sound_crescendo);
		mSoundVolumeSeekVar = (SeekBar) findViewById(R.id.clock_template_edit_activity_sound_volume);

		mVibrateLinearLayout = (LinearLayout) findViewById(R.id.clock_template_edit_activity_sound_vibrate_layout);
		mSoundCrescendoLinearLayout = (LinearLayout) findViewById(R.id.clock_template_edit_activity_sound_crescendo_layout);

		mSnoozeTextView = (TextView) findViewById(R.id.clock_template_edit_activity_snooze_type);
		mCloseClockModeTextView = (TextView) findViewById(R.id.clock_template_edit_activity_clocse_mode_type_textview);
		mActionTypeTextView = (TextView) findViewById(R.id.clock_template_edit_activity_trigger_type);
		mActionTypeDividerTextView = (TextView) findViewById(R.id.clock_template_add_activity_trigger_type_divider);
		mActionTextView = (TextView) findViewById(R.id.clock_template_edit_activity_trigger);
		mNoteTextView = (TextView) findViewById(R.id.clock_template_edit_activity_remark);

		mTitleLinearLayout = (LinearLayout) findViewById(R.id.clock_template_edit_activity_title_layout);
		mCycleTypeLinearLayout = (LinearLayout) findViewById(R.id.clock_template_edit_activity_period_layout);
		mAheadTimeLinearLayout = (LinearLayout) findViewById(R.id.clock_template_edit_activity_ahead_time_layout);
		mSoundNameLinearLayout = (LinearLayout) findViewById(R.id.clock_template_edit_activity_sound_path_layout);
		mSnoozeLinearLayout = (LinearLayout) findViewById(R.id.clock_template_edit_activity_snooze_layout);
		mCloseModeLinearLayout = (LinearLayout) findViewById(R.id.clock_template_edit_activity_close_mode_layout);
		mActionLinearLayout = (LinearLayout) findViewById(R.id.clock_template_edit_activity_trigger_layout);
		mNoteLinearLayout = (LinearLayout) findViewById(R.id.clock_template_edit_activity_remark_layout);
		mWeekDayLayoutDivderLine = (ImageView) findViewById(R.id.clock_add_activity_period_layout_divider_line);
		mAheadTimeTextView.setText(ClockAheadTime.getDefaultClockAheadTime());
		mSoundTextView.setText(ClockSounds.getDefaultSoundName());
		mTitleTextView.setText(ZalveDorApp.getStringByResId(R.string.clock_add_clock_title_wake_up));

		mMoreSettingsLayout = (LinearLayout) findViewById(R.id.more_settings_layout);
		mNotificationModeTextView = (TextView) findViewById(R.id.clock_add_activity_remind_mode);
		setClockInfoView();
		initAdjustTimeView();
	}

	/**
	 * Each section tests the clock's read-only items: a listed field is made non-clickable and
	 * usually greyed out, and any other field gets a listener that opens its editor with the
	 * current text as the preselected value.
	 */
	private void initViewOnClickListener() {
		//标题
		if (!StrUtils.isEmpty(mClock.getReadOnlyItems()) && mClock.getReadOnlyItems().contains("title")) {
			mTitleLinearLayout.setClickable(false);
			mTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
		} else {
			mTitleLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TemplateClockEditActivity.this, SetClockNameActivity.class);
					intent.putExtra("SetClockTitleActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mTitleTextView.getText().toString());
					startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_TITLE_SET);
				}
			});
		}

		//周期
		if (!StrUtils.isEmpty(mClock.getReadOnlyItems()) && (mClock.getReadOnlyItems().contains("type")
				|| mClock.getReadOnlyItems().contains("trigger_day_of_month") || mClock.getReadOnlyItems().contains("trigger_day_of_week")
				|| mClock.getReadOnlyItems().contains("trigger_date") && mClock.getReadOnlyItems().contains("trigger_time"))) {
			// Because && binds tighter than ||, the cycle row locks on type, day-of-month or
			// day-of-week alone, but on the date and time items only when both are listed.
			mCycleTypeLinearLayout.setClickable(false);
			mCycleTypeTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
		} else {
			mCycleTypeLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//进入周期时，获取当前日期时间，否则保存时为默认数据
					mClockDateTime = mDateTimeWheelView.getClockDateTime();
					// onActivityResult rebuilds the wheel from these two fields when a cycle comes
					// back, so reading them here keeps the wheel's current date and time instead
					// of the ones loaded at start.
					mIsChineseCalendarClock = mDateTimeWheelView.isChineseCalendarClock();
					Intent intent = new Intent(TemplateClockEditActivity.this, SetClockCycleTypeActivity.class);
					intent.putExtra("KEY_SET_CLOCK_CYCLE_SELECTED", mClock.getCycleType());
					// The current week-day selection is sent as dash-joined day numbers, for
					// example "1-3-5".
					intent.putExtra("KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE", getTriggerDaysOfWeek());
					startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_CYCLE_TYPE_SET);
				}
			});
		}

		//周历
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
			mWeekDay1.setOnClickListener(new WeekDayOnClickListener(1));
			mWeekDay2.setOnClickListener(new WeekDayOnClickListener(2));
			mWeekDay3.setOnClickListener(new WeekDayOnClickListener(3));
			mWeekDay4.setOnClickListener(new WeekDayOnClickListener(4));
			mWeekDay5.setOnClickListener(new WeekDayOnClickListener(5));
			mWeekDay6.setOnClickListener(new WeekDayOnClickListener(6));
			mWeekDay7.setOnClickListener(new WeekDayOnClickListener(7));
		}

		//提前时间
		if (!StrUtils.isEmpty(mClock.getReadOnlyItems()) && mClock.getReadOnlyItems().contains("trigger_ahead_time")) {
			mAheadTimeLinearLayout.setClickable(false);
			mAheadTimeTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
		} else {
			mAheadTimeLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TemplateClockEditActivity.this, SetClockContentListActivity.class);
					// The ahead-time choices are built around the millisecond value parsed back
					// from the shown text.
					intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY", ClockAheadTime.getClockAheadTimeStringList(ClockAheadTime.getAheadTimeMillisByString(mAheadTimeTextView.getText().toString())));
					intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mAheadTimeTextView.getText().toString());
					intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_BIG_TITLE_KEY", getString(R.string.set_clock_ahead_time));
					startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_AHEAD_TIME_SET);
				}
			});
		}

		//铃声
		if (!StrUtils.isEmpty(mClock.getReadOnlyItems()) && mClock.getReadOnlyItems().contains("ring")) {
			mSoundNameLinearLayout.setClickable(false);
			mSoundTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
		} else {
			mSoundNameLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClockEventManager.getInstatnce().EventEditAlertSound();
					Intent intent = new Intent(TemplateClockEditActivity.this, SetClockSoundActivity.class);
					intent.putExtra("SetClockSoundActivity.SET_CLOCK_IS_EIDT_TEMPLATE_CLOCK_KEY", false);
					intent.putExtra("SetClockSoundActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mSoundTextView.getText().toString());
					intent.putExtra("SetClockSoundActivity.SET_CLOCK_SOUND_SELECTED_URI_KEY", mSoundPathUrl);
					// Seek bar progress is read as a percentage; for example, progress 50 is sent
					// as volume 0.5.
					float f = (float) mSoundVolumeSeekVar.getProgress() / 100;
					intent.putExtra("SetClockSoundActivity.SET_CLOCK_SOUND_VOLUME_KEY", f);
					startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_SOUND_SET);
				}
			});
		}

		// Touching the bar starts playing the selected sound, each progress change sets the
		// player's volume to progress/100, and releasing the bar stops playback, giving a live
		// preview.
		mSoundVolumeSeekVar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				float soundVolume = (float) mSoundVolumeSeekVar.getProgress() / (float) 100;
				SoundPlayer.getInstance().setMediaPlayerVolume(soundVolume);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				SoundPlayer.getInstance().play(TemplateClockEditActivity.this, mSoundTextView.getText().toString(), mSoundPathUrl);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				SoundPlayer.getInstance().stop();
			}
		});

		//震动开关
		if (!StrUtils.isEmpty(mClock.getReadOnlyItems()) && mClock.getReadOnlyItems().contains("shake")) {
			// Read-only switches are disabled, and their whole row is made non-clickable; editable
			// ones are only re-enabled, since the row gets no listener here.
			mVibrateOnOffButton.setEnabled(false);
			mVibrateLinearLayout.setClickable(false);
		} else {
			mVibrateOnOffButton.setEnabled(true);
		}

		//渐强开关
		if (!StrUtils.isEmpty(mClock.getReadOnlyItems()) && mClock.getReadOnlyItems().contains("crescendo")) {
			mSoundCrescendoOnOffButton.setEnabled(false);
			mSoundCrescendoLinearLayout.setClickable(false);
		} else {
			mSoundCrescendoOnOffButton.setEnabled(true);
		}

		// Snooze and close mode are not checked against the read-only items, so they are always
		// editable.
		mSnoozeLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TemplateClockEditActivity.this, SetClockContentListActivity.class);
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY", ClockSnooze.getClockSnoozeList());
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mSnoozeTextView.getText().toString());
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_BIG_TITLE_KEY", getString(R.string.clock_add_activity_set_clock_snooze));
				startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_SNOOZE_SET);
			}
		});

		mCloseModeLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TemplateClockEditActivity.this, SetClockContentListActivity.class);
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY", ClockCloseMode.getClockCloseModeList());
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mCloseClockModeTextView.getText().toString());
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_BIG_TITLE_KEY", getString(R.string.clock_add_activity_clocse_clock_mode));
				startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_CLOSE_MODE_SET);
			}
		});

		//触发事件类型设置
		if (!StrUtils.isEmpty(mClock.getReadOnlyItems()) && mClock.getReadOnlyItems().contains("action")) {
			// A read-only action row is greyed out, while an editable one gets the deeper grey;
			// the action text colour is set twice in both branches.
			mActionLinearLayout.setClickable(false);
			mActionTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
			mActionTypeDividerTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
			mActionTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
		} else {
			mActionTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
			mActionTypeDividerTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
			mActionTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
			mActionLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TemplateClockEditActivity.this, SetClockActionActivity.class);
					intent.putExtra("SetClockActionActivity.SET_CLOCK_ACTION_DEFAULT_KEY", mAction);
					startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_ACTION_SET);
				}
			});
		}
		//备注设置
		if (!StrUtils.isEmpty(mClock.getReadOnlyItems()) && mClock.getReadOnlyItems().contains("note")) {
			mNoteLinearLayout.setClickable(false);
			mNoteTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
		} else if (mNoteTextView.getText().toString().contains("webapp://") || mNoteTextView.getText().toString().contains("rest://")) {
			mNoteLinearLayout.setOnClickListener(null);
			mNoteLinearLayout.setVisibility(View.GONE);
		} else {
			mNoteLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TemplateClockEditActivity.this, SetClockRemakActivity.class);
					String str = mNoteTextView.getText().toString();
					// The "please input" text is not passed on as a default, so the remark editor
					// opens empty.
					if (!StrUtils.isEmpty(str) && !getString(R.string.clock_remark_please_input_text).equals(str)) {
						intent.putExtra("SetClockRemakActivity.SET_CLOCK_REMARK_DEFAULT_KEY", str);
					}
					startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_REMARK_SET);
				}
			});
		}
		mSaveClockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回之前，获取当前日期数据，否则保存时使用默认数据
				mClockDateTime = mDateTimeWheelView.getClockDateTime();
				mIsChineseCalendarClock = mDateTimeWheelView.isChineseCalendarClock();
				mClock = getClock();
				// The linkage question appears only when the caller asked for linkage, a linked
				// field differs from the backup, and the clock is not a group switch. In every
				// other case the clock is returned at once without linkage.
				if (mIsNeedLinkageClocks && hasChangedData() && !mClock.isGroupSwitch()) {
					startConfirmDialog(getString(R.string.clock_add_clock_template_clock_has_been_modify), getString(R.string.clock_add_clock_template_do_you_want_to_linkage_to_other_clocks), getString(R.string.common_button_cancel), getString(R.string.common_button_ok));
				} else {
					// The clock goes back with the linkage flag false and RESULT_OK.
					Intent data = new Intent();
					data.putExtra(EXTRA_KEY_CLOCK, mClock);
					data.putExtra(EXTRA_KEY_NEED_LINAAGE_CLOCK, false);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
		});
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Click handler for the notification-mode row (not bound in this file); it opens the shared
	 * list editor with the notification mode choices and the current mode preselected.
	 */
	public void onRemindModeClick(View v) {
		Intent intent = new Intent(TemplateClockEditActivity.this, SetClockContentListActivity.class);
		intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY", ClockNotificationMode.getNotificationModes());
		intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mNotificationModeTextView.getText().toString());
		intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_BIG_TITLE_KEY", getString(R.string.clock_notification_mode));
		startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_NOTIFICATION_MODE_SET);
	}

	@Override
	protected void processConfirmDialogLeftButton() {
		super.processConfirmDialogLeftButton();
		Intent data = new Intent();
		data.putExtra(EXTRA_KEY_CLOCK, mClock);
		data.putExtra(EXTRA_KEY_NEED_LINAAGE_CLOCK, false);
		setResult(Activity.RESULT_CANCELED, data);
		finish();
	}

	@Override
	protected void processConfirmDialogRightButton() {
		super.processConfirmDialogRightButton();
		Intent data = new Intent();
		data.putExtra(EXTRA_KEY_CLOCK, mClock);
		data.putExtra(EXTRA_KEY_NEED_LINAAGE_CLOCK, true);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * Runs only after getClock has refreshed mClock. It compares the backup with mClock only for
	 * the fields whose names occur in mLinkageItems. A change in date (year, month or day) or time
	 * (hour, minute) returns true at once. The other fields form an else-if chain whose conditions
	 * each combine the name test with the comparison, so any listed field that differs gives true.
	 * An empty or null item list gives false.
	 */
	private boolean hasChangedData() {
		boolean hasChanged = false;
		if (!StrUtils.isEmpty(mLinkageItems)) {
			if (mLinkageItems.contains("trigger_date")) {
				ClockDateTime backupTime = mClockBackup.getClockTime();
				ClockDateTime clockTime = mClock.getClockTime();
				if (backupTime.getLocalYear() != clockTime.getLocalYear() ||
						backupTime.getLocalMonth() != clockTime.getLocalMonth() ||
						backupTime.getLocalDay() != clockTime.getLocalDay()) {
					return true;
				}
			}
			if (mLinkageItems.contains("trigger_time")) {
				ClockDateTime backupTime = mClockBackup.getClockTime();
				ClockDateTime clockTime = mClock.getClockTime();
				if (backupTime.getLocalHour() != clockTime.getLocalHour() ||
						backupTime.getLocalMinute() != clockTime.getLocalMinute()) {
					return true;
				}
			}
			if (mLinkageItems.contains("trigger_ahead_time") && mClockBackup.getAheadTime() != mClock.getAheadTime()) {
				hasChanged = true;
			} else if ((mLinkageItems.contains("type") || mLinkageItems.contains("trigger_day_of_week") || mLinkageItems.contains("trigger_day_of_month"))
					&& (!mClockBackup.getCycleType().equals(mClock.getCycleType()) || !mClockBackup.getTriggerDaysOfCycle().equals(mClock.getTriggerDaysOfCycle()))) {
				hasChanged = true;
			} else if (mLinkageItems.contains("ring") && !mClockBackup.getClockSoundFileName().equals(mClock.getClockSoundFileName())) {
				hasChanged = true;
			} else if (mLinkageItems.contains("shake") && mClockBackup.isVibrator() != mClock.isVibrator()) {
				hasChanged = true;
			} else if (mLinkageItems.contains("crescendo") && mClockBackup.isSoundCrescendo() != mClock.isSoundCrescendo()) {
				hasChanged = true;
			} else if (mLinkageItems.contains("action") && mClockBackup.getClockAction() != mClock.getClockAction()) {
				hasChanged = true;
			} else if (mLinkageItems.contains("note") && !mClockBackup.getClockNote().equals(mClock.getClockNote())) {
				hasChanged = true;
			}
		}

		return hasChanged;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// value stays empty when an editor returns no Intent, and most cases ignore empty values,
		// so a cancelled editor leaves the views unchanged.
		String value = "";
		if (null != data) {
			value = data.getStringExtra(RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY);
		}
		switch (requestCode) {
			case REQUEST_CODE_SET_CLOCK_TIME_SET:
				if (!StrUtils.isEmpty(value) && resultCode == Activity.RESULT_OK) {
				}
				break;
			case REQUEST_CODE_SET_CLOCK_TITLE_SET:
				if (!StrUtils.isEmpty(value) && resultCode == Activity.RESULT_OK) {
					mTitleTextView.setText(value);
				}
				break;
			case REQUEST_CODE_SET_CLOCK_AHEAD_TIME_SET:
				if (!StrUtils.isEmpty(value) && resultCode == Activity.RESULT_OK) {
					mAheadTimeTextView.setText(value);
				}
				break;
			case REQUEST_CODE_SET_CLOCK_CYCLE_TYPE_SET:
				if (!StrUtils.isEmpty(value) && resultCode == Activity.RESULT_OK) {
					// A cycle reply also carries the trigger days; both are stored in mClock, and
					// then the week-day row and the wheel are rebuilt for the new cycle.
					String trigerDaysOfCycle = data.getStringExtra("KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE");
					mClock.setCycleType(value);
					mClock.setTriggerDaysOfCycle(trigerDaysOfCycle);
					mCycleTypeTextView.setText(value);
					initWeekDaysSelected(mClock.getCycleType(), mClock.getTriggerDaysOfCycle());
					initAdjustTimeView();
				}
				break;
			case REQUEST_CODE_SET_CLOCK_SOUND_SET:
				if (!StrUtils.isEmpty(value) && resultCode == Activity.RESULT_OK) {
					mSoundTextView.setText(value);
					mSoundPathUrl = data.getStringExtra(RESPONSE_VALUE_SET_CLOCK_SOUND_PATH_URL);
					// The download icon shows only when the chosen sound is found neither in the
					// project nor on the SD card and no URL came back.
					if (!ClockSounds.isDefaultSoundsExistInProjectOrSDcard(value) && StrUtils.isEmpty(mSoundPathUrl)) {
						mSoundDownloadImageView.setVisibility(View.VISIBLE);
					} else {
						mSoundDownloadImageView.setVisibility(View.GONE);
					}
				}
				break;
			case REQUEST_CODE_SET_CLOCK_VIBRATE_SET:
				if (!StrUtils.isEmpty(value) && resultCode == Activity.RESULT_OK) {
				}
				break;
			case REQUEST_CODE_SET_CLOCK_SOUND_CRESCENDO_SET:
				if (!StrUtils.isEmpty(value) && resultCode == Activity.RESULT_OK) {
				}
				break;

			case REQUEST_CODE_SET_CLOCK_ACTION_SET:
				if (resultCode == Activity.RESULT_OK) {
					// An action whose display string is empty is treated as no action: mAction is
					// cleared and the type label shows the "nothing" text.
					if (!StrUtils.isEmpty(Clock.getClockActionDisplayString(value))) {
						mAction = value;
						mActionTextView.setText(Clock.getClockActionDisplayString(value));
						mActionTypeTextView.setVisibility(View.VISIBLE);
						mActionTextView.setVisibility(View.VISIBLE);
						mActionTypeDividerTextView.setVisibility(View.VISIBLE);
						mActionTypeTextView.setText(Clock.getClockActionTypeDisplayString(value));
					} else {
						mActionTextView.setVisibility(View.GONE);
						mActionTypeDividerTextView.setVisibility(View.GONE);
						mAction = "";
						mActionTypeTextView.setVisibility(View.VISIBLE);
						mActionTypeTextView.setText(R.string.clock_add_action_activity_nothing);
					}
				}
				break;
			case REQUEST_CODE_SET_CLOCK_REMARK_SET:
				if (resultCode == Activity.RESULT_OK) {
					// An empty remark puts the placeholder text back; getClock later turns that
					// placeholder into an empty note.
					if (!StrUtils.isEmpty(value)) {
						mNoteTextView.setText(value);
					} else {
						mNoteTextView.setText(getString(R.string.clock_remark_please_input_text));
					}
				}
				break;
			// These three results only close this screen when the started activity reports
			// RESULT_OK.
			case REQUEST_CODE_SET_GROUP_ACTIVITY:
				if (resultCode == Activity.RESULT_OK) {
					finish();
				}
				break;
			case REQUEST_CODE_START_TEMPLATE_GROUPS_ACTIVITY:
				if (resultCode == Activity.RESULT_OK) {
					finish();
				}
				break;
			case REQUEST_CODE_START_TEMPLATE_CLOCKS_ACTIVITY:
				if (resultCode == Activity.RESULT_OK) {
					finish();
				}
				break;
			case REQUEST_CODE_SET_CLOCK_SNOOZE_SET:
				if (resultCode == Activity.RESULT_OK && !StrUtils.isEmpty(value)) {
					mSnoozeTextView.setText(value);
				}
				break;
			case REQUEST_CODE_SET_CLOCK_NOTIFICATION_MODE_SET:
				if (resultCode == Activity.RESULT_OK && !StrUtils.isEmpty(value)) {
					mNotificationModeTextView.setText(value);
					// The extra sound settings stay visible only for the ring notification mode.
					if (value.equals(getString(R.string.clock_notification_mode_ring))) {
						mMoreSettingsLayout.setVisibility(View.VISIBLE);
					} else {
						mMoreSettingsLayout.setVisibility(View.GONE);
					}
				}
				break;
			case REQUEST_CODE_SET_CLOCK_CLOSE_MODE_SET:
				if (resultCode == Activity.RESULT_OK && !StrUtils.isEmpty(value)) {
					mCloseClockModeTextView.setText(value);
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Copies every view's value into mClock and returns that same object; the caller must first
	 * refresh mClockDateTime and mIsChineseCalendarClock from the wheel. Texts are turned back
	 * into stored values through the helper classes, for example ahead time text to milliseconds,
	 * and volume progress 75 to 0.75.
	 */
	private Clock getClock() {
		mClock.setClockName(mTitleTextView.getText().toString());
		String cycleType = mCycleTypeTextView.getText().toString();
		mClock.setCycleType(cycleType);
		mClock.setNotificationMode(ClockNotificationMode.getModeByString(mNotificationModeTextView.getText().toString()));
		// Trigger days depend on the cycle: a yearly cycle stores the month string of
		// mClockDateTime, a monthly cycle stores the day string, and every other cycle stores the
		// selected week days, such as "1-2-3-4-5".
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
		mClock.setAheadTime(ClockAheadTime.getAheadTimeMillisByString(mAheadTimeTextView.getText().toString()));
		// Pending snooze time is reset to zero on each save, while the configured snooze length
		// comes from the snooze text below.
		mClock.setAlertLaterTime(0L);    //NOTE alert later time default value is 0
		mClock.setClockSoundFileName(mSoundTextView.getText().toString());
		mClock.setClockSoundPathUrl(mSoundPathUrl);
		mClock.setSoundVolume((float) mSoundVolumeSeekVar.getProgress() / (float) 100);
		mClock.setVibrator(mVibrateOnOffButton.isCurrentStatusOn());
		mClock.setSoundCrescendo(mSoundCrescendoOnOffButton.isCurrentStatusOn());

		mClock.setClockAction(mAction);

		mClock.setAlertLaterConfiguredTime(ClockSnooze.getMillsByClockSnoozeStr(mSnoozeTextView.getText().toString()));
		mClock.setClockCloseModeMills(ClockCloseMode.getMillsByClockCloseModeStr(mCloseClockModeTextView.getText().toString()));

		String remark = mNoteTextView.getText().toString();
		// The placeholder remark is stored as an empty note, so it never becomes part of the saved
		// clock.
		if (StrUtils.isEmpty(remark) || getString(R.string.clock_remark_please_input_text).equals(remark)) {
			mClock.setClockNote("");
		} else {
			mClock.setClockNote(remark);
		}

		MLog.v(LOG_TAG, "编辑模板闹钟："+mClock.toString());
		return mClock;
	}

	/**
	 * Fills the views from mClock, converting stored values into display text. It also copies the
	 * clock's time and calendar flag into the fields that initAdjustTimeView reads next.
	 */
	private void setClockInfoView() {
		mTitleTextView.setText(mClock.getClockName());
		mCycleTypeTextView.setText(ClockCycleType.getDisplayCycleString(mClock.getCycleType()));
		initWeekDaysSelected(mClock.getCycleType(), mClock.getTriggerDaysOfCycle());
		mAheadTimeTextView.setText(ClockAheadTime.getAheadTimeStringByMillis(mClock.getAheadTime()));
		mSoundTextView.setText(mClock.getClockSoundFileName());
		// The stored volume is scaled to a 0–100 progress and truncated by the int cast; for
		// example, 0.755 becomes 75.
		mSoundVolumeSeekVar.setProgress((int) (mClock.getSoundVolume() * 100));
		mVibrateOnOffButton.setCurrentStatusOn(mClock.isVibrator());
		mSoundCrescendoOnOffButton.setCurrentStatusOn(mClock.isSoundCrescendo());
		mCloseClockModeTextView.setText(ClockCloseMode.getClockCloseModeStrByMills(mClock.getClockCloseModeMills()));
		if (!ClockSounds.isDefaultSoundsExistInProjectOrSDcard(mClock.getClockSoundFileName()) && StrUtils.isEmpty(mSoundPathUrl)) {
			mSoundDownloadImageView.setVisibility(View.VISIBLE);
		} else {
			mSoundDownloadImageView.setVisibility(View.GONE);
		}

		mSnoozeTextView.setText(ClockSnooze.getClockSnoozeStrByMills(mClock.getAlertLaterConfiguredTime()));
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
		// An empty note leaves the layout's default text in place.
		if (!StrUtils.isEmpty(remarkStr)) {
			mNoteTextView.setText(remarkStr);
		}

		mIsChineseCalendarClock = mClock.isChineseCalendarClock();
		mClockDateTime = mClock.getClockTime();

		mNotificationModeTextView.setText(ClockNotificationMode.getModeStrByVal(mClock.getNotificationMode()));
		// The extra settings layout is shown when the stored notification mode value ends with
		// "clock".
		mMoreSettingsLayout.setVisibility(mClock.getNotificationMode().endsWith("clock") ? View.VISIBLE : View.GONE);
	}

	/**
	 * Reads the clock from the Intent and builds the backup copy. The backup gets a new
	 * ClockDateTime built from the clock's UTC millis, so it shares no time object with mClock.
	 */
	private void initClock() {
		//获取传递过来的闹钟
		mClock = (Clock) getIntent().getSerializableExtra(EXTRA_KEY_CLOCK);
		//备份此闹钟
		mClockBackup = new Clock(mClock.getClockName(), mClock.getClockGroupName(), mClock.isEnabled(), mClock.getCycleType(), mClock.getTriggerDaysOfCycle(),
				new ClockDateTime(mClock.getClockTime().getUTCTimeInMillis()), mClock.getAheadTime(), mClock.getAlertLaterTime(), mClock.getAlertLaterConfiguredTime(),
				mClock.getClockSoundFileName(), mClock.isVibrator(), mClock.isSoundCrescendo(), mClock.getSoundVolume(),
				mClock.getClockAction(), mClock.getClockNote(), mClock.getAlertDuration(), true);

		mIsNeedLinkageClocks = getIntent().getBooleanExtra(EXTRA_KEY_NEED_LINAAGE_CLOCK, false);
		mLinkageItems = getIntent().getStringExtra(EXTRA_KEY_NEED_LINAAGE_ITEMS);
		mSoundPathUrl = mClock.getClockSoundPathUrl();
		if (mClock == null) {
			finish();
		} else {
			mClockDateTime = mClock.getClockTime();
		}
	}

	/**
	 * Replaces any previous wheel with a new one built from the current cycle text, mClockDateTime
	 * and the calendar flag. This is called at start and again after each cycle change. Date,
	 * time, day-of-week and day-of-month parts are each locked when their name appears in the
	 * read-only items.
	 */
	private void initAdjustTimeView() {
		mAdjustTimeLayout.removeAllViews();
		boolean canAjdustYearMonthDay = true;
		boolean canAjdustHourMinute = true;
		boolean canAdjustDayOfWeek = true;
		boolean canAdjustDayOfMonth = true;
		if (!StrUtils.isEmpty(mClock.getReadOnlyItems())) {
			if (mClock.getReadOnlyItems().contains("trigger_date")) {
				canAjdustYearMonthDay = false;
			}
			if (mClock.getReadOnlyItems().contains("trigger_time")) {
				canAjdustHourMinute = false;
			}
			if (mClock.getReadOnlyItems().contains("trigger_day_of_week")) {
				canAdjustDayOfWeek = false;
			}
			if (mClock.getReadOnlyItems().contains("trigger_day_of_month")) {
				canAdjustDayOfMonth = false;
			}
		}
		mDateTimeWheelView = new DateTimeWheelView(mAdjustTimeLayout.getContext(), mCycleTypeTextView.getText().toString(), mClockDateTime, false, canAjdustYearMonthDay, canAjdustHourMinute, canAdjustDayOfWeek, canAdjustDayOfMonth, mIsChineseCalendarClock, true);
		mAdjustTimeLayout.addView(mDateTimeWheelView);
		mAdjustTimeLayout.setVisibility(View.VISIBLE);

		// Both listeners return true, so touch events that reach these two views themselves are
		// consumed there rather than passed on to enclosing views.
		mAdjustTimeLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		mDateTimeWheelView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Click handler for one week-day label, numbered 1 to 7. It toggles the label and then
	 * relabels the cycle type from the resulting selection.
	 */
	private class WeekDayOnClickListener implements View.OnClickListener {

		private int clickedDay = -1;

		public WeekDayOnClickListener(int clickedDay) {
			this.clickedDay = clickedDay;
		}

		@Override
		public void onClick(View v) {
			// Clicking the only selected day does nothing, so at least one day always stays
			// selected.
			if (!isClickedDayOfWeekSelected(clickedDay) || getSelectDaysOfWeekCount() != 1) {
				switch (clickedDay) {
					case 1:
						setTextStyle(!mWeekDay1.isSelected(), mWeekDay1);
						break;
					case 2:
						setTextStyle(!mWeekDay2.isSelected(), mWeekDay2);
						break;
					case 3:
						setTextStyle(!mWeekDay3.isSelected(), mWeekDay3);
						break;
					case 4:
						setTextStyle(!mWeekDay4.isSelected(), mWeekDay4);
						break;
					case 5:
						setTextStyle(!mWeekDay5.isSelected(), mWeekDay5);
						break;
					case 6:
						setTextStyle(!mWeekDay6.isSelected(), mWeekDay6);
						break;
					case 7:
						setTextStyle(!mWeekDay7.isSelected(), mWeekDay7);
						break;
				}

				// Relabelling checks these patterns in order: days 1–5 only becomes workday and
				// days 6–7 only becomes weekend, each when the cycle is not already that type. A
				// single day becomes weekly, all seven become daily when not already daily, and
				// anything else becomes multiple days a week.
				if (!getString(R.string.clock_period_workday).equals(mClock.getCycleType())
						&& mWeekDay1.isSelected()
						&& mWeekDay2.isSelected()
						&& mWeekDay3.isSelected()
						&& mWeekDay4.isSelected()
						&& mWeekDay5.isSelected()
						&& !mWeekDay6.isSelected()
						&& !mWeekDay7.isSelected()) {
					mClock.setCycleType(getString(R.string.clock_period_workday));
					mCycleTypeTextView.setText(ClockCycleType.getDisplayCycleString(mClock.getCycleType()));
				} else if (!getString(R.string.clock_period_weekend).equals(mClock.getCycleType())
						&& !mWeekDay1.isSelected()
						&& !mWeekDay2.isSelected()
						&& !mWeekDay3.isSelected()
						&& !mWeekDay4.isSelected()
						&& !mWeekDay5.isSelected()
						&& mWeekDay6.isSelected()
						&& mWeekDay7.isSelected()) {
					mClock.setCycleType(getString(R.string.clock_period_weekend));
					mCycleTypeTextView.setText(ClockCycleType.getDisplayCycleString(mClock.getCycleType()));
				} else if (getSelectDaysOfWeekCount() == 1) {
					mClock.setCycleType(getString(R.string.clock_period_once_every_week));
					mCycleTypeTextView.setText(ClockCycleType.getDisplayCycleString(mClock.getCycleType()));
				} else if (!getString(R.string.clock_period_once_every_day).equals(mClock.getCycleType())
						&& mWeekDay1.isSelected()
						&& mWeekDay2.isSelected()
						&& mWeekDay3.isSelected()
						&& mWeekDay4.isSelected()
						&& mWeekDay5.isSelected()
						&& mWeekDay6.isSelected()
						&& mWeekDay7.isSelected()) {
					mClock.setCycleType(getString(R.string.clock_period_once_every_day));
					mCycleTypeTextView.setText(ClockCycleType.getDisplayCycleString(mClock.getCycleType()));
				} else {
					mClock.setCycleType(getString(R.string.clock_period_mutiple_one_week));
					mCycleTypeTextView.setText(ClockCycleType.getDisplayCycleString(mClock.getCycleType()));
				}
				// After any accepted click, the clock's trigger days are rewritten from the
				// labels, for example "1-3".
				mClock.setTriggerDaysOfCycle(getTriggerDaysOfWeek());
			}
		}
	}

	private boolean isClickedDayOfWeekSelected(int clickedDay) {
		boolean isSelected = false;
		switch (clickedDay) {
			case 1:
				isSelected = mWeekDay1.isSelected();
				break;
			case 2:
				isSelected = mWeekDay2.isSelected();
				break;
			case 3:
				isSelected = mWeekDay3.isSelected();
				break;
			case 4:
				isSelected = mWeekDay4.isSelected();
				break;
			case 5:
				isSelected = mWeekDay5.isSelected();
				break;
			case 6:
				isSelected = mWeekDay6.isSelected();
				break;
			case 7:
				isSelected = mWeekDay7.isSelected();
				break;
		}

		return isSelected;
	}

	/**
	 * Number of selected week-day labels, from 0 to 7.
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
	 * Shows the week-day row only for cycles that isDaysOfWeekVisable accepts. It then clears all
	 * seven labels and selects those whose numbers appear in the dash-separated string; for
	 * example, "2-4" selects mWeekDay2 and mWeekDay4. A daily cycle ignores the given string and
	 * selects all seven, also writing "1-2-3-4-5-6-7" into mClock.
	 */
	private void initWeekDaysSelected(String cycleType, String triggerDaysOfWeek) {
		boolean isWeekDaysVisable = isDaysOfWeekVisable(cycleType);

		if (isWeekDaysVisable) {
			if ("daily".equals(cycleType) || getString(R.string.clock_period_once_every_day).equals(cycleType)) {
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
	 * Only ever selects, never deselects, which is why callers clear all labels first.
	 */
	private void setTextStyle(String staticDay, String comparedDay, TextView textview) {
		if (staticDay.equals(comparedDay)) {
			setTextStyle(true, textview);
		}
	}

	/**
	 * The selected state and the text style are set together, so isSelected can be used as the
	 * day's on/off value.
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
	 * Buffer length after the last append, used by appendDayOfWeek to tell whether a day has
	 * already been written.
	 */
	private int mLastLength = 0;

	/**
	 * Joins the numbers of the selected labels in order with "-": with days 1, 3 and 7 selected it
	 * returns "1-3-7", and with none it returns "".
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

	/**
	 * A dash goes before every selected day except the first one written; mLastLength is then set
	 * to the buffer length whether or not the day was added.
	 */
	private void appendDayOfWeek(StringBuffer strBuffer, TextView textView, String appendText) {
		if (textView.isSelected()) {
			if (mLastLength != 0) {
				strBuffer.append("-");
				mLastLength++;
			}
			strBuffer.append(appendText);
		}

		mLastLength = strBuffer.length();
	}

	/**
	 * Accepts both fixed cycle keys such as "daily" and the localized cycle names from string
	 * resources, since the cycle type can hold either form.
	 */
	private boolean isDaysOfWeekVisable(String cycle) {
		return "daily".equals(cycle)
				|| "weekly".equals(cycle)
				|| "customize".equals(cycle)
				|| getString(R.string.clock_period_workday).equals(cycle)
				|| getString(R.string.clock_period_weekend).equals(cycle)
				|| getString(R.string.clock_period_mutiple_one_week).equals(cycle)
				|| getString(R.string.clock_period_once_every_day).equals(cycle)
				|| getString(R.string.clock_period_once_every_week).equals(cycle);
	}
}
