package com.ixvino.android.date;

import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

/**
 * A screen whose only view is a form field, as a host for the date and time dialogs.
 */
public class FormActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EditText field = new EditText(this);
		field.setId(android.R.id.edit);
		setContentView(field);
	}

	public EditText field() {
		return findViewById(android.R.id.edit);
	}
}
