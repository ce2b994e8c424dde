/*
 * Defines the news table. It creates the table, or drops and recreates it, from a statement built
 * once at class load out of the _ID key and the paired column and type arrays.
 */
package com.ixvino.android.tamtam.cameroon.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

public class NewsTable {
	public static final String TBL_NEWS = "news";
	public static final String COLUMN_NEWS_ID = BaseColumns._ID;
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_SUMMARY = "summary";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_PIC_PATH = "pic_path";
	public static final String COLUMN_PIC_LINK = "pic_link";
	public static final String COLUMN_VIDEO_PATH = "video_path";
	public static final String COLUMN_DELETED = "deleted";
	public static final String COLUMN_IS_READ = "is_read";
	public static final String COLUMN_IS_STARED = "is_stared";
	public static final String COLUMN_PUBLISHED_DT = "published_dt";
	public static final String COLUMN_MODIFIED_DT = "modified_dt";
	public static final String COLUMN_SOURCE_ID = "source_id";
	public static final String COLUMN_SOURCE = "source";

	//DB table information
	public static final String[] NEWS_TBL_COLUMNS = { COLUMN_TITLE, COLUMN_URL, COLUMN_SUMMARY,COLUMN_CONTENT, COLUMN_PIC_PATH, COLUMN_PIC_LINK, COLUMN_VIDEO_PATH, COLUMN_DELETED, COLUMN_IS_READ, COLUMN_IS_STARED, COLUMN_SOURCE_ID, COLUMN_SOURCE, COLUMN_PUBLISHED_DT, COLUMN_MODIFIED_DT };
	/**
	 * Paired by index with NEWS_TBL_COLUMNS, 14 entries each. Title is the only column that must
	 * be given. The four integer columns deleted, is_read, is_stared and source_id default to 0
	 * when omitted. published_dt and modified_dt are stored as text, not integers. Adding a column
	 * means adding to both arrays at the same index.
	 */
	public static final String[] NEWS_TBL_TYPES = { "text not null",  "text", "text", "text", "text", "text", "text", "integer not null default 0", "integer not null default 0", "integer not null default 0", "integer not null default 0", "text", "text", "text" };

	//Database creation sql statement
	private static final String DATABASE_CREATE = SQLiteUtil.generateTableCreationQuery(TBL_NEWS, COLUMN_NEWS_ID, NEWS_TBL_COLUMNS,	NEWS_TBL_TYPES);

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(NewsTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		// Upgrade drops every news row, including the read and starred flags, before recreating
		// the empty table.
		database.execSQL("DROP TABLE IF EXISTS " + TBL_NEWS);
		onCreate(database);
	}
}
