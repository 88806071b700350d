/*
 * Holds an access token and its expiry as a string map that the base class reads through getValue.
 * The map is filled from a semicolon-separated key=value string or from an Android Bundle, and
 * toString turns it back into that string form.
 */
package com.callanix.talent.common.entity;

import android.os.Bundle;

import com.callanix.talent.common.utils.StrUtils;

import java.util.HashMap;
import java.util.Map;

public class RenrenAccessInfo extends BaseAccessInfo {
	public static final String ACCESS_TOKEN				= "access_token";
	public static final String EXPIRES_IN               = "expires_in";

	public String getAccessToken() {
		return getValue(ACCESS_TOKEN);
	}
	
	public String getExpiresIn() {
		return getValue(EXPIRES_IN);
	}

	@Override
	protected Map<String, String> parse(String str) {
		Map<String, String> map = new HashMap<String, String>();
		// Each key is found by its "name=" prefix with ";" as the delimiter, which matches the
		// layout toString writes.
		map.put(ACCESS_TOKEN, StrUtils.getValueStartingWith(str, ACCESS_TOKEN+"=", ";", ""));
		map.put(EXPIRES_IN, StrUtils.getValueStartingWith(str, EXPIRES_IN+"=", ";", ""));
		return map;
	}
	
	@Override
	protected Map<String, String> parse(Bundle bundle) {
		Map<String, String> map = new HashMap<String, String>();
		// Bundle.getString returns null for an absent key, so map values can be null here;
		// toString turns them into empty text with notNullString.
		map.put(ACCESS_TOKEN, bundle.getString(ACCESS_TOKEN));
		map.put(EXPIRES_IN, bundle.getString(EXPIRES_IN));
		return map;
	}

	@Override
	protected String toString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		sb.append(ACCESS_TOKEN+"="+ StrUtils.notNullString(map.get(ACCESS_TOKEN)) + ";");
		// The last pair gets no trailing ";", so a token "abc" expiring in 3600 is written as
		// access_token=abc;expires_in=3600.
		sb.append(EXPIRES_IN+"="+StrUtils.notNullString(map.get(EXPIRES_IN)));
		
		return sb.toString();
	}
}
