package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The internationalization helper class
 * 
 */
public final class Localization {
	// Private State
	/**
	 * The bundle containing the internationalization data
	 */
	private static Hashtable messages;

	/**
	 * Initializes language-specific resources for all subsequent calls to
	 * format.
	 */
	private static boolean initFromSystemLocale() {
		// Load the bundle from the system locale
		return loadBundle(System.getProperty("microedition.locale"));
	}

	/**
	 * Initializes language-specific resources using the supplied locale string.
	 * 
	 * @param locale
	 *            the desired locale, e.g. "en_US", "fr": or null to load the
	 *            base bundle.
	 * 
	 * @return true in case of success
	 */
	private static boolean loadBundle(String locale) {
		InputStream resourceStream;
		String localizedBundleName;

		resourceStream = null;
		final String baseBundleName = "/alnemex/wavelab/messages.properties";
		// The bundle name starts with '/', so it resolves as an absolute resource path.
		Class runtimeClass = Runtime.getRuntime().getClass();
		try {
			// Load the bundle from the system locale
			if ((locale != null) && (locale.length() > 1)) {
				// Construct the full name of the bundle.
				int lastDot = baseBundleName.lastIndexOf('.');
				String baseName = baseBundleName.substring(0, lastDot);
				String extension = baseBundleName.substring(lastDot);
				locale = locale.replace('-', '_');
				// Example: locale "de-CH" becomes "de_CH" and gives
				// "/alnemex/wavelab/messages_de_CH.properties".
				localizedBundleName = baseName + '_' + locale + extension;

				resourceStream = runtimeClass
						.getResourceAsStream(localizedBundleName);

				if (resourceStream == null) {
					// Attempt loading a language-only variant, e.g.
					// messages_de.properties for the locale de_CH
					localizedBundleName = baseName + '_'
							+ locale.substring(0, 2) + extension;
					resourceStream = runtimeClass
							.getResourceAsStream(localizedBundleName);
				}
			}
			// If no locale specific resource could be found, fall back to
			// trying to load the plain base bundle
			if (resourceStream == null) {
				resourceStream = runtimeClass
						.getResourceAsStream(baseBundleName);
			}
			// No bundle at all
			if (resourceStream == null) {
				formatArgument(
						"Error when initializing localization support, reason: {0}",
						new Object[] {"No messages found"});
				// messages stays null here, so the next lookup attempts the load again.
				return false;
			}
			// Load the context from the input stream
			messages = new Hashtable();
			loadProperties(resourceStream);
		} catch (Exception ex) {
			formatArgument(
					"Error when initializing localization support, reason: {0}",
					new Object[] {ex.getMessage()});
			return false;
		} finally {
			// Release the bundle's stream, whether it was read or its parsing failed
			if (resourceStream != null) {
				try {
					resourceStream.close();
				} catch (IOException ex) {
					// Nothing more to release
				}
			}
		}
		return true;
	}

	/**
	 * Localizes the given message, i.e. looks up and returns the message
	 * corresponding to the given message id in the current locale. Returns
	 * "???" if the bundle or the key cannot be found.
	 */
	public static final String getMessage(String localizationKey) {
		return format(localizationKey, null);
	}

	/**
	 * Formats a message. The message is looked up by its key and each
	 * placeholder {n} is replaced by the argument with the index n. Missing
	 * arguments are replaced by "???".
	 * 
	 * @param iKey
	 *            The key of the message in the internationlization resource
	 *            bundle
	 * @param args
	 *            An array of Objects used as arguments for the format.
	 */
	private static String format(String iKey, Object[] args) {
		// Make sure the bundle is initialized
		if (messages == null) {
			if (!initFromSystemLocale()) {
				return "???";
			}
		}
		// Format the message
		StringBuffer result = new StringBuffer();
		String message;
		// A missing key yields "???" regardless of args.
		if ((message = (String) messages.get(iKey)) == null)
			return "???";
		int messageLength = message.length();
		int depthCount = 0;
		int argsStart = -1;
		int stringStart = 0;
		for (int i = 0; i < messageLength; i++) {
			// Track depth, i.e. open and closed instances of '{'
			if (message.charAt(i) == '{') {
				// Braces nested inside a placeholder only change the depth. Example: "{a{b}c}"
				// passes "a{b}c" as the index, which yields "???".
				depthCount++;
				// Beginning of top-level brace?
				if (depthCount == 1) {
					argsStart = i;
					// Append out of arguments stuff
					result.append(message.substring(stringStart, i));
					stringStart = i;
				}
			}
			if (message.charAt(i) == '}') {
				if (depthCount == 1) {
					// Close of top-level brace?
					result
							.append(formatArgument(message.substring(
									argsStart + 1, i), args));
					argsStart = -1;
					// Text after the closing brace is copied from here.
					stringStart = i + 1;
				}
				depthCount--;
			}
		}
		// Missing closing brace "}"?
		if (depthCount > 0) {
			// An unclosed brace takes the rest of the message as the index. Example: "x {0" with
			// args {"y"} gives "x y".
			result
					.append(formatArgument(message.substring(argsStart + 1),
							args));
		} else {
			result.append(message.substring(stringStart));
		}
		return result.toString();
	}

