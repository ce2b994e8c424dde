/*
 * Binds the shared RSS fetching task to this app by adding its news-source and video-source
 * content URIs and its package name to the caller's other arguments, which pass through unchanged.
 */
package com.ixvino.android.xml;

import android.content.Context;
import android.widget.ProgressBar;

import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtamlib.xml.BaseGetRssXMLTask;

public class GetRssXMLTask extends BaseGetRssXMLTask {
	
	public GetRssXMLTask(Context context, BasicSAXContentHandler handler, String[] encodings, ProgressBar progressBar, Class nextActivityClass, int notificationIconResourceId) {
		super(context, handler, encodings, progressBar, nextActivityClass, notificationIconResourceId,
				TamTamContentProvider.CONTENT_URI_NEWS_SOURCES,
				TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES,
				"com.ixvino.android.tamtam.cameroon");
	}

}
