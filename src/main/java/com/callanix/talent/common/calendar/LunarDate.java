package com.callanix.talent.common.calendar;

/**
 * 农历日期。iYear 是农历年开始时的公历年份，iMonth 大于 12 时是闰月（闰 n 月为 n + 12）。
 * 静态方法给出年、月、日的中文写法。
 */
public class LunarDate extends MyDate {
    private static final String[] HEAVENLY_STEMS = {
            "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
    private static final String[] EARTHLY_BRANCHES = {
            "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
    private static final String[] MONTH_NAMES = {
            "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
    private static final String[] DAY_TENS = { "初", "十", "廿", "三" };
    private static final String[] DAY_UNITS = {
            "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

    public LunarDate(int year, int month, int day) {
        super(year, month, day);
    }

    /**
     * 干支纪年，如 2024 得到 "甲辰年".
     */
    public static String getChineseYear(int year) {
        // Year 4 is index 0 (甲子). For example, 2024 - 4 = 2020, 2020 % 10 = 0 gives 甲 and 2020 %
        // 12 = 4 gives 辰. The year must be at least 4 so the index is not negative.
        int index = year - 4;
        return HEAVENLY_STEMS[index % 10] + EARTHLY_BRANCHES[index % 12] + "年";
    }

    /**
     * 月份的中文，如 1 得到 "正月"，12 得到 "腊月"，14（闰二月）得到 "闰二月".
     */
    public static String getChineseMonth(int month) {
        if (month > 12) {
            // Leap month n is n + 12, so month - 13 is the index of plain month n. For example, 14
            // gives index 1, 二.
            return "闰" + MONTH_NAMES[month - 13] + "月";
        }
        return MONTH_NAMES[month - 1] + "月";
    }

    /**
     * 日的中文：初一…初十、十一…十九、二十、廿一…廿九、三十.
     */
    public static String getChineseDay(int day) {
        // Handled apart because the table would give 十十 for 20 and 廿十 for 30.
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        // For example, 21: 20 / 10 = 2 gives 廿 and 20 % 10 = 0 gives 一.
        return DAY_TENS[(day - 1) / 10] + DAY_UNITS[(day - 1) % 10];
    }
}
