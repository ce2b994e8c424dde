/*
 * Binds news rows to R.layout.news_row by overriding getView. It reads the title, summary and
 * picture path by column name instead of relying on the from/to mapping. Each call moves the
 * stored cursor to the row's position, fills the two text views and, when a picture path exists,
 * sets a downsampled thumbnail.
 */
package com.ixvino.android.tamtam.cameroon.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.tamtam.cameroon.R;

public class NewsCursorAdapter extends SimpleCursorAdapter {
	/**
	 * getView reads rows only through this reference, which is set once in the constructor.
	 */
	private Cursor mCursor;
	private Context mContext;

	@SuppressWarnings("deprecation")
	public NewsCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to,flags);
		mCursor = c;
		mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled row views are reused, and a new row is inflated only when none is passed in.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.news_row, null);
		}
		ImageView pictureImageView = convertView.findViewById(R.id.news_thumbnail);
		TextView labelTextView = convertView.findViewById(R.id.news_label);
		TextView subtitleTextView = convertView.findViewById(R.id.news_label_subtitle);

		String picture_path = "";
		String summary = "";
		String label = "";

		// Moves the stored cursor, so its position after each call is the position of the last row
		// drawn.
		mCursor.moveToPosition(position);
		int picColumnIndex = mCursor.getColumnIndex("pic_path");
		int titleColumnIndex = mCursor.getColumnIndex("title");
		int summaryColumnIndex = mCursor.getColumnIndex("summary");

		// Columns missing from the cursor keep an empty value
		if(picColumnIndex > -1)
			picture_path = mCursor.getString(picColumnIndex);
		if(titleColumnIndex > -1)
			label = mCursor.getString(titleColumnIndex);

		if(summaryColumnIndex > -1)
			summary = mCursor.getString(summaryColumnIndex);

		labelTextView.setText(label);
		subtitleTextView.setText(summary);
		// An empty or null path, including one from a missing column, skips image decoding and
		// clears the picture a recycled row may still show.
		if (picture_path != null && !picture_path.equals("")) {
			// Decodes from the file path with an 80 by 80 request, which keeps thumbnail memory
			// small.
			Bitmap bitmap = AndroidUtils.decodeSampledBitmapFromPath(picture_path, 80, 80);
			pictureImageView.setImageBitmap(bitmap);
		} else {
			pictureImageView.setImageBitmap(null);
		}
		return convertView;
	}
}
