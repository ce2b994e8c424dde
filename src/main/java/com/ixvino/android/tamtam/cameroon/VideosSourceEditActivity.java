/*
 * The "add a video source" screen. The URL typed in is checked with CheckRssXMLTask: a feed, a page
 * that links one or a YouTube channel is stored as an active video source under the feed's URL,
 * and the screen closes. Anything else stays as the task reports it, and nothing is stored.
 */
package com.ixvino.android.tamtam.cameroon;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.xml.AsyncTaskLauncher;
import com.ixvino.android.xml.CheckRssXMLTask;
import com.ixvino.android.xml.SAXRssDetectorHandler;

public class VideosSourceEditActivity extends Activity implements AsyncTaskLauncher {

	private EditText urlText;
	private SAXRssDetectorHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos_source_edit);
		urlText = findViewById(R.id.videos_source_url);
		findViewById(R.id.btn_videos_source_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler = new SAXRssDetectorHandler(VideosSourceEditActivity.this);
				new CheckRssXMLTask(VideosSourceEditActivity.this, handler).execute(url());
			}
		});
	}

	private String url() {
		return urlText.getText().toString().trim();
	}

	@Override
	public void onPostExecute(Object task) {
		if (!handler.isRss())
			return;
		// The handler has a link when the URL was a page or a channel, else the URL is the feed;
		// the title is read from the feed's own title or the link's.
		String rssUrl = handler.getRssLink().equals("") ? url() : handler.getRssLink();
		String title = handler.getRssTitle();
		ContentValues values = new ContentValues();
		values.put("name", title == null || title.equals("") ? rssUrl : title);
		values.put("rss_url", rssUrl);
		values.put("encoding", "");
		values.put("keywords", "");
		values.put("is_active", 1);
		getContentResolver().insert(TamTamContentProvider.CONTENT_URI_VIDEOS_SOURCES, values);
		finish();
	}
}
