/*
 * Constant strings for reporting why an alarm failed to play: KEY_REASON is the one key, and each
 * VALUE_REASON_* string is a possible value for it.
 */
package com.callanix.talent.common.event;

public class AlarmFailedClock {
	/*
	 * 数据库找不到闹钟
	 * 播放时发现闹钟为空
	 * MediaPlayer getOnErrorListener
	 * MediaPlayer onCompletion Exception
	 * Alarm Intent为空
	 */
	public static final String KEY_REASON = "原因";
	/**
	 * This text is the same as IncorrectClock.VALUE_REASON_CAN_NOT_FIND_CLOCK_FROM_CLOCK, so the
	 * value alone does not show which class it came from.
	 */
	public static final String VALUE_REASON_NO_CLOCK_IN_DB = "数据库找不到闹钟";
	public static final String VALUE_REASON_NULL_CLOCK_WHEN_PLAY = "播放时发现闹钟为空";
	public static final String VALUE_REASON_MEDIAPLAYER_GET_ON_ERROR_LISTENER = "MediaPlayer getOnErrorListener";
	public static final String VALUE_REASON_MEDIAPLAYER_ERROR_ONCOMPLETE_LISTENER = "MediaPlayer onCompletion Exception";
	public static final String VALUE_REASON_NO_INTENT_ERROR = "Intent为空";
}
