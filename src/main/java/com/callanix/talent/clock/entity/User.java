/*
 * Holds a logged-in user's account and profile data as a mutable bean, with no checks on any
 * value. The only logic is hasAccessInfo, which reads the access-info type and treats -1 as
 * meaning no stored access information.
 */
package com.callanix.talent.clock.entity;

import com.callanix.talent.common.datetime.ClockDateTime;

public class User {
	/**
	 * Until they are set, int fields start at 0, the boolean starts false, and object fields start
	 * null.
	 */
	private int mUserId;
	private String mEmail;
	/**
	 * The password and mSalt are stored and returned exactly as given, and this class does nothing
	 * else with them.
	 */
	private String password;
	private String mSalt;
	private String mNickName;
	private String mHeaderImage;
	private boolean mActiviated;
	/**
	 * The setter stores the reference and the getter returns that same ClockDateTime, so a change
	 * made through either side is seen by both.
	 */
	private ClockDateTime mLastLogin;
	private int mLevel;
	private int mRankingNumber;
	private int mClockEnableAmount;
	private int mClockIntegral;
	
	/**登录用户的网络上保存的信息的类型，-1 表示没有*/
	private int mAccessInfoType;

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int userId) {
		this.mUserId = userId;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSalt() {
		return mSalt;
	}

	public void setSalt(String mSalt) {
		this.mSalt = mSalt;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String mNickName) {
		this.mNickName = mNickName;
	}

	public String getHeaderImage() {
		return mHeaderImage;
	}

	public void setHeaderImage(String mHeaderImage) {
		this.mHeaderImage = mHeaderImage;
	}

	public boolean isActiviated() {
		return mActiviated;
	}

	public void setActiviated(boolean mActiviated) {
		this.mActiviated = mActiviated;
	}

	public ClockDateTime getLastLogin() {
		return mLastLogin;
	}

	public void setLastLogin(ClockDateTime mLastLogin) {
		this.mLastLogin = mLastLogin;
	}

	public int getLevel() {
		return mLevel;
	}

	public void setLevel(int mLevel) {
		this.mLevel = mLevel;
	}

	public int getRankingNumber() {
		return mRankingNumber;
	}

	public void setRankingNumber(int mRankingNumber) {
		this.mRankingNumber = mRankingNumber;
	}

	public int getClockEnableAmount() {
		return mClockEnableAmount;
	}

	public void setClockEnableAmount(int mClockEnableAmount) {
		this.mClockEnableAmount = mClockEnableAmount;
	}

	public int getClockIntegral() {
		return mClockIntegral;
	}

	public void setClockIntegral(int mClockIntegral) {
		this.mClockIntegral = mClockIntegral;
	}

	public int getAccessInfoType() {
		return mAccessInfoType;
	}
	
	/**
	 * 设置用户登录端口的类型
	 * @param accessType
	 */
	public void setAccessInfoType(int accessType) {
		this.mAccessInfoType = accessType;
	}
	
	/**
	 * @return true 有登录端口的信息。反之为false
	 */
	public boolean hasAccessInfo() {
		// A value other than -1 counts as having access info, and that includes the default 0 of a
		// new User. For example, type 0 gives true and -1 gives false.
		return (mAccessInfoType != -1);
	}
}
