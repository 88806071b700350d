/*
 * Fills a list of clock templates, each row showing the template's name and an icon chosen by its
 * index id, plus clock counts when the count flag is on. Rows are reused through a ViewHolder kept
 * as the view's tag, and setTopGroupList swaps the backing list and redraws.
 */
package com.callanix.talent.view.add.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockTemplateManager;
import com.callanix.talent.clock.entity.ClockTemplate;
import com.zalvedor.R;

import java.util.List;

/**
 * 闹钟组Adapter，用来显示所有组
 * 
 */
public class SelectTemplateGroupAdapter extends BaseAdapter {

	private LayoutInflater mInflater = LayoutInflater.from(ZalveDorApp.getContext());

	private List<ClockTemplate> mTopGroupList;

	/**
	 * When false, getView hides both the count text and the icon, not only the count.
	 */
	private boolean mIsNeedCountInfo = true;

	public SelectTemplateGroupAdapter(List<ClockTemplate> topGroupList) {
		this.mTopGroupList = topGroupList;
	}

	public SelectTemplateGroupAdapter(List<ClockTemplate> topGroupList, boolean isNeedCount) {
		this(topGroupList);
		mIsNeedCountInfo = isNeedCount;
	}

	/**
	 * Swaps the list and redraws; getCount reads its size directly, so the list must not be null.
	 */
	public void setTopGroupList(List<ClockTemplate> topGroupList) {
		this.mTopGroupList = topGroupList;
		this.notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return mTopGroupList.size();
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
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = mInflater.inflate(R.layout.activity_clock_add_template_select_group_item, null);
			holder.groupName = (TextView) contentView.findViewById(R.id.activity_clock_add_template_select_group_name);
			holder.groupClocksCount = (TextView) contentView.findViewById(R.id.activity_clock_add_template_select_clocks_count);
			holder.groupIcon = (ImageView) contentView.findViewById(R.id.activity_clock_add_template_select_group_icon);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		holder.groupName.setText(mTopGroupList.get(position).getName());
		// The icon is resolved from the template's index id with a fixed second argument of 2 and
		// set as background, even when it is hidden below.
		holder.groupIcon.setBackgroundResource(ClockTemplateManager.getInstatnce().getClockIconRIDByIndexId(mTopGroupList.get(position).getIndexId(), 2));
		// Visibility is set in both branches because a recycled row keeps whatever visibility an
		// earlier bind left.
		if (mIsNeedCountInfo) {
			holder.groupIcon.setVisibility(View.VISIBLE);
			holder.groupClocksCount.setVisibility(View.VISIBLE);
			// The count string is formatted from the template's clock count and its set-clock
			// count, in that order.
			holder.groupClocksCount.setText(ZalveDorApp.getStringByResId(R.string.clock_add_clock_template_numbers_and_setted_clock_numbers, mTopGroupList.get(position).getClockCount(), mTopGroupList.get(position).getClockSetCount()));
		} else {
			holder.groupClocksCount.setVisibility(View.GONE);
			holder.groupIcon.setVisibility(View.GONE);
		}
		return contentView;
	}

	public final class ViewHolder {
		public TextView groupName;
		public TextView groupClocksCount;
		public ImageView groupIcon;
	}

}
