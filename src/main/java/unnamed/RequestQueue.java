/*
 * Runs HTTP requests one at a time on a background worker thread. Requests wait in a shared
 * Vector, sorted by priority, and `lock` guards both the Vector and the worker count. `enqueue`
 * inserts a request and starts the worker if none is running. `run` takes the first untaken entry
 * and passes it through `execute` (which follows redirects) and `fetchData` (which builds the URL
 * and retries). It then calls `fetch`, which sends the request over `HttpConnection` or over a raw
 * socket with hand-parsed headers. Listeners receive completion or error callbacks, and finished
 * entries are removed from the queue.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Image;

public final class RequestQueue implements Runnable {
	/**
	 * When true, non-https URLs are sent through `socketFetch` instead of `HttpConnection`.
	 */
	public static boolean useSocket;
	/**
	 * Connection string that `socketFetch` opens for every socket request. The request URL's own
	 * host only goes into the Host header.
	 */
	public static String host;
	public RequestListener listener;
	/**
	 * Appended to the URL by `fetchData` when `appendParams` is set. It gets a leading "?" only if
	 * the URL has no query yet; otherwise it is appended as is.
	 */
	public static String extraParams;
	public static String baseUrl;
	public static String userAgent;
	public static boolean showErrorDetails;
	public static boolean initialized;
	/**
	 * Guards `queue` and `workers`, so inserting a request and the worker's decision to exit
	 * cannot interleave.
	 */
	public static final Object lock = new Object();
	/**
	 * Set true the first time either transport gets an accepted status; nothing here resets it.
	 */
	public static boolean connected;
	public static boolean securityShown;
	private static RequestQueue instance;
	/**
	 * Kept in ascending priority order by `enqueue`. Taken entries stay in the Vector until `run`
	 * removes them.
	 */
	private static Vector queue = new Vector(1, 1);
	/**
	 * Stays at 0 or 1: `enqueue` starts a thread only when it is 0, and `run` decrements it on
	 * exit.
	 */
	private int workers = 0;

	/**
	 * Lazily creates the instance, without synchronization. The user agent is built only on this
	 * first call, from the platform, profile and configuration properties, with a "MOTOROLA "
	 * prefix when `PlatformKeys.platform` is 2.
	 */
	public static RequestQueue getInstance() {
		if (instance == null) {
			instance = new RequestQueue();
			userAgent = ((PlatformKeys.platform == 2) ? "MOTOROLA " : "")
					+ System.getProperty("microedition.platform") + " Profiles/"
					+ System.getProperty("microedition.profiles") + " Configurations/"
					+ System.getProperty("microedition.configuration");
		}
		return instance;
	}

	// The socket transport is plain text: an https url always goes by HttpConnection.
	public byte[] fetch(String url, HttpRequest rq) throws Exception {
		return (useSocket && !url.startsWith("https")) ? socketFetch(url, rq) : httpFetch(url, rq);
	}

	private byte[] httpFetch(String url, HttpRequest rq) throws Exception {
		HttpConnection hc = null;
		InputStream dis = null;
		OutputStream dos = null;
		try {
			if (rq.data == null)
				rq.data = "";

			// An empty body cannot be posted, so the method is forced to GET.
			if ((rq.data.length() <= 0) && !rq.method.equals("GET"))
				rq.method = "GET";

			if (rq.method.equals("GET")) {
				// For GET, `rq.data` is concatenated directly onto the URL with no separator
				// added, so any "?" must already be in the data or the URL.
				hc = (HttpConnection) Connector.open((rq.data.length() > 0) ? (new StringBuffer()).append(url).append(rq.data).toString() : url);
			} else {
				hc = (HttpConnection) Connector.open(url);
				hc.setRequestMethod(HttpConnection.POST);
			}
			hc.setRequestProperty("Content-Type", rq.contentType);
			hc.setRequestProperty("nh-user-agent", userAgent);
			if (PlatformKeys.platform == 2)
				hc.setRequestProperty("User-Agent", userAgent);
			if (rq.acceptGzip)
				hc.setRequestProperty("Accept-Encoding", "gzip");
			if (!rq.method.equals("GET")) {
				dos = hc.openOutputStream();
				// The request body is written only when this queue's own `listener` field is null.
				if (this.listener == null) {
					byte[] data = rq.data.getBytes("UTF-8");
					for (int i = 0; i < data.length; i++) {
						dos.write(data[i]);
					}
				}
			}
			rq.statusCode = hc.getResponseCode();
			rq.replyContentType = hc.getHeaderField("Content-Type");
			rq.replyEncoding = hc.getHeaderField("Content-Encoding");
			rq.location = hc.getHeaderField("Location");
			rq.packingMask = hc.getHeaderField("Packing-Mask");
			hc.getLength();
			// 3xx codes count as success here, so their body is returned and `execute` then
			// follows `rq.location`. Any other code raises an IOException that carries the code.
			if ((rq.statusCode == HttpConnection.HTTP_OK) || (rq.statusCode == HttpConnection.HTTP_MULT_CHOICE)
					|| (rq.statusCode == HttpConnection.HTTP_MOVED_PERM) || (rq.statusCode == HttpConnection.HTTP_MOVED_TEMP)
					|| (rq.statusCode == HttpConnection.HTTP_SEE_OTHER) || (rq.statusCode == HttpConnection.HTTP_TEMP_REDIRECT)) {
				dis = hc.openInputStream();
				connected = true;
				byte[] data = readBody(dis);
				if ("gzip".equals(rq.replyEncoding)) {
					data = GzipUtil.decompress(data);
				}
				return data;
			}
			throw new IOException((new StringBuffer()).append("HTTP Invalid Response Code: ").append(rq.statusCode).toString());
		} catch (Exception e) {
			throw e;
		} finally {
			closeQuietly(hc, dis, dos);
		}
	}

	// Sends a hand-built HTTP/1.0 request over a raw socket to the configured host.
	public byte[] socketFetch(String url, HttpRequest rq) throws Exception {
		SocketConnection sc = null;
		InputStream dis = null;
		OutputStream dos = null;
		try {
			int index = url.indexOf(":");
			String host = url.substring(index + 3, url.indexOf("/", index + 3));

			StringBuffer sb = new StringBuffer();
			sc = (SocketConnection) Connector.open(RequestQueue.host, Connector.READ_WRITE);
			sc.setSocketOption(SocketConnection.DELAY, 0);
			sc.setSocketOption(SocketConnection.KEEPALIVE, 0);
			dos = sc.openOutputStream();
			dis = sc.openInputStream();
			sb.append(
					(new StringBuffer()).append("Host: ").append(host).append("\r\n").append("Accept: */*\r\n").append(
							(rq.method.equals("GET") ? "Content-Type: application/x-www-form-urlencoded\r\n"
									: "Content-Type: multipart/form-data\r\n")).append("User-Agent: ").append(userAgent).append("\r\n").append("nh-user-agent: ").append(
							userAgent).append("\r\n").toString());

			if (rq.acceptGzip)
				sb.append("Accept-Encoding: gzip\r\n");
			sb.append("Connection: close\r\n");

			String headers;
			// The request line carries the full absolute URL, not just the path, because the
			// socket connects to `host` rather than to the URL's server.
			headers = (new StringBuffer()).append(rq.method).append(" ").append(url).append(
					" HTTP/1.0\r\n").append(sb.toString()).toString();
			// Only POST sends a body and Content-Length. Both use `getBytes()` with the default
			// charset, so the length matches the bytes written.
			if (rq.method.equals("POST")) {
				if (this.listener == null) {
					dos.write((new StringBuffer()).append(headers).append(
							"Content-Length: ").append(rq.data.getBytes().length).append("\r\n\r\n").toString().getBytes());
					dos.flush();
					dos.write(rq.data.getBytes());
				}
			} else {
				dos.write(headers.getBytes());
				dos.write("\r\n\r\n".getBytes());
			}
			dos.flush();

			Hashtable headersMap = new Hashtable();
			// Consumes the status line, so `readHeaders` starts at the first header line.
			rq.statusCode = readStatusCode(dis);

			// A request whose data is "TestConnectivity" is treated as successful whatever the
			// status.
			if ((rq.statusCode == HttpConnection.HTTP_OK) || (rq.statusCode == HttpConnection.HTTP_MULT_CHOICE)
					|| (rq.statusCode == HttpConnection.HTTP_MOVED_PERM) || (rq.statusCode == HttpConnection.HTTP_MOVED_TEMP)
					|| (rq.statusCode == HttpConnection.HTTP_SEE_OTHER) || (rq.statusCode == HttpConnection.HTTP_TEMP_REDIRECT)
					|| (("TestConnectivity".equals(rq.data)))) {
				connected = true;
				dis = readHeaders(dis, headersMap);
				rq.replyContentType = (String) headersMap.get("Content-Type");
				rq.replyEncoding = (String) headersMap.get("Content-Encoding");
				rq.location = (String) headersMap.get("Location");
				rq.packingMask = (String) headersMap.get("Packing-Mask");
				byte[] data = readBody(dis);
				if ("gzip".equals(rq.replyEncoding)) {
					data = GzipUtil.decompress(data);
				}
				return data;
			}
			// Headers of a rejected response are still read before the exception is raised.
			dis = readHeaders(dis, headersMap);
			throw new IOException("Socket - Invalid Status");
		} catch (Exception e) {
			throw e;
		} finally {
			closeQuietly(sc, dis, dos);
		}
	}

	// Reads header lines up to the blank line; fails if the stream ends first.
	private static InputStream readHeaders(InputStream dis, Hashtable headers)
			throws Exception {
		byte[] buffer = new byte[1];
		StringBuffer sb = new StringBuffer();
		StringBuffer crlf2 = new StringBuffer();
		StringBuffer crlf4 = new StringBuffer();
		StringBuffer temp = new StringBuffer();
		try {
			while (dis.read(buffer) != -1) {
				temp.append((char) buffer[0]);
				sb.append((char) buffer[0]);
				if (crlf2.length() < 2) {
					crlf2.append((char) buffer[0]);
				} else {
					crlf2.deleteCharAt(0);
					crlf2.append((char) buffer[0]);
				}
				if (crlf4.length() < 4) {
					crlf4.append((char) buffer[0]);
				} else {
					crlf4.deleteCharAt(0);
					crlf4.append((char) buffer[0]);
				}
				// The four-byte window is checked before the two-byte one. The empty line that
				// ends the headers therefore returns here instead of reaching the parse below,
				// where a line without ":" would throw.
				if (crlf4.toString().equals("\r\n\r\n")) {
					return dis;
				}
				if (crlf2.toString().equals("\r\n")) {
					String line = sb.toString();
					// The line still ends in CRLF, hence the `length() - 2`. The key is
					// case-sensitive as received, so lookups such as "Content-Type" must match the
					// server's casing.
					headers.put(line.substring(0, line.indexOf(":")).trim(), line.substring(line
							.indexOf(":") + 1, line.length() - 2).trim());
					sb = new StringBuffer();
				}
			}

		} catch (Exception e) {
		}
		// Reached when the stream ends before the blank line, or when a header line lacks a colon
		// (`indexOf` gives -1 and `substring` throws).
		throw new IOException("Socket - Parse Error");
	}

	/**
	 * Reads until the first CRLF in text containing "HTTP", then looks for 200, 300, 301, 302, 303
	 * and 307 in that order. For "HTTP/1.0 302 Found\r\n" the result is `HTTP_MOVED_TEMP`. Any
	 * other code, end of stream or read error yields `HTTP_GONE`, which the caller rejects.
	 */
	private static int readStatusCode(InputStream dis) {
		byte[] buffer = new byte[1];
		StringBuffer temp = new StringBuffer();
		StringBuffer crlf2 = new StringBuffer();
		try {
			while (dis.read(buffer) != -1) {
				temp.append((char) buffer[0]);
				if (crlf2.length() < 2) {
					crlf2.append((char) buffer[0]);
				} else {
					crlf2.deleteCharAt(0);
					crlf2.append((char) buffer[0]);
				}
				if (crlf2.toString().equals("\r\n")
						&& temp.toString().indexOf("HTTP") != -1) {
					if (temp.toString().indexOf("200") != -1) {
						return HttpConnection.HTTP_OK;
					}
					if (temp.toString().indexOf("300") != -1) {
						return HttpConnection.HTTP_MULT_CHOICE;
					}
					if (temp.toString().indexOf("301") != -1) {
						return HttpConnection.HTTP_MOVED_PERM;
					}
					if (temp.toString().indexOf("302") != -1) {
						return HttpConnection.HTTP_MOVED_TEMP;
					}
					if (temp.toString().indexOf("303") != -1) {
						return HttpConnection.HTTP_SEE_OTHER;
					}
					if (temp.toString().indexOf("307") != -1) {
						return HttpConnection.HTTP_TEMP_REDIRECT;
					}
					return HttpConnection.HTTP_GONE; // the status line is read: no later header line counts
				}
			}
			return HttpConnection.HTTP_GONE;
		} catch (Exception e) {
		}
		return HttpConnection.HTTP_GONE;
	}

	/**
	 * Static and synchronized, so only one body is read at a time across all threads. It calls
	 * `CommandScreen.ensureMemory` first, and an empty stream returns a zero-length array.
	 */
	private static synchronized byte[] readBody(InputStream dis) throws Exception {
		CommandScreen.ensureMemory(153600);
		int total = 0;
		int bytesRead = 0;
		byte[] data = new byte[10240];
		byte[] buffer = new byte[1024];
		try {
			boolean eof = false;
			while (!eof) {
				eof = (((bytesRead = dis.read(buffer, 0, buffer.length)) == -1));
				if (bytesRead != -1) {
					// grow the accumulator to fit exactly what has been read so far
					if (total + bytesRead > data.length) {
						byte[] old = data;
						// The buffer grows to exactly the size read so far. After the first 10240
						// bytes, a further 1024-byte read makes it 11264, and every later read
						// reallocates again.
						data = new byte[total + bytesRead];
						System.arraycopy(old, 0, data, 0, old.length);
					}
					System.arraycopy(buffer, 0, data, total, bytesRead);
					total += bytesRead;
				}
			}
		} catch (Exception e) {
			throw e;
		}
		// Trims the accumulator to the bytes actually received.
		byte[] out = new byte[total];
		System.arraycopy(data, 0, out, 0, total);
		return out;
	}

	/**
	 * Closes the connection, then the input stream, then the output stream. An exception stops the
	 * remaining closes and is swallowed.
	 */
	private static void closeQuietly(Connection c, InputStream dis, OutputStream dos) {
		try {
			if (c != null)
				c.close();
			if (dis != null)
				dis.close();
			if (dos != null)
				dos.close();
		} catch (Exception exception) {
		}
	}

	/**
	 * If an equal request is already queued, only its label is updated. Otherwise the request goes
	 * right after the last untaken entry whose priority is not greater than its own.
	 */
	public final void enqueue(HttpRequest request) {
		synchronized (lock) {
			if (isQueued(request))
				return;
			// Example: with untaken priorities [1,2,3] and a new 2, matches are found at 0 and 1,
			// so `top` becomes 2 and the queue becomes [1,2,new,3]. With no match, `top` becomes
			// 1, or 0 on an empty queue.
			int top = 0;
			for (int i = 0; i < queue.size(); i++) {
				final HttpRequest queued = (HttpRequest) queue.elementAt(i);
				if ((request.priority >= queued.priority) && (!queued.taken)) {
					top = i;
				}
			}
			top++;
			if (top > queue.size() - 1) {
				top = queue.size();
			}
			if (top < 0) {
				top = 0;
			}
			queue.insertElementAt(request, top);
			// Starting the thread while holding `lock` means a worker cannot be deciding to exit
			// at the same moment.
			if (workers < 1) {
				workers++;
				(new Thread(this)).start();
			}
		}
	}

	/**
	 * Called with `lock` held. A request counts as queued when its URL equals an entry's URL, or
	 * when it is a POST with data equal to that entry's data. The newer label replaces the queued
	 * one.
	 */
	private static boolean isQueued(HttpRequest request) {
		for (int i = 0; i < queue.size(); i++) {
			HttpRequest r = (HttpRequest) queue.elementAt(i);
			if (request.url.equals(r.url) || ((request.method == "POST") && (request.data != null) && request.data.equals(r.data))) {
				r.label = request.label;
				return true;
			}
		}
		return false;
	}

	private static void removeFromQueue(HttpRequest request) {
		synchronized (lock) {
			queue.removeElement(request);
		}
	}

	/**
	 * Drops every entry that is neither taken nor marked background. Entries already being fetched
	 * are kept.
	 */
	public static void removeIdle() {
		synchronized (lock) {
			for (int i = 0; i < queue.size(); i++) {
				HttpRequest r;
				if (((r = (HttpRequest) queue.elementAt(i)).taken) || (r.background))
					continue;
				queue.removeElement(r);
				// Steps back because `removeElement` shifts the following entries down one index.
				i--;
			}

		}
	}

	public static void clearMessages() {
		synchronized (lock) {
			for (int i = 0; i < queue.size(); i++) {
				((HttpRequest) queue.elementAt(i)).label = "";
			}
		}
	}

	/**
	 * Returns the first untaken entry and marks it taken, or null when all are taken or the queue
	 * is empty. Taken entries keep their place, so `enqueue` skips them when choosing a position.
	 */
	private static HttpRequest takeNext() {
		synchronized (lock) {
			HttpRequest ret = null;
			int idx = -1;
			for (int i = 0; i < queue.size(); i++) {
				if (!((HttpRequest) queue.elementAt(i)).taken) {
					idx = i;
					break;
				}
			}
			if (idx >= 0) {
				ret = (HttpRequest) queue.elementAt(idx);
				ret.taken = true;
				queue.setElementAt(ret, idx);
			}
			return ret;
		}
	}

	// The worker counted in enqueue leaves only with the lock held and the queue found empty.
	public final void run() {
		HttpRequest r = null;
		while (true) {
			synchronized (lock) {
				// `takeNext` locks `lock` again; Java monitors are reentrant, so this does not
				// block.
				if ((r = takeNext()) == null) {
					workers--;
					return;
				}
			}
			try {
				// Exceptions from the fetch or from the listener are swallowed, and the request is
				// still removed in `finally`. The removal is repeated there because
				// `removeElement` of an absent entry does nothing.
				r.payload = execute(r);
				if (null != r.listener) {
					r.listener.onRequestComplete(r);
				}
				removeFromQueue(r);
			} catch (Exception ignore) {
			} finally {
				removeFromQueue(r);
			}
		}
	}

	/**
	 * Fetches the request, then follows 3xx replies recursively. The result is the body of the
	 * final response in the chain.
	 */
	public final byte[] execute(HttpRequest r) throws Exception {
		byte[] results = null;
		try {
			// On platform 3 fetches are serialized on the singleton, which also covers direct
			// callers such as `download`.
			if (PlatformKeys.platform == 3) {
				synchronized (instance) {
					results = fetchData(r);
				}
			} else {
				results = fetchData(r);
			}
			if ((r.statusCode == HttpConnection.HTTP_MULT_CHOICE) || (r.statusCode == HttpConnection.HTTP_MOVED_PERM)
					|| (r.statusCode == HttpConnection.HTTP_MOVED_TEMP) || (r.statusCode == HttpConnection.HTTP_SEE_OTHER)
					|| (r.statusCode == HttpConnection.HTTP_TEMP_REDIRECT)) {
				// The redirect request has no data and no listener, so a failure in it is thrown
				// instead of reported.
				HttpRequest redirect = new HttpRequest(r.requestType, r.location, r.method,
						null, 0, null, false);
				// Stops `extraParams` being appended a second time to the location the server
				// returned.
				redirect.appendParams = false;
				results = execute(redirect);
			}
		} catch (Exception e) {
			throw e;
		}
		return results;
	}

	private byte[] fetchData(HttpRequest r) throws Exception {
		if (r == null)
			return null;
		byte[] results = null;
		try {
			String url = baseUrl + r.url;
			if (r.url.startsWith("http")) {
				url = r.url.startsWith("http://") ? escapeColonInPath(r.url) : r.url;
			}

			if ((r.appendParams) && (extraParams != null)) {
				url = (new StringBuffer()).append(url).append(
						url.indexOf("?") == -1 ? (new StringBuffer()).append("?").append(
								extraParams).toString() : extraParams).toString();
			}

			// The loop is bounded by 5, but a failure is rethrown unless the reply content type
			// contains "wml". Even then only one retry happens, because the check at 460 rethrows
			// from the second attempt (`i` = 1).
			for (int i = 0; i < 5; i++) {
				try {
					// Gzip is requested for every request type except 0 and 5.
					if ((r.requestType != 0) && (r.requestType != 5)) {
						r.acceptGzip = true;
					}
					results = fetch(url, r);
					// A binary reply is decoded with the integer from its "Packing-Mask" header. A
					// missing or non-numeric header makes `parseInt` throw, which counts as a
					// failed attempt.
					if ("application/binary".equals(r.replyContentType)) {
						synchronized (queue) {
							results = StringUtils.decodeChars(Integer.parseInt(r.packingMask), results, 0,
									results.length);
						}
					}
					r.succeeded = true;
					// Setting `i` to 5 ends the loop after a successful attempt.
					i = 5;
				} catch (Exception e) {
					if ((r.replyContentType == null) || (r.replyContentType.indexOf("wml") == -1))
						throw e;
					if (i + 1 > 1) {
						throw e;
					}
					if (i + 1 > 1)
						return results;
					continue;
				}
			}

		} catch (Exception e) {
			// With a listener, the error is reported instead of thrown, and `results` is returned
			// (null if no attempt succeeded).
			if (r.listener == null)
				throw e;
			r.listener.onRequestError(e, r);
		}
		return results;

	}

	// Percent-encodes every colon that follows the first slash after the scheme and host.
	private static String escapeColonInPath(String url) {
		String ret = url;
		try {
			int start = ret.indexOf("http://") + 8;
			int pathStart = ret.indexOf("/", start);
			if (pathStart > 0) {
				String head = "";
				String tail = "";
				int colon = 0;
				while (colon < ret.length() && (colon = ret.indexOf(':', colon)) >= 0) {
					if (colon < pathStart) {
						colon++;
						continue;
					}
					tail = ret.substring(colon + 1);
					head = ret.substring(0, colon);
					ret = (new StringBuffer()).append(head).append("%3A").append(tail).toString();
					colon++;
				}
			}
		} catch (Exception ignore) {
		}
		return ret;
	}

	/**
	 * Returns null for null input, or if UTF-8 encoding fails.
	 */
	public static String urlEncode(String text) {
		try {
			if (text == null)
				return text;
			StringBuffer buffer = new StringBuffer("");
			byte[] bytes = text.getBytes("UTF-8"); // each UTF-8 byte of a character outside 0-9, A-Z, a-z as %XX
			for (int i = 0; i < bytes.length; i++) {
				int c = bytes[i] & 0xff;
				if (((c >= 48) && (c <= 57)) || ((c >= 65) && (c <= 90)) || ((c >= 97) && (c <= 122))) {
					buffer.append((char) c);
				} else {
					// `toHexString` gives lowercase digits with no padding, so bytes below 16 get
					// an explicit "0". For example, space (32) becomes "%20" and newline (10)
					// becomes "%0a".
					if (c > 15) {
						buffer.append((new StringBuffer()).append("%").append(Integer.toHexString(c)).toString());
					} else {
						buffer.append((new StringBuffer()).append("%0").append(Integer.toHexString(c)).toString());
					}
				}
			}
			return buffer.toString();
		} catch (Exception ignore) {
		}
		return null;
	}

	/**
	 * Runs on the calling thread, outside the queue, as a type-0 GET. It returns the bytes only if
	 * they decode as an image, and returns null on any failure.
	 */
	public final byte[] download(String url) {
		try {
			HttpRequest request = new HttpRequest(0, url, "GET",
					null, 1, null, false);
			request.payload = execute(request);
			if (!isValidImage(request.payload)) {
				return null;
			} else {
				return request.payload;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * True only when the data is non-empty and `Image.createImage` decodes it without throwing.
	 */
	private static boolean isValidImage(byte[] data) {
		Image image = null;
		boolean result = false;
		if ((data != null) && (data.length > 0))
			try {
				image = Image.createImage(data, 0, data.length);
			} catch (Exception ignore) {
			}
		if (image != null)
			result = true;
		return result;
	}
}
