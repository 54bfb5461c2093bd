package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

// Small pull parser for the server replies (no XML library on the phone).
// next() returns START_TAG (2) or END_TAG (3) only; text, comments, PIs, DOCTYPE and CDATA between
// tags are passed over. <a/> gives 2 then 3. At the end of the document next() throws.
public final class XmlReader {
	public static final int START_TAG = 2;
	public static final int END_TAG = 3;

	public String tagName;
	public int attributeCount;
	private String[] names = new String[8];
	private String[] values = new String[8];
	private char[] buf;
	private int len;
	private int pos;
	// an empty element <a/> was returned: its end tag comes next
	private boolean pendingEnd;

	public final void open(InputStream in, String encoding) throws IOException {
		Reader reader = new InputStreamReader(in, encoding);
		char[] b = new char[2048];
		int n = 0;
		int r;
		while ((r = reader.read(b, n, b.length - n)) != -1) {
			n += r;
			if (n == b.length) {
				char[] t = new char[b.length * 2];
				System.arraycopy(b, 0, t, 0, n);
				b = t;
			}
		}
		buf = b;
		len = n;
		pos = 0;
		pendingEnd = false;
		attributeCount = 0;
		tagName = null;
	}

	public final String attributeName(int i) {
		return (i < 0 || i >= attributeCount) ? null : names[i];
	}

	public final String attributeValue(int i) {
		return (i < 0 || i >= attributeCount) ? null : values[i];
	}

	public final int next() throws IOException {
		if (pendingEnd) {
			pendingEnd = false;
			attributeCount = 0;
			return END_TAG;
		}
		while (true) {
			if (pos >= len)
				throw new IOException("end of document");
			if (buf[pos] != '<') {
				pos++;
			} else if (!skipSpecial()) {
				if (startsWith("</")) {
					readEndTag();
					return END_TAG;
				}
				readStartTag();
				return START_TAG;
			}
		}
	}

	// On a start tag: the inner text with entities decoded, CDATA verbatim and nested markup kept
	// as it is; the end tag is consumed.
	public final String readText() throws IOException {
		StringBuffer sb = new StringBuffer();
		if (pendingEnd) {
			pendingEnd = false;
			attributeCount = 0;
			return "";
		}
		int depth = 0;
		while (true) {
			if (pos >= len)
				throw new IOException("end of document");
			char c = buf[pos];
			if (c == '&') {
				decodeEntity(sb);
			} else if (c != '<') {
				sb.append(c);
				pos++;
			} else if (startsWith("<![CDATA[")) {
				int end = indexOf("]]>", pos + 9);
				sb.append(buf, pos + 9, end - pos - 9);
				pos = end + 3;
			} else if (startsWith("<?") || startsWith("<!")) {
				skipSpecial();
			} else if (startsWith("</")) {
				if (depth == 0) {
					readEndTag();
					return sb.toString();
				}
				depth--;
				int end = tagEnd(pos);
				sb.append(buf, pos, end + 1 - pos);
				pos = end + 1;
			} else {
				int end = tagEnd(pos);
				if (buf[end - 1] != '/')
					depth++;
				sb.append(buf, pos, end + 1 - pos);
				pos = end + 1;
			}
		}
	}

	// On a start tag: passes over the element and everything in it.
	public final void skip() throws IOException {
		int depth = 1;
		while (depth > 0) {
			if (next() == START_TAG)
				depth++;
			else
				depth--;
		}
	}

	// Passes over a comment, PI, DOCTYPE or CDATA section at pos; false if pos holds a tag.
	private boolean skipSpecial() throws IOException {
		if (startsWith("<!--")) {
			pos = indexOf("-->", pos + 4) + 3;
		} else if (startsWith("<![CDATA[")) {
			pos = indexOf("]]>", pos + 9) + 3;
		} else if (startsWith("<?")) {
			pos = indexOf("?>", pos + 2) + 2;
		} else if (startsWith("<!")) {
			int bracket = 0;
			while (true) {
				if (pos >= len)
					throw new IOException("end of document");
				char c = buf[pos++];
				if (c == '[')
					bracket++;
				else if (c == ']')
					bracket--;
				else if (c == '>' && bracket <= 0)
					break;
			}
		} else {
			return false;
		}
		return true;
	}

