/*
 * Defines the countries table, a required name plus two integer flag columns. It creates the
 * table, or drops and recreates it, from a statement built once when the class loads.
 */
package com.ixvino.android.tamtam.cameroon.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

public class CountriesTable {
	public static final String TBL_COUNTRIES = "countries";
	/**
	 * The key column is BaseColumns._ID and is handed to the statement builder separately from
	 * COUNTRIES_TBL_COLUMNS.
	 */
	public static final String COLUMN_COUNTRY_ID = BaseColumns._ID;
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_IS_ACTIVE = "is_active";
	public static final String COLUMN_DELETED = "deleted";

	// DB table information
	public static final String[] COUNTRIES_TBL_COLUMNS = { COLUMN_NAME, COLUMN_IS_ACTIVE, COLUMN_DELETED };
	/**
	 * Types pair with COUNTRIES_TBL_COLUMNS by position. The flag columns default to 0 when an insert
	 * omits them.
	 */
	public static final String[] COUNTRIES_TBL_TYPES = { "text not null", "integer not null default 0", "integer not null default 0" };

	// Database creation sql statement
	private static final String DATABASE_CREATE = SQLiteUtil.generateTableCreationQuery(TBL_COUNTRIES, COLUMN_COUNTRY_ID, COUNTRIES_TBL_COLUMNS, COUNTRIES_TBL_TYPES);

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(CountriesTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		// All country rows are lost on upgrade whatever the two versions are; IF EXISTS keeps the
		// drop from failing when the table was never created.
		database.execSQL("DROP TABLE IF EXISTS " + TBL_COUNTRIES);
		onCreate(database);
	}
}
