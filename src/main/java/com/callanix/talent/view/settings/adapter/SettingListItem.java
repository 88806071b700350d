/*
 * Describes one row of SettingListAdapter: an ID, a display name and an icon resource ID, where
 * INVALID_RID means the row has no icon.
 */
package com.callanix.talent.view.settings.adapter;

public class SettingListItem {
	
	/**
	 * Sentinel that SettingListAdapter.getView compares against to hide the row's icon.
	 */
	public static final int INVALID_RID = -1;
	
	private String mItemName;
	private int mItemIconRID = INVALID_RID;
	private int mItemId;

	public SettingListItem(int itemId, int itemIconRID, String itemName){
		this.mItemId = itemId;
		this.mItemIconRID = itemIconRID;
		this.mItemName = itemName;
	}
	
	/**
	 * Builds an item that has no icon.
	 */
	public SettingListItem(int itemId, String itemName){
		this(itemId, INVALID_RID, itemName);
	}
	
	public int getItemId(){
		return mItemId;
	}
	
	public void setItemId(int mItemId){
		this.mItemId = mItemId;
	}
	
	public int getItemIconRID() {
		return mItemIconRID;
	}

	public void setItemIconRID(int mItemIconRID) {
		this.mItemIconRID = mItemIconRID;
	}

	public String getItemName() {
		return mItemName;
	}

	public void setItemNam(String mItemNam) {
		this.mItemName = mItemNam;
	}
	
}
