/*
 * Reads the device identifier and model from the system and turns null into "", so neither method
 * returns null.
 */
package com.callanix.talent.common.utils;

import android.os.Build;
import android.provider.Settings;

import com.callanix.talent.ZalveDorApp;

/**
 * 设备信息：设备标识和机型，随请求发给服务器。
 */
public class DeviceUtils {

    /**
     * 设备的唯一标识（Settings.Secure.ANDROID_ID），取不到时为 "".
     */
    public static String getDeviceId() {
        String androidId = Settings.Secure.getString(ZalveDorApp.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID comes back as "" rather than null.
        return StrUtils.notNullString(androidId);
    }

    /**
     * 机型（Build.MODEL）.
     */
    public static String getDeviceModel() {
        return StrUtils.notNullString(Build.MODEL);
    }
}
