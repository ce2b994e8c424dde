/*
 * Stand-in for the DailyMotion player SDK's PlayerWebView, which no registry here serves: a
 * WebView that loads the DailyMotion embed page of a video. The player itself is not rebuilt.
 */
package com.dailymotion.android.player.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.Map;

public class PlayerWebView extends WebView {

	public static final String EMBED_URL = "https://www.dailymotion.com/embed/video/";

	public PlayerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * Loads the embed page of the video; the player parameters are not used.
	 */
	public void load(String videoId, Map<String, ?> params) {
		loadUrl(EMBED_URL + videoId);
	}
}
