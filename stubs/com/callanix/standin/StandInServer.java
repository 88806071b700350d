// Stand-in for the servers the app talks to, which can't be had here: the app API
// (clockapi.example: /api/app/init, /api/clock/templates_v6), the Xiaomi weather forecast
// (weatherapi.market.xiaomi.com/wtr-v2/temp/forecast), the note host of the sample and template
// clocks (clock.service.example: REST notes under /api/news/ and the weather clock's day pages
// under /mob/weather/city/), the ring host
// (ringhost.example/uploads/rings/) and the user-info calls of the binding dialogs (Sina Weibo
// users/show, Renren restserver.do users.getInfo, Tencent Weibo api/user/info, Douban token and
// v2/user/~me) with the avatar images they name.
package com.callanix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * 本机（127.0.0.1，空闲端口）上的一个小 HTTP 服务，用它持有的数据回答 App 的各个服务器请求：
 * 模板目录取自 data/templates.json（与 App 自带的 assets/template/template.zip 同一格式，
 * 叶子组带着自己的闹钟），天气表、REST 备注、账号和铃声名单取自 data/standin.json（都在类路径上）。
 * start() 把 App 读的各个地址属性（PROPERTIES）指向自己，stop() 停下并清掉这些属性。
 */
public class StandInServer {

    /** 地址属性和它在本服务上的路径；App 在用到地址时读这些系统属性，没有时用真实地址。 */
    public static final String[][] PROPERTIES = {
            {"zalvedor.api", ""},
            {"zalvedor.weather", "/wtr-v2/temp/forecast?cityId="},
            {"zalvedor.rings", "/uploads/rings/"},
            {"zalvedor.notes", ""},
            {"zalvedor.weibo.api", "/2/users/show.json"},
            {"zalvedor.renren.api", "/restserver.do"},
            {"zalvedor.tencent.api", "/api/user/info"},
            {"zalvedor.douban.token", "/service/auth2/token"},
            {"zalvedor.douban.api", "/v2/user/~me"},
    };

    private static final String JSON_TYPE = "application/json; charset=utf-8";
    /** 天气闹钟（MockClocks）的备注页所在的路径. */
    private static final String WEATHER_PAGE = "/mob/weather/city/";

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final String mBaseUrl;
    private final JSONObject mData;
    private final JSONObject mTemplates;
    private long mTemplateUpdateTime;
    /** token -> 账号 {token, uid, nickname} */
    private final Map<String, JSONObject> mAccounts = new HashMap<String, JSONObject>();

