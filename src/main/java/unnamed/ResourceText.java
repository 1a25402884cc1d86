package unnamed;

import java.io.DataInputStream;

/**
 * The application uses this strict Java class as a helper class for fetching
 * text resources.
 */
public final class ResourceText {

	private ResourceText() {
	}

	/**
	 * Reads a text resource from an application resource.
	 * 
	 * @param resourceName
	 *            the name of the resource to read. The resource must contain an
	 *            UTF-8 string.
	 * @param maxLenght
	 *            the maximum lenght, in characters, of the text.
	 * @return the read text, or "??" in case of errors.
	 */
	public static String readResource(final String resourceName,
			final int maxLenght) {
		DataInputStream inputStream;
		String text;

		text = null;
		inputStream = null;
		try {
			// Open the stream using the Java way
			inputStream = new DataInputStream(resourceName.getClass()
					.getResourceAsStream(resourceName));
			// readUTF expects a two-byte length prefix followed by modified UTF-8, so the resource
			// must be stored in that format.
			text = inputStream.readUTF();
			// Example: with a limit of 1024, a 2000 character text becomes its first 1014
			// characters plus "...".
			if (maxLenght < text.length()) {
				// Shorten the text and trail it with "..."
				text = text.substring(0, maxLenght - 10) + "...";
			}
			inputStream.close();
		} catch (Exception e) {
			// A missing resource gives a null stream, which fails with a NullPointerException.
			text = "??";
			try {
				// Release the stream of a resource that could not be read
				inputStream.close();
			} catch (Exception closeFailure) {
				// No stream, or nothing more to release
			}
		}

		return text;
	}
}
