/*
 * Sends HTTP requests through a fresh Apache HttpClient per call and returns the response as a
 * string, JSON, bitmap or HttpResult. Each request method builds its client with getHttpClient,
 * adds caller headers, puts parameters in the query string for GET or in a UTF-8 form body for
 * POST, reads the body only on status 200, and shuts the client down in a finally block. The JSON
 * helpers wrap the string helpers and return null on any failure, while doGet and doPost report
 * numeric error codes instead. uploadImage assembles a multipart body by hand in memory.
 */
package com.callanix.talent.common.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.NetworkUtils;
import com.callanix.talent.common.utils.StrUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    /**
     * Separator between multipart parts; it must not occur inside any field value or file content,
     * or the server will split the body in the wrong place.
     */
    private static final String BOUNDARY = "c9152e99a2d6487fb0bfd02adec3aa16";

    /**
     * Prefixed with "--" it opens each part; the closing form adds a trailing "--", as the
     * multipart format requires.
     */
    private static final String MP_BOUNDARY = "--" + BOUNDARY;
    private static final String END_MP_BOUNDARY = "--" + BOUNDARY + "--";

    private static final String MULTIPART_FORM_DATA = "multipart/form-data";

    private static final String LOG_TAG = HttpUtils.class.getSimpleName();

    /**
     * Milliseconds: 20 s to establish a connection, used both by getHttpClient and by
     * getHttpBitmap.
     */
    private static int CONNECTION_TIMEOUT = 20000;
    /**
     * 60000 ms socket read timeout, applied only to clients built by getHttpClient; getHttpBitmap
     * sets no read timeout.
     */
    private static int READ_TIMEOUT = 30000 * 2;

    /**
     * Posts form fields and an optional JPEG file as multipart/form-data and parses a 200 response
     * body as a JSON object. The whole body, file included, is built in a ByteArrayOutputStream
     * first, so memory use grows with file size. Returns null when the status is not 200, when the
     * body is not a JSON object, or when any step throws, for example a null dataMap, which fails
     * inside paramToUpload.
     */
    @SuppressWarnings("unused")
    public static JSONObject uploadImage(String url, Map<String, String> header, Map<String, String> dataMap,
            String fileKey, String fileName, String file) {
        JSONObject jObject = null;
        HttpClient httpclient = null;
        ByteArrayOutputStream out = null;

        HttpPost httpPost;
        try {
            // 创建http对象
            httpclient = getHttpClient();
            httpPost = new HttpPost(url);
            // Caller headers go in first, so the Content-Type set next replaces any Content-Type
            // the caller supplied.
            addHttpPostHeader(httpPost, header);

            // We include the boundary string
            httpPost.setHeader("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);

            httpPost.setHeader("Connection", "keep-alive");
            out = new ByteArrayOutputStream();
            // Field parts come before the file part; with {"uid":"7"} the stream starts
            // "--<boundary>\r\ncontent-disposition: form-data; name=\"uid\"\r\n\r\n7\r\n".
            paramToUpload(out, dataMap);
            // The closing boundary is written here only when there is no file part; otherwise
            // imageContentToUpload ends the body with it after the image.
            if (StrUtils.isEmpty(file)) {
                out.write(("\r\n" + END_MP_BOUNDARY + "\r\n").getBytes("utf-8"));
            }
            // Returns at once when file is empty, so calling it unconditionally adds nothing in
            // that case.
            imageContentToUpload(out, fileKey, fileName, file);
            byte[] bytes = out.toByteArray();

            ByteArrayEntity requestEntity = new ByteArrayEntity(bytes);
            httpPost.setEntity(requestEntity);
            HttpResponse response = httpclient.execute(httpPost);
            StatusLine statusLine;
            statusLine = response.getStatusLine();
            // Any other status leaves jObject null without reading the body.
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                String resultString = EntityUtils.toString(response.getEntity());
                jObject = new JSONObject(resultString);
            }

        } catch (JSONException e) {
            Log.v(LOG_TAG, "uploadImage.1: " + e.toString());
        } catch (Exception e) {
            Log.v(LOG_TAG, "uploadImage.2: " + e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.v(LOG_TAG, "uploadImage.3: " + e.toString());
                }
            }
            // Each call owns its client, so shutting down its connection manager here releases its
            // sockets; the client can't be reused afterwards.
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }

        return jObject;
    }

    /**
     * Writes one text part per map entry, in the map's iteration order, each ending with CRLF so
     * the next boundary starts on a fresh line. A failed write is logged and the remaining entries
     * are still written; a null map throws NullPointerException to the caller.
     */
    private static void paramToUpload(OutputStream out, Map<String, String> paramMap) {
        StringBuilder res = null;
        Set<String> keys = paramMap.keySet();
        for (String key : keys) {
            res = new StringBuilder(10);
            res.setLength(0);
            res.append(MP_BOUNDARY).append("\r\n");
            res.append("content-disposition: form-data; name=\"").append(key).append("\"\r\n").append("\r\n");
            // Values are written unescaped; a null value becomes the text "null" through
            // StringBuilder.append.
            res.append(paramMap.get(key)).append("\r\n");
            try {
                byte[] _b = res.toString().getBytes("utf-8");
                out.write(_b);
            } catch (IOException e) {
                Log.v(LOG_TAG, "paramToUpload: " + e.toString());
            }
        }
    }

    /**
     * Writes the file part header, then the raw file bytes, then the closing boundary. The content
     * type is always image/jpeg, whatever the file holds. If opening or reading the file fails,
     * the header may already be in the stream while the closing boundary is not.
     */
    private static void imageContentToUpload(OutputStream out, String fileKey, String fileName, String file) {

        if (StrUtils.isEmpty(file)) {
            return;
        }

        StringBuilder res = null;
        res = new StringBuilder();
        res.append(MP_BOUNDARY).append("\r\n");

        res.append(
                "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"").append(fileName).append("\"\r\n");
        String filetype = "image/jpeg";
        res.append("Content-Type: ").append(filetype).append("\r\n\r\n");

        FileInputStream fis = null;
        try {
            // Header text is UTF-8 encoded, so a non-ASCII fileName is sent as UTF-8 bytes inside
            // the quoted filename.
            byte[] _b = res.toString().getBytes("utf-8");
            out.write(_b);
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            // loop read and write
            while ((len = fis.read(buffer, 0, buffer.length)) > 0) {
                // Copies in 1 KB chunks until read returns -1; a 2500-byte file takes three passes
                // of 1024, 1024 and 452 bytes.
                out.write(buffer, 0, len);
            }
            // This CRLF ends the file data; the next write adds another CRLF before the closing
            // boundary, so the body ends "...data\r\n\r\n--<boundary>--" with no trailing CRLF.
            out.write("\r\n".getBytes("utf-8"));
            out.write(("\r\n" + END_MP_BOUNDARY).getBytes("utf-8"));

        } catch (IOException e) {
            Log.v(LOG_TAG, "imageContentToUpload.1: " + e.toString());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.v(LOG_TAG, "imageContentToUpload.2: " + e.toString());
                }
            }
        }
    }

    /**
     * Returns null for an empty URL, a failed or non-200 request, an empty body, or a body that is
     * not a JSON object.
     */
    public static JSONObject getHttpJSONObjectByPOSTMethod(String requestURL, Map<String, String> header,
            Map<String, String> nvps) {
        if (StrUtils.isEmpty(requestURL)) {
            return null;
        }

        JSONObject object = null;
        try {
            String result = getHttpStringByPOSTMethod(requestURL, header, nvps);
            if (!StrUtils.isEmpty(result)) {
                object = new JSONObject(result);
            }
        } catch (JSONException ex) {
            Log.v(LOG_TAG, "getHttpJSONObjectByPOSTMethod: " + ex);
        }

        return object;
    }

    /**
     * Same flow as the object variant but expects a top-level JSON array; an object body throws
     * JSONException and yields null.
     */
    public static JSONArray getHttpJSONArrayByPOSTMethod(String requestURL, Map<String, String> header,
            Map<String, String> nvps) {
        if (StrUtils.isEmpty(requestURL)) {
            return null;
        }

        JSONArray array = null;
        try {
            String result = getHttpStringByPOSTMethod(requestURL, header, nvps);
            if (!StrUtils.isEmpty(result)) {
                array = new JSONArray(result);
            }

        } catch (JSONException ex) {
            Log.v(LOG_TAG, "getHttpJSONArrayByPOSTMethod: " + ex);
        }

        return array;
    }

    /**
     * Sends nvps as a UTF-8 urlencoded form body and returns the response text for status 200,
     * otherwise null. Every exception is logged and swallowed, including those from building the
     * client.
     */
    public static String getHttpStringByPOSTMethod(String requestURL, Map<String, String> header, Map<String, String> nvps) {
        if (StrUtils.isEmpty(requestURL)) {
            return null;
        }

        String result = null;
        HttpClient httpclient = null;

        try {
            HttpPost httpPost = new HttpPost(requestURL);
            httpclient = getHttpClient();
            addHttpPostHeader(httpPost, header);
            // With a null or empty nvps no entity is set, so the POST goes out with an empty body.
            setHttpPostEntity(httpPost, nvps);
            HttpResponse response = httpclient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // EntityUtils decodes using the charset from the response Content-Type, falling
                // back to ISO-8859-1 when none is given.
                result = EntityUtils.toString(response.getEntity());
            }
        } catch (UnsupportedEncodingException ex) {
            Log.v(LOG_TAG, "getHttpStringByPOSTMethod: " + ex);
        } catch (ClientProtocolException ex) {
            Log.v(LOG_TAG, "getHttpStringByPOSTMethod: " + ex);
        } catch (IOException ex) {
            Log.v(LOG_TAG, "getHttpStringByPOSTMethod: " + ex);
        } catch (Exception ex) {
            Log.v(LOG_TAG, "getHttpStringByPOSTMethod: " + ex);
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }

        return result;
    }

    /**
     * GET counterpart of getHttpJSONObjectByPOSTMethod: parameters travel in the query string
     * instead of a body.
     */
    public static JSONObject getHttpJSONObjectByGETMethod(String requestURL, Map<String, String> header,
            Map<String, String> nvps) {
        if (StrUtils.isEmpty(requestURL)) {
            return null;
        }

        JSONObject object = null;
        try {
            String result = getHttpStringByGETMethod(requestURL, header, nvps);
            if (!StrUtils.isEmpty(result)) {
                object = new JSONObject(result);
            }
        } catch (JSONException ex) {
            Log.v(LOG_TAG, "getHttpJSONObjectByGETMethod: " + ex);
        }

        return object;
    }

    /**
     * Returns null unless a 200 response body parses as a JSON array.
     */
    public static JSONArray getHttpJSONArrayByGETMethod(String url, Map<String, String> header, Map<String, String> nvps) {
        if (StrUtils.isEmpty(url)) {
            return null;
        }

        JSONArray array = null;
        try {
            String result = getHttpStringByGETMethod(url, header, nvps);
            if (!StrUtils.isEmpty(result)) {
                array = new JSONArray(result);
            }
        } catch (JSONException ex) {
            Log.v(LOG_TAG, "getHttpJSONArrayByGETMethod: " + ex);
        }

        return array;
    }

    /**
     * Builds the query with toHttpGetUrl, sends the GET with caller headers and returns the 200
     * body text, else null; errors are logged and swallowed, and a created client is shut down in
     * every case.
     */
    public static String getHttpStringByGETMethod(String url, Map<String, String> header, Map<String, String> nvps) {
        if (StrUtils.isEmpty(url)) {
            return null;
        }

        String result = null;
        HttpClient httpclient = null;

        try {
            String requestURL = toHttpGetUrl(url, nvps);
            HttpGet httpGet = new HttpGet(requestURL);
            httpclient = getHttpClient();
            addHttpGetHeader(httpGet, header);
            HttpResponse response = httpclient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity());
            }
        } catch (UnsupportedEncodingException ex) {
            Log.v(LOG_TAG, "getHttpStringByGETMethod: " + ex);
        } catch (ClientProtocolException ex) {
            Log.v(LOG_TAG, "getHttpStringByGETMethod: " + ex);
        } catch (IOException ex) {
            Log.v(LOG_TAG, "getHttpStringByGETMethod: " + ex);
        } catch (Exception ex) {
            Log.v(LOG_TAG, "getHttpStringByPOSTMethod: " + ex);
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }

        return result;
    }

    /**
     * Downloads and decodes an image over HttpURLConnection rather than HttpClient, so the
     * settings of getHttpClient don't apply. Returns null if the URL is malformed, the request
     * fails, or BitmapFactory can't decode the stream.
     */
    public static Bitmap getHttpBitmap(String url) {
        URL fileUrl = null;
        Bitmap bitmap = null;
        try {
            fileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setDoInput(true);
            conn.setUseCaches(false); // 不缓存
            // getInputStream throws for error statuses such as 404, which lands in the catch and
            // yields null.
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            Log.v(LOG_TAG, "getHttpBitmap: " + e);
        }
        return bitmap;
    }

    /**
     * Builds a new client with its own thread-safe connection manager; the caller owns it and must
     * shut that manager down. Plain http is routed on port 80 and https on port 443 through
     * CustomSSLSocketFactory.
     */
    public static HttpClient getHttpClient() throws NoSuchAlgorithmException,
            CertificateException, IOException, KeyStoreException, KeyManagementException, UnrecoverableKeyException {
        final HttpParams params = new BasicHttpParams();

        // Disabling stale checks skips a probe read before each request; each client here is used
        // for one call, so it holds no long-idle pooled connections.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
        // 8192-byte socket buffers for every connection of this client.
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // A KeyStore must be loaded before any use; load(null, null) initializes this one with no
        // entries.
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);

        // Sockets actually come from the factory's own TLS context, so this empty store is not
        // what checks server certificates.
        SSLSocketFactory sf = new CustomSSLSocketFactory(trustStore);
        schemeRegistry.register(new Scheme("https", sf, 443));

        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(ccm, params);
    }

    /**
     * Make a web service GET call ( with error handling and return )
     */
    public static HttpResult doGet(String requestURL, Map<String, String> header, Map<String, String> parameters) {

        showDebug("doGet START");

        showDebug("URL: " + requestURL);

        // Error codes set below: 1 initially (empty URL or non-200 status), 2 no network, 3
        // unexpected exception, 4 IOException, 0 success.
        HttpResult resultData = new HttpResult();

        resultData.setErrorCode(1);
        // An empty URL returns at once with code 1 and isConnected left unset.
        if (!StrUtils.isEmpty(requestURL)) {
            // check network
            if (!NetworkUtils.isNetWorkAvailable(ZalveDorApp.getContext())) {
                // Checked before any client is built, so an offline device never waits on the
                // connection timeout.
                resultData.setErrorCode(2);
                resultData.setErrorMessage("Net work is unavailable.");
            } else {

                InputStream is = null;
                GZIPInputStream zipStream = null;
                HttpClient httpclient = null;
                try {

                    String fullPath = toHttpGetUrl(requestURL, parameters);

                    MLog.e(LOG_TAG, "Final URL: " + fullPath);

                    HttpGet httpget = new HttpGet(fullPath);

                    addHttpGetHeader(httpget, header);

                    httpclient = getHttpClient();

                    HttpResponse response = httpclient.execute(httpget);

                    showDebug("getting HTTP Status " + fullPath);
                    int status = response.getStatusLine().getStatusCode();
                    // Set as soon as any response arrives, so a caller can tell a 404 (connected,
                    // status 404, code 1) from a transport failure (code 4).
                    resultData.setIsConnected(true);
                    resultData.setHttpStatus(status);

                    showDebug("HTTP Status: " + status);

                    if (status != HttpStatus.SC_OK) {
                        showDebug("wrong status, failed");
                    } else {
                        // Code 0 is set before the body is read; if reading then throws, the catch
                        // blocks overwrite it with 4 or 3.
                        resultData.setErrorCode(0);

                        String dataWentWell;

                        boolean isGzipEncoding = false;

                        // Manual gunzip happens only when the entity is labelled gzip; the match
                        // ignores case, so "GZIP" also counts.
                        if (response.getEntity().getContentEncoding() != null) {
                            String headerValue = response.getEntity().getContentEncoding().getValue();

                            if ("gzip".equalsIgnoreCase(headerValue)) {
                                isGzipEncoding = true;
                            }
                        }

                        if (!isGzipEncoding) {
                            dataWentWell = EntityUtils.toString(response.getEntity());
                        } else {
                            is = response.getEntity().getContent();
                            // The constructor reads the gzip header immediately, so a body that
                            // isn't really gzip throws IOException here and ends as code 4.
                            zipStream = new GZIPInputStream(is);
                            byte[] res = new byte[1024];

                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            // Copies 1 KB at a time until read returns -1.
                            while (true) {
                                int read = zipStream.read(res, 0, res.length);

                                if (read == -1) {
                                    break;
                                }

                                out.write(res, 0, read);
                            }

                            byte[] decompressed = out.toByteArray();
                            out.close();

                            // Decoded with the platform default charset, UTF-8 on Android, not
                            // with any charset named in the response.
                            dataWentWell = new String(decompressed);
                        }
                        showDebug("HTTP success");
                        resultData.setData(dataWentWell);
                    }

                } catch (IOException ex) {
                    // IOException is caught before Exception, so transport and stream errors,
                    // including TLS handshake errors, get code 4, while setup failures such as
                    // KeyStoreException from getHttpClient get code 3.
                    resultData.setErrorCode(4);
                    String exString = StrUtils.notNullString(ex.getMessage());
                    resultData.setErrorMessage(exString);
                    showDebug("EXC " + exString);

                } catch (Exception e) {
                    resultData.setErrorCode(3);
                    String exString = StrUtils.notNullString(e.getMessage());
                    resultData.setErrorMessage(exString);
                    showDebug("EXC " + exString);

                } finally {
                    // Closing the gzip wrapper also closes the entity stream it wraps.
                    if (zipStream != null) {
                        try {
                            zipStream.close();
                        } catch (Exception ex) {
                            showDebug("is exc " + StrUtils.notNullString(ex.getMessage()));
                        }
                    }

                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ex) {
                            showDebug("is exc " + StrUtils.notNullString(ex.getMessage()));
                        }
                    }

                    // Runs last, so the streams are closed before the connection manager releases
                    // the socket.
                    if (httpclient != null) {
                        httpclient.getConnectionManager().shutdown();
                    }
                }
                showDebug("doGet END");
            }
        }

        // Never null; callers read the outcome from the error code.
        return resultData;
    }

    /**
     * Make a web service POST call ( with error handling and return )
     */
    public static HttpResult doPost(String requestURL, Map<String, String> header, Map<String, String> parameters) {
        showDebug("post START");
        showDebug("URL: " + requestURL);
        HttpResult resultData = new HttpResult();
        // Same error codes as doGet, but no connectivity or empty-URL check runs first, so code 2
        // is never set here.
        resultData.setErrorCode(1);

        InputStream is = null;
        GZIPInputStream zipStream = null;
        HttpClient httpclient = null;
        try {

            // A malformed URL makes the constructor throw IllegalArgumentException, which ends as
            // code 3.
            HttpPost httppost = new HttpPost(requestURL);

            addHttpPostHeader(httppost, header);

            // Parameters go into a UTF-8 urlencoded form body, not the URL; the entity carries its
            // own form Content-Type.
            setHttpPostEntity(httppost, parameters);

            httpclient = getHttpClient();

            HttpResponse response = httpclient.execute(httppost);

            showDebug("getting HTTP Status");
            int status = response.getStatusLine().getStatusCode();
            resultData.setIsConnected(true);
            resultData.setHttpStatus(status);

            showDebug("HTTP Status: " + status);

            if (status != HttpStatus.SC_OK) {
                showDebug("wrong status, failed");
            } else {
                resultData.setErrorCode(0);
                String dataWentWell = null;

                boolean isGzipEncoding = false;

                // Same gzip detection as doGet: only a case-insensitive "gzip" Content-Encoding
                // triggers manual decompression.
                if (response.getEntity().getContentEncoding() != null) {
                    String headerValue = response.getEntity().getContentEncoding().getValue();

                    if ("gzip".equalsIgnoreCase(headerValue)) {
                        isGzipEncoding = true;
                    }
                }

                if (!isGzipEncoding) {
                    dataWentWell = EntityUtils.toString(response.getEntity());
                } else {
                    is = response.getEntity().getContent();
                    zipStream = new GZIPInputStream(is);
                    byte[] res = new byte[1024];

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    while (true) {
                        int read = zipStream.read(res, 0, res.length);

                        if (read == -1) {
                            break;
                        }

                        out.write(res, 0, read);
                    }

                    byte[] decompressed = out.toByteArray();
                    out.close();

                    // Platform default charset, as in doGet.
                    dataWentWell = new String(decompressed);
                }

                // Logs the whole response body at verbose level.
                showDebug("Result: " + dataWentWell);

                showDebug("OK");
                showDebug("HTTP success");
                resultData.setData(dataWentWell);

            }
        } catch (IOException ex) {
            resultData.setErrorCode(4);
            String exString = StrUtils.notNullString(ex.getMessage());
            resultData.setErrorMessage(exString);
            showDebug("EXC " + exString);

        } catch (Exception e) {
            resultData.setErrorCode(3);
            String exString = StrUtils.notNullString(e.getMessage());
            resultData.setErrorMessage(exString);
            showDebug("EXC " + exString);

        } finally {
            // Closing the gzip wrapper closes the entity stream too; the connection manager is
            // shut down only after both streams.
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (Exception ex) {
                    showDebug("is exc " + StrUtils.notNullString(ex.getMessage()));
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    showDebug("is exc " + StrUtils.notNullString(ex.getMessage()));
                }
            }
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        showDebug("post END");
        // Never null, whichever path was taken.
        return resultData;
    }

    /********************************************* private method ********************************************/

    private static void showDebug(String message) {
        // All debug output goes to logcat at verbose level under the class name tag.
        Log.v(LOG_TAG, message);
    }

    /**
     * Uses addHeader, so each entry is appended alongside any header already set under that name;
     * a null or empty map leaves the request unchanged.
     */
    private static void addHttpPostHeader(HttpPost httppost, Map<String, String> header) {
        if (httppost == null || header == null || header.isEmpty()) {
            return;
        }

        for (Entry<String, String> entry : header.entrySet()) {
            httppost.addHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * GET twin of addHttpPostHeader, with the same append behaviour and the same early return.
     */
    private static void addHttpGetHeader(HttpGet httpget, Map<String, String> header) {
        if (httpget == null || header == null || header.isEmpty()) {
            return;
        }

        for (Entry<String, String> entry : header.entrySet()) {
            httpget.addHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Form-urlencodes the map into the body, for example {name:"a b"} becomes "name=a+b". The
     * declared exception comes from the charset name, and UTF-8 is a charset every Java platform
     * must support.
     */
    private static void setHttpPostEntity(HttpPost httppost, Map<String, String> parameters) throws UnsupportedEncodingException {
        if (httppost == null || parameters == null || parameters.isEmpty()) {
            return;
        }

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        for (Entry<String, String> entry : parameters.entrySet()) {
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
    }

    private static String toHttpGetUrl(String url, Map<String, String> parameters) {
        StringBuilder urlSB = new StringBuilder();
        if (parameters != null && !parameters.isEmpty()) {
            for (Entry<String, String> entry : parameters.entrySet()) {
                if (urlSB.length() == 0) {
                    urlSB.append("?");
                } else {
                    urlSB.append("&");
                }

                // Only the value is percent-encoded, with Uri.encode; keys are appended as given,
                // so they must already be URL-safe.
                urlSB.append(entry.getKey() + "=" + Uri.encode(entry.getValue()));
            }
        }
        return url + urlSB.toString();
    }

    /**
     * SSL socket factory backed by a TLS context with the platform's default trust managers
     */
    private static class CustomSSLSocketFactory extends SSLSocketFactory {

        /**
         * Created with each instance; getInstance can throw NoSuchAlgorithmException, which the
         * constructor declares.
         */
        SSLContext mSSLContext = SSLContext.getInstance("TLS");

        public CustomSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {

            // The superclass still receives the trust store, and it supplies the hostname verifier
            // used in createSocket.
            super(truststore);

            // null managers select the platform defaults, so server certificates are validated
            mSSLContext.init(null, null, null);
        }

        /**
         * Layers TLS over an already connected socket, as when tunnelling through a proxy, then
         * checks the host name against the server's certificate.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException, UnknownHostException {
            Socket sslSocket = mSSLContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            // verify throws on a host name mismatch, so no socket is returned in that case; the
            // cast holds because an SSLContext socket factory creates SSLSocket instances.
            getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
            return sslSocket;
        }

        /**
         * Returns an unconnected socket from the same TLS context, which the connection manager
         * then connects itself.
         */
        @Override
        public Socket createSocket() throws IOException {
            return mSSLContext.getSocketFactory().createSocket();
        }
    }
}
