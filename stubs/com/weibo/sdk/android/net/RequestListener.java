// Stand-in for the old Sina Weibo Android SDK (com.weibo.sdk.android.net), which no registry serves.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

/**
 * 接口请求的回调，在请求线程上调用。
 */
public interface RequestListener {

    /** response 是服务器返回的正文。 */
    void onComplete(String response);

    void onIOException(IOException e);

    void onError(WeiboException e);
}
