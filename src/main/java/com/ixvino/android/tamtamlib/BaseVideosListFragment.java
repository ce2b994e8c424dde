/*
 * Shows a list of stored videos read from a content provider, filtered by category, source or
 * starred flag, and fetches fresh RSS feeds in the background to fill it. The constructor stores
 * URIs, activity classes and resource ids through setParams; onViewCreated then reads the mode
 * flags from the arguments bundle, starts the cursor loader through fillData and may start an
 * automatic feed fetch. Each loaded cursor feeds a SimpleCursorAdapter whose custom binder draws
 * thumbnails, summaries and elapsed times. A tap opens either a detail fragment in a second pane
 * or a separate activity. The feed URLs, the running fetch task, the once-per-load auto-update
 * flag and the bitmap cache are static, so every instance of this fragment shares them.
 */
package com.ixvino.android.tamtamlib;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.date.DateUtils;
import com.ixvino.android.tamtamlib.db.BaseSQLiteHelper;
import com.ixvino.android.tamtamlib.utils.CategoriesUtils;
import com.ixvino.android.tamtamlib.xml.BaseGetVideosXMLTask;
import com.ixvino.android.tamtamlib.xml.BaseSAXVideosHandler;
import com.ixvino.android.ui.ListFragmentSwipeRefreshLayout;
import com.ixvino.android.utils.HtmlUtils;
import com.ixvino.android.utils.ShareUtils;
import com.ixvino.android.utils.ui.PictureDownloadListener;
import com.ixvino.android.utils.ui.PictureDownloadTask;
import com.ixvino.android.xml.AsyncTaskLauncher;
import com.ixvino.utils.Utils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BaseVideosListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AsyncTaskLauncher,
		SwipeRefreshLayout.OnRefreshListener, PictureDownloadListener {

	protected FragmentActivity hostActivity;
	/**
	 * Feed URLs and their encodings are filled by getRssSourceDetails and handed to the update
	 * task; the two arrays share indexes.
	 */
	protected static String[] rssUrls;
	protected static String[] rssEncodings;
	protected BaseSQLiteHelper dbHelper;

	/**
	 * Static so that a fetch started by one fragment instance can be cancelled from the update
	 * button of another.
	 */
	protected static BaseGetVideosXMLTask updateTask;
	protected SimpleCursorAdapter adapter;

	/**
	 * At most one of these three modes stays true after onViewCreated; category wins over source,
	 * and either one clears starred.
	 */
	protected boolean staredMode = false;
	protected boolean catsMode = false;
	protected boolean sourceMode = false;
	protected long currentSourceId = 0;
	private long currentCategoryId = 0;
	private String currentCatName = "";
	/**
	 * Bitmap cache keyed by a picture file path or an asset file name; nothing in this class
	 * removes entries, so bitmaps stay for as long as the class is loaded.
	 */
	protected final static Map<String, Bitmap> picsMap = new HashMap<String, Bitmap>();
	protected int downloadPicsWifiOnly_PrefKey;
	private static SourcesUpdateTask sourcesUpdateTask;
	private String titleSuffix = "";
	/**
	 * Static, so the automatic fetch in onViewCreated runs at most once while the class stays
	 * loaded, however many times the fragment is recreated.
	 */
	private static boolean isUpdated = false;
	/**
	 * Context menu item ids; the two viewed ids are protected so that subclasses can test for
	 * them.
	 */
	private static final int DELETE_ID = 3;
	private static final int EDIT_ID = 2;
	private static final int SHARE_ID = 4;
	protected static final int MARK_AS_UNVIEWED_ID = 5;
	protected static final int MARK_AS_VIEWED_ID = 6;
	protected int newEntriesResId;
	protected int modifiedEntriesResId = 0;
	protected int ongoingMessage_ResId;
	protected MenuItem updateMenuItem;
	/**
	 * Guards against starting a second fetch and decides whether the update button starts a fetch
	 * or cancels one.
	 */
	protected boolean updateIsOngoing = false;
	protected ProgressBar updateProgressBar;

	private SwipeRefreshLayout swipeRefreshLayout;

	protected int notifIcon_ResId;
	protected BaseSAXVideosHandler videosRssHandler;

	/**
	 * Remembered list position and row id of the last opened item; both start at 0, which
	 * displayItemDetails treats as having nothing chosen yet.
	 */
	private int currentCursorPosition = 0;
	private long currentItemId = 0;
	/**
	 * True only when the host layout has a visible video_details_frame, in which case details open
	 * beside the list instead of in a new activity.
	 */
	private boolean mDualPane = false;
	protected ActionBar actionBar;
	/**
	 * Set once no tab host is found, and never reset afterwards, so later loads write the counts
	 * into the toolbar or the action bar.
	 */
	boolean useToolbarForTitle = false;
	protected Toolbar appToolbar;
	private Class<?> mainActivityClass;
	private Uri videosBaseUri;
	private Uri videosSourcesBaseUri;
	private String authority;
	private Class<?> videoItemsActivityClass;
	private Class<?> videoViewActivityClass;
	private Class<?> videoPlayActivityClass;
	private Class<?> videoPlayActivityClassDM;
	/**
	 * Written by onListItemClick and read by displayItemDetails to choose which player or detail
	 * screen to open.
	 */
	private String videoUrl = "";
	/**
	 * Appended inside the parentheses of the cat_id clause, so it can widen a category filter with
	 * further OR terms.
	 */
	private String keywdsSuffix = "";
	private Class webViewActivityClass;
	private Class pictureViewActivityClass;
	private String providerTwitterAccount;
	private String targetPrimCountry;
	private String targetSecCountry;

	public BaseVideosListFragment(int newEntriesResId,
			int modifiedEntriesResId, int ongoingMessage_ResId,
			int notifIcon_ResId, int downloadPicsWifiOnly_ResId, Uri dbUri,
			Uri sourcesBaseUri, String authority,
			Class videoItemsActivityClass, Class videoViewActivityClass,
			Class videoPlayActivityClass, Class videoPlayActivityClass_dm,
			Class webViewActivityClass, Class pictureViewActivityClass,
			String providerTwitterAccount, String targetPrimCountry,
			String targetSecCountry) {
		// All configuration goes through setParams, so a subclass can call it again to rebind the
		// same fields.
		super();
		setParams(newEntriesResId, modifiedEntriesResId, ongoingMessage_ResId,
				notifIcon_ResId, downloadPicsWifiOnly_ResId, dbUri,
				sourcesBaseUri, authority, videoItemsActivityClass,
				videoViewActivityClass, videoPlayActivityClass,
				videoPlayActivityClass_dm, webViewActivityClass,
				pictureViewActivityClass, providerTwitterAccount,
				targetPrimCountry, targetSecCountry);
	}

	public void setParams(int newEntriesResId, int modifiedEntriesResId,
			int ongoingMessage_ResId, int notifIcon_ResId,
			int downloadPicsWifiOnly_ResId, Uri dbUri, Uri sourcesBaseUri,
			String authority, Class videoItemsActivityClass,
			Class videoViewActivityClass, Class videoPlayActivityClass,
			Class videoPlayActivityClass_dm, Class webViewActivityClass,
			Class pictureViewActivityClass, String providerTwitterAccount,
			String targetPrimCountry, String targetSecCountry) {
		// The downloadPicsWifiOnly argument is kept as a preference key id, even though its
		// parameter name calls it a resource id.
		this.newEntriesResId = newEntriesResId;
		this.modifiedEntriesResId = modifiedEntriesResId;
		this.ongoingMessage_ResId = ongoingMessage_ResId;
		this.downloadPicsWifiOnly_PrefKey = downloadPicsWifiOnly_ResId;
		this.videosBaseUri = dbUri;
		this.authority = authority;
		this.videoItemsActivityClass = videoItemsActivityClass;
		this.videoViewActivityClass = videoViewActivityClass;
		this.videoPlayActivityClass = videoPlayActivityClass;
		this.videoPlayActivityClassDM = videoPlayActivityClass_dm;
		this.webViewActivityClass = webViewActivityClass;
		this.pictureViewActivityClass = pictureViewActivityClass;
		this.notifIcon_ResId = notifIcon_ResId;
		this.videosSourcesBaseUri = sourcesBaseUri;
		this.targetPrimCountry = targetPrimCountry;
		this.targetSecCountry = targetSecCountry;
		this.providerTwitterAccount = providerTwitterAccount;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The standard list view is wrapped in a swipe-to-refresh layout; container must be
		// non-null because its context builds the wrapper.
		View originalView = super.onCreateView(inflater, container,
				savedInstanceState);
		// make it swipe refreshable
		swipeRefreshLayout = new ListFragmentSwipeRefreshLayout(
				container.getContext(), this);
		swipeRefreshLayout.addView(originalView, ViewGroup.LayoutParams.FILL_PARENT,
	             ViewGroup.LayoutParams.FILL_PARENT);
		swipeRefreshLayout.setLayoutParams(new SwipeRefreshLayout.LayoutParams(
						SwipeRefreshLayout.LayoutParams.MATCH_PARENT,
						SwipeRefreshLayout.LayoutParams.MATCH_PARENT));
		return swipeRefreshLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The arguments bundle is required; getBoolean and getLong return false and 0 for missing
		// keys, which means no filter.
		Bundle bundle = getArguments();
		if (hostActivity == null)
			hostActivity = this.getActivity();
		staredMode = bundle.getBoolean(authority + "/key.videos.mode.stared");
		catsMode = bundle.getBoolean("/key.videos.mode.category");
		sourceMode = bundle.getBoolean("/key.videos.mode.source");
		currentCategoryId = bundle
				.getLong("/key.videos._currentCatId");
		currentSourceId = bundle
				.getLong(authority + "/key.videos._currentSourceId");
		appToolbar = hostActivity.findViewById(R.id.app_toolbar);
		if (appToolbar != null) {
			appToolbar.setTitle(getString(R.string.videos));
		}
		if (hostActivity instanceof AppCompatActivity)
			actionBar = ((AppCompatActivity) hostActivity)
					.getSupportActionBar();
		// A category id above 0 forces category mode; dbHelper must already be set here, because
		// it resolves the category or source name that becomes the title suffix.
		if (currentCategoryId > 0) {
			catsMode = true;
			currentCatName = dbHelper.getCategoryName(currentCategoryId);
			if (!currentCatName.equals("")) {
				// A category name that has a translated label is swapped for that label, and the
				// label is used both as the shown name and as the title suffix.
				int catLabelId = CategoriesUtils
						.getLabelIdForCategory(currentCatName);
				if (catLabelId != 0)
					titleSuffix = currentCatName = getString(catLabelId);
			}
		} else {
			if (currentSourceId > 0) {
				sourceMode = true;
				String sourceName = dbHelper
						.getVideosSourceName(currentSourceId);
				if (!sourceName.equals("")) {
					titleSuffix = sourceName;
				}
			}
		}
		// Makes the modes exclusive: category mode clears the other two, and source mode clears
		// starred.
		if (catsMode) {
			staredMode = false;
			sourceMode = false;
		} else {
			if (sourceMode) {
				staredMode = false;
				catsMode = false;
			}
		}
		getListView().setDividerHeight(2);
		fillData();
		registerForContextMenu(getListView());
		View videoDetailsFrame = getActivity().findViewById(R.id.video_details_frame);
		// Dual-pane is detected from the activity layout each time the view is created, so
		// rotating into a wider layout switches behaviour.
		mDualPane = videoDetailsFrame != null
				&& videoDetailsFrame.getVisibility() == View.VISIBLE;
		if (mDualPane) {
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Called with the remembered position and id, which are both 0 on first creation;
			// displayItemDetails then picks the first row.
			displayItemDetails(currentCursorPosition, currentItemId);
		}
		updateProgressBar = hostActivity
				.findViewById(R.id.videosProgressBar);
		swipeRefreshLayout.setOnRefreshListener(this);
		boolean autoUpdateSources = AndroidUtils.retrieveBooleanPreference(
				hostActivity, R.string.pref_key_videos_automatically_update,
				true);
		if (autoUpdateSources) {
			long previousUpdateTime = AndroidUtils.retrieveLongPreference(
					hostActivity,
					"com.ixvino.android.tamtam/key.videos._lastUpdateTime", 0);
			String updateFrequency = AndroidUtils.retrieveStringPreference(
					hostActivity,
					R.string.pref_key_videos_autoupdate_frequency);
			// An empty frequency preference means 15 minutes. For example, a last update 20
			// minutes ago gives 1,200,000 ms divided by 60,000, which is 20.0, more than 15, so a
			// fetch starts and the timestamp is rewritten first.
			int autoUpdateTimePeriod_min = updateFrequency.equals("") ? 15
					: Integer.parseInt(updateFrequency);
			long currentTime = new Date().getTime();
			if (previousUpdateTime != 0) {
				double updateTimePeriod_min = (currentTime - previousUpdateTime) / (1000.0 * 60.0);
				if (updateTimePeriod_min > autoUpdateTimePeriod_min
						&& !isUpdated) {
					AndroidUtils
							.saveLongPreference(
									hostActivity,
									"com.ixvino.android.tamtam/key.videos._lastUpdateTime",
									currentTime);
					retrieveRemoteData();
					isUpdated = true;
				}
			} else if (!isUpdated) {
				AndroidUtils
						.saveLongPreference(
								hostActivity,
								"com.ixvino.android.tamtam/key.videos._lastUpdateTime",
								currentTime);
				retrieveRemoteData();
				isUpdated = true;
			}
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.videos_listmenu, menu);
		updateMenuItem = menu.findItem(R.id.videos_update_button);
		refreshUpdateMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.videos_update_button)
			return super.onOptionsItemSelected(item);
		// The same button updates the sources and fetches the feeds or, while a fetch runs,
		// cancels it.
		if (!updateIsOngoing) {
			// Refreshes the source list itself in the background while the feeds of the currently
			// active sources are fetched in parallel.
			sourcesUpdateTask = new SourcesUpdateTask(hostActivity, dbHelper);
			sourcesUpdateTask.execute();
			retrieveRemoteData();
		} else {
			// The flag is reset and the menu redrawn here so that the button shows the update
			// state again right away, without waiting for any callback from the cancelled task.
			updateTask.cancel(true);
			updateIsOngoing = false;
			refreshUpdateMenu();
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// A row with an empty url opens the play activity with the row URI; any other row is
		// remembered and routed through displayItemDetails.
		videoUrl = getVideoUrl(id);
		if (videoUrl.equals("")) {
			// no url stored: open the play activity directly
			Uri videoUri = Uri.parse(videosBaseUri + "/" + id);
			Intent ardClipViewIntent = new Intent(hostActivity,
					videoPlayActivityClass);
			ardClipViewIntent.putExtra("com.ixvino.android.tamtam/key.videos.db.uri", videoUri);
			// These extras carry the previously remembered id and position, because this branch
			// does not update them.
			ardClipViewIntent.putExtra("/key.current.videos.item.id",
					currentItemId);
			ardClipViewIntent.putExtra(
					"/key.videos._currentCursorPos",
					currentCursorPosition);
			startActivity(ardClipViewIntent);
		} else {
			currentCursorPosition = position;
			currentItemId = id;
			displayItemDetails(position, id);
		}
	}

	private void displayItemDetails(int position, long id) {
		currentCursorPosition = position;
		// Position 0 with id 0 is the initial call; the id of the first row is then read from the
		// adapter cursor, or taken from the adapter when there is no cursor or it cannot move.
		if (currentCursorPosition == 0 && id == 0) {
			if (adapter != null) {
				Cursor c = adapter.getCursor();
				if (c != null && c.moveToPosition(currentCursorPosition))
					id = c.getLong(c.getColumnIndexOrThrow("_id"));
				else
					id = adapter.getItemId(currentCursorPosition);
			}
		}

		if (mDualPane) {
			getListView().setItemChecked(position, true);
			FragmentManager fragmentManager = getFragmentManager();
			Fragment videoFragment = fragmentManager
					.findFragmentById(R.id.video_details_frame);
			// Stops when there is no id, or when the details frame holds a fragment of an
			// unrelated type, so a foreign fragment is never replaced.
			if (id == 0||!(videoFragment == null
					|| videoFragment instanceof BaseVideoPlayFragment ||videoFragment instanceof BaseVideoDetailsFragment))
				return;

			if (videoFragment != null) {

				// If the pane already shows the same list position, nothing is replaced, which
				// keeps repeated taps from stacking identical transactions.
				if ((videoFragment instanceof BaseVideoPlayFragment && ((BaseVideoPlayFragment) videoFragment)
						.getCurrentElementIndex() == position)
						|| (videoFragment instanceof BaseVideoDetailsFragment && ((BaseVideoDetailsFragment) videoFragment)
								.getCurrentElementIndex() == position))
					return;

				if ((videoFragment instanceof BaseVideoPlayFragment4DailyMotion && ((BaseVideoPlayFragment4DailyMotion) videoFragment)
						.getCurrentElementIndex() == position)
						|| (videoFragment instanceof BaseVideoPlayFragment4DailyMotion && ((BaseVideoPlayFragment4DailyMotion) videoFragment)
								.getCurrentElementIndex() == position))
					return;

			}
			// The fragment type is chosen by a substring test on the url: a url containing youtube
			// gets the play fragment, one containing dailymotion gets the DailyMotion player, and
			// any other url gets the generic details fragment.
			videoFragment = videoUrl.contains("youtube") ? BaseVideoPlayFragment
					.newInstance(position, id, catsMode, currentCategoryId,
							sourceMode, currentSourceId, staredMode,
							mDualPane, dbHelper, videosBaseUri,
							providerTwitterAccount, targetPrimCountry,
							targetSecCountry)
					: videoUrl.contains("dailymotion") ? BaseVideoPlayFragment4DailyMotion
							.newInstance(position, id, catsMode,
									currentCategoryId, sourceMode,
									currentSourceId, staredMode, mDualPane,
									dbHelper, videosBaseUri,
									providerTwitterAccount, targetPrimCountry,
									targetSecCountry)
							: BaseVideoDetailsFragment.newInstance(position,
									id, catsMode, currentCategoryId,
									sourceMode, currentSourceId, staredMode,
									mDualPane, authority, dbHelper,
									webViewActivityClass,
									pictureViewActivityClass,
									mainActivityClass, providerTwitterAccount,
									targetPrimCountry, targetSecCountry,videosBaseUri);
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.video_details_frame, videoFragment);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// Adding the replacement to the back stack lets the Back key return to the previously
			// shown item.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			// In single-pane mode the same url test picks the activity class, defaulting to the
			// view activity.
			Intent ardClipViewIntent = new Intent(hostActivity,
					videoViewActivityClass);
			if (videoUrl.contains("youtube"))
				ardClipViewIntent = new Intent(hostActivity,
						videoPlayActivityClass);
			else if (videoUrl.contains("dailymotion"))
				ardClipViewIntent = new Intent(hostActivity,
						videoPlayActivityClassDM);
			Uri videoUri = Uri.parse(videosBaseUri + "/" + currentItemId);
			ardClipViewIntent.putExtra("/key.current.videos.item.id",
					id);
			ardClipViewIntent.putExtra("com.ixvino.android.tamtam/key.videos.db.uri",
					videosBaseUri);
			ardClipViewIntent.putExtra(
					"/key.current.video.position", currentCursorPosition);
			ardClipViewIntent.putExtra("/key.videos.mode.stared",
					staredMode);
			ardClipViewIntent.putExtra(
					"/key.videos._currentCursorPos", adapter
							.getCursor().getPosition());
			// The source and category flags are derived from the ids rather than from the mode
			// fields, and the same local variable is reused for the category flag.
			boolean isSourceGiven = currentSourceId > 0;
			ardClipViewIntent.putExtra("/key.videos.mode.source",
					isSourceGiven);
			ardClipViewIntent.putExtra("/key.videos._currentSourceId",
					currentSourceId);
			isSourceGiven = currentCategoryId > 0;
			ardClipViewIntent.putExtra("/key.videos.mode.category",
					isSourceGiven);
			ardClipViewIntent.putExtra("/key.videos._currentCatId",
					currentCategoryId);
			ardClipViewIntent.putExtra(
					"/key.videos.view.fragment.mode", false);
			startActivity(ardClipViewIntent);
		}
	}

	/**
	 * Queries the single row URI built from the base URI plus the id; a null cursor yields an
	 * empty string, which onListItemClick treats as having no url.
	 */
	private String getVideoUrl(long id) {
		String[] projection = { "url" };
		Uri videoUri = Uri.parse(videosBaseUri + "/" + id);
		Cursor cursor = hostActivity.getContentResolver().query(videoUri,
				projection, null, null, null);
		String videoUrl = "";
		if (cursor != null) {
			cursor.moveToFirst();
			videoUrl = cursor
					.getString(cursor
							.getColumnIndexOrThrow("url"));

		}
		return videoUrl;
	}

	private void fillData() {
		// SimpleCursorAdapter pairs from and to by index, so only the first five columns feed the
		// five views; the binder below reads the other columns, such as published_dt for the
		// subtitle, straight from the cursor.
		String[] from = new String[] {
				"title",
				"description",
				"pic_path",
				"source",
				"src_url",
				"url",
				"published_dt",
				"viewed",
				"_id",
				"pic_link",
				"remote_id" };

		int[] to = new int[] { R.id.video_label, R.id.video_label_summary,
				R.id.video_thumbnail, R.id.video_source_thumbnail,
				R.id.video_label_subtitle };

		// Create an empty adapter we will use to display the loaded
		// data.
		// We pass null for the cursor, then update it in onLoadFinished()
		getLoaderManager().initLoader(0, null, this);
		adapter = new SimpleCursorAdapter(hostActivity, R.layout.video_row,
				null, from, to, 0);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View v, Cursor c, int columnIndex) {
				int id = v.getId();
				// Viewed titles turn grey and unviewed ones black; returning false afterwards lets
				// the adapter still set the title text.
				if (id == R.id.video_label) {
					int isViewed = c.getInt(c
							.getColumnIndexOrThrow("viewed"));
					if (isViewed > 0) {
						((TextView) v).setTextColor(Color.GRAY);
					} else
						((TextView) v).setTextColor(Color.BLACK);
				} else {
					if (id == R.id.video_thumbnail) {
						String imgPath = c.getString(columnIndex);
						String srcPictureUrl = c
								.getString(c
										.getColumnIndexOrThrow("pic_link"));
						String remoteId = c
								.getString(c
										.getColumnIndexOrThrow("remote_id"));
						// A thumbnail needs both a stored path and a source link; without either
						// the image view is hidden.
						if (imgPath == null || imgPath.equals("")
								|| srcPictureUrl == null) {
							Log.v(getClass().getName(),
									"No image! Disabling Imageview");
							((ImageView) v).setVisibility(View.GONE);
						} else {
							// A path that is still a remote address maps to a cache-dir file named
							// after remote_id, which is where a download for that row is saved.
							if (imgPath.startsWith("http"))
								imgPath = hostActivity.getCacheDir()
										.getAbsolutePath() + "/" + remoteId;
							File pictureFile = new File(imgPath);
							if (pictureFile.exists()) {
								// Decoded bitmaps are sampled to 80 by 80 and cached by path, so
								// scrolling back to a row does not decode its file again.
								Bitmap bitmap = picsMap.get(imgPath);
								if (bitmap == null) {
									bitmap = AndroidUtils
											.decodeSampledBitmapFromPath(
													imgPath, 80, 80);
									if (bitmap != null)
										picsMap.put(imgPath, bitmap);
								}
								if (bitmap != null) {
									Log.v(getClass().getName(),
											"Successfully created bitmap for image "
													+ imgPath);
									((ImageView) v).setImageBitmap(bitmap);
									((ImageView) v).setVisibility(View.VISIBLE);
								} else {
									Log.v(getClass().getName(),
											"Failed to create bitmap for image "
													+ imgPath
													+ "! Disabling Imageview");
									((ImageView) v).setVisibility(View.GONE);
								}

							} else {
								// no local picture file: download it unless
								// downloads are restricted to wifi
								boolean enforceDownloadPicsWifi = AndroidUtils
										.retrieveBooleanPreference(
												hostActivity,
												R.string.pref_key_download_pics_wifi_only,
												false);

								// When pictures may be downloaded only over wifi and wifi is off,
								// nothing is fetched and the view keeps whatever it last showed.
								if (!enforceDownloadPicsWifi
										|| AndroidUtils
												.isWifiConnected(hostActivity)) {
									new PictureDownloadTask((ImageView) v,
											hostActivity, srcPictureUrl,
											imgPath, 80, 80).execute();
								}

							}
						}

						// Returning true stops the adapter from trying to set the image itself
						// from the path string.
						return true;
					} else {
						if (v.getId() == R.id.video_source_thumbnail) {
							String srcName = c.getString(columnIndex);
							if (srcName != null && !srcName.equals("")) {
								// The source name becomes an asset file name: it is lowercased,
								// cut before any opening parenthesis, passed through
								// Utils.name2path and given a .png suffix, so names that differ
								// only in a bracketed part share one logo.
								String fileName = srcName.toLowerCase();
								int openParenthIndex = fileName.indexOf("(");
								if (openParenthIndex != -1)
									fileName = fileName.substring(0,
											openParenthIndex);
								fileName = Utils.name2path(fileName);
								fileName += ".png";
								Bitmap bitmap = picsMap.get(fileName);
								if (bitmap == null) {
									// The logo is looked up in the cache, then in the assets, then
									// in the cache dir; if all fail the shared rss.png is used,
									// which is not cached under this name.
									bitmap = AndroidUtils
											.getBitmapFromAsset(hostActivity, fileName);
									if (bitmap == null)

										bitmap = AndroidUtils
												.decodeSampledBitmapFromPath(
														hostActivity
																.getCacheDir()
																.getAbsolutePath()
																+ "/" + fileName,
														80, 80);
									if (bitmap != null)
										picsMap.put(fileName, bitmap);
									else {
										bitmap = getDefaultSourceThumbnail();
									}
								}
								if (bitmap != null) {
									final long srcId = c
											.getLong(c
													.getColumnIndexOrThrow("source_id"));
									Log.v(getClass().getName(),
											"Successfully created bitmap for image "
													+ fileName);
									((ImageView) v).setImageBitmap(bitmap);
									((ImageView) v).setVisibility(View.VISIBLE);
									((ImageView) v).setClickable(true);
									((ImageView) v)
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent intent = new Intent(
															hostActivity,
															videoItemsActivityClass);
													intent.putExtra(
															authority + "/key.videos._currentSourceId",
															srcId);
													startActivity(intent);
												}
											});
								} else {
									Log.w(getClass().getName(),
											"Failed to create bitmap for image "
													+ fileName
													+ "! Disabling Imageview");
									((ImageView) v).setVisibility(View.GONE);
								}
							} else {
								Log.v(getClass().getName(),
										"No image! Disabling Imageview for source");
								((ImageView) v).setVisibility(View.GONE);
							}
							return true;
						} else {
							if (id == R.id.video_label_summary) {
								String summary = c.getString(columnIndex);
								if (summary != null && !summary.equals("")) {
									// The summary is cut to 300 characters before the HTML is
									// stripped and cut again to 128, which limits the text that
									// HtmlUtils has to parse.
									summary = Utils.reduceString(summary, 300);
									String summary_wohtml = HtmlUtils
											.extractHtmlText(summary);
									summary = Utils.reduceString(
											summary_wohtml, 128);
									((TextView) v).setText(summary);
								}

								return true;
							} else {
								if (id == R.id.video_label_subtitle) {
									String pubDate = c
											.getString(c
													.getColumnIndexOrThrow("published_dt"));
									// The subtitle shows the elapsed time since published_dt; an
									// empty result hides the view.
									String timeAgo = DateUtils
											.publishedTime2ElapsedTimeString(
													pubDate, hostActivity);
									if (!timeAgo.equals(""))
										((TextView) v).setText(timeAgo);
									else
										((TextView) v)
												.setVisibility(View.GONE);
									return true;
								}
							}
						}
					}
				}

				// Views without special handling fall back to the adapter's default text binding.
				return false;
			}
		});
		setListAdapter(adapter);
	}

	/**
	 * Counts rows with the same category or source filter and starred flag as the list, but
	 * without the hide-viewed filter, so the count can exceed the rows shown; the choice of
	 * starred rows comes from staredMode.
	 */
	private int getNumberOfItems(boolean staredOnly) {
		String selection;

		if (currentCategoryId > 0)
			selection = "videos.deleted = 0 AND is_active > 0 AND (cat_id="
					+ currentCategoryId + keywdsSuffix + ")";
		else if (currentSourceId > 0)
			selection = "videos.deleted = 0 AND is_active > 0 AND videos.source_id = "
					+ currentSourceId;
		else
			selection = "videos.deleted = 0 AND is_active > 0";
		if (staredMode)
			selection = selection + " AND stared=1";
		String[] projection = { "_id" };
		int count = 0;
		Cursor crs = hostActivity.getContentResolver().query(videosBaseUri,
				projection, selection, null, null);
		if (crs != null) {
			count = crs.getCount();
		}

		return count;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = new String[] {
				"title",
				"description",
				"pic_path",
				"source",
				"src_url",
				"url",
				"published_dt",
				"viewed",
				"_id",
				"source_id",
				"pic_link",
				"remote_id" };
		// The category, or else the source, narrows the list as in getNumberOfItems, and so do
		// the starred and viewed filters.
		String selection = "videos.deleted = 0 AND is_active > 0";
		// When the hide-viewed preference is on, the base selection is replaced by a version that
		// also requires viewed=0.
		boolean hideViewedContent = AndroidUtils.retrieveBooleanPreference(
				hostActivity, getString(R.string.pref_key_videos_hide_viewed_items));
		if (hideViewedContent) {
			selection = "videos.deleted = 0 AND is_active > 0 AND viewed=0";
		}

		if (staredMode) {
			selection = selection + " AND stared=1";
		}
		String[] selectionArgs = null;
		if (currentCategoryId > 0) {
			// Only the category id goes through a selection argument; keywdsSuffix is placed
			// inside the same parentheses so its terms are ORed with the category match.
			selection += " AND (cat_id=?" + keywdsSuffix + ")";
			selectionArgs = new String[] { String.valueOf(currentCategoryId) };
		} else if (currentSourceId > 0)
			selection += " AND videos.source_id = " + currentSourceId;

		// Sorts newest first by the published time converted to Unix seconds.
		String orderBy = "strftime('%s',published_dt) DESC";

		CursorLoader cursorLoader = new CursorLoader(hostActivity,
				videosBaseUri, projection, selection, selectionArgs, orderBy);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// Swap the new cursor in. (The framework will take care of closing
		// the
		// old cursor once we return.)
		if (adapter != null && cursor != null) {
			adapter.swapCursor(cursor);
			FragmentTabHost tabhost = hostActivity
					.findViewById(android.R.id.tabhost);
			TextView titleTextView = null;
			if (tabhost != null) {
				View currentTab = tabhost.getTabWidget().getChildAt(
						tabhost.getCurrentTab());
				if (currentTab != null)
					titleTextView = currentTab
							.findViewById(android.R.id.title);
			} else
				useToolbarForTitle = true;
			// Rebuilds the title from its base text: any previous " - suffix" and "(n/m)" are
			// stripped before new ones are appended, so repeated loads never pile up. For example,
			// "Videos - Sport (3/10)" becomes "Videos" and then "Videos - Sport (3/10)" again with
			// fresh counts.
			if (titleTextView != null) {
				String tabTitle = titleTextView.getText().toString();
				if (tabTitle.contains(" - "))
					tabTitle = tabTitle
							.substring(0, tabTitle.indexOf(" - ")).trim();
				if (tabTitle.contains("("))
					tabTitle = tabTitle.substring(0, tabTitle.indexOf("("))
							.trim();
				tabTitle = !titleSuffix.equals("") ? tabTitle + " - "
						+ titleSuffix : tabTitle;
				tabTitle = tabTitle + " (" + getNumberOfItems(true) + "/"
						+ getNumberOfItems(false) + ")";
				titleTextView.setText(tabTitle);
			}
			// Without a tab host the same rebuild goes to the toolbar if there is one, and
			// otherwise to the action bar.
			if (useToolbarForTitle) {
				if (appToolbar != null) {
					String tabTitle = appToolbar.getTitle().toString();
					if (tabTitle.contains(" - "))
						tabTitle = tabTitle
								.substring(0, tabTitle.indexOf(" - "))
								.trim();
					if (tabTitle.contains("("))
						tabTitle = tabTitle.substring(0, tabTitle.indexOf("("))
								.trim();
					tabTitle = !titleSuffix.equals("") ? tabTitle + " - "
							+ titleSuffix : tabTitle;
					tabTitle = tabTitle + " (" + getNumberOfItems(true) + "/"
							+ getNumberOfItems(false) + ")";
					appToolbar.setTitle(tabTitle);
				} else if (actionBar != null) {
					String tabTitle = actionBar.getTitle().toString();
					if (tabTitle.contains(" - "))
						tabTitle = tabTitle
								.substring(0, tabTitle.indexOf(" - "))
								.trim();
					if (tabTitle.contains("("))
						tabTitle = tabTitle.substring(0, tabTitle.indexOf("("))
								.trim();
					tabTitle = !titleSuffix.equals("") ? tabTitle + " - "
							+ titleSuffix : tabTitle;
					tabTitle = tabTitle + " (" + getNumberOfItems(true) + "/"
							+ getNumberOfItems(false) + ")";
					actionBar.setTitle(tabTitle);
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to
		// onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		adapter.swapCursor(null);
	}

	/**
	 * Restarting loader 0 makes onCreateLoader run again, so the current filter and preference
	 * values are read afresh.
	 */
	public void refreshData() {
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Share and delete are always offered; the viewed toggle appears only for a row position
		// of 0 or more and depends on that row's viewed value being exactly 1.
		menu.add(0, SHARE_ID, 0, R.string.menu_share);
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			if (position >= 0) {
				Cursor cursor = adapter.getCursor();
				cursor.moveToPosition(position);
				int isViewed = cursor.getInt(cursor
						.getColumnIndexOrThrow("viewed"));
				if (isViewed == 1) {
					menu.add(0, MARK_AS_UNVIEWED_ID, 0,
							R.string.mark_as_unviewed);
				} else {
					menu.add(0, MARK_AS_VIEWED_ID, 0, R.string.mark_as_viewed);
				}
			}
		}
		menu.add(0, DELETE_ID, 0, R.string.menu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		Uri movieUri = Uri.parse(videosBaseUri + "/" + info.id);
		ContentValues values = new ContentValues();
		switch (item.getItemId()) {
		case DELETE_ID:
			// Deletion only sets the deleted flag; every selection in this class requires
			// videos.deleted = 0, so the row disappears after the refresh.
			values.put("deleted", 1);
			hostActivity.getContentResolver().update(movieUri, values, null,
					null);
			refreshData();
			return true;
		case SHARE_ID:
			String[] projection = { "url", "title" };
			Cursor cursor = hostActivity.getContentResolver().query(movieUri,
					projection, null, null, null);
			String videoUrl = "";
			String videoTitle = "";
			if (cursor != null) {
				cursor.moveToFirst();
				videoUrl = cursor
						.getString(cursor
								.getColumnIndexOrThrow("url"));
				videoTitle = cursor
						.getString(cursor
								.getColumnIndexOrThrow("title"));

			}
			if (!videoUrl.equals("")) {

				String via = " via @" + providerTwitterAccount;
				videoTitle = ShareUtils.formatTwitterText(videoTitle,
						targetPrimCountry, targetSecCountry);
				// Keeps the shared text within 118 characters including the via tag; a longer
				// title is shortened to 112 minus the tag length, so a 10-character tag leaves a
				// limit of 102, and then "..." is added.
				if (videoTitle.length() + 1 + via.length() > 118) {
					videoTitle = Utils.reduceString(videoTitle,
							112 - via.length())
							+ "...";
				}
				videoTitle = videoTitle + via;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, videoTitle + " "
						+ videoUrl);
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
			}
			return true;
		case MARK_AS_UNVIEWED_ID:
			// Viewed changes update the single row URI and restart the loader, so the label colour
			// and the hide-viewed filter take effect.
			movieUri = Uri.parse(videosBaseUri + "/" + info.id);
			values.put("viewed", 0);
			hostActivity.getContentResolver().update(movieUri, values, null,
					null);
			refreshData();
			return true;
		case MARK_AS_VIEWED_ID:
			movieUri = Uri.parse(videosBaseUri + "/" + info.id);
			values.put("viewed", 1);
			hostActivity.getContentResolver().update(movieUri, values, null,
					null);
			refreshData();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onRefresh() {
		// The spinner is shown first; retrieveRemoteData clears it at once if a fetch is already
		// running.
		swipeRefreshLayout.setRefreshing(true);
		retrieveRemoteData();
	}

	protected void refreshUpdateMenu() {
		// The menu item is null until onCreateOptionsMenu has run, so early calls do nothing.
		if (updateMenuItem == null)
			return;
		if (updateIsOngoing) {
			updateMenuItem.setTitle(R.string.update_cancel);
			updateMenuItem.setIcon(R.drawable.ic_menu_stop);
		} else {
			updateMenuItem.setTitle(R.string.update);
			updateMenuItem.setIcon(android.R.drawable.ic_popup_sync);
		}
	}

	@Override
	public void onPostExecute(Object obj) {
		updateIsOngoing = false;
		refreshUpdateMenu();
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Refreshes the source table off the main thread and then reports the added and updated counts
	 * kept by the helper in a toast.
	 */
	private class SourcesUpdateTask extends AsyncTask<Void, Void, Void> {

		Context parentContext;
		BaseSQLiteHelper m_dbHelper;

		public SourcesUpdateTask(Context c, BaseSQLiteHelper baseSQLiteHelper) {
			super();
			parentContext = c;
			m_dbHelper = baseSQLiteHelper;
		}

		@Override
		protected Void doInBackground(Void... params) {
			m_dbHelper.updateVideosSources();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			AndroidUtils.makeToast(
					parentContext,
					m_dbHelper.getNrOfAddedVideosSources() + " source(s) added "
							+ m_dbHelper.getNrOfUpdatedVideosSources()
							+ " source(s) updated");
		}
	}

	/**
	 * Sets is_active on the current source so that getRssSourceDetails, which selects only active
	 * sources, includes it in the next fetch.
	 */
	private void activateCurrentSource() {
		Uri sourceUri = Uri.parse(videosSourcesBaseUri + "/" + currentSourceId);
		ContentValues values = new ContentValues();
		values.put("is_active", 1);
		hostActivity.getContentResolver().update(sourceUri, values, null, null);
	}

	/**
	 * The fallback logo is looked up in the cache, then in the assets, then in the cache dir, and
	 * is cached only when one of these succeeds.
	 */
	private Bitmap getDefaultSourceThumbnail() {
		Bitmap bitmap;
		final String imageFileName = "rss.png";
		bitmap = picsMap.get(imageFileName);
		if (bitmap == null) {
			bitmap = AndroidUtils.getBitmapFromAsset(hostActivity,
					imageFileName);
			if (bitmap == null)
				bitmap = AndroidUtils.decodeSampledBitmapFromPath(hostActivity
						.getCacheDir().getAbsolutePath()
						+ "/" + imageFileName, 80, 80);
		}
		if (bitmap != null)
			picsMap.put(imageFileName, bitmap);
		return bitmap;
	}

	public void retrieveRemoteData() {
		// The current source is activated before the URLs are read, so a source-filtered list
		// always fetches its own feed.
		if (currentSourceId > 0)// force update of the current source
			activateCurrentSource();
		if (!updateIsOngoing) {
			// The source details must be read before the task starts, because the task receives
			// the static rssUrls array as its arguments.
			getRssSourceDetails();
			updateTask = newUpdateTask();
			updateTask.execute(rssUrls);
			updateIsOngoing = true;
		} else
			swipeRefreshLayout.setRefreshing(false);
		refreshUpdateMenu();
	}

	/**
	 * The task that fetches the active sources' feeds; an app may return its own binding.
	 */
	protected BaseGetVideosXMLTask newUpdateTask() {
		return new BaseGetVideosXMLTask(hostActivity, videosRssHandler, rssEncodings,
				updateProgressBar, hostActivity.getClass(), R.drawable.ic_launcher,
				videosBaseUri, videosSourcesBaseUri, authority);
	}

	@Override
	public void pictureDownloadComplete(View pictureView) {
		// Redraws the image view that a PictureDownloadTask has just filled.
		if (pictureView != null)
			pictureView.invalidate();
	}

	private void getRssSourceDetails() {
		Cursor mySources = null;
		Log.i(getClass().getName(), "Retrieving URLs for RSS sources");
		String selection = "is_active=1 AND deleted=0";
		String[] projection = { "rss_url", "encoding" };
		mySources = hostActivity.getContentResolver().query(
				videosSourcesBaseUri, projection, selection, null, null);
		if (mySources != null) {
			// The arrays are sized to the full row count, but rows with a blank URL are skipped.
			// For example, 3 rows with one blank URL leave the last entry of each array null. A
			// null cursor leaves the previous arrays in place.
			rssUrls = new String[mySources.getCount()];
			rssEncodings = new String[mySources.getCount()];
			if (mySources.moveToFirst()) {
				int count = 0;
				do {
					String source = mySources
							.getString(mySources
									.getColumnIndexOrThrow("rss_url"))
							.trim();
					String encoding = mySources
							.getString(mySources
									.getColumnIndexOrThrow("encoding"))
							.trim();
					if (!source.equals("")) {
						Log.i(getClass().getName(), "Found RSS URL " + source);
						rssUrls[count] = source;
						rssEncodings[count] = encoding;
						count++;
					}
				} while (mySources.moveToNext());
				mySources.close();
			}
		}
	}
}
