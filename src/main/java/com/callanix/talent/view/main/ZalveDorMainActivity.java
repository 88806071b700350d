/*
 * Hosts the alarm app's main screen as a three-layer sliding drawer: a middle layer with the main
 * clock list, an upper layer that slides sideways, and an under layer holding either the my-clocks
 * view on the left or the settings view on the right. Touches on the left button or on the
 * snapshot image go through DrawerOnTouchListener. It snapshots the main view into a bitmap, picks
 * a side by touch x, and feeds a GestureDetector whose listener moves the upper layer's margins.
 * On release or tap, startLeftRightAnimation slides the layer fully open or closed and fixes the
 * margins when it ends. A Handler registered with MainScreenUIHandler takes refresh, scroll,
 * top-bar animation and finish requests. onCreate also starts loading local clocks, may open a
 * notice screen, and turns a VIEW intent carrying name and time query parameters into a new
 * one-off clock.
 */
package com.callanix.talent.view.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockSnooze;
import com.callanix.talent.clock.worker.AppInitWorker;
import com.callanix.talent.common.database.CurrentCityDbUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.datetime.ClockTimeUtils;
import com.callanix.talent.common.entity.CityInfo;
import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.common.utils.DensityUtils;
import com.callanix.talent.common.utils.LocationBaiduUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.service.NotificationUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.UIHandler;
import com.callanix.talent.view.myclocks.MyClocksView;
import com.callanix.talent.view.settings.SettingsView;
import com.callanix.talent.view.stable.StableRunListActivity;
import com.zalvedor.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 闹钟主窗口.
 * 
 */
@SuppressLint("HandlerLeak")
public class ZalveDorMainActivity extends BaseActivity {

    /**
     * Tag for every log line written by this activity and its inner listeners.
     */
    private static final String LOG_TAG = ZalveDorMainActivity.class.getSimpleName();

    /**
     * Width in dp of the strip of main screen that stays visible while a side panel is open;
     * initDrawerView converts it to pixels. For example, at a density of 1.5 it becomes 60 px,
     * leaving a 420 px slide on a 480 px screen.
     */
    private static int MAX_PANEL_WIDTH = 40;
    /**
     * Duration in ms of a slide across the full mMaxScrollWidth; shorter slides are scaled down
     * from it, and onBackPressed waits this long while a scroll is in progress.
     */
    private static int MAX_ANIMATION_DURATION = 200;
    /** 在点击返回键时，判断两次是否同时退出程序的时间间隔. */
    private static final long MAX_EXIT_TIME = 5000;

    /* 主界面Handler消息 */
    public static final String  HANLDER_MESSAGE_KEY_LIST_SCROLL_TO_POSITION         = "HANLDER_MESSAGE_KEY_LIST_SCROLL_TO_POSITION";               // 滚动到闹钟位置
    public static final String  HANLDER_MESSAGE_KEY_LIST_SCROLL_TO_TIME_POSITION    = "HANLDER_MESSAGE_KEY_LIST_SCROLL_TO_TIME_POSITION";          // 滚动到闹钟位置
    /**
     * Message what for scrolling the list; the target position travels in the message Bundle under
     * HANLDER_MESSAGE_KEY_LIST_SCROLL_TO_POSITION.
     */
    public static final int     HANLDER_REFRESH_LIST_SCROLL_TO_POSITION             = 0x01000101;                                                  // 滚动到闹钟位置
    public static final int     HANLDER_REFRESH_LIST_SCROLL_TO_TIME_POSITION        = 0x01000110;                                                  // 滚动到闹钟位置
    /**
     * Message what that makes the handler call refreshMainscreenClocksList.
     */
    public static final int     HANLDER_REFRESH_LIST_VIEW                           = 0X01000001;
    /**
     * Message what that makes the handler call refreshMainscreenWeather.
     */
    public static final int     HANLDER_REFRESH_WEATHER                             = 0X01000010;
    /**
     * The two animation codes map to startTopBottomAnimation(true) and
     * startTopBottomAnimation(false) in the handler.
     */
    public static final int     HANLDER_START_UPDWOWN_ANIMATION_SCROLL_IN           = 0X01000011;                                                  // 切换到主界面时触发的上下滚动动画
    public static final int     HANLDER_START_UPDWOWN_ANIMATION_SCROLL_OUT          = 0X01000100;                                                  // 从主界面切换到其他界面时触发的上下滚动动画
    /**
     * Message what that makes the handler finish this activity.
     */
    public static final int     HANLDER_FINISH                                      = 0X01000000;
    /**
     * On this code the handler refreshes the list, resumes the my-clocks view and stops the
     * progress dialog, in that order.
     */
    public static final int     HANLDER_LOADING_LOCAL_CLOCK_FINISHED                = 0X01001001;                                                  // 本地闹钟加载完成
    public static final int     HANLDER_HIDDEN_CALENDAR                             = 0X01000111;
    public static final int     HANLDER_GO_TODAY                                    = 0X01001010;

    /**
     * Read in onCreate into mIsDefaultDisplayMyClockScreen; onResume then opens the left panel
     * without animation.
     */
    public static final String  INTENT_KEY_OPEN_MY_CLOCKS_SCREEN                    = "INTENT_KEY_OPEN_MY_CLOCKS_SCREEN";                          // Intent中默认打开我的闹钟界面的key.

    /**
     * Quintic ease-out curve f(t) = (t - 1)^5 + 1, with f(0) = 0 and f(1) = 1. At t = 0.5 it gives
     * 1 - 0.03125 = 0.96875, so almost all of a slide happens in the first half of its duration.
     */
    private static final Interpolator sInterpolator  = new Interpolator() {
                                                         public float getInterpolation(float t) {
                                                             t -= 1.0f;
                                                             return t * t * t * t * t + 1;
                                                         }
                                                     };

    /**
     * Root container; initDrawerView widens it to the screen width plus a side margin on each
     * edge.
     */
    private RelativeLayout      mRootLayout                                         = null;
    /**
     * Holds one panel at a time, swapped by setOpenUnderLeftView and setOpenUnderRightView.
     */
    private LinearLayout        mUnderLayerLayout                                   = null;
    /**
     * Dimming layer shown with the add-clock action layout by gotoAddScreen; tapping either layer
     * hides both.
     */
    private LinearLayout        mRightButtonClickActionGrayBackground               = null;
    private LinearLayout        mRightButtonClickActionLayout                       = null;
    /**
     * Sliding layer; scrolling moves its left and right margins, always kept as negatives of each
     * other, within [0, mMaxScrollWidth] on the open side.
     */
    private RelativeLayout      mUpperLayerLayout                                   = null;

