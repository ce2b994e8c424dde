package com.ixvino.android.xml;

import android.content.Context;
import android.widget.ProgressBar;

import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtamlib.xml.BaseGetVideosXMLTask;

public class GetVideosXMLTask extends BaseGetVideosXMLTask {
	
	/**
	 * Passes this app's video and video source URIs and package name to the shared task.
	 */
	public GetVideosXMLTask(Context context, BasicSAXContentHandler handler, String[] encodings, ProgressBar progressBar, Class nextActivityClass, int notificationIconResourceId) {
		super(context, handler, encodings, progressBar, nextActivityClass, notificationIconResourceId,
				TamTamContentProvider.CONTENT_URI_VIDEOS,
				TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES,
				"com.ixvino.android.tamtam.cameroon");
	}
	
}
