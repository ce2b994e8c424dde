/*
 * Drives DatePickerFragment against the single field of FormActivity under Robolectric. Each open
 * shows a new fragment tagged "date" on that field, assertShows reads the dialog's picker and then
 * dismisses it, and onDateSet is called directly in place of a user's pick. The picker must start
 * on today for an empty or unparsable field and on the field's date otherwise. A picked date must
 * land in the field as day-month-year, also after the activity is recreated.
 */
package com.ixvino.android.date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DatePickerFragmentTest {

	@Test
	public void opensOnTodayOrTheFieldsDateAndWritesThePickedDateBack() {
		FormActivity activity = Robolectric.setupActivity(FormActivity.class);
		Calendar today = Calendar.getInstance();
		assertShows(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
				open(activity));

		// Months are zero-based here, so Calendar.MARCH is 2, while the text written into the
		// field shows March as "03".
		open(activity).onDateSet(null, 2020, Calendar.MARCH, 5);
		assertEquals("05-03-2020", activity.field().getText().toString());
		assertShows(2020, Calendar.MARCH, 5, open(activity));

		// text that is no date opens the dialog on today
		for (String text : new String[] { "next week", "05-March-2020" }) {
			activity.field().setText(text);
			assertShows(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
					open(activity));
		}
	}

	@Test
	public void aDialogRecreatedByTheSystemStillWritesIntoTheField() {
		ActivityController<FormActivity> controller = Robolectric.buildActivity(FormActivity.class).setup();
		open(controller.get());
		// Recreation destroys the fragment instance that open returned; the fragment manager
		// restores one under the same tag, and that one is looked up below.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		((DatePickerFragment) controller.get().getSupportFragmentManager().findFragmentByTag("date"))
				.onDateSet(null, 2020, Calendar.DECEMBER, 31);
		assertEquals("31-12-2020", controller.get().field().getText().toString());
	}

	private static DatePickerFragment open(FormActivity activity) {
		DatePickerFragment fragment = new DatePickerFragment();
		fragment.setTargetTextField(activity.field());
		fragment.show(activity.getSupportFragmentManager(), "date");
		// Idling the main looper runs the pending show transaction, so getDialog returns the built
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return fragment;
	}

	private static void assertShows(int year, int month, int day, DatePickerFragment fragment) {
		DatePicker picker = ((DatePickerDialog) fragment.getDialog()).getDatePicker();
		// Joining the three values into one string makes a failure show the whole date at once.
		assertEquals(year + "-" + month + "-" + day,
				picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
		// Dismissing and idling removes the tagged fragment before the next open adds another one
		// under the same tag.
		fragment.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
