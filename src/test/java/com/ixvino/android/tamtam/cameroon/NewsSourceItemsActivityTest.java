/*
 * Checks the news source picker. The test builds the screen and waits with VendorServer.settle
 * until its background work is done. It then taps the active toggle of rows 1 and 2 and presses
 * back. Three effects are asserted together: the initialized preference is set, MainTabActivity is
 * the next screen started, and the sources table holds exactly two active rows.
 */
package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.ListView;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsSourceItemsActivityTest {

	@Test
	public void pickedSourcesAreActiveAndBackReturnsInitializedToTheMainScreen() throws Exception {
		NewsSourceItemsActivity picker = Robolectric.buildActivity(NewsSourceItemsActivity.class).setup().get();
		// The list adapter only has rows once the loaders have finished, so the rows are built
		// after this wait.
		VendorServer.settle();
		ListView list = picker.findViewById(android.R.id.list);
		// by name: Cameroon Daily and Journal de Yaounde on, Douala Sports off; swap the last two
		for (int position : new int[] { 1, 2 }) {
			// getView with a null convertView builds a fresh row for that position, so the toggle
			// can be clicked without laying out the ListView.
			list.getAdapter().getView(position, null, list).findViewById(R.id.source_label_is_active).performClick();
		}
		picker.onBackPressed();

		assertTrue(AndroidUtils.retrieveBooleanPreference(picker, "com.ixvino.android.tamtam.cameroon/key.pref.initialized"));
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
		// Sorting by name puts Douala Sports after Cameroon Daily, so with those two active the
		// cursor's last row is Douala Sports.
		Cursor active = picker.getContentResolver().query(TamTamContentProvider.CONTENT_URI_NEWS_SOURCES,
				new String[] { "name" }, "is_active = 1", null, "name");
		assertEquals(2, active.getCount());
		active.moveToLast();
		assertEquals("Douala Sports", active.getString(0));
	}
}
