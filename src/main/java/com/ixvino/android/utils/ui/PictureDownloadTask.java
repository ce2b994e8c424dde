package com.ixvino.android.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixvino.android.AndroidUtils;

import java.io.File;

/**
 * This class downloads pictures, that are referenced via URL
 *
 */
public class PictureDownloadTask extends AsyncTask<Void, Void, Bitmap>
{
	private String imgUrl;
	private String filePath;
	private ImageView view;
	private Context parentContext;
	private int width;
	private int height;


	/**
	 * Constructor
	 *
	 * @param imageUrl    the URL of the picture to download
	 * @param imageView   the view for which the image should be downloaded
	 * @param context     the parent context used for the download and notified when it is complete
	 * @param cacheFilePath the local file path the picture is downloaded to
	 * @param requestedWidth the requested min width of the bitmap
	 * @param requestedHeight the requested min height of the bitmap
	 */
	public PictureDownloadTask(ImageView imageView, Context context, String imageUrl, String cacheFilePath, int requestedWidth, int requestedHeight)
	{
		this.imgUrl = imageUrl;
		this.width = requestedWidth;
		this.height = requestedHeight;
		this.view = imageView;
		this.parentContext = context;
		this.filePath = cacheFilePath;
	}

	@Override
	protected Bitmap doInBackground(Void... voids)
	{
		Bitmap bitmap =  null;

		File cacheDirectory = parentContext.getCacheDir();
		Uri uriImage = Uri.parse(imgUrl);

		// Both values are overwritten and never used; the download goes to filePath.
		String path = uriImage.getLastPathSegment();  // last path segment of the url
		path = cacheDirectory.getAbsolutePath();

		Log.i(getClass().getName(), "Trying to download image: " + imgUrl);

		// Any failed download is detected by the existence check below and not by a return value.
		AndroidUtils.downloadFileToSdCard(parentContext, imgUrl, filePath);

		// file exists
		if((new File(filePath)).exists())
		{
			bitmap = AndroidUtils.decodeSampledBitmapFromPath(filePath, width, height);
		}

		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		super.onPostExecute(bitmap);

		if(bitmap != null) // display the downloaded bitmap
		{
			Log.v(getClass().getName(), "Successfully downloaded bitmap for image " + imgUrl);
			view.setImageBitmap(bitmap);
			view.setVisibility(View.VISIBLE);

			// callback
			if(parentContext instanceof PictureDownloadListener)
				((PictureDownloadListener)parentContext).pictureDownloadComplete(view);
		}
		else // hide the image view, as there is no bitmap to show
		{
			Log.w(getClass().getName(), "Failed to download and bitmap for image " + imgUrl + "! Disabling Imageview");
			// GONE collapses the view's space, and listeners are not notified on failure.
			view.setVisibility(View.GONE);
		}
	}
}
