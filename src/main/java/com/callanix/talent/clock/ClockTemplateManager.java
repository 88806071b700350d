/*
 * Resolves alarm group keys to drawable resource IDs and keeps the local alarm template files in
 * step with the database. On first run or after an app version change, load() unzips the bundled
 * template archive, then promotes any downloaded group index from the temp path to the live index
 * and passes the parsed templates to the template database. Per-clock templates follow the same
 * pattern: requestClockTemplates() writes the server response into the temp directory, and
 * loadLocalClockTemplate() later promotes it to the template directory. All state outside the
 * files lives in one SharedPreferences file: the first-load flag with the version it was saved
 * for, the file save time, and one last-sync time per device id.
 */
package com.callanix.talent.clock;

import android.content.SharedPreferences;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.common.database.ClockDbUtils;
import com.callanix.talent.common.database.ClockTemplateDbUtils;
import com.callanix.talent.common.http.HttpRequest;
import com.callanix.talent.common.http.HttpResponse;
import com.callanix.talent.common.http.JSONSerializer;
import com.callanix.talent.common.http.collector.SyncClockTemplateCollector;
import com.callanix.talent.common.http.collector.SyncClockTemplateParamsCollector;
import com.callanix.talent.common.http.request.SyncClockTemplateRequest;
import com.callanix.talent.common.utils.DeviceUtils;
import com.callanix.talent.common.utils.FileUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * ClockTemplateManager.
 */
public class ClockTemplateManager {
    private static final String LOG_TAG = ClockTemplateManager.class.getSimpleName();

    /**
     * 预设值.
     */
    public static final String CLOCK_TEMPLATE_ICON_DEFAULT = "morennaozhong";

    /**
     * 高亮.
     */
    public static final int CLOCK_TEMPLATE_ICON_HIGHLIGHT = 0;

    /**
     * 普通.
     */
    public static final int CLOCK_TEMPLATE_ICON_NORMAL = 1;

    /**
     * 详情大图.
     */
    public static final int CLOCK_TEMPLATE_ICON_DRAWABLE = 2;

    /**
     * 自定义.
     */
    public static final String CLOCK_TEMPLATE_ICON_ZIDINGYINAOZHONG = "zidingyinaozhong";

    /**
     * SharedPreferences 名称.
     */
    private static final String DATA = "com.callanix.talent.clock.ClockTemplateManager.DATA";

    /**
     * 保存文件存放时间.
     */
    private static final String CLOCK_FILE_SAVE_TIEM =
            "com.callanix.talent.clock.ClockTemplateManager.CLOCK_FILE_SAVE_TIEM";

    /**
     * 保存是否首次加载.
     */
    private static final String CLOCK_FILE_SAVE_FIRST_LOAD_STATUS =
            "com.callanix.talent.clock.ClockTemplateManager.CLOCK_FILE_SAVE_FIRST_LOAD_STATUS";

    /**
     * 保存首次加载模板分类时的版本号.
     */
    private static final String CLOCK_FILE_SAVE_LOAD_VERSION =
            "com.callanix.talent.clock.ClockTemplateManager.CLOCK_FILE_SAVE_LOAD_VERSION";

    /**
     * 实例.
     */
    private static ClockTemplateManager mInstance;

    /**
     * 闹钟icon映射文件 KEY=闹钟Id,VALUE={高亮，普通，详情大图}.
     */
    private Map<String, int[]> mClockGroupIconMap = new HashMap<String, int[]>();

