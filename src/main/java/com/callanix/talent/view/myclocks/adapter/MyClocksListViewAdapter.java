/*
 * Binds MyClocksGroupItem entries to rows of a clock group list that can be dragged to reorder. In
 * normal mode each row shows the group name and an on/off switch that enables or disables the
 * clocks in that group. In edit mode, set by changeEditMode, the switch is hidden and a delete
 * button and a move icon appear. Deleting asks for confirmation, then removes the group's clocks,
 * its database record and its row, and notifies the OnDeleteListener. While dragging, the list
 * view reports the dragged position through movingItem, move reorders the backing list, and
 * getView hides the row at the reported position.
 */
package com.callanix.talent.view.myclocks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.database.ClockGroupDbUtils;
import com.callanix.talent.view.control.CommonDialogConfirm;
import com.callanix.talent.view.control.CommonDragItemListView;
import com.callanix.talent.view.control.CommonOffOnButton;
import com.callanix.talent.view.main.MainScreenUIHandler;
import com.zalvedor.R;

import java.util.List;

/**
 * This is the My Clocks clock groups list adapter.
 */
public class MyClocksListViewAdapter extends BaseAdapter implements CommonDragItemListView.DragItemPositionListener {

    public final static int CONFIRM_DELETE_DIALOG = 0x03000011;

    private LayoutInflater mInflater;
    private Context mContext;
    private List<MyClocksGroupItem> mClockGroupsList;
    /**
     * Read by every ViewHolder bind, so a change only shows after the redraw that changeEditMode
     * requests.
     */
    private boolean mIsEditMode = false;
    /**
     * Optional. A null listener is simply skipped after a delete.
     */
    private OnDeleteListener mListener;

    /**
     * The value -99 means no drag position has been reported, and getView changes row visibility
     * only after movingItem sets another value.
     */
    private int mMovingItemPosition = -99;

