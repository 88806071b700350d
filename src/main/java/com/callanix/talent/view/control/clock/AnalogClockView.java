/*
 * Draws an analog clock whose hour, minute and second hands and their shadows turn around a shared
 * centre, shows today's cached weather, and lets the user drag an add-alarm button around the dial
 * to pick a time. Each refresh call reads the current time and rotates only the hands whose angle
 * changed. A touch on the static button, including touches the list view forwards to it, enters
 * drag mode on DOWN and turns the finger angle into an hour and minute on MOVE through
 * getHourMinute. On UP it opens the add/edit screen with that time and restores the normal
 * display. getHourMinute keeps mPreHour and the digital AM/PM label as shared state, so its result
 * depends on the calls before it. AddClockThread inserts one clock into a default group off the UI
 * thread and then refreshes the main list.
 */
package com.callanix.talent.view.control.clock;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockGroup;
import com.callanix.talent.clock.worker.WeatherWorker;
import com.callanix.talent.common.database.ClockGroupDbUtils;
import com.callanix.talent.common.database.CurrentCityDbUtils;
import com.callanix.talent.common.database.MainScreenHelpDbUtils;
import com.callanix.talent.common.database.WeatherDbUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.entity.CityInfo;
import com.callanix.talent.common.entity.WeatherOneDay;
import com.callanix.talent.common.utils.DensityUtils;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.PinyinUtil;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.main.ZalveDorMainActivity;
import com.callanix.talent.view.main.MainScreenHelp;
import com.callanix.talent.view.main.MainScreenUIHandler;
import com.callanix.talent.view.main.MainScreenView;
import com.callanix.talent.view.main.SelectCityActivity;
import com.zalvedor.R;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 主屏幕上的表盘指针View，带指针阴影和天气显示
 * <p/>
 * 拖动添加闹钟按钮可以选择时间并新建闹钟。
 */
public class AnalogClockView extends RelativeLayout {
	/**
     * 日志标记
     */
	public static final String LOG_TAG = "AnalogClockView";
	
	/**
	 * Its touch dispatch is forwarded to the static add button, and its isScrollEnabled flag is
	 * cleared while dragging and set again on release.
	 */
	private StickyListHeadersListView stickyListHeadersListView;
	
	
    
    /**
     * 指针的旋转中心坐标
     */
    private int mRotateCenterX, mRotateCenterY;
    /**
     * Shown in normal mode and hidden while dragging; on ACTION_DOWN its text is copied into the
     * digital AM/PM label.
     */
    private TextView mAmPmView;
    /**
     * Its on-screen centre is the pivot for the drag angle, and after layout its top plus half its
     * height becomes the hands' rotation centre Y.
     */
    private ImageView mCenterView;
    private HandImageView mHourView;
    private HandImageView mMinView;
    private HandImageView mSecView;
    /**
     * Shadow hands are turned by setHandShadow to a slightly offset angle rather than the hand's
     * own angle.
     */
    private HandImageView mHourShadowView;
    private HandImageView mMinShadowView;
    private HandImageView mSecShadowView;
    private RelativeLayout mLayout;
    
    /**
     * 小时指针、分钟指针的阴影角度，最大与最小都是对称的
     */
    public static final int MAX_SHADOW_ANGLE = 5;
    
    
    /**
     * inflate attaches the layout to this view and returns this view, so lookups through mView
     * search the inflated children.
     */
    private View mView;
    
    
    /**
     * 天气同步
     */
    private LinearLayout	mWeatherLayout;
    private TextView		mWeatherCityTextView;
    private TextView		mWeatherTemperatureTextView;
    private ImageView		mWeatherIconImageView;
    
    
    /**
     * 添加闹钟按钮
     */
    private HandImageView mDigitalAdjustButton;
    /**
     * 添加闹钟按钮静态
     */
    private ImageView mDigitalAdjustButtonStatic;
    /**
     * 添加闹钟按钮静态卡通图片
     */
    private ImageView mDigitalAdjustButtonIntroduce;
    /**
     * 玻璃背景图片
     */
    private ImageView mDigitalBackgroundImageView;
    private ImageView mDigitalGrayBackgroundImageView;
    /**
     * Finger angle in degrees, clockwise from 12 o'clock, in the range 0 up to just below 360;
     * written on ACTION_MOVE and read on ACTION_UP, so an UP with no MOVE uses the previous drag's
     * value (0 at first, which getHourMinute turns into minute 5).
     */
    private double mAdjutTimeButtonDegrees;
    /**
     * 添加闹钟按钮的触摸监听
     */
    private View.OnTouchListener mHandImageViewTouchListener;
    
    
    
