/*
 * Shows a month calendar as three 42-cell grids in a ViewFlipper (the shown month, the next and
 * the previous) and attaches to each day the Clock found under its year-month-day string in a map.
 * pre and next slide to a neighbouring grid and move a month counter. When the animation ends, a
 * posted rebuild makes all three grids again around the new year and month. Tapping a day of the
 * shown month selects it and hands its Clock to the listener. Tapping a cell of another month
 * flips to that month instead.
 */
package com.callanix.talent.view.main;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.view.control.CalendarGridView;
import com.callanix.talent.view.main.calendar.Day;
import com.callanix.talent.view.main.calendar.DayAdapter;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 日历视图
 */
public class CalendarView extends LinearLayout {

	public static final String LOG_TAG = "CalendarView";

	public static final String YEAR = "year";
	public static final String MONTH = "month";
	public static final String DAY = "day";

	public static final int MONTHLY_RESULT_OK = 10;

	private GridView gView1;
	private GridView gView2;
	private GridView gView3;

	private DayAdapter gAdapter;
	private DayAdapter gAdapter1;
	private DayAdapter gAdapter3;

	private ViewFlipper mViewFlipper;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;

	/**
	 * Months counted from January of mCurrentYear, so 0 is January and 13 is February of the next
	 * year; calculateYear turns it back into mYear and mMonth.
	 */
	private int toShowIndex = 0;
	private int mCurrentYear;
	private int mYear;
	private int mMonth;
	/**
	 * mIndexOfFirstDay is the grid cell of the 1st of mMonth and mIndexOfLastDay the cell of its
	 * last day, both set by initList().
	 */
	private int mIndexOfFirstDay;
	private int mIndexOfLastDay;
	private Context mContext;
	private List<Day> mDays = new ArrayList<Day>();
	private HashMap<String, Clock> mDateClockMap = new HashMap<String, Clock>();
	private CalendarViewListener mCalendarViewListener;
	private View mParentLayout;
	/**
	 * Cell the user selected in the shown month's grid, or -1 for none; every flip clears it.
	 */
	private int mSeletectDate = -1;

	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Both the in and the out animation of a flip carry this listener, so one flip posts
			// the rebuild twice, each reading the same mYear and mMonth.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					CreateGirdView();
				}
			}, 100);
		}
	};

	public CalendarView(Context context, AttributeSet attrs, HashMap<String, Clock> dateClockMap) {
		super(context, attrs);
		mContext = context;
		// Set before initView because building the grids looks up every day in the map; a null map
		// would throw there on containsKey.
		mDateClockMap = dateClockMap;
		initView();
	}

	public CalendarView(Context context, HashMap<String, Clock> dateClockMap) {
		super(context);
		mContext = context;
		mDateClockMap = dateClockMap;
		initView();
	}

	public void setCalendarViewListener(CalendarViewListener l) {
		mCalendarViewListener = l;
	}

	public void showDate(Date date) {

		mSeletectDate = -1;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mCurrentYear = mYear;
		// Resets the counting base, so later pre and next calls count months from the month shown
		// here.
		toShowIndex = mMonth - 1;
		CreateGirdView();
	}

	private void initView() {
		if (mParentLayout == null) {
			mParentLayout =
					LayoutInflater.from(mContext).inflate(R.layout.activity_clock_talent_main_calendar_view, this);
		}

		initDateTime();
		mViewFlipper = (ViewFlipper) findViewById(R.id.journal_calender_flipper);

		findViewById(R.id.week_layout).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touches on the weekday row are consumed so they don't reach views behind it.
				return true;
			}
		});

		CreateGirdView();
		// 动画
		slideLeftIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_out);
		slideLeftIn.setAnimationListener(animationListener);
		slideLeftOut.setAnimationListener(animationListener);
		slideRightIn.setAnimationListener(animationListener);
		slideRightOut.setAnimationListener(animationListener);
	}

	private void CreateGirdView() {
		initList();

		if (mViewFlipper.getChildCount() > 0) {
			mViewFlipper.removeAllViews();
		}

		gView1 = new CalendarGridView(mContext);
		Date firstDate =
				getFirstDayOfMonth(mMonth == 1 ? mYear - 1 : mYear, (mMonth == 1 ? 12 : mMonth - 1));
		int firstWeekday = getWeekDay(firstDate);
		Date lastDate =
				getLastDayOfMonth(mMonth == 1 ? mYear - 1 : mYear, (mMonth == 1 ? 12 : mMonth - 1));
		int lastWeekday =
				getDaysOfMonth(firstDate, lastDate) + firstWeekday;
		List<Day> days = initList(firstDate, firstWeekday);

		gAdapter1 = new DayAdapter(mContext, days, firstWeekday, lastWeekday);
		gView1.setAdapter(gAdapter1);

		gView2 = new CalendarGridView(mContext);
		gAdapter = new DayAdapter(mContext, mDays, mIndexOfFirstDay, mIndexOfLastDay);
		if (mSeletectDate >= 0)
			gAdapter.setSelectedPositon(mSeletectDate);
		gView2.setAdapter(gAdapter);

		gView3 = new CalendarGridView(mContext);
		firstDate =
				getFirstDayOfMonth(mMonth == 12 ? mYear + 1 : mYear, (mMonth == 12 ? 1
						: mMonth + 1));
		firstWeekday = getWeekDay(firstDate);
		lastDate =
				getLastDayOfMonth(mMonth == 12 ? mYear + 1 : mYear, (mMonth == 12 ? 1
						: mMonth + 1));
		lastWeekday =
				getDaysOfMonth(firstDate, lastDate) + firstWeekday;
		days = initList(firstDate, firstWeekday);

		gAdapter3 = new DayAdapter(mContext, days, firstWeekday, lastWeekday);
		gView3.setAdapter(gAdapter3);

		// Children go in as current, next, previous, so showNext moves to the next month and
		// showPrevious wraps round to the last child, the previous month.
		mViewFlipper.addView(gView2);
		mViewFlipper.addView(gView3);
		mViewFlipper.addView(gView1);

		gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (position < mIndexOfFirstDay) {
					preMonth();
					// This selection lands on the adapter being flipped away from; the rebuild
					// after the animation makes new adapters, and with mSeletectDate at -1 none of
					// them has a selected cell.
					int preMonthPosition = gAdapter.getClocksList().size() + position - 14;

					gAdapter.setSelectedPositon(preMonthPosition);
					mSeletectDate = -1;
					gAdapter.notifyDataSetChanged();
					Day pre = (Day) gAdapter.getItem(preMonthPosition);
					return;
				} else if (position > mIndexOfLastDay) {
					// Taken before nextMonth flips away; for example cell 33 gives 5.
					int nextMonthPosition = (position % 14);
					nextMonth();
					gAdapter.setSelectedPositon(nextMonthPosition);
					mSeletectDate = -1;
					gAdapter.notifyDataSetChanged();

					Day next = (Day) gAdapter.getItem(nextMonthPosition);
					return;
				}

				Day day = (Day) gAdapter.getItem(position);
				gAdapter.setSelectedPositon(position);
				// Remembered so that a rebuild, such as after refresh, selects the same cell
				// again.
				mSeletectDate = position;
				Clock clock = day.getClock();
				// The listener hears only about days that have a Clock, but the selection changes
				// either way.
				if (clock != null && mCalendarViewListener != null) {
					mCalendarViewListener.onClick(clock);
				}

				gAdapter.notifyDataSetChanged();
			}

		});
	}

	public void pre() {
		mSeletectDate = -1;
		mViewFlipper.setInAnimation(slideRightIn);
		mViewFlipper.setOutAnimation(slideRightOut);
		mViewFlipper.showPrevious();
		// mYear and mMonth change at once, but the grids keep showing the old months until the
		// posted rebuild runs.
		toShowIndex--;
		calculateYear(toShowIndex);
	}

	public void next() {
		mSeletectDate = -1;
		mViewFlipper.setInAnimation(slideLeftIn);
		mViewFlipper.setOutAnimation(slideLeftOut);
		mViewFlipper.showNext();
		toShowIndex++;
		calculateYear(toShowIndex);
	}

	private void initDateTime() {
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mCurrentYear = mYear;
		toShowIndex = mMonth - 1;
	}

	// Builds the 42 cells of a month grid, starting with the trailing days of the previous month
	private ArrayList<Day> initList(Date firstDate, int indexOfFirstDay) {
		long oneDayMillis = 86400 * 1000;
		ArrayList<Day> days = new ArrayList<Day>();

		// Six rows of seven; the latest start cell is 6 and the longest month has 31 days, so at
		// most 37 cells hold the month itself.
		int indexOfLastDay = 42;

		if (indexOfFirstDay > 0) {
			// Leading cells count back from the 1st: with the 1st in cell 3, cells 0, 1 and 2 are
			// three, two and one days before it.
			for (int i = 0; i < indexOfFirstDay; i++) {
				Day day =
						new Day((firstDate.getTime() - (indexOfFirstDay - i) * 24 * 60 * 60 * 1000));
				String key = day.getYearMonthDayStr();
				if (mDateClockMap.containsKey(key)) {
					day.setClock(mDateClockMap.get(key));
				}
				days.add(day);
			}
		}

		long firstDayTime = firstDate.getTime();
		for (int i = indexOfFirstDay; i < indexOfLastDay; i++) {
			// Steps forward in whole days from the 1st, so cells after the month's last day hold
			// the next month's days up to cell 41.
			long dayMillis = firstDayTime + (i - indexOfFirstDay) * oneDayMillis;
			Day day = new Day(dayMillis);
			String key = day.getYearMonthDayStr();
			if (mDateClockMap.containsKey(key)) {
				day.setClock(mDateClockMap.get(key));
			}
			days.add(day);
		}
		return days;
	}

	private void initList() {
		// Cleared first because mDays is refilled in place and the shown grid's adapter is built
		// on it.
		mDays.clear();

		long oneDayMillis = 86400 * 1000;
		Date firstDate = getFirstDayOfMonth(mYear, mMonth);
		mIndexOfFirstDay = getWeekDay(firstDate);
		Date lastDate = getLastDayOfMonth(mYear, mMonth);
		// getDaysOfMonth returns one less than the month's length, so this is the last day's cell:
		// a 30-day month starting in cell 2 gives 29 + 2 = 31, and cells 2 to 31 hold days 1 to
		// 30.
		mIndexOfLastDay =
				getDaysOfMonth(firstDate, lastDate) + mIndexOfFirstDay;

		int indexOfLastDay = 42;

		if (mIndexOfFirstDay > 0) {
			for (int i = 0; i < mIndexOfFirstDay; i++) {
				Day day =
						new Day((firstDate.getTime() - (mIndexOfFirstDay - i) * 24 * 60 * 60 * 1000));
				String key = day.getYearMonthDayStr();
				if (mDateClockMap.containsKey(key)) {
					day.setClock(mDateClockMap.get(key));
				}
				mDays.add(day);
			}
		}

		long firstDayTime = firstDate.getTime();
		for (int i = mIndexOfFirstDay; i < indexOfLastDay; i++) {
			long dayMillis = firstDayTime + (i - mIndexOfFirstDay) * oneDayMillis;
			Day day = new Day(dayMillis);

			String key = day.getYearMonthDayStr();
			if (mDateClockMap.containsKey(key)) {
				day.setClock(mDateClockMap.get(key));
			}
			mDays.add(day);
		}

	}

	public void updateYearMonthTitle() {
		String strYearMonth = new StringBuilder().append(mYear).append(
				ZalveDorApp.getStringByResId(R.string.str_time_year)).append(mMonth)
				.append(ZalveDorApp.getStringByResId(R.string.str_time_month)).toString();

		Log.e(LOG_TAG, "Current Date " + strYearMonth);
	}

	// flingPosition counts months from January of mCurrentYear
	private void calculateYear(int flingPosition) {
		int year = 0;
		if (flingPosition >= 0) {
			year = flingPosition / 12;
		} else {
			// Integer division rounds toward zero, so negative positions shift by one first: -1
			// gives 0 / 12 - 1 = -1 and -12 gives -11 / 12 - 1 = -1, both the year before.
			year = (flingPosition + 1) / 12 - 1;
		}
		mYear = mCurrentYear + year;
		int month = flingPosition % 12 + 1;
		// Java's % keeps the sign, so position -1 gives month 0, which becomes 12.
		if (month <= 0) {
			month = month + 12;
		}
		mMonth = month;
	}

	private void preMonth() {
		if (mCalendarViewListener != null) {
			mCalendarViewListener.pre();
		}
		pre();
	}

	private void nextMonth() {
		if (mCalendarViewListener != null) {
			mCalendarViewListener.next();
		}
		next();
	}

	public interface CalendarViewListener {

		void pre();

		void next();

		void onClick(Clock clock);
	}

	public void refresh(HashMap<String, Clock> clockMap) {
		mDateClockMap = clockMap;
		// mSeletectDate is kept, so the chosen cell stays selected after the rebuild.
		CreateGirdView();
	}

	// month is 1-based
	private Date getFirstDayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// set changes only year, month and day, so the result carries the current time of day.
		cal.set(year, month - 1, 1);
		return cal.getTime();

	}

	// month is 1-based
	private Date getLastDayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// Day 1 of the month after, minus one day; for month 12 the index 12 rolls over to January
		// of year + 1, giving the last day of December.
		cal.set(year, month, 1);
		cal.add(Calendar.DATE, -1);
		return cal.getTime();
	}

	// Monday is 0, Sunday is 6
	private int getWeekDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		// For example, Saturday has DAY_OF_WEEK 7, which becomes 6 and then 5.
		weekday = weekday == 0 ? weekday + 6 : weekday - 1;
		return weekday;
	}

	private int getDaysOfMonth(Date beginDate, Date endDate) {
		// The result is the count of days between the two dates, rounded to the nearest whole day,
		// so a 30-day month gives 29.
		return (int) Math.round((endDate.getTime() - beginDate.getTime()) / (double) (1000 * 60 * 60 * 24));
	}
}
