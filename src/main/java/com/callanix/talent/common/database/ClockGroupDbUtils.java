/*
 * Keeps clock groups in clock_group_table, where each group is keyed by its name and carries a
 * weight and a note. One lazily created instance holds the shared ClockBaseDatabaseHelper. Writes
 * run inside a transaction, and reads map rows to ClockGroup through generateClockGroup. Adding a
 * group first checks isGroupExist and, after a successful insert, can notify ClockEventManager;
 * deleting a group notifies it as well. Weights live in a text column, so every ordering by weight
 * casts them to INTEGER.
 */
package com.callanix.talent.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.entity.ClockGroup;
import com.callanix.talent.common.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class ClockGroupDbUtils {
    
    public static final String LOG_TAG = "ClockGroupDbUtils";
    
    public static final String TABLE_NAME_CLOCK_GROUP = "clock_group_table";
    public static final String TOP_GROUP_DEFAULT_PARENT_NAME = "TOP_GROUP_DEFAULT_PARENT_NAME";
    
    public static final String COLUMN_CLOCK_GROUP_ID = "clock_group_id";
    public static final String COLUMN_CLOCK_GROUP_NAME = "clock_group_name";
    public static final String COLUMN_CLOCK_GROUP_WEIGHT = "clock_group_weight";
    public static final String COLUMN_CLOCK_GROUP_NOTE = "clock_group_note";
    
    /**
     * 创建group表，没有id，只有名字，权重等信息
     */
    public static final String CREATE_CLOCK_GROUP_TABLE = new StringBuffer()
            .append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME_CLOCK_GROUP).append(" (")
            .append(COLUMN_CLOCK_GROUP_NAME).append(" INTEGE PRIMARY KEY UNIQUE NOT NULL, ")
            .append(COLUMN_CLOCK_GROUP_WEIGHT).append(" VARCHAR(1000), ")
            .append(COLUMN_CLOCK_GROUP_NOTE).append(" VARCHAR(500)")
            .append(");").toString();
    
    /**
     * CAST makes the order numeric. As text, "9" would sort above "10"; cast to INTEGER, 10 comes
     * first.
     */
    public static final String SELECT_GOUPS_LIST = "SELECT * FROM clock_group_table ORDER BY CAST(clock_group_weight AS INTEGER) DESC;";
    
    public static final String SELECT_GOUP_ENTITY_BY_GROUP_NAME = "SELECT COUNT(*) FROM clock_group_table WHERE clock_group_name = ? ;";
    
    public static final String GET_BIGGEST_GOUP_WEIGHT = "SELECT clock_group_weight FROM clock_group_table ORDER BY CAST(clock_group_weight AS INTEGER) DESC;";
    
    /**
     * Filled on the first getInstance call, and its constructor sets mZalveDorDBHelper, so
     * instance methods always find the helper set.
     */
    private static ClockGroupDbUtils mInstance = null;
    
    private static ClockBaseDatabaseHelper mZalveDorDBHelper = null;
    
    public static final String IS_CLOCK_GROUP_EXIST = "SELECT COUNT(*) FROM clock_group_table WHERE clock_group_name = ?;";

    private ClockGroupDbUtils(Context context) {
        mZalveDorDBHelper = ClockBaseDatabaseHelper.getInstance();
    }
    
    public static ClockGroupDbUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ClockGroupDbUtils(context);
        }
        return mInstance;
    }

    /**
     * Builds a ClockGroup from the name, 1 and an empty string, then adds it. Unlike the
     * single-argument overload, this path does not call EventAddAClockGroup.
     */
    public boolean addClockGoup(String groupName, boolean reportToUmeng) {
        ClockGroup clockGroup = new ClockGroup(groupName, 1, "");
        return addClockGoup(clockGroup, reportToUmeng);
    }
    
    /**
     * Goes through addClockGoup(ClockGroup), so EventAddAClockGroup is called and the report flag
     * is true.
     */
    public boolean addClockGoup(String groupName) {
        ClockGroup clockGroup = new ClockGroup(groupName, 1, "");
        return addClockGoup(clockGroup);
    }

    /**
     * 添加group分组，分组已存在时直接返回true
     */
    public boolean addClockGoup(ClockGroup clockGroup, boolean reportToUmeng) {
        // isGroupExist also answers true when its query throws SQLiteException. In that case this
        // method returns true without inserting anything.
        if (isGroupExist(clockGroup)) {
            return true;
        }

        long resultCode = 0;
        SQLiteDatabase db = null;
        try {
            db = mZalveDorDBHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues clockGroupContentValues = buildClockGroupContentValues(clockGroup);
            resultCode = db.insert(TABLE_NAME_CLOCK_GROUP, null, clockGroupContentValues);
            // The transaction is marked successful even when insert returned -1, in which case
            // there is nothing to commit. It is also marked before the report call, so if that
            // call throws, the row is still committed in endTransaction while the method returns
            // false.
            db.setTransactionSuccessful();
            if(resultCode != -1 && reportToUmeng) {
                ClockEventManager.getInstatnce().UMengEventAddClockGroup(clockGroup);
            }
            return resultCode == -1 ? false : true;
        } catch (Exception e) {
            android.util.Log.e(LOG_TAG, "Insert clock group error!", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return false;
    }
    
    /**
     * EventAddAClockGroup runs before the existence check, so it fires even when the group already
     * exists and nothing is inserted.
     */
    public boolean addClockGoup(ClockGroup clockGroup) {
        ClockEventManager.getInstatnce().EventAddAClockGroup();
        return addClockGoup(clockGroup, true);
    }
    
    /**
     * Rewrites the name, weight and note of the row whose name matches the group's name. update
     * returns the number of changed rows, so a missing group gives 0 and the method still returns
     * true.
     */
    public boolean updateClockGoup(ClockGroup clockGroup) {
        long resultCode = 0;
        SQLiteDatabase db = null;
        try {
            db = mZalveDorDBHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues clockGroupContentValues = buildClockGroupContentValues(clockGroup);
            resultCode = db.update(TABLE_NAME_CLOCK_GROUP, clockGroupContentValues,
                    COLUMN_CLOCK_GROUP_NAME + " = ?", new String[]{clockGroup.getGroupName()});
            db.setTransactionSuccessful();
            return resultCode == -1 ? false : true;
        } catch (Exception e) {
            android.util.Log.e(LOG_TAG, "Insert clock group error!");
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return false;
    }
    
    /**
     * Renames a group in place. If StrUtils.isEmpty reports either name as empty, the method
     * returns false at once. Renaming onto a name that already exists breaks the primary key, so
     * the update throws, the transaction stays unmarked and the method returns false.
     */
    public boolean updateClockGoupName(final String oldGroupName, final String groupName) {
        if (StrUtils.isEmpty(oldGroupName) || StrUtils.isEmpty(groupName)) {
            return false;
        }

        long resultCode = 0;
        SQLiteDatabase db = null;
        try {
            db = mZalveDorDBHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_CLOCK_GROUP_NAME, groupName);
            resultCode = db.update(TABLE_NAME_CLOCK_GROUP, contentValues,
                    COLUMN_CLOCK_GROUP_NAME + " = ?", new String[]{oldGroupName});
            db.setTransactionSuccessful();
            return resultCode == -1 ? false : true;
        } catch (Exception e) {
            android.util.Log.e(LOG_TAG, "updateClockGoupName", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return false;
    }

    /**
     * Returns the weight of the first row in descending numeric order, or -1 when the table is
     * empty, the column is missing or the query throws SQLiteException. With weights "3", "12" and
     * "7", the first row holds "12", and getInt converts it to 12.
     */
    public int getBiggestGroupWeight() {
        Cursor cursor = null;
        int biggestGoupWeight = -1;
        try {
            SQLiteDatabase db = mZalveDorDBHelper.getReadableDatabase();
            // 获取最大权重
            cursor = db.rawQuery(GET_BIGGEST_GOUP_WEIGHT, null);
            // 按权重降序，第一条即最高的权重
            int columnIndex = -1;
            // The loop body returns on its first pass, so at most one row is read.
            while (cursor.moveToNext()) {
                columnIndex = cursor.getColumnIndex(COLUMN_CLOCK_GROUP_WEIGHT);
                if (columnIndex == -1) {
                    return biggestGoupWeight;
                }
                biggestGoupWeight = cursor.getInt(columnIndex);
                return biggestGoupWeight;
            }
        } catch (SQLiteException e) {
            android.util.Log.e(LOG_TAG, "Get child group list error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return biggestGoupWeight;
    }

    /**
     * 获取所有分组列表
     */
    public List<ClockGroup> getGroupsList() {
        // Rows come back highest weight first. On SQLiteException the method returns a new empty
        // list instead of the rows read so far.
        List<ClockGroup> groupsList = new ArrayList<ClockGroup>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mZalveDorDBHelper.getReadableDatabase();
            cursor = db.rawQuery(SELECT_GOUPS_LIST, null);
            ClockGroup clockGroup = null;
            while (cursor.moveToNext()) {
                clockGroup = generateClockGroup(cursor);
                groupsList.add(clockGroup);
            }
        } catch (SQLiteException e) {
            android.util.Log.e(LOG_TAG, "Get child group list error");
            return new ArrayList<ClockGroup>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groupsList;
    }

    /**
     * 分组是否存在
     */
    public boolean isGroupExist(final ClockGroup clockGroup) {
        // Looks up by name only; the weight and note of the argument play no part.
        String groupName = clockGroup.getGroupName();
        return isGroupExist(groupName);
    }
    
    /**
     * 分组是否存在
     */
    public boolean isGroupExist(final String groupName) {
        // Returns true when at least one row has this name. A SQLiteException is logged and also
        // answers true, so callers treat a table that cannot be read as if the group existed.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mZalveDorDBHelper.getReadableDatabase();
            cursor = db.rawQuery(IS_CLOCK_GROUP_EXIST, new String[] {
                    groupName });
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (SQLiteException e) {
            android.util.Log.e(LOG_TAG, "Check clock group exist error!");
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
    
    /**
     * 根据group名字删除group
     */
    public boolean deleteGroupByGroupName(final String groupName) {
        // getWritableDatabase and beginTransaction run outside the try, so their exceptions reach
        // the caller. Past that point, any exception is logged, the method returns false, and the
        // unmarked transaction is rolled back.
        String tempGroupName = StrUtils.notNullString(groupName);
        SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String where = COLUMN_CLOCK_GROUP_NAME + " = ?";
            int result = db.delete(TABLE_NAME_CLOCK_GROUP, where, new String[]{tempGroupName});
            db.setTransactionSuccessful();
            // delete returns the count of removed rows, so the delete event is reported and true
            // is returned even when no row matched the name.
            if(result != -1) {
                ClockEventManager.getInstatnce().UMengEventDeleteClockGroup(
                        new ClockGroup(tempGroupName));
            }
            return result == -1 ? false : true;
        } catch (Exception e) {
            android.util.Log.e(LOG_TAG, "delete group by group name error: " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * 通过游标返回分组模型
     */
    private ClockGroup generateClockGroup(Cursor cursor) {
        // If any column is missing, the whole result is null, and getGroupsList adds that null to
        // its list as it is. The weight is read with getInt, which turns the stored text back into
        // a number.
        ClockGroup clockGroup = new ClockGroup();
        // -1代表没找到相应的column
        int columnIndex = -1;
        columnIndex = cursor.getColumnIndex(COLUMN_CLOCK_GROUP_NAME);
        if (columnIndex == -1) {
            return null;
        } else {
            clockGroup.setGroupName(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_CLOCK_GROUP_WEIGHT);
        if (columnIndex == -1) {
            return null;
        } else {
            clockGroup.setGroupWeight(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_CLOCK_GROUP_NOTE);
        if (columnIndex == -1) {
            return null;
        } else {
            clockGroup.setGroupNote(cursor.getString(columnIndex));
        }
        return clockGroup;
    }

    /**
     * 把一段ClockGroup对象转换为可以插入到数据库的类型ContentValues
     */
    private static ContentValues buildClockGroupContentValues(final ClockGroup clockGroup) {
        // Writes all three columns, including the name, so updateClockGoup also sets the key
        // column to the same value it matches on. The int weight lands in the text column as text.
        ContentValues contentValues = new ContentValues();
        contentValues.put(ClockGroupDbUtils.COLUMN_CLOCK_GROUP_NAME, clockGroup.getGroupName());
        contentValues.put(ClockGroupDbUtils.COLUMN_CLOCK_GROUP_WEIGHT, clockGroup.getGroupWeight());
        contentValues.put(ClockGroupDbUtils.COLUMN_CLOCK_GROUP_NOTE, clockGroup.getGroupNote());
        return contentValues;
    }
}
