/*
 * Creates and migrates the SQLite file clock.db, which holds clocks, clock templates, groups, user
 * data, weather, city and help-screen state, through one shared SQLiteOpenHelper. When the
 * database is first opened, SQLiteOpenHelper compares the file's stored version with
 * DATABASE_VERSION and calls onCreate, onUpgrade or onDowngrade inside its own transaction.
 * onCreate builds every table in one nested transaction. onUpgrade picks an entry step from the
 * old version and runs a chain of upgradeDbFromVn methods that hand table changes to the DbUtils
 * classes. A downgrade goes through onUpgrade, which drops all tables with dropStorage and
 * recreates them with onCreate.
 */
package com.callanix.talent.common.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockTemplateManager;

/**
 * Single helper for clock.db, reached only through getInstance because the constructor is private.
 */
public class ClockBaseDatabaseHelper extends SQLiteOpenHelper {
    public static final String LOG_TAG = "DatabaseHelper";
    /**
     * Positional format taking the table name as its first argument, e.g. "clocks_table" gives
     * "DROP TABLE IF EXISTS clocks_table".
     */
    public static final String DROP_SQL_FORMAT = "DROP TABLE IF EXISTS %1$s";

    /**
     * Set on the first getInstance call and never cleared, not even by closeDatabase, so every
     * later call returns this same helper.
     */
    private static ClockBaseDatabaseHelper mDBHelperInstance = null;

    /**
     * SQLiteOpenHelper stores this number in the file. A file at 0 gets onCreate, a lower number
     * gets onUpgrade and a higher one gets onDowngrade. The upgrade switch has entry cases up to
     * 25, so raising this value needs a new case and a new chain step.
     */
    private static final int DATABASE_VERSION = 26;
    private static final String DATABASE_NAME = "clock.db";

