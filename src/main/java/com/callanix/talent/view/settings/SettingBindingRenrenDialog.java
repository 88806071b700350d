/*
 * Runs the Renren OAuth token flow inside a dialog's WebView and, on success, stores the access
 * info and possibly the user's profile. init loads the authorize URL; RenrenWebViewClient routes
 * each navigation through onPageBegin, which lets the login pages load and hands the redirect URI
 * to checkUrl. checkUrl turns the redirect's parameters into a cancel, an error or authComplete,
 * which builds mInfo and calls onComplete. Each of these outcomes ends as a message to mHandler,
 * which shows a toast and dismisses the dialog; the profile fetch runs on a worker thread before
 * its message is sent.
 */
package com.callanix.talent.view.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.LoginSession;
import com.callanix.talent.clock.entity.User;
import com.callanix.talent.common.database.UserDbUtils;
import com.callanix.talent.common.entity.RenrenAccessInfo;
import com.callanix.talent.common.http.HttpUtils;
import com.callanix.talent.common.utils.AccessInfoUtils;
import com.callanix.talent.common.utils.ImageUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;
import com.renren.api.connect.android.Util;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.view.RenrenAuthListener;
import com.renren.api.connect.android.view.RenrenDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人人网绑定
 */
public class SettingBindingRenrenDialog extends BaseBindingDialog implements RenrenDialogListener, RenrenAuthListener {


    private static final String TAG = SettingBindingRenrenDialog.class.getSimpleName();

    private final String APP_KEY = "YOUR_RENREN_APP_KEY";
    private final String SECRET_KEY = "YOUR_RENREN_SECRET_KEY";
    private final String SCOPE = "read_user_status+status_update";
    private final String REDIRECT_URI = "http://graph.renren.com/oauth/login_success.html";
    private final String RENREN_NAME = "name";
    private final String RENREN_HEADER_URL = "headurl";
    
    /**
     * Message codes for mHandler; both outcomes end by dismissing the dialog.
     */
    private final int HANDLE_BINDING_SUCCESS = 1;
    private final int HANDLE_BINDING_FAILED = 2;

    private WebView mWebView;
    private Button mCloseButton;

    /**
     * Both are set to this dialog in init, so every callback below is invoked on this object.
     */
    protected RenrenAuthListener mListener;
    protected RenrenDialogListener mDiaListener;

    /**
     * Set only by authComplete once access_token and expires_in are both present;
     * getRenRenUserInfo and onComplete read it, so they depend on authComplete having run first.
     */
    private RenrenAccessInfo mInfo;

    /**
     * Comma-separated profile fields requested from users.getInfo, "name,headurl", which
     * saveUserInfoFromResponse reads back under the same keys.
     */
    private final String GETXINXI = RENREN_NAME + "," + RENREN_HEADER_URL;

    /**
     * response_type=token asks for the token in the redirect itself; the display parameter in this
     * URL is also what makes onPageBegin let the WebView load the page.
     */
    private String mUrl = "https://graph.renren.com/oauth/authorize?client_id=" + APP_KEY
            + "&response_type=token&redirect_uri=" + REDIRECT_URI + "&display=touch" + "&scope=" + SCOPE;

