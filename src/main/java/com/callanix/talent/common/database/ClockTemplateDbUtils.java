/*
 * Stores clock templates and a per-template refresh flag in two SQLite tables, and maps
 * ClockTemplate objects to and from rows. One shared instance from getInstance holds the database
 * helper. Writers build rows through buildContentValues and readers rebuild objects through
 * generateClockTemplate, so a new column must be added to both, to the CREATE string and to a new
 * upgrade method. reloadClockTemplate replaces both tables in one transaction, while
 * updateTemplateLog and isNeedRefresh write and read the refresh flag keyed by the template's
 * index id. Static upgrade methods add later columns to databases created with an older schema.
 */
package com.callanix.talent.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.ClockNotificationMode;
import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers must obtain the object through getInstance before calling any instance method, because
 * only the constructor fills the static helper field that those methods use.
 */
public class ClockTemplateDbUtils {

    public static final String LOG_TAG = "ClockTemplateDvUtils";

    // table
    public final static String TABLE_NAME_CLOCK_TEMPLATE = "clock_template_table";
    /**
     * Holds one row per template index id with a refresh flag. reloadClockTemplate clears it
     * together with the template table, but clearClockTemplate does not.
     */
    public final static String TABLE_NAME_CLOCK_TEMPLATE_LOG = "clock_template_log_table";

    // column template
    public static final String COLUMN_TEMPLATE_ID = "clock_id";
    public static final String COLUMN_TEMPLATE_WEIGHT = "weight";
    public static final String COLUMN_TEMPLATE_NAME = "name";
    public static final String COLUMN_TEMPLATE_TITLE = "title";
    public static final String COLUMN_TEMPLATE_RERIOD_TYPE = "cycle_type";
    public static final String COLUMN_TEMPLATE_TRIGGER_DAY_OF_WEEK = "trigger_day_of_week";
    public static final String COLUMN_TEMPLATE_TRIGGER_DAY_OF_MONTH = "trigger_day_of_month";
    public static final String COLUMN_TEMPLATE_TRIGGER_DATE = "trigger_date"; // yyyy-mm-dd
    public static final String COLUMN_TEMPLATE_TRIGGER_TIME = "trigger_time"; // hh:mm
    public static final String COLUMN_TEMPLATE_AHEAD_TIME = "ahead_time"; // hh:mm
    public static final String COLUMN_TEMPLATE_NOTIFICATION_MODE = "notification_mode";
    public static final String COLUMN_TEMPLATE_SOUND_PATH = "alert_ring";
    public static final String COLUMN_TEMPLATE_SOUND_VIBRATOR = "alert_vibrator";
    public static final String COLUMN_TEMPLATE_SOUND_CRESCENDO = "alert_crescendo";
    public static final String COLUMN_TEMPLATE_SOUND_VOLUME = "alert_volume";
    public static final String COLUMN_TEMPLATE_ACTION = "action";
    public static final String COLUMN_TEMPLATE_NOTE = "note";
    public static final String COLUMN_TEMPLATE_THUMBNAIL = "thumbnail";
    public static final String COLUMN_TEMPLATE_THUMBNAIL_LOCAL_DEFAULT = "thumbnail_local_default";
    public static final String COLUMN_TEMPLATE_THUMBNAIL_LOCAL_FOCUSED = "thumbnail_local_focused";
    public static final String COLUMN_TEMPLATE_PICTURE = "picture";
    public static final String COLUMN_TEMPLATE_IS_GROUP = "is_group";
    public static final String COLUMN_TEMPLATE_GROUP_VAR = "group_var";
    public static final String COLUMN_TEMPLATE_CLOCK_VAR = "clock_var";
    public static final String COLUMN_TEMPLATE_PARENT_ID = "parent_id";
    public static final String COLUMN_TEMPLATE_DELETED = "is_deleted";
    public static final String COLUMN_TEMPLATE_NEED_UPDATE = "need_update";
    public static final String COLUMN_UPDATE_TIME = "update_time";
    /**
     * Text key that is the table's primary key. parent_index_id in child rows refers to it, and
     * the log table uses the same value as its own key. clock_id, by contrast, has no uniqueness
     * constraint.
     */
    public static final String COLUMN_TEMPLATE_INDEX_ID = "index_id";
    public static final String COLUMN_TEMPLATE_PARENT_INDEX_ID = "parent_index_id";
    public static final String COLUMN_HAS_CLOCK = "has_clock";
    public static final String COLUMN_TEMPLATE_RECOMMEND = "recommend";
    public static final String COLUMN_TEMPLATE_RECOMMEND_IMAGE = "recommend_image";
    public static final String COLUMN_TEMPLATE_SELECT_ALL = "select_all";
    public static final String COLUMN_CLOCK_COUNT = "clock_count";
    public static final String COLUMN_TEMPLATE_NAME_PINYIN = "name_pinyin";
    public static final String COLUMN_CLOCK_ALERT_DURATION = "duration";
    public static final String COLUMN_CLOCK_READ_ONLY_ITEMS = "readonly_items";
    public static final String COLUMN_CLOSE_GROUP_SWITCH = "group_switch";
    public static final String COLUMN_TEMPLATE_CLOCK_TIP = "clock_tip";
    public static final String COLUMN_TEMPLATE_GROUP_TIP = "group_tip";
    public static final String COLUMN_TEMPLATE_LINKAGE_ITEMS = "linkage_items";

