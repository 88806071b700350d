/*
 * Value object for one day's forecast. Every field starts as an empty string, so toString and the
 * getters return "" for values that were never set. getWeather1 reshapes the condition text before
 * returning it.
 */
package com.callanix.talent.common.http.xiaomi;

import com.callanix.talent.common.utils.StrUtils;

public class XiaomiWeather {
	
	private String city ="";//当前城市
	private String city_en ="";//当前城市英文名
	private String date_y ="";//日期
	private String temp1  ="";//当天气温   例如8°C ~ 20°C
	private String weather1 ="";//天气情况  例如转晴
	private String wind1 ="";//风级  例如微风

	@Override
	public String toString() {
		return "city=" + city + ";city_en=" + city_en
			 + ";date=" + date_y + ";temp=" + temp1
			 + ";weather=" + weather1 + ";wind=" + wind1;
	}
	
	public String getDate_y() {
		return date_y;
	}
	public void setDate_y(String date_y) {
		this.date_y = date_y;
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	public void setCity_en(String city_en) {
		this.city_en = city_en;
	}
	public void setTemp1(String temp1) {
		this.temp1 = temp1;
	}
	public void setWeather1(String weather1) {
		this.weather1 = weather1;
	}
	public void setWind1(String wind1) {
		this.wind1 = wind1;
	}
	
	public String getCity() {
		return city;
	}
	public String getCity_en() {
		return city_en;
	}
	/**
	 * Returns the same date_y value as getDate_y.
	 */
	public String getDate() {
		return date_y;
	}
	public String getTemp1() {
		return temp1;
	}
	/**
	 * Splits on '转' and, when there are exactly two parts, keeps the second, e.g. "多云转晴" gives
	 * "晴". The field itself is overwritten, so later calls and toString see the shortened value.
	 */
	public String getWeather1() { 
		String[] weathers = StrUtils.split(weather1, '转');
		if (weathers != null && weathers.length == 2) {
			weather1 = weathers[1];
		}
		return weather1;
	}
	public String getWind1() {
		return wind1;
	}
	
}