    public SettingBindingRenrenDialog(Context context) {
        super(context, R.style.common_dialogue_style);
        // mContext is inherited from the base class and is used here for the database, resources
        // and starting the browser.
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
        
        mListener = this;
        mDiaListener = this;

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
        mWebView.setWebViewClient(new RenrenWebViewClient());

        mCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing by hand posts no message to mHandler, so no result is reported and no
                // toast is shown.
                dismissProcessDialog();
                dismiss();
            }
        });
        
        // Progress stays up until a page finishes loading, where onPageFinished hides it.
        showProcessDialog(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The WebView is destroyed when the dialog stops; the list screen creates a new dialog for
        // each binding attempt.
        mWebView.destroy();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Calls the REST method users.getInfo with the token from mInfo and saves the result. The same
     * five values are sent twice over: as key=value strings in params, which AccessInfoUtils signs
     * with the secret key, and as the POST map with that signature added as sig. The endpoint can
     * be replaced through the system property zalvedor.renren.api. A null response gives false.
     * Runs on the worker thread from onComplete, since it does network and file I/O.
     */
    private boolean getRenRenUserInfo() {
        JSONArray js;
        List<String> params = new ArrayList<String>();

        String method = "users.getInfo";
        String v = "1.0";
        String format = "JSON";

        params.add("method=" + method);
        params.add("v=" + v);
        params.add("access_token=" + mInfo.getAccessToken());
        params.add("format=" + format);
        params.add("fields=" + GETXINXI);
        
        Log.i(TAG, params.toString());

        String signature = AccessInfoUtils.getRenrenSignature(params, SECRET_KEY);
        Map<String, String> entity = new HashMap<String, String>();

        entity.put("method", method);
        entity.put("v", v);
        entity.put("access_token", mInfo.getAccessToken());
        entity.put("format", format);
        entity.put("fields", GETXINXI);
        entity.put("sig", signature);

        js = HttpUtils.getHttpJSONArrayByPOSTMethod(System.getProperty("zalvedor.renren.api", "http://api.renren.com/restserver.do"), null, entity);

        if (js != null) {
            Log.i(TAG, "js: " + js.toString());
            return saveUserInfoFromResponse(js);
        } else {
            return false;
        }
    }

    /**
     * Reads the first array element as the profile; an empty array or a missing name or headurl
     * key throws JSONException and returns false before the session update or access info save
     * runs. The header image is stored only when headurl is non-empty and the download returns a
     * bitmap: it is written as a generated name plus .jpg under the header image directory, and
     * only the file name goes on the user.
     */
    private boolean saveUserInfoFromResponse(JSONArray array) {
        try {
            User user = LoginSession.getInstance().getUserInfo();
            JSONObject obj = new JSONObject(array.get(0).toString());
            String userNickName = obj.getString(RENREN_NAME);
            user.setNickName(userNickName);
            String headerImage = obj.getString(RENREN_HEADER_URL);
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
        }
        return false;
    }


    /**
     * Passes WebView navigation events to the RenrenDialogListener methods on this dialog.
     */
    private class RenrenWebViewClient extends WebViewClient {

        // onPageBegin: 1 = handled here, 2 = let the WebView load, otherwise open in a browser
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading: url=" + url);
            // For example, the redirect URI yields 1 and is consumed here, the authorize page
            // yields 2 and loads normally, and any other link yields 0 and opens in an external
            // browser activity.
            int r = mDiaListener.onPageBegin(url);

            switch (r) {
                case 1:
                    return true;
                case 2:
                    return false;
                default:
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(TAG, "onPageStarted: url=" + url);
            // onPageStart here always returns false, so every page start shows the progress dialog
            // again and keeps loading.
            boolean b = mDiaListener.onPageStart(url);

            if (b) {
                view.stopLoading();
                dismiss();
            } else {
                showProcessDialog(null);
                super.onPageStarted(view, url, favicon);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i(TAG, "onPageFinished: failingUrl=" + failingUrl + ";errorCode=" + errorCode + ";description=" + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error counts as a failed binding and closes the dialog.
            mDiaListener.onReceivedError(errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "onPageFinished: url=" + url);
            dismissProcessDialog();
            super.onPageFinished(view, url);
            mDiaListener.onPageFinished(url);
        }
    }

    @Override
    public void onCancelAuth(Bundle values) {
        Log.i(TAG, "onCancelAuth");
        mHandler.sendEmptyMessage(HANDLE_BINDING_FAILED);
    }

    @Override
    public void onCancelLogin() {
        Log.i(TAG, "onCancelLogin");
        mHandler.sendEmptyMessage(HANDLE_BINDING_FAILED);
    }

    @Override
    public void onComplete(Bundle values) {
        Log.i(TAG, "onComplete");
        // If the user already has access info, only the new access info is saved and success is
        // posted at once; otherwise the profile is fetched first so the nick name and header image
        // come from Renren, and success depends on that fetch.
        final User user = LoginSession.getInstance().getUserInfo();
        if (!user.hasAccessInfo()) {
            // The fetch runs off the calling thread; results reach the UI only through mHandler.
            new Thread() {

                @Override
                public void run() {
                    if (getRenRenUserInfo()) {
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

    @Override
    public void onRenrenAuthError(RenrenAuthError error) {
        Log.i(TAG, "onRenrenAuthError");
        mHandler.sendEmptyMessage(HANDLE_BINDING_FAILED);
    }

    @Override
    public int onPageBegin(String url) {
        Log.i(TAG, "onPageBegin");
        // The authorize URL contains display, so it and any other URL containing that word load in
        // the WebView, as does the login-deny page; anything else gives 1 if checkUrl consumed it,
        // otherwise 0.
        if (url.contains("display")) {
            return 2;
        } else if (url.startsWith("http://graph.renren.com/login_deny/")) {
            return 2;
        }
        return checkUrl(url) ? 1 : 0;
    }

    @Override
    public void onPageFinished(String url) {
        Log.i(TAG, "onPageFinished");
    }

    @Override
    public boolean onPageStart(String url) {
        Log.i(TAG, "onPageStart");
        return false;
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        Log.i(TAG, "onReceivedError");
        mHandler.sendEmptyMessage(HANDLE_BINDING_FAILED);
    }

    /**
     * Handles only URLs starting with REDIRECT_URI and returns true for every one of them, so the
     * redirect page itself never loads. error=access_denied maps to onCancelAuth, login_denied to
     * onCancelLogin, any other error to onRenrenAuthError with its description and URI, and no
     * error to authComplete. Each path except a complete token posts HANDLE_BINDING_FAILED.
     */
    private boolean checkUrl(String url) {
        if (url.startsWith(REDIRECT_URI)) {
            Bundle values = Util.parseUrl(url);
            String error = values.getString("error");
            if (error != null) {
                if ("access_denied".equalsIgnoreCase(error)) {
                    mListener.onCancelAuth(values);
                    return true;
                } else if ("login_denied".equalsIgnoreCase(error)) {
                    mListener.onCancelLogin();

                    return true;
                }
                String desc = values.getString("error_description");
                String errorUri = values.getString("error_uri");
                mListener.onRenrenAuthError(new RenrenAuthError(error, desc, errorUri));
            } else {
                authComplete(values);
            }
            return true;
        }

        return false;
    }

    private void authComplete(Bundle values) {
        // Syncs the WebView cookies, then requires both access_token and expires_in; if either is
        // empty the flow fails through onRenrenAuthError. The access info gets type 3, the code
        // the list screen uses for this service, and the session user id before onComplete runs.
        CookieSyncManager.createInstance(mContext).sync();
        String accessToken = values.getString("access_token");
        String expriesIn = values.getString("expires_in");
        if (!StrUtils.isEmpty(accessToken) && !StrUtils.isEmpty(expriesIn)) {
        	mInfo = new RenrenAccessInfo();
        	mInfo.parseValue(values);
            mInfo.setType(3);
            mInfo.setUserId(LoginSession.getInstance().getUserId());
            mListener.onComplete(values);
            
        }else {
            mListener.onRenrenAuthError(new RenrenAuthError("InfomationEmptyError", "access token or expries in is empty.", "access token or expries in is empty."));
        }
    }
    
    /**
     * Created as a field with no Looper argument, so messages are handled on the thread that
     * constructed the dialog, which lets the worker thread from onComplete hand results back for
     * UI work.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_BINDING_SUCCESS:
                    // Success passes true to the base class's onBindingFinished before dismissing;
                    // the failure branch does not call it and only shows a toast.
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
}
