/*
 * Hosts the video player fragment in video_play_frame: onCreate reads the videos and news URIs
 * from the intent extras, loads a banner ad when the layout has one, and on first creation adds
 * the fragment from newPlayFragment with the same extras as arguments. Activity results and
 * picture-download callbacks are forwarded to the fragment, which is kept in a static field and
 * found again by id before use.
 */
package com.ixvino.android.tamtamlib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.ixvino.android.tamtam.cameroon.SubPageBaseDrawerMenuActivity;
import com.ixvino.android.utils.ui.PictureDownloadListener;

import java.util.ArrayList;
import java.util.List;

public class BaseVideoPlayActivity extends SubPageBaseDrawerMenuActivity 
implements PictureDownloadListener{

	private static final int RECOVERY_DIALOG_REQUEST = 1;
	/**
	 * Static, so shared across instances; it is refreshed from the container in onCreate and
	 * pictureDownloadComplete.
	 */
	private static BaseVideoPlayFragment detailsFrag;
	private Uri videosBaseUri;
	private Uri newsItemsBaseUri;
	private long currentItemId = 0;

	public BaseVideoPlayActivity(int layoutResId, Class mainActivityClass, 
			Class videosActivityClass, Class sourcesActivityClass, 
			Class contactActivityClass, Class settingsActivityClass, 
			String storeUrlPrefix){

		super(layoutResId, mainActivityClass, videosActivityClass,
				sourcesActivityClass, contactActivityClass, settingsActivityClass, storeUrlPrefix);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		List<String> testDeviceIds = new ArrayList<>();
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		
		Bundle bundle = getIntent().getExtras();
		// Without extras both URIs stay null, and the fragment is created with a null videos URI.
		if(bundle != null){
			videosBaseUri = (Uri)bundle.get("com.ixvino.android.tamtam/key.videos.db.uri");
			newsItemsBaseUri = (Uri)bundle.get("com.ixvino.android.tamtam/key.news.db.uri");
			// It stays 0 when the key is absent.
			currentItemId = bundle.getLong("/key.current.videos.item.id");
		}

		RequestConfiguration configuration =
				new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);

		AdView adView = this.findViewById(R.id.adView);

		AdRequest request = new AdRequest.Builder().build();
		// The null check lets layouts without an ad view reuse this activity.
		if(adView != null){
			adView.loadAd(request);
		}

		/*
		 * add the play fragment only on first creation; on re-creation it is restored
		 */
		if( savedInstanceState == null ){
			// Runs after the extras are read, because newPlayFragment uses videosBaseUri.
			BaseVideoPlayFragment detailsFrag = newPlayFragment();

			detailsFrag.setArguments(bundle);

			//Add the fragment to its container using FragmentManager 
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.video_play_frame, detailsFrag);
			// commitNow makes the fragment findable by the lookup just below.
			ft.commitNow();			
		}

		detailsFrag =  (BaseVideoPlayFragment) getSupportFragmentManager().findFragmentById(R.id.video_play_frame);


	}

	/**
	 * The fragment that plays the video; an app returns its own subclass.
	 */
	protected BaseVideoPlayFragment newPlayFragment() {
		// Default player built around the videos URI read from the extras.
		return new BaseVideoPlayFragment(videosBaseUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (detailsFrag != null) {
			detailsFrag.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void pictureDownloadComplete(View view){

		// Find the Fragment
		detailsFrag = (BaseVideoPlayFragment)
				getSupportFragmentManager().findFragmentById(R.id.video_play_frame);

		if(detailsFrag != null){
			detailsFrag.pictureDownloadComplete(view);
		}
	}	



}
