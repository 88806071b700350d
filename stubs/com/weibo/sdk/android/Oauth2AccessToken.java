// Stand-in for the old Sina Weibo Android SDK (com.weibo.sdk.android), which no registry serves.
// Only the members the Sina binding dialog calls (and getToken for UsersAPI).
package com.weibo.sdk.android;

import android.text.TextUtils;

/**
 * 新浪微博的 access token 和它的过期时刻。
 */
public class Oauth2AccessToken {
    private final String mToken;
    /** 过期时刻（毫秒）；0 表示不过期。 */
    private long mExpiresTime;

    /**
     * @param expiresIn 从现在起的有效秒数；null、空串或 "0" 表示不过期
     */
    public Oauth2AccessToken(String token, String expiresIn) {
        mToken = token;
        if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
            mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
    }

    public String getToken() {
        return mToken;
    }

    /** token 不为空且未过期。 */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken)
                && (mExpiresTime == 0 || System.currentTimeMillis() < mExpiresTime);
    }
}