    /**
     * 构造函数.
     */
    private ClockTemplateManager() {

        // 起床闹钟
        mClockGroupIconMap.put("qichuangnaozhong", new int[] {
                R.drawable.qichuangnaozhong_highlight_view, R.drawable.qichuangnaozhong_normal_view,
                R.drawable.clock_icon_qichuangnaozhong });

        // 体育闹钟
        mClockGroupIconMap.put("tiyunaozhong", new int[] { R.drawable.tiyunaozhong_highlight,
                R.drawable.tiyunaozhong_normal, R.drawable.clock_icon_tiyunaozhong });

        // 健康闹钟
        mClockGroupIconMap.put("jiankangnaozhong", new int[] { R.drawable.jiankangnaozhong_highlight,
                R.drawable.jiankangnaozhong_normal, R.drawable.clock_icon_jiankangnaozhong });

        // 娱乐闹钟
        mClockGroupIconMap.put("yulenaozhong", new int[] { R.drawable.yulenaozhong_highlight, R.drawable.yulenaozhong_normal,
                R.drawable.clock_icon_yulenaozhong });

        // 常用闹钟
        mClockGroupIconMap.put("changyongnaozhong", new int[] { R.drawable.changyongnaozhong_highlight,
                R.drawable.changyongnaozhong_normal, R.drawable.clock_icon_changyongnaozhong });

        // 交友闹钟
        mClockGroupIconMap.put("jiaoyunaozhong", new int[] { R.drawable.jiaoyunaozhong_highlight,
                R.drawable.jiaoyunaozhong_normal, R.drawable.clock_icon_jiaoyunaozhong });

        // 理财闹钟
        mClockGroupIconMap.put("licainaozhong", new int[] { R.drawable.licainaozhong_highlight, R.drawable.licainaozhong_normal,
                R.drawable.clock_icon_licainaozhong });

        // 生活闹钟
        mClockGroupIconMap.put("shenghuonaozhong", new int[] { R.drawable.shenghuonaozhong_highlight,
                R.drawable.shenghuonaozhong_normal, R.drawable.clock_icon_shenghuonaozhong });

        // 育儿闹钟
        mClockGroupIconMap.put("yuernaozhong", new int[] { R.drawable.yuernaozhong_highlight, R.drawable.yuernaozhong_normal,
                R.drawable.clock_icon_yuernaozhong });

        // 工作闹钟
        mClockGroupIconMap.put("gongzuonaozhong", new int[] { R.drawable.gongzuonaozhong_highlight,
                R.drawable.gongzuonaozhong_normal, R.drawable.clock_icon_gongzuonaozhong });

        // 自定义闹钟
        mClockGroupIconMap.put("zidingyinaozhong", new int[] { R.drawable.zidingyinaozhong_highlight,
                R.drawable.zidingyinaozhong_normal, R.drawable.clock_icon_zidingyinaozhong });

        // 默认值
        mClockGroupIconMap.put("morennaozhong", new int[] {
                R.drawable.group_default_icon_highlight_view, R.drawable.group_default_icon_normal_view,
                R.drawable.clock_icon_default_group });
    }

    /**
     * 获取实例.
     * @return 实例
     */
    public static ClockTemplateManager getInstatnce() {
        // The single instance is created lazily on the first call, so the icon map is built only
        // once.
        if (mInstance == null) {
            mInstance = new ClockTemplateManager();
        }
        return mInstance;
    }

    /**
     * 根据KEY该值去ICON.
     * @param key  API返回的key
     * @param iconType 高亮，普通的图标的类型
     * @return 本地图标的资源ID
     */
    public int getClockTemplateIconRID(String key, int iconType) {

        // Null or empty keys fall back to the default group, which the constructor always
        // registers.
        if (StrUtils.isEmpty(key)) {
            key = CLOCK_TEMPLATE_ICON_DEFAULT;
        }

        // Any icon type other than 0, 1 or 2 becomes 2, the large detail image, so rid[iconType]
        // below stays within the three-element array; for example, 5 or -1 both yield index 2.
        if (iconType != ClockTemplateManager.CLOCK_TEMPLATE_ICON_HIGHLIGHT
            && iconType != ClockTemplateManager.CLOCK_TEMPLATE_ICON_NORMAL
            && iconType != ClockTemplateManager.CLOCK_TEMPLATE_ICON_DRAWABLE) {
            iconType = ClockTemplateManager.CLOCK_TEMPLATE_ICON_DRAWABLE;
        }

        int[] rid = mClockGroupIconMap.get(key);

        // Keys missing from the map, such as a group added on the server after this build, fall
        // back to the default icons. For example, ("tiyunaozhong", 1) returns the sports normal
        // drawable, while ("abc", 0) returns the default highlight drawable.
        if (rid == null) {
            rid = mClockGroupIconMap.get(CLOCK_TEMPLATE_ICON_DEFAULT);
        }

        return rid[iconType];
    }

