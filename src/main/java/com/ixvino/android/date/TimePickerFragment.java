package com.ixvino.android.date;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Shows a 24-hour time dialog seeded from the target field and writes the picked time back;
 * setTargetTextField must be called first. A dialog that the system recreates finds the field
 * again by its id.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener
{
	int hour;
	int min;

	EditText targetField;

	/**
	 * You must set the target field so we can auto-set the text.
	 * @param formField The field that receives the picked time.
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
		Calendar cal = Calendar.getInstance();

		hour = cal.get(Calendar.HOUR_OF_DAY);
		min = cal.get(Calendar.MINUTE);

		// Get the current value of the text field.
		String textVal = targetField.getText().toString();
		if( !textVal.equals("") )
		{
			// Expects "hh:mm"; any other text, such as "9h30" or "9:3O", keeps the current time.
			String timeToks[] = textVal.split("\\:");
			if( timeToks.length == 2 && textVal.matches("\\d+:\\d+") )
			{
				// Use them to set the values.
				hour = Integer.parseInt(timeToks[0]);
				min = Integer.parseInt(timeToks[1]);
			}
		}

		// Create a new instance of TimePickerDialog and return it; this fragment receives onTimeSet.
		return new TimePickerDialog(getActivity(), this, hour, min, true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("targetFieldId", targetField.getId());
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		this.hour = hourOfDay;
		this.min = minute;

		// Set the text now.
		String printStr = DateUtils.formatTimeForForm(hour, min);
		targetField.setText(printStr);
	}

	public String getDbFormattedTime()
	{
		// Not zero-padded, so 9:05 gives "9:5", unlike the text shown in the field.
		return hour + ":" + min;
	}

	public int getHour()
	{
		return hour;
	}

	public int getMin()
	{
		return min;
	}
}
