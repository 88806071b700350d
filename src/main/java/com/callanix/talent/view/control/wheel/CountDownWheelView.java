/*
 * Shows hours, minutes and seconds as three cyclic number wheels. Each wheel is seeded once in the
 * constructor, and each getter returns the selected item index, which equals the number because
 * each list starts at 0.
 */
package com.callanix.talent.view.control.wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.callanix.talent.view.control.wheel.adapter.ClockWheelViewAdapter;
import com.zalvedor.R;

/**
 * 倒计时的时、分、秒滚轮。负数（倒计时已过）显示为 0，超过范围的显示为最大值.
 */
public class CountDownWheelView extends LinearLayout {
    private final WheelView mHourWheel;
    private final WheelView mMinuteWheel;
    private final WheelView mSecondWheel;

    public CountDownWheelView(Context context, int hour, int minute, int second) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.common_countdown_wheel_view, this);
        mHourWheel = initWheel(R.id.common_date_time_wheel_view_hour, 23, hour);
        mMinuteWheel = initWheel(R.id.common_date_time_wheel_view_minute, 59, minute);
        mSecondWheel = initWheel(R.id.common_date_time_wheel_view_second, 59, second);
    }

    private WheelView initWheel(int id, int max, int value) {
        WheelView wheel = (WheelView) findViewById(id);
        wheel.setAdapter(new ClockWheelViewAdapter(getContext(), ClockWheelViewAdapter.createNumberItems(0, max)));
        wheel.setCyclic(true);
        // Clamps the start value into the range 0 to max: -5 becomes 0, and a 25 hour value shows
        // as 23.
        wheel.setCurrentItem(Math.max(0, Math.min(value, max)));
        // Shares the date-time wheel's listener, so scrolling here also reports the in-scroll
        // state to the app.
        wheel.addScrollingListener(DateTimeWheelView.IN_SCROLL_LISTENER);
        return wheel;
    }

    public int getHour() {
        return mHourWheel.getCurrentItem();
    }

    public int getMinute() {
        return mMinuteWheel.getCurrentItem();
    }

    public int getSecond() {
        return mSecondWheel.getCurrentItem();
    }
}