    // parent group id
    public static final int VALUE_TOP_GROUP_PARENT = 0;

    // column clock template log
    public static final String COLUMN_CLOCK_TEMPLATE_LOG_TEMPLATE_INDEX_ID = "index_id";
    public static final String COLUMN_CLOCK_TEMPLATE_LOG_IS_NEED_REFRESH = "is_need_refresh";

    // string construct clock template
    public static final String CREATE_CLOCK_TEMPLATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_CLOCK_TEMPLATE + " ("
            + COLUMN_TEMPLATE_ID + " INTEGER, "
            + COLUMN_TEMPLATE_WEIGHT + " INTEGER, "
            + COLUMN_TEMPLATE_NAME + " VARCHAR(500), "
            + COLUMN_TEMPLATE_TITLE + " VARCHAR(500), "
            + COLUMN_TEMPLATE_RERIOD_TYPE + " VARCHAR(100), "
            + COLUMN_TEMPLATE_TRIGGER_DAY_OF_WEEK + " VARCHAR(100), "
            + COLUMN_TEMPLATE_TRIGGER_DAY_OF_MONTH + " VARCHAR(100), "
            + COLUMN_TEMPLATE_TRIGGER_DATE + " VARCHAR(10), "
            + COLUMN_TEMPLATE_TRIGGER_TIME + " VARCHAR(5), "
            + COLUMN_TEMPLATE_AHEAD_TIME + " VARCHAR(5), "
            + COLUMN_TEMPLATE_NOTIFICATION_MODE + " VARCHAR(50), "
            + COLUMN_TEMPLATE_SOUND_PATH + " VARCHAR(4000), "
            + COLUMN_TEMPLATE_SOUND_VIBRATOR + " TINYINT, "
            + COLUMN_TEMPLATE_SOUND_CRESCENDO + " TINYINT, "
            + COLUMN_TEMPLATE_SOUND_VOLUME + " FLOAT DEFAULT 1, "
            + COLUMN_TEMPLATE_ACTION + " TEXT, "
            + COLUMN_TEMPLATE_NOTE + " VARCHAR(1000), "
            + COLUMN_TEMPLATE_THUMBNAIL + " VARCHAR(1000), "
            + COLUMN_TEMPLATE_THUMBNAIL_LOCAL_DEFAULT + " VARCHAR(1000), "
            + COLUMN_TEMPLATE_THUMBNAIL_LOCAL_FOCUSED + " VARCHAR(1000), "
            + COLUMN_TEMPLATE_PICTURE + " VARCHAR(1000), "
            + COLUMN_TEMPLATE_IS_GROUP + " TINYINT, "
            + COLUMN_TEMPLATE_GROUP_VAR + " VARCHAR(1000), "
            + COLUMN_TEMPLATE_CLOCK_VAR + " VARCHAR(1000), "
            + COLUMN_TEMPLATE_PARENT_ID + " INTEGER, "
            + COLUMN_TEMPLATE_DELETED + " TINYINT, "
            + COLUMN_TEMPLATE_NEED_UPDATE + " TINYINT, "
            + COLUMN_TEMPLATE_INDEX_ID + " TEXT PRIMARY KEY UNIQUE NOT NULL, "
            + COLUMN_TEMPLATE_PARENT_INDEX_ID + " TEXT, "
            + COLUMN_HAS_CLOCK + " TINYINT, "
            + COLUMN_CLOCK_COUNT + " INTEGER, "
            + COLUMN_TEMPLATE_NAME_PINYIN + " TEXT, "
            + COLUMN_TEMPLATE_SELECT_ALL + " TINYINT, "
            + COLUMN_CLOCK_READ_ONLY_ITEMS + " VARCHAR(1000), "
            + COLUMN_CLOCK_ALERT_DURATION + " VARCHAR(50), "
            + COLUMN_CLOSE_GROUP_SWITCH + " TINYINT, "
            + COLUMN_TEMPLATE_RECOMMEND + " TEXT, "
            + COLUMN_TEMPLATE_RECOMMEND_IMAGE + " VARCHAR(1000), "
            + COLUMN_TEMPLATE_CLOCK_TIP + " VARCHAR(100), "
            + COLUMN_TEMPLATE_GROUP_TIP + " VARCHAR(100), "
            + COLUMN_TEMPLATE_LINKAGE_ITEMS + " VARCHAR(1000), "
            + COLUMN_UPDATE_TIME + " DOUBLE);";

    /**
     * The primary key on index_id makes a second insert of the same id fail, so updateTemplateLog
     * checks for an existing row and updates it instead of inserting again.
     */
    public static final String CREATE_CLOCK_TEMPLATE_LOG_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_CLOCK_TEMPLATE_LOG + " ("
            + COLUMN_CLOCK_TEMPLATE_LOG_TEMPLATE_INDEX_ID + " TEXT PRIMARY KEY UNIQUE NOT NULL, "
            + COLUMN_CLOCK_TEMPLATE_LOG_IS_NEED_REFRESH + " TINYINT);";

