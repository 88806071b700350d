/*
 * Builds a confirmation dialog with a title, a message, and either a left and right button pair or
 * a single alert button. The constructor only stores texts and sets the content view, and the
 * views are filled in initialDialog, which runs from onCreate on the first show. Each click setter
 * wraps the caller's listener so that it runs first and the dialog is then dismissed. The dialog
 * id survives a saved state round trip under KEY_ID.
 */
package com.callanix.talent.view.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvedor.R;

public class CommonDialogConfirm extends Dialog {
	public static final String LOG_TAG = CommonDialogConfirm.class.getSimpleName();
	private int mDialogId;
	private static final String KEY_ID = "com.callanix.talent.view.widget.CommonConfirmDialog";
	private TextView mDialogTitleTextView;
	private TextView mDialogContentTextView;
	private Button mAlertButton;
	private LinearLayout mConfirmButonLayout;
	private Button mLeftButton;
	private Button mRightButton;
	private String mDialogTitle;
	private String mDialogContent;
	private String mRightButtonString;
	private String mLeftButtonString;
	/**
	 * When true, the two-button row is hidden and only the alert button shows; the choice is
	 * applied in initialDialog.
	 */
	private boolean mOnlyDisplayRightButton;

	public CommonDialogConfirm(Context context, int id, String dialogTitle,
			String dialogContent, String leftButtonString,
			String rightButtonString,boolean onlyDisplayRightButton) {
		super(context, R.style.common_dialogue_dyas_time_style);
		// Setting the content view here makes the buttons and text views findable before the
		// dialog is shown, which the click, text and visibility setters rely on.
		setContentView(R.layout.common_dialog_confirm);
		mDialogId = id;
		mDialogContent = dialogContent;
		mLeftButtonString = leftButtonString;
		mRightButtonString = rightButtonString;
		mDialogTitle = dialogTitle;
		mOnlyDisplayRightButton = onlyDisplayRightButton;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the dialog is being rebuilt, so the id saved in
		// onSaveInstanceState replaces the one from the constructor.
		if (savedInstanceState != null) {
			mDialogId = savedInstanceState.getInt(KEY_ID);
		}
		initialDialog();
	}

	private void initialDialog() {
		mDialogTitleTextView = (TextView) findViewById(R.id.common_dialog_confirm_title_textview);

		mDialogContentTextView = (TextView) findViewById(R.id.common_dialog_confirm_contect_textview);
		mLeftButton = (Button) findViewById(R.id.common_dialog_confirm_btn_left);
		mRightButton = (Button) findViewById(R.id.common_dialog_confirm_btn_right);
		mConfirmButonLayout = (LinearLayout) findViewById(R.id.common_dialog_confirm_btn_layout);
		mAlertButton = (Button) findViewById(R.id.common_dialog_confirm_btn_alert);
		mDialogContentTextView.setText(mDialogContent);
		mDialogTitleTextView.setText(mDialogTitle);
		// This overrides any earlier setAlertButtonVisable call, because it runs when the dialog
		// is first created. Call that setter after show for its value to hold.
		if (mOnlyDisplayRightButton) {
			mConfirmButonLayout.setVisibility(View.GONE);
			mAlertButton.setVisibility(View.VISIBLE);
		}else {
			mConfirmButonLayout.setVisibility(View.VISIBLE);
			mAlertButton.setVisibility(View.GONE);
		}
		mLeftButton.setText(mLeftButtonString);
		mRightButton.setText(mRightButtonString);
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle bundle = super.onSaveInstanceState();
		bundle.putInt(KEY_ID, mDialogId);
		return bundle;
	}

	/**
	 * Works before or after show because the content view is set in the constructor. A null
	 * listener gives a button that only dismisses.
	 */
	public void setLeftButtonClick(View.OnClickListener listener) {
		Button leftButton = (Button) findViewById(R.id.common_dialog_confirm_btn_left);
		leftButton.setOnClickListener(new CustomButtonClickListenerLeft(listener));
	}

	public void setRightButtonClick(View.OnClickListener listener) {
		Button leftButton = (Button) findViewById(R.id.common_dialog_confirm_btn_right);
		leftButton.setOnClickListener(new CustomButtonClickListenerRight(listener));
	}
	
	public void setAlertButtonClick(View.OnClickListener listener) {
		Button alertButton = (Button) findViewById(R.id.common_dialog_confirm_btn_alert);
		alertButton.setOnClickListener(new CustomButtonClickListenerAlert(
				listener));
	}
	
	/**
	 * Stores the title as well as showing it, so the later initialDialog run in onCreate keeps the
	 * new title instead of restoring the constructor's.
	 */
	public void setDialogTitle(String dialogtitle){
		mDialogTitle = dialogtitle;
		mDialogTitleTextView = (TextView) findViewById(R.id.common_dialog_confirm_title_textview);
		mDialogTitleTextView.setText(mDialogTitle);
	}
	
	/**
	 * Like setDialogTitle but for the message: the field is updated so that onCreate does not put
	 * the old message back.
	 */
	public void setDialogContext(String dialogcontext){
		mDialogContent = dialogcontext;
		mDialogContentTextView = (TextView) findViewById(R.id.common_dialog_confirm_contect_textview);
		mDialogContentTextView.setText(mDialogContent);
	}
	
	/**
	 * These visibility setters take View.VISIBLE, INVISIBLE or GONE. initialDialog never touches
	 * the left and right buttons themselves, so their visibility can be set before show.
	 */
	public void setRightButtonVisable(int visable) {
		Button leftButton = (Button) findViewById(R.id.common_dialog_confirm_btn_right);
		leftButton.setVisibility(visable);
	}

	public void setLeftButtonVisable(int visable) {
		Button leftButton = (Button) findViewById(R.id.common_dialog_confirm_btn_left);
		leftButton.setVisibility(visable);
	}
	
	public void setAlertButtonVisable(int visable) {
		Button leftButton = (Button) findViewById(R.id.common_dialog_confirm_btn_alert);
		leftButton.setVisibility(visable);
	}
	public void setAlertButtonText(String text) {
		Button leftButton = (Button) findViewById(R.id.common_dialog_confirm_btn_alert);
		leftButton.setText(text);
	}

	
	/**
	 * All three listener classes behave alike: the wrapped listener, when non-null, runs with the
	 * clicked view, and the dialog is dismissed once it returns.
	 */
	private class CustomButtonClickListenerLeft implements
			android.view.View.OnClickListener {

		private View.OnClickListener mListener = null;

		public CustomButtonClickListenerLeft(View.OnClickListener listener) {
			this.mListener = listener;
		}

		@Override
		public void onClick(View view) {
			if (null != mListener) {
				mListener.onClick(view);
			}
			CommonDialogConfirm.this.dismiss();
		}

	}
	
	private class CustomButtonClickListenerRight implements
			android.view.View.OnClickListener {

		private View.OnClickListener mListener = null;

		public CustomButtonClickListenerRight(View.OnClickListener listener) {
			this.mListener = listener;
		}

		@Override
		public void onClick(View view) {
			if (null != mListener) {
				mListener.onClick(view);
			}
			CommonDialogConfirm.this.dismiss();

		}

	}

	private class CustomButtonClickListenerAlert implements
			android.view.View.OnClickListener {

		private View.OnClickListener mListener = null;

		public CustomButtonClickListenerAlert(View.OnClickListener listener) {
			this.mListener = listener;
		}

		@Override
		public void onClick(View view) {
			if (null != mListener) {
				mListener.onClick(view);
			}
			CommonDialogConfirm.this.dismiss();

		}
	}
}
