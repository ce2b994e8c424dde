/*
 * Drives the screen that adds a video source through its URL field and add button, then queries
 * the content provider to see what was stored and under which name. Each test gets a fresh
 * VendorServer in setUp, which tearDown closes, so it is open for every fetch made during a test.
 * All four tests go through the add helper. It builds the screen from a given intent, types the
 * URL, clicks add and calls settle before returning, so the assertions read the state after the
 * add.
 */
package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideosSourceEditActivityTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private VendorServer server;

	@Before
	public void setUp() throws Exception {
		server = new VendorServer();
	}

	@After
	public void tearDown() {
		server.close();
	}

	/**
	 * The intent decides how the screen starts: a plain Intent, or the one the sources list
	 * starts. settle comes after the click, so the stored row and the toast can be read on return.
	 */
	private VideosSourceEditActivity add(Intent intent, String url) throws Exception {
		VideosSourceEditActivity activity = Robolectric.buildActivity(VideosSourceEditActivity.class, intent).setup().get();
		activity.<EditText>findViewById(R.id.videos_source_url).setText(url);
		activity.findViewById(R.id.btn_videos_source_add).performClick();
		VendorServer.settle();
		return activity;
	}

	/**
	 * Reads rss_url of the source stored under the given name. If no row matches, moveToFirst
	 * fails and reading column 0 throws, which fails the test.
	 */
	private String rssUrl(String name) {
		Cursor source = ctx.getContentResolver().query(TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES,
				new String[] { "rss_url" }, "name = ?", new String[] { name }, null);
		source.moveToFirst();
		return source.getString(0);
	}

	@Test
	public void aFeedUrlIsStoredAndListed() throws Exception {
		VideosSourceItemsActivity sources = Robolectric.buildActivity(VideosSourceItemsActivity.class).setup().get();
		// The add-source menu item makes the list start the edit screen; that started intent is
		// what add builds the screen from.
		shadowOf(sources).clickMenuItem(R.id.add_source_button);

		// isFinishing being true shows the edit screen closed itself once the feed URL was
		// accepted.
		assertTrue(add(shadowOf(sources).getNextStartedActivity(),
				"https://www.app-vendor.example/tamtam/cameroon/feeds/lions_tv.xml").isFinishing());
		assertEquals("https://www.app-vendor.example/tamtam/cameroon/feeds/lions_tv.xml", rssUrl("Lions TV"));
		// The sources list is still alive. After another settle it holds two rows: the one source
		// present before the add plus Lions TV.
		VendorServer.settle();
		assertEquals(2, ((ListView) sources.findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void anRssFeedIsStoredUnderItsChannelTitle() throws Exception {
		add(new Intent(), "https://www.app-vendor.example/tamtam/cameroon/feeds/cameroon_daily.xml");
		assertEquals("https://www.app-vendor.example/tamtam/cameroon/feeds/cameroon_daily.xml", rssUrl("Cameroon Daily"));
	}

	@Test
	public void aChannelPageIsStoredUnderTheFeedItLinksAsWritten() throws Exception {
		// The page is replaced by one whose only alternate link uses upper-case tag, attribute and
		// type spelling, and whose title differs from the feed file name. The test expects the
		// source under the link's title, with the href stored letter for letter.
		server.replace("/tamtam/cameroon/channel.html", "<html><HEAD><LINK REL=\"alternate\" "
				+ "type=\"application/RSS+xml\" title=\"Douala Clips\" "
				+ "href=\"https://www.app-vendor.example/tamtam/cameroon/feeds/YaoundeMix.xml\"></HEAD></html>");

		add(new Intent(), "https://www.app-vendor.example/tamtam/cameroon/channel.html");
		assertEquals("https://www.app-vendor.example/tamtam/cameroon/feeds/YaoundeMix.xml", rssUrl("Douala Clips"));
	}

	@Test
	public void aUrlThatIsNoFeedStoresNothing() throws Exception {
		VideosSourceEditActivity activity = add(new Intent(),
				"https://www.app-vendor.example/tamtam/cameroon/pictures/goals.png");
		// A URL that is no feed gives this toast and leaves the screen open. The count of 1 is the
		// single source present before, so nothing was inserted.
		assertEquals("RSS address checked", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(1, ctx.getContentResolver().query(TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES,
				null, null, null, null).getCount());
	}
}
