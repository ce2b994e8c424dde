/*
 * Base activity for sub pages that builds a navigation drawer with two lists and ties it to the
 * toolbar. Subclasses pass a layout resource and, optionally, the activity classes the drawer
 * opens. onCreate inflates that layout, finds the drawer views by fixed ids, fills both lists with
 * fixed entries, gives each list its own SlideMenuClickListener, and installs an
 * ActionBarDrawerToggle. onPostCreate, onConfigurationChanged and onOptionsItemSelected then keep
 * the toggle in step. A tap on an entry closes the drawer and starts the activity chosen by the
 * list and the row index.
 */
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

/**
 * The layout passed in must contain drawer_layout_main, left_drawer, drawer_list_slidermenu and
 * drawer_list_slidermenu_2, because onCreate uses these without null checks. app_toolbar is
 * optional.
 */
public abstract class SubPageBaseDrawerMenuActivity extends AppCompatActivity {

	/**
	 * onCreate assigns this twice, so afterwards it holds the bottom list's adapter.
	 */
	protected NavDrawerListAdapter adapter;

    protected List<NavDrawerItem> navDrawerItems_top;

	protected DrawerLayout mDrawerLayout;
	protected ListView mDrawerList_top;
	protected LinearLayout mDrawer;
	protected CharSequence mDrawerTitle;

	/**
	 * Tells a listener which drawer list it serves, which picks the switch used in
	 * processMenuItemAction.
	 */
	private enum MenuListPosition {
		TOP, BOTTOM;
	}

	/**
	 * onCreate creates one instance for each list. A click closes the whole drawer before acting,
	 * so the drawer is already shutting when the new activity appears.
	 */
	private class SlideMenuClickListener implements ListView.OnItemClickListener {

		private MenuListPosition menuPos;
		private View theView;

		public SlideMenuClickListener(MenuListPosition menuPos) {
			this.menuPos = menuPos;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// display view for selected nav drawer item

			mDrawerLayout.closeDrawer(mDrawer);
			// Stored so processMenuItemAction can build its Intents from the clicked row's
			// context.
			theView = view;
			processMenuItemAction(position);
		}

