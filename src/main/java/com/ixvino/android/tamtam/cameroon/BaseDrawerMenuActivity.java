package com.ixvino.android.tamtam.cameroon;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixvino.android.ui.NavDrawerItem;
import com.ixvino.android.ui.NavDrawerListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Base activity for using a side drawer/panel menu.
 *  
 * This class needs to be extended by an Activity class 
 * whose view/layout/UI code has a side drawer menu. The menu 
 * will contain menu items with corresponding actions to perform.
 */
public abstract class BaseDrawerMenuActivity 
	  					extends AppCompatActivity{

	// Context menu item IDs
	protected static final int EDIT_ID = 2;
	/**
	 * These IDs are the item IDs for context menus built by subclasses; keep them distinct from
	 * each other and from any other IDs added to the same menu.
	 */
	protected static final int DELETE_ID = 3;
	protected static final int ADD_TO_SELECTION_ID = 4;
	protected static final int MARK_AS_UNREAD_ID = 5;
	protected static final int MARK_AS_READ_ID = 6;
	protected static final boolean INVERT_SORTING = false;

	// Bitmap cache
	protected static final Map<String, Bitmap> picsMap = new HashMap<String, Bitmap>();

	/**
	 * This field is never assigned in this class, so it stays null unless a subclass sets it.
	 */
	private BasicCategoriesListFragment categoriesListFragment;

	protected CharSequence mDrawerTitle;
	protected CharSequence mTitle;
	protected List<NavDrawerItem> navDrawerItems_top;
	protected List<NavDrawerItem> navDrawerItems_bottom;
	protected NavDrawerListAdapter adapter;
	protected ActionBarDrawerToggle mDrawerToggle;
	protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList_top;
    protected ListView mDrawerList_bottom;
	protected LinearLayout mDrawer;
	/* Flag that determines if current Activity 
	 * will operate with tabs. 
	 */
	protected boolean hasTabs = true;
	protected int contentViewRes;
	
	/*
	 * The app's default toolbar (as ActionBar) used on the top level activity. 
	 * This is the Toolbar widget located on the activity's associated main layout.
	 */
	protected Toolbar appToolbar;

	
	/**
	 * Default constructor. 
	 * 
	 * @param layoutId The resource ID of the layout file
	 * which holds the Activity's UI/view (example R.layout.tabs)
	 */
	public BaseDrawerMenuActivity(int layoutId) {				
		contentViewRes = layoutId;
		// Subclass instances are what get stored here, which lets the menu actions test the
		// concrete type with instanceof.
		theActivity = this;
	}
	
	
	/*
	 *  Reference to currently running Activity instance. 
	 *  Used by the side menu actions.
	 */
	protected BaseDrawerMenuActivity theActivity;
	
	
	/**
	 * Constructor with preset items for the top and bottom 
	 * side-menu lists 
	 **/  
	public BaseDrawerMenuActivity(int layoutId, 
	  List<NavDrawerItem> navDrawerItems_top, 
	  List<NavDrawerItem> navDrawerItems_bottom) {
		
		contentViewRes = layoutId;
		theActivity = this;
		// Lists passed in here are appended to in onCreate, so the default entries come after the
		// caller's entries, and a second onCreate on the same instance would add them again.
		this.navDrawerItems_top = navDrawerItems_top;
		this.navDrawerItems_bottom = navDrawerItems_bottom;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentViewRes);
		// The drawer title and the normal title both start as the activity label; both drawer
		// callbacks set mTitle, so the title does not change when the drawer opens.
		mTitle = mDrawerTitle = getTitle();
		mDrawerLayout = findViewById(R.id.drawer_layout_main);
        mDrawerList_top = findViewById(R.id.drawer_list_slidermenu);
        mDrawer = findViewById(R.id.left_drawer);
        appToolbar = findViewById(R.id.app_toolbar);
		// adding first block of view items
        if(navDrawerItems_top == null) {
        	// The top list indices handled in processMenuItemAction (0 home, 1 videos) assume this
        	// list starts empty; preset items would shift those indices.
        	navDrawerItems_top = new ArrayList<NavDrawerItem>();
        }
		// Home
        navDrawerItems_top.add(new NavDrawerItem(getString(R.string.start_page), 
        		R.drawable.ic_menu_home));
        // Videos list
        navDrawerItems_top.add(new NavDrawerItem(getString(R.string.videos), 
        		R.drawable.ic_media_video_poster));
        
        // The adapter field is reassigned further down for the bottom list, so after onCreate it
        // refers only to the bottom adapter.
        adapter = new NavDrawerListAdapter(getApplicationContext(), 
        								navDrawerItems_top, 
        								R.layout.cat_row_drawer, 
        								R.id.cat_icon, R.id.cat_label, 
        								R.id.cat_counter);
        mDrawerList_top.setAdapter(adapter);
        mDrawerList_top.setOnItemClickListener(
        	new SlideMenuClickListener(MenuListPosition.TOP));
        		

        // The bottom list is looked up after the top one is wired, but before its own adapter is
        // set; the layout must contain this ID or setAdapter below fails.
        mDrawerList_bottom = findViewById(R.id.drawer_list_slidermenu_2);
        
		
		// adding second block of view items
        if(navDrawerItems_bottom == null) {
        	// Entries are added in the order update, sources, contact, settings, share, matching
        	// the positions 0 to 4 in processMenuItemAction; reordering here means reordering that
        	// switch too.
        	navDrawerItems_bottom = new ArrayList<NavDrawerItem>();
        }
		// Update content
        navDrawerItems_bottom.add(new NavDrawerItem(getString(R.string.update), 
        		android.R.drawable.ic_popup_sync));
		// Sources list 
        navDrawerItems_bottom.add(new NavDrawerItem(getString(R.string.sources), -1 ));
		// Contact us link
        navDrawerItems_bottom.add(new NavDrawerItem(getString(R.string.contact_us), -1));
        // Settings
        navDrawerItems_bottom.add(new NavDrawerItem(getString(R.string.settings), 
        		R.drawable.ic_settings_applications));
        // Recommend this app to friends link 
        navDrawerItems_bottom.add(new NavDrawerItem(getString(R.string.recommend_app), 
        		android.R.drawable.ic_menu_share));
        
        adapter = new NavDrawerListAdapter(getApplicationContext(), 
        			navDrawerItems_bottom, 
        			R.layout.cat_row_drawer, 
        			R.id.cat_icon, R.id.cat_label, 
        			R.id.cat_counter);
        mDrawerList_bottom.setAdapter(adapter);
        mDrawerList_bottom.setOnItemClickListener(new SlideMenuClickListener(MenuListPosition.BOTTOM));
	
		// The same string resource is passed as both the open and the close accessibility
		// description.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 
				R.string.drawer_open, R.string.drawer_open) {
			
			/** Called when a drawer has settled in a completely closed state */
	        @Override
	        public void onDrawerClosed(View view) {
	            super.onDrawerClosed(view);
	            ActionBar supportActionBar = getSupportActionBar();
				if(supportActionBar != null) 
					supportActionBar.setTitle(mTitle);
				
				// On action bar
				if(appToolbar != null) {
					// Swapping the navigation icon on close and open shows the drawer icon while
					// closed and the launcher icon while open.
					appToolbar.setNavigationIcon(R.drawable.ic_drawer);
				}

	            supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
	        }

	        /** Called when a drawer has settled in a completely open state */
	        @Override
	        public void onDrawerOpened(View drawerView) {
	            super.onDrawerOpened(drawerView);
	            ActionBar supportActionBar = getSupportActionBar();
				if(supportActionBar != null) 
					supportActionBar.setTitle(mTitle);
				// On action bar
				if(appToolbar != null) {
					appToolbar.setNavigationIcon(R.drawable.ic_launcher);
				}
				supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
	        }
	    };
	    
	    
		// Without this listener the toggle receives no slide events and the callbacks above never
		// run.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		// The toolbar becomes the action bar only if the layout has one; without it,
		// getSupportActionBar below may return null, and the null check guards that.
		if(appToolbar != null) {
			setSupportActionBar(appToolbar);
			
			// Have close button for drawer if there is an Action Bar (toolbar)
			appToolbar.setNavigationIcon(R.drawable.ic_drawer);
		}
        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null) {
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
            // Turn on the Home button
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // The result is not used; the options menu is prepared the same way whether or not the
	    // drawer is open.
	    mDrawerLayout.isDrawerOpen(mDrawer);
	    
	    return super.onPrepareOptionsMenu(menu);
	}
	
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The toggle can only sync after the drawer's restored open or closed state is known,
        // which is why this runs in onPostCreate instead of onCreate.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // The toggle must be told about configuration changes so its indicator matches the new
	    // configuration.
	    mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Let the drawer toggle handle the home button first
		if(mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Positions of menu lists, <i>top</i> and <i>bottom</i>
	 */
	private enum MenuListPosition { TOP, BOTTOM };
	    
	/**
	 * Slide menu item click listener
	 */	
	private class SlideMenuClickListener 
		  implements ListView.OnItemClickListener {
		
		private View theView;

		/**
		 * The current menu-list that was chosen, <i>top</i> menu (home, videos,...) or <i>bottom</i> menu(update, sources,... )
		 */
		private MenuListPosition menuPos;
		
		
		public SlideMenuClickListener(MenuListPosition menuPosition) { 
			super(); 
			this.menuPos = menuPosition;
		}

		
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        
	    	// The drawer is closed before the action runs, so it starts sliding shut even when a
	    	// new activity is launched.
	    	mDrawerLayout.closeDrawer(mDrawer); 
	    	// The clicked view is kept only so the actions can get a Context for their Intents.
	    	theView = view;
	    	processMenuItemAction(position);
	    }

	    
	    
	    /**
	     * Handles actions performed by menu items at <code>position</code>
	     * @param position The menu item position of the previously pressed menu item
	     */
	    protected void processMenuItemAction(int position) {
	    	
	    	// Different side-menu lists (TOP menu vs BOTTOM menu) -> different actions.
	    	switch (this.menuPos) {
				case TOP:
					switch (position) {
	            		case 0: // home screen
	            			// Each click starts a new activity instance; nothing here clears
	            			// existing instances from the back stack.
	            			Intent homeIntent = new Intent(theView.getContext(), MainTabActivity.class);
	            			startActivity(homeIntent);
	            		break;
	            		case 1: // Video items
	            			Intent videosIntent = new Intent(theView.getContext(), VideosTabActivity.class);
	            			startActivity(videosIntent);
	            		break;
	            		default: // no action
	            		break;
					}
					break;
				case BOTTOM:
					switch (position) {
		    
				        // Menu Items
				        case 0: // start update of news items from their remote sources to the local db 
				        	NewsListFragment listFragment = null;
	    					// Only these two activity types can provide a news list to refresh; in
	    					// any other host the update entry does nothing.
	    					if((theActivity instanceof MainTabActivity)) {
	    						listFragment = ((MainTabActivity) theActivity).
	    							getNewsListFragment();
	    					}
	    					else if((theActivity instanceof NewsItemsActivity)) {
	    						listFragment = ((NewsItemsActivity) theActivity).
							 			getNewsListFragment();
	    					}
	    					if(listFragment != null) { 
	    						listFragment.retrieveRemoteData();
	    					}
				        break;
						case 1: // sources list
				        	Intent sourcesIntent = new Intent(theView.getContext(), NewsSourcesActivity.class);
				        	startActivity(sourcesIntent);
				        	break;
	        		case 2: // contact us
					    Intent openContactUsPage = new Intent(theView.getContext(), 
				    			  					ContactUsActivity.class);
					    startActivity(openContactUsPage);
					break;
	        		case 3: // settings
					    Intent openPreferences = new Intent(theView.getContext(), 
				    			  					MainPreferencesActivity.class);
					    startActivity(openPreferences);
					break;
	        	
				    // Share app with friends, family, ...
	        		case 4:
				    	// The share text is the label text, then a store link built from the
				    	// running package name, so it stays correct if the package is renamed.
				    	String textToShare = getString(R.string.recommend_app_txt) +
		    			  	"\nhttps://play.google.com/store/apps/details?id=" + 
			    			theView.getContext().getPackageName() + "\n ";
			    		// The implicit SEND intent starts without a chooser; if no app can handle
			    		// text/plain, startActivity throws.
			    		Intent recommendIntent = new Intent(Intent.ACTION_SEND); 
			    		recommendIntent.setType("text/plain"); 
			    		recommendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
			    		startActivity(recommendIntent);
			    			
				    	break;
	        
					default:
					break;
					}
					break;
				default:
					break;
			}
	    }
	    	
	    	    
	}	
	
}
