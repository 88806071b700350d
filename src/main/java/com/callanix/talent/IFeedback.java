/*
 * Callback contract for reporting a result code and message back.
 */
package com.callanix.talent;

public interface IFeedback {
	public static final int FR_SUCCESS = 0;
	public static final int FR_ERROR = 1;
	
	public int processFeedback(int messageType, String message, boolean needCallBack, Object param);
}
