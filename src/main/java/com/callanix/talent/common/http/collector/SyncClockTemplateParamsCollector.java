package com.callanix.talent.common.http.collector;

/**
 * Parameters of the template sync request (SyncClockTemplateRequest): those of the app init
 * request plus gid, the template group to fetch (all groups when empty).
 */
public class SyncClockTemplateParamsCollector extends AppInitParamsCollector {

	/**
	 * Held exactly as set; this class does not turn null into an empty string.
	 */
	private String gid;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

}
