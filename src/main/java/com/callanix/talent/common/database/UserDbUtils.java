/*
 * Stores users and their per-type access records in two local SQLite tables and reads them back as
 * User and BaseAccessInfo objects. A single lazily created instance keeps the shared database
 * helper in a static field that every query method reads, so getInstance must run before any other
 * method. Writes are built by buildUserInfoContentValues or buildUserAccessInfoContentValues and
 * run inside a transaction that commits only when setTransactionSuccessful is reached. Reads map
 * cursor rows back through generateUser or generateUserAccessInfo. Failures are mostly logged and
 * turned into false or null rather than thrown, with the exceptions noted on each method.
 */
package com.callanix.talent.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;
import android.util.Log;

import com.callanix.talent.clock.entity.User;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.entity.BaseAccessInfo;
import com.callanix.talent.common.utils.AccessInfoUtils;

public class UserDbUtils {

    /**
     * DB table name
     */
    public static final String TABLE_NAME_USER = "user_info";
    /**
     * Holds access rows linked to the user table through user_id; the info column keeps the text
     * produced by BaseAccessInfo.getString and read back by parseValue.
     */
    public static final String TABLE_NAME_USER_ACCESS_INFO = "user_access_info";
    public static final String COLUMN_ID = BaseColumns._ID;
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_SALT = "salt";
    public static final String COLUMN_NICK_NAME = "nick_name";
    public static final String COLUMN_HEADER_IMAGE = "header_image";
    public static final String COLUMN_ACTIVIATED = "activiated";
    /**
     * Stored as UTC milliseconds, with 0 meaning that no login is recorded.
     */
    public static final String COLUMN_LAST_LOGIN = "last_login";
    public static final String COLUMN_LEVEL = "level";
    public static final String COLUMN_RANKING_NAMEBER = "ranking_number";
    public static final String COLUMN_CLOCK_ENABLE_AMOUNT = "clock_enable_amount";
    public static final String COLUMN_CLOCK_INTEGRAL = "clock_integral";
    public static final String COLUMN_ACCESS_INFO_TYPE = "access_info_type";

    /**
     * User access info columns
     */
    public static final String COLUMN_USER_ACCESS_INFO_ID = BaseColumns._ID;
    public static final String COLUMN_USER_ACCESS_INFO_USER_ID = "user_id";
    public static final String COLUMN_USER_ACCESS_INFO_TYPE = "type";
    public static final String COLUMN_USER_ACCESS_INFO_INFO = "info";

    /**
     * build table sql
     */
    public static final String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_USER
            + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_USER_ID + " INTEGER, "
            + COLUMN_EMAIL + " VARCHAR(50), "
            + COLUMN_PASSWORD + " VARCHAR(20), "
            + COLUMN_SALT + " VARCHAR(6), "
            + COLUMN_NICK_NAME + " VARCHAR(20), "
            + COLUMN_HEADER_IMAGE + " text, "
            + COLUMN_ACTIVIATED + " INTEGER, "
            + COLUMN_LAST_LOGIN + " LONG, "
            + COLUMN_LEVEL + " INTEGER, "
            + COLUMN_RANKING_NAMEBER + " INTEGER, "
            + COLUMN_CLOCK_ENABLE_AMOUNT + " INTEGER, "
            + COLUMN_CLOCK_INTEGRAL + " INTEGER, "
            + COLUMN_ACCESS_INFO_TYPE + " INTEGER );";

    public static final String CREATE_USER_ACCESS_INFO_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_USER_ACCESS_INFO
            + " ("
            + COLUMN_USER_ACCESS_INFO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_USER_ACCESS_INFO_USER_ID + " INTEGER, "
            + COLUMN_USER_ACCESS_INFO_TYPE + " INTEGER, "
            + COLUMN_USER_ACCESS_INFO_INFO + " TEXT );";

    public static final String LOG_TAG = UserDbUtils.class.getSimpleName();
    /**
     * Static, so every caller shares it; it is set only when the constructor runs, so it stays
     * null until getInstance has been called once.
     */
    private static ClockBaseDatabaseHelper mZalveDorDBHelper = null;
    private static UserDbUtils mInstance = null;
    /**
     * Counts a user's access rows of any type; isBinded(int) treats any count above zero as bound.
     */
    private static final String IS_USER_BINDED = "SELECT COUNT(*) FROM " + TABLE_NAME_USER_ACCESS_INFO + " WHERE "
            + COLUMN_USER_ACCESS_INFO_USER_ID
            + " = ?;";
    /**
     * The same count limited to one access type, used by isBinded(int, int).
     */
    private static final String IS_USER_BINDED_BY_TYPE = "SELECT COUNT(*) FROM " + TABLE_NAME_USER_ACCESS_INFO
            + " WHERE "
            + COLUMN_USER_ACCESS_INFO_USER_ID
            + " = ? AND " + COLUMN_USER_ACCESS_INFO_TYPE + " = ?;";

