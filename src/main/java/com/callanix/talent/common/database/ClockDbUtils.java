package com.callanix.talent.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockNotificationMode;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.utils.MLog;

import java.util.ArrayList;

/**
 * Data access for the clocks of the old clock.db (clocks_table and clock_statistics). Live clocks
 * are kept in ZalveDor.db now; this class brings old clocks over once (see AppInitUtil), keeps the
 * old table's schema upgradable and counts the clocks set from a template.
 */
public class ClockDbUtils {

    private static final String LOG_TAG = "ClockDbUtils";

    public static final String TABLE_NAME_CLOCKS = "clocks_table";
    public static final String TABLE_NAME_CLOCK_STATISTICS = "clock_statistics";

    // clocks_table
    public static final String COLUMN_CLOCK_ID = "clock_id";
    /**
     * These names must match the columns stored in existing clock.db files, which both the upgrade
     * steps and generateClock rely on.
     */
    public static final String COLUMN_REQUEST_CODE = "request_code";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PERIOD_TYPE = "period_type";
    public static final String COLUMN_NOTIFICATION_MODE = "notification_mode";
    public static final String COLUMN_TRIGGER_DAY_OF_CYCLE = "trigger_day_of_cycle";
    public static final String COLUMN_DATETIME = "datetime";
    public static final String COLUMN_AHEAD_TIME = "ahead_time";
    public static final String COLUMN_ALERT_LATER_TIME = "alert_later_time";
    public static final String COLUMN_ALERT_LATER_CONFIGURED_TIME = "alert_later_configured_time";
    public static final String COLUMN_ALERT_CLOSE_CLOCK_MODE_TIME = "alert_close_clock_mode_time";
    public static final String COLUMN_ALERT_DATETIME = "alert_datetime";
    public static final String COLUMN_ALERT_RING = "alert_ring";
    public static final String COLUMN_ALERT_PATH_URL = "alert_path_url";
    public static final String COLUMN_ALERT_VIBRATOR = "alert_vibrator";
    public static final String COLUMN_ALERT_CRESCENDO = "alert_crescendo";
    public static final String COLUMN_ALERT_VOLUME = "alert_volume";
    public static final String COLUMN_ACTION = "action";
    public static final String COLUMN_REMARK = "remark";
    public static final String COLUMN_IS_ENABLED = "is_enabled";
    public static final String COLUMN_PASSED = "passed";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_CLOCK_ICON_KEY = "clock_icon_key";
    public static final String COLUMN_CLOCK_TEMPLATE_ID = "clock_template_id";
    public static final String COLUMN_READONLY_ITEMS = "readonly_items";
    public static final String COLUMN_LINKAGE_ITEMS = "linkage_items";
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_CHINESE_DISPLAY_DATETIME = "chinese_display_datetime";
    public static final String COLUMN_CHINESE_DATETIME = "chinese_datetime";
    public static final String COLUMN_IS_CHINESE_CALENDAR_CLOCK = "is_chinese_calendar_clock";
    public static final String COLUMN_FROM_SAME_GROUP = "from_same_group";
    public static final String COLUMN_GROUP_VAR = "group_var";
    public static final String COLUMN_GROUP_SWITCH = "group_switch";
    public static final String COLUMN_REST_NOTIFICATION = "rest_notification";
    public static final String COLUMN_REST_READED = "rest_readed";
    public static final String COLUMN_CLOCK_GROUP = "clock_group";
    public static final String COLUMN_IS_NEW_ADDED = "is_new_added";

    // clock_statistics
    public static final String COLUMN_STATISTICS_PARENT_INDEX_ID = "clock_template_parent_index_id";
    public static final String COLUMN_STATISTICS_TEMPLATE_ID = "clock_template_id";
    public static final String COLUMN_STATISTICS_IS_DELETED = "clock_template_is_deleted";

    private static ClockDbUtils mInstance = null;

    private static ClockBaseDatabaseHelper mZalveDorDBHelper = null;

    private ClockDbUtils(Context context) {
        mZalveDorDBHelper = ClockBaseDatabaseHelper.getInstance();
    }

