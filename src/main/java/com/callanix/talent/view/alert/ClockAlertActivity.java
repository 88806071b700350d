/*
 * Shows the ringing screen for a clock that has gone off. It reads a broadcast request code from
 * the launch or new intent, looks the clock up in ClocksManager in refresh, and fills the time,
 * name, note, action and recommendation views in setViewData. That order matters, because
 * setViewData reads the mClock and mAddintimer that refresh sets. The user can leave through the
 * stop button, shaking the phone until a millisecond budget runs out, the detail view, the clock's
 * action, snooze, or a recommended clock, and most of these paths end in doneClock and finish().
 * The note text and action label load in the background, and their callbacks check
 * mAsyncRestLoaderCanRun or the clock id so that late results are dropped. onDestroy releases the
 * accelerometer, sends an intent to ClockKlaxonService and clears the app-wide alert clock list.
 */
package com.callanix.talent.view.alert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.ClockKlaxonService;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.addintimer.Addintimer;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.clock.entity.RecommendClock;
import com.callanix.talent.common.database.ClockTemplateDbUtils;
import com.callanix.talent.common.database.RecommendClockUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.entity.InstalledAppInfo;
import com.callanix.talent.common.http.AsyncRestLoader;
import com.callanix.talent.common.utils.DensityUtils;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.RestClockUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.service.NotificationUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.add.template.SelectTemplateClocksActivity;
import com.callanix.talent.view.add.template.SelectTemplateGroupActivity;
import com.callanix.talent.view.detail.ClockShowActivity;
import com.callanix.talent.view.main.MainScreenUIHandler;
import com.zalvedor.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 响铃页面对应的Activity
 */
public class ClockAlertActivity extends BaseActivity {
    public static final String LOG_TAG = "ClockAlertActivity";

    /**
     * Each qualifying shake takes this many milliseconds off mCloseModeShakeTime. For example, a
     * 3000 ms close mode needs 9 shakes: after 8 shakes 200 ms remain, and the 9th leaves -150,
     * which closes the clock.
     */
    private static final int CLOCK_CLOSE_MODE_SHAKE_ONCE_REDUCE_TIME = 350; // 摇动一次，减去350ms

    /**
     * Snooze button. setViewData hides it for clocks of type 1 and for clocks driven by an
     * Addintimer.
     */
    private Button mAlertLaterButton;
    
    private RecommendClock mRecommendClock;// 推荐闹钟对象

    /**
     * The clock ringing on this screen, replaced each time refresh accepts a new request code. It
     * is null when no stored clock matches the id, and setViewData then finishes the screen.
     */
    public Clock mClock = null;
    
    private TextView mClockTimeHourTextView;
    private TextView mClockTimeMinuteTextView;
    private LinearLayout mClockDetailLayout;
    private TextView mClockNameTextView;
    private TextView mClockNoteTextView;
    private LinearLayout mClockActionLayout;
    private TextView mClockActionTextView;

    private LinearLayout mStopClockButton;
    private LinearLayout mStopClockShakeLayout;
    private LinearLayout mStopClockShakeButton;
    private TextView mStopClockShakeCountdownTextView;
    private TextView mStopClockSahkeSecondsTextView;
    private TextView mStopClockShakeIntroduce;
    private LinearLayout mRecommendClockLayout;
    private TextView mRecommendClockTextView;
    private Button mRunActionButton;
    /**
     * Set when the clock's action string maps to an Addintimer. It switches the layout to the
     * run-action button and hides the stop and snooze buttons.
     */
    private Addintimer mAddintimer;

    private boolean mIsFinishWhenNewClockCome = false;// 在新的切换到前台之时是否销毁该事件

    /**
     * Cleared in onDestroy so that a REST note arriving after the screen is gone does not touch
     * its views.
     */
    private boolean mAsyncRestLoaderCanRun = true;

    /**
     * Used by openWebsite to tell whether an address already has a scheme.
     */
    private static final String URL_PREFIX_HTTP = "http://";
    private static final String URL_PREFIX_HTTPS = "https://";

    public static final String INTENT_EXTRA_KEY_IS_NEED_SOUND_ALERT = "DIALOG_ID_SELECT_ALERT_LATER_TIME";

    private static final int TOAST_TIME_LENGTH = 2000;

    private static final int TOAST_SHOW_DURATION = 2000;
    
    
    /**
     * Intent extra that, when true, asks only to bring this screen forward. onCreate then finishes
     * at once, and onNewIntent returns without loading another clock.
     */
    public static final String BRING_TO_FRONT = "BRING_TO_FRONT";
    
    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses this instance for a later ring. A BRING_TO_FRONT intent only records a stat, a
        // missing request code finishes the screen, and any other intent swaps in the new clock
        // through refresh and refills the views.
        super.onNewIntent(intent);
        
