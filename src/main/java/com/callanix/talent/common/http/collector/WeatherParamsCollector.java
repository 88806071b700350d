/*
 * Carries the city name that WeatherRequest sends as its city parameter.
 */
package com.callanix.talent.common.http.collector;

public class WeatherParamsCollector {

	private String mCity;

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		this.mCity = city;
	}

}
