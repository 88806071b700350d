package com.callanix.talent.view.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zalvedor.R;

public class CommonOffOnButton extends LinearLayout {
    /**
     * parent layout
     */
    private View mParentLayout;
    /**
     * off/on button
     */
    private ImageButton mOffOnButton;
    /**
     * the resource id of off status
     */
    private int mOffIconRID = R.drawable.switch_off;
    /**
     * the resource id of on status
     */
    private int mOnIconRID = R.drawable.switch_on;
    /**
     * is the default status on
     */
    private boolean mIsDefaultStatusOn = true;
    /**
     * is the current status on
     */
    private boolean mCurrentStatusOn = true;
    /**
     * on click listener
     */
    private OnClickListener mOnClickListener;
    private Context mContext;

    /**
     * is the current status on
     */
    public boolean isCurrentStatusOn() {
        return this.mCurrentStatusOn;
    }

    /**
     * set the status on or off
     *
     * @param currentStatusOn current status of off/on button
     */
    public void setCurrentStatusOn(boolean currentStatusOn) {
        this.mCurrentStatusOn = currentStatusOn;
        setStatus(this.mCurrentStatusOn);
    }

    /**
     * @param onClickListener on click listener
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // The listener is kept instead of being set on this layout, so clicks reach it only
        // through the inner button, and only after the status has already been toggled.
        mOnClickListener = onClickListener;
    }

    /**
     * @param enabled is enabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The inner button is what receives clicks, so it has to be disabled too. Disabling only
        // this layout would leave it toggling.
        this.mOffOnButton.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public CommonOffOnButton(Context context) {
        super(context);
        this.mContext = context;
        this.initView();
    }

    public CommonOffOnButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Attributes must be read before initView, because initView picks the initial icon from
        // mIsDefaultStatusOn and the icon ids.
        this.initAttrValues(attrs);
        this.initView();
    }

    private void initView() {
        if (this.mParentLayout == null) {
            this.mParentLayout = LayoutInflater.from(getContext()).inflate(R.layout.common_button_off_on_view, this);
        }
        if (this.mOffOnButton == null) {
            this.mOffOnButton = (ImageButton) findViewById(R.id.common_offon_button);
            if (this.mIsDefaultStatusOn) {
                this.mOffOnButton.setBackgroundResource(this.mOnIconRID);
            } else {
                this.mOffOnButton.setBackgroundResource(this.mOffIconRID);
            }
            this.mOffOnButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle the status, then forward the click to the outer listener
                    setStatus(!mCurrentStatusOn);
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v);
                    }
                }
            });
            // The inner button is made non-focusable so it does not take focus on its own.
            this.mOffOnButton.setFocusable(false);
        }
    }

    /**
     * to initialize the attribute values
     *
     * @param attrs attribute set
     */
    private void initAttrValues(AttributeSet attrs) {
        TypedArray typedArr = this.mContext.obtainStyledAttributes(attrs, R.styleable.CommonOffOnButtonView);
        // Styleable attributes are read by index: 0 is the default status, 1 the off icon, 2 the
        // on icon. Reordering the attributes in the styleable declaration silently swaps these
        // values.
        this.mIsDefaultStatusOn = typedArr.getBoolean(0, true);
        this.mOffIconRID = typedArr.getResourceId(1, R.drawable.switch_off);
        this.mOnIconRID = typedArr.getResourceId(2, R.drawable.switch_on);
        // The current status starts from the XML default, so the first toggle flips from the state
        // actually shown.
        this.mCurrentStatusOn = this.mIsDefaultStatusOn;
        typedArr.recycle();
    }

    /**
     * The icon and the stored status are updated together, so isCurrentStatusOn always matches
     * what is displayed.
     */
    public void setStatus(boolean isOn) {
        if (!isOn) {
            this.mOffOnButton.setBackgroundResource(this.mOffIconRID);
            mCurrentStatusOn = false;
        } else {
            this.mOffOnButton.setBackgroundResource(this.mOnIconRID);
            mCurrentStatusOn = true;

        }
    }
}
