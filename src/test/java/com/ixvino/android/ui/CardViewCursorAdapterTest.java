/*
 * Checks that CardViewCursorAdapter builds a card for a row whose image and label columns are
 * null, using a one-row MatrixCursor and inspecting the card's view tree.
 */
package com.ixvino.android.ui;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardViewCursorAdapterTest {

	@Test
	public void aRowWithoutImageOrLabelShowsAnEmptyCard() {
		MatrixCursor rows = new MatrixCursor(new String[] { "_id", "image", "label" });
		// Both nulls are the edge case: the adapter must not fail on a missing image or label.
		rows.addRow(new Object[] { 1, null, null });
		CardViewCursorAdapter adapter = new CardViewCursorAdapter(RuntimeEnvironment.getApplication(), rows,
				"_id", "image", "label", null);
		ViewGroup card = (ViewGroup) adapter.getView(0, null, null);
		// The card's first child holds the content; with no image it must contain a single text
		// view, and that view is empty.
		ViewGroup content = (ViewGroup) card.getChildAt(0);
		assertEquals(1, content.getChildCount());
		assertEquals("", ((TextView) content.getChildAt(0)).getText().toString());
	}
}
