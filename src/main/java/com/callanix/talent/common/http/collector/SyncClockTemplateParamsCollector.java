package com.callanix.talent.common.http.collector;

/**
 * Parameters of the template sync request (SyncClockTemplateRequest): those of the app init
 * request plus gid, the template group to fetch (all groups when empty).
 */
public class SyncClockTemplateParamsCollector {

	private String did;
	private String type;
	private String ver;
	private String lasttime;
	private String gid;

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

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

}
