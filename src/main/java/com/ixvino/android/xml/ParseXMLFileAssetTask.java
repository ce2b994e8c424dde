/*
 * Parses a list of asset files in the background, feeding each one through SAXXMLParser into one
 * shared handler, and reports progress through an optional ProgressBar and a status-bar
 * notification. doInBackground first posts the ongoing notification, which also sets
 * notificationManager. It then handles each path in order: it sets the handler's source
 * parameters, opens the asset (re-decoding ISO-8859-1 assets), parses it, and publishes (paths
 * done, total). onProgressUpdate turns each pair into a percentage for the bar and notification.
 * onPostExecute hides the bar, may show a toast, posts a completion notification when the handler
 * counted changes, and calls back an AsyncTaskLauncher context.
 */
package com.ixvino.android.xml;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Asynchronous task performed for XML parsing of local files (using {@link SAXXMLParser} class)
 * 
 */
public class ParseXMLFileAssetTask extends AsyncTask<String, Integer, Void> {
	/**
	 * One charset name per path, matched by the path's position in the execute() arguments; an
	 * empty entry means UTF-8 in getXmlFromAsset.
	 */
	protected String[] encodings = new String[0];
	/**
	 * These three values are passed unchanged to handler.setRssSourceParams for every path; this
	 * class never changes them.
	 */
	protected String rssSourceName = "";
	protected String keywords = "";
	protected int rssSourceId = 0;
	protected Context context;
	protected BasicSAXContentHandler handler;
	/**
	 * Optional: two constructors leave it null, and every use checks for null first.
	 */
	protected ProgressBar progressBar;
	private boolean showToast = false;
	private int notificationIconResourceId;
	/**
	 * Activity opened when the user taps either notification.
	 */
	private Class nextActivityClass;
	/**
	 * The two ids differ so that the completion notification does not replace the progress one,
	 * which is cancelled on its own id.
	 */
	private static final int PROGRESS_NOTIF_ID = 1;
	private static final int TASK_COMPLETE_NOTIF_ID = 2;
	
	/**
	 * Set by createNotification; updateNotification and removeNotification do nothing while it is
	 * still null.
	 */
	NotificationManager notificationManager;

	/**
	 * The four constructors differ only in whether encodings and progressBar are given; a value
	 * that is not given keeps its field default (empty array or null).
	 */
	public ParseXMLFileAssetTask(final Context context, final BasicSAXContentHandler handler, final Class nextActivityClass, final int notifIconResId) {
		this.context = context;
		this.handler = handler;
		this.nextActivityClass = nextActivityClass;
		this.notificationIconResourceId = notifIconResId;
	}
	
	public ParseXMLFileAssetTask(final Context context, final BasicSAXContentHandler handler, final ProgressBar progressBar, final Class nextActivityClass, final int notifIconResId) {
		this.context = context;
		this.handler = handler;
		this.progressBar = progressBar;
		this.nextActivityClass = nextActivityClass;
		this.notificationIconResourceId = notifIconResId;
	}
	
	public ParseXMLFileAssetTask(final Context context, final BasicSAXContentHandler handler, final String[] encodings, final ProgressBar progressBar, final Class nextActivityClass, final int notifIconResId) {
		this.context = context;
		this.encodings = encodings;
		this.handler = handler;
		this.progressBar = progressBar;
		this.nextActivityClass = nextActivityClass;
		this.notificationIconResourceId = notifIconResId;
	}
	
	public ParseXMLFileAssetTask(final Context context, final BasicSAXContentHandler handler, final String[] encodings, final Class nextActivityClass, final int notifIconResId) {
		this.context = context;
		this.encodings = encodings;
		this.handler = handler;
		this.nextActivityClass = nextActivityClass;
		this.notificationIconResourceId = notifIconResId;
	}
	
	/**
	 * Read only in onPostExecute, so it must be set before the task finishes.
	 */
	public void setShowToast(boolean showToast) {
		this.showToast = showToast;
	}
	
