package com.callanix.talent.view.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.LoginSession;
import com.callanix.talent.clock.entity.User;
import com.callanix.talent.common.database.UserDbUtils;
import com.callanix.talent.common.entity.BaseAccessInfo;
import com.callanix.talent.common.http.HttpUtils;
import com.callanix.talent.common.utils.ImageUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

/**
 * 账号绑定对话框的基类: 进度框、提示和绑定结束的回调; 还有授权页 (showBindingPage)、
 * 绑定结果 (sendBindingResult) 和保存昵称、头像与授权信息 (saveUserInfo) 这套共用的流程.
 */
public class BaseBindingDialog extends Dialog {

    private static final int HANDLE_BINDING_SUCCESS = 1;
    private static final int HANDLE_BINDING_FAILED = 2;

    protected Context mContext;

    protected ProgressDialog mProgressDialog;

    private OnBindingFinishedListener mOnBindingFinishedListener;

    /** The log tag of the dialog's own class. */
    private final String mTag = getClass().getSimpleName();

    /** The page set up by showBindingPage; null in dialogs that set up their own. */
    private WebView mBindingWebView;

    /**
     * Every result sent by sendBindingResult comes back through this Handler, so the dialog is
     * closed on its own thread even when the requests ran on a worker thread.
     */
    private final Handler mResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_BINDING_SUCCESS:
                    // The listener runs before the dialogs close and before the toast.
                    onBindingFinished(true);
                    dismissProcessDialog();
                    showToast(mContext.getResources().getString(R.string.setting_binding_success));
                    dismiss();
                    break;
                case HANDLE_BINDING_FAILED:
                    // A failure is not reported to the listener. Only the toast tells the user.
                    dismissProcessDialog();
                    showToast(mContext.getResources().getString(R.string.setting_binding_failure));
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    public BaseBindingDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * Shows R.layout.activity_setting_binding with its WebView loading url; the close button closes
     * the dialog. A page whose URL starts with redirectUrl ends the flow: it is not loaded but
     * handed to onRedirect. A load error on any other page fails the binding.
     */
    protected void showBindingPage(String url, String redirectUrl) {
        setContentView(R.layout.activity_setting_binding);
        mBindingWebView = (WebView) findViewById(R.id.setting_binding_web_view);
        Button closeButton = (Button) findViewById(R.id.setting_binding_close_button);

        mBindingWebView.setVerticalScrollBarEnabled(false);
        mBindingWebView.setHorizontalScrollBarEnabled(false);
        mBindingWebView.getSettings().setJavaScriptEnabled(true);
        mBindingWebView.loadUrl(url);
        mBindingWebView.setWebViewClient(new RedirectWebViewClient(redirectUrl));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissProcessDialog();
                dismiss();
            }
        });

        // The progress dialog shows until a page finishes loading.
        showProcessDialog(null);
    }

    /**
     * Called on the dialog's thread with the redirect URL of a page set up by showBindingPage; the
     * dialog ends the binding with sendBindingResult.
     */
    protected void onRedirect(String url) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After destroy the WebView cannot be used again, so a stopped dialog needs
        // showBindingPage again to show a page.
        if (mBindingWebView != null) {
            mBindingWebView.destroy();
        }
    }

    private class RedirectWebViewClient extends WebViewClient {

        private final String mRedirectUrl;

        RedirectWebViewClient(String redirectUrl) {
            mRedirectUrl = redirectUrl;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // the redirect URL carries the code or the token, so it is not logged in full
            Log.i(mTag, "onPageStarted URL: " + (url.startsWith(mRedirectUrl) ? mRedirectUrl : url));
            // The redirect ends the page flow: it holds the result or the error, so it is parsed
            // here and not loaded.
            if (url.startsWith(mRedirectUrl)) {
                view.stopLoading();
                onRedirect(url);
            } else {
                showProcessDialog(null);
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(mTag, "onPageFinished URL: " + url);
            // Every finished page hides the progress dialog. A redirect never shows it again,
            // because onPageStarted stops that load first.
            dismissProcessDialog();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i(mTag, "onReceivedError: failingUrl=" + failingUrl + ";errorCode=" + errorCode
                    + ";description=" + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The redirect URL is never loaded (its result is already handled in onPageStarted),
            // so an error for it is not a failure.
            if (failingUrl == null || !failingUrl.startsWith(mRedirectUrl)) {
                // A null failingUrl also counts as a failure.
                sendBindingResult(false);
            }
        }
    }

    /**
     * Ends the binding from any thread: success reports to the listener, then either way the
     * progress dialog closes, a toast tells the result and the dialog closes.
     */
    protected void sendBindingResult(boolean isSuccess) {
        // The message is handled later on the handler's thread, so the dialog closes after the
        // caller returns.
        mResultHandler.sendEmptyMessage(isSuccess ? HANDLE_BINDING_SUCCESS : HANDLE_BINDING_FAILED);
    }

    /**
     * Gives the user the nickname and the avatar downloaded from avatarUrl (so it runs on a worker
     * thread), marks the user bound with info's type and stores info. No avatar URL, or a failed
     * download, leaves the avatar as it was.
     */
    protected void saveUserInfo(String nickName, String avatarUrl, BaseAccessInfo info) {
        User user = LoginSession.getInstance().getUserInfo();
        user.setNickName(nickName);

        if (!StrUtils.isEmpty(avatarUrl)) {
            Bitmap userHeadBig = HttpUtils.getHttpBitmap(avatarUrl);
            if (userHeadBig != null) {
                // Each download gets a new file name. Only the name is stored on the user, and the
                // file lives under DIR_HEADER_IMAGE.
                String userHeadName = ImageUtils.generateImageName() + ".jpg";
                ImageUtils.saveBitmap2JPG(userHeadBig, ZalveDorApp.DIR_HEADER_IMAGE + userHeadName);
                user.setHeaderImage(userHeadName);
            }
        }

        // The type is set before the user is updated, so the saved user records which kind of
        // account is bound.
        user.setAccessInfoType(info.getType());
        LoginSession.getInstance().updateUserInfo(user);
        UserDbUtils.getInstance(mContext).saveUserAccessInfo(info);
    }

    /**
     * Shows the progress dialog with the given text; null shows R.string.setting_binding_loading.
     * The same progress dialog is reused, so calling it again while it shows only changes the text.
     */
    protected void showProcessDialog(String message) {
        if (message == null) {
            message = mContext.getString(R.string.setting_binding_loading);
        }
        // Created on first use and kept for the life of the dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.setMessage(message);
        // Showing only when hidden keeps repeated calls from showing it twice.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    protected void dismissProcessDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports the result to the listener, if one is set.
     */
    protected void onBindingFinished(boolean isSuccess) {
        if (mOnBindingFinishedListener != null) {
            mOnBindingFinishedListener.onBindingFinished(isSuccess);
        }
    }

    public void setOnBindingFinishedListener(OnBindingFinishedListener listener) {
        mOnBindingFinishedListener = listener;
    }

    /**
     * Collects the parameters of an OAuth redirect URL, from both its query and its fragment
     * ("#access_token=...&expires_in=..."), into a Bundle of decoded strings.
     */
    protected static Bundle parseRedirectUrl(String url) {
        Bundle values = new Bundle();
        Uri uri = Uri.parse(url);
        putUrlParams(values, uri.getEncodedQuery());
        // The fragment is read after the query. A key in both keeps the fragment's value, because
        // putString overwrites.
        putUrlParams(values, uri.getEncodedFragment());
        return values;
    }

    private static void putUrlParams(Bundle values, String params) {
        if (params == null) {
            return;
        }
        // Decoding happens after splitting, so an encoded & or = in a value does not split it.
        // "a=1&b&c=x%3Dy" gives a="1" and c="x=y", and b is skipped.
        for (String param : params.split("&")) {
            // The limit of 2 keeps any later '=' in the value, and "k=" gives an empty value.
            String[] pair = param.split("=", 2);
            if (pair.length == 2) {
                values.putString(Uri.decode(pair[0]), Uri.decode(pair[1]));
            }
        }
    }

    public interface OnBindingFinishedListener {
        void onBindingFinished(boolean isSuccess);
    }
}
