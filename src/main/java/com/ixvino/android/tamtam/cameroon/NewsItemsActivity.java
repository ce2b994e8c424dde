/*
 * Shows a searchable, ad-backed list of news items by placing a NewsListFragment, built from the
 * launching intent's extras, into the news list frame. A text watcher drives the fragment's
 * search, and the clear and cancel buttons empty the field, which fires the watcher again. Task
 * completions, picture downloads and bitmap results are all forwarded to that one fragment, held
 * in listFragment from onCreate on.
 */
package com.ixvino.android.tamtam.cameroon;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.ixvino.android.AndroidUtils;
import com.ixvino.android.utils.ui.BitmapCreationListener;
import com.ixvino.android.utils.ui.PictureDownloadListener;
import com.ixvino.android.xml.AsyncTaskLauncher;

import java.util.ArrayList;
import java.util.List;

public class NewsItemsActivity extends BaseDrawerMenuActivity implements
		AsyncTaskLauncher, PictureDownloadListener, BitmapCreationListener {

	private static ImageButton mClearButton, mSearchCancelButton;
	private TextView mSearchText;
	private LinearLayout mSearchContainer;
	private NewsListFragment listFragment;

	public NewsItemsActivity() {
		super(R.layout.news_list);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// One device ID is registered as a test device before any ad request, and the
		// configuration is set before loadAd so the request below already uses it.
		List<String> testDevicesIds = new ArrayList<String>();
		testDevicesIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		RequestConfiguration mRequestConfiguration = new RequestConfiguration.Builder()
				.setTestDeviceIds(testDevicesIds).build();
		MobileAds.setRequestConfiguration(mRequestConfiguration);
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		mSearchText = (EditText) findViewById(R.id.search_input);
		mSearchText.addTextChangedListener(searchTextWatcher);
		mClearButton = findViewById(R.id.clear_button);
		mSearchCancelButton = findViewById(R.id.cancel_search_button);
		mSearchContainer = findViewById(R.id.search_container);

		mClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsItemsActivity.this.setResult(RESULT_OK);
				mSearchText.setText("");
			}
		});

		mSearchCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsItemsActivity.this.setResult(RESULT_OK);
				mSearchText.setText("");
				mSearchContainer.setVisibility(View.GONE);
			}
		});

		// The watcher is registered before this assignment, which is why it checks listFragment
		// for null.
		listFragment = NewsListFragment.newInstance(getIntent().getExtras());
		AndroidUtils.replaceElementWithFragment(this, R.id.news_list_frame,
				listFragment);
	}

	/**
	 * Filters the list as the user types, starting only at three characters. previousStr stays
	 * empty until the first search, so typing "a" then "ab" does nothing and "abc" searches. After
	 * that every change searches, even "ab"; clearing to empty searches the empty string and
	 * resets previousStr, so the three-character threshold applies again.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {
		String previousStr = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String newStr = s.toString();
			if (newStr.length() < 3 && previousStr.equals("")) {
				return;
			}
			previousStr = newStr;
			if (listFragment != null) {
				listFragment.setSearchInput(newStr);
				listFragment.refreshData();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * This and bitmapCreationComplete call listFragment without a null check, so they expect
	 * onCreate to have set it.
	 */
	@Override
	public void onPostExecute(Object task) {
		listFragment.onPostExecute();
	}

	public NewsListFragment getNewsListFragment() {
		return listFragment;
	}

	@Override
	public void pictureDownloadComplete(View callerView) {
		// The instanceof test is false for null, so a download finishing before the fragment
		// exists is ignored.
		if (listFragment instanceof PictureDownloadListener) {
			listFragment.pictureDownloadComplete(callerView);
		}
	}

	@Override
	public void bitmapCreationComplete(String imageFilePath, Bitmap resultBitmap, View callerView) {
		listFragment.bitmapCreationComplete(imageFilePath, resultBitmap, callerView);
	}
}
