package com.callanix.talent.common.entity;

import com.callanix.talent.common.datetime.ClockDateTime;

/**
 * One day's weather of a city as cached in the weather table: date ("yyyy-MM-dd"), week,
 * temperature text, weather text, wind and the time it was fetched.
 */
public class WeatherOneDay {

    private String mCity;
    private String mCity_en;
    private String mDate;
    private String mWeek;
    private String mTemp;
    private String mWeather;
    private String mWind;
    private ClockDateTime mSyncTime;

    /**
     * All fields stay null until set.
     */
    public WeatherOneDay() {
    }

    /**
     * Every parameter but the last is a String, so swapping two of them still compiles; keep the
     * order city, city_en, date, week, temp, weather, wind.
     */
    public WeatherOneDay(String city, String city_en, String date, String week, String temp,
                         String weather, String wind, ClockDateTime syncTime) {
        mCity = city;
        mCity_en = city_en;
        mDate = date;
        mWeek = week;
        mTemp = temp;
        mWeather = weather;
        mWind = wind;
        mSyncTime = syncTime;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getCity_en() {
        return mCity_en;
    }

    public void setCity_en(String city_en) {
        mCity_en = city_en;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getWeek() {
        return mWeek;
    }

    public void setWeek(String week) {
        mWeek = week;
    }

    /**
     * The getter is getTemperature and the setter is setTemp; both use mTemp.
     */
    public String getTemperature() {
        return mTemp;
    }

    public void setTemp(String temp) {
        mTemp = temp;
    }

    public String getWeather() {
        return mWeather;
    }

    public void setWeather(String weather) {
        mWeather = weather;
    }

    public String getWind() {
        return mWind;
    }

    public void setWind(String wind) {
        mWind = wind;
    }

    public ClockDateTime getSyncTime() {
        return mSyncTime;
    }

    public void setSyncTime(ClockDateTime syncTime) {
        mSyncTime = syncTime;
    }

    @Override
    public String toString() {
        // mSyncTime is not part of this text.
        return "city=" + mCity + ";city_en=" + mCity_en + ";date=" + mDate + ";week=" + mWeek
                + ";temp=" + mTemp + ";weather=" + mWeather + ";wind=" + mWind;
    }
}
