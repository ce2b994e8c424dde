/*
 * Runs GetVideosXMLTask on video feeds and checks what lands in the videos table. The fetch helper
 * opens a VendorServer, executes the task with the given handler, waits with settle, then queries
 * title, pic_link and pic_path ordered by videos._id. The same picture checks are applied with
 * SAXVideosHandler and with a BaseSAXVideosHandler built from string resources and the videos URI,
 * so both handlers must store the same rows.
 */
package com.ixvino.android.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvino.android.tamtam.cameroon.R;
import com.ixvino.android.tamtam.cameroon.VendorServer;
import com.ixvino.android.tamtam.cameroon.VideosTabActivity;
import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtamlib.xml.BaseSAXVideosHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetVideosXMLTaskTest {

	/**
	 * The application context is shared by the helper and every test in this class.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	private Cursor fetch(BasicSAXContentHandler handler, String feed) throws Exception {
		try (VendorServer server = new VendorServer()) {
			new GetVideosXMLTask(ctx, handler, new String[] { "" }, null, VideosTabActivity.class, R.drawable.ic_launcher)
					.execute("https://www.app-vendor.example/tamtam/cameroon/feeds/" + feed);
			VendorServer.settle();
		}
		// Ordering by videos._id returns the rows in the order of their ids, which the picture
		// checks rely on.
		return ctx.getContentResolver().query(TamTamContentProvider.CONTENT_URI_VIDEOS,
				new String[] { "title", "pic_link", "pic_path" }, null, null, "videos._id");
	}

	// a YouTube video without thumbnail gets its derived picture, the others a cache file of their own
	private void assertPicturesOfLionsClips(Cursor videos) {
		String cache = ctx.getCacheDir().getAbsolutePath() + "/";
		assertEquals(3, videos.getCount());
		videos.moveToFirst();
		assertEquals("http://img.youtube.com/vi/tRaining003/1.jpg", videos.getString(1));
		assertEquals(cache + "tRaining003.jpg", videos.getString(2));
		videos.moveToNext();
		assertEquals("https://www.app-vendor.example/tamtam/cameroon/pictures/goals.png", videos.getString(1));
		assertEquals(cache + "goals.png", videos.getString(2));
		videos.moveToNext();
		// The third video's link only has to start with the feed host's prefix, but its cache file
		// must be concert.png.
		assertTrue(videos.getString(1), videos.getString(1).startsWith("https://www.app-vendor.example/"));
		assertEquals(cache + "concert.png", videos.getString(2));
	}

	@Test
	public void eachVideoGetsItsOwnPicture() throws Exception {
		assertPicturesOfLionsClips(fetch(new SAXVideosHandler(ctx), "lions_clips.xml"));
	}

	@Test
	public void eachVideoGetsItsOwnPictureWithTheSharedHandler() throws Exception {
		// The handler is built from these resource ids and the videos URI, and its outcome must
		// match SAXVideosHandler's.
		assertPicturesOfLionsClips(fetch(new BaseSAXVideosHandler(ctx, R.string.new_videos_added, R.string.videos_updated,
				R.string.updating_sources, R.string.pref_key_download_pics_wifi_only,
				TamTamContentProvider.CONTENT_URI_VIDEOS), "lions_clips.xml"));
	}

	@Test
	public void sourceKeywordsMatchWhateverTheirCaseAndSpaces() throws Exception {
		ContentValues keywords = new ContentValues();
		// Mixed case and a space after the comma, as in the news test; exactly two of the feed's
		// videos must be kept.
		keywords.put("keywords", "Coach, Makossa");
		ctx.getContentResolver().update(TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES, keywords, "name = ?",
				new String[] { "Cameroon Videos" });
		Cursor videos = fetch(new SAXVideosHandler(ctx), "cameroon_videos.xml");
		assertEquals(2, videos.getCount());
		// The last row by _id must be the coach interview.
		videos.moveToLast();
		assertEquals("Interview of the national coach", videos.getString(0));
	}
}