    private UserDbUtils(Context context) {
        mZalveDorDBHelper = ClockBaseDatabaseHelper.getInstance();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call; the
     * helper is fetched at that moment.
     */
    public static UserDbUtils getInstance(Context context) {
        if (mInstance == null)
            mInstance = new UserDbUtils(context);

        return mInstance;
    }

    /**
     * Predicts the next _id by asking SQLite for max(_id)+1 under the alias _id, so the result can
     * be read back by that column name. With ids 1, 2 and 7 present it returns 8. On an empty
     * table max() yields NULL, so the sum is NULL as well. Any exception is logged and leaves id
     * at 0.
     */
    public int genId() {
        Cursor cursor = null;
        int id = 0;

        try {
            SQLiteDatabase sqlDB = mZalveDorDBHelper.getReadableDatabase();

            String[] columns = { "(max(" + COLUMN_ID + ")+1) " + COLUMN_ID };
            cursor = sqlDB.query(TABLE_NAME_USER, columns, null, null, null, null,
                    null);

            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(COLUMN_ID);
                if (columnIndex != -1)
                    id = cursor.getInt(columnIndex);
            }

            Log.v(LOG_TAG, "genId: " + id);
        } catch (Exception e) {
            Log.e(LOG_TAG, "genId", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return id;
    }

    /**
     * Inserts one user row inside a transaction and returns true when insert reports a row id
     * other than -1. Only SQLiteException is caught; other runtime exceptions reach the caller
     * after endTransaction has run.
     */
    public boolean saveUser(User user) {
        boolean returnValue = false;
        ContentValues userValues = buildUserInfoContentValues(user);
        SQLiteDatabase mSQLiteDatabase = null;

        try {
            mSQLiteDatabase = mZalveDorDBHelper.getWritableDatabase();
            mSQLiteDatabase.beginTransaction();

            long ret = mSQLiteDatabase.insert(TABLE_NAME_USER, null,
                    userValues);
            // Reached only when insert did not throw, so endTransaction in finally commits. An
            // exception skips this line, and the transaction is then rolled back.
            mSQLiteDatabase.setTransactionSuccessful();
            if (ret != -1)
                returnValue = true;
        } catch (SQLiteException e) {
            Log.v(LOG_TAG, "saveUser.SQLiteException: " + e.getMessage());

        } finally {
            // If getWritableDatabase throws, the handle is still null here and is skipped.
            if (mSQLiteDatabase != null) {
                mSQLiteDatabase.endTransaction();
            }
        }

        return returnValue;
    }

    /**
     * Overwrites every mapped column of the rows whose user_id equals the user's id. update
     * returns the number of rows changed, so when no row matches, ret is 0 and the method still
     * returns true; only an SQLiteException yields false.
     */
    public boolean updateUser(User user) {
        boolean returnValue = true;
        ContentValues clockValues = buildUserInfoContentValues(user);
        SQLiteDatabase mSQLiteDatabase = null;

        try {
            mSQLiteDatabase = mZalveDorDBHelper.getWritableDatabase();
            mSQLiteDatabase.beginTransaction();
            int ret = mSQLiteDatabase.update(TABLE_NAME_USER, clockValues,
                    "user_id = ?",
                    new String[] { String.valueOf(user.getUserId()) });

            mSQLiteDatabase.setTransactionSuccessful();
            if (ret == -1)
                returnValue = false;

        } catch (SQLiteException e) {
            Log.v(LOG_TAG, "updateUser.SQLiteException: " + e.getMessage());
            return false;

        } finally {
            if (mSQLiteDatabase != null) {
                mSQLiteDatabase.endTransaction();
            }
        }

        return returnValue;
    }

    /**
     * Deletes all user rows with this user_id and leaves that user's access rows untouched. delete
     * returns the count removed, so an id with no rows still returns true, while any exception
     * returns false.
     */
    public boolean deleteUserByUserId(int userId) {
        boolean returnValue = true;
        int result = -1;
        SQLiteDatabase sqlDB = null;

        try {
            sqlDB = mZalveDorDBHelper.getWritableDatabase();
            sqlDB.beginTransaction();
            result = sqlDB.delete(TABLE_NAME_USER, "user_id = ?",
                    new String[] { Integer.toString(userId) });

            sqlDB.setTransactionSuccessful();

            if (result == -1)
                returnValue = false;
        } catch (Exception e) {
            Log.v(LOG_TAG, "deleteUserByUserId.Exception: " + e.getMessage());
            return false;

        } finally {
            if (sqlDB != null) {
                sqlDB.endTransaction();
            }
        }

        return returnValue;
    }

    /**
     * Returns the first row whose user_id matches. It returns null when nothing matches, when a
     * mapped column is absent, or when any exception occurs.
     */
    public User getUserByUserId(int userId) {
        Cursor cursor = null;
        User ret = null;

        try {
            SQLiteDatabase sqlDB = mZalveDorDBHelper.getWritableDatabase();

            // A null column list selects every column, which generateUser needs because it looks
            // each column up by name.
            cursor = sqlDB.query(TABLE_NAME_USER, null, "user_id = ?",
                    new String[] { Integer.toString(userId) }, null, null,
                    null);

            if (cursor.moveToFirst())
                ret = generateUser(cursor);

        } catch (Exception e) {
            Log.v(LOG_TAG, "getUserByUserId.Exception: " + e.getMessage());
            return null;

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return ret;
    }

    /**
     * Inserts one access record. The schema has no uniqueness rule on user_id and type, so saving
     * the same pair twice stores two rows.
     */
    public boolean saveUserAccessInfo(BaseAccessInfo accessInfo) {
        boolean returnValue = false;
        ContentValues userValues = buildUserAccessInfoContentValues(accessInfo);
        SQLiteDatabase mSQLiteDatabase = null;

        try {
            mSQLiteDatabase = mZalveDorDBHelper.getWritableDatabase();
            mSQLiteDatabase.beginTransaction();

            long ret = mSQLiteDatabase.insert(TABLE_NAME_USER_ACCESS_INFO, null,
                    userValues);
            mSQLiteDatabase.setTransactionSuccessful();
            if (ret != -1)
                returnValue = true;
        } catch (SQLiteException e) {
            Log.v(LOG_TAG, "saveUser.SQLiteException: " + e.getMessage());

        } finally {
            if (mSQLiteDatabase != null) {
                mSQLiteDatabase.endTransaction();
            }
        }

        return returnValue;
    }

    /**
     * Matches rows on the user_id and type taken from accessInfo itself, so those two columns are
     * written back unchanged and only info can differ. When no row matches, the method still
     * returns true.
     */
    public boolean updateUserAccessInfo(BaseAccessInfo accessInfo) {
        boolean returnValue = true;
        ContentValues clockValues = buildUserAccessInfoContentValues(accessInfo);
        SQLiteDatabase mSQLiteDatabase = null;

        try {
            mSQLiteDatabase = mZalveDorDBHelper.getWritableDatabase();
            mSQLiteDatabase.beginTransaction();
            int ret = mSQLiteDatabase.update(TABLE_NAME_USER_ACCESS_INFO, clockValues,
                    "user_id = ? AND type = ?",
                    new String[] { String.valueOf(accessInfo.getUserId()), String.valueOf(accessInfo.getType()) });

            mSQLiteDatabase.setTransactionSuccessful();
            if (ret == -1)
                returnValue = false;
        } catch (SQLiteException e) {
            Log.v(LOG_TAG, "updateUserAccessInfo.SQLiteException: " + e.getMessage());
            return false;

        } finally {
            if (mSQLiteDatabase != null) {
                mSQLiteDatabase.endTransaction();
            }
        }

        return returnValue;
    }

    /**
     * Removes every access row for this user and type. Missing rows still count as success, and
     * any exception returns false.
     */
    public boolean deleteUserAccessInfo(int userId, int type) {
        boolean returnValue = true;
        int result = -1;
        SQLiteDatabase sqlDB = null;

        try {
            sqlDB = mZalveDorDBHelper.getWritableDatabase();
            sqlDB.beginTransaction();
            result = sqlDB.delete(TABLE_NAME_USER_ACCESS_INFO, "user_id = ? AND type = ?",
                    new String[] { String.valueOf(userId), String.valueOf(type) });
            sqlDB.setTransactionSuccessful();

            if (result == -1)
                returnValue = false;
        } catch (Exception e) {
            Log.v(LOG_TAG, "deleteUserAccessInfo.Exception: " + e.getMessage());
            return false;

        } finally {
            if (sqlDB != null) {
                sqlDB.endTransaction();
            }
        }

        return returnValue;
    }

    /**
     * Looks up by both user and type, then rebuilds the first matching row through
     * generateUserAccessInfo. It returns null for no match, for a type the factory does not
     * create, or on any exception.
     */
    public BaseAccessInfo getUserAccessInfoByUserId(int userId, int type) {
        Cursor cursor = null;
        BaseAccessInfo ret = null;

        try {
            SQLiteDatabase sqlDB = mZalveDorDBHelper.getWritableDatabase();

            cursor = sqlDB.query(TABLE_NAME_USER_ACCESS_INFO, null, "user_id = ? AND type = ?",
                    new String[] { String.valueOf(userId), String.valueOf(type) }, null, null,
                    null);

            if (cursor.moveToFirst())
                ret = generateUserAccessInfo(cursor);

        } catch (Exception e) {
            Log.v(LOG_TAG, "getUserAccessInfoByUserId.Exception: " + e.getMessage());
            return null;

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return ret;
    }

    /**
     * Returns true when at least one access row exists for this user and type. An SQLiteException
     * leaves the result false; other exceptions propagate after the cursor is closed.
     */
    public boolean isBinded(int userId, int type) {
        boolean returnValue = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqlDB = mZalveDorDBHelper.getWritableDatabase();

            cursor = sqlDB.rawQuery(IS_USER_BINDED_BY_TYPE,
                    new String[] { String.valueOf(userId), String.valueOf(type) });
            if (cursor.moveToFirst()) {
                // COUNT(*) yields exactly one row, so column 0 holds the count.
                int count = cursor.getInt(0);
                if (count > 0)
                    returnValue = true;
                else
                    returnValue = false;
            }
        } catch (SQLiteException e) {
            Log.v(LOG_TAG, "isBinded.SQLiteException: " + e.getMessage());

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return returnValue;
    }

    /**
     * Runs the same check across all of a user's access types. For example, a user with two rows
     * of different types counts 2 and returns true.
     */
    public boolean isBinded(int userId) {
        boolean returnValue = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqlDB = mZalveDorDBHelper.getWritableDatabase();

            cursor = sqlDB.rawQuery(IS_USER_BINDED,
                    new String[] { String.valueOf(userId) });

            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count > 0)
                    returnValue = true;
                else
                    returnValue = false;
            }
        } catch (SQLiteException e) {
            Log.v(LOG_TAG, "isBinded.SQLiteException: " + e.getMessage());

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return returnValue;
    }

    /**
     * A null user yields an empty ContentValues. The activated flag is stored as 1 or 0. A null
     * last login is written as 0, which generateUser turns back into null.
     */
    private ContentValues buildUserInfoContentValues(User user) {
        ContentValues contentValues = new ContentValues();
        if (user != null) {
            contentValues.put(COLUMN_USER_ID, user.getUserId());
            contentValues.put(COLUMN_EMAIL, user.getEmail());
            contentValues.put(COLUMN_PASSWORD, user.getPassword());
            contentValues.put(COLUMN_SALT, user.getSalt());
            contentValues.put(COLUMN_NICK_NAME, user.getNickName());
            contentValues.put(COLUMN_HEADER_IMAGE, user.getHeaderImage());
            contentValues.put(COLUMN_ACTIVIATED, user.isActiviated() == true ? 1 : 0);
            contentValues.put(COLUMN_LAST_LOGIN, user.getLastLogin() != null ? user.getLastLogin().getUTCTimeInMillis()
                    : 0);
            contentValues.put(COLUMN_LEVEL, user.getLevel());
            contentValues.put(COLUMN_RANKING_NAMEBER, user.getRankingNumber());
            contentValues.put(COLUMN_CLOCK_ENABLE_AMOUNT, user.getClockEnableAmount());
            contentValues.put(COLUMN_CLOCK_INTEGRAL, user.getClockIntegral());
            contentValues.put(COLUMN_ACCESS_INFO_TYPE, user.getAccessInfoType());
        }

        return contentValues;
    }

    /**
     * Every mapped column is required. If any name is absent from the cursor, the partly filled
     * User is dropped and null is returned.
     */
    private User generateUser(Cursor cursor) {
        User user = new User();
        int columnIndex;

        if ((columnIndex = cursor.getColumnIndex(COLUMN_USER_ID)) == -1)
            return null;
        user.setUserId(cursor.getInt(columnIndex));

        if ((columnIndex = cursor.getColumnIndex(COLUMN_EMAIL)) == -1)
            return null;
        user.setEmail(cursor.getString(columnIndex));

        if ((columnIndex = cursor.getColumnIndex(COLUMN_PASSWORD)) == -1)
            return null;
        user.setPassword(cursor.getString(columnIndex));

        if ((columnIndex = cursor.getColumnIndex(COLUMN_SALT)) == -1)
            return null;
        user.setSalt(cursor.getString(columnIndex));

        if ((columnIndex = cursor.getColumnIndex(COLUMN_NICK_NAME)) == -1)
            return null;
        user.setNickName(cursor.getString(columnIndex));

        if ((columnIndex = cursor.getColumnIndex(COLUMN_HEADER_IMAGE)) == -1)
            return null;
        user.setHeaderImage(cursor.getString(columnIndex));

        if ((columnIndex = cursor.getColumnIndex(COLUMN_ACTIVIATED)) == -1)
            return null;

        // Only the stored value 1 means activated; 0 or any other number maps to false.
        if (cursor.getInt(columnIndex) == 1)
            user.setActiviated(true);
        else
            user.setActiviated(false);

        if ((columnIndex = cursor.getColumnIndex(COLUMN_LAST_LOGIN)) == -1)
            return null;
        // 0 is the value written for a missing login, so it maps back to null; any other value
        // becomes a ClockDateTime of those UTC milliseconds.
        user.setLastLogin(cursor.getLong(columnIndex) == 0 ? null : new ClockDateTime(cursor.getLong(columnIndex)));

        if ((columnIndex = cursor.getColumnIndex(COLUMN_LEVEL)) == -1)
            return null;
        user.setLevel(cursor.getInt(columnIndex));

        if ((columnIndex = cursor.getColumnIndex(COLUMN_RANKING_NAMEBER)) == -1)
            return null;
        user.setRankingNumber(cursor.getInt(columnIndex));

        if ((columnIndex = cursor.getColumnIndex(COLUMN_CLOCK_ENABLE_AMOUNT)) == -1)
            return null;
        user.setClockEnableAmount(cursor.getInt(columnIndex));

        if ((columnIndex = cursor.getColumnIndex(COLUMN_CLOCK_INTEGRAL)) == -1)
            return null;
        user.setClockIntegral(cursor.getInt(columnIndex));

        if ((columnIndex = cursor.getColumnIndex(COLUMN_ACCESS_INFO_TYPE)) == -1)
            return null;
        user.setAccessInfoType(cursor.getInt(columnIndex));

        return user;
    }

    /**
     * The info text comes from getString and is decoded by parseValue in generateUserAccessInfo,
     * so both must agree on the format. A null input yields an empty ContentValues.
     */
    private ContentValues buildUserAccessInfoContentValues(BaseAccessInfo accessInfo) {
        ContentValues contentValues = new ContentValues();
        if (accessInfo != null) {
            contentValues.put(COLUMN_USER_ACCESS_INFO_USER_ID, accessInfo.getUserId());
            contentValues.put(COLUMN_USER_ACCESS_INFO_TYPE, accessInfo.getType());
            contentValues.put(COLUMN_USER_ACCESS_INFO_INFO, accessInfo.getString());
        }

        return contentValues;
    }

    /**
     * Reads type first because AccessInfoUtils.createAccessInfo needs it to choose the concrete
     * object. When the factory returns null, null is returned without reading user_id or info.
     */
    private BaseAccessInfo generateUserAccessInfo(Cursor cursor) {
        int columnIndex;

        if ((columnIndex = cursor.getColumnIndex(COLUMN_USER_ACCESS_INFO_TYPE)) == -1)
            return null;
        int type = cursor.getInt(columnIndex);

        BaseAccessInfo accessInfo = AccessInfoUtils.createAccessInfo(type);

        if (accessInfo != null) {
            if ((columnIndex = cursor.getColumnIndex(COLUMN_USER_ACCESS_INFO_USER_ID)) == -1)
                return null;

            accessInfo.setUserId(cursor.getInt(columnIndex));

            if ((columnIndex = cursor.getColumnIndex(COLUMN_USER_ACCESS_INFO_INFO)) == -1)
                return null;
            // Hands the stored text to the object so it can fill its own fields.
            accessInfo.parseValue(cursor.getString(columnIndex));
        }

        return accessInfo;
    }
}
