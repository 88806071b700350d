/*
 * Draws a vertical wheel picker from an adapter's row views, with the current item in the middle
 * band between two lines and neighbours above and below. Finger drags, flings and snap animations
 * all go through doScroll, which moves a pixel offset and changes the current item each time the
 * offset passes a full row height. Rows are built around the current item into a LinearLayout that
 * is never attached to a window; it is measured, laid out and drawn by hand. Scroll, change and
 * click listeners are told as the state changes.
 */
package com.callanix.talent.view.control.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.callanix.talent.view.control.wheel.adapter.WheelViewAdapter;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 竖直滚轮选择器。行视图取自 WheelViewAdapter，当前项居中，上下各露出几项；
 * 手指拖动或甩动（Scroller）时滚动，停下后对齐到最近的一行；点一行就滚到那一行。
 * 循环模式下首尾相接。适配器数据变化时重新排列各行。
 */
public class WheelView extends View {
    /** 可见行数 */
    private static final int VISIBLE_ITEMS = 5;
    /** 对齐及点击滚动的时长（毫秒） */
    private static final int SCROLL_DURATION = 300;

    private WheelViewAdapter mAdapter;
    /**
     * Index of the centered item; the setters and doScroll wrap it (cyclic) or clamp it to the
     * item count before storing.
     */
    private int mCurrentItem = 0;
    private boolean mCyclic = false;

    /** 行高，测量时取第一行的高度 */
    private int mItemHeight = 0;
    /** 各行相对居中位置的偏移（像素），向下为正 */
    private int mScrollingOffset = 0;
    /** 是否在一次滚动（拖动、甩动、对齐）之中 */
    private boolean mIsScrolling = false;
    /** Scroller 当前是在对齐（true）还是在甩动 */
    private boolean mIsJustifying = false;

    /** 绘制用的行容器，不挂到窗口上 */
    private final LinearLayout mItemsLayout;
    /** 容器中每行是否是数据项（否则是空项），回收时分开放 */
    private final List<Boolean> mRowIsItem = new ArrayList<Boolean>();
    /**
     * Reuse pools for row views, split by kind so the adapter only gets back a view of the kind it
     * made; buildRows fills them from the old rows and drains them when asking for new ones.
     */
    private final LinkedList<View> mRecycledItems = new LinkedList<View>();
    private final LinkedList<View> mRecycledEmptyItems = new LinkedList<View>();
    /** 行需要重建 */
    private boolean mRowsDirty = true;

    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private final int mTouchSlop;
    /**
     * Scroller y at the previous frame; every animation starts the Scroller at 0, so each frame
     * scrolls by the difference from this value.
     */
    private int mLastScrollerY;
    /**
     * Where the finger went down; the drag only starts once the finger has moved more than
     * mTouchSlop from here.
     */
    private float mDownY;
    private float mLastTouchY;
    private final Paint mLinePaint = new Paint();

    private final List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new LinkedList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> mClickingListeners = new LinkedList<OnWheelClickedListener>();