    /**
     * On ACTION_DOWN these show the current local time; on ACTION_MOVE they show the dragged time.
     */
    private TextView mDigitalHourTextView;
    private TextView mDigitalMinuteTextView;
    private TextView mDigitalAmPmTextView;
    
    /**
     * 主屏幕
     */
    private MainScreenView	mMainScreenView;
    
    /**
     * Used to start the add/edit activity when the drag is released.
     */
    private ZalveDorMainActivity mZalveDorMainActivity;
    
    

    /**
     * refresh compares new angles with these to skip rotating hands that have not moved; both
     * start at 0.
     */
    private int lastSecAngle;
    private int lastMinAngle;
    
    /**
     * 是否还没有启动过获取天气的线程
     */
    private boolean				mDidnotRetrieveWeatherWork = true;
    
    
    
    /**
     * The context comes from mainScreenView, and initView dereferences all three arguments, so
     * none may be null.
     */
    public AnalogClockView(ZalveDorMainActivity zalveDorMainActivity, MainScreenView mainScreenView, StickyListHeadersListView stickyListHeadersListView) {
        super(mainScreenView.getContext());
        mMainScreenView = mainScreenView;
        mZalveDorMainActivity = zalveDorMainActivity;
        this.stickyListHeadersListView = stickyListHeadersListView;
        initView(mainScreenView.getContext());
    }

    /**
     * Hides only the inner clock layout, not this view.
     */
    public void hidden() {
    	mLayout.setVisibility(View.GONE);
	}
    
    public void show() {
    	mLayout.setVisibility(View.VISIBLE);
	}
    
