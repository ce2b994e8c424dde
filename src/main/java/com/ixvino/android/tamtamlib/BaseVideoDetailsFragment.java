/*
 * Displays one video item read from a content provider and lets the user star it, share it, open
 * or play it, and step to the neighbouring item. newInstance stores the shared configuration in
 * static fields and the item selection in the fragment arguments. onCreateView picks the layout.
 * onViewCreated reads the arguments (or the host activity's intent extras), sets the static list
 * modes and builds the category keyword filter. It then finds the neighbour ids with
 * retrieveCurrentDbCursor, loads the item with fillData and wires the buttons. Modes, filter,
 * database helper, content URI and host activity are static, so every instance shares them and the
 * last one to set them wins. Navigation replaces this fragment with a new instance whose arguments
 * name the neighbour.
 */
package com.ixvino.android.tamtamlib;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixvino.android.ui.PatchedTextView;
import com.ixvino.android.utils.HtmlUtils;
import com.ixvino.android.utils.ShareUtils;
import com.ixvino.android.utils.ui.ActivitySwipeDetector;
import com.ixvino.android.utils.ui.PictureDownloadListener;
import com.ixvino.utils.SimpleImageGetter;
import com.ixvino.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BaseVideoDetailsFragment extends Fragment implements PictureDownloadListener{

	/**
	 * Static list modes, shared by all instances and overwritten from the arguments in
	 * onViewCreated; they decide which filter retrieveCurrentDbCursor adds to its query.
	 */
	private static boolean staredMode = false;

	private static boolean catsMode = false;

	private static boolean sourceMode = false;

	/**
	 * SQL fragment appended to the category selection; it survives between instances and is
	 * rebuilt only when the arguments carry the new-category flag with a positive category id.
	 */
	private static String catKeyWordsSuffix = "";

	/**
	 * Holds one value for each ? placeholder in catKeyWordsSuffix, in the same order, and is
	 * passed as the selection arguments of the category query.
	 */
	private static String[] catKeyWordsArgs = new String[0];

	private String categoryName;

	protected Uri videoUri;

	private TextView mTitleText;
	private TextView mSubtitleText;

	private PatchedTextView mSummaryText;

	private TextView mPictureText;

	private ImageButton shareButton;
	private ImageButton playButton;
	private ImageButton twitterButton;
	private ImageButton starButton;

	private String url = "";

	private String picPath = "";
	private String title = "";
	private String summary = "";
	/**
	 * Row id of the shown video; it stays -1 when neither arguments nor intent extras are present.
	 */
	private long currentItemId = -1;
	private long currentSourceId = 0;
	private long currentCatId = 0;

	/**
	 * Ids and cursor positions of the neighbouring items in the filtered, date-sorted list; -1
	 * means there is no neighbour on that side.
	 */
	protected int nextItemId = -1;
	protected int nextItemPosition = -1;
	protected int previousItemId = -1;
	private int previousItemPosition = -1;

	private int currentItemPosition = -1;
	private int currentItemIndex = -1;

	/**
	 * Only used inside retrieveCurrentDbCursor, which closes it before returning.
	 */
	private Cursor itemsCursor;
	/**
	 * Mirrors the stared column of the shown row; it is set by fillData and flipped by the star
	 * button after each update.
	 */
	private boolean isStared = false;


	
	private static Class webViewActivityClass;
	protected static Class pictureViewActivityClass;
	private static Class mainTabActivityClass;
	/**
	 * Plays YouTube links; an app sets its own subclass of BaseVideoPlayActivity.
	 */
	protected static Class videoPlayActivityClass = BaseVideoPlayActivity.class;
	protected static BaseSQLiteHelper dbHelper;
	private String sourceName;
	/**
	 * Drawable resource found from the source name, or 0 when getIdentifier finds none, which is
	 * why callers test for a positive value before using it as an icon.
	 */
	private static int sourceIconResId;
	private static String strKeyCurrentVideoItemIndex;
	

	private static String strKeyNewsSourceMode;
	private static String strKeyCurrentCatId;
	private static String strKeyCurrentSourceId;
	private static String strKeyCategoryMode;
	private static String strKeyStaredMode;
	private static String strKeyNewCatInit;
	private static String strKeyCurrentVideoItemId;
	private static String strKeyNewsViewFragmentMode;
	private static Uri dbVideosContentUri;


	protected static String strTargetCountryPrim;
	protected static String strTargetCountrySec;
	protected static String strProviderTwitterAccount;

	/**
	 * Returns a new instance of BaseVideoDetailsFragment, storing the shared
	 * configuration statically and the item selection in the fragment arguments.
	 */
	public static BaseVideoDetailsFragment newInstance(int itemIndex, long itemId, boolean categoriesMode, long newCatId, boolean sourcesMode, long newSourceId, boolean staredItemsMode, boolean singleMode, String strKeysPrefix, BaseSQLiteHelper dbHelperInstance, Class webViewClass, Class pictureViewClass, Class mainTabClass, String providerTwitterAccount, String targetCountryPrim, String targetCountrySec, Uri videosContentUri ) {
		BaseVideoDetailsFragment fragment = new BaseVideoDetailsFragment();
		// Configuration is written to static fields, so creating a new instance also changes it
		// for every instance that already exists.
		dbHelper = dbHelperInstance;
		// The keys are static and are set again on every newInstance call.
		initKeys(strKeysPrefix);
		BaseVideoDetailsFragment.webViewActivityClass = webViewClass;
		BaseVideoDetailsFragment.pictureViewActivityClass = pictureViewClass;
		BaseVideoDetailsFragment.mainTabActivityClass = mainTabClass;
		strTargetCountryPrim = targetCountryPrim;
		strTargetCountrySec = targetCountrySec;
		strProviderTwitterAccount = providerTwitterAccount;
		BaseVideoDetailsFragment.dbVideosContentUri = videosContentUri;
		// initKeys has run just above, so these key fields hold the literal strings that
		// onCreateView and onViewCreated read back.
		Bundle arguments = new Bundle();
		arguments.putLong(strKeyCurrentVideoItemId, itemId);
		arguments.putInt(strKeyCurrentVideoItemIndex, itemIndex);
		arguments.putLong(strKeyCurrentCatId, newCatId);
		arguments.putLong(strKeyCurrentSourceId, newSourceId);
		arguments.putBoolean(strKeyCategoryMode, categoriesMode);
		arguments.putBoolean(strKeyNewsSourceMode, sourcesMode);
		arguments.putBoolean(strKeyStaredMode, staredItemsMode);
		arguments.putBoolean(strKeyNewsViewFragmentMode, singleMode);
		fragment.setArguments(arguments);
		return fragment;
	}




	/**
	 * The argument keys are the literal keys that onCreateView and onViewCreated read, as in the
	 * extras of the video screens, so the prefix is not part of them.
	 */
	protected static void initKeys(String strKeysPrefix) {
		strKeyCurrentVideoItemId = "/key.current.videos.item.id";
		strKeyCurrentVideoItemIndex = "/key.current.video.item.index";
		strKeyCurrentCatId = "/key.videos._currentCatId";
		strKeyCurrentSourceId = "/key.videos._currentSourceId";
		strKeyCategoryMode = "/key.videos.mode.category";
		strKeyNewCatInit = "/key.videos._newCatInit";
		strKeyNewsSourceMode = "/key.videos.mode.source";
		strKeyStaredMode = "/key.videos.mode.stared";
		strKeyNewsViewFragmentMode = "/key.videos.view.fragment.mode";
	}

	/**
	 * Set in onCreateView and read by every handler; because it is static, it refers to the
	 * activity of the most recently created view.
	 */
	protected static FragmentActivity hostActivity;
	private ActionBar actionBar;
	private Toolbar appToolbar;

	/**
	 * Mandatory constructor for instantiating the fragment.
	 */
	public BaseVideoDetailsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed so that onCreateOptionsMenu is called and the video menu is added.
		setHasOptionsMenu(true);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.videomenu, menu);
	}

	protected boolean compactLayoutMode = false;

	/**
	 * Inflates the view for the fragment, using the compact layout when
	 * requested by the arguments.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Cached here because onActivityCreated, onViewCreated and the click handlers use it after
		// this call.
		hostActivity = getActivity();

		Bundle args = getArguments();
		if(args!=null){
			compactLayoutMode = args.getBoolean("/key.videos.view.fragment.mode");
		}
		View result = null;
		if(compactLayoutMode){
			result = inflater.inflate(R.layout.video_view_fragment_compact, container, false);
		}else{
			result = inflater.inflate(R.layout.video_view_fragment, container, false);
		}

		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The support action bar is used whenever the host has one; the toolbar found here is only
		// written to when actionBar is null.
		appToolbar = hostActivity.findViewById(R.id.app_toolbar);
		if(hostActivity instanceof AppCompatActivity){
			actionBar = ((AppCompatActivity)hostActivity).getSupportActionBar();
		}
		updateActivityTitle();
	}

	/**
	 * Sets the title to the videos label, then overwrites it with a source-name or my-selection
	 * suffix in source or stared mode; category mode keeps the plain label. The null checks make
	 * it do nothing until onActivityCreated has assigned actionBar or appToolbar.
	 */
	private void updateActivityTitle() {
		if(actionBar != null){
			if(sourceIconResId > 0){
				actionBar.setIcon(sourceIconResId);
			}
			actionBar.setTitle(getString(R.string.videos));
		}else if(appToolbar != null){
			appToolbar.setTitle(getString(R.string.videos));
		}
		if(sourceMode){
			if(actionBar != null){
				if(sourceIconResId > 0){
					actionBar.setIcon(sourceIconResId);
				}
				actionBar.setTitle(getString(R.string.videos) + " - "+sourceName);
			}else if(appToolbar != null){
				appToolbar.setTitle(getString(R.string.videos) + " - "+sourceName);
			}
		}else if(staredMode){
			if(actionBar != null){
				actionBar.setTitle(getString(R.string.videos) + " - "+getString(R.string.my_selection));
			}else if(appToolbar != null){
				appToolbar.setTitle(getString(R.string.videos) + " - "+getString(R.string.my_selection));
			}
		}
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mTitleText = view.findViewById(R.id.video_view_title);
		mSummaryText = view.findViewById(R.id.video_view_summary);
		mPictureText = view.findViewById(R.id.video_view_picture);
		mSubtitleText = view.findViewById(R.id.video_view_sub_title);
		ImageButton closeButton = view.findViewById(R.id.video_back);
		shareButton = view.findViewById(R.id.btn_video_view_share);
		playButton = view.findViewById(R.id.btn_video_view_web);
		twitterButton = view.findViewById(R.id.btn_video_view_twitter);
		starButton = view.findViewById(R.id.video_star);
		ImageButton nextButton = view.findViewById(R.id.video_next);
		ImageButton prevButton = view.findViewById(R.id.video_previous);

		Bundle args = getArguments();
		// Falls back to the host activity's intent extras only when the fragment has no arguments
		// and runs inside BaseVideoViewActivity; otherwise args stays null and the static modes
		// keep their previous values.
		if(args==null && hostActivity instanceof BaseVideoViewActivity){
			args = hostActivity.getIntent().getExtras();
		}
		if(args!=null){
			currentItemId = args.getLong("/key.current.videos.item.id");
			staredMode = args.getBoolean("/key.videos.mode.stared");
			catsMode = args.getBoolean("/key.videos.mode.category");
			sourceMode = args.getBoolean("/key.videos.mode.source");
			// keep the URI of newInstance when the arguments don't carry one
			if (args.get("com.ixvino.android.tamtam/key.videos.db.uri") != null)
				dbVideosContentUri = (Uri) args.get("com.ixvino.android.tamtam/key.videos.db.uri");

			// Category mode takes priority: it clears the other two modes, so
			// retrieveCurrentDbCursor and updateActivityTitle treat the list as a category list.
			if(catsMode){
				staredMode = false;
				sourceMode = false;
				currentCatId = args.getLong("/key.videos._currentCatId");
			}
			if(sourceMode){
				currentSourceId = args.getLong("/key.videos._currentSourceId");
				// A source id of 0 or less leaves sourceName and sourceIconResId as they were.
				if(currentSourceId>0){
					sourceName = dbHelper.getVideosSourceName(currentSourceId);
					// The drawable name comes from Utils.string2assetFileName applied to the
					// source name and is looked up in the host package.
					sourceIconResId = getResources().getIdentifier(Utils.string2assetFileName(sourceName), "drawable", hostActivity.getPackageName());
				}
			}

			// The keyword filter is rebuilt only when this flag is set with a positive category;
			// otherwise the category query reuses the static suffix and arguments from an earlier
			// instance.
			boolean newCatInit = args.getBoolean("/key.videos._newCatInit");
			if(newCatInit && currentCatId>0){

				String[] keywords = dbHelper.getCategoryKeywords(currentCatId);
				int nbKeywords = keywords.length;
				categoryName = dbHelper.getCategoryName(currentCatId);
				List<String> keywordArgs = new ArrayList<String>();
				// Example: category name Sport with keywords foot and basket gives ' OR (title
				// LIKE ? OR title LIKE ? OR ', then two groups of four LIKE tests joined by ' OR '
				// and a closing parenthesis. That makes ten placeholders, with arguments '%
				// Sport%', 'Sport%', '% foot%' twice, 'foot%' twice, and the same four for basket.
				catKeyWordsSuffix = " OR (";
				catKeyWordsSuffix = catKeyWordsSuffix + "title LIKE ? OR title LIKE ?";
				// The two patterns match the category name after a space or at the very start of
				// the title.
				keywordArgs.add("% "+categoryName+"%");
				keywordArgs.add(categoryName+"%");
				if(nbKeywords > 0){

					for(int i=0;i<nbKeywords;i++){
						// The first group is joined to the two name tests; the separator at the
						// end of the loop adds ' OR ' between groups but not after the last one.
						if(i==0){
							catKeyWordsSuffix = catKeyWordsSuffix + " OR ";
						}
						catKeyWordsSuffix = catKeyWordsSuffix + "title LIKE ? OR description LIKE ? OR title LIKE ? OR description LIKE ?";
						keywordArgs.add("% "+keywords[i]+"%");
						keywordArgs.add("% "+keywords[i]+"%");
						keywordArgs.add(keywords[i]+"%");
						keywordArgs.add(keywords[i]+"%");

						if(i<nbKeywords-1){
							catKeyWordsSuffix = catKeyWordsSuffix + " OR ";
						}
					}
				}
				// Closes the parenthesis opened above, even when there are no keywords and only
				// the two name tests are inside.
				catKeyWordsSuffix = catKeyWordsSuffix + ")";
				catKeyWordsArgs = keywordArgs.toArray(new String[keywordArgs.size()]);
			}
		}

		// For example, a content URI ending in videos and item id 42 give .../videos/42. This
		// single-row URI is used for loading, starring and marking the item viewed.
		videoUri =  Uri.parse(dbVideosContentUri+"/" + currentItemId);

		// Must run before the buttons are set up below, because it fills previousItemId and
		// nextItemId, which decide whether the previous and next buttons are enabled.
		retrieveCurrentDbCursor();

		if (videoUri != null) {
			fillData(videoUri);
		}
		starButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				ContentValues values = new ContentValues();
				// Writes the opposite of the current state, 0 when starred and 1 when not; the
				// local flag is flipped only after the update call returns.
				values.put("stared", isStared?0:1);
				hostActivity.getContentResolver().update(videoUri, values, null, null);
				isStared = !isStared;
				if(isStared){
					starButton.setImageDrawable(getResources().getDrawable(
							android.R.drawable.btn_star_big_on));
					AndroidUtils.makeToast(v.getContext(), R.string.item_added_to_selection);

				}else{
					starButton.setImageDrawable(getResources().getDrawable(
							android.R.drawable.btn_star_big_off));
					AndroidUtils.makeToast(v.getContext(), R.string.item_removed_from_selection);
				}
				mTitleText.setCompoundDrawablePadding(2);
				mTitleText.refreshDrawableState();
				// Each handler sets RESULT_OK on the host activity, whatever the outcome of its
				// action.
				hostActivity.setResult(Activity.RESULT_OK);
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				hostActivity.setResult(Activity.RESULT_OK);
				hostActivity.finish();
			}
		});
		// Enabled for any id of 0 or more, while openPreviousItem and openNextItem only move for
		// ids above 0 and show a toast otherwise.
		prevButton.setEnabled(previousItemId>=0);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				openPreviousItem();
				hostActivity.setResult(Activity.RESULT_OK);
			}
		});
		nextButton.setEnabled(nextItemId>=0);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				openNextItem();
				hostActivity.setResult(Activity.RESULT_OK);
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent;
				String shareText = "";
				// Nothing is shared when the item has no URL; only the result is set.
				if(url != null && !url.equals("")){
					// YouTube links are shortened by Utils.shortenYoutubeVideoUrl, then everything
					// from the last slash onward is appended to the short host. The url field
					// itself is replaced by the short form.
					if(url.contains("youtube")){
						url = Utils.shortenYoutubeVideoUrl(url);
						if(url.contains("/")){
							String shortUrlStart = url.substring(url.lastIndexOf("/"));
							if(!"".equals(shortUrlStart)){
								url = "https://youtu.be"+shortUrlStart;
							}
						}
					}

					// The description is stored as HTML, so it is turned into plain text before
					// being shared.
					String summaryTxt = Html.fromHtml(summary).toString();
					shareText = title+"\n"
							+summaryTxt+"\n ";
					int addcharsLength = 1;
					int maxTotalLengthAllowed = 256;
					// Keeps title, summary, one space and URL within 256 characters. Example: a
					// 20-character URL leaves 256 - 21 = 235 characters, and longer text is
					// reduced by Utils.reduceString to 232 before '...' is appended.
					int maxTxtAllowed = maxTotalLengthAllowed - (addcharsLength+url.length());
					if(shareText.length() > maxTxtAllowed){
						shareText = Utils.reduceString(shareText, (maxTxtAllowed - 3))+"...";
					}
					shareText = shareText + " " + url;
					sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));
				}
				hostActivity.setResult(Activity.RESULT_OK);
			}
		});

		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				if(url != null && !url.equals("")){
					if(url.contains("youtube")){
						// YouTube links play inside the app through videoPlayActivityClass, which
						// gets the item id and the description; other links go to whichever app
						// handles ACTION_VIEW.
						Intent i = new Intent(v.getContext(),  videoPlayActivityClass);
						i.putExtra("/key.current.videos.item.id", currentItemId);
						i.putExtra("/key.videoview.video.description", summary);
						startActivity(i);
					}else{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}
				hostActivity.setResult(Activity.RESULT_OK);
			}
		});

		twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				if(url != null && !url.equals("")){

					if(url.contains("youtube")){
						url = Utils.shortenYoutubeVideoUrl(url);
						if(url.contains("/")){
							String shortUrlStart = url.substring(url.lastIndexOf("/"));
							if(!"".equals(shortUrlStart)){
								url = "https://youtu.be"+shortUrlStart;
							}
						}
					}

					String formattedTwitterStatus="";
					// Example: a four-letter account gives a 10-character signature, so
					// maxTxtAllowed below is 118 - 11 = 107, and a longer title is cut to 102
					// characters plus '...'.
					String twitterSignature = " via @"+strProviderTwitterAccount;
					int signatureLength = twitterSignature.length();

					formattedTwitterStatus = title;
					// A trailing parenthesised part is dropped: a title ending in ')' is cut
					// before its last '('.
					if(formattedTwitterStatus.endsWith(")") && formattedTwitterStatus.contains("(")){
						formattedTwitterStatus = formattedTwitterStatus.substring(0, formattedTwitterStatus.lastIndexOf("("));
					}
					// Formatting is done by ShareUtils.formatTwitterText with the two
					// target-country strings from newInstance.
					formattedTwitterStatus = ShareUtils.formatTwitterText(formattedTwitterStatus, strTargetCountryPrim, strTargetCountrySec);

					int addcharsLength = 1;
					int maxTotalLengthAllowed = 118;
					int maxTxtAllowed = maxTotalLengthAllowed - (addcharsLength+signatureLength);
					if(formattedTwitterStatus.length() > maxTxtAllowed){
						formattedTwitterStatus = Utils.reduceString(formattedTwitterStatus, (maxTxtAllowed - 5))+"...";
					}
					formattedTwitterStatus = formattedTwitterStatus + twitterSignature;
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					String shareText = formattedTwitterStatus;
					// The URL is appended after the length limit, so it is not counted in the 118
					// characters.
					shareText = shareText + " " + url;

					sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					// Unlike the share button, this intent is started without a chooser.
					startActivity(sendIntent);
				}
				hostActivity.setResult(Activity.RESULT_OK);
			}
		});

		mPictureText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// YouTube items open the player; otherwise the picture viewer opens only for a
				// non-empty path that contains a dot.
				if(url.contains("youtube")){
					Intent i = new Intent(v.getContext(),  videoPlayActivityClass);
					i.putExtra("/key.current.videos.item.id", currentItemId);
					i.putExtra("/key.videoview.video.description", summary);
					startActivity(i);
				}else if(picPath != null && !picPath.equals("") && picPath.contains(".")){
					Intent i = new Intent(v.getContext(),  pictureViewActivityClass);
					i.putExtra("/key.imageview.picture.path", picPath);
					startActivity(i);
				}
				hostActivity.setResult(Activity.RESULT_OK);
			}
		});

		View contentView = view.findViewById(R.id.video_view_main);
		// One detector is attached to the picture, the main view and the content view, so a swipe
		// on any of them moves to the neighbouring item.
		MyActivitySwipeDetector activitySwipeDetector =  new MyActivitySwipeDetector(hostActivity); 

		mPictureText.setOnTouchListener(activitySwipeDetector);
		contentView.setOnTouchListener(activitySwipeDetector);
		view.findViewById(R.id.video_view_content).setOnTouchListener(activitySwipeDetector);
		
		// actionBar and appToolbar are assigned in onActivityCreated, which the fragment lifecycle
		// calls after onViewCreated. On a fresh instance, this call and the title code in fillData
		// therefore find both null, and onActivityCreated calls updateActivityTitle again.
		updateActivityTitle();
	}
	
	/**
	 * Swipe detector navigating to the next or previous video item.
	 */
	class MyActivitySwipeDetector extends ActivitySwipeDetector{

		public MyActivitySwipeDetector(Activity activity) {
			super(activity);
		}
		
		/**
		 * A right-to-left swipe goes to the next item, which is older because the list is sorted
		 * newest first.
		 */
		@Override
		public void onRightToLeftSwipe() {
			super.onRightToLeftSwipe();
			openNextItem();
		}
		
		@Override
		public void onLeftToRightSwipe() {
			super.onLeftToRightSwipe();
			openPreviousItem();
		}

	}
	
	
	public long getCurrentElementId(){
		return currentItemId;
	}
	
	public int getCurrentElementIndex(){
		return currentItemIndex;
	}

	/**
	 * Queries the ids of the list the item belongs to, using the filter of the active mode, sorted
	 * newest first. It then locates the current id and records the ids and positions of the rows
	 * just before and after it.
	 */
	private void retrieveCurrentDbCursor() {
		Log.i(getClass().getName(), "Retrieving current DB cursor");
		String[] projection = new String[] { "_id" };

		// Example in category mode with id 5 and a keyword suffix: 'videos.deleted = 0 AND
		// is_active > 0 AND (video_sources.cat_id = 5 OR (title LIKE ? ...) collate nocase)'. A
		// row therefore matches by category or by keyword.
		String selection = "videos.deleted = 0 AND is_active > 0";
		String[] selectionArgs = null;
		if(catsMode){
			selection = selection + " AND (video_sources.cat_id = "+currentCatId;
			if(!catKeyWordsSuffix.equals("")){
				selection = selection +catKeyWordsSuffix+" collate nocase";
				selectionArgs = catKeyWordsArgs;
			}
			selection = selection + ")";
		}else if(sourceMode){
			selection = selection + " AND source_id = "+currentSourceId;
		}else if(staredMode){
			selection = selection + " AND stared=1";
		}else{
			// Only the default list reads the hide-viewed preference; category, source and stared
			// lists include viewed items.
			boolean hideViewedItems = AndroidUtils.retrieveBooleanPreference(hostActivity,getString(R.string.pref_key_videos_hide_viewed_items));
			if(hideViewedItems){
				selection = selection + " AND viewed=0";
			}
		}
		// published_dt is converted to Unix seconds so that rows sort by time, newest first; next
		// therefore means an older item.
		String sortOrder = "strftime('%s',published_dt) DESC";
		itemsCursor = hostActivity.getContentResolver().query(dbVideosContentUri,
				projection, selection, selectionArgs, sortOrder);
		if (itemsCursor != null) {
			currentItemPosition = findCurrentItemPosition(itemsCursor, currentItemId);
			int nbItems = itemsCursor.getCount();
			// Example: ids 42, 17 and 9 with current 17 at position 1 give previousItemId 42 and
			// nextItemId 9. Position 0 has no previous item, and the last position has no next.
			if(currentItemPosition == 0){
				previousItemId = previousItemPosition = -1;
				nextItemPosition = currentItemPosition+1;
				if(nextItemPosition < nbItems){
					itemsCursor.moveToPosition(nextItemPosition);
					nextItemId = itemsCursor.getInt(itemsCursor.getColumnIndexOrThrow("_id"));
					itemsCursor.moveToPosition(currentItemPosition);
				}else{
					nextItemId = -1;
				}
			}else if(currentItemPosition >= nbItems-1){
				nextItemId = -1;
				previousItemPosition = currentItemPosition-1;
				if(previousItemPosition >= 0){
					itemsCursor.moveToPosition(previousItemPosition);
					previousItemId = itemsCursor.getInt(itemsCursor.getColumnIndexOrThrow("_id"));
					itemsCursor.moveToPosition(currentItemPosition);
				}else{
					previousItemId = -1;
				}
			}else{
				previousItemPosition = currentItemPosition-1;
				if(previousItemPosition >= 0){
					itemsCursor.moveToPosition(previousItemPosition);
					previousItemId = itemsCursor.getInt(itemsCursor.getColumnIndexOrThrow("_id"));
					itemsCursor.moveToPosition(currentItemPosition);
				}else{
					previousItemId = -1;
				}
				nextItemPosition = currentItemPosition+1;
				if(nextItemPosition >= 0){
					itemsCursor.moveToPosition(nextItemPosition);
					nextItemId = itemsCursor.getInt(itemsCursor.getColumnIndexOrThrow("_id"));
					itemsCursor.moveToPosition(currentItemPosition);
				}else{
					nextItemId = -1;
				}
			}
			// only the neighbour ids are kept
			itemsCursor.close();
		}
	}

	/**
	 * Returns the cursor position of the row whose _id equals the target, or -1 when the cursor is
	 * empty or has no such row; the cursor is moved back to its first row before returning.
	 */
	private int findCurrentItemPosition(Cursor cursor, long targetItemId){
		int result = -1;
		if(cursor.moveToFirst()){
			if (cursor.getInt(cursor.getColumnIndexOrThrow("_id")) == targetItemId) {
				result = 0;
			}else{
				do{
					if (cursor.getInt(cursor.getColumnIndexOrThrow("_id")) == targetItemId) {
						result = cursor.getPosition();
						break;
					}
				}while (cursor.moveToNext());
			}
		}
		cursor.moveToFirst();
		return result;
	}

	/**
	 * Loads one row through the item URI and fills the views and the fields the handlers use:
	 * title, url, summary, picPath and isStared. It then marks the item viewed, along with other
	 * unviewed rows that have a similar title.
	 */
	private void fillData(Uri uri) {
		// Load the video item's fields
		String[] projection = new String[] { "title",
				"pic_path", "url",
				"description", "viewed",
				"stared", "published_dt", "name"
		};

		Cursor cursor = hostActivity.getContentResolver().query(uri, projection, null,
				null, null);

		if (cursor != null) {
			cursor.moveToFirst();

			boolean isViewed = (cursor.getInt(cursor.getColumnIndexOrThrow("viewed")) > 0);
			isStared = (cursor.getInt(cursor.getColumnIndexOrThrow("stared")) > 0);

			title = cursor.getString(cursor.getColumnIndexOrThrow("title")).trim();
			String pubDate = cursor.getString(cursor.getColumnIndexOrThrow("published_dt")).trim();

			mTitleText.setText(title);
			if(isStared){
				starButton.setImageDrawable(getResources().getDrawable(
						android.R.drawable.btn_star_big_on));

			}else{
				starButton.setImageDrawable(getResources().getDrawable(
						android.R.drawable.btn_star_big_off));
			}
			mTitleText.setCompoundDrawablePadding(2);
			url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
			summary = cursor.getString(cursor.getColumnIndexOrThrow("description"));
			// Example: when DateUtils.formatDBDate returns a non-empty string F for date D, the
			// subtitle reads the published label, a space, then 'F (D)'; an empty result shows D
			// alone.
			if (!pubDate.equals("")) {
				String formattedDate = DateUtils.formatDBDate(pubDate);
				if(!formattedDate.equals("")){
					pubDate = formattedDate+" ("+pubDate+")";
				}
				mSubtitleText.setText(getString(R.string.published) + " " + pubDate);
			}

			picPath = cursor.getString(cursor.getColumnIndexOrThrow("pic_path"));

			if(url != null){
				url = url.trim();
			}
			if(picPath != null){
				picPath = picPath.trim();
			}

			String srcName = cursor.getString(cursor.getColumnIndexOrThrow("name"));

			if(srcName!=null && !srcName.equals("")){
				// Example: source name 'My Src.TV' becomes 'my_src_tv.png', because dots, hyphens,
				// whitespace and apostrophes each become an underscore. The file is read from the
				// app assets, and a missing one is only logged.
				String thumbFileName = srcName.toLowerCase().replaceAll("[\\.\\-\\s\\']", "_")+".png";
				if(actionBar !=null){

					actionBar.setTitle(srcName);
					try {
						Drawable thumbnail = Drawable.createFromStream(hostActivity.getAssets().open(thumbFileName), null);
						if(thumbnail!=null){
							// The thumbnail is drawn at 40 by 40 pixels.
							thumbnail.setBounds(0, 0, 40, 40);
							actionBar.setIcon(thumbnail);
						}
					} catch (IOException e) {
						Log.e(getClass().getName(), "Failed to find source thumbnail", e);
					}
				}else if(appToolbar != null){
					appToolbar.setTitle(srcName);
					try {
						Drawable thumbnail = Drawable.createFromStream(hostActivity.getAssets().open(thumbFileName), null);
						if(thumbnail!=null){
							thumbnail.setBounds(0, 0, 40, 40);
							appToolbar.setLogo(thumbnail);
						}
					} catch (IOException e) {
						Log.e(getClass().getName(), "Failed to find source thumbnail", e);
					}
				}
			}

			if(picPath != null && !picPath.equals("")){
				// The picture is decoded with target size 200 by 150 and shown above the text, in
				// a square whose side comes from AndroidUtils.getRelativeScreenWidth; without a
				// path the view is hidden.
				Bitmap itemPicture = AndroidUtils.decodeSampledBitmapFromPath(picPath, 200, 150);
				if(itemPicture != null){
					BitmapDrawable pictureDrawable = new BitmapDrawable(getResources(), itemPicture);
					Log.v(getClass().getName(), "Successfully created picture for path "+picPath);
					int picSize = AndroidUtils.getRelativeScreenWidth(hostActivity, 60);
					pictureDrawable.setBounds(0, 0, picSize, picSize);
					mPictureText.setCompoundDrawables(null, pictureDrawable, null, null);
					mPictureText.setCompoundDrawablePadding(5);
				}else{
					Log.e(getClass().getName(), "Could not create picture for path "+picPath);
				}
			}else{
				mPictureText.setVisibility(View.GONE);
			}

			if(summary != null){
				summary = summary.trim();
				String urlBase = "";
				if(url.startsWith("http://")){
					urlBase = url.substring(7);
					if(urlBase.contains("/")){
						urlBase = urlBase.substring(0, urlBase.indexOf("/"));
					}
					urlBase = "http://"+urlBase;
				}
				Log.i(getClass().getName(), "urlBase: "+urlBase);

				Log.v(getClass().getName(), "Video item content: "+summary);

				mSummaryText.setText(Html.fromHtml(
						HtmlUtils.decodeHtmlEntities(summary)
						, new SimpleImageGetter(urlBase,hostActivity, mSummaryText), null));
			}

			cursor.close();

			// Marking happens once per item: the row's viewed flag is set, then a second update
			// marks matching unviewed rows.
			if (!isViewed) {
				ContentValues values = new ContentValues();
				values.put("viewed", 1);

				hostActivity.getContentResolver().update(videoUri, values, null, null);
				// Example: title 'Match Final (Video)' gives the short title 'match final' and the
				// pattern '%match final%'. Either ten-character prefix checked next is removed
				// before matching.
				String shortTitle = title.toLowerCase().trim();
				if(shortTitle.endsWith(")") && shortTitle.contains("(")){
					shortTitle = shortTitle.substring(0, shortTitle.lastIndexOf("(")).trim();
					Log.v(getClass().getName(), "shortTitle: "+shortTitle);
				}
				if(shortTitle.startsWith("cameroun :") || shortTitle.startsWith("cameroun -")){
					shortTitle = shortTitle.substring(10).trim();
				}
				String selection = "title LIKE ? AND viewed=0";
				String[] selectionArgs = new String[] { "%"+shortTitle+"%" };
				// Same values as the first update, on the whole table but restricted by the title
				// pattern and viewed=0. The returned count is the number of rows changed.
				int markedItems = hostActivity.getContentResolver().update(dbVideosContentUri, values, selection, selectionArgs);
				if(markedItems > 0){
					Log.v(getClass().getName(), markedItems+" additional articles marked as read");
				}
			}
		}
	}

	public void openNextItem(){
		// Requires a positive id. A new instance of the same class is created by name, so
		// subclasses navigate to their own type.
		if(nextItemId >0){
			Fragment fragment = Fragment.instantiate(hostActivity, getClass().getName());
			Bundle args = getArguments();
			// The copied arguments keep every mode; only the item id and position change.
			args = updateFragmentArguments(args,nextItemId, nextItemPosition);
			fragment.setArguments(args);
			refreshFragmentView(fragment, R.anim.slide_in_right, R.anim.slide_out_left);
		}else{
			AndroidUtils.makeToast(hostActivity, R.string.err_item_is_last);
		}
	}
	public void openPreviousItem(){
		if(previousItemId >0){
			Fragment fragment = Fragment.instantiate(hostActivity, getClass().getName());
			Bundle args = getArguments();
			args = updateFragmentArguments(args,previousItemId, previousItemPosition);
			fragment.setArguments(args);
			refreshFragmentView(fragment, R.anim.slide_in_right, R.anim.slide_out_left);
		}else{
			AndroidUtils.makeToast(hostActivity, R.string.err_item_is_first);
		}
	}

	/**
	 * The host layout must contain video_details_frame, since the new fragment is placed in that
	 * container.
	 */
	private void refreshFragmentView(Fragment newFragment, int inAnimId, int outAnimId){
		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.video_details_frame, newFragment);
		transaction.setCustomAnimations(inAnimId, outAnimId);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}

	/**
	 * Copies the existing argument bundle when there is one, so this fragment, kept on the back
	 * stack, still shows its own item. Only when it is null are the current modes and ids copied
	 * in.
	 */
	private Bundle updateFragmentArguments(Bundle args, long currentItemId, long position){
		Bundle result = args;
		if(result==null){
			result = new Bundle();
			result.putBoolean("/key.videos.mode.stared", staredMode);
			result.putBoolean("/key.videos.mode.source", sourceMode);
			result.putBoolean("/key.videos.mode.category", catsMode);
			result.putLong("/key.videos._currentCatId", currentCatId);
			result.putLong("/key.videos._currentSourceId", currentSourceId);
			result.putBoolean("/key.videos.view.fragment.mode", compactLayoutMode);
		}else{
			result = new Bundle(args);
		}
		result.putLong("/key.current.videos.item.id", currentItemId);
		result.putLong("/key.current.video.position", position);
		return result;
	}

	/**
	 * Writes the current modes, ids and layout flag as intent extras, under the same literal keys
	 * that onViewCreated reads.
	 */
	private void addCurrentParams(Intent targetIntent, long currentItemId, long position){


		targetIntent.putExtra("/key.videos.mode.stared", staredMode);
		targetIntent.putExtra("/key.videos.mode.source", sourceMode);
		targetIntent.putExtra("/key.videos.mode.category", catsMode);
		targetIntent.putExtra("/key.videos._currentCatId", currentCatId);
		targetIntent.putExtra("/key.videos._currentSourceId", currentSourceId);
		targetIntent.putExtra("/key.videos.view.fragment.mode", compactLayoutMode);

		targetIntent.putExtra("/key.current.videos.item.id", currentItemId);
		targetIntent.putExtra("/key.current.video.position", position);
	}
	
	

	/**
	 * Wraps the item as an RSS-style item element with title, CDATA description and link, and
	 * sends it with a custom SEND action; a failure to start it is only logged.
	 */
	@SuppressWarnings("unused")
	private void shareAsEvent(){
		String eventText ="";
		eventText = "<title>"+title+"</title>\n"
				+"<description> <![CDATA["+Html.fromHtml(summary).toString()+"]]></description>\n";
		eventText = eventText + " ";
		eventText = eventText +"<link>"+url+"</link>";
		eventText = "<item>"+eventText+"</item>";
		Intent sendIntent = new Intent("com.ixvino.android.intent.action.SEND");
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, eventText);


		try {
			startActivity(sendIntent);
		} catch (Exception e) {
			Log.w(getClass().getName(), "Failed to launch share intent", e);
		}
	}
	/**
	 * Called when a picture download finishes. It redraws the holder view, if any, and the summary
	 * text, so that images fetched by the summary's image getter appear.
	 */
	@Override
	public void pictureDownloadComplete(View pictureHolder) {
		if(pictureHolder != null){
			pictureHolder.invalidate();
		}

		mSummaryText.invalidate();
	}
}
