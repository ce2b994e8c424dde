/*
 * Plays a video in the video_play layout. It gives the base class the drawer's target activities
 * and store prefix, and supplies VideoPlayFragment as the player.
 */
package com.ixvino.android.tamtam.cameroon;

import com.ixvino.android.tamtamlib.BaseVideoPlayActivity;
import com.ixvino.android.tamtamlib.BaseVideoPlayFragment;

public class VideoPlayActivity extends BaseVideoPlayActivity {
	public VideoPlayActivity() {
		super(R.layout.video_play, 
				MainTabActivity.class,
				VideoItemsActivity.class,
				NewsSourcesActivity.class,
				ContactUsActivity.class,
				MainPreferencesActivity.class,
				 "https://play.google.com/store/apps/details?id=");
	}

	@Override
	protected BaseVideoPlayFragment newPlayFragment() {
		return new VideoPlayFragment();
	}

}
