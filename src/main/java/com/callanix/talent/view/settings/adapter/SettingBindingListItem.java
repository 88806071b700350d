/*
 * Holds one account row's data for SettingBindingListAdapter: an icon resource ID, a display name
 * and whether the account is bound. The adapter reads these values in getView, so a change made
 * through the setters shows only once the list is redrawn.
 */
package com.callanix.talent.view.settings.adapter;

public class SettingBindingListItem {
	private int mBindingAccountIconRID;
	private String mBindingAccountName;
	private boolean mIsBinded;
	
	public SettingBindingListItem(int mBindingAccountIconRID, String mBindingAccountName, boolean mIsBinded){
		this.mBindingAccountIconRID = mBindingAccountIconRID;
		this.mBindingAccountName = mBindingAccountName;
		this.mIsBinded = mIsBinded;
	}
	
	public int getBindingAccountIconRID() {
		return mBindingAccountIconRID;
	}

	public void setBindingAccountIconRID(int mBindingAccountIconRID) {
		this.mBindingAccountIconRID = mBindingAccountIconRID;
	}

	public String getBindingAccountName() {
		return mBindingAccountName;
	}

	public void setBindingAccountName(String mBindingAccountName) {
		this.mBindingAccountName = mBindingAccountName;
	}

	public boolean isBinded() {
		return mIsBinded;
	}

	public void setIsBinded(boolean mIsBinded) {
		this.mIsBinded = mIsBinded;
	}
	
}
