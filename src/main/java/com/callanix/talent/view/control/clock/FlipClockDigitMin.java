/*
 * A minute digit for a flip clock, built from a static top half, a static bottom half and two flap
 * images that turn like a page. setNumber decodes the drawable for a value, cuts it into top and
 * bottom halves and keeps them as pending images. flipDigit moves to the next value and starts the
 * upper flap's animation. That animation's end listener starts the lower flap's animation, so the
 * new halves pass from view to view in a fixed order. Subclasses supply onOverflow, which runs
 * when the count wraps to 0.
 */
package com.callanix.talent.view.control.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.utils.ImageUtils;
import com.zalvedor.R;

public abstract class FlipClockDigitMin extends RelativeLayout {

    /**
     * setNumber sets this only when the drawable decodes, but flipDigit pre-increments it itself
     * before calling setNumber.
     */
    public int currentNum;
    /**
     * The wrap point for flipDigit. It defaults to 0, so unless it is set, every flip overflows
     * back to 0.
     */
    public int maxDigit;

    /**
     * Pending halves from setNumber; the animation listeners show them during the next flip.
     */
    private Bitmap newTop;
    private Bitmap newBottom;
    /**
     * The top half currently on screen; the upper flap shows it at the start of a flip.
     */
    private Bitmap prevTop;
    private ImageView top;
    private ImageView bottom;
    private ImageView rotater;
    private ImageView rotaterBottom;
    private Rotate3dAnimation toNinety;
    private Rotate3dAnimation from270;

    public FlipClockDigitMin(Context context) {
        super(context);
        setupClock(context);
    }

    public FlipClockDigitMin(Context context, AttributeSet attr) {
        super(context, attr);
        setupClock(context);
    }

    public FlipClockDigitMin(Context context, AttributeSet attr, int ds) {
        super(context, attr, ds);
        setupClock(context);

    }

    /**
     * Method to set up the clock
     *
     * @param c
     */
    private void setupClock(Context c) {
        // Inflated without a parent, then attached with addView below.
        View v = LayoutInflater.from(c).inflate(R.layout.flip_clock_digit_min, null);
        top = (ImageView) v.findViewById(R.id.imageView1);
        bottom = (ImageView) v.findViewById(R.id.imageView3);
        rotater = (ImageView) v.findViewById(R.id.imageView2);
        rotaterBottom = (ImageView) v.findViewById(R.id.imageView4);

        Bitmap temp = BitmapFactory.decodeResource(getResources(),
                R.drawable.main_activity_calendar_bg);
        // Splits at half the height with integer division, so a 121-pixel image splits at row 60;
        // index 0 is the top half and index 1 the bottom.
        Bitmap[] splitImages = ImageUtils.splitBitmap(temp, temp.getHeight() / 2, temp.getWidth());
        temp.recycle();
        prevTop = splitImages[0];


        top.setImageBitmap(splitImages[0]);
        bottom.setImageBitmap(splitImages[1]);


        bottom.setVisibility(VISIBLE);
        addView(v);
        this.invalidate();

        // Animation initialiation
        toNinety = new Rotate3dAnimation(0, 90, 25, 100, 0.0f, false);
        // Accelerating into the turn here and decelerating out of it in from270, at 500 ms each,
        // gives a one-second flip.
        toNinety.setInterpolator(new AccelerateInterpolator());
        toNinety.setDuration(500);
        toNinety.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                // switch the images out and hide the rotater.
                prevTop = newTop;
                // Once newTop has become prevTop, the upper flap is hidden at its edge-on angle
                // and the lower flap starts, so the second half begins only after the first ends.
                rotater.setVisibility(View.INVISIBLE);
                rotaterBottom.setVisibility(View.VISIBLE);
                rotaterBottom.startAnimation(from270);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
                // switch the images out and show the rotater
                rotater.setImageBitmap(prevTop);
                // The flap still shows the old top, so the static top can take the new half
                // underneath it and is revealed as the flap turns away.
                top.setImageBitmap(newTop);
                rotater.setVisibility(View.VISIBLE);

            }
        });
        from270 = new Rotate3dAnimation(90, 0, 25, 0, 0.0f, false);
        from270.setInterpolator(new DecelerateInterpolator());
        from270.setDuration(500);
        from270.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The static bottom changes only when the lower flap lands, so the old bottom
                // stays visible until it is covered.
                bottom.setImageBitmap(newBottom);
                rotaterBottom.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
                // The lower flap carries the new bottom down over the old one.
                rotaterBottom.setImageBitmap(newBottom);
            }
        });

    }

    /**
     * Method to set the digit displayed in the clock
     *
     * @param i
     */
    public void setNumber(int i) {

        // Values outside 0..59 fall back to this name. For example, 7 gives "min07", 42 gives
        // "min42" and 75 gives "min00".
        String imageName = "min00";
        if (i >= 0 && i < 60) {
            if (i >= 0 && i < 10) {
                imageName = "min0" + i;
            } else {
                imageName = "min" + i;
            }
        }
        Bitmap temp = BitmapFactory.decodeResource(this.getResources(),
                ZalveDorApp.imageNameToResID(imageName));
        // If decoding fails, the pending halves and currentNum keep their previous values.
        if (temp != null) {
            Bitmap[] splitImages = ImageUtils.splitBitmap(temp, temp.getHeight() / 2,
                    temp.getWidth());
            temp.recycle();
            newTop = splitImages[0];
            newBottom = splitImages[1];
            currentNum = i;
        }
    }

    /**
     * Method to animate the digit from the current value to the next. Be sure
     * that the max digit is set.
     */
    public void flipDigit() {
        // With maxDigit 59 and currentNum 59, onOverflow runs and the digit shows 0 next.
        if (currentNum == maxDigit) {
            onOverflow();
            setNumber(0);
        } else {
            setNumber(++currentNum);
        }
        // Starting this one animation drives the whole two-stage chain through the listeners.
        rotater.startAnimation(toNinety);
    }

    /**
     * Abstract method to overide on overflow, e.g. when the max digit is 9, call this after 9
     */
    public abstract void onOverflow();
}
