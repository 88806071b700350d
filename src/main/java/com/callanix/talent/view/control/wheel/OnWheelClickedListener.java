package com.callanix.talent.view.control.wheel;

/**
 *wheel点击监听
 */
public interface OnWheelClickedListener {
	/**
	 * 当wheel某项被点击时被调用
	 * @param wheel
	 * @param itemIndex
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
