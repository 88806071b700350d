package com.callanix.talent.common.http.collector;

public class AppInitCollector {

	private String ver;
	private Long template_updatetime;
	private Boolean force_sync;
	
	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	/**
	 * Unboxes the Long field; returns 0 when no update time was ever set.
	 */
	public long getTemplateUpdatetime() {
		return template_updatetime != null ? template_updatetime : 0;
	}

	public void setTemplateUpdatetime(long template_updatetime) {
		this.template_updatetime = template_updatetime;
	}

	/**
	 * Unboxes the Boolean field; returns false when force_sync was never set.
	 */
	public boolean isForceSync() {
		return force_sync != null && force_sync;
	}

	public void setForceSync(boolean force_sync) {
		this.force_sync = force_sync;
	}

	@Override
	public String toString() {
		return "ver="+this.ver+";template_updatetime="+template_updatetime+";force_sync="+this.force_sync;
	}
}
