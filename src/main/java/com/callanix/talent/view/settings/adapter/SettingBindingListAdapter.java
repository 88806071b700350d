/*
 * Fills a list with one row per SettingBindingListItem, showing the item's icon, its account name
 * and an on/off button set from its bound flag. The caller supplies the list when constructing the
 * adapter and may register an OnOffOnButtonListener, which receives each tap on a row's button
 * along with that row's position. The adapter never changes an item itself, so the caller must
 * update the item and refresh the list before a new state shows.
 */
package com.callanix.talent.view.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callanix.talent.view.control.CommonOffOnButton;
import com.zalvedor.R;

import java.util.List;

public class SettingBindingListAdapter extends BaseAdapter {

	private Context mContext;
	private List<SettingBindingListItem> mList;
	private OnOffOnButtonListener mOnOffOnButtonListener;
	
	public SettingBindingListAdapter(Context context, List<SettingBindingListItem> list){
		this.mContext = context;
		this.mList = list;
	}
	
	public void setOnOffOnButtonListener(OnOffOnButtonListener l){
		mOnOffOnButtonListener = l;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows and mList.get in getView is not
		// reached.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the element, so callers wanting the item must
		// index their own list.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_setting_binding_list_item, null);
			holder = new ViewHolder();
			holder.mBindingIcon = (ImageView)convertView.findViewById(R.id.setting_binding_list_item_binding_icon);
			holder.mBindingName = (TextView)convertView.findViewById(R.id.setting_binding_list_item_binding_name);
			holder.mBindingButton = (CommonOffOnButton)convertView.findViewById(R.id.setting_binding_list_item_binding_button);
			convertView.setTag(holder);
		} else {
			holder= (ViewHolder)convertView.getTag();
		}
		final SettingBindingListItem item = mList.get(position);
		holder.mBindingIcon.setBackgroundResource(item.getBindingAccountIconRID());
		holder.mBindingName.setText(item.getBindingAccountName());
		holder.mBindingButton.setCurrentStatusOn(item.isBinded());
		final CommonOffOnButton bindingButton = holder.mBindingButton;
		// The click listener is set again on every call because rows are recycled, and each new
		// listener captures the current position and item.
		holder.mBindingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Puts the button back to the item's stored flag before notifying, so the button
				// keeps showing the item's state until the item itself is changed.
				bindingButton.setCurrentStatusOn(item.isBinded());
				if (mOnOffOnButtonListener != null) {
					mOnOffOnButtonListener.onClick(v, position);
				}}
		});
		return convertView;
	}
	private class ViewHolder{
		
		private ImageView mBindingIcon;
		private TextView mBindingName;
		private CommonOffOnButton mBindingButton;
		
	}
	public interface OnOffOnButtonListener{
		void onClick(View v, int position);
		}
}
