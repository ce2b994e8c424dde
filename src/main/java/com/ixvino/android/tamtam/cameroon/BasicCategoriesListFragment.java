/*
 * Lists the news categories from the content provider's categories URI, fills each row's icon and
 * label through a view binder, and opens the news items screen for the tapped category.
 * onActivityCreated stores the host activity and calls fillData, which starts loader 0 and builds
 * an adapter with no cursor yet; the loader callbacks later swap the query result in and out of
 * that adapter. Decoded icons are kept in a static map keyed by category name, so every instance
 * of this class reuses them. refreshData restarts the same loader to run the query again.
 */
package com.ixvino.android.tamtam.cameroon;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtam.cameroon.utils.CategoriesUtils;
import com.ixvino.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
* News categories list. Shared logic and members.
*/
public class BasicCategoriesListFragment 
   		 extends ListFragment	implements LoaderManager.LoaderCallbacks<Cursor> {

	// Bitmap cache
	protected static final Map<String, Bitmap> picsMap = new HashMap<String, Bitmap>();
	
	protected SimpleCursorAdapter adapter;
	/**
	 * Row layout handed to the adapter only in fillData, so a subclass must set it before
	 * onActivityCreated runs.
	 */
	protected int resRowLayoutId = R.layout.cat_row;
	protected FragmentActivity hostActivity;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
    		super.onActivityCreated(savedInstanceState);
    		// Must be set before fillData, because the adapter, the binder and onCreateLoader all
    		// use hostActivity.
    		hostActivity = this.getActivity();    
        this.setEmptyText(getString(R.string.no_entries));    
        getListView().setDividerHeight(2);
        fillData();
	}
	
	protected void fillData() {
    		// Fields from the database
        String[] from = new String[] { "name", "name" };
        // Fields on the UI to which we map
        int[] to = new int[] { R.id.cat_icon, R.id.cat_label };
		// Start loader to retrieve data
        getLoaderManager().initLoader(0, null, this);
		// The adapter starts with a null cursor; rows appear only once onLoadFinished swaps in the
		// loaded cursor.
		adapter = new SimpleCursorAdapter(hostActivity, resRowLayoutId, null, from, to, 0);

		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				// Both views map the "name" column, so the view id decides the binding; returning
				// false lets SimpleCursorAdapter do its own default binding for that view.
				switch (view.getId()) {
				// Case: Image
				case R.id.cat_icon:
					// Get the drawable icon...
					String category = cursor.getString(cursor.getColumnIndexOrThrow("name"));
					Resources theResources = getResources();
					// ...by resource name derived from the category name.
                    int catResId = theResources.getIdentifier(Utils.string2assetFileName(category),
                            "drawable", hostActivity.getPackageName());
					// getIdentifier returns 0 when no drawable has the derived name, so such
					// categories get the app logo instead.
					if(catResId == 0) { // Fallback resource
						catResId = R.drawable.tamtam_cameroon ;
					}
					
				    // A null or empty name skips decoding and caching and falls through to the
				    // default binding.
				    if((category != null) && !category.equals("")) {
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
					    	// Row views are recycled, and a row hidden by the failure branch below
					    	// must be made visible again here.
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
				
				    // A positive id means a string resource was found for this category; otherwise
				    // false is returned and the adapter shows the raw name text.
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
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    		// The projection (collection of fields to return for the query)
        String[] projection = {
			"_id",
            "name" };
        // The projection includes "_id" because the cursor adapter needs that column for row ids,
        // which onListItemClick later receives.
        CursorLoader cursorLoader = new CursorLoader(hostActivity,
        		TamTamContentProvider.CONTENT_URI_CATS, projection, null, null, null);
        return cursorLoader;
	}
	
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    		// swapCursor leaves the old cursor open, since the loader owns and closes the cursors
    		// it delivers.
    		adapter.swapCursor(data);
    }
	
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    		// data is not available anymore, delete reference
    		adapter.swapCursor(null);
    }
	
    public void refreshData() {
    		// restartLoader drops the current query and starts a new one; its result arrives again
    		// through onLoadFinished.
    		getLoaderManager().restartLoader(0, null, this);
    }
	
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    		super.onListItemClick(l, v, position, id);
        	// id is the "_id" of the tapped category row.
        	Intent i = new Intent(hostActivity, NewsItemsActivity.class);
    		Uri uriItem = Uri.parse(TamTamContentProvider.CONTENT_URI_NEWS + "/");
    		i.putExtra("vnd.android.cursor.item/news_item", uriItem);
        	i.putExtra("com.ixvino.android.tamtam/_currentCatId", id);
        	// Tell NewsItems...Activity that we are sending category id
        	i.putExtra("/key.mode.category", true);
        	
        	// Source id 0 with source mode false, together with category mode true, tells the news
        	// items screen to select by category only.
        	i.putExtra("com.ixvino.android.tamtam/_currentSourceId", 0);
        	i.putExtra("com.ixvino.android.tamtam/key.mode.source", false);
    		startActivity(i);
    }
	
}
