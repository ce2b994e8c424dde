/*
 * Loads one URL into an embedded WebView with JavaScript enabled. The URL comes from the saved
 * state or the launching intent, both under the same key. The back button closes with RESULT_OK,
 * the share button sends the URL as plain text through a chooser, and the web button opens it with
 * AndroidUtils.openBrowser.
 */
package com.ixvino.android.tamtam.cameroon;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.google.android.gms.ads.RequestConfiguration;
import com.ixvino.android.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class WebViewActivity extends SubPageBaseDrawerMenuActivity {
	private static NewsDetailsFragment detailsFrag;
	private String targetUrl;

	public WebViewActivity() {
		// Gives the browser layout to the drawer base class, which inflates it.
		super(R.layout.browser_view);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> testDeviceIds = new ArrayList<String>();
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		RequestConfiguration configuration =
				new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();

		WebView webView = findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		String target_uri = "";

		// A recreated activity takes the URL from the saved bundle instead of the intent.
		if (savedInstanceState != null) {
			target_uri = savedInstanceState.getString("com.ixvino.android.tamtam/key._targetUrl");
		} else {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				target_uri = extras.getString("com.ixvino.android.tamtam/key._targetUrl");
			}
		}
		// With a null or empty URL nothing loads, and the share and web buttons then only set the
		// result.
		if (target_uri != null && !"".equals(target_uri)) {
			target_uri = target_uri.replaceFirst("(?i)^http:", "https:");
			webView.loadUrl(target_uri);
		}

		ImageButton btnBack;

		ImageButton btnWeb;
		ImageButton btnShare;

		btnBack = findViewById(R.id.btn_web_back);
		btnWeb = findViewById(R.id.btn_web_view_web);
		btnShare = findViewById(R.id.btn_web_view_share);
		// Only the back button is null-checked before its listener is attached.
		if (null != btnBack) {
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setResult(RESULT_OK);
					finish();
				}
			});
		}
		// A final copy is needed for capture in the anonymous listener, and it holds the rewritten
		// URL.
		final String sharedUrl = target_uri;
		targetUrl = target_uri;
		btnShare.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (sharedUrl != null && !sharedUrl.equals("")) {
					final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedUrl);
					startActivity(Intent.createChooser(shareIntent, getResources()
							.getText(R.string.share)));
				}
				// Set whether or not anything was shared.
				setResult(RESULT_OK);
			}
		});
		final String url = target_uri;
		btnWeb.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (url != null && !url.equals("")) {
					AndroidUtils.openBrowser(v.getContext(), url);
				}
				setResult(RESULT_OK);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept for the activity recreated after a rotation
		outState.putString("com.ixvino.android.tamtam/key._targetUrl", targetUrl);
	}

}
