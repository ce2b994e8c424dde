/*
 * Static helpers for the source tables: one builds a CREATE TABLE statement from parallel column
 * and type arrays, and the others update a single news or videos source row through the content
 * resolver, keyed by its _id, to count a failed fetch or to stamp the last update time.
 */
package com.ixvino.android.tamtam.cameroon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ixvino.android.date.DateUtils;
import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;

public class SQLiteUtil {

	/**
	 * Returns an empty string when the arrays differ in length or are empty, logging a warning;
	 * null arrays throw NullPointerException. Example: table t, row id _id, columns {a,b} and
	 * types {text,integer} give "create table t(_id integer primary key autoincrement, a text,b
	 * integer);" with no space after the inner commas.
	 */
	public static String generateTableCreationQuery(String tableName, String rowIdName,
			String[] columns, String[] types){
		
		StringBuilder sCreateQueryBuilder = new StringBuilder();
		
		if((columns.length != types.length) || (columns.length <= 0)){
			Log.w(SQLiteUtil.class.getName(), "Number of columns does NOT equal number of types");
		}else{
			String rowIdStr = rowIdName + " integer primary key autoincrement, ";
			sCreateQueryBuilder = sCreateQueryBuilder.append("create table " + tableName 
					+"(" + rowIdStr);
			int colCount = columns.length;
			int lastCol = colCount - 1;
			for(int i = 0; i < columns.length; i++){
				String colStr = columns[i];
				String typeStr = types[i];
				sCreateQueryBuilder = sCreateQueryBuilder.append(colStr +" " + typeStr);
				// Only columns before the last get a trailing comma, so the closing parenthesis
				// follows the last type directly.
				if(i != lastCol){
					sCreateQueryBuilder = sCreateQueryBuilder.append(",");
				}
			}
			
			sCreateQueryBuilder = sCreateQueryBuilder.append(");");
		}

		return sCreateQueryBuilder.toString();

	}
	
	/**
	 * Records a failed fetch on the news source with this _id. ContentValues cannot carry the
	 * expression "failures+1", so the current count is read and stored one higher.
	 */
	public static void incrementNewsSourceErrorCounter(Context context, long itemId, String msg){
		
		ContentValues incErrorCounter = new ContentValues();
		Log.i(SQLiteUtil.class.getName(), "Element will be updated in DB");
		String where = "_id = " + itemId;
		Cursor c = context.getContentResolver().query(
				TamTamContentProvider.CONTENT_URI_NEWS_SOURCES, null, where, null, null);
		// With no matching row the count starts at 0, though the update then matches nothing
		// either. Example: a stored 3 becomes 4.
		int failures = c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow("failures")) : 0;
		c.close();
		incErrorCounter.put("failures", failures + 1);
		incErrorCounter.put("last_error_msg", msg);
		context.getContentResolver().update(
				TamTamContentProvider.CONTENT_URI_NEWS_SOURCES, incErrorCounter, where, null);
		
		Log.i(SQLiteUtil.class.getName(), "Successfully updated news source entry");
	}
	
	/**
	 * Uses the same read-then-write counting as the news method, applied to the videos sources URI
	 * and its failures and last_error_msg columns.
	 */
	public static void incrementVideosSourceErrorCounter(Context context, long itemId, String msg){
		
		ContentValues incErrorCounter = new ContentValues();
		Log.i(SQLiteUtil.class.getName(), "Element will be updated in DB");
		String where = "_id = " + itemId;
		Cursor c = context.getContentResolver().query(
				TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES, null, where, null, null);
		int failures = c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow("failures")) : 0;
		c.close();
		incErrorCounter.put("failures", failures + 1);
		incErrorCounter.put("last_error_msg", msg);
		context.getContentResolver().update(
				TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES, incErrorCounter, where, null);
		
		Log.i(SQLiteUtil.class.getName(), "Successfully updated videos source entry");
	}

	/**
	 * Stores the current date and time as last_update_dt of the news source with this _id.
	 */
	public static void updateNewsSourceDate(Context context, long itemId){

		ContentValues values = new ContentValues();
		Log.i(SQLiteUtil.class.getName(), "Element will be updated in DB");
		values.put("last_update_dt", DateUtils.getCurrentDateTimeForDB());
		String where = "_id = " + itemId;
		// Only last_update_dt is written; failures and last_error_msg are left as they were.
		context.getContentResolver().update(
				TamTamContentProvider.CONTENT_URI_NEWS_SOURCES, values, where, null);

		Log.i(SQLiteUtil.class.getName(), "Successfully updated news source entry");
	}

}