    /**
     * A plain change keeps the built rows and pools for reuse; an invalidation throws them away.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged(false);
        }

        @Override
        public void onInvalidated() {
            onDataChanged(true);
        }
    };

    /** 每一帧推进 Scroller，甩动停下后对齐，对齐完成后结束滚动 */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset must run before getCurrY so the position is up to date for this
            // frame.
            boolean running = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            int delta = y - mLastScrollerY;
            mLastScrollerY = y;
            // A snap animation ignores the end signal so it can finish its half-row pull-back;
            // only a fling is cut short at the end of a non-cyclic list.
            if (delta != 0 && doScroll(delta) && !mIsJustifying) {
                // 不循环的滚轮甩到了头
                mScroller.forceFinished(true);
                running = false;
            }
            // Keeps posting itself each frame until the Scroller stops; a stopped fling is
            // followed by a snap, and a stopped snap ends the scroll.
            if (running && !mScroller.isFinished()) {
                postOnAnimation(this);
            } else if (mIsJustifying) {
                finishScrolling();
            } else {
                justify();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLinePaint.setColor(getResources().getColor(R.color.common_divider_line_color));
        // The divider lines are one density-independent pixel thick, but never thinner than one
        // real pixel.
        mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap with no drag scrolls to the tapped row; returning true also keeps
                // onTouchEvent from snapping afterwards.
                return onTap(e.getY());
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling starts at y 0, so the Scroller's y is the total distance flung and the
                // step runnable feeds it to doScroll frame by frame; removing any pending step
                // first keeps a single frame chain running.
                startScrolling();
                mIsJustifying = false;
                mLastScrollerY = 0;
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
                removeCallbacks(mScrollStep);
                post(mScrollStep);
                return true;
            }
        });
    }

    public void setAdapter(WheelViewAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Passing true drops row views made by the previous adapter.
        onDataChanged(true);
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        // Out-of-range rows switch between empty rows and wrapped items, so the rows must be
        // rebuilt.
        mRowsDirty = true;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * 直接跳到某项（不滚动动画）。循环滚轮的索引按项数取模，不循环的限制在首尾之间。
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // For example with 12 items, -1 becomes 11 on a cyclic wheel and 0 on a non-cyclic one.
        index = mCyclic ? wrap(index, count) : Math.max(0, Math.min(index, count - 1));
        // The jump centers the item exactly; no scroll listener is told.
        mScrollingOffset = 0;
        if (index != mCurrentItem) {
            changeCurrentItem(index);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private static int wrap(int index, int count) {
        // Java's % keeps the sign of the dividend, so the extra + count makes negatives land in
        // range: wrap(-1, 12) is (-1 + 12) % 12 = 11.
        return ((index % count) + count) % count;
    }

    private void changeCurrentItem(int index) {
        int old = mCurrentItem;
        mCurrentItem = index;
        // Rows are built around the current item, so changing it forces a rebuild on the next
        // measure or draw.
        mRowsDirty = true;
        invalidate();
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    private void onDataChanged(boolean invalidated) {
        if (invalidated) {
            mItemsLayout.removeAllViews();
            mRowIsItem.clear();
            mRecycledItems.clear();
            mRecycledEmptyItems.clear();
        }
        int count = getItemsCount();
        // A shrunken list moves the current item to the new last one; an empty list leaves the
        // index as it was.
        if (count > 0 && mCurrentItem >= count) {
            changeCurrentItem(count - 1);
        }
        mRowsDirty = true;
        requestLayout();
        invalidate();
    }

    /**
     * 按当前项重建行：上下各多放一行，滚动中露出半行时也有内容。
     */
    private void buildRows() {
        // mRowIsItem lines up with the children by index, so each old row goes back to the pool of
        // its own kind.
        for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
            (mRowIsItem.get(i) ? mRecycledItems : mRecycledEmptyItems).add(mItemsLayout.getChildAt(i));
        }
        mItemsLayout.removeAllViews();
        mRowIsItem.clear();
        if (mAdapter == null) {
            return;
        }
        int count = getItemsCount();
        // With 5 visible items this is 3, giving 7 rows: the current item, 3 above and 3 below.
        int rows = VISIBLE_ITEMS / 2 + 1;
        for (int i = mCurrentItem - rows; i <= mCurrentItem + rows; i++) {
            // On a cyclic wheel every row is an item, wrapped into range, so a list shorter than 7
            // shows items more than once.
            boolean isItem = count > 0 && (mCyclic || (i >= 0 && i < count));
            View row = isItem
                    ? mAdapter.getItem(wrap(i, count), mRecycledItems.poll(), mItemsLayout)
                    : mAdapter.getEmptyItem(mRecycledEmptyItems.poll(), mItemsLayout);
            mItemsLayout.addView(row);
            mRowIsItem.add(isItem);
        }
        mRowsDirty = false;
    }

    private void measureRows(int widthSpec) {
        if (mRowsDirty) {
            buildRows();
        }
        // An unspecified height lets each row take its natural height.
        mItemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        if (mItemsLayout.getChildCount() > 0) {
            // The first row's height is the step used for every row in scrolling, tapping and
            // drawing.
            mItemHeight = mItemsLayout.getChildAt(0).getMeasuredHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Unless the width is exact, rows are measured unconstrained so the wheel can size itself
        // to its widest row.
        measureRows(widthMode == MeasureSpec.EXACTLY ? widthMeasureSpec
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = Math.max(mItemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(),
                getSuggestedMinimumWidth());
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        // Five row heights tall, then fitted to the parent's height spec.
        int height = resolveSize(Math.max(mItemHeight * VISIBLE_ITEMS, getSuggestedMinimumHeight()),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The detached layout is measured and laid out again when the rows changed or the view's
        // inner width differs from the layout's.
        if (mRowsDirty || mItemsLayout.getWidth() != width) {
            measureRows(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
            mItemsLayout.layout(0, 0, width, mItemsLayout.getMeasuredHeight());
        }
        int centerTop = (getHeight() - mItemHeight) / 2;
        int rows = VISIBLE_ITEMS / 2 + 1;
        canvas.save();
        // Puts row 3, the current item, at centerTop: with height 250 and row height 50, centerTop
        // is 100 and the shift is 100 - 150 = -50, so row 3 starts at -50 + 150 = 100.
        canvas.translate(getPaddingLeft(), centerTop + mScrollingOffset - rows * mItemHeight);
        mItemsLayout.draw(canvas);
        canvas.restore();
        // 当前项上下的两条线
        canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + mItemHeight, getWidth(), centerTop + mItemHeight, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not taking the down event means no further events of this gesture arrive.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        int action = event.getActionMasked();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // 滚轮自己处理竖直拖动，不让外面的 ScrollView 拦截
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            // A touch stops any fling or snap where it is.
            mScroller.forceFinished(true);
            removeCallbacks(mScrollStep);
            mDownY = event.getY();
            mLastTouchY = mDownY;
            break;
        case MotionEvent.ACTION_MOVE:
            float y = event.getY();
            // Once started, the drag continues even if the finger comes back within the slop.
            if (mIsScrolling || Math.abs(y - mDownY) > mTouchSlop) {
                startScrolling();
                // Only whole pixels are applied and mLastTouchY moves by the same whole amount, so
                // fractions carry over: a 3.7 px move scrolls 3 and leaves 0.7 for the next event.
                int delta = (int) (y - mLastTouchY);
                if (delta != 0) {
                    doScroll(delta);
                    mLastTouchY += delta;
                }
            }
            break;
        default:
            break;
        }
        // A fling starts its own animation and returns true, so only a plain release or cancel
        // after a drag snaps here.
        boolean handled = mGestureDetector.onTouchEvent(event);
        if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mIsScrolling) {
            justify();
        }
        // Always consuming the events keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 点中某行：通知点击并滚到该行。点在不循环滚轮首尾外的空行上只对齐。
     */
    private boolean onTap(float y) {
        if (mItemHeight == 0) {
            return false;
        }
        // Example: height 250, row height 50, offset 0 gives top 100; a tap at y 170 gives
        // floor(70 / 50) = 1, the row below the current one.
        int top = (getHeight() - mItemHeight) / 2 + mScrollingOffset;
        int rows = (int) Math.floor((y - top) / mItemHeight);
        int count = getItemsCount();
        int item = mCurrentItem + rows;
        // Taps on empty rows past the ends of a non-cyclic list pick nothing.
        if (!mCyclic && (item < 0 || item >= count)) {
            if (mIsScrolling) {
                justify();
            }
            return true;
        }
        for (OnWheelClickedListener listener : mClickingListeners) {
            listener.onItemClicked(this, mCyclic ? wrap(item, count) : item);
        }
        // Moves the tapped row to the center: for one row below with offset 0 the distance is -50,
        // and doScroll turns that into current + 1.
        int distance = -rows * mItemHeight - mScrollingOffset;
        if (distance != 0) {
            scrollByAnimated(distance);
        } else if (mIsScrolling) {
            finishScrolling();
        }
        return true;
    }

    /**
     * 移动 delta 像素；每满一行换一次当前项。不循环的滚轮到头后最多再拉出半行。
     *
     * @return 是否到了头
     */
    private boolean doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0 || mItemHeight == 0) {
            return true;
        }
        mScrollingOffset += delta;
        // Integer division truncates toward zero: with row height 50, offset 120 gives 2 steps,
        // the item two earlier, and 120 - 100 = 20 left over.
        int steps = mScrollingOffset / mItemHeight;
        int item = mCurrentItem - steps;
        boolean atEnd = false;
        if (mCyclic) {
            mScrollingOffset -= steps * mItemHeight;
            item = wrap(item, count);
        } else {
            if (item < 0) {
                item = 0;
                atEnd = true;
            } else if (item >= count) {
                item = count - 1;
                atEnd = true;
            }
            // Only the rows actually moved are taken off the offset, so clamped extra movement
            // stays as offset and is then capped at half a row; e.g. at item 0 an offset of 80
            // becomes 25 with row height 50.
            mScrollingOffset -= (mCurrentItem - item) * mItemHeight;
            int half = mItemHeight / 2;
            if (item == 0 && mScrollingOffset > half) {
                mScrollingOffset = half;
                atEnd = true;
            }
            if (item == count - 1 && mScrollingOffset < -half) {
                mScrollingOffset = -half;
                atEnd = true;
            }
        }
        if (item != mCurrentItem) {
            changeCurrentItem(item);
        }
        invalidate();
        return atEnd;
    }

    /**
     * 停在两行之间时滚到最近的一行。
     */
    private void justify() {
        if (mScrollingOffset == 0 || mItemHeight == 0) {
            finishScrolling();
            return;
        }
        int half = mItemHeight / 2;
        int distance = -mScrollingOffset;
        // Past half a row it finishes moving to the neighbour when there is one: offset 30 with
        // row height 50 scrolls 20 more, and doScroll then changes item with offset 0; otherwise
        // it moves back to 0.
        if (mScrollingOffset > half && (mCyclic || mCurrentItem > 0)) {
            distance = mItemHeight - mScrollingOffset;
        } else if (mScrollingOffset < -half && (mCyclic || mCurrentItem < getItemsCount() - 1)) {
            distance = -mItemHeight - mScrollingOffset;
        }
        scrollByAnimated(distance);
    }

    private void scrollByAnimated(int distance) {
        startScrolling();
        // Marks the animation as a snap so the step runnable ends the scroll when it stops instead
        // of snapping again.
        mIsJustifying = true;
        mLastScrollerY = 0;
        mScroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
        removeCallbacks(mScrollStep);
        post(mScrollStep);
    }

    private void startScrolling() {
        if (!mIsScrolling) {
            mIsScrolling = true;
            for (OnWheelScrollListener listener : mScrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        // Any leftover offset is dropped, so a finished wheel always has its current item exactly
        // centered.
        mScrollingOffset = 0;
        invalidate();
        if (mIsScrolling) {
            mIsScrolling = false;
            for (OnWheelScrollListener listener : mScrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
