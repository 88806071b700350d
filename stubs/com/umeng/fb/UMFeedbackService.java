// Stand-in for the Umeng feedback SDK (com.umeng.fb), which no registry serves.
// Only the members the app calls; each request is written to the log and no screen is started.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * 友盟反馈：记下每个请求（写入日志），不打开界面。
 */
public class UMFeedbackService {
    private static final String TAG = "UMFeedbackService";

    public static void enableNewReplyNotification(Context context, NotificationType type) {
        Log.i(TAG, "enableNewReplyNotification " + type);
    }

    public static void setGoBackButtonVisible() {
        Log.i(TAG, "setGoBackButtonVisible");
    }

    public static void openUmengFeedbackSDK(Context context) {
        Log.i(TAG, "openUmengFeedbackSDK");
    }
}