    /**
     * 根据indexId获取ICON.
     * @param clockId 闹钟Id
     * @param iconType 高亮，普通的图标的类型
     * @return 返回资源Id
     */
    public int getClockIconRIDByIndexId(String clockId, int iconType) {

        // Clock ids are reduced to their group prefix before the icon lookup, so every clock in
        // one group shares that group's icons.
        String iconKey = getClockIconKeyByIndexId(clockId);
        return getClockTemplateIconRID(iconKey, iconType);
    }

    /**
     * 根据clockId获取IconKey.
     * @param clockId 闹钟Id
     * @return Icon KEY
     */
    public String getClockIconKeyByIndexId(String clockId) {

        String key = clockId;
        // 闹钟ID为空的走默认图标，否则取第一个"_"之前的部分
        if (StrUtils.isEmpty(clockId)) {
            key = CLOCK_TEMPLATE_ICON_DEFAULT;
        } else {
            // Only the text before the first underscore is kept. "tiyunaozhong_3" becomes
            // "tiyunaozhong", and an id with no underscore is returned unchanged as its own key.
            int loc = clockId.indexOf("_");
            if (loc != -1) {
                key = clockId.substring(0, loc);
            }
        }

        return key;
    }

    /**
     * 加载闹钟模板文件.
     */
    public void load() {

        // The first-load check runs once, before the bundle is unzipped, because the same answer
        // later decides whether a missing or unreadable temp index may end the load early.
        boolean isFirstLoad = isFirstLoad();
        if (isFirstLoad) {
            exportTemplates();
        }

        List<ClockTemplate> tempClockTemplateGroupList = null;
        boolean isNeedRefresh = false;
        // A temp index is a newer group list waiting to be applied. It replaces the live index
        // only if it parses, so a broken download never overwrites a good file.
        if (FileUtils.exists(ZalveDorApp.CLOCK_TEMPLATE_TEMP_INDEX_FILE_PATH)) {
            // 解析JSON数据
            tempClockTemplateGroupList = parseClockGroupJSONFile(ZalveDorApp.CLOCK_TEMPLATE_TEMP_INDEX_FILE_PATH);
            if (tempClockTemplateGroupList != null) {
                // The temp file is deleted only after a successful copy, so a failed copy leaves
                // it in place and the next load tries again.
                if (FileUtils.fileCpy(ZalveDorApp.CLOCK_TEMPLATE_TEMP_INDEX_FILE_PATH,
                    ZalveDorApp.CLOCK_TEMPLATE_INDEX_FILE_PATH, true)) {
                    FileUtils.deleteFile(ZalveDorApp.CLOCK_TEMPLATE_TEMP_INDEX_FILE_PATH);
                }
                // A freshly applied index asks the database to refresh the templates it reloads.
                isNeedRefresh = true;
            } else {
                // An unreadable temp file is ignored outside first load. On first load, the index
                // unzipped from the bundle is used instead.
                if (!isFirstLoad) {
                    return;
                }
            }

        } else {
            // With no pending index and no first load, there is nothing new to apply.
            if (!isFirstLoad) {
                return;
            }
        }

        List<ClockTemplate> clockTemplateGroupList = null;
        // Without a new temp list, the live index, usually the one just unzipped, is parsed. The
        // refresh flag then stays false.
        if (tempClockTemplateGroupList == null) {
            // 解析JSON数据
            clockTemplateGroupList = parseClockGroupJSONFile(ZalveDorApp.CLOCK_TEMPLATE_INDEX_FILE_PATH);
        } else {
            clockTemplateGroupList = tempClockTemplateGroupList;
        }

        // An empty or unparsable list leaves the database untouched, but the first-load status is
        // still saved below.
        if (clockTemplateGroupList != null && clockTemplateGroupList.size() > 0) {

            Log.v(LOG_TAG, "Template size: " + clockTemplateGroupList.size());
            ClockTemplateDbUtils.getInstance(ZalveDorApp.getContext()).reloadClockTemplate(clockTemplateGroupList,
                isNeedRefresh);
        }

        // 首次加载完成后，需要保存这个状态
        saveFirstLoadStatus(false);
    }


