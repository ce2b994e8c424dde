/*
 * Binds the shared news list fragment to this app's strings, icons, content URIs, preference key
 * and activity classes, and prepares RSS updating. When the view is created it sets the database
 * helper, loads the RSS source details, and builds a SAX handler and a GetRssXMLTask that reports
 * through the host activity. It then lets the base class decide whether to update on its own, and
 * the task is rebuilt before every manual fetch.
 */
package com.ixvino.android.tamtam.cameroon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtam.cameroon.db.SQLiteHelper;
import com.ixvino.android.tamtamlib.BaseNewsListFragment;
import com.ixvino.android.xml.GetRssXMLTask;
import com.ixvino.android.xml.SAXRssHandler;

public class NewsListFragment extends BaseNewsListFragment {

	public NewsListFragment() {
		super(
				R.string.new_articles_added,
				R.string.articles_updated,
				R.string.updating_sources,
				R.drawable.ic_drawer,
				R.string.pref_key_download_pics_wifi_only,
				TamTamContentProvider.CONTENT_URI_NEWS,
				TamTamContentProvider.CONTENT_URI_NEWS_SOURCES,
				"com.ixvino.android.tamtam.cameroon",
				NewsItemsActivity.class,
				NewsDetailsActivity.class,
				WebViewActivity.class,
				PictureViewActivity.class,
				TamTamContentProvider.CONTENT_URI_NEWS, "TamTamCameroun", "Cameroun", "Cameroon");
	
	}

	public static NewsListFragment newInstance(Bundle args) {
		NewsListFragment frag = new NewsListFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The helper is set before the base onViewCreated runs, so it is present for anything that
		// call does.
		dbHelper = new SQLiteHelper(hostActivity);
		super.onViewCreated(view, savedInstanceState);
		getRssSourceDetails();
		rssHandler = new SAXRssHandler(hostActivity);
		updateTask = new GetRssXMLTask(hostActivity, rssHandler, rssEncodings,
				updateProgressBar, hostActivity.getClass(), R.drawable.ic_drawer);
		checkAndPerformAutoUpdate();
		// The contact button is looked up in the host activity's layout, not this fragment's view,
		// and some hosts may lack it, hence the null check.
		FloatingActionButton fab = getActivity().findViewById(R.id.fab_contact_us);
		if (fab != null) {
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent contactIntent = new Intent(view.getContext(), ContactUsActivity.class);
					startActivity(contactIntent);
					hostActivity.setResult(Activity.RESULT_OK);
				}
			});
		}
	}

	@Override
	public void retrieveRemoteData() {
		// A fresh handler and task replace the ones from onViewCreated before the base class
		// fetches, so each fetch starts with new objects.
		rssHandler = new SAXRssHandler(hostActivity);
		updateTask = new GetRssXMLTask(hostActivity, rssHandler,
				rssEncodings, updateProgressBar, hostActivity.getClass(), R.drawable.ic_drawer);
		super.retrieveRemoteData();
	}
}
