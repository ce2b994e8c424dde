/*
 * Shows one video row from a content provider: its title, publication date, HTML summary, star
 * state and an embedded YouTube player in a WebView, with buttons and swipes that share the item
 * or move to its neighbours. onViewCreated reads the mode flags from the arguments, or from the
 * host's intent extras when there are none, queries the filtered and sorted list to find the
 * previous and next ids, and then fills the views from the current row. Moving to a neighbour
 * replaces this fragment with a new instance through a back-stack transaction and passes on a copy
 * of the arguments. The content URI, database helper, mode flags, keyword suffix, host activity
 * and share settings are static, so they are shared by every instance and newInstance must run
 * before a fragment's view is created.
 */
package com.ixvino.android.tamtamlib;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.date.DateUtils;
import com.ixvino.android.tamtamlib.db.BaseSQLiteHelper;
import com.ixvino.android.tamtamlib.utils.ScreenUtils;
import com.ixvino.android.ui.PatchedTextView;
import com.ixvino.android.utils.HtmlUtils;
import com.ixvino.android.utils.ShareUtils;
import com.ixvino.android.utils.ui.ActivitySwipeDetector;
import com.ixvino.android.utils.ui.PictureDownloadListener;
import com.ixvino.utils.SimpleImageGetter;
import com.ixvino.utils.Utils;

import java.io.IOException;
import java.util.List;

public class BaseVideoPlayFragment extends Fragment implements PictureDownloadListener {
    /**
     * Assigned in onViewCreated and read again inside the click listeners, so they must be fields
     * rather than locals.
     */
    private ImageButton starButton, shareButton, twitterButton;
    private WebView youtubeWebView;
    /**
     * Filled by fillData from the current row. They start empty so the share listeners' checks and
     * string concatenation work before any row is read.
     */
    private String url = "", picPath = "", title = "", summary = "", youTubeVideoId = "";
    /**
     * -1 means no item was given. onViewCreated only builds videoUri when the id is greater than
     * 0.
     */
    private long currentItemId = -1, currentSourceId = 0, currentCatId = 0;
    /**
     * Static so that a fragment recreated through the no-arg constructor, or through
     * Fragment.instantiate in openNextItem, still queries the same provider.
     */
    protected static Uri baseVideosContentUri;
    /**
     * Static, so every instance shares the last mode that onViewCreated read. Category mode clears
     * the other two flags.
     */
    private static boolean staredMode, sourceMode, catsMode;
    private PatchedTextView mSummaryText;
    private TextView mTitleText, mSubtitleText;
    protected Uri videoUri;
    /**
     * SQL fragment that retrieveCurrentDbCursor appends to the category filter. Being static, it
     * keeps its last value when a later instance's arguments don't ask for a rebuild.
     */
    private static String catKeyWordsSuffix = "";
    protected static String strProviderTwitterAccount;
    protected static FragmentActivity hostActivity;
    /**
     * Ids of the rows around the current one in the filtered list, or -1 when there is none. The
     * navigation buttons and openNextItem/openPreviousItem read them.
     */
    protected int nextItemId = -1, previousItemId = -1;
    private ActionBar actionBar;
    private Toolbar appToolbar;
    /**
     * Set only by newInstance. onViewCreated dereferences it in source mode and when it builds the
     * category keywords.
     */
    protected static BaseSQLiteHelper dbHelper;
    protected static String strTargetCountryPrim, strTargetCountrySec;
    private boolean isStared;
    private String categoryName, sourceName;
    /**
     * Cursor positions matching nextItemId, previousItemId and the current item. The neighbour
     * positions are written into the new fragment's arguments.
     */
    private int nextItemPosition = -1, previousItemPosition = -1, currentItemPosition = -1;
    private int currentItemIndex = -1;
    protected boolean compactLayoutMode = false;
    /**
     * Holds only the _id column. It is closed as soon as the neighbour ids are read.
     */
    private Cursor itemsCursor;
    /**
     * Drawable resource id looked up from the source name. 0 means none was found, and
     * updateActivityTitle sets an icon only when the value is positive.
     */
    private static int sourceIconResId;
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    /**
     * Stores the URI in the static field, not in the arguments, so it is visible to every later
     * instance of this class.
     */
    public BaseVideoPlayFragment(Uri vidFeedsUri) {
        baseVideosContentUri = vidFeedsUri;
    }

    /**
     * Used when the fragment is re-created, on rotation for instance; it keeps the shared URI.
     */
    public BaseVideoPlayFragment() {
    }

