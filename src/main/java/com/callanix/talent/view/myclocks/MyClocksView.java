/*
 * Shows the signed-in user's profile header, a draggable list of clock groups and a settings
 * footer, all inside one list view. Construction inflates the layout, reads the user from
 * LoginSession once, builds the header and footer (which also finds the list), and then attaches
 * the adapter; that order is required. onResume rebuilds the group rows from the database into a
 * temporary buffer on the background step, then copies them into the list the adapter holds on the
 * main step. The header edit button toggles edit mode and saves row order as group weights; back
 * in edit mode discards unsaved changes by reloading from the database.
 */
package com.callanix.talent.view.myclocks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.LoginSession;
import com.callanix.talent.clock.ThreadDispatcher;
import com.callanix.talent.clock.entity.ClockGroup;
import com.callanix.talent.clock.entity.User;
import com.callanix.talent.common.database.ClockGroupDbUtils;
import com.callanix.talent.common.database.CurrentCityDbUtils;
import com.callanix.talent.common.entity.CityInfo;
import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.common.utils.ImageUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.service.NotificationUtils;
import com.callanix.talent.view.control.CommonDialogInput;
import com.callanix.talent.view.control.CommonDragItemListView;
import com.callanix.talent.view.control.CommonOffOnButton;
import com.callanix.talent.view.floatview.FloatViewMonitorManager;
import com.callanix.talent.view.floatview.FloatWindowService;
import com.callanix.talent.view.main.SelectCityActivity;
import com.callanix.talent.view.myclocks.adapter.MyClocksGroupItem;
import com.callanix.talent.view.myclocks.adapter.MyClocksListViewAdapter;
import com.callanix.talent.view.settings.SettingAboutActivity;
import com.callanix.talent.view.settings.SettingBindingListActivity;
import com.callanix.talent.view.settings.SettingHelpActivity;
import com.callanix.talent.view.settings.SettingTermsOfUseActivity;
import com.zalvedor.R;
import com.umeng.fb.UMFeedbackService;

import java.util.ArrayList;
import java.util.List;

/**
 * The hosting screen drives this view through onResume, isNeedBack with onBackPressed, and
 * refreshUnderLayerAfterOpen; nothing here reloads groups unless one of those is called or a
 * dialog edits a row.
 */
public class MyClocksView extends LinearLayout
{

    private Context mContext;

    private View mParentLayout;

    private TextView mUserNameTextView;

    private TextView mEnabledTimesTextView;

    private ImageView mUserHeaderImageView;

    private TextView mSelectCityTextView;

    private TextView mRankTextView;

    private LinearLayout mSelectCityLayout;

    private TextView mLevelTextView;

    private TextView mLevelUpTimesTextView;

    private ImageView mClocksEditImageView;

    private LinearLayout mHeaderLayout;

    private LinearLayout mFooterLayout;

    private CommonDragItemListView mGroupsListView;

    private LinearLayout mFooterBingdingLayout;

    private LinearLayout mFooterHelpLayout;

    private LinearLayout mFooterFeedbackLayout;

    private LinearLayout mFooterAboutLayout;

    private CommonOffOnButton mFooterNotificationOnOffButton;

    private CommonOffOnButton mFooterFloatViewOnOffButton;

    private LinearLayout mFooterTermsOfUseLayout;

    /**
     * The same instance is handed to the adapter in initClocksListView, so every update here is an
     * in-place clear, addAll or add followed by notifyDataSetChanged rather than a new assignment.
     */
    private List<MyClocksGroupItem> mGourpsList = new ArrayList<MyClocksGroupItem>();

    /**
     * Buffer filled by preparedGroupList and then copied into mGourpsList, so rows are built off
     * the main thread while the adapter's list is only changed in the main-thread step.
     */
    private List<MyClocksGroupItem> mTempGourpsList = new ArrayList<MyClocksGroupItem>();

    /**
     * True while rows show edit controls; row taps then rename instead of opening a group, and
     * back is consumed by this view.
     */
    private boolean mIsEditMode;

