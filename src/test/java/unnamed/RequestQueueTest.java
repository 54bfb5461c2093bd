package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

// RequestQueue fetching from a local server and calling the listener back.
public class RequestQueueTest {
	private HttpServer server;
	private final BlockingQueue seen = new ArrayBlockingQueue(10);
	private final BlockingQueue events = new ArrayBlockingQueue(10);

	@Before
	public void start() throws Exception {
		server = serve(new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body(ex) + " "
						+ ex.getRequestHeaders().getFirst("Content-Type") + " " + ex.getRequestHeaders().getFirst("Accept-Encoding"));
				byte[] reply = "<ok/>".getBytes("UTF-8");
				if (ex.getRequestURI().getPath().endsWith("missing")) {
					ex.sendResponseHeaders(404, -1);
				} else {
					if (ex.getRequestURI().getPath().endsWith("gz")) {
						ByteArrayOutputStream zipped = new ByteArrayOutputStream();
						GZIPOutputStream gz = new GZIPOutputStream(zipped);
						gz.write(reply);
						gz.close();
						reply = zipped.toByteArray();
						ex.getResponseHeaders().add("Content-Encoding", "gzip");
					}
					ex.sendResponseHeaders(200, reply.length);
					ex.getResponseBody().write(reply);
				}
				ex.close();
			}
		});
	}

	// a local server for RequestQueue's base URL, answering with handler
	static HttpServer serve(HttpHandler handler) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		RequestQueue.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/cr.action?";
		RequestQueue.extraParams = "&client=j2me";
		return server;
	}

	static String body(HttpExchange ex) throws java.io.IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1;)
			body.write(c);
		return body.toString();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private final RequestListener listener = new RequestListener() {
		public void onRequestComplete(HttpRequest request) {
			events.add("complete " + request.succeeded);
		}

		public void onRequestError(Exception e, HttpRequest request) {
			events.add("error " + e.getMessage());
		}
	};

	private Object next(BlockingQueue q) throws InterruptedException {
		Object o = q.poll(10, TimeUnit.SECONDS);
		assertNotNull("timed out", o);
		return o;
	}

	@Test
	public void postReachesTheServerAndTheListenerGetsTheReply() throws Exception {
		HttpRequest request = new HttpRequest(2, "act=headlines&ct=top", "POST", "a=1", 1, listener, false);
		RequestQueue.getInstance().enqueue(request);
		assertEquals("complete true", next(events));
		assertEquals("POST /cr.action?act=headlines&ct=top&client=j2me a=1 application/x-www-form-urlencoded gzip", next(seen));
		assertEquals("<ok/>", new String(request.payload, "UTF-8"));
		assertEquals(200, request.statusCode);
	}

	@Test
	public void urlEncodeGivesUtf8Escapes() throws Exception {
		String text = "\u0928\u092e\u0938\u094d\u0924\u0947 & caf\u00e9"; // Hindi "namaste" & cafe with an accent
		assertEquals(text, java.net.URLDecoder.decode(RequestQueue.urlEncode(text), "UTF-8"));
	}

	@Test
	public void gzipReplyIsUnpackedAndImagesAskNoGzip() throws Exception {
		String url = RequestQueue.baseUrl.substring(0, RequestQueue.baseUrl.indexOf("cr.action")) + "gz";
		HttpRequest request = new HttpRequest(0, url, "GET", null, 1, null, false);
		request.appendParams = false;
		assertEquals("<ok/>", new String(RequestQueue.getInstance().execute(request), "UTF-8"));
		assertEquals("GET /gz  application/x-www-form-urlencoded null", next(seen));
	}

	@Test
	public void httpErrorReachesOnRequestError() throws Exception {
		String url = RequestQueue.baseUrl.substring(0, RequestQueue.baseUrl.indexOf("cr.action")) + "missing";
		HttpRequest request = new HttpRequest(2, url, "GET", null, 1, listener, false);
		request.appendParams = false;
		RequestQueue.getInstance().enqueue(request);
		assertEquals("error HTTP Invalid Response Code: 404", next(events));
		assertEquals("complete false", next(events));
	}

	@Test
	public void socketErrorStatusReachesOnRequestError() throws Exception {
		// the socket transport's proxy answers 404 with a 200-byte page
		final java.net.ServerSocket proxy = new java.net.ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					java.net.Socket s = proxy.accept();
					StringBuffer request = new StringBuffer();
					for (int c; !request.toString().endsWith("\r\n\r\n") && (c = s.getInputStream().read()) != -1;)
						request.append((char) c);
					s.getOutputStream().write(("HTTP/1.0 404 Not Found\r\nContent-Length: 200\r\nContent-Type: text/html\r\n\r\n"
							+ new String(new char[200])).getBytes());
					s.close();
					proxy.close();
				} catch (java.io.IOException e) {
				}
			}
		}.start();
		RequestQueue.host = "socket://127.0.0.1:" + proxy.getLocalPort();
		RequestQueue.useSocket = true;
		try {
			HttpRequest request = new HttpRequest(2, "act=missing", "GET", null, 1, listener, false);
			RequestQueue.getInstance().enqueue(request);
			assertEquals("error Socket - Invalid Status", next(events));
			assertEquals("complete false", next(events));
		} finally {
			RequestQueue.useSocket = false;
		}
	}
}
