/*
 * Adds per-feed state and added and modified counters to the base handler. A task sets the current
 * feed with setRssSourceParams before parsing each URL, and the finished message reports both
 * counts.
 */
package com.ixvino.android.xml;

import android.content.Context;

public abstract class BasicSAXContentHandler extends BaseSAXContentHandler {
	
	protected int ongoingMessage_ResId;
	protected int newEntriesAdded_ResId;
	protected int modifiedEntries_ResId;
	protected String rssUrl = "";
	protected String siteBaseUrl = "";
	protected String rssSourceName = "";
	protected int rssSource_id = 0;
	protected int addedElts = 0, modifiedElts = 0;
	protected String rssSource_keywords = "";
	protected boolean skipRemainingEntries = false;
	protected String authority = "";
	protected boolean isVideo = false;

	
	public BasicSAXContentHandler(Context parentContext, int newEntriesAdded_ResId, int modifiedEntries_ResId, int ongoingMessage_ResId) {
		// The added-entries resource becomes the base finished-message title, and the
		// modified-entries resource becomes the base finished message.
		super(parentContext, newEntriesAdded_ResId, modifiedEntries_ResId, ongoingMessage_ResId);
		this.newEntriesAdded_ResId = newEntriesAdded_ResId;
		this.modifiedEntries_ResId = modifiedEntries_ResId;
		this.ongoingMessage_ResId = ongoingMessage_ResId;
	}
	
	public void setRssSourceParams(String rssSourceName, String url, String rssSource_keywords, int rssSource_id) {
		this.rssUrl = url;  
		this.rssSourceName = rssSourceName;
		this.rssSource_id = rssSource_id;
		if (rssUrl.contains("/")) {
			this.siteBaseUrl = rssUrl.substring(0, rssUrl.lastIndexOf("/"));
		} 
		this.rssSource_keywords = rssSource_keywords;
		// Cleared so each new source starts unskipped; addedElts and modifiedElts are not reset
		// here, so they add up over all sources in a run.
		this.skipRemainingEntries = false;
	}
	
	public void setRssSourceParams(String rssSourceName, String url, String rssSource_keywords, int rssSource_id, boolean isVideo) {
		this.rssUrl = url;  
		this.rssSourceName = rssSourceName;
		this.rssSource_id = rssSource_id;
		if (rssUrl.contains("/")) {
			this.siteBaseUrl = rssUrl.substring(0, rssUrl.lastIndexOf("/"));
		} 
		this.rssSource_keywords = rssSource_keywords;
		this.skipRemainingEntries = false;
		this.isVideo = isVideo;
	}
	
	public String getFinishedMessage() {
		// With 3 added and 1 modified, this gives "3 " plus the added text, a newline, then "1 "
		// plus the modified text.
		return addedElts+" "+parentContext.getString(newEntriesAdded_ResId)+"\n"+modifiedElts+" "+parentContext.getString(this.modifiedEntries_ResId);
	}
	
	public int getAddedElts() {
		return addedElts;
	}
	
	public int getModifiedElts() {
		return modifiedElts;
	}

}
