package com.callanix.talent.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.model.HistoryClock;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * OrmLite helper for the ZalveDor.db file, which holds the Clock and HistoryClock tables.
 */
public class SQLiteHelperOrm extends OrmLiteSqliteOpenHelper {
    // name of the database file
    private static final String DATABASE_NAME = "ZalveDor.db";

    // any time you make changes to your database objects, you may have to increase the database version
    public static final int DATABASE_VERSION = 1;

    public SQLiteHelperOrm(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Uses the application context so callers need no Context of their own.
     */
    public SQLiteHelperOrm() {
        this(ZalveDorApp.getContext());
    }

    /**
     * This is called when the database is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // If creating Clock fails, HistoryClock is skipped and the error is only logged, so
            // the database opens with a missing table.
            TableUtils.createTable(connectionSource, Clock.class);
            TableUtils.createTable(connectionSource, HistoryClock.class);
        } catch (SQLException e) {
            Log.e("SQLiteHelperOrm", "onCreate", e);
        }
    }

    /**
     * Does nothing, so raising DATABASE_VERSION leaves existing tables and data unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }
}
