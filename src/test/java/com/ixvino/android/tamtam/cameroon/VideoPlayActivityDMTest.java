/*
 * Drives the DailyMotion player over the stored videos feed. The @Before method fetches the feed
 * from a VendorServer through GetVideosXMLTask and waits until it is stored. The test then opens
 * the screen by item id with the videos content URI, the same extras a list tap sends. It checks
 * the embed URL loaded in the WebView, the title, starring, the Twitter text, the previous button
 * and back.
 */
package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.xml.GetVideosXMLTask;
import com.ixvino.android.xml.SAXVideosHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityDMTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void storeTheFeed() throws Exception {
		// The server only lives for the fetch; closing it also clears the tamtam.server property.
		try (VendorServer server = new VendorServer()) {
			// The encodings array holds one entry per URL, and the empty string reads the feed in
			// its own encoding.
			GetVideosXMLTask task = new GetVideosXMLTask(ctx, new SAXVideosHandler(ctx), new String[] { "" },
					null, VideosTabActivity.class, R.drawable.ic_launcher);
			task.execute("https://www.app-vendor.example/tamtam/cameroon/feeds/cameroon_videos.xml");
			VendorServer.settle();
		}
	}

	@Test
	public void aDailyMotionLinkPlaysItsVideoWhichAloneIsStarredAndPreviousGoesBack() throws Exception {
		// the extras of a tap on the second row of the videos list (the coach's interview, id 2)
		VideoPlayActivityDM activity = Robolectric.buildActivity(VideoPlayActivityDM.class, new Intent()
				.putExtra("/key.current.videos.item.id", 2L)
				.putExtra("com.ixvino.android.tamtam/key.videos.db.uri", TamTamContentProvider.CONTENT_URI_VIDEOS))
				.setup().get();
		// The WebView and title are only read after the loaders and tasks started by setup have
		// finished.
		VendorServer.settle();
		assertEquals("https://www.dailymotion.com/embed/video/x8coach",
				shadowOf((WebView) activity.findViewById(R.id.dmWebVideoView)).getLastLoadedUrl());
		assertEquals("Interview of the national coach",
				((TextView) activity.findViewById(R.id.video_play_title_dm)).getText().toString());

		activity.findViewById(R.id.video_star_dm).performClick();
		Cursor starred = ctx.getContentResolver().query(TamTamContentProvider.CONTENT_URI_VIDEOS,
				new String[] { "title" }, "stared = 1", null, null);
		// A count of 1 shows the star click changed only the video on screen.
		assertEquals(1, starred.getCount());
		activity.findViewById(R.id.btn_video_play_twitter_dm).performClick();
		// The tweet carries the http watch address of the video, not the embed URL loaded in the
		// WebView.
		assertEquals("Interview of the national coach via @TamTamCameroun http://www.dailymotion.com/video/x8coach",
				shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		// Previous moves from id 2 to id 1. Back is then expected to show id 2 again instead of
		// leaving the screen.
		activity.findViewById(R.id.video_previous_dm).performClick();
		VendorServer.settle();
		assertEquals("Makossa night in Douala",
				((TextView) activity.findViewById(R.id.video_play_title_dm)).getText().toString());
		activity.getOnBackPressedDispatcher().onBackPressed();
		VendorServer.settle();
		assertEquals("Interview of the national coach",
				((TextView) activity.findViewById(R.id.video_play_title_dm)).getText().toString());
	}
}