    /**
     * Hosts MainScreenView; it is hidden while the snapshot image stands in for it during a slide.
     */
    private LinearLayout        mMiddleLayerLayout                                  = null;
    /**
     * Shown and hidden together with the analog clock intro text by
     * displayTopLayerTitleBarMaskLayer.
     */
    private TextView            mTopLayerTitleBarMaskLayer                          = null;
    /**
     * Top bar moved vertically by startTopLayoutAnimation, which uses its height as the slide
     * distance.
     */
    private RelativeLayout      mUpperLayerTopLayout                                = null;
    /**
     * Its width is forced to the screen width in initDrawerView.
     */
    private RelativeLayout      mUpperLayerMainLayout                               = null;
    // 滚动时需要截图.
    private ImageView           mUpperLayerMainImageView                            = null;

    private TextView            mAnalogClockIntroduceTextView                       = null;
    /**
     * Touches on this button drive the drawer through mDrawerOnTouchListener.
     */
    private Button              mLeftMyClocksButton                                 = null;

    /**
     * Time of the last back press on the main screen that showed the exit toast; a second press
     * within MAX_EXIT_TIME finishes the activity.
     */
    private ClockDateTime       mExitTime                                           = null;

    /**
     * Both listeners are created once in initDrawerView and shared by the left button and the
     * snapshot image.
     */
    private DrawerOnGestureListener   mDrawerOnGestureListener                            = null;
    private DrawerOnTouchListener     mDrawerOnTouchListener                              = null;

    // 标记已经完成滚动主界面的截图
    private boolean             mIsFinishPrepareScrollImage                         = false;
    // 截图用于滚动主界面
    private Bitmap              mMainScreenBitMap                                   = null;

    /**
     * Long press is disabled on this detector so that a held finger keeps producing scroll
     * callbacks.
     */
    private GestureDetector     mGestureDetector                                    = null;

    /**
     * Horizontal distance accumulated in the current gesture and reset in onDown; on the settings
     * side the sign is flipped, so movement toward opening is positive on either side.
     */
    private float               mScrollX                                            = 0;
    /**
     * Set by the first onScroll of a gesture and cleared by onDown, onSingleTapUp and the end of a
     * slide animation; ACTION_UP only snaps the layer when it is set.
     */
    private boolean             isScrolling                                         = false;

    // 单击触发滚动时置位，返回主界面后恢复.
    private boolean             mHackBorderAnimation;
    /**
     * Cleared after the delayed open in onResume runs, so later resumes do not reopen the panel.
     */
    public boolean              mIsDefaultDisplayMyClockScreen                      = false;                                                    // 默认打开我的闹钟界面
    // 我的闹钟界面是否已经加载显示.
    private boolean             isMyClocksScreenDisplaying                          = true;
    // 主界面是否正在显示.
    private boolean             isMainScreenDisplayed                               = true;
    /**
     * Side targeted by the current gesture or animation: true for the left my-clocks panel, false
     * for the right settings panel. It is chosen from touch x while the main screen is showing.
     */
    private boolean             isLeftButtonClicked                                 = true;
    /**
     * Set only when an opening animation ends, or by the direct open in onResume; cleared when the
     * closing animation ends.
     */
    private boolean             mIsLeftScreenDisplayed                              = false;
    private boolean             mIsRightScreenDisplayed                             = false;

    /**
     * Pixel width of the visible main strip, derived from MAX_PANEL_WIDTH.
     */
    private int                 mMaxPanelWidth                                      = 0;
    /**
     * How far the upper layer moves to fully open a panel: screen width minus the visible strip.
     */
    private int                 mMaxScrollWidth                                     = 0;
    /**
     * Default replaced by the app's screen width in initDrawerView.
     */
    private int                 mScreenWidth                                        = 480;
    /**
     * Count of onScroll calls in the current gesture, used on ACTION_UP to tell a real drag from a
     * bare touch.
     */
    private int                 mScrollTimes                                        = 0;
    /**
     * Pixel inset of the under layer; the root layout is widened by twice this value.
     */
    private int                 mMarginForSide                                      = 15;

    /**
     * Shown in place of the top logo while the main screen's calendar is open.
     */
    private CalendarControlView mCalendarControlView                                = null;
    private ImageView           mTopLogoImageView                                   = null;
    private MyClocksView        mMyClocksView                                       = null;
    /**
     * Created on the first onResume and added to the middle layer; later resumes only forward
     * onResume to it.
     */
    private MainScreenView      mMainScreenContentView                              = null;

