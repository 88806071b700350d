/*
 * Combines an icon and a text label into a button whose icon sits left or right, as set by XML
 * attributes. A touch listener on the view itself shows the focused icon and yellow text on press.
 * On release it restores the default icon and black text and fires the stored click listener. The
 * XML constructor reads attributes before initView, so the text and icons are ready when the views
 * are filled.
 */
package com.callanix.talent.view.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.zalvedor.R;

public class CommonIconTextButton extends LinearLayout{
	private boolean mIsIconAlignLeft = true;
	private String mText = "";
	private View mParentLayout;
	private ImageView mLeftIcon;
	private ImageView mRightIcon;
	private TextView mTextView;
	private int mIconRecourseIdDefault;
	private int mIconRecourseIdFocused;
	private OnClickListener mOnClickListener = null;
	private Context mContext;

	/**
	 * Without attributes the defaults hold: icon on the left, empty text and icon ids of 0, which
	 * leave no icon until setIcon is called.
	 */
	public CommonIconTextButton(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public CommonIconTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initAttrValues(attrs);
		initView();
	}

	private void initView() {
		if (mParentLayout == null) {
			// Inflating with this as root returns this view, so the touch listener and the view
			// passed to the click listener below are this button itself.
			mParentLayout = LayoutInflater.from(getContext()).inflate(R.layout.common_button_icon_and_text,this);
		}
		mLeftIcon = (ImageView) mParentLayout.findViewById(R.id.common_button_icon_text_left_imageview);
		mRightIcon = (ImageView) mParentLayout.findViewById(R.id.common_button_icon_text_right_imageview);
		mTextView = (TextView) mParentLayout.findViewById(R.id.common_button_icon_text_text);
		mTextView.setText(mText);
		mTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.black));
		if (mIsIconAlignLeft) {
			mLeftIcon.setVisibility(View.VISIBLE);
			mLeftIcon.setBackgroundResource(mIconRecourseIdDefault);
			mRightIcon.setVisibility(View.GONE);
		}else {
			mLeftIcon.setVisibility(View.GONE);
			mRightIcon.setVisibility(View.VISIBLE);
			mRightIcon.setBackgroundResource(mIconRecourseIdDefault);
		}
		mParentLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The listener always returns true, consuming the whole gesture. Only ACTION_DOWN
				// and ACTION_UP change anything, and the click fires on ACTION_UP.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (mIsIconAlignLeft) {
						mLeftIcon.setBackgroundResource(mIconRecourseIdFocused);
					}else {
						mRightIcon.setBackgroundResource(mIconRecourseIdFocused);
					}
					mTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.yellow));
					break;
				case MotionEvent.ACTION_UP:
					if (mIsIconAlignLeft) {
						mLeftIcon.setBackgroundResource(mIconRecourseIdDefault);
					}else {
						mRightIcon.setBackgroundResource(mIconRecourseIdDefault);
					}
					mTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.black));
					if (null != mOnClickListener) {
						mOnClickListener.onClick(mParentLayout);
					}
					break;
				}
				return true;
			}
		});
		
	}
	
	public void setText(String text) {
		mTextView.setText(text);
	}
	
	/**
	 * Stores both ids for the touch listener and shows the default one on whichever side is
	 * active; the focused icon is used only while pressed.
	 */
	public void setIcon(int iconIdDefault, int iconIdFocused) {
		mIconRecourseIdDefault = iconIdDefault;
		mIconRecourseIdFocused = iconIdFocused;
		if (mIsIconAlignLeft) {
			mLeftIcon.setBackgroundResource(mIconRecourseIdDefault);
		}else {
			mRightIcon.setBackgroundResource(mIconRecourseIdDefault);
		}
	}
	
	/**
	 * Keeps the listener for the touch handler instead of passing it to View, so the framework
	 * click path never calls it.
	 */
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}
	
	
	/**
	 * Attributes are read by index in styleable order: alignment, text, default icon, focused
	 * icon. A missing icon gives 0.
	 */
	private void initAttrValues(AttributeSet attrs) {
		TypedArray typedArr = mContext.obtainStyledAttributes(attrs, R.styleable.CommonIconTextButton);
		mIsIconAlignLeft = typedArr.getBoolean(0, true);
		mText = typedArr.getString(1);
		mIconRecourseIdDefault = typedArr.getResourceId(2, 0);
		mIconRecourseIdFocused = typedArr.getResourceId(3, 0);
	    typedArr.recycle();
	}
}
