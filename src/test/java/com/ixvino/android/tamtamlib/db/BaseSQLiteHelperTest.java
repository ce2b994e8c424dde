/*
 * Checks that importing the video source list fills blank numeric columns with defaults. A
 * VendorServer replaces the sources text, SQLiteHelper.updateVideosSources reads it, and the row
 * is then read back through the content provider.
 */
package com.ixvino.android.tamtamlib.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.ixvino.android.tamtam.cameroon.VendorServer;
import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtam.cameroon.db.SQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseSQLiteHelperTest {

	@Test
	public void aVideoSourceWithBlankNumberColumnsIsAddedWithTheDefaults() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		try (VendorServer server = new VendorServer()) {
			// The line has semicolon-separated fields: name, country, two URLs and language, then
			// five empty fields ending in a space and a newline, so every numeric column is blank.
			server.replace("/tamtam/cameroon/videos_sources.txt", "Lions TV;Cameroon;https://www.app-vendor.example/tamtam/cameroon/;"
					+ "https://www.app-vendor.example/tamtam/cameroon/feeds/lions_tv.xml;French;;;;; \n");
			new SQLiteHelper(ctx).updateVideosSources();
		}
		// The server is already closed when this query runs, so the row it finds must have been
		// stored by updateVideosSources.
		Cursor source = ctx.getContentResolver().query(TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES,
				new String[] { "cat_id", "is_active", "is_blog" }, "name=?", new String[] { "Lions TV" }, null);
		assertEquals(1, source.getCount());
		source.moveToFirst();
		// The expected defaults are cat_id 0, is_active 1 and is_blog 0, in the order of the
		// projection.
		assertEquals(0, source.getInt(0));
		assertEquals(1, source.getInt(1));
		assertEquals(0, source.getInt(2));
	}
}
