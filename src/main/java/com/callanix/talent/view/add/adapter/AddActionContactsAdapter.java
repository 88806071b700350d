/*
 * Binds a list of ClockGroup objects to list rows, showing each group's name and giving the row
 * whose name equals the current selected name a focused background while every other row gets a
 * transparent one. Rows are inflated once and then recycled, and the tag of each row holds its
 * view holder so a recycled row skips the view lookups. setGroupsList swaps the list and redraws
 * at once, but setSelectedGroupName only stores the name, so the highlight changes only on the
 * next redraw.
 */
package com.callanix.talent.view.add.adapter;

import android.content.Context;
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

public class AddActionContactsAdapter extends BaseAdapter {

	public static final String LOG_TAG = "AddGroupAdapter";

	private LayoutInflater mInflater;
	private List<ClockGroup> mClockGroupsList;
	private String mCurrentSelectedGroupName;

	public AddActionContactsAdapter(Context context, List<ClockGroup> clockGroupsList, String mSelectedGroupName) {
		mInflater = LayoutInflater.from(context);
		mClockGroupsList = clockGroupsList;
		this.mCurrentSelectedGroupName = mSelectedGroupName;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position in that case.
		return mClockGroupsList == null ? 0 : mClockGroupsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ClockGroup; callers index the list themselves.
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
			// Inflated with no parent, so the inflater does not apply the item root's layout_*
			// attributes.
			convertView = mInflater.inflate(R.layout.activity_add_clock_group_listview_item_view, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebinding on every call, recycled rows included, clears a focused background left over
		// from a row's earlier position.
		holder.setResourceValue(mClockGroupsList.get(position), mCurrentSelectedGroupName);

		return convertView;
	}

	public void setGroupsList(List<ClockGroup> groupsList) {
		this.mClockGroupsList = groupsList;
		notifyDataSetChanged();
	}

	public void setSelectedGroupName(String selectedGroupName) {
		// No notifyDataSetChanged here, so visible rows keep their old highlight until the list
		// redraws.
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
			// Both the empty-name branch and the non-matching branch set an explicit transparent
			// color, because a recycled row may still carry the focused drawable.
			if (!StrUtils.isEmpty(selectedGroupName)) {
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