    /**
     * 是否要更新闹钟模板列表.
     * @return 是还是否
     */
    public boolean isNeedLoadClockGroup() {

        // The result matches the conditions under which load() goes past its early returns: a
        // first load, a version change or a pending temp index.
        boolean isFirstLoad = false;
        if (isFirstLoad()) {
            isFirstLoad = true;
        }
        if (isFirstLoad || FileUtils.exists(ZalveDorApp.CLOCK_TEMPLATE_TEMP_INDEX_FILE_PATH)) {
            return true;
        }
        return false;
    }

    /**
     * 是否要更新闹钟模板.
     * @param clockId 闹钟Id
     * @return 是还是否
     */
    public boolean isNeedLoadClockTemplate(String clockId) {
        // The per-clock template file is named after the clock id in the template directory.
        String clockTemplateJSONFile = ZalveDorApp.DIR_CLOCK_TEMPLATE + clockId + ".json";

        // A refresh is needed when the file is absent while the database has a refresh record for
        // the id, or whenever the database marks the id for refresh, even if the file exists.
        if (!FileUtils.exists(clockTemplateJSONFile)
            && ClockTemplateDbUtils.getInstance(ZalveDorApp.getContext()).isExistTemplateRefreshStatus(clockId)) {
            return true;

        } else if (ClockTemplateDbUtils.getInstance(ZalveDorApp.getContext()).isNeedRefresh(clockId)) {
            return true;

        }

        return false;
    }

    /**
     * 导出模板.
     */
    private void exportTemplates() {
        Log.v(LOG_TAG, "exportTemplates start");

        // The template directory is emptied before unzipping, so files from an older bundle do
        // not mix with the new one; downloads waiting in the temp directory are kept for load().
        // Any failure is only logged.
        try {
            FileUtils.clearFileInDir(ZalveDorApp.DIR_CLOCK_TEMPLATE);

            InputStream inputStream = ZalveDorApp.getContext().getResources().getAssets().open("template/template.zip");

            FileUtils.unZipFolder(inputStream, ZalveDorApp.DIR_CLOCK_TEMPLATE);

        } catch (Exception e) {
            Log.e(LOG_TAG, "exportTemplates.Exception: " + e.getMessage());
        }
    }

    /**
     * 请求联网更新闹钟模板.
     * @param clockId 闹钟Id
     * @return 模板
     */
    public List<ClockTemplate> requestClockTemplates(String clockId) {

        // Empty ids return an empty list without any network request.
        if (StrUtils.isEmpty(clockId)) {
            return new ArrayList<ClockTemplate>();
        }

        // The request carries the device id, device model, app version and the clock id as the
        // group id.
        String did = DeviceUtils.getDeviceId();

        // HTTP请求
        SyncClockTemplateParamsCollector syncClockTemplateParamsCollector = new SyncClockTemplateParamsCollector();
        syncClockTemplateParamsCollector.setDid(did);
        syncClockTemplateParamsCollector.setType(DeviceUtils.getDeviceModel());
        syncClockTemplateParamsCollector.setVer(ZalveDorApp.getAppVersion());
        syncClockTemplateParamsCollector.setGid(clockId);

        HttpResponse syncClockTemplateResponse = new HttpResponse(new String());
        HttpRequest syncClockTemplateRequest = new SyncClockTemplateRequest(syncClockTemplateParamsCollector);
        syncClockTemplateRequest.doRequest(syncClockTemplateResponse);

        // On success, an empty new list is returned and the templates themselves reach callers
        // later through loadLocalClockTemplate(); null signals a failed request.
        if (syncClockTemplateResponse.isSuccess()) {

            Log.v(LOG_TAG, String.valueOf(syncClockTemplateResponse.getBody()));
            List<ClockTemplate> clockTemplates = new ArrayList<ClockTemplate>();

            // A non-null body goes to the temp directory, where loadLocalClockTemplate() will
            // validate it and promote it. A null body writes an empty file straight into the
            // template directory.
            if (syncClockTemplateResponse.getBody() != null) {
                String syncClockTemplateResponseJSON = syncClockTemplateResponse.getBody().toString();

                FileUtils.write2File(syncClockTemplateResponseJSON, ZalveDorApp.DIR_CLOCK_TEMP, clockId + ".json");
            } else {
                FileUtils.write2File("", ZalveDorApp.DIR_CLOCK_TEMPLATE, clockId + ".json");
            }

            // The database template log for this id is updated with false after any successful
            // response, whichever branch wrote the file.
            ClockTemplateDbUtils.getInstance(ZalveDorApp.getContext()).updateTemplateLog(clockId, false);

            return clockTemplates;
        }

        return null;
    }

