package com.ixvino.android.tamtam.cameroon;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtam.cameroon.db.SQLiteHelper;
import com.ixvino.android.tamtamlib.BaseVideoDetailsFragment;
import com.ixvino.android.utils.ui.PictureDownloadListener;

/**
 * Fragment showing the details of a single video.
 */
public class VideoDetailsFragment extends BaseVideoDetailsFragment implements PictureDownloadListener {

	public VideoDetailsFragment() {
		super();
		// Keys are initialised with this app's package name before the base fragment uses them.
		initKeys("com.ixvino.android.tamtam.cameroon");
		videoPlayActivityClass = VideoPlayActivity.class;
		pictureViewActivityClass = PictureViewActivity.class;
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.videomenu, menu);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.delete_button:
			// Delete current video
			ContentValues args = new ContentValues();
			
			// Mark as deleted in local DB
			args.put("deleted", 1);
			hostActivity.getContentResolver().update(videoUri, args, null,null);
			
			// After deleting, move to the next item if one exists, else the previous one. Note
			// next accepts id 0 but previous needs an id above 0.
			if (nextItemId >= 0) {
				openNextItem();
			} else if (previousItemId > 0) {
				openPreviousItem();
			} else {
				// In compact layout mode with no neighbour, nothing is opened and the host
				// activity stays on screen.
				if(!compactLayoutMode) {
					Uri uri = Uri.parse(TamTamContentProvider.CONTENT_URI_VIDEOS
							   		+ "/");
					Intent mainActivityIntent = new Intent(
							hostActivity, MainTabActivity.class);
					// The main screen gets the videos content URI with a trailing slash under the
					// video item type key.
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
