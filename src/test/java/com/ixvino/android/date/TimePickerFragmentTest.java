/*
 * Shows TimePickerFragment on FormActivity's field under the "time" tag and checks two rules. Text
 * that is no time opens the dialog on the current hour. A time set on the fragment that the system
 * restored after recreation is written into the new activity's field.
 */
package com.ixvino.android.date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TimePickerFragmentTest {

	@Test
	public void textThatIsNoTimeOpensTheDialogOnTheCurrentTime() {
		FormActivity activity = Robolectric.setupActivity(FormActivity.class);
		// The last character is the letter O, not a zero, so the text does not parse as a time.
		activity.field().setText("9:3O");
		TimePickerFragment fragment = new TimePickerFragment();
		fragment.setTargetTextField(activity.field());
		fragment.show(activity.getSupportFragmentManager(), "time");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), fragment.getHour());
	}

	@Test
	public void aDialogRecreatedByTheSystemStillWritesIntoTheField() {
		ActivityController<FormActivity> controller = Robolectric.buildActivity(FormActivity.class).setup();
		TimePickerFragment fragment = new TimePickerFragment();
		fragment.setTargetTextField(controller.get().field());
		fragment.show(controller.get().getSupportFragmentManager(), "time");
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		((TimePickerFragment) controller.get().getSupportFragmentManager().findFragmentByTag("time"))
				.onTimeSet(null, 9, 5);
		// Hour and minute are each written with two digits, so 9 and 5 become "09:05".
		assertEquals("09:05", controller.get().field().getText().toString());
	}
}
