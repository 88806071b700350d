package com.callanix.talent.common.http.collector;

/**
 * Parameters of the app init request (AppInitRequest): device id, device model, app version and
 * the last template sync time.
 */
public class AppInitParamsCollector {

	/**
	 * All four values are held exactly as set; nothing here checks or fills them, so unset fields
	 * stay null.
	 */
	private String did;
	private String type;
	private String ver;
	private String lasttime;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

}
