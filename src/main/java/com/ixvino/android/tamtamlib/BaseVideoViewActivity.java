/*
 * Shows video details in video_details_frame: onCreate loads a banner ad when the layout has an ad
 * view and, on first creation, adds a new BaseVideoDetailsFragment with no arguments.
 * Picture-download callbacks are forwarded to whatever fragment the container holds, looked up by
 * id at each call.
 */
package com.ixvino.android.tamtamlib;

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

public class BaseVideoViewActivity extends SubPageBaseDrawerMenuActivity 
	implements PictureDownloadListener{

	/**
	 * Static, so it is shared by all instances and may point at a fragment from another instance
	 * until the next lookup.
	 */
	private static BaseVideoDetailsFragment detailsFrag;

	public BaseVideoViewActivity(int layoutResId, Class mainActivityClass, 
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
		RequestConfiguration configuration =
				new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);

		AdView adView = this.findViewById(R.id.adView);

		AdRequest request = new AdRequest.Builder().build();
		if(adView != null){
			adView.loadAd(request);
		}
		
		/*
		 * add the details fragment only on first creation; on re-creation it is restored
		 */
		if( savedInstanceState == null ){
			BaseVideoDetailsFragment detailsFrag = new BaseVideoDetailsFragment();

			//Add the fragment to its container using FragmentManager 
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.video_details_frame, detailsFrag);
			// commit only schedules the add, so right after first creation the lookup below may
			// still find nothing.
			ft.commit();			
		}
	
		// After re-creation it finds the restored fragment.
		detailsFrag =  (BaseVideoDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.video_details_frame);
		
		
	}
	
	
	@Override
	public void pictureDownloadComplete(View vi){
		
		// Find the Fragment
		detailsFrag = (BaseVideoDetailsFragment)
				getSupportFragmentManager().findFragmentById(R.id.video_details_frame);
		
		// A fresh lookup here sees the committed fragment even if the lookup in onCreate did not.
		if(detailsFrag != null){
			detailsFrag.pictureDownloadComplete(vi);
		}
	
	}	
	
}
