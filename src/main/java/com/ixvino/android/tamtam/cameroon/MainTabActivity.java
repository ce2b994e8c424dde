/*
 * Hosts the tabbed news screen inside the drawer-menu base activity, sends first-time users to the
 * source picker, and wires the search bar to the visible tab's list. The tab host fragment is
 * looked up from the layout and kept in a static field. onPostExecute and getNewsListFragment
 * forward to whichever instance the latest onCreate found, and do nothing or return null while it
 * is missing.
 */
package com.ixvino.android.tamtam.cameroon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.xml.AsyncTaskLauncher;

import java.util.HashMap;
import java.util.Map;

public class MainTabActivity extends BaseDrawerMenuActivity implements AsyncTaskLauncher {

	private static NewsTabHostFragment newsTabHostFragment;

	protected boolean hasTabs = true;
	protected static final int DELETE_ID = 3;
	protected static final int EDIT_ID = 2;
	protected static final int ADD_TO_SELECTION_ID = 4;
	protected static final int MARK_AS_UNREAD_ID = 5;
	protected static final int MARK_AS_READ_ID = 6;

	protected static final boolean INVERT_SORTING = false;

	protected static final Map<String, Bitmap> picsMap = new HashMap<String, Bitmap>();

	private static ImageButton mSearchCancelButton;
	private TextView mSearchText;
	private LinearLayout mSearchContainer;

	public MainTabActivity() {
		super(R.layout.main_tab_host);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Until the initialized preference is true, the source picker is started and this activity
		// finished; onCreate still runs to the end, so the views below are wired on an activity
		// that is already closing.
		if (!AndroidUtils.retrieveBooleanPreference(this,
				"com.ixvino.android.tamtam.cameroon/key.pref.initialized")) {
			startActivity(new Intent(this, NewsSourceItemsActivity.class));
			finish();
		}

		newsTabHostFragment = (NewsTabHostFragment) getSupportFragmentManager()
				.findFragmentById(R.id.news_tab_host_fragment);

		mSearchText = (EditText) findViewById(R.id.search_input);
		mSearchText.addTextChangedListener(searchTextWatcher);
		mSearchCancelButton = findViewById(R.id.cancel_search_button);
		mSearchContainer = findViewById(R.id.search_container);

		mSearchCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setResult only records the result for the caller; the activity stays open and
				// just hides the search bar after emptying it.
				MainTabActivity.this.setResult(RESULT_OK);
				mSearchText.setText("");
				mSearchContainer.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Filters the visible tab's list as the user types, as NewsItemsActivity does: searching
	 * starts at three characters and clearing the text searches the empty string.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {
		String previousStr = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String newStr = s.toString();
			if (newStr.length() < 3 && previousStr.equals("")) {
				return;
			}
			previousStr = newStr;
			NewsListFragment listFragment = getNewsListFragment();
			if (listFragment != null) {
				listFragment.setSearchInput(newStr);
				listFragment.refreshData();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Task completions from the launcher contract are handed to the tab host fragment; with no
	 * fragment found they are dropped.
	 */
	@Override
	public void onPostExecute(Object task) {
		if (newsTabHostFragment != null) {
			newsTabHostFragment.onPostExecute(task);
		}
	}

	public NewsListFragment getNewsListFragment() {
		return newsTabHostFragment != null ? newsTabHostFragment.getNewsListFragment() : null;
	}
}
