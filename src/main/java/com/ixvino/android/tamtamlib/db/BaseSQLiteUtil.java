package com.ixvino.android.tamtamlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.ixvino.android.date.DateUtils;

/**
 * Static helpers shared by the table classes: build create statements and update source rows
 * through a content resolver.
 */
public class BaseSQLiteUtil {
	/**
	 * Builds the create statement used by the table classes
	 * @param table name of table
	 * @param primaryKeyColumn column's name that is used as primary key
	 * @param columns the columns names
	 * @param types the columns types
	 * @return A string representation of create query for a database table
	 */
	public static String generateTableCreationQuery(String table,
			String primaryKeyColumn, String[] columns, String[] types) {
		StringBuilder builder = new StringBuilder();
		// Both arrays must be the same non-zero length, pairing columns[i] with types[i];
		// otherwise an empty string is returned and only a warning is logged.
		if (columns.length == types.length && columns.length > 0) {
			// The key column is always added first as an autoincrementing integer, so it must not
			// also appear in columns. Example: ("t", "_id", {"a"}, {"text"}) gives "create table
			// t(_id integer primary key autoincrement, a text);".
			builder = new StringBuilder("create table " + table + "(" +
					primaryKeyColumn + " integer primary key autoincrement, ");
			int numCols = columns.length;
			for (int i = 0; i < columns.length; i++) {
				builder.append(columns[i]); // add column name
				builder.append(" ");  // add space
				builder.append(types[i]); // add column type
				
				if(i != numCols - 1) {
					// Add to all columns a coma except the last in the line
					// Otherwise queries will throw an error
					builder.append(","); // add coma
				}
			}
			builder.append(");");
		} else {
			Log.w(BaseSQLiteUtil.class.getName(), "Number of columns does NOT equal number of types");
		}

		return builder.toString();
	}
	
	public static void incrementNewsSourceErrorCounter(Context context, long source_id, 
			String errorMessage, Uri uri) {
		ContentValues values = new ContentValues();
		Log.i(BaseSQLiteUtil.class.getName(), "Element will be updated in DB");
		// The id is concatenated into the where clause and no selection arguments are passed.
		String selection = NewsSourcesTable.COLUMN_NEWS_SOURCE_ID + " = " + source_id;
		// ContentValues cannot carry the expression "failures+1", so the current count is read
		// and stored one higher.
		Cursor c = context.getContentResolver().query(uri, null, selection, null, null);
		int failures = c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow(NewsSourcesTable.COLUMN_FAILURES)) : 0;
		c.close();
		values.put(NewsSourcesTable.COLUMN_FAILURES, failures + 1);
		values.put(NewsSourcesTable.COLUMN_LAST_ERROR_MSG, errorMessage);
		context.getContentResolver().update(uri, values, selection, null);
		Log.i(BaseSQLiteUtil.class.getName(), "Successfully updated news source entry");
	}
	
	public static void incrementVideosSourceErrorCounter(Context context, long id, 
			String errorMessage, Uri uri) {
		ContentValues values = new ContentValues();
		Log.i(BaseSQLiteUtil.class.getName(), "Element will be updated in DB");
		String selection = VideosSourcesTable.COLUMN_VIDEOS_SOURCE_ID + " = " + id;
		Cursor c = context.getContentResolver().query(uri, null, selection, null, null);
		int failures = c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow(VideosSourcesTable.COLUMN_FAILURES)) : 0;
		c.close();
		values.put(VideosSourcesTable.COLUMN_FAILURES, failures + 1);
		values.put(VideosSourcesTable.COLUMN_LAST_ERROR_MSG, errorMessage);
		context.getContentResolver().update(uri, values, selection, null);
		Log.i(BaseSQLiteUtil.class.getName(), "Successfully updated videos source entry");
	}	
	
	public static void updateNewsSourceDate(Context context, long sourceId, Uri uri) {
		ContentValues values = new ContentValues();
		Log.i(BaseSQLiteUtil.class.getName(), "Element will be updated in DB");
		values.put(NewsSourcesTable.COLUMN_LAST_UPDATE_DT, DateUtils.getCurrentDateTimeForDB());
		String selection = NewsSourcesTable.COLUMN_NEWS_SOURCE_ID + " = " + sourceId;
		context.getContentResolver().update(uri, values, selection, null);
		Log.i(BaseSQLiteUtil.class.getName(), "Successfully updated news source entry");
	}
}
