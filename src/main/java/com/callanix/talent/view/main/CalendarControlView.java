/*
 * Shows a year-month header with previous and next buttons and keeps its own 1-based year and
 * month. A button click moves the month by one, wrapping across the year end, redraws the title
 * and then tells the listener. The public next and pre move the month the same way without telling
 * the listener, so a caller can keep the header in step with changes it started itself. Until
 * refresh is first called, mYear and mMonth are 0.
 */
package com.callanix.talent.view.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.zalvedor.R;

import java.util.Calendar;
import java.util.Date;

public class CalendarControlView extends LinearLayout {

	private ImageButton mNextButton;

	private ImageButton mPreButton;

	private TextView mYearMonthTitleView;

	private int mYear;

	/**
	 * Runs from 1 to 12 once refresh has set it.
	 */
	private int mMonth;

	private CalendarControlListener mCalendarControlListener;

	public CalendarControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Every touch is consumed, so touches on the header never reach views behind it.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	};

	public void setCalendarControlListener(CalendarControlListener l) {
		mCalendarControlListener = l;
	}

	private void initView(Context context) {
		View parentView;
		parentView = LayoutInflater.from(context).inflate(R.layout.calendar_control_layout, this);
		mNextButton = (ImageButton) parentView.findViewById(R.id.top_canlendar_view_next_button);
		mPreButton = (ImageButton) parentView.findViewById(R.id.top_canlendar_view_previous_button);
		mYearMonthTitleView = (TextView) parentView.findViewById(R.id.top_calendar_top_year_month_title);

		mNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a listener a click changes nothing, not even the title.
				if (mCalendarControlListener != null) {
					mMonth++;
					// Month 12 plus one wraps to month 1 of the next year.
					if (mMonth > 12) {
						mMonth = 1;
						mYear++;
					}
					CalendarControlView.this.updateTitle();
					mCalendarControlListener.next();
				}

			}
		});

		mPreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCalendarControlListener != null) {

					mMonth--;
					if (mMonth <= 0) {
						mMonth = 12;
						mYear--;
					}
					CalendarControlView.this.updateTitle();
					mCalendarControlListener.pre();
				}

			}
		});

	}

	public void refresh(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;
		this.updateTitle();
	}

	public void next() {
		mMonth++;
		if (mMonth > 12) {
			mMonth = 1;
			mYear++;
		}
		this.updateTitle();
	}

	public void pre() {
		mMonth--;
		if (mMonth <= 0) {
			mMonth = 12;
			mYear--;
		}
		this.updateTitle();
	}

	private void updateTitle() {
		// Months below 10 get a leading zero, so month 3 shows as "03" between the year and month
		// suffix strings.
		String strYearMonth = new StringBuilder().append(mYear)
				.append(ZalveDorApp.getStringByResId(R.string.str_time_year))
				.append(mMonth > 9 ? mMonth : ("0" + mMonth))
				.append(ZalveDorApp.getStringByResId(R.string.str_time_month)).toString();
		mYearMonthTitleView.setText(strYearMonth);
	}

	public interface CalendarControlListener {

		void next();

		void pre();

	}

}
