/*
 * Seeds the database with a default clock group and five sample clocks. The group is added first,
 * then each Clock is built with that group's name and handed to ClocksManager in turn, so every
 * clock names a group that already exists. The day strings list dash-separated day numbers that go
 * with the period text taken from string resources, for example "6-7" with the weekend period.
 */
package com.callanix.talent.clock;

import android.content.Context;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockSnooze;
import com.callanix.talent.common.database.ClockGroupDbUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.zalvedor.R;

/**
 * 
 * 功能：模拟一些闹钟<br>
 */
public class MockClocks {
    
    /** 要模拟的闹钟数量：3 */
    public final static int MOCK_CLOCKS_AMOUNT = 3;
    
    /** 默认的闹钟组名称 */
    public final static String DEFAULT_CLOCK_GROUP_NAME = "默认闹钟组";
    
    /** 默认的“工作日起床”闹钟的名称 */
    public final static String DEFAULT_CLOCK_GET_UP_NAME_WORK_DAY = "工作日起床";
    
    /** 默认的“周末起床”闹钟的名称 */
    public final static String DEFAULT_CLOCK_GET_UP_NAME_WEEKEND = "周末起床";
    
    /** 默认的“天气闹钟”闹钟的名称 */
    public final static String DEFAULT_CLOCK_WEATHER_NAME = "天气闹钟";
    /** 默认的“闹钟达人帮助”闹钟的名称 */
    public final static String DEFAULT_CLOCK_HELP_NAME = "闹钟达人帮助";
    
    /** %city: URL参数，表示市 */
    public final static String DEFAULT_CLOCK_WEATHER_NOTE_URL_CITY = "%city";
    /** %province: URL参数，表示省 */
    public final static String DEFAULT_CLOCK_WEATHER_NOTE_URL_PROVINCE = "%province";
    /** %area: URL参数，表示区 */
    public final static String DEFAULT_CLOCK_WEATHER_NOTE_URL_AREA = "%area";
    
    /** 默认的“闹钟达人帮助”闹钟的备注: 帮助页面 */
    public final static String DEFAULT_CLOCK_HELP_NOTE = "帮助页面";
    
    /** 默认的“头条新闻”闹钟的名称 */
    public final static String DEFAULT_CLOCK_FIRST_NEWS_NAME = "头条新闻";
    
    /** 默认的“早睡闹钟”闹钟的名称 */
    public final static String DEFAULT_CLOCK_SLEEP_NAME = "早睡闹钟";
    
    /** 默认的“早睡闹钟”闹钟的备注 */
    public final static String  DEFAULT_CLOCK_SLEEP_NOTE = "已经23点了，可以早些上床休息了。早睡早起，方能养生。";
    
    /**
     * 模拟一些闹钟
     */
    public static void mockClocks(final Context context) {
        // 新建闹钟组
        ClockGroupDbUtils.getInstance(context).addClockGoup(DEFAULT_CLOCK_GROUP_NAME, false);
        
        // Only the year is taken from now: every clock below is dated 1 January of the current
        // local year, with its own hour and minute, for example 07:35 for the weather clock.
        ClockDateTime now = ClockDateTime.now();
        int nowYear = now.getLocalYear();
        
        // 创建 天气闹钟 数据
        Clock defaultClock1 = new Clock(DEFAULT_CLOCK_WEATHER_NAME, DEFAULT_CLOCK_GROUP_NAME,
                true, ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day), "1-2-3-4-5-6-7",
                new ClockDateTime(nowYear, 1, 1, 7, 35, 0, false), 0, 0, ClockSnooze.getDefaultMillsClockSnooze(),
                ZalveDorApp.getStringByResId(R.string.clock_add_clock_sound_effect_melodious),
                false/* voice */, false/* shake */, 1.0F,
                "",/* url */
                "webapp://clock.service.example/mob/weather/city/"
                + "%province_%city_%area_%date.html", "单次", false);
        // The weather clock's note is a URL template whose %province, %city and %area placeholders
        // match the constants above; %date has no constant here. Every addClock call in this
        // method passes the same two flags, false then true.
        ClocksManager.getInstance().addClock(context, defaultClock1, false, true);
        
