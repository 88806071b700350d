/*
 * Application subclass holding process-wide state and static helpers. The constructor stores the
 * instance so static code can reach a Context through getContext. onCreate enables reply
 * notifications, registers a repeating one-minute wake-up alarm that starts
 * ClockNotificationService, starts the float window service when its preference is on, and takes a
 * partial wake lock on listed device models. The static members cover resource lookups, version
 * info, the scroll-state broadcast, a shared list of clocks awaiting alert, a wall-clock change
 * check and device checks.
 */
package com.callanix.talent;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.service.ClockNotificationService;
import com.callanix.talent.view.alert.ClockAlertActivity;
import com.callanix.talent.view.floatview.FloatWindowService;
import com.zalvedor.R;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZalveDorApp extends Application {

	public static final String LOG_TAG = "ZalveDorApp";
	
	public static final String BROADCAST_ADJUST_TIME_VIEW_IN_SCROLL = "com.callanix.talent.ZalveDorApp.BROADCAST_ADJUST_TIME_VIEW_IN_SCROLL";
	
	public static final String BROADCAST_ADJUST_TIME_VIEW_STOP_SCROLL = "com.callanix.talent.ZalveDorApp.BROADCAST_ADJUST_TIME_VIEW_STOP_SCROLL";

	public static final String DEVICE_NAME_XIAOMI = "Xiaomi";
	
	/**
	 * Set by the constructor; getContext returns null until the Application object exists.
	 */
	private static ZalveDorApp mInstance;

	/**
	 * Read once when the class loads; the trailing slashes let the paths below be built by plain
	 * concatenation, e.g. DIR_CLOCK_TEMPLATE + "index.json".
	 */
	public static final String DIR_BASE = Environment
			.getExternalStorageDirectory().toString() + "/zalvedor/";
	public static final String DIR_HEADER_IMAGE = DIR_BASE + "header/";
	public static final String DIR_CLOCK_TEMPLATE = DIR_BASE + "template/";
	public static final String DIR_CLOCK_LOG = DIR_BASE + "logs/"; 
	public static final String DIR_CLOCK_TEMP = DIR_BASE + "temp/";
	public static final String DIR_CLOCK_SHARE = DIR_BASE + "share/";
	public static final String DIR_CLOCK_IMAGES = DIR_BASE + "images/";
	public static final String DIR_CLOCK_SOUNDS = DIR_BASE + "sounds/";
	public static final String DIR_CACHE = DIR_BASE + "caches/";
	public static final String CLOCK_TEMPLATE_FILE_NAME = "template.json";
	public static final String CLOCK_TEMPLATE_INDEX_FILE_NAME = "index.json";
	public static final String CLOCK_SHARE_FILE_NAME = "share.jpg";
	public static final String CLOCK_TEMPLATE_FILE_PATH = DIR_CLOCK_TEMPLATE
			+ CLOCK_TEMPLATE_FILE_NAME;
	public static final String CLOCK_TEMPLATE_INDEX_FILE_PATH = DIR_CLOCK_TEMPLATE
			+ CLOCK_TEMPLATE_INDEX_FILE_NAME;
	public static final String CLOCK_TEMPLATE_TEMP_INDEX_FILE_PATH = DIR_CLOCK_TEMP
			+ CLOCK_TEMPLATE_INDEX_FILE_NAME;
	public static final String CLOCK_SHARE_FILE_PATH = DIR_CLOCK_SHARE
			+ CLOCK_SHARE_FILE_NAME;
	
	/**
	 * CopyOnWriteArrayList lets isRepeatAlertClock iterate a snapshot while other threads add or
	 * clear, without ConcurrentModificationException.
	 */
	private static List<Clock> mNeedAlertClocksList = new CopyOnWriteArrayList<Clock>();
	
	public static ClockAlertActivity mClockAlertActivity = null;
	
	public static volatile boolean IsClockAlertActivityShowing = false;

    private static PowerManager.WakeLock mPartialWakelock;
    private static PowerManager mPowerManager;
    
    private static final long TIME_CHANGE_THRESHOLD = 60 * 1000;
    /**
     * Last seen wall-clock minus elapsed-since-boot offset; 0 until the first check.
     */
    private static long timeIndicator = 0l;
    
    private static boolean mHasNewAddedClock = false;
    
    private static boolean mInScroll = false;
    
    public ZalveDorApp() {
        mInstance = this;
    }

    public static Context getContext() {
        return mInstance;
    }
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// enable the new reply notification
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		
		Intent intent = new Intent(this, ClockNotificationService.class); 
		// Request code 0 and flags 0 give an equal PendingIntent on each launch, so this
		// RTC_WAKEUP alarm replaces the earlier one instead of adding another; it fires from now
		// every 60000 ms, even while the device sleeps.
		PendingIntent pendingintent = PendingIntent.getService(this, 0, intent, 0);
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 60 * 1000, pendingintent);
		
		if (CommonSharePreference.isFloatViewOn()) {
			Intent intentFloat = new Intent(ZalveDorApp.getContext(),
					FloatWindowService.class);
			ZalveDorApp.getContext().startService(intentFloat);
		}

		// keep a partial wake lock on the listed device models
		String[] needApplyParticalDeviceList = getContext().getResources().getStringArray(R.array.need_apply_partial_wake_lock_device_list);
		for (String model : needApplyParticalDeviceList) {
			// Exact, case-sensitive model match; the loop stops at the first hit.
			if (model.equals(StrUtils.notNullString(Build.MODEL))) {
				acquireParticalLock();
				break;
			}
		}
	}
	
	@Override
	public void onTerminate() {
		releasePartialWakeLock();
		super.onTerminate();
	}
	
	public static int getScreenWidth()
	{
		return getContext().getResources().getDisplayMetrics().widthPixels;
	}
	
	public static int getScreenHeight()
	{
		return getContext().getResources().getDisplayMetrics().heightPixels;
	}

	public static String getAppName()
	{
		return getStringByResId(R.string.app_name);
	}

	public static String getStringByResId(int resId) {
		return getContext().getString(resId);
	}

	public static String getStringByResId(int resId, Object... formatArgs) {
		return getContext().getString(resId, formatArgs);
	}
	
	public static int getColorByResId(int resId) {
		return getContext().getResources().getColor(resId);
	}
	
	public static float getDimensionByResId(int resId) {
		return getContext().getResources().getDimension(resId);
	}
	
	/**
	 * getIdentifier returns 0 when the name has no resource of that type in this package.
	 */
	public static int stringXmlTagToResID(String stringXmlTag) {
		return getContext().getResources().getIdentifier(stringXmlTag, "string", getContext().getPackageName());
	}
	
	public static String getStringByResStringTag(String stringXmlTag) {
		return getStringByResId(stringXmlTagToResID(stringXmlTag));
	}
	
	public static int imageNameToResID(String imageName) {
		return getContext().getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
	}
	
	public static int soundPathToResID(String soundPath) {
		return getContext().getResources().getIdentifier(soundPath, "raw", getContext().getPackageName());
	}

	/**
	 * Version code as a decimal string, or "0" when the package lookup fails; AppInitUtil compares
	 * it with the stored help-record version.
	 */
	public static String getAppVersionCode() {
		int code = 0;
		try {
			code = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(),
					PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "Version code cannot found");
		}
		return String.valueOf(code);
	}

	public static String getAppVersion() {
		String version = "";
		try {
			version = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "Name not found");
		}
		return version;
	}
	
	public static boolean isInScroll() {
		return mInScroll;
	}
	
	/**
	 * Broadcasts one of the two actions on every call, even when the value is unchanged.
	 */
	public static void setInScroll(boolean inScroll) {
		mInScroll = inScroll;
		
		Intent intent = null;
		
		if (mInScroll) {
			intent = new Intent(BROADCAST_ADJUST_TIME_VIEW_IN_SCROLL);
		} else {
			intent = new Intent(BROADCAST_ADJUST_TIME_VIEW_STOP_SCROLL);
		}
		getContext().sendBroadcast(intent);
	}
	
	/**
	 * Linear scan of the snapshot by id; addAlertClock does not reject duplicates.
	 */
	public static boolean isRepeatAlertClock(int clockId) {
		for (Clock clock : mNeedAlertClocksList) {
			if (clock.getId() == clockId) {				
				return true;
			}
		}
		
		return false;
	}
	
	
	public static void addAlertClock(Clock clock) {
		mNeedAlertClocksList.add(clock);
	}
	
	public static void clearAllAlertClock() {
		mNeedAlertClocksList.clear();
	}
	
	/**
	 * Returns the shared list itself, so changes by a caller are seen everywhere.
	 */
	public static List<Clock> getAlertClockList() {
		return mNeedAlertClocksList; 
	}
    
    /**
     * Creates a new partial wake lock tagged LOG_TAG, replacing the field, and acquires it so the
     * CPU keeps running while the screen is off.
     */
    private static void acquireParticalLock() {
        Log.v(LOG_TAG, "particalLock()");
        if (mPowerManager == null) {
        	mPowerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        }
        mPartialWakelock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOG_TAG);
        if (!mPartialWakelock.isHeld()) {
        	mPartialWakelock.acquire();
        }
    }
	
    /**
     * Returns early on listed models, so there the lock taken in onCreate stays held. Elsewhere it
     * releases a held lock and clears the field; exceptions are logged, not thrown.
     */
    private static void releasePartialWakeLock() {
		// the listed device models keep the partial wake lock
		String brand = StrUtils.notNullString(Build.MODEL);
		String[] needApplyParticalDeviceList = getContext().getResources().getStringArray(R.array.need_apply_partial_wake_lock_device_list);
		for (String model:needApplyParticalDeviceList) {
			if (model.equals(brand)) {
				return;
			}
		}

		Log.v(LOG_TAG, "stopPartialWakeLock()");
		try {
			if (mPartialWakelock != null) {
				if (mPartialWakelock.isHeld()) {
					mPartialWakelock.release();
					mPartialWakelock = null;
				}
			}
		} catch (Exception e) {
			MLog.e(LOG_TAG, "mPartialWakelock failed! " + e);
		}
	}
    
    // return if need adjust time
    public static boolean checkAndResetTimeIndicator() {
    	// Wall-clock time minus elapsed-since-boot stays steady as time passes and moves only when
    	// the wall clock is set. Returns true when it shifted by more than 60000 ms since the last
    	// call, storing the new offset either way. Example: offset 1000000, clock set 5 minutes
    	// forward gives 1300000, a shift of 300000, so true. The first call compares with 0 and
    	// returns true.
    	long millis = System.currentTimeMillis();
    	long timeElapse = SystemClock.elapsedRealtime();
    	
    	if (Math.abs(millis - timeElapse - timeIndicator) > TIME_CHANGE_THRESHOLD) {
    		timeIndicator = millis - timeElapse;
    		return true;
    	} else {
    		timeIndicator = millis - timeElapse;
    		return false;
    	}
    }

	public static boolean isHasNewAddedClock() {
		return mHasNewAddedClock;
	}

	public static void setHasNewAddedClock(boolean hasNewAddedClock) {
		mHasNewAddedClock = hasNewAddedClock;
	}
	
	@SuppressLint("NewApi")
	public static void printDeviceInf(String LOG_TAG) {
		StringBuilder sb = new StringBuilder();
		sb.append("PRODUCT ").append(Build.PRODUCT).append("\n");
		sb.append("BOARD ").append(Build.BOARD).append("\n");
		sb.append("BOOTLOADER ").append(Build.BOOTLOADER).append("\n");
		sb.append("BRAND ").append(Build.BRAND).append("\n");
		sb.append("CPU_ABI ").append(Build.CPU_ABI).append("\n");
		sb.append("CPU_ABI2 ").append(Build.CPU_ABI2).append("\n");
		sb.append("DEVICE ").append(Build.DEVICE).append("\n");
		sb.append("DISPLAY ").append(Build.DISPLAY).append("\n");
		sb.append("FINGERPRINT ").append(Build.FINGERPRINT).append("\n");
		sb.append("HARDWARE ").append(Build.HARDWARE).append("\n");
		sb.append("HOST ").append(Build.HOST).append("\n");
		sb.append("ID ").append(Build.ID).append("\n");
		sb.append("MANUFACTURER ").append(Build.MANUFACTURER).append("\n");
		sb.append("MODEL ").append(Build.MODEL).append("\n");
		sb.append("PRODUCT ").append(Build.PRODUCT).append("\n");
		sb.append("SERIAL ").append(Build.SERIAL).append("\n");
		sb.append("TAGS ").append(Build.TAGS).append("\n");
		sb.append("TIME ").append(Build.TIME).append("\n");
		sb.append("TYPE ").append(Build.TYPE).append("\n");
		sb.append("USER ").append(Build.USER).append("\n");
		Log.i(LOG_TAG, sb.toString());
	}
	
	public static boolean isXiaomiDevice() {
		boolean result = false;

		// Exact, case-sensitive match of DEVICE_NAME_XIAOMI against BRAND or MANUFACTURER, falling
		// back to the first slash-separated field of FINGERPRINT; the same name in lower case
		// gives false.
		if (ZalveDorApp.DEVICE_NAME_XIAOMI.equals(Build.BRAND)
				|| ZalveDorApp.DEVICE_NAME_XIAOMI.equals(Build.MANUFACTURER)) {
			// 1. BRAND
			result = true;
		} else {
			// 2. FINGERPRINT
			String m_FINGERPRINT = Build.FINGERPRINT;
			if (StrUtils.hasContent(m_FINGERPRINT)) {
				String[] arrayFingerPrint = StrUtils.split(m_FINGERPRINT, '/');
				if (arrayFingerPrint.length > 0) {
					// -- first array value must be "Xiaomi"
					String vendorName = arrayFingerPrint[0];
					if (ZalveDorApp.DEVICE_NAME_XIAOMI.equals(vendorName)) {
						result = true;
					}
				}
			}
		}

		return result;
	}
}
