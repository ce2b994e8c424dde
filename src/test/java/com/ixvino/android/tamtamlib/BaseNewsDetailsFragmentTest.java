/*
 * Drives the news list and news item screens over the three items of one fetched feed. Opening an
 * item marks it read, previous and next stop with a toast at either end, and starring or deleting
 * sets the matching flag. The browser and picture viewer receive the item's links and share them,
 * and summary pictures load into the text. Each test gets a fresh VendorServer and a fetch of
 * cameroon_daily.xml in @Before, and @After closes the server. The open helper builds the details
 * screen from an item id and its list index. shown idles the main looper before looking into the
 * fragment in news_view_frame, so each view read belongs to the item on screen at that moment.
 */
package com.ixvino.android.tamtamlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvino.android.tamtam.cameroon.NewsDetailsActivity;
import com.ixvino.android.tamtam.cameroon.NewsItemsActivity;
import com.ixvino.android.tamtam.cameroon.PictureViewActivity;
import com.ixvino.android.tamtam.cameroon.R;
import com.ixvino.android.tamtam.cameroon.VendorServer;
import com.ixvino.android.tamtam.cameroon.WebViewActivity;
import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.utils.URLDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of the news item screen, on the three items of a feed (newest first: ids 1, 2, 3).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseNewsDetailsFragmentTest {

	/**
	 * Title of item 2, which several tests expect after opening or moving between items.
	 */
	private static final String BRIDGE = "New bridge opens over the Wouri river";
	private final Context ctx = RuntimeEnvironment.getApplication();
	private VendorServer server;

	@Before
	public void fetchNews() throws Exception {
		server = new VendorServer();
		// Every test starts from the same three items stored in the provider by this fetch.
		VendorServer.fetchNews(ctx, "", "cameroon_daily.xml");
	}

	@After
	public void stopServer() {
		server.close();
	}

	@Test
	public void opensAnItemOfTheListAndMarksItRead() throws Exception {
		NewsItemsActivity list = Robolectric.buildActivity(NewsItemsActivity.class, listIntent(false)).setup().get();
		ListView rows = list.findViewById(android.R.id.list);
		VendorServer.settle();
		// Row 1 is item 2; the intent the list starts is handed to the details screen unchanged.
		shadowOf(rows).performItemClick(1);
		NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();

		assertEquals(BRIDGE, text(details, R.id.news_view_title));
		assertEquals("Cameroon Daily - Dec 16, 2026", text(details, R.id.news_view_sub_title));
		assertEquals("Traffic between Douala and Bonaberi is easier since this morning.",
				text(details, R.id.news_view_summary).trim());
		// Only item 2 has is_read = 1; flagged requires exactly one match.
		assertEquals(2, flagged("is_read"));
	}

	@Test
	public void walksTheListAndStopsAtEitherEnd() {
		// Starts on item 1 at index 0. Previous gives the first-item toast, two nexts reach item
		// 3, a third next gives the last-item toast, and previous comes back to item 2.
		NewsDetailsActivity details = open(1, 0);
		shown(details, R.id.news_previous).performClick();
		assertEquals(ctx.getString(R.string.err_item_is_first), ShadowToast.getTextOfLatestToast());
		shown(details, R.id.news_next).performClick();
		shown(details, R.id.news_next).performClick();
		assertEquals("School year calendar published", text(details, R.id.news_view_title));
		shown(details, R.id.news_next).performClick();
		assertEquals(ctx.getString(R.string.err_item_is_last), ShadowToast.getTextOfLatestToast());
		shown(details, R.id.news_previous).performClick();
		assertEquals(BRIDGE, text(details, R.id.news_view_title));
	}

	@Test
	public void opensTheArticleInTheBrowserAndSharesItsUrl() {
		// A link with capitals, which the browser must keep
		String url = "https://www.app-vendor.example/tamtam/cameroon/articles/Wouri-Bridge.html";
		ContentValues link = new ContentValues();
		link.put("url", url);
		// The url column of item 2 is updated through the item URI, the news collection URI with
		// /2 appended, before its screen opens.
		ctx.getContentResolver().update(Uri.parse(TamTamContentProvider.CONTENT_URI_NEWS + "/2"), link, null, null);
		NewsDetailsActivity details = open(2, 1);
		shown(details, R.id.btn_news_view_web).performClick();
		Intent browse = shadowOf(details).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), browse.getComponent().getClassName());

		WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, browse).setup().get();
		// An exact comparison shows the capitals reached the WebView unchanged.
		assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
		browser.findViewById(R.id.btn_web_view_share).performClick();
		// The started intent wraps the share intent under EXTRA_INTENT, and that intent's
		// EXTRA_TEXT must be the article URL.
		Intent share = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void showsThePictureFullScreenAndSharesIt() throws Exception {
		NewsDetailsActivity details = open(1, 0);
		ImageView picture = (ImageView) shown(details, R.id.news_view_picture);
		// settle comes between finding the picture view and clicking it, so the click happens once
		// the screen has settled.
		VendorServer.settle();
		picture.performClick();
		Intent view = shadowOf(details).getNextStartedActivity();
		assertEquals(PictureViewActivity.class.getName(), view.getComponent().getClassName());

		PictureViewActivity viewer = Robolectric.buildActivity(PictureViewActivity.class, view).setup().get();
		assertNotNull(((ImageView) viewer.findViewById(R.id.pic_view_image)).getDrawable());
		viewer.findViewById(R.id.btn_pic_view_share).performClick();
		Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// Only the authority of the shared stream URI is compared; it must be the app's own
		// provider authority.
		assertEquals("com.ixvino.android.tamtam.cameroon.provider", image.getAuthority());
	}

	@Test
	public void showsEachPictureOfTheSummaryInItsOwnPlace() throws Exception {
		ContentValues summary = new ContentValues();
		// Two img tags with server-relative paths. After settle, the summary must hold two
		// ImageSpans, and each URLDrawable must have a non-null inner drawable.
		summary.put("summary", "<p>The coach:</p><img src=\"/tamtam/cameroon/pictures/coach.png\"/>"
				+ "<p>The market:</p><img src=\"/tamtam/cameroon/pictures/market.png\"/>");
		ctx.getContentResolver().update(Uri.parse(TamTamContentProvider.CONTENT_URI_NEWS + "/2"), summary, null, null);
		NewsDetailsActivity details = open(2, 1);
		VendorServer.settle();
		Spanned text = (Spanned) ((TextView) shown(details, R.id.news_view_summary)).getText();
		ImageSpan[] pictures = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(2, pictures.length);
		for (ImageSpan picture : pictures)
			assertNotNull(((URLDrawable) picture.getDrawable()).drawable);
	}

	@Test
	public void listsItemsOfTheFirstDaysOfAMonthOrOfANamedZoneInTheirPlace() throws Exception {
		// The feed is replaced by two new items: one on the first day of a month with a named
		// zone, EST, and one on the last day of the month before in GMT. After a second fetch the
		// list has five rows, the three earlier items plus these two, which sit last at positions
		// 3 and 4.
		server.replace("/tamtam/cameroon/feeds/cameroon_daily.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<rss version=\"2.0\"><channel><title>Cameroon Daily</title>"
				+ "<link>https://www.app-vendor.example/tamtam/cameroon/</link>"
				+ "<item><title>Harvest festival in Bafia</title><link>https://www.app-vendor.example/tamtam/cameroon/articles/harvest.html</link>"
				+ "<description>Dancers</description><pubDate>Tue, 1 Dec 2026 10:00:00 EST</pubDate></item>"
				+ "<item><title>Rains end in the north</title><link>https://www.app-vendor.example/tamtam/cameroon/articles/rains.html</link>"
				+ "<description>Dry season</description><pubDate>Mon, 30 Nov 2026 10:00:00 GMT</pubDate></item>"
				+ "</channel></rss>");
		VendorServer.fetchNews(ctx, "", "cameroon_daily.xml");
		NewsItemsActivity list = Robolectric.buildActivity(NewsItemsActivity.class, listIntent(false)).setup().get();
		ListView rows = list.findViewById(android.R.id.list);
		VendorServer.settle();
		assertEquals(5, rows.getCount());
		assertEquals("Harvest festival in Bafia", rowTitle(rows, 3));
		assertEquals("Rains end in the north", rowTitle(rows, 4));
	}

	@Test
	public void starsTheItemAndFindsItInMySelection() throws Exception {
		// Item 2 is starred from its screen. The list opened in selection mode then has one row,
		// whose id is 2.
		shown(open(2, 1), R.id.news_star).performClick();
		assertEquals(ctx.getString(R.string.item_added_to_selection), ShadowToast.getTextOfLatestToast());

		NewsItemsActivity selection = Robolectric.buildActivity(NewsItemsActivity.class, listIntent(true)).setup().get();
		ListView rows = selection.findViewById(android.R.id.list);
		VendorServer.settle();
		assertEquals(1, rows.getCount());
		assertEquals(2, rows.getItemIdAtPosition(0));
	}

	@Test
	public void deletesTheItemAndShowsTheNextOne() {
		NewsDetailsActivity details = open(1, 0);
		// Deleting item 1 sets its deleted flag, and the screen moves on to item 2, whose title is
		// then shown.
		shadowOf(details).clickMenuItem(R.id.delete_button);
		assertEquals(1, flagged("deleted"));
		assertEquals(BRIDGE, text(details, R.id.news_view_title));
	}

	@Test
	public void handsOutTheFragmentItShowsFromTheStart() {
		// Only create is run, with no start or resume, and getDetailsFragment already returns a
		// fragment.
		Intent intent = new Intent(ctx, NewsDetailsActivity.class).putExtra("/key.current.news.item.id", 1L);
		NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, intent).create().get();
		assertNotNull(details.getDetailsFragment());
	}

	@Test
	public void goesHome() {
		NewsDetailsActivity details = open(1, 0);
		shadowOf(details).clickMenuItem(R.id.news_view_go_home_button);
		// The home menu item finishes the details screen.
		assertTrue(details.isFinishing());
	}

	/**
	 * The news list of the "news" tab, or of "my selection".
	 */
	private Intent listIntent(boolean stared) {
		return new Intent(ctx, NewsItemsActivity.class).putExtra("com.ixvino.android.tamtam/key.mode.stared", stared);
	}

	/**
	 * The item screen as a tap on row index of the news list opens it (the list's mode extras are
	 * all false there, so they are left out).
	 */
	private NewsDetailsActivity open(long id, int index) {
		// The index is the one a list tap would pass: 0 for item 1, 1 for item 2.
		Intent intent = new Intent(ctx, NewsDetailsActivity.class).putExtra("/key.current.news.item.id", id)
				.putExtra("/key.current.news.item.index", index);
		return Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
	}

	/**
	 * A view of the item shown now.
	 */
	private static View shown(NewsDetailsActivity details, int id) {
		// Idling runs pending main-thread work such as fragment transactions first, so the
		// fragment found is the one for the current item and not one from before a previous or
		// next step.
		shadowOf(Looper.getMainLooper()).idle();
		return details.getSupportFragmentManager().findFragmentById(R.id.news_view_frame).getView().findViewById(id);
	}

	private static String rowTitle(ListView rows, int position) {
		Cursor row = (Cursor) rows.getItemAtPosition(position);
		return row.getString(row.getColumnIndexOrThrow("title"));
	}

	private static String text(NewsDetailsActivity details, int id) {
		return ((TextView) shown(details, id)).getText().toString();
	}

	/**
	 * The id of the one item whose flag column is set.
	 */
	private long flagged(String column) {
		// The column is qualified as news.<column> in the selection. The count assertion makes the
		// helper fail unless exactly one item has the flag set to 1.
		Cursor items = ctx.getContentResolver().query(TamTamContentProvider.CONTENT_URI_NEWS,
				new String[] { "_id" }, "news." + column + " = 1", null, null);
		assertEquals(1, items.getCount());
		items.moveToFirst();
		return items.getLong(0);
	}
}
