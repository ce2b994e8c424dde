/*
 * Creates and seeds an SQLite schema of categories, news sources, news, countries and, when
 * enabled, videos and video sources, and later refreshes the source tables from remote CSV files.
 * onCreate builds the tables and fills categories and sources from bundled CSV assets; onUpgrade
 * either rebuilds only the source tables or drops everything and calls onCreate again. Source
 * lines pass through one parser per kind, which applies a cap on how many sources start active. In
 * update mode, rows are matched by rss_url: known rows are updated but keep their is_active value,
 * and new rows are inserted and get a logo download. Per-file active counters and per-update added
 * and updated counters are instance state shared by these methods and the public getters.
 */
package com.ixvino.android.tamtamlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.ixvino.android.AndroidUtils;
import com.ixvino.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public abstract class BaseSQLiteHelper extends SQLiteOpenHelper {

	/**
	 * The two active counters are reset at the start of each source file and enforce
	 * maxNumberOfActiveSourcesAtInit per file. The added and updated counters are reset by
	 * updateNewsSources or updateVideosSources and then read through the getters.
	 */
	private int nrOfActiveNewsSources = 0, nrOfActiveVideosSources = 0,
			nrOfUpdatedNewsSources = 0, nrOfAddedNewsSources = 0,
			nrOfUpdatedVideosSources = 0, nrOfAddedVideosSources = 0;
	private final Context mContext;
	private final String videosSourcesUrl, newsSourcesUrl, newsSourcesBaseUrl,
			videosSourcesBaseUrl;
	private boolean activateSourcesByLanguageAtInit;
	private final boolean dbResetSourcesOnly, dbResetNewsSources,
			dbResetVideosSources;
	private final Uri dbCatsUri, dbNewsSourcesUri, dbVideosSourcesUri;
	private final int maxNumberOfActiveSourcesAtInit;
	/**
	 * userLang is computed once in the constructor and is used only when video sources are
	 * activated by language.
	 */
	private final String userLang, supportedLanguages;

	public BaseSQLiteHelper(Context ctx, String dbName, int dbVersion,
			boolean dbResetSourcesOnly, boolean dbResetNewsSources,
			boolean dbResetVideosSources, Uri dbCatsUri,
			Uri dbNewsSourcesUri, Uri dbVideosSourcesUri,
			String newsSourcesUrl, String newsSourcesBaseUrl,
			String videosSourcesUrl, String videosSourcesBaseUrl,
			int maxNumberOfActiveSourcesAtInit, String supportedLanguages,
			boolean activateSourcesByLanguageAtInit) {

		// A null cursor factory makes SQLiteOpenHelper use its default cursors.
		super(ctx, dbName, null, dbVersion);
		this.mContext = ctx;
		this.dbResetSourcesOnly = dbResetSourcesOnly;
		this.dbResetNewsSources = dbResetNewsSources;
		this.dbResetVideosSources = dbResetVideosSources;
		this.dbCatsUri = dbCatsUri;
		this.dbNewsSourcesUri= dbNewsSourcesUri;
		this.dbVideosSourcesUri = dbVideosSourcesUri;
		this.videosSourcesUrl = videosSourcesUrl;
		this.newsSourcesUrl = newsSourcesUrl;
		this.newsSourcesBaseUrl = newsSourcesBaseUrl;
		this.videosSourcesBaseUrl = videosSourcesBaseUrl;
		this.maxNumberOfActiveSourcesAtInit = maxNumberOfActiveSourcesAtInit;
		this.supportedLanguages = supportedLanguages;
		this.activateSourcesByLanguageAtInit = activateSourcesByLanguageAtInit;

		// determine user device language
		this.userLang = getUserLanguage();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// create NEWS table
		final String CREATE_NEWS_TBL = BaseSQLiteUtil.generateTableCreationQuery(
				"news", "_id", NewsTable.NEWS_TBL_COLUMNS,
				NewsTable.NEWS_TBL_TYPES);

		// create CATEGORIES table
		final String CREATE_CATS_TBL = BaseSQLiteUtil.generateTableCreationQuery(
				"categories", "_id",
				CategoriesTable.CAT_TBL_COLUMNS, CategoriesTable.CAT_TBL_TYPES);

		// The categories table is created first, while resetNewsSources drops and creates
		// news_sources itself, so it works on both a fresh and an existing database.
		db.execSQL(CREATE_CATS_TBL);

		// create NEWS SOURCES table and init with data if fresh install
		this.resetNewsSources(db);
		
		// create NEWS table
		db.execSQL(CREATE_NEWS_TBL);
		
		// create COUNTRIES table
		db.execSQL(BaseSQLiteUtil.generateTableCreationQuery("countries", "_id",
				CountriesTable.COUNTRIES_TBL_COLUMNS, CountriesTable.COUNTRIES_TBL_TYPES));

		// The videos and video_sources tables exist only when this flag is set, and the video part
		// of the sources-only upgrade is guarded by the same flag.
		if (dbResetVideosSources) {
			// create VIDEOS table
			final String CREATE_VIDEOS_TBL = BaseSQLiteUtil.generateTableCreationQuery(
					"videos", "_id",
					VideosTable.VIDEOS_TBL_COLUMNS, VideosTable.VIDEOS_TBL_TYPES);
			db.execSQL(CREATE_VIDEOS_TBL);
	
			// create VIDEOS SOURCES table and init with data if fresh install
			this.resetVideosSources(db);
		}

		// init db from CSV file
		this.initializeDatabase(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.i(BaseSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");

		// In sources-only mode the news, categories and countries tables keep their data, and each
		// source table is rebuilt only if its own flag is set.
		if (dbResetSourcesOnly) {
			
			if (dbResetVideosSources) {
			
				// reset VIDEOS SOURCES table
				resetVideosSources(db);
			
			}
			
			if (dbResetNewsSources) {
			
				// reset NEWS SOURCES table
				resetNewsSources(db);
			
			}
			
		} else {
			
			// drop old tables
			db.execSQL("DROP TABLE IF EXISTS news_sources");
			db.execSQL("DROP TABLE IF EXISTS news");
			db.execSQL("DROP TABLE IF EXISTS countries");
			db.execSQL("DROP TABLE IF EXISTS categories");
			db.execSQL("DROP TABLE IF EXISTS videos");
			db.execSQL("DROP TABLE IF EXISTS video_sources");
			// create new tables
			onCreate(db);
			
		}

	}

	// init database with initial data from the categories CSV file
	private void initializeDatabase(SQLiteDatabase db) {

		processCategoriesFile(db);
		Log.i(this.getClass().getName(),
				"Categories file processed succesfully");

	}

	protected void resetNewsSources(SQLiteDatabase db) {

		// Dropping first lets this serve both onCreate and a sources-only upgrade; the reseed
		// below fills an empty table.
		db.execSQL("DROP TABLE IF EXISTS news_sources");
		final String CREATE_SRC_TBL = BaseSQLiteUtil.generateTableCreationQuery(
				"news_sources", "_id",
				NewsSourcesTable.NEWS_SOURCES_TBL_COLUMNS,
				NewsSourcesTable.NEWS_SOURCES_TBL_TYPES);
		db.execSQL(CREATE_SRC_TBL);

		// read news sources file from assets
		try {
			// If the asset cannot be opened, the error is only logged and news_sources stays empty
			// instead of failing creation.
			InputStream sourcesIS = mContext.getAssets().open(
					"db_sources_init.csv");
			// The called method closes the stream in its finally block, so no close is needed
			// here.
			processNewsSourcesFile(db, sourcesIS);
		} catch (IOException e) {
			Log.e(this.getClass().getName(),
					"Failed to open news sources file", e);
		}

	}

	protected void resetVideosSources(SQLiteDatabase db) {

		// This mirrors resetNewsSources for the video_sources table and the
		// db_videos_sources_init.csv asset.
		db.execSQL("DROP TABLE IF EXISTS video_sources");
		final String CREATE_SRC_TBL = BaseSQLiteUtil.generateTableCreationQuery(
				"video_sources", "_id",
				VideosSourcesTable.VIDEOS_SOURCES_TBL_COLUMNS,
				VideosSourcesTable.VIDEOS_SOURCES_TBL_TYPES);
		db.execSQL(CREATE_SRC_TBL);

		// read videos sources file from assets
		try {
			InputStream sourcesIS = mContext.getAssets().open(
					"db_videos_sources_init.csv");
			processVideosSourcesFile(db, sourcesIS);
		} catch (IOException e) {
			Log.e(this.getClass().getName(),
					"Failed to open videos sources file", e);
		}

	}
	
	private void processNewsSourcesFile(SQLiteDatabase db, InputStream News_SourcesIS) {

		processNewsSourcesFile(db, News_SourcesIS, false); // not update

	}

	/**
	 * Reads UTF-8 lines and hands each one to addLineToNewsSourcesTable, counting lines whose
	 * result is positive. When updateSources is true, a positive result is the number of rows
	 * updated rather than a row id. A non-numeric flag column throws NumberFormatException, which
	 * is not caught here, but the finally block still closes the stream.
	 */
	protected void processNewsSourcesFile(SQLiteDatabase db, InputStream News_SourcesIS,
			boolean updateSources) {

		InputStream is = News_SourcesIS;
		
		int nrOfAddedLines = 0;

		try {
			BufferedReader source_reader = new BufferedReader(
					new InputStreamReader(is, "UTF-8"));
			
			// reset counter for active news sources at startup
			nrOfActiveNewsSources = 0;

			String line = null;

			while ((line = source_reader.readLine()) != null) {

				// append fake ";"
				line += ";";

				long addedRow = addLineToNewsSourcesTable(line, db, updateSources);
				// SQLiteDatabase.insert returns -1 on failure and skipped lines return 0, so
				// neither is counted.
				if (addedRow > 0) {
					Log.i(this.getClass().getName(),
							"Successfully added new source with ID " + addedRow);
					nrOfAddedLines++;
				}

			}

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		Log.i(this.getClass().getName(), "Successfully added " + nrOfAddedLines
				+ " new sources to DB");

	}

	private void processVideosSourcesFile(SQLiteDatabase db, InputStream Videos_SourcesIS) {

		processVideosSourcesFile(db, Videos_SourcesIS, false); // not update

	}

	/**
	 * This is the video twin of processNewsSourcesFile: the same reading, closing and counting,
	 * using addLineToVideosSourcesTable and the video active counter.
	 */
	private void processVideosSourcesFile(SQLiteDatabase db, InputStream Videos_SourcesIS,
			boolean updateSources) {

		InputStream is = Videos_SourcesIS;
		
		int nrOfAddedLines = 0;

		try {
			BufferedReader source_reader = new BufferedReader(
					new InputStreamReader(is, "UTF-8"));
			
			// reset counter for active videos sources at startup
			nrOfActiveVideosSources = 0;

			String line = null;

			while ((line = source_reader.readLine()) != null) {

				// append fake ";"
				line += ";";

				long addedRow = addLineToVideosSourcesTable(line, db, updateSources);
				if (addedRow > 0) {
					Log.i(this.getClass().getName(),
							"Successfully added new source with ID " + addedRow);
					nrOfAddedLines++;
				}

			}

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		Log.i(this.getClass().getName(), "Successfully added " + nrOfAddedLines
				+ " new sources to DB");

	}

	/**
	 * The categories CSV is expected as name;srv_cat_id;description;keywords, with lines starting
	 * with # ignored. The asset stream is opened here and closed in finally even if reading fails.
	 */
	private void processCategoriesFile(SQLiteDatabase db) {

		InputStream is = null;

		int nrOfAddedLines = 0;

		try {

			is = mContext.getAssets().open("db_cats_init.csv");

			BufferedReader category_reader = new BufferedReader(
					new InputStreamReader(is, "UTF-8"));

			String line = null;

			while ((line = category_reader.readLine()) != null) {

				// append fake ";"
				line += ";";

				long addedRow = addLineToCategoriesTable(line, db);
				if (addedRow > 0)
					nrOfAddedLines++;

			}

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		Log.i(this.getClass().getName(), "Successfully added " + nrOfAddedLines
				+ " new categories");

	}

	private long addLineToCategoriesTable(String line, SQLiteDatabase db) {

		// Comment lines return 0, so they are not counted as added.
		if (line.startsWith("#"))
			return 0;
		
		Log.i(BaseSQLiteHelper.class.getName(), "Processing line: " + line);
		String[] fields = line.split(";");

		int nrOfFields = fields.length;
		
		// For example, "World;12;Global news;war,peace" plus ";" gives four fields: name World,
		// server id 12, a description and the keywords. A line with only a name has one field and
		// is skipped.
		if (nrOfFields < 2) {
			Log.i(BaseSQLiteHelper.class.getName(), "Skipped incomplete line");
			return 0;
		}
		
		String srv_cat_id = fields[1];
		String name = fields[0];
		
		String description = "";
		String keywords = "";
		
		if (nrOfFields >= 3) {

			description = fields[2];
			
		}
		
		if (nrOfFields >= 4) {

			// Keywords are stored as one comma-separated string, which getCategoryKeywords splits
			// again.
			keywords = fields[3].trim();
			
		}

		// check for empty name
		if (name.length() == 0)
			return 0;

		// create ContentValues object for insertion into DB
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("srv_cat_id", srv_cat_id);
		values.put("description", description);
		values.put("keywords", keywords);
		long insertedRowId = db.insert("categories",
				null, values);

		return insertedRowId;

	}

	/**
	 * Queries through the ContentResolver at dbCatsUri with a bound name argument and returns the
	 * _id of the first row in name order. It returns 0 when nothing matches or the cursor is null.
	 */
	public long getCategoryId(String categoryName) {

		long categoryId = 0;
		Cursor c = mContext.getContentResolver().query(dbCatsUri,
				new String[] { "_id" },
				"name" + "=?",
				new String[] { categoryName }, "name");
		if (c != null) {
			if (c.moveToFirst()) {
				categoryId = c.getLong(0);
			} else {
				c.close();
				return 0;
			}
			c.close();
		}

		return categoryId;

	}

	public String getCategoryName(long categoryId) {

		String categoryName = "";
		// The numeric id is concatenated into the selection. Because it is a long, no quoting is
		// needed.
		Cursor c = mContext.getContentResolver().query(dbCatsUri,
				new String[] { "name" },
				"_id" + "=" + categoryId, null,
				"name");
		if (c != null) {
			if (c.moveToFirst()) {
				categoryName = c.getString(0);
			} else {
				c.close();
				return "";
			}
			c.close();
		}

		return categoryName;

	}
	
	/**
	 * Returns the category's keywords split on commas, without trimming, so "war, peace" yields
	 * "war" and " peace". A missing row or a null keywords column gives an empty array.
	 */
	public String[] getCategoryKeywords(long categoryId) {

		String[] result = new String[] {};
		Cursor c = mContext.getContentResolver().query(dbCatsUri,
				new String[] { "keywords" },
				"_id" + "=" + categoryId, null,
				"name");
		if (c != null) {
			if (c.moveToFirst()) {
				// keywords should be placed in database as a string separated by comma
				String keywordsRaw = c.getString(0);
				if (keywordsRaw != null) {
					result = keywordsRaw.split("\\,");
				}
			} else {
				c.close();
				return result;
			}
			c.close();
		}

		return result;

	}	

	/**
	 * Looks up a news source's name by _id through dbNewsSourcesUri and returns "" when no row
	 * matches.
	 */
	public String getNewsSourceName(long sourceId) {

		String newsSourceName = "";
		Cursor c = mContext.getContentResolver().query(dbNewsSourcesUri,
				new String[] { "name" },
				"_id" + "=" + sourceId, null, "name");
		if (c != null) {
			if (c.moveToFirst()) {
				newsSourceName = c.getString(0);
			} else {
				c.close();
				return "";
			}
			c.close();
		}

		return newsSourceName;

	}
	
	/**
	 * This is the same as getNewsSourceName, but it resolves against dbVideosSourcesUri.
	 */
	public String getVideosSourceName(long sourceId) {

		String videosSourceName = "";
		Cursor c = mContext.getContentResolver().query(dbVideosSourcesUri,
				new String[] { "name" },
				"_id" + "=" + sourceId, null, "name");
		if (c != null) {
			if (c.moveToFirst()) {
				videosSourceName = c.getString(0);
			} else {
				c.close();
				return "";
			}
			c.close();
		}

		return videosSourceName;

	}	

	/**
	 * Resets the video added and updated counters, downloads the remote CSV and merges it in
	 * update mode on the writable database. If the download throws IOException, the error is only
	 * logged and both counters stay 0.
	 */
	public void updateVideosSources() {

		nrOfUpdatedVideosSources = nrOfAddedVideosSources = 0;
		try {
			InputStream sourcesIS = AndroidUtils.fetchUrl(videosSourcesUrl, mContext);
			// getWritableDatabase can itself run onCreate or onUpgrade first, following
			// SQLiteOpenHelper rules.
			processVideosSourcesFile(this.getWritableDatabase(), sourcesIS, true);
		} catch (IOException e) {
			Log.e(this.getClass().getName(),
					"Failed to download remote videos sources file", e);
		}

	}
	
	/**
	 * This works like updateVideosSources for news sources, using newsSourcesUrl and the news
	 * counters.
	 */
	public void updateNewsSources() {

		nrOfUpdatedNewsSources = nrOfAddedNewsSources = 0;
		try {
			InputStream sourcesIS = AndroidUtils.fetchUrl(newsSourcesUrl, mContext);
			processNewsSourcesFile(this.getWritableDatabase(), sourcesIS, true);
		} catch (IOException e) {
			Log.e(this.getClass().getName(),
					"Failed to download remote news sources file", e);
		}

	}		

	private long addLineToNewsSourcesTable(String line, SQLiteDatabase db) {

		return addLineToNewsSourcesTable(line, db, false); // not update

	}

	/**
	 * Columns by index are: 0 name, 1 country, 2 site_url, 3 rss_url, 4 language, 5 is_blog, 6
	 * encoding, 7 cat_id, 8 keywords, 9 is_active and 10 src_is_video. The first five are
	 * required, and blank numeric columns keep their defaults. It returns 0 for skipped lines,
	 * otherwise the insert id or the update row count.
	 */
	private long addLineToNewsSourcesTable(String line, SQLiteDatabase db, boolean updateSources) {

		// skip commented lines in the CSV file
		if (line.startsWith("#"))
			return 0;

		String[] fields = line.split(";");

		int nrOfFields = fields.length;

		if (nrOfFields < 5) {
			Log.w(BaseSQLiteHelper.class.getName(),
					"Skipped incomplete line: " + line);
			return 0;
		}

		String name = AndroidUtils.capitalize(fields[0]);
		String country = AndroidUtils.capitalize(fields[1]);
		String site_url = fields[2];
		String rss_url = fields[3];
		String news_language = AndroidUtils.capitalize(fields[4]);

		// init optional variables
		int is_blog = 0;
		String encoding = "";
		int cat_id = 0;
		int src_is_video = 0;
		int is_active = 1;
		String keywords = "";
		
		// isBlog flag may be omitted
		if (nrOfFields >= 6) {

			// a blank isBlog column keeps the default
			String is_blog_string = fields[5].trim();
			if (!"".equals(is_blog_string)) {
				is_blog = Integer.parseInt(is_blog_string);
			}

		}

		// encoding can be omitted as well
		if (nrOfFields >= 7) {

			encoding = fields[6].trim();

		}

		// category ID can also be omitted
		if (nrOfFields >= 8) {

			String cat_string = fields[7].trim();
			if (!"".equals(cat_string)) {
				cat_id = Integer.parseInt(cat_string);
			}

		}
		
		// news source keywords can also be omitted
		if (nrOfFields >= 9) {

			keywords = fields[8].trim();

		}
		
		// check if max nr of active sources is exceeded
		// if not, set default active flag to 1 for every source
		if (nrOfActiveNewsSources < maxNumberOfActiveSourcesAtInit) {

			// Each line takes one active slot, and an explicit 0 in column 9 gives it back. For
			// example, with a cap of 2 and lines A (blank flag), B (0), C and D: A is active
			// (count 1), B is inactive (count back to 1), C is active (count 2), and D is over the
			// cap and inactive even if its file says 1.
			nrOfActiveNewsSources++;
			is_active = 1;
			
			// if active flag can be found in the file, but is zero, 
			// then decrement the active sources counter
			if (nrOfFields >= 10) {

				String active_src_string = fields[9].trim();
				if (!"".equals(active_src_string)) {
					is_active = Integer.parseInt(active_src_string);
				}
				if (is_active == 0) {
					nrOfActiveNewsSources--;
				}

			}			

		} else {

			// Once the cap is reached, any file value for is_active is ignored.
			is_active = 0;

		}

		// check if source has video
		if (nrOfFields >= 11) {

			String is_video = fields[10].trim();
			if (!"".equals(is_video)) {
				src_is_video = Integer.parseInt(is_video);
			}

		}		
		
		// check for empty name, rss feed url or country
		if (name.length() == 0 || country.length() == 0
				|| rss_url.length() == 0) {
			return 0;
		}

		// create ContentValues object for insertion into DB
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("country", country);
		values.put("site_url", site_url);
		values.put("rss_url", rss_url);
		values.put("language", news_language);
		values.put("country", country);
		values.put("is_blog", is_blog);
		values.put("src_is_video", src_is_video);
		values.put("is_active", is_active);
		values.put("encoding", encoding);
		values.put("keywords", keywords);
		values.put("cat_id", cat_id);

		long insertedRowId = 0;
		
		if (updateSources) {
			
			// check if source already exists
			int sourceId = getNewsSourceId (db, rss_url);
			
			if (sourceId != -1) {

				Log.i(this.getClass().getName(), "Updating existing news source: " + name);
				// existing source, don't update is_active flag
				values.remove("is_active");
				// update existing source
				insertedRowId = db.update("news_sources", values, "_id" + "=" + sourceId, null);
				this.nrOfUpdatedNewsSources++;
				
			} else {

				// insert new source into DB
				insertedRowId = db.insert("news_sources",
						null, values);

				// download new source image
				String logoFileName = Utils.name2path(name) + ".png";
				String logoFileUrl = this.newsSourcesBaseUrl + logoFileName;
				String logoFileDestinationPath = mContext.getCacheDir().getAbsolutePath() + "/" + logoFileName;
				AndroidUtils.downloadFileToSdCard(mContext,
						logoFileUrl, logoFileDestinationPath);
				this.nrOfAddedNewsSources++;

			}

		} else {
		
			// insert new source into DB
			insertedRowId = db.insert("news_sources",
					null, values);
		
		}

		return insertedRowId;

	}

	private long addLineToVideosSourcesTable(String line, SQLiteDatabase db) {

		return addLineToVideosSourcesTable(line, db, false); // not update

	}

	/**
	 * Video lines use the same column layout as news lines up to index 9. There is no src_is_video
	 * column, so any column at index 10 is ignored, and is_active starts at 0.
	 */
	private long addLineToVideosSourcesTable(String line, SQLiteDatabase db, boolean updateSources) {

		// skip commented lines in the CSV file
		if (line.startsWith("#"))
			return 0;

		String[] fields = line.split(";");

		int nrOfFields = fields.length;

		if (nrOfFields < 5) {
			Log.w(BaseSQLiteHelper.class.getName(),
					"Skipped incomplete line: " + line);
			return 0;
		}

		String name = AndroidUtils.capitalize(fields[0]);
		String country = AndroidUtils.capitalize(fields[1]);
		String site_url = fields[2];
		String rss_url = fields[3];
		String videos_language = AndroidUtils.capitalize(fields[4]);

		// init optional variables
		int is_blog = 0;
		String encoding = "";
		int cat_id = 0;
		int is_active = 0;
		String keywords = "";
		
		// isBlog flag may be omitted
		if (nrOfFields >= 6) {

			String is_blog_string = fields[5].trim();
			if (!"".equals(is_blog_string)) {
				is_blog = Integer.parseInt(is_blog_string);
			}

		}

		// encoding can be omitted as well
		if (nrOfFields >= 7) {

			encoding = fields[6].trim();

		}

		// category ID can also be omitted
		if (nrOfFields >= 8) {

			String cat_string = fields[7].trim();
			if (!"".equals(cat_string)) {
				cat_id = Integer.parseInt(cat_string);
			}

		}
		
		// video source keywords can also be omitted
		if (nrOfFields >= 9) {

			keywords = fields[8].trim();

		}
		
		// check if max nr of active sources is exceeded
		// if not, set default active flag to 1 if the source's language is the user's one
		// or only if activateSourcesByLanguageAtInit is set to false (which effectively activates all sources)
		// if not, set active flag to 0
		if (nrOfActiveVideosSources < maxNumberOfActiveSourcesAtInit) {

			nrOfActiveVideosSources++;

			boolean byLangDeactivated = false;

			// When activation by language is on, a source whose language list does not include
			// userLang gives its slot back and starts inactive. When it is off, every source under
			// the cap starts active.
			if (activateSourcesByLanguageAtInit
					&& !isUserLanguageFeatured(this.userLang, videos_language)) {
				nrOfActiveVideosSources--;
				is_active = 0;
				byLangDeactivated = true;
			} else {
				is_active = 1;
			}
			
			// if active flag can be found in the file, but is zero, 
			// then decrement the active sources counter
			if (nrOfFields >= 10) {

				String active_src_string = fields[9].trim();
				if (!"".equals(active_src_string)) {
					is_active = Integer.parseInt(active_src_string);
				}
				// byLangDeactivated prevents a second decrement when a file value of 0 follows a
				// language rejection. A file value of 1 still activates such a source, without
				// taking a slot.
				if (is_active == 0 && !byLangDeactivated) {
					nrOfActiveVideosSources--;
				}

			}			
			
		} else {

			is_active = 0;

		}

		// check for empty name, rss feed url or country
		if (name.length() == 0 || country.length() == 0
				|| rss_url.length() == 0) {
			return 0;
		}

		// create ContentValues object for insertion into DB
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("country", country);
		values.put("site_url", site_url);
		values.put("rss_url", rss_url);
		values.put("language", videos_language);
		values.put("country", country);
		values.put("is_blog", is_blog);
		values.put("is_active", is_active);
		values.put("encoding", encoding);
		values.put("keywords", keywords);
		values.put("cat_id", cat_id);

		long insertedRowId = 0;
		
		if (updateSources) {
			
			// check if source already exists
			int sourceId = getVideoSourceId(db, rss_url);

			// As with news sources, an existing row keeps its is_active value, and a new row
			// triggers a logo download from videosSourcesBaseUrl into the cache directory.
			if (sourceId != -1) { 
			
				Log.i(this.getClass().getName(), "Updating existing videos source: " + name);
				// existing source, don't update is_active flag
				values.remove("is_active");
				// update DB row
				insertedRowId = db.update("video_sources", values, "_id" + "=" + sourceId, null);
				this.nrOfUpdatedVideosSources++;
			
			} else {
			
				Log.i(this.getClass().getName(), "Adding videos source: " + name);
				// insert new source into DB
				insertedRowId = db.insert("video_sources",
						null, values);

				// download new source image
				String logoFileName = Utils.name2path(name) + ".png";
				String logoFileUrl = this.videosSourcesBaseUrl + logoFileName;
				String logoFileDestinationPath = mContext.getCacheDir().getAbsolutePath() + "/" + logoFileName;
				AndroidUtils.downloadFileToSdCard(mContext,
						logoFileUrl, logoFileDestinationPath);
				this.nrOfAddedVideosSources++;

			}

		} else {

			// insert new source into DB
			insertedRowId = db.insert("video_sources",
					null, values);

		}
		
		return insertedRowId;

	}

	// a source language string may list several languages separated by "/"
	private boolean isUserLanguageFeatured(String lang, String language_string) {

		// The comparison is a lowercase prefix match, so lang "en" matches "English". For
		// "English/French" with lang "fr", this first check fails, then the split parts are
		// checked and "french" starts with "fr", so the result is true.
		boolean langMatch = language_string.toLowerCase().startsWith(lang);
		
		if (!langMatch && language_string.contains("/")) {
			
			String[] sourceLangs = language_string.split("\\/");
			for (String sourceLang : sourceLangs) {
				if (sourceLang.toLowerCase().trim().startsWith(lang)) return true;
			}
			
		}
		
		return langMatch;

	}

	// get user default language and check if supported, otherwise
	// return the first supported one
	private String getUserLanguage() {

		String appLang = Locale.getDefault().getLanguage();
		String thisLang = "";

		// For example, supportedLanguages "en,fr,de" gives "fr" on a device whose language is fr,
		// and the first entry "en" on a device set to it. The match is exact and case-sensitive
		// after trimming.
		String[] supportedLangs = this.supportedLanguages.split("\\,");
		if (supportedLangs.length > 0) {

			thisLang = supportedLangs[0].trim();

			for (int i = 0; i < supportedLangs.length; i++) {
				String supportedLang = supportedLangs[i].trim();
				if (appLang.equals(supportedLang)) {
					thisLang = supportedLang;
					break;
				}
			}

		}

		return thisLang;

	}
	
	/**
	 * Queries the given database directly rather than through the ContentResolver, and returns the
	 * _id of the first row with this rss_url, or -1 when none exists.
	 */
	private int getNewsSourceId(SQLiteDatabase db, String rssUrl) {
		
		int result = -1;
		
		Cursor c = db.query("news_sources",
				new String[] { "_id" }, "rss_url" + " = ?",
				new String[] { rssUrl }, null, null, null);
		
		if (c != null) {
			if (c.getCount() > 0 && c.moveToFirst()) {
				int idIndex = c.getColumnIndexOrThrow("_id");
				result = c.getInt(idIndex);
			}
			c.close();
		}
		
		return result;
		
	}	
	
	/**
	 * This is the video_sources counterpart of getNewsSourceId, with the same -1 result when no
	 * row is found.
	 */
	private int getVideoSourceId(SQLiteDatabase db, String rssUrl) {
		
		int result = -1;
		
		Cursor c = db.query("video_sources",
				new String[] { "_id" }, "rss_url" + " = ?",
				new String[] { rssUrl }, null, null, null);
		
		if (c != null) {
			if (c.getCount() > 0 && c.moveToFirst()) {
				int idIndex = c.getColumnIndexOrThrow("_id");
				result = c.getInt(idIndex);
			}
			c.close();
		}
		
		return result;
		
	}	
	
	/**
	 * These values come from the most recent updateNewsSources or updateVideosSources call, and
	 * they are 0 before any update has run.
	 */
	public int getNrOfUpdatedNewsSources() {
		return nrOfUpdatedNewsSources;
	}

	public int getNrOfAddedNewsSources() {
		return nrOfAddedNewsSources;
	}

	public int getNrOfUpdatedVideosSources() {
		return nrOfUpdatedVideosSources;
	}

	public int getNrOfAddedVideosSources() {
		return nrOfAddedVideosSources;
	}	
	
}