        MLog.v(LOG_TAG, "ClockAlertActivity onNewIntent()");
        
        int broadcastRequestCode = -1;
        if (intent != null) {
            boolean isBringToFront = intent.getBooleanExtra(BRING_TO_FRONT, false);
            if (isBringToFront) {
                String UMReason = "前台显示";
                ClockEventManager.getInstatnce().UmEvent("receive_system_alert_issue_clock",
                        "原因", UMReason);
                return;
            }
            broadcastRequestCode = intent.getIntExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", -1);
        }
        
        // A null intent also lands here, because broadcastRequestCode keeps its -1 default.
        if (broadcastRequestCode == -1) {
            MLog.e(LOG_TAG, "Clock Alert onNewIntent Invalid RequestCode", true);
            
            String UMReason = "闹钟无广播ID";
            ClockEventManager.getInstatnce().UmEvent("receive_system_alert_issue_clock",
                    "原因", UMReason);
            
            finish();
        } else {
            refresh(broadcastRequestCode);
            setViewData();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        MLog.v(LOG_TAG, "onCreate() alert clock!"); 
        
        if (getIntent().getBooleanExtra(BRING_TO_FRONT, false)) {
            MLog.v(LOG_TAG, "No Alter to show!");
            
            String UMReason = "前台显示";
            ClockEventManager.getInstatnce().UmEvent("receive_system_alert_issue_clock",
                    "原因", UMReason);
            
            finish();
        } else {
            // The layout is inflated only on the real alert path, so initView and its findViewById
            // calls have to come after this.
            setContentView(R.layout.activity_clock_alert);
            
            Intent intent = getIntent();
            int broadcastRequestCode = -1;
            if (intent != null) {
                broadcastRequestCode = getIntent().getIntExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", -1);
            }
            
            // initView runs before the request-code check, so the recommendation lookup happens
            // even when the screen is about to finish for a bad id.
            initView();
            
            if (broadcastRequestCode == -1) {
                MLog.e(LOG_TAG, "Alert onCreate Invalid RequestCode", true);
                
                String UMReason = "闹钟无广播ID";
                ClockEventManager.getInstatnce().UmEvent("receive_system_alert_issue_clock",
                        "原因", UMReason);
                
                finish();
            } else {
                // App-wide flag. finish() and onDestroy set it back to false.
                ZalveDorApp.IsClockAlertActivityShowing = true;
                refresh(broadcastRequestCode);
                setViewData();
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        MLog.v(LOG_TAG, "ClockAlertActivity onResume()"); 
        
    }
    
    /**
     * 刷新闹钟，必须要在 Alert 执行中，才能调这个函数
     */
    public void refresh(int broadcastRequestCode) {
        // Per its own doc comment, callers use this only while an alert is running. If the app
        // already shows this request code, the call only records a stat. Otherwise the previous
        // clock is closed without group switch handling, the new clock is looked up by id and
        // registered with ZalveDorApp, and its action string is turned into an Addintimer.
        MLog.v(LOG_TAG, "refresh");

        ClockEventManager.getInstatnce().UmEvent("receive_system_clock_at_alert");
                
        if (ZalveDorApp.isRepeatAlertClock(broadcastRequestCode)) {
            MLog.v(LOG_TAG, "闹钟已经弹出来了，忽略当前的闹钟。");
            String UMReason = "闹钟正在显示";
            ClockEventManager.getInstatnce().UmEvent("receive_system_incorrect_clock_2",
                    "原因", UMReason);
        } else {
            if (mClock != null) {
                // The false argument tells ClocksManager.doneClock to skip group switch handling
                // for the clock being replaced.
                doneClock(mClock, false);
            }

            mClock = ClocksManager.getInstance().getClockById(broadcastRequestCode);

            ZalveDorApp.addAlertClock(mClock);

            if (mClock == null) {
                String UMReason = "数据库找不到闹钟";
                ClockEventManager.getInstatnce().UmEvent("receive_system_incorrect_clock_2",
                        "原因", UMReason);
            }else {
                // When the lookup gives null, this is skipped and mAddintimer keeps its old value;
                // setViewData finishes the screen in that case.
                mAddintimer = Addintimer.getAddintimerByPro(mClock.getClockAction());

                MLog.v(LOG_TAG, "Alert display Clock: " + mClock.toString());
			}
        }

    }

    /**
     * Remaining shake budget in milliseconds. setViewData loads it from getClockCloseModeMills and
     * the sensor listener counts it down. A value of zero or less means no countdown is running.
     */
    private long mCloseModeShakeTime = 0;
    private SensorManager mSensorManager = null;
    private SensorEventListener mSensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            int sensorType = event.sensor.getType();
            // values[0]:X轴，values[1]：Y轴，values[2]：Z轴
            float[] values = event.values;
            if (sensorType == Sensor.TYPE_ACCELEROMETER) {

                // A reading counts as a shake when any axis exceeds 14 m/s² in magnitude. That is
                // above gravity alone (about 9.8), so a phone lying still does not count.
                if ((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math
                        .abs(values[2]) > 14)) {
                    Log.v(LOG_TAG, "用户摇动一次，减去" + CLOCK_CLOSE_MODE_SHAKE_ONCE_REDUCE_TIME
                            + "ms， 总数=" + mCloseModeShakeTime);
                    mCloseModeShakeTime = mCloseModeShakeTime
                            - CLOCK_CLOSE_MODE_SHAKE_ONCE_REDUCE_TIME;
                    if (mCloseModeShakeTime > 0) {
                        // Seconds are rounded up for display: 1600 ms shows 2, and 350 ms shows 1.
                        int second = (int) Math.ceil(mCloseModeShakeTime / 1000.0);

                        mStopClockShakeCountdownTextView.setText(String.valueOf(second));
                        mStopClockSahkeSecondsTextView.setText("秒");
                        mStopClockShakeIntroduce.setText(R.string.clock_alert_activity_stop_alert_please_go_on_shaking);
                        mStopClockShakeButton
                                .setBackgroundResource(R.drawable.alert_activity_stop_clock_button_shake_bg);
                    } else {
                        Log.v(LOG_TAG, "摇动结束了，关闭闹钟");
                        // Dropping the manager and listener first makes the close run once. Queued
                        // events that still arrive push the budget further below zero but find
                        // mSensorManager null and do nothing.
                        if (mSensorManager != null) {
                            mSensorManager.unregisterListener(mSensorEventListener);
                            // Because mSensorManager is also nulled here, onDestroy skips its own
                            // unregister step.
                            mSensorEventListener = null;
                            mSensorManager = null;
                            doneClock(mClock, true);
                            ClockEventManager.getInstatnce()
                                    .UMengEventClockRemindedAndConfirm(mClock);
                            finish();
                        }
                        
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * 设置界面的数据
     */
    private void setViewData() {

        // Fills the screen from mClock and mAddintimer and wires the stop button. It must follow
        // refresh. With no clock loaded, it finishes the screen right away.
        NotificationUtils.refreshNotification();
        if (mClock == null) {
            finish();
            return;
        }
        // Puts the normal layout back for a clock without an Addintimer. This undoes what the
        // Addintimer block at the end may have set for an earlier clock shown on this same
        // instance.
        if (mAddintimer == null) {
        	mRunActionButton.setVisibility(View.GONE);
        	mStopClockButton.setVisibility(View.VISIBLE);
        	mClockNameTextView.setGravity(Gravity.LEFT);
        	mClockNameTextView.setPadding(DensityUtils.dp2px(this, 40), 0, 0, 0);
        	mClockDetailLayout.setClickable(true);
            mClockDetailLayout.findViewById(R.id.alert_activity_clock_detail_title_arr).setVisibility(View.VISIBLE);
            mAlertLaterButton.setVisibility(View.VISIBLE);
		}
        

        // Shake mode is set up only when no countdown is running. A refresh in the middle of
        // shaking therefore keeps the current budget and listener registration.
        if (mCloseModeShakeTime <= 0) {
            if (mClock.getClockCloseModeMills() > 0) {
                mStopClockButton.setVisibility(View.GONE);
                mStopClockShakeLayout.setVisibility(View.VISIBLE);
                mCloseModeShakeTime = mClock.getClockCloseModeMills();

                if (mSensorManager == null) {
                    mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                }
                mSensorManager.registerListener(mSensorEventListener,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_NORMAL);
                
                // The stop button is hidden in shake mode. The listener set just below is still
                // attached, though, so performClick from the recommendation and snooze handlers
                // can still close the clock.
                mStopClockButton.setOnClickListener(null);
                mStopClockButton
                        .setBackgroundResource(R.drawable.alert_activity_stop_clock_button_shake_background);
                mStopClockShakeIntroduce.setVisibility(View.VISIBLE);
            } else {
                mStopClockButton.setVisibility(View.VISIBLE);
                mStopClockShakeLayout.setVisibility(View.GONE);
            }
        }

        mStopClockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭闹钟
                mStopClockButton.setClickable(false);
                doneClock(mClock, true);
                Log.v("MZ", "mStopClockButton.setOnClickListener()");
                ClockEventManager.getInstatnce().UMengEventClockRemindedAndConfirm(mClock);
                finish();
            }
        });
        
        
        ClockDateTime now = new ClockDateTime();
        // Delay between the scheduled alert time and now, in milliseconds, sent to the event
        // stats. For example, an alert due at 10:00:00 and shown at 10:00:05 reports 5000.
        long time = now.getLocalTimeInMillis() - mClock.getClockAlertTime().getLocalTimeInMillis();
        ClockEventManager.getInstatnce().EventReceiveSysClockAlertExTime(time);
        
        mClockTimeHourTextView.setText(mClock.getClockAlertTime().getLocalHourStr());
        mClockTimeMinuteTextView.setText(mClock.getClockAlertTime().getLocalMinuteStr());
        mClockNameTextView.setText(mClock.getClockName());
        // A plain note is shown as text. A note that is a REST URL shows a loading text and is
        // then replaced by the fetched notification. Every other case, such as an empty note or a
        // URL that isn't a REST URL, hides the note view.
        if (StrUtils.isEmpty(mClock.getClockNote()) == false && mClock.isClockNoteURL() == false) {
            mClockNoteTextView.setVisibility(View.VISIBLE);
            mClockNoteTextView.setText(mClock.getClockNote());
        } else if (StrUtils.isEmpty(mClock.getClockNote()) == false && mClock.isClockRestURL()) {
            mClockNoteTextView.setVisibility(View.VISIBLE);
            mClockNoteTextView.setText(getString(R.string.clock_alert_activity_note_getting));

            AsyncRestLoader asyncRestLoader = new AsyncRestLoader();
            asyncRestLoader.loadRestForClock(mClock, new AsyncRestLoader.RestCallback() {
                @Override
                public void loadedEnd(JSONObject jsonObject) {
                    String note = RestClockUtils.getNotificationFromJson(jsonObject);
                    // 如果已经退出了弹出窗口，则什么都不做
                    if (mAsyncRestLoaderCanRun) {
                        if (!StrUtils.isEmpty(note)) {
                            mClockNoteTextView.setVisibility(View.VISIBLE);
                            mClockNoteTextView.setText(note);

                            // 额外保存通知内容
                            mClock.setRestNotification(note);
                        } else {
                            mClockNoteTextView.setText(getString(R.string.clock_alert_activity_note_get_failed));
                        }
                    }
                }
            });
        } else {
            mClockNoteTextView.setVisibility(View.GONE);
        }

        // Starts the background label task for the clock's action, or hides the action area when
        // there is none.
        configActionButton(mClock);

        // This runs after the normal-layout block above made the snooze button visible, so type 1
        // clocks end up without it.
        if (mClock.getClockType() == 1) {
            mAlertLaterButton.setVisibility(View.GONE);
        } else {
            mAlertLaterButton.setVisibility(View.VISIBLE);
        }
        
        // The Addintimer layout replaces the stop button with the run-action button and a fixed
        // title. runAction is called as soon as the screen fills. In silence mode the clock is
        // closed and the screen finishes with no user input.
        if (mAddintimer != null) {
            mRunActionButton.setVisibility(View.VISIBLE);
            mStopClockButton.setVisibility(View.GONE);
            mClockNameTextView.setGravity(Gravity.CENTER);
            mClockDetailLayout.findViewById(R.id.alert_activity_clock_detail_title_arr).setVisibility(View.GONE);
            mClockDetailLayout.setClickable(false);
            mClockNameTextView.setPadding(0, 0, 0, 0);
            mClockNameTextView.setText(R.string.clock_alert_activity_title);
            mRunActionButton.setText("已经" + mClock.getClockName());
            mAlertLaterButton.setVisibility(View.GONE);
            
            mAddintimer.runAction(this);
            if (mAddintimer.isSilenceMode()) {
            	doneClock(mClock, true);
				finish();
			}
        }
        
        
        
        
    }

    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Teardown order: stop the REST callback from updating views, null the action text view so
        // a late ClockActionAsyncTask returns early, release the accelerometer, and message the
        // klaxon service. The app-wide alert clock list is cleared only when a clock was loaded.
        ZalveDorApp.IsClockAlertActivityShowing = false;

        mAsyncRestLoaderCanRun = false;

        mClockActionTextView = null;

        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
            mSensorManager = null;
            mSensorEventListener = null;
        }

        stopKlaxonService();
        
        if (mClock == null) {
            MLog.e(LOG_TAG, "Why get null Clock when ClockAlertActivity onDestroy.");
            super.onDestroy();
        } else {

            ZalveDorApp.clearAllAlertClock();

            super.onDestroy();
        }

    }

