/*
 * Checks the sources screen in two ways: pressing the update menu item while a VendorServer is
 * running, and opening the screen for one category and tapping its only row. Each test builds the
 * activity and waits with VendorServer.settle for its tasks and loaders. It then asserts on the
 * toast, the row count, the cached logo or the intent that was started.
 */
package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NewsSourcesActivityTest {

	@Test
	public void updateAddsTheServersNewSourceAndItsLogo() throws Exception {
		NewsSourcesActivity activity = Robolectric.buildActivity(NewsSourcesActivity.class).setup().get();
		// Closing the server stops it and clears the tamtam.server property, so settle runs inside
		// the try block to let the update's requests reach it first.
		try (VendorServer server = new VendorServer()) {
			shadowOf(activity).clickMenuItem(R.id.update_button);
			VendorServer.settle();
		}
		// A second wait after closing lets work queued by the update's results, such as reloading
		// the list, finish before the asserts run.
		VendorServer.settle();
		assertEquals("1 source(s) added 3 source(s) updated", ShadowToast.getTextOfLatestToast());
		// The toast reports one source added; with the three sources updated, the list holds 3 + 1
		// = 4 rows.
		assertEquals(4, ((ListView) activity.findViewById(android.R.id.list)).getCount());
		assertTrue(new File(activity.getCacheDir(), "lions_blog.png").isFile());
	}

	@Test
	public void aCategorysSourceOpensItsNews() throws Exception {
		// Category 4 is passed in the extra the screen reads. Its single source, id 3, is expected
		// to be forwarded to the news screen together with the source-mode flag.
		Intent intent = new Intent().putExtra("com.ixvino.android.tamtam/_currentCatId", 4L);
		NewsSourcesActivity activity = Robolectric.buildActivity(NewsSourcesActivity.class, intent).setup().get();
		VendorServer.settle();
		ListView list = activity.findViewById(android.R.id.list);
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);

		Intent news = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsItemsActivity.class.getName(), news.getComponent().getClassName());
		assertTrue(news.getBooleanExtra("com.ixvino.android.tamtam/key.mode.source", false));
		assertEquals(3, news.getLongExtra("com.ixvino.android.tamtam/_currentSourceId", 0));
	}
}
