/*
 * Checks that WebViewActivity, started with a target URL extra, loads that same URL again after it
 * is recreated as on a rotation.
 */
package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void theRecreatedBrowserLoadsTheSameUrl() {
		String url = "https://www.app-vendor.example/tamtam/cameroon/";
		Intent browse = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("com.ixvino.android.tamtam/key._targetUrl", url);
		ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, browse).setup();
		// a rotation
		WebViewActivity browser = controller.recreate().get();
		assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
