package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class StringUtils {
	public static boolean containsNonAscii(String _string) {
		char chars[] = _string.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			int chCode1 = ((int) chars[i] >> 8) & 0xFF;
			if (chCode1 != 0) {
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

	public static final String[] split(String par1String, String par2Str) {
		Vector split = new Vector();
		int p = 0;

		int f;
		for (p = 0; p < par1String.length() && (f = par1String.indexOf(par2Str, p)) != -1; p = f + par2Str.length()) {
			split.addElement(par1String.substring(p, f));
		}

		split.addElement(par1String.substring(p));
		String[] result = new String[split.size()];
		if (split.size() > 0) {
			for (int i = 0; i < split.size(); ++i) {
				result[i] = (String) split.elementAt(i);
			}
		}

		return result;
	}

	public static byte[] decodeChars(int codePage, byte[] value, int startIndex, int charCount) {
		ByteArrayOutputStream ob = new ByteArrayOutputStream();
		char[] dataarray = new char[500];
		int counter = 0;
		char multiByteIndicator = (char) (codePage & 65535);

		for (int i = 0; i < charCount; ++i) {
			byte ch = value[startIndex + i];
			char chCode3;
			if (ch == -128) {
				chCode3 = (char) ((char) (value[startIndex + i + 1] & '\uffff') << 8 | value[startIndex + i + 2] & 255);
				i += 2;
				dataarray[counter++] = chCode3;
			} else {
				int chCode = ch >> 7 & 1;
				char flagMultibyte;
				if (chCode == 1) {
					int chCode1 = ch & 127;
					flagMultibyte = multiByteIndicator;
					ch = (byte) chCode1;
				} else {
					flagMultibyte = 0;
				}

				chCode3 = (char) (ch | flagMultibyte);
				dataarray[counter++] = chCode3;
			}

			try {
				if (counter == 500) {
					String is = new String(dataarray, 0, counter);
					ob.write(is.getBytes("UTF-8"));
					counter = 0;
				}
			} catch (Exception e) {
				;
			}
		}

		byte[] result = null;

		try {
			String is1 = new String(dataarray, 0, counter);
			ob.write(is1.getBytes("UTF-8"));
			result = ob.toByteArray();
			ob.close();
		} catch (Exception e) {
			;
		}

		return result;
	}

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

		if (sb.length() <= 0) {
			return encodedLink;
		} else {
			return sb.toString();
		}
	}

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

	public static boolean notEquals(String value, String other) {
		return null == value ? false : !value.equals(other);
	}

	public static boolean isEqual(String value, String other) {
		return null == value ? false : value.equals(other);
	}
}
