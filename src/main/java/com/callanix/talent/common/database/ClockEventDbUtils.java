/*
 * Stores and reads clock events in the clock_event_table SQLite table through one lazily created
 * instance that uses the shared ClockBaseDatabaseHelper. addClockEvent writes an event after
 * buildContentValues maps it to ContentValues. The day queries read events back, and
 * generateClockEvent rebuilds an entity from each row. Creation times are stored as UTC
 * milliseconds: buildContentValues writes 0 for a missing time, and generateClockEvent turns any
 * value of 0 or below back into null. Every read method catches Exception, logs it and returns a
 * fallback (false, -1 or an empty or partial list) instead of throwing.
 */
package com.callanix.talent.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.callanix.talent.clock.entity.ClockEvent;
import com.callanix.talent.common.datetime.ClockDateTime;

import java.util.ArrayList;
import java.util.List;

public class ClockEventDbUtils {

    private static final String LOG_TAG = ClockEventDbUtils.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused after that. The constructor also fills
     * mZalveDorDBHelper, so no query method can run before getInstance has been called.
     */
    private static ClockEventDbUtils mInstance = null;

    private static ClockBaseDatabaseHelper mZalveDorDBHelper = null;

    /**
     * id is an INTEGER PRIMARY KEY, so SQLite assigns it whenever an insert leaves it out, which
     * buildContentValues always does. created_time is declared LONG, which gives it numeric
     * affinity, so millisecond values compare as numbers.
     */
    public static final String CREATE_CLOCK_EVENT_TABLE = "CREATE TABLE IF NOT EXISTS clock_event_table ("
            + "id INTEGER PRIMARY KEY UNIQUE NOT NULL, "
            + "type INTEGER, "
            + "desc TEXT, "
            + "integral INTEGER, "
            + "created_time LONG);";

    public static final String TABLE_NAME_CLOCK_EVENT = "clock_event_table";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_INTEGRAL = "integral";
    public static final String COLUMN_CREATED_TIME = "created_time";
    
    public static final String IS_CLOCK_EVENT_EXISTS = "SELECT COUNT(*) FROM clock_event_table WHERE type = ? ;";
    public static final String IS_CLOCK_EVENT_EXISTS_BY_DESC = "SELECT COUNT(*) FROM clock_event_table WHERE type = ? AND desc = ? ;";
    public static final String GET_TEMPLATE_BY_ID = "SELECT * FROM clock_event_table WHERE type = ? ;";
    /**
     * Both day queries use a half-open range. A row stamped exactly at the start millisecond
     * counts for that day, and a row stamped exactly at the end millisecond belongs to the next
     * day. Matching rows are sorted by the desc text in descending order.
     */
    public static final String GET_CLOCK_EVENT_BY_DAY = "SELECT * FROM clock_event_table WHERE created_time >= ? AND created_time < ? AND type = ? ORDER BY desc DESC ;";
    public static final String GET_CLOCK_EVENT_COUNT_BY_DAY = "SELECT COUNT(*) FROM clock_event_table WHERE created_time >= ? AND created_time < ? AND type = ? ;";
    
    /**
     * These values are stored in the type column and passed as clockEventType to the queries
     * below, and each query filters on exactly one of them.
     */
    public static final int CLOCK_EVENT_TYPE_ADD_CLOCK_FIRST_TIME = 0x00;
    public static final int CLOCK_EVENT_TYPE_BINDING = 0x01;
    public static final int CLOCK_EVENT_TYPE_ADD_CLOCK_GROUP_FIRST_TIME = 0x02;
    public static final int CLOCK_EVENT_TYPE_ADD_CLOCK = 0x03;
    public static final int CLOCK_EVENT_TYPE_CLOCK_REMIND = 0x04;
    public static final int CLOCK_EVENT_TYPE_CLOCK_REMIND_2_DAY_CONTINUOUSLY = 0x05;
    public static final int CLOCK_EVENT_TYPE_CLOCK_REMIND_3_DAY_CONTINUOUSLY = 0x06;
    public static final int CLOCK_EVENT_TYPE_CLOCK_REMIND_4_DAY_CONTINUOUSLY = 0x07;
    public static final int CLOCK_EVENT_TYPE_CLOCK_REMIND_5_DAY_CONTINUOUSLY = 0x08;
    public static final int CLOCK_EVENT_TYPE_CLOCK_SHARE = 0x09;
    
