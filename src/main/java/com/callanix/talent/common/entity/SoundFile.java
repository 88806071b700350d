/*
 * Mutable pair of a sound's file name and its URL. Both fields start as empty strings with the
 * no-arg constructor, and the setters store whatever they are given.
 */
package com.callanix.talent.common.entity;

public class SoundFile {
	private String mFileName = "";
	private String mURL = "";
	
	public SoundFile() {}

	public SoundFile(String fileName, String url) {
		mFileName = fileName;
		mURL	  = url;
	}
	
	public String getFileName() {
		return mFileName;
	}
	
	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	public String getURL() {
		return mURL;
	}
	
	public void setURL(String url) {
		mURL = url;
	}
}