	private void readEndTag() throws IOException {
		int end = tagEnd(pos);
		tagName = new String(buf, pos + 2, end - pos - 2).trim();
		attributeCount = 0;
		pos = end + 1;
	}

	private void readStartTag() throws IOException {
		int end = tagEnd(pos);
		int p = pos + 1;
		int start = p;
		while (p < end && !isSpace(buf[p]) && buf[p] != '/')
			p++;
		tagName = new String(buf, start, p - start);
		attributeCount = 0;
		while (true) {
			while (p < end && (isSpace(buf[p]) || buf[p] == '/'))
				p++;
			if (p >= end)
				break;
			start = p;
			while (p < end && buf[p] != '=' && !isSpace(buf[p]))
				p++;
			String name = new String(buf, start, p - start);
			while (p < end && buf[p] != '"' && buf[p] != '\'')
				p++;
			if (p >= end)
				break;
			char q = buf[p++];
			start = p;
			while (p < end && buf[p] != q)
				p++;
			StringBuffer value = new StringBuffer();
			int save = pos;
			pos = start;
			while (pos < p) {
				if (buf[pos] == '&') {
					decodeEntity(value);
				} else {
					value.append(buf[pos++]);
				}
			}
			pos = save;
			p++;
			if (attributeCount == names.length) {
				String[] n = new String[names.length * 2];
				String[] v = new String[names.length * 2];
				System.arraycopy(names, 0, n, 0, attributeCount);
				System.arraycopy(values, 0, v, 0, attributeCount);
				names = n;
				values = v;
			}
			names[attributeCount] = name;
			values[attributeCount] = value.toString();
			attributeCount++;
		}
		pendingEnd = buf[end - 1] == '/';
		pos = end + 1;
	}

	// Index of the '>' closing the tag at from (quoted attribute values may hold '>').
	private int tagEnd(int from) throws IOException {
		char q = 0;
		for (int i = from; i < len; i++) {
			char c = buf[i];
			if (q != 0) {
				if (c == q)
					q = 0;
			} else if (c == '"' || c == '\'') {
				q = c;
			} else if (c == '>') {
				return i;
			}
		}
		throw new IOException("end of document");
	}

	// Appends the entity at pos (decoded) and moves past it.
	private void decodeEntity(StringBuffer sb) {
		int semi = -1;
		for (int i = pos + 1; i < len && i < pos + 10; i++) {
			if (buf[i] == ';') {
				semi = i;
				break;
			}
		}
		if (semi == -1) {
			sb.append('&');
			pos++;
			return;
		}
		String name = new String(buf, pos + 1, semi - pos - 1);
		char c = 0;
		if (name.equals("lt"))
			c = '<';
		else if (name.equals("gt"))
			c = '>';
		else if (name.equals("amp"))
			c = '&';
		else if (name.equals("quot"))
			c = '"';
		else if (name.equals("apos"))
			c = '\'';
		else if (name.startsWith("#x") || name.startsWith("#X")) {
			try {
				c = (char) Integer.parseInt(name.substring(2), 16);
			} catch (Exception e) {
			}
		} else if (name.startsWith("#")) {
			try {
				c = (char) Integer.parseInt(name.substring(1));
			} catch (Exception e) {
			}
		}
		if (c == 0) {
			sb.append('&');
			pos++;
			return;
		}
		sb.append(c);
		pos = semi + 1;
	}

	private boolean startsWith(String s) {
		if (pos + s.length() > len)
			return false;
		for (int i = 0; i < s.length(); i++) {
			if (buf[pos + i] != s.charAt(i))
				return false;
		}
		return true;
	}

	private int indexOf(String s, int from) throws IOException {
		for (int i = from; i + s.length() <= len; i++) {
			int j = 0;
			while (j < s.length() && buf[i + j] == s.charAt(j))
				j++;
			if (j == s.length())
				return i;
		}
		throw new IOException("end of document");
	}

	private static boolean isSpace(char c) {
		return c == ' ' || c == '\t' || c == '\r' || c == '\n';
	}
}
