// Stand-in for the old Sina Weibo Android SDK (com.weibo.sdk.android), which no registry serves.
package com.weibo.sdk.android;

import android.os.Bundle;

/**
 * 授权结果的回调。
 */
public interface WeiboAuthListener {

    /** values 是回调地址里的参数（access_token、expires_in、uid …）。 */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onError(WeiboDialogError e);

    void onCancel();
}
