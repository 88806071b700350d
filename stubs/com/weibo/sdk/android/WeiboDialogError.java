// Stand-in for the old Sina Weibo Android SDK (com.weibo.sdk.android), which no registry serves.
package com.weibo.sdk.android;

/**
 * 授权页面加载出错。
 */
public class WeiboDialogError extends Throwable {

    public WeiboDialogError(String message, int errorCode, String failingUrl) {
        super(message + " (" + errorCode + ") " + failingUrl);
    }
}
