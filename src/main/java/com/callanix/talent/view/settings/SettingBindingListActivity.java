/*
 * Shows the four third-party accounts with each one's bound state for the logged-in user, and
 * toggles a binding when a row or its button is tapped. init builds the item list from the user
 * database before creating the adapter over it, then sends row clicks and the adapter's button to
 * bindingAccount. Binding opens a service-specific dialog and marks the row bound only when that
 * dialog reports success; unbinding deletes the stored access info at once. Row state lives in the
 * mList items, which are changed in place and redrawn through notifyDataSetChanged.
 */
package com.callanix.talent.view.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.LoginSession;
import com.callanix.talent.common.database.UserDbUtils;
import com.callanix.talent.common.utils.NetworkUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.settings.adapter.SettingBindingListAdapter;
import com.callanix.talent.view.settings.adapter.SettingBindingListItem;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号绑定Activity
 */
public class SettingBindingListActivity extends BaseActivity {

    /**
     * Rows in display order; the same list object is handed to the adapter, so setting a flag on
     * an item and calling notifyDataSetChanged is how the screen gets updated.
     */
    private List<SettingBindingListItem> mList = null;
    private SettingBindingListAdapter mAdapter = null;
    private ListView mListView = null;
    private TitleBarView mTitleBarView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_binding_list);
        init();
    }

    /**
     * Binding state is read only once in initList, so returning to this screen does not reread the
     * database.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    private void init() {
        // initList has to run first because the adapter is built over mList, which is null until
        // then.
        initList();
        mListView = (ListView) findViewById(R.id.setting_binding_list_view);
        mTitleBarView = (TitleBarView) findViewById(R.id.setting_binding_activity_title_bar);
        mAdapter = new SettingBindingListAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        // Tapping anywhere on a row and tapping the row's own button both go through
        // bindingAccount with the same position, so the two paths behave alike.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bindingAccount(position);
            }
        });
        mAdapter.setOnOffOnButtonListener(new SettingBindingListAdapter.OnOffOnButtonListener() {

            @Override
            public void onClick(View v, int position) {
                bindingAccount(position);
            }
        });
        // The title bar's left button closes the screen.
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Access info types: 1 = Sina Weibo, 2 = Tencent Weibo, 3 = Renren, 4 = Douban
    private void initList() {
        // Each row's bound flag comes from the user database for the current session user and the
        // service's type code, so the order here (codes 1 to 4) is also the position order the
        // click handlers receive.
        mList = new ArrayList<SettingBindingListItem>();
        mList.add(new SettingBindingListItem(R.drawable.icon_sina_weibo, getString(R.string.setting_binding_sina_weibo), UserDbUtils.getInstance(this).isBinded(LoginSession.getInstance().getUserId(),
                1)));
        mList.add(new SettingBindingListItem(R.drawable.icon_tencent_weibo, getString(R.string.setting_binding_tencent_weibo), UserDbUtils.getInstance(this).isBinded(LoginSession.getInstance().getUserId(),
                2)));
        mList.add(new SettingBindingListItem(R.drawable.icon_renren, getString(R.string.setting_binding_renren), UserDbUtils.getInstance(this).isBinded(LoginSession.getInstance().getUserId(),
                3)));
        mList.add(new SettingBindingListItem(R.drawable.icon_douban, getString(R.string.setting_binding_douban), UserDbUtils.getInstance(this).isBinded(LoginSession.getInstance().getUserId(),
                4)));
    }

    /**
     * Toggles the binding of the row at position. Without network access only a long toast is
     * shown, for unbinding too. The row is identified by its icon resource id rather than by its
     * position, so reordering initList keeps each case on the right service; an item with any
     * other icon falls to default and nothing happens.
     */
    private void bindingAccount(int position) {
        if (!NetworkUtils.isNetWorkAvailable(this)) {
            startToast(getString(R.string.setting_binding_network_unavailable), Toast.LENGTH_LONG);
        } else {
            // item is final so the dialog callback can update this exact row object after the
            // dialog finishes.
            final SettingBindingListItem item = mList.get(position);
            switch (item.getBindingAccountIconRID()) {
                case R.drawable.icon_sina_weibo:
                    if (!item.isBinded()) {
                        // Unbound: the dialog does the authorization, and the row flips to bound
                        // only in the callback and only when it reports success, so a cancelled or
                        // failed dialog leaves the row unchanged.
                        SettingBindingSinaWeiBoDialog cDialog = new SettingBindingSinaWeiBoDialog(SettingBindingListActivity.this);
                        cDialog.setOnBindingFinishedListener(new BaseBindingDialog.OnBindingFinishedListener() {

                            @Override
                            public void onBindingFinished(boolean isSccess) {
                                if (isSccess) {
                                    // Records a clock event whose second argument is the service
                                    // type code as text, here "1".
                                    ClockEventManager.getInstatnce().addClockEvent(1, String.valueOf(1));
                                    item.setIsBinded(true);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        cDialog.show();
                    } else {
                        // Bound: unbinding removes the stored access info for this user and type 1
                        // right away, with no dialog, then clears the flag and redraws.
                        UserDbUtils.getInstance(this).deleteUserAccessInfo(LoginSession.getInstance().getUserId(), 1);
                        item.setIsBinded(false);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                // Same pattern as the first case, with type code 2.
                case R.drawable.icon_tencent_weibo:
                    if (!item.isBinded()) {
                        SettingBindingTencentWeiBoDialog dialog = new SettingBindingTencentWeiBoDialog(SettingBindingListActivity.this);
                        dialog.setOnBindingFinishedListener(new BaseBindingDialog.OnBindingFinishedListener() {

                            @Override
                            public void onBindingFinished(boolean isSccess) {
                                if (isSccess) {
                                    ClockEventManager.getInstatnce().addClockEvent(1, String.valueOf(2));
                                    item.setIsBinded(true);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        UserDbUtils.getInstance(this).deleteUserAccessInfo(LoginSession.getInstance().getUserId(), 2);
                        item.setIsBinded(false);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                // Same pattern with type code 3; SettingBindingRenrenDialog saves its access info
                // with type 3, which is what this branch deletes on unbind.
                case R.drawable.icon_renren:
                    if (!item.isBinded()) {
                        SettingBindingRenrenDialog dialog = new SettingBindingRenrenDialog(SettingBindingListActivity.this);
                        dialog.setOnBindingFinishedListener(new BaseBindingDialog.OnBindingFinishedListener() {

                            @Override
                            public void onBindingFinished(boolean isSccess) {
                                if (isSccess) {
                                    ClockEventManager.getInstatnce().addClockEvent(1, String.valueOf(3));
                                    item.setIsBinded(true);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        UserDbUtils.getInstance(this).deleteUserAccessInfo(LoginSession.getInstance().getUserId(), 3);
                        item.setIsBinded(false);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                // Same pattern with type code 4.
                case R.drawable.icon_douban:
                    if (!item.isBinded()) {
                        SettingBindingDoubanDialog dialog = new SettingBindingDoubanDialog(SettingBindingListActivity.this);
                        dialog.setOnBindingFinishedListener(new BaseBindingDialog.OnBindingFinishedListener() {

                            @Override
                            public void onBindingFinished(boolean isSccess) {
                                if (isSccess) {
                                    ClockEventManager.getInstatnce().addClockEvent(1, String.valueOf(4));
                                    item.setIsBinded(true);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        UserDbUtils.getInstance(this).deleteUserAccessInfo(LoginSession.getInstance().getUserId(), 4);
                        item.setIsBinded(false);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
