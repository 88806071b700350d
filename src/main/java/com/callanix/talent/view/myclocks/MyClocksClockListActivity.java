/*
 * Shows the clocks of one named group whose time is still in the future, with a footer row for
 * adding a clock to that group. onCreate reads the group name from the launching intent and builds
 * the list view and its adapter once. onResume, which Android runs after onCreate and on every
 * return to the screen, refills that same list and notifies the adapter. Tapping a row opens
 * ClockAddEditActivity to edit that clock, and tapping the footer opens it to add one; both carry
 * the group name.
 */
package com.callanix.talent.view.myclocks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.myclocks.adapter.MyClocksClockListViewAdapter;
import com.zalvedor.R;

import java.util.List;

public class MyClocksClockListActivity extends BaseActivity {
    /**
     * Callers put the name of the group to list under this intent extra key.
     */
    public static final String GROUP_NAME = "com.callanix.talent.view.myclocks.MyClocksClockListActivity.group.name";

    private Context mContext;
    private String mGroupName;
    
    private TitleBarView mTitleBarView;
    
    private ListView mGroupsListView;
    private RelativeLayout mFooterLayout;
    private RelativeLayout mAddClockLayout;

    private List<Clock> mClocksList;
    private MyClocksClockListViewAdapter mMyClocksListViewAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_clocks_clock_list);

        // Read before initView, which uses mGroupName for the title and for the clock query.
        mGroupName =
            StrUtils.notNullString(getIntent().getStringExtra(MyClocksClockListActivity.GROUP_NAME));

        mContext = this;

        // initView has to run here so that mClocksList and the adapter exist before onResume calls
        // refreshClockListView.
        initView();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        refreshClockListView();
    }

    private void initView() {
        // 标题栏
        mTitleBarView = (TitleBarView) findViewById(R.id.my_clocks_activity_title_bar);
        mTitleBarView.setTitleName(mGroupName);
        mTitleBarView.setLeftBtnListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                MyClocksClockListActivity.this.finish();
            }
        });
        
        // 闹钟列表
        initClocksListView();
    }
    
    private void initClocksListView() {
        // 闹钟列表项
        mClocksList = ClocksManager.getInstance().getClockByClockGroupName(mGroupName);
        mGroupsListView = (ListView)findViewById(R.id.my_clocks_activity_clock_list_listview);
        mFooterLayout = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.activity_my_clocks_clock_list_footer, null);
        mAddClockLayout = (RelativeLayout)mFooterLayout.findViewById(R.id.my_clocks_activity_clock_list_add_clock);
        
        // The footer sits right after the clocks, so its position in the list equals
        // mClocksList.size().
        mGroupsListView.addFooterView(mFooterLayout);
        mMyClocksListViewAdapter = new MyClocksClockListViewAdapter(mContext, mClocksList);
        mGroupsListView.setAdapter(mMyClocksListViewAdapter);
        
        mGroupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                // The bound check stops a tap on the footer, whose position equals the clock
                // count, from indexing past the list; the footer's own listener handles adding.
                if (position >= 0 && position < mClocksList.size()) {
                    Clock clock = mClocksList.get(position);
                    
                    Intent intent = new Intent(mContext, ClockAddEditActivity.class);
                    // The edit path passes the clock id, the group and the edit action; the add
                    // path below leaves out the id and uses a different action.
                    intent.putExtra("EXTRA_KEY_CLOCK_ID", clock.getClockIdStr());
                    intent.putExtra("EXTRA_KEY_CLOCK_GROUP_NAME", mGroupName);
                    intent.setAction("INTENT_ACTION_EDIT_CLOCK");
                    mContext.startActivity(intent);
                }
            }
        });
        
        mAddClockLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ClockAddEditActivity.class);
                intent.putExtra("EXTRA_KEY_CLOCK_GROUP_NAME", mGroupName);
                intent.setAction("MY_CLOCKS_ADD_EDIT_CLOCK_ACTION");
                mContext.startActivity(intent);
            }
        });
    }
    
    private void refreshClockListView() {
        // The list is refilled in place rather than replaced, so the adapter built with
        // mClocksList is notified about the same instance.
        mClocksList.clear();
        List<Clock> tempClocks = ClocksManager.getInstance().getClockByClockGroupName(mGroupName);
        
        // 排除过期的闹钟
        for (int i = tempClocks.size() - 1; i >= 0; --i) {
            Clock tempClock = tempClocks.get(i);
            if (tempClock.getClockTime().getUTCTimeInMillis() <= ClockDateTime.now().getUTCTimeInMillis()) {
                tempClocks.remove(i);
            }
        }
        
        mClocksList.addAll(tempClocks);
        
        mMyClocksListViewAdapter.notifyDataSetChanged();
    }
}
