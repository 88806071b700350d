/*
 * Builds a static about screen once in onCreate. After the layout is set, init looks up the title
 * bar and list, makes the title bar's left button close the page, and inflates the version header.
 * The header is added as a non-selectable row, and then three text-only rows go to
 * SettingListAdapter. No item click listener is set here, so the rows only display text.
 */
package com.callanix.talent.view.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.settings.adapter.SettingListAdapter;
import com.callanix.talent.view.settings.adapter.SettingListItem;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于页面: 头部显示应用版本, 下面列出官方微博、微信和邮箱.
 */
public class SettingAboutActivity extends BaseActivity {

    private TitleBarView mTitleBarView;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before init runs, because every findViewById in init looks
        // inside it.
        setContentView(R.layout.activity_setting_about);
        init();
    }

    private void init() {
        mTitleBarView = (TitleBarView) findViewById(R.id.setting_about_activity_title_bar);
        mListView = (ListView) findViewById(R.id.setting_about_list_view);

        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 头部: 版本号
        View header = LayoutInflater.from(this).inflate(R.layout.activity_setting_about_header, null);
        TextView versionTextView = (TextView) header.findViewById(R.id.setting_about_header_version);
        // The version returned by ZalveDorApp.getAppVersion is formatted into the
        // setting_about_version string resource.
        versionTextView.setText(getString(R.string.setting_about_version, ZalveDorApp.getAppVersion()));
        // The header is added before the adapter is set, which older ListView versions require.
        mListView.addHeaderView(header, null, false);

        // The rows appear in list order under the header; their ids 0 to 2 only tell them apart.
        List<SettingListItem> list = new ArrayList<SettingListItem>();
        list.add(new SettingListItem(0, getString(R.string.setting_about_sina_weibo)));
        list.add(new SettingListItem(1, getString(R.string.setting_about_weixin)));
        list.add(new SettingListItem(2, getString(R.string.setting_about_mail)));
        mListView.setAdapter(new SettingListAdapter(this, list));
    }
}
