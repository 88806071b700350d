/*
 * Runs on its own thread to fetch weather for the city stored as current, and keeps only today's
 * forecast in the local weather table. It stops early when no city is stored. On a successful
 * response it deletes all stored weather and saves the first-day forecast only if that day's date
 * equals today's local date. It then asks the main screen to refresh its weather display, even
 * when nothing was saved. A failed request is only logged.
 */
package com.callanix.talent.clock.worker;

import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.database.CurrentCityDbUtils;
import com.callanix.talent.common.database.WeatherDbUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.entity.CityInfo;
import com.callanix.talent.common.entity.WeatherOneDay;
import com.callanix.talent.common.http.xiaomi.WeatherXiaoMiRequest;
import com.callanix.talent.common.http.xiaomi.WeatherXiaomiResponse;
import com.callanix.talent.common.http.xiaomi.XiaomiWeather;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.view.main.MainScreenUIHandler;

/**
 * 访问天气信息
 *
 */
public class WeatherWorker extends Thread {

	private static final String LOG_TAG = "WeatherWorker";
	
	public WeatherWorker() {
		
	}
	@Override
	public void run() {
		Log.v(LOG_TAG, "开始获取天气");
		
		CityInfo cityInfo = CurrentCityDbUtils.getInstance(ZalveDorApp.getContext()).getCityInfo();
		
		if (cityInfo == null) {
			Log.v(LOG_TAG, "没有城市信息，获取不到天气 ");
			return;
		} 
			
		Log.v(LOG_TAG, "城市信息: " + cityInfo.toString());
		WeatherXiaomiResponse response = new WeatherXiaomiResponse();
		
		WeatherXiaoMiRequest request = new WeatherXiaoMiRequest(cityInfo.getCityCode());
		request.doRequest(response);
		
		if (response.isSuccess()) {
			Log.v(LOG_TAG, "获取到天气: " + response.toString());
			
			// This moment is both the sync time saved with the record and the source of today's
			// date in the comparison below.
			ClockDateTime syncTime = new ClockDateTime();  //保存此次获取天气的时间
			//先把旧天气删掉
			WeatherDbUtils.getInstance(ZalveDorApp.getContext()).deleteAllWeathers();
			
			int dayOffset = 0;
			XiaomiWeather weather = response.getXiaomiWeather();
			if (weather != null) {
				Log.v(LOG_TAG, "获取到天气XiaomiWeather: " + weather.toString());
				
				//把“年”“月”“日”格式的日期字符串转成以“-”分隔的格式
				String date = weather.getDate().replace("年", "-").replace("月", "-").replace("日", "");
				ClockDateTime firstDayTime = new ClockDateTime(date, false);
				
				// dayOffset is 0 at this point, so no days are added and the first day is compared
				// as it is.
				firstDayTime.addDay(dayOffset++);
				
				String weatherDay = firstDayTime.getLocalYearStr() + "-" + 
						firstDayTime.getLocalMonthStr() + "-" + 
						firstDayTime.getLocalDayStr();
				String todayDay = syncTime.getLocalYearStr() + "-" + 
						syncTime.getLocalMonthStr() + "-" + 
						syncTime.getLocalDayStr();
				
				// Both strings come from local year, month and day parts in the same format, so
				// the match ignores the time of day.
				if (todayDay.equals(weatherDay)) {
					/*获取的是今天的天气，那就要保存*/
					WeatherOneDay weatherOneDay = new WeatherOneDay(weather.getCity(), 
							weather.getCity_en(), weatherDay, "",
							weather.getTemp1(), weather.getWeather1(),
							weather.getWind1(), syncTime);
					MLog.e(LOG_TAG, "获取到的今天天气："+weatherOneDay.toString());
					WeatherDbUtils.getInstance(ZalveDorApp.getContext()).addWeather(weatherOneDay);
				} 
			} 
			
			MainScreenUIHandler.getInstance().refreshMainScreenWeather();
		} else {
			MLog.e(LOG_TAG, "获取天气失败！" + response.toString());
		}
		
	}

}