	/**
	 * Reads the whole asset as text decoded with encodings[rssSourceIndex], or with UTF-8 when
	 * that entry is empty, adding a newline after each line; on any exception it logs and returns
	 * whatever was read so far, possibly "".
	 */
	protected String getXmlFromAsset(final String urlString, final int rssSourceIndex) {
		final StringBuffer xml = new StringBuffer("");
		try {
			InputStream inStream = context.getAssets().open(urlString);
			BufferedReader isReader = null;
					
			// An index beyond the end of encodings throws here, and the catch below turns that
			// into an empty result.
			String charset = encodings[rssSourceIndex];
		  
			Log.v(this.getClass().getName(), "Reading XML input stream with charset " + charset);
			
			if (!charset.equals("")) {
				isReader = new BufferedReader(new InputStreamReader(inStream, Charset.forName(charset)));
			}
			else {
				isReader = new BufferedReader(new InputStreamReader(inStream, Charset.forName("UTF-8")));
			}
		
			String line = null;
			
			// readLine() drops line breaks, so each line gets its own back.
			while ((line = isReader.readLine()) != null) {
				xml.append(line).append("\n");
			}
			
			inStream.close();
		}
		catch (Exception e ) {
			e.printStackTrace();
			Log.e(getClass().getName(), "Error while retrieving RSS", e);
		}
	    
	    return xml.toString();
	}
	
	/**
	 * Returns the raw asset stream, or null when opening fails; the caller must close it.
	 */
	protected InputStream getXmlInputStreamFromAsset(final String urlString, final int rssSourceIndex) {
		InputStream inStream = null;
		
		try {
			inStream = context.getAssets().open(urlString);
		}
		catch (Exception e ) {
			e.printStackTrace();
			Log.e(getClass().getName(), "Error while retrieving RSS", e);
		}
	    
	    return inStream;
	}

