/*
 * Builds a GET URL from a base address plus paired lists of names and values, then fetches it with
 * the Apache HTTP client. Parameters are added in order with addApiParams. getData then appends
 * them as a query string, executes the request and returns the response entity, or null on any
 * exception. The name and value lists must stay the same length, because appendParams reads both
 * at the same index.
 */
package com.callanix.talent.common.worker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class ClockHttpGet {

	/**
	 * Both timeouts are in milliseconds: 100 seconds to connect, and 300 seconds of socket
	 * inactivity while reading.
	 */
	public static final int DEFAULT_CONNECT_TIMEOUT = 100000;
	public static final int DEFAULT_TIME_TO_GET_DATA = 300000;

	private StringBuffer apiGetUrl = new StringBuffer("");
	private List<String> apiGetParamsName = new ArrayList<String>();
	private List<String> apiGetParamsValue = new ArrayList<String>();

	public ClockHttpGet(String apiUrl) {
		apiGetUrl.append(apiUrl);
	}

	public ClockHttpGet(String apiUrl, List<String> apiParamsName,
			List<String> apiParamsValue) {
		apiGetUrl.append(apiUrl);
		// The caller's lists are stored by reference, so later changes made through either side
		// change the URL that gets built.
		this.apiGetParamsName = apiParamsName;
		this.apiGetParamsValue = apiParamsValue;
	}

	public boolean addApiParams(String apiParamsName, String apiParamsValue) {
		int apiParamsNum = this.apiGetParamsName.size();
		boolean resultValue = false;
		if (this.apiGetParamsName.add(apiParamsName)) {
			if (this.apiGetParamsValue.add(apiParamsValue)) {
				resultValue = true;
			}
		} else {
			rollBackParams(apiParamsNum - 1, this.apiGetParamsName);
		}

		return resultValue;
	}

	public boolean rollBackParams(int location, List<String> list) {
		boolean resultValule = false;
		if (list.remove(location) == null) {
			resultValule = true;
		}
		return resultValule;
	}

	public void appendParams() {
		int paramsNum = apiGetParamsName.size();
		if (paramsNum > 0) {
			// Names and values are appended exactly as given, so they must already be URL-safe.
			// For example, names a, b with values 1, 2 give "?a=1&b=2".
			apiGetUrl.append("?");
			for (int i = 0; i < paramsNum; i++) {
				// the last parameter gets no trailing separator
				if (i == paramsNum - 1) {
					apiGetUrl.append(apiGetParamsName.get(i) + "="
							+ apiGetParamsValue.get(i));
				} else {
					apiGetUrl.append(apiGetParamsName.get(i) + "="
							+ apiGetParamsValue.get(i) + "&");
				}
			}
		}
	}

	public HttpEntity getData() {
		HttpEntity entity = null;
		try {
			appendParams();
			HttpClient httpClient = new DefaultHttpClient();
			String url = apiGetUrl.toString();
			HttpGet request = new HttpGet(url);
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					DEFAULT_CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(),
					DEFAULT_TIME_TO_GET_DATA);
			HttpResponse httpResponse = httpClient.execute(request);
			entity = httpResponse.getEntity();
		} catch (Exception e) {
		}
		return entity;
	}

}
