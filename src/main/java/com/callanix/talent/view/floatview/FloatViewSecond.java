/*
 * Shows the large floating window: today's date, the next alarm clock with its time, title, note
 * and on/off switch, and buttons to add a clock or open the clock list. It is built once by init,
 * which inflates the layout, wires listeners in initView and fills the data through setViewData.
 * refresh, called from FloatViewMonitorManager, re-reads the data and returns to the small icon
 * once no touch has happened for over 5 seconds. Every button that opens a screen first calls
 * showAnotherFloatView, so the window collapses to the icon before the activity starts. Dragging
 * moves the window through the LayoutParams shared via setParams.
 */
package com.callanix.talent.view.floatview;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.datetime.ClockTimeUtils;
import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.common.utils.Typefaces;
import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.add.countdown.ClockAddCountDownActivity;
import com.callanix.talent.view.main.ZalveDorMainActivity;
import com.callanix.talent.view.main.MainScreenUIHandler;
import com.zalvedor.R;

/**
 * 
 * @ClassName: FloatViewSecond
 * @Description: 窗口   
 */
public class FloatViewSecond extends RelativeLayout {

	/**
	 * The clock currently shown, chosen by setViewData; the click handlers act on it.
	 */
	public  Clock mNextClock = null;
	/**
	 * Time of the last touch or showing, which refresh uses to collapse the window after 5 seconds
	 * without a touch.
	 */
	public  ClockDateTime mLastTouchTime = null;
	/**
	 * Stored by the setOnKeyListener override rather than registered with the view, so only
	 * dispatchKeyEvent calls it.
	 */
	android.view.View.OnKeyListener mOnKeyListener = null;
	
	private float mX, mY;
	private float mBeginX, mBeginY;
	private float mInViewX, mInViewY;
	private int mViewWidth, mViewHeight;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	private Context mContext;
	/**
	 * Set when the user toggles the switch; while it is true, refresh skips its reload for two
	 * calls.
	 */
	private boolean mIsUserClickEnableClockButton = false;

	// 组件
	private TextView mNowTimeTextView;// 时钟
	private ImageView mSettingsButton;// 设置按钮
	private RelativeLayout mNextClockLayout;// 显示闹钟
	private LinearLayout mAddClockLayout;// 增加闹钟
	private TextView mAlertHourView;// 闹钟时间的时
	private TextView mAlertMinView;// 闹钟时间的分
	private TextView mClockTitleView;
	private TextView mClockNoteView;
	private CheckBox mCheckBox;
	private ImageView mColonImageView;// 时分中间的冒号
	private Button mAddClockButton;
	private TextView mAddClockCountdownButton;
	private TextView mAddClockQuickButton;

	public FloatViewSecond(Context context) {
		super(context);
		mContext = context;
		init();
        // Starts the inactivity timer at creation; the manager calls showView again each time the
        // window is added.
        showView();
	}

	/**
	 * 
	 * @Title: init
	 * @Description: 初始化
	 */
	private void init() {
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(mContext).inflate(
				R.layout.float_view_image_second, this);
		View view = findViewById(R.id.float_view_second_layout);
		mViewWidth = view.getLayoutParams().width;
		mViewHeight = view.getLayoutParams().height;

        initView();
        // Data is filled before the constructor returns, so the views have content from the start.
        setViewData();
	}
	
