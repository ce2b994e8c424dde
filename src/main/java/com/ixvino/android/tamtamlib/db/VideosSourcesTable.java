/*
 * Describes the video sources table in the same shape as the news sources table, minus the
 * src_is_video column: 14 names and 14 types are paired by index into a create statement built
 * once, with _id added as the autoincrement key. BaseSQLiteUtil's video error counter selects a
 * row by _id, reads failures, and writes it back one higher together with last_error_msg.
 * onUpgrade drops and recreates the table, losing those counts.
 */
package com.ixvino.android.tamtamlib.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class VideosSourcesTable {
	public static final String TBL_VIDEOS_SOURCES = "video_sources";
	
	public static final String COLUMN_NAME = "name";
	public final static String COLUMN_CAT_ID = "cat_id";
	public static final String COLUMN_SITE_URL = "site_url";
	public static final String COLUMN_RSS_URL = "rss_url";
	public static final String COLUMN_COUNTRY = "country";
	public static final String COLUMN_ENCODING = "encoding";
	public static final String COLUMN_LANGUAGE = "language";
	public static final String COLUMN_KEYWORDS = "keywords";
	public static final String COLUMN_IS_BLOG = "is_blog";
	public static final String COLUMN_IS_ACTIVE = "is_active";
	public static final String COLUMN_DELETED = "deleted";
	public static final String COLUMN_LAST_UPDATE_DT= "last_update_dt";
	/**
	 * Starts at 0 through its default, so the read-then-write increment stores 1 on the first
	 * error. If the query finds no row, the counter is taken as 0 before adding one.
	 */
	public static final String COLUMN_FAILURES = "failures";
	public static final String COLUMN_LAST_ERROR_MSG = "last_error_msg";
	public static final String COLUMN_VIDEOS_SOURCE_ID = "_id";
	
	public static final String[] VIDEOS_SOURCES_TBL_COLUMNS = {
		COLUMN_NAME, 
		COLUMN_CAT_ID,
		COLUMN_SITE_URL,
		COLUMN_RSS_URL,
		COLUMN_COUNTRY,
		COLUMN_ENCODING,
		COLUMN_LANGUAGE,
		COLUMN_KEYWORDS,
		COLUMN_IS_BLOG,
		COLUMN_IS_ACTIVE,
		COLUMN_DELETED,
		COLUMN_LAST_UPDATE_DT,
		COLUMN_FAILURES,
		COLUMN_LAST_ERROR_MSG
	};
	/**
	 * Same length and order as VIDEOS_SOURCES_TBL_COLUMNS. If the lengths differ, the generator
	 * returns an empty string instead of a create statement.
	 */
	public static final String[] VIDEOS_SOURCES_TBL_TYPES = { 
		"text not null", // name
		"integer not null default 0", // cat_id
		"text", // site_url
		"text", // rss_url
		"text", // country
		"text", // encoding
		"text", // language
		"text", // keywords
		"integer not null default 0", // is_blog
		"integer not null default 0", // is_active
		"integer not null default 0", // deleted
		"text", // last_update_dt
		"integer not null default 0", // failures
		"text" // last_error_msg
	};
	
	private static final String DATABASE_CREATE = BaseSQLiteUtil.generateTableCreationQuery(
			VideosSourcesTable.TBL_VIDEOS_SOURCES, COLUMN_VIDEOS_SOURCE_ID, 
			VIDEOS_SOURCES_TBL_COLUMNS, VIDEOS_SOURCES_TBL_TYPES);
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(VideosSourcesTable.class.getName(), "Upgrading database from version " + 
				oldVersion + " to " + newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + VideosSourcesTable.TBL_VIDEOS_SOURCES);
		onCreate(database);
	}
}
