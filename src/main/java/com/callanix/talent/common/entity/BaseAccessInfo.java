/*
 * Keeps string fields in a key-value map alongside a user id and a type, and leaves subclasses to
 * define how that map is read from a delimited string or a Bundle and written back as text.
 * parseValue skips empty input, so any map already held stays in place.
 */
package com.callanix.talent.common.entity;

import android.os.Bundle;

import com.callanix.talent.common.utils.StrUtils;

import java.util.Hashtable;
import java.util.Map;

public abstract class BaseAccessInfo {
    protected final static String SEPARATOR = ";";

    private int mUserId;
    private int mType;
    private Map<String, String> mMap;

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getString() {
        if (mMap == null || mMap.isEmpty()) {
            return "";
        }
        return toString(mMap);
    }

    public void parseValue(String value) {
        if (!StrUtils.isEmpty(value)) {
            mMap = parse(value);
        }
    }

    public void parseValue(Bundle bundle) {
        if (bundle != null) {
            mMap = parse(bundle);
        }
    }

    public void setAccessInfo(Map<String, String> map) {
        this.mMap = map;
    }

    protected abstract Map<String, String> parse(String string);

    protected abstract Map<String, String> parse(Bundle bundle);

    protected abstract String toString(Map<String, String> map);

    /**
     * Returns "" when no map or an empty map is held, but null for a key that is absent from a
     * non-empty map.
     */
    public String getValue(String key) {
        if (this.mMap == null || this.mMap.isEmpty()) {
            return "";
        }
        return this.mMap.get(key);
    }

    public void setValue(String key, String value) {
        if (this.mMap == null) {
            // Created lazily as a Hashtable, which rejects null keys and values with
            // NullPointerException; a map supplied by parse or setAccessInfo may accept them.
            this.mMap = new Hashtable<String, String>();
        }
        this.mMap.put(key, value);
    }
}
