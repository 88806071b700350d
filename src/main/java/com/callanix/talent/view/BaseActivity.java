/*
 * Common base for the app's screens. In its lifecycle it sets window flags, portrait orientation
 * and analytics, and it registers a handler with the UIHandler singleton so finishAllUI can close
 * the screen. It builds shared progress, confirm, alert and image dialogs through the managed
 * showDialog/onCreateDialog path: callers fill the text fields first, then showDialog lets
 * onCreateDialog read them. Each button click runs an overridable hook and then removeDialog.
 * doMyAsyncTask shows a progress dialog, runs doMyTaskInBackground on a worker thread, and back on
 * the UI thread dismisses the dialog and calls doMyTaskDone.
 */
package com.callanix.talent.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.view.control.CommonDialogConfirm;
import com.callanix.talent.view.control.CommonDialogImageContent;
import com.zalvedor.R;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("Registered")
public class BaseActivity extends Activity {
    /**
     * Ids passed to showDialog and matched in onCreateDialog; they must stay distinct from each
     * other and from any dialog ids a subclass uses.
     */
    protected static final int DIALOG_ID_COMMON_CONFIRM = 0x10000010;
    protected static final int DIALOG_ID_COMMON_PROGRESS = 0x10000001;
    protected static final int DIALOG_ID_COMMON_ALERT = 0x10000011;
    protected static final int DIALOG_ID_COMMON_IMAGE_CONTENT = 0x10010100;

    /**
     * Bundle keys under which onSaveInstanceState stores the dialog texts and onCreate reads them
     * back.
     */
    private final String KEY_TITLE = "mTitle";
    private final String KEY_COTENT = "mContent";
    private final String KEY_LEFT_BTN_TEXT = "mLeftButtonText";
    private final String KEY_RIGHT_BTN_TEXT = "mRightButtonText";

    // Texts and image used by the common dialogs.
    private String mTitle;
    private String mContent;
    private String mLeftButtonText;
    private String mRightButtonText;
    private int mContentImageResId;

