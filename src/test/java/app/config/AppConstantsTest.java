/*
 * Checks that AppConstants turns names and codes into each other the same way on every run: listed
 * names get their place in the list, and any other name gets a code made from its text.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppConstantsTest {

	@Test
	public void namesAndCodesTurnIntoEachOtherTheSameInEveryRun() {
		for (String name : new String[] { "SYSTEM", "ADD_MESSAGE", "GT1MAP", "if" }) {
			assertEquals(name, AppConstants.nameOf(AppConstants.codeOf(name)));
		}
		assertEquals("a listed name: its place in the list", 1, AppConstants.SYSTEM);
		// The code is made from the text alone, so this exact number must come out on every run.
		assertEquals("any other name: made from its text", 1986503393, AppConstants.codeOf("MemoryCache"));
		// A code with no listed name turns back into its decimal digits.
		assertEquals("1986503393", AppConstants.nameOf(1986503393));
		assertEquals(AppConstants.codeOf("name"), AppConstants.idOf("name"));
		assertEquals(AppConstants.PRESS, AppConstants.CMD_PRESS);
	}
}