    public static final int VALUE_TOP_GROUP_PARENT = 0;
    
    private ClockEventDbUtils(Context context) {
        mZalveDorDBHelper = ClockBaseDatabaseHelper.getInstance();
    }
    
    public static ClockEventDbUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ClockEventDbUtils(context);
        }
        return mInstance;
    }
    
    /**
     * COUNT(*) always returns one row, so the result depends only on whether the count is above
     * zero. Any exception is logged and gives false, the same answer as no match.
     */
    public boolean isExistClockEvent(int clockEventType) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mZalveDorDBHelper.getReadableDatabase();
            cursor = db.rawQuery(IS_CLOCK_EVENT_EXISTS, new String[]{String.valueOf(clockEventType)});
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                return count > 0 ? true : false;
            }
        } catch (Exception e) {
            android.util.Log.e(LOG_TAG, "isExistClockEvent", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
    
    /**
     * Same check, narrowed to rows whose desc equals the given text exactly.
     */
    public boolean isExistClockEvent(int clockEventType, String desc) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mZalveDorDBHelper.getReadableDatabase();
            cursor = db.rawQuery(IS_CLOCK_EVENT_EXISTS_BY_DESC, new String[]{String.valueOf(clockEventType), desc});
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                return count > 0 ? true : false;
            }
        } catch (Exception e) {
            android.util.Log.e(LOG_TAG, "isExistClockEvent", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
    
    /**
     * Returns -1 for a null date or a failed query. Otherwise it returns the number of events of
     * this type created within the UTC calendar day that contains clockDateTime, and 0 is a real
     * answer.
     */
    public int getClockEventCountByDay(int clockEventType, ClockDateTime clockDateTime) {
        int count = -1;
        if (clockDateTime == null) {
            return count;
        }
        Cursor cursor = null;
        try {
            // The time of day is dropped. For an input at 15:42 UTC, the start is 00:00:00 UTC of
            // that day, and the end is built from the same year and month with the day number plus
            // one.
            ClockDateTime clockDateTimeStartSharp = new ClockDateTime(
                    clockDateTime.getUTCYear(),
                    clockDateTime.getUTCMonth(),
                    clockDateTime.getUTCDay(),
                    0, 0, 0, true);
            ClockDateTime clockDateTimeEndSharp = new ClockDateTime(
                    clockDateTime.getUTCYear(),
                    clockDateTime.getUTCMonth(),
                    (clockDateTime.getUTCDay() + 1),
                    0, 0, 0, true);
            SQLiteDatabase db = mZalveDorDBHelper.getReadableDatabase();
            // The bounds and the type are bound as strings. The numeric affinity of created_time
            // and type makes SQLite compare them as numbers.
            cursor = db.rawQuery(GET_CLOCK_EVENT_COUNT_BY_DAY, new String[]{
                    String.valueOf(clockDateTimeStartSharp.getUTCTimeInMillis()),
                    String.valueOf(clockDateTimeEndSharp.getUTCTimeInMillis()),
                    String.valueOf(clockEventType)});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            android.util.Log.e(LOG_TAG, "getClockEventCountByDay", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
    
    /**
     * Returns the events of one type from the UTC day of clockDateTime. A null date gives an empty
     * list. If the query fails partway, the rows already read stay in the returned list.
     */
    public List<ClockEvent> getClockEventByDay(int clockEventType, ClockDateTime clockDateTime) {
        List<ClockEvent> list = new ArrayList<ClockEvent>();
        if (clockDateTime == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            ClockDateTime clockDateTimeStartSharp = new ClockDateTime(
                    clockDateTime.getUTCYear(),
                    clockDateTime.getUTCMonth(),
                    clockDateTime.getUTCDay(),
                    0, 0, 0, true);
            ClockDateTime clockDateTimeEndSharp = new ClockDateTime(
                    clockDateTime.getUTCYear(),
                    clockDateTime.getUTCMonth(),
                    (clockDateTime.getUTCDay() + 1),
                    0, 0, 0, true);
            SQLiteDatabase db = mZalveDorDBHelper.getReadableDatabase();
            cursor = db.rawQuery(GET_CLOCK_EVENT_BY_DAY, new String[]{
                    String.valueOf(clockDateTimeStartSharp.getUTCTimeInMillis()),
                    String.valueOf(clockDateTimeEndSharp.getUTCTimeInMillis()),
                    String.valueOf(clockEventType)});
            ClockEvent clockEvent = null;
            while (cursor.moveToNext()) {
                // generateClockEvent returns null only when a column is missing. SELECT * returns
                // every column, so each row adds an entity.
                clockEvent = generateClockEvent(cursor);
                list.add(clockEvent);
            }
        } catch (Exception e) {
            android.util.Log.e(LOG_TAG, "getClockEventByDay", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
    
    /**
     * Inserts one event inside a transaction and returns true only when insert reports a row id
     * other than -1. A -1 leaves the transaction unmarked, so endTransaction rolls it back. Only
     * SQLiteException is caught; other exceptions propagate after the finally block runs.
     */
    public boolean addClockEvent(ClockEvent clockEvent) {
        ContentValues clockValues = buildContentValues(clockEvent);
        long ret = -1;
        SQLiteDatabase db = null;
        try {
            db = mZalveDorDBHelper.getWritableDatabase();
            db.beginTransaction();
            ret = db.insert(TABLE_NAME_CLOCK_EVENT, null, clockValues);
            if (ret == -1) {
                return ret == -1 ? false : true;
            } else {
                db.setTransactionSuccessful();
                return ret == -1 ? false : true;
            }
        } catch (SQLiteException e) {
            android.util.Log.e(LOG_TAG, "addClockTemplate", e);
        } finally {
            // If getWritableDatabase throws, db is still null here and endTransaction is skipped.
            if (db != null) {
                db.endTransaction();
            }
        }
        return false;
    }
    
    /**
     * A null event yields empty ContentValues. id is never written, so SQLite picks it. A null
     * creation time is stored as 0.
     */
    private ContentValues buildContentValues(final ClockEvent clockEvent) {
        ContentValues clockValues = new ContentValues();
        if (clockEvent != null) {
            clockValues.put(COLUMN_TYPE, clockEvent.getType());
            clockValues.put(COLUMN_DESC, clockEvent.getDesc());
            clockValues.put(COLUMN_INTEGRAL, clockEvent.getIntegral());
            clockValues.put(COLUMN_CREATED_TIME, clockEvent.getCreatedTime() == null ? 0
                    : clockEvent.getCreatedTime().getUTCTimeInMillis());
        }
        return clockValues;
    }
    
    /**
     * Reads each column by name, so the column order of the query does not matter. If any of the
     * five columns is missing, the whole row becomes null rather than a partly filled entity.
     */
    private ClockEvent generateClockEvent(Cursor cursor) {
        ClockEvent clockEvent = new ClockEvent();
        int columnIndex = -1;
        columnIndex = cursor.getColumnIndex(COLUMN_ID);
        if (columnIndex == -1) {
            return null;
        } else {
            clockEvent.setId(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TYPE);
        if (columnIndex == -1) {
            return null;
        } else {
            clockEvent.setType(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_DESC);
        if (columnIndex == -1) {
            return null;
        } else {
            clockEvent.setDesc(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_INTEGRAL);
        if (columnIndex == -1) {
            return null;
        } else {
            clockEvent.setIntegral(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_CREATED_TIME);
        if (columnIndex == -1) {
            return null;
        } else {
            long longClockDateTime = cursor.getLong(columnIndex);
            // Values of 0 or less, including the 0 that buildContentValues writes for a missing
            // time, give back a null creation time.
            if (longClockDateTime <= 0) {
                clockEvent.setCreatedTime(null);
            } else {
                clockEvent.setCreatedTime(new ClockDateTime(longClockDateTime));
            }
        }
        return clockEvent;
    }
}
