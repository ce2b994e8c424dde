/*
 * Plays a video in the video_play_dm layout. It passes the same drawer targets and store prefix as
 * VideoPlayActivity, but uses VideoPlayFragment4DailyMotion as the player.
 */
package com.ixvino.android.tamtam.cameroon;

import com.ixvino.android.tamtamlib.BaseVideoPlayActivityDM;
import com.ixvino.android.tamtamlib.BaseVideoPlayFragment4DailyMotion;

public class VideoPlayActivityDM extends BaseVideoPlayActivityDM {
	public VideoPlayActivityDM() {
		super(R.layout.video_play_dm, 
				MainTabActivity.class,
				VideoItemsActivity.class,
				NewsSourcesActivity.class,
				ContactUsActivity.class,
				MainPreferencesActivity.class,
			 	"https://play.google.com/store/apps/details?id=");
	}

	@Override
	protected BaseVideoPlayFragment4DailyMotion newPlayFragment() {
		return new VideoPlayFragment4DailyMotion();
	}

}
