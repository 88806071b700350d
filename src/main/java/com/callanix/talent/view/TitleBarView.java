/*
 * A title bar that inflates one layout holding a left button, a title and a right button, with
 * setters that forward to those three views. Built from XML, it also reads texts and button
 * backgrounds from the TitleBarView styleable. Every setter uses fields filled by initView, so
 * initView must run first; both constructors and setViewVale call it.
 */
package com.callanix.talent.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvedor.R;

public class TitleBarView extends RelativeLayout {

    private View mParentLayout;

    private Button mTitleBarLeftButton;

    private Button mTitleBarRightButton;

    private TextView mTitleBarTextView;

    public TitleBarView(Context context) {
        super(context);
        initView();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initAttrValues(context, attrs);
    }

    /**
     * Attributes are read by raw index: 0 left text, 1 right text, 2 title, 3 left background, 4
     * right background; the literal indices are why the ResourceType warning is suppressed. A
     * missing text gives null and an empty label, while -1 marks a missing background, which then
     * keeps the layout's own.
     */
    @SuppressWarnings("ResourceType")
    private void initAttrValues(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
        setLeftBtnText(typedArray.getString(0));
        setRightBtnText(typedArray.getString(1));
        setTitleName(typedArray.getString(2));

        //these two lines can only be invoked after initView() is invoked
        int leftResId = typedArray.getResourceId(3, -1);
        int rightResId = typedArray.getResourceId(4, -1);
        if (leftResId != -1) {
            setLeftBtnBackground(leftResId);
        }
        if (rightResId != -1) {
            setRightBtnBackground(rightResId);
        }
        // recycle returns the array to the system pool, so it must not be read afterwards.
        typedArray.recycle();
    }

    public void initView() {
    	// Inflating with this as root attaches the layout, so it happens only once; later calls
    	// just refresh the child lookups.
    	if(mParentLayout == null)
    		mParentLayout = LayoutInflater.from(getContext()).inflate(R.layout.common_title_bar, this);
        mTitleBarLeftButton = (Button) findViewById(R.id.title_bar_left_button);
        mTitleBarRightButton = (Button) findViewById(R.id.title_bar_right_button);
        mTitleBarTextView = (TextView) findViewById(R.id.title_bar_screen_title);
    }

    public void setViewVale(String leftBtnText, View.OnClickListener leftListener, String title,
            String rightBtnText, View.OnClickListener rightListener) {
        initView();
        setTitleName(title);
        setLeftBtnText(leftBtnText);
        setLeftBtnListener(leftListener);
        setRightBtnListener(rightListener);
        setRightBtnText(rightBtnText);
    }

    public void setTitleName(String titleName) {
        mTitleBarTextView.setText(titleName);
    }

    public void setLeftBtnText(String btnText) {
        mTitleBarLeftButton.setText(btnText);
    }

    /**
     * setOnClickListener also marks the button clickable, undoing an earlier
     * setLeftBtnClickable(false).
     */
    public void setLeftBtnListener(View.OnClickListener listener) {
        mTitleBarLeftButton.setOnClickListener(listener);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setLeftBtnVisable(int visable) {
        mTitleBarLeftButton.setVisibility(visable);
    }

    public void setRightBtnText(String btnText) {
        mTitleBarRightButton.setText(btnText);
    }

    public void setRightBtnListener(View.OnClickListener listener) {
        mTitleBarRightButton.setOnClickListener(listener);
    }
    
    /**
     * performClick runs the right button's listener on the calling thread, as if it had been
     * tapped.
     */
    public void clickRightButton(){
    	mTitleBarRightButton.performClick();
    }

    public void setRightBtnVisable(int visable) {
        mTitleBarRightButton.setVisibility(visable);
    }

    public void setLeftBtnBackground(int leftBgResId) {
        mTitleBarLeftButton.setBackgroundResource(leftBgResId);
    }

    public void setRightBtnBackground(int rightBgResId) {
        mTitleBarRightButton.setBackgroundResource(rightBgResId);
    }

    public void setLeftBtnClickable(boolean flag) {
        mTitleBarLeftButton.setClickable(flag);
    }

    public void setRightBtnClickable(boolean flag) {
        mTitleBarRightButton.setClickable(flag);
    }

}
