/*
 * Shows a checkbox image, a text label and an optional right-hand image, with its own selected
 * flag. The two set methods change that flag together with the checkbox drawable and the label
 * colour, yellow when selected and black when not. The label starts black, and the checkbox and
 * right image look as the layout defines until a set method runs.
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

public class CommonCheckboxSingleView extends LinearLayout{
	private boolean mIsSelected = false;
	private View mParentLayout;
	private ImageView mCheckBoxImageView;
	private ImageView mImageView;
	private TextView mTextView;
	private LinearLayout mCheckboxTextViewLayout;
	private String mItemContent;
	
	public CommonCheckboxSingleView(Context context, AttributeSet attrs, String content) {
		super(context, attrs);
		initView(content);
	}
	
	public CommonCheckboxSingleView(Context context, String content) {
		super(context);
		initView(content);
	}
	
	private void initView(String content) {
		mItemContent = content;
		// Always null on entry, since initView runs once from each constructor. Inflating with
		// this as root is what lets findViewById below reach the item's views.
		if (mParentLayout == null) {
			mParentLayout = LayoutInflater.from(getContext()).inflate(R.layout.common_checkbox_single_textview_item,
					this);
		}
		mCheckboxTextViewLayout = (LinearLayout) findViewById(R.id.common_checkbox_single_view_item_layout);
		mCheckBoxImageView = (ImageView) findViewById(R.id.common_checkbox_single_view_item_imageview);
		mTextView = (TextView) findViewById(R.id.common_checkbox_single_view_item_textview);
		mImageView = (ImageView) findViewById(R.id.common_checkbox_single_view_item_right_imageview);
		mTextView.setText(mItemContent);
		mTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.black));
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
	 * Returns the flag kept by setSelectedItem and setUnSelectedItem, not the framework's selected
	 * state.
	 */
	@Override
	public boolean isSelected() {
		return mIsSelected;
	}
	
	public void setLayoutBackground(int resID) {
		mCheckboxTextViewLayout.setBackgroundResource(resID);
	}
	
	/**
	 * Shows the right image with a fixed drawable, and nothing in this class hides it again.
	 */
	public void setRightImageVisable(int resID) {
		mImageView.setImageResource(R.drawable.add_template_sound_download_need_icon);
		mImageView.setVisibility(VISIBLE);
	}
	
}
