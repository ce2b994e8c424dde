/*
 * Click handler for a news source's on/off toggle: it writes the toggle state to that source's
 * is_active column through the content provider and sets a shared preference flag noting that a
 * source status changed.
 */
package com.ixvino.android.tamtam.listeners;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;

public class SourceStatusChangedListener implements View.OnClickListener {

	Context context;
	int itemId;
	
	public  SourceStatusChangedListener(Context context, int itemId){
		this.context = context;
		this.itemId = itemId;
	}
	
	@Override
	public void onClick(View v){
		
		// get checked status
		boolean isChecked = ((CompoundButton)v).isChecked();
		int isActive = 0;
		if(isChecked){
			// news source is now active
			isActive = 1;
		}
		
		ContentValues cv = new ContentValues();
		cv.put("is_active", isActive);
		// Appending the id addresses one row, so no where clause is passed to update.
		final Uri sourceListUri = Uri.parse(TamTamContentProvider.CONTENT_URI_NEWS_SOURCES + "/" + itemId);
		context.getContentResolver().update(sourceListUri, cv, null, null);
		
		// The flag is only ever set to true here; the videos listener writes the same key.
		AndroidUtils.saveBooleanPreference(context, "com.ixvino.android.tamtam.cameroon/key.source.status.changed", true);
		
		Log.v( this.getClass().getName(), "Successfully updated ACTIVE status for source ID: " + itemId);
		
	}
}
