/*
 * Checks TissueQuantUtility's registration flags against the in-memory registry, and checks that
 * updateRegistry replaces a stored date with an encrypted form that decrypts back. It also checks
 * that the generated text decrypts to this machine's identity string, checks the month lookup, and
 * checks the console output of the Test class's main.
 */
package tissue.quant.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import license.key.util.LicenseKeyUtil;
import license.key.util.WinRegistry;

/** The registration calls through the registry and key stand-ins, getMonth and Test's main. */
class UtilityTest {

	private static final int HKEY_CURRENT_USER = -2147483647;

	@Test
	void registrationFollowsTheRegistry() throws Exception {
		TissueQuantUtility util = new TissueQuantUtility();
		// The registry map is static and lives for the whole run, so these starting flags assume
		// no earlier test wrote to it.
		assertFalse(util.isRegisterKeySent());
		assertFalse(util.isRegistered4Trial());
		assertFalse(util.isRegistered());

		util.updateKeyInRegistry();
		assertTrue(util.isRegisterKeySent());
		assertTrue(util.isRegistered4Trial());
		assertFalse(util.isRegistered());

		// A plain date is stored under the version key first; after updateRegistry the value must
		// differ but decrypt to the same text.
		WinRegistry.writeStringValue(HKEY_CURRENT_USER, "Software\\TQ\\Version", "date", "17-Dec-2026");
		util.updateRegistry();
		String stored = WinRegistry.readString(HKEY_CURRENT_USER, "Software\\TQ\\Version", "date");
		assertNotEquals("17-Dec-2026", stored);
		assertEquals("17-Dec-2026", LicenseKeyUtil.decrypt(stored));

		// The identity bytes are host, user and operating system joined by bars, decoded here as a
		// String.
		assertEquals(new String(new LicenseKeyUtil().getStringToEncrypt()),
				LicenseKeyUtil.decrypt(util.generateEncryptedText()));
	}

	@Test
	void getMonthNumbersTheShortNames() {
		assertEquals(1, TissueQuantUtility.getMonth("Jan"));
		assertEquals(12, TissueQuantUtility.getMonth("Dec"));
		// Only three-letter short names match; a full month name gives 0.
		assertEquals(0, TissueQuantUtility.getMonth("December"));
	}

	@Test
	void testMainPrintsItsComparisons() {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// System.out is swapped and then restored in finally, so capture ends even if main throws.
		System.setOut(new PrintStream(bytes));
		try {
			tissue.quant.utility.Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = bytes.toString();
		// The platform line separator is used so the expected text holds on any operating system.
		assertTrue(printed.startsWith("s1.equals(s2)" + System.lineSeparator() + "s1==s2"), printed);
		assertFalse(printed.contains("s1==s3"));
		assertTrue(printed.contains("*****************" + System.lineSeparator() + "s1==s4"));
	}
}
