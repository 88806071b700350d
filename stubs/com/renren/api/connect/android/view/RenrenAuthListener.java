// Stand-in for the Renren Android connect SDK (com.renren.api.connect.android.view),
// which no registry serves.
package com.renren.api.connect.android.view;

import android.os.Bundle;

import com.renren.api.connect.android.exception.RenrenAuthError;

/**
 * 人人网授权结果的回调。
 */
public interface RenrenAuthListener {

    /** values 是回调地址里的参数（access_token、expires_in …）。 */
    void onComplete(Bundle values);

    void onRenrenAuthError(RenrenAuthError error);

    /** 用户取消登录。 */
    void onCancelLogin();

    /** 用户拒绝授权。 */
    void onCancelAuth(Bundle values);
}
