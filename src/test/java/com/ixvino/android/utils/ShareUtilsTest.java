/*
 * Checks that formatTwitterText prefixes each given tag found in the text with exactly one hash
 * sign.
 */
package com.ixvino.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShareUtilsTest {

	@Test
	public void aLowerCaseTagGetsOneHashSign() {
		assertEquals("Lions win in #douala and #yaounde",
				ShareUtils.formatTwitterText("Lions win in douala and yaounde", "douala", "yaounde"));
	}
}
