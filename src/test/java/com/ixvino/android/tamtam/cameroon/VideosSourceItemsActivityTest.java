/*
 * Checks the list of video sources. A tapped source opens a video list holding only that source's
 * videos, and the player started from there stays within it. Deleting a source through its
 * long-press menu removes its row. The @Before method stores two sources and the videos of both
 * feeds while a VendorServer is open, then builds the list activity and keeps its ListView for the
 * tests.
 */
package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.tamtam.cameroon.db.SQLiteHelper;
import com.ixvino.android.xml.GetVideosXMLTask;
import com.ixvino.android.xml.SAXVideosHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideosSourceItemsActivityTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private VideosSourceItemsActivity activity;
	private ListView list;

	@Before
	public void storeTwoSourcesAndTheirFeeds() throws Exception {
		// Saved before any screen is built, so the preference is already false when the list
		// activity starts.
		AndroidUtils.saveBooleanPreference(ctx, ctx.getString(R.string.pref_key_videos_automatically_update), false);
		try (VendorServer server = new VendorServer()) {
			// Runs inside the try block so the server is open; the two sources the tests count are
			// the ones it stores.
			new SQLiteHelper(ctx).updateVideosSources();
			GetVideosXMLTask task = new GetVideosXMLTask(ctx, new SAXVideosHandler(ctx), new String[] { "", "" },
					null, VideosTabActivity.class, R.drawable.ic_launcher);
			// Both feed URLs go to one execute call, and settle runs before the try block closes
			// the server.
			task.execute("https://www.app-vendor.example/tamtam/cameroon/feeds/cameroon_videos.xml",
					"https://www.app-vendor.example/tamtam/cameroon/feeds/lions_tv.xml");
			VendorServer.settle();
		}
		activity = Robolectric.buildActivity(VideosSourceItemsActivity.class).setup().get();
		VendorServer.settle();
		list = activity.findViewById(android.R.id.list);
	}

	/**
	 * Reads a named column of the cursor the adapter returns for a position; getColumnIndexOrThrow
	 * makes a wrong column name fail the test.
	 */
	private static String column(ListView list, int position, String name) {
		Cursor row = (Cursor) list.getItemAtPosition(position);
		return row.getString(row.getColumnIndexOrThrow(name));
	}

	@Test
	public void aSourceOpensOnlyItsOwnVideos() throws Exception {
		assertEquals(2, list.getCount());
		// Position 1 is Lions TV, so the click opens the second source.
		assertEquals("Lions TV", column(list, 1, "name"));
		shadowOf(list).performItemClick(1);
		Intent intent = shadowOf(activity).getNextStartedActivity();

		VideoItemsActivity videos = Robolectric.buildActivity(VideoItemsActivity.class, intent).setup().get();
		VendorServer.settle();
		ListView videoList = videos.findViewById(android.R.id.list);
		// One row shows the other source's videos are left out.
		assertEquals(1, videoList.getCount());
		assertEquals("Goals of the week", column(videoList, 0, "title"));

		// its player steps through this source's videos only
		shadowOf(videoList).performItemClick(0);
		VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class,
				shadowOf(videos).getNextStartedActivity()).setup().get();
		VendorServer.settle();
		assertEquals("Videos - Lions TV", player.<Toolbar>findViewById(R.id.app_toolbar).getTitle().toString());
		// With a single video in this source, a disabled next button shows the player has no
		// further video to step to.
		assertFalse(player.findViewById(R.id.video_next).isEnabled());
	}

	@Test
	public void aDeletedSourceLeavesTheList() throws Exception {
		// Measuring and laying out at a fixed 480 by 800 creates the row views; a ListView has no
		// children before layout, so getChildAt would return null.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.getChildAt(0).performLongClick();
		// Entry 0 of the long-press menu deletes. Afterwards one row is left, and position 0 is
		// Lions TV.
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		VendorServer.settle();
		assertEquals(1, list.getCount());
		assertEquals("Lions TV", column(list, 0, "name"));
	}
}
