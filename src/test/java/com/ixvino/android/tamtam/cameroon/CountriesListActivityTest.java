/*
 * Inserts two countries through the content provider, only one of them active, and checks the
 * countries screen. Both must be listed, with Cameroon, inserted second, in the first row and only
 * its box checked.
 */
package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountriesListActivityTest {

	@Test
	public void itListsTheCountriesOfTheTableAndChecksTheActiveOne() throws Exception {
		for (String name : new String[] { "Gabon", "Cameroon" }) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			// The active flag is stored as 1 or 0.
			values.put("is_active", name.equals("Cameroon") ? 1 : 0);
			RuntimeEnvironment.getApplication().getContentResolver().insert(TamTamContentProvider.CONTENT_URI_COUNTRIES, values);
		}
		CountriesListActivity activity = Robolectric.buildActivity(CountriesListActivity.class).setup().get();
		VendorServer.settle();
		ListView list = activity.findViewById(android.R.id.list);
		assertEquals(2, list.getCount());
		// getView with a null convertView builds a new row from the adapter, so each row is
		// checked without depending on which children the ListView has laid out.
		assertEquals("Cameroon", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.source_label)).getText().toString());
		assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.source_label_is_active)).isChecked());
		assertFalse(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.source_label_is_active)).isChecked());
	}
}