    // string get template
    public static final String GET_ALL_GROUP_LSIT = "SELECT * FROM " + TABLE_NAME_CLOCK_TEMPLATE + " ORDER BY "
            + COLUMN_TEMPLATE_PARENT_INDEX_ID + ";";

    /**
     * The integer parent id is bound as text. Because parent_id has INTEGER affinity, SQLite
     * converts numeric text such as "0" to 0 before comparing, so the match still works.
     */
    public static final String GET_CHILD_LSIT_BY_PARENT_ID = "SELECT * FROM " + TABLE_NAME_CLOCK_TEMPLATE + " WHERE "
            + COLUMN_TEMPLATE_PARENT_ID + " = ? ;";

    /**
     * A row whose parent_index_id is NULL never matches, since comparing NULL with = is never
     * true.
     */
    public static final String GET_CHILD_LSIT_BY_PARENT_INDEX_ID = "SELECT * FROM " + TABLE_NAME_CLOCK_TEMPLATE
            + " WHERE " + COLUMN_TEMPLATE_PARENT_INDEX_ID + " = ? ;";

    public static final String GET_TEMPLATE_BY_ID = "SELECT * FROM " + TABLE_NAME_CLOCK_TEMPLATE + " WHERE "
            + COLUMN_TEMPLATE_ID + " = ? ;";

    /**
     * index_id is the primary key, so this returns at most one row. GET_TEMPLATE_BY_ID above can
     * return several rows for one clock_id.
     */
    public static final String GET_TEMPLATE_BY_INDEX_ID = "SELECT * FROM " + TABLE_NAME_CLOCK_TEMPLATE + " WHERE "
            + COLUMN_TEMPLATE_INDEX_ID + " = ? ;";

    // string for clock template log
    public static final String IS_TEMPLATE_LOG_EXITS = "SELECT COUNT(*) FROM " + TABLE_NAME_CLOCK_TEMPLATE_LOG
            + " WHERE " + COLUMN_CLOCK_TEMPLATE_LOG_TEMPLATE_INDEX_ID + " = ? ;";

    /**
     * Static and shared by every call. It is set only by the constructor, so it stays null until
     * getInstance has run once.
     */
    private static ClockBaseDatabaseHelper mZalveDorDBHelper = null;
    private static ClockTemplateDbUtils mInstance = null;

    /**
     * The context is not read here; the helper comes from ClockBaseDatabaseHelper's own
     * getInstance.
     */
    private ClockTemplateDbUtils(Context context) {
        mZalveDorDBHelper = ClockBaseDatabaseHelper
                .getInstance();
    }

