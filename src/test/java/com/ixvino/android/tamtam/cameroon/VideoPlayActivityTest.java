/*
 * Drives the YouTube player screen over the videos feed, which @Before fetches from a VendorServer
 * and stores. One test opens video 1 and checks the embed frame in the WebView page, starring with
 * its toast, the share and Twitter texts, the next button and back. The other sends a
 * right-to-left swipe across the title, which is expected to open the next video.
 */
package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void storeTheFeed() throws Exception {
		// The server is needed only while the feed is fetched; closing it clears the tamtam.server
		// property again.
		try (VendorServer server = new VendorServer()) {
			GetVideosXMLTask task = new GetVideosXMLTask(ctx, new SAXVideosHandler(ctx), new String[] { "" },
					null, VideosTabActivity.class, R.drawable.ic_launcher);
			task.execute("https://www.app-vendor.example/tamtam/cameroon/feeds/cameroon_videos.xml");
			VendorServer.settle();
		}
	}

	@Test
	public void aYouTubeLinkPlaysInTheWebViewAndCanBeStarredSharedAndLeftForTheNext() throws Exception {
		// the extras of a tap on the first row of the videos list (Makossa night, id 1)
		VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, new Intent()
				.putExtra("/key.current.videos.item.id", 1L)
				.putExtra("com.ixvino.android.tamtam/key.videos.db.uri", TamTamContentProvider.CONTENT_URI_VIDEOS))
				.setup().get();
		// Waits for the row load so that the WebView has received its page.
		VendorServer.settle();
		// The last loadData payload is Base64 encoded, so it is decoded before the test looks for
		// the YouTube embed frame.
		String page = new String(Base64.decode(shadowOf((WebView) activity.findViewById(R.id.youtube_webview))
				.getLastLoadData().data, Base64.DEFAULT));
		assertTrue(page.contains("src=\"https://www.youtube.com/embed/mkSsaNight01\""));

		activity.findViewById(R.id.video_star).performClick();
		assertEquals("Added to my selection", ShadowToast.getTextOfLatestToast());
		Cursor starred = ctx.getContentResolver().query(TamTamContentProvider.CONTENT_URI_VIDEOS,
				new String[] { "title" }, "stared = 1", null, null);
		assertEquals(1, starred.getCount());
		// The started intent wraps the share intent in EXTRA_INTENT, as a chooser does; the
		// wrapped text ends with the short youtu.be link.
		activity.findViewById(R.id.btn_video_play_share).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://youtu.be/mkSsaNight01"));
		// The Twitter button starts its intent directly. Its text is the title, the via handle and
		// the same short link.
		activity.findViewById(R.id.btn_video_play_twitter).performClick();
		assertEquals("Makossa night in Douala via @TamTamCameroun https://youtu.be/mkSsaNight01",
				shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		// Next moves from id 1 to id 2 and keeps a VideoPlayFragment in the frame. Back then
		// returns to id 1.
		activity.findViewById(R.id.video_next).performClick();
		VendorServer.settle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.video_play_frame)
				instanceof VideoPlayFragment);
		assertEquals("Interview of the national coach",
				((TextView) activity.findViewById(R.id.video_play_title)).getText().toString());
		activity.getOnBackPressedDispatcher().onBackPressed();
		VendorServer.settle();
		assertEquals("Makossa night in Douala",
				((TextView) activity.findViewById(R.id.video_play_title)).getText().toString());
	}

	@Test
	public void aSwipeFromRightToLeftOnTheTitleOpensTheNextVideo() throws Exception {
		VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, new Intent()
				.putExtra("/key.current.videos.item.id", 1L)
				.putExtra("com.ixvino.android.tamtam/key.videos.db.uri", TamTamContentProvider.CONTENT_URI_VIDEOS))
				.setup().get();
		VendorServer.settle();
		// The swipe goes through the decor view, so the screen's own touch handling sees it as a
		// real gesture would.
		View title = activity.findViewById(R.id.video_play_title);
		int[] at = new int[2];
		title.getLocationInWindow(at);
		// getLocationInWindow fills at with the title's left and top in window coordinates; y is
		// the top plus half the height, the title's middle.
		float y = at[1] + title.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View window = activity.getWindow().getDecorView();
		// Both events share downTime now, and the up event comes 200 ms later. The finger moves
		// from 250 to 50 pixels right of the title's left edge, a 200-pixel leftward stroke.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 250, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, at[0] + 50, y, 0));
		VendorServer.settle();
		assertEquals("Interview of the national coach",
				((TextView) activity.findViewById(R.id.video_play_title)).getText().toString());
	}
}