    /**
     * 主界面刷新Handler.
     */
    private Handler             mRefershScreenHandler                               = new Handler() {
                                                                                        // Null messages and unknown codes are ignored; every
                                                                                        // other code maps to one method of this activity.
                                                                                        @Override
                                                                                        public void handleMessage(Message msg) {
                                                                                            if (msg != null) {
                                                                                                switch (msg.what) {
                                                                                                case ZalveDorMainActivity.HANLDER_REFRESH_LIST_VIEW:
                                                                                                    refreshMainscreenClocksList();
                                                                                                    break;
                                                                                                case ZalveDorMainActivity.HANLDER_REFRESH_WEATHER:
                                                                                                    refreshMainscreenWeather();
                                                                                                    break;
                                                                                                case ZalveDorMainActivity.HANLDER_REFRESH_LIST_SCROLL_TO_POSITION:
                                                                                                    Bundle bundle = msg.getData();

                                                                                                    if (bundle != null) {
                                                                                                        // A missing key yields -1, and a position of -1 is
                                                                                                        // never passed on.
                                                                                                        int postion = bundle.getInt(HANLDER_MESSAGE_KEY_LIST_SCROLL_TO_POSITION, -1);
                                                                                                        if (postion != -1) {
                                                                                                            scrollListToPostion(postion);
                                                                                                        }
                                                                                                    }

                                                                                                    break;
                                                                                                case ZalveDorMainActivity.HANLDER_FINISH:
                                                                                                    finish();
                                                                                                    break;
                                                                                                // Refreshing both the main list and the my-clocks
                                                                                                // view lets either screen show the newly loaded
                                                                                                // clocks.
                                                                                                case ZalveDorMainActivity.HANLDER_LOADING_LOCAL_CLOCK_FINISHED:
                                                                                                    refreshMainscreenClocksList();
                                                                                                    if (mMyClocksView != null) {
                                                                                                        mMyClocksView.onResume();
                                                                                                    }

                                                                                                    // Runs after both refreshes, so the progress dialog
                                                                                                    // closes only once the lists hold the loaded data.
                                                                                                    stopProgressDialog();
                                                                                                    break;
                                                                                                case ZalveDorMainActivity.HANLDER_START_UPDWOWN_ANIMATION_SCROLL_IN:
                                                                                                    startTopBottomAnimation(true);
                                                                                                    break;
                                                                                                case ZalveDorMainActivity.HANLDER_START_UPDWOWN_ANIMATION_SCROLL_OUT:
                                                                                                    startTopBottomAnimation(false);
                                                                                                    break;
                                                                                                case ZalveDorMainActivity.HANLDER_HIDDEN_CALENDAR:
                                                                                                    // Nothing is done for this code even when the main
                                                                                                    // view exists.
                                                                                                    if (mMainScreenContentView != null) {

                                                                                                    }

                                                                                                    break;
                                                                                                default:
                                                                                                    break;
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before the handler can act on views, and
        // initDrawerView must run before onResume builds the main screen into the middle layer.
        super.onCreate(savedInstanceState);

        // Provides every view id that initDrawerView looks up.
        setContentView(R.layout.activity_clock_talent_main_drawer_slider);

        // 注册主界面Handler.
        MainScreenUIHandler.getInstance().registerMainScreenHandler(mRefershScreenHandler);

        // 初始化滑动界面.
        initDrawerView();

        // The two widget extras only record an analytics event for which part of the widget was
        // tapped; the my-clocks extra controls what onResume shows.
        if (getIntent() != null) {
            // widget点击事件
            if (getIntent().getBooleanExtra("com.callanix.talent.view.widget.INTENT_KEY_START_SCREEN_FROM_CLICK_WIDGET_CLOCK_TITLE_LAYOUT", false)) {
                // 点击左上方闹钟数量的事件
                MobclickAgent.onEvent(ZalveDorApp.getContext(), "widget1_click_clock_title_layout");
            } else if (getIntent().getBooleanExtra("com.callanix.talent.view.widget.INTENT_KEY_START_SCREEN_FROM_CLICK_WIDGET_DATETIME_LAYOUT", false)) {
                // 点击日期显示事件
                MobclickAgent.onEvent(ZalveDorApp.getContext(), "widget1_click_datetime_layout");
            }

            // 默认进入我的闹钟界面
            mIsDefaultDisplayMyClockScreen = getIntent().getBooleanExtra(INTENT_KEY_OPEN_MY_CLOCKS_SCREEN, false);
        }
        // Starts a location lookup unless the user picked a city by hand.
        getAddressPosition();

        // 加载本地闹钟进入缓存.
        AppInitWorker appInitWorker = new AppInitWorker();
        // Loading runs on the worker; the list is refreshed when the handler receives
        // HANLDER_LOADING_LOCAL_CLOCK_FINISHED.
        appInitWorker.start();

        // 检查公告页面.
        if (!CommonSharePreference.isAcknowledgeRunStableNotice()) {
            // The notice screen opens on top on every launch until the preference records it as
            // acknowledged.
            Intent intent = new Intent(this, StableRunListActivity.class);
            startActivity(intent);
        }

        // 处理推送闹钟
        new Handler().postDelayed(new Runnable() {
            // Posted with a 100 ms delay, so the clock is added after onCreate has returned.
            @Override
            public void run() {
                addPushClock(getIntent());
            }
        }, 100);
    }

    // 处理推送数据
    private void addPushClock(Intent intent) {
        // Only VIEW intents are handled; for any other intent the method does nothing.
        if (intent != null &&
                Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            // Uri.getQueryParameter throws on opaque URIs, so non-hierarchical or missing data is
            // logged and dropped.
            if (uri == null || !uri.isHierarchical()) {
                Log.e(LOG_TAG, "Error Uri " + uri);
                return;
            }
            String name = uri.getQueryParameter("name");
            String timeStr = uri.getQueryParameter("time");

            // Both parameters must be non-empty; otherwise only an error is logged.
            if (!StrUtils.isEmpty(name) && !StrUtils.isEmpty(timeStr)) {
                long time;
                try {
                    // time is a millisecond count; surrounding spaces are trimmed, and a
                    // non-numeric value aborts with a log entry.
                    time = Long.parseLong(timeStr.trim());
                } catch (NumberFormatException e) {
                    Log.e(LOG_TAG, "Error QueryParameter " + uri.toString());
                    return;
                }
                // A time equal to or earlier than the current UTC millisecond count is rejected,
                // so only future clocks are created.
                if (time <= new ClockDateTime().getUTCTimeInMillis()) {
                    Log.e(LOG_TAG, "Error QueryParameter " + uri.toString());
                    return;
                }

                // Builds a one-off clock at the given time with the default group name, the
                // no-repeat period text, the default snooze and the violin sound; the other
                // arguments are fixed values.
                Clock clock = new Clock(
                        name,
                        "默认闹钟组",
                        true,
                        ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat),
                        "",
                        new ClockDateTime(time),
                        0L,
                        0L,
                        ClockSnooze.getDefaultMillsClockSnooze(),
                        ZalveDorApp.getStringByResId(R.string.clock_add_clock_sound_effect_violin),
                        true,
                        true,
                        1f,
                        "",
                        "",
                        "持续",
                        true
                        );

                // Stores the clock through the shared ClocksManager before the flag and the
                // refresh below, so both see the new clock.
                ClocksManager.getInstance().addClock(ZalveDorApp.getContext(), clock, true, true);
                // Marks that a clock was just added, for other screens to read.
                ZalveDorApp.setHasNewAddedClock(true);
                // Confirms creation to the user with a dialog that has a single dismiss button.
                new AlertDialog.Builder(this).setTitle(R.string.app_name)
                        .setMessage("闹钟新建成功")
                        .setPositiveButton("确定", null).show();
                // Asks the main screen, through the registered handler path, to redraw its clock
                // list.
                MainScreenUIHandler.getInstance().refreshMainScreenClocksList();
            } else {
                // Reached when name or time is empty.
                Log.e(LOG_TAG, "Error QueryParameter " + uri.toString());
            }
        }
    }

    /**
     * 初始化滑动视图.
     */
    private void initDrawerView() {
        // Derives the drawer sizes. For example, a 480 px screen and a 60 px strip give
        // mMaxScrollWidth = 420.
        mScreenWidth = ZalveDorApp.getScreenWidth();
        mMaxPanelWidth = DensityUtils.dp2px(this, MAX_PANEL_WIDTH);
        mMaxScrollWidth = mScreenWidth - mMaxPanelWidth;

        // Looks up every layer of the drawer layout before any sizes are applied.
        mRootLayout = (RelativeLayout) findViewById(R.id.drawer_slider_view_root_layout);
        mUpperLayerLayout = (RelativeLayout) findViewById(R.id.drawer_slider_view_layout_upper_layer);
        mMiddleLayerLayout = (LinearLayout) findViewById(R.id.drawer_slider_view_layout_middle_layer);
        mUnderLayerLayout = (LinearLayout) findViewById(R.id.drawer_slider_view_layout_under_layer);
        mUpperLayerMainImageView = (ImageView) findViewById(R.id.drawer_slider_view_layout_upper_layer_content_imageview);
        mUpperLayerMainLayout = (RelativeLayout) findViewById(R.id.drawer_slider_view_layout_upper_layer_main_layout);
        mUpperLayerTopLayout = (RelativeLayout) findViewById(R.id.drawer_slider_view_layout_upper_layer_top_layout);

        mLeftMyClocksButton = (Button) findViewById(R.id.drawer_slider_view_layout_upper_layer_left_button);
        mRightButtonClickActionGrayBackground = (LinearLayout) findViewById(R.id.drawer_slider_view_layout_upper_layer_right_button_click_action_gray_background);
        mRightButtonClickActionLayout = (LinearLayout) findViewById(R.id.drawer_slider_view_layout_upper_layer_right_button_click_action_layout);

        // Listeners must exist before the GestureDetector is built and before they are attached to
        // views.
        mDrawerOnTouchListener = new DrawerOnTouchListener();
        mDrawerOnGestureListener = new DrawerOnGestureListener();

        // 触摸动作处理.
        mGestureDetector = new GestureDetector(this, mDrawerOnGestureListener);
        mGestureDetector.setIsLongpressEnabled(false);

        // Only the left button is wired here; the snapshot image gets the same listener in
        // prepareScrollImage.
        mLeftMyClocksButton.setOnTouchListener(mDrawerOnTouchListener);

        /** 动态设置宽度，如果不设置，不同型号的平板会无法自动调节界面显示比例. */
        RelativeLayout.LayoutParams underLayerLayoutParams = (RelativeLayout.LayoutParams) mUnderLayerLayout.getLayoutParams();
        // The under layer starts at mMarginForSide, the position setOpenUnderLeftView also uses
        // for the my-clocks panel.
        underLayerLayoutParams.leftMargin = mMarginForSide;

        // 新增加我的闹钟视图.
        mMyClocksView = new MyClocksView(this);
        mUnderLayerLayout.removeAllViews();
        mUnderLayerLayout.addView(mMyClocksView);
        mUnderLayerLayout.setLayoutParams(underLayerLayoutParams);

        // 设置Layout长宽.

        // 设置根Layout的宽度
        ViewGroup.LayoutParams rootLayerLayoutParams = mRootLayout.getLayoutParams();
        // Root width covers the screen plus both side insets, e.g. 480 + 2 * 15 = 510 px.
        rootLayerLayoutParams.width = mScreenWidth + mMarginForSide * 2;
        mRootLayout.setLayoutParams(rootLayerLayoutParams);

        // 设置中层layout的宽度.
        RelativeLayout.LayoutParams midLayerLayoutParams = (RelativeLayout.LayoutParams) mMiddleLayerLayout.getLayoutParams();
        // Sizes are set in code from the measured screen width so the layers line up on any
        // screen.
        midLayerLayoutParams.width = mScreenWidth;
        mMiddleLayerLayout.setLayoutParams(midLayerLayoutParams);

        // 设置上层layout的宽度.
        RelativeLayout.LayoutParams upLayerLayoutParams = (RelativeLayout.LayoutParams) mUpperLayerMainLayout.getLayoutParams();
        upLayerLayoutParams.width = mScreenWidth;
        mUpperLayerMainLayout.setLayoutParams(upLayerLayoutParams);

        // Calendar control and logo are swapped by the listener set in onResume.
        mCalendarControlView = (CalendarControlView)findViewById(R.id.calendar_control_view);
        mTopLogoImageView = (ImageView) findViewById(R.id.top_logo_imageview);

        mTopLayerTitleBarMaskLayer = (TextView) findViewById(R.id.drawer_slider_view_layout_upper_layer_title_bar_mask_layer);
        mAnalogClockIntroduceTextView = (TextView) findViewById(R.id.widget_analog_clock_introduce_textview);
    }

    @Override
    public void onBackPressed() {
        // Priority order: the add-clock overlay, then an in-progress slide, then an open side
        // panel, then the double-press exit.
        if (mRightButtonClickActionLayout.getVisibility() == View.VISIBLE) {
            mRightButtonClickActionLayout.setVisibility(View.GONE);
            mRightButtonClickActionGrayBackground.setVisibility(View.GONE);
        } else {

            // While a slide is running, this press changes no panel.
            if (isScrolling) {
                // 正在滚动动画，等待动画时长
                try {
                    Thread.sleep(MAX_ANIMATION_DURATION);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (mIsLeftScreenDisplayed) {
                    // The my-clocks view handles back itself when it reports isNeedBack; otherwise
                    // the left panel closes.
                    if (mMyClocksView != null && mMyClocksView.isNeedBack()) {
                        // 我的闹钟界面需要自行处理返回时，优先交给我的闹钟界面
                        mMyClocksView.onBackPressed();
                    } else {
                        startLeftRightAnimation(false, true);
                    }
                } else if (mIsRightScreenDisplayed) { // 滚动到主界面

                    // Slides the settings panel shut and returns to the main screen.
                    startLeftRightAnimation(true, false);
                } else {

                    // 在间隔时间内再次点击返回键才退出.
                    if (mExitTime == null || ClockTimeUtils.getTimeSpan(ClockDateTime.now(), mExitTime) > MAX_EXIT_TIME) {
                        // 弹出Toast.
                        mExitTime = new ClockDateTime();
                        // First press, or a press more than MAX_EXIT_TIME after the last recorded
                        // one, only records the time and shows the exit toast.
                        showToast(getString(R.string.main_alert_exit_message));
                    } else {
                        // Second press within the interval closes the activity.
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void processConfirmDialogRightButton() {
        // After the base class handles the dialog button, all UI registered with UIHandler is
        // finished from a new thread.
        super.processConfirmDialogRightButton();
        new Thread() {
            @Override
            public void run() {
                UIHandler.getInstance().finishAllUI();
            }
        }.start();
    }

    /**
     * 添加新的闹钟.
     * 
     * @param v View
     */
    public void gotoAddScreen(View v) {
        // Toggles the add-clock overlay; a call while it is visible hides it.
        if (mRightButtonClickActionLayout.getVisibility() != View.VISIBLE) {
            // Records the add-clock start event only when the overlay opens.
            ClockEventManager.getInstatnce().EventAddClockStart();
            mRightButtonClickActionGrayBackground.setVisibility(View.VISIBLE);
            // Tapping the dim background or the action layout closes both layers.
            mRightButtonClickActionGrayBackground.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mRightButtonClickActionGrayBackground.setVisibility(View.GONE);
                    mRightButtonClickActionLayout.setVisibility(View.GONE);
                }
            });

            mRightButtonClickActionLayout.setVisibility(View.VISIBLE);
            mRightButtonClickActionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mRightButtonClickActionGrayBackground.setVisibility(View.GONE);
                    mRightButtonClickActionLayout.setVisibility(View.GONE);
                }
            });
        } else {
            // Second call closes the overlay without recording an event.
            mRightButtonClickActionGrayBackground.setVisibility(View.GONE);
            mRightButtonClickActionLayout.setVisibility(View.GONE);
        }
    }

    @TargetApi(11)
    @Override
    protected void onResume() {
        // Refreshes the status-bar notification on every resume, as onStop and onDestroy also do.
        super.onResume();

        // 刷新并且显示闹钟状态栏信息.
        NotificationUtils.refreshNotification();

        // The main view is built on the first resume only, so later resumes keep its state and
        // just forward onResume.
        if (mMainScreenContentView == null) {
            mMainScreenContentView = new MainScreenView(this);
            // The listener ties main-view calendar events to the top bar: show hides the logo and
            // opens the calendar at the chosen day, hidden reverses that, and next and pre step
            // the calendar.
            mMainScreenContentView.setCalendarListener(new MainScreenView.CalendarListener() {
                
                @Override
                public void show(Date selectedDay){
                    mTopLogoImageView.setVisibility(View.GONE);
                    mCalendarControlView.setVisibility(View.VISIBLE);
                    mCalendarControlView.refresh(selectedDay);
                }
                
                @Override
                public void hidden() {
                    mCalendarControlView.setVisibility(View.GONE);
                    mTopLogoImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void next() {
                    mCalendarControlView.next();
                }

                @Override
                public void pre() {
                    mCalendarControlView.pre();
                }
            });
            // 日历和选中日历的监听
            mCalendarControlView.setCalendarControlListener(mMainScreenContentView.CalendarControlListener);  
            
            // Replaces anything in the middle layer with the new main view.
            mMiddleLayerLayout.removeAllViews();
            mMiddleLayerLayout.addView(mMainScreenContentView);
        } else {
            mMainScreenContentView.onResume();
        }

        // 我的闹钟界面刷新
        if (mMyClocksView != null) {
            // Refreshes the my-clocks view on every resume, whether or not it is visible.
            mMyClocksView.onResume();
        }

        // 是否需要默认打开我的闹钟.
        if (mIsDefaultDisplayMyClockScreen) {
            // The open is posted with a 50 ms delay, so it runs after this resume has returned.
            Handler mWaitHandler = new Handler();

            mWaitHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The snapshot must come first so the image stands in for the main view once
                    // the layer is moved.
                    prepareScrollImage();
                    // Loads the my-clocks view and marks the main screen as not displayed.
                    setOpenUnderLeftView();
                    isLeftButtonClicked = true;

                    // 滚动偏移.
                    RelativeLayout.LayoutParams upperLayerLayoutParams = (RelativeLayout.LayoutParams) mUpperLayerLayout.getLayoutParams();
                    // Jumps straight to the state an opening animation would end in: leftMargin at
                    // mMaxScrollWidth and rightMargin at its negative.
                    mIsLeftScreenDisplayed = true;
                    upperLayerLayoutParams.leftMargin = mMaxScrollWidth;
                    upperLayerLayoutParams.rightMargin = -mMaxScrollWidth;
                    // 设置宽高.
                    upperLayerLayoutParams.width = mScreenWidth;
                    // Width and height are set explicitly so the moved layer keeps full screen
                    // size.
                    upperLayerLayoutParams.height = ZalveDorApp.getScreenHeight();
                    mUpperLayerLayout.setLayoutParams(upperLayerLayoutParams);

                    // One-shot request; cleared so the next resume leaves the drawer as it is.
                    mIsDefaultDisplayMyClockScreen = false;
                }
            }, 50);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Forwards the pause to the main view.
        mMainScreenContentView.onPause();
    }

    @Override
    protected void onStop() {
        // 刷新并且显示闹钟状态栏信息.
        NotificationUtils.refreshNotification();
        // The notification is refreshed before the base class stops the activity.
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // 释放主界面Handler.
        MainScreenUIHandler.getInstance().registerMainScreenHandler(null);
        // The handler is unregistered first and then dropped, so MainScreenUIHandler no longer
        // holds this activity's handler.
        mRefershScreenHandler = null;

        // 刷新并且显示闹钟状态栏信息.
        NotificationUtils.refreshNotification();

        // Called after cleanup, as the last step of onDestroy.
        super.onDestroy();
    }

    /**
     * 刷新主界面闹钟列表.
     */
    public void refreshMainscreenClocksList() {
        // These three methods delegate to the main view and are called from the handler.
        mMainScreenContentView.refreshClocksListView();
    }

    /**
     * 刷新主界面天气数据.
     */
    public void refreshMainscreenWeather() {
        mMainScreenContentView.refreshMainscreenWeather();
    }

    /**
     * 滚动到指定闹钟位置.
     */
    public void scrollListToPostion(int postion) {
        mMainScreenContentView.scrollListToPosition(postion);
    }

    /**
     * 是否显示或隐藏顶层标题栏的遮罩层.
     * 
     * @param isDisplayMaskLayer boolean
     */
    public void displayTopLayerTitleBarMaskLayer(boolean isDisplayMaskLayer) {
        // The mask and the analog clock intro text always change visibility together.
        if (isDisplayMaskLayer) {
            mTopLayerTitleBarMaskLayer.setVisibility(View.VISIBLE);
            mAnalogClockIntroduceTextView.setVisibility(View.VISIBLE);

        } else {
            mTopLayerTitleBarMaskLayer.setVisibility(View.GONE);
            mAnalogClockIntroduceTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置左侧我的闹钟界面.
     */
    private void setOpenUnderLeftView() {
        // Clearing this flag stops later touch events in the same drag from switching sides.
        isMainScreenDisplayed = false;

        // 更新我的闹钟界面.
        if (!isMyClocksScreenDisplaying) {
            // When settings was showing, restores the my-clocks view with the side inset and
            // screen width; an existing MyClocksView is reused.
            RelativeLayout.LayoutParams underLayerLayoutParams = (RelativeLayout.LayoutParams) mUnderLayerLayout.getLayoutParams();
            underLayerLayoutParams.leftMargin = mMarginForSide;
            underLayerLayoutParams.width = mScreenWidth;
            if (mMyClocksView == null) {
                mMyClocksView = new MyClocksView(this);
            }

            mUnderLayerLayout.removeAllViews();
            mUnderLayerLayout.addView(mMyClocksView);

            isMyClocksScreenDisplaying = true;
        } else {
            // Already showing my clocks, so it is only refreshed for the open.
            mMyClocksView.refreshUnderLayerAfterOpen();
        }
    }

    /**
     * 设置右侧设置界面.
     */
    private void setOpenUnderRightView() {
        // Clearing this flag stops later touch events from switching sides.
        isMainScreenDisplayed = false;
        // 更新设置界面.
        if (isMyClocksScreenDisplaying) {
            // Settings starts after the visible strip, e.g. 60 + 15 = 75 px from the left, with a
            // right inset of mMarginForSide.
            RelativeLayout.LayoutParams underLayerLayoutParams = (RelativeLayout.LayoutParams) mUnderLayerLayout.getLayoutParams();
            underLayerLayoutParams.rightMargin = 0;
            underLayerLayoutParams.leftMargin = mMaxPanelWidth + mMarginForSide;
            underLayerLayoutParams.rightMargin = mMarginForSide;
            underLayerLayoutParams.width = mScreenWidth;

            // A new SettingsView is built on each switch from my clocks.
            SettingsView settingsView = new SettingsView(this);
            mUnderLayerLayout.removeAllViews();
            mUnderLayerLayout.addView(settingsView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            // Tells setOpenUnderLeftView that the my-clocks view must be put back.
            isMyClocksScreenDisplaying = false;
        }
    }

    /**
     * 截取主界面图片，滚动时用ImageView显示截图代替主界面.
     */
    public void prepareScrollImage() {
        // Recycles the previous snapshot before taking a new one.
        if (mMainScreenBitMap != null && !mMainScreenBitMap.isRecycled()) {
            mMainScreenBitMap.recycle();
            mMainScreenBitMap = null;
        }

        try {
            // 获取预览图缓存.
            mMainScreenBitMap = mMainScreenContentView.getDrawCacheBitmap();
            // The drawing cache is turned off right after capture.
            mMainScreenContentView.setDrawingCacheEnabled(false);

            // The snapshot is shown as the background of the image in the sliding layer.
            Drawable drawable = new BitmapDrawable(ZalveDorApp.getContext().getResources(), mMainScreenBitMap);
            mUpperLayerMainImageView.setBackgroundDrawable(drawable);

            // The image gets the drawer touch listener, so dragging the snapshot also moves the
            // drawer.
            mUpperLayerMainImageView.setOnTouchListener(mDrawerOnTouchListener);
            mUpperLayerMainImageView.setVisibility(View.VISIBLE);
            // The live main view is hidden while the image stands in for it.
            mMiddleLayerLayout.setVisibility(View.GONE);

        } catch (Exception e) {
            // Any failure is only logged; views keep the visibility they had reached.
            e.printStackTrace();
            Log.w(LOG_TAG, e.toString());
        }
    }

    /**
     * 回到主界面后，重新显示中间视图并释放截图.
     */
    @SuppressWarnings("deprecation")
    private void setFinishOpenMainScreen() {
        // 重置对应的标识.重新开启截图滚动.
        mIsFinishPrepareScrollImage = false;

        if (mHackBorderAnimation) {
        }

        // The swap back is posted with a 1 ms delay instead of done inline.
        Handler mWaitHandler = new Handler();

        mWaitHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 重新显示中间视图，隐藏滚动图片.
                mMiddleLayerLayout.setVisibility(View.VISIBLE);
                // Shows the live main view again and hides the snapshot.
                mUpperLayerMainImageView.setVisibility(View.GONE);

                // Frees the snapshot once it is no longer displayed.
                if (mMainScreenBitMap != null && !mMainScreenBitMap.isRecycled()) {
                    mMainScreenBitMap.recycle();
                    mMainScreenBitMap = null;
                }
                // 恢复默认表示.
                mHackBorderAnimation = false;
            }
        }, 1);
    }

    /**
     * 滚动布局.
     */
    class DrawerOnGestureListener implements GestureDetector.OnGestureListener {
        /**
         * Resets per-gesture state; returning true lets the detector deliver the rest of the
         * gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            Log.v(LOG_TAG, "onDown");
            mScrollX = 0;
            isScrolling = false;
            mScrollTimes = 0;
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.v(LOG_TAG, "onShowPress");
        }

        /**
         * A tap toggles the targeted panel based on its current margin. With mMaxScrollWidth 420,
         * a left margin of 420 closes the my-clocks panel, while 0 opens it.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.v(LOG_TAG, "onSingleTapUp");
            // Records that this slide was started by a tap.
            mHackBorderAnimation = true;
            // 获取左边距
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mUpperLayerLayout.getLayoutParams();

            if (isLeftButtonClicked) {
                // 我的闹钟界面已完全打开，则返回主界面
                if (lp.leftMargin >= mMaxScrollWidth) {
                    startLeftRightAnimation(false, true);
                }
                else if (lp.leftMargin >= 0) {
                    // 滚动到我的闹钟界面.
                    startLeftRightAnimation(true, true);
                }
            } else {
                // 设置界面已完全打开，则返回主界面
                if (lp.rightMargin >= mMaxScrollWidth) {
                    startLeftRightAnimation(true, false);
                }
                else if (lp.rightMargin >= 0) {
                    // 滚动到设置界面.
                    startLeftRightAnimation(false, false);
                }
            }

            // A tap never leaves the drag flag set.
            isScrolling = false;
            return true;
        }

        /**
         * GestureDetector reports distanceX as the previous x minus the current x, so it is
         * positive when the finger moves left.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.v(LOG_TAG, "onScroll");
            // Counts scroll events and marks the gesture as a drag for the ACTION_UP check.
            mScrollTimes++;
            isScrolling = true;

            RelativeLayout.LayoutParams upperLayerLayoutParams = (RelativeLayout.LayoutParams) mUpperLayerLayout.getLayoutParams();

            // Left panel: leftMargin -= distanceX. A finger moving right 30 px gives distanceX =
            // -30, so leftMargin goes from 0 to 30 and rightMargin from 0 to -30.
            if (isLeftButtonClicked) {
                // 增加滚动偏移
                mScrollX += distanceX;

                // 向右侧滚动为负
                upperLayerLayoutParams.rightMargin += (int) distanceX;

                upperLayerLayoutParams.leftMargin -= (int) distanceX;

                // 滚动极限为0
                if (upperLayerLayoutParams.leftMargin <= 0) {
                    // The lower clamp keeps the layer from moving past its closed position.
                    upperLayerLayoutParams.leftMargin = 0;
                    upperLayerLayoutParams.rightMargin = 0;
                }

                // 已经滚动到最大范围，则不允许继续滚动.
                if (upperLayerLayoutParams.leftMargin >= mMaxScrollWidth) {
                    // The upper clamp holds the layer at fully open, with both margins kept as
                    // negatives of each other.
                    upperLayerLayoutParams.leftMargin = mMaxScrollWidth;
                    upperLayerLayoutParams.rightMargin = -mMaxScrollWidth;
                }
            } else {
                // 增加滚动偏移
                mScrollX += -distanceX;

                // 向左侧滚动为负
                upperLayerLayoutParams.rightMargin -= (int) -distanceX;

                // Right panel: a finger moving left 30 px (distanceX = 30) raises rightMargin by
                // 30 and lowers leftMargin by 30, clamped to [0, mMaxScrollWidth].
                upperLayerLayoutParams.leftMargin += (int) -distanceX;

                // 滚动极限为0
                if (upperLayerLayoutParams.rightMargin <= 0) {
                    upperLayerLayoutParams.rightMargin = 0;
                    upperLayerLayoutParams.leftMargin = 0;
                }

                // 已经滚动到最大范围，则不允许继续滚动.
                if (upperLayerLayoutParams.rightMargin >= mMaxScrollWidth) {
                    upperLayerLayoutParams.rightMargin = mMaxScrollWidth;
                    upperLayerLayoutParams.leftMargin = -mMaxScrollWidth;
                }

            }

            // Applies the new margins so the layer follows the finger.
            mUpperLayerLayout.setLayoutParams(upperLayerLayoutParams);
            // Returning false leaves snapping to ACTION_UP in DrawerOnTouchListener.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.v(LOG_TAG, "onLongPress");
        }

        /**
         * Flings do not snap the layer; release is handled on ACTION_UP instead.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.v(LOG_TAG, "onFling");
            return false;
        }
    }

    /**
     * Touch滚动渲染.
     */
    class DrawerOnTouchListener implements View.OnTouchListener {
        public DrawerOnTouchListener() {
        }

        /**
         * Every event ensures a snapshot, picks a side while the main screen shows, snaps on a
         * drag release, and then goes to the GestureDetector.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.v(LOG_TAG, "onTouch");

            // The flag stays set until setFinishOpenMainScreen, so a drag takes one snapshot, not
            // one per event.
            if (!mIsFinishPrepareScrollImage) {
                // 为滚动准备截屏图片
                prepareScrollImage();
                mIsFinishPrepareScrollImage = true;
            }

            // If the snapshot is missing or recycled, another capture is attempted.
            if ((mMainScreenBitMap != null) && !mMainScreenBitMap.isRecycled()) {
                // 显示滚动图片，隐藏中间视图
                mUpperLayerMainImageView.setVisibility(View.VISIBLE);
                mMiddleLayerLayout.setVisibility(View.GONE);
            } else {
                // 为滚动准备截屏图片
                prepareScrollImage();
            }

            // Only the first event while the main screen shows picks a side, since both
            // setOpenUnder methods clear isMainScreenDisplayed. On a 480 px screen, x below 240
            // opens the left panel.
            if (isMainScreenDisplayed) {

                // 根据触摸位置选择打开左侧或右侧界面.
                float rawX = event.getRawX();
                if (rawX < mScreenWidth / 2) {
                    setOpenUnderLeftView();
                    isLeftButtonClicked = true;
                } else {
                    setOpenUnderRightView();
                    isLeftButtonClicked = false;
                }
            }

            // The snap runs before the detector sees this ACTION_UP, and only after a drag; taps
            // are left to onSingleTapUp.
            if (event.getAction() == MotionEvent.ACTION_UP && isScrolling) {
                RelativeLayout.LayoutParams upperLayerLayoutParams = (RelativeLayout.LayoutParams) mUpperLayerLayout.getLayoutParams();
                // 左侧我的闹钟界面
                if (isLeftButtonClicked) {
                    // Records an analytics event for the left sliding menu on each drag release on
                    // this side.
                    ClockEventManager.getInstatnce().EventOpenLeftSlidingMenu();
                    // 小于一半的滚动距离时，恢复到主界面
                    if (upperLayerLayoutParams.leftMargin < mMaxScrollWidth >> 1 && (upperLayerLayoutParams.leftMargin != 0 || mIsLeftScreenDisplayed || mScrollTimes > 1)) {
                        startLeftRightAnimation(false, true);
                    } else {
                        // 滚动到我的闹钟界面
                        startLeftRightAnimation(true, true);
                    }
                } // 右侧设置界面
                else {

                    // 小于一半的滚动距离时，恢复到主界面
                    if (upperLayerLayoutParams.rightMargin < mMaxScrollWidth >> 1 && (upperLayerLayoutParams.rightMargin != 0 || mIsRightScreenDisplayed || mScrollTimes > 1)) {
                        // Same rule on the settings side, using rightMargin and
                        // mIsRightScreenDisplayed.
                        startLeftRightAnimation(true, false);
                    } else {
                        // 滚动到设置界面
                        startLeftRightAnimation(false, false);
                    }
                }

            }

            // Cancelled gestures are only logged before being passed on.
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                Log.v(LOG_TAG, "MotionEvent.ACTION_CANCEL");
            }
            // 手势服务生效
            return mGestureDetector.onTouchEvent(event);
        }

    }

    /**
     * 左右滚动动画.
     * 
     * @param isFromLeftToRight boolean, true向右滚动; false：向左滚动.
     * @param isLeftButtonClicked boolean, true左侧我的闹钟界面; false：右侧设置界面.
     */
    private void startLeftRightAnimation(final boolean isFromLeftToRight, final boolean isLeftButtonClicked) {

        // Counts a my-clocks button event only when opening the left panel from not open.
        if (isFromLeftToRight && isLeftButtonClicked && !mIsLeftScreenDisplayed) {
            ClockEventManager.getInstatnce().UMengEventClickMyClockButton();
        }

        // Counts a settings button event only when opening the right panel while it is not already
        // open.
        if (!(isFromLeftToRight || isLeftButtonClicked || mIsRightScreenDisplayed)) {
            ClockEventManager.getInstatnce().UMengEventClickSettingButton();
        }

        AnimationSet animationSet = new AnimationSet(true);

        // The distance is measured from the layer's current left, so a partly dragged layer only
        // travels the rest of the way.
        int scrollDistance = 0;

        // With mMaxScrollWidth 420 and the left at 150, opening left moves 270 and closing moves
        // -150; with the left at -100, closing right moves 100 and opening right moves -320.
        if (isLeftButtonClicked) {
            // 从左侧按钮切换
            if (isFromLeftToRight) {
                // 向右侧滚动至完全显示距离
                scrollDistance = mMaxScrollWidth - mUpperLayerLayout.getLeft();
            } else {
                // 向左侧滑动至初始位置距离
                scrollDistance = -mUpperLayerLayout.getLeft();
            }
        } else { // 从右侧按钮切换

            // Closing the right panel moves the layer back by its current offset.
            if (isFromLeftToRight) {
                // 从右侧按钮切换回主界面
                scrollDistance = -mUpperLayerLayout.getLeft();
            } else {
                // 向左侧滚动至完全显示设置界面
                scrollDistance = -mMaxScrollWidth - mUpperLayerLayout.getLeft();
            }
        }
        // 水平平移动画.
        TranslateAnimation translatebutton = new TranslateAnimation(
                                                            Animation.ABSOLUTE,     0f,
                                                            Animation.ABSOLUTE,     scrollDistance,
                                                            Animation.ABSOLUTE,     0f,
                                                            Animation.ABSOLUTE,     0f);
        // 动画时长与剩余滚动距离成比例
        int duration = Math.abs(scrollDistance) * MAX_ANIMATION_DURATION / mMaxScrollWidth;
        // Duration scales with the remaining distance, e.g. 270 * 200 / 420 = 128 ms after integer
        // division.
        translatebutton.setDuration(duration);
        // Uses the quintic ease-out curve, so the slide slows sharply near its end.
        translatebutton.setInterpolator(sInterpolator);
        // On end, the final margins are written and the translation is cleared, so the layout
        // alone holds the new position.
        translatebutton.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Margins are read at the end, after any changes made by scrolling during the
                // slide.
                RelativeLayout.LayoutParams upperLayerLayoutParams = (RelativeLayout.LayoutParams) mUpperLayerLayout.getLayoutParams();
                if (isLeftButtonClicked) {
                    if (isFromLeftToRight) {
                        // 滚动结束,停留在我的闹钟界面
                        mIsLeftScreenDisplayed = true;
                        // Fully open at mMaxScrollWidth, the same state the default open in
                        // onResume sets.
                        upperLayerLayoutParams.leftMargin = mMaxScrollWidth;
                        mUpperLayerLayout.setLayoutParams(upperLayerLayoutParams);

                    } else {
                        // 滚动结束,回到主界面
                        mIsLeftScreenDisplayed = false;
                        isMainScreenDisplayed = true;
                        upperLayerLayoutParams.leftMargin = 0;
                        mUpperLayerLayout.setLayoutParams(upperLayerLayoutParams);

                        // Back on the main screen, so the live main view returns and the snapshot
                        // is freed.
                        setFinishOpenMainScreen();

                    }

                    // 加一个设置,以与之后的滚动恢复到对应的相同的参数
                    upperLayerLayoutParams.rightMargin = -upperLayerLayoutParams.leftMargin;

                } else {

                    // Closing the settings panel mirrors closing the left one.
                    if (isFromLeftToRight) {
                        // 滚动结束,回到主界面
                        mIsRightScreenDisplayed = false;
                        isMainScreenDisplayed = true;
                        upperLayerLayoutParams.rightMargin = 0;
                        mUpperLayerLayout.setLayoutParams(upperLayerLayoutParams);

                        setFinishOpenMainScreen();

                    } else {
                        // 滚动结束，停留在设置界面
                        mIsRightScreenDisplayed = true;
                        // Fully open settings position; leftMargin is then mirrored below.
                        upperLayerLayoutParams.rightMargin = mMaxScrollWidth;
                        mUpperLayerLayout.setLayoutParams(upperLayerLayoutParams);
                    }

                    // 加一个设置,以与之后的滚动恢复到对应的相同的参数
                    upperLayerLayoutParams.leftMargin = -upperLayerLayoutParams.rightMargin;
                }

                // Clearing the flag lets back presses and taps act again.
                isScrolling = false;
                // Removes the filled-after translation now that the margins hold the position.
                mUpperLayerLayout.clearAnimation();
            }
        });

        // 不重复播放
        translatebutton.setRepeatCount(0);
        // 设置repeat模式以重启的形式
        translatebutton.setRepeatMode(Animation.RESTART);
        // 设置动画结束后保持动画结束时的状态
        translatebutton.setFillAfter(true);
        // With fill after set, the end offset is kept until onAnimationEnd clears it.
        translatebutton.setFillBefore(false);
        // animationSet加入动画
        animationSet.addAnimation(translatebutton);

        // Runs through an AnimationSet that shares the interpolator with its children.
        mUpperLayerLayout.startAnimation(animationSet);
    }

