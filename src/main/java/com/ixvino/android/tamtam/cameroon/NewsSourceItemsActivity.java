/*
 * The first-run source picker: the news sources screen, where leaving with back records that the
 * app is initialized and returns to MainTabActivity, which sends the user here until then.
 */
package com.ixvino.android.tamtam.cameroon;

import android.content.Intent;

import com.ixvino.android.AndroidUtils;

public class NewsSourceItemsActivity extends NewsSourcesActivity {

	@Override
	public void onBackPressed() {
		AndroidUtils.saveBooleanPreference(this, "com.ixvino.android.tamtam.cameroon/key.pref.initialized", true);
		startActivity(new Intent(this, MainTabActivity.class));
		finish();
	}
}