    /**
     * Creates a new instance of this fragment for the given parameters.
     *
     * @param currentItemIndex The current item index
     * @param currentItemId The current item ID
     * @param catModeEnabled Flag that indicates whether category mode is enabled
     * @param currentCatId The id of the current (selected) category
     * @param sourceModeEnabled Flag that indicates whether source mode is enabled
     * @param currentSourceId The id of the current (selected) source
     * @param staredMode Flag that indicates whether stared mode is enabled
     * @param compactLayoutRequested Flag that indicates whether the compact layout is to be used
     * @param dHelper The base SQLite helper
     * @param vidFeedsUri The URI for the video feeds
     * @param providerTwitterAccount The Twitter account of the provider
     * @param targetCountryAbbrevPrim The targeted country's primary abbreviation
     * @param targetCountryAbbrevSec The targeted country's secondary abbreviation
     * @return A new instance of fragment BaseVideoPlayFragment.
     */
    public static BaseVideoPlayFragment newInstance(int currentItemIndex, long currentItemId, boolean catModeEnabled,
        long currentCatId, boolean sourceModeEnabled, long currentSourceId, boolean staredMode,
        boolean compactLayoutRequested, BaseSQLiteHelper dHelper, Uri vidFeedsUri, String providerTwitterAccount,
        String targetCountryAbbrevPrim, String targetCountryAbbrevSec) {
        // The static fields below are overwritten on each call, so the last call decides the
        // helper, country codes and account for all instances.
        BaseVideoPlayFragment playFragment = new BaseVideoPlayFragment(vidFeedsUri);
        Bundle args = new Bundle();
        // Unlike the item id and mode flags, these values don't go into the Bundle, so they are
        // not restored from the arguments when the fragment is recreated.
        dbHelper = dHelper;
        strTargetCountryPrim = targetCountryAbbrevPrim;
        strTargetCountrySec = targetCountryAbbrevSec;
        strProviderTwitterAccount = providerTwitterAccount;
        // These keys are the ones onViewCreated reads back. The index is stored under its own key
        // and is not read back anywhere in this class.
        args.putLong("/key.current.videos.item.id", currentItemId);
        args.putInt("/key.current.video.item.index", currentItemIndex);
        args.putLong("/key.videos._currentCatId", currentCatId);
        args.putLong("/key.videos._currentSourceId", currentSourceId);
        args.putBoolean("/key.videos.mode.category", catModeEnabled);
        args.putBoolean("/key.videos.mode.source", sourceModeEnabled);
        args.putBoolean("/key.videos.mode.stared", staredMode);
        args.putBoolean("/key.videos.view.fragment.mode", compactLayoutRequested);
        playFragment.setArguments(args);

        return playFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment manager doesn't call onCreateOptionsMenu, and the video menu
        // doesn't appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.videomenu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in a static field before anything else, because onViewCreated, the listeners and
        // the queries all go through hostActivity.
        hostActivity = getActivity();
        Bundle bundle = getArguments();

        // With no arguments the flag keeps its default of false, and the full layout is inflated.
        if (bundle!=null)
            compactLayoutMode = bundle.getBoolean("/key.videos.view.fragment.mode");
        // Both layouts must provide the view ids looked up in onViewCreated. Most of those views
        // are used without a null check.
        View contentView = compactLayoutMode ? inflater.inflate(R.layout.video_play_fragment_compact, container, false) :
                inflater.inflate(R.layout.video_play_fragment, container, false);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks up the host's toolbar and support action bar, which the title code below and in
        // fillData uses. Either can stay null, depending on the host.
        appToolbar = hostActivity.findViewById(R.id.app_toolbar);
        if(hostActivity instanceof AppCompatActivity){
            actionBar = ((AppCompatActivity) hostActivity).getSupportActionBar();
        }

        // Called again here because onViewCreated runs before onActivityCreated in the fragment
        // lifecycle, so at that time actionBar and appToolbar can still be null.
        updateActivityTitle();
    }

