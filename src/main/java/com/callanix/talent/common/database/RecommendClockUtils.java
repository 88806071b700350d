/*
 * Stores and reads recommended clock templates in the SQLite table recommend_clock through the
 * shared ClockBaseDatabaseHelper. Writes turn a RecommendClock into ContentValues with
 * buildRecommendContentValues, and reads rebuild objects row by row with generateRecommendClock.
 * Each insert, update and delete runs in its own transaction and reports failure as false. Lookups
 * return null or a possibly empty list. Callers reach the object through getInstance, whose
 * constructor also sets the static helper reference that every method uses.
 */
package com.callanix.talent.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.callanix.talent.clock.entity.RecommendClock;

import java.util.ArrayList;
import java.util.List;

public class RecommendClockUtils {
	public static final String LOG_TAG = RecommendClockUtils.class
			.getSimpleName();

	private static final String COLUMN_TEMPLAGE_ID = "template_id";
	private static final String COLUMN_TEMPLAGE_PARENT_ID = "template_parent_id";
	private static final String COLUMN_TEMPLAGE_NAME = "template_name";
	private static final String COLUMN_TEMPLAGE_IS_NEED_RECOMMENDED = "is_need_recommend";
	private static final String COLUMN_TEMPLAGE_IS_GROUP = "is_group";
	private static final String COLUMN_TEMPLAGE_RECOMMEND_SEQUENCE = "recommend_sequence";

	public static final String TABLE_NAME_RECOMMEND_CLOCK = "recommend_clock";
	/**
	 * template_id is the primary key and NOT NULL, so inserting a row whose id already exists, or
	 * whose id is null, fails and saveRecommendClock returns false. The two flags are TINYINT
	 * columns holding 1 or 0.
	 */
	public static final String CREATE_RECOMMEND_CLOCKS_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME_RECOMMEND_CLOCK
			+ " (template_id TEXT PRIMARY KEY UNIQUE NOT NULL, "
			+ COLUMN_TEMPLAGE_PARENT_ID
			+ " TEXT, "
			+ COLUMN_TEMPLAGE_NAME
			+ " VARCHAR(1000), "
			+ COLUMN_TEMPLAGE_IS_NEED_RECOMMENDED
			+ " TINYINT, "
			+ COLUMN_TEMPLAGE_IS_GROUP
			+ " TINYINT, "
			+ COLUMN_TEMPLAGE_RECOMMEND_SEQUENCE + " INTEGER);";

	public static final String GET_All_RECOMMEND_CLOCKS_ASC = "SELECT * FROM "
			+ TABLE_NAME_RECOMMEND_CLOCK + " ORDER BY "
			+ COLUMN_TEMPLAGE_RECOMMEND_SEQUENCE + " ASC;";

	/**
	 * Keeps only rows whose is_need_recommend flag was saved as true, that is stored as 1, ordered
	 * by recommend_sequence.
	 */
	public static final String GET_All_NEED_RECOMMEND_CLOCKS_ASC = "SELECT * FROM "
			+ TABLE_NAME_RECOMMEND_CLOCK
			+ " WHERE "
			+ COLUMN_TEMPLAGE_IS_NEED_RECOMMENDED
			+ " = 1"
			+ " ORDER BY " + COLUMN_TEMPLAGE_RECOMMEND_SEQUENCE + " ASC;";

	public static final String GET_All_NEED_RECOMMEND_CLOCKS_DESC = "SELECT * FROM "
			+ TABLE_NAME_RECOMMEND_CLOCK
			+ " WHERE "
			+ COLUMN_TEMPLAGE_IS_NEED_RECOMMENDED
			+ " = 1"
			+ " ORDER BY " + COLUMN_TEMPLAGE_RECOMMEND_SEQUENCE + " DESC;";

	public static final String GET_All_RECOMMEND_CLOCKS_DESC = "SELECT * FROM "
			+ TABLE_NAME_RECOMMEND_CLOCK + " ORDER BY "
			+ COLUMN_TEMPLAGE_RECOMMEND_SEQUENCE + " DESC;";

	/**
	 * Static and assigned in the constructor, so it is only set once getInstance has been called.
	 */
	private static ClockBaseDatabaseHelper mZalveDorDBHelper = null;
	private static RecommendClockUtils mInstance = null;

	private RecommendClockUtils(Context context) {
		mZalveDorDBHelper = ClockBaseDatabaseHelper.getInstance();
	}

