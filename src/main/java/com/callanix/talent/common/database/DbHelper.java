package com.callanix.talent.common.database;

import com.callanix.talent.common.utils.MLog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Generic queries on the ORMLite tables of ZalveDor.db (Clock, HistoryClock). Every instance
 * works on the one shared SQLiteHelperOrm. Lists are never null; on a database error the error is
 * logged and an empty list, null or 0 is returned. Values always go into the SQL as arguments.
 */
public class DbHelper<T> {
    private static final String LOG_TAG = "DbHelper";

    private static SQLiteHelperOrm mHelperOrm = null;

    /**
     * The helper shared by all DbHelper instances and BaseModel, created on first use with the
     * application context.
     */
    public static synchronized SQLiteHelperOrm getHelperOrm() {
        // Synchronized, so concurrent first calls create only one helper.
        if (mHelperOrm == null) {
            mHelperOrm = new SQLiteHelperOrm();
        }
        return mHelperOrm;
    }

    /**
     * The DAO of the given table class; its id is the generated _id column.
     */
    public static <D> Dao<D, Integer> getDao(Class<D> clazz) throws SQLException {
        // DaoManager caches DAOs per class, so calling this for each query does not rebuild them.
        // Every class used here must have an Integer id.
        return DaoManager.createDao(getHelperOrm().getConnectionSource(), clazz);
    }

    /**
     * All rows ordered by one column.
     */
    public List<T> queryForAllOrderby(Class<T> clazz, String orderColumn, boolean isAsc) {
        try {
            return getDao(clazz).queryBuilder().orderBy(orderColumn, isAsc).query();
        } catch (SQLException e) {
            MLog.e(LOG_TAG, "queryForAllOrderby " + clazz.getSimpleName(), e);
        }
        return new ArrayList<T>();
    }

    /**
     * Rows whose column equals the value, ordered by another column.
     */
    public List<T> queryForAllOrderby(Class<T> clazz, String column, Object value,
                                      String orderColumn, boolean isAsc) {
        try {
            QueryBuilder<T, Integer> builder = getDao(clazz).queryBuilder();
            // The value is bound as a SelectArg argument, never written into the SQL text.
            builder.orderBy(orderColumn, isAsc).where().eq(column, new SelectArg(value));
            return builder.query();
        } catch (SQLException e) {
            MLog.e(LOG_TAG, "queryForAllOrderby " + clazz.getSimpleName(), e);
        }
        return new ArrayList<T>();
    }

    /**
     * Rows whose column equals the value, in database order.
     */
    public List<T> queryForAll(Class<T> clazz, String column, Object value) {
        try {
            QueryBuilder<T, Integer> builder = getDao(clazz).queryBuilder();
            builder.where().eq(column, new SelectArg(value));
            return builder.query();
        } catch (SQLException e) {
            MLog.e(LOG_TAG, "queryForAll " + clazz.getSimpleName(), e);
        }
        return new ArrayList<T>();
    }

    /**
     * Sets the columns of values (column name to new value) on every row whose column equals the
     * value; returns the number of rows changed.
     */
    public int update(Class<T> clazz, Map<String, Object> values, String column, Object value) {
        try {
            UpdateBuilder<T, Integer> builder = getDao(clazz).updateBuilder();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                // Each new value is bound as an argument too. Columns are set in the map's
                // iteration order, which does not change the result.
                builder.updateColumnValue(entry.getKey(), new SelectArg(entry.getValue()));
            }
            builder.where().eq(column, new SelectArg(value));
            return builder.update();
        } catch (SQLException e) {
            MLog.e(LOG_TAG, "update " + clazz.getSimpleName(), e);
        }
        return 0;
    }

    /**
     * Number of rows matching every column/value pair of fields.
     */
    public int countOfFields(Class<T> clazz, Map<String, Object> fields) {
        try {
            QueryBuilder<T, Integer> builder = getDao(clazz).queryBuilder();
            Where<T, Integer> where = builder.where();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                where.eq(entry.getKey(), new SelectArg(entry.getValue()));
            }
            // Each eq call adds a clause, and and(n) joins the last n into one AND. A single
            // clause needs no joining.
            if (fields.size() > 1) {
                where.and(fields.size());
            }
            // countOf gives a long; it is narrowed to int here.
            return (int) builder.countOf();
        } catch (SQLException e) {
            MLog.e(LOG_TAG, "countOfFields " + clazz.getSimpleName(), e);
        }
        return 0;
    }

    /**
     * Number of rows whose column equals the value.
     */
    public long countOfField(Class<T> clazz, String column, Object value) {
        try {
            QueryBuilder<T, Integer> builder = getDao(clazz).queryBuilder();
            builder.where().eq(column, new SelectArg(value));
            return builder.countOf();
        } catch (SQLException e) {
            MLog.e(LOG_TAG, "countOfField " + clazz.getSimpleName(), e);
        }
        return 0;
    }

    /**
     * The row with this _id, or null.
     */
    public T query(Class<T> clazz, int id) {
        try {
            // queryForId gives null when no row has this id.
            return getDao(clazz).queryForId(id);
        } catch (SQLException e) {
            MLog.e(LOG_TAG, "query " + clazz.getSimpleName(), e);
        }
        return null;
    }

    /**
     * The first row whose column equals the value in the given order, or null.
     */
    public T queryForKey(Class<T> clazz, String column, Object value, String orderColumn, boolean isAsc) {
        try {
            QueryBuilder<T, Integer> builder = getDao(clazz).queryBuilder();
            builder.orderBy(orderColumn, isAsc).where().eq(column, new SelectArg(value));
            return builder.queryForFirst();
        } catch (SQLException e) {
            MLog.e(LOG_TAG, "queryForKey " + clazz.getSimpleName(), e);
        }
        return null;
    }

    /**
     * The first row in the given order, or null when the table is empty.
     */
    public T queryForFirst(Class<T> clazz, String orderColumn, boolean isAsc) {
        try {
            return getDao(clazz).queryBuilder().orderBy(orderColumn, isAsc).queryForFirst();
        } catch (SQLException e) {
            MLog.e(LOG_TAG, "queryForFirst " + clazz.getSimpleName(), e);
        }
        return null;
    }
}
