package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideosSourcesActivityTest {

	@Test
	public void itShowsTheVideoSourcesAndOpensTheirVideos() {
		VideosSourcesActivity activity = Robolectric.buildActivity(VideosSourcesActivity.class).setup().get();
		TableLayout table = activity.findViewById(R.id.videosSourcesTableLayout);
		assertEquals(1, table.getChildCount());
		TableRow row = (TableRow) table.getChildAt(0);
		assertEquals(1, row.getChildCount());

		row.getChildAt(0).performClick();
		Intent videos = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoItemsActivity.class.getName(), videos.getComponent().getClassName());
		assertEquals(1, videos.getLongExtra("com.ixvino.android.tamtam.cameroon/key.videos._currentSourceId", 0));
	}
}
