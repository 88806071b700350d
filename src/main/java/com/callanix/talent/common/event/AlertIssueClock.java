/*
 * One reason key and three reason values describing problems met while checking a clock before it
 * alerts.
 */
package com.callanix.talent.common.event;

public class AlertIssueClock {
	/*
	 * 前置检查闹钟中没broadcastID
	 * 广播ID找不到
	 */
	public static final String KEY_REASON = "原因";
	public static final String VALUE_REASON_NO_BRODCAST_ID = "闹钟无广播ID";
	public static final String VALUE_REASON_BROADCAST_ID_NOT_FOUND = "找不到广播ID";
	public static final String VALUE_REASON_BRING_TO_FOUND_ONLY = "前台显示";
}
