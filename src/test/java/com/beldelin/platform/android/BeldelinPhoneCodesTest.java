/*
 * Checks the phone-code lists BeldelinPhoneCodes returns per platform name: aliases share one
 * list, null or unknown names fall back to the cn list, and world-us holds two entries.
 */
package com.beldelin.platform.android;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class BeldelinPhoneCodesTest {

	@Test
	public void aliasesShareAListAndUnknownFallsBackToCn() {
		BeldelinPhoneCodes codes = BeldelinPhoneCodes.getInstance();
		String[] eu = codes.getPhonecodes("eu-de");
		assertTrue(eu.length > 0);
		assertArrayEquals(eu, codes.getPhonecodes("de"));
		String[] cn = codes.getPhonecodes("cn");
		assertArrayEquals(cn, codes.getPhonecodes(null));
		assertArrayEquals(cn, codes.getPhonecodes("nowhere"));
		assertFalse(Arrays.equals(cn, eu));
		assertArrayEquals(new String[] {"🇺🇸+1", "🇨🇦+1"}, codes.getPhonecodes("world-us"));
	}

	@Test
	public void everyCodeHasItsPlusAndMalaysiaIsListed() {
		BeldelinPhoneCodes codes = BeldelinPhoneCodes.getInstance();
		// Each entry must be one or more non-digit characters, then a plus, then one or more
		// digits, with nothing after the digits.
		for (String platform : new String[] {"tw", "kr", "my"})
			for (String code : codes.getPhonecodes(platform))
				assertTrue(code, code.matches("\\D+\\+\\d+"));
		assertTrue(Arrays.asList(codes.getPhonecodes("my")).contains("🇲🇾+60"));
	}
}
