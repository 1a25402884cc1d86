/*
 * Calls readResource by reflection, once on the help text with a limit of 100 and once on a
 * resource that doesn't exist.
 */
package unnamed;

import static alnemex.wavelab.MidletHost.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** ResourceText as the host loads it, through the MIDlet's class loader. */
public class ResourceTextTest {

	@Test
	public void aLongTextIsCutAndAMissingResourceGivesQuestionMarks() throws Exception {
		Class resourceText = start().getClass().getClassLoader().loadClass("unnamed.ResourceText");
		Class[] types = {String.class, int.class};
		String cut = (String) call(resourceText, "readResource", types,
				new Object[] {"/alnemex/wavelab/help.utf", Integer.valueOf(100)});
		// With a limit of 100 the help text comes back 93 characters long and ends in "...". A
		// missing resource returns "??" and doesn't throw.
		assertEquals(93, cut.length());
		assertTrue(cut.startsWith("Wavelab ") && cut.endsWith("..."));
		assertEquals("??", call(resourceText, "readResource", types,
				new Object[] {"/alnemex/wavelab/missing.utf", Integer.valueOf(1024)}));
		// Destroys the MIDlet that start launched, since this class has no After hook.
		MIDletBridge.getMIDletAccess().destroyApp(true);
	}
}
