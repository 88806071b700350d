/*
 * A template for one HTTP call that returns JSON. Subclasses supply the method, path, parameters
 * and headers through four abstract hooks. doRequest collects them, runs the call through
 * HttpUtils, and deserializes the JSON body into the HttpResponse it is given. Failures are
 * reported as negative ack values on that response instead of exceptions. The base URL comes from
 * the zalvedor.api system property and falls back to BASE_URL.
 */
package com.callanix.talent.common.http;

import android.util.Log;

import com.callanix.talent.common.utils.StrUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequest {
	private final static String LOG_TAG = HttpRequest.class.getSimpleName();

	public final static String BASE_URL = "http://clockapi.example";

	public final static String HTTP_METHOD_POST = "POST";
	public final static String HTTP_METHOD_GET = "GET";

	private String mUrl;
	private String mMethod;
	private Map<String, String> mParams;
	private Map<String, String> mHeader;
	/**
	 * Read from system properties once per instance, when the instance is built.
	 */
	protected String mBaseUrl = System.getProperty("zalvedor.api", BASE_URL);

	/**
	 * These values are overwritten by initRequest at the start of doRequest, so the real request
	 * is always decided by the abstract hooks.
	 */
	public HttpRequest(String url, String method, Map<String, String> params) {
		mUrl = url;
		mMethod = method;
		mParams = params;
	}

	public HttpRequest() {
		this(null, HTTP_METHOD_GET, null);
	}

	/**
	 * A null response means no request is made at all. Ack results: -4 for a method other than
	 * POST or GET, -2 for no result, -6 for network off, -3 for any other failure including
	 * success with null data, and -5 when the body is not valid JSON. On success the ack is
	 * whatever the JSON sets.
	 */
	public void doRequest(HttpResponse response) {
		if (response != null) {
			initRequest();

			HttpResult httpResult = null;
			if (HTTP_METHOD_POST.equals(mMethod)) {
				httpResult = HttpUtils.doPost(mUrl, mHeader, mParams);
			} else if (HTTP_METHOD_GET.equals(mMethod)) {
				httpResult = HttpUtils.doGet(mUrl, mHeader, mParams);
			} else {
				response.setAck(-4);
				return;
			}

			if (httpResult != null) {
				// An error code of 0 with null data fails this check and does not match NET_OFF,
				// so it ends in the -3 branch.
				if (httpResult.getErrorCode() == 0
						&& httpResult.getData() != null) {
					try {
						// 将JSON反序列化到HttpResponse子类中去
						JSONSerializer.deserializeJSONObject(response, new JSONObject(httpResult.getData()));
						
						Log.v(LOG_TAG, "doRequest: " + httpResult.getData());
					} catch (JSONException e) {
						Log.e(LOG_TAG, "doRequest", e);
						response.setAck(-5);
					}
				} else if (httpResult.getErrorCode() == HttpResult.HTTP_RESULT_CODE_NET_OFF) {
					response.setAck(-6);
				} else {
					response.setAck(-3);
				}
			} else {
				response.setAck(-2);
			}
		}
	}

	/**
	 * Must run before the method dispatch, because that dispatch reads the fields it sets.
	 */
	private void initRequest() {
		mUrl = getURL();
		mMethod = getMethod();
		mParams = getHttpParams();
		mHeader = getHttpHeader();
	}

	private String getURL() {
		StringBuilder url = new StringBuilder();
		String requestURL = toRequestURL();

		url.append(mBaseUrl);
		if (!StrUtils.isEmpty(requestURL)) {
			if (mBaseUrl.endsWith("/")) {
				if (requestURL.startsWith("/")) {
					url.append(requestURL.substring(1));
				} else {
					url.append(requestURL);
				}
			} else {
				if (!requestURL.startsWith("/")) {
					url.append("/");
				}
				url.append(requestURL);
			}
		}

		return url.toString();
	}

	private String getMethod() {
		return toHttpMethod();
	}

	/**
	 * A new map is built on each call, and the subclass adds its entries to it.
	 */
	private Map<String, String> getHttpParams() {
		Map<String, String> httpRequestParams = new HashMap<String, String>();
		toHttpRequestParams(httpRequestParams);

		return httpRequestParams;
	}

	private Map<String, String> getHttpHeader() {
		Map<String, String> httpRequestHeader = new HashMap<String, String>();
		toHttpRequestHeader(httpRequestHeader);

		return httpRequestHeader;
	}

	protected abstract String toHttpMethod();

	protected abstract String toRequestURL();

	protected abstract void toHttpRequestParams(
			Map<String, String> requestParams);

	/**
	 * The parameter here receives the header map, not the request parameters.
	 */
	protected abstract void toHttpRequestHeader(
			Map<String, String> requestParams);
}
