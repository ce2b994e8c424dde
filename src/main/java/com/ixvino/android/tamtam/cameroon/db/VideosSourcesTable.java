/*
 * Defines a table named video_sources with the same column names, order and types as the news
 * sources table. It creates the table, or drops and recreates it, from a statement generated once
 * at class load.
 */
package com.ixvino.android.tamtam.cameroon.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

public class VideosSourcesTable {
	/**
	 * The SQL table name is video_sources, singular, and it is this string, not the class name,
	 * that the drop and create statements use.
	 */
	public static final String TBL_VIDEOS_SOURCES = "video_sources";
	public static final String COLUMN_VIDEOS_SOURCE_ID = BaseColumns._ID;
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_SITE_URL = "site_url";
	public static final String COLUMN_RSS_URL = "rss_url";
	public static final String COLUMN_COUNTRY = "country";
	public static final String COLUMN_LANGUAGE = "language";
	public static final String COLUMN_ENCODING = "encoding";
	public static final String COLUMN_CAT_ID = "cat_id";
	public static final String COLUMN_IS_BLOG = "is_blog";
	public static final String COLUMN_IS_ACTIVE = "is_active";
	public static final String COLUMN_FAILURES = "failures";
	public static final String COLUMN_LAST_ERROR_MSG = "last_error_msg";
	public static final String COLUMN_LAST_UPDATE_DT = "last_update_dt";
	public static final String COLUMN_KEYWORDS = "keywords";
	public static final String COLUMN_DELETED = "deleted";

	// DB table information
	public static final String[] VIDEOS_SOURCES_TBL_COLUMNS = { COLUMN_NAME, COLUMN_CAT_ID, COLUMN_SITE_URL, COLUMN_RSS_URL, COLUMN_COUNTRY, COLUMN_ENCODING, COLUMN_LANGUAGE, COLUMN_KEYWORDS, COLUMN_IS_BLOG, COLUMN_IS_ACTIVE, COLUMN_DELETED, COLUMN_LAST_UPDATE_DT, COLUMN_FAILURES, COLUMN_LAST_ERROR_MSG };
	/**
	 * Index-paired with VIDEOS_SOURCES_TBL_COLUMNS, 14 entries each. Name is the only required
	 * column without a default. cat_id, is_blog, is_active, deleted and failures are integers
	 * defaulting to 0, and the remaining columns, including last_update_dt, are nullable text.
	 */
	public static final String[] VIDEOS_SOURCES_TBL_TYPES = { "text not null", "integer not null default 0", "text", "text", "text", "text", "text", "text", "integer not null default 0", "integer not null default 0", "integer not null default 0", "text", "integer not null default 0", "text" };

	// Database creation sql statement
	private static final String DATABASE_CREATE = SQLiteUtil.generateTableCreationQuery(TBL_VIDEOS_SOURCES, COLUMN_VIDEOS_SOURCE_ID, VIDEOS_SOURCES_TBL_COLUMNS, VIDEOS_SOURCES_TBL_TYPES);

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(VideosSourcesTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		// Drops all stored video source rows on any upgrade; IF EXISTS keeps this from failing
		// when the table is missing.
		database.execSQL("DROP TABLE IF EXISTS " + TBL_VIDEOS_SOURCES);
		onCreate(database);
	}
}
