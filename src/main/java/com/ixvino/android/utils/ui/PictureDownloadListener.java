package com.ixvino.android.utils.ui;

import android.view.View;

/**
 * Listener interface for activites and fragments that use {@link PictureDownloadTask}s
 *
 */
public interface PictureDownloadListener
{
	/**
	 * Fired only after a successful download and display.
	 */
	public void pictureDownloadComplete(View v);
}