		/**
		 * Maps the row index to an action. In the top list, 0 opens mainTabActivityClass and 1
		 * opens videosActivityClass. In the bottom list, 0 to 2 open sources, contact and
		 * settings, and 3 shares a recommendation. Any other index does nothing.
		 */
		protected void processMenuItemAction(int position) {
			switch (menuPos) {
			case TOP:
              	switch (position) {
            	case 0:
        			Intent i_base = new Intent(theView.getContext(),mainTabActivityClass);	
        			startActivity(i_base);
					break;
           	    case 1:
                    Intent i_video = new Intent(theView.getContext(),videosActivityClass);
                    startActivity(i_video);
                    break;
            	}
				break;
			case BOTTOM:
				switch (position) {
				case 0:
					Intent i = new Intent(theView.getContext(),sourcesActivityClass);
					startActivity(i);
					break;
				case 1:
					Intent contactIntent = new Intent(theView.getContext(),contactActivityClass);
					startActivity(contactIntent);
	
					break;
				case 2:
					Intent settingsIntent = new Intent(theView.getContext(),settingsActivityClass);
					startActivity(settingsIntent);
					break;
				case 3:
					// The message is the recommend text, a newline, then the store prefix joined
					// to this app's package name, so the link points at this app's own store page.
					String shareMsg = getString(R.string.recommend_app_txt) + "\n" + storeUrlPrefix + theView.getContext().getPackageName()+"\n ";
	            	// A plain ACTION_SEND of text/plain lets any app that accepts shared text
	            	// handle the recommendation.
	            	Intent recommend_itn = new Intent(Intent.ACTION_SEND);
	            	recommend_itn.setType("text/plain");
	            	recommend_itn.putExtra(Intent.EXTRA_TEXT,shareMsg);

	            	startActivity(recommend_itn);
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
	// slide menu items
	protected CharSequence mTitle;
	protected ListView mDrawerList_bottom;
	protected List<NavDrawerItem> navDrawerItems_bottom;
	protected ActionBarDrawerToggle mDrawerToggle;
	protected boolean hasTabs = true;
	/**
	 * These menu ids are distinct offsets from Menu.FIRST, running from +1 to +5 across the next
	 * few constants.
	 */
	protected static final int DELETE_ID = Menu.FIRST + 2;
	protected static final int EDIT_ID = Menu.FIRST + 1;
	protected static final int ADD_TO_SELECTION_ID = Menu.FIRST + 3;
	protected static final int MARK_AS_UNREAD_ID = Menu.FIRST + 4;
	protected static final int MARK_AS_READ_ID = Menu.FIRST + 5;
	protected static final boolean INVERT_SORTING = false;
	/**
	 * Static, so one map is shared by every instance of every subclass for as long as the process
	 * lives.
	 */
	protected static final Map<String, Bitmap> picsMap = new HashMap<String, Bitmap>();
	
	protected int contentViewRes;
	/**
	 * Set to this by the first two constructors.
	 */
	protected SubPageBaseDrawerMenuActivity theActivity;
    protected Toolbar appToolbar;
	// The drawer's targets; the tamtamlib sub pages pass their own to the constructor below.
	protected Class mainTabActivityClass = MainTabActivity.class;
	protected Class videosActivityClass = VideosTabActivity.class;
	protected Class sourcesActivityClass = NewsSourcesActivity.class;
	protected Class contactActivityClass = ContactUsActivity.class;
	protected Class settingsActivityClass = MainPreferencesActivity.class;
	protected String storeUrlPrefix = "https://play.google.com/store/apps/details?id=";


	/**
	 * Sets only the layout. The drawer targets keep the field defaults.
	 */
	public SubPageBaseDrawerMenuActivity(int contentViewRes) {
		this.contentViewRes = contentViewRes;
		this.theActivity = this;
	}

	/**
	 * The classes come in the order that the app's sub pages pass them: main tab, videos, news
	 * sources, contact, settings; then the store link prefix of the recommend entry.
	 */
	public SubPageBaseDrawerMenuActivity(int contentViewRes, Class mainTabActivityClass,
			Class videosActivityClass, Class sourcesActivityClass, Class contactActivityClass,
			Class settingsActivityClass, String storeUrlPrefix) {
		// Delegates first, so the layout and theActivity are set before the targets are replaced.
		this(contentViewRes);
		this.mainTabActivityClass = mainTabActivityClass;
		this.videosActivityClass = videosActivityClass;
		this.sourcesActivityClass = sourcesActivityClass;
		this.contactActivityClass = contactActivityClass;
		this.settingsActivityClass = settingsActivityClass;
		this.storeUrlPrefix = storeUrlPrefix;
	}

    /**
     * Lists given here become the start of each drawer list. onCreate appends its fixed entries
     * after them, so those entries take the following positions.
     */
    public SubPageBaseDrawerMenuActivity(int contentViewRes,
     		List<NavDrawerItem> navDrawerItems_top, List<NavDrawerItem> navDrawerItems_bottom) {
    	this.contentViewRes = contentViewRes;
        this.navDrawerItems_top = navDrawerItems_top;
        this.navDrawerItems_bottom = navDrawerItems_bottom;
    }
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(contentViewRes);
        
        // Both titles start as the activity's title. The drawer callbacks put mTitle back on the
        // action bar.
        mTitle = mDrawerTitle = getTitle();
 
        // These lookups must follow setContentView, which inflates the views they return.
        mDrawerLayout = findViewById(R.id.drawer_layout_main);
        mDrawerList_top = findViewById(R.id.drawer_list_slidermenu);
        mDrawer = findViewById(R.id.left_drawer);
        appToolbar = findViewById(R.id.app_toolbar);

        // Custom make menu
        if (navDrawerItems_top==null)
        	navDrawerItems_top = new ArrayList<NavDrawerItem> ();
        // The order of these two entries must match cases 0 and 1 of the TOP switch in
        // processMenuItemAction.
        navDrawerItems_top.add(new NavDrawerItem(getString(R.string.start_page), R.drawable.ic_menu_home));
        navDrawerItems_top.add(new NavDrawerItem(getString(R.string.videos), R.drawable.ic_media_video_poster));

        // Setting the nav drawer list adapter
        adapter = new NavDrawerListAdapter(getApplicationContext(),
        		navDrawerItems_top, R.layout.cat_row_drawer, R.id.cat_icon, R.id.cat_label, R.id.cat_counter);
        // The top list receives its own adapter. The field is reassigned to the bottom adapter
        // further down.
        mDrawerList_top.setAdapter(adapter);
       
        // set up the drawer's list view with items and click listener
        mDrawerList_top.setOnItemClickListener(new SlideMenuClickListener(MenuListPosition.TOP));
        
        //Do the SAME FOR DRAWER_BOTTOM
        mDrawerList_bottom = findViewById(R.id.drawer_list_slidermenu_2);
        // As with the top list, a null list is replaced with an empty one so the fixed entries can
        // be added.
        if (navDrawerItems_bottom==null)
        	navDrawerItems_bottom = new ArrayList<NavDrawerItem> ();
        // Custom make menu
        navDrawerItems_bottom.add(new NavDrawerItem(getString(R.string.sources), -1));
        // Sources and contact take -1 instead of a drawable id. Their order, with the next two
        // entries, must match cases 0 to 3 of the BOTTOM switch.
        navDrawerItems_bottom.add(new NavDrawerItem(getString(R.string.contact_us), -1));
        navDrawerItems_bottom.add(new NavDrawerItem(getString(R.string.settings), R.drawable.ic_settings_applications));
        // The share icon comes from the platform's own resources, not the app's.
        navDrawerItems_bottom.add(new NavDrawerItem(getString(R.string.recommend_app), android.R.drawable.ic_menu_share));
        // Setting the nav drawer list adapter
        adapter = new NavDrawerListAdapter(getApplicationContext(),
        		navDrawerItems_bottom, R.layout.cat_row_drawer, R.id.cat_icon, R.id.cat_label, R.id.cat_counter);
        // From here on, the adapter field refers to the bottom list's adapter.
        mDrawerList_bottom.setAdapter(adapter);
       
        // A second listener, separate from the top list's, makes row indexes map through the
        // BOTTOM switch.
        mDrawerList_bottom.setOnItemClickListener(new SlideMenuClickListener(MenuListPosition.BOTTOM));
 
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 
                R.string.drawer_open, R.string.drawer_open) {
            @Override
            public void onDrawerClosed(View view) {
                // When the drawer closes, the title, the drawer icon and the options menu are
                // restored. supportInvalidateOptionsMenu causes onPrepareOptionsMenu to run again.
                super.onDrawerClosed(view);
                ActionBar ab = getSupportActionBar();
                if (ab!=null) {
                	ab.setTitle(mTitle);
                }
                if (appToolbar!=null) {
                    appToolbar.setNavigationIcon(R.drawable.ic_drawer);
                }
                supportInvalidateOptionsMenu();
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                ActionBar ab = getSupportActionBar();
                if (ab!=null) {
                	ab.setTitle(mTitle);
                }
                if (appToolbar!=null) {
                    // While the drawer is open, the toolbar shows the launcher icon in place of
                    // the drawer icon.
                    appToolbar.setNavigationIcon(R.drawable.ic_launcher);
                }
                supportInvalidateOptionsMenu();
            }

        };

        // Registering the toggle as the layout's listener is what makes the open and close
        // callbacks above fire.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
 
        // enabling action bar app icon and behaving it as toggle button
  
        if (appToolbar!=null) {
            // The toolbar must become the support action bar before getSupportActionBar is read
            // below; otherwise the home settings would apply to another bar or to none.
            setSupportActionBar(appToolbar);
            appToolbar.setNavigationIcon(R.drawable.ic_drawer);
        }

        ActionBar ab = getSupportActionBar();
        if (ab!=null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_drawer);
            // With home enabled, a tap on the icon reaches onOptionsItemSelected, where the toggle
            // handles it.
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /* Called whenever we call invalidateOptionsMenu() */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mDrawerLayout.isDrawerOpen(mDrawer);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncing after restore makes the indicator match whether the drawer was left open.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The toggle is told about configuration changes so its indicator stays in step after a
        // change such as rotation.
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
          return true;
        }
        // Handle your other action bar items...
        return super.onOptionsItemSelected(item);
    }        

}
