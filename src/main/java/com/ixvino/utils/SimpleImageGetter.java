package com.ixvino.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.utils.ui.PictureDownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Supplies drawables for Html.fromHtml. Each image is returned at once as a placeholder and then
 * refreshed by a background download into the app cache directory.
 */
public class SimpleImageGetter implements Html.ImageGetter {

	private final Map<String, Drawable> drawableMap;
	String siteBaseUrl;
	Context parentContext;
	View containingView;

	/**
	 * The placeholder handed out last; it is replaced on every getDrawable call, so each download
	 * task keeps the one made for its own URL.
	 */
	private static URLDrawable theDrawable;
	
	private static final int MAX_PIC_WIDTH = 400;
	private static final int MAX_PIC_HEIGHT = 300;
	
	public SimpleImageGetter(String siteBaseUrl, Context parentContext, View containingViewOfHtml){
		this.siteBaseUrl = siteBaseUrl;
		this.parentContext = parentContext;
		this.containingView = containingViewOfHtml;
		drawableMap = new HashMap<String, Drawable>();
	}
	
	@Override
	public Drawable getDrawable(String url) {
		
		// A new placeholder is made for each image tag, so every call returns its own object even
		// when nothing is found yet.
		theDrawable = new URLDrawable(containingView.getResources());

		// Check for this source in the map of drawables, that may have already been seen
		String imageFileName = Uri.parse(url).getLastPathSegment();
		String filePath = parentContext.getCacheDir().getAbsolutePath();
		Drawable drawable = null;
		
		// The map is filled under the cache path by the async task, not under the raw URL, so a
		// lookup by URL only finds entries stored under that same string.
		if(drawableMap.containsKey(url))
			drawable = drawableMap.get(url);
		
		// Otherwise, try to read the image from file
		String targetPath = filePath + "/" + imageFileName;
		File targetFile = new File(targetPath);
		
		// if the drawable was not in the list of drawables, and since we couldn't find the drawable
		// based on the URL, then try to find it with createFromPath. In some cases, the image may
		// be there in the cache dir, just not in the hashmap.
		if(drawable == null && isInsideDir(parentContext.getCacheDir(), targetFile) && targetFile.exists())
			drawable = Drawable.createFromPath(targetPath);
		
		// if the current active drawable is set and we've managed to find a valid image in memory,
		// then use it
		if(drawable != null){
			theDrawable.drawable = drawable;
			// Bounds must be set here; a drawable with zero bounds is laid out with no size.
			theDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		
		// Always start an asyncronous task that tries to download the image, regardless
		// if we found it in file or not, then the async task will download a newer version
		new ImageGetterAsyncTask().execute( url );

		return theDrawable;
	}

	/**
	 * Returns true only when the file resolves strictly below dir. The separator is appended so
	 * that "/cache" does not accept "/cache2/x". If the canonical path cannot be resolved, the
	 * answer is false.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Downloads one image, decodes it scaled to at most MAX_PIC_WIDTH by MAX_PIC_HEIGHT, and
	 * notifies the host context so the containing view can be redrawn.
	 */
	public class ImageGetterAsyncTask extends AsyncTask<String, Void, String>{
		private Bitmap theBitmap;
		// The placeholder of this task's image, taken when getDrawable makes the task.
		private final URLDrawable urlDrawable = theDrawable;

		@Override
		protected String doInBackground(String... params) {
			String sourceUrl = params[0];
			Log.i(this.getClass().getName(), "Running thread to download remote image " + sourceUrl);
			
			// Turns a site-relative source into an absolute URL. For example, "/img/a.png" becomes
			// siteBaseUrl + "/img/a.png", and "../../img/a.png" becomes siteBaseUrl +
			// "/img/a.png".
			if(sourceUrl.startsWith("/") ){
				sourceUrl = siteBaseUrl + sourceUrl;
			} else if(sourceUrl.startsWith("../../") ){
				sourceUrl = sourceUrl.replaceFirst("\\.\\.\\/\\.\\.", siteBaseUrl);
			}

			String imageFileName = Uri.parse(sourceUrl).getLastPathSegment();
			String targetPath = parentContext.getCacheDir().getAbsolutePath() + "/" + imageFileName;
			
			// Returns an empty result without downloading, so nothing is written outside the cache
			// directory.
			if(!isInsideDir(parentContext.getCacheDir(), new File(targetPath))){
				Log.w(this.getClass().getName(), "Image file name does not resolve to the cache directory: " + sourceUrl);
				return "";
			}
			
			Log.v(this.getClass().getName(), "Trying to download image: "+sourceUrl);
			
			// Try to download the image from the URL
			AndroidUtils.downloadFileToSdCard(parentContext, sourceUrl, targetPath);
			
			// Now we want to decode the image and use in theDrawable
		    theBitmap = AndroidUtils.decodeSampledBitmapFromPath(targetPath, MAX_PIC_WIDTH, MAX_PIC_HEIGHT);
		    
		    // Decoding fails when the download left no readable image. onPostExecute still runs
		    // with "" and notifies the listener.
		    if(theBitmap == null){
		    	Log.w(this.getClass().getName(), "Failed to create Remote URL drawable");
		       	return "";
		    }
		    
		    Drawable drawable = new BitmapDrawable(parentContext.getResources(), theBitmap);
				
			urlDrawable.drawable = drawable;
			// Set bounds to show images in full.
			urlDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				
			// Add to the drawable map for later use
			drawableMap.put(targetPath, urlDrawable);
			
			Log.i(this.getClass().getName(), "Finished downloading remote image "+sourceUrl);
			return targetPath;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(this.getClass().getName(), "Refreshing remotely retrieved image");
			
			// Only a context that implements PictureDownloadListener is told to refresh. For any
			// other context the new bitmap appears only on the next redraw.
			if(parentContext instanceof PictureDownloadListener)
				((PictureDownloadListener) parentContext).pictureDownloadComplete(containingView);
		}
		
	}

}
