package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.ixvino.android.tamtam.cameroon.db.SQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideosSourceItemsGridActivityTest {

	@Test
	public void aCellOpensTheVideosOfItsSource() throws Exception {
		try (VendorServer server = new VendorServer()) {
			new SQLiteHelper(RuntimeEnvironment.getApplication()).updateVideosSources();
		}
		VideosSourceItemsGridActivity activity = Robolectric.buildActivity(VideosSourceItemsGridActivity.class).setup().get();
		VendorServer.settle();
		// the grid is the root of the fragment, so it carries the id of the fragment tag
		GridView grid = activity.findViewById(R.id.videosSourcesGridFragment);
		assertEquals(2, grid.getCount());
		shadowOf(grid).performItemClick(1);

		Intent videos = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoItemsActivity.class.getName(), videos.getComponent().getClassName());
		assertEquals(2, videos.getLongExtra("com.ixvino.android.tamtam.cameroon/key.videos._currentSourceId", 0));
	}
}
