/*
 * Supplies the shared database helper with this edition's fixed settings; all behaviour lives in
 * the base class, and this subclass only fixes the constructor arguments.
 */
package com.ixvino.android.tamtam.cameroon.db;

import android.content.Context;

import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtamlib.db.BaseSQLiteHelper;

/**
 * Configures the app database for this edition.
 */
public class SQLiteHelper extends BaseSQLiteHelper {

	/**
	 * Needs only a Context; the database file name, the numeric and flag settings, the content
	 * URIs and the remote source-list addresses are all constants here.
	 */
	public SQLiteHelper(Context context) {
		super(context, 
				"TamTamCameroon.db", 
				32,
				false,
				true,
				true,
				TamTamContentProvider.CONTENT_URI_CATS,
				TamTamContentProvider.CONTENT_URI_NEWS_SOURCES,
				TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES,
				"https://www.app-vendor.example/tamtam/cameroon/news_sources.txt",
				"https://www.app-vendor.example/tamtam/cameroon/",
				"https://www.app-vendor.example/tamtam/cameroon/videos_sources.txt",
				"https://www.app-vendor.example/tamtam/cameroon/",
				20,
				"en, fr",
				false
				);
	}

}
