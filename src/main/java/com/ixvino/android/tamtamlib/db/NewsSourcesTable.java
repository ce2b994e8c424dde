/*
 * Describes the news sources table: the columns array and the types array are paired by index into
 * a create statement built once through BaseSQLiteUtil, with _id added as an autoincrement key.
 * BaseSQLiteUtil also writes to this table at run time, each time selecting the row by _id. Its
 * error counter reads failures and stores it plus one along with last_error_msg, and its date
 * update fills last_update_dt. onUpgrade drops and recreates the table, so those counters and
 * dates start over.
 */
package com.ixvino.android.tamtamlib.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class NewsSourcesTable {
	
	public static final String  TBL_NEWS_SOURCES = "news_sources";
	
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_CAT_ID = "cat_id";
	public static final String COLUMN_SITE_URL = "site_url";
	public static final String COLUMN_RSS_URL = "rss_url";
	public static final String COLUMN_COUNTRY = "country";
	public static final String COLUMN_ENCODING = "encoding";
	public static final String COLUMN_LANGUAGE = "language";
	public static final String COLUMN_KEYWORDS = "keywords";
	public static final String COLUMN_IS_BLOG = "is_blog";
	public static final String COLUMN_IS_ACTIVE = "is_active";
	public static final String COLUMN_IS_VIDEO = "src_is_video";
	public static final String COLUMN_DELETED = "deleted";
	public static final String COLUMN_LAST_UPDATE_DT = "last_update_dt";
	/**
	 * Declared not null default 0, so a new row starts at 0 and its first recorded failure stores
	 * 1.
	 */
	public static final String COLUMN_FAILURES = "failures";
	public static final String COLUMN_LAST_ERROR_MSG = "last_error_msg";
	/**
	 * Left out of NEWS_SOURCES_TBL_COLUMNS because generateTableCreationQuery adds it itself as
	 * the autoincrement primary key.
	 */
	public static final String COLUMN_NEWS_SOURCE_ID = "_id";
	
	public static final String[] NEWS_SOURCES_TBL_COLUMNS = {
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
		COLUMN_IS_VIDEO,
		COLUMN_DELETED,
		COLUMN_LAST_UPDATE_DT,
		COLUMN_FAILURES,
		COLUMN_LAST_ERROR_MSG
	};
	/**
	 * Fifteen entries, one per column in the same order. Inserting or removing a column means
	 * changing both arrays at the same position.
	 */
	public static final String[] NEWS_SOURCES_TBL_TYPES = { 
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
		"integer not null default 0", // src_is_video
		"integer not null default 0", // deleted
		"text", // last_update_dt
		"integer not null default 0", // failures
		"text" // last_error_msg
	};
	
	private static final String DATABASE_CREATE = BaseSQLiteUtil.generateTableCreationQuery(
			NewsSourcesTable.TBL_NEWS_SOURCES, COLUMN_NEWS_SOURCE_ID, 
			NEWS_SOURCES_TBL_COLUMNS, NEWS_SOURCES_TBL_TYPES);
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(NewsSourcesTable.class.getName(), "Upgrading database from version " + 
				oldVersion + " to " + newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + NewsSourcesTable.TBL_NEWS_SOURCES);
		onCreate(database);
	}
}
