package com.ixvino.android.tamtam.cameroon;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtam.cameroon.utils.CategoriesUtils;
import com.ixvino.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * News categories list. Displays the categories of available news sources.
 */
public class CategoriesActivity extends FragmentActivity {

	// Bitmap cache
	protected static final Map<String, Bitmap> picsMap = new HashMap<String, Bitmap>();
	/**
	 * Menu.FIRST offsets keep these IDs above 0, which is the value used for no ID.
	 */
	private static final int VIEW_SOURCES_ID = Menu.FIRST + 1;
	private static final int VIEW_ITEMS_ID = Menu.FIRST + 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cats_list);
			
		// Set up banner ad
    	// Gets the ads banner view from its xml layout
		AdView mAdView = findViewById(R.id.adView);
        List<String> testDeviceId = new ArrayList<>();
        // Ad requests from a device with this ID are treated as test requests; other devices get
        // normal ads.
        testDeviceId.add("B3EEABB8EE11C2BE770B684D95219ECB");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceId).build();
        // The request configuration has to be set before loadAd so the first request already uses
        // it.
        MobileAds.setRequestConfiguration(configuration);

    	mAdView.loadAd(new AdRequest.Builder().build());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.default_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.main_go_home_button:
			// Return to Main Tab Activity
			Intent homeIntent = new Intent(this, MainTabActivity.class);
			startActivity(homeIntent);
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public static class CategoriesListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

		private SimpleCursorAdapter adapter;
		private FragmentActivity hostActivity;

        @Override
        public void onCreate(Bundle savedInstanceState) {
        	super.onCreate(savedInstanceState);
        	// Setting the options-menu flag makes this fragment receive options menu callbacks.
        	setHasOptionsMenu(true);
        }
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Assign the activity to which this fragment belongs
			hostActivity = this.getActivity();
			// Assign default text to show if no entries are present in the model
	        this.setEmptyText(getString(R.string.no_entries));
			getListView().setDividerHeight(2);
			fillData();
			// The context menu is registered after fillData so the list view already holds its
			// adapter.
			registerForContextMenu(getListView());
		}
		
		private void fillData() {
	        // Fields from the database
	        String[] from = new String[] { "name", "name" };
	        // Fields on the UI to which we map
	        int[] to = new int[] { R.id.icon, R.id.cat_label };

			// Start loader to retrieve data
	        LoaderManager.getInstance(this).initLoader(0, null, this);
			adapter = new SimpleCursorAdapter(hostActivity, R.layout.cat_row, null, from, to, 0);

			adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				@Override
	            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
					switch (view.getId()) {
					// Case: Image
					case R.id.icon:
						// Get the drawable icon...
						String category = cursor.getString(cursor.getColumnIndexOrThrow("name"));
						Resources theResources = getResources();
						// ...by resource name derived from the category name.
						int catResId = theResources.getIdentifier(Utils.string2assetFileName(category),
								"drawable", hostActivity.getPackageName());
						if(catResId == 0) { // Fallback resource
							// The fallback drawable here is not the same one used by
							// BasicCategoriesListFragment.
							catResId = R.drawable.app_logo_foreground;
						}

						if((category != null) && !category.equals("")) {
							// This cache is separate from the static map in
							// BasicCategoriesListFragment, so a category decoded by both is stored
							// twice.
							Bitmap bitmap = picsMap.get(category);
							if(bitmap == null) {
								bitmap = BitmapFactory.decodeResource(theResources, catResId);
								if(bitmap != null) {
									picsMap.put(category, bitmap);
								}
							}

							if(bitmap != null) {
								Log.v(getClass().getName(), "Successfully created bitmap for category " + category);
								ImageView catImgView = (ImageView)view;
								catImgView.setImageBitmap(bitmap);
								catImgView.setVisibility(View.VISIBLE);
							}
							// Failed to create bitmap, disable ImageView
							else {
								Log.v(getClass().getName(), "Failed to create bitmap for image " + 
										category + "! Disabling Imageview");
								view.setVisibility(View.GONE);
							}
							
							return true;
						}
						return false; // No category retrieved, or error - non-fatal
					
					case R.id.cat_label:
						String catName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
						int catLabelResId = CategoriesUtils.getLabelIdForCategory(catName);
						
						if(catLabelResId > 0) {
							String catLabel = getString(catLabelResId);
							TextView catLabelView = (TextView)view;
							// Set category name
							catLabelView.setText(catLabel);
							
							return true;
						}
						else {
							Log.w(getClass().getName(), "Failed to find label ID for category " + catName);
						}
						return false;
						
					default:
						return false;
					}
				}
			});
			setListAdapter(adapter);
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			// Append new menu options "View sources list" and "View news items".
			// Group ID and order (last item) are not used in this mode.
	        menu.add(0, VIEW_SOURCES_ID, 0, R.string.menu_view_sources);
	        // Both entries use order 0, so they appear in the order added.
	        menu.add(0, VIEW_ITEMS_ID, 0, R.string.menu_view_items);
		}


		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	        // The projection (collection of fields to return for the query)
	        String[] projection = {
				"_id",
	            "name" };
	        CursorLoader cursorLoader = new CursorLoader(hostActivity,
	        		TamTamContentProvider.CONTENT_URI_CATS, projection, null, null, null);
	        return cursorLoader;
		}

		@Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			adapter.swapCursor(data);
		}

		@Override
        public void onLoaderReset(Loader<Cursor> loader) {
			// data is not available anymore, delete reference
			adapter.swapCursor(null);
		}

		public void refreshData() {
			// Restart the loader to reload the categories
			LoaderManager.getInstance(this).restartLoader(0, null, this);
		}

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
	        	super.onListItemClick(l, v, position, id);
	        	// Note: `position` in this context identifies the clicked item, 
	        	// while id identifies the database id of the corresponding object
	        	Intent i = new Intent(hostActivity, NewsItemsActivity.class);
	    		Uri uriItem = Uri.parse(TamTamContentProvider.CONTENT_URI_NEWS + "/");
	    		i.putExtra("vnd.android.cursor.item/news_item", uriItem);

		    	// Now we have the category ID
	        	i.putExtra("com.ixvino.android.tamtam/_currentCatId", id);

	        	// Tell NewsItems...Activity that we are sending category id
	        	i.putExtra("/key.mode.category", true);

	        	// No selected source yet
	        	i.putExtra("com.ixvino.android.tamtam/_currentSourceId", 0);

	        	// Select newsitems from the category list and not the source list
	        	i.putExtra("com.ixvino.android.tamtam/key.mode.source", false);

	    		startActivity(i);
	    }
		
		@Override
		public boolean onContextItemSelected(MenuItem item) {
			
			// The menu info is cast to the adapter's type; this only holds for menus on an
			// AdapterView, which is the list registered above.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			
		    switch (item.getItemId()) {
		    	case VIEW_SOURCES_ID:	
		    		// Switch to Sources Activity to show news sources for this category and pass uri
		    		Intent sourcesIntent = new Intent(hostActivity, NewsSourcesActivity.class);
		    		sourcesIntent.putExtra("vnd.android.cursor.item/news_source_item", 
		    				Uri.parse(TamTamContentProvider.CONTENT_URI_NEWS_SOURCES + "/"));
			        // Tell NewsSourcesActivity that we are sending a category id 	    			 		
			        sourcesIntent.putExtra("com.ixvino.android.tamtam/_currentCatId", info.id);
		    		startActivity(sourcesIntent);
		    		return true;
		    	case VIEW_ITEMS_ID:	
		    		// Switch to News Items Activity to show news items for this category 
		    		// and pass uri
		    		Intent itemsIntent = new Intent(hostActivity, NewsItemsActivity.class);
		    		itemsIntent.putExtra("vnd.android.cursor.item/news_item", 
		    				Uri.parse(TamTamContentProvider.CONTENT_URI_NEWS + "/"));
			        // Tell NewsItemsActivity that we are sending a category id 	    			 		
			        itemsIntent.putExtra("com.ixvino.android.tamtam/_currentCatId", info.id);
			        itemsIntent.putExtra("/key.mode.category", true);
		    		startActivity(itemsIntent);
		    		return true;
		    }
		    // Unmatched IDs go to the superclass, which also passes through menu items of other
		    // fragments.
		    return super.onContextItemSelected(item);
		}
		
	}

}
