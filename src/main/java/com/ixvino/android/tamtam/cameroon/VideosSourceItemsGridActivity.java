/*
 * Shows the video sources as a grid of images under a banner ad, a back button and the drawer menu
 * base class. The nested fragment inflates the grid and queries the sources once through the
 * content resolver when its activity is created. It hands that cursor to an image adapter whose
 * fallback image is rss.png. Tapping a cell opens VideoItemsActivity with that source's id, and a
 * long press offers a delete item. The options menu repeats the list screen's add and home
 * actions.
 */
package com.ixvino.android.tamtam.cameroon;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.ui.ImageCursorAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideosSourceItemsGridActivity extends BaseDrawerMenuActivity {
	private VideosSourceGridFragment gridFragment;
	/**
	 * This static cache is separate from the list screen's map of the same name.
	 */
	protected static final Map<String, Bitmap> picsMap = new HashMap<String, Bitmap>();

	private static final int EDIT_ID = Menu.FIRST+1;
	private static final int DELETE_ID = Menu.FIRST+2;

	public VideosSourceItemsGridActivity() {
		// The grid layout goes to the superclass instead of being set in onCreate. The
		// findViewById calls in onCreate depend on it being in place once super.onCreate returns.
		super(R.layout.videos_sources_grid);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		List<String> testDeviceIds = new ArrayList<String>();
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		RequestConfiguration configuration =
				new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

    	ImageButton backButton = findViewById(R.id.videos_sources_grid_back);
    	backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    			setResult(RESULT_OK);
    			finish();
			}});

		FragmentManager fragmentManager = getSupportFragmentManager();
		gridFragment = (VideosSourceGridFragment) fragmentManager.findFragmentById(R.id.videosSourcesGridFragment);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu to show the "Add Source" and other actions
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.videos_source_listmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle action item selections
		switch (item.getItemId()) {
			case R.id.add_source_button:
				// react to the add source menu-item
				Intent intent = new Intent(this, VideosSourceEditActivity.class);
				startActivity(intent);
				// As on the list screen, this screen stays open after starting the other activity.
				this.setResult(RESULT_OK);
				return true;
			case R.id.videos_sources_list_go_home_button:
				// react to the home menu-item
				Intent homeIntent = new Intent(this, VideosTabActivity.class);
				startActivity(homeIntent);
				this.setResult(RESULT_OK);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public static class VideosSourceGridFragment extends Fragment  {

		// This is the Adapter being used to display the list's data.
		private ImageCursorAdapter adapter;
		private FragmentActivity hostActivity;
        private GridView mGridView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The host is captured here and again in onActivityCreated; both run before fillData
            // needs it.
            hostActivity = this.getActivity();
            View view = inflater.inflate(R.layout.videos_sources_grid_fragment, container, false);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // onViewCreated runs before onActivityCreated, so the grid field is set by the time
            // fillData and registerForContextMenu use it.
            mGridView = view.findViewById(R.id.videos_sources_gridview);
        }

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			hostActivity = this.getActivity();

			fillData();
			registerForContextMenu(mGridView);
		}

		private void fillData() {
			// Create an array of the columns to query (id, name and active flag)
			String[] projection = new String[] { "_id", "name", "is_active"};

			// Now create the cursor
			String selection = "deleted = 0";
			// The data is read once here rather than through a loader. Sources added or changed
			// while the screen is open appear only after the fragment is created again.
			Cursor c = getContext().getContentResolver().query(TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES,
					projection, selection, null, null);
			if(c != null) {
				// An empty result closes the cursor and returns with no adapter and no click
				// listener, leaving the grid blank. A null cursor skips this check and reaches the
				// adapter as null.
				if(!c.moveToFirst()) {
					c.close();
					return;
				}
			}
			// Now create a new list adapter based on the cursor.
			// Here we map the image name from the database to the
			// ImageView defined in the grid cell view.
			adapter = new ImageCursorAdapter(hostActivity, c,
					"_id",
					"name", "name",
					"rss.png"); //default image of a videos source
			mGridView.setAdapter(adapter);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
										int position, long id) {
					Intent intent = new Intent(hostActivity, VideoItemsActivity.class);
					// id is the item id the adapter reports for the tapped cell, sent under the
					// same extra key the list screen uses.
					intent.putExtra("com.ixvino.android.tamtam.cameroon/key.videos._currentSourceId", id);
					startActivity(intent);
				}
			});
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			// Long-pressing a cell shows a single delete item with the same id as on the list
			// screen.
			menu.add(0, DELETE_ID, 0, R.string.menu_delete);
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {
			// The source is flagged as deleted, as on the list screen, and the grid read again; it is
			// emptied first because fillData leaves it as it was when no source is left.
			if (item.getItemId() == DELETE_ID) {
				long id = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
				ContentValues values = new ContentValues();
				values.put("deleted", 1);
				hostActivity.getContentResolver().update(
						Uri.parse(TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES + "/" + id), values, null, null);
				mGridView.setAdapter(null);
				fillData();
				return true;
			}
			return super.onContextItemSelected(item);
		}
	}
}
