/*
 * Binds a list of NavDrawerItem objects to rows inflated from a layout resource, finding the icon,
 * label and counter views by ids given at construction. getView reuses convertView when one is
 * passed and inflates only when it is null. The counter is shown with the item's count, or hidden
 * with GONE, according to each item's counter visibility.
 */
package com.ixvino.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class NavDrawerListAdapter extends BaseAdapter {
	private Context context;
	private List<NavDrawerItem> navDrawerItems;
	private int listItemResId;
	private int iconResId;
	private int labelResId;
	private int counterResId;

	public NavDrawerListAdapter(Context context, List<NavDrawerItem> navDrawerItems, int listItemResId, int iconResId, int labelResId, int counterResId) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
		this.listItemResId = listItemResId;
		this.iconResId = iconResId;
		this.labelResId = labelResId;
		this.counterResId = counterResId;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if the list is reordered.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the root's layout params are not applied; the
			// SuppressLint above silences that lint warning.
			convertView = mInflater.inflate(listItemResId, null);
		}

		ImageView imgIcon = convertView.findViewById(iconResId);
		TextView txtTitle = convertView.findViewById(labelResId);
		TextView txtCount = convertView.findViewById(counterResId);
		int icon = navDrawerItems.get(position).getIcon();
		// Only a positive resource id is set, so an icon of 0 leaves the ImageView as it is.
		if(icon > 0)
			imgIcon.setImageResource(icon);		
		txtTitle.setText(navDrawerItems.get(position).getTitle());

		// displaying count
		// check whether it is set visible or not
		if(navDrawerItems.get(position).getCounterVisibility()){
			txtCount.setText(navDrawerItems.get(position).getCount());
			txtCount.setVisibility(View.VISIBLE);
		}else{
			// hide the counter view
			txtCount.setVisibility(View.GONE);
		}

		return convertView;
	}

}
