package com.ixvino.android.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixvino.android.AndroidUtils;

/**
 * This class creates a bitmap from a local image file and shows it in an image view
 *
 */
public class BitmapCreationTask extends AsyncTask<Void, Void, Bitmap>
{
	private String path;
	private ImageView view;
	private Context parentContext;
	private int width;
	private int height;


	/**
	 * Constructor
	 *
	 * @param pathToImg   the absolute path of the image, for which the bitmap should be created
	 * @param imageView   the view for which the bitmap should be created
	 * @param context     the parent context, notified when the bitmap was created
	 * @param requestedWidth the requested min width of the bitmap
	 * @param requestedHeight the requested min height of the bitmap
	 */
	public BitmapCreationTask (ImageView imageView, Context context, String pathToImg, int requestedWidth, int requestedHeight)
	{
		this.path = pathToImg;
		this.width = requestedWidth;
		this.height = requestedHeight;
		this.view = imageView;
		this.parentContext = context;
	}

	@Override
	protected Bitmap doInBackground(Void... voids)
	{
		Bitmap bitmap =  null;

		// The decode runs off the UI thread; a null result means decoding failed.
		bitmap = AndroidUtils.decodeSampledBitmapFromPath(path, width, height);

		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		super.onPostExecute(bitmap);

		if(bitmap != null) // display the created bitmap
		{
			Log.v(getClass().getName(), "Successfully created bitmap for image " + path);
			// Runs on the UI thread, so touching the view here is allowed.
			view.setImageBitmap(bitmap);
			view.setVisibility(View.VISIBLE);

			// callback
			if(parentContext instanceof BitmapCreationListener)
				((BitmapCreationListener)parentContext).bitmapCreationComplete(path, bitmap, view);
		}
		else // hide the image view, as there is no bitmap to show
		{
			Log.w(getClass().getName(), "Failed to create bitmap for image " + path + "! Disabling Imageview");
			// On failure the view is removed from the layout with GONE and no callback is sent.
			view.setVisibility(View.GONE);
		}
	}
}
