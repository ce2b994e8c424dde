/*
 * Runs the RSS and video feed tasks end to end under Robolectric, then reads the news, video or
 * source tables back through TamTamContentProvider. The fetch helper wraps VendorServer.fetchNews
 * so the server stays open for the whole fetch and is closed before the assertions. Separate tests
 * cover failure counting, keyword filters on a source, per-item pictures and the single report at
 * the end of an update.
 */
package com.ixvino.android.xml;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;

import com.ixvino.android.tamtam.cameroon.MainTabActivity;
import com.ixvino.android.tamtam.cameroon.R;
import com.ixvino.android.tamtam.cameroon.VendorServer;
import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetRssXMLTaskTest {

	@Test
	public void itemsOfAFetchedFeedAreStoredUnderTheirSource() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// An empty encoding string is passed here, while the Latin-1 test passes iso-8859-1.
		fetch(ctx, "", "journal_yaounde.xml");
		Cursor news = ctx.getContentResolver().query(TamTamContentProvider.CONTENT_URI_NEWS,
				new String[] { "title", "source", "category_1", "pic_link", "published_dt" },
				null, null, "published_dt DESC");
		// Two items are expected from this feed, and ordering by published_dt DESC puts the later
		// one first.
		assertEquals(2, news.getCount());
		news.moveToFirst();
		assertEquals("Concert de musique au palais des sports", news.getString(0));
		assertEquals("Journal de Yaounde", news.getString(1));
		assertEquals("musique", news.getString(2));
		assertEquals("https://www.app-vendor.example/tamtam/cameroon/pictures/concert.png", news.getString(3));
		// The published date is stored as text with an explicit +00:00 offset.
		assertEquals("2026-12-17 20:00:00+00:00", news.getString(4));
	}

	@Test
	public void aLatin1FeedKeepsItsAccentsAndItsTagsSplitOverLines() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		fetch(ctx, "iso-8859-1", "gazette_douala.xml");
		Cursor news = ctx.getContentResolver().query(TamTamContentProvider.CONTENT_URI_NEWS,
				new String[] { "title", "pic_link" }, null, null, null);
		assertEquals(1, news.getCount());
		news.moveToFirst();
		// The Unicode escapes check that accented letters survive decoding of an iso-8859-1 feed.
		assertEquals("F\u00eate de la musique \u00e0 Douala", news.getString(0));
		assertEquals("https://www.app-vendor.example/tamtam/cameroon/pictures/concert.png", news.getString(1));
	}

	/**
	 * Keeps the server open while fetchNews runs and closes it before the caller queries the
	 * tables.
	 */
	private static void fetch(Context ctx, String encoding, String feed) throws Exception {
		try (VendorServer server = new VendorServer()) {
			VendorServer.fetchNews(ctx, encoding, feed);
		}
	}

	@Test
	public void sourceKeywordsMatchWhateverTheirCaseAndSpaces() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ContentValues keywords = new ContentValues();
		// The keywords are in mixed case with a space after the comma, yet both items must still
		// be stored, so matching has to ignore case and the spaces.
		keywords.put("keywords", "Vaccination, Musique");
		ctx.getContentResolver().update(TamTamContentProvider.CONTENT_URI_NEWS_SOURCES, keywords, "name = ?",
				new String[] { "Journal de Yaounde" });
		fetch(ctx, "", "journal_yaounde.xml");
		assertEquals(2, ctx.getContentResolver().query(TamTamContentProvider.CONTENT_URI_NEWS,
				new String[] { "title" }, null, null, null).getCount());
	}

	@Test
	public void videosOfANewsSourceGetTheirOwnPictures() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ContentValues source = new ContentValues();
		source.put("name", "Lions Clips");
		source.put("rss_url", "https://www.app-vendor.example/tamtam/cameroon/feeds/lions_clips.xml");
		// The keywords are empty and src_is_video 1 marks this news source as a video source.
		source.put("keywords", "");
		source.put("src_is_video", 1);
		ctx.getContentResolver().insert(TamTamContentProvider.CONTENT_URI_NEWS_SOURCES, source);
		fetch(ctx, "", "lions_clips.xml");

		String cache = ctx.getCacheDir().getAbsolutePath() + "/";
		Cursor news = ctx.getContentResolver().query(TamTamContentProvider.CONTENT_URI_NEWS,
				new String[] { "title", "pic_link", "pic_path" }, null, null, "title");
		assertEquals(3, news.getCount());
		news.moveToFirst();
		// Items with their own picture get a cache file named after that picture. The YouTube item
		// instead gets a picture link built from its video id, and the videos table must hold the
		// same link.
		assertEquals(cache + "concert.png", news.getString(2));
		news.moveToNext();
		assertEquals(cache + "goals.png", news.getString(2));
		news.moveToNext();
		assertEquals("http://img.youtube.com/vi/tRaining003/1.jpg", news.getString(1));
		Cursor video = ctx.getContentResolver().query(TamTamContentProvider.CONTENT_URI_VIDEOS,
				new String[] { "pic_link" }, "title = ?", new String[] { "Training in Yaounde" }, null);
		video.moveToFirst();
		assertEquals("http://img.youtube.com/vi/tRaining003/1.jpg", video.getString(0));
	}

	@Test
	public void aFeedThatCannotBeReadCountsAFailureOnItsSourceEachTime() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		try (VendorServer server = new VendorServer()) {
			// Both feeds are replaced with a plain-text body that is not XML, so every run fails
			// on both sources.
			server.replace("/tamtam/cameroon/feeds/cameroon_daily.xml", "Service unavailable");
			server.replace("/tamtam/cameroon/feeds/cameroon_videos.xml", "Service unavailable");
			// Two runs over the failing feeds must add one to each source's failures column per
			// run, giving 2.
			for (int run = 0; run < 2; run++) {
				new GetRssXMLTask(ctx, new SAXRssHandler(ctx), new String[] { "" }, null, MainTabActivity.class,
						R.drawable.ic_drawer).execute("https://www.app-vendor.example/tamtam/cameroon/feeds/cameroon_daily.xml");
				new GetVideosXMLTask(ctx, new SAXVideosHandler(ctx), new String[] { "" }, null, MainTabActivity.class,
						R.drawable.ic_drawer).execute("https://www.app-vendor.example/tamtam/cameroon/feeds/cameroon_videos.xml");
				// Each run ends with settle, before the next run starts and before the counts are
				// read.
				VendorServer.settle();
			}
		}
		assertFailures(ctx, TamTamContentProvider.CONTENT_URI_NEWS_SOURCES, "cameroon_daily.xml");
		assertFailures(ctx, TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES, "cameroon_videos.xml");
	}

	/**
	 * Looks a source up by its full feed URL and expects its failures counter to be 2, one per
	 * run.
	 */
	private static void assertFailures(Context ctx, Uri sources, String feed) {
		Cursor source = ctx.getContentResolver().query(sources, new String[] { "failures" },
				"rss_url=?", new String[] { "https://www.app-vendor.example/tamtam/cameroon/feeds/" + feed }, null);
		source.moveToFirst();
		assertEquals(2, source.getInt(0));
	}

	/**
	 * A Context that is also an AsyncTaskLauncher; it counts how many times onPostExecute is
	 * called on it.
	 */
	static class Screen extends ContextWrapper implements AsyncTaskLauncher {
		int calls;

		Screen(Context base) {
			super(base);
		}

		@Override
		public void onPostExecute(Object task) {
			calls++;
		}
	}

	@Test
	public void anUpdateReportsOnceToTheUserAndTheScreen() throws Exception {
		Screen screen = new Screen(RuntimeEnvironment.getApplication());
		// The Screen is passed as the context, and a single update must show exactly one toast and
		// call onPostExecute on it exactly once.
		fetch(screen, "", "journal_yaounde.xml");
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(1, screen.calls);
	}
}
