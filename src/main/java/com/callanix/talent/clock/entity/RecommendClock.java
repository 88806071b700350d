/*
 * Holds one entry of a recommended clock template list, where an entry is either a group heading
 * or a template tied to a parent through its parent index id. It is a plain mutable bean, and
 * nothing here checks or links entries, so callers must keep the grouping and sequence values
 * consistent.
 */
package com.callanix.talent.clock.entity;

/**
 * 推荐闹钟的实体类
 */
public class RecommendClock {
	private String mTemplateId = "";
	/**
	 * This has no initial value, so it stays null until set, while the id and name start as empty
	 * strings.
	 */
	private String mParentIndexId;
	private String mTemplateName = "";
	/**此模板是否是分组标题**/
	private boolean mIsGroup = true;

	/**是不是要推荐此模板**/
	private boolean mIsNeedRecommend = false;
	
	/**此模板在其所在组里的顺序**/
	private int mRecommendSequence = 0;
	
	/**
	 * An entry built this way counts as a group heading, is not recommended, and has sequence 0.
	 */
	public RecommendClock() {
		
	}
	
	/**
	 * The sequence is not a parameter here, so it stays 0 until setRecommendSequence is called.
	 */
	public RecommendClock(String templateId, String parentIndexId, String templateName, boolean needRecommend, boolean isGroup) {
		mTemplateId = templateId;
		mParentIndexId = parentIndexId;
		mTemplateName = templateName;
		mIsGroup = isGroup;
		mIsNeedRecommend = needRecommend;
	}

	public String getTemplateId() {
		return mTemplateId;
	}

	public void setTemplateId(String templateId) {
		this.mTemplateId = templateId;
	}

	public String getParentIndexId() {
		return mParentIndexId;
	}

	public void setParentIndexId(String parentIndexId) {
		this.mParentIndexId = parentIndexId;
	}

	public String getTemplateName() {
		return mTemplateName;
	}

	public void setTemplateName(String templateName) {
		this.mTemplateName = templateName;
	}

	public boolean isNeedRecommend() {
		return mIsNeedRecommend;
	}

	public void setIsNeedRecommend(boolean isNeedRecommend) {
		this.mIsNeedRecommend = isNeedRecommend;
	}
	public boolean isGroup() {
		return mIsGroup;
	}

	public void setIsGroup(boolean isGroup) {
		this.mIsGroup = isGroup;
	}
	
	public int getRecommendSequence() {
		return mRecommendSequence;
	}

	public void setRecommendSequence(int recommendSequence) {
		this.mRecommendSequence = recommendSequence;
	}

	/**
	 * Builds a semicolon-separated debug string of all six fields. A null parent id prints as the
	 * text null.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("mTemplateId=");
		buffer.append(mTemplateId);
		buffer.append("; mParentIndexId=");
		buffer.append(mParentIndexId);
		buffer.append("; =mTemplateName");
		buffer.append(mTemplateName);
		buffer.append("; mIsGroup=");
		buffer.append(mIsGroup);
		buffer.append("; mIsNeedRecommend=");
		buffer.append(mIsNeedRecommend);
		buffer.append("; mRecommendSequence=");
		buffer.append(mRecommendSequence);
		return buffer.toString();
		
	}
}
