/*
 * Downloads a list of feed URLs on a background thread, parses each with one shared SAX handler,
 * and shows progress through an optional ProgressBar and a notification. doInBackground first
 * posts the progress notification, which also stores the NotificationManager. For each URL it then
 * primes the handler with setRssSourceParams, fetches the stream and hands it to SAXXMLParser, and
 * every URL, fetched or not, publishes count and total to onProgressUpdate. onPostExecute toasts
 * the handler's finished message, posts a completion notification when entries were added or
 * modified, hides the bar and calls back an AsyncTaskLauncher context.
 */
package com.ixvino.android.xml;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ixvino.android.AndroidUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class GetXMLTask extends AsyncTask<String, Integer, Void> {

	/**
	 * The progress notification is updated in place under one ID, and the completion notification
	 * is posted under another, so it does not replace the progress one.
	 */
	protected static final int PROGRESS_NOTIF_ID = 1, TASK_COMPLETE_NOTIF_ID = 2;
	protected Context context;
    /**
     * Charsets indexed like the URL array; when non-empty it needs an entry for each URL, since
     * doInBackground reads encodings[count] outside any catch.
     */
    protected String encodings[] = {};
    protected BasicSAXContentHandler handler;
    protected NotificationManager notificationManager;
    protected ProgressBar progressBar;
    protected Class nextActivityClass;
    protected int notificationIconResourceId;
    protected String notificationsChannelId;
    /**
     * Passed to the handler for every URL; this class never assigns them, so unless a subclass
     * does, each source gets "" and 0.
     */
    protected String rssSourceName = "";
    protected boolean isVideo = false;
    protected String keywords = "";
    protected int rssSourceId = 0;
    
    public GetXMLTask(Context context, BasicSAXContentHandler handler, Class nextActivityClass, int notificationIconResourceId, String notificationsChannelId) {
        this.context = context;
        this.handler = handler;
        this.nextActivityClass = nextActivityClass;
        this.notificationIconResourceId = notificationIconResourceId;
        this.notificationsChannelId = notificationsChannelId;
    }
    
    public GetXMLTask(Context context, BasicSAXContentHandler handler, String encodings[], Class nextActivityClass, int notificationIconResourceId, String notificationsChannelId) {
        this.context = context;
        this.encodings = encodings;
        this.handler = handler;
        this.nextActivityClass = nextActivityClass;
        this.notificationIconResourceId = notificationIconResourceId;
        this.notificationsChannelId = notificationsChannelId;
    }
    
    public GetXMLTask(Context context, BasicSAXContentHandler handler, String encodings[], ProgressBar progressBar, Class nextActivityClass, int notificationIconResourceId, String notificationsChannelId) {
        this.context = context;
        this.encodings = encodings;
        this.handler = handler;
        this.progressBar = progressBar;
        this.nextActivityClass = nextActivityClass;
        this.notificationIconResourceId = notificationIconResourceId;
        this.notificationsChannelId = notificationsChannelId;
    }
    
    public GetXMLTask(Context context, BasicSAXContentHandler handler, ProgressBar progressBar, Class nextActivityClass, int notificationIconResourceId, String notificationsChannelId) {
        this.context = context;
        this.handler = handler;
        this.progressBar = progressBar;
        this.nextActivityClass = nextActivityClass;
        this.notificationIconResourceId = notificationIconResourceId;
        this.notificationsChannelId = notificationsChannelId;
    }
    
    /**
     * Decodes with encodings[rssSourceIndex], or UTF-8 when that entry is empty, and appends "\n"
     * after each line, so line endings become "\n"; on failure it logs and returns what was read
     * so far, possibly "".
     */
    protected String getXmlFromUrl(String urlString, int rssSourceIndex) {
        StringBuffer os = new StringBuffer("");
          
        try {
        		InputStream response = AndroidUtils.fetchUrl(urlString, context);
				String charset = this.encodings[rssSourceIndex];
				Log.v(getClass().getName(), "Reading XML input stream with charset "+charset);
				BufferedReader in; 
				if (!charset.equals("")) in = new BufferedReader(new InputStreamReader(response, Charset.forName(charset)));
				else in = new BufferedReader(new InputStreamReader(response, Charset.forName("UTF-8")));
				String line = "";
				while ((line = in.readLine()) != null) {
					os.append(line).append("\n");
				}
				response.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(this.getClass().getName(), "Error while retrieving RSS", e);
        }
        return os.toString();
    }
    
    /**
     * Returns the raw response stream, or null if the fetch throws, which makes doInBackground
     * skip parsing for that URL.
     */
    protected InputStream getXmlInputStreamFromUrl(String urlString, int rssSourceIndex) {
    	InputStream is = null;
		
		try {
			is = AndroidUtils.fetchUrl(urlString, context);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(getClass().getName(), "Error while retrieving RSS", e);
		}
		return is;
	}
    
    protected Void doInBackground(String... urlStrings) {
    	int count = 0, total = urlStrings.length;
    	// Posted before the loop so that notificationManager is set before any onProgressUpdate
    	// calls updateNotification.
    	createNotification(this.handler, PROGRESS_NOTIF_ID);
    	for (String urlString:urlStrings) {
    		// The check runs before each URL; sources already parsed keep their effect on the
    		// handler.
    		if (Thread.currentThread().isInterrupted()) {
    			Log.v(getClass().getName(), "Cancelling XML task");
    			break;
    		}
    		Log.v(getClass().getName(), "Getting XML from URL "+urlString);
			// Resets per-source handler state, such as skipRemainingEntries, before each feed.
			this.handler.setRssSourceParams(rssSourceName, urlString, keywords, rssSourceId);
    		InputStream in = getXmlInputStreamFromUrl(urlString, count);
    		// ISO-8859-1 sources are read as text with their charset and re-encoded in that charset
    		if (this.encodings != null && this.encodings.length>0) {
    			// equalsIgnoreCase makes both "ISO-8859-1" and "iso-8859-1" match; the stream
    			// fetched above is then replaced.
    			if (this.encodings[count]!=null && this.encodings[count].equalsIgnoreCase("iso-8859-1")) {
    				Log.v(getClass().getName(), "Getting XML from URL "+urlString);
    				this.handler.setRssSourceParams(rssSourceName, urlString, keywords, rssSourceId);
    				String strXml = getXmlFromUrl(urlString, count);
    				in = new ByteArrayInputStream(strXml.getBytes(Charset.forName(this.encodings[count])));
    			}
    		}
    		// A parse failure is printed, and the loop moves on to the next URL.
    		if (in != null) {
    			Log.v(getClass().getName(), "Now parsing XML stream");
    			try {
					SAXXMLParser.parse(in, this.handler);
					Log.v(getClass().getName(), "Finished parsing XML stream");
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
    		} 
    		// Counted even when fetching or parsing failed, so progress reaches total unless the
    		// task was interrupted.
    		count++;
    		publishProgress(count,total);
    	}
		return null;
    }
    
    /**
     * Runs on the UI thread after doInBackground returns; a null handler skips every step below.
     */
    protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (handler instanceof BasicSAXContentHandler) {
			Toast.makeText(context, handler.getFinishedMessage(), Toast.LENGTH_LONG).show();
			// The completion notification is posted only when something changed; the toast above
			// shows even when both counts are zero.
			if (handler.addedElts>0 || handler.modifiedElts>0) {
				createNotification(handler, TASK_COMPLETE_NOTIF_ID);
			}
			if (progressBar != null) progressBar.setVisibility(View.GONE);
			// Runs after the toast and UI updates, passing this task to the launching context.
			if (context instanceof AsyncTaskLauncher) ((AsyncTaskLauncher)context).onPostExecute(this);
		}
	}
    
    /**
     * Shows the bar before the background work starts; onPostExecute hides it again.
     */
    protected void onPreExecute() {
		if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Worked example: after the third of four URLs, 3/4 gives 75.0, so the bar is set to 75 and
	 * the text reads the ongoing message plus " 3/4". At the last URL the value is exactly 100.0,
	 * so the progress notification is posted and then cancelled at once.
	 */
	protected void onProgressUpdate(Integer... progress) {
		Intent notificationIntent = new Intent(context, nextActivityClass);
		int progressValue = progress[0], maxProgress = progress[1];
		double newProgress = ((double) progressValue / maxProgress) * 100.0;
		if (progressBar != null) progressBar.setProgress((int) newProgress);
		// Request code 0 with FLAG_IMMUTABLE; tapping the notification opens nextActivityClass.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, notificationsChannelId).setContentTitle(handler.getOngoingMessageTitle()).setContentText(handler.getOngoingMessage())
	            .setSmallIcon(notificationIconResourceId).setContentIntent(pendingIntent);
        mNotifyBuilder.setProgress(100, (int)newProgress, false);
        mNotifyBuilder.setContentText(handler.getOngoingMessage()+" "+progressValue+"/"+maxProgress);
        Notification notification = mNotifyBuilder.build();		
        updateNotification(PROGRESS_NOTIF_ID, notification);
        if (newProgress==100) removeNotification(PROGRESS_NOTIF_ID);
	}
	
	/**
	 * Posts through the system NotificationManager, kept for later updates and removal; the progress
	 * notification shows the ongoing message, the others the finished one. Auto-cancel clears it
	 * when tapped.
	 */
	protected void createNotification(BasicSAXContentHandler handler, int notificationId) {
        Intent notificationIntent = new Intent(context, nextActivityClass);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, notificationsChannelId)
        		.setContentTitle(notificationId == PROGRESS_NOTIF_ID ? handler.getOngoingMessageTitle() : handler.getFinishedMessageTitle())
        		.setContentText(notificationId == PROGRESS_NOTIF_ID ? handler.getOngoingMessage() : handler.getFinishedMessage())
                .setSmallIcon(notificationIconResourceId).setContentIntent(pendingIntent);
        notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mNotifyBuilder.build();
        notification.flags|=Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId,notification);
    }
	
	/**
	 * Does nothing until createNotification has set notificationManager.
	 */
	protected void updateNotification(int id, Notification notification) {
		if (this.notificationManager != null) this.notificationManager.notify(id, notification);
	}
	
	protected void removeNotification(int id) {
		// Like updateNotification, this does nothing before createNotification has run.
		if (this.notificationManager != null) this.notificationManager.cancel(id);
	}
}
