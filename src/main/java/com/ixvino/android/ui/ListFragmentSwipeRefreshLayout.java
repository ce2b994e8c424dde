/*
 * A SwipeRefreshLayout that judges whether a pull-down may start a refresh from the given
 * ListFragment's list rather than from its own child view.
 */
package com.ixvino.android.ui;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ListFragmentSwipeRefreshLayout extends SwipeRefreshLayout {
	  private final ListFragment listFragment;

	  public ListFragmentSwipeRefreshLayout(final Context context, final ListFragment fragment) {
	    super(context);
	    listFragment = fragment;
	  }

	  @Override
	  public boolean canChildScrollUp() {
	    final ListView listView = listFragment.getListView();
	    // list is visible
	    if(listView.getVisibility() == View.VISIBLE) {
	      return canListViewScrollUp(listView);
	    } else {
	      // With the list hidden, the layout reports it cannot scroll up, so a pull-down may start
	      // a refresh.
	      return false;
	    }
	  }

	  private static boolean canListViewScrollUp(final ListView listView) {
	    // Direction -1 means up: true while the list is not at its top, so the gesture scrolls the
	    // list instead of refreshing.
	    return ViewCompat.canScrollVertically(listView, -1);
	  }
	}
