/*
 * Adapts a list of ClockGroup objects into rows that show each group name, with a focused
 * background on the row whose name exactly matches the stored selected name. Its inflater comes
 * from a context obtained through the app class rather than from a constructor argument. Row views
 * are reused through a holder kept in each view's tag. Replacing the list redraws immediately,
 * while changing the selected name waits for the caller's next redraw.
 */
package com.callanix.talent.view.add.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.ClockGroup;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.util.List;

public class AddGroupAdapter extends BaseAdapter {

	public static final String LOG_TAG = "AddGroupAdapter";

	/**
	 * The inflater is created from a context obtained through the app class, so constructing this
	 * adapter needs no Context parameter.
	 */
	private LayoutInflater mInflater = LayoutInflater.from(ZalveDorApp.getContext());

	private List<ClockGroup> mClockGroupsList;
	private String mCurrentSelectedGroupName;

	public AddGroupAdapter(List<ClockGroup> clockGroupsList, String mSelectedGroupName) {
		this.mClockGroupsList = clockGroupsList;
		this.mCurrentSelectedGroupName = mSelectedGroupName;
	}

	@Override
	public int getCount() {
		return mClockGroupsList == null ? 0 : mClockGroupsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Hands back the index itself; the group is reached through the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_add_clock_group_listview_item_view, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebinds name and background every time, so a recycled row never shows a stale highlight.
		holder.setResourceValue(mClockGroupsList.get(position), mCurrentSelectedGroupName);

		return convertView;
	}

	public void setGroupsList(List<ClockGroup> groupsList) {
		this.mClockGroupsList = groupsList;
		notifyDataSetChanged();
	}

	public void setSelectedGroupName(String selectedGroupName) {
		// Only stores the name; call notifyDataSetChanged afterwards to repaint the highlight.
		this.mCurrentSelectedGroupName = selectedGroupName;
	}

	class ViewHolder {
		private LinearLayout groupItemLayout;
		private TextView groupNameTextView;

		public ViewHolder(View convertView) {
			groupItemLayout = (LinearLayout) convertView.findViewById(R.id.activity_add_clock_group_listview_layout);
			groupNameTextView = (TextView) convertView.findViewById(R.id.activity_add_clock_group_listview_group_name);
		}

		public void setResourceValue(ClockGroup clockGroup, String selectedGroupName) {
			this.groupNameTextView.setText(clockGroup.getGroupName());
			if (!StrUtils.isEmpty(selectedGroupName)) {
				// The comparison is an exact, case-sensitive String.equals on the group name.
				if (clockGroup.getGroupName().equals(selectedGroupName)) {
					this.groupItemLayout.setBackgroundResource(R.drawable.common_list_bg_focused);
				} else {
					this.groupItemLayout
							.setBackgroundColor(ZalveDorApp.getColorByResId(R.color.transparent));
				}
			} else {
				this.groupItemLayout
						.setBackgroundColor(ZalveDorApp.getColorByResId(R.color.transparent));
			}

		}
	}
}
