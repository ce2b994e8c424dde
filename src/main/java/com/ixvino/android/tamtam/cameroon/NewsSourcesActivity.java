/*
 * The news sources screen of the drawer: lists the non-deleted news sources by name, only those of
 * one category when started with the category id extra, each with a check box that turns the
 * source on or off. Tapping a source opens its news in NewsItemsActivity, and the update menu
 * item fetches the source list from the vendor server in the background, then reloads the list.
 */
package com.ixvino.android.tamtam.cameroon;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtam.cameroon.db.SQLiteHelper;
import com.ixvino.android.tamtam.listeners.SourceStatusChangedListener;
import com.ixvino.android.utils.HtmlUtils;

public class NewsSourcesActivity extends BaseDrawerMenuActivity {

	protected SourcesUpdateTask sourcesUpdateTask;

	public NewsSourcesActivity() {
		super(R.layout.news_sources_list);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.news_source_listmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.update_button) {
			sourcesUpdateTask = new SourcesUpdateTask();
			sourcesUpdateTask.execute();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Updates the news sources from the vendor server, then toasts the counts and reloads the list.
	 */
	protected class SourcesUpdateTask extends AsyncTask<Void, Void, Void> {
		private final SQLiteHelper helper = new SQLiteHelper(NewsSourcesActivity.this);

		@Override
		protected Void doInBackground(Void... v) {
			helper.updateNewsSources();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			AndroidUtils.makeToast(NewsSourcesActivity.this, helper.getNrOfAddedNewsSources()
					+ " source(s) added " + helper.getNrOfUpdatedNewsSources() + " source(s) updated");
			((NewsSourceListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.newsSourcesListFragment)).refreshData();
		}
	}

	public static class NewsSourceListFragment extends ListFragment implements
			LoaderManager.LoaderCallbacks<Cursor> {

		private SimpleCursorAdapter adapter;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setEmptyText(getString(R.string.no_entries));

			String[] from = new String[] { "name", "country", "is_active" };
			int[] to = new int[] { R.id.source_label, R.id.source_label_subtitle, R.id.source_label_is_active };
			adapter = new SimpleCursorAdapter(getActivity(), R.layout.source_row, null, from, to, 0);
			adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
					boolean isActive = cursor.getInt(cursor.getColumnIndexOrThrow("is_active")) > 0;
					if (view.getId() == R.id.source_label) {
						((TextView) view).setText(cursor.getString(columnIndex));
						// inactive sources are grey
						((TextView) view).setTextColor(isActive ? Color.BLACK : Color.GRAY);
					} else if (view.getId() == R.id.source_label_subtitle) {
						String language = cursor.getString(cursor.getColumnIndexOrThrow("language"));
						((TextView) view).setText(HtmlUtils.decodeHtmlEntities(
								cursor.getString(columnIndex) + " (" + language + ")"));
					} else {
						((CheckBox) view).setChecked(isActive);
						view.setOnClickListener(new SourceStatusChangedListener(getActivity(),
								cursor.getInt(cursor.getColumnIndexOrThrow("_id"))));
					}
					return true;
				}
			});
			setListAdapter(adapter);
			LoaderManager.getInstance(this).initLoader(0, null, this);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// the same extras as the source logo of a news row sends
			Intent intent = new Intent(getActivity(), NewsItemsActivity.class);
			intent.putExtra("com.ixvino.android.tamtam/key.mode.source", true);
			intent.putExtra("com.ixvino.android.tamtam/_currentSourceId", id);
			intent.putExtra("/key.mode.category", false);
			startActivity(intent);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			String[] projection = { "_id", "name", "country", "language", "is_active" };
			String selection = "deleted = 0";
			String[] selectionArgs = null;
			// from the categories screen: only the sources of that category
			long catId = getActivity().getIntent().getLongExtra("com.ixvino.android.tamtam/_currentCatId", 0);
			if (catId > 0) {
				selection += " AND cat_id = ?";
				selectionArgs = new String[] { String.valueOf(catId) };
			}
			return new CursorLoader(getActivity(), TamTamContentProvider.CONTENT_URI_NEWS_SOURCES,
					projection, selection, selectionArgs, "name");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			adapter.swapCursor(data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			adapter.swapCursor(null);
		}

		public void refreshData() {
			LoaderManager.getInstance(this).restartLoader(0, null, this);
		}
	}
}
