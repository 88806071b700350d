/*
 * Lets a list's rows be reordered by dragging a handle view inside each row. onInterceptTouchEvent
 * claims the gesture on a press that startDrag accepts; after that, onTouchEvent feeds moves to
 * dragTo and ends the gesture in stopDrag. Meanwhile dispatchDraw paints a snapshot of the row
 * under the finger on top of the list. A non-null mDragBitmap is the only state that marks a drag
 * in progress, and both listeners are optional.
 */
package com.callanix.talent.view.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

/**
 * 可拖动排序的列表。按住行里的拖动把手（setDragViewRID）才开始拖动，行的图像跟着手指走；
 * 手指移到另一行时通知 DragListener.drag(from, to) 交换数据，并用 DragItemPositionListener.movingItem
 * 告诉适配器被拖的行现在在哪（以便隐藏它），放手时为 -99。位置都不含表头。
 */
public class CommonDragItemListView extends ListView {
    /** 放手时通知的位置 */
    private static final int NO_MOVING_ITEM = -99;

    /**
     * Resource id of the handle looked up inside the pressed row; a press starts a drag only when
     * it lands inside a visible view with this id.
     */
    private int mDragViewRID;
    private DragItemPositionListener mDragItemPositionListener;
    private DragListener mDragListener;

    /** 被拖动行的图像，不为空表示正在拖动 */
    private Bitmap mDragBitmap;
    /** 被拖的行当前所在的位置（不含表头） */
    private int mDragItem;
    /**
     * Current finger y in list coordinates; dispatchDraw subtracts mDragOffsetY from it so the
     * grip point of the snapshot stays under the finger.
     */
    private int mDragY;
    /** 按下点在行内的纵向位置 */
    private int mDragOffsetY;
    private final Paint mDragPaint = new Paint();

    public CommonDragItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 200 out of 255 draws the dragged snapshot slightly see-through.
        mDragPaint.setAlpha(200);
    }

    public void setDragViewRID(int dragViewRID) {
        mDragViewRID = dragViewRID;
    }

    public void setDragItemPositionListener(DragItemPositionListener listener) {
        mDragItemPositionListener = listener;
    }

    public void setDragListener(DragListener listener) {
        mDragListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the rest of the gesture away from the rows and from normal list
        // scrolling and sends it to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Outside a drag the list behaves as a plain ListView.
        if (mDragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            dragTo((int) ev.getY());
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            stopDrag();
            break;
        default:
            break;
        }
        return true;
    }

    private int getItemCount() {
        // Counts data rows only; it keeps item positions off headers and footers.
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    /**
     * 按在某个数据行的可见拖动把手上时开始拖动.
     */
    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        int item = position - getHeaderViewsCount();
        // Presses on headers, footers or empty space below the rows do not start a drag.
        if (position == INVALID_POSITION || item < 0 || item >= getItemCount()) {
            return false;
        }
        // The pressed row is on screen, so its child index is its adapter position minus the first
        // visible position.
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row.findViewById(mDragViewRID);
        if (handle == null || handle.getVisibility() != VISIBLE) {
            return false;
        }
        Rect handleRect = new Rect();
        handle.getDrawingRect(handleRect);
        // The handle's drawing rect is in its own coordinates; shifting it into the list's
        // coordinates lets it be compared with the touch point.
        offsetDescendantRectToMyCoords(handle, handleRect);
        if (!handleRect.contains(x, y)) {
            return false;
        }

        // The row is drawn into a bitmap before the adapter is asked to hide it, so the snapshot
        // still shows the row's content.
        mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mDragBitmap));
        mDragOffsetY = y - row.getTop();
        mDragY = y;
        mDragItem = item;
        ViewParent parent = getParent();
        if (parent != null) {
            // Stops an enclosing scrolling parent from taking over the gesture while the row is
            // dragged.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (mDragItemPositionListener != null) {
            mDragItemPositionListener.movingItem(item);
        }
        // 让适配器重新给出各行，把被拖的行隐藏起来
        invalidateViews();
        return true;
    }

    private void dragTo(int y) {
        mDragY = y;
        // Probing at the horizontal center finds the row under the finger wherever the finger is
        // along the row; a hit on a header or footer is clamped to the first or last data row.
        int position = pointToPosition(getWidth() / 2, y);
        if (position != INVALID_POSITION) {
            int item = Math.max(0, Math.min(position - getHeaderViewsCount(), getItemCount() - 1));
            // The position listener hears the new place first, then the drag listener moves data
            // from the old place; mDragItem is updated last, so the next move compares against the
            // row just reached.
            if (item != mDragItem) {
                if (mDragItemPositionListener != null) {
                    mDragItemPositionListener.movingItem(item);
                }
                if (mDragListener != null) {
                    mDragListener.drag(mDragItem, item);
                }
                mDragItem = item;
            }
        }
        // 拖到上下边缘时滚动列表
        int edge = getHeight() / 6;
        // Example: a list 1200 px tall has edge bands of 200 px and scrolls 50 px per move event
        // inside them.
        int step = edge / 4;
        if (y < edge) {
            scrollListBy(-step);
        } else if (y > getHeight() - edge) {
            scrollListBy(step);
        }
        invalidate();
    }

    private void stopDrag() {
        mDragBitmap = null;
        if (mDragItemPositionListener != null) {
            mDragItemPositionListener.movingItem(NO_MOVING_ITEM);
        }
        // 适配器在 -99 时不再改动行的可见性，这里把隐藏的行显示回来
        for (int i = 0; i < getChildCount(); i++) {
            // Only data rows are touched; header and footer views keep their own visibility.
            int item = getFirstVisiblePosition() + i - getHeaderViewsCount();
            if (item >= 0 && item < getItemCount()) {
                getChildAt(i).setVisibility(VISIBLE);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragOffsetY, mDragPaint);
        }
    }

    /**
     * 拖动中被拖的行所在位置；放手时为 -99.
     */
    public interface DragItemPositionListener {
        void movingItem(int item);
    }

    /**
     * 被拖的行从 from 移到 to.
     */
    public interface DragListener {
        void drag(int from, int to);
    }
}
