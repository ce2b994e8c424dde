package com.ixvino.android.applib.db;

import android.util.Log;

public class SQLiteUtil
{
	/**
	 * Generates an SQL table creation query with an auto-incrementing integer primary key.
	 * @param tableName The name of the table to create.
	 * @param primaryKeyColName The name of the primary key column.
	 * @param columnNames The names of the columns.
	 * @param columnTypes The SQLite data types of the columns, in the same order as the column names.
	 * @return SQL table creation query, or an empty String if the number of names and types differ or no columns
	 * are given.
	 */
	public static String generateTableCreationQuery(String tableName, String primaryKeyColName, String[] columnNames,
													String[] columnTypes)
	{
		String creationQuery = "";

		// Rejects mismatched arrays and an empty column list, since either would produce a
		// malformed statement; callers get an empty String, not an exception.
		if( columnNames.length != columnTypes.length || columnNames.length <= 0 )
		{
			Log.w(SQLiteUtil.class.getName(), "Number of columns does NOT equal number of types");
			return creationQuery;
		}

		creationQuery += "create table " + tableName + "(" + primaryKeyColName + " integer primary key autoincrement, ";

		final int NUM_COLS = columnNames.length;

		for( int i = 0; i < columnNames.length; ++i )
		{
			creationQuery += columnNames[i] + " " + columnTypes[i];

			// Comma only between columns, so two columns give "a text,b integer" with no trailing
			// comma before the closing parenthesis.
			if( i != NUM_COLS - 1 )
			{
				creationQuery += ",";
			}
		}

		creationQuery += ");";

		return creationQuery;
	}
}