    /**
     * Creates the single instance on the first call. Later calls return that instance and ignore
     * their context argument.
     */
    public static ClockTemplateDbUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ClockTemplateDbUtils(
                    context);
        }

        return mInstance;
    }

    /**
     * Each upgrade method adds columns that CREATE_CLOCK_TEMPLATE_TABLE already contains, so it
     * must run only against a table built by an older schema. SQLite rejects ADD COLUMN for a
     * column that already exists, and that error is not caught here. The two text columns start as
     * NULL on existing rows.
     */
    public static void upgradeDbFromV12ToV13(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME_CLOCK_TEMPLATE + " " + "ADD COLUMN "
                + COLUMN_CLOCK_ALERT_DURATION + " VARCHAR(50) null");
        db.execSQL("ALTER TABLE " + TABLE_NAME_CLOCK_TEMPLATE + " " + "ADD COLUMN "
                + COLUMN_CLOCK_READ_ONLY_ITEMS + " VARCHAR(1000) null");
        db.execSQL("ALTER TABLE " + TABLE_NAME_CLOCK_TEMPLATE + " " + "ADD COLUMN "
                + COLUMN_CLOSE_GROUP_SWITCH + " TINYINT false");
    }

    /**
     * Adds the recommend image, the two tip texts and the linkage items. Existing rows read NULL
     * in all four columns until they are rewritten.
     */
    public static void upgradeDbFromV14ToV15(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME_CLOCK_TEMPLATE + " " + "ADD COLUMN "
                + COLUMN_TEMPLATE_RECOMMEND_IMAGE + " VARCHAR(1000) null");
        db.execSQL("ALTER TABLE " + TABLE_NAME_CLOCK_TEMPLATE + " " + "ADD COLUMN "
                + COLUMN_TEMPLATE_CLOCK_TIP + " VARCHAR(100) null");
        db.execSQL("ALTER TABLE " + TABLE_NAME_CLOCK_TEMPLATE + " " + "ADD COLUMN "
                + COLUMN_TEMPLATE_GROUP_TIP + " VARCHAR(100) null");
        db.execSQL("ALTER TABLE " + TABLE_NAME_CLOCK_TEMPLATE + " " + "ADD COLUMN "
                + COLUMN_TEMPLATE_LINKAGE_ITEMS + " VARCHAR(1000) null");
    }

    /**
     * Existing rows read 1 in the new volume column, the same default that the CREATE statement
     * gives. generateClockTemplate therefore sees the same value whether the table was upgraded or
     * created fresh.
     */
    public static void upgradeDbFromV15ToV16(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME_CLOCK_TEMPLATE + " "
                + "ADD COLUMN " + COLUMN_TEMPLATE_SOUND_VOLUME + " "
                + "FLOAT DEFAULT 1");
    }

    /**
     * The default mode is read from ClockNotificationMode when the upgrade runs and written into
     * the SQL as a quoted literal. Existing rows then report that value, while rows inserted later
     * get whatever buildContentValues supplies.
     */
    public static void upgradeDbFromV25ToV26(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME_CLOCK_TEMPLATE + " "
                + "ADD COLUMN " + COLUMN_TEMPLATE_NOTIFICATION_MODE + " "
                + "VARCHAR(50) " + "DEFAULT '" + ClockNotificationMode.getDefaultMode() + "'");
    }

    /**
     * Inserts one template in its own transaction and reports whether the row was stored. A
     * duplicate index_id or another constraint failure makes insert return -1, so the method
     * returns false and the transaction ends without being marked successful. The database is
     * opened outside the try, so a failure to open reaches the caller instead of returning false.
     */
    public boolean addClockTemplate(ClockTemplate clockTemplate) {

        SQLiteDatabase db;
        db = mZalveDorDBHelper.getWritableDatabase();

        ContentValues clockValues = buildContentValues(clockTemplate);
        long ret;

        boolean result = true;

        db.beginTransaction();

        try {
            ret = db.insert(TABLE_NAME_CLOCK_TEMPLATE, null, clockValues);
            if (ret != -1) {
                db.setTransactionSuccessful();
            } else {
                // Returning here still runs the finally block, which ends the transaction without
                // success and rolls it back.
                return false;
            }

            result = ret != -1;

        } catch (SQLiteException e) {
            Log.v(LOG_TAG, "Save clock error!");
            return false;
        } finally {
            db.endTransaction();
        }

        return result;
    }

    /**
     * Replaces every template and every log row with the given list inside one transaction. For
     * each template that hasClock, a log row is written with needRefresh. The result turns false
     * as soon as any insert returns -1 or any log write fails, and it never turns back to true.
     * Example: three templates where the second repeats the first's index_id give inserts 1, -1,
     * 1, so the method returns false.
     */
    public boolean reloadClockTemplate(List<ClockTemplate> list, boolean needRefresh) {
        SQLiteDatabase db = null;
        boolean result = true;

        ClockTemplate clockTemplate;
        ContentValues clockValues;
        long ret = 0;

        try {
            db = mZalveDorDBHelper.getWritableDatabase();

            db.beginTransaction();

            // Both tables are emptied first, so templates missing from the list disappear and
            // stale refresh flags do not survive. Because the log starts empty, each log write
            // below inserts rather than updates, unless an index id repeats in the list.
            db.delete(TABLE_NAME_CLOCK_TEMPLATE, null, null);
            db.delete(TABLE_NAME_CLOCK_TEMPLATE_LOG, null, null);

            for (int i = 0, count = list.size(); i < count; i++) {

                clockTemplate = list.get(i);

                clockValues = buildContentValues(clockTemplate);

                ret = db.insert(TABLE_NAME_CLOCK_TEMPLATE, null, clockValues);

                if (clockTemplate.hasClock()) {
                    // The private overload uses the same db without starting its own transaction,
                    // so its writes belong to this reload's transaction. Because result is tested
                    // first, once result is false the log rows for later templates are not written
                    // at all.
                    if (result && updateTemplateLog(db, clockTemplate.getIndexId(), needRefresh)) {
                        result = true;
                    } else {
                        result = false;
                    }
                }

                if (result && ret != -1) {
                    result = true;
                } else {
                    result = false;
                }
            }

            // The transaction is marked successful even when result is false, so every row that
            // did insert is kept. Only a thrown SQLiteException rolls the whole reload back.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.v(LOG_TAG, "reloadClockTemplate: " + e);
            result = false;
        } finally {
            // db stays null if opening the database threw. In that case no transaction was begun,
            // so endTransaction must not run.
            if (db != null) {
                db.endTransaction();
            }
        }

        return result;
    }

    /**
     * Empties the template table only. Rows in the log table remain, so isNeedRefresh keeps
     * answering for index ids that no longer have a template. Errors are logged and then
     * swallowed.
     */
    public void clearClockTemplate() {

        SQLiteDatabase db = null;

        try {
            db = mZalveDorDBHelper.getWritableDatabase();

            db.beginTransaction();

            db.delete(TABLE_NAME_CLOCK_TEMPLATE, null, null);

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.v(LOG_TAG, "clearClockTemplate: " + e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

    }

    /**
     * Top-level groups are the rows whose parent_index_id equals the empty string passed here.
     */
    public List<ClockTemplate> getTopGroupList() {

        return getGroupListByParentIndexId("");

    }

    /**
     * Returns templates whose name or pinyin name contains all non-empty keywords in the given
     * order. Each returned row carries its clock set count from ClockDbUtils. The method returns
     * an empty list for a null or empty array, and the rows gathered so far if anything throws.
     */
    public List<ClockTemplate> search(String[] keyWordArray) {
        List<ClockTemplate> templateList = new ArrayList<>();
        if (keyWordArray == null || keyWordArray.length == 0) {
            return templateList;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            StringBuilder sb = new StringBuilder();
            // Builds one LIKE pattern: each non-empty keyword is lowercased and preceded by %,
            // then a final % closes it. Example: {"Run", "", "Day"} becomes %run%day%, which
            // matches names containing run followed later by day. If every keyword is empty, the
            // pattern is just %, which matches every non-null name.
            for (int i = 0; i < keyWordArray.length; i++) {
                if (!StrUtils.isEmpty(keyWordArray[i])) {
                    Log.v(LOG_TAG, "keyWordArray[" + i + "]:" + keyWordArray[i]);
                    sb.append("%");
                    sb.append(keyWordArray[i].toLowerCase());
                }
            }
            sb.append("%");
            Log.v(LOG_TAG, "sb:" + sb.toString());

            db = mZalveDorDBHelper.getWritableDatabase();

            db.beginTransaction();

            String sql = "SELECT * FROM " + TABLE_NAME_CLOCK_TEMPLATE + " "
                    + "WHERE " + COLUMN_TEMPLATE_NAME + " LIKE ? OR "
                    + COLUMN_TEMPLATE_NAME_PINYIN + " LIKE ? ORDER BY "
                    + COLUMN_TEMPLATE_PARENT_INDEX_ID + ";";
            Log.v(LOG_TAG, "sql:" + sql);

            // The same pattern is bound to both placeholders, so a row matches on either column.
            // SQLite's LIKE ignores case for ASCII letters by default, so a stored "Run" matches
            // the lowercased keyword run.
            cursor = db.rawQuery(sql, new String[]{
                    sb.toString(), sb.toString()
            });

            while (cursor.moveToNext()) {
                ClockTemplate clockTemplate = generateClockTemplate(cursor);
                // Runs one extra lookup per result row through ClockDbUtils with the application
                // context, while this cursor and transaction are still open.
                int count = ClockDbUtils.getInstance(ZalveDorApp.getContext()).getClockTemplateSetCount(clockTemplate.getIndexId());
                clockTemplate.setClockSetCount(count);
                templateList.add(clockTemplate);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            return templateList;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return templateList;
    }

    /**
     * Lists the direct children of one parent index id in the order SQLite returns them. The reads
     * run inside a transaction on the writable database. If an exception is thrown, the method
     * returns the rows collected so far.
     */
    public List<ClockTemplate> getGroupListByParentIndexId(String parentIndexId) {
        List<ClockTemplate> templateList = new ArrayList<>();
        Cursor cursor = null;

        SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();

        db.beginTransaction();

        try {
            cursor = db.rawQuery(GET_CHILD_LSIT_BY_PARENT_INDEX_ID, new String[]{
                    parentIndexId
            });

            while (cursor.moveToNext()) {
                ClockTemplate clockTemplate = generateClockTemplate(cursor);
                templateList.add(clockTemplate);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            return templateList;
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }

        return templateList;
    }

    /**
     * Returns the template with the given index id. It returns null when no row matches, when the
     * row cannot be mapped, or when the query throws.
     */
    public ClockTemplate getTemplateByIndexID(String indexId) {
        ClockTemplate clockTemplate = null;
        Cursor cursor = null;

        SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();

        db.beginTransaction();

        try {
            cursor = db.rawQuery(GET_TEMPLATE_BY_INDEX_ID, new String[]{
                    indexId
            });

            if (cursor.moveToNext()) {
                clockTemplate = generateClockTemplate(cursor);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            return clockTemplate;
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }

        return clockTemplate;
    }

    /**
     * Works like getGroupListByParentIndexId but is keyed by the integer parent_id, which is bound
     * as its decimal text; for example, 12 is bound as "12".
     */
    public List<ClockTemplate> getGroupListByParent(int parentGroupId) {
        List<ClockTemplate> templateList = new ArrayList<>();
        Cursor cursor = null;

        SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();

        db.beginTransaction();

        try {
            cursor = db.rawQuery(GET_CHILD_LSIT_BY_PARENT_ID, new String[]{
                    Integer.toString(parentGroupId)
            });

            while (cursor.moveToNext()) {
                ClockTemplate clockTemplate = generateClockTemplate(cursor);
                templateList.add(clockTemplate);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            return templateList;
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }

        return templateList;
    }

    /**
     * Returns the first row with this clock_id. Because clock_id is not unique, other rows that
     * share it are ignored. Returns null when no row matches or on error.
     */
    public ClockTemplate getTemplateByID(int groupId) {
        ClockTemplate clockTemplate = null;
        Cursor cursor = null;

        SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();

        db.beginTransaction();

        try {
            cursor = db.rawQuery(GET_TEMPLATE_BY_ID, new String[]{
                    Integer.toString(groupId)
            });

            if (cursor.moveToNext()) {
                clockTemplate = generateClockTemplate(cursor);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            return clockTemplate;
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }

        return clockTemplate;
    }

    /**
     * Reads the refresh flag for one template from the log table. It returns false when no log row
     * exists, when the stored flag is not positive, or when the query throws. The read uses the
     * readable database and no transaction.
     */
    public boolean isNeedRefresh(String indexId) {
        boolean ifUpdate = false;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = mZalveDorDBHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME_CLOCK_TEMPLATE_LOG, new String[]{
                            COLUMN_CLOCK_TEMPLATE_LOG_IS_NEED_REFRESH}, COLUMN_CLOCK_TEMPLATE_LOG_TEMPLATE_INDEX_ID
                            + "=?",
                    new String[]{
                            indexId
                    }, null, null, null);
            if (cursor.moveToFirst()) {
                ifUpdate = cursor.getInt(0) > 0;
            }
        } catch (Exception e) {
            Log.v(LOG_TAG, "isNeedRefresh: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ifUpdate;
    }

    /**
     * Sets or creates the refresh flag for one template in its own transaction. The transaction is
     * marked successful even when the private overload returns false; in that case the failed
     * write stored no row, so the commit changes nothing.
     */
    public boolean updateTemplateLog(String indexId, boolean needRefresh) {
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            db = mZalveDorDBHelper.getWritableDatabase();
            db.beginTransaction();

            result = updateTemplateLog(db, indexId, needRefresh);

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.v(LOG_TAG, "updateTemplateLog: " + e);
            result = false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return result;
    }

    /**
     * Opens the readable database and asks the private overload. An error while opening is logged
     * and reported as false.
     */
    public boolean isExistTemplateRefreshStatus(String indexId) {
        SQLiteDatabase db = null;
        boolean ifExist = false;

        try {
            db = mZalveDorDBHelper.getReadableDatabase();

            ifExist = isExistTemplateRefreshStatus(db, indexId);

        } catch (Exception e) {
            Log.v(LOG_TAG, "isExistTemplateRefreshStatus: " + e);
            ifExist = false;
        }

        return ifExist;

    }

    /**
     * Updates the flag when a log row with this index id exists, and otherwise inserts one. The
     * caller supplies the open database and owns the transaction, which lets reloadClockTemplate
     * batch many calls into one commit. ContentValues stores the Boolean as 1 or 0.
     */
    private boolean updateTemplateLog(SQLiteDatabase db, String indexId, boolean needRefresh) {
        Cursor cursor = null;
        long ret;
        boolean result = true;

        try {

            if (isExistTemplateRefreshStatus(db, indexId)) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_CLOCK_TEMPLATE_LOG_IS_NEED_REFRESH, needRefresh);
                ret = db.update(TABLE_NAME_CLOCK_TEMPLATE_LOG, values, COLUMN_CLOCK_TEMPLATE_LOG_TEMPLATE_INDEX_ID
                        + "=?", new String[]{
                        indexId
                });
            } else {
                ContentValues values = new ContentValues();
                values.put(COLUMN_CLOCK_TEMPLATE_LOG_IS_NEED_REFRESH, needRefresh);
                values.put(COLUMN_CLOCK_TEMPLATE_LOG_TEMPLATE_INDEX_ID, indexId);
                // The null-column argument has no effect here, because values always holds two
                // columns.
                ret = db.insert(TABLE_NAME_CLOCK_TEMPLATE_LOG,
                        COLUMN_CLOCK_TEMPLATE_LOG_TEMPLATE_INDEX_ID, values);
            }

            // update reports a row count, while insert reports -1 on failure, so only a failed
            // insert reaches this check. An update that matched no row still counts as success.
            if (ret == -1) {
                result = false;
            }

        } catch (Exception e) {
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * COUNT(*) always yields exactly one row, and index_id is the primary key, so the count is 0
     * or 1. Any error reads as absent, which sends updateTemplateLog down its insert branch.
     */
    private boolean isExistTemplateRefreshStatus(SQLiteDatabase db, String indexId) {
        Cursor cursor = null;
        boolean ifExist = false;

        try {
            cursor = db.rawQuery(IS_TEMPLATE_LOG_EXITS, new String[]{
                    indexId
            });

            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                ifExist = count > 0;
            } else {
                ifExist = false;
            }

        } catch (Exception e) {
            ifExist = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ifExist;

    }

    /**
     * Copies every persisted field of the template into column/value pairs for insert. A null
     * template yields empty values, which cannot satisfy the NOT NULL index_id key, so no row can
     * be stored from it. Boolean fields go in as 1 or 0, matching the == 1 checks in
     * generateClockTemplate.
     */
    private ContentValues buildContentValues(ClockTemplate clockTemplate) {
        ContentValues values = new ContentValues();

        if (clockTemplate != null) {

            values.put(COLUMN_TEMPLATE_ID, clockTemplate.getID());
            values.put(COLUMN_TEMPLATE_WEIGHT, clockTemplate.getWeight());
            values.put(COLUMN_TEMPLATE_NAME, clockTemplate.getName());
            values.put(COLUMN_TEMPLATE_TITLE, clockTemplate.getTitle());
            values.put(COLUMN_TEMPLATE_RERIOD_TYPE, clockTemplate.getCycleType());
            values.put(COLUMN_TEMPLATE_TRIGGER_DAY_OF_WEEK, clockTemplate.getTriggerDayOfWeek());
            values.put(COLUMN_TEMPLATE_TRIGGER_DAY_OF_MONTH, clockTemplate.getTriggerDayOfMonth());
            values.put(COLUMN_TEMPLATE_TRIGGER_DATE, clockTemplate.getTriggerDate());
            values.put(COLUMN_TEMPLATE_TRIGGER_TIME, clockTemplate.getTriggerTime());
            values.put(COLUMN_TEMPLATE_AHEAD_TIME, clockTemplate.getAheadTime());
            values.put(COLUMN_TEMPLATE_NOTIFICATION_MODE, clockTemplate.getNotificationMode());
            values.put(COLUMN_TEMPLATE_SOUND_PATH, clockTemplate.getAlertRing());
            values.put(COLUMN_TEMPLATE_SOUND_VIBRATOR, clockTemplate.isAlertVibrator());
            values.put(COLUMN_TEMPLATE_SOUND_CRESCENDO, clockTemplate.isAlertCrescendo());
            values.put(COLUMN_TEMPLATE_SOUND_VOLUME, clockTemplate.getAlertVolume());
            values.put(COLUMN_TEMPLATE_ACTION, clockTemplate.getAlertAction());
            values.put(COLUMN_TEMPLATE_NOTE, clockTemplate.getNote());
            values.put(COLUMN_TEMPLATE_THUMBNAIL, clockTemplate.getThumbnail());
            values.put(COLUMN_TEMPLATE_THUMBNAIL_LOCAL_DEFAULT, clockTemplate.getThumbnailLocalDefault());
            values.put(COLUMN_TEMPLATE_THUMBNAIL_LOCAL_FOCUSED, clockTemplate.getThumbnailLocalFocused());
            values.put(COLUMN_TEMPLATE_PICTURE, clockTemplate.getPicture());
            values.put(COLUMN_TEMPLATE_IS_GROUP, clockTemplate.isGroup());
            values.put(COLUMN_TEMPLATE_GROUP_VAR, clockTemplate.getGroupVar());
            values.put(COLUMN_TEMPLATE_CLOCK_VAR, clockTemplate.getClockVar());
            values.put(COLUMN_TEMPLATE_PARENT_ID, clockTemplate.getParentID());
            values.put(COLUMN_TEMPLATE_DELETED, clockTemplate.isDeleted());
            values.put(COLUMN_TEMPLATE_NEED_UPDATE, clockTemplate.isNeedUpdate());
            // update_time is written from getUpdateTime, but generateClockTemplate reads it back
            // as text and parses it with ClockDateTime. The stored form must therefore be one that
            // ClockDateTime can parse.
            values.put(COLUMN_UPDATE_TIME, clockTemplate.getUpdateTime());
            values.put(COLUMN_TEMPLATE_INDEX_ID, clockTemplate.getIndexId());
            values.put(COLUMN_TEMPLATE_PARENT_INDEX_ID, clockTemplate.getParentIndexId());
            values.put(COLUMN_HAS_CLOCK, clockTemplate.hasClock());
            values.put(COLUMN_TEMPLATE_RECOMMEND, clockTemplate.getRecommend());
            values.put(COLUMN_TEMPLATE_SELECT_ALL, clockTemplate.isSelectedAll());
            values.put(COLUMN_CLOCK_COUNT, clockTemplate.getClockCount());
            values.put(COLUMN_TEMPLATE_NAME_PINYIN, clockTemplate.getNamePinYin());
            values.put(COLUMN_CLOCK_ALERT_DURATION, clockTemplate.getAlertDuration());
            values.put(COLUMN_CLOCK_READ_ONLY_ITEMS, clockTemplate.getReadOnlyItems());
            values.put(COLUMN_CLOSE_GROUP_SWITCH, clockTemplate.isGroupSwitch());
            values.put(COLUMN_TEMPLATE_RECOMMEND_IMAGE, clockTemplate.getRecommendImage());
            values.put(COLUMN_TEMPLATE_CLOCK_TIP, clockTemplate.getClockTip());
            values.put(COLUMN_TEMPLATE_GROUP_TIP, clockTemplate.getGroupTip());
            values.put(COLUMN_TEMPLATE_LINKAGE_ITEMS, clockTemplate.getLinkageItems());
        }

        return values;

    }

    /**
     * Rebuilds a template from the cursor's current row by looking up each column by name, so
     * column order in the table does not matter. Every column except the volume is required: if
     * the cursor lacks any of them, the method returns null at once and discards the partly filled
     * object. A cursor from SELECT * on a fully upgraded table has them all.
     */
    private ClockTemplate generateClockTemplate(Cursor cursor) {

        ClockTemplate clockTemplate = new ClockTemplate();

        int index;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_ID);
        if (index != -1) {
            clockTemplate.setID(cursor.getInt(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_WEIGHT);
        if (index != -1) {
            clockTemplate.setWeight(cursor.getInt(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_NAME);
        if (index != -1) {
            clockTemplate.setName(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_TITLE);
        if (index != -1) {
            clockTemplate.setTitle(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_RERIOD_TYPE);
        if (index != -1) {
            clockTemplate.setCycleType(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_TRIGGER_DAY_OF_WEEK);
        if (index != -1) {
            clockTemplate.setTriggerDayOfWeek(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_TRIGGER_DAY_OF_MONTH);
        if (index != -1) {
            clockTemplate.setTriggerDayOfMonth(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_TRIGGER_DATE);
        if (index != -1) {
            clockTemplate.setTriggerDate(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_TRIGGER_TIME);
        if (index != -1) {
            clockTemplate.setTriggerTime(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_AHEAD_TIME);
        if (index != -1) {
            clockTemplate.setAheadTime(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_NOTIFICATION_MODE);
        if (index != -1) {
            clockTemplate.setNotificationMode(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_SOUND_PATH);
        if (index != -1) {
            clockTemplate.setAlertRing(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_SOUND_VIBRATOR);
        if (index != -1) {
            // Flags are true only for a stored 1; any other stored value becomes false.
            if (cursor.getInt(index) == 1) {
                clockTemplate.setAlertVibrator(true);
            } else {
                clockTemplate.setAlertVibrator(false);
            }
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_SOUND_CRESCENDO);
        if (index != -1) {
            if (cursor.getInt(index) == 1) {
                clockTemplate.setAlertCrescendo(true);
            } else {
                clockTemplate.setAlertCrescendo(false);
            }
        } else
            return null;

        // Volume is the only optional column. When the cursor lacks it, the template keeps the
        // volume that ClockTemplate starts with, instead of the method returning null.
        index = cursor.getColumnIndex(COLUMN_TEMPLATE_SOUND_VOLUME);
        if (index != -1) {
            clockTemplate.setAlertVolume(cursor.getFloat(index));
        }

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_ACTION);
        if (index != -1) {
            clockTemplate.setAlertAction(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_NOTE);
        if (index != -1) {
            clockTemplate.setAlertNote(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_THUMBNAIL);
        if (index != -1) {
            clockTemplate.setThumbnail(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_THUMBNAIL_LOCAL_DEFAULT);
        if (index != -1) {
            clockTemplate.setThumbnailLocalDefault(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_THUMBNAIL_LOCAL_FOCUSED);
        if (index != -1) {
            clockTemplate.setThumbnailLocalFocused(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_PICTURE);
        if (index != -1) {
            clockTemplate.setPicture(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_IS_GROUP);
        if (index != -1) {
            if (cursor.getInt(index) == 1) {
                clockTemplate.setIsGroup(true);
            } else {
                clockTemplate.setIsGroup(false);
            }
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_GROUP_VAR);
        if (index != -1) {
            clockTemplate.setGroupVar(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_CLOCK_VAR);
        if (index != -1) {
            clockTemplate.setClockVar(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_PARENT_ID);
        if (index != -1) {
            clockTemplate.setParentID(cursor.getInt(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_DELETED);
        if (index != -1) {
            if (cursor.getInt(index) == 1) {
                clockTemplate.setIsDeleted(true);
            } else {
                clockTemplate.setIsDeleted(false);
            }
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_NEED_UPDATE);
        if (index != -1) {
            if (cursor.getInt(index) == 1) {
                clockTemplate.setIsNeedUpdate(true);
            } else {
                clockTemplate.setIsNeedUpdate(false);
            }
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_UPDATE_TIME);
        if (index != -1) {
            // The stored value is read as a string, parsed by ClockDateTime with its flag set to
            // true, and converted to UTC milliseconds before being set on the template.
            clockTemplate.setUpdateTime(new ClockDateTime(cursor.getString(index), true).getUTCTimeInMillis());
        } else
            return null;

        // index_id links this row to its children through their parent_index_id, and to its
        // refresh flag in the log table.
        index = cursor.getColumnIndex(COLUMN_TEMPLATE_INDEX_ID);
        if (index != -1) {
            clockTemplate.setIndexId(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_PARENT_INDEX_ID);
        if (index != -1) {
            clockTemplate.setParentIndexId(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_HAS_CLOCK);
        if (index != -1) {
            if (cursor.getInt(index) == 1) {
                clockTemplate.setHasClock(true);
            } else {
                clockTemplate.setHasClock(false);
            }
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_SELECT_ALL);
        if (index != -1) {
            if (cursor.getInt(index) == 1) {
                clockTemplate.setIsSelectedAll(true);
            } else {
                clockTemplate.setIsSelectedAll(false);
            }
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_CLOCK_COUNT);
        if (index != -1) {
            clockTemplate.setClockCount(cursor.getInt(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_NAME_PINYIN);
        if (index != -1) {
            clockTemplate.setNamePinYin(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_CLOCK_ALERT_DURATION);
        if (index != -1) {
            clockTemplate.setAlertDuration(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_CLOCK_READ_ONLY_ITEMS);
        if (index != -1) {
            clockTemplate.setReadOnlyItems(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_CLOSE_GROUP_SWITCH);
        if (index != -1) {
            if (cursor.getInt(index) == 1) {
                clockTemplate.setGroupSwitch(true);
            } else {
                clockTemplate.setGroupSwitch(false);
            }
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_RECOMMEND);
        if (index != -1) {
            clockTemplate.setRecommend(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_RECOMMEND_IMAGE);
        if (index != -1) {
            clockTemplate.setRecommendImage(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_CLOCK_TIP);
        if (index != -1) {
            clockTemplate.setClockTip(cursor.getString(index));
        } else
            return null;

        index = cursor.getColumnIndex(COLUMN_TEMPLATE_GROUP_TIP);
        if (index != -1) {
            clockTemplate.setGroupTip(cursor.getString(index));
        } else
            return null;

        // This is the last required column. Adding a column to the schema means adding its read
        // here and its write in buildContentValues.
        index = cursor.getColumnIndex(COLUMN_TEMPLATE_LINKAGE_ITEMS);
        if (index != -1) {
            clockTemplate.setLinkageItems(cursor.getString(index));
        } else
            return null;

        // Reached only when every required column was present in the cursor.
        return clockTemplate;
    }

}
