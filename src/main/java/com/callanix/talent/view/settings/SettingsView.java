/*
 * Builds the settings panel as a LinearLayout that inflates its own layout into itself and fills a
 * list of six rows. initList builds mList, the adapter shows that same list, and the click
 * listener maps a tapped position back to the row's ITEM_ id. onItemSelected switches on that id
 * rather than on the position. Each choice first logs an event through ClockEventManager, then
 * opens its activity, or the feedback screen for ITEM_FEEDBACK.
 */
package com.callanix.talent.view.settings;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.common.database.CurrentCityDbUtils;
import com.callanix.talent.common.entity.CityInfo;
import com.callanix.talent.view.main.SelectCityActivity;
import com.callanix.talent.view.settings.adapter.SettingListAdapter;
import com.callanix.talent.view.settings.adapter.SettingListItem;
import com.zalvedor.R;
import com.umeng.fb.UMFeedbackService;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面右侧的设置界面. 各项打开的页面与"我的闹钟"底部的设置项相同.
 */
public class SettingsView extends LinearLayout {

    /**
     * Row ids that onItemSelected switches on; because the lookup goes through each row's id,
     * reordering rows in initList needs no change to the switch.
     */
    private static final int ITEM_BINDING = 0;
    private static final int ITEM_SELECT_CITY = 1;
    private static final int ITEM_TERMS_OF_USE = 2;
    private static final int ITEM_HELP = 3;
    private static final int ITEM_FEEDBACK = 4;
    private static final int ITEM_ABOUT = 5;

    private Context mContext;

    private ListView mListView;

    /**
     * Kept as a field because the click listener must read the same list that was given to the
     * adapter.
     */
    private List<SettingListItem> mList;

    public SettingsView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated layout's children directly to this view.
        LayoutInflater.from(mContext).inflate(R.layout.activity_settings, this);
        mListView = (ListView) findViewById(R.id.setting_list_view);

        // initList must run before setAdapter and before any click, otherwise mList would still be
        // null.
        initList();
        mListView.setAdapter(new SettingListAdapter(mContext, mList));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mList directly, which holds because no header row is added
                // here; for example, tapping position 1 gives ITEM_SELECT_CITY.
                onItemSelected(mList.get(position).getItemId());
            }
        });
    }

    /**
     * The view is built anew each time the settings layer opens, so the city name read here is
     * the current one.
     */
    private void initList() {
        // getCityInfo may return null, and the next line handles that case.
        CityInfo cityInfo = CurrentCityDbUtils.getInstance(mContext).getCityInfo();
        // Falls back to the literal city name when no current city is stored, as My Clocks does.
        String cityName = cityInfo != null ? cityInfo.getCityName() : "北京";

        mList = new ArrayList<SettingListItem>();
        // Rows with an icon use the id, drawable and text form; the select city and terms rows
        // pass only text.
        mList.add(new SettingListItem(ITEM_BINDING, R.drawable.setting_binding_icon_bg,
                mContext.getString(R.string.setting_binding)));
        // ZalveDorApp.getStringByResId formats cityName into the setting_select_city string, so
        // the row shows the current city.
        mList.add(new SettingListItem(ITEM_SELECT_CITY,
                ZalveDorApp.getStringByResId(R.string.setting_select_city, cityName)));
        mList.add(new SettingListItem(ITEM_TERMS_OF_USE, mContext.getString(R.string.setting_terms_of_use)));
        mList.add(new SettingListItem(ITEM_HELP, R.drawable.setting_help_icon_bg,
                mContext.getString(R.string.setting_help)));
        mList.add(new SettingListItem(ITEM_FEEDBACK, R.drawable.setting_feedback_icon_bg,
                mContext.getString(R.string.setting_feedback)));
        mList.add(new SettingListItem(ITEM_ABOUT, R.drawable.setting_about_icon_bg,
                mContext.getString(R.string.setting_about)));
    }

    private void onItemSelected(int itemId) {
        switch (itemId) {
            case ITEM_BINDING:
                ClockEventManager.getInstatnce().EventMyClocksSettingsAccountBinding();
                mContext.startActivity(new Intent(mContext, SettingBindingListActivity.class));
                break;
            case ITEM_SELECT_CITY:
                ClockEventManager.getInstatnce().EventMyClocksSettingsSelectCity();
                mContext.startActivity(new Intent(mContext, SelectCityActivity.class));
                break;
            case ITEM_TERMS_OF_USE:
                ClockEventManager.getInstatnce().EventMyClocksSettingsMustKnow();
                mContext.startActivity(new Intent(mContext, SettingTermsOfUseActivity.class));
                break;
            case ITEM_HELP:
                ClockEventManager.getInstatnce().EventMyClocksSettingsHelper();
                mContext.startActivity(new Intent(mContext, SettingHelpActivity.class));
                break;
            case ITEM_FEEDBACK:
                ClockEventManager.getInstatnce().EventMyClocksSettingsSuggestion();
                // The back button is made visible before the feedback screen opens.
                UMFeedbackService.setGoBackButtonVisible();
                UMFeedbackService.openUmengFeedbackSDK(mContext);
                break;
            case ITEM_ABOUT:
                ClockEventManager.getInstatnce().EventMyClocksSettingsAboutUS();
                mContext.startActivity(new Intent(mContext, SettingAboutActivity.class));
                break;
            // Any other id does nothing.
            default:
                break;
        }
    }
}
