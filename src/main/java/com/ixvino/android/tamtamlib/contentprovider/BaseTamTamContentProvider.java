/*
 * Exposes a SQLite database of categories, countries, news items, news sources, videos and video
 * sources through the ContentProvider query, insert, update and delete calls. A static UriMatcher
 * is filled by the constructor with a directory path and a numeric id path for each table under
 * the given authority. It turns each incoming Uri into a code, and each operation switches on that
 * code to pick the table and, for id paths, an extra _id condition. Queries first check the
 * projection against per-table column lists, then prefix _id for the news and video joins before
 * running through SQLiteQueryBuilder. The database helper must be assigned before any call, and
 * each write that completes notifies observers of the Uri it was given, the same Uri that query
 * cursors watch.
 */
package com.ixvino.android.tamtamlib.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixvino.android.tamtamlib.db.BaseSQLiteHelper;

import java.util.Arrays;
import java.util.HashSet;

/* ----------------------------------------------------------------------------------------------------------------
**
** BaseTamTamContentProvider
**	base for a basic android content provider.
**
*/

public abstract class  BaseTamTamContentProvider extends ContentProvider
{

	// used for the UriMatcher
	private static final int CATEGORIES = 10;
	/**
	 * Each table has a directory code and an id code; the values only need to differ from each
	 * other and from UriMatcher.NO_MATCH, which is -1.
	 */
	private static final int CAT_ID = 20;
	private static final int NEWS = 50;
	private static final int NEWS_ID = 60;
	private static final int NEWS_SOURCES = 90;
	private static final int NEWS_SOURCE_ID = 95;
	private static final int COUNTRIES = 98;
	private static final int COUNTRY_ID = 99;
	private static final int VIDEOS = 100;
	private static final int VIDEO_ID = 109;
	private static final int VIDEOS_SOURCES = 110;
	private static final int VIDEOS_SOURCE_ID = 119;


	/**
	 * Path segments registered in the matcher and reused by insert to build the returned path;
	 * they equal the table names except videos_sources, whose table is video_sources.
	 */
	private static final String BASE_PATH_CATS = "categories";
	private static final String BASE_PATH_NEWS = "news";
	private static final String BASE_PATH_NEWS_SOURCES = "news_sources";
	private static final String BASE_PATH_COUNTRIES = "countries";
	private static final String BASE_PATH_VIDEOS = "videos";
	private static final String BASE_PATH_VIDEOS_SOURCES = "videos_sources";


	private static final String DEFAULT_AUTHORITY = "com.ixvino.android.tamtamlib.contentprovider";

	private String authority;
	
	public static final String CURSOR_DIR_BASE_TYPE = "com.ixvino.android.tamtam.dir";
	/**
	 * The prefix here is ContentResolver.CURSOR_DIR_BASE_TYPE, not this class's own
	 * CURSOR_DIR_BASE_TYPE, so CONTENT_TYPE_NEWS is vnd.android.cursor.dir/news.
	 */
	public static final String CONTENT_TYPE_CATS = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + BASE_PATH_CATS;
	public static final String CONTENT_TYPE_NEWS = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + BASE_PATH_NEWS;
	public static final String CONTENT_TYPE_COUNTRIES = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + BASE_PATH_COUNTRIES;
	public static final String CONTENT_ITEM_TYPE_COUNTRIES_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + "country";
	public static final String CONTENT_TYPE_NEWS_SOURCES = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + BASE_PATH_NEWS_SOURCES;
	public static final String CONTENT_TYPE_VIDEOS = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + BASE_PATH_VIDEOS;
	public static final String CONTENT_TYPE_VIDEOS_SOURCES = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + BASE_PATH_VIDEOS_SOURCES;

	
	/**
	 * Item types use singular names rather than the path segments, e.g. CONTENT_ITEM_TYPE_CAT is
	 * vnd.android.cursor.item/category.
	 */
	public static final String CONTENT_ITEM_TYPE_CAT = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + "category";
	public static final String CONTENT_ITEM_TYPE_VIDEO = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + "video";
	public static final String CONTENT_ITEM_TYPE_NEWS_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + "news_item";
	public static final String CONTENT_ITEM_TYPE_NEWS_SOURCES_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + "news_source_item";
	public static final String CONTENT_ITEM_TYPE_VIDEOS_SOURCES_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + "videos_source_item";

