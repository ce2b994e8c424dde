/*
 * Plays one video item from a content provider in a DailyMotion player view and shows its title,
 * publication date and HTML summary, with buttons and swipes to star, share, tweet and move to the
 * previous or next item. The database helper, content URIs, country codes, account name, mode
 * flags, category keyword filter and source icon live in static fields, so a fragment built with
 * Fragment.instantiate for a neighbour item reads the values the first instance stored. Data flows
 * from the arguments into onViewCreated, which builds the list filter and calls
 * retrieveCurrentDbCursor to find the neighbour ids, then fillData to load the item, start the
 * player and mark the item viewed. Navigation replaces this fragment with a new one whose
 * arguments are a copy carrying the new id, and adds the change to the back stack.
 */
package com.ixvino.android.tamtamlib;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dailymotion.android.player.sdk.PlayerWebView;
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
import java.util.HashMap;
import java.util.List;

public class BaseVideoPlayFragment4DailyMotion extends Fragment implements PictureDownloadListener {
	private final static int RECOVERY_DIALOG_REQUEST = 1;
	
	private ImageButton starButton;
	protected Uri videoUri;
	/**
	 * Static, so a fragment re-created through the no-argument constructor or Fragment.instantiate
	 * still builds item URIs from the value the first constructor call stored. baseNewsContentUri
	 * is read only in news-table mode.
	 */
	protected static Uri baseVideosContentUri;
	protected static Uri baseNewsContentUri;
	/**
	 * Set in onCreateView and read by every click listener, by the cursor queries and by
	 * navigation; it holds whichever activity last created a view.
	 */
	protected static FragmentActivity hostActivity;
	private ActionBar actionBar;
	private String url = "";
	private String picPath = "";
	
	private String title = "";
	private String summary = "";
	private TextView mTitleText;
	private PatchedTextView mSummaryText;
	private TextView mSubtitleText;
	/**
	 * Read from the arguments in onViewCreated; -1 until then.
	 */
	private long currentItemId = -1;
	private long currentSourceId = 0;
	private long currentCatId = 0;
	
	/**
	 * Neighbour ids in the ordered list; -1 means there is none. The previous and next buttons are
	 * enabled from 0 upward, but the open methods act only on ids above 0.
	 */
	protected int nextItemId = -1;
	private int nextItemPosition = -1;
	
	protected int previousItemId = -1;
	private int previousItemPosition = -1;
	/**
	 * Index of the current id in the ordered cursor; findCurrentItemPosition returns -1 when the
	 * id is absent.
	 */
	private int currentItemPosition = -1;
	
	private ImageButton shareButton;
	private ImageButton twitterButton;
	
	private boolean isStared = false;
	
	private int currentItemIndex = -1;
	
	
	/**
	 * Mode flags are static and reset from the arguments in each onViewCreated. Category mode
	 * clears the other two, and retrieveCurrentDbCursor checks them in the order category, source,
	 * stared.
	 */
	private static boolean staredMode = false;
	private static boolean catsMode = false;
	private static boolean sourceMode = false;
	private Cursor itemsCursor;
	
	protected static BaseSQLiteHelper dbHelper;
	
	/**
	 * SQL fragment appended to the category filter. It is static and is rebuilt only when the
	 * arguments carry the new-category flag, so later instances reuse the last one built.
	 */
	private static String catKeyWordsSuffix = "";
	private String categoryName;
	protected static String strProviderTwitterAccount;
	
	protected static String strTargetCountryPrim;
	protected static String strTargetCountrySec;
	
	/**
	 * Drawable resource id for the current source; 0 means no matching drawable, and
	 * updateActivityTitle then sets no icon.
	 */
	private static int sourceIconResId = 0;
	
	private String sourceName;
	
	private PlayerWebView mVideoView;
	
	protected boolean compactLayoutMode = false;
	
	/**
	 * Switches fillData to the news table's column names and item URI, and to the read flag it
	 * writes back.
	 */
	private boolean newsTableMode = false;

	private Toolbar appToolbar;
	
	/**
	 * Writes the given URI into the shared static field, so every instance built afterwards uses
	 * it.
	 */
	public BaseVideoPlayFragment4DailyMotion(final Uri videosContentUri) {
		BaseVideoPlayFragment4DailyMotion.baseVideosContentUri = videosContentUri;
	}
	
	/**
	 * Used when the fragment is re-created, on rotation for instance; it keeps the shared URI.
	 */
	public BaseVideoPlayFragment4DailyMotion() {
	}
	
	/**
	 * Creates the fragment from ready-made arguments and reuses whatever videos URI an earlier
	 * call stored.
	 */
	public static BaseVideoPlayFragment4DailyMotion newInstance(Bundle arguments) {
		final BaseVideoPlayFragment4DailyMotion f = new BaseVideoPlayFragment4DailyMotion(baseVideosContentUri);
		f.setArguments(arguments);
        return f;
    }
	
