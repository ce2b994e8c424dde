/*
 * Shows the stored video sources as a scrolling list, under a banner ad and a back button. The
 * activity only hosts the layout and the options menu. The nested list fragment loads the
 * non-deleted sources with a cursor loader and binds each row through a custom view binder. A
 * source is soft-deleted from the row's context menu, after which the loader restarts. Tapping a
 * row, its label or its thumbnail opens VideoItemsActivity with the source's row id under the same
 * extra key. Thumbnails go through a static bitmap map shared by every instance, so a picture
 * decoded once is reused for later rows and later screens.
 */
package com.ixvino.android.tamtam.cameroon;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.ixvino.android.AndroidUtils;
import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtam.listeners.VideosSourceStatusChangedListener;
import com.ixvino.android.utils.HtmlUtils;
import com.ixvino.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideosSourceItemsActivity extends FragmentActivity {
	private VideosSourceListFragment listFragment;
	/**
	 * Static cache from image file name to decoded bitmap that outlives any single activity; both
	 * the binder's thumbnail branch and getDefaultSourceThumbnail read and fill it.
	 */
	protected static final Map<String, Bitmap> picsMap = new HashMap<String, Bitmap>();

	private static final int EDIT_ID = Menu.FIRST+1;
	private static final int DELETE_ID = Menu.FIRST+2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos_sources_list);

		// The ads library is configured with the listed test device before the banner in the
		// layout requests an ad.
		List<String> testDeviceIds = new ArrayList<String>();
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		RequestConfiguration configuration =
				new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
    	// Back closes this screen and reports RESULT_OK to whichever activity started it.
    	ImageButton backButton = findViewById(R.id.videos_sources_list_back);
    	backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    			setResult(RESULT_OK);
    			finish();
			}});

		FragmentManager fragmentManager = getSupportFragmentManager();
		listFragment = (VideosSourceListFragment) fragmentManager.findFragmentById(R.id.videosSourcesListFragment);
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
				// Both menu actions start another screen but leave this one open, so RESULT_OK is
				// only seen by the caller once this activity is finished later.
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

	/**
	 * Loader 0 supplies the cursor and the adapter is created once in fillData. Every later data
	 * change arrives through onLoadFinished, which swaps a new cursor into that same adapter.
	 */
	public static class VideosSourceListFragment extends ListFragment implements
			LoaderManager.LoaderCallbacks<Cursor> {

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

			// The host is kept in a field because the binder's click listeners, the loader and the
			// delete action all use it after this point.
			hostActivity = this.getActivity();

			this.setEmptyText(getString(R.string.no_entries));
			getListView().setDividerHeight(2);

			fillData();
			// Long-pressing a row now builds the delete menu in onCreateContextMenu.
			registerForContextMenu(getListView());
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);
			// launch the videos items activity for the clicked source
			Intent intent = new Intent(hostActivity, VideoItemsActivity.class);
			// id is the row's _id as reported by the cursor adapter; VideoItemsActivity receives
			// it under this key.
			intent.putExtra("com.ixvino.android.tamtam.cameroon/key.videos._currentSourceId", id);
			startActivity(intent);
		}

		/**
		 * SimpleCursorAdapter pairs from and to by position, over the length of to. So name goes
		 * to the label, country to the subtitle, is_active to the checkbox and language to the
		 * thumbnail, while _id has no view. The binder reads the columns it needs by name, so the
		 * language index handed to the thumbnail branch is not used.
		 */
		private void fillData() {
			// Create an array to specify the fields we want to display in the list
			String[] from = new String[] { "name", "country", "is_active", "language", "_id"};

			// and an array of the views we want to bind those fields to
			int[] to = new int[] { R.id.videos_source_label, R.id.videos_source_label_subtitle, R.id.videos_source_label_is_active, R.id.videos_source_thumbnail};

			// Prepare the loader.  Either re-connect with an existing one, or start a new one.
			getLoaderManager().initLoader(0, null, this);

			// Now create a simple cursor adapter and set it to display
			adapter = new SimpleCursorAdapter(hostActivity, R.layout.videos_source_row, null, from, to, 0);
			// The adapter starts with no cursor, so the list shows the empty text until
			// onLoadFinished swaps one in. Returning true means the view was fully set here;
			// returning false lets the adapter apply its default binding.
			adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
					if(view.getId() == R.id.videos_source_label) {
						boolean isActiveFlag = false;
						// Any is_active value above zero counts as active, so 0 gives gray text
						// and 1 gives black text.
						int isActive = cursor.getInt(cursor.getColumnIndexOrThrow("is_active"));
						if(isActive > 0) {
							isActiveFlag = true;
						}
						String label = cursor.getString(columnIndex);
						TextView tv = (TextView)view;
						tv.setText(label);
						if(!isActiveFlag) {
							//mark sources that are inactive
							tv.setTextColor(Color.GRAY);
						} else {
							tv.setTextColor(Color.BLACK);
						}

						// The id is read now and captured in the listener, because by the time the
						// label is clicked the cursor has moved on to other rows.
						long rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
						// setup onclick
						tv.setOnClickListener(new View.OnClickListener() {
		
							public void onClick(View v) {
								Intent intent = new Intent(hostActivity, VideoItemsActivity.class);
								intent.putExtra("com.ixvino.android.tamtam.cameroon/key.videos._currentSourceId", rowId);
								startActivity(intent);
							}
						});
						return true;
					} else if(view.getId() == R.id.videos_source_thumbnail) {
						// The image name comes from the source name, not from the bound column.
						// For a source named News, the key is name2path of "news" plus ".png".
						String channel_name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
						final long rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
						if(channel_name != null && !channel_name.equals("")) {
							String imageName = Utils.name2path(channel_name.toLowerCase()) + ".png";
							// Lookups go in this order: the shared map, then an app asset, then a
							// file of that name in the cache directory, decoded down toward 80 by
							// 80 pixels.
							Bitmap bitmap = picsMap.get(imageName);
							if(bitmap == null) {
								bitmap = AndroidUtils.getBitmapFromAsset(hostActivity, imageName);
								if (bitmap == null) {
									bitmap = AndroidUtils.decodeSampledBitmapFromPath(hostActivity.getCacheDir().getAbsolutePath() + "/" + imageName, 80, 80);
								}
								// Only a picture found under the source's own name is stored under
								// that key. The default thumbnail is not, so each bind of such a
								// row repeats the asset and file lookups before reaching the
								// cached default.
								if(bitmap != null) {
									picsMap.put(imageName, bitmap);
								} else {
									//get the default image of the video source
									bitmap = getDefaultSourceThumbnail();
								}
							}
							if(bitmap != null) {
								Log.v(getClass().getName(), "Successfully created bitmap for image " + imageName);
								ImageView iv = (ImageView)view;
								iv.setImageBitmap(bitmap);
								iv.setVisibility(View.VISIBLE);
								iv.setOnClickListener(new View.OnClickListener() {

									public void onClick(View v) {
										Intent intent = new Intent(hostActivity, VideoItemsActivity.class);
										intent.putExtra("com.ixvino.android.tamtam.cameroon/key.videos._currentSourceId", rowId);
										startActivity(intent);
									}
								});
							} else {
								// Reached only when the default thumbnail could not be loaded
								// either. Hiding the view keeps a recycled row from showing the
								// image it held before.
								Log.w(getClass().getName(), "Failed to create bitmap for image " + imageName + "! Disabling Imageview");
								ImageView iv = (ImageView)view;
								iv.setVisibility(View.GONE);
							}
						} else {
							// A null or empty name gives no file name to look up, so the thumbnail
							// is hidden.
							Log.v(getClass().getName(), "No image! Disabling Imageview for source");
							ImageView iv = (ImageView)view;
							iv.setVisibility(View.GONE);
						}
						return true;
					} else if(view.getId() == R.id.videos_source_label_is_active) {
						int isActive = cursor.getInt(columnIndex);
						// getInt narrows the row id to an int for the listener's constructor.
						final int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
						CheckBox cb = (CheckBox)view;
						// The checked state follows the same is_active > 0 rule as the label
						// colour.
						cb.setChecked(isActive > 0);
						cb.setOnClickListener(new VideosSourceStatusChangedListener(hostActivity, rowId));
						return true;
					} else if(view.getId() == R.id.videos_source_label_subtitle) {
						String country = cursor.getString(cursor.getColumnIndexOrThrow("country"));
						String language = cursor.getString(cursor.getColumnIndexOrThrow("language"));
						// Country must be non-empty and language non-null; otherwise the text view
						// is cleared, so a recycled row shows no other source's subtitle.
						if(country != null && !country.equals("")
								&& language != null ) {
							TextView tv = (TextView)view;
							String subtitle = country + " (" + language + ")";
							// Entities are decoded after joining, so one pass covers both parts;
							// for example, France and fr become "France (fr)".
							subtitle = HtmlUtils.decodeHtmlEntities(subtitle);
							tv.setText(subtitle);
						} else {
							((TextView)view).setText("");
						}
						return true;
					}

					return false;
				}});
			setListAdapter(adapter);
		}

		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Now create and return a CursorLoader that will take care of
			// creating a Cursor for the data being displayed.
			String[] projection = { "name", "country", "is_active", "language", "_id"};

			// Only rows whose deleted column is 0 are loaded, ordered by name; the delete action
			// relies on this filter to drop a source from the list.
			return new CursorLoader(hostActivity, TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES,
					projection, "deleted = 0", null,
					"name");
		}

		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// Swap the new cursor in.  (The framework will take care of closing the
			// old cursor once we return.)
			adapter.swapCursor(data);
		}

		public void onLoaderReset(Loader<Cursor> loader) {
			// This is called when the last Cursor provided to onLoadFinished()
			// above is about to be closed.  We need to make sure we are no
			// longer using it.
			adapter.swapCursor(null);
		}

		/**
		 * Restarting runs the same query again, and its result reaches the adapter through
		 * onLoadFinished.
		 */
		public void refreshData() {
			// restart a loader here to get the updated data
			getLoaderManager().restartLoader(0, null, this);
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			// Delete is the only action offered, and its id must match the case handled in
			// onContextItemSelected.
			menu.add(0, DELETE_ID, 0, R.string.menu_delete);
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {
			// For a list view, the menu info carries the long-pressed row's item id, which is the
			// source's _id.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			switch (item.getItemId()) {
			case DELETE_ID:
				// mark the selected source as deleted
				Uri sourceUri = Uri.parse(TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES + "/"
						+ info.id);

				// The row is addressed by appending its id to the sources URI and is flagged
				// rather than removed. It stays in the provider but fails the loader's deleted = 0
				// filter.
				ContentValues values = new ContentValues();
				values.put("deleted", 1);
				hostActivity.getContentResolver().update(sourceUri, values, null, null);

				// Reloading right away drops the flagged source from the list without waiting for
				// any change notification.
				refreshData();
				return true;
			}
			return super.onContextItemSelected(item);
		}

	    /**
	     * Follows the same lookup chain as the thumbnail branch, for the fixed rss.png image, and
	     * stores a found bitmap in the shared map so later rows skip the lookups. Returns null
	     * when neither the asset nor the cached file exists.
	     */
	    private Bitmap getDefaultSourceThumbnail() {
	    	String imageName = "rss.png"; //default image of a videos source
	    	Bitmap bitmap = VideosSourceItemsActivity.picsMap.get(imageName);
			if(bitmap == null) {
				bitmap = AndroidUtils.getBitmapFromAsset(hostActivity, imageName);
				if (bitmap == null) {
					bitmap = AndroidUtils.decodeSampledBitmapFromPath(hostActivity.getCacheDir().getAbsolutePath() + "/" + imageName, 80, 80);
				}
			}
			if(bitmap != null) {
				VideosSourceItemsActivity.picsMap.put(imageName, bitmap);
			}
			return bitmap;
	    }
	}
}