	/**
	 * Creates the instance on the first call; later calls return that same object and do not use
	 * the context they are given.
	 */
	public static RecommendClockUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new RecommendClockUtils(context);
		}
		return mInstance;
	}

	public boolean saveRecommendClock(RecommendClock recommendClock) {
		boolean saved = false;

		ContentValues clockValues = buildRecommendContentValues(recommendClock);

		SQLiteDatabase db = null;
		try {
			db = mZalveDorDBHelper.getWritableDatabase();

			db.beginTransaction();
			// SQLiteDatabase.insert reports a constraint failure by returning -1 rather than
			// throwing, which is why the result is checked below.
			long ret = db.insert(TABLE_NAME_RECOMMEND_CLOCK, null, clockValues);
			// Marked successful even when ret is -1; the transaction then commits nothing new, and
			// the failure is reported through ret.
			db.setTransactionSuccessful();

			if (ret != -1) {
				saved = true;
			} else {
				saved = false;
			}
		} catch (SQLiteException e) {
			saved = false;
			Log.v(LOG_TAG, "saveRecommendClock.SQLiteException: "+e.getMessage());
		} finally {
			// Runs even when getWritableDatabase threw, in which case db is still null and skipped.
			if (db != null) {
				db.endTransaction();
			}
		}
		return saved;
	}

	/**
	 * Returns the first row whose template_id matches, or null when no row matches or any
	 * exception occurs; exceptions are only logged.
	 */
	public RecommendClock getRecommednClockByTemplateId(String templateId) {
		Cursor cursor = null;
		RecommendClock recommendClock = null;
		try {
			SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();

			cursor = db.query(TABLE_NAME_RECOMMEND_CLOCK, null,
					COLUMN_TEMPLAGE_ID + " = ?",
					new String[] { templateId }, null, null, null);

			if (cursor.moveToFirst()) {
				recommendClock = generateRecommendClock(cursor);
			}
		} catch (Exception e) {
			Log.v(LOG_TAG, "getUserByUserId.Exception: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return recommendClock;
	}

	public boolean updateRecommendClock(RecommendClock recommendClock) {
		boolean isSuccess = true;
		ContentValues clockValues = buildRecommendContentValues(recommendClock);

		SQLiteDatabase db = null;
		try {
			db = mZalveDorDBHelper.getWritableDatabase();

			db.beginTransaction();
			// update returns the number of rows changed, so an unknown template id gives 0. Only
			// -1 sets isSuccess to false, so 0 is still reported as success. All columns, the id
			// included, are rewritten from the object.
			int ret = db.update(TABLE_NAME_RECOMMEND_CLOCK, clockValues,
					COLUMN_TEMPLAGE_ID + " = ?",
					new String[] { recommendClock.getTemplateId() });
			db.setTransactionSuccessful();

			if (ret != -1) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (SQLiteException e) {
			isSuccess = false;
			Log.v(LOG_TAG, "updateRecommendClock.SQLiteException: "+e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return isSuccess;
	}

	/**
	 * Only the template id of the argument is used. A missing id deletes zero rows and returns
	 * true; a null argument throws inside the try and yields false.
	 */
	public boolean deleteRecommendClock(RecommendClock recommendClock) {
		SQLiteDatabase db = null;
		boolean isSuccess = true;
		try {
			db = mZalveDorDBHelper.getWritableDatabase();

			db.beginTransaction();
			int result = db.delete(TABLE_NAME_RECOMMEND_CLOCK,
					COLUMN_TEMPLAGE_ID + " = ?",
					new String[] { recommendClock.getTemplateId() });
			db.setTransactionSuccessful();

			if (result != -1) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (Exception e) {
			Log.v(LOG_TAG, "deleteRecommendClock.Exception: "+e.getMessage());
			isSuccess = false;
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return isSuccess;
	}

	/**
	 * getWritableDatabase and beginTransaction sit outside the try, so failures there reach the
	 * caller. Failures while reading are logged, and the rows read before the failure are
	 * returned.
	 */
	public List<RecommendClock> getAllRecommendClockList(boolean isAsc) {
		List<RecommendClock> recommendClockList = new ArrayList<RecommendClock>();

		Cursor cursor = null;
		SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			if (isAsc) {
				cursor = db.rawQuery(GET_All_RECOMMEND_CLOCKS_ASC, null);
			} else {
				cursor = db.rawQuery(GET_All_RECOMMEND_CLOCKS_DESC, null);
			}

			// The cursor starts before the first row, so each row is visited once and an empty
			// table gives an empty list. A null from generateRecommendClock would be added as a
			// null element.
			while (cursor.moveToNext()) {
				RecommendClock recommendClock = generateRecommendClock(cursor);
				recommendClockList.add(recommendClock);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Get all recommend Clock list error! " + e.getMessage());
		} finally {
			db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
		}

		return recommendClockList;

	}

	/**
	 * Works like getAllRecommendClockList but uses the queries filtered on is_need_recommend = 1;
	 * isAsc picks ascending or descending recommend_sequence.
	 */
	public List<RecommendClock> getNeedRecommendClockList(boolean isAsc) {
		List<RecommendClock> recommendClockList = new ArrayList<RecommendClock>();

		Cursor cursor = null;
		SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			if (isAsc) {
				cursor = db.rawQuery(GET_All_NEED_RECOMMEND_CLOCKS_ASC, null);
			} else {
				cursor = db.rawQuery(GET_All_NEED_RECOMMEND_CLOCKS_DESC, null);
			}

			while (cursor.moveToNext()) {
				RecommendClock recommendClock = generateRecommendClock(cursor);
				recommendClockList.add(recommendClock);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Get all recommend Clock list error! " + e.getMessage());
		} finally {
			db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
		}

		return recommendClockList;

	}

	/**
	 * A null argument yields empty ContentValues. Boolean fields are stored by SQLite as 1 or 0,
	 * which generateRecommendClock reads back with getInt.
	 */
	private ContentValues buildRecommendContentValues(
			RecommendClock recommendClock) {
		ContentValues values = new ContentValues();

		if (recommendClock != null) {

			values.put(COLUMN_TEMPLAGE_ID, recommendClock.getTemplateId());
			values.put(COLUMN_TEMPLAGE_PARENT_ID,
					recommendClock.getParentIndexId());
			values.put(COLUMN_TEMPLAGE_NAME, recommendClock.getTemplateName());
			values.put(COLUMN_TEMPLAGE_IS_GROUP, recommendClock.isGroup());
			values.put(COLUMN_TEMPLAGE_IS_NEED_RECOMMENDED,
					recommendClock.isNeedRecommend());
			values.put(COLUMN_TEMPLAGE_RECOMMEND_SEQUENCE,
					recommendClock.getRecommendSequence());

		}

		return values;
	}

	/**
	 * Looks up each column by name in the current row. If any column is missing, getColumnIndex
	 * returns -1 and the result becomes null, so callers never receive a partly filled object.
	 * Once null, the later steps are skipped.
	 */
	private RecommendClock generateRecommendClock(Cursor cursor) {
		RecommendClock recommendClock = new RecommendClock();

		int index = cursor.getColumnIndex(COLUMN_TEMPLAGE_ID);
		if (index == -1) {
			recommendClock = null;
		} else {
			recommendClock.setTemplateId(cursor.getString(index));
		}

		if (recommendClock != null) {
			index = cursor.getColumnIndex(COLUMN_TEMPLAGE_PARENT_ID);
			if (index == -1) {
				recommendClock = null;
			} else {
				recommendClock.setParentIndexId(cursor.getString(index));
			}
		}

		if (recommendClock != null) {
			index = cursor.getColumnIndex(COLUMN_TEMPLAGE_NAME);
			if (index == -1) {
				recommendClock = null;
			} else {
				recommendClock.setTemplateName(cursor.getString(index));
			}
		}

		if (recommendClock != null) {
			index = cursor.getColumnIndex(COLUMN_TEMPLAGE_IS_GROUP);
			if (index == -1) {
				recommendClock = null;
			} else {
				// A flag is true only when the stored value is exactly 1. For example, 1 gives
				// true, while 0 or 2 gives false.
				recommendClock.setIsGroup(cursor.getInt(index) == 1);
			}
		}

		if (recommendClock != null) {
			index = cursor.getColumnIndex(COLUMN_TEMPLAGE_IS_NEED_RECOMMENDED);
			if (index == -1) {
				recommendClock = null;
			} else {
				recommendClock
						.setIsNeedRecommend(cursor.getInt(index) == 1);
			}
		}

		if (recommendClock != null) {
			index = cursor.getColumnIndex(COLUMN_TEMPLAGE_RECOMMEND_SEQUENCE);
			if (index == -1) {
				recommendClock = null;
			} else {
				recommendClock.setRecommendSequence(cursor.getInt(index));
			}
		}
		return recommendClock;
	}
}
