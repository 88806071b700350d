/*
 * Backs a list of clock templates where each row has a checkbox, and keeps each row's checked
 * state in a map keyed by position. The constructor and setClocksTemplateList rebuild that map
 * through init, so every row starts in the select-all flag's state. getView binds a row from its
 * Clock, writes checkbox clicks back into the map and asks SelectTemplateClocksActivity to refresh
 * its save button. getSelectedItemsCount reads the map back, so the map needs an entry for every
 * list position.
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
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.calendar.ChineseCalendar;
import com.callanix.talent.common.calendar.LunarDate;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.utils.Typefaces;
import com.callanix.talent.view.add.template.SelectTemplateClocksActivity;
import com.zalvedor.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectTemplateClockAdapter extends BaseAdapter {

	/**
	 * Starting checked state that init gives every row; set by the constructor and reused when
	 * setClocksTemplateList resets the map.
	 */
	private boolean mIsSelectAll = true;

	/**
	 * getView and getSelectedItemsCount unbox its values, so positions 0 to getCount()-1 each need
	 * an entry before the list draws.
	 */
	public Map<Integer, Boolean> mSelectedItemPositionMap;

	/**
	 * Overwritten on every getView call, so it only refers to the row bound most recently.
	 */
	public ViewHolder holder = null;
	private LayoutInflater mInflater = LayoutInflater.from(ZalveDorApp.getContext());

	SelectTemplateClocksActivity mSelectTemplateClocksActivity;

	/**
	 * Cached child views of one row, stored as the row's tag so findViewById runs only when the
	 * row is first inflated.
	 */
	public final class ViewHolder {
		public CheckBox cBox;
		public TextView clockNameTextView;
		public TextView clockDeatailTextView;
		public TextView clockHourTextView;
		public TextView clocMinuteTextView;
		public TextView clocSoundTextView;
		public ImageView clocSoundDownloadImageView;
	}

	private List<Clock> mClocksList;

	public SelectTemplateClockAdapter(SelectTemplateClocksActivity selectTemplateClocksActivity, List<Clock> clocksTemplateList, boolean isSelectAll) {
		this.mSelectTemplateClocksActivity = selectTemplateClocksActivity;
		this.mClocksList = clocksTemplateList;
		mIsSelectAll = isSelectAll;
		init();
	}

	/**
	 * Also resets every selection to the select-all flag, since old positions would not match the
	 * new rows.
	 */
	public void setClocksTemplateList(List<Clock> clocksTemplateList) {
		this.mClocksList = clocksTemplateList;
		init();
		this.notifyDataSetChanged();
	}

	@SuppressLint("UseSparseArrays")
	private void init() {
		mSelectedItemPositionMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < mClocksList.size(); i++) {
			if (mIsSelectAll) {
				mSelectedItemPositionMap.put(i, true);
			} else {
				mSelectedItemPositionMap.put(i, false);
			}
		}
	}

	@Override
	public int getCount() {
		return mClocksList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Only positions 0 to size-1 are counted, so map entries past the list end are ignored.
	 */
	public int getSelectedItemsCount() {
		int count = 0;
		if (mSelectedItemPositionMap != null) {
		}
		for (int i = 0; i < mClocksList.size(); i++) {
			if (mSelectedItemPositionMap.get(i)) {
				count++;
			}
		}
		return count;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = mInflater.inflate(R.layout.activity_clock_add_template_select_clock_item, null);

			holder.cBox = (CheckBox) contentView.findViewById(R.id.add_normal_activity_list_item_clock_name_checkbox);
			holder.clockNameTextView = (TextView) contentView.findViewById(R.id.add_normal_activity_list_item_clock_name_textview);
			holder.clockDeatailTextView = (TextView) contentView.findViewById(R.id.add_normal_activity_list_item_clock_detail_textview);

			holder.clockHourTextView = (TextView) contentView.findViewById(R.id.add_normal_activity_list_item_clock_time_hour_textview);
			holder.clocMinuteTextView = (TextView) contentView.findViewById(R.id.add_normal_activity_list_item_clock_time_minute_textview);
			// If a font fails to load, the exception is dropped and the row still renders in
			// whatever typeface the view already had.
			try {
				holder.clockHourTextView.setTypeface(Typefaces.get(ZalveDorApp.getContext(), "fonts/HelveticaNeueLTPro-Bd.otf"));
				holder.clocMinuteTextView.setTypeface(Typefaces.get(ZalveDorApp.getContext(), "fonts/HelveticaNeueLTPro-Th.otf"));
			} catch (Exception e) {
			}
			holder.clocSoundTextView = (TextView) contentView.findViewById(R.id.add_normal_activity_list_item_clock_sound_textview);
			holder.clocSoundDownloadImageView = (ImageView) contentView.findViewById(R.id.add_normal_activity_list_item_clock_sound_download_imageview);
			contentView.setTag(holder);

		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		// Final copy so the listener records against this row; the listener is rebound on every
		// call because a recycled checkbox would otherwise write to its earlier position.
		final int selectedPosition = position;
		Clock clock = mClocksList.get(position);
		holder.cBox.setChecked(mSelectedItemPositionMap.get(position));
		holder.cBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cBox = (CheckBox) v;
				mSelectedItemPositionMap.put(selectedPosition, cBox.isChecked());
				mSelectTemplateClocksActivity.refreshSaveClockButton();
			}
		});

		holder.clockNameTextView.setText(clock.getClockTemplateListName());
		// The adjusted moment is the clock's UTC millisecond time minus its ahead time; the hour,
		// minute and all date parts below come from it.
		ClockDateTime clockDateTime = new ClockDateTime(clock.getClockTime().getUTCTimeInMillis() - clock.getAheadTime());
		holder.clockHourTextView.setText(clockDateTime.getLocalHourStr());
		holder.clocMinuteTextView.setText(clockDateTime.getLocalMinuteStr());
		holder.clocSoundTextView.setText("铃声: " + clock.getClockSoundFileName());
		String cycleType = clock.getCycleType();
		StringBuffer clockDetail = new StringBuffer();

		String year;
		String month;
		String day;
		if (clock.isChineseCalendarClock()) {
			clockDetail.append(ZalveDorApp.getStringByResId(R.string.clock_add_clock_time_view_chinese_calendar));
			LunarDate lunarDate = ChineseCalendar.convertSolarToLunar(clockDateTime.getLocalYear(), clockDateTime.getLocalMonth(), clockDateTime.getLocalDay());
			year = LunarDate.getChineseYear(lunarDate.iYear);
			// Lunar month numbers above 12 are reduced by 12 before lookup, so 14 is shown with
			// the name of month 2.
			month = LunarDate.getChineseMonth(lunarDate.iMonth > 12 ? lunarDate.iMonth - 12 : lunarDate.iMonth);
			day = LunarDate.getChineseDay(lunarDate.iDay);
		} else {
			year = clockDateTime.getLocalYearStr() + ZalveDorApp.getStringByResId(R.string.str_time_year);
			month = clockDateTime.getLocalMonthStr() + ZalveDorApp.getStringByResId(R.string.str_time_month);
			day = clockDateTime.getLocalDayStr() + ZalveDorApp.getStringByResId(R.string.str_time_day);
		}
		// The cycle type must equal one of these resource strings exactly; anything else falls to
		// the last branch, which shows the type followed by year, month and day.
		if (ZalveDorApp.getStringByResId(R.string.clock_period_mutiple_one_week).equals(cycleType)) {
			clockDetail.append("周");
			// Trigger days are dash-separated digits: "1-3-7" becomes "1, 周3, 周7", and after the
			// prefix and digit mapping the text reads "周一, 周三, 周日".
			clockDetail.append(replaceNumberToChinese(clock.getTriggerDaysOfCycle().replace("-", ", 周")));
		} else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_month).equals(cycleType)) {
			clockDetail.append("每月");
			clockDetail.append(clock.getTriggerDaysOfCycle());
			clockDetail.append("日");
		} else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_year).equals(cycleType)) {
			clockDetail.append("每年");
			clockDetail.append(month);
			clockDetail.append(day);
		} else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_week).equals(cycleType)) {
			clockDetail.append("每周");
			clockDetail.append(replaceNumberToChinese(clock.getTriggerDaysOfCycle()));
		} else if (ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat).equals(cycleType)) {
			clockDetail.append(clock.getCycleType());
		} else {
			clockDetail.append(clock.getCycleType());
			clockDetail.append("  ");
			clockDetail.append(year);
			clockDetail.append(month);
			clockDetail.append(day);
		}

		String cycleStr = clockDetail.toString();
		holder.clockDeatailTextView.setText(cycleStr);
		return contentView;
	}

	/**
	 * Sets one position's state and redraws; a position past the list end is stored but never
	 * shown or counted.
	 */
	public void mutilSelectItems(int position, boolean isSelected) {
		mSelectedItemPositionMap.put(position, isSelected);
		notifyDataSetChanged();
	}

	// 将数字字符串转换 中文字符
	private String replaceNumberToChinese(String strWithNumber) {
		// Digits 1 to 6 become Chinese numerals and 7 becomes 日, other characters stay unchanged,
		// so "27" becomes "二日".
		return strWithNumber.replace('1', '一').replace('2', '二').replace('3', '三').replace('4', '四').replace('5', '五').replace('6', '六').replace('7', '日');
	}
}
