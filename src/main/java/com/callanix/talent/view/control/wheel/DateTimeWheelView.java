/*
 * Builds a date-time picker from up to six wheels whose visible columns depend on the clock's
 * cycle. The constructor hides or locks columns, then setDateTime places every wheel from a
 * Gregorian date, converting it to lunar first when lunar mode is on. The year, month and day
 * wheels share one change listener that rebuilds the month and day lists so they keep matching the
 * selected year and month. getClockDateTime reads the wheels back, moves a missing day of a
 * monthly clock forward and converts lunar values back to Gregorian.
 */
package com.callanix.talent.view.control.wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.ClockCycleType;
import com.callanix.talent.common.calendar.ChineseCalendar;
import com.callanix.talent.common.calendar.LunarDate;
import com.callanix.talent.common.calendar.SolarDate;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.view.control.wheel.adapter.ClockWheelViewAdapter;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 闹钟日期时间滚轮。按周期显示各列：不重复显示年月日，每年显示月日，每月显示日，每小时只显示分，
 * 其余周期显示时分。不重复、每年、每月的闹钟可切换农历，农历时年月日列是农历日期（闰月为月份加 12），
 * getClockDateTime() 总是换回公历。列被锁定（只读项）时不能滚动。滚轮滚动时通知 ZalveDorApp.setInScroll。
 * 隐藏的列保持传入日期的值。
 */
public class DateTimeWheelView extends LinearLayout {
    /**
     * The year column covers 1970 through 2099, 130 items, and an item's index is its year minus
     * MIN_YEAR.
     */
    private static final int MIN_YEAR = 1970;
    private static final int MAX_YEAR = 2099;

    private final boolean mShowSecond;
    /** 每月的闹钟：日列列出整月可能的天数，所选日子当月没有时顺延 */
    private final boolean mIsMonthly;
    /** 只有不重复的公历闹钟显示星期 */
    private final boolean mShowWeek;
    /**
     * Not final because the lunar switch flips it; only cycles that show a day column can be
     * lunar.
     */
    private boolean mIsChineseCalendar;

    private final WheelView mYearWheel;
    private final WheelView mMonthWheel;
    private final WheelView mDayWheel;
    private final WheelView mHourWheel;
    private final WheelView mMinuteWheel;
    private final WheelView mSecondWheel;
    private final ClockWheelViewAdapter mMonthAdapter;
    private final ClockWheelViewAdapter mDayAdapter;
    private final TextView mMonthUnitTextView;
    private final TextView mDayUnitTextView;
    private final TextView mWeekTextView;
    private final TextView mChineseCalendarTextView;

    /** 月列各项的月份（农历闰月为月份加 12） */
    private List<Integer> mMonths = new ArrayList<Integer>();

