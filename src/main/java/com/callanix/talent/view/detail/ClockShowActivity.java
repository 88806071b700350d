/*
 * Shows the details of one alarm record. A Clock is loaded on a background thread, either by a
 * history id or as the latest history entry for a clock id, and the title bar and note area are
 * then filled on the main thread. The note appears as plain text, as a loaded web page, or as HTML
 * fetched through AsyncRestLoader, and a retry button repeats the fetch. Closing the screen in any
 * way goes through the overridden finish, which brings the main activity back to the front.
 */
package com.callanix.talent.view.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ThreadDispatcher;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.database.CurrentCityDbUtils;
import com.callanix.talent.common.entity.CityInfo;
import com.callanix.talent.common.http.AsyncRestLoader;
import com.callanix.talent.common.utils.RestClockUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.common.utils.StringToMD5;
import com.callanix.talent.model.HistoryClock;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.main.ZalveDorMainActivity;
import com.zalvedor.R;

import org.json.JSONObject;

/**
 * 
 * <b>闹钟详情展示页面</b>
 * 
 */
public class ClockShowActivity extends BaseActivity {
	/**
	 * 传入HistoryClock的uuid。
	 */
	public final static String KEY_HISTORY_CLOCK_UU_ID = "ClockDetailActivity.KEY_HISTORY_CLOCK_UU_ID";
	/**
	 * Intent extra holding the clock id. It is used only when the history id extra is missing or
	 * not positive; the lookup then falls back to the latest history record for that clock.
	 */
	public final static String KEY_CLOCK_UU_ID = "ClockDetailActivity.KEY_CLOCK_UU_ID";

	private static final String LOG_TAG = ClockShowActivity.class
			.getSimpleName();
	private TitleBarView mTitleBarView;
	private TextView mShowInfoTextView;
	private WebView mShowInfoWebView;

	private Button mInfoFetchAgainButton;

	private LinearLayout mInfoFetchFailedLayout;
	/**
	 * Set by onReceivedError and read in onPageFinished to choose between the failed layout and
	 * the web view. Each retry resets it to false, so an earlier failure does not hide a later
	 * successful load.
	 */
	private boolean mIsWebLoadError = false;

	/**
	 * Directory passed to WebSettings.setDatabasePath for the note web view's database storage.
	 */
	public final static String DATA_DATA_COM_CLOCK_TALENT_DATABASES = "/data/data/com.callanix.talent/databases";

