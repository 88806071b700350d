/*
 * Tells whether the device currently has a connected network.
 */
package com.callanix.talent.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态。
 */
public class NetworkUtils {

    /**
     * 有已连接的网络时为 true.
     */
    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo() is null with no default network, e.g. in airplane mode; connected
        // means the link is up, not that a server is reachable.
        return info != null && info.isConnected();
    }
}
