/*
 * Runs on its own thread, sends the same device parameters as the init request, and writes the
 * reply body to index.json in the temporary clock directory. After a successful write it stores
 * the file's modification time. It also stores the server update time passed in by the caller as
 * the device's last sync time, but only when that time is newer than the stored one.
 */
package com.callanix.talent.clock.worker;

import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockTemplateManager;
import com.callanix.talent.common.http.HttpRequest;
import com.callanix.talent.common.http.HttpResponse;
import com.callanix.talent.common.http.collector.SyncClockTemplateParamsCollector;
import com.callanix.talent.common.http.request.SyncClockTemplateRequest;
import com.callanix.talent.common.utils.DeviceUtils;
import com.callanix.talent.common.utils.FileUtils;

/**
 * 在线更新闹钟模板的工作类
 */
public class SyncClockTemplateWorker extends Thread {

	private static final String LOG_TAG = SyncClockTemplateWorker.class.getSimpleName();
	
	/**初始化请求中获取到的模板更新时间**/
	private long mLastSyncTime = 0;
	
	public SyncClockTemplateWorker(long lastSyncTime) {
		mLastSyncTime = lastSyncTime; 
	}
	
	@Override
	public void run() {

		/**手机的唯一标示码**/
		String did = DeviceUtils.getDeviceId();
		
		// The stored time is read again here instead of being passed in, so it reflects whatever
		// is saved when this thread runs.
		long localLastSyncTime = ClockTemplateManager.getInstatnce().getLastSyncTime(did);
		
		SyncClockTemplateParamsCollector paramsCollector = new SyncClockTemplateParamsCollector();
		paramsCollector.setDid(did);
		paramsCollector.setType(DeviceUtils.getDeviceModel());
		paramsCollector.setVer(ZalveDorApp.getAppVersion());
		if (localLastSyncTime > 0) {
			paramsCollector.setLasttime(String.valueOf(localLastSyncTime));
		}
		
		String collector = new String();
		HttpResponse response = new HttpResponse(collector);
		HttpRequest request = new SyncClockTemplateRequest(paramsCollector);
		request.doRequest(response);
		if (response.isSuccess()) {
			Log.v(LOG_TAG, response.getBody().toString());
			if (FileUtils.write2File(response.getBody().toString(), ZalveDorApp.DIR_CLOCK_TEMP, "index.json")) {
				// The time is read from CLOCK_TEMPLATE_TEMP_INDEX_FILE_PATH and not from the write
				// call, so that constant must name the same file that was written just above.
				long templateFileSaveTime = FileUtils.getLastModifiedTime(ZalveDorApp.CLOCK_TEMPLATE_TEMP_INDEX_FILE_PATH);
				ClockTemplateManager.getInstatnce().saveClockTemplateFileSaveTime(templateFileSaveTime);
				
				// The stored sync time only moves forward. For example, local 100 with
				// mLastSyncTime 200 stores 200, while local 300 with 200 leaves 300.
				if (localLastSyncTime < mLastSyncTime) {
					ClockTemplateManager.getInstatnce().saveLastSyncTime(did, mLastSyncTime);
				} 
			}
		}
		
	}

}
