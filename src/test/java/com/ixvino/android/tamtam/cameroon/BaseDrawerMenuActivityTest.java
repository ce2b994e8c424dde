/*
 * Opens the main screen past its first-start check and taps the fifth entry of the second drawer
 * list. That tap must start a plain-text share whose text is the recommend string followed by the
 * store page link, which is built from this package's name.
 */
package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.ixvino.android.AndroidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseDrawerMenuActivityTest {

	@Test
	public void recommendSharesTheTextAndTheStoreLink() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Setting the initialized preference skips the source picker that a first start opens.
		AndroidUtils.saveBooleanPreference(ctx, "com.ixvino.android.tamtam.cameroon/key.pref.initialized", true);
		// With automatic updates off, the screen does not fetch feeds when it starts.
		AndroidUtils.saveBooleanPreference(ctx, ctx.getString(R.string.pref_key_automatically_update), false);
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();

		shadowOf((ListView) activity.findViewById(R.id.drawer_list_slidermenu_2)).performItemClick(4);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// The expected text ends with a newline and one space, and must match exactly.
		assertEquals(ctx.getString(R.string.recommend_app_txt) + "\nhttps://play.google.com/store/apps/details?id="
				+ ctx.getPackageName() + "\n ", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
