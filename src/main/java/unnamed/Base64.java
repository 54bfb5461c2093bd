/*
 * Converts between bytes and base64 text. Encoding packs each three bytes into 24 bits and emits
 * four alphabet characters, inserts CRLF after every 15 groups (60 characters), and pads a
 * trailing one or two bytes with "=". Decoding skips whitespace and control characters before each
 * four-character group, maps each character through decodeChar, and writes up to three bytes per
 * group. The static decodedChars counter is shared by all calls and appears in the error for an
 * unknown character.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Base64 {

	public static int decodedChars = 0;
	public static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	public static String encode(byte[] octetString) {
		return encodeChunks(octetString, 0, octetString.length, null).toString();
	}

	private static StringBuffer encodeChunks(byte[] octetString, int offset, int len, StringBuffer to) {
		if (to == null) {
			to = new StringBuffer(octetString.length * 3 / 2);
		}
		int end = len - 3;
		int i = offset;
		int n = 0;
		while (i <= end) {
			int d = ((((octetString[i] & 0xFF) << 16) | ((octetString[(i + 1)] & 0xFF) << 8)) | (octetString[(i + 2)] & 0xFF));
			to.append(alphabet[(d >> 18 & 0x3F)]);
			to.append(alphabet[(d >> 12 & 0x3F)]);
			to.append(alphabet[(d >> 6 & 0x3F)]);
			to.append(alphabet[(d & 0x3F)]);
			i += 3;
			// n is post-incremented, so the line break follows the group where n was 14, i.e. the
			// 15th group.
			if (n++ >= 14) {
				n = 0;
				to.append("\r\n");
			}
		}
		// Two leftover bytes yield three characters plus "="; for example 0x4D 0x61 gives "TWE=".
		if (i == offset + len - 2) {
			int d = ((octetString[i] & 0xFF) << 16 | (octetString[(i + 1)] & 0xFF) << 8);
			to.append(alphabet[(d >> 18 & 0x3F)]);
			to.append(alphabet[(d >> 12 & 0x3F)]);
			to.append(alphabet[(d >> 6 & 0x3F)]);
			to.append("=");
		} else if (i == offset + len - 1) {
			int d = (octetString[i] & 0xFF) << 16;
			to.append(alphabet[(d >> 18 & 0x3F)]);
			to.append(alphabet[(d >> 12 & 0x3F)]);
			to.append("==");
		}
		return to;
	}

	private static int decodeChar(char c) {
		if ((c >= 'A') && (c <= 'Z'))
			return c - 'A';
		if ((c >= 'a') && (c <= 'z'))
			return c - 'a' + 26;
		if ((c >= '0') && (c <= '9'))
			return c - '0' + 26 + 26;
		switch (c) {
		case '+':
			return 62;
		case '/':
			return 63;
		case '=':
			// Padding contributes zero bits, so the decoded group value is unaffected.
			return 0;
		}
		throw new RuntimeException("unexpected code: " + c + " counter " + decodedChars);
	}

	public static byte[] decode(String s) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			decodeTo(s, bos);
		} catch (IOException e) {
			throw new RuntimeException();
		}
		return bos.toByteArray();
	}

	private static void decodeTo(String s, OutputStream out) throws IOException {
		int i = 0;
		int len = s.length();
		while (true) {
			while ((i < len) && (s.charAt(i) <= ' ')) {
				i++;
			}

			if (i == len) {
				break;
			}
			int tri = (decodeChar(s.charAt(i)) << 18) + (decodeChar(s.charAt(i + 1)) << 12) + (decodeChar(s.charAt(i + 2)) << 6) + decodeChar(s.charAt(i + 3));

			out.write(tri >> 16 & 0xFF);
			// "=" in the third position means the group held one byte; in the fourth, two bytes.
			if (s.charAt(i + 2) == '=') {
				break;
			}
			out.write(tri >> 8 & 0xFF);
			if (s.charAt(i + 3) == '=') {
				break;
			}
			out.write(tri & 0xFF);

			i += 4;
			decodedChars += 4;
		}
	}
}
