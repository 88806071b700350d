/*
 * Stores and reads one-day weather records in a single SQLite table, through one shared instance
 * whose database helper comes from ClockBaseDatabaseHelper. addWeather maps a WeatherOneDay to
 * column values and inserts it. getWeatherByDateTime first writes every stored row to the verbose
 * log, then returns the earliest row whose date column equals the given string. Rows can be
 * removed all at once or by matching sync time. All three writes run in their own transaction, and
 * exceptions from the insert, query or delete calls are caught and logged rather than thrown.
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

public class WeatherUtils {

  public static final String LOG_TAG = "WeatherUtils";
  
  public static final String TABLE_NAME_WEATHER = "COLUMN_WEATHER_table";
  public static final String COLUMN_WEATHER_ID = "cloumn_weather_id";
  public static final String COLUMN_WEATHER_DATE = "cloumn_weather_date";
  public static final String COLUMN_WEATHER_CITY = "cloumn_weather_city";
  public static final String COLUMN_WEATHER_CITY_EN = "cloumn_weather_city_en";
  public static final String COLUMN_WEATHER_WEEK = "cloumn_weather_week";
  public static final String COLUMN_WEATHER_TEMP = "cloumn_weather_temp";
  public static final String COLUMN_WEATHER_WEATHER = "cloumn_weather_weather";
  public static final String COLUMN_WEATHER_WIND = "cloumn_weather_WIND";
  public static final String COLUMN_WEATHER_SYNC_TIME = "cloumn_weather_sync_time";
  
  /**
   * Every descriptive field is stored as text. The sync time holds the UTC millisecond value
   * written by buildClockGroupContentValues and read back with getLong in generateWeather.
   */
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
  		+ COLUMN_WEATHER_SYNC_TIME + " DOUBLE);";
  
  public static final String SELECT_All_WEATHER = "SELECT * FROM " 
    + TABLE_NAME_WEATHER + ";";

/**
 * The date must match exactly as text. Ordering by id puts the earliest inserted row for that date
 * first, and that is the only row the lookup uses.
 */
