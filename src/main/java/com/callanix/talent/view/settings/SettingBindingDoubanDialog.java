package com.callanix.talent.view.settings;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.callanix.talent.clock.LoginSession;
import com.callanix.talent.common.database.UserDbUtils;
import com.callanix.talent.common.entity.DoubanAccessInfo;
import com.callanix.talent.common.http.HttpUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 豆瓣绑定: OAuth2 授权页返回 code, 再用 code 换取 access_token、expires_in、refresh_token 和
 * douban_user_id.
 */
public class SettingBindingDoubanDialog extends BaseBindingDialog {

    private static final String TAG = SettingBindingDoubanDialog.class.getSimpleName();

    private static final String APP_KEY = "YOUR_DOUBAN_APP_KEY";
    private static final String SECRET_KEY = "YOUR_DOUBAN_SECRET_KEY";
    private static final String REDIRECT_URL = "http://redirect.example";
    private static final String AUTHORIZE_URL = "https://www.douban.com/service/auth2/auth";
    private static final String TOKEN_URL = "https://www.douban.com/service/auth2/token";
    private static final String USER_INFO_URL = "https://api.douban.com/v2/user/~me";

    private DoubanAccessInfo mInfo;

    /**
     * response_type=code makes the page return a code to REDIRECT_URL. The token exchange sends
     * the same redirect_uri, which OAuth2 requires to match this one.
     */
    private String mUrl = AUTHORIZE_URL + "?client_id=" + APP_KEY + "&redirect_uri=" + REDIRECT_URL
            + "&response_type=code";

    public SettingBindingDoubanDialog(Context context) {
        super(context, R.style.common_dialogue_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBindingPage(mUrl, REDIRECT_URL);
    }

    /**
     * The redirect's query holds the code or the error; the token and user-info requests run on a
     * worker thread.
     */
    @Override
    protected void onRedirect(String url) {
        final String code = parseRedirectUrl(url).getString("code");
        // A declined authorization comes back with "error" and no code, and counts as a failure.
        if (StrUtils.isEmpty(code)) {
            Log.i(TAG, "onRedirect: no code");
            sendBindingResult(false);
            return;
        }

        // The token and user-info requests go over the network, so they run on a worker thread and
        // not on the main thread.
        showProcessDialog(null);
        new Thread() {
            @Override
            public void run() {
                // Because && short-circuits, user info is fetched and saved only after a token was
                // obtained. A failure in either step reports false.
                sendBindingResult(getAccessToken(code) && saveUserAccessInfo());
            }
        }.start();
    }

    /**
     * Exchanges the authorization code for the token; the answer's fields are the ones
     * DoubanAccessInfo keeps.
     */
    private boolean getAccessToken(String code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", APP_KEY);
        params.put("client_secret", SECRET_KEY);
        params.put("redirect_uri", REDIRECT_URL);
        params.put("grant_type", "authorization_code");
        params.put("code", code);

        // The system property zalvedor.douban.token can replace the endpoint; TOKEN_URL is the
        // default.
        JSONObject js = HttpUtils.getHttpJSONObjectByPOSTMethod(System.getProperty("zalvedor.douban.token", TOKEN_URL), null, params);
        // Any reply without access_token, such as an error object, fails, and the whole reply is
        // logged.
        if (js == null || StrUtils.isEmpty(js.optString(DoubanAccessInfo.ACCESS_TOKEN))) {
            Log.i(TAG, "getAccessToken: " + js);
            return false;
        }

        // saveUserAccessInfo reads mInfo afterwards on the same worker thread, so it has to be
        // filled here first.
        mInfo = new DoubanAccessInfo();
        mInfo.setType(4);
        mInfo.setUserId(LoginSession.getInstance().getUserId());
        mInfo.setValue(DoubanAccessInfo.ACCESS_TOKEN, js.optString(DoubanAccessInfo.ACCESS_TOKEN));
        // optString gives an empty string for absent fields, so only access_token is checked; the
        // other fields may be stored empty.
        mInfo.setValue(DoubanAccessInfo.EXPIRES_IN, js.optString(DoubanAccessInfo.EXPIRES_IN));
        mInfo.setValue(DoubanAccessInfo.REFRESH_TOKEN, js.optString(DoubanAccessInfo.REFRESH_TOKEN));
        mInfo.setValue(DoubanAccessInfo.DOUBAN_USER_ID, js.optString(DoubanAccessInfo.DOUBAN_USER_ID));
        return true;
    }

    /**
     * The nickname and avatar are taken only when the user has no binding yet; otherwise only the
     * new access info is stored.
     */
    private boolean saveUserAccessInfo() {
        if (LoginSession.getInstance().getUserInfo().hasAccessInfo()) {
            UserDbUtils.getInstance(mContext).saveUserAccessInfo(mInfo);
            return true;
        }

        // ----------- 获取豆瓣用户信息 -------
        Map<String, String> header = new HashMap<String, String>();
        // This uses the token from the exchange just made, so getAccessToken must have succeeded
        // first.
        header.put("Authorization", "Bearer " + mInfo.getAccessToken());
        // The system property zalvedor.douban.api can replace the endpoint; USER_INFO_URL is the
        // default.
        JSONObject js = HttpUtils.getHttpJSONObjectByGETMethod(System.getProperty("zalvedor.douban.api", USER_INFO_URL), header, null);
        if (js == null) {
            return false;
        }
        // Only a missing "name" or "large_avatar" fails; a failed avatar download still counts as
        // success.
        try {
            saveUserInfo(js.getString("name"), js.getString("large_avatar"), mInfo);
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "saveUserAccessInfo:" + e.toString(), e);
            return false;
        }
    }
}
