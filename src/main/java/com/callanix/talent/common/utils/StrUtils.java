/*
 * String helpers, most of which turn null input into a default result instead of throwing:
 * emptiness checks, a one-char split that keeps empty pieces, number parsing with fallbacks,
 * extracting a value after a prefix, zero padding, replacement, Han detection, and filtering down
 * to letters and digits.
 */
package com.callanix.talent.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串工具：判空、分割、数字转换和简单的取值。
 */
public class StrUtils {

    /**
     * null 或 "" 时为 true.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 与 isEmpty 相反.
     */
    public static boolean hasContent(String str) {
        return !isEmpty(str);
    }

    /**
     * null 变为 "".
     */
    public static String notNullString(String str) {
        return str == null ? "" : str;
    }

    /**
     * 按一个字符分割。中间和两端的空段都保留，不含分割字符时返回只有原串的数组，null 返回空数组。
     * 例如 "1--3" 得到 {"1", "", "3"}，"1-3-" 得到 {"1", "3", ""}.
     */
    public static String[] split(String str, char splitChar) {
        // Unlike String.split, which takes a regex and drops trailing empty pieces, this keeps
        // every empty piece; "" gives {""}.
        if (str == null) {
            return new String[0];
        }
        List<String> pieces = new ArrayList<String>();
        int start = 0;
        int index;
        // Each separator found ends one piece, and start moves one past it.
        while ((index = str.indexOf(splitChar, start)) != -1) {
            pieces.add(str.substring(start, index));
            start = index + 1;
        }
        // The tail after the last separator is always added, which gives the trailing "" for
        // "1-3-".
        pieces.add(str.substring(start));
        return pieces.toArray(new String[pieces.size()]);
    }

    /**
     * 转为 int，null 或不是数字时返回 defaultValue.
     */
    public static int toInt(String str, int defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            // A leading sign is accepted; spaces or values beyond int range fall back, e.g.
            // "3000000000" returns defaultValue.
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 转为 long，null 或不是数字时返回 defaultValue.
     */
    public static long toLong(String str, long defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            // Same rules as toInt, at long range.
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 取 src 中 prefix 之后、到 stopChars 中任一字符（或结尾）为止的文字。
     * 例如 getValueStartingWith("a=1;b=2", "b=", ";", "") 得到 "2"。src 中没有 prefix 时返回 defaultValue.
     */
    public static String getValueStartingWith(String src, String prefix, String stopChars,
            String defaultValue) {
        if (src == null || prefix == null) {
            return defaultValue;
        }
        // Only the first occurrence counts: "b=1;b=2" with prefix "b=" gives "1".
        int index = src.indexOf(prefix);
        if (index == -1) {
            return defaultValue;
        }
        int start = index + prefix.length();
        int end = start;
        // stopChars must not be null, and an empty stopChars reads to the end. For "a=1;b=2", "b="
        // is at index 4, start is 6, and end stops at length 7, giving "2".
        while (end < src.length() && stopChars.indexOf(src.charAt(end)) == -1) {
            end++;
        }
        // A prefix at the very end makes start equal end and returns "".
        return src.substring(start, end);
    }

    /**
     * 两位数字的文字，如 7 得到 "07"，12 得到 "12".
     */
    public static String to2DigitStr(int value) {
        // Negative values are not padded: -5 gives "-5", and 123 gives "123".
        if (value >= 0 && value < 10) {
            return "0" + value;
        }
        return String.valueOf(value);
    }

    /**
     * 把 src 中所有的 from 换成 to；src 为 null 时返回 null.
     */
    public static String replace(String src, String from, String to) {
        if (src == null) {
            return null;
        }
        // String.replace matches literal text, not a regex.
        return src.replace(from, to);
    }

    /**
     * 含有汉字时为 true.
     */
    public static boolean isChinese(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Only Han ideographs count; Chinese punctuation such as "，" belongs to the COMMON
            // script, so "，" alone gives false.
            if (Character.UnicodeScript.of(str.charAt(i)) == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }

    /**
     * 去掉标点、符号和空白，只留下文字和数字.
     */
    public static String StringFilter(String str) {
        // Letters and digits of any script remain, so "晴, 25°C!" gives "晴25C"; null input throws.
        return str.replaceAll("[^\\p{L}\\p{N}]", "");
    }
}
