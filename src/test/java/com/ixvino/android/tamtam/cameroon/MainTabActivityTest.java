/*
 * Checks both branches of the main screen's start. Without the initialized preference it starts
 * NewsSourceItemsActivity and finishes itself. With the preference it stays open, starts nothing
 * and shows the news list fragment.
 */
package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.ixvino.android.AndroidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	@Test
	public void firstStartOpensTheSourcePicker() {
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertEquals(NewsSourceItemsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void onceInitializedItShowsTheNewsTabs() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The initialized preference is what keeps the screen from opening the source picker, as
		// the first test shows.
		AndroidUtils.saveBooleanPreference(ctx, "com.ixvino.android.tamtam.cameroon/key.pref.initialized", true);
		// no feed update over the network
		AndroidUtils.saveBooleanPreference(ctx, ctx.getString(R.string.pref_key_automatically_update), false);
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		// the news tab shows its list
		assertNotNull(activity.getNewsListFragment());
	}
}
