/*
 * Static string and byte helpers with no shared state: a character-range check, splitting and
 * token replacement, URL decoding, blank and null-tolerant equality tests, reading a whole stream,
 * and turning a compact one-byte-per-character encoding into UTF-8 bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class StringUtils {
	/**
	 * Checks only the high byte of each char, so it is true just for chars above 0xFF; 'é' (0xE9)
	 * gives false. Empty text gives false; null throws NullPointerException.
	 */
	public static boolean containsNonAscii(String text) {
		char chars[] = text.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			int highByte = (chars[i] >> 8) & 0xFF;
			if (highByte != 0) {
				return true;
			}
		}

		return false;
	}

	// reads a stream to its end: available() and one read() may cover only part of a resource
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] chunk = new byte[512];
		int n;
		while ((n = in.read(chunk)) != -1)
			bytes.write(chunk, 0, n);
		return bytes.toByteArray();
	}

	/**
	 * Empty pieces are kept: "a,,b" on "," gives a, empty, b; "a," gives a and an empty last
	 * piece; empty text gives one empty string.
	 */
	public static final String[] split(String text, String separator) {
		Vector parts = new Vector();
		int p = 0;

		int f;
		for (p = 0; p < text.length() && (f = text.indexOf(separator, p)) != -1; p = f + separator.length()) {
			parts.addElement(text.substring(p, f));
		}

		parts.addElement(text.substring(p));
		String[] result = new String[parts.size()];
		if (parts.size() > 0) {
			for (int i = 0; i < parts.size(); ++i) {
				result[i] = (String) parts.elementAt(i);
			}
		}

		return result;
	}

	/**
	 * Walks charCount bytes from startIndex. Byte 0x80 is an escape whose next two bytes form one
	 * big-endian char; other bytes with the top bit set become their low seven bits ORed with the
	 * low 16 bits of codePage; bytes below 0x80 stay as they are.
	 */
	public static byte[] decodeChars(int codePage, byte[] value, int startIndex, int charCount) {
		ByteArrayOutputStream utf8 = new ByteArrayOutputStream();
		char[] chars = new char[500];
		int counter = 0;
		char blockBase = (char) (codePage & 65535);

		for (int i = 0; i < charCount; ++i) {
			byte ch = value[startIndex + i];
			char c;
			if (ch == -128) {
				// E.g. bytes 0x80 0x04 0x35 give char 0x0435 and i skips the two bytes used, so
				// charCount counts bytes, not chars.
				c = (char) ((char) (value[startIndex + i + 1] & '\uffff') << 8 | value[startIndex + i + 2] & 255);
				i += 2;
				chars[counter++] = c;
			} else {
				int highBit = ch >> 7 & 1;
				char base;
				if (highBit == 1) {
					// E.g. codePage 0x0400 and byte 0xB5: the low seven bits 0x35 give char
					// 0x0435.
					int low7 = ch & 127;
					base = blockBase;
					ch = (byte) low7;
				} else {
					base = 0;
				}

				c = (char) (ch | base);
				chars[counter++] = c;
			}

			try {
				// Chars are flushed to UTF-8 in batches of 500 so the fixed buffer never
				// overflows; encoding errors are dropped silently.
				if (counter == 500) {
					String text = new String(chars, 0, counter);
					utf8.write(text.getBytes("UTF-8"));
					counter = 0;
				}
			} catch (Exception e) {
				;
			}
		}

		byte[] result = null;

		try {
			String text = new String(chars, 0, counter);
			utf8.write(text.getBytes("UTF-8"));
			result = utf8.toByteArray();
			utf8.close();
		} catch (Exception e) {
			;
		}

		// Null if the final encoding step throws.
		return result;
	}

	/**
	 * Trace: "a.b.c" with "." and "-" gives "a-b-c"; each match is consumed, so a replacement
	 * containing the token is not scanned again.
	 */
	public static String replace(String source, String token, String replacement) {
		StringBuffer into = new StringBuffer();
		int index = 0;

		while ((index = source.indexOf(token)) != -1) {
			into.append(source.substring(0, index) + replacement);
			source = source.substring(index + token.length());
		}

		into.append(source);
		return into.toString();
	}

	/**
	 * '+' becomes a space first, then each %XX becomes the single char of that value, so "a%20b+c"
	 * gives "a b c"; multi-byte UTF-8 sequences come out as one char per byte.
	 */
	public static String urlDecode(String encodedLink) {
		int i = 0;
		encodedLink = encodedLink.replace('+', ' ');
		StringBuffer sb = new StringBuffer();

		while (i < encodedLink.length()) {
			int percentloc;
			if ((percentloc = encodedLink.indexOf('%', i)) < 0) {
				sb.append(encodedLink.substring(i));
				break;
			}

			sb.append(encodedLink.substring(i, percentloc));
			String hex = encodedLink.substring(percentloc + 1, percentloc + 3);
			int chVal = Integer.parseInt(hex, 16);
			sb.append((char) chVal);
			i = percentloc + 3;
		}

		// Only an empty input leaves sb empty, and then that input is returned as it is.
		if (sb.length() <= 0) {
			return encodedLink;
		} else {
			return sb.toString();
		}
	}

	/**
	 * True for null, empty or whitespace-only text.
	 */
	public static boolean isBlank(String value) {
		boolean returnValue = true;
		if (null != value && !value.trim().equals("")) {
			returnValue = false;
		}

		return returnValue;
	}

	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}

	/**
	 * A null value makes both this and isEqual return false, whatever other is.
	 */
	public static boolean notEquals(String value, String other) {
		return null == value ? false : !value.equals(other);
	}

	public static boolean isEqual(String value, String other) {
		return null == value ? false : value.equals(other);
	}
}