	@Override
	protected Void doInBackground(final String... params) {
		InputStream inStream = null;		
		
		final int count = params.length;
		
		// Must run before any progress update, because it sets notificationManager, which
		// onProgressUpdate needs for updates and removal.
		createNotification(handler, PROGRESS_NOTIF_ID);
		
		int rssSourceIndex = 0;
		
		for (String url : params) {
			// check for cancellation before running heavyweight task 
			if(Thread.currentThread().isInterrupted()) {
				Log.v(getClass().getName(), "Cancelling XML task");
				break;
			}
			
			Log.v(getClass().getName(), "fetching XML from File " + url);
			
			// set feed source parameters before parsing feed
			handler.setRssSourceParams(rssSourceName, url, keywords, rssSourceId);
			
			// The raw stream opened here is used unless the charset check below replaces it.
			inStream = getXmlInputStreamFromAsset(url, rssSourceIndex);
			
			if (encodings != null && encodings.length > 0) {
				// ISO-8859-1 assets are decoded to text first and then re-encoded in that charset,
				// which their XML declares, so the parser does not read the raw bytes.
				if (encodings[rssSourceIndex] != null && encodings[rssSourceIndex].equalsIgnoreCase("iso-8859-1")) {
					
					Log.v(getClass().getName(), "Getting XML from URL " + url);
					
					// set feed source parameters before parsing feed
					handler.setRssSourceParams(rssSourceName, url, keywords, rssSourceId);
					
					// The decoded text is turned back into bytes in the same charset, so the
					// parser receives the same characters encoded as the document declares.
					final String rssFeed = getXmlFromAsset(url, rssSourceIndex);
					inStream = new ByteArrayInputStream(rssFeed.getBytes(Charset.forName(encodings[rssSourceIndex])));
				}
			}
			
			// A stream that failed to open is skipped, but rssSourceIndex still advances so later
			// paths keep their encoding index.
			if (inStream != null) {
				Log.v(getClass().getName(), "Now parsing XML stream");
						
				try {
					// A parse failure is printed and the loop moves on to the next path; the
					// handler keeps whatever it stored before the failure.
					SAXXMLParser.parse(inStream, handler);
					Log.v(getClass().getName(), "Finished parsing XML stream");
					inStream.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			rssSourceIndex++;
			
			// Publishes (paths done, total); for example, after the second of four paths the pair
			// (2, 4) becomes 50% in onProgressUpdate.
			publishProgress(rssSourceIndex, count);
		}
		
		return null;
	}
	
    @Override
    protected void onPostExecute(Void result) {
    	super.onPostExecute(result);
    	
    	// handler has this declared type, so the test only fails when handler is null, in which
    	// case nothing below runs.
    	if (handler instanceof BasicSAXContentHandler) {
    		final BasicSAXContentHandler contentHandler = handler;
    		if (this.showToast) {
    			android.widget.Toast.makeText(this.context, contentHandler.getFinishedMessage(), android.widget.Toast.LENGTH_LONG).show();
    		}
    		
    		// The counters add up over every path, because one handler is shared by all of them.
    		if (contentHandler.addedElts > 0 || contentHandler.modifiedElts > 0) {
    			// add a new notification if new entries were added via RSS feeds
    			createNotification(contentHandler, TASK_COMPLETE_NOTIF_ID);
    		}
    		
    		if(progressBar != null) {
    			progressBar.setVisibility(ProgressBar.GONE);
    		}
    		
    		// if context implements AsyncTaskLauncher interface, invoke its onPostExecute method
    		if(context instanceof AsyncTaskLauncher) {
    			((AsyncTaskLauncher)context).onPostExecute(this);
    		}
    	}
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
    	// Runs on the UI thread for each publishProgress call; progress holds (paths done, total).
    	final Intent intent = new Intent(context, nextActivityClass);
    	final int currentFeed = progress[0];
    	final int total = progress[1];
    	// For example, (1, 3) gives 33.33…, which is shown as 33; (3, 3) gives exactly 100.0,
    	// which triggers the removal below.
    	final double percentProgress = (currentFeed * 1.0 / total) * 100;
    	
    	if (progressBar != null) {
    		progressBar.setProgress((int) percentProgress);    		
    	}
    	
    	// Request code 0 and the same flags mean every call here and in createNotification targets
    	// the same PendingIntent.
    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    	
    	// The content text set here is replaced further down by the same message with the count
    	// appended.
    	final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			.setContentTitle(handler.getOngoingMessageTitle())
			.setContentText(this.handler.getOngoingMessage())
			.setSmallIcon(notificationIconResourceId)
			.setContentIntent(contentIntent);
		
		mBuilder.setProgress(100, (int) percentProgress, false);
		// For example, this gives the ongoing message followed by " 2/4" after the second of four
		// paths.
		mBuilder.setContentText(this.handler.getOngoingMessage() + " " + currentFeed + "/" + total);
		
		// notificationManager is set by createNotification when the task starts.
		updateNotification(PROGRESS_NOTIF_ID, mBuilder.build());
		
		// remove progress notification when task is completed
		if (percentProgress == 100) {
			removeNotification(PROGRESS_NOTIF_ID);
		}
    }
    
    /**
     * Posts a notification built from the handler's ongoing title and message for the progress
     * notification, its finished ones otherwise, cleared when tapped, opening nextActivityClass.
     */
    private void createNotification(final BasicSAXContentHandler handler, int notificationId) {
    	
    	// Uses the same request code and flags as onProgressUpdate, so both notifications open the
    	// same PendingIntent.
    	Intent intent = new Intent(context, nextActivityClass);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setContentTitle(notificationId == PROGRESS_NOTIF_ID ? handler.getOngoingMessageTitle() : handler.getFinishedMessageTitle())
				.setContentText(notificationId == PROGRESS_NOTIF_ID ? handler.getOngoingMessage() : handler.getFinishedMessage())
				.setSmallIcon(notificationIconResourceId)
				.setContentIntent(contentIntent);
		
		// Stores the manager in the field, so later updates and removals reach the notification
		// posted here.
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		final Notification notification = mBuilder.build();
		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Posting again with an id that is already shown replaces that notification.
		notificationManager.notify(notificationId, notification);
    }
    
    /**
     * Re-posting under an existing id updates that notification in place.
     */
    protected void updateNotification(int id, Notification notification) {
    	if (notificationManager != null) {
    		notificationManager.notify(id, notification);
    	}
    }
    
    protected void removeNotification(int id) {
    	if (notificationManager != null) {
    		notificationManager.cancel(id);
    	}
    }
	
	@Override
	protected void onPreExecute() {
		if (progressBar != null) {
			progressBar.setVisibility(ProgressBar.VISIBLE);
		}
	}
}
