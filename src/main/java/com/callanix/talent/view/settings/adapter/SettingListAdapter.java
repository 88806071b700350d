/*
 * Fills a list with one row per SettingListItem, showing an optional left icon, the item's name
 * and a right-hand icon. Every part is shown or hidden from the item's data on each call, so a
 * recycled row never keeps the look of the item it showed before.
 */
package com.callanix.talent.view.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.util.List;

public class SettingListAdapter extends BaseAdapter {

	private Context mContext;
	private List<SettingListItem> mList;
	
	public SettingListAdapter(Context context, List<SettingListItem> list){
		this.mContext = context;
		this.mList = list;
	}
	
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_setting_list_item, null);
			holder = new ViewHolder();
			holder.mBindingIcon = (ImageView)convertView.findViewById(R.id.setting_list_item_icon);
			holder.mBindingName = (TextView)convertView.findViewById(R.id.setting_list_item_name);
			holder.mIconRight = (ImageView)convertView.findViewById(R.id.setting_list_item_icon_right);
			convertView.setTag(holder);
		} else {
			holder= (ViewHolder)convertView.getTag();
		}
		final SettingListItem item = mList.get(position);
		
		// An item made with the two-argument constructor carries INVALID_RID (-1), so its icon
		// view is hidden instead of being given a resource.
		if (item.getItemIconRID() != SettingListItem.INVALID_RID) {
			holder.mBindingIcon.setVisibility(View.VISIBLE);
			holder.mBindingIcon.setBackgroundResource(item.getItemIconRID());
		} else {
			holder.mBindingIcon.setVisibility(View.GONE);
		}
		
		// When StrUtils.isEmpty reports the name as empty, the name and the right-hand icon are
		// both hidden, which leaves only the left icon if the item has one.
		if (StrUtils.isEmpty(item.getItemName())) {
			holder.mBindingName.setVisibility(View.GONE);
			holder.mIconRight.setVisibility(View.GONE);
		} else {
			holder.mBindingName.setVisibility(View.VISIBLE);
			holder.mIconRight.setVisibility(View.VISIBLE);
			holder.mBindingName.setText(item.getItemName());
		}

		return convertView;
	}
	
	private class ViewHolder{
		
		private ImageView mBindingIcon;
		private TextView mBindingName;
		private ImageView mIconRight;
	}
}
