package com.ixvino.android.utils.ui;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Listener interface for activites and fragments that use the {@link BitmapCreationTask} for creating a {@link Bitmap} for an image
 *
 */
public interface BitmapCreationListener
{
	/**
	 * Called on the UI thread after the bitmap has been shown in v.
	 */
	public void bitmapCreationComplete(String imageFilePath, Bitmap bitmap, View v);
}
