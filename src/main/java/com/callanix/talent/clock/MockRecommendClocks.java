/*
 * Writes a fixed list of thirteen recommended clocks through RecommendClockUtils, with one save
 * call per record, and builds one default record on request. Each record has an id, a category
 * key, a display title and two flags that are true in every case here. Each id is the category
 * key, an underscore and a suffix, so records group by prefix. In order, the categories hold
 * three, three, two, three and two records.
 */
package com.callanix.talent.clock;

import android.content.Context;

import com.callanix.talent.clock.entity.RecommendClock;
import com.callanix.talent.common.database.RecommendClockUtils;

/**
 * 
 * 功能：模拟一些推荐闹钟<br>
 */
public class MockRecommendClocks {

    /**
     * 模拟一些推荐结果
     */
    public static void mockRecommendClocks(final Context context) {
        // This is the first record of the qichuangnaozhong category; getDefaultRecommendClock
        // builds a record from these same five arguments.
        RecommendClock recommendClock_kexueqichuangnaozhong = new RecommendClock(
                "qichuangnaozhong_kexueqichuangnaozhong", "qichuangnaozhong", "科学起床闹钟", true, true);
        // getInstance(context) is looked up again for each save rather than kept in a local, and
        // each record is saved with its own call.
        RecommendClockUtils.getInstance(context).saveRecommendClock(recommendClock_kexueqichuangnaozhong);

        RecommendClock recommendClock_mingxingjiaochuangnaozhong = new RecommendClock(
                "qichuangnaozhong_mingxingjiaochuangnaozhong", "qichuangnaozhong", "明星叫床闹钟", true, true);
        RecommendClockUtils.getInstance(context).saveRecommendClock(recommendClock_mingxingjiaochuangnaozhong);

        RecommendClock recommendClock_zinveqichuangnaozhong = new RecommendClock(
                "qichuangnaozhong_zinveqichuangnaozhong", "qichuangnaozhong", "自虐起床闹钟", true, true);
        RecommendClockUtils.getInstance(context).saveRecommendClock(recommendClock_zinveqichuangnaozhong);

        // From here the records belong to the shenghuonaozhong category; each id prefix repeats
        // the category key passed as the second argument.
        RecommendClock recommendClock_xingzuoyunshi = new RecommendClock("shenghuonaozhong_xingzuoyunshi",
                "shenghuonaozhong", "星座运势", true, true);
        RecommendClockUtils.getInstance(context).saveRecommendClock(recommendClock_xingzuoyunshi);

        RecommendClock recommendClock_tianqiyubao = new RecommendClock("shenghuonaozhong_tianqiyubao", "shenghuonaozhong",
                "天气预报", true, true);
        RecommendClockUtils.getInstance(context).saveRecommendClock(recommendClock_tianqiyubao);

        RecommendClock recommendClock_rijinaozhong = new RecommendClock("shenghuonaozhong_rijinaozhong",
                "shenghuonaozhong", "日记闹钟", true, true);
        RecommendClockUtils.getInstance(context).saveRecommendClock(recommendClock_rijinaozhong);

        // The jiankangnaozhong category has only two records, this one and the next.
        RecommendClock recommendClock_heshuinaozhong = new RecommendClock("jiankangnaozhong_heshuinaozhong",
                "jiankangnaozhong", "喝水闹钟", true, true);
        RecommendClockUtils.getInstance(context).saveRecommendClock(recommendClock_heshuinaozhong);

        RecommendClock recommendClock_baohushilinaozhong = new RecommendClock("jiankangnaozhong_baohushilinaozhong",
                "jiankangnaozhong", "保护视力闹钟", true, true);
        RecommendClockUtils.getInstance(context).saveRecommendClock(recommendClock_baohushilinaozhong);

        // This record's title equals DEFAULT_CLOCK_FIRST_NEWS_NAME in MockClocks, the name given
        // to the sample news clock.
        RecommendClock recommendClock_toutiaoxinwen = new RecommendClock("xinwentoutiao_toutiaoxinwen",
                "xinwentoutiao", "头条新闻", true, true);
        RecommendClockUtils.getInstance(context).saveRecommendClock(recommendClock_toutiaoxinwen);

        RecommendClock recommendClock_yuletoutiao = new RecommendClock("xinwentoutiao_yuletoutiao",
                "xinwentoutiao", "娱乐头条", true, true);
        RecommendClockUtils.getInstance(context).saveRecommendClock(recommendClock_yuletoutiao);

        RecommendClock recommendClock_junshitoutiao = new RecommendClock("xinwentoutiao_junshitoutiao",
                "xinwentoutiao", "军事头条", true, true);
        RecommendClockUtils.getInstance(context).saveRecommendClock(recommendClock_junshitoutiao);

        RecommendClock recommendClock_jiaofeitixing = new RecommendClock("licainaozhong_jiaofeitixing", "licainaozhong",
                "缴费提醒", true, true);
        RecommendClockUtils.getInstance(context).saveRecommendClock(recommendClock_jiaofeitixing);

        RecommendClock recommendClock_xinyongkahaikuantixing = new RecommendClock("licainaozhong_xinyongkahaikuantixing",
                "licainaozhong", "信用卡还款提醒", true, true);
        // This is the last of the thirteen saves. Nothing in this method checks for an id that is
        // already stored, so whether a second run duplicates records depends on
        // saveRecommendClock.
        RecommendClockUtils.getInstance(context).saveRecommendClock(recommendClock_xinyongkahaikuantixing);
    }
    
    /**
     * 返回系统默认给定的推荐闹钟
     */
    public static RecommendClock getDefaultRecommendClock() {
        // Returns a new object on each call, built from the same arguments as the first record
        // saved by mockRecommendClocks; it does not read the database.
        return new RecommendClock("qichuangnaozhong_kexueqichuangnaozhong", "qichuangnaozhong", "科学起床闹钟",
                true, true);
    }
}