	// uriMatcher
	private static final UriMatcher sURIMatcher = new UriMatcher( UriMatcher.NO_MATCH );

	// database, opened by the subclass in its onCreate
	protected BaseSQLiteHelper database;
	protected Context context;
	protected String dbName;
	protected int dBVersion;
	protected boolean dbResetSourcesOnly;
	protected boolean dbResetNewsSources;
	protected boolean dbResetVideosSources;
	protected String dbInitFileSeparator;
	protected String dbCatsInitFile;
	protected String dbNewsSourcesInitFile;
	protected String dbVideosSourcesInitFile;
	protected Uri dbCatsUri;
	protected Uri dbNewsSourcesUri;
	protected Uri dbVideosSourcesUri;
	protected String videosSourcesUrl;
	protected String newsSourcesUrl;
	protected String newsSourcesBaseUrl;
	protected String videosSourcesBaseUrl;
	protected int maxNumberOfActiveSourcesAtInit;
	protected String supportedLanguages;



	/**
	 * Copies the configuration into fields and registers twelve patterns under the given
	 * authority; because sURIMatcher is static, every instance adds its patterns to the same
	 * shared matcher, and no Uri matches until one instance has been constructed.
	 */
	public BaseTamTamContentProvider(
		String authority,		// content provider authority
		Context context,		// context
		String dbName,			// db file name
		int dbVersion,			// db version
		boolean dbResetSourcesOnly, // delete only sources on version change
		boolean dbResetNewsSources, // delete news sources on version change
		boolean dbResetVideosSources, // delete videos sources on version change

		String dbNewsSourcesInitFile,		// news source init assets_file_name
		String dbVideosSourcesInitFile,		// videos source init assets_file_name
		String dbInitFileSeparator,		// separator in the init file
		String dbCatsInitFile,				// categories init assets_file_name
		Uri cats_uri,						// cats base uri
		Uri news_source_uri,				// news source base uri
		Uri videos_source_uri,				// videos source base uri
		String videoSourcesUrl,				// video updater server site
		String newsSourcesUrl,				// news updater server site
		String newsSourcesBaseUrl,			// news sources updater server site
		String videosSourcesBaseUrl,		// not stored
		int maxNumberOfActiveSources,		// number of sources to select on first launch
		String supportedLanguages)			// list of languages to includes in initial sources

