/*
 * Checks that NewsCursorAdapter clears the thumbnail when a view first bound to a row with a
 * picture path is reused for a row whose path is null.
 */
package com.ixvino.android.tamtam.cameroon.adapters;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvino.android.tamtam.cameroon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NewsCursorAdapterTest {

	@Test
	public void aRowWithoutPictureShowsNoneInARecycledView() {
		Context ctx = RuntimeEnvironment.getApplication();
		MatrixCursor news = new MatrixCursor(new String[] { "_id", "title", "summary", "pic_path" });
		// Row 0 points pic_path at a PNG in the project's resources, resolved from the working
		// directory. Row 1 has a null pic_path.
		news.addRow(new Object[] { 1, "Budget vote", "The deputies voted", new File("src/main/res/drawable/economy.png").getAbsolutePath() });
		news.addRow(new Object[] { 2, "School year", "The ministry published", null });
		NewsCursorAdapter adapter = new NewsCursorAdapter(ctx, R.layout.news_row, news, new String[] {}, new int[] {}, 0);
		FrameLayout parent = new FrameLayout(ctx);

		View row = adapter.getView(0, null, parent);
		assertNotNull(thumbnail(row));
		// Passing row 0's view as convertView makes the adapter reuse it, so a null bitmap shows
		// the old thumbnail was removed rather than left behind.
		row = adapter.getView(1, row, parent);
		assertNull(thumbnail(row));
	}

	/**
	 * Casts the ImageView's drawable to BitmapDrawable, so a null drawable would throw here
	 * instead of returning null.
	 */
	private static Bitmap thumbnail(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.news_thumbnail)).getDrawable()).getBitmap();
	}
}