	// Private Operations
	/**
	 * Loads the resource bundle from the supplied input stream.
	 * 
	 * @param stream
	 *            the input stream to read the properties from
	 * @exception java.io.IOException
	 */
	private static synchronized void loadProperties(InputStream stream)
			throws IOException {
		String lineRead;
		int charIndex;
		int length;
		int valueStart;
		int terminatorIndex;

		InputStreamReader inputStreamReader = new InputStreamReader(stream);

		// Every key/value line is put into the table, so with a duplicate key the last line wins.
		while ((lineRead = readLine(inputStreamReader)) != null) {

			// Skip empty lines
			if (lineRead.length() <= 0) {
				// A "\r\n" pair produces an empty line between them, and that line is skipped
				// here.
				continue;
			}

			charIndex = 0;
			length = lineRead.length();

			// Search for first non-whitespace character
			while ((charIndex < length) && ("  \t\r\n\f".indexOf(lineRead.charAt(charIndex)) != -1)) {
				charIndex++;
			}

			// Blank line?
			if (charIndex == length) {
				continue;
			}

			char ch1 = lineRead.charAt(charIndex);

			// Comment line?
			if ((ch1 == '#') || (ch1 == '!')) {
				continue;
			}

			// Join the following lines as long as the line ends with a line
			// continuation character
			while (hasLineContinuation(lineRead)) {
				String lineReadSub;

				// Read next line
				if ((lineReadSub = readLine(inputStreamReader)) == null) {
					// A continuation on the last line joins an empty string.
					lineReadSub = "";
				}

				// Concatenate the string without leading whitespace and without the line continuation character
				String lineRead1 = lineRead.substring(0, (length - 1));

				int subCharIndex = 0;
				// Search for first non-whitespace character
				while ((subCharIndex < lineReadSub.length()) && ("  \t\r\n\f".indexOf(lineReadSub.charAt(subCharIndex)) != -1)) {
					subCharIndex++;
				}

				lineReadSub = lineReadSub.substring(subCharIndex, lineReadSub.length());

				lineRead = new String(lineRead1 + lineReadSub);
				length = lineRead.length();
			}

			valueStart = charIndex;

			// Search for separation character, which is '=' or ':' or whitespace
			while (charIndex < length) {
				// Fetch char
				if ((ch1 = lineRead.charAt(charIndex)) == '\\') {
					// A backslash also skips the next character, so an escaped '=', ':' or space
					// stays part of the key. Example: "a\=b=c" gives key "a=b" and value "c".
					charIndex++;
				} else {
					if ("=: \t\r\n\f".indexOf(ch1) != -1) {
						break;
					}
				}

				charIndex++;
			}

			terminatorIndex = charIndex;

			// Search for first non-whitespace character. Any whitespace following the separator character is ignored
			while ((charIndex < length) && ("  \t\r\n\f".indexOf(lineRead.charAt(charIndex)) != -1)) {
				charIndex++;
			}

			// Skip past separator
			if ((charIndex < length) && ("=:".indexOf(lineRead.charAt(charIndex)) != -1)) {
				charIndex++;
			}

			// Search for first non-whitespace character. Any whitespace following the separator character is ignored
			while ((charIndex < length) && ("  \t\r\n\f".indexOf(lineRead.charAt(charIndex)) != -1)) {
				charIndex++;
			}

			// Create key and value
			String lineReadKey = lineRead.substring(valueStart, terminatorIndex);
			// If the key runs to the end of the line, the value is empty.
			String lineReadValue = (terminatorIndex < length) ? lineRead.substring(charIndex, length) : "";

			// Replace escape characters
			lineReadKey = unescape(lineReadKey);
			lineReadValue = unescape(lineReadValue);

			messages.put(lineReadKey, lineReadValue);
		}
	}

