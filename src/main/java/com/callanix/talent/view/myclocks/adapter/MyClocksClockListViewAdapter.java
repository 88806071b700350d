/*
 * Binds a list of Clock entries to rows that show the alert hour and minute in separate fonts, the
 * clock name and an on/off switch. getView inflates a row once, caches its child views in a
 * ViewHolder stored as the view's tag, and rebinds that holder to the clock at each position. Each
 * bind also installs a new click listener on the switch, which enables or disables that one clock
 * through ClocksManager and recolours the row at once without a redraw. setClockList swaps the
 * backing list and redraws.
 */
package com.callanix.talent.view.myclocks.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.utils.Typefaces;
import com.callanix.talent.view.control.CommonOffOnButton;
import com.zalvedor.R;

import java.util.List;

/**
 * This is the My Clocks clocks list adapter.
 *
 */
public class MyClocksClockListViewAdapter extends BaseAdapter {

    public final static int CONFIRM_DELETE_DIALOG = 0x04000011;

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Backing list. It may be null, in which case getCount reports zero rows and getView is never
     * asked for a position.
     */
    private List<Clock> mClockGroupsList;

    public MyClocksClockListViewAdapter(Context context, final List<Clock> name) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mClockGroupsList = name;
    }

    /**
     * Only asks the list to redraw. Rows in this adapter have no edit-mode layout, so the flag
     * changes nothing in what is drawn.
     */
    public void changeEditMode(boolean isEdit) {
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (null == mClockGroupsList) ? 0 : mClockGroupsList.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row already carries the ViewHolder built when it was first inflated, so
        // findViewById runs once per row view, not once per bind.
        if (view == null) {
            view = mInflater.inflate(
                    R.layout.activity_my_clocks_group_clock_listview_item_view, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Binding runs on every call, for new and recycled rows alike, so a reused row keeps
        // nothing from the clock it showed before.
        holder.setResourceValue(mClockGroupsList.get(i));
        return view;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show up at the
     * next redraw.
     */
    public void setClockList(List<Clock> groupsList) {
        this.mClockGroupsList = groupsList;
        this.notifyDataSetChanged();
    }

    public interface ClockDeleteListener {
        public void onDeleted();
    }


    /**
     * Caches the child views of one row so that each bind only has to set values.
     */
    private class ViewHolder {
        private TextView mClockTimeHourView;
        private TextView mClockTimeMinuteView;
        private TextView mClockHourMinuteDivideView;
        private TextView mGroupNameTextView;
        private CommonOffOnButton mClockEnableButton;

        public ViewHolder(View view) {
            mClockTimeHourView = (TextView) view
                    .findViewById(R.id.activity_my_clocks_group_item_clock_time_hour_textview);
            mClockTimeMinuteView = (TextView) view
                    .findViewById(R.id.activity_my_clocks_group_item_clock_time_minute_textview);
            // Font loading failures are swallowed, which leaves the two time fields in the
            // layout's default typeface.
            try {
                mClockTimeHourView.setTypeface(Typefaces.get(mContext,
                        "fonts/HelveticaNeueLTPro-Bd.otf"));
                mClockTimeMinuteView.setTypeface(Typefaces.get(mContext,
                        "fonts/HelveticaNeueLTPro-Th.otf"));
            } catch (Exception e) {
                // Nothing to do for exception.
            }

            // The divider between hour and minute gets no text here, only the same colour as the
            // time fields.
            mClockHourMinuteDivideView = (TextView) view
                    .findViewById(R.id.activity_my_clocks_group_item_clock_time_hour_minute_divide_textview);

            mClockEnableButton = (CommonOffOnButton) view
                    .findViewById(R.id.activity_my_clocks_enbale_button);

            mGroupNameTextView = (TextView) view
                    .findViewById(R.id.activity_my_clocks_group_item_group_name);


        }

        public void setResourceValue(final Clock clock) {
            mClockEnableButton.setVisibility(View.VISIBLE);
            // A new listener replaces the old one on each bind, so a recycled row acts only on the
            // clock it shows now, which is captured through the final parameter.
            mClockEnableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the switch state at click time and changes the clock only when its
                    // stored flag differs from it. For example, if the switch is on and the clock
                    // is already enabled, nothing is called or recoloured.
                    if (mClockEnableButton.isCurrentStatusOn()) {
                        if (!clock.isEnabled()) {
                            ClocksManager.getInstance().enableClock(mContext, clock);
                            // Recolours in place instead of redrawing the list, using the same
                            // enabled colour the bind below applies.
                            mClockTimeHourView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
                            mClockTimeMinuteView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
                            mGroupNameTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
                            mClockHourMinuteDivideView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
                        }
                    } else {
                        if (clock.isEnabled()) {
                            ClocksManager.getInstance().disableClock(mContext, clock);
                            // Disabled rows use a colour state list, so their text colour can
                            // follow the view's state. If the resource yields null, the colours
                            // are left as they were.
                            ColorStateList colorStateList = ZalveDorApp.getContext().getResources()
                                    .getColorStateList(R.color.common_text_color_gray_to_white);
                            if (null != colorStateList) {
                                mClockTimeHourView.setTextColor(colorStateList);
                                mClockTimeMinuteView.setTextColor(colorStateList);
                                mGroupNameTextView.setTextColor(colorStateList);
                                mClockHourMinuteDivideView.setTextColor(colorStateList);
                            }
                        }
                    }
                }
            });

            // The switch mirrors the clock's stored flag on every bind, which clears any switch
            // state left over from the row's previous clock.
            if (clock.isEnabled()) {
                mClockEnableButton.setCurrentStatusOn(true);
            } else {
                mClockEnableButton.setCurrentStatusOn(false);
            }

            mGroupNameTextView.setText(clock.getClockName());
            mClockTimeHourView.setText(clock.getClockAlertTime().getLocalHourStr());
            mClockTimeMinuteView.setText(clock.getClockAlertTime().getLocalMinuteStr());

            // Uses the same two colour schemes as the click handler, chosen by the stored flag, so
            // a redraw after a click shows the colours that the click set.
            if (clock.isEnabled()) {
                mClockTimeHourView.setTextColor(ZalveDorApp.getColorByResId
                        (R.color.gray_deep_new_design));
                mClockTimeMinuteView.setTextColor(ZalveDorApp.getColorByResId
                        (R.color.gray_deep_new_design));
                mGroupNameTextView.setTextColor(ZalveDorApp.getColorByResId
                        (R.color.gray_deep_new_design));
                mClockHourMinuteDivideView.setTextColor(ZalveDorApp.getColorByResId
                        (R.color.gray_deep_new_design));
            } else {
                ColorStateList colorStateList = ZalveDorApp.getContext().getResources()
                        .getColorStateList(R.color.common_text_color_gray_to_white);
                if (null != colorStateList) {
                    mClockTimeHourView.setTextColor(colorStateList);
                    mClockTimeMinuteView.setTextColor(colorStateList);
                    mGroupNameTextView.setTextColor(colorStateList);
                    mClockHourMinuteDivideView.setTextColor(colorStateList);
                }
            }
        }
    }
}
