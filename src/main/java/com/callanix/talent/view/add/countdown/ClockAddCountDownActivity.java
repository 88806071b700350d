/*
 * Lets the user create or edit a countdown clock: a wheel picks hours, minutes and seconds, and
 * saving turns that span into an absolute alert time counted from now. An intent carrying a clock
 * id switches to edit mode, which loads the stored clock, shows the delete controls and seeds the
 * wheel with the time remaining; without an id a fresh Clock is filled in. Setup is split between
 * onCreate, which finds views, and the first onResume, which loads the clock, fills the views,
 * builds the wheel and wires listeners, in that order. Saving copies the view state into mClock,
 * then a background task adds or updates it and, through the static instance field, closes the
 * progress dialog and the screen when done.
 */
package com.callanix.talent.view.add.countdown;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockCycleType;
import com.callanix.talent.clock.entity.ClockGroup;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.common.database.ClockGroupDbUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.add.SetClockNameActivity;
import com.callanix.talent.view.add.SetClockSoundActivity;
import com.callanix.talent.view.control.CommonOffOnButton;
import com.callanix.talent.view.control.wheel.CountDownWheelView;
import com.callanix.talent.view.main.MainScreenUIHandler;
import com.zalvedor.R;

import java.util.ArrayList;

public class ClockAddCountDownActivity extends BaseActivity {

    public static final String LOG_TAG = "ClockAddCountDownActivity";

    /**
     * Intent extra keys the caller uses to supply the group name and, for edit mode, the clock id.
     */
    public static final String EXTRA_KEY_CLOCK_GROUP_NAME = "EXTRA_KEY_CLOCK_GROUP_NAME";
    public static final String EXTRA_KEY_CLOCK_ID = "EXTRA_KEY_CLOCK_ID";
    /**
     * Name of the group that every clock added here is stored in; AddClockThread creates the group
     * the first time it is missing.
     */
    public static final String DEFAULT_CLOCK_GROUP = "默认闹钟组";

    /**
     * Request codes for the sub-screens started with startActivityForResult; onActivityResult acts
     * only on the title and sound codes.
     */
    public final static int REQUEST_CODE_SET_CLOCK_TITLE_SET = 268435457;
    public final static int REQUEST_CODE_SET_CLOCK_SOUND_SET = 268435728;
    public final static int REQUEST_CODE_SET_CLOCK_VIBRATE_SET = 268435729;

    public final static int REQUEST_CODE_SET_CLOCK_SOUND_CRESCENDO_SET = 268439552;

    /**
     * Extra keys read from the title and sound sub-screens' result intents.
     */
    public static final String RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY = "RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY";
    public static final String RESPONSE_VALUE_SET_CLOCK_SOUND_PATH_URL = "RESPONSE_VALUE_SOUND_PATH_URL";
    public static final String SET_CLOCK_ACTION_DEFAULT_KEY = "SetClockActionAppActivity.SET_CLOCK_ACTION_DEFAULT_KEY";

    private LinearLayout mTitleLinearLayout;
    private TextView mTitleTextView;

    private LinearLayout mSoundNameLinearLayout;
    private LinearLayout mVibrateLinearLayout;
    private TextView mSoundTextView;

    private SeekBar mSoundVolumeSeekVar;
    private CommonOffOnButton mVibrateOnOffButton;
    private LinearLayout mSoundCrescendoLinearLayout;
    private CommonOffOnButton mSoundCrescendoOnOffButton;

    private TitleBarView mTitleBarView;
    private Button mSaveClockButton;

    /**
     * Clock being built; replaced by the stored clock in initClock when editing, and filled from
     * the views by getClock before saving.
     */
    private Clock mClock = new Clock();
    /**
     * Static handle to the live activity so the static AsyncTask classes can dismiss the dialog
     * and finish it; cleared in onDestroy so a task that finishes late does nothing.
     */
    private static ClockAddCountDownActivity mClockAddCountDownActivityInstance;
    /**
     * Cycle type for the saved clock; initClock always sets the no-repeat type.
     */
    private String mClockCycle;
    /**
     * Clock id from the launching intent; non-empty means edit mode, empty or null means a new
     * clock.
     */
    private String mClockId;
    private String mGroupName;
    private String mAction;
    /**
     * URI of the chosen sound; stays null for a new clock until the sound screen returns one, and
     * is passed to the sound picker and to the volume preview.
     */
    private String mSoundPathUrl;

