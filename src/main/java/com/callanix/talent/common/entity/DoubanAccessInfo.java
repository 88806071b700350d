/*
 * Keeps four access fields in the base-class map and converts them to and from one text of
 * key=value pairs joined by SEPARATOR. toString writes the four keys in a fixed order, and
 * parse(String) looks each one up by its "key=" prefix, so the text one produces is the form the
 * other reads. parse(Bundle) reads the same four keys from a Bundle.
 */
package com.callanix.talent.common.entity;

import android.os.Bundle;

import com.callanix.talent.common.utils.StrUtils;

import java.util.HashMap;
import java.util.Map;

public class DoubanAccessInfo extends com.callanix.talent.common.entity.BaseAccessInfo {

    public final static String ACCESS_TOKEN = "access_token";
    public final static String EXPIRES_IN = "expires_in";
    public final static String REFRESH_TOKEN = "refresh_token";
    public final static String DOUBAN_USER_ID = "douban_user_id";

    public DoubanAccessInfo() {
    }

    /**
     * Like the other getters, this returns "" only when no fields are held; a key missing from a
     * held map gives null.
     */
    public String getAccessToken() {
        return this.getValue(DoubanAccessInfo.ACCESS_TOKEN);
    }

    public String getExpiresIn() {
        return this.getValue(DoubanAccessInfo.EXPIRES_IN);
    }

    public String getDoubanUserId() {
        return this.getValue(DoubanAccessInfo.DOUBAN_USER_ID);
    }

    public String getRefreshToken() {
        return this.getValue(DoubanAccessInfo.REFRESH_TOKEN);
    }

    @Override
    protected Map<String, String> parse(String string) {
        // Each key gets its own lookup, using its "key=" prefix, the separator as the terminator
        // and "" as the default value.
        Map<String, String> map = new HashMap<String, String>();
        map.put(DoubanAccessInfo.ACCESS_TOKEN,
                StrUtils.getValueStartingWith(string, DoubanAccessInfo.ACCESS_TOKEN + "=",
                        com.callanix.talent.common.entity.DoubanAccessInfo.SEPARATOR, ""));
        map.put(DoubanAccessInfo.EXPIRES_IN,
                StrUtils.getValueStartingWith(string, DoubanAccessInfo.EXPIRES_IN + "=",
                        com.callanix.talent.common.entity.DoubanAccessInfo.SEPARATOR, ""));
        map.put(DoubanAccessInfo.REFRESH_TOKEN,
                StrUtils.getValueStartingWith(string, DoubanAccessInfo.REFRESH_TOKEN + "=",
                        com.callanix.talent.common.entity.DoubanAccessInfo.SEPARATOR, ""));
        map.put(DoubanAccessInfo.DOUBAN_USER_ID,
                StrUtils.getValueStartingWith(string, DoubanAccessInfo.DOUBAN_USER_ID + "=",
                        com.callanix.talent.common.entity.DoubanAccessInfo.SEPARATOR, ""));
        return map;
    }

    @Override
    protected Map<String, String> parse(Bundle bundle) {
        Map<String, String> map = new HashMap<String, String>();
        // Bundle.getString returns null for an absent key, so a missing entry is stored as a null
        // value.
        map.put(DoubanAccessInfo.ACCESS_TOKEN, bundle.getString(DoubanAccessInfo.ACCESS_TOKEN));
        map.put(DoubanAccessInfo.EXPIRES_IN, bundle.getString(DoubanAccessInfo.EXPIRES_IN));
        map.put(DoubanAccessInfo.REFRESH_TOKEN, bundle.getString(DoubanAccessInfo.REFRESH_TOKEN));
        map.put(DoubanAccessInfo.DOUBAN_USER_ID, bundle.getString(DoubanAccessInfo.DOUBAN_USER_ID));
        return map;
    }

    @Override
    protected String toString(Map<String, String> map) {
        // Writes the pairs in a fixed order with no trailing separator; example: token a, expiry
        // 3600, refresh r and user 42 give
        // access_token=a;expires_in=3600;refresh_token=r;douban_user_id=42. notNullString is
        // applied to each value before it is joined.
        return DoubanAccessInfo.ACCESS_TOKEN + "=" + StrUtils.notNullString(
                map.get(DoubanAccessInfo.ACCESS_TOKEN)) + com.callanix.talent.common.entity.DoubanAccessInfo.SEPARATOR +
                DoubanAccessInfo.EXPIRES_IN + "=" + StrUtils.notNullString(
                map.get(DoubanAccessInfo.EXPIRES_IN)) + com.callanix.talent.common.entity.DoubanAccessInfo.SEPARATOR +
                DoubanAccessInfo.REFRESH_TOKEN + "=" + StrUtils.notNullString(
                map.get(DoubanAccessInfo.REFRESH_TOKEN)) + com.callanix.talent.common.entity.DoubanAccessInfo.SEPARATOR +
                DoubanAccessInfo.DOUBAN_USER_ID + "=" + StrUtils.notNullString(
                map.get(DoubanAccessInfo.DOUBAN_USER_ID));
    }
}