    /**
     * Sets the base title first. Source mode or stared mode then overrides it with a suffix, which
     * the action bar wins over the toolbar. Category mode keeps the base title.
     */
    private void updateActivityTitle() {
        if (actionBar != null) {
            if (sourceIconResId > 0)
                actionBar.setIcon(sourceIconResId);
            actionBar.setTitle(getString(R.string.videos));
        } else if (appToolbar != null)
            appToolbar.setTitle(getString(R.string.videos));

        // sourceName is null unless source mode had a positive source id. In that case the title
        // ends in "null".
        if (sourceMode) {
            if (actionBar != null) {
                if (sourceIconResId > 0)
                    actionBar.setIcon(sourceIconResId);
                actionBar.setTitle(getString(R.string.videos) + " - " + sourceName);
            } else if (appToolbar != null)
                appToolbar.setTitle(getString(R.string.videos) + " - " + sourceName);
        } else if (staredMode) {
            if (actionBar != null)
                actionBar.setTitle(getString(R.string.videos) + " - " + getString(R.string.my_selection));
            else if (appToolbar != null)
                appToolbar.setTitle(getString(R.string.videos) + " - " + getString(R.string.my_selection));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mTitleText = view.findViewById(R.id.video_play_title);
        mSummaryText = view.findViewById(R.id.video_play_summary);
        mSubtitleText = view.findViewById(R.id.video_play_sub_title);

        ImageButton backButton = view.findViewById(R.id.video_back);
        shareButton = view.findViewById(R.id.btn_video_play_share);
        twitterButton = view.findViewById(R.id.btn_video_play_twitter);
        starButton = view.findViewById(R.id.video_star);
        ImageButton nextButton = view.findViewById(R.id.video_next);
        ImageButton previousButton = view.findViewById(R.id.video_previous);

        Bundle bundle = getArguments();
        // With no fragment arguments, the fragment was placed by an activity that passed the same
        // keys as intent extras.
        if (bundle == null && hostActivity != null) { // called by activity
            Intent intent = hostActivity.getIntent();
            bundle = intent.getExtras();
        }

        if (bundle != null) {
            currentItemId = bundle.getLong("/key.current.videos.item.id");
            staredMode = bundle.getBoolean("/key.videos.mode.stared");
            catsMode = bundle.getBoolean("/key.videos.mode.category");
            sourceMode = bundle.getBoolean("/key.videos.mode.source");
            // A URI carried under this key replaces the static one, so an activity can point the
            // fragment at another provider.
            Uri contentUri = (Uri) bundle.get("com.ixvino.android.tamtam/key.videos.db.uri");
            // keep the URI given to the constructor when the arguments don't carry one
            if (contentUri != null)
                baseVideosContentUri = contentUri;

            // Category mode wins: it switches off the stared and source filters, so
            // retrieveCurrentDbCursor takes only the category branch.
            if (catsMode) {
                staredMode = false;
                sourceMode = false;
                currentCatId = bundle.getLong("/key.videos._currentCatId");
            }

            // The source name feeds both the title suffix and the icon lookup. An id of 0 or less
            // leaves both untouched.
            if (sourceMode) {
                currentSourceId = bundle.getLong("/key.videos._currentSourceId");
                if (currentSourceId>0) {
                    sourceName = dbHelper.getVideosSourceName(currentSourceId);
                    // The name is turned into a resource name by Utils.string2assetFileName.
                    // getIdentifier returns 0 when no such drawable exists in the package.
                    sourceIconResId = getResources().getIdentifier(Utils.string2assetFileName(sourceName), "drawable", hostActivity.getPackageName());
                }
            }

            // The keyword suffix is rebuilt only when this flag is set and a category id is known.
            // Otherwise the static suffix from an earlier instance is reused as it stands.
            boolean newCatInitializationFlag = bundle.getBoolean("/key.videos._newCatInit");
            if (newCatInitializationFlag && currentCatId > 0) {
                String[] catKeywords = dbHelper.getCategoryKeywords(currentCatId);
                int catKeywordsCount = catKeywords.length;
                categoryName = dbHelper.getCategoryName(currentCatId);
                // For category "Sport" with one keyword "foot", the result is " OR (title LIKE '%
                // Sport%' OR title LIKE 'Sport%' OR title LIKE '% foot%' OR description LIKE '%
                // foot%' OR title LIKE 'foot%' OR description LIKE 'foot%')".
                catKeyWordsSuffix = " OR (";
                catKeyWordsSuffix += "title LIKE " + DatabaseUtils.sqlEscapeString("% " + categoryName + "%") +
                    " OR title LIKE " + DatabaseUtils.sqlEscapeString(categoryName + "%");

                // The category name alone matches titles only, while each keyword matches both
                // title and description. Each keyword matches either at the start of a field or
                // after a space.
                if (catKeywordsCount > 0) {
                    for (int x = 0; x < catKeywordsCount; x++) {
                        if (x == 0)
                            catKeyWordsSuffix += " OR ";

                        // sqlEscapeString quotes the pattern and doubles any single quote in the
                        // keyword, so names like "l'actu" keep the SQL valid.
                        String containsPattern = DatabaseUtils.sqlEscapeString("% " + catKeywords[x] + "%");
                        String prefixPattern = DatabaseUtils.sqlEscapeString(catKeywords[x] + "%");
                        catKeyWordsSuffix += "title LIKE " + containsPattern + " OR " + "description LIKE " + containsPattern + " OR " + "title LIKE " + prefixPattern + " OR " +
                            "description LIKE " + prefixPattern;

                        if (x < catKeywordsCount - 1)
                            catKeyWordsSuffix += " OR ";
                    }
                }

                // The closing parenthesis matches the " OR (" above, whether or not keywords were
                // appended.
                catKeyWordsSuffix += ")";
            }
        }

        // For id 42, this appends "/42" to the base URI, which fillData and the star and viewed
        // updates then address.
        if (currentItemId > 0)
            videoUri = Uri.parse(baseVideosContentUri + "/" + currentItemId);

        // Must run before the navigation buttons are enabled below, because it sets previousItemId
        // and nextItemId.
        retrieveCurrentDbCursor();

        // fillData sets youTubeVideoId, which the player snippet below needs, so it must run
        // first.
        if (videoUri != null)
            fillData(videoUri);

        youtubeWebView = view.findViewById(R.id.youtube_webview);
        // JavaScript and DOM storage are enabled for the embedded player markup. Wide viewport and
        // overview mode scale the page to the WebView width.
        if (youtubeWebView != null) {
            final WebSettings settings = youtubeWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setSupportZoom(true);
            settings.setDefaultTextEncodingName("utf-8");

            // Defaults are used when the screen size isn't available. A 1080 x 1920 screen gives a
            // player of 1080 x 640, which is a third of the height.
            int videoWidth = 800, videoHeight = 420;
            int[] screenDimensions = ScreenUtils.getScreenDimensions(hostActivity);

            if (screenDimensions.length == 2) {
                videoWidth = screenDimensions[0];
                videoHeight = screenDimensions[1] / 3;
            }

            // The video id and size are substituted into the string resource, which holds the
            // player's HTML.
            String javascriptPlayer = getString(R.string.youtube_code_snippet, youTubeVideoId, "" + videoWidth, "" + videoHeight);
            // loadData with "base64" takes the page as Base64 text. Encoding it avoids the
            // escaping that plain loadData needs for characters such as '#' and '%'.
            String videoEncoded = Base64.encodeToString(javascriptPlayer.getBytes(), Base64.NO_PADDING);
            youtubeWebView.loadData(videoEncoded, "text/html", "base64");
        }

        // Writes the inverted star state to the provider first and only then flips the local flag
        // and the icon, so the toast and icon follow the value that was written.
        starButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ContentValues values = new ContentValues();
                // The column is stored as 0 or 1. fillData reads any value above 0 as starred.
                values.put("stared", isStared ? 0 : 1);
                hostActivity.getContentResolver().update(videoUri, values, null, null);
                isStared = !isStared;

                if (isStared) {
                    starButton.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                    AndroidUtils.makeToast(view.getContext(), R.string.item_added_to_selection);
                } else {
                    starButton.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
                    AndroidUtils.makeToast(view.getContext(), R.string.item_removed_from_selection);
                }

                mTitleText.setCompoundDrawablePadding(2);
                mTitleText.refreshDrawableState();
                // Each action reports RESULT_OK to the host activity's caller.
                hostActivity.setResult(Activity.RESULT_OK);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hostActivity.setResult(Activity.RESULT_OK);
                hostActivity.finish();
            }
        });

        // Enabled when there is a previous id. A value of 0 enables the button, but
        // openPreviousItem only moves for ids above 0.
        previousButton.setEnabled((previousItemId >= 0));
        previousButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPreviousItem();
                hostActivity.setResult(Activity.RESULT_OK);
            }
        });

        nextButton.setEnabled((nextItemId >= 0));
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openNextItem();
                hostActivity.setResult(Activity.RESULT_OK);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty or null url makes the button do nothing except set the result.
                if (url != null && !(url.equals(""))) {
                    String urlToShare = url;
                    if (urlToShare.contains("youtube")) {
                        urlToShare = Utils.shortenYoutubeVideoUrl(url);
                        if (urlToShare.contains("/")) {
                            String shortVideoId = urlToShare.substring(urlToShare.lastIndexOf("/"));

                            if (!("".equals(shortVideoId)))
                                urlToShare = "https://youtu.be" + shortVideoId;
                        }
                    }

                    // The summary is HTML, so it is flattened to plain text before going into the
                    // share text.
                    String strSummaryPlain = Html.fromHtml(summary).toString();
                    String shortStrSummary = title + "\n" + strSummaryPlain + "\n ";

                    // The whole text is kept near 256 characters. With a 20-character URL, a
                    // longer summary is cut by Utils.reduceString to a length based on 252 - 20 =
                    // 232, then gets "..." and the URL.
                    if ((urlToShare.length() + 1 + shortStrSummary.length()) > 256) {
                        String partialSummary = Utils.reduceString(shortStrSummary, 252 - urlToShare.length());
                        shortStrSummary = partialSummary + "...";
                    }

                    shortStrSummary += " ";

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    shortStrSummary += urlToShare;
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shortStrSummary);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));
                }

                hostActivity.setResult(Activity.RESULT_OK);
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (url != null && !(url.equals(""))) {
                    String urlToShare = url;
                    if (urlToShare.contains("youtube")) {
                        urlToShare = Utils.shortenYoutubeVideoUrl(url);
                        if (urlToShare.contains("/")) {
                            String shortVideoId = urlToShare.substring(urlToShare.lastIndexOf("/"));

                            if (!("".equals(shortVideoId)))
                                urlToShare = "https://youtu.be" + shortVideoId;
                        }
                    }

                    // The provider account comes from newInstance. It is null unless newInstance
                    // has run.
                    String attribution = " via @" + strProviderTwitterAccount;
                    String cleanTitle = title;

                    // A trailing "(...)" group is dropped, so "Match report (Channel)" becomes
                    // "Match report ".
                    if (cleanTitle.endsWith(")") && cleanTitle.contains("(")) {
                        cleanTitle = cleanTitle.substring(0, cleanTitle.lastIndexOf("("));
                    }

                    // ShareUtils formats the title with the target country abbreviations before
                    // the length check.
                    String strTweetContent = ShareUtils.formatTwitterText(cleanTitle, strTargetCountryPrim, strTargetCountrySec);

                    // Content plus attribution is kept within 118 characters. When it is longer,
                    // the content is reduced to a budget of 112 minus the attribution length, then
                    // "..." is appended.
                    if ((strTweetContent.length() + 1 + attribution.length()) > 118) {
                        String partialContent = Utils.reduceString(strTweetContent, (112 - attribution.length()));
                        strTweetContent = partialContent + "...";
                    }

                    strTweetContent += attribution;

                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    strTweetContent += " " + urlToShare;
                    i.putExtra(Intent.EXTRA_TEXT, strTweetContent);
                    i.setType("text/plain");
                    // Restricts the intent to an installed app whose package starts with
                    // "com.twitter". If there are several, the last match wins. With none, the
                    // system resolves the plain send intent.
                    List<ResolveInfo> matches = hostActivity.getPackageManager().queryIntentActivities(i, 0);
                    for (ResolveInfo info : matches) {
                        if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                            i.setPackage(info.activityInfo.packageName);
                        }
                    }
                    startActivity(i);
                }

                hostActivity.setResult(Activity.RESULT_OK);
            }
        });

        // One detector is attached to the title, player, main area and content area, so a swipe on
        // any of them moves to a neighbour.
        View mainContent = view.findViewById(R.id.video_play_main);
        MyActivitySwipeDetector activitySwipeDetector = new MyActivitySwipeDetector(hostActivity);

        mTitleText.setOnTouchListener(activitySwipeDetector);
        youtubeWebView.setOnTouchListener(activitySwipeDetector);
        mainContent.setOnTouchListener(activitySwipeDetector);
        view.findViewById(R.id.video_play_content).setOnTouchListener(activitySwipeDetector);

        updateActivityTitle();
    }

    public long getCurrentElementId() {
        return currentItemId;
    }

    public int getCurrentElementIndex() {
        return currentItemIndex;
    }

    /**
     * Runs the same filtered, sorted query as the list and looks for the current id in it, so
     * previous and next follow the list order.
     */
    private void retrieveCurrentDbCursor() {
        Log.i(getClass().getName(), "Retrieving current DB cursor");
        String[] projection = new String[] { "_id" };
        // Hidden, deleted and inactive rows are always excluded. One extra filter is then added,
        // depending on the mode.
        String vidSelection = "videos.deleted = 0 AND is_active > 0";

        // extend selection if category selection mode is enabled
        if (catsMode) {
            // With the suffix from onViewCreated, this becomes "... AND (video_sources.cat_id = 3
            // OR (title LIKE ...) collate nocase)", so rows of the category's sources or with
            // matching words are both kept.
            vidSelection += " AND (" + "video_sources.cat_id = " + currentCatId;
            if (!catKeyWordsSuffix.equals(""))
                vidSelection += catKeyWordsSuffix + " collate nocase";
            vidSelection += ")";
        } else if (sourceMode) {
            vidSelection += " AND source_id = " + currentSourceId;
        } else if (staredMode) {
            vidSelection += " AND stared=1";
        } else {
            // Only the unfiltered mode honours the preference that hides viewed items.
            boolean hideViewedItems = AndroidUtils.retrieveBooleanPreference(hostActivity,
                getString(R.string.pref_key_videos_hide_viewed_items));

            if (hideViewedItems)
                vidSelection += " AND viewed=0";
        }

        // Orders by published_dt converted to epoch seconds, newest first. As a result "next" is
        // an older item and "previous" a newer one.
        String videosSortOrder = "strftime('%s',published_dt) DESC";
        itemsCursor = hostActivity.getContentResolver().query(baseVideosContentUri, projection, vidSelection, null,
            videosSortOrder);

        // elementsCount is the last valid position. With 5 rows and the current item at 2,
        // previous is at 1 and next at 3.
        if (itemsCursor != null) {
            currentItemPosition = findCurrentItemPosition(itemsCursor, currentItemId);
            // For an empty cursor, elementsCount is -1 and the position is -1, so the second
            // branch runs and both neighbours become -1.
            int elementsCount = itemsCursor.getCount() - 1;

            // Check if current item is first item
            if (currentItemPosition == 0) {
                // The first row has no previous item. A single-row list also leaves nextItemId at
                // -1.
                previousItemId = -1;
                previousItemPosition = -1;
                nextItemPosition = currentItemPosition + 1;

                if (nextItemPosition <= elementsCount) {
                    itemsCursor.moveToPosition(nextItemPosition);
                    nextItemId = itemsCursor.getInt(itemsCursor.getColumnIndexOrThrow("_id"));
                    itemsCursor.moveToPosition(currentItemPosition);
                } else {
                    nextItemId = -1;
                }
            } else if (currentItemPosition >= elementsCount) {
                // The last row has no next item, and the previous id is read from the row before
                // it.
                nextItemId = -1;
                previousItemPosition = currentItemPosition - 1;

                if (previousItemPosition >= 0) {
                    itemsCursor.moveToPosition(previousItemPosition);
                    previousItemId = itemsCursor.getInt(itemsCursor.getColumnIndexOrThrow("_id"));
                    itemsCursor.moveToPosition(currentItemPosition);
                } else {
                    previousItemId = -1;
                }
            } else {
                // An id that isn't in the list gives position -1 and lands here. The previous id
                // becomes -1 and the next id becomes the first row's.
                previousItemPosition = currentItemPosition - 1;

                if (previousItemPosition >= 0) {
                    itemsCursor.moveToPosition(previousItemPosition);
                    previousItemId = itemsCursor.getInt(itemsCursor.getColumnIndexOrThrow("_id"));
                    itemsCursor.moveToPosition(currentItemPosition);
                } else {
                    previousItemId = -1;
                }

                nextItemPosition = currentItemPosition + 1;

                if (nextItemPosition >= 0) {
                    itemsCursor.moveToPosition(nextItemPosition);
                    nextItemId = itemsCursor.getInt(itemsCursor.getColumnIndexOrThrow("_id"));
                    itemsCursor.moveToPosition(currentItemPosition);
                } else {
                    nextItemId = -1;
                }
            }
            // only the neighbour ids are kept
            itemsCursor.close();
        }
    }

    /**
     * Linear scan over the cursor. It returns the position of the row whose _id equals itemId, or
     * -1 if there is none, and always leaves the cursor at its first row.
     */
    private int findCurrentItemPosition(Cursor srcCursor, long itemId) {
        int position = -1;

        if (srcCursor.moveToFirst()) {
            // The first row is checked before the loop. It is checked again on the loop's first
            // pass, which gives the same result.
            if (srcCursor.getInt(srcCursor.getColumnIndexOrThrow("_id")) == itemId)
                return 0;

            do {
                if (srcCursor.getInt(srcCursor.getColumnIndexOrThrow("_id")) == itemId) {
                    position = srcCursor.getPosition();
                    // Rewinds before returning, so the caller can move the cursor by absolute
                    // position.
                    srcCursor.moveToFirst();
                    return position;
                }
            } while (srcCursor.moveToNext());
        }

        srcCursor.moveToFirst();

        return position;
    }

    /**
     * Reads one row through the item URI, fills the views and the share fields, and marks the item
     * as viewed, along with unviewed items whose title contains the same text.
     */
    private void fillData(Uri uri) {
        String[] projection = new String[] { "title", "pic_path", "url", "description", "viewed", "stared",
                "published_dt", "name" };

        // The projection includes "name", so the provider behind the item URI is expected to join
        // the source table.
        Cursor cursor = hostActivity.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            // The result of moveToFirst is not checked. title and published_dt must be non-null,
            // because trim is called on both.
            cursor.moveToFirst();
            boolean itemAlreadyViewed = cursor.getInt(cursor.getColumnIndexOrThrow("viewed")) > 0;
            isStared = cursor.getInt(cursor.getColumnIndexOrThrow("stared")) > 0;
            title = cursor.getString(cursor.getColumnIndexOrThrow("title")).trim();
            String published = cursor.getString(cursor.getColumnIndexOrThrow("published_dt")).trim();
            url = cursor.getString(cursor.getColumnIndexOrThrow("url"));

            if (url.contains("youtube")) {
                url = Utils.shortenYoutubeVideoUrl(url);
                if (url.contains("/")) {
                    youTubeVideoId = url.substring(url.lastIndexOf("/"));

                    if (!("".equals(youTubeVideoId))) {
                        url = "https://youtu.be" + youTubeVideoId;
                        // youTubeVideoId stays empty when the URL isn't a YouTube link. The player
                        // snippet is then built with an empty id.
                        youTubeVideoId = youTubeVideoId.substring(1);
                    }
                }
            }

            summary = cursor.getString(cursor.getColumnIndexOrThrow("description"));

            mTitleText.setText(title);

            if (isStared) {
                starButton.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
            } else {
                starButton.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
            }

            mTitleText.setCompoundDrawablePadding(2);

            // The subtitle shows the formatted date with the raw value in parentheses, or only the
            // raw value when DateUtils returns an empty string.
            if (!(published.equals(""))) {
                String pubDate = DateUtils.formatDBDate(published);

                if (!(pubDate.equals("")))
                    pubDate += " (" + published + ")";
                else
                    pubDate = published;

                mSubtitleText.setText(getString(R.string.published) + " " + pubDate);
            }

            // Like the url, the picture path is trimmed only when it is not null.
            picPath = cursor.getString(cursor.getColumnIndexOrThrow("pic_path"));

            if (url != null)
                url = url.trim();

            if (picPath != null)
                picPath = picPath.trim();

            String srcName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            if (srcName != null && !srcName.equals("")) {
                if (actionBar != null) {
                    actionBar.setTitle(srcName);
                    // The source name is lowercased, and dots, dashes, spaces and apostrophes
                    // become underscores, so "My Source-1" opens the asset "my_source_1.png".
                    String assetsFilename = (srcName.toLowerCase()).replaceAll("[\\.\\-\\s\\']", "_");
                    assetsFilename += ".png";

                    try {
                        Drawable sourceIcon = Drawable.createFromStream(hostActivity.getAssets().open(assetsFilename),
                            null);

                        if (sourceIcon != null) {
                            // The icon is drawn at 40 x 40 pixels. A missing asset throws
                            // IOException, which is logged, and the title stays set.
                            sourceIcon.setBounds(0, 0, 40, 40);
                            actionBar.setIcon(sourceIcon);
                        }

                    } catch (IOException e) {
                        Log.e(getClass().getName(), "Failed to find source thumbnail", e);
                    }
                } else if (appToolbar != null) {
                    appToolbar.setTitle(srcName);
                    String assetsFilename = (srcName.toLowerCase()).replaceAll("[\\.\\-\\s\\']", "_");
                    assetsFilename += ".png";

                    try {
                        Drawable sourceIcon = Drawable.createFromStream(hostActivity.getAssets().open(assetsFilename),
                            null);

                        if (sourceIcon != null) {
                            sourceIcon.setBounds(0, 0, 40, 40);
                            appToolbar.setLogo(sourceIcon);
                        }

                    } catch (IOException e) {
                        Log.e(getClass().getName(), "Failed to find source thumbnail", e);
                    }
                }

            }

            // The local picture is decoded at a reduced sample size and given bounds of 60 percent
            // of the screen width in each direction. The resulting drawable isn't attached to any
            // view here.
            if (picPath != null && !(picPath.equals(""))) {
                Bitmap bitmap = AndroidUtils.decodeSampledBitmapFromPath(picPath, 200, 150);
                Drawable bmpImage = null;

                if (bitmap != null) {
                    bmpImage = new BitmapDrawable(getResources(), bitmap);
                    Log.v(getClass().getName(), "Successfully created picture for path " + picPath);
                    int minImgSize = AndroidUtils.getRelativeScreenWidth(hostActivity, 60);
                    bmpImage.setBounds(0, 0, minImgSize, minImgSize);
                } else {
                    Log.e(getClass().getName(), "Could not create picture for path " + picPath);
                }
            }

            // The summary's HTML entities are decoded before parsing. Its images are loaded by
            // SimpleImageGetter, relative to urlBase.
            if (summary != null) {
                summary = summary.trim();
                String urlBase = "";

                if (url.startsWith("http://")) {
                    String shortUrl = url.substring("http://".length());

                    if (shortUrl.contains("/")) {
                        shortUrl = shortUrl.substring(0, shortUrl.indexOf("/"));
                    }

                    urlBase = "http://" + shortUrl;
                }

                Log.i(getClass().getName(), "urlBase: " + urlBase);
                Log.v(getClass().getName(), "Video item content: " + summary);
                mSummaryText.setText(Html.fromHtml(HtmlUtils.decodeHtmlEntities(summary), new SimpleImageGetter(
                        urlBase, hostActivity, mSummaryText), null));
            }

            cursor.close();

            // Marks the row as viewed only on its first display, then applies the same update to
            // unviewed rows whose title contains this one.
            if (!itemAlreadyViewed) {
                ContentValues values = new ContentValues();
                values.put("viewed", 1);
                hostActivity.getContentResolver().update(videoUri, values, null, null);

                // The title is lowercased and loses a trailing "(...)" group and a ten-character
                // "cameroun :" or "cameroun -" prefix, so other items on the same subject match
                // too.
                String shortTitle = title.toLowerCase().trim();

                if (shortTitle.endsWith(")") && shortTitle.contains("(")) {
                    shortTitle = shortTitle.substring(0, shortTitle.lastIndexOf("(")).trim();
                    Log.v(getClass().getName(), "shortTitle: " + shortTitle);
                }

                // Both prefixes are exactly ten characters long, which is why substring(10)
                // removes them.
                if (shortTitle.startsWith("cameroun :") || shortTitle.startsWith("cameroun -")) {
                    shortTitle = shortTitle.substring(10).trim();
                }

                // The text goes through AndroidUtils.cleanTextForDB before being put inside the
                // quoted LIKE pattern. The update targets the whole collection URI.
                String qCond = "title LIKE '%" + AndroidUtils.cleanTextForDB(shortTitle) + "%'" + " AND viewed=0";
                int count = hostActivity.getContentResolver().update(baseVideosContentUri, values, qCond, null);

                if (count > 0)
                    Log.v(getClass().getName(), count + " additional articles marked as read");
            }
        }
    }

    /**
     * Moves only for an id above 0, otherwise shows a toast. The new instance is built by class
     * name through the no-arg constructor, so the static fields carry over.
     */
    public void openNextItem() {
        if (nextItemId>0) {
            // Create new fragment and transaction
            Fragment newFragment = Fragment.instantiate(hostActivity, getClass().getName());
            // The arguments are null when the fragment was configured from intent extras.
            // updateFragmentArguments then rebuilds them from the current fields.
            Bundle args = getArguments();
            // A copy of the current arguments gets the new item id and position, so the mode flags
            // carry over and this fragment, kept on the back stack, still shows its own item.
            newFragment.setArguments(updateFragmentArguments(args, nextItemId, nextItemPosition));
            refreshFragmentView(newFragment, R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            AndroidUtils.makeToast(hostActivity, R.string.err_item_is_last);
        }
    }

    public void openPreviousItem() {
        // Same as openNextItem, but with the previous neighbour, and it uses the same
        // slide-in-from-right animation.
        if (previousItemId > 0) {
            // Create new fragment and transaction
            Fragment newFragment = Fragment.instantiate(hostActivity, getClass().getName());
            Bundle args = getArguments();
            newFragment.setArguments(updateFragmentArguments(args, previousItemId, previousItemPosition));
            refreshFragmentView(newFragment, R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            AndroidUtils.makeToast(hostActivity, R.string.err_item_is_first);
        }
    }

    /**
     * Swaps the fragment in with an animation and adds the swap to the back stack. The Back key
     * then returns to the earlier item.
     */
    private void refreshFragmentView(Fragment fragment, int animIn, int animOut) {
        // Replace the content of the frame with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(animIn, animOut);
        // Inside BaseVideoPlayActivity the fragment fills the play frame. Any other host must
        // provide the details frame id.
        if (hostActivity instanceof BaseVideoPlayActivity) {
            transaction.replace(R.id.video_play_frame, fragment);
        } else {
            transaction.replace(R.id.video_details_frame, fragment);
        }

        // The fragment stays on the back stack with its own arguments, so Back shows the earlier
        // item again.
        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commit();
    }

    /**
     * Returns new arguments that carry the mode flags, category and source ids and layout flag,
     * with the item id and position set to the given values.
     */
    private Bundle updateFragmentArguments(Bundle args, long itemId, long itemPosition) {

        // Without arguments, the Bundle is rebuilt from the fields that onViewCreated read from
        // the intent extras, so the new fragment keeps the same mode.
        if (args == null) {
            args = new Bundle();
            args.putBoolean("/key.videos.mode.stared", staredMode);
            args.putBoolean("/key.videos.mode.source", sourceMode);
            args.putBoolean("/key.videos.mode.category", catsMode);
            args.putLong("/key.videos._currentCatId", currentCatId);
            args.putLong("/key.videos._currentSourceId", currentSourceId);
            args.putBoolean("/key.videos.view.fragment.mode", compactLayoutMode);
        } else {
            // Copying the Bundle keeps this fragment's arguments pointing at its own item while it
            // sits on the back stack.
            args = new Bundle(args);
        }

        args.putLong("/key.current.videos.item.id", itemId);
        // The position is stored as a long under its own key. onViewCreated doesn't read this key.
        args.putLong("/key.current.video.position", itemPosition);
        return args;
    }

    /**
     * Writes the same keys as updateFragmentArguments into an intent, so an activity started with
     * it can set up this fragment from its extras.
     */
    private void addCurrentParams(Intent intent, long itemId, long itemPosition) {
        intent.putExtra("/key.videos.mode.stared", staredMode);
        intent.putExtra("/key.videos.mode.source", sourceMode);
        intent.putExtra("/key.videos.mode.category", catsMode);
        intent.putExtra("/key.videos._currentCatId", currentCatId);
        intent.putExtra("/key.videos._currentSourceId", currentSourceId);
        intent.putExtra("/key.videos.view.fragment.mode", compactLayoutMode);
        intent.putExtra("/key.current.videos.item.id", itemId);
        intent.putExtra("/key.current.video.position", itemPosition);
    }

    /**
     * Packs the item as an RSS-style "item" element: the title, the plain-text summary inside
     * CDATA, and the link. It is sent with a custom send action.
     */
    protected void shareAsEvent() {
        String shareStr = "<title>" + title + "</title>\n";
        String strSummaryPlain = Html.fromHtml(summary).toString();
        shareStr += "<description> <![CDATA[" + strSummaryPlain + "]]></description>\n ";
        shareStr += "<link>" + url + "</link>";
        shareStr = "<item>" + shareStr + "</item>";
        Intent sendIntent = new Intent();
        sendIntent.setAction("com.ixvino.android.intent.action.SEND");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareStr);
        sendIntent.setType("text/plain");
        // startActivity throws when no activity handles the custom action. The failure is logged
        // and nothing else happens.
        try {
            startActivity(sendIntent);
        } catch (Exception e) {
            Log.w(getClass().getName(), "Failed to launch share intent", e);
        }
    }

    /**
     * An inner class, so it can call openNextItem and openPreviousItem on the fragment it was
     * created for.
     */
    class MyActivitySwipeDetector extends ActivitySwipeDetector {

        public MyActivitySwipeDetector(Activity activity) {
            super(activity);
        }

        /**
         * A right-to-left swipe opens the next item, which in this newest-first order is an older
         * one.
         */
        @Override
        public void onRightToLeftSwipe() {
            super.onRightToLeftSwipe();
            openNextItem();
        }

        /**
         * A left-to-right swipe opens the previous item, which is a newer one.
         */
        @Override
        public void onLeftToRightSwipe() {
            super.onLeftToRightSwipe();
            openPreviousItem();
        }
    }

    /**
     * Callback of PictureDownloadListener. It redraws the given view and the summary text, so
     * downloaded pictures appear.
     */
    @Override
    public void pictureDownloadComplete(View view) {
        if (view != null)
            view.invalidate();

        mSummaryText.invalidate();
    }
}
