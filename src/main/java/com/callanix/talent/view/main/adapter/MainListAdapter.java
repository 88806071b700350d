/*
 * Turns a list of Clock objects into rows of a sticky-header list, with one date header for each
 * local calendar day. Each row shows the alert hour and minute, the title, a countdown or note,
 * and an enable switch. Each header shows the day, weekday, month-year, the clock's Chinese
 * display date and a calendar button. refreshNextClock stores a "now" snapshot and the next
 * upcoming clock, and row binding compares against both to highlight that clock and hide switches
 * on past alerts. The mask-layer and close-calendar flags are read on every bind, and the caller's
 * list is kept by reference, not copied.
 */
package com.callanix.talent.view.main.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.datetime.ClockTimeUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.common.utils.Typefaces;
import com.callanix.talent.model.HistoryClock;
import com.zalvedor.R;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;

public class MainListAdapter extends BaseAdapter implements StickyListHeadersAdapter{
    private LayoutInflater inflater;

    private List<Clock> mClocksList;

    private Context mContext;

    /**
     * Chooses the calendar button drawable on every header: the close image when true, the open
     * image otherwise.
     */
    private boolean mDisplayCloseCalendar;

    /**
     * UTC milliseconds captured at the last refreshNextClock call and not on each bind, so a row
     * is judged past only against this snapshot.
     */
    private long mNowTime;
    /**
     * The first non-history clock in list order that is enabled, not passed, and alerts after
     * mNowTime; null when no clock qualifies.
     */
    private Clock mNextClock;

    /**
     * Receives clicks on a header's calendar button, along with the row position that header was
     * bound for.
     */
    public interface OnCalendarButtonClickListener {
        void OnClick(View v, int position);
    }

    private OnCalendarButtonClickListener mOnCalendarButtonClickListener;

