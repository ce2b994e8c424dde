/*
 * Drives the videos tab screen against a VendorServer that stays up for the whole test. setUp
 * turns automatic updates off, builds VideosTabActivity and selects tab 0. fragment() looks up the
 * list of the current tab inside the tab host fragment's child manager. pullToRefresh,
 * contextMenu, title and viewed each act on that list.
 */
package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
public class VideosListFragmentTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private VendorServer server;
	private VideosTabActivity activity;

	@Before
	public void setUp() throws Exception {
		// With automatic updates off, videos are only fetched when a test pulls or presses update,
		// and the expected counts rely on this.
		AndroidUtils.saveBooleanPreference(ctx, ctx.getString(R.string.pref_key_videos_automatically_update), false);
		// Unlike the player tests, the server stays up because each test fetches during its body;
		// tearDown closes it.
		server = new VendorServer();
		activity = Robolectric.buildActivity(VideosTabActivity.class).setup().get();
		// the tab host keeps the last chosen tab in a static field
		activity.<TabHost>findViewById(android.R.id.tabhost).setCurrentTab(0);
		VendorServer.settle();
	}

	@After
	public void tearDown() {
		server.close();
	}

	private VideosListFragment fragment() {
		// The current tab's tag is also the tag of its list fragment in the host fragment's child
		// manager.
		String tag = activity.<TabHost>findViewById(android.R.id.tabhost).getCurrentTabTag();
		Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.videos_tab_host_fragment);
		return (VideosListFragment) host.getChildFragmentManager().findFragmentByTag(tag);
	}

	private ListView pullToRefresh() throws Exception {
		// onRefresh is called directly, standing for the pull gesture.
		fragment().onRefresh();
		VendorServer.settle();
		return fragment().getListView();
	}

	private static String title(ListView list, int position) {
		// getItemAtPosition gives the adapter's cursor moved to that row, so columns are read by
		// name.
		Cursor row = (Cursor) list.getItemAtPosition(position);
		return row.getString(row.getColumnIndexOrThrow("title"));
	}

	@Test
	public void theUpdateMenuItemUpdatesTheSourcesThenFetchesTheFeedsAgain() throws Exception {
		shadowOf(activity).clickMenuItem(R.id.videos_update_button);
		VendorServer.settle();
		assertEquals(3, fragment().getListView().getCount());
		// The first update adds all three feed videos, and the tab label then shows 3/3.
		assertEquals("3 new videos added\n", ShadowToast.getTextOfLatestToast());
		TextView tab = activity.findViewById(android.R.id.tabs).findViewById(android.R.id.title);
		assertEquals("Videos (3/3)", tab.getText().toString());

		// the second fetch also reads the source that the first one added
		shadowOf(activity).clickMenuItem(R.id.videos_update_button);
		VendorServer.settle();
		assertEquals("1 new videos added\n", ShadowToast.getTextOfLatestToast());
		// The added source's video comes first in the list.
		assertEquals("Goals of the week", title(fragment().getListView(), 0));
	}

	@Test
	public void pullToRefreshFillsTheListAndTheSelectionTabShowsStarredVideos() throws Exception {
		ListView list = pullToRefresh();
		assertEquals(3, list.getCount());
		assertEquals("Makossa night in Douala", title(list, 0));
		assertEquals("Market day in Bafoussam", title(list, 2));
		ContentValues starred = new ContentValues();
		starred.put("stared", 1);
		ctx.getContentResolver().update(TamTamContentProvider.CONTENT_URI_VIDEOS, starred, "title = ?",
				new String[] { "Interview of the national coach" });

		// Tab 1 is the selection list. It is expected to hold only the row starred through the
		// content provider above.
		activity.<TabHost>findViewById(android.R.id.tabhost).setCurrentTab(1);
		VendorServer.settle();
		assertEquals(1, fragment().getListView().getCount());
		assertEquals("Interview of the national coach", title(fragment().getListView(), 0));
		// both tab lists belong to the tab host fragment, not to the activity
		assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
	}

	private void contextMenu(ListView list, int position, String action) throws Exception {
		// Measuring and laying out at 480x800 creates the row views; without this getChildAt has
		// no child to long-click.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.getChildAt(position).performLongClick();
		// The long click opens an AlertDialog listing the actions. Only the item whose text
		// matches is clicked, so a missing action clicks nothing.
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < menu.getCount(); i++)
			if (action.equals(menu.getItemAtPosition(i).toString()))
				shadowOf(menu).performItemClick(i);
		VendorServer.settle();
	}

	private static int viewed(ListView list, int position) {
		Cursor row = (Cursor) list.getItemAtPosition(position);
		return row.getInt(row.getColumnIndexOrThrow("viewed"));
	}

	@Test
	public void theContextMenuMarksViewedAndNotViewedSharesAndDeletes() throws Exception {
		ListView list = pullToRefresh();

		// Row 1 is marked viewed, then unmarked, to check that both directions reach the cursor.
		contextMenu(list, 1, "Mark as viewed");
		assertEquals(1, viewed(list, 1));
		contextMenu(list, 1, "Mark as not viewed");
		assertEquals(0, viewed(list, 1));
		contextMenu(list, 0, "Share");
		// Sharing from the list uses the stored youtube.com/v link, unlike the player's youtu.be
		// link.
		assertEquals("Makossa night in Douala via @TamTamCameroun https://www.youtube.com/v/mkSsaNight01?version=3",
				shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		// Deleting row 0 leaves two rows, with the coach's interview first.
		contextMenu(list, 0, "Delete");
		assertEquals(2, list.getCount());
		assertEquals("Interview of the national coach", title(list, 0));
	}

	@Test
	public void aCategoryListsOnlyTheVideosOfItsSources() throws Exception {
		assertEquals(3, pullToRefresh().getCount());
		// the only video source belongs to "news" (id 1), none to "society" (id 2)
		VideoItemsActivity society = Robolectric.buildActivity(VideoItemsActivity.class, new Intent()
				.putExtra("/key.videos._currentCatId", 2L)).setup().get();
		VendorServer.settle();
		assertEquals(0, society.<ListView>findViewById(android.R.id.list).getCount());
	}

	@Test
	public void aRowOpensThePlayerOfItsVideosHost() throws Exception {
		ListView list = pullToRefresh();
		// The players are in row order: row 0 is the YouTube video, row 1 the DailyMotion one and
		// row 2 the market-day mp4.
		String[] players = { VideoPlayActivity.class.getName(), VideoPlayActivityDM.class.getName(),
				VideoViewActivity.class.getName() };
		for (int position = 0; position < 3; position++) {
			shadowOf(list).performItemClick(position);
			Intent player = shadowOf(activity).getNextStartedActivity();
			assertEquals(players[position], player.getComponent().getClassName());
			// Each player receives the row's own id, the same one the player tests open by.
			assertEquals(list.getItemIdAtPosition(position), player.getLongExtra("/key.current.videos.item.id", 0));
		}
	}
}