public static final String SELECT_WEATHER_BY_DATE_TIME = "SELECT * FROM " 
    + TABLE_NAME_WEATHER + " WHERE " + COLUMN_WEATHER_DATE + " = ? ORDER BY " 
    + COLUMN_WEATHER_ID + " ASC;";
  
  /**
   * Static, but assigned only in the constructor, so it is set once getInstance has created the
   * instance.
   */
  private static ClockBaseDatabaseHelper mZalveDorDBHelper = null;
  
  private static WeatherUtils mInstance = null;

  private WeatherUtils(Context context) {
    mZalveDorDBHelper = ClockBaseDatabaseHelper.getInstance(context);
  }

  /**
   * The instance is created lazily on the first call, and that call's context supplies the
   * database helper. Contexts passed on later calls are ignored.
   */
  public static WeatherUtils getInstance(Context context) {
    if (mInstance == null) {
      mInstance = new WeatherUtils(context);
    }
    return mInstance;
  }
  
  /**
   * Returns true only when the insert yields a row id; SQLiteDatabase.insert reports failure as
   * -1.
   */
  public boolean addWeather(WeatherOneDay weather) {
    boolean bSuccess = false;
    SQLiteDatabase db = null;
    try {
      db = mZalveDorDBHelper.getWritableDatabase();
      db.beginTransaction();
      // If getSyncTime() returns null, building the values throws here. The catch logs it and the
      // method returns false.
      ContentValues valuesToInsert = buildClockGroupContentValues(weather);
      long lRowIdToInsert = db.insert(TABLE_NAME_WEATHER, null,
          valuesToInsert);
      db.setTransactionSuccessful();
      if (lRowIdToInsert != -1) {
        bSuccess = true;
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "Insert weather error!");
    } finally {
      // If getWritableDatabase throws, db is still null here and endTransaction is skipped.
      if (db != null) {
        db.endTransaction();
      }
    }
    return bSuccess;
  }  
  
  public WeatherOneDay getWeatherByDateTime(ClockDateTime dateTime) {
      // Builds the lookup key by joining local year, month and day with hyphens. Stored date
      // strings must use this exact format, including any zero padding the getters produce, or no
      // row will match.
      String strDate = dateTime.getLocalYearStr() + "-" + dateTime.getLocalMonthStr() + "-" + dateTime.getLocalDayStr();
      return getWeatherByDateTime(strDate);
  }
  
  public WeatherOneDay getWeatherByDateTime(String dateTime) {
      // Runs a full table scan and logs it on every lookup, before the real query.
      logAllWeather();
      String strDate = StrUtils.notNullString(dateTime);
      WeatherOneDay result = null;
      SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();
      Cursor cursor = null;
        try {
            Log.v("MZ","获取该天的天气：" + strDate);
            cursor = db.rawQuery(SELECT_WEATHER_BY_DATE_TIME,
                new String[] {strDate});
            // The break stops after the first row, so duplicates for the same date are ignored.
            // With no match, the loop never runs and null is returned.
            while (cursor.moveToNext()) {
                result = generateWeather(cursor);
                break;
            }
        } catch (Exception e) {
          Log.v(LOG_TAG, "Get weather error!");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
   }
  
  public void logAllWeather() {
      SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();
      Cursor cursor = null;
      try {
          cursor = db.rawQuery(SELECT_All_WEATHER, null);
          while (cursor.moveToNext()) {
              WeatherOneDay weather = generateWeather(cursor);
              Log.v("MZ","数据库中已有的："+weather);
          }
      } catch (Exception e) {
        Log.v(LOG_TAG, "Get weather error!");
      } finally {
          if (cursor != null) {
              cursor.close();
          }
      }
 }
  
  /**
   * A null where clause deletes every row in the table. The method returns true even when the
   * table was already empty.
   */
  public boolean deleteAllWeathers() {
      boolean result = false;
    SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      int rows = db.delete(TABLE_NAME_WEATHER, null, null);
      db.setTransactionSuccessful();
      if (rows != -1) {
          result = true;
      }
    } catch (Exception e) {
      Log.v(LOG_TAG, "Delete weather error!");
    } finally {
      db.endTransaction();
    }
    return result;
  }
  
  /**
   * The result starts as true and becomes false only on an exception or a -1 count. Deleting zero
   * rows therefore still reports success.
   */
  public boolean deleteWeatherBySyncTime(long syncTime){
    boolean deleteSucceed = true; 

    SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();
    db.beginTransaction(); 

    try {
          int rows_deleted = db.delete(
            TABLE_NAME_WEATHER, 
        		COLUMN_WEATHER_SYNC_TIME + " = ?", 
        		new String[] { Long.toString(syncTime) });
          db.setTransactionSuccessful(); 

          if(rows_deleted == -1){
              deleteSucceed = false; 
          }
      }
      catch (Exception e) {
              Log.e(LOG_TAG, "delete weather error: " + e.getMessage());
              deleteSucceed = false; 
      }
      finally {
          db.endTransaction(); 
      }

      return deleteSucceed; 
  }
  
  /**
   * No id is put in the values, so the AUTOINCREMENT primary key assigns it on insert.
   */
  private static ContentValues buildClockGroupContentValues(
		  WeatherOneDay weather) {

    ContentValues groupValues = new ContentValues();
    groupValues.put(COLUMN_WEATHER_CITY, weather.getCity());
    groupValues.put(COLUMN_WEATHER_CITY_EN, weather.getCity_en());
    groupValues.put(COLUMN_WEATHER_DATE, weather.getDate());
    groupValues.put(COLUMN_WEATHER_WEEK, weather.getWeek());
    groupValues.put(COLUMN_WEATHER_TEMP, weather.getTemperature());
    groupValues.put(COLUMN_WEATHER_WEATHER, weather.getWeather());
    groupValues.put(COLUMN_WEATHER_WIND, weather.getWind());
    // Converts the sync time to UTC milliseconds; generateWeather rebuilds a ClockDateTime from
    // the same number.
    groupValues.put(COLUMN_WEATHER_SYNC_TIME, weather.getSyncTime().getUTCTimeInMillis());

    return groupValues;
  }
  
  /**********************************************
   **
   ** 功能：
   **    生成WeatherOneDay
   **
   ** 参数说明：
   **    cursor：对应于天气表中的一行
   **  
   ** 返回值：
   **    WeatherOneDay对象，缺少列时为null
   **  
   ** 异常抛出：
   **    无
   **   
   ***********************************************/  
  private WeatherOneDay generateWeather(Cursor cursor) {
	  WeatherOneDay weather = new WeatherOneDay();
	  int columnIndex = 0; 

	  columnIndex = cursor.getColumnIndex(COLUMN_WEATHER_CITY);
	  if (columnIndex == -1) {
	    return null;
	  } 

	  weather.setCity(cursor.getString(columnIndex));
      
      columnIndex = cursor.getColumnIndex(COLUMN_WEATHER_CITY_EN);
      if (columnIndex == -1) {
        return null;
      } 

      weather.setCity_en(cursor.getString(columnIndex));
      
      columnIndex = cursor.getColumnIndex(COLUMN_WEATHER_DATE);
      if (columnIndex == -1) {
        return null;
      } 

      weather.setDate(cursor.getString(columnIndex));
      
      columnIndex = cursor.getColumnIndex(COLUMN_WEATHER_WEEK);
      if (columnIndex == -1) {
        return null;
      } 

      weather.setWeek(cursor.getString(columnIndex));
      
      columnIndex = cursor.getColumnIndex(COLUMN_WEATHER_TEMP);
      if (columnIndex == -1) {
        return null;
      } 

      weather.setTemp(cursor.getString(columnIndex));
      
      columnIndex = cursor.getColumnIndex(COLUMN_WEATHER_WEATHER);
      if (columnIndex == -1) {
        return null;
      } 

      weather.setWeather(cursor.getString(columnIndex));
      
      columnIndex = cursor.getColumnIndex(COLUMN_WEATHER_WIND);
      if (columnIndex == -1) {
        return null;
      } 

      weather.setWind(cursor.getString(columnIndex));
      
      columnIndex = cursor.getColumnIndex(COLUMN_WEATHER_SYNC_TIME);
      if (columnIndex == -1) {
        return null;
      } 
      // Reverses the conversion made in buildClockGroupContentValues, wrapping the stored
      // millisecond count in a new ClockDateTime.
      weather.setSyncTime(new ClockDateTime(cursor.getLong(columnIndex))) ; 

    return weather;
  }
}
