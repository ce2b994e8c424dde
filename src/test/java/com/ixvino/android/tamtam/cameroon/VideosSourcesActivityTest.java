/*
 * Checks the table of video sources. With the database's single source, it shows one row with one
 * cell, and clicking that cell starts the video list for source id 1. A source marked deleted is
 * left out, while a source with a blank name still gets a cell. Sources are inserted through the
 * content provider before the activity is built.
 */
package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideosSourcesActivityTest {

	@Test
	public void itShowsTheVideoSourcesAndOpensTheirVideos() {
		VideosSourcesActivity activity = Robolectric.buildActivity(VideosSourcesActivity.class).setup().get();
		TableLayout table = activity.findViewById(R.id.videosSourcesTableLayout);
		assertEquals(1, table.getChildCount());
		TableRow row = (TableRow) table.getChildAt(0);
		assertEquals(1, row.getChildCount());

		row.getChildAt(0).performClick();
		Intent videos = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoItemsActivity.class.getName(), videos.getComponent().getClassName());
		// Read with a default of 0, so a missing extra fails the comparison with 1.
		assertEquals(1, videos.getLongExtra("com.ixvino.android.tamtam.cameroon/key.videos._currentSourceId", 0));
	}

	@Test
	public void aDeletedSourceIsLeftOutAndANamelessOneGetsItsOwnCell() {
		// One source is inserted with deleted = 1 and one, named by a single space, with deleted =
		// 0; only the second should add a cell.
		for (String name : new String[] { "Douala Videos", " " }) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("deleted", name.equals("Douala Videos") ? 1 : 0);
			RuntimeEnvironment.getApplication().getContentResolver().insert(TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES, values);
		}
		VideosSourcesActivity activity = Robolectric.buildActivity(VideosSourcesActivity.class).setup().get();
		TableRow row = (TableRow) activity.<TableLayout>findViewById(R.id.videosSourcesTableLayout).getChildAt(0);
		// Two cells: the first an ImageView, the second a TextView whose text is empty even though
		// the inserted name was a single space.
		assertEquals(2, row.getChildCount());
		assertTrue(row.getChildAt(0) instanceof ImageView);
		assertEquals("", ((TextView) row.getChildAt(1)).getText().toString());
	}
}
