/*
 * Keeps the app's on/off switches and one-time flags as booleans in a single private
 * SharedPreferences file, reached through the application context so callers need no Context of
 * their own. Each getter reads the file fresh with its own default, and each setter goes through
 * saveBoolean, which writes synchronously.
 */
package com.callanix.talent.common.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.callanix.talent.ZalveDorApp;

/**
 * 应用的开关和"已看过"标记，都存在一个 SharedPreferences 文件里。
 * 通知栏提醒默认开，悬浮窗默认关，其它标记默认 false。
 */
public class CommonSharePreference {
    /**
     * Name of the preference file; changing it would leave the saved flags behind, so every switch
     * would fall back to its default.
     */
    private static final String DATA = "common_settings";

    private static final String KEY_FLOAT_VIEW_ON = "float_view_on";
    private static final String KEY_NOTIFICATION_ON = "notification_on";
    private static final String KEY_TERMS_OF_USE_SHOWED = "terms_of_use_showed";
    private static final String KEY_ACKNOWLEDGE_RUN_STABLE_NOTICE = "acknowledge_run_stable_notice";
    private static final String KEY_ADDED_VALENTINE_CLOCKS = "added_valentine_clocks";

    private static SharedPreferences getPreferences() {
        return ZalveDorApp.getContext().getSharedPreferences(DATA, Context.MODE_PRIVATE);
    }

    private static void saveBoolean(String key, boolean value) {
        // commit() writes to disk before it returns, so a read right after the call sees the new
        // value; the calling thread waits for the write.
        getPreferences().edit().putBoolean(key, value).commit();
    }

    /** 悬浮窗是否打开. */
    public static boolean isFloatViewOn() {
        // Defaults to false, so the floating view stays off until it is turned on.
        return getPreferences().getBoolean(KEY_FLOAT_VIEW_ON, false);
    }

    public static void setFloatViewShowOnOff(boolean isOn) {
        saveBoolean(KEY_FLOAT_VIEW_ON, isOn);
    }

    /** 通知栏提醒是否打开. */
    public static boolean isNotificationOn() {
        // Defaults to true, so the reminder counts as on until the user turns it off.
        return getPreferences().getBoolean(KEY_NOTIFICATION_ON, true);
    }

    public static void saveNotificationOnOff(boolean isOn) {
        saveBoolean(KEY_NOTIFICATION_ON, isOn);
    }

    /** 使用条款是否已显示过. */
    public static boolean isTermsOfUseShowed() {
        return getPreferences().getBoolean(KEY_TERMS_OF_USE_SHOWED, false);
    }

    public static void saveTermsOfUseShowed(boolean showed) {
        saveBoolean(KEY_TERMS_OF_USE_SHOWED, showed);
    }

    /** 稳定运行的提示是否已确认. */
    public static boolean isAcknowledgeRunStableNotice() {
        return getPreferences().getBoolean(KEY_ACKNOWLEDGE_RUN_STABLE_NOTICE, false);
    }

    public static void saveAcknowledgeRunStableNotice(boolean acknowledged) {
        saveBoolean(KEY_ACKNOWLEDGE_RUN_STABLE_NOTICE, acknowledged);
    }

    /** 记录已添加情人节闹钟. */
    public static void saveAddedValentineClocks(boolean added) {
        saveBoolean(KEY_ADDED_VALENTINE_CLOCKS, added);
    }
}
