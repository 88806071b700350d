/*
 * Stores an access token, its expiry and an openid as a string map behind the base class's
 * getValue. It builds that map from a semicolon-separated key=value string or from an Android
 * Bundle, and writes it back in the same key=value form so the string round-trips.
 */
package com.callanix.talent.common.entity;

import android.os.Bundle;

import com.callanix.talent.common.utils.StrUtils;

import java.util.HashMap;
import java.util.Map;

public class TencentWeiBoAccessInfo extends BaseAccessInfo {
	public static final String ACCESS_TOKEN				= "access_token";
	public static final String EXPIRES_IN               = "expires_in";
	public static final String OPEN_ID        			= "openid";

	public String getAccessToken() {
		return getValue(ACCESS_TOKEN);
	}
	
	public String getExpiresIn() {
		return getValue(EXPIRES_IN);
	}

	public String getOpenId() {
		return getValue(OPEN_ID);
	}

	@Override
	protected Map<String, String> parse(String str) {
		Map<String, String> map = new HashMap<String, String>();
		// All three keys are found by their "name=" prefix and cut at ";", the same separator
		// toString puts between pairs.
		map.put(ACCESS_TOKEN, StrUtils.getValueStartingWith(str, ACCESS_TOKEN+"=", ";", ""));
		map.put(EXPIRES_IN, StrUtils.getValueStartingWith(str, EXPIRES_IN+"=", ";", ""));
		map.put(OPEN_ID, StrUtils.getValueStartingWith(str, OPEN_ID+"=", ";", ""));
		return map;
	}
	
	@Override
	protected Map<String, String> parse(Bundle bundle) {
		Map<String, String> map = new HashMap<String, String>();
		// Bundle.getString gives null for a missing key; those nulls stay in the map until
		// notNullString empties them in toString.
		map.put(ACCESS_TOKEN, bundle.getString(ACCESS_TOKEN));
		map.put(EXPIRES_IN, bundle.getString(EXPIRES_IN));
		map.put(OPEN_ID, bundle.getString(OPEN_ID));
		return map;
	}

	@Override
	protected String toString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		sb.append(ACCESS_TOKEN+"="+ StrUtils.notNullString(map.get(ACCESS_TOKEN)) + ";");
		sb.append(EXPIRES_IN+"="+StrUtils.notNullString(map.get(EXPIRES_IN)) + ";");
		// openid is written last without a trailing ";", for example
		// access_token=abc;expires_in=3600;openid=xyz.
		sb.append(OPEN_ID+"="+StrUtils.notNullString(map.get(OPEN_ID)));
		
		return sb.toString();
	}
}
