/*
 * Binds the shared videos list fragment to this app's strings, icons, content URIs, preference
 * key and activity classes. When the view is created it sets the host activity and the database
 * helper; each fetch of the video feeds runs a new GetVideosXMLTask with a new SAXVideosHandler.
 */
package com.ixvino.android.tamtam.cameroon;

import android.os.Bundle;
import android.view.View;

import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtam.cameroon.db.SQLiteHelper;
import com.ixvino.android.tamtamlib.BaseVideosListFragment;
import com.ixvino.android.tamtamlib.xml.BaseGetVideosXMLTask;
import com.ixvino.android.xml.GetVideosXMLTask;
import com.ixvino.android.xml.SAXVideosHandler;

public class VideosListFragment extends BaseVideosListFragment {

	public VideosListFragment() {
		super(
				R.string.new_videos_added,
				R.string.videos_updated,
				R.string.updating_sources,
				R.drawable.ic_launcher,
				R.string.pref_key_download_pics_wifi_only,
				TamTamContentProvider.CONTENT_URI_VIDEOS,
				TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES,
				"com.ixvino.android.tamtam.cameroon",
				VideoItemsActivity.class,
				VideoViewActivity.class,
				VideoPlayActivity.class,
				VideoPlayActivityDM.class,
				WebViewActivity.class,
				PictureViewActivity.class,
				"TamTamCameroun", "Cameroun", "Cameroon");
	}

	/**
	 * The base class reads its modes from the arguments, so they are never null.
	 */
	public static VideosListFragment newInstance(Bundle args) {
		VideosListFragment frag = new VideosListFragment();
		frag.setArguments(args != null ? args : new Bundle());
		return frag;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The base onViewCreated reads the database at once, so the helper is set first.
		hostActivity = getActivity();
		dbHelper = new SQLiteHelper(hostActivity);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected BaseGetVideosXMLTask newUpdateTask() {
		// A new handler for each fetch, so its counts are those of this fetch only.
		return new GetVideosXMLTask(hostActivity, new SAXVideosHandler(hostActivity), rssEncodings,
				updateProgressBar, hostActivity.getClass(), R.drawable.ic_launcher);
	}
}
