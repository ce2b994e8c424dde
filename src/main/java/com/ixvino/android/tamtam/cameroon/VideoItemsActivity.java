/*
 * Activity that shows the list of videos. It builds on the drawer base with the videos_list
 * layout. onCreate sets the ad request configuration, loads a banner if the layout has one, and
 * puts a VideosListFragment built from the intent extras into videos_list_frame. Background-task
 * results and finished picture downloads are passed on to that fragment.
 */
package com.ixvino.android.tamtam.cameroon;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.ixvino.android.AndroidUtils;
import com.ixvino.android.utils.ui.PictureDownloadListener;
import com.ixvino.android.xml.AsyncTaskLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An activity hosting the list of Videos in a {@link VideosListFragment}.
 */
public class VideoItemsActivity extends BaseDrawerMenuActivity implements AsyncTaskLauncher, PictureDownloadListener {

	/**
	 * Static, so the value is shared by every instance of this class for as long as the process
	 * lives.
	 */
	protected static boolean updateIsOngoing = false;

	protected static final Map<String, Bitmap> picsMap = new HashMap<String, Bitmap>();

	protected static final int MARK_AS_UNVIEWED_ID = Menu.FIRST + 4;
	protected static final int MARK_AS_VIEWED_ID = Menu.FIRST + 5;
	protected static final boolean INVERT_SORTING = false;
	
	private static final int EDIT_ID = Menu.FIRST+1;
	private static final int DELETE_ID = Menu.FIRST+2;
	private static final int SHARE_ID = Menu.FIRST+3;

	private VideosListFragment listFragment;
	
	public VideoItemsActivity() {
		super(R.layout.videos_list);
	}
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
        // Register the test device for ads
        List<String>list = new ArrayList<String>();
		list.add("TEST_DEVICE_ID_PLACEHOLDER");
		RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(list).build(); 
        // The configuration is set before the ad request is built and loaded, so that request uses
        // the listed test device ids.
        MobileAds.setRequestConfiguration(requestConfiguration);
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        if (adView!=null) {
            adView.loadAd(adRequest);
        }

		// The fragment receives the intent extras as its arguments. On every onCreate a new
		// fragment replaces whatever the frame holds.
		listFragment = VideosListFragment.newInstance(getIntent().getExtras());
		AndroidUtils.replaceElementWithFragment(this, R.id.videos_list_frame, listFragment);
	}

	/**
	 * Results that arrive before onCreate has set the fragment are dropped.
	 */
	public void onPostExecute(Object result) {
		if (listFragment!=null) {
			listFragment.onPostExecute(result);
		}
	}
	@Override
	public void pictureDownloadComplete(View view) {
		if (listFragment instanceof PictureDownloadListener) {
			listFragment.pictureDownloadComplete(view);
		}
	}
}
