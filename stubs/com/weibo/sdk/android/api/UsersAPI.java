// Stand-in for the old Sina Weibo Android SDK (com.weibo.sdk.android.api), which no registry serves.
// Only the members the Sina binding dialog calls.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 微博用户接口。users/show 的地址取自系统属性 zalvedor.weibo.api，
 * 默认是微博开放平台的 https://api.weibo.com/2/users/show.json。
 */
public class UsersAPI {
    public static final String SHOW_URL_PROPERTY = "zalvedor.weibo.api";
    public static final String DEFAULT_SHOW_URL = "https://api.weibo.com/2/users/show.json";

    private final Oauth2AccessToken mAccessToken;

    public UsersAPI(Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    /**
     * 在新线程里 GET users/show?uid=…&access_token=…；状态 200 时把正文交给 onComplete，
     * 其他状态交给 onError，连接失败交给 onIOException。
     */
    public void show(final long uid, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // The base address can be overridden through the zalvedor.weibo.api system
                    // property in this stub, unlike the Weibo SDK, which requests its fixed
                    // api.weibo.com users/show endpoint.
                    String url = System.getProperty(SHOW_URL_PROPERTY, DEFAULT_SHOW_URL)
                            + "?uid=" + uid
                            + "&access_token=" + URLEncoder.encode(mAccessToken.getToken(), "UTF-8");
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    int status = conn.getResponseCode();
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    String body = in == null ? "" : readAll(in);
                    if (status == HttpURLConnection.HTTP_OK) {
                        listener.onComplete(body);
                    } else {
                        listener.onError(new WeiboException(body, status));
                    }
                } catch (IOException e) {
                    listener.onIOException(e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
