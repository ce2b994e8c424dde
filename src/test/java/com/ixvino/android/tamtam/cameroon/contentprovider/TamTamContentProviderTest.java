/*
 * Checks the database as the content provider's first query creates it: the count of categories,
 * news sources and video sources and sample values in each. It also checks that deleting a video
 * source by name through its collection URI removes it.
 */
package com.ixvino.android.tamtam.cameroon.contentprovider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TamTamContentProviderTest {

	@Test
	public void firstQueryCreatesTheDatabaseFromTheAssetFiles() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

		Cursor cats = resolver.query(TamTamContentProvider.CONTENT_URI_CATS,
				new String[] { "name", "keywords" }, null, null, "_id");
		assertEquals(6, cats.getCount());
		// Position 3 in _id order is the fourth category; its keywords come back as one
		// comma-separated string.
		cats.moveToPosition(3);
		assertEquals("sports", cats.getString(0));
		assertEquals("football,lions,match", cats.getString(1));

		// Names are capitalized; a source whose active flag is 0 stays inactive.
		Cursor sources = resolver.query(TamTamContentProvider.CONTENT_URI_NEWS_SOURCES,
				new String[] { "name", "is_active", "cat_id", "language" }, null, null, "_id");
		assertEquals(3, sources.getCount());
		sources.moveToFirst();
		assertEquals("Cameroon Daily", sources.getString(0));
		assertEquals(1, sources.getInt(1));
		assertEquals(1, sources.getInt(2));
		// The last news source in _id order is the inactive one, with cat_id 4.
		sources.moveToLast();
		assertEquals("Douala Sports", sources.getString(0));
		assertEquals(0, sources.getInt(1));
		assertEquals(4, sources.getInt(2));

		Cursor videoSources = resolver.query(TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES,
				new String[] { "name", "is_active" }, null, null, null);
		assertEquals(1, videoSources.getCount());
		videoSources.moveToFirst();
		assertEquals("Cameroon Videos", videoSources.getString(0));
		assertEquals(1, videoSources.getInt(1));
	}

	@Test
	public void videoSourcesAreDeletedThroughTheirCollection() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// delete returns the number of rows removed, 1 here. The query then finding 0 rows shows
		// no other video source was present.
		assertEquals(1, resolver.delete(TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES, "name = ?",
				new String[] { "Cameroon Videos" }));
		assertEquals(0, resolver.query(TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES, null, null, null, null).getCount());
	}
}
