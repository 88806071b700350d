// Stand-in for the StickyListHeaders library v1 (com.emilsjolander.components.stickylistheaders),
// which no registry serves. Written for this app: only the members it calls, plus its own
// OnDispatchOnTouchEvent hook and isScrollEnabled flag.
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalvedor.R;

/**
 * 带分组头的 ListView。设置 StickyListHeadersAdapter 后，每组第一行的上方显示该组的头；
 * areHeadersSticky（默认 true）时，最上面一行所在组的头固定画在列表顶端，下一组的头到来时被推上去。
 * 行的位置与适配器的位置一致（组头和它的第一行在同一个列表项里）。
 * isScrollEnabled 为 false 时列表不处理触摸（不滚动），触摸事件交给 OnDispatchOnTouchEvent。
 */
public class StickyListHeadersListView extends ListView {

    public interface OnHeaderClickListener {
        void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
                boolean currentlySticky);
    }

    /** isScrollEnabled 为 false 时收到列表的触摸事件。 */
    public interface OnDispatchOnTouchEvent {
        boolean dispatchOnTouchEvent(MotionEvent event);
    }

    /** false 时列表不滚动，触摸事件转给 OnDispatchOnTouchEvent。 */
    public boolean isScrollEnabled = true;

    private boolean mAreHeadersSticky;
    private OnHeaderClickListener mOnHeaderClickListener;
    private OnDispatchOnTouchEvent mOnDispatchOnTouchEvent;
    private StickyListHeadersAdapter mAdapter;

    /** 固定在顶端的组头，及它所属的行、组和在列表里的下边界（-1 表示当前没有画）。 */
    private View mStickyHeader;
    private int mStickyPosition;
    private long mStickyHeaderId;
    private boolean mStickyHeaderDirty = true;
    private int mStickyBottom = -1;

    private final int mTouchSlop;
    private boolean mStickyHeaderTouched;
    private float mDownY;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mStickyHeaderDirty = true;
        }

        @Override
        public void onInvalidated() {
            mStickyHeaderDirty = true;
        }
    };

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StickyListHeadersListView, defStyle, 0);
        mAreHeadersSticky = a.getBoolean(R.styleable.StickyListHeadersListView_areHeadersSticky, true);
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    public void setOnDispatchOnTouchEvent(OnDispatchOnTouchEvent listener) {
        mOnDispatchOnTouchEvent = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mStickyHeader = null;
        mStickyHeaderDirty = true;
        if (adapter instanceof StickyListHeadersAdapter) {
            mAdapter = (StickyListHeadersAdapter) adapter;
            mAdapter.registerDataSetObserver(mObserver);
            super.setAdapter(new SectionAdapter());
        } else {
            mAdapter = null;
            super.setAdapter(adapter);
        }
    }

    /** position 是它那组的第一行。 */
    private boolean isSectionStart(int position) {
        return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the flag is false, ListView gets no event at all, not even a gesture already under
        // way, and with no hook set every event is reported as unhandled.
        if (!isScrollEnabled) {
            return mOnDispatchOnTouchEvent != null && mOnDispatchOnTouchEvent.dispatchOnTouchEvent(ev);
        }
        // 点在固定组头上（没有滑动）时按组头点击处理，列表收到的是 CANCEL
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mStickyHeaderTouched = ev.getY() < mStickyBottom;
            mDownY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                mStickyHeaderTouched = false;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mStickyHeaderTouched && ev.getY() < mStickyBottom) {
                mStickyHeaderTouched = false;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                clickStickyHeader((int) ev.getX() - getPaddingLeft(),
                        (int) ev.getY() - (mStickyBottom - mStickyHeader.getHeight()));
                return true;
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** 固定组头不在窗口里：点中它里面可点的子 View 就执行它的点击，否则报告组头点击。 */
    private void clickStickyHeader(int x, int y) {
        View target = findClickable(mStickyHeader, x, y);
        if (target != null) {
            target.performClick();
        } else if (mOnHeaderClickListener != null) {
            mOnHeaderClickListener.onHeaderClick(this, mStickyHeader, mStickyPosition, mStickyHeaderId, true);
        }
    }

    private static View findClickable(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE
                        && x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    View found = findClickable(child, x - child.getLeft(), y - child.getTop());
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return view.isClickable() ? view : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        mStickyBottom = -1;
        if (!mAreHeadersSticky || mAdapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        int count = mAdapter.getCount();
        if (first < 0 || first >= count) {
            return;
        }

        long headerId = mAdapter.getHeaderId(first);
        if (mStickyHeader == null || mStickyHeaderDirty || headerId != mStickyHeaderId) {
            mStickyHeader = mAdapter.getHeaderView(first, mStickyHeader, this);
            mStickyHeaderId = headerId;
            mStickyHeaderDirty = false;
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            ViewGroup.LayoutParams lp = mStickyHeader.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            mStickyHeader.layout(0, 0, width, mStickyHeader.getMeasuredHeight());
        }
        mStickyPosition = first;

        // 下一组的第一行顶到固定组头时，把固定组头往上推
        int height = mStickyHeader.getHeight();
        int top = getPaddingTop();
        for (int i = 1; i < getChildCount() && first + i < count; i++) {
            if (isSectionStart(first + i)) {
                int nextTop = getChildAt(i).getTop();
                if (nextTop < top + height) {
                    top = nextTop - height;
                }
                break;
            }
        }

        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        mStickyHeader.draw(canvas);
        canvas.restore();
        mStickyBottom = top + height;
    }

    /**
     * 包住 StickyListHeadersAdapter：每一项是一个竖排的 SectionRow，组的第一行上面放组头。
     */
    private class SectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SectionRow row = convertView instanceof SectionRow ? (SectionRow) convertView
                    : new SectionRow(getContext());
            row.mPosition = position;
            row.mHeaderId = mAdapter.getHeaderId(position);
            row.setItem(mAdapter.getView(position, row.mItem, row));
            row.setHeader(isSectionStart(position) ? mAdapter.getHeaderView(position, row.mHeader, row) : null);
            return row;
        }
    }

    /** 列表的一项：可能有的组头，下面是适配器给的行。 */
    private class SectionRow extends LinearLayout implements View.OnClickListener {
        View mHeader;
        View mItem;
        int mPosition;
        long mHeaderId;

        SectionRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void setItem(View item) {
            if (item != mItem) {
                if (mItem != null) {
                    removeView(mItem);
                }
                mItem = item;
                addView(item);
            }
        }

        /** header 为 null 时隐藏旧的组头（留着给下次复用）。 */
        void setHeader(View header) {
            if (header == null) {
                if (mHeader != null) {
                    mHeader.setVisibility(GONE);
                }
                return;
            }
            if (header != mHeader) {
                if (mHeader != null) {
                    removeView(mHeader);
                }
                mHeader = header;
                addView(header, 0);
            }
            header.setVisibility(VISIBLE);
            header.setOnClickListener(this);
        }

        @Override
        public void onClick(View header) {
            if (mOnHeaderClickListener != null) {
                mOnHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, header, mPosition, mHeaderId,
                        false);
            }
        }
    }
}
