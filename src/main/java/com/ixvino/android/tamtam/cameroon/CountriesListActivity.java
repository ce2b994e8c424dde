package com.ixvino.android.tamtam.cameroon;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.utils.HtmlUtils;

import java.util.ArrayList;
import java.util.List;

public class CountriesListActivity extends FragmentActivity {

    private CountriesListFragment listFragment;
	
	  private static final int EDIT_ID = Menu.FIRST + 1;
	  private static final int DELETE_ID = Menu.FIRST + 2;

	  
	  
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.countries_list);
	    
	    List<String>  testDevices = new ArrayList<String>();
		testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
	    
	    RequestConfiguration configuration =
				    new RequestConfiguration.Builder()
				    .setTestDeviceIds(testDevices)
				    .build();
					MobileAds.setRequestConfiguration(configuration);
	    
	    AdView adView = this.findViewById(R.id.adView);
		
		AdRequest req = new AdRequest.Builder().build();
		adView.loadAd(req);
	    
	    FragmentManager fm = getSupportFragmentManager();
	    
	    listFragment = (CountriesListFragment) fm.findFragmentById(R.id.countriesListFragment);
	  }
	  
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		  MenuInflater inflater = getMenuInflater();
		  inflater.inflate(R.menu.news_source_listmenu, menu);
		  return true;
	  }
	  
	  @Override
	  public boolean onOptionsItemSelected (MenuItem item) {
		  switch (item.getItemId()) {
		  case R.id.update_button:
			  listFragment.refreshData();
			  return true;
		  default:
			  return super.onOptionsItemSelected(item);
		  }
	  }

	  public static class CountriesListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	      // This is the Adapter being used to display the list's data.
	      private SimpleCursorAdapter adapter;
	      private FragmentActivity hostActivity;

	      @Override
	      public void onCreate(Bundle savedInstanceState) {
	          super.onCreate(savedInstanceState);

	          setHasOptionsMenu(true);
	      }
	      
	      @Override
	      public void onActivityCreated(Bundle savedInstanceState) {
	          super.onActivityCreated(savedInstanceState);
	          
	          hostActivity = this.getActivity();
	          this.setEmptyText(this.getString(R.string.no_entries));
	          this.getListView().setDividerHeight(2);

	          this.fillData();
	          this.registerForContextMenu(this.getListView());
	          
	      }

		@Override
		public void onListItemClick(ListView l, View v, int position, long id){
			super.onListItemClick(l, v, position, id);
			
			Intent i = new Intent(hostActivity, NewsDetailsActivity.class);
			i.putExtra("vnd.android.cursor.item/news_item", Uri.parse(TamTamContentProvider.CONTENT_URI_COUNTRIES+"/"+id));
			startActivity(i);
		}
		
	      
		  private void fillData() {
		    // Fields from the database (projection)
		    // Must include the _id column for the adapter to work
		    String[] from = new String[] { 
		    		"name", 
		    		"is_active", 
		    		"_id" };
		    // Fields on the UI to which we map
		    int[] to = new int[] { R.id.source_label, R.id.source_label_is_active };

		    LoaderManager.getInstance(this).initLoader(0, null, this);
		    adapter = new SimpleCursorAdapter(hostActivity, R.layout.source_row, null, from,
		        to, 0);
            
            adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

				@Override
				public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
					switch (view.getId()) {
					case R.id.source_label:
						Integer isActive = cursor.getInt(cursor.getColumnIndexOrThrow("is_active"));
						if (isActive > 0) {
							((TextView)view).setTextColor(Color.GRAY);
						}
						else {
							((TextView)view).setTextColor(Color.BLACK);	
						}
						break;
					case R.id.source_label_is_active:
						 
						  isActive = cursor.getInt(columnIndex);
						  ((CheckBox)view).setChecked(isActive > 0 ? true : false);
						  return true;
					case R.id.news_label_subtitle:
						String countryName = cursor.getString(cursor.getColumnIndexOrThrow("country"));
						String language = cursor.getString(cursor.getColumnIndexOrThrow("language"));
						if (countryName != null && !countryName.equals("") && language != null) {
							String labelString = HtmlUtils.decodeHtmlEntities(countryName + " (" + language + ")");
							((TextView)view).setText(labelString);
						}
						return true;
					default:
						break;
					}
					return false;
				}
            	
            });
		    setListAdapter(adapter);
		  }
		  
		  @Override
		  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		    // Now create and return a CursorLoader that will take care of
		    // creating a Cursor for the data being displayed.
		    String[] projection = { "_id", "name", "is_active" };
		    CursorLoader cursorLoader = new CursorLoader(hostActivity,
		    		TamTamContentProvider.CONTENT_URI_COUNTRIES, projection, "deleted = 0", null,
		        "name");
		    return cursorLoader;
		  }

		  @Override
		  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		    // Swap the new cursor in.  (The framework will take care of closing the
		    // old cursor once we return.)
		    adapter.swapCursor(data);
		  }

		  @Override
		  public void onLoaderReset(Loader<Cursor> loader) {
		    // This is called when the last Cursor provided to onLoadFinished()
		    // above is about to be closed.  We need to make sure we are no
		    // longer using it.
		    adapter.swapCursor(null);
		  }

		public void refreshData() {
	    	LoaderManager.getInstance(this).restartLoader(0, null, this);
			
		}

		  
	      
	      @Override
	      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	        super.onCreateContextMenu(menu, v, menuInfo);
	        menu.add(0, DELETE_ID, 0, R.string.menu_delete);
	      }

	      @Override
  	  public boolean onContextItemSelected(MenuItem item) {
	         AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	         
	        switch (item.getItemId()) {
	        case DELETE_ID:
	        	Uri uri = Uri.parse(TamTamContentProvider.CONTENT_URI_COUNTRIES + "/"
		            + info.id);
	        	
	        	ContentValues cv = new ContentValues();
	        	cv.put("deleted", 1);
	        	hostActivity.getContentResolver().update(uri, cv, null, null);
	        	
	        	refreshData();
	            
	          return true;
	        default:
		        return super.onContextItemSelected(item);
	        }
	      }
	  }
}
