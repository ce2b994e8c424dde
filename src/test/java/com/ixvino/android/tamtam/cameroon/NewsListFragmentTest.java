/*
 * Runs the main screen against a local VendorServer with the app marked initialized, so it opens
 * straight on the news tabs. The tests cover fetching on start, from the drawer, from the update
 * menu and by pull to refresh, along with the tab title, the toast and the notification. They also
 * cover search, the row context menu, category keywords with blank ends, the bulk read and delete
 * menu items, and the purge of old items. Every test starts through start(), which fixes whether
 * the screen updates on its own, and reads the list only after settle.
 */
package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * A new server for each test, closed in tearDown, so a feed replaced in one test does not
	 * carry into the next.
	 */
	private VendorServer server;

	@Before
	public void setUp() throws Exception {
		AndroidUtils.saveBooleanPreference(ctx, "com.ixvino.android.tamtam.cameroon/key.pref.initialized", true);
		server = new VendorServer();
	}

	@After
	public void tearDown() {
		server.close();
	}

	private MainTabActivity start(boolean automaticUpdate) throws Exception {
		// The automatic update preference is saved before the activity is built, since start(true)
		// and start(false) lead to five items and to none.
		AndroidUtils.saveBooleanPreference(ctx, ctx.getString(R.string.pref_key_automatically_update), automaticUpdate);
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		VendorServer.settle();
		return activity;
	}

	private static ListView list(MainTabActivity activity) {
		return activity.getNewsListFragment().getListView();
	}

	private static String title(ListView list, int position) {
		Cursor row = (Cursor) list.getItemAtPosition(position);
		return row.getString(row.getColumnIndexOrThrow("title"));
	}

	@Test
	public void startFetchesTheActiveSourcesAndListsTheirNewsNewestFirst() throws Exception {
		MainTabActivity activity = start(true);

		ListView list = list(activity);
		// The two feeds give five items; the concert item is listed first and the vaccination item
		// last.
		assertEquals(5, list.getCount());
		assertEquals("Concert de musique au palais des sports", title(list, 0));
		assertEquals("Nouvelle campagne de vaccination", title(list, 4));
		TextView tab = activity.findViewById(android.R.id.tabs).findViewById(android.R.id.title);
		// The tab title carries two counts, five of five here.
		assertEquals("News (5/5)", tab.getText().toString());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("5 new entries added"));
		NotificationManager notifications = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with id 2 reports the added and updated counts on two lines.
		assertEquals("5 new entries added\n0 entries updated",
				shadowOf(shadowOf(notifications).getNotification(2)).getContentText().toString());
	}

	@Test
	public void theDrawersUpdateEntryFetchesTheFeeds() throws Exception {
		MainTabActivity activity = start(false);
		// With automatic updates off, the list stays empty until a fetch is asked for.
		assertEquals(0, list(activity).getCount());

		// The first entry of the second drawer list is the update entry.
		shadowOf((ListView) activity.findViewById(R.id.drawer_list_slidermenu_2)).performItemClick(0);
		VendorServer.settle();
		assertEquals(5, list(activity).getCount());
	}

	@Test
	public void theUpdateMenuItemAlsoUpdatesTheSourceList() throws Exception {
		MainTabActivity activity = start(false);

		shadowOf(activity).clickMenuItem(R.id.update_button);
		VendorServer.settle();
		assertEquals(5, list(activity).getCount());
		// After the update the table holds four sources, matching the toast: one added and three
		// updated.
		assertEquals(4, ctx.getContentResolver().query(TamTamContentProvider.CONTENT_URI_NEWS_SOURCES,
				null, null, null, null).getCount());
		assertTrue(ShadowToast.showedToast("1 source(s) added 3 source(s) updated"));

		// a second update with the same source list counts from zero again and keeps a source
		// that the user turned off
		ContentValues off = new ContentValues();
		// The source is turned off by setting is_active to 0 directly through the provider.
		off.put("is_active", 0);
		ctx.getContentResolver().update(TamTamContentProvider.CONTENT_URI_NEWS_SOURCES, off, "name = ?",
				new String[] { "Cameroon Daily" });
		shadowOf(activity).clickMenuItem(R.id.update_button);
		VendorServer.settle();
		// The second toast counts only this update, with none added and all four updated, rather
		// than adding to the first counts.
		assertTrue(ShadowToast.showedToast("0 source(s) added 4 source(s) updated"));
		// The update leaves is_active at 0 for the source that was turned off.
		assertEquals(1, ctx.getContentResolver().query(TamTamContentProvider.CONTENT_URI_NEWS_SOURCES,
				null, "name = ? AND is_active = 0", new String[] { "Cameroon Daily" }, null).getCount());
	}

	@Test
	public void typingThreeCharactersOnTheMainScreenNarrowsTheVisibleTab() throws Exception {
		MainTabActivity activity = start(true);
		shadowOf(activity).clickMenuItem(R.id.menu_search);
		EditText input = activity.findViewById(R.id.search_input);

		// Two characters leave all five items; the third character narrows the list to the one
		// title containing "Bud".
		input.setText("Bu");
		VendorServer.settle();
		assertEquals(5, list(activity).getCount());
		input.setText("Bud");
		VendorServer.settle();
		assertEquals(1, list(activity).getCount());
		assertEquals("Budget vote in the National Assembly", title(list(activity), 0));
	}

	@Test
	public void pullToRefreshGoesOnAfterAFeedThatFails() throws Exception {
		MainTabActivity activity = start(false);
		// The path of the first feed is replaced with null, so that feed fails while the other
		// feed still answers.
		server.replace("/tamtam/cameroon/feeds/cameroon_daily.xml", null);

		activity.getNewsListFragment().onRefresh();
		VendorServer.settle();
		// Only the other feed's two items arrive, so the refresh went on past the failure.
		assertEquals(2, list(activity).getCount());
		assertEquals("Concert de musique au palais des sports", title(list(activity), 0));
	}

	private static void contextMenu(ListView list, String title, String action) throws Exception {
		for (int i = 0; i < list.getCount(); i++)
			if (title.equals(title(list, i))) {
				// setSelection scrolls the row into view and settle lets the list lay it out, so
				// the child at i minus the first visible position is the row to long-press.
				list.setSelection(i);
				VendorServer.settle();
				list.getChildAt(i - list.getFirstVisiblePosition()).performLongClick();
			}
		// The long-press opens an AlertDialog whose entries are matched by label; the matching one
		// is clicked, and settle lets the change reach the list.
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < menu.getCount(); i++)
			if (action.equals(menu.getItemAtPosition(i).toString()))
				shadowOf(menu).performItemClick(i);
		VendorServer.settle();
	}

	@Test
	public void theContextMenuMarksReadStarsAndDeletesAnItem() throws Exception {
		MainTabActivity activity = start(true);
		ListView list = list(activity);

		contextMenu(list, "Concert de musique au palais des sports", "Mark as read");
		contextMenu(list, "Budget vote in the National Assembly", "Add to my selection");
		contextMenu(list, "New bridge opens over the Wouri river", "Delete");
		// The deleted item leaves four rows, and the query below finds the read item in the table.
		assertEquals(4, list.getCount());
		Cursor read = ctx.getContentResolver().query(TamTamContentProvider.CONTENT_URI_NEWS,
				new String[] { "title" }, "is_read = 1", null, null);
		read.moveToFirst();
		assertEquals("Concert de musique au palais des sports", read.getString(0));

		// Tab 1 lists only the items added to the selection, here the budget vote.
		activity.<android.widget.TabHost>findViewById(android.R.id.tabhost).setCurrentTab(1);
		VendorServer.settle();
		assertEquals(1, list(activity).getCount());
		assertEquals("Budget vote in the National Assembly", title(list(activity), 0));
	}

	@Test
	public void aCategoryWhoseFirstAndLastKeywordsAreBlankListsItsItems() throws Exception {
		start(true);
		ContentValues keywords = new ContentValues();
		// Both the first and the last keyword are blank; the society list must still hold three
		// items, with the school item second.
		keywords.put("keywords", " ,school,health, ");
		ctx.getContentResolver().update(TamTamContentProvider.CONTENT_URI_CATS, keywords, "_id = 2", null);

		// a tap on "society" (id 2) in the categories screen
		NewsItemsActivity society = Robolectric.buildActivity(NewsItemsActivity.class, new Intent(ctx, NewsItemsActivity.class)
				.putExtra("com.ixvino.android.tamtam/_currentCatId", 2L)
				.putExtra("/key.mode.category", true)).setup().get();
		VendorServer.settle();
		ListView list = society.findViewById(android.R.id.list);
		assertEquals(3, list.getCount());
		assertEquals("School year calendar published", title(list, 1));
	}

	@Test
	public void markAllAsReadThenDeleteAllRead() throws Exception {
		MainTabActivity activity = start(true);

		shadowOf(activity).clickMenuItem(R.id.mark_all_as_read);
		// Marking all as read touches all five items, and deleting the read ones then removes the
		// same five.
		assertEquals("5 articles updated", ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(R.id.delete_all_read);
		assertEquals("5 items deleted", ShadowToast.getTextOfLatestToast());
		VendorServer.settle();
		assertEquals(0, list(activity).getCount());
	}

	@Test
	public void itemsOlderThanTheChosenAgeArePurgedWhenThePreferenceIsOn() throws Exception {
		AndroidUtils.saveBooleanPreference(ctx, ctx.getString(R.string.pref_key_delete_old_items), true);
		// The age in days is stored as a string, "7".
		android.preference.PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putString(ctx.getString(R.string.pref_key_old_items_days), "7").commit();
		// The item from 2000 is older than seven days and the one from 2100 is not, whatever the
		// current date.
		for (String modified : new String[] { "2000-01-01 10:00:00", "2100-01-01 10:00:00" }) {
			ContentValues values = new ContentValues();
			values.put("title", modified);
			values.put("source_id", 1);
			values.put("summary", "");
			values.put("modified_dt", modified);
			values.put("published_dt", modified);
			ctx.getContentResolver().insert(TamTamContentProvider.CONTENT_URI_NEWS, values);
		}

		// With automatic updates off no feed is fetched, so only the two inserted items are in the
		// table when the screen starts.
		start(false);
		Cursor deleted = ctx.getContentResolver().query(TamTamContentProvider.CONTENT_URI_NEWS,
				new String[] { "title" }, "news.deleted = 1", null, null);
		// Purged items stay in the table with deleted set to 1, and only the item from 2000 has
		// it.
		assertEquals(1, deleted.getCount());
		deleted.moveToFirst();
		assertEquals("2000-01-01 10:00:00", deleted.getString(0));
	}
}
