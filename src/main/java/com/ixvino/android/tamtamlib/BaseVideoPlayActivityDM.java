/*
 * Hosts the player fragment in video_play_frame_dm and follows the same steps as the other play
 * activity: onCreate reads a videos URI and a news URI from the intent extras, loads a banner ad
 * when present, and on first creation adds the fragment from newPlayFragment with the extras as
 * its arguments. Activity results and picture-download callbacks are passed on to the fragment,
 * which sits in a static field found again by id.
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

public class BaseVideoPlayActivityDM extends SubPageBaseDrawerMenuActivity 
	implements PictureDownloadListener{
	private static final int RECOVERY_DIALOG_REQUEST = 1;
	/**
	 * Shared across instances because it is static; reassigned from the container after each
	 * lookup.
	 */
	private static BaseVideoPlayFragment4DailyMotion detailsFrag;
	private Uri videosUri;
	private Uri newsUri;
	private long currentItemId = 0;
	
	public BaseVideoPlayActivityDM(int layoutResId, Class mainActivityClass, 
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
		
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// The extras keys are MIME-type-like strings, unlike the keys the other play activity
			// reads.
			videosUri = (Uri)extras.get("vnd.android.cursor.item/video");
			newsUri = (Uri)extras.get("vnd.android.cursor.item/news_item");
			// It stays 0 when the key is absent.
			currentItemId = extras.getLong("/key.current.videos.item.id");
		}

		RequestConfiguration configuration =
				new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);

		AdView adView = this.findViewById(R.id.adView);

		AdRequest request = new AdRequest.Builder().build();
		// Skipped when the layout has no ad view.
		if(adView != null){
			adView.loadAd(request);
		}
		
		/*
		 * add the play fragment only on first creation; on re-creation it is restored
		 */
		if( savedInstanceState == null ){
			// Created after videosUri is read, since newPlayFragment passes it to the fragment.
			BaseVideoPlayFragment4DailyMotion detailsFrag = newPlayFragment();
			
			detailsFrag.setArguments(extras);
		
			//Add the fragment to its container using FragmentManager 
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.video_play_frame_dm, detailsFrag);
			// The commit is synchronous, so the lookup below returns the new fragment on first
			// creation and the restored one otherwise.
			ft.commitNow();			
		}
	
		detailsFrag =  
			(BaseVideoPlayFragment4DailyMotion) getSupportFragmentManager().findFragmentById(R.id.video_play_frame_dm);
		
		
	}
	
	/**
	 * The fragment that plays the video; an app returns its own subclass.
	 */
	protected BaseVideoPlayFragment4DailyMotion newPlayFragment() {
		return new BaseVideoPlayFragment4DailyMotion(videosUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (detailsFrag != null) {
			detailsFrag.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	@Override
	public void pictureDownloadComplete(View vi){
		
		// Find the Fragment
		detailsFrag = 
			(BaseVideoPlayFragment4DailyMotion) getSupportFragmentManager().findFragmentById(R.id.video_play_frame_dm);
		
		// Null when the container is empty, in which case the callback is dropped.
		if(detailsFrag != null){
			detailsFrag.pictureDownloadComplete(vi);
		}
	
	}	
	
}
