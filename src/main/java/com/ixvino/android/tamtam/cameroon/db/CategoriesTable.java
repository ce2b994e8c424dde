/*
 * Defines the categories table schema and its create and drop-and-recreate steps, and maps local
 * category IDs to remote ones. The create statement is built once, at class load, from the column
 * and type arrays.
 */
package com.ixvino.android.tamtam.cameroon.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

public class CategoriesTable {
	public static final String TBL_CATEGORIES = "categories";
	public static final String COLUMN_CAT_ID = BaseColumns._ID;
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_SRV_CAT_ID = "srv_cat_id";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_KEYWORDS = "keywords";

	// DB table information
	public static final String[] CAT_TBL_COLUMNS = { COLUMN_NAME, COLUMN_SRV_CAT_ID, COLUMN_DESCRIPTION, COLUMN_KEYWORDS };
	/**
	 * Paired with CAT_TBL_COLUMNS by position, so both arrays must keep the same length and order;
	 * the _ID key column is passed separately.
	 */
	public static final String[] CAT_TBL_TYPES = { "text not null", "integer not null", "text not null", "text not null" };

	// Database creation sql statement
	private static final String DATABASE_CREATE = SQLiteUtil.generateTableCreationQuery(TBL_CATEGORIES, COLUMN_CAT_ID, CAT_TBL_COLUMNS, CAT_TBL_TYPES);

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(CategoriesTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		// Drops rather than migrates, so all category rows are lost; the versions only reach the
		// log.
		database.execSQL("DROP TABLE IF EXISTS " + TBL_CATEGORIES);
		onCreate(database);
	}

	/**
	 * IDs 1 to 6 map to the same number, so 4 returns 4. Anything else, such as 0 or 7, logs a
	 * warning and returns 0.
	 */
	public static int getRemoteCategoryId(int localCategoryId) {
		switch (localCategoryId) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;
		case 5:
			return 5;
		case 6:
			return 6;
		default:
			Log.w(CategoriesTable.class.getName(), "Failed to retrieve removte category ID for local category ID " + localCategoryId);
			return 0;
		}
	}
}
