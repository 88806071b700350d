package com.callanix.talent.clock.entity;

import java.io.Serializable;

/**
 * Defined the clock statistics field
 */
public class ClockStatistics implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable after the class changes; change it only
	 * when old serialized data should be rejected.
	 */
	private static final long serialVersionUID = -1765059501155519574L;
	
	/**
	 * Global uuid <br>
	 * 全局唯一ID
	 */
	private String mClockUUID;
	
	/**
	 * Clock template's parent index Id <br>
	 * <br>
	 * 闹铃的模版索引编号 <br>
	 */
	private String mClockTemplateParentIndexId;
	/**
	 * Clock template Id <br>
	 * <br>
	 * 闹铃的模版编号 <br>
	 */
	private String mClockTemplateId;
	/**
	 * Clock template is deleted or not <br>
	 * <br>
	 * 闹铃的模版是否删除 <br>
	 */
	private boolean mClockTemplateIsDeleted;
	
	/**
	 * @return the mClockUUID
	 */
	public String getClockUUID() {
		// All fields are plain values with no validation; null strings are allowed and the deleted
		// flag defaults to false.
		return mClockUUID;
	}

	/**
	 * @param mClockUUID the mClockUUID to set
	 */
	public void setClockUUID(String mClockUUID) {
		this.mClockUUID = mClockUUID;
	}

	/**
	 * @return the mClockTemplateParentIndexId
	 */
	public String getClockTemplateParentIndexId() {
		return mClockTemplateParentIndexId;
	}

	/**
	 * @param mClockTemplateParentIndexId the mClockTemplateParentIndexId to set
	 */
	public void setClockTemplateParentIndexId(String mClockTemplateParentIndexId) {
		this.mClockTemplateParentIndexId = mClockTemplateParentIndexId;
	}

	/**
	 * @return the mClockTemplateId
	 */
	public String getClockTemplateId() {
		return mClockTemplateId;
	}

	/**
	 * @param mClockTemplateId the mClockTemplateId to set
	 */
	public void setClockTemplateId(String mClockTemplateId) {
		this.mClockTemplateId = mClockTemplateId;
	}

	/**
	 * @return the mClockTemplateIsDeleted
	 */
	public boolean isClockTemplateDeleted() {
		// Tells whether the clock's template has been deleted, as recorded in
		// mClockTemplateIsDeleted.
		return mClockTemplateIsDeleted;
	}

	/**
	 * @param mClockTemplateIsDeleted the mClockTemplateIsDeleted to set
	 */
	public void setClockTemplateIsDeleted(boolean mClockTemplateIsDeleted) {
		this.mClockTemplateIsDeleted = mClockTemplateIsDeleted;
	}
	
}