    public static ClockDbUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ClockDbUtils(context);
        }
        return mInstance;
    }

    /*
     * Upgrade steps of clocks_table. Each adds the columns of the current layout (see
     * ClockBaseDatabaseHelper.onCreate) that the table of the older version lacked; a column that
     * is already there is left as it is.
     */

    public static void upgradeDbFromV12ToV13(SQLiteDatabase db) {
        // Running a step again adds nothing, since each column is looked up first.
        addColumnIfMissing(db, COLUMN_DURATION, "VARCHAR(50)");
        addColumnIfMissing(db, COLUMN_READONLY_ITEMS, "VARCHAR(1000)");
        addColumnIfMissing(db, COLUMN_GROUP_SWITCH, "TINYINT");
        addColumnIfMissing(db, COLUMN_FROM_SAME_GROUP, "VARCHAR(400)");
        addColumnIfMissing(db, COLUMN_GROUP_VAR, "VARCHAR(100)");
    }

    public static void upgradeDbFromV14ToV15(SQLiteDatabase db) {
        addColumnIfMissing(db, COLUMN_LINKAGE_ITEMS, "VARCHAR(1000)");
    }

    public static void upgradeDbFromV15ToV16(SQLiteDatabase db) {
        // SQLite gives existing rows this default, so old clocks read volume 1 rather than NULL.
        addColumnIfMissing(db, COLUMN_ALERT_VOLUME, "FLOAT DEFAULT 1");
    }

    public static void upgradeDbFromV16ToV17(SQLiteDatabase db) {
        addColumnIfMissing(db, COLUMN_CLOCK_ICON_KEY, "TEXT");
        addColumnIfMissing(db, COLUMN_CLOCK_TEMPLATE_ID, "TEXT");
    }

    public static void upgradeDbFromV17ToV18(SQLiteDatabase db) {
        addColumnIfMissing(db, COLUMN_CHINESE_DISPLAY_DATETIME, "VARCHAR(50)");
        addColumnIfMissing(db, COLUMN_CHINESE_DATETIME, "VARCHAR(100)");
        // DEFAULT 0 makes old rows read as not a lunar clock rather than NULL.
        addColumnIfMissing(db, COLUMN_IS_CHINESE_CALENDAR_CLOCK, "TINYINT DEFAULT 0");
    }

    public static void upgradeDbFromV18ToV19(SQLiteDatabase db) {
        addColumnIfMissing(db, COLUMN_REST_NOTIFICATION, "TEXT");
        addColumnIfMissing(db, COLUMN_REST_READED, "TINYINT");
    }

    public static void upgradeDbFromV21ToV22(SQLiteDatabase db) {
        // Old rows get type 0.
        addColumnIfMissing(db, COLUMN_TYPE, "TINYINT DEFAULT 0");
        addColumnIfMissing(db, COLUMN_ALERT_LATER_CONFIGURED_TIME, "DOUBLE");
        addColumnIfMissing(db, COLUMN_ALERT_CLOSE_CLOCK_MODE_TIME, "DOUBLE");
    }

    public static void upgradeDbFromV22ToV23(SQLiteDatabase db) {
        addColumnIfMissing(db, COLUMN_ALERT_PATH_URL, "TEXT");
        addColumnIfMissing(db, COLUMN_CLOCK_GROUP, "VARCHAR(500)");
    }

    public static void upgradeDbFromV23ToV24(SQLiteDatabase db) {
        // Old rows read as not newly added.
        addColumnIfMissing(db, COLUMN_IS_NEW_ADDED, "TINYINT DEFAULT 0");
    }

    /**
     * Old rows get the default notification mode, as the template table does in the same step.
     */
    public static void upgradeDbFromV25ToV26(SQLiteDatabase db) {
        // SQLite fills existing rows with the default, so old clocks read the default mode. The
        // mode text is placed between single quotes in the statement, so it must contain none.
        addColumnIfMissing(db, COLUMN_NOTIFICATION_MODE,
                "VARCHAR(50) DEFAULT '" + ClockNotificationMode.getDefaultMode() + "'");
    }

    private static void addColumnIfMissing(SQLiteDatabase db, String column, String definition) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + TABLE_NAME_CLOCKS + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if (column.equals(cursor.getString(nameIndex))) {
                    return;
                }
            }
        } finally {
            cursor.close();
        }
        db.execSQL("ALTER TABLE " + TABLE_NAME_CLOCKS + " ADD COLUMN " + column + " " + definition);
    }

    /**
     * The old clocks that have not passed, ordered by alert time (ascending when isAsc), with
     * their old request code and UUID set. Empty when there are none or on a database error.
     */
    public ArrayList<Clock> getActiveClockList(boolean isAsc) {
        ArrayList<Clock> clocks = new ArrayList<Clock>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mZalveDorDBHelper.getReadableDatabase();
            // Only rows whose passed is 0 are read; a NULL passed does not match. The sort
            // direction cannot be a bound argument, so it is picked from two fixed strings.
            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_CLOCKS + " WHERE " + COLUMN_PASSED
                    + " = ? ORDER BY " + COLUMN_ALERT_DATETIME + (isAsc ? " ASC;" : " DESC;"),
                    new String[]{"0"});
            while (cursor.moveToNext()) {
                // If reading a row throws, the loop ends and the clocks read before that row are
                // still returned.
                clocks.add(generateClock(cursor));
            }
        } catch (Exception e) {
            MLog.e(LOG_TAG, "getActiveClockList", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return clocks;
    }

    /**
     * getColumnIndexOrThrow throws for any absent column, so every upgrade step must have run on
     * the table first.
     */
    private Clock generateClock(Cursor cursor) {
        Clock clock = new Clock();
        clock.setClockUUID(getString(cursor, COLUMN_CLOCK_ID));
        // Stored as a long and narrowed to int.
        clock.setBroadcastRequestCode((int) getLong(cursor, COLUMN_REQUEST_CODE));
        clock.setClockName(getString(cursor, COLUMN_NAME));
        clock.setClockType((int) getLong(cursor, COLUMN_TYPE));
        clock.setCycleType(getString(cursor, COLUMN_PERIOD_TYPE));
        clock.setNotificationMode(getString(cursor, COLUMN_NOTIFICATION_MODE));
        clock.setTriggerDaysOfCycle(getString(cursor, COLUMN_TRIGGER_DAY_OF_CYCLE));
        clock.setClockTime(new ClockDateTime(getLong(cursor, COLUMN_DATETIME)));
        clock.setAheadTime(getLong(cursor, COLUMN_AHEAD_TIME));
        clock.setAlertLaterTime(getLong(cursor, COLUMN_ALERT_LATER_TIME));
        clock.setAlertLaterConfiguredTime(getLong(cursor, COLUMN_ALERT_LATER_CONFIGURED_TIME));
        clock.setClockCloseModeMills(getLong(cursor, COLUMN_ALERT_CLOSE_CLOCK_MODE_TIME));
        clock.setClockAlertTime(new ClockDateTime(getLong(cursor, COLUMN_ALERT_DATETIME)));
        clock.setClockSoundFileName(getString(cursor, COLUMN_ALERT_RING));
        clock.setClockSoundPathUrl(getString(cursor, COLUMN_ALERT_PATH_URL));
        // Flags are stored as integers, and any non-zero value reads as true.
        clock.setVibrator(getLong(cursor, COLUMN_ALERT_VIBRATOR) != 0);
        clock.setSoundCrescendo(getLong(cursor, COLUMN_ALERT_CRESCENDO) != 0);
        clock.setSoundVolume(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_ALERT_VOLUME)));
        clock.setClockAction(getString(cursor, COLUMN_ACTION));
        clock.setClockNote(getString(cursor, COLUMN_REMARK));
        clock.setClockEnabled(getLong(cursor, COLUMN_IS_ENABLED) != 0);
        clock.setClockPassed(getLong(cursor, COLUMN_PASSED) != 0);
        clock.setClockIconKey(getString(cursor, COLUMN_CLOCK_ICON_KEY));
        clock.setClockTemplateId(getString(cursor, COLUMN_CLOCK_TEMPLATE_ID));
        clock.setReadOnlyItems(getString(cursor, COLUMN_READONLY_ITEMS));
        clock.setLinkageItems(getString(cursor, COLUMN_LINKAGE_ITEMS));
        clock.setAlertDuration(getString(cursor, COLUMN_DURATION));
        clock.setClockChineseDisplayDate(getString(cursor, COLUMN_CHINESE_DISPLAY_DATETIME));
        clock.setChineseDateTime(getString(cursor, COLUMN_CHINESE_DATETIME));
        clock.setChineseCalendarClock(getLong(cursor, COLUMN_IS_CHINESE_CALENDAR_CLOCK) != 0);
        clock.setFromSameGroupTag(getString(cursor, COLUMN_FROM_SAME_GROUP));
        clock.setGroupVar(getString(cursor, COLUMN_GROUP_VAR));
        clock.setGroupSwitch(getLong(cursor, COLUMN_GROUP_SWITCH) != 0);
        clock.setRestNotification(getString(cursor, COLUMN_REST_NOTIFICATION));
        clock.setRestReaded(getLong(cursor, COLUMN_REST_READED) != 0);
        clock.setClockGroupName(getString(cursor, COLUMN_CLOCK_GROUP));
        clock.setIsNewAdded(getLong(cursor, COLUMN_IS_NEW_ADDED) != 0);
        return clock;
    }

    private static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Empties clocks_table once its clocks have been moved to the new store.
     */
    public boolean deleteAllOldClocks() {
        boolean isSuccess = false;
        SQLiteDatabase db = null;
        try {
            db = mZalveDorDBHelper.getWritableDatabase();
            db.beginTransaction();
            db.delete(TABLE_NAME_CLOCKS, null, null);
            db.setTransactionSuccessful();
            isSuccess = true;
        } catch (Exception e) {
            MLog.e(LOG_TAG, "deleteAllOldClocks", e);
        } finally {
            if (db != null) {
                // endTransaction commits only after setTransactionSuccessful; if delete throws,
                // the table is left unchanged.
                db.endTransaction();
            }
        }
        return isSuccess;
    }

    /**
     * Deletes the statistics of the template group parentIndexId whose template is not among
     * templateIds (the group's current templates).
     */
    public boolean deleteUnusedClockTemplateStatistics(String parentIndexId, String[] templateIds) {
        // Placeholders and args must line up, with the parent id first. For example, templateIds
        // {a, b} gives "?, ?" and args {parentIndexId, a, b}.
        StringBuilder placeholders = new StringBuilder();
        String[] args = new String[templateIds.length + 1];
        args[0] = parentIndexId;
        for (int i = 0; i < templateIds.length; i++) {
            placeholders.append(i == 0 ? "?" : ", ?");
            args[i + 1] = templateIds[i];
        }

        boolean isSuccess = false;
        SQLiteDatabase db = null;
        try {
            db = mZalveDorDBHelper.getWritableDatabase();
            db.beginTransaction();
            // With no templateIds the list is empty; SQLite accepts NOT IN () as true, so every
            // statistic of the group is deleted.
            db.delete(TABLE_NAME_CLOCK_STATISTICS, COLUMN_STATISTICS_PARENT_INDEX_ID + " = ? AND "
                    + COLUMN_STATISTICS_TEMPLATE_ID + " NOT IN (" + placeholders + ")", args);
            db.setTransactionSuccessful();
            isSuccess = true;
        } catch (Exception e) {
            MLog.e(LOG_TAG, "deleteUnusedClockTemplateStatistics", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return isSuccess;
    }

    /**
     * Number of clocks set from the template indexId (a group or one of its clocks) that are not
     * marked deleted; 0 on a database error.
     */
    public int getClockTemplateSetCount(String indexId) {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mZalveDorDBHelper.getReadableDatabase();
            // A row counts when either its group id or its template id equals indexId. Rows whose
            // deleted flag is NULL are not counted.
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME_CLOCK_STATISTICS + " WHERE ("
                    + COLUMN_STATISTICS_PARENT_INDEX_ID + " = ? OR " + COLUMN_STATISTICS_TEMPLATE_ID
                    + " = ?) AND " + COLUMN_STATISTICS_IS_DELETED + " = 0;",
                    new String[]{indexId, indexId});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            MLog.e(LOG_TAG, "getClockTemplateSetCount", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
