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
import com.callanix.talent.common.entity.TencentWeiBoAccessInfo;
import com.callanix.talent.common.http.HttpUtils;
import com.callanix.talent.common.utils.ImageUtils;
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

    private final int HANDLE_BINDING_SUCCESS = 1;
    private final int HANDLE_BINDING_FAILED = 2;

    private WebView mWebView;
    private Button mCloseButton;
    private TencentWeiBoAccessInfo mInfo;

    private String mUrl = AUTHORIZE_URL + "?client_id=" + APP_KEY + "&response_type=token&redirect_uri="
            + REDIRECT_URL;

    /**
     * Every outcome comes back through this Handler, so the dialog is closed on its own thread even
     * when the user-info request ran on a worker thread.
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

    public SettingBindingTencentWeiBoDialog(Context context) {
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
        mWebView.setWebViewClient(new TencentWebViewClient());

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

    private class TencentWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // the redirect URL carries the access token, so it is not logged in full
            Log.i(TAG, "onPageStarted URL: " + (url.startsWith(REDIRECT_URL) ? REDIRECT_URL : url));
            // The redirect ends the flow: its fragment holds the token or the error, so it is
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
        Bundle values = parseRedirectUrl(url);
        // A declined authorization comes back without a token, and counts as a failure.
        if (StrUtils.isEmpty(values.getString(TencentWeiBoAccessInfo.ACCESS_TOKEN))
                || StrUtils.isEmpty(values.getString(TencentWeiBoAccessInfo.EXPIRES_IN))) {
            Log.i(TAG, "handleRedirectUrl: no token, error=" + values.getString("error"));
            mHandler.sendEmptyMessage(HANDLE_BINDING_FAILED);
            return;
        }

        mInfo = new TencentWeiBoAccessInfo();
        mInfo.setType(2);
        mInfo.setUserId(LoginSession.getInstance().getUserId());
        mInfo.parseValue(values);

        // The nickname and avatar are taken only when the user has no binding yet; otherwise only
        // the new access info is stored.
        if (!LoginSession.getInstance().getUserInfo().hasAccessInfo()) {
            showProcessDialog(null);
            new Thread() {
                @Override
                public void run() {
                    if (getTencentUserInfo()) {
                        mHandler.sendEmptyMessage(HANDLE_BINDING_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(HANDLE_BINDING_FAILED);
                    }
                }
            }.start();
        } else {
            UserDbUtils.getInstance(mContext).saveUserAccessInfo(mInfo);
            mHandler.sendEmptyMessage(HANDLE_BINDING_SUCCESS);
        }
    }

    // ----------- 获取腾讯微博用户信息 -------
    private boolean getTencentUserInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("format", "json");
        params.put("oauth_consumer_key", APP_KEY);
        params.put("access_token", mInfo.getAccessToken());
        params.put("openid", mInfo.getOpenId());
        params.put("oauth_version", "2.a");
        params.put("scope", "all");

        JSONObject js = HttpUtils.getHttpJSONObjectByGETMethod(System.getProperty("zalvedor.tencent.api", USER_INFO_URL), null, params);
        // "ret" is 0 when the call succeeded; the profile is under "data".
        if (js == null || js.optInt("ret", -1) != 0) {
            Log.i(TAG, "getTencentUserInfo: " + js);
            return false;
        }
        return saveUserInfoFromResponse(js);
    }

    /**
     * Returns false only when "data", "nick" or "head" is missing; a failed avatar download still
     * counts as success.
     */
    private boolean saveUserInfoFromResponse(JSONObject js) {
        try {
            User user = LoginSession.getInstance().getUserInfo();
            JSONObject data = js.getJSONObject("data");
            user.setNickName(data.getString("nick"));

            String headerImage = data.getString("head");
            if (!StrUtils.isEmpty(headerImage)) {
                // The head URL is given without a size; "/100" asks for the 100 px image.
                Bitmap userHeadBig = HttpUtils.getHttpBitmap(headerImage + "/100");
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
