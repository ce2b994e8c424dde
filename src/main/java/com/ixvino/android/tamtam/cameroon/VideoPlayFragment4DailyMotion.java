package com.ixvino.android.tamtam.cameroon;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtam.cameroon.db.SQLiteHelper;
import com.ixvino.android.tamtamlib.BaseVideoPlayFragment4DailyMotion;

/**
 * Fragment that plays a single DailyMotion video
 */
public class VideoPlayFragment4DailyMotion extends BaseVideoPlayFragment4DailyMotion {
	public VideoPlayFragment4DailyMotion() {
		super(TamTamContentProvider.CONTENT_URI_VIDEOS);
		// the tweet ends with the app's account and tags its countries
		strProviderTwitterAccount = "TamTamCameroun";
		strTargetCountryPrim = "Cameroun";
		strTargetCountrySec = "Cameroon";
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// the base class reads the name of the source with it
		dbHelper = new SQLiteHelper(context);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.share_event_button:
			shareAsEvent();
			return true;
		case R.id.delete_button:
			// Delete current video
			ContentValues args = new ContentValues();
			
			// Mark as deleted in local DB
			args.put("deleted", 1);
			hostActivity.getContentResolver().update(videoUri, args, null,null);
			
			// Deleting prefers the next item, then the previous one with an id above 0, then
			// returns to the main screen.
			if (nextItemId >= 0) {
				openNextItem();
			} else if (previousItemId > 0) {
				openPreviousItem();
			} else {
				// Only outside compact layout does the screen close after the main activity
				// starts.
				if(!compactLayoutMode) {
					Uri uri = Uri.parse(TamTamContentProvider.CONTENT_URI_VIDEOS
							   		+ "/");
					Intent mainActivityIntent = new Intent(
							hostActivity, MainTabActivity.class);
					mainActivityIntent.putExtra(
							"vnd.android.cursor.item/video", uri);
					startActivity(mainActivityIntent);
					hostActivity.finish();
				}
			}
			return true;
		case R.id.video_view_go_home_button:
			// Go Home
			hostActivity.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
