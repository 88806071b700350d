package com.callanix.talent.model;

import com.callanix.talent.common.database.DbHelper;
import com.callanix.talent.common.utils.MLog;
import com.j256.ormlite.dao.Dao;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Superclass of the ORMLite tables of ZalveDor.db. Saves, updates and removes this object through
 * the DAO of its runtime class, so a Clock goes to table clock and a HistoryClock to table
 * historyclock. The id column is declared by the subclass.
 */
public class BaseModel implements Serializable {

    private static final long serialVersionUID = -3427934569311405478L;

    private static final String LOG_TAG = "BaseModel";

    @SuppressWarnings("unchecked")
    private Dao<BaseModel, Integer> getDao() throws SQLException {
        // The unchecked cast is what sends each subclass to its own table's DAO; getClass() is
        // always a BaseModel subclass here.
        return DbHelper.getDao((Class<BaseModel>) getClass());
    }

    /**
     * Inserts this object when its id is not set yet (0) or no row has it, else updates that row.
     * An insert fills in the generated id.
     */
    public void createOrUpdate() {
        try {
            // A SQLException is logged and not rethrown, so the caller sees no result either way.
            getDao().createOrUpdate(this);
        } catch (SQLException e) {
            MLog.e(LOG_TAG, "createOrUpdate " + getClass().getSimpleName(), e);
        }
    }

    /**
     * Writes this object over the row with its id.
     *
     * @return true when a row was changed
     */
    public boolean update() {
        try {
            // Both a failed query and an id that matches no row give false.
            return getDao().update(this) > 0;
        } catch (SQLException e) {
            MLog.e(LOG_TAG, "update " + getClass().getSimpleName(), e);
        }
        return false;
    }

    /**
     * Deletes the row with this object's id. An object that was never saved matches no row.
     */
    public void remove() {
        try {
            // The count of deleted rows is not returned, and failures are only logged.
            getDao().delete(this);
        } catch (SQLException e) {
            MLog.e(LOG_TAG, "remove " + getClass().getSimpleName(), e);
        }
    }
}
