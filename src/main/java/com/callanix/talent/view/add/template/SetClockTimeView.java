/*
 * Builds the time header for a template clock group and keeps one wheel in its holder layout: a
 * date-time wheel for group-time groups, or an hour-minute-second wheel for advance-time groups.
 * The constructor picks the kind from the parent template's group variable and seeds the wheel
 * from the last child template. Each updateSelectedTime overload clears the holder before adding
 * its wheel, and the two getters read back whichever wheel was built.
 */
package com.callanix.talent.view.add.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callanix.talent.clock.entity.ClockCycleType;
import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.view.control.wheel.CountDownWheelView;
import com.callanix.talent.view.control.wheel.DateTimeWheelView;
import com.zalvedor.R;

/**
 * 模板闹钟组的时间头部：组变量为组时间（$group_time / $clock_time）时显示开始时间的滚轮，
 * 为提前时间（$advance_time / $clock_advanced_time）时显示提前时间的时、分、秒滚轮。
 * 滚轮停止滚动后，SelectTemplateClocksActivity 从这里读取时间写到组内每个闹钟。
 */
public class SetClockTimeView extends LinearLayout {

	public static final String LOG_TAG = "SetClockTimeView";

	private TextView mTitleTextView;
	private LinearLayout mAdjustTimeLayout;

	private DateTimeWheelView mDateTimeWheelView;
	private CountDownWheelView mAheadTimeWheelView;

	/** 最后一个子模板，提供循环类型、初始时间和提前时间 */
	private ClockTemplate mLastChildTemplate;
	/** 组模板，其组变量决定显示时间还是提前时间 */
	private ClockTemplate mParentTemplate;

	public SetClockTimeView(Context context, ClockTemplate lastChildTemplate, ClockTemplate parentTemplate) {
		super(context);
		mLastChildTemplate = lastChildTemplate;
		mParentTemplate = parentTemplate;

		LayoutInflater.from(context).inflate(R.layout.view_adjust_time_add_template_clocks, this);
		mTitleTextView = (TextView) findViewById(R.id.view_adjust_time_add_template_clocks_adjust_time_title_text);
		mAdjustTimeLayout = (LinearLayout) findViewById(R.id.view_adjust_time_add_template_clocks_adjust_time_layout);

		// Advance-time groups seed the countdown wheel with the child's advance time in
		// milliseconds; any other group variable falls through to the start-time wheel.
		if (isAheadTimeGroup()) {
			mTitleTextView.setText(R.string.clock_add_clock_please_set_template_clock_ahead_time);
			updateSelectedTime(mLastChildTemplate.getAheadTimeLong());
		} else {
			mTitleTextView.setText(R.string.clock_add_clock_please_set_template_clock_begin_time);
			updateSelectedTime(mLastChildTemplate.getTriggerDateTime());
		}
	}

	/**
	 * 组变量为提前时间时返回true，其余（组时间）返回false。
	 */
	private boolean isAheadTimeGroup() {
		String groupVar = mParentTemplate.getGroupVar();
		return ClockTemplate.GROUP_VAR_GROUP_ADVANCE_TIME.equals(groupVar)
				|| ClockTemplate.GROUP_VAR_CLOCK_ADVANCE_TIME.equals(groupVar);
	}

	/**
	 * 用给定的时间重建开始时间滚轮，循环类型和农历取最后一个子模板的。不显示农历开关：
	 * 这里选的时间只作为公历时间写到组内闹钟上。
	 */
	public void updateSelectedTime(ClockDateTime clockTime) {
		mAdjustTimeLayout.removeAllViews();
		// Arguments in order: seconds hidden, year-month-day, hour-minute, weekday and
		// day-of-month all adjustable, the child's lunar flag, and no lunar switch.
		mDateTimeWheelView = new DateTimeWheelView(mAdjustTimeLayout.getContext(),
				ClockCycleType.getDisplayCycleString(mLastChildTemplate.getCycleType()), clockTime,
				false, true, true, true, true, mLastChildTemplate.isLunarCalendar(), false);
		mAdjustTimeLayout.addView(mDateTimeWheelView);
	}

	/**
	 * 用给定的提前时间（毫秒）重建提前时间滚轮，拆成时、分、秒。
	 */
	public void updateSelectedTime(long aheadTime) {
		mAdjustTimeLayout.removeAllViews();
		// Worked example: 5415000 ms gives 5415 s, so hour 1, minute 30 (5415 % 3600 = 1815,
		// divided by 60 is 30) and second 15. Hours above 23 are clamped by the countdown wheel.
		long seconds = aheadTime / 1000;
		int hour = (int) (seconds / 3600);
		int minute = (int) (seconds % 3600 / 60);
		int second = (int) (seconds % 60);
		mAheadTimeWheelView = new CountDownWheelView(mAdjustTimeLayout.getContext(), hour, minute, second);
		mAdjustTimeLayout.addView(mAheadTimeWheelView);
	}

	/**
	 * 当前选中的开始时间；提前时间组没有开始时间滚轮，返回null。
	 */
	public ClockDateTime getClockDateTime() {
		if (mDateTimeWheelView == null) {
			return null;
		}
		return mDateTimeWheelView.getClockDateTime();
	}

	/**
	 * 当前选中的提前时间（毫秒）；组时间组没有提前时间滚轮，返回0。
	 */
	public long getAheadTime() {
		if (mAheadTimeWheelView == null) {
			return 0;
		}
		// The long literals keep the whole sum in long arithmetic. Hour 1, minute 30, second 15
		// gives (60 + 30) * 60 + 15 = 5415 s, returned as 5415000 ms, which reverses the split in
		// updateSelectedTime.
		return ((mAheadTimeWheelView.getHour() * 60L + mAheadTimeWheelView.getMinute()) * 60L
				+ mAheadTimeWheelView.getSecond()) * 1000L;
	}
}
