/*
 * Shows a checkbox image beside a text label and keeps its own selected flag. The two set methods
 * change that flag together with the checkbox drawable and the text colour, yellow when selected
 * and black when not. The label is fixed at construction from the content string, and callers read
 * it back through getTextValue.
 */
package com.callanix.talent.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.zalvedor.R;

public class CommonCheckboxMutilView extends LinearLayout{
	private boolean mIsSelected = false;
	private View mParentLayout;
	private ImageView mCheckBoxImageView;
	private TextView mTextView;
	private LinearLayout mCheckboxTextViewLayout;
	private String mItemContent;
	
	public CommonCheckboxMutilView(Context context, AttributeSet attrs, String content) {
		super(context, attrs);
		initView(content);
	}
	
	public CommonCheckboxMutilView(Context context, String content) {
		super(context);
		initView(content);
	}
	
	private void initView(String content) {
		mItemContent = content;
		// The field is always null here because initView runs once per constructor. Inflating with
		// this as root attaches the layout's views to this view, so the findViewById calls below
		// find them.
		if (mParentLayout == null) {
			mParentLayout = LayoutInflater.from(getContext()).inflate(R.layout.common_checkbox_multi_textview_item,
					this);
		}
		mCheckboxTextViewLayout = (LinearLayout) findViewById(R.id.common_checkbox_multi_view_item_layout);
		mCheckBoxImageView = (ImageView) findViewById(R.id.common_checkbox_multi_view_item_imageview);
		mTextView = (TextView) findViewById(R.id.common_checkbox_multi_view_item_textview);
		mTextView.setText(mItemContent);
	}
		
	public void setSelectedItem() {
		mIsSelected = true;
		mCheckBoxImageView.setBackgroundResource(R.drawable.common_checkbox_bg_selected);
		mTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.yellow));
	}
	
	public void setUnSelectedItem() {
		mIsSelected = false;
		mCheckBoxImageView.setBackgroundResource(R.drawable.common_checkbox_bg_not_selected);
		mTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.black));
	}
	
	public String getTextValue() {
		return mTextView.getText().toString();
	}
	
	/**
	 * Reports mIsSelected instead of the framework's selected state, so a plain setSelected call
	 * does not change the result.
	 */
	@Override
	public boolean isSelected() {
		return mIsSelected;
	}
	
	public void setLayoutBackground(int resID) {
		mCheckboxTextViewLayout.setBackgroundResource(resID);
	}
	
	
}
