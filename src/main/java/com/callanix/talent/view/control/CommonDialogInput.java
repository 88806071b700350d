/*
 * Builds a text-input dialog with a title, an edit field and a left and right button, where the
 * right button is enabled only while the field holds text. Initial text must be given through
 * setEditText before the first show, because initialDialog copies it into the field from onCreate.
 * Both buttons share one wrapper listener that runs the caller's listener and then closes the
 * dialog, through the owner activity when there is one.
 */
package com.callanix.talent.view.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.zalvedor.R;

public class CommonDialogInput extends Dialog{
	public static final String LOG_TAG = "CommonInputDialog";
	private int mDialogId;
	private static final String KEY_ID = "com.callanix.talent.view.widget.CommonInputDialog";
	private TextView mDialogTitleTextView;
	private Button mLeftButton;
	private Button mRightButton;
	private EditText mEditText;
	private String mDialogTitle;
	/**
	 * A value of -1 keeps the layout's title size. Any other value goes to setTextSize, which
	 * reads it as scaled pixels.
	 */
	private int mTitleFontSize = -1;
	private String mLeftButtonString;
	private String mRightButtonString;
	private String mEditTextContent;

	public CommonDialogInput(Context context, int id, String dialogTitle,
			int dialogTitleTextSize,
			String leftButtonString, String rightButtonString) {
		super(context, R.style.common_dialogue_dyas_time_style);
		setContentView(R.layout.common_dialog_input);
		mDialogId = id;
		mTitleFontSize = dialogTitleTextSize;
		mLeftButtonString = leftButtonString;
		mRightButtonString = rightButtonString;
		mDialogTitle = dialogTitle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mDialogId = savedInstanceState.getInt(KEY_ID);
		}
		initialDialog();
	}

	private void initialDialog() {
		mDialogTitleTextView = (TextView) findViewById(R.id.common_dialog_input_title_textview);
		mEditText = (EditText) findViewById(R.id.common_dialog_input_edittext);
		mLeftButton = (Button) findViewById(R.id.common_dialog_input_btn_left);
		mRightButton = (Button) findViewById(R.id.common_dialog_input_btn_right);
		mDialogTitleTextView.setText(mDialogTitle);
		if (mTitleFontSize != -1) {
			mDialogTitleTextView.setTextSize(mTitleFontSize);
		}
		mLeftButton.setText(mLeftButtonString);
		mRightButton.setText(mRightButtonString);
		mEditText.setText(StrUtils.notNullString(mEditTextContent));
		// Starts the right button disabled and gray when there is no initial text. With initial
		// text, the button's state comes from the layout until the first edit.
		if (StrUtils.isEmpty(mEditTextContent)) {
			mRightButton.setEnabled(false);
			mRightButton.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
		}
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Re-checks after every edit. For example, deleting the last character disables
				// the button and grays it, and typing one enables it and turns it white.
				if (StrUtils.isEmpty(mEditText.getText().toString())) {
					mRightButton.setEnabled(false);
					mRightButton.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
				}else {
					mRightButton.setEnabled(true);
					mRightButton.setTextColor(ZalveDorApp.getColorByResId(R.color.white));
				}
			}
		});
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle bundle = super.onSaveInstanceState();
		bundle.putInt(KEY_ID, mDialogId);
		return bundle;
	}

	public void setLeftButtonClick(View.OnClickListener listener) {
		Button leftButton = (Button) findViewById(R.id.common_dialog_input_btn_left);
		leftButton.setOnClickListener(new CustomButtonClickListener(listener));
	}
	
	public void setRightButtonClick(View.OnClickListener listener) {
		Button leftButton = (Button) findViewById(R.id.common_dialog_input_btn_right);
		leftButton.setOnClickListener(new CustomButtonClickListener(
				listener));
	}
	
	private class CustomButtonClickListener implements
			android.view.View.OnClickListener {

		private View.OnClickListener mListener = null;

		public CustomButtonClickListener(View.OnClickListener listener) {
			this.mListener = listener;
		}

		@Override
		public void onClick(View view) {
			// The owner activity is read before the caller's listener runs. When present, it is
			// cast to BaseActivity and asked to remove the dialog by mDialogId, so the id restored
			// in onCreate is the one used.
			BaseActivity activity = (BaseActivity) CommonDialogInput.this.getOwnerActivity();
			if (null != mListener) {
				mListener.onClick(view);
			}
			if (null != activity) {
				// only remove this when in BaseActivity
				activity.removeDialog(mDialogId);
			} else {
				// just dismiss for non activity context
				CommonDialogInput.this.dismiss();
			}
		}

	}
	
	/**
	 * Reads the live field, so it is usable only after onCreate has bound mEditText.
	 */
	public String getEditTextString() {
		return mEditText.getText().toString();
	}
	
	/**
	 * Only stores the text, which reaches the field when initialDialog runs, so calls after the
	 * first show have no visible effect.
	 */
	public void setEditText(String text) {
		mEditTextContent = StrUtils.notNullString(text);
	}
}
