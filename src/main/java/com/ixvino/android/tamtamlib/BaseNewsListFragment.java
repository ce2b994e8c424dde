/*
 * Shows a filterable list of news articles from a content provider and starts RSS refreshes. The
 * list runs in one of several modes: blogs, starred, category, source, tag, or plain non-blog
 * news. onViewCreated reads the mode flags from the fragment arguments, and onCreateLoader and
 * getNumberOfItems turn them into SQL selections on newsItemsBaseUri. The loaded cursor feeds a
 * SimpleCursorAdapter whose binder formats each row and caches decoded bitmaps in picsMap. Row
 * clicks open details in a side frame or a new activity, menu actions change read, starred and
 * deleted flags and restart the loader, and the static updateIsOngoing flag keeps the update menu
 * and repeated starts in step across instances.
 */
package com.ixvino.android.tamtamlib;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.date.DateUtils;
import com.ixvino.android.tamtamlib.db.BaseSQLiteHelper;
import com.ixvino.android.tamtamlib.utils.CategoriesUtils;
import com.ixvino.android.ui.ListFragmentSwipeRefreshLayout;
import com.ixvino.android.utils.HtmlUtils;
import com.ixvino.android.utils.ui.BitmapCreationListener;
import com.ixvino.android.utils.ui.PictureDownloadListener;
import com.ixvino.android.utils.ui.PictureDownloadTask;
import com.ixvino.android.xml.BasicSAXContentHandler;
import com.ixvino.android.xml.GetXMLTask;
import com.ixvino.utils.Utils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides mostly generic functionality for RSS feed aggregation
 * applications.
 */