    @Override
    public void finish() {
        // Reset here as well as in onDestroy, so the flag reads false as soon as the screen starts
        // closing rather than when it is destroyed.
        ZalveDorApp.IsClockAlertActivityShowing = false;
        super.finish();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        
        // Binds views and attaches the listeners that don't depend on a particular clock. It runs
        // once, from onCreate, after setContentView.
        mClockTimeHourTextView = (TextView)findViewById(R.id.alert_activity_clock_time_hour);
        mClockTimeMinuteTextView = (TextView)findViewById(R.id.alert_activity_clock_time_minute);
        mClockDetailLayout = (LinearLayout)findViewById(R.id.alert_activity_clock_detail_layout);
        mClockNameTextView = (TextView)findViewById(R.id.alert_activity_clock_name);
        mClockNoteTextView = (TextView)findViewById(R.id.alert_activity_clock_note);
        mClockActionLayout = (LinearLayout)findViewById(R.id.alert_activity_clock_action_layout);
        mClockActionTextView = (TextView)findViewById(R.id.alert_activity_clock_action);

        mStopClockButton = (LinearLayout)findViewById(R.id.clock_alert_activity_stop_clock_button_layout);
        mStopClockShakeLayout = (LinearLayout)findViewById(R.id.clock_alert_activity_stop_clock_shake_layout);
        mStopClockShakeButton = (LinearLayout)findViewById(R.id.clock_alert_activity_stop_clock_shake_button);
        mStopClockShakeCountdownTextView = (TextView)findViewById(R.id.clock_alert_activity_stop_clock_shake_second_countdown_textview);
        mStopClockSahkeSecondsTextView = (TextView)findViewById(R.id.clock_alert_activity_stop_clock_shake_second_text_textview);
        mStopClockShakeIntroduce = (TextView)findViewById(R.id.clock_alert_activity_stop_clock_shake_textview);
        
        mAlertLaterButton = (Button)findViewById(R.id.clock_alert_activity_snooze_clock_button);
        mRecommendClockLayout = (LinearLayout)findViewById(R.id.clock_alert_activity_add_recommend_clock_button_layout);
        mRecommendClockTextView = (TextView)findViewById(R.id.clock_alert_activity_add_recommend_clock_textview);
        mRunActionButton = (Button)findViewById(R.id.clock_alert_activity_run_action_button);

        mClockDetailLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openClockDetailScreen();
            }
        });

        mRecommendClockLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the recommendation first closes the ringing clock through the stop
                // button. It then opens the template group list when the template id has child
                // groups, or the template clock list when it has none.
                if(mRecommendClock != null){
                    // 添加该推荐闹钟
                    mStopClockButton.performClick();
                    String groupIndexId = mRecommendClock.getTemplateId();// 推荐闹钟
                    // 根据点击的推荐闹钟来进行跳转
                    List<ClockTemplate> mClockTemplateList = ClockTemplateDbUtils.getInstance(
                            ClockAlertActivity.this).getGroupListByParentIndexId(groupIndexId);
                    // 统计数据
                    ClockEventManager.getInstatnce().EventAddClockSelectT1();
                    if(mClockTemplateList.size() > 0){
                        Intent intent = new Intent(ClockAlertActivity.this,
                                SelectTemplateGroupActivity.class);
                        intent.putExtra(
                                "SelectTemplateGroupActivity.KEY_PARENT_GROUP_ID",
                                groupIndexId);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(ClockAlertActivity.this,
                                SelectTemplateClocksActivity.class);
                        intent.putExtra(
                                "SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID",
                                groupIndexId);
                        startActivity(intent);
                    }
                    // 友盟统计 添加闹钟-推荐闹钟-点击按钮
                    ClockEventManager
                            .getInstatnce()
                            .EventAddClockRecommendClock(
                                    mRecommendClock.getTemplateName());
                    finish();
                }
            }
        });

        mAlertLaterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// With an Addintimer, this button acts as the stop button; setViewData also hides
            	// it in that layout.
            	if (mAddintimer != null) {
                    mStopClockButton.performClick();
				}else {
	                mAlertLaterButton.setClickable(false);
	
	                // 如果是分组开关闹钟
	                if (mClock.isGroupSwitch()) {
	                    // A group switch clock is closed outright instead of snoozed, and without
	                    // group switch handling.
	                    doneClock(mClock, false);
	                    Log.v("MZ", "mAlertLaterButton.setOnClickListener()");
	                    finish();
	                } else {
	                    // Any other clock is pushed back by its configured snooze length, and
	                    // snoozeClockAction then finishes the screen.
	                    long alertLaterConfiguredTime = mClock.getAlertLaterConfiguredTime();
	                    snoozeClockAction(alertLaterConfiguredTime);
	                }
				}
            }
        });
        
        initRecommendClock();
    }

    /**
     * 执行按钮点击事件，打开闹钟详情
     * 
     * @param view
     */
    public void runTimerAction(View view) {

        // Takes a View so that it can serve as a layout onClick handler. It leaves through the
        // same path as tapping the clock detail area.
        openClockDetailScreen();

    }

    /**
     * 打开闹钟详情
     */
    private void openClockDetailScreen() {
        
        // Broadcasts that a detail page is about to open and closes the clock with group switch
        // handling. It then opens ClockShowActivity with the clock id, except for Addintimer
        // clocks, which only log. With no clock loaded, nothing happens.
        if (mClock != null) {
            Intent intent = new Intent();
            intent.setAction("com.callanix.talent.clock.ClocksManager.NEW_DETAIL_PAGE_WILL_OPEN_ACTION");
            sendBroadcast(intent);

            doneClock(mClock, true);
            
            if (mAddintimer != null) {
            	Log.v("MZ", "Done Addin Timer Clock");
            }else {
                Log.v("MZ", "openClockDetailScreen()");
                // 打开闹钟详情
                Intent detailIntent = new Intent(this, ClockShowActivity.class);
                detailIntent.putExtra("ClockDetailActivity.KEY_CLOCK_UU_ID", mClock.id);
                startActivity(detailIntent);
			}

            ClockEventManager.getInstatnce().UMengEventClockRemindedAndViewDetail(mClock);

            finish();
        }
        
    }
    
    /**
     * 获取推荐闹钟
     */
    private void initRecommendClock(){
        // Loads the clocks worth recommending and shows one picked at random. The layout is hidden
        // when the list is null or empty.
        List<RecommendClock> mNeedRecommendClockList = RecommendClockUtils.getInstance(ZalveDorApp.getContext()).getNeedRecommendClockList(false);
        if (null != mNeedRecommendClockList && mNeedRecommendClockList.size()>0) {
            
            for(RecommendClock r : mNeedRecommendClockList){
                Log.d(LOG_TAG,"recommendClock: " + r.toString());
            }

            // getRandom(0, size - 1) always gives a valid index; with 3 entries it returns 0, 1 or
            // 2.
            mRecommendClock = mNeedRecommendClockList.get(getRandom(0, mNeedRecommendClockList.size() - 1));// 推荐闹钟
            mRecommendClockTextView
                    .setText(getString(R.string.clock_alert_activity_add_recommend_clock)
                            + mRecommendClock.getTemplateName());
            
            mRecommendClockLayout.setVisibility(View.VISIBLE);
        }else {
            mRecommendClockLayout.setVisibility(View.GONE);
            Log.d(LOG_TAG,"recommendClock null");
        }
    }
    
    /**
     * 获取 start 到 end 之间的随机整数（包含 start 和 end），参数无效时返回0
     * 
     */
    public static int getRandom(int start, int end) {
        // Math.random() lies in [0, 1), so scaling by the range size (end - start + 1) and
        // truncating gives start to end inclusive. For example, start 2 and end 4 with a random
        // value of 0.99 gives (int) 2.97 = 2, plus 2 = 4. A start above end, or any negative
        // bound, returns 0.
        int result = 0;
        if (start > end || start < 0 || end < 0) {
            return result;
        }
        result = (int) (Math.random() * (end - start + 1)) + start;
        return result;
    }
    
    /**
     * 闹钟延迟
     * 
     * @param alertLaterTime
     */
    private void snoozeClockAction(long alertLaterTime) {

        // The snooze length is added to the accumulated alert-later offset rather than replacing
        // it, so two snoozes of length L leave the offset 2L above where it started.
        // setChineseDateTime is then given the clock's base time to recompute the alert time, and
        // update saves it.
        long time = mClock.getAlertLaterTime();
        mClock.setAlertLaterTime(time + alertLaterTime);
        mClock.setChineseDateTime(mClock.getClockTime());// 重新计算响铃时间
        Log.v(LOG_TAG, "Alert later time: " + time + "--" + alertLaterTime + "--"
                + mClock.getAlertLaterTime());
        mClock.update();

        Log.v(LOG_TAG, "Real time: " + mClock.getClockAlertTime().toLocalUniversalString());

        String groupTag = mClock.getFromSameGroupTag();
        // A group switch clock with a non-empty group tag is closed without group switch handling
        // instead of being rescheduled. Every other clock gets a new system alarm at its
        // recomputed time.
        if (mClock.isGroupSwitch() && StrUtils.isEmpty(groupTag) == false) {
            Log.v("MZ", "snoozeClockAction()");
            doneClock(mClock, false);
        } else {
            ClocksManager.getInstance().scheduleAlarmInAndroidSystem(ZalveDorApp.getContext(),
                    mClock);
        }

        // The main list and the notification are refreshed because the clock's alert time has
        // changed.
        MainScreenUIHandler.getInstance().refreshMainScreenClocksList();

        NotificationUtils.refreshNotification();

        finish();
    }

    public boolean isFinishWhenNewClockCome() {
        return mIsFinishWhenNewClockCome;
    }

    public void setFinishWhenNewClockCome(boolean mIsFinishWhenNewClockCome) {
        this.mIsFinishWhenNewClockCome = mIsFinishWhenNewClockCome;
    }

    /**
     * 关闭当前闹钟
     * 
     * @param isNeedHandleGroupSwitch
     *            是否需要处理分组开关
     */
    public synchronized void doneClock(Clock clock, boolean isNeedHandleGroupSwitch) {

        // Holds this activity's lock while ClocksManager closes the clock. The boolean chooses
        // whether group switch handling runs.
        ClocksManager.getInstance().doneClock(clock, isNeedHandleGroupSwitch);

    }

    /**
     * 关闭当前响铃的服务
     */
    public void stopKlaxonService() {
        // Stop klaxon.
        Intent alertActivityIntent = new Intent(ZalveDorApp.getContext(),
                ClockKlaxonService.class);
        // The klaxon request goes to ClockKlaxonService through startService, using the
        // application context to build the intent.
        startService(alertActivityIntent);
    }
    
    
    /**
     * 设置行动按钮
     */
    @SuppressLint("NewApi")
    private void configActionButton(Clock clock) {
        // Only clocks with a non-empty action string get the label task. On API 11 and up it runs
        // on the thread pool executor instead of the default serial one, so it doesn't wait behind
        // other AsyncTasks.
        if (StrUtils.isEmpty(clock.getClockAction()) == false) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new ClockActionAsyncTask(clock).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // The Integer argument is not read by doInBackground.
                new ClockActionAsyncTask(clock).execute(0);
            }

        } else {
            mClockActionLayout.setVisibility(View.GONE);
        }

    }
    
    
    
    /**
     * Builds the action label off the UI thread. Back on the UI thread, it shows the label and
     * wires a tap that runs the action and closes the clock.
     */
    public class ClockActionAsyncTask extends AsyncTask<Integer, Integer, String> {
    	
    	/**
    	 * The clock the label was built for. onPostExecute compares it with mClock to drop results
    	 * for a clock that has since been replaced.
    	 */
    	private Clock clock;
    	
		public ClockActionAsyncTask(Clock clock) {
			super();

            Log.v("ClockAlertActivity", "ClockActionAsyncTask new 了一个");
			this.clock = clock;
		}

		/* 
		 * 运行在UI线程中，在调用doInBackground()之前执行
		 */
		@Override
		protected void onPreExecute() {
            mClockActionTextView.setText("加载中...");
            Log.v("ClockAlertActivity", "onPreExecute.....");
		}
		
		/* 
		 * 运行在UI线程中，在doInBackground()执行完毕后执行
		 */
		@Override
		protected void onPostExecute(String result) {

            Log.v("ClockAlertActivity", "onPostExecute.....");
            if (mClock == null || mClock.getId() != clock.getId()  //不是当前的Clock，不执行
                    || mClockActionTextView == null) {  //页面执行结束，也不执行
                Log.v("ClockAlertActivity", "onPostExecute.....非自己的，不执行");
                return;
            }

            // An empty result means the clock has no app, website, call or message entries, so the
            // action area is hidden.
            if (StrUtils.isEmpty(result)) {
                mClockActionLayout.setVisibility(View.GONE);
            } else {
                mClockActionLayout.setVisibility(View.VISIBLE);

                mClockActionLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // 点击执行按钮，停止闹钟
                        mClockActionLayout.setClickable(false);
                        // The action runs before doneClock. If the action throws, doneClock and
                        // the stat are skipped, but finish still runs after the catch.
                        try {
                            handleClockAction(mClock);

                            doneClock(mClock, true);
                            Log.v("MZ", "clickClockAction()");

                            ClockEventManager.getInstatnce().UMengEventClockRemindedAndConfirm(
                                    mClock);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(LOG_TAG, "clickClockAction error!");
                        }
                        finish();
                    }
                });

                mClockActionTextView.setText(result);
            }
		
		}

        @Override
        protected String doInBackground(Integer... params) {
        	
        	String result = null;
            Log.v("ClockAlertActivity", "doInBackground.....");

            // Checks apps, then websites, then calls, then messages, the same order as
            // handleClockAction, so the label names the action a tap will run. Only the first
            // non-empty list is used, and a clock with none returns null.
            if (clock.getClockActionAppsList().size() > 0) {
                result = getString(R.string.clock_alert_activity_open_app,
                        Clock.getClockActionAppDisplayString(clock.getClockActionAppsList()));
            } else if (clock.getClockActionWebsiteList().size() > 0) {
                result = getString(R.string.clock_alert_activity_open_website,
                        Clock.getClockActionDisplayString(clock.getClockActionWebsiteList()));
            } else if (clock.getClockActionTaTelList().size() > 0) {
                result = getString(R.string.clock_alert_activity_open_ta_tel,
                        Clock.getClockActionDisplayString(clock.getClockActionTaTelList()));
            } else if (clock.getClockActionTaMessageList().size() > 0) {
                result = getString(R.string.clock_alert_activity_open_ta_message,
                        Clock.getClockActionDisplayString(clock.getClockActionTaMessageList()));
            }
			return result;
        }
		
		
	}

    /**
     * 处理行动表
     */
    private void handleClockAction(Clock clock) {
        // 处理行动表
        if (clock.getClockActionAppsList().size() > 0) {
            // Only the first non-empty action list is acted on. The later branches are reached
            // only when the earlier lists are empty.
            openApp(clock);
        } else if (clock.getClockActionWebsiteList().size() > 0) {
            openWebsite(clock);
        } else if (clock.getClockActionTaTelList().size() > 0) {
            callPhone(clock);
        } else if (clock.getClockActionTaMessageList().size() > 0) {
            sendMessage(clock);
        }
    }

    /**
     * 发送短信
     */
    private void sendMessage(Clock clock) {
        // The message list's display string is looked up as a contact name to get a number. With
        // no match, the number part of the smsto: URI is empty.
        Uri uri = Uri.parse("smsto:"
                + getPhoneNumber(Clock.getClockActionDisplayString(clock
                        .getClockActionTaMessageList())));
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        // The prefilled message text comes from the clock's own action display string, not from
        // the message list.
        it.putExtra("sms_body", clock.getClockActionDisplayString());
        startActivity(it);
    }

    /**
     * 打电话
     */
    private void callPhone(Clock clock) {
        Uri uri = Uri.parse("tel:"
                + getPhoneNumber(Clock.getClockActionDisplayString(clock.getClockActionTaTelList())));
        if (uri != null) {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            Intent it = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(it);
        } else {
            Toast.makeText(this, "打开Ta出错", TOAST_TIME_LENGTH).show();
        }
    }

    /**
     * 打开网站
     */
    private void openWebsite(Clock clock) {
        try {

            String url = clock.getClockActionWebsiteList().get(0);
            if (!url.startsWith(URL_PREFIX_HTTP) && !url.startsWith(URL_PREFIX_HTTPS)) {
                url = URL_PREFIX_HTTP + url;
            }

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "打开网址出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开App
     */
    private void openApp(Clock clock) {
        try {
            PackageManager packageManager = this.getPackageManager();
            // Entries have the form package@address. An installed package is launched; otherwise
            // the address part is opened when present, and failing that the package name goes to
            // InstalledAppInfo.downloadApp. An entry with no @, or an address that itself contains
            // @, does not split into exactly two parts and takes the download path.
            String[] actionAndAddress = clock.getClockActionAppsList().get(0).split("@");
            String appPkg = actionAndAddress[0];
            Intent i = packageManager.getLaunchIntentForPackage(appPkg);
            if (i != null) {
                startActivity(i);
            } else {
                if (actionAndAddress.length == 2 && !StrUtils.isEmpty(actionAndAddress[1])) {
                    Uri uri = Uri.parse(actionAndAddress[1]);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    InstalledAppInfo.downloadApp(this, actionAndAddress[0]);
                }

            }
        } catch (Exception e) {
            Toast.makeText(this, "打开第三方应用出错", TOAST_SHOW_DURATION).show();
        }
    }

    // 根据名称获取电话号码
    public String getPhoneNumber(String name) {
        // Queries contacts for an exact display-name match and returns the first row's number. It
        // returns an empty string when the cursor is null or empty or the query throws, for
        // example a SecurityException without contacts permission. The finally block closes the
        // cursor on every path.
        String phoneNumber = "";

        Cursor phones = null;
        try {
            String[] projection = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER };
            phones = getContentResolver().query(
                    Phone.CONTENT_URI,
                    projection,
                    Phone.DISPLAY_NAME + " = ?", new String[] { name }, null);
            if (phones == null) {
                return "";
            }
            if (phones.getCount() <= 0) {
                return "";
            }
            // When several contacts share the name, only the first row is used, and because no
            // sort order is passed, the provider decides which row comes first.
            phones.moveToPosition(0);
            int phoneNumberColumn = phones.getColumnIndex(Phone.NUMBER);
            phoneNumber = phones.getString(phoneNumberColumn);
            Log.i("Contacts", phoneNumber + " .... " + phoneNumberColumn);
            return phoneNumber;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (phones != null) {
                phones.close();
            }
        }

    }

}
