/*
 * Supplies wheel rows from a list of strings, each row one inflated text layout showing an item,
 * with blank text for the empty rows around a non-cyclic list. It keeps its own observable so a
 * wheel registered on it learns when setItems swaps the data, and then rebuilds its rows.
 */
package com.callanix.talent.view.control.wheel.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮的适配器：每行是 clock_wheel_view_item 中的文字，setItems 换数据后通知滚轮重排。
 */
public class ClockWheelViewAdapter implements WheelViewAdapter {
    private final LayoutInflater mInflater;
    private final DataSetObservable mObservable = new DataSetObservable();
    private List<String> mItems;

    public ClockWheelViewAdapter(Context context, List<String> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    /**
     * 两位数字的列表，如 0..59 得到 "00".."59".
     */
    public static List<String> createNumberItems(int min, int max) {
        // Example: 0..59 gives 60 entries, with 5 shown as "05" and 10 as "10".
        List<String> items = new ArrayList<String>();
        for (int i = min; i <= max; i++) {
            items.add(i < 10 ? "0" + i : Integer.toString(i));
        }
        return items;
    }

    public void setItems(List<String> items) {
        mItems = items;
        // notifyChanged, not invalidated, so the wheel keeps its recycled row views for reuse.
        mObservable.notifyChanged();
    }

    @Override
    public int getItemsCount() {
        return mItems.size();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = getRowView(convertView, parent);
        ((TextView) view.findViewById(R.id.common_numerical_wheel_view_text)).setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Empty rows use the same layout as items with blank text, so they have the same height as
        // item rows.
        View view = getRowView(convertView, parent);
        ((TextView) view.findViewById(R.id.common_numerical_wheel_view_text)).setText("");
        return view;
    }

    private View getRowView(View convertView, ViewGroup parent) {
        // A recycled view is reused as is; only its text is set again by the caller.
        return convertView != null ? convertView : mInflater.inflate(R.layout.clock_wheel_view_item, parent, false);
    }

    @Override
    public CharSequence getItemText(int index) {
        // The index must be within the current list; the wheel passes wrapped or range-checked
        // indexes.
        return mItems.get(index);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
