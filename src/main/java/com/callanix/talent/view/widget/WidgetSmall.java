/*
 * Builds and pushes the home-screen widget view. onUpdate and onReceive each create a fresh
 * RemoteViews from widget_layout, fill it through updateWidgetData and hand it to
 * AppWidgetManager. updateWidgetData shows the next enabled clock if there is one; otherwise it
 * shows a random recommended clock with a button into template selection. In both cases it fills
 * the date bar and attaches click PendingIntents. getRandom supplies the random index for the
 * recommendation.
 */
package com.callanix.talent.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.MockRecommendClocks;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.clock.entity.RecommendClock;
import com.callanix.talent.common.calendar.ChineseCalendar;
import com.callanix.talent.common.calendar.LunarDate;
import com.callanix.talent.common.database.ClockTemplateDbUtils;
import com.callanix.talent.common.database.RecommendClockUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.add.template.SelectTemplateClocksActivity;
import com.callanix.talent.view.add.template.SelectTemplateGroupActivity;
import com.callanix.talent.view.main.ZalveDorMainActivity;
import com.zalvedor.R;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.List;

public class WidgetSmall extends AppWidgetProvider {
    public static final String TAG = "WidgetSmall";
    private static final String LOG_TAG = "WidgetSmall";
    public static final String INTENT_KEY_START_SCREEN_FROM_WIDGET = "com.callanix.talent.view.widget.INTENT_KEY_START_SCREEN_FROM_WIDGET";
    public static final String INTENT_KEY_START_SCREEN_FROM_CLICK_WIDGET_CLOCK_TITLE_LAYOUT = "com.callanix.talent.view.widget.INTENT_KEY_START_SCREEN_FROM_CLICK_WIDGET_CLOCK_TITLE_LAYOUT";
    public static final String INTENT_KEY_START_SCREEN_FROM_CLICK_WIDGET_DATETIME_LAYOUT = "com.callanix.talent.view.widget.INTENT_KEY_START_SCREEN_FROM_CLICK_WIDGET_DATETIME_LAYOUT";

    public static final String INTENT_ACTION_REFRESH = "com.callanix.talent.view.widget.INTENT_ACTION_REFRESH";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        updateWidgetData(appWidgetManager, context, views);
        // One RemoteViews is applied to every id passed in, so all instances show identical
        // content.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    public void updateWidgetData(AppWidgetManager appWidgetManager, Context context, RemoteViews remoteViews) {
        Clock clock = ClocksManager.getInstance().getNextEnabledClock();
        ClockDateTime clockDateTime;
        String chineseCalendar;
        // A null next clock shows the recommendation panel and hides the clock detail; the else
        // branch does the reverse.
        if (clock == null) {
            remoteViews.setViewVisibility(R.id.widget_add_clock_recommend_layout, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_clock_item_detail_layout, View.GONE);
            clockDateTime = ClockDateTime.now();

            LunarDate chineseDate = ChineseCalendar.convertSolarToLunar(clockDateTime.getLocalYear(), clockDateTime.getLocalMonth(), clockDateTime.getLocalDay());
            int iMonth = 0;
            // Lunar month values above 12 are reduced by 12 before naming, e.g. 15 becomes 3;
            // values up to 12 are used as they are.
            if (chineseDate.iMonth > 12) {
                iMonth = chineseDate.iMonth - 12;
            } else {
                iMonth = chineseDate.iMonth;
            }
            chineseCalendar = "农历" + LunarDate.getChineseMonth(iMonth) + LunarDate.getChineseDay(chineseDate.iDay);
            RecommendClock recommendClock = getRecommendClock(context);
            remoteViews.setTextViewText(R.id.widget_add_recommend_clock_button, ZalveDorApp.getStringByResId(R.string.clock_alert_activity_add_recommend_clock) + recommendClock.getTemplateName());
            String templateId = recommendClock.getTemplateId();
            List<ClockTemplate> clockTemplateList = ClockTemplateDbUtils.getInstance(context).getGroupListByParentIndexId(templateId);
            Intent addRecommendClockIntent = null;
            // If the recommended template has child groups, the button opens the group picker;
            // otherwise it opens the clock list for that template. Each activity gets the template
            // id under its own extra key.
            if (clockTemplateList.size() > 0) {
                addRecommendClockIntent = new Intent(context, SelectTemplateGroupActivity.class);
                addRecommendClockIntent.putExtra("SelectTemplateGroupActivity.KEY_PARENT_GROUP_ID", templateId);
            } else {
                addRecommendClockIntent = new Intent(context, SelectTemplateClocksActivity.class);
                addRecommendClockIntent.putExtra("SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID", templateId);
            }
            addRecommendClockIntent.putExtra(INTENT_KEY_START_SCREEN_FROM_WIDGET, true);
            // Request code 1 is shared with the date-time intent below, but the target components
            // differ, so the two PendingIntents stay distinct. FLAG_CANCEL_CURRENT drops any
            // earlier match so the new extras take effect.
            PendingIntent addRecommendClockPendingIntent = PendingIntent.getActivity(context, 1, addRecommendClockIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_add_recommend_clock_button, addRecommendClockPendingIntent);
        } else {
            remoteViews.setViewVisibility(R.id.widget_add_clock_recommend_layout, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_clock_item_detail_layout, View.VISIBLE);
            // In this branch the date bar shows the clock's alert date rather than today.
            clockDateTime = clock.getClockAlertTime();
            chineseCalendar = clock.getChineseDisplayDate();
            remoteViews.setTextViewText(R.id.widget_clock_item_detail_hour, clockDateTime.getLocalHourStr());
            remoteViews.setTextViewText(R.id.widget_clock_item_detail_minute, clockDateTime.getLocalMinuteStr());
            remoteViews.setTextViewText(R.id.widget_clock_item_detail_title, clock.getClockName());
        }
        remoteViews.setTextViewText(R.id.widget_clock_title_bar_day, clockDateTime.getLocalDayStr());
        remoteViews.setTextViewText(R.id.widget_clock_title_bar_week, clockDateTime.getLocalWeekXingQiStr());
        remoteViews.setTextViewText(R.id.widget_clock_title_bar_year_month, clockDateTime.getLocalMonthYearString());
        remoteViews.setTextViewText(R.id.widget_clock_title_bar_chinese_calendar, chineseCalendar);

