/*
 * Shows one news source, read through the content resolver at the URI passed in the intent extras,
 * with back, edit and delete controls. onCreate binds the text views and takes the URI from saved
 * state or, when present, from the extras. It reads the numeric id from the URI's last path
 * segment and fills the views from a single cursor row. Edit and delete only show an
 * unsupported-feature dialog; back sets RESULT_OK and finishes.
 */
package com.ixvino.android.tamtam.cameroon;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvino.android.MessageDialogBuilder;

public class NewsSourceDetailsActivity extends Activity {
	private static Button editButton;

	private TextView mNameText;
	private TextView mCountryText;
	private TextView mSite_url_Text;
	private TextView mLanguageText;
	private TextView mRss_url_Text;
	private TextView mFaxLbl;
	private TextView mSite_urlLbl;
	private Uri sourcesUri;

	private String country = "";
	private String name = "";
	private String siteUrl = "";
	private String rssUrl = "";
	private long source_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.source_view);
		mNameText = findViewById(R.id.source_view_name);
		mLanguageText = findViewById(R.id.source_view_language);
		mCountryText = findViewById(R.id.source_view_country);
		mSite_url_Text = findViewById(R.id.source_view_site_url);
		mRss_url_Text = findViewById(R.id.source_view_rss_url);

		ImageButton backButton = findViewById(R.id.source_back);
		editButton = findViewById(R.id.btn_source_view_edit);

		Bundle extras = getIntent().getExtras();
		// The saved URI is used only when the intent carries no extras, because extras overwrite
		// it below; with neither, sourcesUri stays null and nothing is loaded.
		sourcesUri = (savedInstanceState == null) ? null
				: (Uri) savedInstanceState
						.getParcelable("vnd.android.cursor.item/news_source_item");

		if (extras != null) {
			sourcesUri = (Uri) extras
					.getParcelable("vnd.android.cursor.item/news_source_item");

			// The last path segment must be a number, so a URI ending in /7 gives source_id 7 and
			// a non-numeric segment throws NumberFormatException; extras without this URI make the
			// call throw as well.
			source_id = Long.valueOf(sourcesUri.getLastPathSegment());

			fillData(sourcesUri);

		}

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsSourceDetailsActivity.this.setResult(RESULT_OK);
				finish();
			}
		});

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown and RESULT_OK recorded, but the activity stays open.
				new MessageDialogBuilder(v.getContext(),
						R.string.dialog_feature_unsupported).show();
				NewsSourceDetailsActivity.this.setResult(RESULT_OK);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.entrymenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.edit_button:
			new MessageDialogBuilder(this,
					R.string.dialog_feature_unsupported).show();
			return true;
		case R.id.delete_button:
			new MessageDialogBuilder(this,
					R.string.dialog_feature_unsupported).show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void fillData(Uri uri) {

		// Of these columns, is_active, is_blog and last_update_dt are not read back below.
		String[] projection = new String[] { "name",
				"country",
				"is_active",
				"is_blog",
				"last_update_dt",
				"site_url",
				"rss_url",
				"language" };

		Cursor sourceCursor = getContentResolver().query(uri, projection, null,
				null, null);

		if (sourceCursor != null) {
			// The result of moveToFirst is not checked, so the code expects the URI to match at
			// least one row; with an empty cursor the getString calls fail.
			sourceCursor.moveToFirst();

			// name is trimmed directly and so must be non-null, whereas country is trimmed only
			// when it is present.
			name = sourceCursor.getString(sourceCursor
					.getColumnIndexOrThrow("name"))
					.trim();

			mNameText.setText(name);
			country = sourceCursor.getString(sourceCursor
					.getColumnIndexOrThrow("country"));

			String language = sourceCursor.getString(sourceCursor
					.getColumnIndexOrThrow("language"));
			country = country != null ? country.trim() : country;
			mLanguageText.setText(language);
			siteUrl = sourceCursor.getString(sourceCursor.getColumnIndexOrThrow("site_url"));
			rssUrl = sourceCursor.getString(sourceCursor.getColumnIndexOrThrow("rss_url"));
			mSite_url_Text.setText(siteUrl);
			mRss_url_Text.setText(rssUrl);
			mCountryText.setText(country);

			sourceCursor.close();
		}
	}
}