    /**
     * 获得闹钟模板的JSON集合.
     * @param clockId 闹钟Id
     */
    public List<ClockTemplate> loadLocalClockTemplate(String clockId) {
        // 闹钟模板目录
        String tempClockTemplateJSONFile = ZalveDorApp.DIR_CLOCK_TEMP + clockId + ".json";
        String clockTemplateJSONFile = ZalveDorApp.DIR_CLOCK_TEMPLATE + clockId + ".json";

        List<ClockTemplate> clockTemplateList = null;
        // A downloaded temp file takes priority over the installed one, and it is promoted only if
        // it parses into a list.
        if (FileUtils.exists(tempClockTemplateJSONFile)) {
            // 解析JSON数据
            clockTemplateList = parseClockTemplateJSONFile(tempClockTemplateJSONFile);
            if (clockTemplateList != null) {
                // As in load(), the temp file is deleted only after a successful copy, so a failed
                // copy leaves it for a later retry.
                if (FileUtils.fileCpy(tempClockTemplateJSONFile, clockTemplateJSONFile, true)) {
                    FileUtils.deleteFile(tempClockTemplateJSONFile);
                }

                // Delete Unused Template Statistics
                if (clockTemplateList != null && !clockTemplateList.isEmpty()) {
                    if (!clockTemplateList.isEmpty()) {
                        // The index ids of the new template list are gathered as strings. For
                        // example, templates with ids 3 and 7 give {"3", "7"}, and statistics for
                        // this clock's other templates are then deleted.
                        String[] newTemplates = new String[clockTemplateList.size()];

                        for (int i = 0; i < clockTemplateList.size(); i++) {
                            ClockTemplate template = clockTemplateList.get(i);
                            newTemplates[i] = String.valueOf(template.getIndexId());
                        }
                        ClockDbUtils.getInstance(ZalveDorApp.getContext()).deleteUnusedClockTemplateStatistics(clockId, newTemplates);
                    }
                }

                // The parsed temp list is returned directly, even when it is empty.
                return clockTemplateList;
            }
        }

        // A temp file that fails to parse falls through to the installed file, which is read
        // without promotion or statistics cleanup.
        if (FileUtils.exists(clockTemplateJSONFile)) {
            // 解析JSON数据
            SyncClockTemplateCollector syncClockTemplateCollector = new SyncClockTemplateCollector();
            JSONSerializer.deserializeJSONObject(syncClockTemplateCollector,
                JSONSerializer.parseLocalJSONData(clockTemplateJSONFile));
            return syncClockTemplateCollector.getAllClocksTemplates();
        }

        // With neither file present, the result is an empty list rather than null.
        return new ArrayList<ClockTemplate>();
    }

    /**
     * 保存同步时间.
     * @param did DeviceId
     * @param lastSyncTime 新的时间
     */
    public void saveLastSyncTime(String did, long lastSyncTime) {
        SharedPreferences settings = ZalveDorApp.getContext().getSharedPreferences(DATA, 0);
        SharedPreferences.Editor editor = settings.edit();
        // The device id itself is the preference key, so each device id keeps its own time in the
        // shared DATA file.
        editor.putLong(did, lastSyncTime);
        editor.commit();
    }

    /**
     * 获取LastSyncTime.
     * @param did DeviceId
     * @return 时间
     */
    public long getLastSyncTime(String did) {
        SharedPreferences settings = ZalveDorApp.getContext().getSharedPreferences(DATA, 0);
        // A device id never saved reads as 0.
        return settings.getLong(did, 0);
    }

