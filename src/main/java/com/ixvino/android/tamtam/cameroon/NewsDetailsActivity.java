/*
 * Configures the shared news detail screen for this app by giving the base class its layout, the
 * sibling activity classes it navigates to, the app and country labels, the news content URI and a
 * store link prefix.
 */
package com.ixvino.android.tamtam.cameroon;

import android.os.Bundle;

import com.ixvino.android.http.HttpPostFormDataTask;
import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtam.cameroon.db.SQLiteHelper;
import com.ixvino.android.tamtamlib.BaseNewsDetailsActivity;
import com.ixvino.android.tamtamlib.BaseNewsDetailsFragment;
import com.ixvino.android.xml.GetRssXMLTask;

public class NewsDetailsActivity extends BaseNewsDetailsActivity {
	public NewsDetailsActivity() {
		super(R.layout.news_view, MainTabActivity.class,
				VideoItemsActivity.class, NewsSourcesActivity.class,
				ContactUsActivity.class, MainPreferencesActivity.class,
				WebViewActivity.class, PictureViewActivity.class, "TamTamCameroun", "Cameroun", "Cameroon",
				TamTamContentProvider.CONTENT_URI_NEWS, "https://play.google.com/store/apps/details?id=");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The helper is assigned before super.onCreate, so it is already set when the base class's
		// onCreate runs.
		dbHelper = new SQLiteHelper(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected BaseNewsDetailsFragment newDetailsFragment() {
		return new NewsDetailsFragment();
	}

	@Override
	public void onPostExecute(Object task) {
		if (task instanceof GetRssXMLTask) {

		} else if (task instanceof HttpPostFormDataTask) {

		}
	}
}
