/*
 * Finds the device's position in the background and saves the matching city as the current city.
 * The constructor picks a location provider when GPS or network location is enabled. onPreExecute
 * then registers a listener that only stores the latest fix in mLocation, which the background
 * thread polls. If the first round of polling resolves no city, publishProgress makes
 * onProgressUpdate also listen to the network provider before a second round runs. onPostExecute
 * stops the updates and, unless setCancell(true) was called, stores the resolved city, or a fixed
 * default city when none was found.
 */
package com.callanix.talent.common.worker;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.common.database.CurrentCityDbUtils;
import com.callanix.talent.common.entity.CityInfo;
import com.callanix.talent.common.utils.LocationGoogleUtils;
import com.callanix.talent.common.utils.StrUtils;

import java.text.MessageFormat;

public class GetAddressesGoogleTask extends AsyncTask<Void, Void, Void> {
	private CityInfo mCityInfo;

	private static final String LOG_TAG = "GetAddressesTask";

	private Context mContext;
	private LocationListener mLocationListener;
	private LocationManager mLocationManager;
	private Location mLocation;
	private String bestProvider = LocationManager.GPS_PROVIDER;
	private boolean isCancell = false;
	private boolean isServiceAvailable = false;
	// 尝试获取定位坐标的最大次数
	private static final int MAX_TRY_TIMES = 2;
	private int tryTimes = 0; // 当前次数

	public GetAddressesGoogleTask(Context context) {
		mContext = context;

		// 获取地理位置监听器
		mLocationListener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onLocationChanged(Location location) {
				mLocation = location;
			}
		};

		// 获取定位请求类
		try {
			initPosService();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error When init Pos " + e);
		}

	}

	// 获取定位信息
	private void getLocation() {
		// 尝试连接TryTimes次
		tryTimes = 0;
		// Each round sleeps 3 seconds before each check. tryTimes runs 1, 2, 3, so a round waits
		// at most three times, about 9 seconds, and stops early once the listener has set
		// mLocation.
		do {
			SystemClock.sleep(3000);
			tryTimes++;

		} while (mLocation == null && tryTimes <= MAX_TRY_TIMES);

		// A null location leaves mCityInfo unchanged.
		getAddress(mLocation);

	}

	private void initPosService() {
		// 检查GPS & Service是否可用
		LocationManager status = (LocationManager) (mContext
				.getSystemService(Context.LOCATION_SERVICE));
		// With both providers off, mLocationManager stays null and isServiceAvailable reports
		// false.
		if (!status.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !status.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			isServiceAvailable = false;
		} else {
			mLocationManager = (LocationManager) (mContext
					.getSystemService(Context.LOCATION_SERVICE));
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE); // 较高精度
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
			// Passing true limits the choice to providers that are currently enabled.
			bestProvider = mLocationManager.getBestProvider(criteria, true);

			isServiceAvailable = true;
		}
	}

	private void getAddress(Location location) {
		if (location != null) {
			mCityInfo = LocationGoogleUtils.getAddress(location.getLatitude(),
					location.getLongitude());
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		getLocation();
		// The second round reuses mLocation, so a fix already present ends it after one sleep. The
		// network provider registered by onProgressUpdate may supply a fix that the first round
		// lacked.
		if (mCityInfo == null) {
			publishProgress();
			getLocation();
		}
		return null;
	}

	@Override
	public void onCancelled() {
		if (mLocationListener != null && mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
	}

	/**
	 * onPostExecute checks isCancell to skip saving, and cancel(true) requests cancellation of the
	 * task itself.
	 */
	public void setCancell(boolean isNeedCancell) {
		this.isCancell = isNeedCancell;
		if (isNeedCancell) {
			this.cancel(true);
		}
	}

	public boolean isServiceAvailable() {
		return isServiceAvailable;
	}

	@Override
	public void onPreExecute() {
		mLocationManager.requestLocationUpdates(bestProvider, 1000, 1,
				mLocationListener);
	}

	@Override
	public void onProgressUpdate(Void... values) {
		super.onProgressUpdate();
		// Runs on the UI thread and feeds the same listener, so any network fix also lands in
		// mLocation.
		if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			mLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 1, mLocationListener);
		}
	};

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);

		mLocationManager.removeUpdates(mLocationListener);
		if (!isCancell) {
			// A city is reported and saved only when its area name and area pinyin are both
			// non-empty. A resolved city lacking either is neither reported nor saved.
			if (mCityInfo != null) {
				if (!StrUtils.isEmpty(mCityInfo.getCityAreaName())
						&& !StrUtils.isEmpty(mCityInfo
								.getCityAreaNamePinYin())) {
					ClockEventManager.getInstatnce().UMengEventUserLocation(
							true, mCityInfo);
					// The event and the log use the resolved area fields before they are replaced
					// by the city-level names below.
					Log.v(LOG_TAG, MessageFormat.format(
							"Current Location － UMENG: {0}, {1}, {2}",
							mCityInfo.getCityAreaNamePinYin(),
							mCityInfo.getCityNamePinYin(),
							mCityInfo.getProvinceNamePinYin()));
					// 子区域字段和市字段相同
					mCityInfo.setCityAreaName(mCityInfo.getCityName());
					mCityInfo.setCityAreaNamePinYin(mCityInfo
							.getCityNamePinYin());
					CurrentCityDbUtils.getInstance(ZalveDorApp.getContext())
							.addCityInfo(mCityInfo);
				}
			} else {
				// With no location, or no address resolved from it, a fixed default city marked as
				// not manually selected is stored instead.
				CityInfo cityInfo = new CityInfo();
				cityInfo.setProvinceName("北京");
				cityInfo.setCityName("北京");
				cityInfo.setCityAreaName("北京");
				cityInfo.setCityNamePinYin("beijing");
				cityInfo.setCityAreaNamePinYin("beijing");
				cityInfo.setProvinceNamePinYin("beijing");
				cityInfo.setIsManualSelected(false);
				CurrentCityDbUtils.getInstance(ZalveDorApp.getContext())
						.addCityInfo(cityInfo);
			}

		}

	};
}