    /**
     * 保存模板文件存放时间.
     * @param time 新的时间
     */
    public void saveClockTemplateFileSaveTime(long time) {
        SharedPreferences settings = ZalveDorApp.getContext().getSharedPreferences(DATA, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(CLOCK_FILE_SAVE_TIEM, time);
        editor.commit();
    }

    /**
     * 获取模板文件存放时间.
     * @return 时间
     */
    public long getClockTemplateFileSaveTime() {

        SharedPreferences settings = ZalveDorApp.getContext().getSharedPreferences(DATA, 0);
        // Until a save time is stored, this returns 0.
        return settings.getLong(CLOCK_FILE_SAVE_TIEM, 0L);
    }

    /**
     * 重置所有.
     */
    public void reset() {

        SharedPreferences settings = ZalveDorApp.getContext().getSharedPreferences(DATA, 0);
        SharedPreferences.Editor editor = settings.edit();
        // Clearing the whole file also removes the first-load flag and the saved version, so the
        // next isFirstLoad() returns true and load() unzips the bundle again.
        editor.clear();
        editor.commit();
    }

    /**
     * 保存首次加载状态.
     * @param isFirstLoad 是还是否
     */
    private void saveFirstLoadStatus(boolean isFirstLoad) {
        SharedPreferences settings = ZalveDorApp.getContext().getSharedPreferences(DATA, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(CLOCK_FILE_SAVE_FIRST_LOAD_STATUS, isFirstLoad);

        // The current app version is stored in the same commit as the flag, so isFirstLoad() can
        // later detect an upgrade.
        editor.putString(CLOCK_FILE_SAVE_LOAD_VERSION, ZalveDorApp.getAppVersion());

        editor.commit();
    }

    /**
     * 判定是否是FirstLaunch.
     * 或者版本号是否已变化.
     * @return 是还是否需要重新加载模板分类
     */
    private boolean isFirstLoad() {
        SharedPreferences settings = ZalveDorApp.getContext().getSharedPreferences(DATA, 0);
        String loadVersion = settings.getString(CLOCK_FILE_SAVE_LOAD_VERSION, "");
        String currentVersion = ZalveDorApp.getAppVersion();
        // A missing flag reads as true, so a fresh install counts as a first load.
        boolean isLaunch = settings.getBoolean(CLOCK_FILE_SAVE_FIRST_LOAD_STATUS, true);

        // Either condition forces a reload. After an upgrade, the saved flag is false, but the
        // stored version differs from the current one, so the bundle is unzipped again.
        if (isLaunch || !loadVersion.equals(currentVersion)) {
            return true;
        }

        return false;
    }

    /**
     * 解析JSON文件.
     * @param clockTemplateJSONFile JSON文件路径
     * @return 模板
     */
    private List<ClockTemplate> parseClockTemplateJSONFile(String clockTemplateJSONFile) {
        JSONObject clockTemplateJSONData = JSONSerializer.parseLocalJSONData(clockTemplateJSONFile);
        // Null is returned when the file cannot be read as a JSON object, which lets
        // loadLocalClockTemplate() fall back to the installed file.
        if (clockTemplateJSONData == null) {
            return null;
        }

        SyncClockTemplateCollector syncClockTemplateCollector = new SyncClockTemplateCollector();
        JSONSerializer.deserializeJSONObject(syncClockTemplateCollector, clockTemplateJSONData);

        return syncClockTemplateCollector.getAllClocksTemplates();
    }

    /**
     * Parse Group JSON Files.
     * @param clockGroupJSONFile JSON文件路径
     * @return 模板
     */
    private List<ClockTemplate> parseClockGroupJSONFile(String clockGroupJSONFile) {
        JSONObject clockGroupJSONData = JSONSerializer.parseLocalJSONData(clockGroupJSONFile);
        // Null tells load() that the index is unusable, unlike an empty list, which still counts
        // as a successful parse.
        if (clockGroupJSONData == null) {
            return null;
        }

        SyncClockTemplateCollector syncClockTemplateCollector = new SyncClockTemplateCollector();

        JSONSerializer.deserializeJSONObject(syncClockTemplateCollector, clockGroupJSONData);

        return syncClockTemplateCollector.getAllClocksTemplates();
    }
}
