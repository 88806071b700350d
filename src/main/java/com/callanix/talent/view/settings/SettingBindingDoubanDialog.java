package com.callanix.talent.view.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.LoginSession;
import com.callanix.talent.clock.entity.User;
import com.callanix.talent.common.database.UserDbUtils;
import com.callanix.talent.common.entity.DoubanAccessInfo;
import com.callanix.talent.common.http.HttpUtils;
import com.callanix.talent.common.utils.ImageUtils;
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

    private final int HANDLE_BINDING_SUCCESS = 1;
    private final int HANDLE_BINDING_FAILED = 2;

    private WebView mWebView;
    private Button mCloseButton;
    private DoubanAccessInfo mInfo;

    private String mUrl = AUTHORIZE_URL + "?client_id=" + APP_KEY + "&redirect_uri=" + REDIRECT_URL
            + "&response_type=code";

    /**
     * Every outcome comes back through this Handler, so the dialog is closed on its own thread even
     * when the token and user-info requests ran on a worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_BINDING_SUCCESS:
                    onBindingFinished(true);
                    dismissProcessDialog();
                    showToast(mContext.getResources().getString(R.string.setting_binding_success));
                    dismiss();
                    break;
                case HANDLE_BINDING_FAILED:
                    dismissProcessDialog();
                    showToast(mContext.getResources().getString(R.string.setting_binding_failure));
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    public SettingBindingDoubanDialog(Context context) {
        super(context, R.style.common_dialogue_style);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_binding);
        init();
    }

    private void init() {
        mWebView = (WebView) findViewById(R.id.setting_binding_web_view);
        mCloseButton = (Button) findViewById(R.id.setting_binding_close_button);

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
        mWebView.setWebViewClient(new DoubanWebViewClient());

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissProcessDialog();
                dismiss();
            }
        });

        showProcessDialog(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mWebView.destroy();
    }

    private class DoubanWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // the redirect URL carries the authorization code, so it is not logged in full
            Log.i(TAG, "onPageStarted URL: " + (url.startsWith(REDIRECT_URL) ? REDIRECT_URL : url));
            // The redirect ends the page flow: its query holds the code or the error, so it is
            // parsed here and not loaded.
            if (url.startsWith(REDIRECT_URL)) {
                view.stopLoading();
                handleRedirectUrl(url);
            } else {
                showProcessDialog(null);
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "onPageFinished URL: " + url);
            dismissProcessDialog();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i(TAG, "onReceivedError: failingUrl=" + failingUrl + ";errorCode=" + errorCode
                    + ";description=" + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The redirect URL is never loaded (its result is already handled in onPageStarted),
            // so an error for it is not a failure.
            if (failingUrl == null || !failingUrl.startsWith(REDIRECT_URL)) {
                mHandler.sendEmptyMessage(HANDLE_BINDING_FAILED);
            }
        }
    }

    private void handleRedirectUrl(String url) {
        final String code = parseRedirectUrl(url).getString("code");
        // A declined authorization comes back with "error" and no code, and counts as a failure.
        if (StrUtils.isEmpty(code)) {
            Log.i(TAG, "handleRedirectUrl: no code");
            mHandler.sendEmptyMessage(HANDLE_BINDING_FAILED);
            return;
        }

        showProcessDialog(null);
        new Thread() {
            @Override
            public void run() {
                if (getAccessToken(code) && saveUserAccessInfo()) {
                    mHandler.sendEmptyMessage(HANDLE_BINDING_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(HANDLE_BINDING_FAILED);
                }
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

        JSONObject js = HttpUtils.getHttpJSONObjectByPOSTMethod(System.getProperty("zalvedor.douban.token", TOKEN_URL), null, params);
        if (js == null || StrUtils.isEmpty(js.optString(DoubanAccessInfo.ACCESS_TOKEN))) {
            Log.i(TAG, "getAccessToken: " + js);
            return false;
        }

        mInfo = new DoubanAccessInfo();
        mInfo.setType(4);
        mInfo.setUserId(LoginSession.getInstance().getUserId());
        mInfo.setValue(DoubanAccessInfo.ACCESS_TOKEN, js.optString(DoubanAccessInfo.ACCESS_TOKEN));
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
        header.put("Authorization", "Bearer " + mInfo.getAccessToken());
        JSONObject js = HttpUtils.getHttpJSONObjectByGETMethod(System.getProperty("zalvedor.douban.api", USER_INFO_URL), header, null);
        if (js == null) {
            return false;
        }
        return saveUserInfoFromResponse(js);
    }

    /**
     * Returns false only when "name" or "large_avatar" is missing; a failed avatar download still
     * counts as success.
     */
    private boolean saveUserInfoFromResponse(JSONObject js) {
        try {
            User user = LoginSession.getInstance().getUserInfo();
            user.setNickName(js.getString("name"));

            String headerImage = js.getString("large_avatar");
            if (!StrUtils.isEmpty(headerImage)) {
                Bitmap userHeadBig = HttpUtils.getHttpBitmap(headerImage);
                if (userHeadBig != null) {
                    String userHeadName = ImageUtils.generateImageName() + ".jpg";
                    ImageUtils.saveBitmap2JPG(userHeadBig, ZalveDorApp.DIR_HEADER_IMAGE + userHeadName);
                    user.setHeaderImage(userHeadName);
                }
            }

            user.setAccessInfoType(mInfo.getType());
            LoginSession.getInstance().updateUserInfo(user);
            UserDbUtils.getInstance(mContext).saveUserAccessInfo(mInfo);
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "saveUserInfoFromResponse:" + e.toString(), e);
            return false;
        }
    }
}