public class BaseNewsListFragment extends ListFragment implements 
        LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener,
        BitmapCreationListener, PictureDownloadListener, LifecycleObserver {

    /**
     * Item ids for the row context menu. onCreateContextMenu adds them and onContextItemSelected
     * switches on them, so each must stay distinct. They are offset from Menu.FIRST.
     */
    protected static final int EDIT_ID = Menu.FIRST+1;
    protected static final int DELETE_ID = Menu.FIRST+2;
    protected static final int ADD_TO_SELECTION_ID = Menu.FIRST+3;
    protected static final int REMOVE_FROM_SELECTION_ID = Menu.FIRST+4;
    protected static final int MARK_AS_UNREAD_ID = Menu.FIRST+5;
    protected static final int MARK_AS_READ_ID = Menu.FIRST+6;

	/**
	 * App-specific resource ids and a preference key, stored by setParams so that one base
	 * fragment can serve several apps.
	 */
	private int newEntriesResId;
	private int modifiedEntriesResId;
	private int ongoingMessage_ResId;
	private int downloadPicsWifiOnly_PrefKey;
	private int notifIcon_ResId;

	/**
	 * Set in onViewCreated only when the activity has a visible news_view_frame. It decides
	 * whether displayItemDetails embeds a fragment or starts an activity.
	 */
	protected boolean mDualPane = false;
    /**
     * 0 means nothing is selected. The checks that test for a value above 0 choose the category or
     * source filter in the loader, in the menu actions and in the title suffix.
     */
    protected long currentItemId=0, currentCategoryId=0, currentSourceId=0;
    /**
     * Index of the last clicked row. onLoadFinished moves the new cursor back to it when it is
     * above 0.
     */
    protected int currentCursorPosition=0;
    /**
     * keywdsSuffix is rebuilt by onCreateLoader in category mode and reused by the mark-all,
     * delete-all and count queries, so those queries follow the last load. titleSuffix is appended
     * to the tab, toolbar or action bar title.
     */
    protected String currentCatName="", categoryName="", titleSuffix="", keywdsSuffix="";
    protected String sourceName;

	/**
	 * Screens launched from this list, passed in because they differ per app.
	 */
	private Class<?> newsItemsActivityClass;
	private Class newsDetailsActivityClass;
	private Class webViewActivityClass;
	private Class pictureViewClass;
	private String strProviderTwitterAccount;
	private String strTargetCountryPrim;
	private String strTargetCountrySec;
	private String authority;
    /**
     * Content URI for news rows. A single row is addressed by appending "/" and its _id.
     */
    protected Uri newsItemsBaseUri;
    private Uri newsSourcesDbUri;
    private Uri baseVideosContentUri;

	protected int catsIconResId;
	protected int sourceIconResId;
	/**
	 * Search text set through setSearchInput. onCreateLoader applies it only when it has at least
	 * three characters.
	 */
	protected CharSequence inputStr="";

    /**
     * The key names are built in initKeys by prefixing the authority, so apps that use the same
     * library store separate values.
     */
    private String strContentItemTypeNewsItem;
    protected String strKeySourceStatusChanged;
    private String strKeyLastUpdateTime;
    private String strKeyPrefInitialized;

    // flag indicating whether we should display list data based on the
    // source id of the active tab:
    protected boolean catsMode = false;
    protected boolean sourceMode = false;

    /**
     * View modes read from the arguments. onViewCreated clears the others so that one mode is
     * active in most cases. currentTag is only meaningful while tagMode is set.
     */
    protected boolean blogsMode = false, staredMode = false, tagMode = false;
    protected String currentTag = "";

    /**
     * Static, so every instance shares the last RSS URL list. getRssSourceDetails fills both
     * arrays in the same row order, and retrieveRemoteData passes the URLs to the update task.
     */
    protected static String rssUrls[], rssEncodings[];
    protected BasicSAXContentHandler rssHandler;

    /**
     * Static, so an update started from one list shows as running in all of them. It is set in
     * retrieveRemoteData and cleared on cancel or in onPostExecute.
     */
    private static boolean updateIsOngoing;

    protected BaseSQLiteHelper dbHelper;
    protected SimpleCursorAdapter adapter;

    /**
     * Cache of decoded bitmaps. Article pictures are keyed by full file path and source icons by
     * asset file name, so both kinds share one map.
     */
    protected final Map<String, Bitmap> picsMap = new HashMap<String, Bitmap>();

    protected SourcesUpdateTask sourcesUpdateTask;
    protected GetXMLTask updateTask;
    /**
     * Static, so refreshUpdateMenu can change the latest inflated update item from any instance.
     */
    private static MenuItem updateMenuItem;

    protected ActionBar actionBar;
    protected FragmentActivity hostActivity;
    protected TextView subTitleView;  // used in tabbed mode
    protected ProgressBar updateProgressBar;
    protected boolean useToolbarForTitle = false;
    protected boolean isVideoItem=false;
    protected String videoUrl="";
    protected Toolbar appToolbar;
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Collects every app-specific resource, URI and class and hands them all to setParams.
     * setParams also derives the preference keys.
     */
    public BaseNewsListFragment(final int newEntriesResId,
                                final int modifiedEntriesResId,
                                final int ongoingMessage_ResId,
                                final int notifIcon_ResId,
			                    final int downloadPicsWifiOnly_PrefKey,
                                Uri newsItemsBaseUri,
                                Uri newsSourcesDbUri,
                                final String authority,
                                Class newsItemsActivityClass,
                                Class newsDetailsActivityClass,
                                Class webViewActivityClass,
                                Class pictureViewClass,
                                Uri baseVideosContentUri,
                                String strProviderTwitterAccount,
                                String strTargetCountryPrim,
                                String strTargetCountrySec) {

        setParams(newEntriesResId, modifiedEntriesResId, ongoingMessage_ResId,
                notifIcon_ResId, downloadPicsWifiOnly_PrefKey, newsItemsBaseUri,
                newsSourcesDbUri, authority, newsItemsActivityClass, newsDetailsActivityClass,
                webViewActivityClass, pictureViewClass, baseVideosContentUri, strProviderTwitterAccount,
                strTargetCountryPrim, strTargetCountrySec);

    }

    /**
     * Can be called again to reconfigure the fragment. It always ends by rebuilding the preference
     * keys from the new authority.
     */
    public void setParams(final int newEntriesResId,
                          final int modifiedEntriesResId,
                          final int ongoingMessage_ResId,
                          final int notifIcon_ResId,
                          final int downloadPicsWifiOnly_PrefKey,
                          Uri newsItemsBaseUri,
                          Uri newsSourcesDbUri,
                          final String authority,
                          Class newsItemsActivityClass,
                          Class newsDetailsActivityClass,
                          Class webViewActivityClass,
                          Class pictureViewClass,
                          Uri baseVideosContentUri,
                          String strProviderTwitterAccount,
                          String strTargetCountryPrim,
                          String strTargetCountrySec){

        this.newEntriesResId = newEntriesResId;
        this.modifiedEntriesResId = modifiedEntriesResId;
        this.ongoingMessage_ResId = ongoingMessage_ResId;
        this.downloadPicsWifiOnly_PrefKey = downloadPicsWifiOnly_PrefKey;
        this.newsItemsBaseUri = newsItemsBaseUri;
        this.authority = authority;
        this.newsItemsActivityClass = newsItemsActivityClass;
        this.newsDetailsActivityClass = newsDetailsActivityClass;
        this.webViewActivityClass = webViewActivityClass;
        this.pictureViewClass = pictureViewClass;
        this.notifIcon_ResId = notifIcon_ResId;
        this.newsSourcesDbUri = newsSourcesDbUri;
        this.baseVideosContentUri = baseVideosContentUri;
        this.strTargetCountryPrim = strTargetCountryPrim;
        this.strTargetCountrySec = strTargetCountrySec;
        this.strProviderTwitterAccount = strProviderTwitterAccount;


        // Must run after authority is assigned, because every key is built from it.
        initKeys();
    }

    /**
     * For an authority "a.b", the first key becomes "a.b/key.source.status.changed". The
     * last-update key is appended with no separating slash.
     */
    private void initKeys(){
        strKeySourceStatusChanged = authority + "/key.source.status.changed";
        strKeyLastUpdateTime = authority + "com.ixvino.android.tamtam/key._lastUpdateTime";
        strKeyPrefInitialized = authority + "/key.pref.initialized";
    }

	/**
	 * Requires non-null arguments. dbHelper must already be set when category or source mode is
	 * requested, because it is dereferenced for the names. The order matters: modes, titles, a
	 * pending refresh, the adapter, the context menu, and then dual-pane detection.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		Bundle extras = getArguments();

        if(hostActivity==null){
            hostActivity = getActivity();
        }

        // These keys match the extras that displayItemDetails writes, so a details screen started
        // from here can reopen the list in the same mode.
        blogsMode = extras.getBoolean("com.ixvino.android.tamtam/key.mode.blogs");
        staredMode = extras.getBoolean("com.ixvino.android.tamtam/key.mode.stared");
        // Only this extra key has no package prefix; the intents below use the same spelling,
        // so the three must change together.
        catsMode = extras.getBoolean( "/key.mode.category");
        sourceMode = extras.getBoolean("com.ixvino.android.tamtam/key.mode.source");

        // Mode priority: any other mode disables source mode, and blogs, starred or tag mode
        // disables category mode. For example, arguments with both the category and source flags
        // set end in category mode. tagMode is not read from the arguments here and keeps its
        // field value.
        if(blogsMode || staredMode || catsMode ||tagMode) {
            sourceMode = false;
        }

        if (blogsMode || staredMode || tagMode) {
            catsMode = false;
        }

        // Display the categories or sources names and icons together with the tab indicators if needed:
        if(catsMode){

            tagMode = false;
            staredMode = false;
            sourceMode = false;
            blogsMode = false;

            // Take note of the current category id:
            currentCategoryId = extras.getLong("com.ixvino.android.tamtam/_currentCatId");
            // The name is also the key for the drawable lookup below and becomes the base of the
            // title suffix later.
            currentCatName = categoryName = dbHelper.getCategoryName(currentCategoryId);

            // getIdentifier returns 0 when no drawable has that name, and updateActivityTitle sets
            // an icon only when the id is above 0.
            catsIconResId = getResources().getIdentifier(Utils.string2assetFileName(categoryName),
                    "drawable", hostActivity.getPackageName());

        }else if(sourceMode){

            tagMode = false;
            staredMode = false;
            catsMode = false;
            blogsMode = false;

            currentSourceId = extras.getLong("com.ixvino.android.tamtam/_currentSourceId");
            sourceName = dbHelper.getNewsSourceName(currentSourceId);

            sourceIconResId = getResources().getIdentifier(Utils.string2assetFileName(sourceName),
                    "drawable", hostActivity.getPackageName());

        }else if(tagMode){

            staredMode = false;
            catsMode = false;
            blogsMode = false;

            currentTag = extras.getString("com.ixvino.android.tamtam/_currentTag");

        }

        // The toolbar title is reset each time the view is created. onLoadFinished later appends
        // the suffix and counts to this base.
        appToolbar = hostActivity.findViewById(R.id.app_toolbar);

        if(appToolbar!=null){
            appToolbar.setTitle(getString(R.string.app_name) + " - " + getString(R.string.news_and_blogs_sources));
        }

        // Get the reference to the ActionBar
        if(hostActivity instanceof AppCompatActivity)
            actionBar = ((AppCompatActivity)hostActivity).getSupportActionBar();

        updateProgressBar = hostActivity.findViewById(R.id.newsProgressBar);
		setEmptyText(getString(R.string.no_entries));

        // Check if the status of news sources was modified recently
        if (AndroidUtils.retrieveBooleanPreference(hostActivity, strKeySourceStatusChanged)) {

            // The flag is written elsewhere when sources change. Reloading and then clearing it
            // makes the reload happen once per change.
            Log.v(getClass().getName(), "Status of sources was modified recently. Refreshing view data");

            // Reload the list data
            refreshData();

            // reset the key flag:
            AndroidUtils.saveBooleanPreference(hostActivity, strKeySourceStatusChanged, false);
        }

        // swipeRefreshLayout was assigned in onCreateView, which runs before onViewCreated, so it
        // is non-null here.
        swipeRefreshLayout.setOnRefreshListener(this);

        // internal elements separator height
        getListView().setDividerHeight(2);

		// fillData creates a new adapter and connects loader 0. The adapter must exist before
		// displayItemDetails below reads it in dual-pane mode.
		fillData();

        registerForContextMenu(getListView());

        // Check to see if we have a frame in which to embed the details
        // fragment directly in the containing UI.
        View detailsFrame = getActivity().findViewById(R.id.news_view_frame);
        // Dual-pane is chosen only when the frame exists and is visible. A hidden frame in the
        // layout still gives single-pane behaviour.
        mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

        if (mDualPane) {
            // In dual-pane mode, the list view highlights the selected item as soon
            // as we call getListView().setItemChecked(position, true) in displayItemDetails()
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            // Initialize the news details fragment if needed:
            displayItemDetails(currentCursorPosition, currentItemId);
        }

        // Get category or source name for updating the title of the
        // activity's action bar:
        if(currentCategoryId>0){
            // An empty name leaves titleSuffix as it was.
            if (!currentCatName.equals("")) {

                // A result of 0 means no localised label exists, and the stored category name is
                // kept as the suffix.
                int catResId = CategoriesUtils.getLabelIdForCategory(currentCatName);

                if(catResId !=0) {
                    // Categories are displayed based on localisable resource strings
                    currentCatName = getString(catResId);
                }

                titleSuffix = currentCatName;
            }
        }else if(currentSourceId >0) {

            // The source name is looked up again here, separately from the sourceName field set
            // above.
            String currentSourceName = dbHelper.getNewsSourceName(currentSourceId);

            if (!currentSourceName.equals(""))
                titleSuffix = currentSourceName;

        }

        // In a tabbed layout the title goes into the current tab's title view. Without a tab host,
        // onLoadFinished writes it to the toolbar or action bar instead.
        FragmentTabHost tabHost = hostActivity.findViewById(android.R.id.tabhost);

        if(tabHost != null) {

            View crtTabView = tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab());

            if (crtTabView != null)
                subTitleView = crtTabView.findViewById(android.R.id.title);
        }else{
            useToolbarForTitle = true;
        }

        // Only the category icon is put on the tab, to the left of its text. A missing drawable id
        // of 0 leaves the tab without an icon.
        if(subTitleView!=null){
            if(catsMode){

                int categoryIconResId = getResources().getIdentifier(Utils.string2assetFileName(categoryName),
                        "drawable", hostActivity.getPackageName());

                if(categoryIconResId>0)
                    subTitleView.setCompoundDrawablesWithIntrinsicBounds(categoryIconResId, 0, 0, 0);
            }
        }
	}

    /**
     * Fills videoUrl and isVideoItem from the news row with this id; an id with no row, such as 0
     * before the list has loaded, leaves them unchanged.
     */
    private void getVideoDetails(long newsId){
        String[] projection = {"url", "is_video"};

        // For example, id 42 gives newsItemsBaseUri + "/42".
        Uri currentNewsItemUri = Uri.parse(newsItemsBaseUri + "/" + newsId);

        Cursor cursor = hostActivity.getContentResolver().query(currentNewsItemUri,
                projection,
                null, null, null);

        if(cursor!=null && cursor.moveToFirst()){

            videoUrl = cursor.getString(cursor.getColumnIndexOrThrow("url"));

            int crtIsVideo = cursor.getInt(cursor.getColumnIndexOrThrow("is_video"));

            // Any positive is_video value counts as a video item.
            isVideoItem = crtIsVideo > 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState){

        // The default list view is wrapped in a ListFragmentSwipeRefreshLayout, and the wrapper
        // becomes the fragment's root view. container must be non-null because its context is
        // used.
        View listFragmentView = super.onCreateView(inflater, container, savedInstanceState);

        View swipeView = new ListFragmentSwipeRefreshLayout(container.getContext(), this);

        ((SwipeRefreshLayout)swipeView).addView(listFragmentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ViewGroup.LayoutParams viewParam = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        swipeView.setLayoutParams(viewParam);

        // Kept for onViewCreated, onRefresh and onPostExecute, which show or hide the refresh
        // spinner.
        swipeRefreshLayout = (SwipeRefreshLayout) swipeView;

        return swipeView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // by default, this fragment adds it's option menu items
        // to the activity's option menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.news_listmenu, menu);

        // Kept so refreshUpdateMenu can switch between the sync and stop icons while an update
        // runs.
        updateMenuItem = menu.findItem(R.id.update_button);

        refreshUpdateMenu();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Works as a toggle. When idle it refreshes the sources database and then starts the RSS
        // update. When an update is running it cancels the task and resets the shared flag and the
        // menu.
        if (item.getItemId() == R.id.update_button) {
            if (!updateIsOngoing) {

                if (!sourceMode) {
                    retrieveRemoteSourcesData();
                } else {
                    retrieveRemoteSourcesData();
                }

                // retrieveRemoteData sets updateIsOngoing, so a second tap takes the cancel
                // branch.
                retrieveRemoteData();

            } else {
                if (updateTask != null)
                    updateTask.cancel(true);

                updateIsOngoing = false;

                refreshUpdateMenu();
            }

            // Tells the calling activity that list data may have changed.
            hostActivity.setResult(Activity.RESULT_OK);

            return true;

        } else if (item.getItemId() == R.id.mark_all_as_read) {
            // The selection follows the current mode in this order: starred, blogs, tag, source,
            // category, and otherwise non-blog sources. Only unread, non-deleted rows are touched.
            ContentValues values = new ContentValues();
            values.put("is_read", 1);

            String selectionStr = "is_read=0 AND deleted=0 AND news.source_id IN (SELECT _id FROM news_sources WHERE is_blog = 0)";

            if (staredMode) {

                selectionStr = "is_read=0 AND deleted=0 AND is_stared=1";

            } else if (blogsMode) {

                selectionStr = "is_read=0 AND deleted=0 AND news.source_id IN (SELECT _id FROM news_sources WHERE is_blog = 1)";
            } else if (tagMode){

                // escapeSql doubles single quotes, so a tag such as it's becomes it''s inside the
                // literal.
                String tag = escapeSql(currentTag);

                selectionStr = "is_read=0 AND deleted=0 AND news.source_id IN (SELECT _id FROM news_sources " +
                                        "WHERE (category_1 = '" + tag + "' " +
                                        "OR category_2 = '" + tag + "' " +
                                        "OR category_3 = '" + tag + "' " +
                                        "OR category_4 = '" + tag + "' " +
                                        "OR category_5 = '" + tag + "'))";

            } else if(currentSourceId>0){
                selectionStr = "is_read=0 AND deleted=0 AND news.source_id IN (SELECT _id FROM news_sources WHERE source_id = " + currentSourceId + ")";

            } else if(currentCategoryId>0){
                // The opening parenthesis is closed below so that the OR terms of keywdsSuffix
                // stay inside the AND group.
                selectionStr = "is_read=0 AND deleted=0 AND (news.source_id IN (SELECT _id FROM news_sources WHERE cat_id=" + currentCategoryId + ")";

                if (!keywdsSuffix.equals("")) {
                    selectionStr += keywdsSuffix + " collate nocase";
                }

                selectionStr += ")";
            }

            // The selection arguments are null because every value is already inlined. The update
            // count feeds the toast.
            int updatedRows = hostActivity.getContentResolver().update(newsItemsBaseUri , values, selectionStr, null);

            // notify the user by showing a toast
            String sCallToast = updatedRows + " " + getString(R.string.articles_updated);
            AndroidUtils.makeToast(hostActivity, sCallToast);

            hostActivity.setResult(Activity.RESULT_OK);

            return true;

        } else if (item.getItemId() == R.id.delete_all_read) {
            // "Delete all read" only sets the deleted flag. Starred items are excluded by
            // is_stared=0, so a starred article survives even when read.
            ContentValues values = new ContentValues();
            values.put("deleted", 1);

            String selectionStr = "is_read=1 AND deleted=0 AND is_stared=0 AND news.source_id IN (SELECT _id FROM news_sources WHERE is_blog = 0)";

            if (staredMode) {

                selectionStr = "is_read=1 AND deleted=0 AND is_stared=0 AND is_stared=1";

            } else if (blogsMode) {

                selectionStr = "is_read=1 AND deleted=0 AND is_stared=0 AND news.source_id IN (SELECT _id FROM news_sources WHERE is_blog = 1)";

            } else if (tagMode){

                String tag = escapeSql(currentTag);

                selectionStr = "is_read=1 AND deleted=0 AND is_stared=0 AND news.source_id IN (SELECT _id FROM news_sources " +
                            "WHERE (category_1 = '" + tag + "' " +
                            "OR category_2 = '" + tag + "' " +
                            "OR category_3 = '" + tag + "' " +
                            "OR category_4 = '" + tag + "' " +
                            "OR category_5 = '" + tag + "'))";
            } else if(currentSourceId>0){

                selectionStr = "is_read=1 AND deleted=0 AND is_stared=0 AND news.source_id IN (SELECT _id FROM news_sources WHERE source_id = " + currentSourceId + ")";
            }else if(currentCategoryId>0){
                selectionStr =
                        "is_read=1 AND deleted=0 AND is_stared=0 AND (news.source_id IN (SELECT _id FROM news_sources WHERE cat_id="+currentCategoryId + ")";

                if (!keywdsSuffix.equals("")) {
                    selectionStr += keywdsSuffix + " collate nocase";
                }

                selectionStr += ")";
            }

            int deletedRows = hostActivity.getContentResolver().update(newsItemsBaseUri, values, selectionStr, null);

            // notify the user by showing a toast
            String sCallToast = deletedRows + " " + getString(R.string.items_deleted);
            AndroidUtils.makeToast(hostActivity, sCallToast);

            hostActivity.setResult(Activity.RESULT_OK);

            return true;

        } else if(item.getItemId() == R.id.menu_search) {

            // Only reveals the search bar. The search text reaches the query through
            // setSearchInput and a later refreshData.
            View searchToolbar = hostActivity.findViewById(R.id.search_container);

            if(searchToolbar!=null) {
                searchToolbar.setVisibility(View.VISIBLE);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

        if(adapter!=null){

            Cursor cursor = adapter.getCursor();

            if (cursor != null) {

                // Saves the position of the adapter's current cursor. This moves whenever
                // onLoadFinished or onCreateContextMenu repositions the cursor.
                int currentPos = cursor.getPosition();

                outState.putInt("com.ixvino.android.tamtam/_currentCursorPos", currentPos);
            }
        }
	}

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Remembered so a reload can restore the position and dual-pane mode can reselect the row.
        currentCursorPosition = position;
        currentItemId = id;

        displayItemDetails(position, id);
    }

    /**
     * Get the details for an item. There are two ways this can be done:
     * By embedding a fragment in this activity in dual-pane mode, or
     * by starting a new activity to show the details in a single-pane layout.
     */
    protected void displayItemDetails(int position, long id) {
        // Called from clicks and from onViewCreated. A call with position 0 and id 0 means "no
        // selection yet" and falls back to the first row of the loaded data.
        currentCursorPosition = position;

        // No item id was given: derive one from the adapter
        if(position==0 && id==0){

            if(adapter!=null){
                Cursor cursor = adapter.getCursor();

                // moveToPosition returns false on an empty cursor. The fallback then uses
                // adapter.getItemId, which gives 0 when no cursor is attached.
                if(cursor!=null && cursor.moveToPosition(currentCursorPosition)){

                     // the row id of the first row
                     id =
                        cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

                }else{
                     // Reached when the adapter has no cursor or no row yet.
                     id = adapter.getItemId(currentCursorPosition);
                }
            }
        }

        // Refreshes isVideoItem and videoUrl for this row before the details are shown.
        getVideoDetails(id);

        if (mDualPane) {
            // We can display everything in-place with fragments.
            // Have the list highlight this item and show the data.
            this.getListView().setItemChecked(position, true);

            // Check what fragment is currently shown, replace if needed.
            BaseNewsDetailsFragment details = (BaseNewsDetailsFragment)
                    getFragmentManager().findFragmentById(R.id.news_view_frame);

            // We also want to check the id parameter. It will be 0 if the activity
            // is in dual-pane mode and no item has been selected.

            if (id != 0 && (details == null || details.getCurrentElementIndex() != position)) {
                // Make new fragment to show this selection, this is needed when:
                // - the details fragment does not exist OR
                // - the user selects an item different from the currently displayed one

                details = new BaseNewsDetailsFragment();
                // Passes the same mode and filter state the list uses, together with dbHelper, the
                // activity classes and the news URI.
                details.setParameters(position, id, blogsMode, catsMode,
                                    currentCategoryId, sourceMode, currentSourceId,
                                    staredMode, tagMode, currentTag,
                                    mDualPane, dbHelper,
                                    webViewActivityClass,
                                    pictureViewClass,
                                    newsItemsActivityClass,
                                    strProviderTwitterAccount,
                                    strTargetCountryPrim,
                                    strTargetCountrySec,
                                    newsItemsBaseUri);

                // Execute a transaction, replacing any existing fragment
                // with this one inside the frame.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.news_view_frame, details);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // With the back stack entry, pressing back restores the previously shown details
                // fragment.
                ft.addToBackStack(null);
                ft.commit();
            }

        } else {
            // Otherwise we need to launch a new activity to display
            // the selected item.

            Intent intent = new Intent(hostActivity, newsDetailsActivityClass);
            // The mode keys below are the same ones onViewCreated reads, so a list opened from the
            // details screen can restore this mode.
            intent.putExtra("/key.current.news.item.id", id);
            intent.putExtra("com.ixvino.android.tamtam/key.news.db.uri", newsItemsBaseUri);
            intent.putExtra("/key.current.news.item.index", currentCursorPosition);
            intent.putExtra("com.ixvino.android.tamtam/key.mode.blogs", blogsMode);
            intent.putExtra("com.ixvino.android.tamtam/key.mode.tag", tagMode);
            intent.putExtra("com.ixvino.android.tamtam/_currentTag", currentTag);

            intent.putExtra("com.ixvino.android.tamtam/key.mode.stared", staredMode);
            intent.putExtra( "/key.mode.category", catsMode);
            intent.putExtra("com.ixvino.android.tamtam/_newCatInit", catsMode);
            intent.putExtra("com.ixvino.android.tamtam/key.mode.source", sourceMode);

            intent.putExtra("com.ixvino.android.tamtam/_currentCatId", currentCategoryId);
            intent.putExtra("com.ixvino.android.tamtam/_currentSourceId", currentSourceId);
            // Needs a loaded cursor. This branch is reached after a row click, which implies the
            // data is already loaded.
            intent.putExtra("com.ixvino.android.tamtam/_currentCursorPos", adapter.getCursor().getPosition());

            intent.putExtra("/key.news.view.fragment.mode", false);

            startActivity(intent);
        }
    }

	/**
	 * The from and to arrays are matched by index, and SimpleCursorAdapter binds only as many
	 * pairs as the to array has: title, summary, pic_path, source, published_dt and _id, mapped to
	 * six views. The remaining columns are read by name inside the binder.
	 */
	protected void fillData() {
        // Fields from the database (projection)
        // Must include the _id column for the adapter to work
        String[] from = new String[] {
        		"title",
        		"summary",
        		"pic_path",
        		"source",
        		"published_dt",
                BaseColumns._ID,
                "is_read",
                "source_id",
                "is_stared",
                "pic_link"
        };

        // Fields on the UI to which we map
        int[] to = new int[] { R.id.news_label,
        		R.id.news_label_subtitle,
        		R.id.news_thumbnail,
        		R.id.source_thumbnail,
        		R.id.news_label_published,
        		R.id.news_back};

        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(0, null, this);

        // Use the empty cursor adapter while the loading thread does its work:
        adapter = new SimpleCursorAdapter(hostActivity,
                        R.layout.news_row, null,
                        from, to, 0);

        // Create a custom data binder for this adapter:
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

            // Returning true tells SimpleCursorAdapter that the view is handled. Returning false,
            // for a view not listed below such as news_back, leaves the default binding in place.
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                boolean databound = false;

                int viewId = view.getId();

                if ( viewId == R.id.news_label ) {

                    TextView headlineView = (TextView) view;

                    // The title may contain HTML entities, which are decoded before display.
                    String decoded = HtmlUtils.decodeHtmlEntities(cursor.getString(columnIndex));

                    headlineView.setText(decoded);

                    int isRead = cursor.getInt(cursor.getColumnIndexOrThrow("is_read"));

                    // Read rows are grey and unread rows black. Both branches set a colour because
                    // list rows are recycled.
                    if (isRead > 0) {
                        headlineView.setTextColor(Color.GRAY);
                    } else {
                        headlineView.setTextColor(Color.BLACK);
                    }

                    int isStared = cursor.getInt(cursor.getColumnIndexOrThrow("is_stared"));

                    // Starred rows show the star drawable in the right compound slot, and the else
                    // branch clears it for recycled rows.
                    if (isStared > 0) {
                        headlineView.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, android.R.drawable.star_on, 0);
                    } else {
                        headlineView.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, 0, 0);
                    }
                    databound = true;

                }else if (viewId == R.id.news_thumbnail) {

                    // Display the picture for the current item if this is
                    // relevant:

                    String fileName = cursor.getString(columnIndex);

                    String picLink = cursor.getString(cursor.getColumnIndexOrThrow("pic_link"));

                    if ((fileName != null) && !fileName.equals("")){

                        // pic_path holding a URL means the picture is cached locally under the
                        // last path segment of pic_link. For example, a pic_link ending in
                        // /img/a.jpg maps to cacheDir + "/a.jpg".
                        if (fileName.startsWith("http")) {

                            Uri localUri = Uri.parse(picLink);
                            String shortFileName = localUri.getLastPathSegment();

                            fileName = hostActivity.getCacheDir().getAbsolutePath() + "/" + shortFileName;
                        }

                        File imageFile = new File(fileName);

                        // A file on disk is decoded at most once into picsMap, sampled to fit 80
                        // by 80.
                        if (imageFile.exists()) {

                            Bitmap bmp = picsMap.get(fileName);

                            if(bmp == null) {
                                // Create the bitmap and save it for later use:

                                bmp = AndroidUtils.decodeSampledBitmapFromPath(fileName,
                                        80, 80);

                                // A failed decode stores null, so get returns null again and the
                                // next bind retries the decode.
                                picsMap.put(fileName, bmp);
                            }

                            if (bmp != null) {

                                Log.v(getClass().getName(), "Successfully created bitmap for image " + fileName);

                                ImageView pic = (ImageView) view;
                                pic.setImageBitmap(bmp);
                                pic.setVisibility(View.VISIBLE);
                            } else {
                                Log.w(getClass().getName(), "Failed to create bitmap for image " + fileName + "! Disabling Imageview");

                                ImageView pic = (ImageView) view;
                                pic.setVisibility(View.GONE);
                            }

                            databound = true;

                        } else {
                            // A missing file triggers a background download with the same 80 by 80
                            // bound. With the wifi-only preference on and no wifi, no download
                            // starts.
                            if (AndroidUtils.retrieveBooleanPreference(hostActivity, R.string.pref_key_download_pics_wifi_only, false)) {
                                if (AndroidUtils.isWifiConnected(hostActivity)) {
                                    // Start the task that will fetch the picture
                                    // associated with the current item
                                    // and display it when done
                                    new PictureDownloadTask((ImageView) view, hostActivity,
                                            picLink, fileName, 80, 80).execute();
                                }
                            } else {

                                // Start the task that will fetch the picture
                                // associated with the current item
                                // and display it when done

                                new PictureDownloadTask((ImageView) view, hostActivity,
                                        picLink, fileName, 80, 80).execute();

                            }

                        }
                    }else{
                        // Disable image view
                        ImageView pic = (ImageView) view;
                        pic.setVisibility(View.GONE);
                    }

                    // Always reports the view as bound, so the adapter never applies its own image
                    // binding to the thumbnail.
                    databound = true;

                }else if (viewId == R.id.source_thumbnail) {

                    // Display the picture for the current item's source if this is
                    // relevant:

                    String fileName = cursor.getString(columnIndex);

                    if ((fileName != null) && !fileName.equals("")){

                        // Builds the icon asset name from the source text. For example, "Daily
                        // News (EN)" is lowercased, cut before "(", passed through
                        // Utils.name2path, and given ".png".
                        fileName = fileName.toLowerCase();

                        if(fileName.contains("(")){
                            fileName = fileName.substring(0, fileName.indexOf("("));
                        }

                        fileName = Utils.name2path(fileName) + ".png";

                        Bitmap bmp = picsMap.get(fileName);

                        // Lookup order: the cache, then the app assets, then the cache directory,
                        // and finally the default rss.png.
                        if(bmp == null) {

                            // Try first the asset manager:
                            bmp = AndroidUtils.getBitmapFromAsset(hostActivity, fileName);

                            if (bmp == null) {
                                // If this fails, search locally in the app's cache
                                bmp = AndroidUtils.decodeSampledBitmapFromPath(hostActivity.getCacheDir().getAbsolutePath() + "/" + fileName,
                                        80, 80);
                            }

                            if(bmp!=null) {
                                // Save the created bitmap for later use:
                                picsMap.put(fileName, bmp);
                            }else{
                                // The default image is cached only under rss.png and not under
                                // this name, so each bind of this source repeats the asset and
                                // file lookups.
                                bmp = getDefaultSourceThumbnail();
                            }

                        }

                        if (bmp != null) {
                            // Final so the click listener below can capture the row's source id.
                            // Recycled rows get a new listener on each bind.
                            final long sourceId = cursor.getLong(cursor.getColumnIndexOrThrow("source_id"));

                            Log.v(getClass().getName(), "Successfully created bitmap for image " + fileName);

                            ImageView pic = (ImageView) view;
                            pic.setImageBitmap(bmp);
                            pic.setVisibility(View.VISIBLE);
                            pic.setClickable(true);

                            // Tapping a source icon opens the items activity in source mode for
                            // that source, with the category mode turned off.
                            pic.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    Intent intent = new Intent(hostActivity, newsItemsActivityClass);

                                    Uri internalSlNewsBaseUri = Uri.parse(newsItemsBaseUri + "/");

                                    intent.putExtra(strContentItemTypeNewsItem,
                                            internalSlNewsBaseUri);
                                    intent.putExtra("com.ixvino.android.tamtam/key.mode.source", true);
                                    intent.putExtra("com.ixvino.android.tamtam/_currentSourceId", sourceId);

                                    intent.putExtra("/key.mode.category", false);
                                    intent.putExtra("com.ixvino.android.tamtam/_currentCatId", 0);

                                    startActivity(intent);

                                }
                            });

                        } else {
                            Log.w(getClass().getName(), "Failed to create bitmap for image " + fileName + "! Disabling Imageview");

                            ImageView pic = (ImageView) view;
                            pic.setVisibility(View.GONE);
                        }
                    }else{
                        Log.v(getClass().getName(), "No image! Disabling Imageview for source");

                        // Disable image view
                        ImageView pic = (ImageView) view;
                        pic.setVisibility(View.GONE);
                    }

                    databound = true;

                }else if (viewId == R.id.news_label_subtitle) {

                    // The summary is entity-decoded, stripped of HTML, cut to 400 and then to 128
                    // characters. If the helpers return null, the view is left unchanged but still
                    // reported as bound.
                    String fText = cursor.getString(columnIndex);

                    String decoded = HtmlUtils.decodeHtmlEntities(fText);
                    fText = HtmlUtils.extractHtmlText(decoded);

                    fText = Utils.reduceString(fText, 400);

                    if (fText != null) {

                        if (!fText.equals("")) {
                            int nrOfChars = 128;
                            fText = Utils.reduceString(fText, nrOfChars);
                        }

                        TextView notesView = (TextView) view;
                        notesView.setText(fText);

                        int isRead = cursor.getInt(cursor.getColumnIndexOrThrow("is_read"));

                        if (isRead > 0) {
                            notesView.setTextColor(Color.GRAY);
                        } else {
                            notesView.setTextColor(Color.DKGRAY);
                        }
                    }
                    databound = true;

                }else if (viewId == R.id.news_label_published) {

                    // This is a dynamic field whose value is to be
                    // generated from its raw version in the db based on the
                    // published_dt field value:

                    String pubDate = cursor.getString(columnIndex);

                    // Converts the stored published_dt into a relative "time ago" string.
                    String strElapsedTime = DateUtils.publishedTime2ElapsedTimeString(pubDate, hostActivity);

                    TextView label = (TextView) view;
                    label.setText(strElapsedTime);

                    databound = true;
                }


                return databound;
            }
        });

        setListAdapter(adapter);
    }

    /**
     * Uses the same cache, asset and cache-directory lookups as source icons, cached under
     * rss.png. It can still return null, and the caller then hides the view.
     */
    private Bitmap getDefaultSourceThumbnail(){

        String fileName = "rss.png";

        Bitmap bmp = picsMap.get(fileName);

        if(bmp == null) {

            bmp = AndroidUtils.getBitmapFromAsset(hostActivity, fileName);

            if (bmp == null) {

                bmp = AndroidUtils.decodeSampledBitmapFromPath(hostActivity.getCacheDir().getAbsolutePath() + "/" + fileName,
                        80, 80);
            }
        }

        if(bmp!=null){
            picsMap.put(fileName, bmp);
        }

        return bmp;
    }

    /**
     * Builds the list query from the modes, in this order: starred, then the hide-read preference,
     * then blogs, category, source or plain non-blog. The search term is added last.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        String baseSelFilter = "news.deleted = 0 AND is_active > 0";

        String selFilter = baseSelFilter;

        String[] projection = {
                BaseColumns._ID,
                "title",
                "summary",
                "pic_path",
                "source",
                "is_read",
                "published_dt",
                "is_stared",
                "source_id",
                "pic_link"
        };

        if(staredMode){
            selFilter += " AND is_stared = 1";
        }else{

            // Check preference about showing only unread
            // articles:

            if (AndroidUtils.retrieveBooleanPreference(hostActivity, getString(R.string.pref_key_hide_read_items))) {
                // Replaces the whole filter, which is safe because only the base filter has been
                // added so far.
                selFilter = "news.deleted = 0 AND is_active > 0 AND is_read=0";
            }

            if(blogsMode){

                selFilter += " AND is_blog = 1";

            } else if(currentCategoryId>0){


                // The parenthesis opened here is closed after keywdsSuffix below.
                selFilter += " AND (cat_id=" + currentCategoryId;

                String keywds[] = dbHelper.getCategoryKeywords(currentCategoryId);

                int nrOfKeywords = keywds.length;

                String catName = escapeSql(currentCatName);

                // keywdsSuffix is rebuilt on every category load, and getNumberOfItems and the
                // menu actions reuse the new value.
                keywdsSuffix = " OR ";

                // Matches the category name at the start of a title or after a space. For "Sport",
                // titles "Sport news" and "Big Sport" match, but "Transport" does not.
                keywdsSuffix += "title LIKE '% " + catName + "%' OR title LIKE '" + catName + "%'";

                if(nrOfKeywords>0) {
                    for (int i = 0; i < nrOfKeywords; i++) {
                        String currentKeyword = keywds[i].trim();

                        if(!"".equals(currentKeyword)) {

                            String keyword = escapeSql(currentKeyword);

                            // Each keyword that is not blank is joined by its own OR, so blank
                            // keywords leave no missing or dangling OR.
                            keywdsSuffix += " OR ";

                            // Example for category 3 named Sport with one keyword, ski: "AND
                            // (cat_id=3 OR title LIKE '% Sport%' OR title LIKE 'Sport%' OR title
                            // LIKE '% ski%' OR summary LIKE '% ski%' OR title LIKE 'ski%' OR
                            // summary LIKE 'ski%' collate nocase )".
                            keywdsSuffix += "title LIKE '% " + keyword + "%' OR summary LIKE '% " + keyword + "%'";

                            keywdsSuffix += " OR title LIKE '" + keyword + "%' OR summary LIKE '" + keyword + "%'";
                        }
                    }
                }

                // collate nocase applies to the last LIKE term; the parenthesis closes the group
                // opened above.
                selFilter += keywdsSuffix + " collate nocase )";

            }else if(currentSourceId>0){

                selFilter += " AND news.source_id = " + currentSourceId;

            }else{
                selFilter += " AND is_blog = 0";
            }

        }

        String[] selectionArgs = null;

        // Search applies from three characters and is passed as a bound argument rather than
        // inlined. For example, "abc" becomes "%abc%".
        if (inputStr.length() >= 3) {

            selectionArgs = new String[] { "%" + inputStr + "%" };

            selFilter += " AND title LIKE ? ";
        }

        // Sorts by published_dt converted to epoch seconds, newest first. SQLite returns NULL for
        // dates it can't parse, and those rows sort last in descending order.
        CursorLoader cursorLoader = new CursorLoader(hostActivity, newsItemsBaseUri, projection, selFilter, selectionArgs,
                "strftime('%s',published_dt)" + " DESC");

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if ((adapter != null) && (data != null)) {
            // swapCursor does not close the previous cursor, which stays owned by the loader.
            adapter.swapCursor(data);

            // Position 0 needs no move because a fresh cursor is used from its first row.
            if (currentCursorPosition > 0) {
                Log.i(getClass().getName(), "Moving to cursor position " + currentCursorPosition);

                Cursor cursor = adapter.getCursor();
                cursor.moveToPosition(currentCursorPosition);
            }

            if(subTitleView!=null){

                // Update the subtitle of the hosting tab indicator
                String subtitleText = subTitleView.getText().toString();

                // The old " - suffix" and "(counts)" parts are stripped before rebuilding, so
                // repeated loads don't pile up text. For example, "News - Sport (3/10)" becomes
                // "News" and then "News - Sport (4/12)".
                if ( subtitleText.contains(" - ")) {

                    subtitleText = subtitleText.substring(0, subtitleText.indexOf(" - ")).trim();
                }

                if ( subtitleText.contains("(")) {

                    subtitleText = subtitleText.substring(0, subtitleText.indexOf("(")).trim();
                }

                String title = subtitleText;

                if (!titleSuffix.equals("")) {
                    title += " - " + titleSuffix;
                }

                // Two extra content queries run on each load to get the unread and total counts
                // for the current mode.
                int nrOfUnreadItems = getNumberOfItems(true);
                int nrOfItems = getNumberOfItems(false);

                String subtitle = title + " (" + nrOfUnreadItems + "/" + nrOfItems + ")";

                subTitleView.setText(subtitle);

            }else if(useToolbarForTitle) {

                if(appToolbar!=null){
                    String titleText = appToolbar.getTitle().toString();

                    if ( titleText.contains(" - ")) {

                        titleText = titleText.substring(0, titleText.indexOf(" - ")).trim();
                    }

                    if ( titleText.contains("(")) {

                        titleText = titleText.substring(0, titleText.indexOf("(")).trim();
                    }

                    String title = titleText;

                    if (!titleSuffix.equals("")) {
                        title += " - " + titleSuffix;
                    }

                    int nrOfUnreadItems = getNumberOfItems(true);
                    int nrOfItems = getNumberOfItems(false);

                    titleText = title + " (" + nrOfUnreadItems + "/" + nrOfItems + ")";

                    appToolbar.setTitle(titleText);

                }else if(actionBar!=null) {

                    String titleText = actionBar.getTitle().toString();

                    if ( titleText.contains(" - ")) {

                        titleText = titleText.substring(0, titleText.indexOf(" - ")).trim();
                    }

                    if ( titleText.contains("(")) {

                        titleText = titleText.substring(0, titleText.indexOf("(")).trim();
                    }

                    String title = titleText;

                    if (!titleSuffix.equals("")) {
                        title += " - " + titleSuffix;
                    }

                    int nrOfUnreadItems = getNumberOfItems(true);
                    int nrOfItems = getNumberOfItems(false);

                    titleText = title + " (" + nrOfUnreadItems + "/" + nrOfItems + ")";

                    actionBar.setTitle(titleText);
                }
            }
        }
    }

    /**
     * Return the number of items in the list depending on the selection criteria
     *
     * @param unreadOnly flag indicating whether only unread entries should be taken into account
     *
     * @return the number of items in the list
     */
    private int getNumberOfItems(boolean unreadOnly){

        // Mirrors the loader's mode filter and also handles tag mode. It ignores the hide-read
        // preference and the search text, so the counts cover all rows of the mode.
        int nr=0;

        String selectedFilter = "news.deleted = 0 AND is_active > 0";

        if(staredMode){

            selectedFilter += " AND is_stared = 1";

        }else{

            if(blogsMode){

                selectedFilter += " AND is_blog = 1";

            } else if (tagMode){

                String tag = escapeSql(currentTag);

                selectedFilter += " AND (category_1 = '" + tag + "' " +
                        "OR category_2 = '" + tag + "' " +
                        "OR category_3 = '" + tag + "' " +
                        "OR category_4 = '" + tag + "' " +
                        "OR category_5 = '" + tag + "')";

            }else if(currentCategoryId>0){

                selectedFilter += " AND (cat_id=" + currentCategoryId;

                // Uses keywdsSuffix from the last category load. Before any load it is empty,
                // which gives " AND (cat_id=N)".
                selectedFilter += keywdsSuffix + ")";

            }else if(currentSourceId>0) {

                selectedFilter += " AND news.source_id = " + currentSourceId;

            }else {

                selectedFilter += " AND is_blog = 0";
            }
        }

        if(unreadOnly) {
            selectedFilter += " AND is_read=0";
        }

        String[] projection = {
                BaseColumns._ID
        };

        // Retrieve element count
        Cursor cursor = hostActivity.getContentResolver().query(newsItemsBaseUri, projection, selectedFilter, null, null);

        if(cursor!=null){

            // Only the _id column is projected, since just the row count is needed.
            nr = cursor.getCount();

            cursor.close();
        }

        return nr;
    }

    /**
     * Doubles single quotes so that the value can be placed inside an SQL string literal
     */
    private static String escapeSql(String value) {
        // Null passes through unchanged, and other values have each ' replaced by ''.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Dropping the cursor keeps the adapter from touching a closed cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // is about to be closed. We need to make sure we are no longer using it.
        adapter.swapCursor(null);
    }

    /**
     * Ask the loader to restart and fetch the DB data
     */
    public void refreshData() {
        // Restart the loader in order to refresh data:
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Delete is always offered. The read and starred entries below depend on the pressed row.
        menu.add(0, DELETE_ID, 0, R.string.menu_delete);

        if(menuInfo instanceof AdapterView.AdapterContextMenuInfo) {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            int itemPos = info.position;

            if(itemPos>=0) {

                Cursor cursor = adapter.getCursor();

                // Moves the adapter's shared cursor to the pressed row, which also changes the
                // position onSaveInstanceState saves.
                cursor.moveToPosition(itemPos);

                int isRead = cursor.getInt(cursor.getColumnIndexOrThrow("is_read"));

                // The menu offers the opposite of the current state. For example, is_read=1 adds
                // "mark as unread" and is_stared=0 adds "add to selection".
                if (isRead == 1) {
                    menu.add(0, MARK_AS_UNREAD_ID, 0, R.string.mark_as_unread);
                } else {
                    menu.add(0, MARK_AS_READ_ID, 0, R.string.mark_as_read);
                }

                int isStared = cursor.getInt(cursor.getColumnIndexOrThrow("is_stared"));

                if (isStared == 1) {
                    menu.add(0, REMOVE_FROM_SELECTION_ID, 0, R.string.remove_from_selection);
                } else {
                    menu.add(0, ADD_TO_SELECTION_ID, 0, R.string.add_to_selection);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.id is the row's _id, so each action targets that single row by URI.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ContentValues values = new ContentValues();

        switch(item.getItemId()) {
            case DELETE_ID:
                Uri itemUri = Uri.parse(newsItemsBaseUri + "/" + info.id);
                values.put("deleted", 1);
                hostActivity.getContentResolver().update(itemUri, values, null, null);

                // Deleting and changing the read state restart the loader so the list and counts
                // refresh. The starring actions only show a toast.
                refreshData();

                return true;

            case ADD_TO_SELECTION_ID:

                ContentValues starredValues = new ContentValues();

                itemUri = Uri.parse(newsItemsBaseUri + "/" + info.id);
                starredValues.put("is_stared", 1);
                hostActivity.getContentResolver().update(itemUri, starredValues, null, null);

                // notify the user by showing a toast
                AndroidUtils.makeToast(hostActivity, R.string.item_added_to_selection);

                return true;

            case REMOVE_FROM_SELECTION_ID:

                ContentValues unstarredValues = new ContentValues();

                itemUri = Uri.parse(newsItemsBaseUri + "/" + info.id);
                unstarredValues.put("is_stared", 0);
                hostActivity.getContentResolver().update(itemUri, unstarredValues, null, null);

                AndroidUtils.makeToast(hostActivity, R.string.item_removed_from_selection);

                return true;

            case MARK_AS_UNREAD_ID:

                itemUri = Uri.parse(newsItemsBaseUri + "/" + info.id);
                values.put("is_read", 0);
                hostActivity.getContentResolver().update(itemUri, values, null, null);

                refreshData();

                return true;

            case MARK_AS_READ_ID:
                itemUri = Uri.parse(newsItemsBaseUri + "/" + info.id);
                values.put("is_read", 1);
                hostActivity.getContentResolver().update(itemUri, values, null, null);

                refreshData();

                return true;
        }

        return super.onContextItemSelected(item);
    }

    public void setSearchInput(CharSequence searchInput) {
        // Takes effect only on the next loader restart, for example through refreshData.
        inputStr = searchInput;
    }

    public long getCurrentSourceId() {
        return currentSourceId;
    }

    public void retrieveRemoteSourcesData() {
        // Updates the sources database on a worker thread and toasts the added and updated counts
        // when done.
        sourcesUpdateTask = new SourcesUpdateTask(hostActivity, dbHelper);
        sourcesUpdateTask.execute();
    }

    /**
     * Fills the static rssUrls and rssEncodings from active, non-deleted sources. In source mode
     * only the current source is included.
     */
    protected void getRssSourceDetails() {
        Log.i(getClass().getName(), "Retrieving URLs for RSS sources");

        String filterStr = "";

        if (sourceMode) {

            filterStr = " AND _id = " + currentSourceId;
        }

        String[] projection = {"rss_url",
                "encoding"
        };

        Cursor cursor = hostActivity.getContentResolver().query(newsSourcesDbUri,
                projection,
                "is_active=1 AND deleted=0" + filterStr, null,
                null);

        if(cursor!=null){
            rssUrls = new String[cursor.getCount()];
            rssEncodings = new String[cursor.getCount()];

            // retrieve related sources ids
            if(cursor.moveToFirst()) {
                int i = 0;
                do {
                    // Values are trimmed, and a row with an empty rss_url is skipped without
                    // advancing the index.
                    String rssUrl = cursor.getString(cursor.getColumnIndexOrThrow("rss_url")).trim();

                    String encoding = cursor.getString(cursor.getColumnIndexOrThrow("encoding")).trim();

                    if (!rssUrl.equals("")) {

                        Log.i(getClass().getName(), "Found RSS URL " + rssUrl);

                        rssUrls[i] = rssUrl;
                        rssEncodings[i] = encoding;

                        i++;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    private void refreshUpdateMenu() {
        if (updateMenuItem != null) {

            // A running update shows a stop icon and cancel title, and otherwise the sync icon.
            if (updateIsOngoing) {
                updateMenuItem.setTitle(R.string.update_cancel);
                updateMenuItem.setIcon(R.drawable.ic_menu_stop);
            } else {
                updateMenuItem.setTitle(R.string.update);
                updateMenuItem.setIcon(android.R.drawable.ic_popup_sync);
            }
        }
    }

    /**
     * Optionally purges old items first. It then refreshes only when auto-update is on (default
     * true), preferences have been initialised, wifi is available if required, and the interval
     * has passed.
     */
    protected void checkAndPerformAutoUpdate() {

        boolean deleteOldItemsEnabled = AndroidUtils.retrieveBooleanPreference(hostActivity,
                                                                R.string.pref_key_delete_old_items,
                                                                        false);

        if (deleteOldItemsEnabled) {
            deleteOldItems();
        }

        // First check if preferences have been initialized
        boolean prefInitialized = AndroidUtils.retrieveBooleanPreference(hostActivity,
                                                        strKeyPrefInitialized);

        // Auto-update stays off until the initialised flag is stored, whatever the user's
        // auto-update preference says.
        boolean entriesUpdateEnabled = AndroidUtils.retrieveBooleanPreference(hostActivity, R.string.pref_key_automatically_update, true) && prefInitialized;

        if (AndroidUtils.retrieveBooleanPreference(hostActivity, R.string.pref_key_autoupdate_wifi_only, false)) {

            // Perform auto update if we are currently on Wifi
            entriesUpdateEnabled = entriesUpdateEnabled && AndroidUtils.isWifiConnected(hostActivity);
        }

        if(entriesUpdateEnabled) {

            long lastUpdate = AndroidUtils.retrieveLongPreference(hostActivity,
                                        strKeyLastUpdateTime, 0L);

            String frequencyStr = AndroidUtils.retrieveStringPreference(hostActivity,
                                                                R.string.pref_key_autoupdate_frequency);

            // Uses 15 minutes when the frequency preference is empty.
            int minutesBetweenEntriesUpating = 15;

            if(!frequencyStr.equals("")){
                minutesBetweenEntriesUpating = Integer.parseInt(frequencyStr);
            }

            Date dat = new Date();
            long currentTime = dat.getTime();

            // times are in milliseconds, the frequency in minutes
            if((lastUpdate==0) || ((currentTime - lastUpdate)/60000.0)>minutesBetweenEntriesUpating){

                // Persist the last update time:
                AndroidUtils.saveLongPreference(hostActivity, strKeyLastUpdateTime,
                                                currentTime);

                // Update the list with fresh content from the RSS sources
                retrieveRemoteData();
            }
        }
    }

    /**
     * Runs when an update finishes. It clears the shared flag, stops the swipe spinner and
     * restores the sync menu.
     */
    public void onPostExecute() {

        updateIsOngoing = false;

        swipeRefreshLayout.setRefreshing(false);

        refreshUpdateMenu();
    }

    /**
     * updateTask must already be assigned, and rssUrls should be filled by getRssSourceDetails. An
     * AsyncTask can execute only once, so each update needs a new task instance.
     */
    public void retrieveRemoteData() {
        // Makes sure the current source has is_active=1, so it passes the active-source filters
        // used by the loader and getRssSourceDetails.
        if(currentSourceId !=0)
            activateCurrentSource();

        // Does nothing while an update is running. This keeps a swipe and a menu tap from starting
        // two updates.
        if (!updateIsOngoing) {
            updateIsOngoing = true;

            updateTask.execute(rssUrls);

            refreshUpdateMenu();

            AndroidUtils.makeToast(hostActivity, R.string.sync_started);
        }
    }

    private void activateCurrentSource(){

        // Activate the current source id
        Uri sourceUri = Uri.parse(newsSourcesDbUri + "/" + currentSourceId);

        // Updates just the one source row addressed by its id.
        ContentValues srcValues = new ContentValues();
        srcValues.put("is_active", 1);
        hostActivity.getContentResolver().update(sourceUri,
                srcValues, null, null);
    }

    /**
     * Soft-deletes unstarred items whose modified_dt is at least the preferred number of days old.
     * Nothing happens when that preference is null.
     */
    private void deleteOldItems(){
        ContentValues values = new ContentValues();

        String daysStr = AndroidUtils.retrieveStringPreference(hostActivity,
                R.string.pref_key_old_items_days);

        values.put("deleted", 1);

        if(daysStr!=null){

            // Keeps the text up to and including the first space, so "30 days" becomes "30 "
            // before it is inserted into the SQL.
            if(daysStr.length()>2 && daysStr.contains(" ")){
                daysStr = daysStr.substring(0,
                        daysStr.indexOf(" ")+1);
            }

            // julianday('now') - julianday(modified_dt) is the age in days, including fractions.
            String selectionStr = "deleted=0 AND is_stared=0 AND ( julianday('now') - julianday(modified_dt) >= " + daysStr + " )";

            int updatedRows = hostActivity.getContentResolver().update(newsItemsBaseUri, values, selectionStr, null);

            Log.i(getClass().getName(), updatedRows
                    + " old items deleted");
        }
    }

    /**
     * Sets the generic news title, then replaces it with the category or source name and icon, or
     * with the selection label in starred mode.
     */
    private void updateActivityTitle(){

        if(actionBar!=null)
            actionBar.setTitle(R.string.news_title);

        if(catsMode) {

            if(actionBar!=null){
                if(catsIconResId >0){
                    actionBar.setIcon(catsIconResId);
                }

                actionBar.setTitle(categoryName);
            }
        }else if(sourceMode) {

            if(actionBar!=null){
                if(sourceIconResId >0){
                    actionBar.setIcon(sourceIconResId);
                }

                actionBar.setTitle(sourceName);
            }

        }else if(staredMode){

            if(actionBar!=null)
                actionBar.setTitle(getString(R.string.my_selection));
        }
    }

    @Override
    public void onRefresh() {
        // Shows the spinner before starting. onPostExecute hides it again.
        swipeRefreshLayout.setRefreshing(true);

        retrieveRemoteData();
    }

    @Override
    public void bitmapCreationComplete(String img_source, Bitmap bmp, View view) {

        // Add the bitmap to the cache
        picsMap.put(img_source, bmp);

        // Refresh the view
        if(view!=null)
            view.invalidate();
    }

    @Override
    public void pictureDownloadComplete(View view) {
        // Refresh the view
        if(view!=null)
            view.invalidate();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreated(){

        // stop observing the lifecycle
        hostActivity.getLifecycle().removeObserver(this);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // hostActivity is set here, the earliest callback, so later callbacks can rely on it.
        hostActivity = getActivity();

        // Register to the activity's lifecycle to be notified
        // when it is created
        hostActivity.getLifecycle().addObserver(this);
    }

    /**
     * AsyncTask which updates the news sources DB
     */
    private class SourcesUpdateTask extends AsyncTask<Void, Void, Void> {
        /**
         * Inner class that runs updateNewsSources on a background thread, then reports the
         * helper's counts on the UI thread.
         */
        BaseSQLiteHelper helper;
        Context parentContext;

        public SourcesUpdateTask(final Context ctx, final BaseSQLiteHelper helper) {
            this.parentContext = ctx;
            this.helper=helper;
        }

        @Override
        protected Void doInBackground(Void... v) {

            // Update the news sources:
            helper.updateNewsSources();

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            // Read after the background work, so they reflect this update run.
            int addedItems = helper.getNrOfAddedNewsSources();
            int updatedItems = helper.getNrOfUpdatedNewsSources();

            String msg = addedItems + " source(s) added " + updatedItems + " source(s) updated";

            AndroidUtils.makeToast(parentContext, msg);
        }
    }

}
