/*
 * Sets up the inherited RSS handler with three message string ids, a preference key resource id,
 * and the content provider's news and videos URIs; all parsing behaviour is inherited.
 */
package com.ixvino.android.xml;

import android.content.Context;

import com.ixvino.android.applib.R;
import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtamlib.xml.BaseSAXRssHandler;

public class SAXRssHandler extends BaseSAXRssHandler {
	
	public SAXRssHandler(Context context) {
		
		super(context, com.ixvino.android.applib.R.string.new_entries_added, com.ixvino.android.applib.R.string.entries_updated
        		, com.ixvino.android.tamtamlib.R.string.updating_sources, com.ixvino.android.tamtam.cameroon.R.string.pref_key_download_pics_wifi_only, TamTamContentProvider.CONTENT_URI_NEWS, TamTamContentProvider.CONTENT_URI_VIDEOS);
	}
}
