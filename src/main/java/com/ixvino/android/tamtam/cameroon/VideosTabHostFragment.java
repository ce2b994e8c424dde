/*
 * Shows two tabs, each holding a VideosListFragment: one lists all videos and the other only
 * starred ones, and the only difference between them is a boolean argument under the stared-mode
 * key. Static fields keep the selected mode, tab and cursor position in memory across fragment
 * instances. A tab-change listener keeps staredMode, currentTabTag and currentListFrag in step
 * with the visible tab. Results of background tasks arrive through onPostExecute and go to the
 * list of the current tab. When the view is created, old unstarred videos may be marked deleted,
 * depending on a preference.
 */
package com.ixvino.android.tamtam.cameroon;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.ixvino.android.AndroidUtils;
import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.xml.AsyncTaskLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideosTabHostFragment extends Fragment implements AsyncTaskLauncher {
	/**
	 * Each tag serves as both the tab id and the fragment tag, and the tab-change listener
	 * compares against it to set staredMode.
	 */
	private static final String VIDEOS_FRAGMENT_TAG = "com.ixvino.android.tamtam.cameroon.fragment.tag.video";
	private static final String STARED_FRAGMENT_TAG = "com.ixvino.android.tamtam.cameroon.fragment.tag.video.stared";

	private static SimpleCursorAdapter adapter;
	private FragmentActivity hostActivity;
	private VideosListFragment currentListFrag = null;
	protected static final int DELETE_ID = 3;
	protected static final int EDIT_ID = 2;
	protected static final int ADD_TO_SELECTION_ID = 4;
	protected static final int MARK_AS_UNVIEWED_ID = 5;
	protected static final int MARK_AS_VIEWED_ID = 6;
	protected static final Map<String, Bitmap> picsMap = new HashMap<String, Bitmap>();

	private static FragmentTabHost mTabHost;
	/**
	 * Static, so the mode outlives this instance; it is true while the starred tab is shown.
	 */
	private static boolean staredMode = false;
	/**
	 * The value -1 means no tab index is remembered, so the tab is then chosen by staredMode
	 * instead.
	 */
	private static int currentTabId = -1;
	/**
	 * Starts empty so that the first real tab change always differs from it and triggers the
	 * fragment lookup.
	 */
	private static String currentTabTag = "";

	private static MenuItem updateMenuItem;
	private static boolean updateIsOngoing = false;
	protected boolean hasTabs = true;

	private static final int SHARE_ID = 4;
	protected static final boolean INVERT_SORTING = false;
	/**
	 * Zero is read as "not yet restored", which allows the saved bundle value to replace it.
	 */
	private static int currentCursorPosition = 0;
	private static long currentItemId = 0;


	public VideosTabHostFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Sets the ad request configuration globally each time the view is created.
		List<String> testDeviceIds = new ArrayList<String>();
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		RequestConfiguration configuration =
				new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);

		hostActivity = this.getActivity();
		View rootView = inflater.inflate(R.layout.videos_list_container_fragment,
				container, false);

		// Falls back to the creation arguments, so the mode passed in is used on first display;
		// saved state takes priority when present.
		if (savedInstanceState == null) {
			savedInstanceState = getArguments();
		}
		// On recreation, restore the state
		if (savedInstanceState != null) {
			staredMode = savedInstanceState.getBoolean("com.ixvino.android.tamtam.cameroon/key.videos.mode.stared");
			// A non-zero position already held in memory wins over the bundle value.
			if (currentCursorPosition == 0)
				currentCursorPosition = savedInstanceState.getInt("com.ixvino.android.tamtam.cameroon/key.videos._currentCursorPos");
		}

		mTabHost = rootView.findViewById(android.R.id.tabhost);
		// setup must run before any addTab; the tab fragments are placed in R.id.videostabcontent
		// and belong to this fragment's own child manager.
		mTabHost.setup(hostActivity, getChildFragmentManager(), R.id.videostabcontent);
		// Add tab 1: all videos
		TabHost.TabSpec tabSpecVideos = mTabHost.newTabSpec(VIDEOS_FRAGMENT_TAG)
				.setIndicator(getString(R.string.videos));
		Bundle args = new Bundle();
		// The all-videos tab gets false here, and the starred tab below gets true.
		args.putBoolean("com.ixvino.android.tamtam.cameroon/key.videos.mode.stared", false);
		mTabHost.addTab(tabSpecVideos, VideosListFragment.class, args);

		// Add tab 2: the starred videos
		TabHost.TabSpec tabSpecStared = mTabHost.newTabSpec(STARED_FRAGMENT_TAG)
				.setIndicator(
						getString(R.string.my_selection));
		Bundle argsStared = new Bundle();
		argsStared.putBoolean("com.ixvino.android.tamtam.cameroon/key.videos.mode.stared", true);
		mTabHost.addTab(tabSpecStared, VideosListFragment.class, argsStared);

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tag) {
				// Tags other than the two known ones leave staredMode unchanged.
				if ((VIDEOS_FRAGMENT_TAG).equals(tag))
					staredMode = false;
				else if ((STARED_FRAGMENT_TAG).equals(tag))
					staredMode = true;
				// FragmentTabHost uses the tab tag as the fragment tag, so findFragmentByTag finds
				// the list. It can still return null before the transaction runs, and
				// onPostExecute looks the fragment up again.
				if (!currentTabTag.equals(tag)) {
					currentTabTag = tag;
					currentListFrag = (VideosListFragment) getChildFragmentManager()
							.findFragmentByTag(currentTabTag);
				}
			}
		});

		if (hasTabs) {
			// A remembered tab index comes first; only without one does the mode pick the tab, so
			// staredMode true opens the starred tab.
			if (currentTabId != -1)
				mTabHost.setCurrentTab(currentTabId);
			else if (staredMode)
				mTabHost.setCurrentTabByTag(STARED_FRAGMENT_TAG);
			else
				mTabHost.setCurrentTabByTag(VIDEOS_FRAGMENT_TAG);
		}
		// Add non-standard height to all tabs views.
		for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
			// Replaces the default height of each tab indicator view with the computed height.
			mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = AndroidUtils
					.computeTabHeight(getContext());
		}
		// Suppression auto des anciens items.
		boolean deleteOldItems = AndroidUtils.retrieveBooleanPreference(hostActivity, R.string.pref_key_videos_delete_old_items, false);
		// The preference defaults to false, so nothing is marked deleted unless the user turns it
		// on.
		if (deleteOldItems)
			deleteOldItems();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(getClass().getName(), "Entering onCreate");
		super.onCreate(savedInstanceState);

		// Without this call, onCreateOptionsMenu would never be invoked for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save State Here
		outState.putBoolean("com.ixvino.android.tamtam.cameroon/key.videos.mode.stared", staredMode);
		// save the current cursor position
		if (adapter != null)
			outState.putInt("com.ixvino.android.tamtam.cameroon/key.videos._currentCursorPos", adapter.getCursor().getPosition());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main_videos_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_settings_button:
				Intent intent = new Intent(hostActivity, MainPreferencesActivity.class);
				startActivity(intent);
				hostActivity.setResult(Activity.RESULT_OK);
				return true;
			case R.id.view_videos_by_sources_button:
				intent = new Intent(hostActivity, VideosSourceItemsGridActivity.class);
				startActivity(intent);
				hostActivity.setResult(Activity.RESULT_OK);
				return true;
			case R.id.goto_video_sources_button:
				intent = new Intent(hostActivity, VideosSourceItemsActivity.class);
				startActivity(intent);
				hostActivity.setResult(Activity.RESULT_OK);
				return true;
			case R.id.goto_categories_button:
				intent = new Intent(hostActivity, CategoriesActivity.class);
				startActivity(intent);
				hostActivity.setResult(Activity.RESULT_OK);
				return true;
			case R.id.videos_list_go_home_button:
				// Go to the main activity
				Intent mainIntent = new Intent(hostActivity, MainTabActivity.class);
				// The home action closes this activity before starting the main one, so back does
				// not return here.
				hostActivity.finish();
				startActivity(mainIntent);
				hostActivity.setResult(Activity.RESULT_OK);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPostExecute(Object result) {
		// The fragment manager is null once the fragment is detached, and in that case the result
		// is dropped.
		FragmentManager fm = getFragmentManager();
		if (fm != null) {
			// Covers the case where the tab listener never ran, by resolving the list from the
			// current tag.
			if (currentListFrag == null)
				currentListFrag = (VideosListFragment) getChildFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
			if (currentListFrag != null)
				currentListFrag.onPostExecute(result);
		}
	}

	private void deleteOldItems() {
		ContentValues values = new ContentValues();
		String itemsDaysValidity = AndroidUtils.retrieveStringPreference(hostActivity, R.string.pref_key_videos_old_items_days);
		values.put("deleted", 1);
		// A soft delete: rows get deleted=1 rather than being removed, and starred rows are never
		// matched.
		String selection = "deleted" + "=0 AND " + "stared" + "=0";
		if (itemsDaysValidity != null) {
			// julianday difference gives the age in days as a fraction. With a preference of "7",
			// a row modified 7.5 days ago matches because 7.5 >= 7. Without the preference, every
			// non-deleted, unstarred row is marked.
			selection += " AND ( julianday('now') - julianday(" + "modified_dt" + ") >= " + itemsDaysValidity + " )";
		}
		// The selection args are null because every value is already inlined in the selection
		// string.
		int updateNb = hostActivity.getContentResolver().update(TamTamContentProvider.CONTENT_URI_VIDEOS, values, selection, null);
		Log.i(getClass().getName(), updateNb + " old items deleted");
	}
}