	/**
	 * Reads a line from the given InputStreamReader and returns it.
	 * The end of the line is detected for carriage return ("\r") and for linefeed ("\n")
	 * 
	 * @param inputStreamReader
	 *            the InputStreamReader from which to read the line
	 * @return the line read or <code>null</code> at the end of the file.
	 */
	private static String readLine(InputStreamReader inputStreamReader) throws IOException {
		char charRead;
		int charOrEof;
		StringBuffer stringBuffer = new StringBuffer("");

		while ((charOrEof = inputStreamReader.read()) != -1) {
			// Type cast into a character immediately
			charRead = (char) charOrEof;

			if (charRead == '\r' || charRead == '\n') {
				return stringBuffer.toString();
			} else {
				stringBuffer.append(charRead);
			}
		}

		// Check whether anything has been read
		if (stringBuffer.length() > 0) {
			// return what has been found so far
			return stringBuffer.toString();
		} else {
			// end of file is reached
			return null;
		}
	}

	/**
	 * Checks if the line ends with an odd number of backslashes, i.e. with a
	 * line continuation character
	 * 
	 * @return <code>true</code> if this line has a line continuation character, <code>false</code> if not
	 */
	private static boolean hasLineContinuation(String lineRead) {
		// Search for line continuation character
		int numberBackslashes = 0;

		// Counts only the backslashes at the very end of the line.
		for (int charIndex = lineRead.length() - 1; charIndex >= 0; charIndex--) {
			if (lineRead.charAt(charIndex) == '\\') {
				numberBackslashes++;
			} else {
				break;
			}
		}

		// An even count such as "x\\\\" ends in escaped backslashes, which are literal, so no
		// continuation follows.
		if ((numberBackslashes % 2) == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Replaces escaped characters.
	 * 
	 * Private method used for loading a resource bundle
	 * 
	 * @return the unescaped string, or "???" if an invalid Unicode escape sequence occurs
	 */
	private static String unescape(String iString) {
		int length = iString.length();
		StringBuffer result = new StringBuffer(length);
		int charIndex = 0;

		while (charIndex < length) {
			char ch = iString.charAt(charIndex++);

			// Look for character escapes (note that the escaped character
			// should not be escaped again)
			if (ch == '\\') {
				// Fetch the escape character
				ch = iString.charAt(charIndex++);
				// Convert to hex-character if we have a Unicode sequence
				if (ch == 'u') {
					int value = 0;
					// Read the four hex digits that follow
					for (int i = 0; i < 4; i++) {
						char hexCh = iString.charAt(charIndex++);

						switch (hexCh) {
							case '0':
							case '1':
							case '2':
							case '3':
							case '4':
							case '5':
							case '6':
							case '7':
							case '8':
							case '9':
								value = (value << 4) + hexCh - '0';
								break;
							case 'A':
							case 'B':
							case 'C':
							case 'D':
							case 'E':
							case 'F':
								value = (value << 4) + 10 + hexCh - 'A';
								break;
							case 'a':
							case 'b':
							case 'c':
							case 'd':
							case 'e':
							case 'f':
								value = (value << 4) + 10 + hexCh - 'a';
								break;
							default:
								// One invalid digit replaces the whole string with "???", not only
								// the sequence.
								return "???";
						}
					}
					result.append((char) value);
					continue;
				} else if (ch == 't') {
					ch = '\t';
				} else if (ch == 'r') {
					ch = '\r';
				} else if (ch == 'n') {
					ch = '\n';
				} else if (ch == 'f') {
					ch = '\f';
				}
				// Other escaped characters are copied as they are
				result.append(ch);
			} else {
				result.append(ch);
			}
		}
		return result.toString();
	}

	/**
	 * Retrieves a message argument.
	 * 
	 * @param index
	 *            index of the argument as a string, for example {@code "1"}
	 * @param args
	 *            an array with which the argument is to be replaced
	 * @return the argument.
	 */
	private static String formatArgument(final String index,
			final Object[] args) {
		int indexValue;

		try {
			// parseInt does not trim, so "{ 0}" yields "???".
			indexValue = Integer.parseInt(index);
			// Example: index "1" with args {"a", "b"} returns "b". A null array, an out-of-range
			// index or a null entry yields "???".
			if ((args == null) || (indexValue < 0) || indexValue >= args.length
					|| (args[indexValue] == null)) {
				return "???";
			} else {
				return args[indexValue].toString();
			}
		} catch (NumberFormatException nfe) {
			return "???";
		}
	}
}
