/*
 * Caches one weather record per day in a local SQLite table and reads records back as
 * WeatherOneDay objects keyed by a date string. A lazily created single instance keeps the shared
 * helper in a static field, so getInstance must run before any other method. addWeather maps an
 * object to a row through buildClockGroupContentValues, and the lookups rebuild rows through
 * generateWeather. Rows are removed either all at once or by the sync time they were stored with.
 */
package com.callanix.talent.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.entity.WeatherOneDay;
import com.callanix.talent.common.utils.StrUtils;

public class WeatherDbUtils {

    public static final String TABLE_NAME_WEATHER = "COLUMN_WEATHER_table";
    public static final String COLUMN_WEATHER_ID = "cloumn_weather_id";
    public static final String COLUMN_WEATHER_CITY = "cloumn_weather_city";
    public static final String COLUMN_WEATHER_CITY_EN = "cloumn_weather_city_en";
    public static final String COLUMN_WEATHER_DATE = "cloumn_weather_date";
    public static final String COLUMN_WEATHER_WEEK = "cloumn_weather_week";
    public static final String COLUMN_WEATHER_TEMP = "cloumn_weather_temp";
    public static final String COLUMN_WEATHER_WEATHER = "cloumn_weather_weather";
    public static final String COLUMN_WEATHER_WIND = "cloumn_weather_WIND";
    /**
     * Holds the sync moment as UTC milliseconds taken from ClockDateTime; deleteWeatherBySyncTime
     * matches on this value.
     */
    public static final String COLUMN_WEATHER_SYNC_TIME = "cloumn_weather_sync_time";

    public static final String CREATE_WEATHER_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_WEATHER
            + " ("
            + COLUMN_WEATHER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_WEATHER_CITY + " VARCHAR(1000), "
            + COLUMN_WEATHER_CITY_EN + " VARCHAR(1000), "
            + COLUMN_WEATHER_DATE + " VARCHAR(1000), "
            + COLUMN_WEATHER_WEEK + " VARCHAR(1000), "
            + COLUMN_WEATHER_TEMP + " VARCHAR(1000), "
            + COLUMN_WEATHER_WEATHER + " VARCHAR(1000), "
            + COLUMN_WEATHER_WIND + " VARCHAR(1000), "
            + COLUMN_WEATHER_SYNC_TIME + " DOUBLE"
            + ");";

    public static final String LOG_TAG = "WeatherDbUtils";

    /**
     * The single parameter is the date string, which must match the stored text exactly.
     */
    public static final String SELECT_WEATHER_BY_DATE_TIME = "SELECT * FROM " + TABLE_NAME_WEATHER + " WHERE "
            + COLUMN_WEATHER_DATE + " = ?" + " ORDER BY " + COLUMN_WEATHER_ID + " ASC;";

    public static final String SELECT_All_WEATHER = "SELECT * FROM COLUMN_WEATHER_table;";

    private static ClockBaseDatabaseHelper mZalveDorDBHelper = null;
    private static WeatherDbUtils mInstance = null;

    private WeatherDbUtils(Context context) {
        mZalveDorDBHelper = ClockBaseDatabaseHelper.getInstance();
    }

    public static WeatherDbUtils getInstance(Context context) {
        if (mInstance == null)
            mInstance = new WeatherDbUtils(context);

        return mInstance;
    }

