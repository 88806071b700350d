/*
 * Lays out child views in rows that wrap. onMeasure measures each visible child and then runs
 * arrangeChildren without placing anything, to learn the width and height the rows need. onLayout
 * runs the same routine with the final width and places the children, so both passes share one
 * wrapping rule. Gone children take no space and add no spacing.
 */
package com.callanix.talent.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的布局：子视图从左到右排成一行，一行放不下时换到下一行。子视图之间留固定间距.
 */
public class CommonAutoChangeLineView extends ViewGroup {
    /** 子视图之间的横向、纵向间距（dp） */
    private static final int SPACING_DP = 8;
    private final int mSpacing;

    public CommonAutoChangeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp to pixels with rounding: at density 1.5, 8 * 1.5 + 0.5 = 12.5, truncated to
        // 12 px.
        mSpacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        boolean unlimited = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
        // With an unspecified width there is no right edge, so every child stays in the first row.
        int[] size = arrangeChildren(unlimited ? Integer.MAX_VALUE : widthSize, false);
        setMeasuredDimension(resolveSize(size[0], widthMeasureSpec), resolveSize(size[1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrangeChildren(r - l, true);
    }

    /**
     * 按宽度 width 排列子视图，layout 为 true 时摆放它们.
     *
     * @return 用到的宽度和高度（含内边距）
     */
    private int[] arrangeChildren(int width, boolean layout) {
        int right = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The test on x keeps the first child of a row on that row even when it is wider than
            // the space, so no row is ever left empty. Example: width 300, no padding, spacing 8,
            // three children 100 px wide; x goes 0, 108, 216, and 216 + 100 > 300 moves the third
            // child to the next row, which starts at the first row's height plus spacing.
            if (x > getPaddingLeft() && x + childWidth > right) {
                // 这一行放不下了，换行
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + childWidth, y + childHeight);
            }
            // The spacing after the last child in a row is not counted, so in that example the
            // used width is 208, not 216.
            usedWidth = Math.max(usedWidth, x + childWidth);
            x += childWidth + mSpacing;
            rowHeight = Math.max(rowHeight, childHeight);
        }
        // With no visible child the result is only the right padding wide and the top plus bottom
        // padding tall.
        return new int[] { usedWidth + getPaddingRight(), y + rowHeight + getPaddingBottom() };
    }
}