    private MyClocksListViewAdapter mMyClocksListViewAdapter;

    /**
     * Read once in initView; refreshUserInfo later reads every field from this same instance.
     */
    private User mUser;

    /**
     * True only while the header background is a bitmap decoded in setHeaderImage, which tells
     * setHeaderImage whether the old bitmap may be recycled.
     */
    private boolean mIsCustomHeaderImage;

    public MyClocksView(Context context)
    {
        super(context);
        mContext = context;
        initView();
    }

    public MyClocksView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        initView();
    }

    protected void initView()
    {
        if (mParentLayout == null)
        {
            // Inflating with this as root attaches the layout directly under this LinearLayout,
            // and the returned view is used to find the list.
            mParentLayout = LayoutInflater.from(mContext).inflate(R.layout.activity_my_clocks, this);
        }

        mIsEditMode = false;
        // initUserInfo must run before initClocksListView: it looks up mGroupsListView and adds
        // the header and footer, and the adapter step would otherwise use a null list.
        mUser = LoginSession.getInstance().getUserInfo();
        initUserInfo();
        initClocksListView();
    }

    public void onResume()
    {
        // Group rows are built by preparedGroupList in the BackgroundWork part; the MainThreadWork
        // part then swaps them in and refreshes the header counts.
        new ThreadDispatcher().run(new ThreadDispatcher.BackgroundWork() {
            @Override
            public void run()
            {
                preparedGroupList();
            }
        }, new ThreadDispatcher.MainThreadWork() {
            @Override
            public void run()
            {
                // Copying into the existing list keeps the adapter's reference valid; replacing
                // the field would leave the adapter showing the old rows.
                mGourpsList.clear();
                mGourpsList.addAll(mTempGourpsList);
                mMyClocksListViewAdapter.notifyDataSetChanged();
                refreshUserInfo();
            }
        });

        // The city label is re-read on every resume, not only at construction, so a city chosen
        // through the footer's city screen shows on return.
        CityInfo cityInfo = CurrentCityDbUtils.getInstance(mContext).getCityInfo();
        if (cityInfo != null)
        {
            mSelectCityTextView.setText(ZalveDorApp.getStringByResId(R.string.setting_select_city, cityInfo.getCityName()));
        }
        else 
        {
            // With no stored city the label falls back to this fixed default city name.
            mSelectCityTextView.setText(ZalveDorApp.getStringByResId(R.string.setting_select_city, "北京"));
        }
    }

    /**
     * Lets the host ask whether back should be handled here; true only in edit mode, so outside it
     * back goes to the host.
     */
    public boolean isNeedBack()
    {
        return mIsEditMode;
    }

    public void onBackPressed()
    {
        if (isNeedBack())
        {
            changeEditMode(!mIsEditMode);
            // Leaving edit mode through back reloads groups from the database, so unsaved drag
            // order and deletions shown in the list are replaced by stored data; the adapter is
            // then notified.
            initGroupList();
            mMyClocksListViewAdapter.notifyDataSetChanged();
        }
    }

    private void initClocksListView()
    {
        // Rows shown are exactly mGourpsList; the delete listener lets the view leave edit mode
        // once the last group is removed.
        mMyClocksListViewAdapter = new MyClocksListViewAdapter(mContext, mGourpsList);
        mMyClocksListViewAdapter.setOnClockDeleteListener(mClockDeleteListener);
        mGroupsListView.setAdapter(mMyClocksListViewAdapter);
        // The adapter also receives drag position callbacks, and move reorders its rows when the
        // drag listener below accepts both ends.
        mGroupsListView.setDragItemPositionListener(mMyClocksListViewAdapter);
        mGroupsListView.setDragViewRID(R.id.activity_my_clocks_group_item_move_icon);
        mGroupsListView.setDragListener(new CommonDragItemListView.DragListener() {

            @Override
            public void drag(int from, int to)
            {
                // Both ends must fall inside the group rows as checked by isListViewItem, so a
                // drag onto the header or footer moves nothing.
                if (isListViewItem(from) && isListViewItem(to))
                {
                    mMyClocksListViewAdapter.move(from, to);
                }
            }
        });
        mGroupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                ClockEventManager.getInstatnce().EventMyClocksClickOneGroup();
                Log.v("MyClocksView", "position: " + position);
                // Position 0 is the header and position size+1 the footer, so position - 1 indexes
                // the groups; with 3 groups only positions 1 to 3 act, mapping to indexes 0 to 2.
                if (!mIsEditMode && position > 0 && position <= mGourpsList.size())
                {
                    MyClocksGroupItem item = mGourpsList.get(position - 1);
                    Intent intent = new Intent(mContext, MyClocksClockListActivity.class);
                    intent.putExtra("com.callanix.talent.view.myclocks.MyClocksClockListActivity.group.name",
                            item.getClockGroup().getGroupName());
                    mContext.startActivity(intent);
                }
                else if (mIsEditMode && position > 0 && position <= mGourpsList.size())
                {
                    MyClocksGroupItem item = mGourpsList.get(position - 1);
                    // In edit mode a row tap opens the name dialog with an in-range index, which
                    // selects the rename branch rather than group creation.
                    showAddGroupNameDialog(item.getClockGroup().getGroupName(), position - 1);
                }
            }
        });
    }

    private void preparedGroupList()
    {
        // Reads the stored groups; each becomes one row whose enabled-clock count comes from
        // ClocksManager by group name.
        List<ClockGroup> groupList = ClockGroupDbUtils.getInstance(mContext).getGroupsList();
        if (mTempGourpsList == null)
        {
            mTempGourpsList = new ArrayList<MyClocksGroupItem>();
        }
        else
        {
            mTempGourpsList.clear();
        }

        for (ClockGroup group : groupList)
        {
            MyClocksGroupItem clockItem = new MyClocksGroupItem();
            clockItem.setClockGroup(group);
            // Every row built here gets item type 0.
            clockItem.setItemType(0);
            clockItem.setOpenedClocks(ClocksManager.getInstance().getClockEnableCountByClockGroupName(
                    group.getGroupName()));

            mTempGourpsList.add(clockItem);
        }
    }

    private void initGroupList()
    {
        // Runs preparedGroupList on the calling thread, unlike onResume, so the list is rebuilt
        // synchronously before the adapter is notified in onBackPressed.
        if (mGourpsList == null)
        {
            mGourpsList = new ArrayList<MyClocksGroupItem>();
        }
        else
        {
            mGourpsList.clear();
        }

        preparedGroupList();
        mGourpsList.addAll(mTempGourpsList);
    }

    private void updateGroupListOrder()
    {
        // Stores display order as weights, the top row getting the highest; with 3 rows index 0
        // gets 2, index 1 gets 1 and index 2 gets 0.
        for (int i = 0; i < mGourpsList.size(); i++)
        {
            ClockGroup clockGroup = mGourpsList.get(i).getClockGroup();

            int weight = mGourpsList.size() - 1 - i;
            // Only groups whose weight actually changed are written back, so an unchanged order
            // costs no database updates.
            if (clockGroup.getGroupWeight() != weight)
            {
                clockGroup.setGroupWeight(weight);
                ClockGroupDbUtils.getInstance(mContext).updateClockGoup(clockGroup);
            }
        }
    }

    private void initUserInfo()
    {
        // 标题
        mHeaderLayout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.activity_my_clocks_header, null);

        mUserHeaderImageView = (ImageView)mHeaderLayout.findViewById(R.id.my_clocks_activity_user_header_imageview);
        mUserNameTextView = (TextView)mHeaderLayout.findViewById(R.id.my_clocks_activity_user_name_textview);
        mEnabledTimesTextView = (TextView)mHeaderLayout.findViewById(R.id.my_clocks_activity_enabled_times_textview);
        mRankTextView = (TextView)mHeaderLayout.findViewById(R.id.my_clocks_activity_rank_textview);
        mLevelTextView = (TextView)mHeaderLayout.findViewById(R.id.my_clocks_activity_level_textview);
        mLevelUpTimesTextView = (TextView)mHeaderLayout.findViewById(R.id.my_clocks_activity_level_up_times_text_view);
        mClocksEditImageView = (ImageView)mHeaderLayout.findViewById(R.id.my_clocks_activity_clock_edit_imageview);

        // 尾页
        mFooterLayout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.activity_my_clocks_footer, null);
        mFooterBingdingLayout = (LinearLayout)mFooterLayout.findViewById(R.id.my_clocks_settings_bingding_layout);
        mFooterHelpLayout = (LinearLayout)mFooterLayout.findViewById(R.id.my_clocks_setting_help_layout);
        mFooterFeedbackLayout = (LinearLayout)mFooterLayout.findViewById(R.id.my_clocks_settings_feedback_layout);
        mFooterAboutLayout = (LinearLayout)mFooterLayout.findViewById(R.id.my_clocks_settings_about_layout);
        mFooterNotificationOnOffButton = (CommonOffOnButton)mFooterLayout
                .findViewById(R.id.my_clocks_settings_notification_on_off_button);
        mFooterFloatViewOnOffButton = (CommonOffOnButton)mFooterLayout
                .findViewById(R.id.my_clocks_settings_flotview_on_off_button);
        mFooterTermsOfUseLayout = (LinearLayout)mFooterLayout
                .findViewById(R.id.my_clocks_settings_terms_of_use_layout);
        mSelectCityLayout = (LinearLayout)mFooterLayout.findViewById(R.id.my_clocks_settings_select_city_layout);
        mSelectCityTextView = (TextView)mFooterLayout.findViewById(R.id.my_clocks_settings_select_city_textview);

        // 列表
        mGroupsListView = (CommonDragItemListView)mParentLayout.findViewById(R.id.my_clocks_activity_clocks_listview);
        // Added here, before initClocksListView sets the adapter; list views on older platform
        // versions reject headers and footers added after setAdapter.
        mGroupsListView.addHeaderView(mHeaderLayout);
        mGroupsListView.addFooterView(mFooterLayout);

        // Tapping the avatar opens the same account binding screen as the footer binding row,
        // without logging an event.
        mUserHeaderImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, SettingBindingListActivity.class);
                mContext.startActivity(intent);
            }
        });

        mClocksEditImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                ClockEventManager.getInstatnce().EventMyClocksClickEditGroupButton();
                changeEditMode(!mIsEditMode);

                // Order is saved each time the edit button is tapped, entering or leaving edit
                // mode, so it reflects the rows as they stand at that tap (after any drag).
                updateGroupListOrder();
            }
        });

        // First fill of the header from mUser; onResume fills it again after the group rows are
        // reloaded.
        refreshUserInfo();

        mFooterBingdingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                ClockEventManager.getInstatnce().EventMyClocksSettingsAccountBinding();
                Intent intent = new Intent(mContext, SettingBindingListActivity.class);
                mContext.startActivity(intent);
            }
        });

        mFooterHelpLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                ClockEventManager.getInstatnce().EventMyClocksSettingsHelper();
                Intent intent = new Intent(mContext, SettingHelpActivity.class);
                mContext.startActivity(intent);
            }
        });

        mFooterFeedbackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                ClockEventManager.getInstatnce().EventMyClocksSettingsSuggestion();
                UMFeedbackService.setGoBackButtonVisible();
                UMFeedbackService.openUmengFeedbackSDK(getContext());
            }
        });

        mFooterAboutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                ClockEventManager.getInstatnce().EventMyClocksSettingsAboutUS();
                Intent intent = new Intent(mContext, SettingAboutActivity.class);
                mContext.startActivity(intent);
            }
        });

        // The switch starts from the stored preference; the click handler below reads the
        // preference again rather than the switch state.
        boolean isOn = CommonSharePreference.isNotificationOn();
        if (isOn)
        {
            mFooterNotificationOnOffButton.setStatus(true);
        }
        else
        {
            mFooterNotificationOnOffButton.setStatus(false);
        }

        mFooterNotificationOnOffButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                ClockEventManager.getInstatnce().EventMyClocksSettingsEnableTitleBar();
                // Stores the inverse of the current value and then lets NotificationUtils apply
                // the stored setting.
                boolean isOn = CommonSharePreference.isNotificationOn();

                CommonSharePreference.saveNotificationOnOff(!isOn);

                // 通知是否开启
                NotificationUtils.onOffNotification();
            }
        });

        boolean isFloatViewShow = CommonSharePreference.isFloatViewOn();
        if (isFloatViewShow)
        {
            mFooterFloatViewOnOffButton.setStatus(true);
        }
        else
        {
            mFooterFloatViewOnOffButton.setStatus(false);
        }
        mFooterFloatViewOnOffButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // The value read before saving decides the action: if the float view was on it is
                // closed and the service stopped, and if it was off the service is started.
                boolean isFloatViewShow = CommonSharePreference.isFloatViewOn();
                CommonSharePreference.setFloatViewShowOnOff(!isFloatViewShow);

                if (isFloatViewShow)
                {
                    FloatViewMonitorManager.closeFloatView(mContext);
                    Intent intent = new Intent(ZalveDorApp.getContext(), FloatWindowService.class);
                    ZalveDorApp.getContext().stopService(intent);
                }
                else
                {
                    Intent intent = new Intent(ZalveDorApp.getContext(), FloatWindowService.class);
                    ZalveDorApp.getContext().startService(intent);
                }

                // Logged on every tap, whichever direction the switch went.
                ClockEventManager.getInstatnce().UmEvent("float_view_to_my_clocks_view_clock_settings_btn");
            }
        });

        mFooterTermsOfUseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                ClockEventManager.getInstatnce().EventMyClocksSettingsMustKnow();
                Intent intent = new Intent(mContext, SettingTermsOfUseActivity.class);
                mContext.startActivity(intent);
            }
        });

        CityInfo cityInfo = CurrentCityDbUtils.getInstance(mContext).getCityInfo();
        if (cityInfo != null)
        {
            mSelectCityTextView.setText(ZalveDorApp.getStringByResId(R.string.setting_select_city, cityInfo.getCityName()));
        }
        else 
        {
            mSelectCityTextView.setText(ZalveDorApp.getStringByResId(R.string.setting_select_city, "北京"));
        }
        
        mSelectCityLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                ClockEventManager.getInstatnce().EventMyClocksSettingsSelectCity();
                Intent intent = new Intent(mContext, SelectCityActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    private void changeEditMode(boolean isEditMode)
    {
        // Edit mode can only be entered with at least one group; on an empty list any request ends
        // with edit mode off and the plain edit icon.
        if (!mGourpsList.isEmpty())
        {
            mIsEditMode = isEditMode;

            if (mIsEditMode)
            {
                mClocksEditImageView.setImageResource(R.drawable.my_clocks_group_edit_save_button_bg);
            }
            else
            {
                mClocksEditImageView.setImageResource(R.drawable.my_clocks_group_edit_button_bg);
            }
        }
        else
        {
            mIsEditMode = false;
            mClocksEditImageView.setImageResource(R.drawable.my_clocks_group_edit_button_bg);
        }

        // The adapter is always told the resulting mode, even when the request was overridden.
        mMyClocksListViewAdapter.changeEditMode(mIsEditMode);
    }

    private void refreshUserInfo()
    {
        // Nick Name
        if (StrUtils.isEmpty(mUser.getNickName()))
        {
            mUserNameTextView.setText(getResources().getString(R.string.my_clocks_activityr_defualt_use_name));
        }
        else
        {
            mUserNameTextView.setText(mUser.getNickName());
        }

        mEnabledTimesTextView.setText(getResources().getString(R.string.my_clocks_activity_enabled_times,
                mUser.getClockEnableAmount()));
        mRankTextView
                .setText(getResources().getString(R.string.my_clocks_activity_rank, mUser.getRankingNumber()));
        mLevelTextView.setText(getResources().getString(R.string.my_clocks_activity_level, mUser.getLevel()));
        // At or above the level reported by ClockEventManager.getMaxLevel the level-up line is
        // hidden; below it, it shows the points still lacking for this user.
        if (mUser.getLevel() >= ClockEventManager.getInstatnce().getMaxLevel())
        {
            mLevelUpTimesTextView.setVisibility(View.GONE);
        }
        else
        {
            mLevelUpTimesTextView.setVisibility(View.VISIBLE);
            mLevelUpTimesTextView.setText(getResources().getString(R.string.my_clocks_activity_level_up_times,
                    ClockEventManager.getInstatnce().getUserLevelUpLackIntegral(mUser)));
        }

        // 更改头像
        setHeaderImage(mUser.getHeaderImage());
    }

    /**
     * Whether a custom image is tried depends on mUser's header image value, while the file path
     * is built from fileName; refreshUserInfo passes that same value.
     */
    private void setHeaderImage(String fileName)
    {
        if (StrUtils.isEmpty(mUser.getHeaderImage()))
        {
            mUserHeaderImageView.setBackgroundResource(R.drawable.my_clocks_user_header_default_image);
            mIsCustomHeaderImage = false;
        }
        else
        {
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
            // which falls through to the default image below.
            Bitmap btmap = BitmapFactory.decodeFile(ZalveDorApp.DIR_HEADER_IMAGE + fileName);

            if (btmap != null)
            {
                // The old background bitmap is recycled before replacing it only when it was decoded
                // here, since the default resource bitmap is shared with other views.
                Drawable d = mUserHeaderImageView.getBackground();
                if (d != null)
                {
                    d.setCallback(null); // recycle drawable reference

                    if (mIsCustomHeaderImage && d instanceof BitmapDrawable)
                    { // recycle bitmap reference
                        Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
                        if (bitmap != null && !bitmap.isRecycled())
                        {
                            bitmap.recycle();
                            Log.v("View", "Recycled mUserHeaderImageView");
                        }
                    }
                }

                // Corner radius is 40 percent of the bitmap width, so a 200 pixel wide image gets
                // a radius of 80.
                mUserHeaderImageView.setBackgroundDrawable(new BitmapDrawable(ImageUtils.toRoundCorner(btmap,
                        (int) (btmap.getWidth() * 0.4))));
                mIsCustomHeaderImage = true;

                // A decoded image gets 4 pixels of padding and a square size from layout_size_100
                // with a layout_size_10 left margin; the default-image branches leave size and
                // margins as they were.
                mUserHeaderImageView.setPadding(4, 4, 4, 4);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        mContext.getResources().getDimensionPixelSize(R.dimen.layout_size_100), mContext
                                .getResources().getDimensionPixelSize(R.dimen.layout_size_100));
                lp.setMargins(mContext.getResources().getDimensionPixelSize(R.dimen.layout_size_10), 0, 0, 0);
                mUserHeaderImageView.setLayoutParams(lp);
            }
            else
            {
                mUserHeaderImageView.setBackgroundResource(R.drawable.my_clocks_user_header_default_image);
                mIsCustomHeaderImage = false;
            }
        }
    }

    /**
     * Called by the adapter after a delete; only the case where the list became empty needs
     * handling here.
     */
    private MyClocksListViewAdapter.OnDeleteListener mClockDeleteListener = new MyClocksListViewAdapter.OnDeleteListener() {

        @Override
        public void onDeleted()
        {
            if (mGourpsList.isEmpty())
            {
                // With an empty list changeEditMode always ends with edit mode off, so this leaves
                // edit mode without saving order.
                changeEditMode(!mIsEditMode);
            }
        }
    };

    private boolean isListViewItem(int position)
    {
        // Counts only group rows; with 3 groups, one header and one footer, getCount is 5 and
        // valid positions are 0 to 2.
        return position >= 0 && position < mGroupsListView.getCount()
                - mGroupsListView.getFooterViewsCount() - mGroupsListView.getHeaderViewsCount();
    }

    /**
     * 显示clock group 名称添加框弹框
     */
    private void showAddGroupNameDialog(String groupName, int position)
    {
        // With an index inside mGourpsList the dialog renames that group; with any other index,
        // such as -1, it creates a new group from the typed name.
        final CommonDialogInput commonInputDialog = new CommonDialogInput(mContext,
                0, mContext.getString(R.string.my_clocks_activity_add_group_title), 15,
                mContext.getString(R.string.common_button_cancel), mContext.getString(R.string.common_button_ok));

        commonInputDialog.setEditText(groupName);
        commonInputDialog.setRightButtonClick(new View.OnClickListener() {
            public void onClick(View v)
            {
                String newGroupName = commonInputDialog.getEditTextString();
                // An empty name closes nothing here and changes nothing.
                if (StrUtils.isEmpty(newGroupName))
                {
                    // 如果新名字为空，什么都不做
                    return;
                }

                // Creation path: a name already stored shows a toast and stops; otherwise the
                // group is stored, an event logged, its clock list opened and a row inserted at
                // the top.
                if (position < 0 || position >= mGourpsList.size())
                {
                    ClockGroup clockGroup = new ClockGroup(newGroupName);
                    if (ClockGroupDbUtils.getInstance(mContext).isGroupExist(clockGroup))
                    {
                        Toast.makeText(mContext,
                                mContext.getString(R.string.my_clocks_activity_clock_group_exists),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    // 插入数据库
                    ClockGroupDbUtils.getInstance(mContext).addClockGoup(clockGroup);

                    ClockEventManager.getInstatnce().addClockEvent(2, "");

                    // 跳转到该分组的闹钟列表页面
                    Intent intent = new Intent(mContext, MyClocksClockListActivity.class);
                    intent.putExtra("com.callanix.talent.view.myclocks.MyClocksClockListActivity.group.name",
                            newGroupName);
                    mContext.startActivity(intent);

                    MyClocksGroupItem item = new MyClocksGroupItem();
                    item.setClockGroup(clockGroup);
                    // The new row goes to index 0 without a weight or enabled count; weights are
                    // written for it only when order is next saved with the edit button.
                    mGourpsList.add(0, item);
                    mMyClocksListViewAdapter.notifyDataSetChanged();
                }
                else
                {
                    MyClocksGroupItem item = mGourpsList.get(position);
                    ClockGroup clockGroup = item.getClockGroup();
                    // The database and the clock manager are given the old name before it is
                    // overwritten on the group object, since both look groups up by that name. A
                    // failed rename (the name is taken) leaves the clocks and the row as they are.
                    if (!ClockGroupDbUtils.getInstance(mContext).updateClockGoupName(clockGroup.getGroupName(), newGroupName))
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.my_clocks_activity_clock_group_exists),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    ClocksManager.getInstance().updateClockGroupName(clockGroup.getGroupName(), newGroupName);
                    clockGroup.setGroupName(newGroupName);
                    mMyClocksListViewAdapter.notifyDataSetChanged();
                }
            }
        });

        // The cancel button adds no action of its own.
        commonInputDialog.setLeftButtonClick(new View.OnClickListener() {
            public void onClick(View v)
            {
            }
        });

        commonInputDialog.show();
    }

    /**
     * Reloads groups, header and city label as on resume, then scrolls the list back to its first
     * position, the header.
     */
    public void refreshUnderLayerAfterOpen()
    {
        onResume();
        mGroupsListView.setSelection(0);
    }
}
