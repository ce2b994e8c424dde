/*
 * Fetches each given URL on a background thread, turns the body into UTF-8 bytes and feeds it to
 * SAXXMLParser with one shared handler, then toasts the handler's finished message. The handler
 * gathers results across all URLs in one run. After each URL the task publishes a count and total
 * pair, but its onProgressUpdate does not show it. A context that implements AsyncTaskLauncher is
 * called back after the toast.
 */
package com.ixvino.android.xml;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixvino.android.AndroidUtils;
import com.ixvino.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class BasicGetXMLTask extends AsyncTask<String, Integer, Void> {

	protected static final int PROGRESS_NOTIF_ID = 1, TASK_COMPLETE_NOTIF_ID = 2;
	protected Context context;
    /**
     * Per-URL charsets, indexed like the URLs; only getXmlFromUrl reads them, and an empty entry
     * means UTF-8.
     */
    protected String encodings[] = {};
    protected BaseSAXContentHandler handler;
    
    public BasicGetXMLTask(Context context, BaseSAXContentHandler handler) {
        this.context = context;
        this.handler = handler;
    }
    
    public BasicGetXMLTask(Context context, BasicSAXContentHandler handler) {
        this.context = context;
        this.handler = handler;
    }
    
    public BasicGetXMLTask(Context context, BasicSAXContentHandler handler, String encodings[]) {
        this.context = context;
        this.encodings = encodings;
        this.handler = handler;
    }
    
    public BasicGetXMLTask(Context context, BasicSAXContentHandler handler, String encodings[], ProgressBar progressBar) {
        this.context = context;
        this.encodings = encodings;
        this.handler = handler;
    }
    
    /**
     * Reads the response line by line and joins the lines with no separator; a fetch, charset or
     * index failure is logged, and whatever was read so far, possibly an empty string, is
     * returned.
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
					os.append(line);
				}
				response.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(this.getClass().getName(), "Error while retrieving RSS", e);
        }
        return os.toString();
    }
    
    /**
     * Buffers the whole response as a String, then wraps its UTF-8 bytes; returns null when the
     * fetch or conversion throws.
     */
    protected InputStream getXmlInputStreamFromUrl(String urlString, int rssSourceIndex) {
    	InputStream is = null;
		
		try {
			String res = Utils.inputStream2string(AndroidUtils.fetchUrl(urlString, context));
			is = new ByteArrayInputStream(res.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(getClass().getName(), "Error while retrieving RSS", e);
		}
		return is;
	}
    
    protected Void doInBackground(String... urlStrings) {
    	// count is both the index passed for the current URL and the number of URLs reported as
    	// done.
    	int count = 0, total = urlStrings.length;
    	for (String urlString:urlStrings) {
    		if (Thread.currentThread().isInterrupted()) {
    			Log.v(getClass().getName(), "Cancelling XML task");
    			break;
    		}
    		Log.v(getClass().getName(), "Getting XML from URL "+urlString);
    		// A null stream skips parsing but still counts toward progress.
    		InputStream in = getXmlInputStreamFromUrl(urlString, count);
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
    		count++;
    		publishProgress(count,total);
    	}
		return null;
    }
    
    protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// False only for a null handler, which skips both the toast and the callback.
		if (handler instanceof BaseSAXContentHandler) {
			Toast.makeText(context, handler.getFinishedMessage(), Toast.LENGTH_LONG).show();
			if (context instanceof AsyncTaskLauncher) ((AsyncTaskLauncher)context).onPostExecute(this);
		}
	}
	
	/**
	 * Receives the count and total given to publishProgress, for example 2 and 5 after the second
	 * of five URLs.
	 */
	protected void onProgressUpdate(Integer... progress) {
		int progressValue = progress[0], maxProgress = progress[1];
		
	}
}
