/*
 * Loads a clock's note JSON and hands it to a callback. Clocks whose alert time has already passed
 * are served from a cached file when one parses. Otherwise the data is fetched on a shared thread
 * pool and the result is posted back to the main thread. Each download is saved twice in the cache
 * directory, once named by the MD5 of the URL and once by the clock id; the clock-id copy is the
 * one loadRestForClock looks for later. A cached skipid value for the URL is added as a query
 * parameter before the fetch.
 */
package com.callanix.talent.common.http;

import android.os.Handler;
import android.os.Looper;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.utils.FileUtils;
import com.callanix.talent.common.utils.RestClockUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.common.utils.StringToMD5;
import com.umeng.common.Log;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 加载 REST数据的中间层
 */
public class AsyncRestLoader {
	private static final String TAG = "AsyncRestLoader";
	/**
	 * Static, so all loaders share it: at most five downloads run at the same time and any others
	 * wait in the queue.
	 */
	private static ExecutorService mExecutorService = Executors.newFixedThreadPool(5);

	/**
	 * Only clocks whose alert time is before now are served from cache; a future clock always goes
	 * to the network. A cache hit calls the callback straight away on the caller's thread, while a
	 * network load calls it later on the main thread.
	 */
	public void loadRestForClock(final Clock clock, final RestCallback callback) {
		/*
		 * 先将缓存的JSON拿出来显示
		 * 	闹钟时间比当前时间早
		 * 	缓存有
		 */
		if (clock.getClockAlertTime().getUTCTimeInMillis() < new ClockDateTime()
				.getUTCTimeInMillis()) {
			String filePath = ZalveDorApp.DIR_CACHE + clock.getClockIdStr()
					+ ".json";
			if (new File(filePath).exists()) {
				JSONObject json = JSONSerializer.parseLocalJSONData(filePath);
				// If the cached file exists but fails to parse, control falls through to the
				// network load rather than returning.
				if (json != null) {
					callback.loadedEnd(json);
					return;
				}
			}
		}

		// 否则从网络加载
		loadRest(clock.getClockIdStr(), clock.getClockNoteURLWithParams(),
				callback);
	}

	public void loadRest(final String clockUUID, final String url,
			final RestCallback callback) {
		// 文件名为URL的MD5值
		final String md5String = new StringToMD5(url).getMD5String();
		// 如果缓存中有该URL的skipid，则加上参数skipid
		String skpids = RestClockUtils.getCachedSkpids(md5String);
		// A null result is turned into "" so that the emptiness check below works.
		if (skpids == null) {
			skpids = "";
		}

		// 在?之后添加，
		String tmpURL = url;
		if (!skpids.equals("")) {
			if (tmpURL.contains("?")) {
				tmpURL = tmpURL + "&skipid=" + skpids;
			} else {
				tmpURL = tmpURL + "?skipid=" + skpids;
			}
		}

		final String requestUrl = tmpURL;
		// 在线程池中下载，结果回到主线程
		mExecutorService.submit(new Runnable() {

			@Override
			public void run() {
				// The cache name uses the MD5 of the URL before skipid was added, so the same file
				// is read back whatever skipid is sent.
				String filePath = ZalveDorApp.DIR_CACHE + md5String + ".json";
				final RestResult restResult = new RestResult();

				try {
					// 写入下载的文件名称为 原url的MD5值
					String result = com.github.kevinsawicki.http.HttpRequest.get(requestUrl).body();
					// An empty body writes nothing, so any older cached file stays in place.
					if (!StrUtils.isEmpty(result)) {
						FileUtils.write2File(result, ZalveDorApp.DIR_CACHE,
								md5String + ".json");
						// 也以闹钟ID为文件名写入JSON
						FileUtils.write2File(result, ZalveDorApp.DIR_CACHE,
								clockUUID + ".json");
					}
				} catch (Exception e) {
					// The error is only logged. The file is still parsed afterwards, so an earlier
					// cached copy can still be delivered; if there is none, the callback gets
					// null.
					Log.e(TAG, "Error when get " + url + "  " + e);
				}

				// 尝试解析文件
				restResult.result = JSONSerializer.parseLocalJSONData(filePath);

				// After the cached file is parsed into restResult, the callback is posted to the
				// main looper, so it always runs on the UI thread in the network path.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.loadedEnd(restResult.result);
					}
				});
			}
		});
	}

	/**
	 * The result is null when no JSON could be read from cache or network.
	 */
	public interface RestCallback {
		public void loadedEnd(JSONObject result);
	}

	/**
	 * A holder object, so the worker can set the parsed JSON and the posted Runnable can read it
	 * through a final reference.
	 */
	private static class RestResult {
		public JSONObject result;
	}

}