        Intent clickWidgetClockTitleLayoutIntent = new Intent(context, ZalveDorMainActivity.class);
        clickWidgetClockTitleLayoutIntent.putExtra(INTENT_KEY_START_SCREEN_FROM_CLICK_WIDGET_CLOCK_TITLE_LAYOUT, true);
        PendingIntent clickWidgetClockTitleLayoutPendingIntent = PendingIntent.getActivity(context, 0, clickWidgetClockTitleLayoutIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // This handler sits on the clock detail layout, which is visible only when a next clock
        // exists.
        remoteViews.setOnClickPendingIntent(R.id.widget_clock_item_detail_layout, clickWidgetClockTitleLayoutPendingIntent);


        // Both main-activity intents target the same component and differ only in extras, which
        // PendingIntent matching ignores. The distinct request codes 0 and 1 keep one from
        // replacing the other.
        Intent clickWidgetTimeLayoutIntent = new Intent(context, ZalveDorMainActivity.class);
        clickWidgetTimeLayoutIntent.putExtra(INTENT_KEY_START_SCREEN_FROM_CLICK_WIDGET_DATETIME_LAYOUT, true);
        PendingIntent clickWidgetTimeLayoutPendingIntent = PendingIntent.getActivity(context, 1, clickWidgetTimeLayoutIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_view_clock_date_time_layout, clickWidgetTimeLayoutPendingIntent);

        Intent addClockIntent = new Intent(context, ClockAddEditActivity.class);
        addClockIntent.putExtra(INTENT_KEY_START_SCREEN_FROM_WIDGET, true);
        // Request code 0 matches the title-layout intent, but ClockAddEditActivity is a different
        // component, so neither replaces the other.
        PendingIntent addClockPendingIntent = PendingIntent.getActivity(context, 0, addClockIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_clock_title_bar_add_button, addClockPendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Log.v(LOG_TAG, "onReceive intent" + intent.getAction());
        // super.onReceive dispatches update broadcasts to onUpdate first, so an update broadcast
        // is drawn twice: once there and again here. Any other broadcast, including the refresh
        // action, is drawn only here.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        updateWidgetData(AppWidgetManager.getInstance(context), context, remoteViews);
        // The ComponentName covers every instance of this provider, since the incoming intent may
        // carry no widget ids.
        AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, WidgetSmall.class), remoteViews);
    }

    private RecommendClock getRecommendClock(Context context) {
        RecommendClock recommendClock = null;
        // A random entry is picked when the query returns a non-empty list; a null or empty list
        // falls back to the built-in default.
        List<RecommendClock> recommendClockList = RecommendClockUtils.getInstance(context).getNeedRecommendClockList(false);
        if (recommendClockList != null && recommendClockList.size() > 0) {
            // The bounds 0 and size-1 are inclusive; with 3 entries, Math.random()*3 truncates to
            // 0, 1 or 2.
            recommendClock = recommendClockList.get(getRandom(0, recommendClockList.size() - 1));
        } else {
            recommendClock = MockRecommendClocks.getDefaultRecommendClock();
        }
        return recommendClock;
    }

    /**
     * 返回 此范围内随机一个数即随机值在startNum与endNum之间
     *
     * @param startNum 起始值
     * @param endNum   终止值
     * @return 随机值，参数无效时返回0
     */
    public int getRandom(int startNum, int endNum) {
        int result = 0;
        // getRecommendClock passes 0 and size-1 with size at least 1, so it never reaches this
        // guard.
        if (startNum > endNum || startNum < 0 || endNum < 0)
            return result;

        // 0 到 (endNum-startNum) 之间的随机数，加上startNum即在其范围内
        result = (int) (Math.random() * (endNum - startNum + 1)) + startNum;
        // Example: bounds 2 and 5 give Math.random()*4, truncated to 0..3, so the result lies in
        // 2..5 inclusive.
        return result;
    }

}
