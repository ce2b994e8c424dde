package com.ixvino.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A drawable handed out at once by SimpleImageGetter, which sets the downloaded picture into it
 * later. It draws that picture within its own bounds, and nothing until then.
 */
public class URLDrawable extends BitmapDrawable {

	public Drawable drawable;

	public URLDrawable(Resources res) {
		super(res, (Bitmap) null);
	}

	@Override
	public void draw(Canvas canvas) {
		if (drawable != null) {
			drawable.setBounds(getBounds());
			drawable.draw(canvas);
		}
	}
}
