package com.callanix.talent.view.control.wheel;

/**
 * Wheel 滚动监听接口
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时调用
     * @param wheel
     */
    void onScrollingStarted(WheelView wheel);
    /**
     * 滚动结束时调用
     */
    void onScrollingFinished(WheelView wheel);
}
