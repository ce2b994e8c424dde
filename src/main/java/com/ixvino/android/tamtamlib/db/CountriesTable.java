/*
 * Holds the countries table's column names and types, from which a create statement is built once
 * when the class loads. onCreate runs it, and onUpgrade drops the table first, discarding every
 * row.
 */
package com.ixvino.android.tamtamlib.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CountriesTable {

	public static final String TBL_COUNTRIES = "countries";
	
	// Names used in query strings
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_IS_ACTIVE = "is_active";
	public static final String COLUMN_DELETED = "deleted";
	public static final String COLUMN_COUNTRY_ID = "_id";

	// Names used to build rows
	public static final String[] COUNTRIES_TBL_COLUMNS = {
		COLUMN_NAME,
		COLUMN_IS_ACTIVE,
		COLUMN_DELETED
	};
	/**
	 * Must stay index-aligned with COUNTRIES_TBL_COLUMNS: name, is_active, deleted.
	 */
	public static final String[] COUNTRIES_TBL_TYPES = { 
		"text not null", // name
		"integer not null default 0", // is_active
		"integer not null default 0" // deleted
	};
	
	/**
	 * With these arrays the statement reads "create table countries(_id integer primary key
	 * autoincrement, name text not null,is_active integer not null default 0,deleted integer not
	 * null default 0);". The _id column comes from the key argument, not from the column list.
	 */
	private static final String DATABASE_CREATE = BaseSQLiteUtil.generateTableCreationQuery(
			TBL_COUNTRIES, COLUMN_COUNTRY_ID, COUNTRIES_TBL_COLUMNS, COUNTRIES_TBL_TYPES);
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}
	
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(CountriesTable.class.getName(), "Upgrading database from version " + 
				oldVersion + " to " + newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TBL_COUNTRIES);
		onCreate(database);
	}
}
