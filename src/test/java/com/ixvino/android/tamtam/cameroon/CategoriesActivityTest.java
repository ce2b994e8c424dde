/*
 * Stores one feed, then checks on the categories screen that the sixth row is the economy category
 * and has an icon. Both a tap on that row and the second entry of its long-press menu must open a
 * news list holding just the one matching item. countNews starts NewsItemsActivity with each
 * started intent and counts its rows.
 */
package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoriesActivityTest {

	@Test
	public void listsTheCategoriesAndOpensTheNewsOfOneByATapAndByItsMenu() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The server only has to live while fetchNews stores the feed.
		try (VendorServer server = new VendorServer()) {
			VendorServer.fetchNews(ctx, "", "cameroon_daily.xml");
		}
		CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
		ListView rows = categories.findViewById(android.R.id.list);
		// The rows are read only after settle has run.
		VendorServer.settle();
		View economy = rows.getChildAt(5);
		assertEquals("Economy", ((TextView) economy.findViewById(R.id.cat_label)).getText().toString());
		assertNotNull(((ImageView) economy.findViewById(R.id.icon)).getDrawable());

		// Of the three news items, only the budget vote is about the economy (keyword "budget").
		shadowOf(rows).performItemClick(5);
		assertEquals(1, countNews(shadowOf(categories).getNextStartedActivity()));
		economy.performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The menu entry is checked by its label before the click, so a reordered menu fails here
		// rather than on the count.
		assertEquals(ctx.getString(R.string.menu_view_items), menu.getListView().getAdapter().getItem(1).toString());
		shadowOf(menu).clickOnItem(1);
		assertEquals(1, countNews(shadowOf(categories).getNextStartedActivity()));
	}

	/**
	 * The intent is consumed from the activity's started queue, so each call checks the most
	 * recent navigation only.
	 */
	private static int countNews(Intent newsItems) throws Exception {
		NewsItemsActivity list = Robolectric.buildActivity(NewsItemsActivity.class, newsItems).setup().get();
		ListView rows = list.findViewById(android.R.id.list);
		VendorServer.settle();
		return rows.getCount();
	}
}
