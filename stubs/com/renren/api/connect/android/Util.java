// Stand-in for the Renren Android connect SDK (com.renren.api.connect.android), which no registry serves.
// Only the member the Renren binding dialog calls.
package com.renren.api.connect.android;

import android.net.Uri;
import android.os.Bundle;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * 人人网 SDK 的工具方法。
 */
public class Util {

    /**
     * 把地址的 query 和 fragment（#后）里的 key=value 参数解码后放进一个 Bundle；
     * 同名时 fragment 里的值优先。
     */
    public static Bundle parseUrl(String url) {
        Uri uri = Uri.parse(url);
        Bundle values = new Bundle();
        decodeParams(uri.getEncodedQuery(), values);
        decodeParams(uri.getEncodedFragment(), values);
        return values;
    }

    private static void decodeParams(String params, Bundle values) {
        if (params == null) {
            return;
        }
        for (String pair : params.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.putString(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
