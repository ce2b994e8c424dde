/*
 * Exposes an SQLite database of categories, news items, news sources, countries, videos and video
 * sources through Android's content provider interface. Each of query, insert, delete and update
 * matches the incoming URI against one static UriMatcher to pick a table. The URI is either a
 * whole-table path or that path followed by a numeric row id. Each operation then runs through the
 * SQLiteHelper created in onCreate and notifies observers of the URI. Queries first check the
 * requested projection against per-table column lists. For news and videos, queries also join the
 * matching source table and qualify the bare "_id" column so the join stays unambiguous.
 */
package com.ixvino.android.tamtam.cameroon.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixvino.android.tamtam.cameroon.db.SQLiteHelper;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The only instance state is the helper; the URI codes, paths, types and matcher are static and
 * shared.
 */
public class TamTamContentProvider extends ContentProvider {
    /**
     * Set in onCreate and read by every operation to obtain a database, so it is null until the
     * framework has created the provider.
     */
    private SQLiteHelper database;
    // Used for the UriMatcher
    private static final int CATEGORIES = 10;
    /**
     * Each collection code has a matching item code; the values only need to be distinct, because
     * UriMatcher hands them back as labels and the switch statements compare them.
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
     * Every content URI below and every matcher pattern uses this authority, so each CONTENT_URI_
     * constant matches its own collection code.
     */
    private static final String AUTHORITY = "com.ixvino.android.tamtam.cameroon.contentprovider";
    /**
     * The base paths serve both as URI path segments and as the prefix of the path that insert
     * returns; the URI path "videos_sources" differs from the table name "video_sources" that the
     * operations use.
     */
    private static final String BASE_PATH_CATS = "categories";
    private static final String BASE_PATH_NEWS = "news";
    private static final String BASE_PATH_COUNTRIES = "countries";
    private static final String BASE_PATH_VIDEOS = "videos";
    private static final String BASE_PATH_NEWS_SOURCES = "news_sources";
    private static final String BASE_PATH_VIDEOS_SOURCES = "videos_sources";
    /**
     * Appending a numeric id gives an item URI: CONTENT_URI_NEWS plus "/42" matches NEWS_ID and
     * limits the operation to the news row whose _id is 42.
     */
    public static final Uri CONTENT_URI_CATS = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH_CATS);
    public static final Uri CONTENT_URI_NEWS = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH_NEWS);
    public static final Uri CONTENT_URI_NEWS_SOURCES = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH_NEWS_SOURCES);
    public static final Uri CONTENT_URI_COUNTRIES = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH_COUNTRIES);
    public static final Uri CONTENT_URI_VIDEOS = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH_VIDEOS);
    public static final Uri CONTENT_URI_VIDEOS_SOURCES = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH_VIDEOS_SOURCES);



    /**
     * Item types use the framework's single-row cursor prefix, and directory types use the
     * multi-row prefix followed by the base path.
     */
    public static final String CONTENT_ITEM_TYPE_CAT = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/category";
    public static final String CONTENT_ITEM_TYPE_COUNTRIES_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/country";
    public static final String CONTENT_TYPE_CATS = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + BASE_PATH_CATS;

    public static final String CONTENT_ITEM_TYPE_NEWS_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/news_item";
    public static final String CONTENT_TYPE_NEWS = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + BASE_PATH_NEWS;
    public static final String CONTENT_TYPE_COUNTRIES = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + BASE_PATH_COUNTRIES;

    public static final String CONTENT_ITEM_TYPE_NEWS_SOURCES_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/news_source_item";
    public static final String CONTENT_TYPE_NEWS_SOURCES = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + BASE_PATH_NEWS_SOURCES;

    public static final String CONTENT_ITEM_TYPE_VIDEO = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/video";
    public static final String CONTENT_TYPE_VIDEOS = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + BASE_PATH_VIDEOS;

    public static final String CONTENT_ITEM_TYPE_VIDEOS_SOURCES_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/videos_source_item";
    public static final String CONTENT_TYPE_VIDEOS_SOURCES = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + BASE_PATH_VIDEOS_SOURCES;

    /**
     * NO_MATCH is what match returns for the bare authority and any unregistered path; each switch
     * below sends that value to its default branch.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_CATS, CATEGORIES);
        // In UriMatcher, "#" matches a single segment of digits only, so "categories/abc" yields
        // NO_MATCH and the id later read with getLastPathSegment is numeric.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_CATS + "/#", CAT_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_NEWS, NEWS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_NEWS + "/#", NEWS_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_NEWS_SOURCES, NEWS_SOURCES);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_NEWS_SOURCES + "/#",NEWS_SOURCE_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_COUNTRIES, COUNTRIES);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_COUNTRIES + "/#", COUNTRY_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_VIDEOS, VIDEOS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_VIDEOS + "/#", VIDEO_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_VIDEOS_SOURCES, VIDEOS_SOURCES);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_VIDEOS_SOURCES + "/#",VIDEOS_SOURCE_ID);
    }

    @Override
    public boolean onCreate() {
        // Only the helper is constructed here; each operation asks it for a database when it runs.
        database = new SQLiteHelper(getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Validation runs before the URI switch, so an invalid projection fails with "Unknown
        // columns in projection" even for an unmatched URI. It also sees the caller's bare "_id"
        // before refineProjection rewrites it.
        checkColumns(uri, projection);
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case CATEGORIES:
                queryBuilder.setTables("categories");
                break;
            case CAT_ID:
                queryBuilder.setTables("categories");
                // SQLiteQueryBuilder ANDs this fragment with the caller's selection, so the row-id
                // restriction applies on top of any filter passed in.
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case NEWS:
                // Rewrites "_id" to "news._id" inside the caller's own array, because after the
                // join both news and news_sources have an _id column and a bare name would be
                // ambiguous.
                projection = refineProjection(projection, "news");
                // LEFT JOIN keeps news rows whose source_id matches no source; those rows come
                // back with null source columns.
                String join = "news LEFT JOIN news_sources ON (source_id = news_sources._id) ";
                // A plain substring test on the selection text. Both "cat_id = ?" and
                // "news_sources.cat_id = ?" contain "cat_id", so either adds the categories join;
                // a null selection never does.
                boolean catFilter = selection != null && selection.contains("cat_id"); // if filter by category, include categories table
                if (catFilter) join += " LEFT JOIN categories ON (cat_id = categories._id) ";
                queryBuilder.setTables(join);
                break;
            case NEWS_SOURCES:
                queryBuilder.setTables("news_sources");
                break;
            case NEWS_SOURCE_ID:
                queryBuilder.setTables("news_sources");
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case NEWS_ID:
                // The single-item form joins news_sources only, never categories, whatever the
                // selection holds.
                queryBuilder.setTables("news LEFT JOIN news_sources ON (source_id = news_sources._id) ");
                projection = refineProjection(projection, "news");
                // Qualified with the table name for the same reason as the projection: the joined
                // source table has its own _id.
                queryBuilder.appendWhere("news._id=" + uri.getLastPathSegment());
                break;
            case COUNTRIES:
                queryBuilder.setTables("countries");
                break;
            case COUNTRY_ID:
                queryBuilder.setTables("countries");
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case VIDEOS:
                // Videos always join their source table; there is no categories join for videos.
                queryBuilder.setTables("videos LEFT JOIN video_sources ON (source_id = video_sources._id) ");
                projection = refineProjection(projection, "videos");
                break;
            case VIDEO_ID:
                queryBuilder.setTables("videos LEFT JOIN video_sources ON (source_id = video_sources._id) ");
                projection = refineProjection(projection, "videos");
                queryBuilder.appendWhere("videos._id=" + uri.getLastPathSegment());
                break;
            case VIDEOS_SOURCES:
                queryBuilder.setTables("video_sources");
                break;
            case VIDEOS_SOURCE_ID:
                queryBuilder.setTables("video_sources");
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = database.getWritableDatabase();
        // No GROUP BY or HAVING is passed. A projection entry that contains "distinct" or " as "
        // bypasses checkColumns and reaches the SQL as written.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // Counting rows makes the cursor evaluate the query, so that cost is paid here before the
        // cursor is returned.
        Log.i(getClass().getName(), "Successfully ran SQL Query. Number of rows: "+cursor.getCount());
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only collection URIs are accepted; an item URI such as "news/5" matches NEWS_ID, falls
        // to the default branch and throws.
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        // Each non-throwing branch overwrites this. SQLiteDatabase.insert returns -1 when the row
        // cannot be inserted, and that value then appears in the returned path.
        long id = 0;
        String path;
        switch (uriType) {
            case CATEGORIES:
                path = BASE_PATH_CATS;
                id = sqlDB.insert("categories", null, values);
                break;
            case NEWS:
                path = BASE_PATH_NEWS;
                id = sqlDB.insert("news", null, values);
                break;
            case NEWS_SOURCES:
                path = BASE_PATH_NEWS_SOURCES;
                id = sqlDB.insert("news_sources", null, values);
                break;
            case COUNTRIES:
                path = BASE_PATH_COUNTRIES;
                id = sqlDB.insert("countries", null, values);
                break;
            case VIDEOS:
                path = BASE_PATH_VIDEOS;
                id = sqlDB.insert("videos", null, values);
                break;
            case VIDEOS_SOURCES:
                path = BASE_PATH_VIDEOS_SOURCES;
                id = sqlDB.insert("video_sources", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Notifies observers of the collection URI, including cursors from query that registered
        // this URI; it runs whether or not the insert produced a row.
        getContext().getContentResolver().notifyChange(uri, null);
        // Builds a relative path from the URI base path and the new row id: a row inserted through
        // CONTENT_URI_VIDEOS_SOURCES with id 3 yields "videos_sources/3".
        return Uri.parse(path + "/" + id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // For collection URIs the selection is passed straight through, so a null selection
        // deletes every row in the table and returns that count.
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsDeleted;
        String id;
        switch (uriType) {
            case CATEGORIES:
                rowsDeleted = sqlDB.delete("categories", selection, selectionArgs);
                break;
            case CAT_ID:
                id = uri.getLastPathSegment();
                // TextUtils.isEmpty treats null and "" alike. With no selection only the id clause
                // is used and selectionArgs are dropped; otherwise "news/7" with selection
                // "is_read=?" and args {"1"} becomes "_id=7 and is_read=?".
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("categories", "_id=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete("categories", "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            case NEWS_SOURCES:
                rowsDeleted = sqlDB.delete("news_sources", selection, selectionArgs);
                break;
            case NEWS_SOURCE_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("news_sources", "_id=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete("news_sources", "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            case NEWS:
                rowsDeleted = sqlDB.delete("news", selection, selectionArgs);
                break;
            case NEWS_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    // Delete works on the single news table with no join, so the bare "_id" is
                    // unambiguous here, unlike in query.
                    rowsDeleted = sqlDB.delete("news", "_id=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete("news", "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            case COUNTRIES:
                rowsDeleted = sqlDB.delete("countries", selection, selectionArgs);
                break;
            case COUNTRY_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("countries", "_id=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete("countries", "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            case VIDEOS:
                rowsDeleted = sqlDB.delete("videos", selection, selectionArgs);
                break;
            case VIDEO_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("videos", "_id=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete("videos", "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            case VIDEOS_SOURCES:
                rowsDeleted = sqlDB.delete("video_sources", selection, selectionArgs);
                break;
            case VIDEOS_SOURCE_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("video_sources", "_id=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete("video_sources", "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified even when zero rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Mirrors delete: collection URIs pass the selection through unchanged, while item URIs
        // put "_id=<id>" in front of any selection, joined with "and".
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsUpdated;
        String id;
        switch (uriType) {
            case CATEGORIES:
                // A null selection updates every row in the table with the given values.
                rowsUpdated = sqlDB.update("categories", values, selection, selectionArgs);
                break;
            case CAT_ID:
                id = uri.getLastPathSegment();
                // An empty selection drops selectionArgs, as in delete; a non-empty one keeps them
                // for its placeholders, which follow the id clause.
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("categories", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("categories", values, "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            case NEWS_SOURCES:
                rowsUpdated = sqlDB.update("news_sources", values, selection, selectionArgs);
                break;
            case NEWS_SOURCE_ID:
                 id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("news_sources", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("news_sources", values, "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            case NEWS:
                rowsUpdated = sqlDB.update("news", values, selection, selectionArgs);
                break;
            case NEWS_ID:
                 id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("news", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("news", values, "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            case COUNTRIES:
                rowsUpdated = sqlDB.update("countries", values, selection, selectionArgs);
                break;
            case COUNTRY_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("countries", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("countries", values, "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            case VIDEOS:
                rowsUpdated = sqlDB.update("videos", values, selection, selectionArgs);
                break;
            case VIDEO_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("videos", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("videos", values, "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            case VIDEOS_SOURCES:
                rowsUpdated = sqlDB.update("video_sources", values, selection, selectionArgs);
                break;
            case VIDEOS_SOURCE_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("video_sources", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("video_sources", values, "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            default:
                // The message includes the match code, which is UriMatcher.NO_MATCH (-1) for any
                // path that matched no registered pattern.
                throw new IllegalArgumentException("Unknown URI: " + uri + " of type: " + uriType);
        }
        // Notifies observers of the exact URI passed in, even when zero rows were updated.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * Rejects a projection that names any column outside the list for the URI's table, unless some
     * entry looks computed. A null projection selects all columns and is not checked.
     */
    private void checkColumns(Uri uri, String[] projection) {
        // Columns accepted for category URIs.
        String[] available = { "srv_cat_id", "name",
                "description", "_id", "keywords" };

        // Lists both "_id" and "news._id" because this check runs before refineProjection, and
        // includes source-table columns such as "name" and "url" that the join makes available.
        String[] available_news = {"_id", "news._id", "title", "summary",
                "content", "pic_path", "pic_link", "video_path",
                "deleted", "modified_dt", "published_dt", "is_read",
                "is_stared", "is_video", "source_id", "src_url",
                "clicks", "views", "hash","is_synced",
                "remote_id","source", "url", "name",
                "news_sources.cat_id", "category_1", "category_2",
                "category_3", "category_4", "category_5"};

        String[] available_news_sources = {"_id", "cat_id", "name",
                "country", "encoding", "deleted", "language",
                "keywords", "is_blog", "src_is_video", "is_active",
                "rss_url", "site_url", "last_update_dt", "failures",
                "last_error_msg"};

        String[] available_countries = {"_id", "name", "deleted",
                "is_active"};

        // Like the news list, this accepts both the bare and the table-qualified _id along with
        // columns from the joined video_sources table.
        String[] available_videos = {"title", "videos._id", "description","_id",
                "remote_id", "modified_dt", "published_dt", "url",
                "source_id","source", "deleted", "stared",
                "viewed", "pic_path", "pic_link", "src_url",
                "video_sources.cat_id", "name"};

        String[] available_videos_sources = {"_id", "cat_id", "name",
                "country", "encoding", "deleted", "language",
                "keywords", "is_blog", "is_active",
                "rss_url", "site_url", "last_update_dt", "failures",
                "last_error_msg"};

        // The initial value is only a placeholder; every switch branch below reassigns result.
        String[] result = available;
        // NEWS, NEWS_ID and any unmatched URI all fall to the default branch and are checked
        // against the news columns.
        String[] availableColumns = available_news;

        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case CATEGORIES:
            case CAT_ID:
                result = available;
                break;
            case NEWS_SOURCES:
            case NEWS_SOURCE_ID:
                result = available_news_sources;
                break;
            case COUNTRIES:
            case COUNTRY_ID:
                result = available_countries;
                break;
            case VIDEOS:
            case VIDEO_ID:
                result = available_videos;
                break;
            case VIDEOS_SOURCES:
            case VIDEOS_SOURCE_ID:
                result = available_videos_sources;
                break;
            default:
                result = availableColumns;
                break;
        }

        if (projection != null) {
            // Sets ignore order and duplicates, so {"title", "title"} is checked like {"title"};
            // an empty projection array passes, since every set contains the empty set.
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumnsSet = new HashSet<String>(Arrays.asList(result));
            // A single computed entry skips the check for the whole projection: {"title",
            // "count(*) as n"} passes even though "count(*) as n" is in no list.
            boolean calculatedColumns = columnsIncludeCalculatedValue(projection);
            // Check if all columns which are requested are available
            if (!calculatedColumns && !availableColumnsSet.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Returns true as soon as one entry, lowercased, contains " as " or "distinct"; for example
     * "COUNT(*) AS total" becomes "count(*) as total" and matches.
     */
    private boolean columnsIncludeCalculatedValue(String[] projection) {
        boolean calculatedColumns = false;
        for (int i=0; i<projection.length; i++) {
            String value = projection[i].toLowerCase();
            // " as " needs spaces on both sides, so a column such as "alias_col" or "pic_path"
            // does not match, but any entry containing the word "distinct" does.
            if (value.contains(" as ") || value.contains("distinct")) {
                calculatedColumns = true;
                break;
            }
        }
        return calculatedColumns;
    }

    /**
     * Qualifies the bare "_id" entry with the given table so it stays unambiguous in a join.
     */
    private String[] refineProjection(String[] projection, String tableName) {
        // a null projection selects all columns and needs no qualifying
        if (projection == null) {
            return null;
        }
        int len = projection.length;
        for (int i = 0; i < len; i++) {
            // Only an exact "_id" is rewritten; "_ID", " _id" or an already qualified "news._id"
            // stay as they are.
            if (projection[i].equals("_id")) {
                // Writes into the passed array itself, so the caller's array holds "news._id" or
                // "videos._id" after the call, and the same array is returned.
                projection[i] = (tableName+"._id");
            }
        }
        return projection;
    }

}
