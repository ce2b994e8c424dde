/*
 * Builds a confirmation dialog whose question and button labels come from the fragment's
 * arguments, and records which button was pressed in a field that getUserResponse reads later.
 */
package com.ixvino.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class YesNoDialogFragment extends DialogFragment{
	
	/**
	 * Stays false until the positive button is clicked, so a dialog closed without any button
	 * press reports false.
	 */
	private boolean response = false;
	
	private String questionMessage;
	private String okMessage ;
	private String cancelMessage ;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstances) {		
		
		// getArguments() returns null when no arguments Bundle was set, which makes this line
		// throw; missing keys yield null strings.
		questionMessage = getArguments().getString("com.ixvino.android.tamtam.cameroon/key.dialog.confirm.question");
		okMessage  = getArguments().getString("com.ixvino.android.tamtam.cameroon/key.dialog.confirm.resp.ok");
		cancelMessage  = getArguments().getString("com.ixvino.android.tamtam.cameroon/key.dialog.confirm.resp.cancel");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(questionMessage)
		.setPositiveButton(okMessage, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {						
				response = true;
		}
		})
		.setNegativeButton(cancelMessage, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				response = false;
			}
		});
		
		return builder.create();
	}
	
	public boolean getUserResponse(){
		return response;
	}
}
