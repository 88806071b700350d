package com.callanix.talent.view.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.zalvedor.R;

/**
 * 账号绑定对话框的基类: 进度框、提示和绑定结束的回调.
 */
public class BaseBindingDialog extends Dialog {

    protected Context mContext;

    protected ProgressDialog mProgressDialog;

    private OnBindingFinishedListener mOnBindingFinishedListener;

    public BaseBindingDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * Shows the progress dialog with the given text; null shows R.string.setting_binding_loading.
     * The same progress dialog is reused, so calling it again while it shows only changes the text.
     */
    protected void showProcessDialog(String message) {
        if (message == null) {
            message = mContext.getString(R.string.setting_binding_loading);
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.setMessage(message);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    protected void dismissProcessDialog() {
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
        putUrlParams(values, uri.getEncodedFragment());
        return values;
    }

    private static void putUrlParams(Bundle values, String params) {
        if (params == null) {
            return;
        }
        for (String param : params.split("&")) {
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