	@Override
	public void setOnKeyListener(
			android.view.View.OnKeyListener onKeyListener) {
		mOnKeyListener = onKeyListener;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// Only back is handled here, and only once a listener is set. The key's down and up events
		// each run this branch; the second swap finds the icon already showing and does nothing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& mOnKeyListener != null) {
			handled = true;
			mOnKeyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
			showAnotherFloatView();
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 获取相对屏幕的坐标，即以屏幕左上角为原点
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// A touch restarts the 5-second timer checked by refresh.
			mLastTouchTime = ClockDateTime.now();
			mX = event.getRawX();
			mY = event.getRawY()
					- FloatViewMonitorManager.getStatusBarHeight(mContext);
			// 获取相对View的坐标，即以此View左上角为原点
			mInViewX = event.getX();
			mInViewY = event.getY();
			mBeginX = mX;
			mBeginY = mY;
			Log.d("onTouchEvent", "ACTION_DOWN" + "  X = " + mX + "Y=" + mY);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			mX = event.getRawX();
			mY = event.getRawY()
					- FloatViewMonitorManager.getStatusBarHeight(mContext);
			// 更新浮动窗口位置参数
			mParams.x = (int) (mX - mInViewX);
			mParams.y = (int) (mY - mInViewY);
			Log.d("onTouchEvent", "ACTION_MOVE" + "  X = " + mX + "Y=" + mY);
			// 手动更新
			mWindowManager.updateViewLayout(this, mParams);
			break;
		}
		case MotionEvent.ACTION_UP:
			mX = event.getRawX();
			mY = event.getRawY()
					- FloatViewMonitorManager.getStatusBarHeight(mContext);
			Log.d("onTouchEvent", "ACTION_UP" + "  X = " + mX + "Y=" + mY);
			if (mBeginX <= mX + 5 && mBeginX >= mX - 5 && mBeginY <= mY + 5
					&& mBeginY >= mY - 5) {
			}
			break;
		}
		return true;
	}

    /**
     * 
     * @Title: showAnotherFloatView
     * @Description: 显示另一个浮窗
     */
    private void showAnotherFloatView(){
    	// true selects the small icon, which is added before this window is removed.
    	FloatViewMonitorManager.switchView(getContext(), true);
    }
	/**
	 * 
	 * @Title: getViewWidth
	 * @Description: 获取窗口图标的宽度
	 * @return
	 */
	public int getViewWidth() {
		return mViewWidth;
	}

	/**
	 * 
	 * @Title: getViewHeight
	 * @Description: 获取窗口图标的高度
	 * @return
	 */
	public int getViewHeight() {
		return mViewHeight;
	}

	/**
	 * 
	 * @Title: setParams
	 * @Description: 设置窗口图标的LayoutParams
	 * @param params
	 *            参数
	 */
	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	public void showView() {
		mLastTouchTime = ClockDateTime.now();
	}

	/**
	 * 
	 * @Title: initView
	 * @Description: 初始化页面
	 */
	public void initView() {

		mNowTimeTextView = (TextView) findViewById(R.id.float_view_big_now_time);
		mSettingsButton = (ImageView) findViewById(R.id.float_view_big_setting_button);

		mNextClockLayout = (RelativeLayout) findViewById(R.id.float_view_big_next_clock_layout);
		mAlertHourView = (TextView) findViewById(R.id.float_view_big_next_clock_layout_hour);
		mAlertMinView = (TextView) findViewById(R.id.float_view_big_next_clock_layout_minutes);
		mClockTitleView = (TextView) findViewById(R.id.float_view_big_next_clock_layout_title);
		mClockNoteView = (TextView) findViewById(R.id.float_view_big_next_clock_layout_note);

		mCheckBox = (CheckBox) findViewById(R.id.float_view_big_next_clock_layout_switch);

		mColonImageView = (ImageView) findViewById(R.id.colon);

		// 增加闹钟组件
		mAddClockLayout = (LinearLayout) findViewById(R.id.float_view_big_add_clock_layout);
		mAddClockButton = (Button) findViewById(R.id.float_view_big_add_clock_button);
		mAddClockCountdownButton = (TextView) findViewById(R.id.float_view_big_add_clock_countdown);
		mAddClockQuickButton = (TextView) findViewById(R.id.float_view_big_add_clock_quick);
		// A font that fails to load is logged and the default typeface stays.
		try {
			mAlertHourView.setTypeface(Typefaces.get(mContext,
					"fonts/HelveticaNeueLTPro-Bd.otf"));

			mAlertMinView.setTypeface(Typefaces.get(mContext,
					"fonts/HelveticaNeueLTPro-Th.otf"));
		} catch (Exception e) {
			Log.e("FloatViewSecond", e.getMessage());
		}

		mSettingsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAnotherFloatView();
    			// An existing main screen is finished first, and the new one starts with an extra
    			// asking for the clock list. NEW_TASK lets the start work from a non-activity
    			// context.
    			MainScreenUIHandler.getInstance().finishMainScreen();
				Intent intent = new Intent(mContext,
						ZalveDorMainActivity.class);
				intent.putExtra("INTENT_KEY_OPEN_MY_CLOCKS_SCREEN", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				ClockEventManager.getInstatnce().UmEvent(
						"float_view_clock_settings_btn");
			}
		});

		mNextClockLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAnotherFloatView();
				// Nothing opens when there is no clock. Type 0 goes to the normal edit screen and
				// any other type to the countdown screen, both with the clock's id, group name and
				// the edit action.
				if (mNextClock != null) {
					// 倒计时闹钟与主列表一样由倒计时界面编辑
					Intent intent = new Intent(mContext, mNextClock.getClockType() == 0
							? ClockAddEditActivity.class : ClockAddCountDownActivity.class);
					intent.putExtra("EXTRA_KEY_CLOCK_ID",
							mNextClock.getClockIdStr());
					intent.putExtra(
							"EXTRA_KEY_CLOCK_GROUP_NAME",
							mNextClock.getClockGroupName());
					intent.setAction("INTENT_ACTION_EDIT_CLOCK");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		});

		// Covers the case with no clock; once setViewData finds a clock, it replaces this listener
		// with its own on every call.
		mCheckBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mNextClock != null) {
					mNextClock.setClockEnabled(mCheckBox.isChecked());
					if (mNextClock.isEnabled()) {
						ClocksManager.getInstance().enableClock(
								ZalveDorApp.getContext(), mNextClock);
					} else {
						ClocksManager.getInstance().disableClock(
								ZalveDorApp.getContext(), mNextClock);
					}
				}
				setViewData();
			}
		});

		// 增加闹钟按钮
		mAddClockButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAnotherFloatView();
				Intent intent = new Intent(mContext, ClockAddEditActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				mContext.startActivity(intent);

				ClockEventManager.getInstatnce().UmEvent("float_view_add_clock");

				// 友盟统计
				ClockEventManager.getInstatnce().UmEvent(
						"float_view_add_clock_custom_clock_btn");
			}
		});

		mAddClockCountdownButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAnotherFloatView();
				ClockEventManager.getInstatnce()
						.EventAddClockStartCountdown();

				// 启动倒计时
				Intent intent = new Intent(mContext,
						ClockAddCountDownActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				mContext.startActivity(intent);

				ClockEventManager.getInstatnce().UmEvent("float_view_add_clock");

				// 友盟统计
				ClockEventManager.getInstatnce().UmEvent(
						"float_view_add_clock_countdown_clock_btn");

			}
		});

		mAddClockQuickButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAnotherFloatView();
				ClockEventManager.getInstatnce()
						.EventAddClockStartCustom();

				// 启动添加闹钟
				Intent intent = new Intent(mContext,
						ClockAddEditActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				mContext.startActivity(intent);
				
			}
		});
	}
	

	/**
	 * While the switch flag is clear, the data is reloaded. If the float view setting is on and
	 * the last touch was more than 5 seconds away in either direction, the window collapses to the
	 * icon.
	 */
	public void refresh() {
		if (!mIsUserClickEnableClockButton) {
			setViewData();
            boolean isFloatViewShow = CommonSharePreference.isFloatViewOn(); 
            if(isFloatViewShow) {
            	long diff = mLastTouchTime.getDiffSeconds(ClockDateTime.now());
            	if(Math.abs(diff)> 5)
    		         showAnotherFloatView();
            }
		} else {
			// 用户刚切换开关后，跳过两次刷新
			mSkipRefreshCount++;
			// Worked: a toggle sets the flag; the first refresh makes the count 1, the second
			// makes it 2 and clears the flag, and the third reloads normally.
			if (mSkipRefreshCount >= 2) {
				mIsUserClickEnableClockButton = false;
				mSkipRefreshCount = 0;
			}
		}
	}

	/**
	 * Counts refreshes skipped since the last switch toggle; it is reset to 0 after the second.
	 */
	int mSkipRefreshCount = 0;

	public void setViewData() {
		ClockDateTime now = new ClockDateTime();
		mNowTimeTextView.setText(now.getLocalYearMonthDayChineseStr() + "  "
				+ now.getLocalWeekXingQiStr());

		long nowTime = now.getUTCTimeInMillis();
		// Prefers the next enabled clock and falls back to the next clock in any state, so a
		// disabled clock can still be shown.
		mNextClock = ClocksManager.getInstance().getNextEnabledClock();
		
		if (mNextClock == null) {
			mNextClock = ClocksManager.getInstance()
					.getNextClockNotCheckEnabled();
		}
		

		// With no clock at all, only the add-clock panel is visible.
		if (mNextClock == null) {
			// 当前没有任何闹钟，只显示Add Clock
			mAddClockLayout.setVisibility(View.VISIBLE);
			mNextClockLayout.setVisibility(View.GONE);
		} else {
			mAddClockLayout.setVisibility(View.GONE);
			mNextClockLayout.setVisibility(View.VISIBLE);
			ClockDateTime curClockTime = mNextClock.getClockAlertTime();
			int hour = curClockTime.getLocalHour();
			String hourString = Integer.toString(hour);
			// Pads to two digits, e.g. hour 7 becomes 07; minutes are padded the same way.
			if (hour < 10) {
				hourString = "0" + hourString;
			}
			mAlertHourView.setText(hourString);

			int minutes = curClockTime.getLocalMinute();
			String minutesString = Integer.toString(minutes);
			if (minutes < 10) {
				minutesString = "0" + minutesString;
			}
			mAlertMinView.setText(minutesString);

			mClockTitleView.setText(mNextClock.getClockName());

			boolean hasNote = false;

			// In effect an enabled clock shows its countdown text, while a disabled one falls
			// through to its note and then its rest notification.
			if (mNextClock.getClockType() == 1
					&& mNextClock.isEnabled()
					|| ((mNextClock.isEnabled())
							&& mNextClock != null
							&& mNextClock.getClockIdStr().equals(
									mNextClock.getClockIdStr()))) {
				SpannableString countdownNote = ClockTimeUtils
						.getTimeSpanString(curClockTime);
				hasNote = true;
				mClockNoteView.setText(countdownNote);
			} else {
				if (!StrUtils.isEmpty(mNextClock.getClockNote())
						&& !mNextClock.isClockNoteURL()) {
					hasNote = true;
					mClockNoteView.setText(mNextClock.getClockNote());
				}

				// Checked after the note, so an unread rest notification (getRestReaded false)
				// overwrites the note text.
				if (!mNextClock.getRestReaded()
						&& !StrUtils.isEmpty(mNextClock
								.getRestNotification())) {
					hasNote = true;
					mClockNoteView.setText(mNextClock.getRestNotification());
				}
			}

			// A visible note pushes the title to the bottom of its area; otherwise the title is
			// centred vertically.
			if (hasNote) {
				mClockNoteView.setVisibility(View.VISIBLE);
				mClockTitleView.setGravity(Gravity.BOTTOM);
			} else {
				mClockNoteView.setVisibility(View.GONE);
				mClockTitleView.setGravity(Gravity.CENTER_VERTICAL);
			}

			// Enabled clocks use deep gray for the text and colon; the others use the
			// gray-to-white color list.
			if (mNextClock.isEnabled() && mNextClock != null) {
				mAlertHourView.setTextColor(mContext.getResources().getColor(
						R.color.gray_deep_new_design));
				mAlertMinView.setTextColor(mContext.getResources().getColor(
						R.color.gray_deep_new_design));
				mColonImageView.setImageResource(R.drawable.colon_darkgray);
				mClockTitleView.setTextColor(mContext.getResources().getColor(
						R.color.gray_deep_new_design));
				mClockNoteView.setTextColor(mContext.getResources().getColor(
						R.color.gray_deep_new_design));

			} else {
				Resources resource = mContext.getResources();
				mColonImageView.setImageResource(R.drawable.colon_gray);
				ColorStateList csl = resource
						.getColorStateList(R.color.common_text_color_gray_to_white);
				if (csl != null) {
					mAlertHourView.setTextColor(csl);
					mAlertMinView.setTextColor(csl);
					mClockTitleView.setTextColor(csl);
					mClockNoteView.setTextColor(csl);
				}
			}

			// The switch is hidden once the alert time is earlier than the time read at the start
			// of this method.
			mCheckBox
					.setVisibility(mNextClock.getClockAlertTime()
							.getUTCTimeInMillis() < nowTime ? View.GONE
							: View.VISIBLE);

			// Past or passed clocks get gray styling, overriding the enabled colors set above.
			if (mNextClock.getClockAlertTime().getUTCTimeInMillis() < nowTime
					|| mNextClock.isPassed()) {
				mColonImageView.setImageResource(R.drawable.colon_gray);
				ColorStateList csl = mContext.getResources()
						.getColorStateList(
								R.color.common_text_color_gray_to_white);
				if (csl != null) {
					mAlertHourView.setTextColor(csl);
					mAlertMinView.setTextColor(csl);
					mClockTitleView.setTextColor(csl);
					mClockNoteView.setTextColor(csl);
				}
			}

			mCheckBox.setChecked(mNextClock.isEnabled());
			// Rebinding on each call keeps the handler on the current clock. A toggle also
			// restarts the inactivity timer and sets the flag that makes refresh skip two reloads.
			mCheckBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mLastTouchTime = ClockDateTime.now();
					mNextClock.setClockEnabled(mCheckBox.isChecked());
					if (mNextClock.isEnabled()) {
						ClocksManager.getInstance().enableClock(
								ZalveDorApp.getContext(), mNextClock);
					} else {
						ClocksManager.getInstance().disableClock(
								ZalveDorApp.getContext(), mNextClock);
					}
					mIsUserClickEnableClockButton = true;
				}
			});
		}
	}
}
