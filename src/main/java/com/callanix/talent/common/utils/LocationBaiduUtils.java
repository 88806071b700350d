/*
 * Finds the current city: getAddress runs on a new thread, takes the newest last-known fix across
 * enabled location providers, picks the nearest entry in the city list bundled in assets, replaces
 * the stored current city with it, reports a location event and starts a weather fetch.
 * loadCityList parses the asset file line by line; getNearestCity scans it linearly with a
 * flat-earth distance. Nothing is saved when no provider has a fix or the list comes back empty.
 */
package com.callanix.talent.common.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.worker.WeatherWorker;
import com.callanix.talent.common.database.CurrentCityDbUtils;
import com.callanix.talent.common.entity.CityInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 定位当前城市：取设备最近一次的位置，在随应用发布的城市列表里找最近的城市，
 * 存为自动定位（非手动选择）的当前城市。城市列表的读取也由SelectCityActivity共用。
 */
public class LocationBaiduUtils {

    public static final String LOG_TAG = "LocationBaiduUtils";

    /** assets里的城市列表，每行：天气城市代码,省,省拼音,市,市拼音,区,区拼音,纬度,经度；#开头为注释 */
    public static final String CITY_LIST_FILE = "city/cities.txt";

    /**
     * 城市列表中的一项：城市信息和它的坐标。
     */
    public static class CityItem {
        /**
         * Coordinates in degrees, read from the list's eighth and ninth fields.
         */
        public final CityInfo cityInfo;
        public final double latitude;
        public final double longitude;

        public CityItem(CityInfo cityInfo, double latitude, double longitude) {
            this.cityInfo = cityInfo;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * 在后台定位并保存当前城市，保存后获取该城市的天气；没有位置时什么都不保存。
     */
    public static void getAddress() {
        // A plain Thread keeps the asset read and database writes off the caller's thread; each
        // call starts a new one.
        new Thread() {
            @Override
            public void run() {
                Context context = ZalveDorApp.getContext();
                Location location = getLastKnownLocation(context);
                // Only cached fixes are used and no new position is requested, so a device with no
                // cached fix saves nothing.
                if (location == null) {
                    MLog.v(LOG_TAG, "没有可用的位置，不保存城市");
                    return;
                }

                CityItem nearestCity = getNearestCity(loadCityList(context), location.getLatitude(),
                        location.getLongitude());
                // Null only when the list is empty, e.g. when the asset could not be read.
                if (nearestCity == null) {
                    return;
                }

                CityInfo cityInfo = nearestCity.cityInfo;
                // Marks the city as found automatically rather than picked by the user.
                cityInfo.setIsManualSelected(false);
                MLog.v(LOG_TAG, "定位到城市: " + cityInfo.toString());

                // The stored current city is removed before the located one is added.
                CurrentCityDbUtils.getInstance(context).deleteCity();
                CurrentCityDbUtils.getInstance(context).addCityInfo(cityInfo);
                ClockEventManager.getInstatnce().UMengEventUserLocation(true, cityInfo);

                new WeatherWorker().start();
            }
        }.start();
    }

    /**
     * 各个已启用的位置提供者中最新的一次位置，都没有时返回null。
     */
    private static Location getLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location lastLocation = null;
        // getProviders(true) lists only enabled providers, so a disabled provider's cached fix is
        // not considered.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // The newest fix wins, not the most accurate: a fix with time 2000 ms beats one with
            // 1000 ms even if the older one came from GPS.
            if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                lastLocation = location;
            }
        }
        return lastLocation;
    }

    /**
     * 离给定坐标最近的城市；列表为空时返回null。距离按经线随纬度收缩的平面近似计算。
     */
    private static CityItem getNearestCity(List<CityItem> cityList, double latitude, double longitude) {
        CityItem nearestCity = null;
        double nearestDistance = Double.MAX_VALUE;
        // A degree of longitude shrinks with cos(latitude): at 40° cos is about 0.766, so 1° of
        // longitude counts as 0.766° of latitude. It is computed once from the device's latitude.
        double cosLatitude = Math.cos(Math.toRadians(latitude));
        for (CityItem city : cityList) {
            double dLatitude = city.latitude - latitude;
            double dLongitude = (city.longitude - longitude) * cosLatitude;
            // Squared distance is compared as it is; skipping the square root keeps the same
            // order.
            double distance = dLatitude * dLatitude + dLongitude * dLongitude;
            // Strict less-than keeps the earlier city in file order when two are equally distant.
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestCity = city;
            }
        }
        return nearestCity;
    }

    /**
     * 读取assets里的城市列表，按文件中的顺序返回，城市都标为非手动选择。
     */
    public static List<CityItem> loadCityList(Context context) {
        List<CityItem> cityList = new ArrayList<CityItem>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CITY_LIST_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming first lets blank lines and indented "#" lines be skipped.
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                // Field order: 0 code, 1/3/5 province, city and district names, 2/4/6 their
                // pinyin, 7 latitude, 8 longitude; CityInfo takes the three names before the three
                // pinyin.
                String[] items = line.split(",");
                // A line with fewer than nine fields, or a code or coordinate that is not a
                // number, throws an unchecked exception that this method does not catch.
                CityInfo cityInfo = new CityInfo(Integer.parseInt(items[0]), items[1], items[3], items[5],
                        items[2], items[4], items[6], false);
                cityList.add(new CityItem(cityInfo, Double.parseDouble(items[7]), Double.parseDouble(items[8])));
            }
        } catch (IOException e) {
            // After a read error the cities parsed so far are still returned.
            MLog.e(LOG_TAG, "读取城市列表出错: " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    MLog.e(LOG_TAG, "关闭城市列表出错: " + e.getMessage());
                }
            }
        }
        return cityList;
    }
}
