/*
 * Describes a GET request to /api/clock/templates_v6 and fills its parameters from a
 * SyncClockTemplateParamsCollector. The parameter set matches the app-init request plus gid. did
 * is always added, and type, ver, lasttime and gid only when they are non-empty. No headers are
 * added.
 */
package com.callanix.talent.common.http.request;

import com.callanix.talent.common.http.HttpRequest;
import com.callanix.talent.common.http.collector.SyncClockTemplateParamsCollector;
import com.callanix.talent.common.utils.StrUtils;

import java.util.Map;

public class SyncClockTemplateRequest extends HttpRequest {
	private static final String URL = "/api/clock/templates_v6";
	private static final String MOTHOD = "GET";
	
	private SyncClockTemplateParamsCollector mParamsCollector;
	
	public SyncClockTemplateRequest(SyncClockTemplateParamsCollector paramsCollector) {
		this.mParamsCollector = paramsCollector;
	}

	@Override
	protected String toRequestURL() {
		return URL;
	}

	@Override
	protected String toHttpMethod() {
		return MOTHOD;
	}

	@Override
	protected void toHttpRequestParams(Map<String, String> requestParams) {
		// did is added without an emptiness check; each later key is skipped when it is empty.
		requestParams.put("did", mParamsCollector.getDid());
		if (!StrUtils.isEmpty(mParamsCollector.getType())) {
			requestParams.put("type", mParamsCollector.getType());
		}
		if (!StrUtils.isEmpty(mParamsCollector.getVer())) {
			requestParams.put("ver", mParamsCollector.getVer());
		}
		if (!StrUtils.isEmpty(mParamsCollector.getLasttime())) {
			requestParams.put("lasttime", mParamsCollector.getLasttime());
		}
		if (!StrUtils.isEmpty(mParamsCollector.getGid())) {
			requestParams.put("gid", mParamsCollector.getGid());
		}
	}

	/**
	 * Left empty, so the request carries no extra headers.
	 */
	@Override
	protected void toHttpRequestHeader(Map<String, String> requestHeaders) {
		
	}

}