    private LinearLayout mAdjustTimeLayout;
    /**
     * Wheel built by initAdjustTimeView; getClock reads the chosen span from it, so it must exist
     * before saving.
     */
    private CountDownWheelView mDateTimeWheelView;

    private LinearLayout mDeleteLayout;
    private Button mDeleteButton;
    private ImageView mDeleteLayoutDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_clock_add_countdown_main);
        // Published during creation so a task's onPostExecute can reach this activity.
        mClockAddCountDownActivityInstance = this;
        initViewInstance();
    }

    /**
     * Guards the one-time setup in onResume.
     */
    private boolean mIsNotInitated = true;

    @Override
    protected void onResume() {
        super.onResume();
        // 仅在首次 onResume() 时初始化
        if (mIsNotInitated == true) {
            // Order matters: initClock must set mClock and mClockId before the view, wheel and
            // listener setup read them. onActivityResult runs before onResume when returning from
            // the title or sound screen, so re-running this block would reload the clock and
            // overwrite the value just picked.
            initClock();
            setClockInfoView();
            initAdjustTimeView();
            initViewOnClickListener();
            mIsNotInitated = false;
        }
    }

    /**
     * Finds the views and sets defaults that setClockInfoView replaces when editing.
     */
    private void initViewInstance() {
        mTitleBarView = (TitleBarView) findViewById(R.id.clock_add_countdown_activity_title_bar);
        mSaveClockButton = (Button) findViewById(R.id.clock_add_countdown_activity_save_clock_button);
        mTitleBarView.setBackgroundResource(R.drawable.common_button_bg_back_default);

        mAdjustTimeLayout = (LinearLayout) findViewById(R.id.clock_add_countdown_activity_adjust_time_layout);

        mTitleTextView = (TextView) findViewById(R.id.clock_add_countdown_activity_title);
        mTitleTextView.setText(Clock.CLOCK_NAME_COUNTDOWN);

        mSoundTextView = (TextView) findViewById(R.id.clock_add_countdown_activity_sound_path);
        mSoundTextView.setText(ClockSounds.getDefaultSoundName());

        mVibrateOnOffButton = (CommonOffOnButton) findViewById(R.id.clock_add_countdown_activity_sound_vibrate);

        mSoundCrescendoOnOffButton = (CommonOffOnButton) findViewById(R.id.clock_add_countdown_activity_sound_crescendo);

        mSoundVolumeSeekVar = (SeekBar) findViewById(R.id.clock_add_countdown_activity_sound_volume);

        mVibrateLinearLayout = (LinearLayout) findViewById(R.id.clock_add_countdown_activity_sound_vibrate_layout);

        mSoundCrescendoLinearLayout = (LinearLayout) findViewById(R.id.clock_add_countdown_activity_sound_crescendo_layout);

        mTitleLinearLayout = (LinearLayout) findViewById(R.id.clock_add_countdown_activity_title_layout);
        mSoundNameLinearLayout = (LinearLayout) findViewById(R.id.clock_add_countdown_activity_sound_path_layout);

        mDeleteLayout = (LinearLayout) findViewById(R.id.clock_add_countdown_activity_delete_clock_layout);
        mDeleteButton = (Button) findViewById(R.id.clock_add_countdown_activity_delete_clock_button);
        mDeleteLayoutDivider = (ImageView) findViewById(R.id.clock_add_countdown_activity_delete_clock_layout_divider_line);

        // The delete button is hidden for new clocks; the right button of its confirm dialog
        // reaches processConfirmDialogRightButton, which deletes mClock.
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startConfirmDialog(getString(R.string.clock_detail_delete_dialog_title),
                        getString(R.string.clock_detail_delete_dialog_content),
                        getString(R.string.common_button_cancel),
                        getString(R.string.common_button_delete));

            }
        });
    }

    /**
     * Wires click handlers and locks the settings named in the clock's read-only items, a string
     * checked by substring: containing title, ring, shake or crescendo locks that setting. An
     * empty read-only string leaves every setting editable. Must run after initClock so mClock is
     * the loaded clock.
     */
    private void initViewOnClickListener() {

        // 设置标题
        if (StrUtils.isEmpty(mClock.getReadOnlyItems()) == false) {
            if (mClock.getReadOnlyItems().contains("title")) {
                // 闹钟标题
                mTitleLinearLayout.setClickable(false);
                // Locking the title only greys it and attaches no listener, so taps do nothing.
                mTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
            } else {
                mTitleLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ClockAddCountDownActivity.this, SetClockNameActivity.class);
                        // Passes the current title so the name screen can preselect it; the result
                        // returns under REQUEST_CODE_SET_CLOCK_TITLE_SET.
                        intent.putExtra("SetClockTitleActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mTitleTextView.getText().toString());
                        startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_TITLE_SET);
                    }
                });
            }
        } else {
            mTitleLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClockAddCountDownActivity.this, SetClockNameActivity.class);
                    intent.putExtra("SetClockTitleActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mTitleTextView.getText().toString());
                    startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_TITLE_SET);
                }
            });
        }

        // 设置闹钟声音
        if (StrUtils.isEmpty(mClock.getReadOnlyItems()) == false) {
            if (mClock.getReadOnlyItems().contains("ring")) {
                // 设置闹钟声音
                mSoundNameLinearLayout.setClickable(false);
                mSoundTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
            } else {
                mSoundNameLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ClockAddCountDownActivity.this, SetClockSoundActivity.class);
                        intent.putExtra("SetClockSoundActivity.SET_CLOCK_IS_EIDT_TEMPLATE_CLOCK_KEY", false);
                        intent.putExtra("SetClockSoundActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mSoundTextView.getText().toString());
                        intent.putExtra("SetClockSoundActivity.SET_CLOCK_SOUND_SELECTED_URI_KEY", mSoundPathUrl);
                        // Progress is scaled to a fraction, so progress 75 sends 0.75.
                        float soundVolume = (float) mSoundVolumeSeekVar.getProgress() / 100.0f;
                        intent.putExtra("SetClockSoundActivity.SET_CLOCK_SOUND_VOLUME_KEY", soundVolume);
                        startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_SOUND_SET);
                    }
                });
            }
        } else {
            mSoundNameLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClockAddCountDownActivity.this, SetClockSoundActivity.class);
                    intent.putExtra("SetClockSoundActivity.SET_CLOCK_IS_EIDT_TEMPLATE_CLOCK_KEY", false);
                    intent.putExtra("SetClockSoundActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mSoundTextView.getText().toString());
                    intent.putExtra("SetClockSoundActivity.SET_CLOCK_SOUND_SELECTED_URI_KEY", mSoundPathUrl);
                    float soundVolume = (float) mSoundVolumeSeekVar.getProgress() / 100.0f;
                    intent.putExtra("SetClockSoundActivity.SET_CLOCK_SOUND_VOLUME_KEY", soundVolume);
                    startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_SOUND_SET);
                }
            });
        }

        // Previews the sound while the volume bar is dragged: playback starts on touch, follows
        // every progress change, and stops when the finger lifts.
        mSoundVolumeSeekVar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SoundPlayer.getInstance().stop();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                SoundPlayer.getInstance().play(ClockAddCountDownActivity.this, mSoundTextView.getText().toString(), mSoundPathUrl);
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
                // Same scaling as the saved volume, e.g. progress 40 plays at 0.4.
                float soundVolume = (float) mSoundVolumeSeekVar.getProgress() / 100.0f;
                SoundPlayer.getInstance().setMediaPlayerVolume(soundVolume);
            }
        });

        // For vibrate and crescendo, locking disables the switch and makes its row unclickable.
        if (StrUtils.isEmpty(mClock.getReadOnlyItems()) == false) {
            if (mClock.getReadOnlyItems().contains("shake")) {
                // 闹钟震动设置
                mVibrateOnOffButton.setEnabled(false);
                mVibrateLinearLayout.setClickable(false);
            } else {
                mVibrateOnOffButton.setEnabled(true);
            }
        } else {
            mVibrateOnOffButton.setEnabled(true);
        }

        if (StrUtils.isEmpty(mClock.getReadOnlyItems()) == false) {
            if (mClock.getReadOnlyItems().contains("crescendo")) {
                // 闹钟渐强设置
                mSoundCrescendoOnOffButton.setEnabled(false);
                mSoundCrescendoLinearLayout.setClickable(false);
            } else {
                mSoundCrescendoOnOffButton.setEnabled(true);
            }
        } else {
            mSoundCrescendoOnOffButton.setEnabled(true);
        }

        // 编辑闹钟显示更改标题
        if (StrUtils.isEmpty(mClockId) == false) {
            mTitleBarView.setTitleName(getString(R.string.clock_add_clock_countdown_edit_title));
        }

        // Until the terms of use have been shown, saving first opens the terms dialog; either of
        // its buttons then continues to beginAddClock.
        mSaveClockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonSharePreference.isTermsOfUseShowed() == false) {
                    startImageContentDialog(
                            getString(R.string.clock_alert_activity_title),
                            R.drawable.terms_of_use,
                            getString(R.string.common_button_i_know),
                            getString(R.string.common_button_nerver_show_again));
                } else {
                    beginAddClock();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Starts empty so a result with no data is ignored by both cases below.
        String value = "";
        if (data != null) {
            value = data.getStringExtra(RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY);
        }
        switch (requestCode) {
            case REQUEST_CODE_SET_CLOCK_TITLE_SET:
                if (StrUtils.isEmpty(value) == false && resultCode == RESULT_OK) {
                    mTitleTextView.setText(value);
                }
                break;
            case REQUEST_CODE_SET_CLOCK_SOUND_SET:
                if (StrUtils.isEmpty(value) == false && resultCode == RESULT_OK) {
                    mSoundTextView.setText(value);
                    // value can only be non-empty when data was present, so reading the sound URI
                    // from data here does not touch a null intent.
                    mSoundPathUrl = data.getStringExtra(RESPONSE_VALUE_SET_CLOCK_SOUND_PATH_URL);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Asks the main screen to jump to today before teardown.
        MainScreenUIHandler.getInstance().goTodayClick();
        super.onDestroy();
        // Clearing the static handle lets a task that finishes after destruction skip
        // stopProgressDialog and finish.
        mClockAddCountDownActivityInstance = null;
        // Detaches drawables and child views across the whole layout so they can be released.
        unbindDrawables(findViewById(R.id.clock_add_main_wrapper));
        System.gc();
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

    /**
     * Copies the views into mClock, then chooses update or add by whether an id came in. Both
     * paths show a progress dialog that the task's onPostExecute dismisses along with the
     * activity.
     */
    private void beginAddClock() {
        getClock();
        //编辑闹钟情况
        if (StrUtils.isEmpty(mClockId) == false) {
            startProgressDialog();
            UpdateClockThread updateClockThread = new UpdateClockThread(mClock);
            updateClockThread.execute(new String[] {
                ""
            });
        } else {
            // Only the add path records this event before starting its task.
            ClockEventManager.getInstatnce().EventAddClockStartCustomEditDone();
            startProgressDialog();
            AddClockThread addClockThread = new AddClockThread(mClock);
            addClockThread.execute(new String[] {
                ""
            });
        }
    }

    @Override
    protected void processConfirmDialogLeftButton() {

    }

    @Override
    protected void processConfirmDialogRightButton() {
        // Deletes the clock loaded in edit mode and closes the screen.
        ClocksManager.getInstance().deleteClock(this, mClock);
        finish();
    }

    /**
     * Walks the tree depth first, clearing each background drawable's callback so it no longer
     * refers to its view, then empties each ViewGroup once its children are handled.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            // Some ViewGroup subclasses, such as AdapterView, throw UnsupportedOperationException
            // from removeAllViews; those are left as they are.
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (UnsupportedOperationException e) {
                // pass
            }
        }
    }

    /**
     * Reads the mode from the intent. In edit mode the id must parse as an integer or
     * Integer.valueOf throws; a stored clock that is not found falls back to an empty one. A group
     * name from the intent is applied only when editing.
     */
    private void initClock() {
        mClockId = getIntent().getStringExtra(EXTRA_KEY_CLOCK_ID);
        mGroupName = getIntent().getStringExtra(EXTRA_KEY_CLOCK_GROUP_NAME);
        mClockCycle = ClockCycleType.getNoRepeatCycleType();

        if (StrUtils.isEmpty(mClockId) == false) {
            mClock = ClocksManager.getInstance().getClockById(Integer.valueOf(mClockId));
            if (mClock == null) {
                mClock = new Clock();
            }
            // Keeps the stored sound URI so saving without picking a new sound preserves it.
            mSoundPathUrl = mClock.getClockSoundPathUrl();

            if (!StrUtils.isEmpty(mGroupName)) {
                mClock.setClockGroupName(mGroupName);
            }
        }
    }

    private void setClockInfoView() {
        if (StrUtils.isEmpty(mClockId) == true) {
            // 新增闹钟
            mDeleteLayout.setVisibility(View.GONE);
            mDeleteButton.setVisibility(View.GONE);
            mDeleteLayoutDivider.setVisibility(View.GONE);
        } else {
            // 编辑闹钟
            mDeleteLayout.setVisibility(View.VISIBLE);
            mDeleteButton.setVisibility(View.VISIBLE);
            mDeleteLayoutDivider.setVisibility(View.VISIBLE);

            mTitleTextView.setText(mClock.getClockName());
            mSoundTextView.setText(mClock.getClockSoundFileName());
            // Stored volume is a fraction; 0.75 shows as progress 75, and the cast truncates, so
            // 0.755 also becomes 75.
            mSoundVolumeSeekVar.setProgress((int) (mClock.getSoundVolume() * 100.0f));
            mVibrateOnOffButton.setCurrentStatusOn(mClock.isVibrator());
            mSoundCrescendoOnOffButton.setCurrentStatusOn(mClock.isSoundCrescendo());
        }
    }

    /**
     * Copies every setting from the views into mClock and returns it; called only at save time, so
     * the alert time is measured from the moment of saving.
     */
    private Clock getClock() {
        //设置闹钟显示标题
        mClock.setClockName(mTitleTextView.getText().toString());
        //新建闹钟的循环模式
        mClock.setCycleType(mClockCycle);
        // 闹钟类型
        mClock.setClockType(1);

        // 不使用农历
        mClock.setChineseCalendarClock(false);

        //获取调整的时间
        int hour = mDateTimeWheelView.getHour();
        int minute = mDateTimeWheelView.getMinute();
        int seconds = mDateTimeWheelView.getSecond();

        // Adds the wheel span to the current local time: 1 h 2 min 3 s gives (3600 + 120 + 3) *
        // 1000 = 3,723,000 ms ahead of now.
        long alertTime = ClockDateTime.now().getLocalTimeInMillis()
                + (hour * 60 * 60 + minute * 60 + seconds) * 1000;

        ClockDateTime mClockDateTime = new ClockDateTime(alertTime);
        mClock.setClockTime(mClockDateTime);
        mClock.setAheadTime(0);
        mClock.setAlertLaterTime(0);

        // For repeating cycles the trigger field holds the part of the alert time the cycle
        // repeats on: the hour string for daily, the month for yearly, the day for monthly. Any
        // other cycle type leaves the field as it was.
        String cycleType = mClock.getCycleType();
        // 设置周期性闹钟触发的时间，天，月份，小时等
        if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day).equals(cycleType)) {
            // 每天触发一次
            mClock.setTriggerDaysOfCycle(mClockDateTime.getLocalHourStr());
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_year).equals(cycleType)) {
            // 每年触发一次
            mClock.setTriggerDaysOfCycle(mClockDateTime.getLocalMonthStr());
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_month).equals(cycleType)) {
            // 每月触发一次
            mClock.setTriggerDaysOfCycle(mClockDateTime.getLocalDayStr());
        }

        //设置铃声
        mClock.setClockSoundFileName(mSoundTextView.getText().toString());
        mClock.setClockSoundPathUrl(mSoundPathUrl);
        // Progress back to a fraction: 50 saves 0.5.
        mClock.setSoundVolume((float) mSoundVolumeSeekVar.getProgress() / 100.0f);

        mClock.setVibrator(mVibrateOnOffButton.isCurrentStatusOn());
        mClock.setSoundCrescendo(mSoundCrescendoOnOffButton.isCurrentStatusOn());

        //设置闹钟操作
        mClock.setClockAction(mAction);

        //设置闹钟备注
        mClock.setClockNote("");
        mClock.setClockNote("");

        //设置闹钟未过期
        mClock.setClockPassed(false);

        //设置闹钟为新
        mClock.setIsNewAdded(true);
        // Marks both the clock and the application as having a newly added clock; this runs on
        // edit as well as on add.
        ZalveDorApp.setHasNewAddedClock(true);
        return mClock;
    }

    /**
     * Rebuilds the wheel from scratch: a new clock starts at zero, while an edited clock shows the
     * time left until its alert.
     */
    private void initAdjustTimeView() {
        mAdjustTimeLayout.removeAllViews();

        if (StrUtils.isEmpty(mClockId) == true) {
            // 新增闹钟
            mDateTimeWheelView = new CountDownWheelView(mAdjustTimeLayout.getContext(), 0, 0, 0);
        } else {
            // 编辑闹钟

            long diffTime = mClock.getClockTime().getLocalTimeInMillis()-ClockDateTime.now().getLocalTimeInMillis();

            // Splits the remaining milliseconds into whole hours, minutes and seconds by integer
            // division; 3,723,500 ms gives 1 h, 2 min, 3 s, and the 500 ms are dropped. If the
            // alert time has passed, diffTime is negative and the truncating division yields zero
            // or negative parts.
            long hour = diffTime / (60 * 60 * 1000);
            long minute = (diffTime - hour * (60 * 60 * 1000)) / (60 * 1000);
            long second = (diffTime - hour * (60 * 60 * 1000) - minute * (60 * 1000)) / (1000);

            mDateTimeWheelView =
                    new CountDownWheelView(mAdjustTimeLayout.getContext(), (int) hour, (int) minute, (int) second);

        }
        mAdjustTimeLayout.addView(mDateTimeWheelView);
        mAdjustTimeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Static, so it holds no implicit reference to the activity and reaches it only through the
     * static instance field.
     */
    static class UpdateClockThread extends AsyncTask<String, Integer, String> {
        private Clock clock;

        public UpdateClockThread(Clock clock) {
            this.clock = clock;
        }

        @Override
        protected String doInBackground(String... params) {

            // Runs the stored update off the main thread, using the application context rather
            // than the activity.
            ClocksManager.getInstance().updateClock(ZalveDorApp.getContext(), clock);
            return null;
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPostExecute(String result) {
            // Runs on the main thread after the update; if the activity was already destroyed the
            // handle is null and nothing happens.
            if (mClockAddCountDownActivityInstance != null) {
                mClockAddCountDownActivityInstance.stopProgressDialog();
                mClockAddCountDownActivityInstance.finish();
            }

        }

        protected void onPreExecute() {
            // pass
        }

        protected void onProgressUpdate(Integer... values) {
            // pass
        }
    }

    /**
     * Adds a new clock to the default group, creating that group first when absent, and records
     * statistics events around the insert.
     */
    static class AddClockThread extends AsyncTask<String, Integer, String> {
        private Clock clock;

        public AddClockThread(Clock clock) {
            this.clock = clock;
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<Clock> clocksList = new ArrayList<Clock>();
            clocksList.add(clock);

            // The group check and creation come before addClockList so the clock is added to a
            // group that already exists.
            boolean isExist = ClockGroupDbUtils.getInstance(ZalveDorApp.getContext()).isGroupExist(DEFAULT_CLOCK_GROUP);
            if (!isExist) {
                ClockGroup clockGroup = new ClockGroup(DEFAULT_CLOCK_GROUP);
                ClockGroupDbUtils.getInstance(ZalveDorApp.getContext()).addClockGoup(clockGroup);
                ClockEventManager.getInstatnce().EventAddClockToDefaultGroup();
            } else {
                ClockEventManager.getInstatnce().EventAddClockToExistGroup();
            }

            ClockEventManager.getInstatnce().EventAddAClockToGroupStatistic(DEFAULT_CLOCK_GROUP);

            ClockEventManager.getInstatnce().addClockEvent(2, "");
            // The clock is wrapped in a one-element list because the manager adds lists of clocks.
            ClocksManager.getInstance().addClockList(ZalveDorApp.getContext(), clocksList, DEFAULT_CLOCK_GROUP, true);

            ClockEventManager.getInstatnce().EventAddClockDone();
            ClockEventManager.getInstatnce().EventUserAddnNewClockFinish();
            return null;
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPostExecute(String result) {
            // Same completion handling as UpdateClockThread: dismiss the dialog and finish only
            // while the activity is still alive.
            if (mClockAddCountDownActivityInstance != null) {
                mClockAddCountDownActivityInstance.stopProgressDialog();
                mClockAddCountDownActivityInstance.finish();
            }
        }

        protected void onPreExecute() {
            // pass
        }

        protected void onProgressUpdate(Integer... values) {
            // pass
        }
    }
}