    /**
     * The context comes from ZalveDorApp.getContext(). A null cursor factory makes SQLite use its
     * default cursors.
     */
    private ClockBaseDatabaseHelper() {
        super(ZalveDorApp.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * All callers share one helper, and so one underlying connection, because the instance is
     * created lazily on the first call and then reused.
     */
    public static ClockBaseDatabaseHelper getInstance() {
        if (mDBHelperInstance == null) {
            mDBHelperInstance = new ClockBaseDatabaseHelper();
        }
        return mDBHelperInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With a null database the whole body is skipped, so no table is created and nothing is
        // logged.
        if (db != null) {
            try {
                // All tables are created together. If one statement fails, the error is logged and
                // none of the tables are kept. The helper's own transaction, which sets the
                // version, rolls back with it, so onCreate runs again at the next open.
                db.beginTransaction();

                // IF NOT EXISTS makes each statement do nothing when its table is already there.
                // The columns listed here must stay in step with the ALTER steps in the upgrade
                // chain, because a fresh install never runs those steps.
                String SQL = "CREATE TABLE IF NOT EXISTS clocks_table " +
                        "(clock_id VARCHAR(400) PRIMARY KEY UNIQUE NOT NULL, " +
                        "request_code INTEGER, name VARCHAR(500), title VARCHAR(500), period_type VARCHAR(100), notification_mode VARCHAR(50), " +
                        "trigger_day_of_cycle VARCHAR(100), datetime DOUBLE, ahead_time DOUBLE, alert_later_time DOUBLE, alert_later_configured_time DOUBLE, alert_close_clock_mode_time DOUBLE, alert_datetime DOUBLE, " +
                        "alert_ring VARCHAR(4000), alert_path_url TEXT, alert_vibrator TINYINT, alert_crescendo TINYINT, alert_volume FLOAT DEFAULT 1, action VARCHAR(1000), " +
                        "remark VARCHAR(1000), is_enabled TINYINT, passed TINYINT, type TINYINT DEFAULT 0, clock_icon_key TEXT, clock_template_id TEXT, readonly_items VARCHAR(1000), " +
                        "linkage_items VARCHAR(1000), duration VARCHAR(50), chinese_display_datetime VARCHAR(50), chinese_datetime VARCHAR(100), is_chinese_calendar_clock TINYINT DEFAULT 0, " +
                        "from_same_group VARCHAR(400), group_var VARCHAR(100), group_switch TINYINT, " +
                        "rest_notification TEXT, rest_readed TINYINT, clock_group VARCHAR(500), is_new_added TINYINT DEFAULT 0);";
                // execSQL runs one statement per call, so each table needs its own call.
                db.execSQL(SQL);

                SQL = "CREATE TABLE IF NOT EXISTS clock_statistics " +
                        "(clock_id VARCHAR(400) PRIMARY KEY UNIQUE NOT NULL, clock_template_parent_index_id TEXT, clock_template_id TEXT, clock_template_is_deleted TINYINT);";
                db.execSQL(SQL);

                SQL = "CREATE TABLE IF NOT EXISTS clock_template_table " +
                        "(clock_id INTEGER, weight INTEGER, name VARCHAR(500), title VARCHAR(500), cycle_type VARCHAR(100), trigger_day_of_week VARCHAR(100), " +
                        "trigger_day_of_month VARCHAR(100), trigger_date VARCHAR(10), trigger_time VARCHAR(5), ahead_time VARCHAR(5), notification_mode VARCHAR(50), alert_ring VARCHAR(4000), alert_vibrator TINYINT, " +
                        "alert_crescendo TINYINT, alert_volume FLOAT DEFAULT 1, action TEXT, note VARCHAR(1000), thumbnail VARCHAR(1000), " +
                        "thumbnail_local_default VARCHAR(1000), thumbnail_local_focused VARCHAR(1000), picture VARCHAR(1000), is_group TINYINT, group_var VARCHAR(1000), clock_var VARCHAR(1000), parent_id INTEGER, " +
                        "is_deleted TINYINT, need_update TINYINT, index_id TEXT PRIMARY KEY UNIQUE NOT NULL, parent_index_id TEXT, has_clock TINYINT, clock_count INTEGER, " +
                        "name_pinyin TEXT, select_all TINYINT, readonly_items VARCHAR(1000), duration VARCHAR(50), group_switch TINYINT, recommend TEXT, recommend_image VARCHAR(1000), " +
                        "clock_tip VARCHAR(100), group_tip VARCHAR(100), linkage_items VARCHAR(1000), update_time DOUBLE);";
                db.execSQL(SQL);

                SQL = "CREATE TABLE IF NOT EXISTS clock_template_log_table (index_id TEXT PRIMARY KEY UNIQUE NOT NULL, is_need_refresh TINYINT);";
                db.execSQL(SQL);

                SQL = "CREATE TABLE IF NOT EXISTS clock_group_table " +
                        "(clock_group_name INTEGE PRIMARY KEY UNIQUE NOT NULL, clock_group_weight VARCHAR(1000), clock_group_note VARCHAR(500));";
                db.execSQL(SQL);

                SQL = "CREATE TABLE IF NOT EXISTS user_info (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, email VARCHAR(50), password VARCHAR(20), salt VARCHAR(6), nick_name VARCHAR(20), " +
                        "header_image text, activiated INTEGER, last_login LONG, level INTEGER, ranking_number INTEGER, clock_enable_amount INTEGER, clock_integral INTEGER, access_info_type INTEGER " + ");";
                db.execSQL(SQL);

                SQL = "CREATE TABLE IF NOT EXISTS user_access_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, type INTEGER, info TEXT " + ");";
                db.execSQL(SQL);

                SQL = "CREATE TABLE IF NOT EXISTS COLUMN_WEATHER_table " +
                        "(cloumn_weather_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "cloumn_weather_city VARCHAR(1000), " +
                        "cloumn_weather_city_en VARCHAR(1000), " +
                        "cloumn_weather_date VARCHAR(1000), " +
                        "cloumn_weather_week VARCHAR(1000), " +
                        "cloumn_weather_temp VARCHAR(1000), " +
                        "cloumn_weather_weather VARCHAR(1000), " +
                        "cloumn_weather_WIND VARCHAR(1000), " +
                        "cloumn_weather_sync_time DOUBLE);";
                db.execSQL(SQL);

                // Unlike the AUTOINCREMENT tables, this id has no generated value, so inserts must
                // supply it.
                SQL = "CREATE TABLE IF NOT EXISTS clock_event_table (id INTEGER PRIMARY KEY UNIQUE NOT NULL, type INTEGER, desc TEXT, integral INTEGER, created_time LONG);";
                db.execSQL(SQL);

                SQL = "CREATE TABLE IF NOT EXISTS current_city_table " +
                        "(cloumn_city_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "cloumn_city_code INTEGER DEFAULT 0, " +
                        "cloumn_city_province VARCHAR(50), " +
                        "cloumn_city_name VARCHAR(50), " +
                        "cloumn_city_area VARCHAR(50), " +
                        "cloumn_city_province_pinyin VARCHAR(50), " +
                        "cloumn_city_name_pinyin VARCHAR(50), " +
                        "cloumn_city_area_pinyin VARCHAR(50), " +
                        "cloumn_city_is_manual_selected INTEGER);";

                db.execSQL(SQL);

                SQL = "CREATE TABLE IF NOT EXISTS recommend_clock (template_id TEXT PRIMARY KEY UNIQUE NOT NULL, template_parent_id TEXT, template_name VARCHAR(1000), is_need_recommend TINYINT, is_group TINYINT, recommend_sequence INTEGER);";
                db.execSQL(SQL);

                // The same statement appears in upgradeDbFromV13. If one copy changes, the other
                // must change to match, or fresh and upgraded installs end up with different
                // columns.
                SQL = "CREATE TABLE IF NOT EXISTS current_main_screen_help (cloumn_main_screen_help_id INTEGER PRIMARY KEY AUTOINCREMENT, cloumn_main_screen_help_current_version VARCHAR(20), cloumn_main_screen_help_is_add_clock_button_clicked TINYINT DEFAULT 0, cloumn_main_screen_help_is_myclocks_button_clicked TINYINT DEFAULT 0, cloumn_main_screen_help_is_settings_button_clicked TINYINT DEFAULT 0, cloumn_main_screen_help_is_analog_clock_introduce_clicked TINYINT DEFAULT 0);";
                db.execSQL(SQL);

                // This is the last step of the try block, so any failed statement above skips it
                // and endTransaction rolls back every table.
                db.setTransactionSuccessful();

            } catch (Exception e) {
                // The exception is not rethrown, so a caller such as the downgrade path in
                // onUpgrade carries on as if creation had worked.
                e.printStackTrace();
                Log.e(LOG_TAG, "Create clock table error!" + e.getMessage());
            } finally {
                // Runs on both success and failure, so every beginTransaction gets its matching
                // endTransaction.
                db.endTransaction();
            }


        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        Log.w(LOG_TAG, "Upgrading database from version " +
                oldVersion + " to " +
                currentVersion + ".");
        // Equal versions need no work. In practice SQLiteOpenHelper only calls this method when
        // they differ.
        if (currentVersion != oldVersion) {
            // A lower target version means a downgrade. Every table is discarded and rebuilt at
            // the current schema, so all stored rows are lost.
            if (currentVersion < oldVersion) {
                try {
                    // Dropping has to come first, because onCreate uses IF NOT EXISTS and would
                    // otherwise leave the old tables in place. If dropStorage throws, onCreate is
                    // skipped.
                    dropStorage(db);
                    onCreate(db);
                } catch (Exception ex) {
                    // Only a fixed message is logged, not the exception itself.
                    Log.e(LOG_TAG, "Update database error!");
                }
            }

            // Each upgrade step chains through all later steps
            switch (oldVersion) {
                // Versions 1 to 12 fall through to the same entry step, because the chain starting
                // at V12 covers all of them. For example, oldVersion 5 runs upgradeDbFromV12 and,
                // through it, every later step.
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    // The upgrade commits only if every chained step succeeds. Any Throwable is
                    // logged and the transaction is rolled back, which leaves the old schema in
                    // place. The helper's own transaction, which sets the new version, rolls back
                    // with it, so the failed upgrade runs again at the next open.
                    db.beginTransaction();
                    // The chained call runs inside this transaction, so statements issued by the
                    // DbUtils helpers commit or roll back together with it.
                    try {
                        upgradeDbFromV12(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(LOG_TAG, ex.getMessage(), ex);
                    } finally {
                        db.endTransaction();
                    }
                    break;
                // Each case from 13 to 25 enters the chain at its own version, so only the steps
                // from that version on run. For example, oldVersion 20 runs upgradeDbFromV20
                // through upgradeDbFromV25.
                case 13:
                    db.beginTransaction();
                    try {
                        upgradeDbFromV13(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(LOG_TAG, ex.getMessage(), ex);
                    } finally {
                        db.endTransaction();
                    }
                    break;
                case 14:
                    db.beginTransaction();
                    try {
                        upgradeDbFromV14(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(LOG_TAG, ex.getMessage(), ex);
                    } finally {
                        db.endTransaction();
                    }
                    break;
                case 15:
                    db.beginTransaction();
                    try {
                        upgradeDbFromV15(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(LOG_TAG, ex.getMessage(), ex);
                    } finally {
                        db.endTransaction();
                    }
                    break;
                case 16:
                    db.beginTransaction();
                    try {
                        upgradeDbFromV16(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(LOG_TAG, ex.getMessage(), ex);
                    } finally {
                        db.endTransaction();
                    }
                    break;
                case 17:
                    db.beginTransaction();
                    try {
                        upgradeDbFromV17(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(LOG_TAG, ex.getMessage(), ex);
                    } finally {
                        db.endTransaction();
                    }
                    break;
                case 18:
                    db.beginTransaction();
                    try {
                        upgradeDbFromV18(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(LOG_TAG, ex.getMessage(), ex);
                    } finally {
                        db.endTransaction();
                    }
                    break;
                case 19:
                    db.beginTransaction();
                    try {
                        upgradeDbFromV19(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(LOG_TAG, ex.getMessage(), ex);
                    } finally {
                        db.endTransaction();
                    }
                    break;
                case 20:
                    db.beginTransaction();
                    try {
                        upgradeDbFromV20(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(LOG_TAG, ex.getMessage(), ex);
                    } finally {
                        db.endTransaction();
                    }
                    break;
                case 21:
                    db.beginTransaction();
                    try {
                        upgradeDbFromV21(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(LOG_TAG, ex.getMessage(), ex);
                    } finally {
                        db.endTransaction();
                    }
                    break;
                case 22:
                    db.beginTransaction();
                    try {
                        upgradeDbFromV22(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(LOG_TAG, ex.getMessage(), ex);
                    } finally {
                        db.endTransaction();
                    }
                    break;
                case 23:
                    db.beginTransaction();
                    try {
                        upgradeDbFromV23(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(LOG_TAG, ex.getMessage(), ex);
                    } finally {
                        db.endTransaction();
                    }
                    break;
                case 24:
                    db.beginTransaction();
                    try {
                        upgradeDbFromV24(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(LOG_TAG, ex.getMessage(), ex);
                    } finally {
                        db.endTransaction();
                    }
                    break;
                case 25:
                    db.beginTransaction();
                    try {
                        upgradeDbFromV25(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(LOG_TAG, ex.getMessage(), ex);
                    } finally {
                        db.endTransaction();
                    }
                    // With DATABASE_VERSION at 26, a downgrade always has an oldVersion above 26,
                    // which matches no case, so only the drop-and-recreate above runs.
                    break;
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reuses onUpgrade, where the lower new version selects the drop-and-recreate branch.
        // Without this override SQLiteOpenHelper's default onDowngrade would throw, and the
        // database could not be opened.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Closes the shared helper's connection. Because the field is kept, the next getInstance
     * returns this closed helper, and it reopens the file when a database is next requested.
     */
    public void closeDatabase() {
        // getInstance must have run before this call, because it reads the static field directly.
        mDBHelperInstance.close();
    }

    /**
     * Drops all tables and resets the clock template manager.
     */
    private void dropStorage(SQLiteDatabase db) {
        // Exceptions are not caught here. They reach onUpgrade after finally has ended the
        // transaction without marking it successful.
        try {
            db.beginTransaction();

            // The list matches the twelve tables that onCreate creates. A new table has to be
            // added to both, or it survives a downgrade with its old columns.
            db.execSQL(String.format(DROP_SQL_FORMAT, "clocks_table"));
            db.execSQL(String.format(DROP_SQL_FORMAT, "clock_statistics"));
            db.execSQL(String.format(DROP_SQL_FORMAT, "clock_template_table"));
            db.execSQL(String.format(DROP_SQL_FORMAT, "clock_template_log_table"));
            db.execSQL(String.format(DROP_SQL_FORMAT, "clock_group_table"));
            db.execSQL(String.format(DROP_SQL_FORMAT, "user_info"));
            db.execSQL(String.format(DROP_SQL_FORMAT, "user_access_info"));
            db.execSQL(String.format(DROP_SQL_FORMAT, "COLUMN_WEATHER_table"));
            db.execSQL(String.format(DROP_SQL_FORMAT, "clock_event_table"));
            db.execSQL(String.format(DROP_SQL_FORMAT, "current_city_table"));
            db.execSQL(String.format(DROP_SQL_FORMAT, "current_main_screen_help"));
            db.execSQL(String.format(DROP_SQL_FORMAT, "recommend_clock"));

            // The manager reset runs inside the transaction and before success is marked. If it
            // throws, the drops above roll back as well.
            ClockTemplateManager.getInstatnce().reset();

            // Success is marked only after every drop and the reset have finished.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each step calls the next version's step before doing its own work, so the statements run
     * newest first. From 12, upgradeDbFromV25ToV26 runs first, then the V24, V23 and later steps,
     * and the V12ToV13 calls run last.
     */
    private void upgradeDbFromV12(SQLiteDatabase db) {
        upgradeDbFromV13(db);

        // The clock table is migrated before the template table at this step.
        ClockDbUtils.upgradeDbFromV12ToV13(db);
        ClockTemplateDbUtils.upgradeDbFromV12ToV13(db);
    }

    /**
     * Creates the help-screen table only after every later step has run. IF NOT EXISTS keeps it
     * from failing when a later step has already created the table.
     */
    private void upgradeDbFromV13(SQLiteDatabase db) {
        upgradeDbFromV14(db);
        String SQL = "CREATE TABLE IF NOT EXISTS current_main_screen_help (cloumn_main_screen_help_id INTEGER PRIMARY KEY AUTOINCREMENT, cloumn_main_screen_help_current_version VARCHAR(20), cloumn_main_screen_help_is_add_clock_button_clicked TINYINT DEFAULT 0, cloumn_main_screen_help_is_myclocks_button_clicked TINYINT DEFAULT 0, cloumn_main_screen_help_is_settings_button_clicked TINYINT DEFAULT 0, cloumn_main_screen_help_is_analog_clock_introduce_clicked TINYINT DEFAULT 0);";
        db.execSQL(SQL);
    }

    /**
     * Clock changes for 14 to 15 run after all steps from 15 upward have finished.
     */
    private void upgradeDbFromV14(SQLiteDatabase db) {
        upgradeDbFromV15(db);

        ClockDbUtils.upgradeDbFromV14ToV15(db);
        ClockTemplateDbUtils.upgradeDbFromV14ToV15(db);
    }

    /**
     * The template migration follows the clock migration, as in the other two-table steps.
     */
    private void upgradeDbFromV15(SQLiteDatabase db) {
        upgradeDbFromV16(db);

        ClockDbUtils.upgradeDbFromV15ToV16(db);
        ClockTemplateDbUtils.upgradeDbFromV15ToV16(db);
    }

    /**
     * Only the clock table changes between 16 and 17.
     */
    private void upgradeDbFromV16(SQLiteDatabase db) {
        upgradeDbFromV17(db);

        ClockDbUtils.upgradeDbFromV16ToV17(db);
    }

    /**
     * Runs the 17 to 18 clock change after the chain from 18 returns.
     */
    private void upgradeDbFromV17(SQLiteDatabase db) {
        upgradeDbFromV18(db);

        ClockDbUtils.upgradeDbFromV17ToV18(db);
    }

    /**
     * Runs the 18 to 19 clock change after the chain from 19 returns.
     */
    private void upgradeDbFromV18(SQLiteDatabase db) {
        upgradeDbFromV19(db);

        ClockDbUtils.upgradeDbFromV18ToV19(db);
    }

    /**
     * Creates recommend_clock with the same statement as onCreate. If the column list changes,
     * both copies must change together.
     */
    private void upgradeDbFromV19(SQLiteDatabase db) {
        upgradeDbFromV20(db);

        String SQL = "CREATE TABLE IF NOT EXISTS recommend_clock (template_id TEXT PRIMARY KEY UNIQUE NOT NULL, template_parent_id TEXT, template_name VARCHAR(1000), is_need_recommend TINYINT, is_group TINYINT, recommend_sequence INTEGER);";
        db.execSQL(SQL);
    }

    /**
     * The help-screen table gets its 20 to 21 change here, after the chain from 21 returns.
     */
    private void upgradeDbFromV20(SQLiteDatabase db) {
        upgradeDbFromV21(db);

        MainScreenHelpDbUtils.upgradeDbFromV20ToV21(db);
    }

    /**
     * Runs the 21 to 22 clock change after the chain from 22 returns.
     */
    private void upgradeDbFromV21(SQLiteDatabase db) {
        upgradeDbFromV22(db);

        ClockDbUtils.upgradeDbFromV21ToV22(db);
    }

    /**
     * Runs the 22 to 23 clock change after the chain from 23 returns.
     */
    private void upgradeDbFromV22(SQLiteDatabase db) {
        upgradeDbFromV23(db);

        ClockDbUtils.upgradeDbFromV22ToV23(db);
    }

    /**
     * Runs the 23 to 24 clock change after the chain from 24 returns.
     */
    private void upgradeDbFromV23(SQLiteDatabase db) {
        upgradeDbFromV24(db);

        ClockDbUtils.upgradeDbFromV23ToV24(db);
    }

    /**
     * The city table gets its 24 to 25 change only after the step to 26 has run.
     */
    private void upgradeDbFromV24(SQLiteDatabase db) {
        upgradeDbFromV25(db);

        CurrentCityDbUtils.upgradeDbFromV24ToV25(db);
    }

    /**
     * End of the chain. It calls no later step, so its two statements are the first to run on any
     * upgrade, whatever the entry version. The next version bump must add its step here.
     */
    private void upgradeDbFromV25(SQLiteDatabase db) {
        ClockDbUtils.upgradeDbFromV25ToV26(db);
        ClockTemplateDbUtils.upgradeDbFromV25ToV26(db);
    }
}
