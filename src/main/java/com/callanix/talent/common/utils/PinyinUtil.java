/*
 * Converts Chinese text to pinyin one char at a time with pinyin4j, using a single shared output
 * format set up once in the static block. stringToPinyin gives one entry per char, hanziToPinyin
 * joins those entries with a separator, and charToPinyin falls back to the char itself when there
 * is no reading.
 */
package com.callanix.talent.common.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）：小写、不带声调、ü 写作 v，多音字取第一个读音。
 * 例如 "小雨" 得到 "xiaoyu"，"多云" 得到 "duoyun".
 */
public class PinyinUtil {
    /**
     * Shared by every call and configured only in the static block below, so changing it would
     * change all later results.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * 每个字符一项：汉字是它的拼音，其它字符保持原样.
     */
    public static String[] stringToPinyin(String str) {
        // One slot per UTF-16 char, so a character outside the Basic Multilingual Plane yields two
        // entries.
        String[] result = new String[str.length()];
        for (int i = 0; i < str.length(); i++) {
            result[i] = charToPinyin(str.charAt(i));
        }
        return result;
    }

    /**
     * 各字符的拼音用 separator 连起来，非汉字保持原样.
     */
    public static String hanziToPinyin(String hanzi, String separator) {
        String[] pinyins = stringToPinyin(hanzi);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pinyins.length; i++) {
            // The separator goes only between items: "多云" with "-" gives "duo-yun", and "" gives
            // "".
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(pinyins[i]);
        }
        return sb.toString();
    }

    private static String charToPinyin(char c) {
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            if (pinyins != null && pinyins.length > 0) {
                return pinyins[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            MLog.e("PinyinUtil", "charToPinyin: " + e);
        }
        // Reached for chars without a reading, such as digits or Latin letters, and after a format
        // error.
        return String.valueOf(c);
    }
}
