/*
 * Checks that a date written by formatDateForForm parses back unchanged, and that the same text
 * with " 13:23" appended gives that day at 13:23 with the seconds at zero.
 */
package com.ixvino.android.date;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateUtilsTest {

	@Test
	public void readsBackTheDatesTheFormFormatterWrites() {
		String newYearsEve = DateUtils.formatDateForForm(2020, Calendar.DECEMBER, 31);
		assertEquals(new GregorianCalendar(2020, Calendar.DECEMBER, 31), DateUtils.parseFormDate(newYearsEve));
		assertEquals(new GregorianCalendar(2020, Calendar.DECEMBER, 31, 13, 23),
				DateUtils.parseFormDateAndTime(newYearsEve + " 13:23"));
	}
}