        // 创建 早睡闹钟 数据
        Clock defaultClock2 = new Clock(DEFAULT_CLOCK_SLEEP_NAME, DEFAULT_CLOCK_GROUP_NAME,
                true, ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day), "1-2-3-4-5-6-7",
                new ClockDateTime(nowYear, 1, 1, 23, 0, 0, false), 0, 0, ClockSnooze.getDefaultMillsClockSnooze(),
                ZalveDorApp.getStringByResId(R.string.clock_add_clock_sound_effect_melodious),
                false/* voice */, false/* shake */, 1.0F,
                "",/* url */ DEFAULT_CLOCK_SLEEP_NOTE, "单次", false);
        // The early-sleep clock is disabled before addClock, so it is handed over already switched
        // off; the other clocks keep the state they were built with.
        defaultClock2.setClockEnabled(false);
        ClocksManager.getInstance().addClock(context, defaultClock2, false, true);
        
        // 创建 工作日起床闹钟 数据
        Clock defaultClock3 = new Clock(DEFAULT_CLOCK_GET_UP_NAME_WORK_DAY,
                DEFAULT_CLOCK_GROUP_NAME, true, ZalveDorApp.getStringByResId(R.string.clock_period_workday),
                "1-2-3-4-5",
                new ClockDateTime(nowYear, 1, 1, 7, 0, 0, false), 5 * 60 * 1000, 0,
                ClockSnooze.getDefaultMillsClockSnooze(),
                ZalveDorApp.getStringByResId(R.string.clock_add_clock_sound_effect_violin),
                true/* voice */, true/* shake */, 1.0F, "",
                "", "持续", false);
        // The workday clock rings on days 1 to 5 at 07:00. It passes 5 * 60 * 1000 = 300,000 ms
        // (five minutes) in the slot where the weather and sleep clocks pass 0, and it turns the
        // voice and shake flags on.
        ClocksManager.getInstance().addClock(context, defaultClock3, false, true);
        
        // 创建 周末起床闹钟 数据
        Clock defaultClock4 = new Clock(DEFAULT_CLOCK_GET_UP_NAME_WEEKEND,
                DEFAULT_CLOCK_GROUP_NAME, true, ZalveDorApp.getStringByResId(R.string.clock_period_weekend),
                "6-7",
                new ClockDateTime(nowYear, 1, 1, 9, 0, 0, false), 10 * 60 * 1000, 0,
                ClockSnooze.getDefaultMillsClockSnooze(),
                ZalveDorApp.getStringByResId(R.string.clock_add_clock_sound_effect_violin),
                true/* voice */, true/* shake */, 1.0F, "",
                "", "持续", false);
        // The weekend clock rings on days 6-7 at 09:00, with 10 * 60 * 1000 = 600,000 ms in that
        // same slot.
        ClocksManager.getInstance().addClock(context, defaultClock4, false, true);
        
        // 创建 头条新闻 数据
        Clock defaultClock5 = new Clock(DEFAULT_CLOCK_FIRST_NEWS_NAME, DEFAULT_CLOCK_GROUP_NAME,
                true, ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day), "1-2-3-4-5-6-7",
                new ClockDateTime(nowYear, 1, 1, 9, 30, 0, false), 0, 0, 10 * 60 * 1000,
                ZalveDorApp.getStringByResId(R.string.clock_add_clock_sound_effect_melodious),
                false/* voice */, false/* shake */, 1.0F,
                "",/* url */
                "rest://clock.service.example/api/news/hot/"
                + "17", "单次", false);
        ClocksManager.getInstance().addClock(context, defaultClock5, false, true);
    }
}
