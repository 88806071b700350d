/*
 * Keeps the main screen help state, a version string and four clicked flags, in a SQLite table and
 * converts between MainScreenHelp objects and its rows. The singleton from getInstance takes its
 * open helper from ClockBaseDatabaseHelper, and all four public instance methods open the database
 * through it; the static upgrade method works on whatever database it is handed.
 * buildContentValues feeds insert and update, and generateMainIntroduce turns the first row back
 * into an object, so both must cover the same columns.
 */
package com.callanix.talent.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.callanix.talent.view.main.MainScreenHelp;

public class MainScreenHelpDbUtils {
    public static final String LOG_TAG = "MainScreenHelpDbUtils";
    
    public static final String TABLE_MAIN_SCREEN_HELP = "current_main_screen_help";
    
    /**
     * Has no WHERE or ORDER BY; getMainScreenHelp keeps only the first row SQLite returns.
     */
    public static final String SELECT_CURRENT_MAIN_SCREEN_HELP =
            "SELECT * FROM " + TABLE_MAIN_SCREEN_HELP + ";";

    /**
     * These strings are the column names stored in existing databases, so changing one makes reads
     * and writes miss data already on disk.
     */
    public static final String COLUMN_MAIN_SCREEN_HELP_ID = "cloumn_main_screen_help_id";
    public static final String COLUMN_MAIN_SCREEN_HELP_CURRENT_VERSION =
            "cloumn_main_screen_help_current_version";
    public static final String COLUMN_MAIN_SCREEN_HELP_IS_ADD_CLOCK_BUTTON_CLICKED =
            "cloumn_main_screen_help_is_add_clock_button_clicked";
    public static final String COLUMN_MAIN_SCREEN_HELP_IS_MYCLOCKS_BUTTON_CLICKED =
            "cloumn_main_screen_help_is_myclocks_button_clicked";
    public static final String COLUMN_MAIN_SCREEN_HELP_IS_SETTINGS_BUTTON_CLICKED =
            "cloumn_main_screen_help_is_settings_button_clicked";
    public static final String COLUMN_MAIN_SCREEN_HELP_ANALOG_CLOCK_INTRODUCE_CLICKED =
            "cloumn_main_screen_help_is_analog_clock_introduce_clicked";

    /**
     * IF NOT EXISTS makes a repeated run leave an existing table and its rows untouched. Each flag
     * column starts at 0, which intToBoolean reads as false.
     */
    public static final String CREATE_MAIN_SCREEN_HELP_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_MAIN_SCREEN_HELP + " " +
            "(" +
                    COLUMN_MAIN_SCREEN_HELP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_MAIN_SCREEN_HELP_CURRENT_VERSION + " VARCHAR(20), " +
                    COLUMN_MAIN_SCREEN_HELP_IS_ADD_CLOCK_BUTTON_CLICKED + " TINYINT DEFAULT 0, " +
                    COLUMN_MAIN_SCREEN_HELP_IS_MYCLOCKS_BUTTON_CLICKED + " TINYINT DEFAULT 0, " +
                    COLUMN_MAIN_SCREEN_HELP_IS_SETTINGS_BUTTON_CLICKED + " TINYINT DEFAULT 0, " +
                    COLUMN_MAIN_SCREEN_HELP_ANALOG_CLOCK_INTRODUCE_CLICKED 
                    + " TINYINT DEFAULT 0" +
            ");";
        
    /**
     * Created on the first getInstance call and returned unchanged on every later call, whatever
     * context is passed then.
     */
    private static MainScreenHelpDbUtils mInstance = null;
    
    /**
     * Static, and assigned only by the constructor, so it is set once an instance exists.
     */
    private static ClockBaseDatabaseHelper mZalveDorDBHelper = null;
    
    /**
     * The context is not used; the helper comes from ClockBaseDatabaseHelper's own singleton.
     */
    private MainScreenHelpDbUtils(Context context) {
        mZalveDorDBHelper = ClockBaseDatabaseHelper.getInstance();
    }
    
