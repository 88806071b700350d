/*
 * Keeps the current city in a SQLite table and converts between CityInfo objects and its rows. The
 * singleton from getInstance takes its open helper from ClockBaseDatabaseHelper, and all four
 * public instance methods open the database through it; the static upgrade method works on
 * whatever database it is handed. Writes build their values with buildContentValues, and reads
 * turn the first row back into a CityInfo with generateCityInfo, so the two must cover the same
 * columns for a saved city to come back whole.
 */
package com.callanix.talent.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.callanix.talent.common.entity.CityInfo;

public class CurrentCityDbUtils {
    public static final String LOG_TAG = "CurrentCityDbUtils";    
    
    public static final String TABLE_NAME_CITY = "current_city_table";    
    
    /**
     * Has no WHERE or ORDER BY, so it returns every row in an order SQLite chooses; getCityInfo
     * keeps only the first.
     */
    public static final String SELECT_CURRENT_CITY =
            "SELECT * FROM " + TABLE_NAME_CITY + ";";

    /**
     * These strings are the column names stored in existing databases, so changing one makes reads
     * and writes miss data already on disk; updateCityInfo also repeats the city-name column as a
     * literal.
     */
    public static final String COLUMN_CITY_ID = "cloumn_city_id";
    public static final String COLUMN_CITY_CODE = "cloumn_city_code";
    public static final String COLUMN_CITY_PROVINCE = "cloumn_city_province";
    public static final String COLUMN_CITY_NAME = "cloumn_city_name";
    public static final String COLUMN_CITY_AREA = "cloumn_city_area";
    public static final String COLUMN_CITY_PROVINCE_PINYIN = "cloumn_city_province_pinyin";
    public static final String COLUMN_CITY_NAME_PINYIN = "cloumn_city_name_pinyin";
    public static final String COLUMN_CITY_AREA_PINYIN = "cloumn_city_area_pinyin";
    public static final String COLUMN_CITY_IS_MANUAL_SELECTED = "cloumn_city_is_manual_selected";

    /**
     * IF NOT EXISTS makes a repeated run leave an existing table and its rows untouched.
     */
    public static final String CREATE_CITY_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CITY + " " +
            "(" +
                    COLUMN_CITY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_CITY_CODE + " INTEGER DEFAULT 0, " +
                    COLUMN_CITY_PROVINCE + " VARCHAR(50), " +
                    COLUMN_CITY_NAME + " VARCHAR(50), " +
                    COLUMN_CITY_AREA + " VARCHAR(50), " +
                    COLUMN_CITY_PROVINCE_PINYIN + " VARCHAR(50), " +
                    COLUMN_CITY_NAME_PINYIN + " VARCHAR(50), " +
                    COLUMN_CITY_AREA_PINYIN + " VARCHAR(50), " +
                    COLUMN_CITY_IS_MANUAL_SELECTED + " INTEGER" +                    
            ");";
        
    /**
     * Created on the first getInstance call and returned unchanged on every later call, whatever
     * context is passed then.
     */
    private static CurrentCityDbUtils mInstance = null;
    
    /**
     * Static, and assigned only by the constructor, so it is set once an instance exists.
     */
    private static ClockBaseDatabaseHelper mZalveDorDBHelper = null;
    
    /**
     * The context is not used; the helper comes from ClockBaseDatabaseHelper's own singleton.
     */
    private CurrentCityDbUtils(Context context) {
        mZalveDorDBHelper = ClockBaseDatabaseHelper.getInstance();
    }
    
