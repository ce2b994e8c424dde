package com.ixvino.android.utils.ui;

import android.text.InputFilter;
import android.text.Spanned;

import com.ixvino.utils.Utils;

/**
 * Input filter that cleans special Android characters from the entered text
 *
 */

public class PlainTextInputFilter implements InputFilter
{

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		// The whole source is returned, ignoring start and end, so every edit is replaced with the
		// cleaned text.
		return Utils.strCleanSpecialAndroidChars(source.toString());
	}
}