    public MyClocksListViewAdapter(Context context, final List<MyClocksGroupItem> name) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mClockGroupsList = name;
    }

    public void setOnClockDeleteListener(OnDeleteListener listener) {
        mListener = listener;
    }

    public void changeEditMode(boolean isEdit) {
        mIsEditMode = isEdit;
        this.notifyDataSetChanged();
    }

    /**
     * Removes first and then inserts, so toPosition counts in the list after removal. For [A, B,
     * C], move(2, 0) takes C out, leaving [A, B], and inserts it at 0, giving [C, A, B].
     */
    public void move(int fromPositon, int toPosition) {
        MyClocksGroupItem item = mClockGroupsList.remove(fromPositon);
        mClockGroupsList.add(toPosition, item);
        notifyDataSetChanged();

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
        if (view == null) {
            view = mInflater.inflate(R.layout.activity_my_clocks_group_listview_item_view, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Binding runs for every row, new or recycled, before the visibility check below.
        MyClocksGroupItem myClocksGroupItem = mClockGroupsList
                .get(i);
        holder.setResourceValue(myClocksGroupItem);
        // Only clock-type rows (type 0) take part in hiding. Other types keep whatever visibility
        // their view last had.
        if (myClocksGroupItem.getItemType() == MyClocksGroupItem.CLOCK_ITEM_TYPE_CLOCK) {
            if (mMovingItemPosition != -99) {
                // Any other negative position is clamped to 0 and stored back, so movingItem(-1)
                // keeps the first row hidden until a new position is reported.
                if (mMovingItemPosition < 0) {
                    mMovingItemPosition = 0;
                }
                // The row at the dragged position is hidden and leaves a gap. Every other clock
                // row is made visible again, which also restores a recycled row that was hidden
                // for an earlier position.
                if (mMovingItemPosition == i) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
        return view;
    }

    /**
     * Keeps the caller's list reference, so move and delete then change that list in place.
     */
    public void setClockList(List<MyClocksGroupItem> groupsList) {
        this.mClockGroupsList = groupsList;
        this.notifyDataSetChanged();
    }

    @Override
    public void movingItem(int item) {
        mMovingItemPosition = item;
    }

    public interface OnDeleteListener {
        public void onDeleted();
    }

    private class ViewHolder {
        private Button mDeleteButton;
        private ImageView mMoveImageView;
        private TextView mGroupNameTextView;
        private CommonOffOnButton mClockEnableButton;

        public ViewHolder(View view) {
            mDeleteButton = (Button) view
                    .findViewById(R.id.activity_my_clocks_group_item_left_button);
            mMoveImageView = (ImageView) view
                    .findViewById(R.id.activity_my_clocks_group_item_move_icon);
            mClockEnableButton = (CommonOffOnButton) view
                    .findViewById(R.id.activity_my_clocks_enbale_button);
            mGroupNameTextView = (TextView) view
                    .findViewById(R.id.activity_my_clocks_group_item_group_name);
        }

        public void setResourceValue(final MyClocksGroupItem myClocksGroupItem) {
            // Edit mode swaps the switch for the delete button and the move icon. The button is
            // made non-focusable so that the row can still receive list item clicks.
            if (mIsEditMode) {
                mDeleteButton.setVisibility(View.VISIBLE);
                mDeleteButton.setFocusable(false);
                mMoveImageView.setVisibility(View.VISIBLE);
                mClockEnableButton.setVisibility(View.GONE);
                // The handler captures this bind's item, so a recycled row deletes the group it
                // shows now.
                mDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialogConfirm mDialog = new CommonDialogConfirm(mContext,
                                CONFIRM_DELETE_DIALOG,
                                mContext.getString(R.string.my_clocks_activity_confirm_delete_title),
                                mContext.getString(R.string
                                        .my_clocks_activity_confirm_delete_clock_group_content),
                                mContext.getString(R.string.common_button_cancel),
                                mContext.getString(R.string.common_button_ok),
                                false);

                        // The OK button performs the delete. It removes each clock with the
                        // group's name through ClocksManager, then the group record, then the row.
                        // The row is removed by object rather than by position, so positions
                        // shifted by a drag do not matter.
                        mDialog.setRightButtonClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                List<Clock> clockList = ClocksManager.getInstance()
                                        .getClockByClockGroupName(myClocksGroupItem
                                                .getClockGroup().getGroupName());

                                // Delete all clocks which clock group is deleted.
                                for (Clock clock : clockList) {
                                    ClocksManager.getInstance().deleteClock(mContext, clock);
                                }

                                // Delete the clock group in DB also.
                                ClockGroupDbUtils.getInstance(mContext).deleteGroupByGroupName
                                        (myClocksGroupItem.getClockGroup().getGroupName());

                                //Delete the group from the UI.
                                mClockGroupsList.remove(myClocksGroupItem);

                                // The listener is called before the redraw, when the row has
                                // already been taken out of the list.
                                if (null != mListener) {
                                    mListener.onDeleted();
                                }

                                notifyDataSetChanged();
                                MainScreenUIHandler.getInstance().refreshMainScreenClocksList();
                            }
                        });
                        mDialog.setLeftButtonClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Do nothing now.
                            }
                        });
                        mDialog.show();
                    }
                });
            } else {
                mDeleteButton.setVisibility(View.GONE);
                mMoveImageView.setVisibility(View.GONE);
                mClockEnableButton.setVisibility(View.VISIBLE);
                // The group switch acts on every clock returned for this row's group name.
                mClockEnableButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 1. Get all clocks by group name.
                        List<Clock> clockList = ClocksManager.getInstance()
                                .getClockByClockGroupName(myClocksGroupItem
                                        .getClockGroup().getGroupName());
                        // For a null or empty group the click does nothing, and both counts and
                        // clocks stay as they were.
                        if (clockList != null && clockList.size() > 0) {
                            if (mClockEnableButton.isCurrentStatusOn()) {
                                // Counts are set from the full list, passed clocks included, and
                                // decide the switch state at the next bind. For a group of 3
                                // clocks with 1 passed, switching on gives opened 3 and stopped 0,
                                // while only the 2 unpassed clocks can be enabled.
                                myClocksGroupItem.setOpenedClocks(clockList.size());
                                myClocksGroupItem.setStoppedClocks(0);
                            } else {
                                myClocksGroupItem.setOpenedClocks(0);
                                myClocksGroupItem.setStoppedClocks(clockList.size());
                            }

                            for (Clock clock : clockList) {
                                // If it's a passed clock, we will not enable it or disable it.
                                if (!clock.isPassed()) {
                                    // 2. enable or disable all clocks.
                                    if (mClockEnableButton.isCurrentStatusOn()) {
                                        // Only clocks whose flag differs from the switch are
                                        // changed, so a clock already in the wanted state gets no
                                        // call.
                                        if (!clock.isEnabled()) {
                                            ClocksManager.getInstance().enableClock(mContext,
                                                    clock);
                                        }
                                    } else {
                                        if (clock.isEnabled()) {
                                            ClocksManager.getInstance().disableClock(mContext,
                                                    clock);
                                        }
                                    }
                                }
                            }
                            MainScreenUIHandler.getInstance().refreshMainScreenClocksList();
                        }
                    }
                });
            }

            // The switch state comes from the item's opened count, not from the clocks' own flags.
            if (myClocksGroupItem.getOpenedClocks() > 0) {
                mClockEnableButton.setCurrentStatusOn(true);
            } else {
                mClockEnableButton.setCurrentStatusOn(false);
            }

            // Group names always use one fixed colour, whatever the state of their clocks.
            mGroupNameTextView.setText(myClocksGroupItem.getClockGroup().getGroupName());
            mGroupNameTextView.setTextColor(ZalveDorApp.getColorByResId
                    (R.color.gray_deep_new_design));
        }
    }
}
