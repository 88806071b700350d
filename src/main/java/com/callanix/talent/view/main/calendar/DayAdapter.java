/*
 * Feeds a calendar grid with one cell per Day, choosing each cell's background and text colour.
 * The choice depends on whether the cell falls within the shown month, is today, is the tapped
 * cell, and has a clock. getView asks getDayType for a type code, uses that code to pick an entry
 * from images, and lets createView fill a recycled or newly inflated cell through a ViewHolder.
 * The setters for the list, the index range and the selected position do not refresh the grid
 * themselves, so the caller must call notifyDataSetChanged for changes to show.
 */
package com.callanix.talent.view.main.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callanix.talent.common.utils.DateTimeUtils;
import com.zalvedor.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayAdapter extends BaseAdapter {
    private Context mContext;
    private List<Day> mDays;

    /**
     * Inclusive bounds of the positions that belong to the displayed month; positions before
     * indexOfFirstDay or after indexOfLastDay are filler days from the neighbouring months.
     */
    private int indexOfFirstDay;
    private int indexOfLastDay;

    // 七种类型的图片
    static final int[] images = {R.drawable.calendar_item_normal_bg,
        R.drawable.calendar_item_normal_bg, R.drawable.calendar_item_normal_bg_with_clock,
        R.drawable.calendar_item_bg_current_with_clocks, R.drawable.calendar_item_bg_current,
        R.drawable.calendar_item_click_bg_with_clocks, R.drawable.calendar_item_click_bg};

    // 默认本月日期背景
    static final int DEFAULT_DAY_THIS_MONTH = 0;

    // 默认别月日期背景
    static final int DEFAULT_DAY_OTHER_MONTH = 1;

    // 有闹钟的日期背景
    static final int DAY_WITH_CLOCK = 2;

    // 今天有闹钟
    static final int TODAY_WITH_CLOCK = 3;

    // 今天无闹钟
    static final int TODAY_WITHOUT_CLOCK = 4;

    // 用户点击的有闹钟的日期
    static final int SELECTED_DAY_WITH_CLOCK = 5;

    // 用户点击的无闹钟的日期
    static final int SELECTED_DAY_WITHOUT_CLOCK = 6;

    /**
     * 保存这个gridview显示的所有日期
     * 
     * @param context
     * @param list
     */
    public DayAdapter(Context context, List<Day> list, int startIndex, int endIndex) {
        // The list is kept by reference, so later edits to it appear after notifyDataSetChanged.
        mContext = context;
        mDays = list;
        indexOfFirstDay = startIndex;
        indexOfLastDay = endIndex;
    }

    public List<Day> getClocksList() {
        return mDays;
    }

    public void setDaysList(List<Day> list) {
        mDays = list;
    }

    public int getIndexOfFirstDay() {
        return indexOfFirstDay;
    }

    public void setIndexOfFirstDay(int indexOfFirstDay) {
        this.indexOfFirstDay = indexOfFirstDay;
    }

    public int getIndexOfLastDay() {
        return indexOfLastDay;
    }

    public void setIndexOfLastDay(int indexOfLastDay) {
        this.indexOfLastDay = indexOfLastDay;
    }

    @Override
    public int getCount() {
        return mDays.size();
    }

    @Override
    public Object getItem(int position) {
        return mDays.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they stay unchanged when the list contents change under them.
        return position;
    }

    /**
     * -1 means no cell is selected, since grid positions start at 0.
     */
    transient int selectedPositon = -1;

    public void setSelectedPositon(int selectedPosition) {
        this.selectedPositon = selectedPosition;
    }

    public int getSelectedPositon() {
        return this.selectedPositon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The day-of-month text comes from Day.getDay(), which uses the dd pattern, so it runs
        // from 1 to 31.
        final int dayNumber = mDays.get(position).getDay();
        View view = null;

        final int dayType =
            getDayType(mDays.get(position), isSelectedPosition(position), position);
        // Each case passes images[dayType], because the constants 0 to 6 follow the order of the
        // images array. Only DEFAULT_DAY_OTHER_MONTH sets isOtherMonth, so a selected filler day
        // is coloured like an in-month day.
        switch (dayType) {
            case DEFAULT_DAY_THIS_MONTH:
                view = createView(images[0], dayNumber, false, isSelectedPosition(position), convertView);
                break;
            case DEFAULT_DAY_OTHER_MONTH:
                view = createView(images[1], dayNumber, true, isSelectedPosition(position), convertView);
                break;
            case DAY_WITH_CLOCK:
                view = createView(images[2], dayNumber, false, isSelectedPosition(position), convertView);
                break;
            case TODAY_WITH_CLOCK:
                view = createView(images[3], dayNumber, false, isSelectedPosition(position), convertView);
                break;
            case TODAY_WITHOUT_CLOCK:
                view = createView(images[4], dayNumber, false, isSelectedPosition(position), convertView);
                break;
            case SELECTED_DAY_WITH_CLOCK:
                view = createView(images[5], dayNumber, false, isSelectedPosition(position), convertView);
                break;
            case SELECTED_DAY_WITHOUT_CLOCK:
                view = createView(images[6], dayNumber, false, isSelectedPosition(position), convertView);
                break;
        }
        return view;
    }

    boolean isSelectedPosition(int position) {
        return position == selectedPositon;
    }

    private View createView(int res, int aDayNumber, boolean isOtherMonth, boolean isSelected,
                            View convertView) {
        View targetView = convertView;
        // A cell is inflated only when the grid offers no recycled one; its TextView is kept in a
        // ViewHolder tag so reused cells skip findViewById.
        if (targetView == null) {
            targetView =
                ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.calendar_item, null);
            TextView dayTitle = (TextView) targetView.findViewById(R.id.text_day);
            ViewHolder h = new ViewHolder();
            h.dayTitleView = dayTitle;
            targetView.setTag(h);
        }
        ViewHolder holder = (ViewHolder) targetView.getTag();
        TextView dayTitle = holder.dayTitleView;
        
        // The background is set on every call, because a recycled cell still carries the previous
        // position's background.
        dayTitle.setBackgroundResource(res);
        
        // Highlighted cells, meaning today's backgrounds or the selected cell, get light text; all
        // others get black text, or gray when they come from a neighbouring month.
        if ((res == R.drawable.calendar_item_bg_current) || (res == R.drawable.calendar_item_bg_current_with_clocks) || isSelected) {
            // Today is matched only by day-of-month against the device's current date, with the
            // other-month flag leaving out filler days. For example, on the 5th an unselected
            // in-month 5 shows yellow text and turns white once selected.
            if (!isOtherMonth && (aDayNumber == Calendar.getInstance().get(Calendar.DATE))) { // 今天
                if (isSelected) { // 今天被选中
                    dayTitle.setTextColor(mContext.getResources().getColor(R.color.white));
                } else { // 今天没被选中
                    dayTitle.setTextColor(mContext.getResources().getColor(R.color.yellow));
                }
            } else { // 没有标注的日期，文字颜色白色
                dayTitle.setTextColor(mContext.getResources().getColor(R.color.white));
            }
        } else { // 默认日期
            if (isOtherMonth) { // 月头、月尾的日期，文字颜色灰色
                dayTitle.setTextColor(mContext.getResources().getColor(R.color.gray));
            } else { // 普通日期，文字颜色黑色
                dayTitle.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        }

        // The number is set after the colour, and the int is turned into its decimal string.
        dayTitle.setText(Integer.valueOf(aDayNumber).toString());
        return targetView;
    }

    static class ViewHolder {
        TextView dayTitleView;
    }

    // 获得指定position的类型（hasClock() 在无闹钟时为 true）
    private int getDayType(Day day, boolean isSelected, int position) {
        final Date date = day.getDate();
        // With indexOfFirstDay 3 and indexOfLastDay 33, position 10 is in the month. If it is
        // selected and hasClock() is true (no clock), it yields 6, the plain click background. If
        // it is unselected, is today and holds a clock, it yields 3.
        if ((position >= indexOfFirstDay) && (position <= indexOfLastDay)) { // Day指定的日期（除去月头月尾）
            if (isSelected) { // 点中的日期
                if (day.hasClock()) { // 点中的无闹钟
                    return SELECTED_DAY_WITHOUT_CLOCK;
                } else { // 点中的有闹钟
                    return SELECTED_DAY_WITH_CLOCK;
                }
            } else { // 没被点中的日期
                if (DateTimeUtils.isToday(date)) { // 今天的日期
                    if (day.hasClock()) { // 今天无闹钟
                        return TODAY_WITHOUT_CLOCK;
                    } else { // 今天有闹钟
                        return TODAY_WITH_CLOCK;
                    }
                } else { // 其它日期
                    if (day.hasClock()) { // 没被点中的无闹钟
                        return DEFAULT_DAY_THIS_MONTH;
                    } else { // 没被点中的有闹钟
                        return DAY_WITH_CLOCK;
                    }
                }
            }
        } else { // Day指定的日期的月头月尾附加日期
            // Filler days ignore clocks and today; a selected one takes the with-clock click
            // background.
            if (isSelected) { // 点中的日期
                return SELECTED_DAY_WITH_CLOCK;
            } else { // 没被点中的
                return DEFAULT_DAY_OTHER_MONTH;
            }
        }
    }

}
