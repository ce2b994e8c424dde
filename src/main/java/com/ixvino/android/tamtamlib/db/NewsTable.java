/*
 * Defines the news table: 26 column names and 26 type strings, paired by position, become one
 * create statement when the class loads, with _id prepended as the autoincrement key. onCreate
 * runs that statement. onUpgrade logs, drops the table and calls onCreate, so every stored
 * article, with its read and starred flags and its counters, is lost on any version change.
 */
package com.ixvino.android.tamtamlib.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class NewsTable {
	public static final String TBL_NEWS = "news";
	
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_SRC_URL = "src_url";
	public static final String COLUMN_SUMMARY = "summary";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_PIC_PATH = "pic_path";
	public static final String COLUMN_PIC_LINK = "pic_link";
	public static final String COLUMN_VIDEO_PATH = "video_path";
	public static final String COLUMN_CATEGORY_1 = "category_1";
	public static final String COLUMN_CATEGORY_2 = "category_2";
	public static final String COLUMN_CATEGORY_3 = "category_3";
	public static final String COLUMN_CATEGORY_4 = "category_4";
	public static final String COLUMN_CATEGORY_5 = "category_5";
	public static final String COLUMN_DELETED = "deleted";
	public static final String COLUMN_IS_READ = "is_read";
	/**
	 * The stored column is "is_stared", while VideosTable's constant of the same name maps to
	 * "stared", so queries must use the constant of the table they target.
	 */
	public static final String COLUMN_IS_STARED = "is_stared";
	public static final String COLUMN_IS_VIDEO = "is_video";
	public static final String COLUMN_VIEWS = "views";
	public static final String COLUMN_CLICKS = "clicks";
	public static final String COLUMN_IS_SYNCED = "is_synced";
	/**
	 * Integer with default 0, so a row inserted without a source keeps 0 rather than null.
	 */
	public static final String COLUMN_SOURCE_ID = "source_id";
	public static final String COLUMN_HASH = "hash";
	public static final String COLUMN_REMOTE_VIDEO_ID = "remote_id";
	public static final String COLUMN_SOURCE = "source";
	public static final String COLUMN_PUBLISHED_DT = "published_dt";
	public static final String COLUMN_MODIFIED_DT = "modified_dt";
	public static final String COLUMN_NEWS_ID = "_id";


	/**
	 * This order sets the column order in the created table and must match NEWS_TBL_TYPES entry
	 * for entry. COLUMN_NEWS_ID stays out because the generator supplies the key.
	 */
	public static final String[] NEWS_TBL_COLUMNS = {
		COLUMN_TITLE,
		COLUMN_URL,
		COLUMN_SRC_URL,
		COLUMN_SUMMARY,
		COLUMN_CONTENT,
		COLUMN_PIC_PATH,
		COLUMN_PIC_LINK,
		COLUMN_VIDEO_PATH,
		COLUMN_CATEGORY_1,
		COLUMN_CATEGORY_2,
		COLUMN_CATEGORY_3,
		COLUMN_CATEGORY_4,
		COLUMN_CATEGORY_5,
		COLUMN_DELETED,	
		COLUMN_IS_READ,		
		COLUMN_IS_STARED,
		COLUMN_IS_VIDEO,
		COLUMN_VIEWS,
		COLUMN_CLICKS,
		COLUMN_IS_SYNCED,
		COLUMN_SOURCE_ID,
		COLUMN_HASH,
		COLUMN_REMOTE_VIDEO_ID,
		COLUMN_SOURCE,
		COLUMN_PUBLISHED_DT,
		COLUMN_MODIFIED_DT
	};
	/**
	 * The flags and counters from deleted through source_id are not null with default 0, so
	 * inserts may omit them. The date columns published_dt and modified_dt are plain text.
	 */
	public static final String[] NEWS_TBL_TYPES = { 
		"text not null", // title
		"text", // url
		"text", // src_url
		"text", // summary
		"text", // content
		"text", // pic_path
		"text", // pic_link
		"text", // video_path
		"text", // Category 1
		"text", // Category 2
		"text", // Category 3
		"text", // Category 4
		"text", // Category 5
		"integer not null default 0", //deleted
		"integer not null default 0", //is_read
		"integer not null default 0", //is_stared
		"integer not null default 0", //is_video
		"integer not null default 0", //views
		"integer not null default 0", //clicks
		"integer not null default 0", //is_synced
		"integer not null default 0", //source_id
		"text", //hash
		"text", //remote_id
		"text", //source
		"text", //published_dt
		"text" //modified_dt
	};
	
	private static final String DATABASE_CREATE = BaseSQLiteUtil.generateTableCreationQuery(
			TBL_NEWS, COLUMN_NEWS_ID, NEWS_TBL_COLUMNS, NEWS_TBL_TYPES);
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(NewsTable.class.getName(), "Upgrading database from version " + 
				oldVersion + " to " + newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TBL_NEWS);
		onCreate(database);
	}
}
