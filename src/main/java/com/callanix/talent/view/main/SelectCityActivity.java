/*
 * Lets the user pick a city by walking three lists, province, city and area, all built from the
 * bundled city list loaded once in onCreate. One ListView and one name list are reused: showLevel
 * refills the names for the current level from the stored province and city choices, and back
 * steps up one level. Picking an area stores that entry as the manually selected current city,
 * deletes stored weather, asks the main screen to refresh its weather, starts a weather fetch and
 * closes the screen.
 */
package com.callanix.talent.view.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.worker.WeatherWorker;
import com.callanix.talent.common.database.CurrentCityDbUtils;
import com.callanix.talent.common.database.WeatherDbUtils;
import com.callanix.talent.common.entity.CityInfo;
import com.callanix.talent.common.utils.LocationBaiduUtils;
import com.callanix.talent.common.utils.LocationBaiduUtils.CityItem;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手动选择城市：依次选省、市、区（来自随应用发布的城市列表），保存为手动选择的当前城市，
 * 然后获取该城市的天气，表盘随之刷新。
 */
public class SelectCityActivity extends BaseActivity {

    public static final String LOG_TAG = "SelectCityActivity";

    /**
     * The levels are consecutive, so onBackPressed can step up with mLevel - 1.
     */
    private static final int LEVEL_PROVINCE = 0;
    private static final int LEVEL_CITY = 1;
    private static final int LEVEL_AREA = 2;

    private TitleBarView mTitleBarView;
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;

    private List<CityItem> mCityList;

    /** 当前显示的层级 */
    private int mLevel = LEVEL_PROVINCE;
    private String mSelectedProvince;
    private String mSelectedCity;
    /** 当前列表显示的名字 */
    private List<String> mNameList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 没有为本界面准备的布局，界面在代码里搭建：标题栏加一个列表
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        mTitleBarView = new TitleBarView(this);
        mTitleBarView.setTitleName(getString(R.string.clock_detail_please_select_city));
        mTitleBarView.setLeftBtnText(getString(R.string.common_button_back));
        mTitleBarView.setRightBtnVisable(View.GONE);
        rootLayout.addView(mTitleBarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mListView = new ListView(this);
        rootLayout.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(rootLayout);

        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mCityList = LocationBaiduUtils.loadCityList(this);

        // Shares mNameList with the adapter, so later changes to the list show after
        // notifyDataSetChanged.
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mNameList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped name is stored as the choice for this level, then the next level is
                // listed; at area level the choice is saved instead.
                String name = mNameList.get(position);
                if (mLevel == LEVEL_PROVINCE) {
                    mSelectedProvince = name;
                    showLevel(LEVEL_CITY);
                } else if (mLevel == LEVEL_CITY) {
                    mSelectedCity = name;
                    showLevel(LEVEL_AREA);
                } else {
                    saveCity(name);
                }
            }
        });

        showLevel(LEVEL_PROVINCE);
    }

    /**
     * 返回上一级，在省一级时关闭界面。
     */
    @Override
    public void onBackPressed() {
        if (mLevel > LEVEL_PROVINCE) {
            // Going back keeps the earlier province and city choices, which showLevel reuses to
            // list the upper level again.
            showLevel(mLevel - 1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 列出某一级的名字：全部省、所选省的市或所选市的区，按列表中的顺序去重。
     */
    private void showLevel(int level) {
        mLevel = level;
        mNameList.clear();
        for (CityItem item : mCityList) {
            CityInfo cityInfo = item.cityInfo;
            String name;
            // Province level lists every entry's province; lower levels skip entries whose
            // province (and city, at area level) differ from the choices.
            if (level == LEVEL_PROVINCE) {
                name = cityInfo.getProvinceName();
            } else if (level == LEVEL_CITY) {
                if (!cityInfo.getProvinceName().equals(mSelectedProvince)) {
                    continue;
                }
                name = cityInfo.getCityName();
            } else {
                if (!cityInfo.getProvinceName().equals(mSelectedProvince)
                        || !cityInfo.getCityName().equals(mSelectedCity)) {
                    continue;
                }
                name = cityInfo.getCityAreaName();
            }
            // Several entries share a province or city, so names are kept once in first-seen
            // order; contains makes this a linear scan per entry.
            if (!mNameList.contains(name)) {
                mNameList.add(name);
            }
        }
        mAdapter.notifyDataSetChanged();
        // Scrolls back to the top so a new level does not keep the old scroll position.
        mListView.setSelection(0);
    }

    /**
     * 保存选中的区为手动选择的当前城市，清掉旧城市的天气并获取新城市的天气。
     */
    private void saveCity(String areaName) {
        CityInfo selectedCity = null;
        for (CityItem item : mCityList) {
            CityInfo cityInfo = item.cityInfo;
            // Takes the first entry matching all three chosen names.
            if (cityInfo.getProvinceName().equals(mSelectedProvince) && cityInfo.getCityName().equals(mSelectedCity)
                    && cityInfo.getCityAreaName().equals(areaName)) {
                selectedCity = cityInfo;
                break;
            }
        }
        selectedCity.setIsManualSelected(true);

        // Deleting before adding leaves only the new city stored as the current city.
        CurrentCityDbUtils.getInstance(this).deleteCity();
        CurrentCityDbUtils.getInstance(this).addCityInfo(selectedCity);
        // Stored weather belongs to the old city, so all of it is removed before the new fetch.
        WeatherDbUtils.getInstance(this).deleteAllWeathers();
        ClockEventManager.getInstatnce().UMengEventUserLocation(false, selectedCity);

        MainScreenUIHandler.getInstance().refreshMainScreenWeather();
        // The weather refresh is requested and a new WeatherWorker is started, then the screen
        // closes right away.
        new WeatherWorker().start();

        finish();
    }
}
