/*
 * The mutable outcome of one HTTP call: status, an HTTP_RESULT_CODE_* error code, an error
 * message, a connection flag, the raw body text and an optional parsed JSON. A new instance reads
 * as success (error code 0) with no data, and stays that way until setters change it.
 */
package com.callanix.talent.common.http;

import org.json.JSONObject;

public class HttpResult {
	/**
	 * HttpRequest.doRequest treats only SUCCESS with non-null data as success, and handles NET_OFF
	 * separately; every other code leads to the same failure ack.
	 */
	public final static int HTTP_RESULT_CODE_SUCCESS = 0;
	public final static int HTTP_RESULT_CODE_FAILED = 1;
	public final static int HTTP_RESULT_CODE_NET_OFF = 2;
	public final static int HTTP_RESULT_CODE_EXCEPTION = 3;
	public final static int HTTP_RESULT_CODE_IO_EXCEPTION = 4;
	
	private int 		mHttpStatus;
	private int			mErrorCode;
	private String		mErrorMessage;
	private boolean 	mIsConnected;
	private JSONObject	mJSON;
	private String      mData;
	
	public HttpResult(){
		mHttpStatus = 0;
		mErrorCode = 0;
		mErrorMessage = "";
		mIsConnected = false;
		mJSON = null;
		mData = null;
	}
	
	public int getHttpStatus() {
        return mHttpStatus;
    }

    public void setHttpStatus(int mHttpStatus) {
        this.mHttpStatus = mHttpStatus;
    }

    public int getErrorCode() {
		return mErrorCode;
	}
	public void setErrorCode(int mErrorCode) {
		this.mErrorCode = mErrorCode;
	}
	public boolean isConnected() {
		return mIsConnected;
	}
	public void setIsConnected(boolean mIsConnected) {
		this.mIsConnected = mIsConnected;
	}
	public String getErrorMessage() {
		return mErrorMessage;
	}
	public void setErrorMessage(String mErrorMessage) {
		this.mErrorMessage = mErrorMessage;
	}
	public JSONObject getJSON() {
		return mJSON;
	}
	public void setJSON(JSONObject mJSON) {
		this.mJSON = mJSON;
	}
	public String getData() {
		return mData;
	}
	public void setData(String mData) {
		this.mData = mData;
	}

	/**
	 * mData and mIsConnected are left out, and the text ends with ";", for example
	 * mHttpStatus=200;mErrorCode=0;mErrorMessage=;mJSON=null;
	 */
	@Override
	public String toString() {
		StringBuilder output = new StringBuilder();
		output.append("mHttpStatus=").append(mHttpStatus);
		output.append(";").append("mErrorCode=").append(mErrorCode);
		output.append(";").append("mErrorMessage=").append(mErrorMessage);
		output.append(";").append("mJSON=").append(mJSON).append(";");
		return output.toString();
	}
	
	
}
