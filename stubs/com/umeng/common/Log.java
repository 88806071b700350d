// Stand-in for the log helper of the Umeng SDK (com.umeng.common.Log), which no registry serves.
// Only the member the app calls; it writes to android.util.Log.
package com.umeng.common;

/**
 * 友盟 SDK 的日志类。
 */
public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
