/*
 * Shows a list of strings, each with a checkbox, and tracks which positions are checked in a
 * public map from position to Boolean. init seeds that map from a list of default strings. Clicks
 * toggle entries in either single-select or multi-select mode and redraw the list, and
 * getSelectOneItem and getSelectItems read the choice back as strings. Replacing the items re-runs
 * init, so any user selection is discarded and the defaults apply again.
 */
package com.callanix.talent.view.add.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectItemCheckBoxAdapter extends BaseAdapter {
	/**
	 * Has one entry for every position 0..size-1 after init; getView unboxes these values
	 * directly.
	 */
	public Map<Integer, Boolean> mSelectedItemPositionMap;

	private List<String> mDefaultSelectedList;

	private boolean mIsSingleSelect;

	private LayoutInflater mInflater = LayoutInflater.from(ZalveDorApp.getContext());

	private List<String> mItemsList;

	/**
	 * Holds the holder of whichever row was bound last.
	 */
	public ViewHolder holder = null;

	public SelectItemCheckBoxAdapter(List<String> itemsList, List<String> defaultSelectedList, boolean isSingleSelect) {
		mItemsList = itemsList;
		mDefaultSelectedList = defaultSelectedList;
		mIsSingleSelect = isSingleSelect;
		init();
	}

	@SuppressLint("UseSparseArrays")
	private void init() {
		mSelectedItemPositionMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < mItemsList.size(); i++) {
			String item = mItemsList.get(i);
			mSelectedItemPositionMap.put(i, false);
			if (mDefaultSelectedList != null) {
				for (int j = 0; j < mDefaultSelectedList.size(); j++) {
					String defaultItem = mDefaultSelectedList.get(j);
					if (!StrUtils.isEmpty(defaultItem) && !StrUtils.isEmpty(item) && item.equals(defaultItem)) {
						mSelectedItemPositionMap.put(i, true);
						break;
					} else {
						mSelectedItemPositionMap.put(i, false);
					}
				}

			} else {
				mSelectedItemPositionMap.put(i, false);
			}
		}

	}

	@Override
	public int getCount() {
		return mItemsList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.select_listview_item_layout, null);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.select_listview_item_layout_checkbox);
			holder.itemNameTextView = (TextView) convertView.findViewById(R.id.select_listview_item_layout_name_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The map entry, not the CheckBox's own state, decides what a row shows after recycling.
		holder.cBox.setChecked(this.mSelectedItemPositionMap.get(position));
		final int selectedPosition = position;
		// The listener is replaced on each bind so that a recycled checkbox acts on its current
		// position, not the one it was first created for.
		holder.cBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsSingleSelect) {
					singleSelectItem(selectedPosition);
				} else {
					mutilSelectItems(selectedPosition);
				}
			}
		});

		String item = mItemsList.get(position);
		holder.itemNameTextView.setText(item);

		return convertView;
	}

	public final class ViewHolder {
		public CheckBox cBox;
		public TextView itemNameTextView;
	}

	/**
	 * Re-running init rebuilds the map for the new size and resets the choices to the defaults.
	 */
	public void setItemsList(List<String> itemsList) {
		this.mItemsList = itemsList;
		init();
		this.notifyDataSetChanged();
	}

	/**
	 * The CheckBox has already toggled itself on click; flipping the map entry and redrawing keeps
	 * the two in step.
	 */
	public void mutilSelectItems(int position) {
		if (this.mSelectedItemPositionMap.get(position)) {
			this.mSelectedItemPositionMap.put(position, false);
		} else {
			this.mSelectedItemPositionMap.put(position, true);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Clears every checked entry and then sets the clicked position, so clicking an
	 * already-checked row leaves it checked rather than unchecked.
	 */
	public void singleSelectItem(int position) {
		int i = 0;
		for (int key : mSelectedItemPositionMap.keySet()) {
			if (mSelectedItemPositionMap.get(key)) {
				this.mSelectedItemPositionMap.put(i, false);
			}
			i++;
		}
		if (this.mSelectedItemPositionMap.get(position)) {
			this.mSelectedItemPositionMap.put(position, false);
		} else {
			this.mSelectedItemPositionMap.put(position, true);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the first checked item found while walking the map, or null when nothing is checked.
	 */
	public String getSelectOneItem() {
		int i = 0;
		for (int key : mSelectedItemPositionMap.keySet()) {
			if (mSelectedItemPositionMap.get(key)) {
				return mItemsList.get(i);
			}
			i++;
		}
		return null;
	}

	/**
	 * Returns an empty list, never null, when nothing is checked.
	 */
	public List<String> getSelectItems() {
		List<String> selectedValue = new ArrayList<String>();
		int i = 0;
		for (int key : mSelectedItemPositionMap.keySet()) {
			if (mSelectedItemPositionMap.get(key)) {
				selectedValue.add(mItemsList.get(i));
			}
			i++;
		}
		return selectedValue;
	}
}
