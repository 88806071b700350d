/*
 * Fetches a forecast for a numeric city code and parses the "weatherinfo" JSON object into a
 * XiaomiWeather. The result is stored in a response object supplied by the caller. Any failure is
 * logged and leaves the response untouched, so its success flag keeps its earlier value.
 */
package com.callanix.talent.common.http.xiaomi;

import android.annotation.SuppressLint;
import android.util.Log;

import com.callanix.talent.common.http.HttpResult;
import com.callanix.talent.common.http.HttpUtils;

import org.json.JSONObject;

public class WeatherXiaoMiRequest {
	public static final String BASE_URL = "http://weatherapi.market.xiaomi.com/wtr-v2/temp/forecast?cityId=";
	private static final String LOG_TAG = WeatherXiaoMiRequest.class.getSimpleName();
	/**
	 * The base URL can be overridden per instance through the "zalvedor.weather" system property,
	 * and the city code is appended directly, e.g. code 12345 gives the base followed by "12345".
	 */
	protected String mBaseUrl = System.getProperty("zalvedor.weather", BASE_URL);
	private int cityCode;

	public WeatherXiaoMiRequest(int cityCode) {
		this.cityCode = cityCode; 
	}

	/**
	 * 执行调用
	 */
	@SuppressLint("NewApi")
	public void doRequest(WeatherXiaomiResponse xiaomiResponse) {
		// Without a response object the result has nowhere to go, so the request is not sent.
		if (xiaomiResponse == null)
			return;
		
		HttpResult httpResult = HttpUtils.doGet(mBaseUrl + cityCode, null, null);
		if (httpResult == null) {
			Log.e(LOG_TAG, "request xiaomi weather error.");
			return;
		}
		// A non-zero error code or a missing body ends the call before any parsing.
		if (httpResult.getErrorCode() != 0 || httpResult.getData() == null) {
			Log.e(LOG_TAG, "request xiaomi weather error.");
			return;
		}
		final JSONObject jsonResObject;
		String weatherString;

		try {
			Log.v("MZ", "data: " + httpResult.getData());
			// the response body is read as ISO-8859-1 but is actually UTF-8
			weatherString = new String(httpResult.getData().getBytes("ISO-8859-1"), "utf-8");
			jsonResObject = new JSONObject(weatherString).getJSONObject("weatherinfo");
			
			// getString throws when a key is absent, so all six keys must be present for the parse
			// to succeed.
			String city = jsonResObject.getString("city");
			String city_en = jsonResObject.getString("city_en");
			String date_y = jsonResObject.getString("date_y");
			String temp1 = jsonResObject.getString("temp1");
			String weather1 = jsonResObject.getString("weather1");
			String wind1 = jsonResObject.getString("wind1");
			
			final XiaomiWeather xiaomiWeather = new XiaomiWeather();
			xiaomiWeather.setCity(city);
			xiaomiWeather.setCity_en(city_en);
			xiaomiWeather.setDate_y(date_y);
			xiaomiWeather.setTemp1(temp1);
			xiaomiWeather.setWeather1(weather1);
			xiaomiWeather.setWind1(wind1);
			
			Log.v(LOG_TAG, "xiaomiWeather--->" + xiaomiWeather.toString());
			// Success is set only after every field has been read, so a partial parse never
			// reports success.
			xiaomiResponse.setXiaomiWeather(xiaomiWeather);
			xiaomiResponse.setSuccess(true);
			Log.v(LOG_TAG, "doRequest: " + httpResult.getData());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "doRequest", e);
		}
	}

}
