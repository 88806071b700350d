package com.callanix.talent.model;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.database.DbHelper;
import com.callanix.talent.common.utils.MLog;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A clock that has rung (or was missed), kept in table historyclock. Each row is a copy of the
 * clock at that time with its own _id, and clock_id names the clock it came from.
 */
@DatabaseTable
public class HistoryClock extends Clock {

    private static final long serialVersionUID = 2874506126315724381L;

    private static final String LOG_TAG = "HistoryClock";

    public static final String COLUMN_CLOCK_ID = "clock_id";

    @DatabaseField(columnName = COLUMN_CLOCK_ID)
    private int mClockId;

    private static DbHelper<HistoryClock> mDbHelper = new DbHelper<HistoryClock>();

    public HistoryClock() {
        super();
    }

    /**
     * Copies the clock (which must have its clock time and alert time) into a new, unsaved history
     * row that remembers the clock's id.
     */
    public HistoryClock(Clock clock) {
        super(clock);
        // super(clock) copies the clock, but this row gets its own _id; mClockId is the only link
        // back to the source clock.
        mClockId = clock.id;
    }

    public int getClockId() {
        return mClockId;
    }

    @Override
    public boolean isPassed() {
        // Every history row has already rung or been missed, so it always counts as passed.
        return true;
    }

    /**
     * History clocks whose alert time falls on today (local time), earliest first.
     */
    public static List<HistoryClock> getTodayHistoryClockList() {
        // The range is [midnight today, midnight tomorrow) in the default time zone. Adding one
        // day rather than 24 hours keeps the end at midnight on daylight-saving days.
        Calendar dayStart = Calendar.getInstance();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        Calendar dayEnd = (Calendar) dayStart.clone();
        dayEnd.add(Calendar.DAY_OF_MONTH, 1);
        try {
            QueryBuilder<HistoryClock, Integer> builder = DbHelper.getDao(HistoryClock.class).queryBuilder();
            // The bounds go through SelectArg, so the dates are bound as query arguments and not
            // written into the SQL text.
            builder.orderBy("alert_datetime", true).where()
                    .ge("alert_datetime", new SelectArg(new Date(dayStart.getTimeInMillis())))
                    .and()
                    .lt("alert_datetime", new SelectArg(new Date(dayEnd.getTimeInMillis())));
            return builder.query();
        } catch (SQLException e) {
            MLog.e(LOG_TAG, "getTodayHistoryClockList", e);
        }
        return new ArrayList<HistoryClock>();
    }

    /**
     * The history row with this id, or null.
     */
    public static HistoryClock getHistoryClock(int historyId) {
        return mDbHelper.query(HistoryClock.class, historyId);
    }

    /**
     * The newest history row of the clock with this id, or null.
     */
    public static HistoryClock getLatestHistoryClock(int clockId) {
        return mDbHelper.queryForKey(HistoryClock.class, COLUMN_CLOCK_ID, clockId, "_id", false);
    }
}
