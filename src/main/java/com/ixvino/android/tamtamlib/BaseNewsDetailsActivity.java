/*
 * Base activity for a news item's detail screen: subclasses supply the concrete details fragment,
 * and this class hands it the intent extras plus navigation classes, country settings, the news
 * items URI and the database helper before adding it to news_view_frame. The fragment is held in a
 * static field that is refreshed by a lookup in the container after onCreate and again on each
 * picture download, which is then forwarded to it. An optional banner ad loads on request.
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
import com.ixvino.android.tamtamlib.db.BaseSQLiteHelper;
import com.ixvino.android.utils.ui.PictureDownloadListener;
import com.ixvino.android.xml.AsyncTaskLauncher;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNewsDetailsActivity extends SubPageBaseDrawerMenuActivity 
implements PictureDownloadListener, AsyncTaskLauncher {


	private Class webViewActivityClass = null;
	private Class pictureViewActivityClass = null;
	private Uri newsItemsBaseUri = null;
	/**
	 * Static, so it is shared by every instance of this activity; callers look the fragment up
	 * again before relying on it.
	 */
	private static BaseNewsDetailsFragment detailsFrag;
	private String authority = "";
	protected String targetCountryPrim;
	protected String targetCountrySec;
	protected String providerTwitterAccount;
	/**
	 * Null unless a subclass assigns it before onCreate, since it is passed to the fragment there.
	 */
	protected BaseSQLiteHelper dbHelper = null;

	public BaseNewsDetailsActivity(int layoutResId, Class mainActivityClass, 
			Class videosActivityClass, Class sourcesActivityClass, 
			Class contactActivityClass, Class settingsActivityClass, 
			Class webViewActivityClass, Class pictureViewActivityClass, 
			String providerTwitterAccount, String targetCountryPrimary, 
			String targetCountrySecondary,
			Uri newsItemsBaseUri,
			String storeUrlPrefix){

		super(layoutResId, mainActivityClass, videosActivityClass,
				sourcesActivityClass, contactActivityClass, settingsActivityClass, storeUrlPrefix);

		this.webViewActivityClass = webViewActivityClass;
		this.pictureViewActivityClass = pictureViewActivityClass;
		this.targetCountryPrim = targetCountryPrimary;
		this.targetCountrySec = targetCountrySecondary;
		this.newsItemsBaseUri = newsItemsBaseUri;
		this.providerTwitterAccount = providerTwitterAccount;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * add the details fragment only on first creation; on re-creation it is restored
		 */
		if( savedInstanceState == null ){
			// This local shadows the static field. The field is assigned below by lookup instead,
			// which finds the fragment because the commit runs at once.
			BaseNewsDetailsFragment detailsFrag = newDetailsFragment();
			// The fragment gets the launching intent's extras as its arguments and, through
			// setParams, the values stored by the constructor.
			Intent intent = getIntent();
			detailsFrag.setArguments(intent.getExtras());

			// pass parameters to the Fragment
			detailsFrag.setParams(
					webViewActivityClass, 
					pictureViewActivityClass, 
					mainTabActivityClass, 
					providerTwitterAccount,
					targetCountryPrim,
					targetCountrySec,
					newsItemsBaseUri, dbHelper);

			//Add the fragment to its container using FragmentManager 
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.news_view_frame, detailsFrag);
			// commitNow adds the fragment synchronously, so the lookup below finds it on first
			// creation.
			ft.commitNow();			
		}

		// On re-creation this lookup returns the fragment the system restored.
		detailsFrag =  (BaseNewsDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.news_view_frame);

	}

	/**
	 * The details fragment that the app shows in news_view_frame.
	 */
	protected abstract BaseNewsDetailsFragment newDetailsFragment();

	/**
	 * Ads load only when the flag is true.
	 */
	public void loadAdView(boolean isFreeAppWithAds) {
		if( isFreeAppWithAds ){
			List<String> testDeviceIds = new ArrayList<>();
			// Registers one test device ID globally before the request is built.
			testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
			RequestConfiguration configuration =
					new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
			MobileAds.setRequestConfiguration(configuration);
			AdView adView = findViewById(R.id.adView);

			AdRequest request = new AdRequest.Builder().build();
			adView.loadAd(request);
		}
	}

	@Override
	public void pictureDownloadComplete(View view){

		// Find the Fragment
		detailsFrag = (BaseNewsDetailsFragment)
				getSupportFragmentManager().findFragmentById(R.id.news_view_frame);

		// The fragment is looked up again rather than taken from the static field, and nothing
		// happens when the container is empty.
		if(detailsFrag != null){
			detailsFrag.pictureDownloadComplete(view);
		}

	}	

	/**
	 * Returns the last fragment found by onCreate or pictureDownloadComplete, or null before
	 * either has run.
	 */
	public BaseNewsDetailsFragment getDetailsFragment(){
		return detailsFrag;
	}

}