    /** 滚动开始、停止时通知 ZalveDorApp（倒计时滚轮也用它） */
    static final OnWheelScrollListener IN_SCROLL_LISTENER = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
            ZalveDorApp.setInScroll(true);
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            ZalveDorApp.setInScroll(false);
        }
    };

    /** 年变了重排月，年月变了重排日，并更新星期 */
    private final OnWheelChangedListener mDateChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (wheel == mYearWheel) {
                // On the first year change the month list is still empty, so month 1 is used
                // instead of reading a selection that does not exist yet.
                updateMonths(mMonths.isEmpty() ? 1 : getSelectedMonth());
            }
            if (wheel != mDayWheel) {
                // A year or month change rebuilds the day list and keeps the same day number,
                // clamped to the new month's last day: 31 January moved to February 2023 becomes
                // the 28th.
                updateDays(mDayWheel.getCurrentItem() + 1);
            }
            updateWeek();
        }
    };

    /**
     * @param cycleType 周期（显示文字或模板里的 none/daily/... 写法）
     * @param clockDateTime 初始日期时间（公历）
     * @param showSecond 是否显示秒列
     * @param canAdjustYearMonthDay 年月日列可否调整
     * @param canAdjustHourMinute 时分（秒）列可否调整
     * @param canAdjustDayOfWeek 星期可否调整；星期由界面上的星期行选择，这里没有对应的列
     * @param canAdjustDayOfMonth 日列可否调整
     * @param isChineseCalendar 是否为农历闹钟
     * @param showChineseCalendarSwitch 是否显示农历开关
     */
    public DateTimeWheelView(Context context, String cycleType, ClockDateTime clockDateTime,
            boolean showSecond, boolean canAdjustYearMonthDay, boolean canAdjustHourMinute,
            boolean canAdjustDayOfWeek, boolean canAdjustDayOfMonth, boolean isChineseCalendar,
            boolean showChineseCalendarSwitch) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.common_date_time_wheel_view, this);

        String cycle = ClockCycleType.getDisplayCycleString(cycleType);
        boolean noRepeat = context.getString(R.string.clock_period_no_repeat).equals(cycle);
        boolean yearly = context.getString(R.string.clock_period_once_every_year).equals(cycle);
        boolean hourly = context.getString(R.string.clock_period_once_every_hour).equals(cycle);
        mIsMonthly = context.getString(R.string.clock_period_once_every_month).equals(cycle);
        // The day column appears only for one-off, yearly and monthly cycles; below, the year
        // column is kept only for one-off clocks and the month column for one-off and yearly ones.
        boolean showDay = noRepeat || yearly || mIsMonthly;
        mShowSecond = showSecond;
        mShowWeek = noRepeat;
        // Lunar mode is dropped for cycles without a day column, even when the caller asks for it.
        mIsChineseCalendar = isChineseCalendar && showDay;

        List<String> years = new ArrayList<String>();
        for (int year = MIN_YEAR; year <= MAX_YEAR; year++) {
            years.add(Integer.toString(year));
        }
        mMonthAdapter = new ClockWheelViewAdapter(context, new ArrayList<String>());
        mDayAdapter = new ClockWheelViewAdapter(context, new ArrayList<String>());
        // The year wheel is the only one that does not wrap, so scrolling past 2099 does not jump
        // back to 1970.
        mYearWheel = initWheel(R.id.common_date_time_wheel_view_year, new ClockWheelViewAdapter(context, years),
                false, canAdjustYearMonthDay);
        mMonthWheel = initWheel(R.id.common_date_time_wheel_view_month, mMonthAdapter, true, canAdjustYearMonthDay);
        // Java precedence reads this as mIsMonthly ? canAdjustDayOfMonth : (canAdjustYearMonthDay
        // && canAdjustDayOfMonth), so a monthly clock's day column ignores the year-month-day
        // lock.
        mDayWheel = initWheel(R.id.common_date_time_wheel_view_day, mDayAdapter, true,
                mIsMonthly ? canAdjustDayOfMonth : canAdjustYearMonthDay && canAdjustDayOfMonth);
        mHourWheel = initWheel(R.id.common_date_time_wheel_view_hour,
                new ClockWheelViewAdapter(context, ClockWheelViewAdapter.createNumberItems(0, 23)), true,
                canAdjustHourMinute);
        mMinuteWheel = initWheel(R.id.common_date_time_wheel_view_minute,
                new ClockWheelViewAdapter(context, ClockWheelViewAdapter.createNumberItems(0, 59)), true,
                canAdjustHourMinute);
        mSecondWheel = initWheel(R.id.common_date_time_wheel_view_second,
                new ClockWheelViewAdapter(context, ClockWheelViewAdapter.createNumberItems(0, 59)), true,
                canAdjustHourMinute);
        // The listeners are added after every wheel exists and before setDateTime fills the month
        // and day lists, which start empty.
        mYearWheel.addChangingListener(mDateChangedListener);
        mMonthWheel.addChangingListener(mDateChangedListener);
        mDayWheel.addChangingListener(mDateChangedListener);

        findViewById(R.id.common_date_time_wheel_view_year_layout).setVisibility(noRepeat ? VISIBLE : GONE);
        findViewById(R.id.common_date_time_wheel_view_month_layout).setVisibility(noRepeat || yearly ? VISIBLE : GONE);
        findViewById(R.id.common_date_time_wheel_view_day_layout).setVisibility(showDay ? VISIBLE : GONE);
        // For hourly clocks the hour wheel is hidden and a fixed text is shown in its place, but
        // the wheel is still set from the passed time.
        findViewById(R.id.common_date_time_wheel_view_hour_layout).setVisibility(hourly ? GONE : VISIBLE);
        findViewById(R.id.common_date_time_wheel_view_every_day_hour_textview).setVisibility(hourly ? VISIBLE : GONE);
        findViewById(R.id.common_date_time_wheel_view_second_layout).setVisibility(showSecond ? VISIBLE : GONE);
        mMonthUnitTextView = (TextView) findViewById(R.id.common_date_time_wheel_view_month_textview);
        mDayUnitTextView = (TextView) findViewById(R.id.common_date_time_wheel_view_day_textview);
        mWeekTextView = (TextView) findViewById(R.id.common_date_time_wheel_view_week);
        mChineseCalendarTextView = (TextView) findViewById(
                R.id.common_date_time_wheel_view_title_chinese_calendar_onoff_textview);
        mChineseCalendarTextView.setVisibility(showChineseCalendarSwitch && showDay ? VISIBLE : GONE);
        mChineseCalendarTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先按原历法取出日期，再按新历法重新摆放各列
                ClockDateTime dateTime = getClockDateTime();
                // The date is read under the old mode before the flip, so the chosen day survives
                // the switch.
                mIsChineseCalendar = !mIsChineseCalendar;
                setDateTime(dateTime);
            }
        });

        // A null start date falls back to the current time.
        setDateTime(clockDateTime != null ? clockDateTime : ClockDateTime.now());
    }

    private WheelView initWheel(int id, ClockWheelViewAdapter adapter, boolean cyclic, boolean enabled) {
        WheelView wheel = (WheelView) findViewById(id);
        wheel.setAdapter(adapter);
        wheel.setCyclic(cyclic);
        wheel.setEnabled(enabled);
        if (!enabled) {
            // Locked wheels are drawn at half opacity as well as disabled.
            wheel.setAlpha(0.5f);
        }
        wheel.addScrollingListener(IN_SCROLL_LISTENER);
        return wheel;
    }

    /**
     * 按当前历法把各列摆到所给的公历日期时间.
     */
    private void setDateTime(ClockDateTime dateTime) {
        int year = dateTime.getLocalYear();
        int month = dateTime.getLocalMonth();
        int day = dateTime.getLocalDay();
        if (mIsChineseCalendar) {
            LunarDate lunarDate = ChineseCalendar.convertSolarToLunar(year, month, day);
            year = lunarDate.iYear;
            month = lunarDate.iMonth;
            day = lunarDate.iDay;
        }
        // Years outside 1970 to 2099, after any lunar conversion, are pinned to the nearest end of
        // the wheel.
        mYearWheel.setCurrentItem(Math.max(MIN_YEAR, Math.min(year, MAX_YEAR)) - MIN_YEAR);
        // Month goes before day because updateDays reads the selected year and month to size the
        // day list.
        updateMonths(month);
        updateDays(day);
        // Hour, minute and second are the same in both calendars, so they come straight from the
        // Gregorian value.
        mHourWheel.setCurrentItem(dateTime.getLocalHour());
        mMinuteWheel.setCurrentItem(dateTime.getLocalMinute());
        mSecondWheel.setCurrentItem(dateTime.getLocalSecond());

        // 农历的月、日本身带“月”字或是“初一”这样的写法，不再显示单位
        mMonthUnitTextView.setVisibility(mIsChineseCalendar ? GONE : VISIBLE);
        mDayUnitTextView.setVisibility(mIsChineseCalendar ? GONE : VISIBLE);
        mChineseCalendarTextView.setSelected(mIsChineseCalendar);
        mChineseCalendarTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                mIsChineseCalendar ? R.drawable.chinese_calendar_on : R.drawable.chinese_calendar_off, 0);
        updateWeek();
    }

    private int getSelectedYear() {
        return MIN_YEAR + mYearWheel.getCurrentItem();
    }

    private int getSelectedMonth() {
        // mMonths is parallel to the month wheel's items: the entry at the selected index is that
        // item's month number, and a leap month is stored as month + 12.
        return mMonths.get(mMonthWheel.getCurrentItem());
    }

    /**
     * 按所选年份列出月份并选中 selectMonth；这一年没有该闰月时选同名的平月.
     */
    private void updateMonths(int selectMonth) {
        // Example in lunar mode for a year whose leap month follows month 4: the list becomes 1,
        // 2, 3, 4, 16, then 5 to 12, which is 13 items shown with lunar month names.
        int year = getSelectedYear();
        List<Integer> months = new ArrayList<Integer>();
        List<String> texts = new ArrayList<String>();
        for (int month = 1; month <= 12; month++) {
            months.add(month);
            if (mIsChineseCalendar && hasLunarLeapMonth(year, month)) {
                months.add(month + 12);
            }
        }
        for (int month : months) {
            texts.add(mIsChineseCalendar ? LunarDate.getChineseMonth(month) : toTwoDigits(month));
        }
        // A leap month such as 16 that the new year lacks falls back to plain month 4; a value
        // found in neither form selects the first item.
        int index = months.indexOf(selectMonth);
        if (index < 0) {
            index = Math.max(0, months.indexOf(selectMonth - 12));
        }
        mMonths = months;
        mMonthAdapter.setItems(texts);
        mMonthWheel.setCurrentItem(index);
    }

    /**
     * 按所选年月列出日子并选中 selectDay（超出时选最后一天）.
     */
    private void updateDays(int selectDay) {
        // Monthly clocks list a fixed 31 Gregorian or 30 lunar days so any day number can be
        // chosen; other cycles list the true length of the selected month.
        int days = mIsMonthly ? (mIsChineseCalendar ? 30 : 31) : getMonthDays(getSelectedYear(), getSelectedMonth());
        List<String> texts = new ArrayList<String>();
        for (int day = 1; day <= days; day++) {
            texts.add(mIsChineseCalendar ? LunarDate.getChineseDay(day) : toTwoDigits(day));
        }
        mDayAdapter.setItems(texts);
        // A day past the end picks the last one: selecting 31 with a 30 day list selects item 29,
        // which is day 30.
        mDayWheel.setCurrentItem(Math.min(selectDay, days) - 1);
    }

    private void updateWeek() {
        if (mShowWeek && !mIsChineseCalendar) {
            // The weekday is taken from the Gregorian date the wheels give, so it follows every
            // year, month and day change.
            mWeekTextView.setText(getClockDateTime().getLocalWeekString());
            mWeekTextView.setVisibility(VISIBLE);
        } else {
            mWeekTextView.setVisibility(GONE);
        }
    }

    private boolean hasLunarLeapMonth(int year, int month) {
        // Converts the first day of the would-be leap month to Gregorian and back; the leap month
        // is taken to exist only when the round trip returns month + 12.
        SolarDate solarDate = ChineseCalendar.convertLunarToSolar(year, month + 12, 1);
        return ChineseCalendar.convertSolarToLunar(solarDate.iYear, solarDate.iMonth, solarDate.iDay).iMonth
                == month + 12;
    }

    private int getMonthDays(int year, int month) {
        if (mIsChineseCalendar) {
            return ChineseCalendar.getLunarMonthDays(year, month);
        }
        // GregorianCalendar months are zero based, hence month - 1; February 2024 gives 29.
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static String toTwoDigits(int value) {
        // Pads single digits: 7 becomes 07.
        return value < 10 ? "0" + value : Integer.toString(value);
    }

    /**
     * 各列所选的日期时间，农历时换成公历。
     */
    public ClockDateTime getClockDateTime() {
        int year = getSelectedYear();
        int month = getSelectedMonth();
        // Example for a Gregorian monthly clock whose month column holds February 2023 and whose
        // day is 31: February has 28 days, so the loop moves to March, which has 31 days, and the
        // result is 31 March; December rolls over to January of the next year.
        int day = mDayWheel.getCurrentItem() + 1;
        // 每月的闹钟选了当月没有的日子（如 31 日）时，顺延到有这一天的月份
        while (day > getMonthDays(year, month)) {
            if (mIsChineseCalendar) {
                // In lunar mode the day after the month's last day is converted to Gregorian and
                // back, which gives the next lunar month, leap months included.
                SolarDate next = ChineseCalendar.convertLunarToSolar(year, month, getMonthDays(year, month) + 1);
                LunarDate nextMonth = ChineseCalendar.convertSolarToLunar(next.iYear, next.iMonth, next.iDay);
                year = nextMonth.iYear;
                month = nextMonth.iMonth;
            } else if (++month > 12) {
                month = 1;
                year++;
            }
        }
        if (mIsChineseCalendar) {
            SolarDate solarDate = ChineseCalendar.convertLunarToSolar(year, month, day);
            year = solarDate.iYear;
            month = solarDate.iMonth;
            day = solarDate.iDay;
        }
        // Seconds come out as zero when the second column is hidden, even if the passed date had
        // seconds.
        return new ClockDateTime(year, month, day, mHourWheel.getCurrentItem(), mMinuteWheel.getCurrentItem(),
                mShowSecond ? mSecondWheel.getCurrentItem() : 0, false);
    }

    /**
     * Reports the current mode, which the lunar switch may have changed since construction.
     */
    public boolean isChineseCalendarClock() {
        return mIsChineseCalendar;
    }
}
