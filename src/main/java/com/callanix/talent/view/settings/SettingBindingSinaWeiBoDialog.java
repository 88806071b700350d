/*
 * Runs an in-app Weibo OAuth login in a dialog's WebView and binds the resulting token to the
 * logged-in user. The authorize page loads in the WebView, and WeiboWebViewClient watches each
 * page start for the redirect URL. When it sees that URL, it parses the URL's parameters and
 * passes them to this dialog's WeiboAuthListener methods. On success the token info is saved,
 * first fetching the Weibo profile if the user has no access info yet. Every outcome ends as a
 * message to mHandler, which shows a toast and closes the dialog.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.LoginSession;
import com.callanix.talent.clock.entity.User;
import com.callanix.talent.common.database.UserDbUtils;
import com.callanix.talent.common.entity.SinaWeiBoAccessInfo;
import com.callanix.talent.common.http.HttpUtils;
import com.callanix.talent.common.utils.ImageUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.util.Utility;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingBindingSinaWeiBoDialog extends BaseBindingDialog implements WeiboAuthListener {

	private static final String TAG = SettingBindingSinaWeiBoDialog.class.getSimpleName();
	private WebView mWebView;
	private Button mCloseButton;
	/**
	 * Asks for response_type=token, so the token comes back in the redirect URL itself. APP_KEY
	 * and REDIRECT_URL are compile-time constants, so their values are inlined here even though
	 * they are declared below.
	 */
	private String mUrl = "https://api.weibo.com/oauth2/authorize?client_id=" + APP_KEY
			+ "&response_type=token&redirect_uri=" + REDIRECT_URL
			+ "&display=mobile";

    private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String REDIRECT_URL = "http://redirect.example";
	private WeiboAuthListener mListener;
	/**
	 * Set in onComplete and read later by getUserWeiboInformation and getUserInfoFromResponse, so
	 * a successful onComplete must run before either of them.
	 */
	private SinaWeiBoAccessInfo mInfo;
	private Oauth2AccessToken mAccessToken;

	private final int HANDLE_BINDING_SUCCESS = 1;
	private final int HANDLE_BINDING_FAILED = 2;

	/**
	 * Handler() binds to the looper of the thread that builds the dialog, so these UI steps run
	 * there whichever thread posts the message. Only success calls onBindingFinished(true); both
	 * branches hide the progress dialog, toast, and dismiss.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_BINDING_SUCCESS:
				onBindingFinished(true);
				dismissProcessDialog();
				showToast(mContext.getResources().getString(
						R.string.setting_binding_success));
				dismiss();
				break;
			case HANDLE_BINDING_FAILED:
				dismissProcessDialog();
				showToast(mContext.getResources().getString(
						R.string.setting_binding_failure));
				dismiss();
				break;

			default:
				break;
			}
		};
	}; 

	public SettingBindingSinaWeiBoDialog(Context context) {
		super(context, R.style.common_dialogue_style);
		mContext = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_binding);
		init();
	}
	
	private void init() {
		mWebView = (WebView) findViewById(R.id.setting_binding_web_view);
		mCloseButton = (Button) findViewById(R.id.setting_binding_close_button);
		// Points redirect handling back at this dialog's own callbacks, so every parsed outcome
		// reaches onComplete, onCancel, onError or onWeiboException below.
		mListener = this;
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(mUrl);
		mWebView.setWebViewClient(new WeiboWebViewClient());
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SettingBindingSinaWeiBoDialog.this.dismissProcessDialog();
				SettingBindingSinaWeiBoDialog.this.dismiss();
			}
		});
		// Stays visible until the first page fires onPageFinished.
		showProcessDialog(null);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Frees the WebView's resources once the dialog stops.
		mWebView.destroy();
	}
	
	private class WeiboWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = true;
			// the redirect URL carries the access token, so it is not logged in full
			Log.i(TAG, "shouldOverrideUrlLoading URL: " + (url.startsWith(REDIRECT_URL) ? REDIRECT_URL : url));
			if (url.indexOf("reg.php") != -1) {
				Intent it = new Intent("android.intent.action.VIEW", Uri.parse(url));
				getContext().startActivity(it);
			} else if (url.startsWith("sms:")) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("address", url.replace("sms:", ""));
				sendIntent.setType("vnd.android-dir/mms-sms");
				mContext.startActivity(sendIntent);
			} else {
				ret = super.shouldOverrideUrlLoading(view, url);
			}
			return ret;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.i(TAG, "shouldOverrideUrlLoading: failingUrl=" + failingUrl
					+ ";errorCode=" + errorCode + ";description=" + description);
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Load errors become a WeiboDialogError through mListener, which ends in the failure
			// message.
			mListener.onError(new WeiboDialogError(description, errorCode,
					failingUrl));
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// the redirect URL carries the access token, so it is not logged in full
			Log.i(TAG, "onPageStarted URL: " + (url.startsWith(REDIRECT_URL) ? REDIRECT_URL : url));
			// Catching the redirect at page start and calling stopLoading keeps the redirect
			// target from loading. Other pages show the progress dialog again until they finish.
			if (url.startsWith(REDIRECT_URL)) {
				handleRedirectUrl(view, url);
				view.stopLoading();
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

		private void handleRedirectUrl(WebView view, String url) {

			// The parameters are read into a Bundle. With neither error nor error_code the result
			// counts as success. An error of "access_denied" counts as a cancel. Otherwise
			// error_code must be numeric: "100" gives a WeiboException with code 100, while a
			// missing or non-numeric code posts the failure message at once.
			Bundle values = Utility.parseUrl(url);
			String error = values.getString("error");
			String error_code = values.getString("error_code");

			if (error == null && error_code == null) {
				mListener.onComplete(values);
			} else if (error.equals("access_denied")) {
				mListener.onCancel();
			} else {
				int code;
				try {
					code = Integer.parseInt(error_code);
				} catch (NumberFormatException e) {
					Log.i(TAG, "handleRedirectUrl: error=" + error + ";error_code=" + error_code);
					mHandler.sendEmptyMessage(HANDLE_BINDING_FAILED);
					return;
				}
				WeiboException weiboException = new WeiboException(error, code);
				mListener.onWeiboException(weiboException);
			}
		}
	}

	@Override
	public void onCancel() {
		Log.i(TAG, "onCancel");
		mHandler.sendEmptyMessage(HANDLE_BINDING_FAILED);
	}

	@Override
	public void onComplete(Bundle arg0) {
		Log.i(TAG, "onComplete");
		if (arg0 != null) {
			mInfo = new SinaWeiBoAccessInfo();
			mInfo.setType(1);
			// The access info is keyed to the session's user id, and its type is later copied onto
			// the user in getUserInfoFromResponse.
			mInfo.setUserId(LoginSession.getInstance().getUserId());
			mInfo.parseValue(arg0);
			// 从 Bundle 中解析 Token
			mAccessToken = new Oauth2AccessToken(mInfo.getValue("access_token"),
					mInfo.getValue("expires_in"));
			if (mAccessToken.isSessionValid()) {
				if (!LoginSession.getInstance().getUserInfo().hasAccessInfo()) {
					getUserWeiboInformation();
				} else {
				    UserDbUtils.getInstance(mContext).saveUserAccessInfo(mInfo);
					mHandler.sendEmptyMessage(HANDLE_BINDING_SUCCESS);
				}
			} else {
				mHandler.sendEmptyMessage(HANDLE_BINDING_FAILED);
			}
		} else {
			mHandler.sendEmptyMessage(HANDLE_BINDING_FAILED);
		}
	}

	@Override
	public void onError(WeiboDialogError arg0) {
		Log.i(TAG, "onError: " + arg0);
		mHandler.sendEmptyMessage(HANDLE_BINDING_FAILED);
	}

	@Override
	public void onWeiboException(WeiboException arg0) {
		Log.i(TAG, "onWeiboException: " + arg0);
		// Both this and onError end as the plain failure message.
		mHandler.sendEmptyMessage(HANDLE_BINDING_FAILED);
	}
	
//----------- 获取新浪微博用户信息 -------
    private void getUserWeiboInformation() {
		UsersAPI mUserAPI = new UsersAPI(mAccessToken);
		// The uid comes from the token bundle, with 0 as the fallback. The profile request is sent
		// only for a non-zero uid.
		Long thisUid = StrUtils.toLong(mInfo.getValue("uid"), 0L);
		try {
			if (thisUid != 0) {
				// Each callback posts exactly one message: success only if the response could be
				// applied, and failure on an API or IO error.
				mUserAPI.show(thisUid, new RequestListener() {
					@Override
					public void onComplete(String arg0) {
						Log.v(TAG, "getUserWeiboInformation:" + arg0);
						if (getUserInfoFromResponse(arg0)) {
							mHandler.sendEmptyMessage(HANDLE_BINDING_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(HANDLE_BINDING_FAILED);
						}
					}

					@Override
					public void onError(WeiboException arg0) {
						Log.e(TAG, "getUserWeiboInformation:" + arg0.toString());
						mHandler.sendEmptyMessage(HANDLE_BINDING_FAILED);
					}

					@Override
					public void onIOException(IOException arg0) {
						Log.e(TAG, "getUserWeiboInformation:" + arg0.toString());
						mHandler.sendEmptyMessage(HANDLE_BINDING_FAILED);
					}
				});
			}
		} catch (Exception e) {
			// Exceptions thrown while sending the request are only logged here.
			Log.e(TAG, "getUserWeiboInformation", e);
			e.printStackTrace();
		}

    }
    
    /**
     * getString throws JSONException when "name" or "avatar_large" is missing, and that returns
     * false. The avatar is downloaded and saved as a JPEG under a generated name in
     * DIR_HEADER_IMAGE, and only the file name is stored on the user.
     */
    private boolean getUserInfoFromResponse(String response){
		try {
        	User user = LoginSession.getInstance().getUserInfo();
            JSONObject js = new  JSONObject(response);
            String mUserNickName = js.getString("name");
            user.setNickName(mUserNickName);

        	String headerImage = js.getString("avatar_large"); 
            if (!StrUtils.isEmpty(headerImage)) {
            	Bitmap userHeadBig = HttpUtils.getHttpBitmap(headerImage);
                // If the download returns null the user keeps the old header image, and the
                // binding still succeeds.
                if (userHeadBig != null) {
                    String mUserHeadName = ImageUtils.generateImageName() + ".jpg";
                    ImageUtils.saveBitmap2JPG(userHeadBig, ZalveDorApp.DIR_HEADER_IMAGE + mUserHeadName);
                	user.setHeaderImage(mUserHeadName);
                }
            }

        	// The access type is copied before updateUserInfo so the session holds it. The token
        	// info is saved to the database only after the profile has been applied.
        	user.setAccessInfoType(mInfo.getType());
        	LoginSession.getInstance().updateUserInfo(user);
            UserDbUtils.getInstance(mContext).saveUserAccessInfo(mInfo);
            return true;
		} catch (JSONException e) {
			Log.e(TAG, "getUserInfoFromResponse:" + e.toString(), e);
			return false;
		}
    }
}
