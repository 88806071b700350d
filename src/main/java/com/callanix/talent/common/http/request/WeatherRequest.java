/*
 * Describes a GET request to "weather/city" whose only parameter is the city taken from a
 * WeatherParamsCollector. No headers are added.
 */
package com.callanix.talent.common.http.request;

import com.callanix.talent.common.http.HttpRequest;
import com.callanix.talent.common.http.collector.WeatherParamsCollector;

import java.util.Map;

public class WeatherRequest extends HttpRequest {
	private static final String URL = "weather/city";
	private static final String MOTHOD = "GET";
	
	private WeatherParamsCollector mWeatherParamsCollector;
	
	public WeatherRequest(WeatherParamsCollector weatherParamsCollector) {
		this.mWeatherParamsCollector = weatherParamsCollector;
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
		// city is added without an emptiness check, whatever the collector holds.
		requestParams.put("city", mWeatherParamsCollector.getCity());
	}

	@Override
	protected void toHttpRequestHeader(Map<String, String> requestHeaders) {
	
	}

}
