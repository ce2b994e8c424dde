/*
 * Checks that inputStream2string stops at the given character limit: a page of over 2000
 * characters read with a limit of 600 must equal its first 600 characters.
 */
package com.ixvino.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;

public class UtilsTest {

	@Test
	public void readsNoMoreThanTheLimit() {
		StringBuilder page = new StringBuilder();
		// Each appended line is 21 characters long, so the loop stops after 96 lines at 2016
		// characters, well above the limit.
		while (page.length() < 2000)
			page.append("<p>Cameroon news</p>\n");
		String read = Utils.inputStream2string(new ByteArrayInputStream(page.toString().getBytes()), 600);
		assertEquals(page.substring(0, 600), read);
	}
}
