/*
 * Reads fields out of JSON replies whose "ack" is 0, builds an HTML page from a reply body, and
 * keeps a per-key list of seen ids in private shared preferences. Each parser returns an empty
 * string for a null object, a nonzero ack or a missing field, and logs the JSONException instead
 * of throwing it. getContent calls generateImgTag to swap image placeholders in the text.
 * setCached and getCachedSkpids share one preferences file, which is opened when the class loads.
 */
package com.callanix.talent.common.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.callanix.talent.ZalveDorApp;
import com.umeng.common.Log;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestClockUtils {
	private static final String TAG = "RestClockUtils";
	/**
	 * Opened once through the application context when the class loads, and shared by setCached
	 * and getCachedSkpids.
	 */
	private static SharedPreferences mSharedPreferences = ZalveDorApp
			.getContext().getSharedPreferences("rest_api_cached_ids",
					android.content.Context.MODE_PRIVATE);

	/**
	 * Get $.body.id
	 * 
	 * @param mJsonObject
	 * @return
	 */
	public static String getIdFromJson(JSONObject mJsonObject) {
		String result = "";
		if (mJsonObject != null) {
			try {
				// Any other ack leaves the result empty, and a missing "ack", "body" or field
				// throws and is only logged.
				if (mJsonObject.getInt("ack") == 0) {
					result = mJsonObject.getJSONObject("body").getString("id");
				}
			} catch (JSONException e) {
				Log.e(TAG, "Error when get $.body.id" + e);
			}
		}
		return result;
	}

	/**
	 * Get $.body.notification
	 * 
	 * @param mJsonObject
	 * @return
	 */
	public static String getNotificationFromJson(JSONObject mJsonObject) {
		String result = "";
		if (mJsonObject != null) {
			try {
				if (mJsonObject.getInt("ack") == 0) {
					result = mJsonObject.getJSONObject("body").getString(
							"notification");
				}
			} catch (JSONException e) {
				Log.e(TAG, "Error when get $.body.notification" + e);
			}
		}
		return result;
	}

	/**
	 * Parser contet, title, subtitle, images in $.body
	 * 
	 * @param mJsonObject
	 * @return
	 */
	public static String getContent(JSONObject mJsonObject) {
		String result = "";
		if (mJsonObject != null) {
			try {
				if (mJsonObject.getInt("ack") == 0) {
					JSONObject body = mJsonObject.getJSONObject("body");
					String content = body.getString("content");
					String title = body.getString("title");
					String subTitle = body.getString("subtitle");
					JSONArray imageArr = body.getJSONArray("images");
					// Each image's "ref" text is replaced everywhere in the content by its img
					// tag, and an entry whose tag comes back empty is skipped. An entry with no
					// "ref" key throws, so the whole method returns an empty string.
					if (!StrUtils.isEmpty(content) && imageArr.length() > 0) {
						for (int i = 0; i < imageArr.length(); i++) {
							JSONObject image = imageArr.getJSONObject(i);
							String ref = image.getString("ref");
							String imageTag = generateImgTag(image);
							if (!StrUtils.isEmpty(ref)
									&& !StrUtils.isEmpty(imageTag)) {
								content = content.replace(ref, imageTag);
							}
						}
					}
					// The heading, the backslash replacement and the body wrapper are applied only
					// when title and content are both non-empty. Otherwise the content is returned
					// with only its images substituted. Title and subtitle are HTML-escaped, but
					// the body text is not.
					if (!StrUtils.isEmpty(title)
							&& !StrUtils.isEmpty(content)) {
						String titleStr = "<h3 style='padding:0;margin:0;'>"
								+ TextUtils.htmlEncode(title)
								+ "</h3><span style='color:gray;padding-top:3px;' >"
								+ TextUtils.htmlEncode(subTitle) + "</span>";
						content = (titleStr + content).replace("\\", " ");
						content = "<body style='padding: 10px 5px 0 5px;'>"
								+ content + "</body>";
					}
					result = content;
				}
			} catch (JSONException e) {
				Log.e(TAG, "Error when get $.body.content" + e);
			}
		}
		return result;
	}

	/**
	 * Store Ids
	 * 
	 * @param key
	 * @param skpid
	 */
	public static void setCached(String key, String skpid) {
		// Ids are kept as one comma-joined string per key. For example, with "a,b" stored, adding
		// "c" gives "a,b,c", while adding "b" leaves it unchanged. An empty id is ignored and
		// nothing is written.
		if (!StrUtils.isEmpty(skpid)) {
			String finalIds = mSharedPreferences.getString(key, "");
			if (StrUtils.isEmpty(finalIds)) {
				finalIds += skpid;
			} else {
				String[] idsArr = finalIds.split(",");
				List<String> idsList = Arrays.asList(idsArr);
				if (!idsList.contains(skpid)) {
					finalIds += "," + skpid;
				}
			}
			// commit writes synchronously, and it runs even when the id was already present.
			mSharedPreferences.edit().putString(key, finalIds).commit();
		}
	}

	/**
	 * Get Cached IDs
	 * 
	 * @param key
	 * @return
	 */
	public static String getCachedSkpids(String key) {
		return mSharedPreferences.getString(key, "");
	}

	private static String generateImgTag(JSONObject image) {
		String result = "";
		try {
			String src = image.getString("src");
			// src is required and alt is optional. Both are HTML-escaped, so a quote in them
			// cannot end the single-quoted attributes early. An empty src yields an empty tag,
			// which getContent skips.
			String alt = image.has("alt") ? image.getString("alt") : "";
			if (!StrUtils.isEmpty(src)) {
				result = "<img src='" + TextUtils.htmlEncode(src) + "' alt='"
						+ TextUtils.htmlEncode(alt) + "' />";
			}
		} catch (JSONException e) {
			Log.e(TAG, "Error when generate Img Tag" + e);
		}

		return result;
	}
}
