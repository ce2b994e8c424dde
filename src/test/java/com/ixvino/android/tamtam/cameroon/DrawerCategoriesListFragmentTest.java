/*
 * Stores one feed, then sets the economy category's keywords to "budget, ", whose last keyword is
 * blank. It shows DrawerCategoriesListFragment in a plain FragmentActivity. The economy row's
 * counter must be visible and read 1, so the blank keyword does not make all three items count.
 */
package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerCategoriesListFragmentTest {

	@Test
	public void theCounterShowsTheUnreadItemsOfACategoryWhoseKeywordsEndBlank() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		try (VendorServer server = new VendorServer()) {
			VendorServer.fetchNews(ctx, "", "cameroon_daily.xml");
		}
		ContentValues keywords = new ContentValues();
		keywords.put("keywords", "budget, ");
		// The category row is picked by its name in the selection.
		ctx.getContentResolver().update(TamTamContentProvider.CONTENT_URI_CATS, keywords, "name = ?", new String[] { "economy" });

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DrawerCategoriesListFragment drawer = new DrawerCategoriesListFragment();
		// commitNow attaches the fragment at once, so its list exists before settle runs.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, drawer).commitNow();
		VendorServer.settle();
		ListView rows = drawer.getListView();
		// economy, the last category; of the three news items only the budget vote is about it
		View economy = rows.getAdapter().getView(5, null, rows);
		TextView counter = economy.findViewById(R.id.cat_counter);
		assertEquals(View.VISIBLE, counter.getVisibility());
		assertEquals("1", counter.getText().toString());
	}
}
