package com.ixvino.android;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A dialog builder for a plain message with an OK button.
 */
public class MessageDialogBuilder extends AlertDialog.Builder {

	public MessageDialogBuilder(Context context, int messageResId) {
		super(context);
		setMessage(messageResId);
		setPositiveButton(android.R.string.ok, null);
	}
}
