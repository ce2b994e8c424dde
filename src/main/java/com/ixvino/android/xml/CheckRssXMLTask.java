/*
 * Thin subclass that passes its context and handler unchanged to the shared RSS-check task.
 */
package com.ixvino.android.xml;

import android.content.Context;

import com.ixvino.android.tamtamlib.xml.BaseCheckRssXMLTask;

public class CheckRssXMLTask extends BaseCheckRssXMLTask {
	
	public CheckRssXMLTask(Context applicationContext, BaseSAXContentHandler handler) {
		super(applicationContext, handler);
	}

}