    /**
     * The weather object must not be null and must have a sync time, since building the values
     * dereferences both. That failure is caught and reported as false.
     */
    public boolean addWeather(WeatherOneDay weather) {

        boolean isSuccessed = false;
        SQLiteDatabase db = null;

        try {

            db = mZalveDorDBHelper.getWritableDatabase();

            db.beginTransaction();

            ContentValues clockGroupContentValues = buildClockGroupContentValues(weather);

            // Nothing makes the date unique, so adding the same day twice stores two rows, and the
            // date lookup keeps returning the older one.
            long ret = db.insert(TABLE_NAME_WEATHER, null, clockGroupContentValues);

            // Reached only when nothing threw, so endTransaction in finally commits the insert.
            // Any earlier exception rolls it back instead.
            db.setTransactionSuccessful();

            if (ret != -1)
                isSuccessed = true;

        } catch (Exception e) {
            Log.e(LOG_TAG, "Insert weather error!");
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return isSuccessed;
    }

    /**
     * Builds the key by joining the local year, month and day strings with hyphens. A stored row
     * is found only if its date text was written in exactly that form, padding included.
     */
    public WeatherOneDay getWeatherByDateTime(ClockDateTime clockDateTime) {
        String dateString = clockDateTime.getLocalYearStr() + "-" + clockDateTime.getLocalMonthStr() + "-"
                + clockDateTime.getLocalDayStr();
        return getWeatherByDateTime(dateString);
    }

    /**
     * The logAllWeather call only logs every cached row before the lookup. A null date becomes the
     * value returned by StrUtils.notNullString. Ordering by id means the earliest inserted row for
     * the date is returned.
     */
    public WeatherOneDay getWeatherByDateTime(String streamDate) {
        logAllWeather();
        String dateString = StrUtils.notNullString(streamDate);
        WeatherOneDay returnValue = null;
        Cursor cursor = null;

        // Opened outside the try, so a failure to open the database reaches the caller instead of
        // returning null.
        SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();

        try {

            Log.v("MZ", "获取该天的天气：" + dateString);

            cursor = db.rawQuery(SELECT_WEATHER_BY_DATE_TIME, new String[] { dateString });

            // The loop leaves after the first row, so one record is returned even when several
            // rows match. With no rows, the result stays null.
            while (cursor.moveToNext()) {
                returnValue = generateWeather(cursor);

                break;
            }

        } catch (Exception e) {
            Log.v(LOG_TAG, "Get weather error!");
            return null;

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return returnValue;
    }

    /**
     * Rebuilds and logs every stored row. A row missing a mapped column comes back from
     * generateWeather as null and is logged as such. Query errors are logged and swallowed, but
     * opening the database happens outside the try.
     */
    public void logAllWeather() {
        Cursor cursor = null;

        SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();

        try {

            cursor = db.rawQuery(SELECT_All_WEATHER, null);

            while (cursor.moveToNext()) {
                WeatherOneDay mWeatherOneDay = generateWeather(cursor);
                Log.v("MZ", "数据库中已有的：" + mWeatherOneDay);
            }

        } catch (Exception e) {
            Log.v(LOG_TAG, "Get weather error!");
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Passes no where clause, so every row is removed. delete returns the count removed, so an
     * empty table still reports true. The transaction begins before the try, so a failure to open
     * or begin reaches the caller.
     */
    public boolean deleteAllWeathers() {
        boolean isSuccess = false;
        SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();

        db.beginTransaction();

        try {

            int result = db.delete(TABLE_NAME_WEATHER, null, null);

            db.setTransactionSuccessful();

            if (result != -1) {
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
     * Deletes rows whose stored sync time equals syncTime, bound as its decimal string. No
     * matching rows still returns true, and an exception inside the try returns false.
     */
    public boolean deleteWeatherBySyncTime(long syncTime) {
        boolean isSuccess = true;
        SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();

        db.beginTransaction();

        try {

            int result = db.delete(TABLE_NAME_WEATHER, COLUMN_WEATHER_SYNC_TIME + " = ?",
                    new String[] { Long.toString(syncTime) });

            db.setTransactionSuccessful();

            if (result == -1) {
                isSuccess = false;
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, "delete weather error: " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }

        return isSuccess;
    }

    /**
     * Rebuilds an object from the current row and requires every mapped column. A missing column
     * drops the partly filled object and returns null. The id column is never read.
     */
    private WeatherOneDay generateWeather(Cursor cursor) {
        WeatherOneDay weather = new WeatherOneDay();
        int columnIndex;

        if ((columnIndex = cursor.getColumnIndex(COLUMN_WEATHER_CITY)) == -1)
            return null;
        weather.setCity(cursor.getString(columnIndex));

        if ((columnIndex = cursor.getColumnIndex(COLUMN_WEATHER_CITY_EN)) == -1)
            return null;
        weather.setCity_en(cursor.getString(columnIndex));

        if ((columnIndex = cursor.getColumnIndex(COLUMN_WEATHER_DATE)) == -1)
            return null;
        weather.setDate(cursor.getString(columnIndex));

        if ((columnIndex = cursor.getColumnIndex(COLUMN_WEATHER_WEEK)) == -1)
            return null;
        weather.setWeek(cursor.getString(columnIndex));

        if ((columnIndex = cursor.getColumnIndex(COLUMN_WEATHER_TEMP)) == -1)
            return null;
        weather.setTemp(cursor.getString(columnIndex));

        if ((columnIndex = cursor.getColumnIndex(COLUMN_WEATHER_WEATHER)) == -1)
            return null;
        weather.setWeather(cursor.getString(columnIndex));

        if ((columnIndex = cursor.getColumnIndex(COLUMN_WEATHER_WIND)) == -1)
            return null;
        weather.setWind(cursor.getString(columnIndex));

        if ((columnIndex = cursor.getColumnIndex(COLUMN_WEATHER_SYNC_TIME)) == -1)
            return null;
        // The stored milliseconds are always wrapped, so a row saved with sync time 0 yields a
        // ClockDateTime for 0 rather than null.
        weather.setSyncTime(new ClockDateTime(cursor.getLong(columnIndex)));

        return weather;
    }

    /**
     * Maps getTemperature onto the temp column. The id column is left out so SQLite assigns it on
     * insert.
     */
    private static ContentValues buildClockGroupContentValues(WeatherOneDay weather) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_WEATHER_CITY, weather.getCity());
        contentValues.put(COLUMN_WEATHER_CITY_EN, weather.getCity_en());
        contentValues.put(COLUMN_WEATHER_DATE, weather.getDate());
        contentValues.put(COLUMN_WEATHER_WEEK, weather.getWeek());
        contentValues.put(COLUMN_WEATHER_TEMP, weather.getTemperature());
        contentValues.put(COLUMN_WEATHER_WEATHER, weather.getWeather());
        contentValues.put(COLUMN_WEATHER_WIND, weather.getWind());
        contentValues.put(COLUMN_WEATHER_SYNC_TIME, weather.getSyncTime().getUTCTimeInMillis());

        return contentValues;
    }
}