    /**
     * Initialize the database instance local.
     * 
     * @param context
     * @return the DB instance.
     */
    public static MainScreenHelpDbUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MainScreenHelpDbUtils(context);
        }
        return mInstance;
    }
    
    /**
     * just for DB upgrade from version 20 to 21.
     */
    public static void upgradeDbFromV20ToV21(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_MAIN_SCREEN_HELP + " ADD COLUMN "
                + COLUMN_MAIN_SCREEN_HELP_ANALOG_CLOCK_INTRODUCE_CLICKED
                + " TINYINT DEFAULT 0");
    }
        
    /**
     * insert one mainScreenHelp to DB.
     * 
     * @param mainScreenHelp
     * @return boolean return true if insert succeeds,
     *                 return false if insert failed.
     */
    public boolean addMainScreenHelp(MainScreenHelp mainScreenHelp) {
        long ret = -1;
        boolean success = false;
        SQLiteDatabase db = null;

        try {
            db = mZalveDorDBHelper.getWritableDatabase();
            
            db.beginTransaction();

            ContentValues contentValues = buildContentValues(mainScreenHelp);
            
            ret = db.insert(TABLE_MAIN_SCREEN_HELP, null, contentValues);

            db.setTransactionSuccessful();
            
            // insert returns the new row id, or -1 when the row was not added.
            if (ret != -1) {
                success = true;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Insert mainScreenHelp error!");
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        
        return success;
    }
    
    /**
     * Gets mainScreenHelp info.
     * 
     * @return mainScreenHelp.
     */
    public MainScreenHelp getMainScreenHelp() {
        // Returns null when the table is empty, when generateMainIntroduce finds a column missing,
        // or when the query throws. getWritableDatabase sits outside the try, so a failure opening
        // the database reaches the caller instead of being logged.
        SQLiteDatabase db = null;
        MainScreenHelp mainScreenHelp = null;
        Cursor cursor = null;

        db = mZalveDorDBHelper.getWritableDatabase();
        
        try {
            cursor = db.rawQuery(SELECT_CURRENT_MAIN_SCREEN_HELP, null);
            if (cursor.moveToFirst()) {
                mainScreenHelp = generateMainIntroduce(cursor);
            }
            
        } catch (Exception e) {
            Log.v(LOG_TAG, "Get mainScreenHelp error!");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return mainScreenHelp;
    }
    
    /**
     * delete all mainScreenHelp rows from DB.
     * 
     * @return boolean return true if succeed to delete data,
     *                 return false if failed to delete data.
     */
    public boolean deleteMainScreenHelp() {
        // A null where clause matches every row. The count is never -1, so this reports true even
        // on an already empty table; false comes only from a caught exception.
        SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();
        boolean isSuccess = false;
        
        db.beginTransaction();
        try {
            int deleteRowNumber = db.delete(TABLE_MAIN_SCREEN_HELP, null, null);
            db.setTransactionSuccessful();
            
            if (deleteRowNumber != -1) {
                isSuccess = true;
            }
        } catch (Exception e) {
            Log.v(LOG_TAG, "Delete weather error!");
        } finally {
            db.endTransaction();
        }
        
        return isSuccess;
    }
    
    /**
     * update the mainScreenHelp information in DB.
     * 
     * @param mainIntroduce
     * @return boolean return true if update succeeds,
     *                 return false if update failed.
     */
    public boolean updateMainIntroduce(MainScreenHelp mainIntroduce) {
        int ret = -1;
        boolean success = false;
        SQLiteDatabase db = null;

        // Built before the try, so a null argument throws out of the method rather than returning
        // false.
        ContentValues mainIntroduceValues = buildContentValues(mainIntroduce);

        try {
            db = mZalveDorDBHelper.getWritableDatabase();
            
            db.beginTransaction();

            // An empty where clause adds no WHERE, so every row receives these values. On an empty
            // table nothing is written and ret is 0.
            ret = db.update(TABLE_MAIN_SCREEN_HELP, mainIntroduceValues,
                            "", null);

            db.setTransactionSuccessful();
            
            // update returns a row count, never -1, so 0 rows changed still reports true; only a
            // caught SQLiteException gives false.
            if (ret != -1) {
                success = true;
            }
        } catch (SQLiteException e) {
            Log.v(LOG_TAG, "MainScreenHelp." + "SQLiteException: " + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        
        return success;
    }
    
    /**
     * Reads columns by name, so their order in the table does not matter, and skips the row id.
     * Any absent column gives null rather than a partly filled object; a table from before
     * upgradeDbFromV20ToV21 lacks the analog-clock column and yields null.
     */
    private MainScreenHelp generateMainIntroduce(Cursor cursor) {
        int index = -1;
        MainScreenHelp mainIntroduce = new MainScreenHelp();
        
        index = cursor.getColumnIndex(MainScreenHelpDbUtils.COLUMN_MAIN_SCREEN_HELP_CURRENT_VERSION);
        if (index == -1) {
            return null;
        }
        mainIntroduce.setCurrentVersion(cursor.getString(index));

        index = cursor.getColumnIndex(
                MainScreenHelpDbUtils.COLUMN_MAIN_SCREEN_HELP_IS_ADD_CLOCK_BUTTON_CLICKED);
        if (index == -1) {
            return null;
        }
        mainIntroduce.setAddClockButtonClicked(
                intToBoolean(cursor.getInt(index)));
        
        index = cursor.getColumnIndex(
                MainScreenHelpDbUtils.COLUMN_MAIN_SCREEN_HELP_IS_MYCLOCKS_BUTTON_CLICKED);
        if (index == -1) {
            return null;
        }
        mainIntroduce.setMyClocksButtonClicked(
                intToBoolean(cursor.getInt(index)));
        
        index = cursor.getColumnIndex(
                MainScreenHelpDbUtils.COLUMN_MAIN_SCREEN_HELP_IS_SETTINGS_BUTTON_CLICKED);
        if (index == -1) {
            return null;
        }
        mainIntroduce.setSettingsButtonClicked(
                intToBoolean(cursor.getInt(index)));
        
        index = cursor.getColumnIndex(
                MainScreenHelpDbUtils.COLUMN_MAIN_SCREEN_HELP_ANALOG_CLOCK_INTRODUCE_CLICKED);
        if (index == -1) {
            return null;
        }
        mainIntroduce.setAnalogClockIntroduceClicked(
                intToBoolean(cursor.getInt(index)));
        
        return mainIntroduce;
    }
    
    /**
     * Only exactly 1 maps to true; 0, 2 or -1 all give false.
     */
    private boolean intToBoolean(int i) {
        return (i == 1)? true : false;
    }
    
    /**
     * Leaves out the id, so an insert lets AUTOINCREMENT assign it, and an update rewrites the
     * version and all four flags together.
     */
    private static ContentValues buildContentValues(final MainScreenHelp mainIntroduce) {
        ContentValues contentValues = new ContentValues();
        
        contentValues.put(MainScreenHelpDbUtils.COLUMN_MAIN_SCREEN_HELP_CURRENT_VERSION,
                mainIntroduce.getCurrentVersion());
        contentValues.put(MainScreenHelpDbUtils.COLUMN_MAIN_SCREEN_HELP_IS_ADD_CLOCK_BUTTON_CLICKED,
                mainIntroduce.isAddClockButtonClicked());
        contentValues.put(MainScreenHelpDbUtils.COLUMN_MAIN_SCREEN_HELP_IS_MYCLOCKS_BUTTON_CLICKED,
                mainIntroduce.isMyClocksButtonClicked());
        contentValues.put(MainScreenHelpDbUtils.COLUMN_MAIN_SCREEN_HELP_IS_SETTINGS_BUTTON_CLICKED,
                mainIntroduce.isSettingsButtonClicked());
        contentValues.put(
                MainScreenHelpDbUtils.COLUMN_MAIN_SCREEN_HELP_ANALOG_CLOCK_INTRODUCE_CLICKED,
                mainIntroduce.isAnalogClockIntroduceClicked());
        
        return contentValues;
    }

}
