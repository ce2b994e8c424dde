/*
 * Base SAX handler that keeps a Context and three string resource IDs and turns them into text
 * through that Context, giving tasks the titles and messages they show in toasts and
 * notifications.
 */
package com.ixvino.android.xml;

import android.content.Context;

import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseSAXContentHandler extends DefaultHandler implements ContentHandler {
	
	/**
	 * Android string resource IDs; each getter resolves one on every call, so the Context must
	 * still be usable when a getter runs.
	 */
	protected int finishedMessageTitle_ResId, finishedMessage_ResId, ongoingMessage_ResId;
	protected Context parentContext;
	
	public BaseSAXContentHandler(Context parentContext, int finishedMessageTitle_ResId, int finishedMessage_ResId, int ongoingMessage_ResId) {
		super();
		this.parentContext = parentContext;
		this.finishedMessage_ResId = finishedMessage_ResId;
		this.finishedMessageTitle_ResId = finishedMessageTitle_ResId;
		this.ongoingMessage_ResId = ongoingMessage_ResId;
	}
	
	public String getFinishedMessageTitle() {
		return this.parentContext.getString(this.finishedMessageTitle_ResId);
	}
	
	public String getFinishedMessage() {
		return this.parentContext.getString(this.finishedMessage_ResId);
	}
	
	public String getOngoingMessageTitle() {
		return this.parentContext.getString(this.ongoingMessage_ResId);
	}
	
	public String getOngoingMessage() {
		return this.parentContext.getString(this.ongoingMessage_ResId);
	}
		
}
