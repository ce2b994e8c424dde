/*
 * Turns each row of a Cursor into a CardView built in code, with an optional image above a
 * centered label. getItemId and getView move the one shared cursor to the requested position and
 * read columns by the names given to the constructor, so the cursor must contain those columns. A
 * row's image value becomes a .png name that is looked up first in a static bitmap map, then in
 * the app assets, then as a file in the cache directory. A shared rss.png image is the fallback.
 */
package com.ixvino.android.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ixvino.android.AndroidUtils;
import com.ixvino.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class CardViewCursorAdapter extends BaseAdapter{
	
	private Context mContext;
	
	private Cursor mCursor;

	private String mIdColumnName;
	
	private String mImgColumnName;
	
	private String mLabelColumnName;
	
	private String mDefaultImgPath;
	
	/**
	 * Static, so every adapter instance shares it, and nothing in this class removes entries; keys
	 * are the .png names, including rss.png.
	 */
	protected static final Map<String, Bitmap> picsMap = new HashMap<String, Bitmap>();
	
	public CardViewCursorAdapter(Context context, Cursor cursor, String idColumnName,
			String imgColumnName, String labelColumnName, String defaultImgPath) {
		mContext = context;
		
		mCursor = cursor;
		
		mIdColumnName = idColumnName;
		
		mImgColumnName = imgColumnName;
		
		mLabelColumnName = labelColumnName;
		
		mDefaultImgPath = defaultImgPath;
		
		
	}
	
	@Override
	public int getCount() {
		return mCursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed as objects; callers read the row id through getItemId instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		mCursor.moveToPosition(position);
		
		// getColumnIndexOrThrow throws IllegalArgumentException when the id column is missing from
		// the cursor.
		return mCursor.getLong(mCursor.getColumnIndexOrThrow(mIdColumnName));
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Repositions before any read, because getItemId or other users of the same cursor may
		// have moved it since the last call.
		mCursor.moveToPosition(position);
		
		// A null image or label value stays null: the row then shows no image and an empty label.
		String imgName = mCursor.getString(mCursor.getColumnIndexOrThrow(mImgColumnName));
		if(imgName != null) imgName = imgName.trim();
		
		String label = mCursor.getString(mCursor.getColumnIndexOrThrow(mLabelColumnName));
		if(label != null) label = label.trim();
	
		@SuppressWarnings("unused")
		long id = mCursor.getLong(mCursor.getColumnIndexOrThrow(mIdColumnName));
		
		CardView card = new CardView(mContext);
		
		TextView labelView = new TextView(mContext);
		
		labelView.setText(label);
		
		ImageView imgView = getImageViewForName(imgName);
		
		LinearLayout hLayout = new LinearLayout(mContext);
		
		hLayout.setOrientation(LinearLayout.VERTICAL);
		
		hLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		
		// Null when the image name is null or empty, or when neither the row image nor the
		// fallback could be loaded; the card then holds just the label.
		if(imgView != null){
			hLayout.addView(imgView);
		}else{
			Log.w(getClass().getName(), "Failed to create bitmap for image " + imgName);
		}
		
		labelView.setGravity(Gravity.CENTER_HORIZONTAL);
		
		hLayout.addView(labelView);
		
		card.addView(hLayout);
		
		return card;
	}

private ImageView getImageViewForName(String name) {
		
		ImageView iv = null;
		
		if(name == null || name.equals("")) {
			
			Log.v(getClass().getName(), "image name is null or empty!");
			return iv;
			
		}
		
		//find the location of the image
		String imgFullName = Utils.name2path(name) + ".png";
		
		Bitmap bitmap = picsMap.get(imgFullName);
		
		// Only a real row image is stored under imgFullName, so a row whose image is missing
		// repeats the asset and file lookups on every getView before falling back to the cached
		// rss.png.
		if(bitmap == null){
			bitmap = AndroidUtils.getBitmapFromAsset(mContext, imgFullName);
		
			if(bitmap == null){
				// The cache-directory copy is decoded with a requested size of 80 by 80, while the
				// fallback in getDefaultSourceThumbnail asks for 100 by 100.
				bitmap = AndroidUtils.decodeSampledBitmapFromPath(mContext.getCacheDir()
					.getAbsolutePath() + "/" + imgFullName, 80,80);
			}
			
			if(bitmap != null){
				//we successfully found the bitmap, add it to cache
				picsMap.put(imgFullName, bitmap);
			}else{
				bitmap = getDefaultSourceThumbnail();
			}
		}
		
		if(bitmap != null) {
			iv = new ImageView(mContext);
			Log.v(getClass().getName(), "Successfully created bitmap for image " + imgFullName);
			iv.setImageBitmap(bitmap);
			iv.setVisibility(View.VISIBLE);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setPadding(8, 8, 8, 8);
		} else {
			Log.w(getClass().getName(), "Failed to create bitmap for image " + imgFullName);
		}
		
		return iv;
		
	}

/**
 * Loads rss.png in the same map, asset, then cache-directory order as getImageViewForName, and
 * returns null when all three miss.
 */
private Bitmap getDefaultSourceThumbnail() {
	
	String name = "rss.png";
	
	Bitmap bitmap = picsMap.get(name);
	
	if(bitmap == null){
		bitmap = AndroidUtils.getBitmapFromAsset(mContext, name);
	
		if(bitmap == null){
			bitmap = AndroidUtils.decodeSampledBitmapFromPath(mContext.getCacheDir()
				.getAbsolutePath() + "/" + name, 100,100);
		}
		
	}
	
	if(bitmap != null){
		//we successfully found the bitmap, add it to cache
		picsMap.put(name, bitmap);
	} 
	
	return bitmap;
}
}