    /**
     * 上下滚动动画.
     * 
     * @param isScrollIn boolean, true滚动进入; false：滚动到外部.
     */
    public void startTopBottomAnimation(boolean isScrollIn) {
        // 顶部滚动动画.
        startTopLayoutAnimation(isScrollIn);

        // 主界面添加闹钟视图滚动动画.
        mMainScreenContentView.startAddClockViewAnimation(isScrollIn);
    }

    /**
     * 上下滚动动画.
     * 
     * @param isScrollIn boolean, true滚动进入; false：滚动到外部.
     */
    private void startTopLayoutAnimation(boolean isScrollIn) {
        // Moves the top bar vertically by its own height over 500 ms; a call that would not change
        // visibility returns early.
        AnimationSet animationSet = new AnimationSet(true);

        // Slide distance equals the bar's current height.
        int scrollDistance = mUpperLayerTopLayout.getHeight();

        TranslateAnimation translatebutton = null;
        // Scrolling in is skipped when the bar is already visible; it moves from -height to 0.
        if (isScrollIn) {
            if (mUpperLayerTopLayout.getVisibility() == View.VISIBLE) {
                return;
            }

            translatebutton = new TranslateAnimation(
                                                    Animation.ABSOLUTE,     0f,
                                                    Animation.ABSOLUTE,     0f,
                                                    Animation.ABSOLUTE,     -scrollDistance,
                                                    Animation.ABSOLUTE,     0);
        } else {
            // Scrolling out is skipped when the bar is already gone; it moves from 0 to -height.
            if (mUpperLayerTopLayout.getVisibility() == View.GONE) {
                return;
            }

            // 初始化动画工具.
            translatebutton = new TranslateAnimation(
                                                    Animation.ABSOLUTE,     0f,
                                                    Animation.ABSOLUTE,     0f,
                                                    Animation.ABSOLUTE,     0,
                                                    Animation.ABSOLUTE,     -scrollDistance);
        }

        // At start the bar is set GONE; at end it becomes VISIBLE for scroll in or stays GONE for
        // scroll out.
        translatebutton.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mUpperLayerTopLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isScrollIn) {
                    mUpperLayerTopLayout.setVisibility(View.VISIBLE);
                    mUpperLayerTopLayout.clearAnimation();
                } else {
                    mUpperLayerTopLayout.setVisibility(View.GONE);
                    mUpperLayerTopLayout.clearAnimation();
                }
                mUpperLayerTopLayout.clearAnimation();
            }
        });

        // 设置执行的时间.
        translatebutton.setDuration(500);
        // 不重复播放
        translatebutton.setRepeatCount(0);
        // 设置repeat模式以重启的形式
        translatebutton.setRepeatMode(Animation.RESTART);
        // 动画结束后不保持结束时的状态
        translatebutton.setFillAfter(false);
        // Neither fill flag is set, so after the animation only the visibility set at its end
        // applies.
        translatebutton.setFillBefore(false);
        // animationSet加入动画
        animationSet.addAnimation(translatebutton);
        // Starts the animation on the top bar itself.
        mUpperLayerTopLayout.startAnimation(animationSet);
    }

    // 未手动选择城市时，获取当前位置的地址
    public void getAddressPosition() {

        // Reads the stored current city from the local database.
        CityInfo cityInfo = CurrentCityDbUtils.getInstance(ZalveDorApp.getContext()).getCityInfo();

        // 如果是手动设置则忽略
        if (cityInfo == null || !cityInfo.isManualSelected()) {
            Log.v(LOG_TAG, "没有缓存的地址，开始获取地址.");
            // Starts a location lookup when no city is stored or it was not chosen by hand.
            LocationBaiduUtils.getAddress();
        }
    }
}
