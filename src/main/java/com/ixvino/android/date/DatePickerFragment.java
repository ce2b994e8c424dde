package com.ixvino.android.date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Shows a date dialog seeded from the target field and writes the picked date back into it;
 * setTargetTextField must be called before the dialog is created. A dialog that the system
 * recreates finds the field again by its id.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
	int year;
	int month;
	int day;

	EditText targetField;

	/**
	 * You must set the target field so we can auto-set the text.
	 * @param formField The field that receives the picked date.
	 */
	public void setTargetTextField(EditText formField)
	{
		targetField = formField;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		if( savedInstanceState != null )
		{
			targetField = getActivity().findViewById(savedInstanceState.getInt("targetFieldId"));
		}
		GregorianCalendar cal = new GregorianCalendar();

		// Get the current value of the text field.
		String textVal = targetField.getText().toString();
		if( !textVal.equals("") )
		{
			// The parsed month is zero-based, as the dialog expects, so "11-12-2010" yields
			// Calendar month 11.
			cal = DateUtils.parseFormDate(textVal);
		}
		// A value that parseFormDate rejects gives null, and the dialog then opens on today.
		if( cal == null )
		{
			cal = new GregorianCalendar();
		}

		// Use them to set the values.
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);

		// Create a new instance of DatePickerDialog and return it; this fragment receives onDateSet.
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("targetFieldId", targetField.getId());
	}

	/**
	 * The month arrives zero-based from the picker and is stored and formatted without shifting,
	 * so getMonth returns 0 for January.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day)
	{
		this.year = year;
		this.month = month;
		this.day = day;

		// Set the text now.
		targetField.setText(DateUtils.formatDateForForm(year, month, day));
	}

	public int getYear()
	{
		return year;
	}

	public int getMonth()
	{
		return month;
	}

	public int getDay()
	{
		return day;
	}
}
