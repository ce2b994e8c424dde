/*
 * Stores two feeds before each test and starts NewsItemsActivity with the extras another screen
 * would send, then reads the shown rows through their cursor columns. Source mode must list only
 * the given source's items, and category mode the expected items of that category. The search bar
 * must filter titles once three characters are typed and restore the list when cleared.
 */
package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsItemsActivityTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void storeTwoFeeds() throws Exception {
		try (VendorServer server = new VendorServer()) {
			VendorServer.fetchNews(ctx, "", "cameroon_daily.xml", "journal_yaounde.xml");
		}
	}

	/**
	 * Rows are read only after settle has run for the new activity.
	 */
	private ListView start(Intent intent) throws Exception {
		NewsItemsActivity activity = Robolectric.buildActivity(NewsItemsActivity.class, intent).setup().get();
		VendorServer.settle();
		return activity.findViewById(android.R.id.list);
	}

	/**
	 * Each list item is a Cursor positioned on its row, so a column is read by name from it.
	 */
	private static String column(ListView list, int position, String name) {
		Cursor row = (Cursor) list.getItemAtPosition(position);
		return row.getString(row.getColumnIndexOrThrow(name));
	}

	@Test
	public void sourceModeListsOnlyThatSourcesNews() throws Exception {
		// the extras of a news row's source logo click, for Journal de Yaounde (id 2)
		ListView list = start(new Intent(ctx, NewsItemsActivity.class)
				.putExtra("com.ixvino.android.tamtam/key.mode.source", true)
				.putExtra("com.ixvino.android.tamtam/_currentSourceId", 2L)
				.putExtra("/key.mode.category", false)
				.putExtra("com.ixvino.android.tamtam/_currentCatId", 0));

		// The second source has two items, and both name that source in the source column.
		assertEquals(2, list.getCount());
		for (int i = 0; i < 2; i++) {
			assertEquals("Journal de Yaounde", column(list, i, "source"));
		}
	}

	@Test
	public void categoryModeListsTheCategorysSourcesAndTheItemsWithItsKeywords() throws Exception {
		// the extras of a tap on "society" (id 2) in the categories screen
		ListView list = start(new Intent(ctx, NewsItemsActivity.class)
				.putExtra("vnd.android.cursor.item/news_item", TamTamContentProvider.CONTENT_URI_NEWS)
				.putExtra("com.ixvino.android.tamtam/_currentCatId", 2L)
				.putExtra("/key.mode.category", true)
				.putExtra("com.ixvino.android.tamtam/_currentSourceId", 0)
				.putExtra("com.ixvino.android.tamtam/key.mode.source", false));

		assertEquals(3, list.getCount());
		assertEquals("Concert de musique au palais des sports", column(list, 0, "title"));
		assertEquals("School year calendar published", column(list, 1, "title"));
		assertEquals("Nouvelle campagne de vaccination", column(list, 2, "title"));
	}

	@Test
	public void searchFiltersTitlesFromThreeCharactersUntilClearedOrCancelled() throws Exception {
		ListView list = start(new Intent(ctx, NewsItemsActivity.class)
				.putExtra("com.ixvino.android.tamtam/key.mode.source", true)
				.putExtra("com.ixvino.android.tamtam/_currentSourceId", 1L));
		NewsItemsActivity activity = (NewsItemsActivity) list.getContext();
		shadowOf(activity).clickMenuItem(R.id.menu_search);
		View searchBar = activity.findViewById(R.id.search_container);
		assertEquals(View.VISIBLE, searchBar.getVisibility());
		EditText input = activity.findViewById(R.id.search_input);

		// Two characters do not filter yet, so all three items stay in the list.
		input.setText("Br");
		VendorServer.settle();
		assertEquals(3, list.getCount());
		input.setText("Bri");
		VendorServer.settle();
		assertEquals(1, list.getCount());
		assertEquals("New bridge opens over the Wouri river", column(list, 0, "title"));

		// Clearing the input brings back all three items, and cancelling hides the search bar.
		activity.findViewById(R.id.clear_button).performClick();
		VendorServer.settle();
		assertEquals(3, list.getCount());
		activity.findViewById(R.id.cancel_search_button).performClick();
		assertEquals(View.GONE, searchBar.getVisibility());
	}
}
