/*
 * Checks the grid of video sources. A tapped cell starts the video list with its source's id, and
 * entry 0 of a cell's long-press menu marks that source deleted, which drops it from the grid.
 * Both tests start through a helper that stores the sources while a VendorServer is open, closes
 * it, then builds the grid activity and calls settle.
 */
package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.ListView;

import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtam.cameroon.db.SQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideosSourceItemsGridActivityTest {

	/**
	 * The server is closed as soon as updateVideosSources returns; only settle runs after the
	 * activity is built.
	 */
	private static VideosSourceItemsGridActivity startWithTheServersTwoSources() throws Exception {
		try (VendorServer server = new VendorServer()) {
			new SQLiteHelper(RuntimeEnvironment.getApplication()).updateVideosSources();
		}
		VideosSourceItemsGridActivity activity = Robolectric.buildActivity(VideosSourceItemsGridActivity.class).setup().get();
		VendorServer.settle();
		return activity;
	}

	@Test
	public void aCellOpensTheVideosOfItsSource() throws Exception {
		VideosSourceItemsGridActivity activity = startWithTheServersTwoSources();
		// the grid is the root of the fragment, so it carries the id of the fragment tag
		GridView grid = activity.findViewById(R.id.videosSourcesGridFragment);
		assertEquals(2, grid.getCount());
		// Cell 1 is the second source, _id 2. The intent carries it as a long extra, read with 0
		// as the default when absent.
		shadowOf(grid).performItemClick(1);

		Intent videos = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoItemsActivity.class.getName(), videos.getComponent().getClassName());
		assertEquals(2, videos.getLongExtra("com.ixvino.android.tamtam.cameroon/key.videos._currentSourceId", 0));
	}

	@Test
	public void deleteOnACellMarksTheSourceDeletedAndTheGridDropsIt() throws Exception {
		VideosSourceItemsGridActivity activity = startWithTheServersTwoSources();
		GridView grid = activity.findViewById(R.id.videosSourcesGridFragment);
		// Long-pressing cell 1 and choosing entry 0 should leave the row in place with deleted =
		// 1, which the query for deleted rows then finds as _id 2.
		grid.getChildAt(1).performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		shadowOf(menu).performItemClick(0);
		VendorServer.settle();

		Cursor deleted = RuntimeEnvironment.getApplication().getContentResolver().query(
				TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES, new String[] { "_id" }, "deleted = 1", null, null);
		deleted.moveToFirst();
		assertEquals(2, deleted.getLong(0));
		// One cell is left, and its item id is 1, the source that was not touched.
		assertEquals(1, grid.getCount());
		assertEquals(1, grid.getItemIdAtPosition(0));
	}
}