	{
		// This stored context is separate from the Context the framework supplies through
		// getContext(), which is the one the methods below use for notifications.
		this.context = context;
		this.dbName = dbName;
		this.dBVersion = dbVersion;
		this.dbResetSourcesOnly = dbResetSourcesOnly;
		this.dbResetNewsSources = dbResetNewsSources;
		this.dbResetVideosSources = dbResetVideosSources;
		this.dbNewsSourcesInitFile = dbNewsSourcesInitFile;
		this.dbVideosSourcesInitFile = dbVideosSourcesInitFile;
		this.dbInitFileSeparator = dbInitFileSeparator;
		this.dbCatsInitFile = dbCatsInitFile;
		this.dbCatsUri = cats_uri;
		this.dbNewsSourcesUri = news_source_uri;
		this.dbVideosSourcesUri = videos_source_uri;
		this.videosSourcesUrl = videoSourcesUrl;
		this.newsSourcesUrl = newsSourcesUrl;
		this.newsSourcesBaseUrl = newsSourcesBaseUrl;
		this.maxNumberOfActiveSourcesAtInit = maxNumberOfActiveSources;
		this.supportedLanguages = supportedLanguages;
		this.authority = authority;

		sURIMatcher.addURI( this.authority, BASE_PATH_CATS, CATEGORIES);
		// The # wildcard matches digits only, so categories/12 maps to CAT_ID while categories/abc
		// matches nothing and later ends in Unknown URI; this is also why the last path segment
		// can be pasted into _id conditions as a number.
		sURIMatcher.addURI( this.authority, BASE_PATH_CATS + "/#", CAT_ID);
		sURIMatcher.addURI( this.authority, BASE_PATH_NEWS, NEWS);
		sURIMatcher.addURI( this.authority, BASE_PATH_NEWS + "/#", NEWS_ID);
		sURIMatcher.addURI( this.authority, BASE_PATH_NEWS_SOURCES, NEWS_SOURCES);
		sURIMatcher.addURI( this.authority, BASE_PATH_NEWS_SOURCES + "/#", NEWS_SOURCE_ID);
		sURIMatcher.addURI( this.authority, BASE_PATH_COUNTRIES, COUNTRIES);
		sURIMatcher.addURI( this.authority, BASE_PATH_COUNTRIES + "/#", COUNTRY_ID);
		sURIMatcher.addURI( this.authority, BASE_PATH_VIDEOS, VIDEOS);
		sURIMatcher.addURI( this.authority, BASE_PATH_VIDEOS + "/#", VIDEO_ID);
		sURIMatcher.addURI( this.authority, BASE_PATH_VIDEOS_SOURCES, VIDEOS_SOURCES);
		sURIMatcher.addURI( this.authority, BASE_PATH_VIDEOS_SOURCES + "/#", VIDEOS_SOURCE_ID);

	}
		
	

	
	// querying data: the query method must return a cursor object.

