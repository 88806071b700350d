/*
 * Holds one location as province, city and area names, each also kept in a pinyin spelling, plus a
 * code and a manual-selection flag. The two detail-name methods join the levels and drop any level
 * that repeats the one above it. getLastLevelCity reduces the record to its most specific
 * non-empty name for short display.
 */
package com.callanix.talent.common.entity;

import com.callanix.talent.common.utils.StrUtils;

public class CityInfo {
    public static final int CITY_CODE_INVALID = 0;

    private static final String CITY_NAME_PUDONG = "浦东";
    private static final String CITY_NAME_PUDONGXINQU = "浦东新区";
    /**
     * Starts at CITY_CODE_INVALID, so the no-argument constructor yields code 0 until setCityCode
     * runs.
     */
    private int mCityCode = CITY_CODE_INVALID;
    private String mProvinceName;
    private String mCityName;
    private String mCityAreaName;
    private String mProvinceNamePinYin;
    private String mCityNamePinYin;
    private String mCityAreaNamePinYin;
    private boolean mIsManualSelected;

    public CityInfo() {
    }

    public CityInfo(int cityCode, String provinceName, String cityName, String cityAreaName,
            String provinceNamePinYin, String cityNamePinYin, String cityAreaNamePinYin,
            boolean isManualSelected) {
        this.mCityCode = cityCode;
        this.mProvinceName = provinceName;
        this.mCityName = cityName;
        this.mCityAreaName = cityAreaName;
        this.mProvinceNamePinYin = provinceNamePinYin;
        this.mCityNamePinYin = cityNamePinYin;
        this.mCityAreaNamePinYin = cityAreaNamePinYin;
        this.mIsManualSelected = isManualSelected;
    }

    public int getCityCode() {
        return this.mCityCode;
    }

    public void setCityCode(int mCityCode) {
        this.mCityCode = mCityCode;
    }

    /**
     * Requires mCityName to be non-null, because equals is called on it. Example: province and
     * city both X with area Y gives "X Y"; three different names X, C and Y give "X C Y".
     */
    public String getCityDetailName() {
        StringBuffer cityName = new StringBuffer();

        cityName.append(this.mProvinceName);
        // At this point the buffer holds only the province, so this compares the province with the
        // city.
        if (!cityName.toString().equals(this.mCityName)) {
            cityName.append(" ");
            cityName.append(this.mCityName);
        }
        if (!this.mCityName.equals(this.mCityAreaName)) {
            cityName.append(" ");
            cityName.append(this.mCityAreaName);
        }

        return cityName.toString();
    }

    /**
     * Uses the same dropping rule as getCityDetailName, but joins the parts with no space;
     * mCityNamePinYin must be non-null.
     */
    public String getCityDetailNamePinYin() {
        StringBuffer cityName = new StringBuffer();

        cityName.append(this.mProvinceNamePinYin);
        if (!cityName.toString().equals(this.mCityNamePinYin)) {
            cityName.append(this.mCityNamePinYin);
        }
        if (!this.mCityNamePinYin.equals(this.mCityAreaNamePinYin)) {
            cityName.append(this.mCityAreaNamePinYin);
        }

        return cityName.toString();
    }

    public String getProvinceName() {
        return this.mProvinceName;
    }

    public void setProvinceName(String mProvinceName) {
        this.mProvinceName = mProvinceName;
    }

    public String getCityName() {
        return this.mCityName;
    }

    public void setCityName(String mCityName) {
        this.mCityName = mCityName;
    }

    public String getCityAreaName() {
        return this.mCityAreaName;
    }

    public void setCityAreaName(String mCityAreaName) {
        this.mCityAreaName = mCityAreaName;
    }

    public String getProvinceNamePinYin() {
        return this.mProvinceNamePinYin;
    }

    public void setProvinceNamePinYin(String mProvinceNamePinYin) {
        this.mProvinceNamePinYin = mProvinceNamePinYin;
    }

    public String getCityNamePinYin() {
        return this.mCityNamePinYin;
    }

    public void setCityNamePinYin(String mCityNamePinYin) {
        this.mCityNamePinYin = mCityNamePinYin;
    }

    public String getCityAreaNamePinYin() {
        return this.mCityAreaNamePinYin;
    }

    public void setCityAreaNamePinYin(String mCityAreaNamePinYin) {
        this.mCityAreaNamePinYin = mCityAreaNamePinYin;
    }

    public boolean isManualSelected() {
        return this.mIsManualSelected;
    }

    public void setIsManualSelected(boolean isManualSelected) {
        this.mIsManualSelected = isManualSelected;
    }

    public String getLastLevelCity() {
        // Falls back from the area to the city; if both are empty, the original area value, which
        // may be null or empty, is returned unchanged.
        String cityName = mCityAreaName;
        if (!StrUtils.isEmpty(this.mCityAreaName)) {
            cityName = mCityAreaName;
        } else if (!StrUtils.isEmpty(this.mCityName)) {
            cityName = mCityName;
        }

        // Mapped before the removal below, which strips every 区 anywhere in the name; without this
        // step 浦东新区 would become 浦东新.
        if (CITY_NAME_PUDONGXINQU.equals(cityName)) {
            cityName = CITY_NAME_PUDONG;
        }

        if (!StrUtils.isEmpty(cityName)) {
            cityName = cityName.replace("区", "");
        }
        return cityName;

    }

    public String toString() {
        StringBuffer cityInfo = new StringBuffer();
        cityInfo.append("mCityCode=");
        cityInfo.append(this.mCityCode);
        cityInfo.append("mProvinceName=");
        cityInfo.append(this.mProvinceName);
        cityInfo.append("; mCityName=");
        cityInfo.append(this.mCityName);
        cityInfo.append("; mCityAreaName=");
        cityInfo.append(this.mCityAreaName);
        cityInfo.append("; mProvinceNamePinYin=");
        cityInfo.append(this.mProvinceNamePinYin);
        cityInfo.append("; mCityNamePinYin=");
        cityInfo.append(this.mCityNamePinYin);
        cityInfo.append("; mCityAreaNamePinYin=");
        cityInfo.append(this.mCityAreaNamePinYin);
        cityInfo.append("; mIsManualSelected=");
        cityInfo.append(this.mIsManualSelected);

        return cityInfo.toString();
    }
}
