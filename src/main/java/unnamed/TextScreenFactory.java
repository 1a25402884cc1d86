package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;

/**
 * The text screen factory provides methods for creating screens containing
 * a text.
 */
public final class TextScreenFactory {

	/**
	 * Only static members; the class is never instantiated.
	 */
	private TextScreenFactory() {
	}

	/**
	 * Creates a text screen based on the resource with the given name.
	 * 
	 * @param resourceName
	 *            the resource name.
	 * @param title
	 *            the desired title.
	 * @param commandListener
	 *            the desired command listener.
	 * @return the text screen.
	 */
	public static Screen createTextScreen(final String resourceName,
			final String title, final CommandListener commandListener) {
		Form result;
		StringItem textItem;

		// Create the form
		result = new Form(title);
		// Add the text item
		textItem = new StringItem("", "");
		// Text longer than 1024 characters is cut to its first 1014 characters plus "...", giving
		// 1017 characters.
		textItem.setText(ResourceText.readResource(resourceName, 1024));
		// The empty label leaves only the resource text visible.
		result.append(textItem);
		// Add the command listener
		result.setCommandListener(commandListener);

		return result;
	}
}
