package com.ixvino.android.tamtam.cameroon;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.ixvino.android.utils.ui.PictureDownloadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity representing a single Video detail screen. It is a 'shell'
 * activity hosting a {@link VideoDetailsFragment}.
 */
public class VideoViewActivity extends BaseDrawerMenuActivity  implements PictureDownloadListener  {

	/**
	 * Static field, so it is shared by all instances and can still point to a fragment from an
	 * earlier instance.
	 */
	private static VideoDetailsFragment detailsFrag;

	public VideoViewActivity() {
		super(R.layout.video_view);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Register the test device for ads
        List<String>list = new ArrayList<String>();
		// Test device ids are set globally before the ad request is built and loaded.
		list.add("TEST_DEVICE_ID_PLACEHOLDER");
		RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(list).build(); 
        MobileAds.setRequestConfiguration(requestConfiguration);
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        if (adView!=null) {
            adView.loadAd(adRequest);
        }

		// savedInstanceState is non-null when there is fragment state
		// saved from previous configurations of this activity
		// (e.g. when rotating the screen from portrait to landscape).
		// In this case, the fragment will automatically be re-added
		// to its container so we don't need to manually add it.
		if (savedInstanceState == null) {
			// Create the detail fragment, with the item's extras as its arguments, and add it to
			// the activity using a fragment transaction.
			VideoDetailsFragment fragment = new VideoDetailsFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.video_details_frame, fragment).commit();
		}
		// commit is asynchronous, so right after a fresh add this lookup can return null.
		detailsFrag = (VideoDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.video_details_frame);
	}

	@Override
	public void pictureDownloadComplete(View view) {
		// The fragment is looked up again on each callback so the call reaches the one currently
		// attached, and it is skipped if none is.
		detailsFrag = (VideoDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.video_details_frame);
		if (detailsFrag!=null) {
			detailsFrag.pictureDownloadComplete(view);
		}
	}
}
