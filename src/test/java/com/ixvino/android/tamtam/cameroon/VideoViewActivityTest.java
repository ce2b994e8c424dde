/*
 * Checks the generic video screen over the stored videos feed. @Before fetches the feed from a
 * VendorServer, and open builds the screen for a row id and waits for it to load. The tests cover
 * the web, Twitter and picture buttons and moving back two rows to the YouTube video. They also
 * check the marking of a video's other parts as viewed, and a details pane placed into the screen.
 */
package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtam.cameroon.db.SQLiteHelper;
import com.ixvino.android.tamtamlib.BaseVideoDetailsFragment;
import com.ixvino.android.xml.GetVideosXMLTask;
import com.ixvino.android.xml.SAXVideosHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void storeTheFeed() throws Exception {
		// The server is closed right after the fetch; the tests read only the stored rows.
		try (VendorServer server = new VendorServer()) {
			GetVideosXMLTask task = new GetVideosXMLTask(ctx, new SAXVideosHandler(ctx), new String[] { "" },
					null, VideosTabActivity.class, R.drawable.ic_launcher);
			task.execute("https://www.app-vendor.example/tamtam/cameroon/feeds/cameroon_videos.xml");
			VendorServer.settle();
		}
	}

	/**
	 * The screen as a tap on a row of the videos list opens it.
	 */
	private VideoViewActivity open(long id) throws Exception {
		// The row id and the content URI are the two extras a tap in the videos list sends.
		VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class, new Intent()
				.putExtra("/key.current.videos.item.id", id)
				.putExtra("com.ixvino.android.tamtam/key.videos.db.uri", TamTamContentProvider.CONTENT_URI_VIDEOS))
				.setup().get();
		VendorServer.settle();
		return activity;
	}

	private static String title(VideoViewActivity activity) {
		return ((TextView) activity.findViewById(R.id.video_view_title)).getText().toString();
	}

	@Test
	public void anyOtherLinkPlaysInAnotherAppAndAYouTubeLinkInTheAppsPlayer() throws Exception {
		// a tap on the third row of the videos list (market day, id 3)
		VideoViewActivity activity = open(3);
		assertEquals("Market day in Bafoussam", title(activity));

		// For a link that is not YouTube, the web button starts ACTION_VIEW with the mp4 URL as
		// data, so another app plays it.
		activity.findViewById(R.id.btn_video_view_web).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("https://www.app-vendor.example/tamtam/cameroon/videos/market.mp4", play.getDataString());
		// The tweet carries the full mp4 URL, since this link has no short form.
		activity.findViewById(R.id.btn_video_view_twitter).performClick();
		assertEquals("Market day in Bafoussam via @TamTamCameroun https://www.app-vendor.example/tamtam/cameroon/videos/market.mp4",
				shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		// Tapping the picture starts PictureViewActivity.
		activity.findViewById(R.id.video_view_picture).performClick();
		assertEquals(PictureViewActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// two steps back is the YouTube video, which plays in the app's player
		for (int i = 0; i < 2; i++) {
			// Each click moves one row back, 3 to 2 to 1. Waiting after each click lets the new
			// row load before the next one.
			activity.findViewById(R.id.video_previous).performClick();
			VendorServer.settle();
		}
		assertEquals("Makossa night in Douala", title(activity));
		// For the YouTube row the same button starts VideoPlayActivity with id 1 instead of an
		// ACTION_VIEW intent.
		activity.findViewById(R.id.btn_video_view_web).performClick();
		play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getLongExtra("/key.current.videos.item.id", 0));

		// Back shows the video seen before
		activity.getOnBackPressedDispatcher().onBackPressed();
		// From id 1, back lands on id 2, one step back in the screen's history, and not on id 3
		// where the screen opened.
		VendorServer.settle();
		assertEquals("Interview of the national coach", title(activity));
	}

	@Test
	public void openingAVideoMarksItsOtherPartsViewed() throws Exception {
		// Adds a row whose title extends the market-day title, with source_id 1 and viewed 0.
		ContentValues part = new ContentValues();
		part.put("title", "Market day in Bafoussam (part 2)");
		part.put("source_id", 1);
		part.put("viewed", 0);
		ctx.getContentResolver().insert(TamTamContentProvider.CONTENT_URI_VIDEOS, part);

		open(3);
		Cursor viewed = ctx.getContentResolver().query(TamTamContentProvider.CONTENT_URI_VIDEOS,
				new String[] { "title" }, "viewed = 1", null, "title");
		// The opened video and the inserted part make two viewed rows; sorting by title puts
		// "(part 2)" after the shorter title.
		assertEquals(2, viewed.getCount());
		viewed.moveToLast();
		assertEquals("Market day in Bafoussam (part 2)", viewed.getString(0));
	}

	@Test
	public void theDetailsPaneOfTheListShowsTheChosenVideoInItsMode() throws Exception {
		// The screen opens on id 3; the pane below is expected to replace that video with the
		// pane's own.
		VideoViewActivity activity = open(3);
		// the pane that the videos list shows beside it, for the second row of "my selection"
		BaseVideoDetailsFragment pane = BaseVideoDetailsFragment.newInstance(1, 2, false, 0, false, 0, true, false,
				"com.ixvino.android.tamtam.cameroon", new SQLiteHelper(ctx), WebViewActivity.class,
				PictureViewActivity.class, MainTabActivity.class, "TamTamCameroun", "Cameroun", "Cameroon",
				TamTamContentProvider.CONTENT_URI_VIDEOS);
		// commitNow runs the replacement at once, so settle only has to wait for the pane's
		// loading.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.video_details_frame, pane).commitNow();
		VendorServer.settle();
		assertEquals("Interview of the national coach", title(activity));
		// The action bar title shows the pane's list mode, My selection.
		assertEquals("Videos - My selection", activity.getSupportActionBar().getTitle().toString());
	}
}