    /**
     * Initialize the database instance local.
     * 
     * @param context
     * @return the DB instance.
     */
    public static CurrentCityDbUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CurrentCityDbUtils(context);
        }
        return mInstance;
    }
    
    /**
     * just for DB upgrade from version 24 to 25.
     */
    public static void upgradeDbFromV24ToV25(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME_CITY + " ADD COLUMN "
                + COLUMN_CITY_CODE
                + " INTEGER DEFAULT 0");
    }
        
    /**
     * insert one city to DB.
     * 
     * @param city
     * @return boolean return true if insert succeeds,
     *                 return false if insert failed.
     */
    public boolean addCityInfo(CityInfo city) {
        long ret = -1;
        boolean success = false;
        SQLiteDatabase db = null;

        try {
            db = mZalveDorDBHelper.getWritableDatabase();
            
            db.beginTransaction();

            ContentValues contentValues = buildContentValues(city);
            
            ret = db.insert(TABLE_NAME_CITY, null, contentValues);

            db.setTransactionSuccessful();
            
            // insert returns the new row id, or -1 when the row was not added.
            if (ret != -1) {
                success = true;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Insert city error!");
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        
        return success;
    }
    
    /**
     * Gets city info.
     * 
     * @return cityInfo.
     */
    public CityInfo getCityInfo() {
        // Returns null when the table is empty, when generateCityInfo finds a column missing, or
        // when the query throws. getWritableDatabase sits outside the try, so a failure opening
        // the database reaches the caller instead of being logged.
        SQLiteDatabase db = null;
        CityInfo cityInfo = null;
        Cursor cursor = null;

        db = mZalveDorDBHelper.getWritableDatabase();
        
        try {
            cursor = db.rawQuery(SELECT_CURRENT_CITY, null);
            if (cursor.moveToFirst()) {
                cityInfo = generateCityInfo(cursor);
            }
            
        } catch (Exception e) {
            Log.v(LOG_TAG, "Get city error!");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return cityInfo;
    }
    
    /**
     * delete all cities from DB.
     * 
     * @return boolean return true if succeed to delete data,
     *                 return false if failed to delete data.
     */
    public boolean deleteCity() {
        // A null where clause matches every row. delete returns a count of zero or more, so this
        // reports true even on an already empty table; false comes only from a caught exception.
        SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();
        boolean isSuccess = false;
        
        db.beginTransaction();
        try {
            int deleteRowNumber = db.delete(TABLE_NAME_CITY, null, null);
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
     * update one City information to DB.
     * 
     * @param cityInfo
     * @return boolean return true if update succeeds,
     *                 return false if update failed.
     */
    public boolean updateCityInfo(CityInfo cityInfo) {
        int ret = -1;
        boolean success = false;
        SQLiteDatabase db = null;

        // Built before the try, so a null cityInfo throws out of the method rather than returning
        // false. Rows are matched by city name: a renamed city matches no row, and every row
        // sharing the name is rewritten, e.g. two such rows give ret 2 and true. Only
        // SQLiteException is caught; other exceptions propagate after finally ends the
        // transaction.
        ContentValues cityValues = buildContentValues(cityInfo);

        try {
            db = mZalveDorDBHelper.getWritableDatabase();
            
            db.beginTransaction();

            ret = db.update(TABLE_NAME_CITY, cityValues,
                            "cloumn_city_name = ?",
                            new String[] {String.valueOf(cityInfo.getCityName())});

            db.setTransactionSuccessful();
            
            // update returns the number of changed rows, so zero matches count as failure here,
            // unlike deleteCity.
            if (ret > 0) {
                success = true;
            }
        } catch (SQLiteException e) {
            Log.v(LOG_TAG, "updateUser." + "SQLiteException: " + e.getMessage());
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
     * upgradeDbFromV24ToV25 lacks the city-code column and yields null.
     */
    private CityInfo generateCityInfo(Cursor cursor) {
        int index = -1;
        CityInfo cityInfo = new CityInfo();
        
        index = cursor.getColumnIndex(CurrentCityDbUtils.COLUMN_CITY_CODE);
        if (index == -1) {
            return null;
        }
        cityInfo.setCityCode(cursor.getInt(index));

        index = cursor.getColumnIndex(CurrentCityDbUtils.COLUMN_CITY_PROVINCE);
        if (index == -1) {
            return null;
        }
        cityInfo.setProvinceName(cursor.getString(index));
        
        index = cursor.getColumnIndex(CurrentCityDbUtils.COLUMN_CITY_NAME);
        if (index == -1) {
            return null;
        }
        cityInfo.setCityName(cursor.getString(index));
        
        index = cursor.getColumnIndex(CurrentCityDbUtils.COLUMN_CITY_AREA);
        if (index == -1) {
            return null;
        }
        cityInfo.setCityAreaName(cursor.getString(index));
        
        index = cursor.getColumnIndex(CurrentCityDbUtils.COLUMN_CITY_PROVINCE_PINYIN);
        if (index == -1) {
            return null;
        }
        cityInfo.setProvinceNamePinYin(cursor.getString(index));
        
        index = cursor.getColumnIndex(CurrentCityDbUtils.COLUMN_CITY_NAME_PINYIN);
        if (index == -1) {
            return null;
        }
        cityInfo.setCityNamePinYin(cursor.getString(index));
        
        index = cursor.getColumnIndex(CurrentCityDbUtils.COLUMN_CITY_AREA_PINYIN);
        if (index == -1) {
            return null;
        }
        cityInfo.setCityAreaNamePinYin(cursor.getString(index));
        
        index = cursor.getColumnIndex(CurrentCityDbUtils.COLUMN_CITY_IS_MANUAL_SELECTED);
        if (index == -1) {
            return null;
        }
        cityInfo.setIsManualSelected(
                intToBoolean(cursor.getInt(index)));

        return cityInfo;
    }
    
    /**
     * Only exactly 1 maps to true; 0, 2 or -1 all give false.
     */
    private boolean intToBoolean(int i) {
        return (i == 1)? true : false;
    }
    
    /**
     * Leaves out the id, so an insert lets AUTOINCREMENT assign it, and an update rewrites every
     * other column.
     */
    private static ContentValues buildContentValues(final CityInfo cityInfo) {
        ContentValues contentValues = new ContentValues();
        
        contentValues.put(CurrentCityDbUtils.COLUMN_CITY_CODE, cityInfo.getCityCode());
        contentValues.put(CurrentCityDbUtils.COLUMN_CITY_PROVINCE,
                cityInfo.getProvinceName());
        contentValues.put(CurrentCityDbUtils.COLUMN_CITY_NAME,
                cityInfo.getCityName());
        contentValues.put(CurrentCityDbUtils.COLUMN_CITY_AREA,
                cityInfo.getCityAreaName());
        contentValues.put(CurrentCityDbUtils.COLUMN_CITY_PROVINCE_PINYIN,
                cityInfo.getProvinceNamePinYin());
        contentValues.put(CurrentCityDbUtils.COLUMN_CITY_NAME_PINYIN,
                cityInfo.getCityNamePinYin());
        contentValues.put(CurrentCityDbUtils.COLUMN_CITY_AREA_PINYIN,
                cityInfo.getCityAreaNamePinYin());
        contentValues.put(CurrentCityDbUtils.COLUMN_CITY_IS_MANUAL_SELECTED,
                cityInfo.isManualSelected());
        
        return contentValues;
    }

}