	@Override
	public Cursor query( Uri uri, String[] projection, String selectionOrSql, String[] selectionargs, String sortOrder )
	{	
		// here we delegate the real work to a SQLiteQueryBuilder object that does all the data querying.
		// this way we simply set the table name and the Uri path before running the query.
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// check if the caller has requested a column which does not exists
		checkColumns( uri, projection );

		// let's distinguish between different types of queries to check user input and assemble correct query instructions.
		int uriType = sURIMatcher.match( uri );
		// The switch only sets tables and, for id paths, an extra condition; the caller's
		// selection, arguments and sort order go to the builder unchanged, and the builder
		// combines appended conditions with the selection using AND.
		switch( uriType ){ // sURIMatcher

			// simple query - > just set the selection table
			case CATEGORIES:
				queryBuilder.setTables( "categories" );
				break;
				
			// single item - > filter out the category you want
			case CAT_ID:
				queryBuilder.setTables( "categories" );
				// adding the ID to the original query
				queryBuilder.appendWhere( ("_id=" + uri.getLastPathSegment()) );
				break;

			case COUNTRIES:
				queryBuilder.setTables( "countries" );
				break;

			case COUNTRY_ID:
				queryBuilder.setTables( "countries" );
				// adding the ID to the original query
				queryBuilder.appendWhere( ("_id=" + uri.getLastPathSegment()) );
				break;

			case NEWS_SOURCES:
				queryBuilder.setTables( "news_sources" );
				break;

			case NEWS_SOURCE_ID:
				queryBuilder.setTables( "news_sources" );
				// adding the ID to the original query
				queryBuilder.appendWhere( ("_id=" + uri.getLastPathSegment()) );
				break;

			case NEWS:
				// The projection is refined so that a requested _id becomes news._id; without the
				// prefix SQLite rejects _id as ambiguous because news_sources, joined below, has
				// its own _id.
				projection = refineProjection( projection, "news" );
				// we make sure to always have the source name in the record
				String newsQuery = "news LEFT JOIN news_sources ON (source_id = news_sources._id) ";
				// categories is joined only when the selection text contains cat_id, e.g.
				// news_sources.cat_id=? adds the join while is_read=0 does not; a null selection
				// skips the test and the join.
				if( selectionOrSql != null && selectionOrSql.contains( "cat_id" )){
					newsQuery += " LEFT JOIN categories ON (cat_id = categories._id) ";
				}
				queryBuilder.setTables( newsQuery );
				break;

			case NEWS_ID:
				// Same join as NEWS but never with categories; the id condition names news._id for
				// the same reason the projection is prefixed.
				queryBuilder.setTables( "news LEFT JOIN news_sources ON (source_id = news_sources._id) " );
				projection = refineProjection( projection, "news" );
				// filter by the news item id
				queryBuilder.appendWhere( ( "news._id=" + uri.getLastPathSegment() ));
				break;

			case VIDEOS:
				// Video rows are joined with video_sources for source columns, and _id in the
				// projection is prefixed with videos.
				queryBuilder.setTables( "videos LEFT JOIN video_sources ON (source_id = video_sources._id) " );
				projection = refineProjection( projection, "videos" );
				break;

			case VIDEO_ID:
				queryBuilder.setTables( "videos LEFT JOIN video_sources ON (source_id = video_sources._id) " );
				projection = refineProjection( projection, "videos" );
				queryBuilder.appendWhere( ( "videos._id=" + uri.getLastPathSegment() ));
				break;

			// Video source Uris use the path videos_sources but the table video_sources.
			case VIDEOS_SOURCES:
				queryBuilder.setTables( "video_sources" );
				break;

			case VIDEOS_SOURCE_ID:
				queryBuilder.setTables( "video_sources" );
				queryBuilder.appendWhere( ("_id=" + uri.getLastPathSegment()) );
				break;


			// just in case :-)
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// The helper must already be assigned; a writable handle is opened even though this method
		// only reads.
		SQLiteDatabase db = database.getWritableDatabase();
		// The two nulls are groupBy and having; no grouping is applied.
		Cursor cursor = queryBuilder.query( db, projection, selectionOrSql, selectionargs, null, null, sortOrder );

		// make sure that potential listeners are getting notified.
		cursor.setNotificationUri( getContext().getContentResolver(), uri );

		// Logs under the runtime class name, so a subclass instance logs under its own name.
		Log.i( this.getClass().getName(), "Successfully ran SQL Query. Number of rows: " + cursor.getCount() );

		return cursor;
	}


	// adding data: return the Uri pointing to the newly inserted item
	@Override
	public Uri insert( Uri uri, ContentValues cv )
	{
		// Only directory Uris are accepted; an id Uri such as news/5 falls to default and throws,
		// since the row id comes from the insert itself.
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		long id = 0;
		String baseUrl = "";
		switch ( uriType ){

			case CATEGORIES:
				// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value
				// goes unchanged into the returned path.
				id = sqlDB.insert( "categories", null, cv );
				baseUrl = BASE_PATH_CATS;
				break;

			case NEWS_SOURCES:
				baseUrl = BASE_PATH_NEWS_SOURCES;
				id = sqlDB.insert( "news_sources", null, cv );
				break;

			case COUNTRIES:
				baseUrl = BASE_PATH_COUNTRIES;
				id = sqlDB.insert( "countries", null, cv );
				break;

			case NEWS:
				baseUrl = BASE_PATH_NEWS;
				id = sqlDB.insert( "news", null, cv );
				break;

			case VIDEOS:
				baseUrl = BASE_PATH_VIDEOS;
				id = sqlDB.insert( "videos", null, cv );
				break;

			// Inserts on videos_sources go to the video_sources table, but the returned path keeps
			// the videos_sources segment.
			case VIDEOS_SOURCES:
				baseUrl = BASE_PATH_VIDEOS_SOURCES;
				id = sqlDB.insert( "video_sources", null, cv );
				break;

			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// Observers are notified on the Uri the caller passed, even when insert returned -1.
		getContext().getContentResolver().notifyChange( uri, null );
		// The result is the base path and id, e.g. a new video source row 8 gives
		// videos_sources/8.
		return Uri.parse( baseUrl + "/" + id );
	}


	// removing data: return the number of deleted rows
	@Override
	public int delete( Uri uri, String selectionOrSql, String[] selectionArgs )
	{
		// Directory Uris pass the caller's selection straight through; id Uris restrict the delete
		// to that row and, if a selection was also given, join it with and.
		int uriType = sURIMatcher.match( uri );
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsDeleted = 0;
		String id;

		switch ( uriType ){
			case CATEGORIES:
				// SQLiteDatabase.delete with a null selection removes every row of the table and
				// returns how many were removed.
				rowsDeleted = sqlDB.delete( "categories", selectionOrSql, selectionArgs);
				break;

			case CAT_ID:
				id = uri.getLastPathSegment();
				// With an empty selection the arguments are dropped, since no placeholders remain:
				// categories/3 deletes with _id=3, while selection name=? gives _id=3 and name=?
				// with the caller's arguments.
				if (TextUtils.isEmpty(selectionOrSql)) {
					rowsDeleted = sqlDB.delete( "categories", "_id=" + id, null);
				} else {
					rowsDeleted = sqlDB.delete( "categories", "_id=" + id + " and " + selectionOrSql, selectionArgs);
				}
				break;

			case NEWS_SOURCES:
				rowsDeleted = sqlDB.delete( "news_sources", selectionOrSql, selectionArgs);
				break;

			case NEWS_SOURCE_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selectionOrSql)) {
					rowsDeleted = sqlDB.delete( "news_sources", "_id=" + id, null);
				} else {
					rowsDeleted = sqlDB.delete( "news_sources", "_id=" + id + " and " + selectionOrSql, selectionArgs);
				}
				break;

			case COUNTRIES:
				rowsDeleted = sqlDB.delete( "countries", selectionOrSql, selectionArgs);
				break;

			case COUNTRY_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selectionOrSql)) {
					rowsDeleted = sqlDB.delete( "countries", "_id=" + id, null);
				} else {
					rowsDeleted = sqlDB.delete( "countries", "_id=" + id + " and " + selectionOrSql, selectionArgs);
				}
				break;

