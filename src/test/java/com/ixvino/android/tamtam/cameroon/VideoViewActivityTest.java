package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.xml.GetVideosXMLTask;
import com.ixvino.android.xml.SAXVideosHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

	@Test
	public void anyOtherLinkPlaysInAnotherAppAndAYouTubeLinkInTheAppsPlayer() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		try (VendorServer server = new VendorServer()) {
			GetVideosXMLTask task = new GetVideosXMLTask(ctx, new SAXVideosHandler(ctx), new String[] { "" },
					null, VideosTabActivity.class, R.drawable.ic_launcher);
			task.execute("https://www.app-vendor.example/tamtam/cameroon/feeds/cameroon_videos.xml");
			VendorServer.settle();
		}
		// the extras of a tap on the third row of the videos list (market day, id 3)
		VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class, new Intent()
				.putExtra("/key.current.videos.item.id", 3L)
				.putExtra("com.ixvino.android.tamtam/key.videos.db.uri", TamTamContentProvider.CONTENT_URI_VIDEOS))
				.setup().get();
		VendorServer.settle();
		assertEquals("Market day in Bafoussam",
				((TextView) activity.findViewById(R.id.video_view_title)).getText().toString());

		activity.findViewById(R.id.btn_video_view_web).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("https://www.app-vendor.example/tamtam/cameroon/videos/market.mp4", play.getDataString());
		activity.findViewById(R.id.btn_video_view_twitter).performClick();
		assertEquals("Market day in Bafoussam via @TamTamCameroun https://www.app-vendor.example/tamtam/cameroon/videos/market.mp4",
				shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		activity.findViewById(R.id.video_view_picture).performClick();
		assertEquals(PictureViewActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// two steps back is the YouTube video, which plays in the app's player
		for (int i = 0; i < 2; i++) {
			activity.findViewById(R.id.video_previous).performClick();
			VendorServer.settle();
		}
		assertEquals("Makossa night in Douala",
				((TextView) activity.findViewById(R.id.video_view_title)).getText().toString());
		activity.findViewById(R.id.btn_video_view_web).performClick();
		play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getLongExtra("/key.current.videos.item.id", 0));
	}
}
