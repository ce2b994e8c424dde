/*
 * Defines the videos table: 14 column names and types, paired by index, produce one create
 * statement when the class loads, with _id prepended as the autoincrement key. onCreate runs it,
 * and onUpgrade drops the table before rerunning it. Every video row, including its viewed,
 * starred and deleted marks, is therefore lost on upgrade.
 */
package com.ixvino.android.tamtamlib.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class VideosTable {
	public static final String TBL_VIDEOS = "videos";
	
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_SRC_URL = "src_url";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_PIC_PATH = "pic_path";
	public static final String COLUMN_PIC_LINK = "pic_link";	
	public static final String COLUMN_DELETED = "deleted"; // Has been marked as deleted
	/**
	 * Stored as "stared", unlike NewsTable's "is_stared", so the two tables cannot share a column
	 * name in queries.
	 */
	public static final String COLUMN_IS_STARED = "stared"; // Starred / favorite
	public static final String COLUMN_VIEWED = "viewed";
	public static final String COLUMN_SOURCE_ID = "source_id";
	public static final String COLUMN_REMOTE_VIDEO_ID = "remote_id";
	public static final String COLUMN_SOURCE = "source";
	public static final String COLUMN_PUBLISHED_DT = "published_dt";
	public static final String COLUMN_MODIFIED_DT = "modified_dt";
	public static final String COLUMN_VIDEO_ID = "_id";
	
	/**
	 * This order, not the declaration order above, is the column order in the table, and
	 * VIDEOS_TBL_TYPES follows it. For example, published_dt is seventh in both arrays and gets
	 * "text".
	 */
	public static final String[] VIDEOS_TBL_COLUMNS = { 		
		COLUMN_TITLE, 
		COLUMN_URL ,
		COLUMN_SRC_URL,
		COLUMN_DESCRIPTION,
		COLUMN_PIC_PATH,
		COLUMN_PIC_LINK,
		COLUMN_PUBLISHED_DT,
		COLUMN_REMOTE_VIDEO_ID,
		COLUMN_SOURCE_ID,
		COLUMN_SOURCE,
		COLUMN_VIEWED,
		COLUMN_IS_STARED,
		COLUMN_DELETED,
		COLUMN_MODIFIED_DT
	};
	public static final String[] VIDEOS_TBL_TYPES = { 
		"text not null", // title
		"text", // url
		"text", // src_url
		"text", //description
		"text", // Picture path
		"text", // Picture link
		"text", //published_dt
		"text", //remote_id
		"integer not null default 0", //source_id
		"text", //source
		"integer not null default 0", //viewed
		"integer not null default 0", //stared
		"integer not null default 0", //deleted
		"text" //modified_dt
	};
	
	private static final String DATABASE_CREATE = BaseSQLiteUtil.generateTableCreationQuery(
			VideosTable.TBL_VIDEOS, COLUMN_VIDEO_ID, VIDEOS_TBL_COLUMNS, VIDEOS_TBL_TYPES);
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}
	
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(VideosTable.class.getName(), "Upgrading database from version " + 
				oldVersion + " to " + newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TBL_VIDEOS);
		onCreate(database);
	}
}