			case NEWS:
				rowsDeleted = sqlDB.delete( "news", selectionOrSql, selectionArgs);
				break;

			case NEWS_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selectionOrSql)) {
					rowsDeleted = sqlDB.delete( "news", "_id=" + id, null);
				} else {
					rowsDeleted = sqlDB.delete( "news", "_id=" + id + " and " + selectionOrSql, selectionArgs);
				}
				break;

			case VIDEOS:
				rowsDeleted = sqlDB.delete( "videos", selectionOrSql, selectionArgs);
				break;

			case VIDEO_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selectionOrSql)) {
					rowsDeleted = sqlDB.delete( "videos", "_id=" + id, null);
				} else {
					rowsDeleted = sqlDB.delete( "videos", "_id=" + id + " and " + selectionOrSql, selectionArgs);
				}
				break;

			case VIDEOS_SOURCE_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selectionOrSql)) {
					rowsDeleted = sqlDB.delete( "video_sources", "_id=" + id, null);
				} else {
					rowsDeleted = sqlDB.delete( "video_sources", "_id=" + id + " and " + selectionOrSql, selectionArgs);
				}
				break;


			default: throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// Notification happens even when rowsDeleted is zero.
		getContext().getContentResolver().notifyChange( uri, null );
		return rowsDeleted;
	}


	// updating data
	@Override
	public int update( Uri uri, ContentValues values, String selectionOrSql, String[] selectionArgs )
	{
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase db = database.getWritableDatabase();
		// rowsUpdated needs no initial value because every case assigns it and default throws.
		int rowsUpdated;
		String id;

		switch ( uriType ){
			case NEWS_SOURCES:
				// Updates target the plain table, without the joins query uses, so values and
				// selection may only name columns of that table.
				rowsUpdated = db.update( "news_sources", values, selectionOrSql, selectionArgs );
				break;

			case NEWS_SOURCE_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selectionOrSql)) {
					rowsUpdated = db.update( "news_sources", values, "_id=" + id, null);
				} else {
					rowsUpdated = db.update( "news_sources", values, "_id=" + id + " and " + selectionOrSql, selectionArgs);
				}
				break;

			case CATEGORIES:
				rowsUpdated = db.update( "categories", values, selectionOrSql, selectionArgs );
				break;

			case VIDEOS_SOURCES:
				rowsUpdated = db.update( "video_sources", values, selectionOrSql, selectionArgs );
				break;

			case VIDEOS_SOURCE_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selectionOrSql)) {
					rowsUpdated = db.update( "video_sources", values, "_id=" + id, null);
				} else {
					rowsUpdated = db.update( "video_sources", values, "_id=" + id + " and " + selectionOrSql, selectionArgs);
				}
				break;

			case CAT_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selectionOrSql)) {
					rowsUpdated = db.update( "categories", values, "_id=" + id, null);
				} else {
					rowsUpdated = db.update( "categories", values, "_id=" + id + " and " + selectionOrSql, selectionArgs);
				}
				break;

			case COUNTRIES:
				rowsUpdated = db.update( "countries", values, selectionOrSql, selectionArgs );
				break;

			case COUNTRY_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selectionOrSql)) {
					rowsUpdated = db.update( "countries", values, "_id=" + id, null);
				} else {
					rowsUpdated = db.update( "countries", values, "_id=" + id + " and " + selectionOrSql, selectionArgs);
				}
				break;

			case NEWS:
				// Unlike query, no news_sources join is applied here, so a selection such as
				// news_sources.cat_id=? names a table that is not part of this statement.
				rowsUpdated = db.update( "news", values, selectionOrSql, selectionArgs );
				break;

			case NEWS_ID:
				id = uri.getLastPathSegment();
				// Same pattern as delete: news/7 with no selection updates _id=7, and with
				// is_read=? it becomes _id=7 and is_read=? using the caller's arguments.
				if (TextUtils.isEmpty(selectionOrSql)) {
					rowsUpdated = db.update( "news", values, "_id=" + id, null);
				} else {
					rowsUpdated = db.update( "news", values, "_id=" + id + " and " + selectionOrSql, selectionArgs);
				}
				break;

			case VIDEOS:
				rowsUpdated = db.update( "videos", values, selectionOrSql, selectionArgs );
				break;

			case VIDEO_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selectionOrSql)) {
					rowsUpdated = db.update( "videos", values, "_id=" + id, null);
				} else {
					rowsUpdated = db.update( "videos", values, "_id=" + id + " and " + selectionOrSql, selectionArgs);
				}
				break;



			// Update accepts the same twelve codes as query; an unmatched Uri reports code -1,
			// UriMatcher.NO_MATCH.
			default: throw new IllegalArgumentException("Unknown URI: " + uri + " of type: " + uriType );
		}

		// Notification happens even when rowsUpdated is zero.
		getContext().getContentResolver().notifyChange( uri, null );
		return rowsUpdated;
	}


	@Override
	public String getType(Uri uri) // need to override - no use at this moment
	{
		return null;
	}



	/**
	 * Throws IllegalArgumentException when the projection names a column outside the list chosen
	 * for the Uri; a null projection passes, and a projection with any computed entry skips the
	 * check.
	 */
	private void checkColumns( Uri uri, String[] projection ) // check if only existing columns are asked
{
	String[] availableCatColumns;
	String[] availableNewsColumns;
	String[] availableNewsSourcesColumns;
	String[] availableCountriesColumns;
	String[] availableVideosSourcesColumns;
	String[] availableVideosColumns;
	String[] selectedColumns;

	int uriType = sURIMatcher.match( uri );

	availableCatColumns = new String[] { "srv_cat_id",
			"name",
			"description",
			"_id",
			"keywords"};

	// The news list holds both _id and qualified names such as news._id and news_sources.cat_id,
	// because this check runs before refineProjection rewrites _id and the qualified names only
	// resolve through the join built in query.
	availableNewsColumns = new String[] { "_id",
			"news._id",
			"title",
			"summary",
			"content",
			"pic_path",
			"pic_link",
			"video_path",
			"category_1",
			"category_2",
			"category_3",
			"category_4",
			"category_5",
			"deleted",
			"modified_dt",
			"published_dt",
			"is_read",
			"is_stared",
			"is_video",
			"views",
			"clicks",
			"is_synced",
			"source_id",
			"src_url",
			"hash",
			"remote_id",
			"source",
			"url",
			"name",
			"news_sources.cat_id" };

	availableNewsSourcesColumns = new String[] { "_id",
			"cat_id",
			"name",
			"country",
			"encoding",
			"deleted",
			"language",
			"keywords",
			"is_blog",
			"src_is_video",
			"is_active",
			"rss_url",
			"site_url",
			"last_update_dt",
			"failures",
			"last_error_msg" };

	availableCountriesColumns = new String[] { "_id",
			"name",
			"deleted",
			"is_active" };

	// Like the news list, this accepts both _id and videos._id, since the check sees the
	// projection before the prefix is added.
	availableVideosColumns = new String[] { "title",
			"videos._id",
			"description",
			"_id",
			"remote_id",
			"modified_dt",
			"published_dt",
			"url",
			"source_id",
			"source",
			"deleted",
			"stared",
			"viewed",
			"pic_path",
			"pic_link",
			"src_url",
			"video_sources.cat_id",
			"name" };

	availableVideosSourcesColumns = new String[] { "_id",
			"cat_id",
			"name",
			"country",
			"encoding",
			"deleted",
			"language",
			"keywords",
			"is_blog",
			"is_active",
			"rss_url",
			"site_url" };


	// pick the column list matching the uri; anything else is checked against the news columns
	switch( uriType ){
		case CAT_ID:
		case CATEGORIES: selectedColumns = availableCatColumns;
			break;

		case NEWS_SOURCE_ID:
		case NEWS_SOURCES: selectedColumns = availableNewsSourcesColumns;
			break;

		case VIDEOS_SOURCE_ID:
		case VIDEOS_SOURCES: selectedColumns = availableVideosSourcesColumns;
			break;

		case VIDEO_ID:
		case VIDEOS: selectedColumns = availableVideosColumns;
			break;

		case COUNTRIES:
		case COUNTRY_ID: selectedColumns = availableCountriesColumns;
			break;

		default:
			selectedColumns = availableNewsColumns;
			break;
	}

	// check if all columns which are requested are available
	if ( projection != null ) {
		// Set comparison ignores order and duplicates, so {title, title} passes against the news
		// list.
		HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
		HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(selectedColumns));
		// One computed entry such as COUNT(*) AS total exempts the whole projection, so its other
		// names are not checked here and are left to SQLite when the query runs.
		if ( !columnsIncludeCalculatedValue(projection) && !availableColumns.containsAll(requestedColumns) ) {
			throw new IllegalArgumentException("Unknown columns in projection");
		}
	}

}

	/**
	 * Returns true as soon as one lowercased entry contains " as " or distinct; the spaces around
	 * as mean that a plain column name containing those letters, such as last_update_dt, does not
	 * count, while any entry containing distinct does.
	 */
	private boolean columnsIncludeCalculatedValue( String[] projection ) {
		boolean result = false;

		for ( int i = 0; i < projection.length; i++ ){
			String columnName = projection[i].toLowerCase();
			// calculated values (aliases, distinct) are not checked against the column lists
			if ( columnName.contains(" as ") || columnName.contains("distinct") ){
				result = true;
				break;
			}
		}

		return result;
	}

	// prefix the id column with the table name to avoid ambiguous ids in queries
	private String[] refineProjection( String[] projection, String tableName ){
		// a null projection selects all columns and needs no prefix
		if (projection == null) {
			return null;
		}
		// Rewrites the caller's array in place and returns the same array, e.g. {_id, title} with
		// news becomes {news._id, title}; only an exact, case-sensitive _id is changed, so
		// news._id or _ID is left alone.
		int len = projection.length;
		for (int i=0; i<len; i++) {
			if (projection[i].equals("_id")) {
				projection[i] = tableName + "._id";
			}
		}
		return projection;
	}

}
