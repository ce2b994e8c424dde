package com.ixvino.android.date;

import android.app.AlarmManager;
import android.content.Context;
import android.util.Log;

import com.ixvino.android.applib.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Utility class for converting dates between form fields, DB, etc  Also includes the parsing of dates from RSS feeds.
 */
public class DateUtils
{
	private static final String DB_DATE_SEPARATOR = "-";
	private static final String DATE_SEPARATOR = "-";
	private static final String TIME_SEPARATOR = ":";


	/**
	 * Gets the current date and time as defined by this phone.
	 * @return Current date & time as a String formatted for the DB
	 */
	public static String getCurrentDateTimeForDB()
	{
		Date date = new Date();
		// Gives e.g. "2010-12-01 10:34:00", the shape dBDate2GregorianDate splits on whitespace,
		// "-" and ":".
		String format = "yyyy" + DB_DATE_SEPARATOR + "MM" + DB_DATE_SEPARATOR + "dd HH" + TIME_SEPARATOR + "mm" + TIME_SEPARATOR + "ss";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	public static String getCurrentDateForDB()
	{
		Date date = new Date();
		String format = "yyyy" + DB_DATE_SEPARATOR + "MM" + DB_DATE_SEPARATOR + "dd";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	public static String getCurrentDateForForm()
	{
		Date date = new Date();
		// Day-first order matches what parseFormDate and convertFormDateToDB split back into three
		// tokens.
		String format = "dd" + DB_DATE_SEPARATOR + "MM" + DB_DATE_SEPARATOR + "yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	public static String getDateForDB(long milliSeconds)
	{
	    Date date = new Date(milliSeconds);
	    String format = "yyyy" + DB_DATE_SEPARATOR + "MM" + DB_DATE_SEPARATOR + "dd";
	    SimpleDateFormat sdf = new SimpleDateFormat(format);
	    return sdf.format(date);
	}

	public static String getDateTimeForDB(long milliSeconds)
	{
	    Date date = new Date(milliSeconds);
	    String format = "yyyy" + DB_DATE_SEPARATOR + "MM" + DB_DATE_SEPARATOR + "dd HH" + TIME_SEPARATOR + "mm" + TIME_SEPARATOR + "ss";
	    SimpleDateFormat sdf = new SimpleDateFormat(format);
	    return sdf.format(date);
	}

	public static String formatDBDate(String dbDate)
	{
		// Returns null on an empty string or a wrong token count, in which case the raw input is
		// returned unchanged below.
		GregorianCalendar date = dBDate2GregorianDate(dbDate);
		// Invalid date, so return what was passed in.
		if( date == null )
		{
			return dbDate;

		} // end date is valid

		Date dateObj = new Date(date.getTimeInMillis());
		// This is like Nov 11, 2010
		DateFormat df = DateFormat.getDateInstance();
		String dbDateTmp = df.format(dateObj);

		return dbDateTmp;
	}

	/**
	 * Month is zero-based as GregorianCalendar expects: formatDate(2010, 10, 11) gives a date in
	 * November.
	 */
	public static String formatDate(int year, int month, int day)
	{
		GregorianCalendar date = new GregorianCalendar(year, month, day);
		Date dateObj = new Date(date.getTimeInMillis());
		// This is like Nov 11, 2010
		DateFormat df = DateFormat.getDateInstance();
		String formatedDate = df.format(dateObj);

		return formatedDate;
	}

	/**
	 * Format a calendar into a string the expected format: dd{separator}mm{separator}yyyy.
	 */
	public static String formatDateForForm(int year, int month, int day)
	{
		// Month is passed straight to GregorianCalendar, so it must be zero-based; the picker
		// supplies it that way.
		GregorianCalendar cal = new GregorianCalendar(year, month, day);
		return formatDateForForm(cal);
	}

	/**
	 * Format a calendar into a string the expected format: dd{separator}mm{separator}yyyy.
	 */
	public static String formatDateForForm(GregorianCalendar cal)
	{
		Date d = new Date(cal.getTimeInMillis());

		String format = "dd" + DATE_SEPARATOR + "MM" + DATE_SEPARATOR + "yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(d);
	}

	/**
	 * Formats a time as hh:mm, padding hours and minutes below 10 with a leading zero.
	 */
	public static String formatTimeForForm(int hour, int min)
	{
		// Pads only values below 10, so 9 and 5 give "09:05"; values of 100 or more are not
		// truncated.
		String minStr = min < 10 ? "0" + min : "" + min;
		String hourStr = hour < 10 ? "0" + hour : "" + hour;
		return hourStr + TIME_SEPARATOR + minStr;
	}

	/**
	 * Parses a String such a 11-12-2010 and returns a Calendar with that date.  Here the date separator is "-".  The
	 * parsed month number is one-based, as formatDateForForm writes it, and is shifted to the zero-based Calendar month.
	 * @param dateStr The date String to be parsed.  It must be in dd-mm-yyyy format.
	 * @return A Calendar instance with the parsed date or null (default).  If the input string is not in the correct
	 * format, null is returned.
	 */
	public static GregorianCalendar parseFormDate(String dateStr)
	{
		GregorianCalendar cal = null;

		// The separator is escaped so split treats it as a literal character rather than a regex
		// operator.
		String toks[] = dateStr.split("\\" + DATE_SEPARATOR);
		// The first part is the day of the
		// month for any dd{separator}mm{separator}yyyy string.  Text that is not three numbers,
		// such as "05-March-2010", yields null.
		if( toks.length == 3 && dateStr.matches("\\d+\\" + DATE_SEPARATOR + "\\d+\\" + DATE_SEPARATOR + "\\d+") )
		{
			int day = Integer.parseInt(toks[0]);
			// The second part is the month of the
			// year for any dd{separator}mm{separator}yyyy string.
			int month = Integer.parseInt(toks[1]);
			int year = Integer.parseInt(toks[2]);
			// Zero in any part is treated as invalid and leaves the result null.
			if( day != 0 && month != 0 && year != 0 )
			{
				cal = new GregorianCalendar(year, month - 1, day);
			}

		} // end have a valid date
		return cal;
	}

	/**
	 * Converts a date from a form field into the format expected by the database, which is yyyy-mm-dd.  This is NOT
	 * for the displaying a date on a form field.  See {@link DateUtils#formatDBDate(String)} instead.
	 * @param formDate A date in dd-mm-yyyy format.
	 * @return The DB date, or an empty String if the input is not in the expected format.
	 */
	public static String convertFormDateToDB(String formDate)
	{
		String dbDate = "";
		String toks[] = formDate.split("\\" + DATE_SEPARATOR);
		// The first part is the day of the month for any dd{separator}mm{separator}yyyy string.
		if( toks.length == 3 )
		{
			int day = Integer.parseInt(toks[0]);
			// The second part is the month of the year for any dd{separator}mm{separator}yyyy string.
			int month = Integer.parseInt(toks[1]);
			int year = Integer.parseInt(toks[2]);
			if( day != 0 && month != 0 && year != 0 )
			{
				// Parts are not zero-padded, so "05-03-2010" becomes "2010-3-5", not "2010-03-05".
				dbDate = year + DB_DATE_SEPARATOR + month + DB_DATE_SEPARATOR + day;
			}
		}
		return dbDate;
	}

	/**
	 * Parses a String such a 11-12-2010 13:23 and returns a Calendar with that date time.  This is like the method
	 * {@link DateUtils#parseFormDate(String)} except it parses date and time.
	 * @param dateTimeStr The date String to be parsed.  It must be in dd-mm-yyyy hh:mm format.
	 * @return A Calendar instance with the parsed date or null (default).  If the input string is not in the correct
	 * format, null is returned.
	 */
	public static GregorianCalendar parseFormDateAndTime(String dateTimeStr)
	{
		GregorianCalendar cal = null;
		// Splits on one space only; two spaces or a tab make the count differ from two and give
		// null.
		String dateAndTimeTokens[] = dateTimeStr.split(" ");
		// The first part is the day of the month for any dd{separator}mm{separator}yyyy string.
		if( dateAndTimeTokens.length == 2 )
		{
			String dateStr = dateAndTimeTokens[0];
			String timeStr = dateAndTimeTokens[1];

			String dateToks[] = dateStr.split("\\" + DATE_SEPARATOR);
			String timeToks[] = timeStr.split("\\" + TIME_SEPARATOR);

			if( dateToks.length == 3 && timeToks.length == 2 )
			{
				int day = Integer.parseInt(dateToks[0]);
				int month = Integer.parseInt(dateToks[1]);
				int year = Integer.parseInt(dateToks[2]);

				int hourOfDay = Integer.parseInt(timeToks[0]);
				int min = Integer.parseInt(timeToks[1]);

				if( day != 0 && month != 0 && year != 0 )
				{
					// As in parseFormDate, the month is shifted to the zero-based Calendar month; hour
					// and minute are not range-checked.
					cal = new GregorianCalendar(year, month - 1, day, hourOfDay, min);
				}
			}
		}
		return cal;
	}

	/**
	 * Format a GregorianCalendar as a DB date.
	 * @return Empty String on problem or the formatted date as String (default).
	 */
	public static String formatDBDate(GregorianCalendar cal)
	{
		// Invalid date, so return blank.
		if( cal == null )
		{
			return "";
		}
		Date dateObj = new Date(cal.getTimeInMillis());
		// This is like Nov 11, 2010
		DateFormat df = DateFormat.getDateInstance();
		String printDate = df.format(dateObj);

		return printDate;
	}

	/**
	 * Format a GregorianCalendar as a String in the specifed dateFormat.
	 * @return Empty String on problem or the formatted date as String (default).
	 */
	public static String formatDate(GregorianCalendar cal, DateFormat dateFormat)
	{
		// Invalid date, so return blank.
		if( cal == null ) { return ""; }

		Date dateObj = new Date(cal.getTimeInMillis());
		String printDate = dateFormat.format(dateObj);
		return printDate;
	}

	/**
	 * This takes in a DB date (i.e. 2010-12-01 10:34:00) and converts it into a GregorianCalendar.  This only
	 * recognizes a date and a time separated by whitespace.
	 * @return Valid GregorianCalendar or null if problem occurred with the format of the date (i.e. unrecognized).  We
	 * assume the date is in yyyy-mm-dd format.
	 */
	public static GregorianCalendar dBDate2GregorianDate(String dbDate)
	{
		return dBDate2GregorianDate(dbDate, true);
	}

	/**
	 * This takes in a DB date (i.e. 2010-12-01 10:34:00) and converts it into a GregorianCalendar.  This only
	 * recognizes a date and a time separated by whitespace.
	 * @param includeTime If <code>true</code>, then we include the time.
	 * @return Valid GregorianCalendar or null if problem occurred with the format of the date (i.e. unrecognized).  We
	 * assume the date is in yyyy-mm-dd format.
	 */
	public static GregorianCalendar dBDate2GregorianDate(String dbDate, boolean includeTime)
	{
		GregorianCalendar cal = null;

		// A null dbDate throws here rather than returning null.
		if( !dbDate.equals("") )
		{
			// A date with no time part yields one token and returns null even when includeTime is
			// false.
			String dateAndTimeToks[] = dbDate.split("\\s");
			if( dateAndTimeToks.length == 2 )
			{
				String dateStr = dateAndTimeToks[0];
				String timeStr = dateAndTimeToks[1];

				String dateToks[] = dateStr.split("\\" + DB_DATE_SEPARATOR);
				// Make sure simple regex parsing worked.
				if( dateToks.length != 3 )
				{
					return cal;
				}

				String timeToks[] = timeStr.split("\\" + TIME_SEPARATOR);

				int year = Integer.valueOf(dateToks[0]);
				// Catch: Months are [0, 11].
				int month = Integer.valueOf(dateToks[1]) - 1;
				int day = Integer.valueOf(dateToks[2]);

				if( !includeTime )
				{
					cal = new GregorianCalendar(year, month, day, 0, 0);
				}
				else
				{
					// With fewer than two time tokens the result stays null; seconds are optional
					// and default to 0.
					if( timeToks.length >= 2 )
					{
						int hour = Integer.valueOf(timeToks[0]);
						int min = Integer.valueOf(timeToks[1]);

						int sec = 0;
						if( timeToks.length == 3 )
						{
							sec = Integer.valueOf(timeToks[2]);
						}

						cal = new GregorianCalendar(year, month, day, hour, min, sec);
					}
				}

			} // end have correct number of date and time tokens

		} // end dbDate is not empty

		return cal;
	}

	/**
	 * Checks if the date is yesterday.
	 * @return True if this date is for yesterday and false otherwise.
	 */
	public static boolean dateIsYesterday(GregorianCalendar date)
	{
		boolean isYesterday = false;

		if( date != null )
		{
			// First get today's date and the time (only the date is important).
			GregorianCalendar today = new GregorianCalendar();
			// Built from year, month and date only, so the time fields are zero, giving local
			// midnight of today.
			GregorianCalendar todayMidnight = new GregorianCalendar(today.get(GregorianCalendar.YEAR), today
					.get(GregorianCalendar.MONTH), today.get(GregorianCalendar.DATE));

			long todayMidnightTime = todayMidnight.getTimeInMillis();
			long dateTime = date.getTimeInMillis();

			// Yesterday runs from the start of yesterday up to, but not including, the start of today.
			if( dateTime >= todayMidnightTime - (AlarmManager.INTERVAL_DAY) && dateTime < todayMidnightTime )
			{
				isYesterday = true;
			}
		}

		return isYesterday;
	}

	/**
	 * Checks if the date is today.
	 * @return True if this date is for today and false otherwise.
	 */
	public static boolean dateIsToday(GregorianCalendar date)
	{
		boolean isToday = false;

		if( date != null )
		{
			// First get today's date and the time (only the date is important).
			GregorianCalendar today = new GregorianCalendar();
			GregorianCalendar todayMidnight = new GregorianCalendar(today.get(GregorianCalendar.YEAR), today
					.get(GregorianCalendar.MONTH), today.get(GregorianCalendar.DATE));

			long todayMidnightTime = todayMidnight.getTimeInMillis();
			long dateTime = date.getTimeInMillis();

			// Today runs from the start of today up to, but not including, the start of tomorrow.
			if( dateTime >= todayMidnightTime && dateTime < todayMidnightTime + (AlarmManager.INTERVAL_DAY) )
			{
				isToday = true;
			}
		}

		return isToday;
	}

	/**
	 * Checks if the date is tomorrow.
	 * @return True if this date is for tomorrow and false otherwise.
	 */
	public static boolean dateIsTomorrow(GregorianCalendar date)
	{
		boolean isTomorrow = false;

		if( date != null )
		{
			// First get today's date and the time (only the date is important).
			GregorianCalendar today = new GregorianCalendar();
			GregorianCalendar todayMidnight = new GregorianCalendar(today.get(GregorianCalendar.YEAR), today
					.get(GregorianCalendar.MONTH), today.get(GregorianCalendar.DATE));

			long todayMidnightTime = todayMidnight.getTimeInMillis();
			long dateTime = date.getTimeInMillis();

			// Tomorrow runs from the start of tomorrow up to, but not including, the start of the day after.
			if( dateTime >= todayMidnightTime + (AlarmManager.INTERVAL_DAY)
					&& dateTime < todayMidnightTime + (AlarmManager.INTERVAL_DAY) + (AlarmManager.INTERVAL_DAY) )
			{
				isTomorrow = true;
			}
		}

		return isTomorrow;
	}

	/**
	 * Check if this date has expired.
	 * @return True if the input date is at or <b>before</b> now.  On any invalid date, the result defaults
	 * to returning false.
	 */
	public static boolean dateIsExpired(GregorianCalendar date)
	{
		boolean isExpired = false;

		if( date != null )
		{
			// First get the exact time as right now.
			GregorianCalendar today = new GregorianCalendar();
			long todayTime = today.getTimeInMillis();
			long dateTime = date.getTimeInMillis();

			// Equality counts as expired, so a date equal to now returns true.
			if( dateTime <= todayTime )
			{
				isExpired = true;
			}
		}

		return isExpired;
	}

	/**
	 * Tests whether the two calendar dates are on the same day of the same year.  If either of the calendars are
	 * <code>null</code>, then this method will always return <b>false</b>.
	 * @param cal1 The first date to compare.
	 * @param cal2 The second date to compare.
	 * @return <code>true</code> if the two calendar dates are on the same day of the same year,
	 * 		<code>false</code> otherwise or <code>false</code> (default) if either date is null.
	 */
	public static boolean datesAreSameDay(GregorianCalendar cal1, GregorianCalendar cal2)
	{
		boolean isSameDay = false;

		if( cal1 != null && cal2 != null )
		{
			// Comparing formatted strings ignores time of day; both use the same default time
			// zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			String date1Str = sdf.format(cal1.getTime());
			String date2Str = sdf.format(cal2.getTime());

			if( date1Str.equals(date2Str) )
			{
				isSameDay = true;
			}
		}

		return isSameDay;
	}

	/**
	 * Converts date published of an RSS item into a form consumable by the DB.
	 * @param pubDate This is defined according to the RFC-822.
	 * @return A String (yyyy-mm-dd hh:mm:ss) that can be inserted into the DB.  The pubDate is the date to appear
	 * in the RSS feed which is a field like &lt;pubDate&gt;Tue, 2 Jan 2007 03:00:00 GMT&lt;/pubDate&gt;
	 */
	public static String rssDate2DbDate(String pubDate)
	{
		String dbPubDate = pubDate;

		Log.i(DateUtils.class.getName(), "Current RSS publication date: " + pubDate);

		String month = "";
		String day = "";
		String year = "";
		String time = "";
		String tzOffset = "+00:00";

		if( pubDate.contains(",") )
		{
			// Handles the RFC-822 form such as "Tue, 2 Jan 2007 03:00:00 GMT"; after the comma the
			// tokens are day, month, year, time and optional zone.
			String timestampTokens[] = pubDate.split("\\,");
			if( timestampTokens.length == 2 )
			{
				pubDate = timestampTokens[1].trim();
				String timestampDateTokens[] = pubDate.split("\\s");
				// Not enough tokens present in date string.
				if( timestampDateTokens.length < 4 )
				{
					dbPubDate = "";
				}
				else
				{
					// Means there is a Timezone.
					if( timestampDateTokens.length == 5 )
					{
						String tzTmp = timestampDateTokens[4];
						// GMT or PST format.
						if( tzTmp.length() == 3 )
						{
							if( tzTmp.equals("GMT") )
							{
								tzTmp = tzOffset;
							}
							else if( tzTmp.equals("PST") )
							{
								// Pacific Standard Time.
								tzTmp = "-08:00";
							}
						} // end tz is the string version
						else
						{
							// Format is maybe + or - + digits like 0400, -0400, etc.
							if( tzTmp.length() == 5 )
							{
								// Inserts a colon into a numeric offset, so "-0400" becomes
								// "-04:00".
								tzTmp = tzTmp.substring(0, 3) + ":" + tzTmp.substring(3);
							}
						}

						// Other zone names, such as "EST", are left out as if no zone were given,
						// since the database date cannot hold them.
						tzOffset = tzTmp.matches("[+-]\\d\\d:\\d\\d") ? tzTmp : "";

					} // end TZ present
					// TODO We need to know the User's Timezone and thus the TZ offset.
					else
					{
						// Without a zone token no offset is appended to the result.
						tzOffset = "";
					}

					day = timestampDateTokens[0];
					month = "" + textMonth2Number(timestampDateTokens[1]);
					year = timestampDateTokens[2];
					time = timestampDateTokens[3];

					// Pads single-digit months and days, so "2 Jan" gives "01" and "02", the two
					// digits that the date functions of the database read.
					if( Integer.parseInt(month) < 10 )
					{
						month = "0" + Integer.parseInt(month);
					}
					if( day.length() == 1 )
					{
						day = "0" + day;
					}
					// textMonth2Number gives 0 for an unknown month name, which turns into an
					// empty result.
					if( Integer.parseInt(month) > 0 )
					{
						dbPubDate = year + "-" + month + "-" + day + " " + time + tzOffset;
					}
					else
					{
						dbPubDate = "";
					}
				}

			} // end date tokens are there
			else
			{
				dbPubDate = "";
			}

		} // end have the full format present.
		// Check if the RSS is for the Atom Feed format.
		else
		{
			// Only the exact UTC form like "2010-12-01T10:34:00Z" is accepted, becoming
			// "2010-12-01 10:34:00+00:00".
			boolean dateAtomFormat = pubDate.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}Z");
			if( dateAtomFormat )
			{
				dbPubDate = pubDate.replace("T", " ");
				dbPubDate = dbPubDate.replace("Z", "+00:00");
			}
			else
			{
				dbPubDate = "";
			}
		}

		// Runs after the branches above and overrides their result, turning "01/12/2010 10:34"
		// into "2010-12-01 10:34".
		if( pubDate.contains("/") )
		{
			String dateToks[];

			String time2 = "";

			if( pubDate.contains(":") )
			{
				dateToks = pubDate.split("\\s");
				if( dateToks.length == 2 )
				{
					time2 = dateToks[1];
					pubDate = dateToks[0];
				}
			}

			dateToks = pubDate.split("\\/");
			if( dateToks.length == 3 )
			{
				dbPubDate = dateToks[2] + "-" + dateToks[1] + "-" + dateToks[0];
				if( !time2.equals("") )
				{
					dbPubDate += " " + time2;
				}
			}
		}

		return dbPubDate;
	}

	/**
	 * Calculates the time differenced between a time string from the DB and the current time.
	 * @param dbDateTime A dbDateTime String in the form yyyy-mm-dd hh:mm:ss.
	 * @return the difference between the two dates in seconds.  On any problem with the conversion (i.e. parsing the
	 * dates), the method will default to return 0 seconds.
	 */
	public static long getTimeDifferenceFromDbTime(String dbDateTime)
	{
		Date currentDate = new Date();
		GregorianCalendar cal = dBDate2GregorianDate(dbDateTime);
		long diffSeconds = 0;
		// Check dates are valid.
		if( cal != null )
		{
			Date dbDate = new Date(cal.getTimeInMillis());
			// Difference in milliseconds.
			long diffMs = currentDate.getTime() - dbDate.getTime();
			// Seconds
			diffSeconds = diffMs / 1000;
		}
		else
		{
			Log.w(DateUtils.class.getName(), "Could not convert time string " + dbDateTime);
		}

		return diffSeconds;
	}

	/**
	 * Converts the month text into a number.  We assume the textual month is:
	 * <ul>
	 * <li>3 character abbreviation E.g Jan vs January</li>
	 * </ul>
	 * The comparison ignores case.
	 * @return A number (1-12) for the month or 0 on no matching month.
	 */
	public static int textMonth2Number(String textMonth)
	{
		int month = 0;
		// "fev" is also accepted as February.
		if( textMonth.equalsIgnoreCase("jan") ) month = 1;
		else if( textMonth.equalsIgnoreCase("feb") || textMonth.equalsIgnoreCase("fev") ) month = 2;
		else if( textMonth.equalsIgnoreCase("mar") ) month = 3;
		else if( textMonth.equalsIgnoreCase("apr") ) month = 4;
		else if( textMonth.equalsIgnoreCase("may") ) month = 5;
		else if( textMonth.equalsIgnoreCase("jun") ) month = 6;
		else if( textMonth.equalsIgnoreCase("jul") ) month = 7;
		else if( textMonth.equalsIgnoreCase("aug") ) month = 8;
		else if( textMonth.equalsIgnoreCase("sep") ) month = 9;
		else if( textMonth.equalsIgnoreCase("oct") ) month = 10;
		else if( textMonth.equalsIgnoreCase("nov") ) month = 11;
		else if( textMonth.equalsIgnoreCase("dec") ) month = 12;

		return month;
	}

	public static String publishedTime2ElapsedTimeString(String dbDateTime, Context context)
	{
		String elapsedDateString = dbDateTime;

		final long MINUTE = 60;
		final long HOUR = 60 * MINUTE;
		final long DAY = 24 * HOUR;
		final long WEEK = 7 * DAY;
		final long MONTH = 30 * DAY;
		// A month is a flat 30 days and a year 360 days, so the year cutoff is 31,104,000 seconds.
		final long YEAR = 12 * MONTH;

		long secondsSincePub = getTimeDifferenceFromDbTime(dbDateTime);
		long absElapsedTime = secondsSincePub;
		// Equal to MINUTE; used as the divisor for the minutes case.
		long MINUTE_RANGE = MINUTE;

		// The elapsed amounts below use whole-number (integer) division before being passed as floats.

		// This is less than a minute ago, so do this in seconds before we hit minutes.
		if( absElapsedTime < MINUTE )
		{
			return context.getString(R.string.right_now);
		}
		// This is between 1 minute and 1 hour, so return MINUTES ago.
		else if( absElapsedTime < HOUR )
		{
			// Division is on longs before the float conversion, so 150 seconds gives 2.0 minutes,
			// not 2.5.
			float elapsedMins = absElapsedTime / MINUTE_RANGE;
			String elapsedTimeStr = context.getString(R.string.since_min);
			if( elapsedMins > 1 )
			{
				elapsedTimeStr = context.getString(R.string.since_mins, elapsedMins);
			}
			return elapsedTimeStr;
		}
		// Less than a day has passed since the posting.
		else if( absElapsedTime < DAY )
		{
			float elapsedHours = absElapsedTime / HOUR;
			String elapsedTimeStr = context.getString(R.string.since_hour);
			if( elapsedHours > 1 )
			{
				elapsedTimeStr = context.getString(R.string.since_hours, elapsedHours);
			}
			return elapsedTimeStr;
		}
		// Less than a week has passed since the posting.
		else if( absElapsedTime < WEEK )
		{
			float elapsedDays = absElapsedTime / DAY;
			// Any span of one day up to two days reports "yesterday", irrespective of calendar day
			// boundaries.
			String elapsedTimeStr = context.getString(R.string.yesterday);
			if( elapsedDays > 1 )
			{
				elapsedTimeStr = context.getString(R.string.since_days, elapsedDays);
			}
			return elapsedTimeStr;
		}
		// Less than a month has passed since the posting.
		else if( absElapsedTime < MONTH )
		{
			float elapsedWeeks = absElapsedTime / WEEK;
			String elapsedTimeStr = context.getString(R.string.since_week);
			if( elapsedWeeks > 1 )
			{
				elapsedTimeStr = context.getString(R.string.since_weeks, elapsedWeeks);
			}
			return elapsedTimeStr;
		}
		// Less than a year has passed since the posting and more than a month.
		else if( absElapsedTime < YEAR )
		{
			float elapsedMonths = absElapsedTime / MONTH;
			String elapsedTimeStr = context.getString(R.string.since_month);
			if( elapsedMonths > 1 )
			{
				elapsedTimeStr = context.getString(R.string.since_months, elapsedMonths);
			}
			return elapsedTimeStr;
		}
		// A year or more, so we just leave as the date.
		else
		{
			return elapsedDateString;
		}
	}
}
