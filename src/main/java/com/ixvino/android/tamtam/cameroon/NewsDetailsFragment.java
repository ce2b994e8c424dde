/*
 * Supplies the options menu and per-app settings for the shared news detail fragment. Menu picks
 * close the host activity, share the item as an event or delete it, and any other item goes to the
 * base class.
 */
package com.ixvino.android.tamtam.cameroon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtamlib.BaseNewsDetailsFragment;

public class NewsDetailsFragment extends BaseNewsDetailsFragment {
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.newsmenu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.news_view_go_home_button:
			// Going home finishes the host activity rather than starting a new one, so the user
			// returns to the previous screen on the back stack.
			hostActivity.finish();
			return true;
		case R.id.share_event_button:
			shareAsEvent();
			return true;
		case R.id.delete_button:
			deleteItem();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base view is built first and setParams runs only afterwards, using hostActivity and
		// dbHelper as the base class holds them after that call.
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);
		setParams(
				WebViewActivity.class,
				PictureViewActivity.class,
				hostActivity.getClass(), "TamTamCameroun", "Cameroun", "Cameroon", 
				TamTamContentProvider.CONTENT_URI_NEWS, dbHelper);
		return rootView;
	}
}
