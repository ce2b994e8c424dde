/*
 * Shows two tabs, each holding a NewsListFragment: one lists the news and the other only the
 * starred items, and the only difference between them is a boolean argument under the stared-mode
 * key. Results of background tasks arrive through onPostExecute and go to the list of the current
 * tab, which getNewsListFragment returns.
 */
package com.ixvino.android.tamtam.cameroon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.ixvino.android.xml.AsyncTaskLauncher;

public class NewsTabHostFragment extends Fragment implements AsyncTaskLauncher {

	private static final String NEWS_FRAGMENT_TAG = "com.ixvino.android.tamtam.cameroon.fragment.tag.news";
	private static final String STARED_FRAGMENT_TAG = "com.ixvino.android.tamtam.cameroon.fragment.tag.news.stared";

	private FragmentTabHost mTabHost;

	public NewsTabHostFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.news_list_container_fragment,
				container, false);

		mTabHost = rootView.findViewById(android.R.id.tabhost);
		// setup must run before any addTab; the tab fragments are placed in R.id.newstabcontent.
		mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.newstabcontent);

		Bundle args = new Bundle();
		args.putBoolean("com.ixvino.android.tamtam/key.mode.stared", false);
		mTabHost.addTab(mTabHost.newTabSpec(NEWS_FRAGMENT_TAG)
				.setIndicator(getString(R.string.news)), NewsListFragment.class, args);

		Bundle argsStared = new Bundle();
		argsStared.putBoolean("com.ixvino.android.tamtam/key.mode.stared", true);
		mTabHost.addTab(mTabHost.newTabSpec(STARED_FRAGMENT_TAG)
				.setIndicator(getString(R.string.my_selection)), NewsListFragment.class, argsStared);
		return rootView;
	}

	/**
	 * The list of the visible tab, or null before its fragment is added or after this one is
	 * detached.
	 */
	public NewsListFragment getNewsListFragment() {
		if (mTabHost == null || !isAdded())
			return null;
		return (NewsListFragment) getChildFragmentManager()
				.findFragmentByTag(mTabHost.getCurrentTabTag());
	}

	@Override
	public void onPostExecute(Object task) {
		NewsListFragment currentListFrag = getNewsListFragment();
		if (currentListFrag != null)
			currentListFrag.onPostExecute();
	}
}
