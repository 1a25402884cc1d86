/*
 * Each test sets the JVM's default locale, starts the MIDlet, loads Localization through the
 * MIDlet's class loader and calls getMessage by reflection.
 */
package unnamed;

import static alnemex.wavelab.MidletHost.*;
import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Localization as the host loads it: microedition.locale is the default locale's language. */
public class LocalizationTest {

	private Class localization;

	/**
	 * Resets the default locale for later tests in the same JVM and destroys the MIDlet that the
	 * test started.
	 */
	@After
	public void restore() throws Exception {
		Locale.setDefault(Locale.ENGLISH);
		MIDletBridge.getMIDletAccess().destroyApp(true);
	}

	@Test
	public void theLocaleBundleIsReadByThePropertiesRules() throws Exception {
		startIn("qq");
		assertEquals("value one", message("Plain"));
		assertEquals("first second", message("Joined"));
		assertEquals("tab\there\nnew", message("Escaped=Key"));
		assertEquals("\u00c4ndern", message("Unicode"));
		assertEquals("???", message("BadUnicode"));
		assertEquals("", message("KeyOnly"));
		// A line starting with ! is a comment under the properties rules, so "!" is never a key.
		assertEquals("???", message("!"));
		// MenuEntryStart resolves through the base bundle under zz, yet gives ??? under qq, so a
		// locale that has its own bundle isn't merged with the base one.
		assertEquals("???", message("MenuEntryStart"));
	}

	@Test
	public void aLocaleWithoutItsOwnBundleFallsBackToTheBaseOne() throws Exception {
		startIn("zz");
		assertEquals("Start", message("MenuEntryStart"));
		assertEquals("???", message("Plain"));
	}

	private void startIn(String language) throws Exception {
		Locale.setDefault(new Locale(language));
		localization = start().getClass().getClassLoader().loadClass("unnamed.Localization");
	}

	private String message(String key) throws Exception {
		return (String) call(localization, "getMessage", new Class[] {String.class}, new Object[] {key});
	}
}