    /**
     * Steps run in this order: find child views, apply the help flag, set the rotation centre,
     * install touch handling, draw the hands once, then show weather.
     */
    private void initView(final Context context) {
    	
    	if(mView == null) {
    		mView = LayoutInflater.from(context).inflate(R.layout.widget_analog_clock, this);
    	}
    	mLayout = (RelativeLayout) mView.findViewById(R.id.analog_clock_layout);
        mAmPmView = (TextView) mView.findViewById(R.id.widget_analog_clock_am_pm);
        mCenterView = (ImageView) mView.findViewById(R.id.center);
        mHourView = (HandImageView) mView.findViewById(R.id.hour);
        mMinView = (HandImageView) mView.findViewById(R.id.min);
        mSecView = (HandImageView) mView.findViewById(R.id.sec);
        mHourShadowView = (HandImageView) mView.findViewById(R.id.hour_shadow);
        mMinShadowView = (HandImageView) mView.findViewById(R.id.min_shadow);
        mSecShadowView = (HandImageView) mView.findViewById(R.id.sec_shadow);
        
        
        /**
         * 天气同步
         */
        mWeatherLayout =  (LinearLayout) mView.findViewById(R.id.widget_analog_clock_weather_layout);
        mWeatherCityTextView =  (TextView) mView.findViewById(R.id.widget_analog_clock_weather_city);
        mWeatherTemperatureTextView =  (TextView) mView.findViewById(R.id.widget_analog_clock_weather_temperature);
        mWeatherIconImageView =  (ImageView) mView.findViewById(R.id.widget_analog_clock_weather_icon);
        
        
        /**
         * 添加闹钟按钮
         */
        mDigitalAdjustButton =  (HandImageView) mView.findViewById(R.id.adjust_time_button);
        mDigitalAdjustButtonStatic =  (ImageView) mView.findViewById(R.id.adjust_time_button_static);
        mDigitalAdjustButtonIntroduce =  (ImageView) mView.findViewById(R.id.adjust_time_button_introduce_imageview);
        /**
         * add main help
         */
        MainScreenHelp mainScreenHelp = MainScreenHelpDbUtils.getInstance(getContext()).getMainScreenHelp();
        // With no help record yet, one is stored with all four flags false and the intro image is
        // shown; afterwards it stays visible until the intro-clicked flag is true.
        if(mainScreenHelp == null) {
        	mainScreenHelp = new MainScreenHelp(ZalveDorApp.getAppVersion(), false, false, false, false);
        	MainScreenHelpDbUtils.getInstance(getContext()).addMainScreenHelp(mainScreenHelp);

        	mDigitalAdjustButtonIntroduce.setVisibility(View.VISIBLE);
        } else if(!mainScreenHelp.isAnalogClockIntroduceClicked()){
        	mDigitalAdjustButtonIntroduce.setVisibility(View.VISIBLE);
        }else {
            mDigitalAdjustButtonIntroduce.setVisibility(View.GONE);
        }
        
        mDigitalBackgroundImageView = (ImageView) mView.findViewById(R.id.widget_analog_clock_digital_background);
        mDigitalGrayBackgroundImageView = (ImageView) mView.findViewById(R.id.widget_analog_clock_gray_background);
        
        mDigitalHourTextView = (TextView) mView.findViewById(R.id.widget_analog_clock_digital_time_hour_textview);
        mDigitalMinuteTextView = (TextView) mView.findViewById(R.id.widget_analog_clock_digital_time_minute_textview);
        mDigitalAmPmTextView = (TextView) mView.findViewById(R.id.widget_analog_clock_time_digital_am_pm);
        
        mDigitalTimeLinearLayout = (LinearLayout) mView.findViewById(R.id.widget_analog_clock_digital_time_layout);
        
        // Provisional centre before layout: X is half the screen width and Y is 135 dp; every hand
        // and the add button must share it.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mRotateCenterX = dm.widthPixels / 2;
        mRotateCenterY = DensityUtils.dp2px(getContext(), 135);
        mHourView.initCenter(mRotateCenterX, mRotateCenterY);
        mMinView.initCenter(mRotateCenterX, mRotateCenterY);
        mSecView.initCenter(mRotateCenterX, mRotateCenterY);
        
        mHourShadowView.initCenter(mRotateCenterX, mRotateCenterY);
        mMinShadowView.initCenter(mRotateCenterX, mRotateCenterY);
        mSecShadowView.initCenter(mRotateCenterX, mRotateCenterY);
        
        mDigitalAdjustButton.initCenter(mRotateCenterX, mRotateCenterY);
        
        // Posted so it runs after layout, when mCenterView has a real top and height; only Y is
        // recomputed, and X stays half the screen width.
        mView.post(new Runnable() {
            
            @Override
            public void run() {
                mRotateCenterY = mCenterView.getTop() + mCenterView.getHeight() / 2;
                mHourView.initCenter(mRotateCenterX, mRotateCenterY);
                mMinView.initCenter(mRotateCenterX, mRotateCenterY);
                mSecView.initCenter(mRotateCenterX, mRotateCenterY);
                
                mHourShadowView.initCenter(mRotateCenterX, mRotateCenterY);
                mMinShadowView.initCenter(mRotateCenterX, mRotateCenterY);
                mSecShadowView.initCenter(mRotateCenterX, mRotateCenterY);
                
                mDigitalAdjustButton.initCenter(mRotateCenterX, mRotateCenterY);
                
            }
        });
        
        // Each touch the list dispatches is passed to the static button's dispatchTouchEvent, and
        // that result is returned to the list.
        stickyListHeadersListView.setOnDispatchOnTouchEvent(new StickyListHeadersListView.OnDispatchOnTouchEvent() {
			
			@Override
			public boolean dispatchOnTouchEvent(MotionEvent event) {
				return mDigitalAdjustButtonStatic.dispatchTouchEvent(event);
			}
		});
        
        /**
         * 添加闹钟按钮
         */
        mHandImageViewTouchListener = new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The centre is taken in screen coordinates so it matches getRawX/getRawY, which
				// stay correct whichever view received the event.
				double x = 0, y = 0;
				float eventX = 0, eventY = 0;
				
				int[] center = new int[2];
				mCenterView.getLocationOnScreen(center);
				x = center[0] + mCenterView.getWidth() / 2.0;
				y = center[1] + mCenterView.getHeight() / 2.0;
				eventX = event.getRawX();
				eventY = event.getRawY();
				
				switch (event.getAction()) {
				// Release: the stored angle becomes an hour and minute on today's local date with
				// seconds 0, and its UTC millis go to ClockAddEditActivity as the default time.
				case MotionEvent.ACTION_UP:

					HourMinute ret = getHourMinute(mAdjutTimeButtonDegrees);
					ClockDateTime today = new ClockDateTime();
					ClockDateTime addClockTime = new ClockDateTime(today.getLocalYear(), today.getLocalMonth(), today.getLocalDay(),ret.hour, ret.minute, 0, false);
					
					Intent intent = new Intent(getContext(), ClockAddEditActivity.class);
					intent.putExtra("MY_CLOCKS_ADD_CLOCK_DEFAULT_TIME", addClockTime.getUTCTimeInMillis());
					intent.putExtra("EXTRA_KEY_ADD_CLOCK_TYPE_FROM", "EXTRA_KEY_ADD_CLOCK_TYPE_OPEN_FROM_ANALOG_CLOCK");
					mZalveDorMainActivity.startActivity(intent);
					/** 从时间转盘中加闹钟统计事件 */
					ClockEventManager.getInstatnce().EventAddClockAnalogClock();
					
					// Reverses each visibility and image change made on ACTION_DOWN, returning the
					// dial to normal mode.
					mDigitalAdjustButton.setImageResource(R.drawable.widget_analog_clock_add_clock_button_normal);
					mDigitalAdjustButton.setVisibility(View.GONE);
					mDigitalAdjustButtonStatic.setVisibility(View.VISIBLE);
					
					mDigitalBackgroundImageView.setImageResource(R.drawable.widget_analog_clock_highlight_transparent);
					mDigitalGrayBackgroundImageView.setVisibility(View.GONE);
					
					mAmPmView.setVisibility(View.VISIBLE);
					mDigitalAmPmTextView.setVisibility(View.GONE);
					mDigitalTimeLinearLayout.setVisibility(View.GONE);
					
					// Setting the flag back to true makes later ACTION_MOVE events skip the angle
					// update until the next ACTION_DOWN.
					stickyListHeadersListView.isScrollEnabled = true;
					mMainScreenView.displayMaskLayer(false);
					
					mWeatherCityTextView.setVisibility(View.VISIBLE);
					mWeatherTemperatureTextView.setVisibility(View.VISIBLE);
					mWeatherIconImageView.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:

					// ACTION_DOWN clears this flag, so a true value means no drag is active and
					// the move is ignored.
					if(stickyListHeadersListView.isScrollEnabled) {//松开的时候滚动了listview停止该事件
						break;
					}
					
					// The angle is measured around the centre of mCenterView on the screen, like
					// the raw finger position.
					double dhx = eventX - x;
					double dhy = eventY - y;
					// Screen Y grows downward, so -dhy points up; the ratio is the cosine of the
					// angle from 12 o'clock, and acos gives 0–180. For example, a finger right of
					// centre (dhx=100, dhy=0) gives 90°, below it gives 180°, and left of it gives
					// 90° mirrored to 270° by the check after this.
					double conversion = -dhy / Math.sqrt(dhx * dhx + dhy * dhy);

					//计算反余弦值
					double radian = Math.acos(conversion); //结果是个弧度数
					mAdjutTimeButtonDegrees = Math.toDegrees(radian);

					if (eventX < x) {
						mAdjutTimeButtonDegrees = 360 - mAdjutTimeButtonDegrees;
					}
					
					// The button image is turned 180° past the finger angle, while refresh turns
					// it to the plain hour angle.
					mDigitalAdjustButton.RotateHanderWithAngle((float)mAdjutTimeButtonDegrees + 180);
					
					HourMinute hourMinute = getHourMinute(mAdjutTimeButtonDegrees);
					mDigitalHourTextView.setText(StrUtils.to2DigitStr(hourMinute.hour));
					mDigitalMinuteTextView.setText(StrUtils.to2DigitStr(hourMinute.minute));
					
					break;
				case MotionEvent.ACTION_DOWN:
					
					// The first press while the intro image shows saves the intro-clicked flag, so
					// initView keeps the image hidden in later views.
					if(mDigitalAdjustButtonIntroduce.getVisibility() == View.VISIBLE) {
						MainScreenHelp mainScreenHelp = MainScreenHelpDbUtils.getInstance(getContext()).getMainScreenHelp();
						if(mainScreenHelp != null && !mainScreenHelp.isAnalogClockIntroduceClicked()){
							mainScreenHelp.setAnalogClockIntroduceClicked(true);
							MainScreenHelpDbUtils.getInstance(getContext()).updateMainIntroduce(mainScreenHelp);
						}
						mDigitalAdjustButtonIntroduce.setVisibility(View.GONE);
					}
					
					mDigitalAdjustButton.setImageResource(R.drawable.widget_analog_clock_add_clock_button_highlight);
					mDigitalAdjustButton.setVisibility(View.VISIBLE);
					mDigitalAdjustButtonStatic.setVisibility(View.GONE);
					mDigitalBackgroundImageView.setImageResource(R.drawable.widget_analog_clock_highlight);
					mDigitalGrayBackgroundImageView.setVisibility(View.VISIBLE);
					
					mAmPmView.setVisibility(View.GONE);
					mDigitalAmPmTextView.setVisibility(View.VISIBLE);
					// The label text is copied so getHourMinute starts in the current half of the
					// day; the label is then hidden again a few lines below, but its text is still
					// read.
					mDigitalAmPmTextView.setText(mAmPmView.getText());
					mDigitalTimeLinearLayout.setVisibility(View.VISIBLE);
					
					stickyListHeadersListView.isScrollEnabled = false;
					mMainScreenView.displayMaskLayer(true);
					
					mDigitalAmPmTextView.setVisibility(View.GONE);
					mWeatherCityTextView.setVisibility(View.GONE);
					mWeatherTemperatureTextView.setVisibility(View.GONE);
					mWeatherIconImageView.setVisibility(View.GONE);
					
					// Until the first move, the digital readout shows the current local time.
					ClockDateTime tempTime = ClockDateTime.now();
					mDigitalHourTextView.setText(StrUtils.to2DigitStr(tempTime.getLocalHour()));
					mDigitalMinuteTextView.setText(StrUtils.to2DigitStr(tempTime.getLocalMinute()));
					break;
				}
				
				// Returning true consumes every event, so this listener keeps getting the MOVE and
				// UP that follow a DOWN.
				return true;
			}
		};
        
        mDigitalAdjustButtonStatic.setOnTouchListener(mHandImageViewTouchListener);
        
        
        refresh();
        
        /**
         * 设置天气
         */
        // 取出当地天气,没有就尝试到网上抓取，新块无论如何也要把天气显示出来
        WeatherOneDay todayWeather = WeatherDbUtils.getInstance(getContext()).getWeatherByDateTime(ClockDateTime.now());
        // Starts the weather worker only when today has no cached weather; the flag is cleared so
        // this instance starts it at most once, and the display meanwhile shows the no-weather
        // state.
        if( (todayWeather == null) && mDidnotRetrieveWeatherWork) {
        	WeatherWorker weatherWorker = new WeatherWorker();
        	weatherWorker.start();
        	mDidnotRetrieveWeatherWork = false;
        }
        setWeather(todayWeather);
    }
    
    /** 数字转盘为了针对切换过时间的情况 */
    private int mPreHour;
    private LinearLayout mDigitalTimeLinearLayout;
    /**
     * Each 30° is one hour, and the remainder ×2 gives 0–60 minutes, rounded to a 5-minute step: a
     * units digit above 5 goes up to the next ten, otherwise tens+5. Example: 100° gives hour 3,
     * remainder 10 → 20 → minute 25. Another: 59° gives hour 1, remainder 29 → 58 → minute 60,
     * which becomes hour 2, minute 0.
     */
    public HourMinute getHourMinute(double mDegrees) {
    	HourMinute result = null;
    	
		int hour = (int) (mDegrees / 30);
		int degrees = (int) (mDegrees % 30 * 2);// 将degrees 由0~30 映射到 0~60
		
		int minute = 0;
		int minuteDigit = degrees / 10;
		
		if (degrees % 10 > 5) {
			minute = (minuteDigit + 1) * 10;
		} else {
			minute = minuteDigit * 10 + 5;
		}
		
		/** 数字时间转盘由上午点到下午点跳变的时候需要跳变 */
		if(mPreHour == 11 && hour == 0 || mPreHour == 0 && hour == 11) {
			if("AM".equals(mDigitalAmPmTextView.getText())) {
				mDigitalAmPmTextView.setText("PM");
			}else {
				mDigitalAmPmTextView.setText("AM");
			}
		}
		mPreHour = hour;
		// The rollover can reach 12, for example at 359° (hour 11, minute 60 → 12:00); in AM that
		// stays 12, and in PM it becomes 24 and is wrapped to 0 below.
		if(minute == 60) {
			minute = 0;
			hour ++;
		} 
		
		// The half of the day comes from the digital label's text, not from the real clock.
		if("PM".equals(mDigitalAmPmTextView.getText())) {
			hour += 12;
		}
		
		if(hour == 24) {
			hour = 0;
		}
		
		result = new HourMinute(hour, minute);
    	return result;
    }
    
    /**
     * Plain result holder for getHourMinute: hour is 0–23 and minute is a multiple of 5 up to 55.
     */
    public static class HourMinute {
    	public int hour = 0;
    	public int minute = 0;
    	public HourMinute(int hour, int minute) {
    		this.hour = hour;
    		this.minute = minute;
    	}
    }
    
    
    /**
     * Angles are 6° per second or minute and 30° per 12-hour hour plus minute/2, using integer
     * division. Example: at 3:30:15 the second hand is at 90, the minute hand at 180, and the hour
     * hand at 90+15=105.
     */
    public void refresh() {
        long now = System.currentTimeMillis();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(now);
        String amPm = "AM";
        if (mCalendar.get(Calendar.HOUR_OF_DAY) >= 12) {
            amPm = "PM";
        }
        if (!mAmPmView.equals(amPm)) {
            mAmPmView.setText(amPm);
        }
        
        // 秒针每走过一个刻度所对应的角度
        int currentSecAngle = mCalendar.get(Calendar.SECOND) * 6;
        // 分针每走过一个刻度所对应角度
        int currentMinAngle = mCalendar.get(Calendar.MINUTE) * 6;
        // 时针每走过一个刻度对应角度
        int currentHourAngle = mCalendar.get(Calendar.HOUR) * 30 + (currentMinAngle) / 12;
        // The second hand and its shadow turn only when the second changes.
        if (currentSecAngle != lastSecAngle) {
            mSecView.RotateHanderWithAngle(currentSecAngle);
            setHandShadow(mSecShadowView, currentSecAngle);
            lastSecAngle = currentSecAngle;
        }
        // The hour hand is checked only here because its angle comes from hour and minutes; with
        // minuteAngle/12 it moves 1° every two minutes.
        if (lastMinAngle != currentMinAngle) {
            mMinView.RotateHanderWithAngle(currentMinAngle);
            mHourView.RotateHanderWithAngle(currentHourAngle);
            setHandShadow(mHourShadowView, currentHourAngle);
            setHandShadow(mMinShadowView, currentMinAngle);
            lastMinAngle = currentMinAngle;
        }
        // The add button is set to the hour hand's angle on every call.
        mDigitalAdjustButton.RotateHanderWithAngle(currentHourAngle);
    }

    /**
     * 设置指针阴影的角度
     * 
     * @param imageView
     * @param degrees
     */
    private void setHandShadow(HandImageView imageView, int degrees) {
        // The shadow is offset by up to MAX_SHADOW_ANGLE using integer math. For example, 45 → 47,
        // 90 → 95, 180 → 180, 240 → 237, and 359 → 354+6=360.
        if (degrees >= 0 && degrees <= 90) {
            // 第一象限
            imageView.RotateHanderWithAngle(degrees + degrees * MAX_SHADOW_ANGLE / 90);
        } else if (degrees > 90 && degrees <= 180) {
            // 第二象限
            imageView.RotateHanderWithAngle((degrees + MAX_SHADOW_ANGLE) - (degrees - 90) * MAX_SHADOW_ANGLE / 90);
        } else if (degrees > 180 && degrees <= 240) {
            // 第三象限
            imageView.RotateHanderWithAngle(degrees - (degrees - 180) * MAX_SHADOW_ANGLE / 90);
        } else if (degrees > 240) {
            // 第四象限
            imageView.RotateHanderWithAngle((degrees - MAX_SHADOW_ANGLE) + (degrees - 240) * MAX_SHADOW_ANGLE / 90);
        }
    }

    /**
     * A null weather shows the no-weather text and an empty icon. Otherwise the saved current
     * city's last-level name wins over the weather's own city, and the icon is found by the pinyin
     * of the weather text, falling back to transparent when no resource matches.
     */
    public void setWeather(WeatherOneDay weather) {
    	
    	CityInfo currentCityInfo = CurrentCityDbUtils.getInstance(ZalveDorApp.getContext()).getCityInfo();
    	
    	if(weather != null) {
    		Log.v(LOG_TAG, "显示数据库缓存的天气：" + weather.toString());
        	mWeatherCityTextView.setText(currentCityInfo == null ? weather.getCity() : currentCityInfo.getLastLevelCity());
        	mWeatherTemperatureTextView.setText(weather.getTemperature());
        	
        	int weatherImageID = ZalveDorApp.imageNameToResID( getWhetherPinYin(weather.getWeather()));
        	if(weatherImageID == 0) {
        		//说明找不到相应的图片资源
        		mWeatherIconImageView.setImageResource(R.drawable.transparent);
        	}else {
        		mWeatherIconImageView.setImageResource(weatherImageID);
        	}
    	}else {
    		Log.v(LOG_TAG, "显示数据库缓存的天气：没有缓存的天气");
    		if(currentCityInfo == null) {
    			mWeatherCityTextView.setText(ZalveDorApp.getStringByResId(R.string.main_activity_weather_select_city));
    		}else {
    			mWeatherCityTextView.setText(currentCityInfo.getLastLevelCity());
    		}
    		mWeatherTemperatureTextView.setText(ZalveDorApp.getStringByResId(R.string.main_activity_weather_nothing));
    		mWeatherIconImageView.setImageResource(R.drawable.transparent);
    		
    	}
    	
    	// Set again on each call, so only the latest listener is attached; a tap opens city
    	// selection.
    	mWeatherLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SelectCityActivity.class);
				getContext().startActivity(intent);
			}
		});
    }
    
	
	
	/**
	 * 天气数据处理
	 */
    private String getWhetherPinYin(String whether) {
		// Empty input returns "duoyun". Otherwise only the text after the first "转" is kept (for
		// "A转B" that is "B"), and a trailing "转" also falls back to "duoyun".
		String finalResult = "";
		if( StrUtils.isEmpty(whether)) {
			finalResult = "duoyun";//没有天气描述，默认给一个多云的
		}else {
			//"转" 字前面的数据无用
			int index = whether.indexOf("转");
			
			String validData;
			if(index != -1) { //存在转字
				 validData = whether.substring(index + 1);
			}else {
				validData = whether;
			}
			
			if(StrUtils.isEmpty(validData)) {
				finalResult = "duoyun";
			}else {
				finalResult = PinyinUtil.hanziToPinyin(validData, "");
			}
		}
		
		return finalResult;
	}
    
    
	/**
	 * 异步添加闹钟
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
			// Whether the group already existed decides which of the two group events is recorded
			// before the clock is added.
			boolean isExist = ClockGroupDbUtils.getInstance(ZalveDorApp.getContext()).isGroupExist("默认闹钟组");
			
			if(!isExist) {
				ClockGroup clockGroup = new ClockGroup("默认闹钟组");
				ClockGroupDbUtils.getInstance(ZalveDorApp.getContext()).addClockGoup(clockGroup);
				
				//统计添加默认闹钟组事件
				ClockEventManager.getInstatnce().EventAddClockToDefaultGroup();
			}else {
				/** 用户统计添加闹钟到已有的闹钟组 */
				ClockEventManager.getInstatnce().EventAddClockToExistGroup();
			}
			
			//统计添加每个闹钟组
			ClockEventManager.getInstatnce().EventAddAClockToGroupStatistic("默认闹钟组");
			//统计添加闹钟
			ClockEventManager.getInstatnce().addClockEvent(2,"");
			// The clock is wrapped in a one-element list because this call takes a list.
			ClocksManager.getInstance().addClockList(ZalveDorApp.getContext(), clocksList, "默认闹钟组" , true);
			/** 用户统计从数字时间转盘中添加闹钟 */
			ClockEventManager.getInstatnce().EventAddClockDoneFromAnalog_view();
			MLog.v(LOG_TAG, "新添加闹钟--从时间转盘：" + clock.toString());
			/** 新增加闹钟 */
			ClockEventManager.getInstatnce().EventAddClockDone();
			ClockEventManager.getInstatnce().EventUserAddnNewClockFinish();
			return null;
		}
		
		
		// 任务取消的时候会被调用，在后台任务返回给UI线程时，如果此时调用了cancle()方法，那么就不会执行onPostExecute()，而是执行更改方法。
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		//运行在主线程中，参数是doInBackground()的返回值
		@Override
		protected void onPostExecute(String result) {
			//执行完背后台任务后，更新UI
			MainScreenUIHandler.getInstance().refreshMainScreenClocksList();
		}

		//AsyncTask执行后后台任务前，
		@Override
		protected void onPreExecute() {
		}

		//后台工作线程中publishProgress()函数的参数为AsyncTask的第2个参数
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		
	}
	
	
}