    /**
     * Created with the activity on the main thread, so its messages run there.
     * UIHandler.finishAllUI sends HANDLER_FINISH_SCREEN to every registered handler, which ends
     * this screen; other message codes are ignored.
     */
    private Handler mZalveDorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case UIHandler.HANDLER_FINISH_SCREEN:
                        finish();
                        break;
                }
            }
        }
    };
    /**
     * Last dialog built by onCreateDialog or doMyAsyncTask; onSaveInstanceState and MyAsyncTask
     * check it to decide what to save or dismiss.
     */
    private Dialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * Hide the title bar. Note: setContentView must be called after requestWindowFeature, else it will crash
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // FLAG_DEBUGGABLE is one bit of ApplicationInfo.flags, so a non-zero AND means the app was
        // built debuggable.
        boolean isDebuggable = (0 != (ZalveDorApp.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (!isDebuggable) {
            // Report errors in release builds only.
            MobclickAgent.onError(this);
        }
        // Registering also makes this the current UI in UIHandler. The matching unregister is in
        // onDestroy, so the handler stays listed while the activity exists, even in the
        // background.
        UIHandler.getInstance().register(mZalveDorHandler, this);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Restores only what onSaveInstanceState wrote; a key absent from the bundle yields null.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString(KEY_TITLE);
            mContent = savedInstanceState.getString(KEY_COTENT);
            mLeftButtonText = savedInstanceState.getString(KEY_LEFT_BTN_TEXT);
            mRightButtonText = savedInstanceState.getString(KEY_RIGHT_BTN_TEXT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Store the values of strings to show dialog
        if (mDialog != null) {
            // Texts are written only while mDialog holds a dialog, so a screen that never built
            // one restores nothing.
            outState.putString(KEY_TITLE, mTitle);
            outState.putString(KEY_COTENT, mContent);
            outState.putString(KEY_LEFT_BTN_TEXT, mLeftButtonText);
            outState.putString(KEY_RIGHT_BTN_TEXT, mRightButtonText);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The screen that comes to the front gets the toasts sent through UIHandler.
        UIHandler.getInstance().setCurrentUI(this);

        if (ZalveDorApp.IsClockAlertActivityShowing && !(this instanceof com.callanix.talent.view.alert.ClockAlertActivity)) {
            // A clock alert is showing and this activity is not it, so bring the alert back to front.
            Intent intent = new Intent(ZalveDorApp.getContext(),
                    com.callanix.talent.view.alert.ClockAlertActivity.class);
            intent.putExtra("BRING_TO_FRONT", true);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);

            ZalveDorApp.getContext().startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIHandler.getInstance().unRegisterHandler(mZalveDorHandler);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Reset first so an id not listed below returns null rather than a dialog from an earlier
        // call.
        mDialog = null;
        switch (id) {
            // Indeterminate and not cancelable, so the back key cannot close it; only
            // stopProgressDialog or code dismissing it can.
            case DIALOG_ID_COMMON_PROGRESS:
                mDialog = new ProgressDialog(this);
                ((ProgressDialog) mDialog).setMessage(mContent);
                ((ProgressDialog) mDialog).setIndeterminate(true);
                ((ProgressDialog) mDialog).setCancelable(false);
                break;

            case DIALOG_ID_COMMON_CONFIRM:
                // Confirm and alert both use CommonDialogConfirm; the last argument selects the
                // alert form, which here gets only the alert button listener.
                mDialog = new CommonDialogConfirm(this, id, mTitle, mContent, mLeftButtonText, mRightButtonText, false);
                ((CommonDialogConfirm) mDialog).setRightButtonClick(new Button.OnClickListener() {
                    public void onClick(View v) {
                        // The hook runs before removeDialog. Removing discards the managed
                        // instance, so the next showDialog calls onCreateDialog again and picks up
                        // fresh texts.
                        processConfirmDialogRightButton();
                        removeDialog(DIALOG_ID_COMMON_CONFIRM);
                    }
                });
                ((CommonDialogConfirm) mDialog).setLeftButtonClick(new Button.OnClickListener() {
                    public void onClick(View v) {
                        processConfirmDialogLeftButton();
                        removeDialog(DIALOG_ID_COMMON_CONFIRM);
                    }
                });
                break;
            case DIALOG_ID_COMMON_ALERT:
                mDialog = new CommonDialogConfirm(this, id, mTitle, mContent, mLeftButtonText, mRightButtonText, true);

                ((CommonDialogConfirm) mDialog).setAlertButtonClick(new Button.OnClickListener() {
                    public void onClick(View v) {
                        processAlertDialogRightButton();
                        removeDialog(DIALOG_ID_COMMON_ALERT);
                    }
                });
                break;
            case DIALOG_ID_COMMON_IMAGE_CONTENT:
                // The right text is passed before the left here, the reverse of the
                // CommonDialogConfirm argument order.
                mDialog = new CommonDialogImageContent(this, id, mTitle, mContentImageResId, mRightButtonText,
                        mLeftButtonText);
                ((CommonDialogImageContent) mDialog).setRightButtonClick(new Button.OnClickListener() {
                    public void onClick(View v) {
                        processDialogImageContentRightButton();
                        removeDialog(DIALOG_ID_COMMON_IMAGE_CONTENT);
                    }
                });
                ((CommonDialogImageContent) mDialog).setLeftButtonClick(new Button.OnClickListener() {
                    public void onClick(View v) {
                        processDialogImageContentLeftButton();
                        removeDialog(DIALOG_ID_COMMON_IMAGE_CONTENT);
                    }
                });
                break;
        }
        return mDialog;
    }

    /**
     * Empty hooks for subclasses to override; each runs on the UI thread when its button is
     * clicked, just before the dialog is removed.
     */
    protected void processConfirmDialogRightButton() {
    }

    protected void processConfirmDialogLeftButton() {
    }

    protected void processAlertDialogRightButton() {
    }

    protected void processDialogImageContentLeftButton() {
    }

    protected void processDialogImageContentRightButton() {
    }

    /**
     * showDialog calls onCreateDialog only when no managed progress dialog exists, so the message
     * is read at creation time; doMyAsyncTask calls removeDialog first to force that.
     */
    public void startProgressDialog(String title) {
        mContent = title;
        showDialog(DIALOG_ID_COMMON_PROGRESS);
    }

    public void startProgressDialog() {
        mContent = getString(R.string.common_loading);
        showDialog(DIALOG_ID_COMMON_PROGRESS);
    }

    /**
     * dismissDialog throws when no dialog with this id was ever shown, and that case is only
     * logged. Dismissing keeps the managed instance for later reuse.
     */
    public void stopProgressDialog() {
        try {
            dismissDialog(DIALOG_ID_COMMON_PROGRESS);
        } catch (Exception e) {
            Log.w("BaseActivity", "No dialog showing, needn't to dismiss!");
        }
    }

    protected void startConfirmDialog(String title, String content, String leftBtnText, String rightBtnText) {
        // Set value for the dialog strings.
        mTitle = title;
        mContent = content;
        mLeftButtonText = leftBtnText;
        mRightButtonText = rightBtnText;

        showDialog(DIALOG_ID_COMMON_CONFIRM);
    }

    /* Same as startConfirmDialog as previous */
    protected void startAlertDialog(String title, String content, String rightButtonString) {
        // mLeftButtonText is not touched and keeps whatever an earlier dialog set.
        mTitle = title;
        mContent = content;
        mRightButtonText = rightButtonString;

        Log.v("ddd", (mDialog == null) ? "Yes" : "No");
        showDialog(DIALOG_ID_COMMON_ALERT);
    }

    protected void startImageContentDialog(String title, int imagaResId, String rightButtonString,
            String leftButtonString) {
        // mContent keeps its last value; the image dialog is built without it.
        mTitle = title;
        mContentImageResId = imagaResId;
        mLeftButtonText = leftButtonString;
        mRightButtonText = rightButtonString;

        showDialog(DIALOG_ID_COMMON_IMAGE_CONTENT);
    }

    /**
     * Custom-view toast with a centered white-on-black label and 10px horizontal, 5px vertical
     * padding; the duration stays at Toast's default.
     */
    protected void showToast(String msgString) {
        TextView tv = new TextView(this);
        tv.setText(msgString);
        tv.setBackgroundColor(getResources().getColor(R.color.black));
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(10, 5, 10, 5);
        Toast toast = new Toast(this);
        toast.setView(tv);
        toast.show();
    }

    /**
     * val is passed to makeText as the duration, such as Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public void startToast(String noti, int val) {
        Toast.makeText(BaseActivity.this, noti, val).show();
    }

    /**
     * Runs doMyTaskInBackground on a worker thread, then on the UI thread closes the progress
     * dialog held in mDialog and calls doMyTaskDone.
     */
    protected class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            doMyTaskInBackground();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Guarded because mDialog may already be null or closed; clearing it lets later checks
            // see that no dialog is up.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
            doMyTaskDone();
        }
    }

    protected void doMyAsyncTask(String msg) {
        // A progress bar is shown to block the UI
        removeDialog(DIALOG_ID_COMMON_PROGRESS);
        // After removeDialog, this builds a fresh managed progress dialog with msg, and
        // onCreateDialog stores it in mDialog.
        startProgressDialog(msg);
        // Error checking.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        // A second, unmanaged progress dialog replaces the managed one; it is this instance that
        // MyAsyncTask.onPostExecute dismisses.
        mDialog = new ProgressDialog(this);
        ((ProgressDialog) mDialog).setMessage(msg);
        ((ProgressDialog) mDialog).setIndeterminate(true);
        ((ProgressDialog) mDialog).setCancelable(false);
        mDialog.show();
        // Start a background task.
        MyAsyncTask task = new MyAsyncTask();
        // execute must be called on the UI thread, and an AsyncTask instance runs only once, so
        // each call builds a new task.
        task.execute();
    }

    /**
     * Override with the blocking work; it runs off the UI thread, so it must not touch views.
     */
    protected void doMyTaskInBackground() {
        Log.v("BaseActivity", "doMyTaskInBackground");
    }

    /**
     * Override to update the UI after the work; it runs on the UI thread once the progress dialog
     * is closed.
     */
    protected void doMyTaskDone() {
        Log.v("BaseActivity", "doMyTaskInBackground");
    }
}
