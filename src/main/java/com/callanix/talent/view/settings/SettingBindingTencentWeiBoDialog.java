package com.callanix.talent.view.settings;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.callanix.talent.clock.LoginSession;
import com.callanix.talent.common.database.UserDbUtils;
import com.callanix.talent.common.entity.TencentWeiBoAccessInfo;
import com.callanix.talent.common.http.HttpUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯微博绑定: OAuth2 授权页 (implicit grant), 从回调地址中取得 access_token、expires_in 和 openid.
 */
public class SettingBindingTencentWeiBoDialog extends BaseBindingDialog {

    private static final String TAG = SettingBindingTencentWeiBoDialog.class.getSimpleName();

    private static final String APP_KEY = "YOUR_TENCENT_APP_KEY";
    private static final String REDIRECT_URL = "http://redirect.example";
    private static final String AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/oauth2/authorize";
    private static final String USER_INFO_URL = "https://open.t.qq.com/api/user/info";

    private TencentWeiBoAccessInfo mInfo;

    /**
     * response_type=token is the implicit grant: the token comes back in the redirect itself, so
     * no secret is sent and nothing is exchanged.
     */
    private String mUrl = AUTHORIZE_URL + "?client_id=" + APP_KEY + "&response_type=token&redirect_uri="
            + REDIRECT_URL;

    public SettingBindingTencentWeiBoDialog(Context context) {
        super(context, R.style.common_dialogue_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBindingPage(mUrl, REDIRECT_URL);
    }

    /** The redirect's fragment holds the token or the error. */
    @Override
    protected void onRedirect(String url) {
        Bundle values = parseRedirectUrl(url);
        // A declined authorization comes back without a token, and counts as a failure.
        if (StrUtils.isEmpty(values.getString(TencentWeiBoAccessInfo.ACCESS_TOKEN))
                || StrUtils.isEmpty(values.getString(TencentWeiBoAccessInfo.EXPIRES_IN))) {
            Log.i(TAG, "onRedirect: no token, error=" + values.getString("error"));
            sendBindingResult(false);
            return;
        }

        mInfo = new TencentWeiBoAccessInfo();
        mInfo.setType(2);
        mInfo.setUserId(LoginSession.getInstance().getUserId());
        // The info is filled from the same redirect values checked above.
        mInfo.parseValue(values);

        // The nickname and avatar are taken only when the user has no binding yet; otherwise only
        // the new access info is stored.
        if (!LoginSession.getInstance().getUserInfo().hasAccessInfo()) {
            // The user-info request goes over the network, so it runs on a worker thread.
            showProcessDialog(null);
            new Thread() {
                @Override
                public void run() {
                    sendBindingResult(getTencentUserInfo());
                }
            }.start();
        } else {
            // An existing binding needs no network call, so the info is saved and reported on the
            // calling thread.
            UserDbUtils.getInstance(mContext).saveUserAccessInfo(mInfo);
            sendBindingResult(true);
        }
    }

    // ----------- 获取腾讯微博用户信息 -------
    private boolean getTencentUserInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("format", "json");
        params.put("oauth_consumer_key", APP_KEY);
        // The token and openid both come from the redirect values parsed in onRedirect, which runs
        // before this.
        params.put("access_token", mInfo.getAccessToken());
        params.put("openid", mInfo.getOpenId());
        params.put("oauth_version", "2.a");
        params.put("scope", "all");

        // The system property zalvedor.tencent.api can replace the endpoint; USER_INFO_URL is the
        // default.
        JSONObject js = HttpUtils.getHttpJSONObjectByGETMethod(System.getProperty("zalvedor.tencent.api", USER_INFO_URL), null, params);
        // "ret" is 0 when the call succeeded; the profile is under "data".
        if (js == null || js.optInt("ret", -1) != 0) {
            Log.i(TAG, "getTencentUserInfo: " + js);
            return false;
        }
        // Only a missing "data", "nick" or "head" fails; a failed avatar download still counts as
        // success.
        try {
            JSONObject data = js.getJSONObject("data");
            String nickName = data.getString("nick");
            // An empty head is passed on unchanged rather than becoming "/100".
            String head = data.getString("head");
            // The head URL is given without a size; "/100" asks for the 100 px image.
            saveUserInfo(nickName, StrUtils.isEmpty(head) ? head : head + "/100", mInfo);
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "getTencentUserInfo:" + e.toString(), e);
            return false;
        }
    }
}
