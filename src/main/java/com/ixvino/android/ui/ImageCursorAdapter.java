/*
 * Turns each row of a Cursor into a vertical layout with an image above a text label, reading the
 * id, image name and label from columns named at construction. getView moves the cursor to the row
 * and builds a new layout every call, getting its image from getImageViewForName. Bitmaps are
 * looked up in a static map keyed by relative path, then loaded from assets, then decoded from the
 * app cache directory at 80x80 sampling, and finally replaced by the default thumbnail from
 * getDefaultSourceThumbnail.
 */
package com.ixvino.android.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvino.android.AndroidUtils;
import com.ixvino.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ImageCursorAdapter extends BaseAdapter{
	private Context mContext;
	private Cursor mCursor;
	private String mIdColumnName;
	private String mImgColumnName;
	private String mLabelColumnName;
	private String mDefaultImgPath;
	/**
	 * Static, so every adapter instance in the process shares it; only successfully loaded bitmaps
	 * and the default thumbnail are stored in it.
	 */
	protected static final Map<String, Bitmap> picsMap = new HashMap<String, Bitmap>();

	public ImageCursorAdapter(Context context, Cursor cursor, String idColumnName, String imgColumnName, String labelColumnName, String defaultImgPath) {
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
		// Always returns null; callers must use getItemId to identify a row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Moves the same cursor that getView uses, so the cursor is left on whichever row was
		// requested last.
		mCursor.moveToPosition(position);
		return mCursor.getLong(mCursor.getColumnIndexOrThrow(mIdColumnName));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		mCursor.moveToPosition(position);
		String imgName = mCursor.getString(mCursor.getColumnIndexOrThrow(mImgColumnName)).trim();
		String label = mCursor.getString(mCursor.getColumnIndexOrThrow(mLabelColumnName)).trim();
		long id = mCursor.getLong(mCursor.getColumnIndexOrThrow(mIdColumnName));
		
	    LinearLayout outerLayout = new LinearLayout(mContext);
	    outerLayout.setOrientation(LinearLayout.VERTICAL);
	    LinearLayout.LayoutParams outerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    outerLayout.setWeightSum(6);
	    outerLayout.setLayoutParams(outerLayoutParams);
 	    
	    TextView labelText = new TextView(mContext);
	    labelText.setText(label);
	    ImageView imageView = getImageViewForName(imgName);
	    // Without an image the label is not added either, so the row is returned as an empty
	    // layout.
	    if (imageView != null) {
		    outerLayout.addView(imageView);
		    outerLayout.addView(labelText);
	    } else {
		    Log.w(this.getClass().getName(), "Failed to create bitmap for image " + imgName);
	    }
	    return outerLayout;
	}
	
	private ImageView getImageViewForName(String name) {
		ImageView imageView = null;
		if (name != null && !name.equals("")) {
			// This one path is the map key, the asset path and the file name under the cache
			// directory.
			String path = Utils.name2path(name) + ".png";
			Bitmap bitmap = picsMap.get(path);
			if (bitmap == null) {
				bitmap = AndroidUtils.getBitmapFromAsset(mContext, path);
				if (bitmap == null) {
					// Used only when the asset load returned null; 80, 80 are the requested width
					// and height passed to the sampled decode.
					bitmap = AndroidUtils.decodeSampledBitmapFromPath(mContext.getCacheDir().getAbsolutePath() + "/" + path, 80, 80);
				}
				if (bitmap != null) {
					picsMap.put(path, bitmap);
				} else {
					// The fallback is not stored under this path, so a missing image is searched
					// for again on every getView.
					bitmap = getDefaultSourceThumbnail();
				}
			}
			if (bitmap != null) {
				imageView = new ImageView(mContext); // don't reuse as getView() is called and therefore the old view would keep the old bitmap
				Log.v(this.getClass().getName(), "Successfully created bitmap for image " + path);
				imageView.setImageBitmap(bitmap);
				imageView.setVisibility(View.VISIBLE);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(8, 8, 8, 8);
			} else {
				Log.w(this.getClass().getName(), "Failed to create bitmap for image " + path);
			}
		} else {
			Log.v(this.getClass().getName(), "image name is null or empty!");
		}
		return imageView;
	}

	private Bitmap getDefaultSourceThumbnail() {
		// The default thumbnail has its own fixed key, so after the first successful load it is
		// not read from assets again.
		Bitmap defaultSourceThumbnail = picsMap.get("rss.png");
		if (defaultSourceThumbnail == null) {
			defaultSourceThumbnail = AndroidUtils.getBitmapFromAsset(mContext, "rss.png");
			if (defaultSourceThumbnail == null) {
				defaultSourceThumbnail = AndroidUtils.decodeSampledBitmapFromPath(mContext.getCacheDir().getAbsolutePath() + "/rss.png", 80, 80);
			}
		}
		if (defaultSourceThumbnail != null) {
			picsMap.put("rss.png", defaultSourceThumbnail);
		}
		return defaultSourceThumbnail;
	}
}