	/**
	 * The helper, country codes and account name go into static fields shared by all instances;
	 * the item id, index, category and source ids, the three mode flags and the compact-layout
	 * choice go into the arguments Bundle read in onCreateView and onViewCreated. The page number
	 * is stored under the index key, while navigation later writes a separate position key.
	 */
	public static BaseVideoPlayFragment4DailyMotion newInstance( final int pageNumber, final long itemId, final boolean isCatsMode, final long catId, final boolean isSourceMode, final long sourceId, final boolean staredMode, final boolean buildForListItems, final BaseSQLiteHelper dbHelper, final Uri videosContentUri, final String strProviderTwitterAccount, final String strCountryPrim, final String strCountrySec) {
		final BaseVideoPlayFragment4DailyMotion f = new BaseVideoPlayFragment4DailyMotion(videosContentUri);
        
        final Bundle args = new Bundle();
        
        BaseVideoPlayFragment4DailyMotion.dbHelper = dbHelper;
        BaseVideoPlayFragment4DailyMotion.strTargetCountryPrim = strCountryPrim;
		BaseVideoPlayFragment4DailyMotion.strTargetCountrySec = strCountrySec;        
		BaseVideoPlayFragment4DailyMotion.strProviderTwitterAccount = strProviderTwitterAccount;
		
		args.putLong("/key.current.videos.item.id", itemId);
		args.putInt("/key.current.video.item.index", pageNumber);
		
		args.putLong("/key.videos._currentCatId", catId);
		args.putLong("/key.videos._currentSourceId", sourceId);
		
		args.putBoolean("/key.videos.mode.category", isCatsMode);
		args.putBoolean("/key.videos.mode.source", isSourceMode);
		args.putBoolean("/key.videos.mode.stared", staredMode);
		
		args.putBoolean("/key.videos.view.fragment.mode", buildForListItems);
		
        f.setArguments(args);
        return f;
    }
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu is not called and the video menu is
        // not added.
        setHasOptionsMenu(true);
    }
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
	    inflater.inflate(R.menu.videomenu, menu);
	}
	
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
	    // Inflate the layout for this fragment
		
		hostActivity = getActivity();
		
		final Bundle arguments = getArguments();
		
		// With no arguments the full layout is used, because compactLayoutMode keeps its false
		// default.
		if (arguments != null) {
			this.compactLayoutMode = arguments.getBoolean("/key.videos.view.fragment.mode");
		}
	    
	    View fragView = null;
	    
	    if (this.compactLayoutMode) {
	    	fragView = inflater.inflate(R.layout.video_play_fragment_compact_dm, container, false);
	    }
	    else {
	    	fragView = inflater.inflate(R.layout.video_play_fragment_dm, container, false);
	    }
	    
	    return fragView;
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    // Null when the host layout has no such view; updateActivityTitle and fillData then fall
	    // back to the action bar only.
	    this.appToolbar = hostActivity.findViewById(R.id.app_toolbar);
	    
		 if (hostActivity instanceof AppCompatActivity) {
			this.actionBar = ((AppCompatActivity)hostActivity).getSupportActionBar();
		}
		
		updateActivityTitle();
		
	}
	
	/**
	 * Sets the base "videos" title, then, in source mode, appends the source name or, in stared
	 * mode, the selection label, preferring the support action bar over the toolbar. For example,
	 * source mode with sourceName "News" gives "Videos - News", assuming that string resource
	 * text. Nothing changes while both bars are null.
	 */
	private void updateActivityTitle() {
		if (this.actionBar != null) {
			if (sourceIconResId > 0) {
				this.actionBar.setIcon(sourceIconResId);
			}
			
			this.actionBar.setTitle(getString(R.string.videos));
		}
		else if (this.appToolbar != null) {
			this.appToolbar.setTitle(getString(R.string.videos));
		}
		
		if (sourceMode) {
		
			if (this.actionBar != null) {
				if (sourceIconResId > 0) {
					this.actionBar.setIcon(sourceIconResId);
				}
				
				this.actionBar.setTitle(getString(R.string.videos) + " - " + this.sourceName);
			}
			else if (this.appToolbar != null) {
				this.appToolbar.setTitle(getString(R.string.videos) + " - " + this.sourceName);
			}
		}
		else if (staredMode) {
			if (this.actionBar != null) {
				this.actionBar.setTitle(getString(R.string.videos) + " - " + getString(R.string.my_selection));
			}
			else if (this.appToolbar != null) {
				this.appToolbar.setTitle(getString(R.string.videos) + " - " + getString(R.string.my_selection));
			}
		}
		
	}
	
	// Doubles single quotes so the value can be embedded in an SQL string literal
	private static String escapeSqlQuotes(final String value) {
		// For example, l'eau becomes l''eau, so the quote no longer ends the SQL literal; null
		// stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	@Override
	public void onViewCreated(final View rootView, final Bundle savedInstanceState) {
		mTitleText = rootView.findViewById(R.id.video_play_title_dm);
		mSummaryText = rootView.findViewById(R.id.video_play_summary_dm);
		mSubtitleText = rootView.findViewById(R.id.video_play_sub_title_dm);
		
		final ImageButton backButton = rootView.findViewById(R.id.video_back_dm);
		
		shareButton = rootView.findViewById(R.id.btn_video_play_share_dm);
		
		twitterButton = rootView.findViewById(R.id.btn_video_play_twitter_dm);
		
		starButton = rootView.findViewById(R.id.video_star_dm);
		
		final ImageButton nextButton	= rootView.findViewById(R.id.video_next_dm);

		final ImageButton prevButton = rootView.findViewById(R.id.video_previous_dm);
		
		mVideoView = rootView.findViewById(R.id.dmWebVideoView);
		
		// A fragment given no arguments falls back to the host activity's Intent extras, which use
		// the same keys.
		Bundle arguments = getArguments();
		
		if (arguments == null && hostActivity != null) {
			arguments = hostActivity.getIntent().getExtras();
		}
		
		if (arguments != null) {
			
			this.currentItemId = arguments.getLong("/key.current.videos.item.id");
			
			staredMode = arguments.getBoolean("/key.videos.mode.stared");
			
			catsMode = arguments.getBoolean("/key.videos.mode.category");
			sourceMode = arguments.getBoolean("/key.videos.mode.source");
			this.newsTableMode = arguments.getBoolean("com.ixvino.android.tamtam/key.videos.view.news.table.mode");
			
			// Category mode wins over the other two modes: the stared and source flags read just
			// above are cleared here.
			if (catsMode) {
				staredMode = false;
				sourceMode = false;
				
				this.currentCatId = arguments.getLong("/key.videos._currentCatId");
			}
			
			if (sourceMode) {
				this.currentSourceId = arguments.getLong("/key.videos._currentSourceId");
				
				// A source id of 0 leaves sourceName null and the icon id unchanged from any
				// earlier instance.
				if (this.currentSourceId > 0) {
					// The identifier lookup returns 0 when no drawable matches, and
					// updateActivityTitle only shows icons above 0.
					this.sourceName = dbHelper.getVideosSourceName(this.currentSourceId);
					
					sourceIconResId = getResources().getIdentifier(Utils.string2assetFileName(this.sourceName), "drawable", hostActivity.getPackageName());
				}
			}
			
			// For category "Sport" with keywords {"foot"}, the suffix becomes " OR (title LIKE '%
			// Sport%' OR title LIKE 'Sport%' OR title LIKE '% foot%' OR description LIKE '% foot%'
			// OR title LIKE 'foot%' OR description LIKE 'foot%')". The leading-space pattern
			// matches the word inside the text, and the other matches it at the start. With no
			// keywords, only the two category-name clauses remain. A category id of 0 leaves the
			// previous suffix in place.
			final boolean newCatInit = arguments.getBoolean("/key.videos._newCatInit");
			
			if (newCatInit) {
				if (this.currentCatId > 0) {
					final String[] catKeywords = dbHelper.getCategoryKeywords(this.currentCatId);
					
					final int keywordsLen = catKeywords.length;
					
					
					this.categoryName = dbHelper.getCategoryName(this.currentCatId);
					
					final String escapedCategoryName = escapeSqlQuotes(this.categoryName);
					
					BaseVideoPlayFragment4DailyMotion.catKeyWordsSuffix = " OR (";
					
					BaseVideoPlayFragment4DailyMotion.catKeyWordsSuffix += 
							"title LIKE '% " + escapedCategoryName + "%' OR "
							+ "title LIKE '" + escapedCategoryName + "%'";
					
					if (keywordsLen > 0) {
						
						for (int i = 0; i < keywordsLen; i++) {
							
							// The first keyword is joined to the category-name clauses, and the
							// separator below is added only between keywords, so the group never
							// ends in a dangling OR.
							if (i == 0) {
								BaseVideoPlayFragment4DailyMotion.catKeyWordsSuffix += " OR ";
							}
							
							final String keyword = escapeSqlQuotes(catKeywords[i]);
							
							BaseVideoPlayFragment4DailyMotion.catKeyWordsSuffix += "title LIKE '% " + keyword + "%' OR "
									+ "description LIKE '% " + keyword + "%' OR "
									+ "title LIKE '" + keyword + "%' OR "
									+ "description LIKE '" + keyword + "%'";
							
							if (i < keywordsLen - 1) {
								BaseVideoPlayFragment4DailyMotion.catKeyWordsSuffix += " OR ";
							}
						}
					}
					
					BaseVideoPlayFragment4DailyMotion.catKeyWordsSuffix += ")";
				}
			}
		}
		
		// The item's Uri is the shared static base URI plus its id. fillData and the star update
		// both use this URI.
		this.videoUri = Uri.parse(baseVideosContentUri + "/" + this.currentItemId);
		
		// Must run before the previous and next buttons are enabled below, because it sets the
		// neighbour ids they test.
		retrieveCurrentDbCursor();
		
		if (this.videoUri != null) {
			fillData(this.videoUri);
		}
		
		// Writes the toggled value through the content provider first, then flips the local flag
		// and the star image. RESULT_OK tells the host's caller that data may have changed.
		starButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(final View v) {
		    	final ContentValues values = new ContentValues();
		    	values.put("stared", !BaseVideoPlayFragment4DailyMotion.this.isStared ? 1 : 0);
		    	
			    hostActivity.getContentResolver()
			    	.update(BaseVideoPlayFragment4DailyMotion.this.videoUri, values,  null, null);
			    
			    BaseVideoPlayFragment4DailyMotion.this.isStared = !BaseVideoPlayFragment4DailyMotion.this.isStared;
			    
			    if (BaseVideoPlayFragment4DailyMotion.this.isStared) {
			    	BaseVideoPlayFragment4DailyMotion.this.starButton.setImageDrawable(getResources()
			    			.getDrawable(android.R.drawable.btn_star_big_on));
			    	
			    	AndroidUtils.makeToast(v.getContext(), R.string.item_added_to_selection);
			    }
			    else {
			    	BaseVideoPlayFragment4DailyMotion.this.starButton.setImageDrawable(getResources()
			    			.getDrawable(android.R.drawable.btn_star_big_off));
			    	
			    	AndroidUtils.makeToast(v.getContext(), R.string.item_removed_from_selection);
			    }
			    
			    BaseVideoPlayFragment4DailyMotion.this.mTitleText.setCompoundDrawablePadding(2);
			    BaseVideoPlayFragment4DailyMotion.this.mTitleText.refreshDrawableState();
			    
			    hostActivity.setResult(Activity.RESULT_OK);
		    }
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(final View v) {
		    	hostActivity.setResult(Activity.RESULT_OK);
		    	hostActivity.finish();
		    }
		});
		
		// -1 disables the button. An id of 0 would still enable it, but openPreviousItem then only
		// shows the "first item" toast.
		prevButton.setEnabled(this.previousItemId >= 0);
		
		prevButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(final View v) {
		    	
		    	openPreviousItem();
		    	
		    	hostActivity.setResult(Activity.RESULT_OK);
		    }
		});
		
		nextButton.setEnabled(this.nextItemId >= 0);
		
		nextButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(final View v) {
		    	openNextItem();
		    	
		    	hostActivity.setResult(Activity.RESULT_OK);
		    }
		});
		
		shareButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(final View v) {
		    	
		    	if (url != null && !url.equals("")) {
		    		if (url.contains("youtube")) {
		    			url = Utils.shortenYoutubeVideoUrl(url);
						
						if (url.contains("/")) {
							
							final String idPart = url.substring(url.lastIndexOf("/"));
							
							if (!"".equals(idPart)) {
								url = "https://youtu.be" + idPart;
							}
						}
					}
		    		
					final String summaryRaw = Html.fromHtml(summary).toString();
					
					String strContent = title + "\n" 
							+ summaryRaw + "\n" + " ";
					
					// Keeps the shared text near 256 characters. For a 40-character URL and 300
					// characters of content, 300 + 1 + 40 exceeds 256, so the content is reduced
					// with a limit of 252 - 40 = 212 and "..." is appended before the space and
					// the URL.
					if (url.length() + 1 + strContent.length() > 256) {
						strContent = Utils.reduceString(strContent, 252 - url.length())
								+ "...";
					}
					
					final String strTotalContent = strContent + " " + url;
					
					final Intent share = new Intent(Intent.ACTION_SEND);
					
					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_TEXT, strTotalContent);
					
					startActivity(Intent.createChooser(share, 
							BaseVideoPlayFragment4DailyMotion.this.getResources().getText(R.string.share)));
		    	}
		    	
		    	hostActivity.setResult(Activity.RESULT_OK);
		    }
		});
		
		twitterButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(final View v) {
		    	
		    	if (url != null && !url.equals("")) {
		    		if (url.contains("youtube")) {
		    			url = Utils.shortenYoutubeVideoUrl(url);
						
						if (url.contains("/")) {
							
							final String idPart = url.substring(url.lastIndexOf("/"));
							
							if (!"".equals(idPart)) {
								url = "https://youtu.be" + idPart;
							}
						}
					}
		    		
					// The suffix names the provider account set in newInstance. A title such as
					// "Match report (Source)" loses its trailing parenthesised part; the cut index
					// comes from title, which is still the same string at that point.
					final String strProviderTwitterAccountSuffix = " via @" 
							+ BaseVideoPlayFragment4DailyMotion.strProviderTwitterAccount;
					
					String strTagContent = title;
					
					if (strTagContent.endsWith(")") && strTagContent.contains("(")) {
						strTagContent = strTagContent.substring(0, title.lastIndexOf("("));
					}
					
					strTagContent = ShareUtils.formatTwitterText(strTagContent, 
							BaseVideoPlayFragment4DailyMotion.strTargetCountryPrim, 
							BaseVideoPlayFragment4DailyMotion.strTargetCountrySec);
					
					
					// For a 10-character suffix and a 120-character text, 120 + 1 + 10 exceeds
					// 118, so the text is reduced with a limit of 112 - 10 = 102 and "..." is
					// added before the suffix.
					if (strTagContent.length() + 1 + strProviderTwitterAccountSuffix.length()
							> 118) {
						strTagContent = Utils.reduceString(strTagContent, 112
								- strProviderTwitterAccountSuffix.length()) + "...";
					}
					
					strTagContent += strProviderTwitterAccountSuffix;
					
					final Intent share = new Intent(Intent.ACTION_SEND);
					
					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_TEXT, strTagContent + " " + url);
					
					// Target the Twitter app directly when it is installed
					final PackageManager pm = hostActivity.getPackageManager();
			        // Each matching package is set in turn, so the last match in the list is used.
			        // With no match the Intent stays implicit and is started without a chooser.
			        final List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
			        for (final ResolveInfo app : activityList) {
			        	
			        	if (app.activityInfo.packageName.toLowerCase()
			        			.startsWith("com.twitter")) {
			        		
			            final String packageName = app.activityInfo.packageName;
			            share.setPackage(packageName);
			        	}
			            
			        }
			        
			        startActivity(share);
		    	}
		    	
		    	hostActivity.setResult(Activity.RESULT_OK);
		    }
		});
		
		final View contentMainView = rootView.findViewById(R.id.video_play_main_dm);
		
		// The same detector is attached to the title, the main view and the content view, so a
		// swipe on any of them moves between items.
		final MyActivitySwipeDetector swipe = new MyActivitySwipeDetector(hostActivity);
		
		mTitleText.setOnTouchListener(swipe);
		contentMainView.setOnTouchListener(swipe);
		rootView.findViewById(R.id.video_play_content_dm).setOnTouchListener(swipe);
		
		updateActivityTitle();
	}
	
	
	public long getCurrentElementId() {
		return this.currentItemId;
	}
	
	public int getCurrentElementIndex() {
		return this.currentItemIndex;
	}

	protected PlayerWebView getDailyMotionVideoView() {
		return this.mVideoView;
	}
	
	/**
	 * Looks up only the ids of the list the current item belongs to, finds the item's position,
	 * and stores the ids of the rows just before and after it. The cursor is closed before
	 * returning.
	 */
	private void retrieveCurrentDbCursor() {
		Log.i(getClass().getName(), "Retrieving current DB cursor");
		
		final String[] projection = {
	            "_id"
	    };
	    
	    // Build the selection for the active, non-deleted videos of the current mode
		String query = "videos.deleted = 0 AND is_active > 0";
		
		// With category id 5 the filter reads "videos.deleted = 0 AND is_active > 0 AND
		// (video_sources.cat_id = 5" plus any keyword suffix with case-insensitive collation, then
		// ")". Source mode filters on source_id, stared mode on stared=1, and the default mode
		// hides viewed items only when the preference is on.
		if (catsMode) {
			query += " AND (video_sources.cat_id = " + this.currentCatId;
			
			if (!BaseVideoPlayFragment4DailyMotion.catKeyWordsSuffix.equals("")) {
				query += BaseVideoPlayFragment4DailyMotion.catKeyWordsSuffix + " collate nocase";
			}
			
			query += ")";
		}
		else if (sourceMode){
			query += " AND source_id = " + this.currentSourceId;
		}
		else if (staredMode) {
			query += " AND stared=1";
		}
		else {
			if (AndroidUtils.retrieveBooleanPreference(hostActivity, getString(R.string.pref_key_videos_hide_viewed_items))) {
				query += " AND viewed=0";
			}
		}
		
	    // Query the ids of the matching videos, newest first
	    this.itemsCursor = hostActivity
	    		.getContentResolver().query(baseVideosContentUri, projection, 
	    				query, null, "strftime('%s',published_dt) DESC");
		// Check we got one
	    if (this.itemsCursor != null) {
	    	// Set the current position to be the one that was set into the arguments of this fragment
	    	// NB This is different from the record data
	    	
	    	this.currentItemPosition = findCurrentItemPosition(this.itemsCursor, this.currentItemId);
	    	
	    	final int itemsCount = this.itemsCursor.getCount();
	    	
	    	// Three cases, for a list of 5 rows. At position 0, next is row 1 and there is no
	    	// previous. At position 4, previous is row 3 and there is no next. At position 2,
	    	// previous is row 1 and next is row 3. An id missing from a non-empty list has
	    	// position -1, falls into the middle case, and gets no previous and the first row as
	    	// next. An empty list gives -1 >= -1, the last-row case, and both ids stay -1.
	    	if (this.currentItemPosition == 0) {
	    		this.previousItemId = -1;
	    		this.previousItemPosition = -1;
	    		
	    		this.nextItemPosition = this.currentItemPosition + 1;
		    	
		    	if (this.nextItemPosition < itemsCount) {
		    		// Retrieve the _ID value for this index:
			    	this.itemsCursor.moveToPosition(this.nextItemPosition);
			    	
			    	this.nextItemId = this.itemsCursor.getInt(this.itemsCursor
							.getColumnIndexOrThrow("_id"));
			    	
			    	// This moves the cursor back to current position
			    	this.itemsCursor.moveToPosition(this.currentItemPosition);
		    	}
		    	else {
		    		this.nextItemId = -1;
		    	}
	    	}
	    	else if (this.currentItemPosition >= itemsCount - 1) {
	    		this.nextItemId = -1;
	    		
	    		this.previousItemPosition = this.currentItemPosition - 1;
		    	
		    	if (this.previousItemPosition >= 0) {
		    		// Retrieve the _ID value for this index:
			    	this.itemsCursor.moveToPosition(this.previousItemPosition);
			    	
			    	this.previousItemId = this.itemsCursor.getInt(this.itemsCursor
							.getColumnIndexOrThrow("_id"));
			    	
			    	// This moves the cursor back to current position
			    	this.itemsCursor.moveToPosition(this.currentItemPosition);
		    	}
		    	else {
		    		this.previousItemId = -1;
		    	}
	    	}
	    	else {
	    		this.previousItemPosition = this.currentItemPosition - 1;
		    	
		    	if (this.previousItemPosition >= 0) {
		    		// Retrieve the _ID value for this index:
			    	this.itemsCursor.moveToPosition(this.previousItemPosition);
			    	
			    	this.previousItemId = this.itemsCursor.getInt(this.itemsCursor
							.getColumnIndexOrThrow("_id"));
			    	
			    	// This moves the cursor back to current position
			    	this.itemsCursor.moveToPosition(this.currentItemPosition);
		    	}
		    	else {
		    		this.previousItemId = -1;
		    	}
		    	
		    	this.nextItemPosition = this.currentItemPosition + 1;
		    	
		    	if (this.nextItemPosition >= 0) {
		    		// Retrieve the _ID value for this index:
			    	this.itemsCursor.moveToPosition(this.nextItemPosition);
			    	
			    	this.nextItemId = this.itemsCursor.getInt(this.itemsCursor
							.getColumnIndexOrThrow("_id"));
			    	
			    	// This moves the cursor back to current position
			    	this.itemsCursor.moveToPosition(this.currentItemPosition);
		    	}
		    	else {
		    		this.nextItemId = -1;
		    	}
	    	}
	    	// only the neighbour ids are kept
	    	this.itemsCursor.close();
	    }
	}
	
	/**
	 * Scans the rows in query order and returns the index of the first row whose _id equals the
	 * given id, or -1. The cursor is rewound to the first row on return. The id column is read as
	 * an int and compared with the long id.
	 */
	private int findCurrentItemPosition(final Cursor c, final long currentItemId) {
		
		int position = -1;
		
		if (c.moveToFirst()) {
			
			if (c.getInt(c.getColumnIndexOrThrow("_id")) == currentItemId) {
				position = 0;
			}
			else {
				do {
					final int id = c.getInt(c.getColumnIndexOrThrow("_id"));
					
					if (id == currentItemId) {
						position = c.getPosition();
						break;
					}
					
				} while (c.moveToNext());
			}
		}
		
		c.moveToFirst();
		
		return position;
	}
	
	// Queries the item through the content provider and fills in the views
	private void fillData(final Uri uri) {
		
		boolean isAlreadyRead = false;
		
		// The videos table and the news table name the summary, read and star columns differently,
		// so the projection and the columns read below switch together with newsTableMode.
		String[] projection = {"title", "pic_path", 
				"url", "description", "viewed",
				"stared", "published_dt",
				"name"};
		
		Uri itemUri = uri;
		
		if (newsTableMode) {
			projection = new String[]{"title", "pic_path", 
    				"url", "summary", "is_read",
    				"is_stared", "published_dt", "name"};
			
			itemUri = Uri.parse(baseNewsContentUri + "/" + this.currentItemId);
		}
		final Cursor itemCursor	= hostActivity.getContentResolver().query(itemUri, projection, null, null, null);

	    if (itemCursor != null) {
	        // Move to first row
	    	itemCursor.moveToFirst();
	        
	    	final String dateString;
	    	
	    	if (!newsTableMode) {
	    		isAlreadyRead = itemCursor.getInt(itemCursor.getColumnIndexOrThrow("viewed")) > 0;
	    		isStared = itemCursor.getInt(itemCursor.getColumnIndexOrThrow("stared")) > 0;
		    	title = itemCursor.getString(itemCursor.getColumnIndexOrThrow("title")).trim();
		    	
		    	dateString = itemCursor.getString(itemCursor.getColumnIndexOrThrow("published_dt")).trim();
		    	
		    	url = itemCursor.getString(itemCursor.getColumnIndexOrThrow("url"));
		    	
		    	summary = itemCursor.getString(itemCursor.getColumnIndexOrThrow("description"));
	    	}
	    	else {
	    		isAlreadyRead = itemCursor.getInt(itemCursor.getColumnIndexOrThrow("is_read")) > 0;
	    		isStared = itemCursor.getInt(itemCursor.getColumnIndexOrThrow("is_stared")) > 0;
		    	title = itemCursor.getString(itemCursor.getColumnIndexOrThrow("title")).trim();
		    	
		    	dateString = itemCursor.getString(itemCursor.getColumnIndexOrThrow("published_dt")).trim();
		    	
		    	url = itemCursor.getString(itemCursor.getColumnIndexOrThrow("url"));
		    	
		    	summary = itemCursor.getString(itemCursor.getColumnIndexOrThrow("summary"));
	    	}
	    	
	    	
	    	mTitleText.setText(title);
	    	
	    	if (this.isStared) {
	    		starButton.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
	    	}
	    	else {
	    		starButton.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
	    	}
	    	
	    	mTitleText.setCompoundDrawablePadding(2);
	    	
	    	// Set the published date subtitle
	    	if (!"".equals(dateString)) {
				String displayDate = DateUtils.formatDBDate(dateString);
	    		
				if (!displayDate.equals("")) {
	    			displayDate += " ("
	    					+ dateString + ")";
				}
				else {
					displayDate = dateString;
				}
	    		
	    		mSubtitleText.setText(getString(R.string.published) + " " + displayDate);
	    	}
	    	
	    	// Get picture path
	    	picPath = itemCursor.getString(itemCursor.getColumnIndexOrThrow("pic_path"));
	    	
	    	if (url != null) {
	    		url = url.trim();
	    		
	    		String videoId = "";
	    		
	    		// The id passed to the player is the part after the last "/". It stays empty when
	    		// the URL has no slash.
	    		if (url.contains("/")) {
	    			videoId = url.substring(url.lastIndexOf("/") + 1);
	    		}
	    		
	    		final HashMap<String, Object> config = new HashMap<String, Object>();
	    		
				mVideoView.load(videoId, config);
	    	}
	    	
	    	if (picPath != null) {
	    		picPath = picPath.trim();
	    	}
	    	
	    	final String sourceName = itemCursor.getString(itemCursor.getColumnIndexOrThrow("name"));
			
			if (sourceName != null && !sourceName.equals("")) {
				
				if (this.actionBar != null) {
					this.actionBar.setTitle(sourceName);
					
					// The asset name is the source name in lower case with dots, dashes, spaces
					// and apostrophes turned into underscores, plus ".png"; "Le Monde.fr" becomes
					// "le_monde_fr.png". A missing asset raises IOException, which is logged, and
					// the title is still set.
					final String sourceThumbName = sourceName.toLowerCase().replaceAll("[\\.\\-\\s\\']", "_") + ".png";
					
					try {
						final Drawable actionBarIcon = Drawable.createFromStream(hostActivity.getAssets()
								.open(sourceThumbName), null);
						
						if (actionBarIcon != null) {
							actionBarIcon.setBounds(0, 0, 40, 40);
							this.actionBar.setIcon(actionBarIcon);
						}
					}
					catch (IOException e) {
						Log.e(getClass().getName(), "Failed to find source thumbnail", e);
					}
				}
				else if (this.appToolbar != null) {
					this.appToolbar.setTitle(sourceName);
					
					final String sourceThumbName = sourceName.toLowerCase().replaceAll("[\\.\\-\\s\\']", "_") + ".png";
					
					try {
						final Drawable actionBarIcon = Drawable.createFromStream(hostActivity.getAssets()
								.open(sourceThumbName), null);
						
						if (actionBarIcon != null) {
							actionBarIcon.setBounds(0, 0, 40, 40);
							this.appToolbar.setLogo(actionBarIcon);
						}
					}
					catch (IOException e) {
						Log.e(getClass().getName(), "Failed to find source thumbnail", e);
					}
				}
			}
	    	
			if (picPath != null && !picPath.equals("")) {
				// The bitmap is decoded with a target size of 200 by 150. Its drawable is then
				// sized to a square whose side comes from AndroidUtils.getRelativeScreenWidth with
				// 60.
				final Bitmap newBitmap = AndroidUtils
						.decodeSampledBitmapFromPath(picPath, 200, 
								150);
				
				if (newBitmap != null) {
					BitmapDrawable bd = new BitmapDrawable(getResources(), newBitmap);
					Log.v(getClass().getName(), "Successfully created picture for path " + picPath);
					
					int pictSizePx = AndroidUtils.getRelativeScreenWidth(hostActivity, 60);
					
			        bd.setBounds(0, 0, pictSizePx, pictSizePx);
				}
				else {
					Log.e(getClass().getName(), "Could not create picture for path " + picPath);
				}
			}
			
			final String itemContent = this.summary;
	    	
	    	if (itemContent != null) {
	    		summary = summary.trim();
	    		
	    		String urlBase = "";
				
				if (url.startsWith("http://")) {
					final String partialUrl = url.substring("http://".length());
					
					String baseUrl = partialUrl;
					
					if (partialUrl.contains("/")) {
						baseUrl = partialUrl.substring(0, partialUrl.indexOf("/"));
					}
					
					urlBase = "http://" + baseUrl;
				}
	    		
	    		Log.i(getClass().getName(), "urlBase: " + urlBase);
				Log.v(getClass().getName(), "Video item content: " + this.summary);
				
				mSummaryText.setText(Html.fromHtml(HtmlUtils.decodeHtmlEntities(summary),
						new SimpleImageGetter(urlBase, hostActivity, this.mSummaryText), null));
	    	}
	    	
	    	itemCursor.close();
	    	
	    	// Marks the item read in its own table. In videos mode it also marks as viewed every
	    	// unviewed video whose title contains a shortened form of this title. For example,
	    	// "Foo Bar (Src)" becomes "foo bar", and either listed 10-character prefix is cut off
	    	// before the LIKE match.
	    	if (!isAlreadyRead) {
	    		final ContentValues values = new ContentValues();
	    		
	    		if (!newsTableMode) {
	    			values.put("viewed", 1);
		        	hostActivity.getContentResolver().update(this.videoUri, values, null, null);
	    		}
	    		else {
	    			values.put("is_read", 1);
		        	hostActivity.getContentResolver().update(itemUri, values, null, null);
	    		}
	        	
	        	
	        	String shortTitle = title.toLowerCase().trim();
				
				if (shortTitle.endsWith(")") && shortTitle.contains("(")) {
					shortTitle = shortTitle.substring(0, shortTitle.lastIndexOf("(")).trim();
					
					Log.v(getClass().getName(), "shortTitle: " + shortTitle);
				}
	    		
				if (shortTitle.startsWith("cameroun :") || shortTitle.startsWith("cameroun -")) {
					shortTitle = shortTitle.substring(10).trim();
				}
				
				if (!newsTableMode) {
					final int nbHideReadItems = hostActivity.getContentResolver()
							.update(baseVideosContentUri, values,
									"title LIKE '%" + AndroidUtils.cleanTextForDB(shortTitle) + "%' AND viewed=0", null);
					
					if (nbHideReadItems > 0) {
						Log.v(getClass().getName(), nbHideReadItems + " additional articles marked as read");
					}
				}
				
	    	}
	    }
	}
	
	/**
	 * Builds a new instance of the runtime class through its no-argument constructor, so the
	 * static URI and helper carry over, and passes a copied Bundle with the next id and position.
	 */
	public void openNextItem() {
		if (this.nextItemId > 0) {
			
			final Fragment nextFragment = Fragment.instantiate(hostActivity, getClass().getName());
			final Bundle args = updateFragmentArguments(getArguments(), this.nextItemId, this.nextItemPosition);
			
			
	    	nextFragment.setArguments(args);
	    	
	    	refreshFragmentView(nextFragment, R.anim.slide_in_right, R.anim.slide_out_left); 
		}
		else {
			AndroidUtils.makeToast(hostActivity, R.string.err_item_is_last);
		}
	}
	
	public void openPreviousItem() {
		if (this.previousItemId > 0) {
			
			final Fragment previousFragment = Fragment.instantiate(hostActivity, getClass().getName());
			final Bundle args = updateFragmentArguments(getArguments(), this.previousItemId, this.previousItemPosition);
	    	
			previousFragment.setArguments(args);
	    	
	    	refreshFragmentView(previousFragment, R.anim.slide_in_right, R.anim.slide_out_left);
		}
		else {
			AndroidUtils.makeToast(hostActivity, R.string.err_item_is_first);
		}
	}
	
	/**
	 * Replaces the view in the frame that matches the host type and adds the change to the back
	 * stack, so the back key returns to the fragment being replaced.
	 */
	private void refreshFragmentView(final Fragment anotherFragment, final int enterAnim, final int exitAnim) {
		
		final FragmentManager fragmentManager = getFragmentManager();
		final FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		if (hostActivity instanceof BaseVideoPlayActivityDM) {
			transaction.replace(R.id.video_play_frame_dm, anotherFragment);
		}
		else {
			transaction.replace(R.id.video_details_frame, anotherFragment);
		}
		
    	transaction.setCustomAnimations(enterAnim, exitAnim);
    	
    	// Apply the changes:
    	transaction.addToBackStack(null);
    	transaction.commit();	
	}
	
	/**
	 * Copies the caller's Bundle when there is one and writes only the new id and position into
	 * the copy, so the mode flags and the category and source ids carry over to the new fragment
	 * while this fragment, kept on the back stack, still shows its own item. Only a null Bundle
	 * gets the current static modes written out.
	 */
	private Bundle updateFragmentArguments(Bundle newFragmentArgs, final long id, final long position) {
		if (newFragmentArgs == null) {
			newFragmentArgs = new Bundle();
			
			newFragmentArgs.putBoolean("/key.videos.mode.stared", staredMode);
			newFragmentArgs.putBoolean("/key.videos.mode.source", sourceMode);
			newFragmentArgs.putBoolean("/key.videos.mode.category", catsMode);
			
			newFragmentArgs.putLong("/key.videos._currentCatId", this.currentCatId);
			newFragmentArgs.putLong("/key.videos._currentSourceId", this.currentSourceId);
			
			newFragmentArgs.putBoolean("/key.videos.view.fragment.mode", this.compactLayoutMode);
		}
		else {
			newFragmentArgs = new Bundle(newFragmentArgs);
		}
		
		newFragmentArgs.putLong("/key.current.videos.item.id", id);
		newFragmentArgs.putLong("/key.current.video.position", position);
		
		return newFragmentArgs;
	}
	
	/**
	 * Writes the modes, the category and source ids, the layout mode, and the given id and
	 * position as Intent extras under the same keys that onViewCreated reads when it falls back to
	 * the activity's extras.
	 */
	private void addCurrentParams(final Intent openItemIntent, final long nextItemId, final long nextItemPosition) {
		openItemIntent.putExtra("/key.videos.mode.stared", staredMode);
		
		openItemIntent.putExtra("/key.videos.mode.source", sourceMode);
		
		openItemIntent.putExtra("/key.videos.mode.category", catsMode);
		
		openItemIntent.putExtra("/key.videos._currentCatId", currentCatId);
		openItemIntent.putExtra("/key.videos._currentSourceId", currentSourceId);
		
		openItemIntent.putExtra("/key.videos.view.fragment.mode", this.compactLayoutMode);
		
		openItemIntent.putExtra("/key.current.videos.item.id", nextItemId);
		openItemIntent.putExtra("/key.current.video.position", nextItemPosition);
	}
	
	/**
	 * Wraps the title, the summary as plain text in a CDATA section, and the link in an item
	 * element, then sends it with a custom action. Any exception on start, such as no activity
	 * handling that action, is logged and ignored.
	 */
	protected void shareAsEvent() {
		String itemContent = "";
		
		itemContent +=  "<title>" + title + "</title>" 
    			+ "\n";
		
		itemContent +=  "<description>" + " <![CDATA["
				+ Html.fromHtml(summary).toString() + "]]>" 
				+ "</description>" 
    			+ "\n" + " ";
		
		itemContent += "<link>" + url + "</link>";
		
		itemContent = "<item>" + itemContent + "</item>";
		
		Intent shareIntent = new Intent("com.ixvino.android.intent.action.SEND");
	   	
	   	shareIntent.setType("text/plain");
	   	
	   	shareIntent.putExtra(Intent.EXTRA_TEXT, itemContent);
	   	
	   	try {
	   		startActivity(shareIntent);
		}
		catch(final Exception e) {
			Log.w(getClass().getName(), "Failed to launch share intent", e);
		}
	}
	
	/**
	 * Redraws the view passed by the download callback, when there is one, and always the summary
	 * text.
	 */
	@Override
	public void pictureDownloadComplete(final View view) {
		if (view != null) {
			view.invalidate();
		}
		
        mSummaryText.invalidate();
	}
	
	/**
	 * An inner, non-static class, so its swipe callbacks reach this fragment. A right-to-left
	 * swipe opens the next item and a left-to-right swipe opens the previous one, each after the
	 * base class handling runs.
	 */
	class MyActivitySwipeDetector extends ActivitySwipeDetector {

		public MyActivitySwipeDetector(final Activity activity) {
			super(activity);
		}
		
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
}