    private StandInServer(int port) throws IOException {
        try {
            mData = new JSONObject(readResource("data/standin.json"));
            mTemplates = new JSONObject(readResource("data/templates.json"));
            mTemplateUpdateTime = Long.parseLong(mTemplates.getString("updated_time"));
            JSONArray accounts = mData.getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                mAccounts.put(account.getString("token"), account);
            }
        } catch (JSONException e) {
            throw new IOException("stand-in data: " + e.getMessage(), e);
        }

        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "StandInServer");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * 在空闲端口上启动，并把 PROPERTIES 里的每个系统属性设为本服务的地址。
     */
    public static StandInServer start() throws IOException {
        return start(0);
    }

    private static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        for (String[] property : PROPERTIES) {
            System.setProperty(property[0], server.mBaseUrl + property[1]);
        }
        return server;
    }

    /**
     * 停止服务，清掉 start() 设的系统属性。
     */
    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
        for (String[] property : PROPERTIES) {
            System.clearProperty(property[0]);
        }
    }

    /** 例如 http://127.0.0.1:40123 */
    public String getBaseUrl() {
        return mBaseUrl;
    }

    /** 模板目录最后一次改动的时间（/api/app/init 的 template_updatetime）。 */
    public synchronized long getTemplateUpdateTime() {
        return mTemplateUpdateTime;
    }

    /**
     * 给组 gid（带闹钟的组）加一个模板闹钟（ClockTemplateCollector 的 JSON 格式），
     * 目录的改动时间随之变新。返回新的改动时间。
     */
    public synchronized long addTemplateClock(String gid, String clockJson) throws JSONException {
        JSONObject group = findGroup(mTemplates.getJSONArray("clocks"), gid);
        if (group == null || !group.optBoolean("clock")) {
            throw new IllegalArgumentException("no template group with clocks: " + gid);
        }
        JSONArray clocks = group.optJSONArray("clocks");
        if (clocks == null) {
            clocks = new JSONArray();
            group.put("clocks", clocks);
        }
        clocks.put(new JSONObject(clockJson));
        group.put("clock_count", clocks.length());
        mTemplateUpdateTime = Math.max(System.currentTimeMillis(), mTemplateUpdateTime + 1);
        return mTemplateUpdateTime;
    }

    /**
     * 加一个账号：各绑定接口对这个 token 回答这个昵称和头像地址（豆瓣的授权码也就是 token）。
     */
    public synchronized void addAccount(String token, String nickname) throws JSONException {
        JSONObject account = new JSONObject();
        account.put("token", token);
        account.put("uid", String.valueOf(1001 + mAccounts.size()));
        account.put("nickname", nickname);
        mAccounts.put(token, account);
    }

    /**
     * 启动（可给端口），打印让 App 指向这里的 -D 参数，然后一直运行。
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("StandInServer on " + server.getBaseUrl());
        for (String[] property : PROPERTIES) {
            System.out.println("-D" + property[0] + "=" + System.getProperty(property[0]));
        }
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ requests

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                route(exchange, path, params);
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String path, Map<String, String> params)
            throws IOException, JSONException {
        JSONObject notes = mData.getJSONObject("notes");
        if ("/api/app/init".equals(path)) {
            JSONObject body = new JSONObject();
            body.put("ver", mData.getString("ver"));
            body.put("template_updatetime", mTemplateUpdateTime);
            body.put("force_sync", mData.getBoolean("force_sync"));
            sendJson(exchange, 200, ack(0, body));
        } else if ("/api/clock/templates_v6".equals(path)) {
            sendTemplates(exchange, params.get("gid"));
        } else if ("/wtr-v2/temp/forecast".equals(path)) {
            sendWeather(exchange, params.get("cityId"));
        } else if (path.startsWith(WEATHER_PAGE) && path.endsWith(".html")) {
            sendWeatherPage(exchange, path.substring(WEATHER_PAGE.length(), path.length() - ".html".length()).split("_"));
        } else if (notes.has(path)) {
            sendNote(exchange, notes.getJSONArray(path), params.get("skipid"));
        } else if (path.startsWith("/uploads/rings/")) {
            String name = path.substring("/uploads/rings/".length());
            if (contains(mData.getJSONArray("rings"), name)) {
                // Every listed ring name gets the same generated half-second tone; the name only
                // decides between this 200 and the 404.
                send(exchange, 200, "audio/x-wav", wav());
            } else {
                send(exchange, 404, "text/plain", "no such ring".getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("/images/")) {
            // Any path under /images/ answers 200 with a generated 48x48 flat-colour PNG whose
            // colour comes from the path's hash, so each avatar URL resolves, even one whose uid
            // has no account.
            send(exchange, 200, "image/png", png(path));
        } else if ("/2/users/show.json".equals(path)) {
            sendWeiboUser(exchange, mAccounts.get(params.get("access_token")));
        } else if ("/restserver.do".equals(path)) {
            sendRenrenUser(exchange, params.get("method"), mAccounts.get(params.get("access_token")));
        } else if ("/api/user/info".equals(path)) {
            sendTencentUser(exchange, mAccounts.get(params.get("access_token")));
        } else if ("/service/auth2/token".equals(path)) {
            sendDoubanToken(exchange, mAccounts.get(params.get("code")));
        } else if ("/v2/user/~me".equals(path)) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            sendDoubanUser(exchange, token == null ? null : mAccounts.get(token));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * 没有 gid：整个目录，带闹钟的组不带它们的闹钟（即 index.json）；有 gid：这个组的闹钟
     * （即组文件）。没有这个组时 ack 为 1。
     */
    private void sendTemplates(HttpExchange exchange, String gid) throws IOException, JSONException {
        JSONArray clocks;
        if (gid == null || gid.isEmpty()) {
            clocks = new JSONArray(mTemplates.getJSONArray("clocks").toString());
            stripClocks(clocks);
        } else {
            JSONObject group = findGroup(mTemplates.getJSONArray("clocks"), gid);
            if (group == null) {
                JSONObject reply = new JSONObject();
                reply.put("ack", 1);
                reply.put("msg", "no template group " + gid);
                sendJson(exchange, 200, reply);
                return;
            }
            clocks = group.has("clocks") ? group.getJSONArray("clocks") : new JSONArray();
        }
        JSONObject body = new JSONObject();
        body.put("clocks", clocks);
        body.put("updated_time", String.valueOf(mTemplateUpdateTime));
        sendJson(exchange, 200, ack(0, body));
    }

    /**
     * 今天的天气。不带字符集声明发 UTF-8：App 先按 ISO-8859-1 读，再按 UTF-8 还原。
     * 表里没有的城市：404，App 当作没有天气。
     */
    private void sendWeather(HttpExchange exchange, String cityId) throws IOException, JSONException {
        JSONObject city = cityId == null ? null : mData.getJSONObject("weather").optJSONObject(cityId);
        if (city == null) {
            send(exchange, 404, "text/plain", "no such city".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject info = new JSONObject(city.toString());
        info.put("date_y", chineseDate(LocalDate.now()));
        JSONObject reply = new JSONObject();
        reply.put("weatherinfo", info);
        send(exchange, 200, "text/html", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 天气闹钟的备注页 <省>_<市>_<区>_<yyyyMMdd>.html（都是拼音）：表里这个市这一天的天气。
     * 表里只有今天的天气，没有这个市或这一天时 404。
     */
    private void sendWeatherPage(HttpExchange exchange, String[] parts) throws IOException, JSONException {
        LocalDate today = LocalDate.now();
        JSONObject city = null;
        if (parts.length == 4 && parts[3].equals(today.format(DateTimeFormatter.BASIC_ISO_DATE))) {
            JSONObject weather = mData.getJSONObject("weather");
            for (Iterator<String> codes = weather.keys(); codes.hasNext();) {
                JSONObject candidate = weather.getJSONObject(codes.next());
                if (candidate.getString("city_en").equals(parts[1])) {
                    city = candidate;
                }
            }
        }
        if (city == null) {
            send(exchange, 404, "text/plain", "no weather".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String title = city.getString("city") + " " + chineseDate(today);
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + city.getString("weather1") + " " + city.getString("temp1")
                + " " + city.getString("wind1") + "</p></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** 例如 2026年12月13日. */
    private static String chineseDate(LocalDate day) {
        return day.getYear() + "年" + day.getMonthValue() + "月" + day.getDayOfMonth() + "日";
    }

    /**
     * 最新的一条不在 skipid 里的备注；都看过时还是最新的那条。
     */
    private void sendNote(HttpExchange exchange, JSONArray list, String skipid) throws IOException, JSONException {
        List<String> skipped = Arrays.asList(skipid == null ? new String[0] : skipid.split(","));
        JSONObject note = list.getJSONObject(0);
        for (int i = 0; i < list.length(); i++) {
            if (!skipped.contains(list.getJSONObject(i).getString("id"))) {
                note = list.getJSONObject(i);
                break;
            }
        }
        JSONObject body = new JSONObject(note.toString());
        JSONArray images = body.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = images.getJSONObject(i);
            image.put("src", mBaseUrl + image.getString("src"));
        }
        sendJson(exchange, 200, ack(0, body));
    }

    private void sendWeiboUser(HttpExchange exchange, JSONObject account) throws IOException, JSONException {
        JSONObject reply = new JSONObject();
        if (account == null) {
            reply.put("error", "invalid_access_token");
            reply.put("error_code", 21332);
            sendJson(exchange, 400, reply);
            return;
        }
        reply.put("id", Long.parseLong(account.getString("uid")));
        reply.put("idstr", account.getString("uid"));
        reply.put("screen_name", account.getString("nickname"));
        reply.put("name", account.getString("nickname"));
        reply.put("avatar_large", avatarUrl(account) + ".png");
        sendJson(exchange, 200, reply);
    }

    private void sendRenrenUser(HttpExchange exchange, String method, JSONObject account)
            throws IOException, JSONException {
        if (!"users.getInfo".equals(method) || account == null) {
            JSONObject error = new JSONObject();
            error.put("error_code", account == null ? 2002 : 3);
            error.put("error_msg", account == null ? "invalid access_token" : "unknown method " + method);
            sendJson(exchange, 200, error);
            return;
        }
        JSONObject user = new JSONObject();
        user.put("uid", Long.parseLong(account.getString("uid")));
        user.put("name", account.getString("nickname"));
        user.put("headurl", avatarUrl(account) + ".png");
        send(exchange, 200, JSON_TYPE, new JSONArray().put(user).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** 腾讯的 head 不带尺寸，App 在后面加 "/100"。 */
    private void sendTencentUser(HttpExchange exchange, JSONObject account) throws IOException, JSONException {
        JSONObject reply = new JSONObject();
        if (account == null) {
            reply.put("ret", 3);
            reply.put("msg", "invalid access_token");
            sendJson(exchange, 200, reply);
            return;
        }
        JSONObject data = new JSONObject();
        data.put("name", account.getString("uid"));
        data.put("nick", account.getString("nickname"));
        data.put("head", avatarUrl(account));
        reply.put("ret", 0);
        reply.put("msg", "ok");
        reply.put("data", data);
        sendJson(exchange, 200, reply);
    }

    private void sendDoubanToken(HttpExchange exchange, JSONObject account) throws IOException, JSONException {
        JSONObject reply = new JSONObject();
        if (account == null) {
            reply.put("code", 106);
            reply.put("msg", "invalid_grant");
            sendJson(exchange, 400, reply);
            return;
        }
        reply.put("access_token", account.getString("token"));
        reply.put("expires_in", 604800);
        reply.put("refresh_token", "refresh-" + account.getString("token"));
        reply.put("douban_user_id", account.getString("uid"));
        sendJson(exchange, 200, reply);
    }

    private void sendDoubanUser(HttpExchange exchange, JSONObject account) throws IOException, JSONException {
        JSONObject reply = new JSONObject();
        if (account == null) {
            reply.put("code", 103);
            reply.put("msg", "invalid_access_token");
            sendJson(exchange, 401, reply);
            return;
        }
        reply.put("id", account.getString("uid"));
        reply.put("uid", account.getString("uid"));
        reply.put("name", account.getString("nickname"));
        reply.put("large_avatar", avatarUrl(account) + ".png");
        sendJson(exchange, 200, reply);
    }

    // ------------------------------------------------------------------ helpers

    private String avatarUrl(JSONObject account) throws JSONException {
        return mBaseUrl + "/images/avatar/" + account.getString("uid");
    }

    private static JSONObject ack(int ack, JSONObject body) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("ack", ack);
        reply.put("body", body);
        return reply;
    }

    /** 在目录树里找 id 为 gid 的组。 */
    private static JSONObject findGroup(JSONArray entries, String gid) throws JSONException {
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (!entry.optBoolean("clock_group")) {
                continue;
            }
            if (gid.equals(entry.optString("id"))) {
                return entry;
            }
            JSONArray children = entry.optJSONArray("clocks");
            JSONObject found = children == null ? null : findGroup(children, gid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 带闹钟的组去掉它们的闹钟，留下组的树。 */
    private static void stripClocks(JSONArray groups) throws JSONException {
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            if (group.optBoolean("clock")) {
                group.remove("clocks");
            } else if (group.has("clocks")) {
                stripClocks(group.getJSONArray("clocks"));
            }
        }
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** 半秒 880Hz 的提示音：8kHz、8 位、单声道 WAV。 */
    private static byte[] wav() {
        int rate = 8000;
        int samples = rate / 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeInt(out, 36 + samples, 4);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16, 4);
        writeInt(out, 1, 2);
        writeInt(out, 1, 2);
        writeInt(out, rate, 4);
        writeInt(out, rate, 4);
        writeInt(out, 1, 2);
        writeInt(out, 8, 2);
        writeAscii(out, "data");
        writeInt(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write(128 + (int) (100 * Math.sin(2 * Math.PI * 880 * i / rate)));
        }
        return out.toByteArray();
    }

    /** 48x48 的单色 PNG，颜色由路径决定。 */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xffffff;
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }

    /** 小端序 */
    private static void writeInt(ByteArrayOutputStream out, int value, int size) {
        for (int i = 0; i < size; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, JSON_TYPE, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    private static String readResource(String name) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name + " is not on the class path (stubs/com/callanix/standin/)");
        }
        return new String(readAll(in), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }
}
