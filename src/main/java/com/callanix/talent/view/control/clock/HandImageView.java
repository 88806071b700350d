/*
 * Draws an ImageView's bitmap as a clock hand rotated about a pivot point. The pivot fields are
 * static, so every instance shares them. initCenter sets the pivot and works out drawing bounds
 * from the drawable's minimum size. onDraw rotates the canvas by the stored angle about the pivot,
 * shifts it by mTranslateY and draws the bitmap at those bounds. The rotate methods store an angle
 * and request a redraw, either directly or by postInvalidate, which can be called off the UI
 * thread.
 */
package com.callanix.talent.view.control.clock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.callanix.talent.common.utils.DensityUtils;
import com.zalvedor.R;

public class HandImageView extends ImageView {

    public static final int TRANSLATE_Y_LENGTH_DP = 15;
    /**
     * Static, so the last initCenter call on any instance moves the pivot for all of them.
     */
    private static int centerY = 100;
    private static int centerX = 240;
    private Paint bitmapPaint;
    private int DrawableWidth;
    private int DrawableHeight;
    private float mRotateDegrees = 0;
    /**
     * Without XML attributes this stays 15 with no pixel conversion; from XML it is converted from
     * dp to pixels.
     */
    private float mTranslateY = TRANSLATE_Y_LENGTH_DP;

    private int mBoundsLeft;
    private int mBoundsTop;
    private int mBoundsRight;
    private int mBoundsBottom;

    public HandImageView(Context context) {
        super(context);
        init(null);
    }

    public HandImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public HandImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);

    }

    public void initCenter(int X, int Y) {
        centerX = X;
        centerY = Y;
        // If no drawable is set yet, getDrawableSize returns early and the bounds keep their old
        // values.
        getDrawableSize();
    }

    private void init(AttributeSet attrs) {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        getDrawableSize();
        if (attrs != null) {
            TypedArray typedArr = getContext().obtainStyledAttributes(
                    attrs, R.styleable.HandImageView);
            // Reads index 0 of the HandImageView styleable, defaulting to 15 dp.
            int translateYDP = typedArr.getInt(0, TRANSLATE_Y_LENGTH_DP);
            mTranslateY = DensityUtils.dp2px(this.getContext(), translateYDP);
            typedArr.recycle();
        }
    }

    private void getDrawableSize() {
        if (this.getDrawable() == null) {
            return;
        }
        DrawableWidth = this.getDrawable().getMinimumWidth();
        DrawableHeight = this.getDrawable().getMinimumHeight();
        Log.d("jike", "DrawableWidth=" + DrawableWidth
                + " , DrawableHeight=" + DrawableHeight);
        // For a 20x120 drawable with the pivot at (240,100), left is 230 and top is -20. The
        // bitmap spans from a full height above the pivot down to the pivot, and the translate in
        // onDraw pushes its base past the pivot.
        mBoundsLeft = centerX - DrawableWidth / 2;
        mBoundsTop = centerY - (DrawableHeight);
        mBoundsRight = centerX + DrawableWidth / 2;
        mBoundsBottom = centerY + (DrawableHeight / 2);
        Log.d("jike", "" + mBoundsLeft + "," + mBoundsTop
                + "," + mBoundsRight + "," + mBoundsBottom);
    }

    public float getRotateHanderAngle() {
        return this.mRotateDegrees;
    }

    public void RotateHanderWithAngle(float angle) {
        this.mRotateDegrees = angle;
        this.invalidate();
    }

    public void PostRotateHanderWithAngle(float angle) {
        this.mRotateDegrees = angle;
        this.postInvalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch event.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The superclass still handles the event, but the result is always reported as handled.
        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The drawable is cast to BitmapDrawable, so the hand image must be a bitmap drawable.
        Bitmap bmp = ((BitmapDrawable) this.getDrawable()).getBitmap();
        canvas.save();
        // Rotating before translating makes the shift run along the hand's rotated axis.
        canvas.rotate(mRotateDegrees, centerX, centerY);

        canvas.translate(0, mTranslateY);
        canvas.drawBitmap(bmp, mBoundsLeft, mBoundsTop, bitmapPaint);
        // Restoring keeps the rotation and shift from affecting anything drawn later.
        canvas.restore();
    }


    public Bitmap drawableToBitmap(Drawable drawable) {
        // Renders any drawable at its intrinsic size into a new ARGB_8888 bitmap.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
