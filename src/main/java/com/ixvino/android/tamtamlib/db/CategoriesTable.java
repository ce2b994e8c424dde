/*
 * Defines the categories table's schema as name and type arrays, turns them into a create
 * statement once through BaseSQLiteUtil, and runs it in onCreate. onUpgrade drops the table and
 * reruns that statement, so every stored category is lost. It also maps local category IDs to
 * remote ones.
 */
package com.ixvino.android.tamtamlib.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CategoriesTable {
	public static final String TBL_CATEGORIES = "categories";
	
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_CAT_ID = "_id";
	public static final String COLUMN_SRV_CAT_ID = "srv_cat_id";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_KEYWORDS = "keywords";
	
	public static final String[] CAT_TBL_COLUMNS = {
		COLUMN_NAME,
		COLUMN_SRV_CAT_ID,
		COLUMN_DESCRIPTION,
		COLUMN_KEYWORDS
	};
	/**
	 * Read by position against CAT_TBL_COLUMNS. If the lengths differ, the generator logs a
	 * warning and returns an empty string instead of a statement.
	 */
	public static final String[] CAT_TBL_TYPES = { 
		"text not null", // name
		"integer not null", // srv_cat_id
		"text not null", // Description
		"text not null" // keywords
	};
	
	private static final String DATABASE_CREATE = BaseSQLiteUtil.generateTableCreationQuery(
			TBL_CATEGORIES, COLUMN_CAT_ID, CAT_TBL_COLUMNS, CAT_TBL_TYPES);
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}
	
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(CategoriesTable.class.getName(), "Upgrading database from version " + 
				oldVersion + " to " + newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TBL_CATEGORIES);
		onCreate(database);
	}
	
	/**
	 * Only IDs 1 to 6 map, each to the same number. Any other ID, for example 7, is logged and
	 * yields 0.
	 */
	public static int getRemoteCategoryId(int localCategoryId) {
		switch(localCategoryId){
			case 1: return 1;
			case 2: return 2;
			case 3: return 3;
			case 4: return 4;
			case 5: return 5;
			case 6: return 6;
			default: Log.w(CategoriesTable.class.getName(), "Failed to retrieve removte " +
					"category ID for local category ID " + localCategoryId);
		}
		return 0;
	}
}
