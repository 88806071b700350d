/*
 * Describes a GET request to /api/app/init for the HttpRequest base class and fills its parameters
 * from an AppInitParamsCollector. did is always added; type, ver and lasttime are added only when
 * StrUtils.isEmpty says they have content. No headers are set.
 */
package com.callanix.talent.common.http.request;

import com.callanix.talent.common.http.HttpRequest;
import com.callanix.talent.common.http.collector.AppInitParamsCollector;
import com.callanix.talent.common.utils.StrUtils;

import java.util.Map;

public class AppInitRequest extends HttpRequest {

	private static final String URL = "/api/app/init";
	private static final String MOTHOD = "GET";

	private AppInitParamsCollector mAppInitParamsCollector;

	public AppInitRequest(AppInitParamsCollector appInitParamsCollector) {
		this.mAppInitParamsCollector = appInitParamsCollector;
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
		// did is added without an emptiness check, unlike the optional keys that follow.
		requestParams.put("did", mAppInitParamsCollector.getDid());
		if (!StrUtils.isEmpty(mAppInitParamsCollector.getType())) {
			requestParams.put("type", mAppInitParamsCollector.getType());
		}
		if (!StrUtils.isEmpty(mAppInitParamsCollector.getVer())) {
			requestParams.put("ver", mAppInitParamsCollector.getVer());
		}
		if (!StrUtils.isEmpty(mAppInitParamsCollector.getLasttime())) {
			requestParams.put("lasttime", mAppInitParamsCollector.getLasttime());
		}
		
	}

	/**
	 * Left empty, so the request carries no extra headers.
	 */
	@Override
	protected void toHttpRequestHeader(Map<String, String> requestHeaders) {
		
	}

}
