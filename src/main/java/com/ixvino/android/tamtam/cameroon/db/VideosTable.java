/*
 * Describes the SQLite videos table as column-name constants and a matching list of column types.
 * When the class is first loaded, it builds the CREATE TABLE statement once from those lists and
 * the _id column name. onCreate runs that prebuilt statement. onUpgrade logs, drops the table with
 * all its rows and calls onCreate, so the table comes back empty whatever the two version numbers
 * are.
 */
package com.ixvino.android.tamtam.cameroon.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class VideosTable {
	// Videos table name
	public static final String TBL_VIDEOS = "videos";

	// Videos table relative columns names
	public static final String COLUMN_VIDEO_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_SRC_URL = "src_url";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_PIC_PATH = "pic_path";
	public static final String COLUMN_PIC_LINK = "pic_link";
	public static final String COLUMN_PUBLISHED_DT = "published_dt";
	public static final String COLUMN_REMOTE_VIDEO_ID = "remote_id";
	/**
	 * Unlike remote_id, which is text, this id is stored as integer not null default 0, so a row
	 * inserted without it reads back as 0.
	 */
	public static final String COLUMN_SOURCE_ID = "source_id";
	public static final String COLUMN_SOURCE = "source";
	public static final String COLUMN_VIEWED = "viewed";
	public static final String COLUMN_IS_STARED = "stared";
	/**
	 * Like viewed and stared, this is an integer not null default 0 column, so rows inserted
	 * without these values read back as 0.
	 */
	public static final String COLUMN_DELETED = "deleted";
	public static final String COLUMN_MODIFIED_DT = "modified_dt";
	
	/**
	 * All table columns
	 */
	public static final String[] VIDEOS_TBL_COLUMNS = new String[] {
		COLUMN_TITLE,
		COLUMN_URL,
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

	
	/**
	 * Table types
	 */
	public static final String[] VIDEOS_TBL_TYPES = new String[] { 
		"text not null", "text", "text", "text", "text",  "text", 
		"text", "text", "integer not null default 0", "text", 
		"integer not null default 0", "integer not null default 0",
		"integer not null default 0", "text"
	};

	// Database creation SQL statement
	private static final String DATABASE_CREATE = SQLiteUtil.generateTableCreationQuery(
			TBL_VIDEOS, COLUMN_VIDEO_ID, VIDEOS_TBL_COLUMNS, VIDEOS_TBL_TYPES);
	
	/**
	 * Create the table
	 * 
	 * @param database
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Upgrade table
	 * 
	 * @param database
	 * @param oldVersion
	 * @param newVersion
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(VideosTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// IF EXISTS keeps the drop from failing when the table was never created, so the onCreate
		// call below always starts with no videos table.
		database.execSQL("DROP TABLE IF EXISTS " + TBL_VIDEOS);
		onCreate(database);
	}
}
