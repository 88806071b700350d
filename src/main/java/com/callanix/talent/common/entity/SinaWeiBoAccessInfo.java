/*
 * Keeps an access token, its expiry and a uid as a string map for the base class. It overrides the
 * base parse and toString hooks to read that map from a semicolon-separated key=value string or
 * from a Bundle, and to write it back out in the same string form.
 */
package com.callanix.talent.common.entity;

import android.os.Bundle;

import com.callanix.talent.common.utils.StrUtils;

import java.util.HashMap;
import java.util.Map;

public class SinaWeiBoAccessInfo extends BaseAccessInfo {
	public static final String ACCESS_TOKEN				= "access_token";
	public static final String EXPIRES_IN               = "expires_in";
	public static final String UID						= "uid";

	public String getAccessToken() {
		return getValue(ACCESS_TOKEN);
	}
	
	public String getExpiresIn() {
		return getValue(EXPIRES_IN);
	}

	public String getUID() {
		return getValue(UID);
	}

	@Override
	protected Map<String, String> parse(String str) {
		Map<String, String> map = new HashMap<String, String>();
		// Each value is found by its "name=" prefix, following the key order that toString writes.
		map.put(ACCESS_TOKEN, StrUtils.getValueStartingWith(str, ACCESS_TOKEN+"=", ";", ""));
		map.put(EXPIRES_IN, StrUtils.getValueStartingWith(str, EXPIRES_IN+"=", ";", ""));
		map.put(UID, StrUtils.getValueStartingWith(str, UID+"=", ";=", ""));
		return map;
	}
	
	@Override
	protected Map<String, String> parse(Bundle bundle) {
		Map<String, String> map = new HashMap<String, String>();
		// Absent Bundle keys give null values, which toString later writes as empty text.
		map.put(ACCESS_TOKEN, bundle.getString(ACCESS_TOKEN));
		map.put(EXPIRES_IN, bundle.getString(EXPIRES_IN));
		map.put(UID, bundle.getString(UID));
		return map;
	}

	@Override
	protected String toString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		sb.append(ACCESS_TOKEN+"="+ StrUtils.notNullString(map.get(ACCESS_TOKEN)) + ";");
		sb.append(EXPIRES_IN+"="+StrUtils.notNullString(map.get(EXPIRES_IN)) + ";");
		// uid comes last with no trailing ";", as in access_token=abc;expires_in=3600;uid=42, so
		// the stored string always has the same three fields.
		sb.append(UID+"="+StrUtils.notNullString(map.get(UID)));
		
		return sb.toString();
	}
}
