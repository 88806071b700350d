/*
 * Lists SoundFile entries as rows that each have a checkbox, a name and a download icon, and keeps
 * the checked state per position in a public map. init seeds that map by comparing each sound
 * against the default list by file name or by URL. Clicking a row makes it the only checked entry,
 * then plays that sound through the SoundPlayer singleton and applies the stored volume.
 * getSelectOneItem, getSelectItems and getSoundPathUrl read the sounds list back through the map
 * or by name.
 */
package com.callanix.talent.view.add.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.SoundPlayer;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.common.entity.SoundFile;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectSoundAdapter extends BaseAdapter {
	public Map<Integer, Boolean> mSelectedItemPositionMap;
	/**
	 * Whether rows may show the download icon at all; getView still hides the icon for default
	 * sounds and for the silent entry.
	 */
	private boolean mIsNeedDisplayDownlaodIcon = false;

	private List<SoundFile> mDefaultSelectedList;

	/**
	 * Passed to the player after each preview starts.
	 */
	private float mSoundVolume;

	private LayoutInflater mInflater = LayoutInflater.from(ZalveDorApp.getContext());

	private List<SoundFile> mSoundsList;

	public ViewHolder holder = null;

	public SelectSoundAdapter(List<SoundFile> soundsList, List<SoundFile> defaultSelectedList,
			boolean isNeedDisplayDownlaodIcon, float soundVolume) {
		mSoundsList = soundsList;
		mDefaultSelectedList = defaultSelectedList;
		mIsNeedDisplayDownlaodIcon = isNeedDisplayDownlaodIcon;
		mSoundVolume = soundVolume;
		init();
	}

	@SuppressLint("UseSparseArrays")
	private void init() {
		mSelectedItemPositionMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < mSoundsList.size(); i++) {
			SoundFile soundListItem = mSoundsList.get(i);
			if (mDefaultSelectedList != null && !mDefaultSelectedList.isEmpty()) {
				for (int j = 0; j < mDefaultSelectedList.size(); j++) {
					SoundFile defaultItem = mDefaultSelectedList.get(j);
					if ((!StrUtils.isEmpty(defaultItem.getFileName()) && !StrUtils.isEmpty(soundListItem
							.getFileName()) && soundListItem.getFileName().equals(defaultItem.getFileName()))
							|| (!StrUtils.isEmpty(defaultItem.getURL()) && !StrUtils.isEmpty(soundListItem.getURL()) && soundListItem
									.getURL().equals(defaultItem.getURL()))) {
						mSelectedItemPositionMap.put(i, true);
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
		return mSoundsList.size();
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
			convertView = mInflater.inflate(R.layout.select_listview_sound_items_layout, null);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.select_listview_sound_layout_checkbox);
			holder.itemNameTextView = (TextView) convertView
					.findViewById(R.id.select_listview_sound_layout_name_textview);
			holder.needDownLoad = (ImageView) convertView
					.findViewById(R.id.select_listview_sound_layout_right_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// If the map has no entry for this position, the checkbox keeps whatever state the
		// recycled view already had.
		if (mSelectedItemPositionMap.get(position) != null) {
			holder.cBox.setChecked(this.mSelectedItemPositionMap.get(position));
		}

		final int selectedPosition = position;
		// After singleSelectItem only this position is true, so getSelectOneItem returns this
		// row's sound, which is then played at once.
		holder.cBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				singleSelectItem(selectedPosition);
				SoundFile soundFile = getSelectOneItem();
				SoundPlayer.getInstance().play(ZalveDorApp.getContext(), soundFile.getFileName(),
						soundFile.getURL());
				SoundPlayer.getInstance().setMediaPlayerVolume(mSoundVolume);
			}
		});

		String soundName = mSoundsList.get(position).getFileName();
		holder.itemNameTextView.setText(soundName);
		// 显示需要下面图标，并且声音名字不是默认的，不是沉默。
		if (!mIsNeedDisplayDownlaodIcon
				|| ClockSounds.isDefaultSoundsExistInProjectOrSDcard(soundName)
				|| ZalveDorApp.getStringByResId(R.string.clock_add_clock_sound_effect_silent).equals(soundName)) {
			holder.needDownLoad.setVisibility(View.GONE);
		} else {
			holder.needDownLoad.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public final class ViewHolder {
		public CheckBox cBox;
		public TextView itemNameTextView;
		public ImageView needDownLoad;
	}

	public void setItemsList(List<SoundFile> itemsList) {
		this.mSoundsList = itemsList;
		init();
		this.notifyDataSetChanged();
	}

	/**
	 * Toggles one entry without clearing the others and redraws the list.
	 */
	public void mutilSelectItems(int position) {
		if (this.mSelectedItemPositionMap.get(position)) {
			this.mSelectedItemPositionMap.put(position, false);
		} else {
			this.mSelectedItemPositionMap.put(position, true);
		}
		this.notifyDataSetChanged();
	}

	public void singleSelectItem(int position) {
		// Rebuilds the map with false at every index first, so the check that follows always sees
		// false and the clicked position always ends checked.
		mSelectedItemPositionMap.clear();// 只能选取一个item
		for (int i = 0; i < mSoundsList.size(); i++) {
			this.mSelectedItemPositionMap.put(i, false);
		}
		if (this.mSelectedItemPositionMap.get(position)) {
			this.mSelectedItemPositionMap.put(position, false);
		} else {
			this.mSelectedItemPositionMap.put(position, true);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Walks in index order and returns the first checked sound, or null when none is checked.
	 */
	public SoundFile getSelectOneItem() {
		for (int i = 0; i < mSoundsList.size(); i++) {
			if (this.mSelectedItemPositionMap.get(i)) {
				return mSoundsList.get(i);
			}
		}
		return null;
	}

	/**
	 * Collects the file names of the checked rows; the list is empty, not null, when nothing is
	 * checked.
	 */
	public List<String> getSelectItems() {
		List<String> selectedValue = new ArrayList<String>();
		for (int i = 0; i < mSoundsList.size(); i++) {
			if (this.mSelectedItemPositionMap.get(i)) {
				selectedValue.add(mSoundsList.get(i).getFileName());
			}
		}
		return selectedValue;
	}

	/**
	 * Returns the URL of the first sound whose file name equals soundTitle, skipping null entries.
	 * It returns an empty string when no sound matches, including when soundTitle is null.
	 */
	public String getSoundPathUrl(String soundTitle) {
		for (int i = 0; i < mSoundsList.size(); i++) {
			SoundFile soundFile = mSoundsList.get(i);
			if (soundFile != null && soundFile.getFileName() != null && soundFile.getFileName().equals(soundTitle)) {
				return soundFile.getURL();
			}
		}
		return "";
	}
}
