// Stand-in for the old Sina Weibo Android SDK (com.weibo.sdk.android), which no registry serves.
package com.weibo.sdk.android;

/**
 * 微博接口或授权返回的错误；statusCode 是错误码或 HTTP 状态码。
 */
public class WeiboException extends Exception {

    public WeiboException(String message, int statusCode) {
        super(statusCode + ": " + message);
    }
}
