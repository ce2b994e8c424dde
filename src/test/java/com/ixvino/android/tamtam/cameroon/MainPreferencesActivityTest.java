/*
 * Opens the settings screen, goes to the videos header and clicks the two checkbox preferences. It
 * then inserts one video modified in 2000 and one in 2100 and starts the videos tab. Only the
 * video from 2000 must end up marked deleted.
 */
package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.preference.Preference;
import android.widget.ListView;

import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainPreferencesActivityTest {

	@Test
	public void deleteOldVideosSetOnTheVideosScreenPurgesOldVideos() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		MainPreferencesActivity settings = Robolectric.buildActivity(MainPreferencesActivity.class).setup().get();
		ListView headers = settings.getListView();
		// The settings screen has two headers, and the videos screen is the second one.
		assertEquals(2, headers.getCount());
		// the videos screen
		shadowOf(headers).performItemClick(1);
		VendorServer.settle();
		// The first fragment of the framework fragment manager is the screen that the header click
		// opened.
		ListView prefs = settings.getFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
		// no feed update over the network, and old videos deleted
		for (int i = 0; i < prefs.getCount(); i++)
			if (((Preference) prefs.getItemAtPosition(i)).getKey().matches(".*(automatically_update|delete_old_items)"))
				shadowOf(prefs).performItemClick(i);

		// One date lies far in the past and one far in the future, so only the first is older than
		// the purge age.
		for (String modified : new String[] { "2000-01-01 10:00:00", "2100-01-01 10:00:00" }) {
			ContentValues values = new ContentValues();
			values.put("title", modified);
			values.put("source_id", 1);
			values.put("modified_dt", modified);
			values.put("published_dt", modified);
			values.put("description", "");
			ctx.getContentResolver().insert(TamTamContentProvider.CONTENT_URI_VIDEOS, values);
		}
		// Only starting the videos tab comes between the inserts and the check; the rows stay in
		// the table with deleted set to 1, and the query below counts them.
		Robolectric.buildActivity(VideosTabActivity.class).setup();
		// the age is the screen's default, 30 days
		assertEquals(1, ctx.getContentResolver().query(TamTamContentProvider.CONTENT_URI_VIDEOS,
				new String[] { "title" }, "videos.deleted = 1", null, null).getCount());
	}
}
