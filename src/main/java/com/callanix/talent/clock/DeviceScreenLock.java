/*
 * Holds one process-wide wake lock that turns the screen on and keeps it on. acquireWakeLock
 * creates the PowerManager and the lock on first use and acquires the lock only if it is not
 * already held. releaseWakeLock frees the lock and drops the reference, so the next acquire builds
 * a fresh lock.
 */
package com.callanix.talent.clock;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.utils.MLog;

public class DeviceScreenLock {

    private static PowerManager mPowerManager;
    private static PowerManager.WakeLock mWakelock;
    private static final String TAG = "DeviceScreenLock";

    public static void acquireWakeLock() {
        Log.v(TAG, "unlockScreen()");
        if (mPowerManager == null) {
            mPowerManager = (PowerManager) ZalveDorApp.getContext().getSystemService(Context.POWER_SERVICE);
        }
        if (mWakelock == null) {
            mWakelock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP  |
                PowerManager.ON_AFTER_RELEASE, TAG);
        }
        
        if (!mWakelock.isHeld()) {
            mWakelock.acquire();
        }

    }

    public static void releaseWakeLock() {
        Log.v(TAG, "lockScreen()");
        try {
            if (mWakelock != null) {
                if (mWakelock.isHeld()) {
                    // With reference counting off, this single release frees the lock fully even
                    // if it had been acquired more than once.
                    mWakelock.setReferenceCounted(false);
                    mWakelock.release();
                }
                // The reference is nulled even when the lock was not held, so a later acquire
                // always starts from a new lock.
                mWakelock = null;
            }
        } catch (Exception exc) {
            MLog.e(TAG, "lockScreen failed! " + exc.toString());
        }
    }
}