    /**
     * The list must be non-null, because refreshNextClock iterates it right away so the first bind
     * already has the snapshot and the next clock.
     */
    public MainListAdapter(Context context, List<Clock> clockList) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        mClocksList = clockList;
        refreshNextClock();
    }

    public void setOnCalendarButtonClickListener(
            OnCalendarButtonClickListener listener) {
        mOnCalendarButtonClickListener = listener;
    }

    /**
     * Replaces the list reference, recomputes the next clock against a fresh "now", then redraws.
     */
    public void setClockList(List<Clock> clockList) {
        mClocksList = clockList;
        refreshNextClock();
        notifyDataSetChanged();
    }

    private boolean mIsDisplayMaskLayer = false;

    /**
     * Sets the flag and redraws at once, so every visible header and row shows or hides its gray
     * mask.
     */
    public void displayMaskLayer(boolean isDisplayMaskLayer) {
        mIsDisplayMaskLayer = isDisplayMaskLayer;
        notifyDataSetChanged();
    }

    public boolean isDisplayMaskLayer() {
        return mIsDisplayMaskLayer;
    }

    /**
     * Only stores the flag, unlike displayMaskLayer, so the mask changes at the next redraw.
     */
    public void setDisplayMaskLayer(boolean isDisplayMaskLayer) {
        mIsDisplayMaskLayer = isDisplayMaskLayer;
    }

    /**
     * Takes the first qualifying clock in list order, not the earliest alert time, so the result
     * is the soonest clock only when the list is sorted by alert time. For example, with [history
     * clock, disabled 9:00, enabled 10:00], the history and disabled entries are skipped and the
     * 10:00 clock is chosen.
     */
    private void refreshNextClock() {
        ClockDateTime now = new ClockDateTime();
        mNowTime = now.getUTCTimeInMillis();
        mNextClock = null;
        for (Clock clock : mClocksList) {
            // 历史clock不计入 mNextClock
            if (clock instanceof HistoryClock) {
                continue;
            }

            // A clock due exactly at mNowTime does not count, because the comparison is strict.
            if (mNowTime < clock.getClockAlertTime().getUTCTimeInMillis()
                    && clock.isEnabled() && !clock.isPassed()) {
                mNextClock = clock;
                break;
            }
        }
    }

    public void displayCloseCalendar(boolean close) {
        mDisplayCloseCalendar = close;
        notifyDataSetChanged();
    }

    /**
     * Only triggers a redraw.
     */
    public void refreshMainscreenWeather() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mClocksList.size();
    }

    @Override
    public Object getItem(int position) {
        return mClocksList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Clock clock = mClocksList.get(position);
        ViewHolder viewHolder = null;
        // A recycled view already carries its ViewHolder in its tag, so the views are looked up
        // only once per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.activity_clock_talent_main_clocks_list_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        // Reading the holder back from the tag covers both the new and the recycled path.
        viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.setResourceValue(clock, position);

        return convertView;
    }

    /**
     * The sticky list asks for a header by row position, and rows that share a getHeaderId value
     * share that header.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        Clock clock = mClocksList.get(position);
        HeaderViewHolder commonHeaderViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.activity_clock_talent_main_clocks_list_header,
                    parent, false);
            commonHeaderViewHolder = new HeaderViewHolder(convertView);

            convertView.setTag(commonHeaderViewHolder);
        }

        commonHeaderViewHolder = (HeaderViewHolder) convertView.getTag();

        commonHeaderViewHolder.setResourceValue(clock, position);

        return convertView;
    }

    /**
     * Caches a header's child views and binds the date fields of the clock at the given position.
     */
    class HeaderViewHolder {
        private TextView mDayView, mDateView, mDayFlagView, mChinaDateView,
                mWeekView;
        private TextView mTopMaskLayer;
        private Button mButton;

        public HeaderViewHolder(View convertView) {
            mDayView = (TextView) convertView
                    .findViewById(R.id.main_list_header_day);
            mDateView = (TextView) convertView
                    .findViewById(R.id.main_list_header_date);
            mDayFlagView = (TextView) convertView
                    .findViewById(R.id.main_list_header_date_flag);
            mChinaDateView = (TextView) convertView
                    .findViewById(R.id.main_list_header_china_date);
            mWeekView = (TextView) convertView
                    .findViewById(R.id.main_list_header_week);
            mTopMaskLayer = (TextView) convertView
                    .findViewById(R.id.main_list_header_top_layer_gray_mask_layer);
            
            // If the font cannot be loaded, the exception is swallowed and the day text keeps its
            // default typeface.
            try {
                mDayView.setTypeface(Typefaces.get(mContext,
                        "fonts/HelveticaNeueLTPro-Roman.otf"));
            } catch (Exception e) {
            }

            mButton = (Button) convertView.findViewById(R.id.btn_open_c);
        }

        /**
         * A new click listener is attached on every bind so that a recycled header reports the
         * position it is currently bound for, not a stale one.
         */
        public void setResourceValue(Clock clock, final int position) {
            if (mIsDisplayMaskLayer) {
                mTopMaskLayer.setVisibility(View.VISIBLE);
            } else {
                mTopMaskLayer.setVisibility(View.GONE);
            }

            ClockDateTime displayTime = clock.getClockAlertTime();
            // The day-span text from ClockTimeUtils goes into the flag view, and the clock's own
            // Chinese display date goes into a separate view.
            String today = ClockTimeUtils.getDaySpanString(displayTime);
            String chineseDay = clock.getChineseDisplayDate();

            mDayFlagView.setText(today);
            mDayView.setText(displayTime.getLocalDayStr());
            mWeekView.setText(displayTime.getLocalWeekXingQiStr());
            mChinaDateView.setText(chineseDay);
            mDateView.setText(displayTime.getLocalMonthYearString());

            int res = mDisplayCloseCalendar ? R.drawable.btn_close_calendar
                    : R.drawable.btn_open_calendar;
            mButton.setBackgroundResource(res);
            // The click does nothing until a listener has been set through
            // setOnCalendarButtonClickListener.
            mButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnCalendarButtonClickListener != null) {
                        mOnCalendarButtonClickListener.OnClick(v, position);
                    }

                }
            });
        }
    }

    /**
     * Caches a row's child views and binds one clock's time, text, colors and switch.
     */
    class ViewHolder {
        private TextView mAlertHourView, mAlertMinView, mClockTitleView,
                mClockNoteView;
        private ImageView mColonImageView, mIsNewAddedClockImageView;
        private View mConvertView;
        private CheckBox mCheckBox;

        private TextView mTopMaskLayer;

        public ViewHolder(View convertView) {
            mConvertView = convertView;

            mAlertHourView = (TextView) mConvertView
                    .findViewById(R.id.main_list_item_hour);
            mAlertMinView = (TextView) mConvertView
                    .findViewById(R.id.main_list_item_min);
            try {
                mAlertHourView.setTypeface(Typefaces.get(mContext,
                        "fonts/HelveticaNeueLTPro-Bd.otf"));
                mAlertMinView.setTypeface(Typefaces.get(mContext,
                        "fonts/HelveticaNeueLTPro-Th.otf"));
            } catch (Exception e) {
            }

            mClockTitleView = (TextView) mConvertView
                    .findViewById(R.id.main_list_item_title);
            mClockNoteView = (TextView) mConvertView
                    .findViewById(R.id.main_list_item_note);

            mCheckBox = (CheckBox) mConvertView
                    .findViewById(R.id.main_list_item_switch);

            mColonImageView = (ImageView) mConvertView
                    .findViewById(R.id.colon);

            mTopMaskLayer = (TextView) mConvertView
                    .findViewById(R.id.main_list_item_top_layer_gray_mask_layer);

            mIsNewAddedClockImageView = (ImageView) convertView.findViewById(R.id.main_list_item_is_new_added_clock);

        }

        /**
         * The order of steps matters: the note text is chosen first, then the color tier, then a
         * past-alert override that can replace those colors.
         */
        public void setResourceValue(final Clock clock, int position) {
            if (mIsDisplayMaskLayer) {
                mTopMaskLayer.setVisibility(View.VISIBLE);
            } else {
                mTopMaskLayer.setVisibility(View.GONE);
            }

            ClockDateTime curClockTime = clock.getClockAlertTime();

            int hour = curClockTime.getLocalHour();
            String hourString = Integer.toString(hour);
            // Pads to two digits, so hour 7 gives "07" while 12 stays "12"; minutes are padded the
            // same way.
            if (hour < 10) {
                hourString = "0" + hourString;
            }
            mAlertHourView.setText(hourString);
            int minutes = curClockTime.getLocalMinute();
            String minutesString = Integer.toString(minutes);
            if (minutes < 10) {
                minutesString = "0" + minutesString;
            }

            mAlertMinView.setText(minutesString);

            mClockTitleView.setText(clock.getClockName());

            // A countdown is shown for enabled type-1 clocks, or for the clock whose ID string
            // matches mNextClock. Otherwise the note is shown unless it is empty or a URL. An
            // unread rest notification is set afterwards, so it replaces the note when both exist.
            boolean isClockNoteDisplay = false;
            // 倒计时
            if ((clock.getClockType() == 1 && clock
                    .isEnabled())
                    || (clock.isEnabled()
                            && mNextClock != null
                            && mNextClock.getClockIdStr().equals(
                                    clock.getClockIdStr()) && !(clock instanceof HistoryClock))) { // 循环闹钟只有最小的那个在倒计时
                SpannableString countdownNote = ClockTimeUtils
                        .getTimeSpanString(curClockTime);
                mClockNoteView.setText(countdownNote);
                isClockNoteDisplay = true;
            } else {
                // note
                if (!StrUtils.isEmpty(clock.getClockNote())
                        && !clock.isClockNoteURL()) {
                    isClockNoteDisplay = true;
                    mClockNoteView.setText(clock.getClockNote());
                }

                // 假期休息通知
                if (!clock.getRestReaded()
                        && !StrUtils.isEmpty(clock.getRestNotification())) {
                    isClockNoteDisplay = true;
                    mClockNoteView.setText(clock.getRestNotification());
                }
            }

            // When the note is visible, the title moves to the bottom of its area to make room;
            // otherwise it is centered vertically.
            if (isClockNoteDisplay) {
                mClockNoteView.setVisibility(View.VISIBLE);
                mClockTitleView.setGravity(Gravity.BOTTOM);
            } else {
                mClockNoteView.setVisibility(View.GONE);
                mClockTitleView.setGravity(Gravity.CENTER_VERTICAL);
            }

            // There are three color tiers: the next clock gets yellow time and an orange colon,
            // other enabled clocks get dark gray, and disabled clocks get the gray-to-white state
            // list.
            if (clock.isEnabled()
                    && mNextClock != null
                    && mNextClock.getClockIdStr().equals(clock.getClockIdStr())) {
                mAlertHourView.setTextColor(mContext.getResources().getColor(
                        R.color.yellow_new_design));
                mAlertMinView.setTextColor(mContext.getResources().getColor(
                        R.color.yellow_new_design));
                mColonImageView.setImageResource(R.drawable.colon_orange);
                mClockTitleView.setTextColor(mContext.getResources().getColor(
                        R.color.gray_deep_new_design));
                mClockNoteView.setTextColor(mContext.getResources().getColor(
                        R.color.gray_deep_new_design));
            } else if (clock.isEnabled()) {
                mAlertHourView.setTextColor(mContext.getResources().getColor(
                        R.color.gray_deep_new_design));
                mAlertMinView.setTextColor(mContext.getResources().getColor(
                        R.color.gray_deep_new_design));
                mColonImageView.setImageResource(R.drawable.colon_darkgray);
                mClockTitleView.setTextColor(mContext.getResources().getColor(
                        R.color.gray_deep_new_design));
                mClockNoteView.setTextColor(mContext.getResources().getColor(
                        R.color.gray_deep_new_design));
            } else {
                final Resources resource = mContext.getResources();
                mColonImageView.setImageResource(R.drawable.colon_gray);

                ColorStateList csl = null;
                csl = resource
                        .getColorStateList(R.color.common_text_color_gray_to_white);
                if (csl != null) {
                    mAlertHourView.setTextColor(csl);
                    mAlertMinView.setTextColor(csl);
                    mClockTitleView.setTextColor(csl);
                    mClockNoteView.setTextColor(csl);
                }
            }

            // Alerts earlier than the snapshot get no switch, so only current or future clocks can
            // be toggled from the list.
            mCheckBox
                    .setVisibility(clock.getClockAlertTime()
                            .getUTCTimeInMillis() < mNowTime ? View.GONE
                            : View.VISIBLE);

            // This block must follow the tier block, because it repaints past or passed clocks
            // gray whatever their enabled state, including the highlighted next clock.
            if (clock.getClockAlertTime().getUTCTimeInMillis() < mNowTime
                    || clock.isPassed()) {
                mColonImageView.setImageResource(R.drawable.colon_gray);
                ColorStateList csl = null;
                csl = mContext
                        .getResources()
                        .getColorStateList(
                                R.color.common_text_color_gray_to_white);
                if (csl != null) {
                    mAlertHourView.setTextColor(csl);
                    mAlertMinView.setTextColor(csl);
                    mClockTitleView.setTextColor(csl);
                    mClockNoteView.setTextColor(csl);
                }
            }

            // The checked state is set before the listener is attached, and setChecked does not
            // fire an OnClickListener, so binding does not toggle the clock.
            mCheckBox.setChecked(clock.isEnabled());
            mCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When the click arrives, the CheckBox has already flipped, so its new state
                    // is written to the clock before ClocksManager enables or disables it. The
                    // next clock is then recomputed and the list redrawn so the highlight can
                    // move.
                    clock.setClockEnabled(mCheckBox.isChecked());
                    if (clock.isEnabled()) {
                        ClocksManager.getInstance().enableClock(
                                ZalveDorApp.getContext(), clock);
                    } else {
                        ClocksManager.getInstance().disableClock(
                                ZalveDorApp.getContext(), clock);
                    }
                    refreshNextClock();
                    notifyDataSetChanged();
                }
            });

            // 是否为新加的
            if (clock.isNewAdded()) {
                mIsNewAddedClockImageView.setVisibility(View.VISIBLE);
            } else {
                mIsNewAddedClockImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Encodes the local date as year*10000 + month*100 + day. For example, year Y, month 3 and day
     * 7 give Y*10000 + 307, so every clock on the same day gets the same header ID.
     */
    @Override
    public long getHeaderId(int index) {
        Clock clock = mClocksList.get(index);
        ClockDateTime clockTime = clock.getClockAlertTime();
        return clockTime.getLocalYear() * 10000
                + clockTime.getLocalMonth() * 100 + clockTime.getLocalDay();
    }

}
