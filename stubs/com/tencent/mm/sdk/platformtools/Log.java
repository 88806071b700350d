// Stand-in for the log helper of the Tencent WeChat SDK (com.tencent.mm.sdk.platformtools.Log),
// which no registry serves. Only the member the app calls; it writes to android.util.Log.
package com.tencent.mm.sdk.platformtools;

/**
 * 微信 SDK 的日志类。
 */
public class Log {

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }
}
