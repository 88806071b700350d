/*
 * A ScrollView that, below API 11, skips touch interception while the app-wide in-scroll flag is
 * set so a child keeps the gesture; ACTION_UP always goes through normal interception.
 */
package com.callanix.talent.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.callanix.talent.ZalveDorApp;

public class AdjustScrollView extends ScrollView {
    public AdjustScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        // Below API 11, interception is skipped while another view is scrolling, except on ACTION_UP.
        int action = ev.getAction();
        if (Build.VERSION.SDK_INT >= 11 || action == MotionEvent.ACTION_UP || !ZalveDorApp.isInScroll()) {
            if (action == MotionEvent.ACTION_UP) {
                // Clearing the flag on ACTION_UP ends the hold, so the next gesture can be
                // intercepted again.
                ZalveDorApp.setInScroll(false);
            }
            result = super.onInterceptTouchEvent(ev);
        }
        return result;
    }
}
