/*
 * Builds a dialog with a title, an image set as a view background, and a left and right button.
 * The constructor stores the texts and the image id, and initialDialog applies them from onCreate
 * on the first show. Each click setter wraps the caller's listener so that it runs first and the
 * dialog then dismisses. The id is kept across saved state under KEY_ID.
 */
package com.callanix.talent.view.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvedor.R;

public class CommonDialogImageContent extends Dialog {
	public static final String LOG_TAG = CommonDialogConfirm.class
			.getSimpleName();
	private int mDialogId;
	private static final String KEY_ID = "com.callanix.talent.view.widget.CommonDialogImageContent";
	private TextView mDialogTitleTextView;
	private Button mRightButton;
	private Button mLeftButton;
	private ImageView mContentImageView;
	private String mDialogTitle;
	private String mRightButtonString;
	private String mLeftButtonString;
	private int mContentResId;

	/**
	 * Takes the right button text before the left one, the reverse of CommonDialogConfirm's order,
	 * so callers must pass them in this sequence.
	 */
	public CommonDialogImageContent(Context context, int id,
			String dialogTitle, int contentResId, String rightButtonString,
			String leftButtonString) {
		super(context, R.style.common_dialogue_dyas_time_style);
		setContentView(R.layout.common_dialog_image_content);
		mDialogId = id;
		mDialogTitle = dialogTitle;
		mRightButtonString = rightButtonString;
		mLeftButtonString = leftButtonString;
		mContentResId = contentResId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored bundle supplies the id that onSaveInstanceState wrote, replacing the
		// constructor's value.
		if (savedInstanceState != null) {
			mDialogId = savedInstanceState.getInt(KEY_ID);
		}
		initialDialog();
	}

	private void initialDialog() {
		mDialogTitleTextView = (TextView) findViewById(R.id.common_dialog_image_content_title_textview);
		mDialogTitleTextView.setText(mDialogTitle);
		
		mRightButton = (Button) findViewById(R.id.common_dialog_image_content_right_btn);
		mRightButton.setText(mRightButtonString);
		
		mLeftButton = (Button) findViewById(R.id.common_dialog_image_content_left_btn);
		mLeftButton.setText(mLeftButtonString);
		
		mContentImageView = (ImageView) findViewById(R.id.common_dialog_image_content_image_view);
		// The image is applied as a background, so it is stretched to the view's bounds; a
		// resource id of 0 leaves no background.
		mContentImageView.setBackgroundResource(mContentResId);
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle bundle = super.onSaveInstanceState();
		bundle.putInt(KEY_ID, mDialogId);
		return bundle;
	}

	/**
	 * Can be called before show because the content view is set in the constructor. A null
	 * listener gives a button that only dismisses.
	 */
	public void setRightButtonClick(View.OnClickListener listener) {
		Button rightButton = (Button) findViewById(R.id.common_dialog_image_content_right_btn);
		rightButton
				.setOnClickListener(new CustomButtonClickListenerRight(listener));
	}

	public void setLeftButtonClick(View.OnClickListener listener) {
		Button leftButton = (Button) findViewById(R.id.common_dialog_image_content_left_btn);
		leftButton
				.setOnClickListener(new CustomButtonClickListenerLeft(listener));
	}

	/**
	 * Calls the caller's listener, when set, with the clicked view, then dismisses; the left
	 * listener class below does the same.
	 */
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
			CommonDialogImageContent.this.dismiss();
		}
	}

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
			CommonDialogImageContent.this.dismiss();
		}
	}
}
