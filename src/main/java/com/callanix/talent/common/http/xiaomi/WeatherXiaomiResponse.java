/*
 * Result holder filled by WeatherXiaoMiRequest.doRequest: the parsed weather plus a success flag.
 * The flag starts false and is set true only after a full parse.
 */
package com.callanix.talent.common.http.xiaomi;

public class WeatherXiaomiResponse {
	public static final String LOG_TAG = WeatherXiaomiResponse.class.getName();
	
	private XiaomiWeather xiaomiWeather;    
	private boolean isSuccess = false;
	
	public WeatherXiaomiResponse() {
		
	}

	public XiaomiWeather getXiaomiWeather() {
		return xiaomiWeather;
	}

	public void setXiaomiWeather(XiaomiWeather xiaomiWeather) {
		this.xiaomiWeather = xiaomiWeather;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

}
