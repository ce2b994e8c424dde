/*
 * Sets up the inherited RSS detector handler with four string resource ids (one of them passed
 * twice) and adds no behaviour of its own.
 */
package com.ixvino.android.xml;

import android.content.Context;

import com.ixvino.android.tamtamlib.R;
import com.ixvino.android.tamtamlib.xml.BaseSAXRssDetectorHandler;

public class SAXRssDetectorHandler extends BaseSAXRssDetectorHandler {
	
	public SAXRssDetectorHandler(Context context) {
		
		super(context, R.string.rss_checking_url, R.string.rss_url_check_done, R.string.rss_checking_url,
        		com.ixvino.android.applib.R.string.new_entries_added);
	}
}
