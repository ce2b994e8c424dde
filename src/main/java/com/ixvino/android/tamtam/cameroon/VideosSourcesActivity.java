/*
 * Shows the video sources that are not flagged deleted as a grid of thumbnails, three per table
 * row, and tapping a thumbnail opens VideoItemsActivity with that source's id as an extra. A
 * thumbnail is looked up first in the static picsMap cache, then in the assets, then in the cache
 * directory decoded at 80x80, and it falls back to a default image. The nested list fragment shows
 * the same sources through a CursorLoader sorted by name and binds each row with a custom view
 * binder. Its context menu soft-deletes a source and then restarts the loader, and it shares
 * picsMap with the activity's grid.
 */
package com.ixvino.android.tamtam.cameroon;

import android.content.ContentResolver;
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import com.ixvino.android.AndroidUtils;
import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtam.listeners.VideosSourceStatusChangedListener;
import com.ixvino.android.utils.HtmlUtils;
import com.ixvino.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideosSourcesActivity extends BaseDrawerMenuActivity {

	private static final int EDIT_ID = Menu.FIRST + 1;
	/**
	 * Id of the fragment's context-menu delete item, equal to Menu.FIRST + 2.
	 */
	private static final int DELETE_ID = Menu.FIRST + 2;

	public VideosSourcesActivity() {
		super(R.layout.videos_sources_table);
	}

	/**
	 * Grid container, which fillData clears and refills.
	 */
	private TableLayout mTableLayout;

	// Stores PNG image files as bitmaps
	protected final static Map<String, Bitmap> picsMap = new HashMap<String, Bitmap>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers one test device id globally before the ad request is built, so that ad
		// requests from that device are served as test ads.
		List<String> testDeviceIds = new ArrayList<String>();
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		RequestConfiguration configuration =
				new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);

		// Create an ad request.
		AdView adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		// The back button reports RESULT_OK and closes this screen.
		ImageButton back = findViewById(R.id.videos_sources_list_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VideosSourcesActivity.this.setResult(RESULT_OK);
				VideosSourcesActivity.this.finish();
			}
		});
		// The table must be found before fillData runs, because fillData calls removeAllViews and
		// addView on it.
		mTableLayout = findViewById(R.id.videosSourcesTableLayout);
		fillData();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.videos_source_listmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both actions start another activity and set RESULT_OK without finishing this one, and
		// the grid here is built only in onCreate.
		switch (item.getItemId()) {
		case R.id.videos_sources_list_go_home_button:
			Intent i = new Intent(this, VideosTabActivity.class);
			startActivity(i);
			setResult(RESULT_OK);
			return true;
		case R.id.add_source_button:
			Intent intent = new Intent(this, VideosSourceEditActivity.class);
			startActivity(intent);
			setResult(RESULT_OK);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void fillData() {
		// Query the video sources that are not deleted and lay out their thumbnails, three per row
		final String[] projection = new String[] { "name", "country", "is_active", "language", "_id" };

		// Clearing the table first makes a second call rebuild the grid instead of appending to
		// it.
		mTableLayout.removeAllViews();

		// The sort order is null, so sources come in the provider's default order.
		Cursor c = getContentResolver().query(TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES,
				projection, "deleted = 0", null, null);
		if (c != null) {
			c.getCount();

			// An empty result closes the cursor and leaves the table empty.
			if (!c.moveToFirst()) {
				c.close();
				return;
			}

			ImageView imageView = null;
			TextView textView = null;
			TableRow row = null;
			// i counts cells and decides where rows start and end, while id numbers the rows 0, 1,
			// 2 and so on; the loop ends when moveToNext fails.
			for (int i = 0, id = 0; ; i++) {
				// Each source gets its own cell view; a view from an earlier source is never reused.
				imageView = null;
				textView = null;

				// The name is trimmed, so a name made only of spaces takes the empty-name branch.
				String sourceName = c.getString(c.getColumnIndexOrThrow("name")).trim();
				final long sourceId = c.getLong(c.getColumnIndexOrThrow("_id"));

				Bitmap bitmap;
				if (sourceName != null && !sourceName.equals("")) {
					// The lowercased name is passed through Utils.name2path and given a ".png"
					// suffix, and that string serves as the cache key, the asset name and the
					// cache-directory file name.
					String sourceNameClean = sourceName.toLowerCase();
					String pathOfFile = Utils.name2path(sourceNameClean) + ".png";
					bitmap = picsMap.get(pathOfFile);
					if (bitmap == null) {
						bitmap = AndroidUtils.getBitmapFromAsset(this, pathOfFile);
						if (bitmap == null) {
							bitmap = AndroidUtils.decodeSampledBitmapFromPath(getCacheDir().getAbsolutePath() + "/" + pathOfFile, 80, 80);
						}
						if (bitmap != null) {
							// Only an image actually found is cached under the source's own key,
							// so a source that falls back to the default repeats the asset and
							// file lookups on every rebuild.
							picsMap.put(pathOfFile, bitmap);
						} else {
							bitmap = getDefaultSourceThumbnail();
						}
					}
					// bitmap is null here only when the default image could not be loaded either,
					// and then the cell shows the lowercased name as text.
					if (bitmap != null) {
						imageView = new ImageView(this);
						Log.v(getClass().getName(), "Successfully created bitmap for image " + pathOfFile);
						imageView.setImageBitmap(bitmap);
						imageView.setVisibility(View.VISIBLE);
						// The listener captures this iteration's final sourceId, so each cell
						// opens its own source.
						imageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(getApplicationContext(), VideoItemsActivity.class);
								i.putExtra("com.ixvino.android.tamtam.cameroon/key.videos._currentSourceId", sourceId);
								startActivity(i);
							}

						});
					} else {
						Log.w(getClass().getName(), "Failed to create bitmap for image " + pathOfFile + "! Textview will be created instead");
						textView = new TextView(this);
						textView.setText(sourceNameClean);
					}

				} else {
					Log.v(getClass().getName(), "Source name is null or empty!");
					// An empty text cell keeps the three-per-row count
					textView = new TextView(this);
				}

				// A new row starts at i = 0, 3, 6 and so on.
				if (i % 3 == 0) {
					row = new TableRow(this);
					row.setId(id++);
				}

				if (imageView != null) {
					row.addView(imageView);
				} else {
					row.addView(textView);
				}

				// The row is attached after its third cell (i = 2, 5, 8). With 7 sources, rows 0
				// and 1 are attached here, and row 2, which holds only i = 6, is left for the step
				// after the loop.
				if (i > 0 && ((i + 1) % 3) == 0) {
					TableLayout.LayoutParams iRowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
					row.setPadding(0, 0, 0, 0);
					row.setLayoutParams(iRowParams);
					mTableLayout.addView(row, iRowParams);
				}

				if (!c.moveToNext()) {
					break;

				}

			}

			// Add the last row when it holds fewer than three sources
			if (row != null && row.getParent() == null) {
				// getParent() is null only for a row that was started but never attached; with 7
				// sources that is the row holding the seventh one.
				TableLayout.LayoutParams iRowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
				row.setPadding(0, 0, 0, 0);
				row.setLayoutParams(iRowParams);
				mTableLayout.addView(row, iRowParams);
			}

			c.close();
		}

	}

	/**
	 * Uses the same cache, asset and cache-directory lookup as fillData, but for "rss.png". It
	 * returns null and caches nothing if both sources fail.
	 */
	private Bitmap getDefaultSourceThumbnail() {
		// The default one- rss.png
		String defaultPath = "rss.png";
		Bitmap bitmap = picsMap.get(defaultPath);
		if (bitmap == null) { // doesn't exist
			bitmap = AndroidUtils.getBitmapFromAsset(this, defaultPath);
			if (bitmap == null) {
				bitmap = AndroidUtils.decodeSampledBitmapFromPath(getCacheDir().getAbsolutePath() + "/" + defaultPath, 80, 80);
			}

			if (bitmap != null) {
				picsMap.put(defaultPath, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * List view of the same sources. The loader supplies the cursor, the adapter's binder fills
	 * each row, and deleting a row re-queries the list.
	 */
	public static class VideosSourceListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

		/**
		 * Created with no cursor; onLoadFinished and onLoaderReset swap cursors into it.
		 */
		private SimpleCursorAdapter adapter;
 		/**
 		 * Set in onActivityCreated, and used by the adapter, the binder's intents, the content
 		 * resolver call and the loader, so it must be set before fillData.
 		 */
 		private FragmentActivity hostActivity;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Opts the fragment into options-menu callbacks.
			setHasOptionsMenu(true);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Must run before fillData, which builds the adapter and loader from hostActivity.
			hostActivity = getActivity();

			this.setEmptyText(getString(R.string.no_entries));
			getListView().setDividerHeight(2);
			fillData();
			// Long-pressing a row opens the menu built in onCreateContextMenu.
			registerForContextMenu(getListView());
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);
			Intent i = new Intent(hostActivity, VideoItemsActivity.class);
			i.putExtra("com.ixvino.android.tamtam.cameroon/key.videos._currentSourceId", id);
			startActivity(i);
		}

		private void fillData() {
			// Bind all video sources to the list rows
			final String[] from = new String[] { "name", "country", "is_active", "language", "_id" };
			// SimpleCursorAdapter pairs from and to by position over the four view ids. That gives
			// name to the label, country to the subtitle, is_active to the checkbox and language
			// to the thumbnail, and _id is left unbound. The thumbnail branch ignores its column
			// and reads name instead.
			final int[] to = new int[] { R.id.videos_source_label, R.id.videos_source_label_subtitle, R.id.videos_source_label_is_active, R.id.videos_source_thumbnail };

			// Loader id 0 is the same id refreshData restarts.
			getLoaderManager().initLoader(0, null, this);
			// Flag 0 registers no content observer, so new data arrives only through the loader.
			adapter = new SimpleCursorAdapter(hostActivity, R.layout.videos_source_row, null, from, to, 0);

			adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View view, Cursor cursor, int column) {
					if (view.getId() == R.id.videos_source_label) {
						// A source counts as active when is_active is greater than 0.
						boolean isActive = cursor.getInt(cursor.getColumnIndexOrThrow("is_active")) > 0;
						String labelName = cursor.getString(column);
						((TextView) view).setText(labelName);
						// Both colours are set because rows are reused and may still hold the
						// previous row's colour.
						if (!isActive) {
							((TextView) view).setTextColor(Color.GRAY);
						} else {
							((TextView) view).setTextColor(Color.BLACK);
						}
						// Clicking the label opens the source just as onListItemClick does.
						final long sourceId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(hostActivity, VideoItemsActivity.class);
								i.putExtra("com.ixvino.android.tamtam.cameroon/key.videos._currentSourceId", sourceId);
								startActivity(i);
							}

						});

						return true;
					} else if (view.getId() == R.id.videos_source_thumbnail) {
						// Unlike the activity's grid, this has no default image: a missing image
						// hides the view.
						String sourceName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
						final long sourceId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
						if (sourceName != null && !sourceName.equals("")) {
							String sourceNameClean = sourceName.toLowerCase();
							String pathOfFile = Utils.name2path(sourceNameClean) + ".png";
							Bitmap bitmap = picsMap.get(pathOfFile);
							if (bitmap == null) {
								bitmap = AndroidUtils.getBitmapFromAsset(hostActivity, pathOfFile);
								if (bitmap == null) {
									bitmap = AndroidUtils.decodeSampledBitmapFromPath(hostActivity.getCacheDir().getAbsolutePath() + "/" + pathOfFile, 80, 80);
								}

								if (bitmap != null) {
									picsMap.put(pathOfFile, bitmap);
								}

							}

							if (bitmap != null) {
								Log.v(getClass().getName(), "Successfully created bitmap for image " + pathOfFile);
								((ImageView) view).setImageBitmap(bitmap);
								// VISIBLE is set again because a reused row may have been hidden
								// by an earlier binding.
								view.setVisibility(View.VISIBLE);
								view.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent i = new Intent(hostActivity, VideoItemsActivity.class);
										i.putExtra("com.ixvino.android.tamtam.cameroon/key.videos._currentSourceId", sourceId);
										startActivity(i);
									}
								});
							} else {
								Log.w(getClass().getName(), "Failed to create bitmap for image " + pathOfFile + "! Disabling Imageview");
								view.setVisibility(View.GONE);
							}

						} else {
							Log.v(getClass().getName(), "No image! Disabling Imageview for source");
							view.setVisibility(View.GONE);
						}

						return true;
					} else if (view.getId() == R.id.videos_source_label_is_active) {
						// column is the is_active column here, and the listener gets the source id
						// as an int.
						int isActive = cursor.getInt(column);
						int sourceId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
						((CheckBox) view).setChecked(isActive > 0);
						view.setOnClickListener(new VideosSourceStatusChangedListener(hostActivity, sourceId));
						return true;
					} else if (view.getId() == R.id.videos_source_label_subtitle) {
						String country = cursor.getString(cursor.getColumnIndexOrThrow("country"));
						String language = cursor.getString(cursor.getColumnIndexOrThrow("language"));

						// The subtitle is set only when country is non-empty and language is
						// non-null. Otherwise it is cleared, so a recycled row shows no other
						// source's subtitle; the result reads "country (language)".
						if (country != null && !country.equals("") && language != null) {
							// The combined "country (language)" text is passed through
							// HtmlUtils.decodeHtmlEntities before display.
							String labelName = HtmlUtils.decodeHtmlEntities(country + " (" + language + ")");
							((TextView) view).setText(labelName);
						} else {
							((TextView) view).setText("");
						}

						return true;
					}

					// Returning false leaves any other view to the adapter's default binding.
					return false;
				}

			});

			setListAdapter(adapter);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {

			// Uses the same projection and deleted = 0 filter as the activity's grid, sorted by
			// name.
			final String[] projection = new String[] { "name", "country", "is_active", "language", "_id" };
			final String selection = "deleted = 0";
			CursorLoader cursorLoader = new CursorLoader(hostActivity, TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES,
					projection, selection, null, "name");
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// swapCursor does not close the old cursor; the loader manages the cursors it
			// delivered.
			adapter.swapCursor(data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Drops the adapter's reference when the loader's data is no longer valid.
			adapter.swapCursor(null);
		}

		public void refreshData() {
			// Re-runs the query so changes such as a soft delete show up.
			getLoaderManager().restartLoader(0, null, this);
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			// Delete is the only item this fragment adds.
			menu.add(0, DELETE_ID, 0, R.string.menu_delete);
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {
			// info.id is the _id of the long-pressed row.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			switch (item.getItemId()) {
			case DELETE_ID:
				// Soft delete: flag the row as deleted
				final Uri sourceUri = Uri.parse(TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES + "/" + info.id);
				ContentValues cv = new ContentValues();
				cv.put("deleted", 1);
				ContentResolver cr = hostActivity.getContentResolver();
				// Sets deleted to 1 rather than removing the row. Both the grid and this list
				// filter on deleted = 0, so the source drops out of them.
				cr.update(sourceUri, cv, null, null);

				refreshData();
				return true;
			}
			return super.onContextItemSelected(item);
		}

	}
}
