/*
 * Stand-in for Google Mobile Ads' AdView, which no registry here serves: an empty view group
 * usable in layouts, taking no room when wrap_content. loadAd shows nothing; ads are not rebuilt.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
