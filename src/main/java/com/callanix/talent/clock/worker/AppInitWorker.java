/*
 * Runs on its own thread and sends this device's id, model and app version to the server, adding
 * the last local template sync time when one is stored. If the reply is successful and the server
 * either forces a sync or reports a newer template update time, it starts a
 * SyncClockTemplateWorker and hands it the server's time.
 */
package com.callanix.talent.clock.worker;

import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockTemplateManager;
import com.callanix.talent.common.http.HttpRequest;
import com.callanix.talent.common.http.HttpResponse;
import com.callanix.talent.common.http.collector.AppInitCollector;
import com.callanix.talent.common.http.collector.AppInitParamsCollector;
import com.callanix.talent.common.http.request.AppInitRequest;
import com.callanix.talent.common.utils.DeviceUtils;

/**
 * 应用初始化时调用，发送当前应用软件的信息，如版本号。后台服务器返回一些信息，如闹钟模板的更新时间。
 */
public class AppInitWorker extends Thread {

	private static final String LOG_TAG = AppInitWorker.class.getSimpleName();
	
	public AppInitWorker() {
		
	}

	@Override
	public void run() {
		/**手机的唯一标示码**/
		String did = DeviceUtils.getDeviceId();
		
		long localLastSyncTime = ClockTemplateManager.getInstatnce().getLastSyncTime(did);
		
		AppInitParamsCollector paramsCollector = new AppInitParamsCollector();
		paramsCollector.setDid(did);
		paramsCollector.setType(DeviceUtils.getDeviceModel());
		paramsCollector.setVer(ZalveDorApp.getAppVersion());
		// A stored time of 0 or less means the device has never synced, so no lasttime parameter
		// is sent.
		if (localLastSyncTime > 0) {
			paramsCollector.setLasttime(String.valueOf(localLastSyncTime));
		}
		
		AppInitCollector clollector = new AppInitCollector();
		HttpResponse response = new HttpResponse(clollector);
		HttpRequest request = new AppInitRequest(paramsCollector);
		request.doRequest(response);
		if (response.isSuccess()) {
			Log.v(LOG_TAG, response.getBody().toString());
			// For example, local 100 against server 200 starts a sync, while local 200 against
			// server 200 starts one only when forced.
			if (clollector.isForceSync() || (localLastSyncTime < clollector.getTemplateUpdatetime())) {
				SyncClockTemplateWorker worker = new SyncClockTemplateWorker(clollector.getTemplateUpdatetime());
				worker.start();
			}
		}
	}

}
