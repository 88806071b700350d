package com.callanix.talent.view.control.wheel;

/**
 *  Wheel改变监听
 */
public interface OnWheelChangedListener {
	
	/**
	 * wheel改变躲调用
	 * @param wheel
	 * @param oldValue
	 * @param newValue
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