	/**
	 * Written on the background thread in onCreate and read from the main-thread callback onward.
	 * It stays null when no record is found, and then nothing is rendered.
	 */
	private Clock mClock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_detail_show);
		mTitleBarView = (TitleBarView) findViewById(R.id.clock_title_bar);
		mTitleBarView.setRightBtnVisable(View.GONE);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClockShowActivity.this.finish();
			}
		});
		mShowInfoTextView = (TextView) findViewById(R.id.clock_note_textview);
		mShowInfoWebView = (WebView) findViewById(R.id.clock_detail_activity_content_webview);
		mInfoFetchFailedLayout = (LinearLayout) findViewById(R.id.clock_detail_info_fetch_failed_layout);
		mInfoFetchAgainButton = (Button) findViewById(R.id.clock_detail_info_fetch_again_button);
		// Both ids default to 0 when their extra is missing. A history id of 0 or less makes the
		// lookup use the clock id instead.
		final int historyClockId = getIntent().getIntExtra(
				KEY_HISTORY_CLOCK_UU_ID, 0);
		final int clockId = getIntent().getIntExtra(KEY_CLOCK_UU_ID, 0);
		startProgressDialog();
		ThreadDispatcher threadDispatcher = new ThreadDispatcher();
		// The first work runs off the main thread so the database lookup does not block the UI.
		// The second runs on the main thread afterwards, where views may be touched.
		threadDispatcher.run(new ThreadDispatcher.BackgroundWork() {
			@Override
			public void run() {
				if (historyClockId > 0) {
					mClock = HistoryClock.getHistoryClock(historyClockId);
				}else{
					mClock = HistoryClock.getLatestHistoryClock(clockId);
				}
			}
		}, new ThreadDispatcher.MainThreadWork() {
			@Override
			public void run() {
				if (mClock != null) {
					renderView();
				}
				// The dialog is stopped even when mClock is null, so the screen is not left behind
				// a spinner.
				stopProgressDialog();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every close, including the title bar's left button, starts the main activity with CLEAR_TOP
	 * so that activities above it are cleared. The user returns to the main screen rather than to
	 * whatever opened this one.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent(this, ZalveDorMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		super.finish();
	}

	/**
	 * Sets the retry listener and the title, then hands the note area to initClockNoteView, which
	 * installs an equivalent listener again.
	 */
	private void renderView() {
		final boolean isRestUrl = mClock.isClockRestURL();
		final String url = mClock.getClockNoteURLWithParams();
		final String orginUrl = url;
		mInfoFetchAgainButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startProgressDialog();
				mShowInfoWebView.setVisibility(View.GONE);
				mShowInfoTextView.setVisibility(View.GONE);
				mInfoFetchFailedLayout.setVisibility(View.VISIBLE);
				mIsWebLoadError = false;
				if (isRestUrl) {
					loadRestHtml(orginUrl);
				} else {
					mShowInfoWebView.reload();
				}
			}
		});
		mTitleBarView.setTitleName(mClock.getClockName());
		initClockNoteView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initClockNoteView() {
		final boolean isRestUrl = mClock.isClockRestURL();
		String url = mClock.getClockNoteURLWithParams();
		// The copy is taken before the weather placeholders are replaced, so the retry button
		// reloads the unsubstituted URL.
		final String orginUrl = url;
		String clockNote = mClock.getClockNote();
		mInfoFetchAgainButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startProgressDialog();
				mShowInfoWebView.setVisibility(View.GONE);
				mShowInfoTextView.setVisibility(View.GONE);
				mInfoFetchFailedLayout.setVisibility(View.VISIBLE);
				mIsWebLoadError = false;
				if (isRestUrl) {
					loadRestHtml(orginUrl);
				} else {
					mShowInfoWebView.reload();
				}
			}
		});
		if (StrUtils.isEmpty(clockNote)) {
			mInfoFetchFailedLayout.setVisibility(View.GONE);
			mShowInfoTextView.setText("闹钟已生效");
			mShowInfoWebView.setVisibility(View.GONE);
		} else {
			if (mClock.isClockNoteURL()) {
				if (StrUtils.isEmpty(url)) {
					mShowInfoWebView.setVisibility(View.GONE);
					mShowInfoTextView.setVisibility(View.GONE);
					mInfoFetchFailedLayout.setVisibility(View.GONE);
					startToast(getString(R.string.network_error),
							2000);
				} else {
					// For the weather alarm, the placeholders %province, %city and %area are
					// replaced with pinyin from the saved city, or with Beijing when none is
					// saved. For example, "?p=%province&c=%city&a=%area" becomes
					// "?p=beijing&c=beijing&a=beijing". %area receives the city pinyin.
					if ("天气闹钟".equals(mClock.getClockName())) {
						CurrentCityDbUtils currentCityDbUtils = CurrentCityDbUtils
								.getInstance(this);
						CityInfo cityInfo = currentCityDbUtils.getCityInfo();
						if (cityInfo == null) {
							cityInfo = new CityInfo();
							cityInfo.setProvinceName("北京");
							cityInfo.setCityName("北京");
							cityInfo.setCityAreaName("北京");
							cityInfo.setCityNamePinYin("beijing");
							cityInfo.setCityAreaNamePinYin("beijing");
							cityInfo.setProvinceNamePinYin("beijing");
							cityInfo.setIsManualSelected(false);
						}
						if (!StrUtils.isEmpty(cityInfo.getProvinceNamePinYin())) {
							url = url.replace("%province",
									cityInfo.getProvinceNamePinYin());
						}
						if (!StrUtils.isEmpty(cityInfo.getCityNamePinYin())) {
							url = url.replace("%city",
									cityInfo.getCityNamePinYin());
							url = url.replace("%area",
									cityInfo.getCityNamePinYin());
						}

					}
					// All three views stay hidden while the page loads; onPageFinished or
					// loadRestHtml later decides which one to show.
					mShowInfoWebView.setVisibility(View.GONE);
					mShowInfoTextView.setVisibility(View.GONE);
					mInfoFetchFailedLayout.setVisibility(View.GONE);
					// The back key steps back through the web view's history while it can.
					// Otherwise the listener returns false and the activity handles the key.
					mShowInfoWebView.setOnKeyListener(new View.OnKeyListener() {

						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							boolean handled = false;
							if (event.getAction() == KeyEvent.ACTION_DOWN
									&& keyCode == KeyEvent.KEYCODE_BACK
									&& mShowInfoWebView.canGoBack()) {

								mShowInfoWebView.goBack();
								handled = true;

							}
							return handled;
						}
					});
					mShowInfoWebView
							.setBackgroundColor(ZalveDorApp
									.getColorByResId(R.color.transparent));
					WebSettings webseting = mShowInfoWebView.getSettings();
					webseting.setDomStorageEnabled(true);
					// The app cache limit is 1024 * 1024 * 8 = 8388608 bytes, stored in the app's
					// private "cache" directory.
					webseting.setAppCacheMaxSize(1024 * 1024 * 8);
					String appCacheDir = this.getApplicationContext()
							.getDir("cache", Context.MODE_PRIVATE).getPath();
					webseting.setAppCachePath(appCacheDir);
					webseting.setAllowFileAccess(false);
					webseting.setAppCacheEnabled(true);
					webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
					mShowInfoWebView.getSettings().setJavaScriptEnabled(true);
					mShowInfoWebView.getSettings()
							.setJavaScriptCanOpenWindowsAutomatically(true);
					mShowInfoWebView.getSettings().setDatabaseEnabled(true);
					String dir = DATA_DATA_COM_CLOCK_TALENT_DATABASES;
					mShowInfoWebView.getSettings().setDatabasePath(dir);
					mShowInfoWebView.getSettings().setDefaultTextEncodingName(
							"utf-8");
					mShowInfoWebView.getSettings().setLayoutAlgorithm(
							WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					WebViewClient webViewClient = new WebViewClient() {
						// Clicked links load in this same web view rather than in another app, and
						// the views stay hidden until onPageFinished runs.
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							Log.i(LOG_TAG, "Processing webview url click...");

							mShowInfoWebView.setVisibility(View.GONE);
							mShowInfoTextView.setVisibility(View.GONE);
							mInfoFetchFailedLayout.setVisibility(View.GONE);
							view.loadUrl(url);
							return true;
						}

						@Override
						public void onReceivedError(WebView view, int errorCode,
								String description, String failingUrl) {
							Log.i(LOG_TAG, "Load URL error: " + failingUrl);
							mIsWebLoadError = true;
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							Log.i(LOG_TAG, "Finished loading URL: " + url);
							stopProgressDialog();
							if (mIsWebLoadError) {
								mShowInfoWebView.setVisibility(View.GONE);
								mShowInfoTextView.setVisibility(View.GONE);
								mInfoFetchFailedLayout.setVisibility(View.VISIBLE);
							} else {
								mShowInfoWebView.setVisibility(View.VISIBLE);
								mInfoFetchFailedLayout.setVisibility(View.GONE);
							}
						}
					};
					mShowInfoWebView.setWebViewClient(webViewClient);
					// REST URLs are fetched as JSON and rendered from its content; other URLs are
					// loaded directly.
					if (isRestUrl) {
						loadRestHtml(url);
					} else {
						mShowInfoWebView.loadUrl(url);
					}

				}
			} else {
				mShowInfoWebView.setVisibility(View.GONE);
				mInfoFetchFailedLayout.setVisibility(View.GONE);
				mShowInfoTextView.setVisibility(View.VISIBLE);
				mShowInfoTextView.setText(mClock.getClockNote());
			}
		}

	}

	/**
	 * Shows the web view at once, then requests the clock's REST content asynchronously. Non-empty
	 * content is rendered as HTML with an empty base URL. Empty content shows the failed layout so
	 * the user can retry.
	 */
	private void loadRestHtml(final String url) {
		mShowInfoWebView.setVisibility(View.VISIBLE);
		mInfoFetchFailedLayout.setVisibility(View.GONE);
		mShowInfoTextView.setVisibility(View.GONE);
		AsyncRestLoader asyncRestLoader = new AsyncRestLoader();
		asyncRestLoader.loadRestForClock(mClock, new AsyncRestLoader.RestCallback() {
			@Override
			public void loadedEnd(JSONObject json) {
				stopProgressDialog();
				String contentStr = RestClockUtils.getContent(json);
				if (!StrUtils.isEmpty(contentStr)) {
					mShowInfoWebView.loadDataWithBaseURL("",
							contentStr, "text/html", "utf-8", "");
					// 已经取到新值后
					String md5 = new StringToMD5(url).getMD5String();
					RestClockUtils.setCached(md5, RestClockUtils.getIdFromJson(json));
					// Only a clock that has already passed stores the notification from the JSON
					// and saves itself through update().
					if (mClock.isPassed()) {
						mClock.setRestNotification(RestClockUtils.getNotificationFromJson(json));
						mClock.update();
					}
				} else {
					mShowInfoWebView.setVisibility(View.GONE);
					mInfoFetchFailedLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
