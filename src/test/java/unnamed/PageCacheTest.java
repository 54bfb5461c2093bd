package unnamed;

import static org.junit.Assert.*;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

// The loader: a list is fetched, parsed, cached by its link and handed to the screen;
// an opened article's "more" text is fetched in advance and cached by its link.
public class PageCacheTest {
	private HttpServer server;
	private final BlockingQueue shown = new ArrayBlockingQueue(10);

	private static final String LIST = "<nh><header status=\"Success\"/><body responseType=\"list\">"
			+ "<item title=\"First\" uid=\"n1\" action=\"detail\"><data>One</data>"
			+ "<moreLink link=\"act=more&amp;id=n1\">Read more</moreLink></item>"
			+ "<item title=\"Second\" uid=\"n2\" action=\"detail\"><data>Two</data></item></body></nh>";
	private static final String MORE = "<nh><header status=\"Success\"/><body responseType=\"list\">"
			+ "<item title=\"First\" uid=\"n1\" action=\"detail\"><data> and the rest</data></item></body></nh>";

	private final Host host = new Host() {
		public void renderContent(PageResponse response, HttpRequest reply) {
			shown.add(response == null ? "failed" : (Object) response);
		}
		public void onContentLoaded(PageResponse response, int index) {
		}
		public void relayout(int index) {
		}
	};

	@BeforeClass
	public static void device() throws Exception {
		OptionsMenuTest.device(); // AppCanvas's styles need a display
	}

	@Before
	public void start() throws Exception {
		server = RequestQueueTest.serve(new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String query = ex.getRequestURI().getQuery();
				byte[] reply = (query.startsWith("act=more") ? MORE : LIST).getBytes("UTF-8");
				ex.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
				ex.sendResponseHeaders(query.startsWith("act=gone") ? 404 : 200, reply.length);
				ex.getResponseBody().write(reply);
				ex.close();
			}
		});
		PageCache.clearAll();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void listIsLoadedCachedAndShown() throws Exception {
		PageCache cache = new PageCache(host);
		cache.requestResource("act=headlines&ct=top", 2, "top", false, true);
		PageResponse page = (PageResponse) shown.poll(10, TimeUnit.SECONDS);
		assertEquals(2, page.items.size());
		assertEquals("First", ((HttpRequest2) page.items.elementAt(0)).title);
		assertSame(page, cache.getCached(2, "act=headlines&ct=top", false));

		cache.requestResource("act=gone", 2, "top", false, true);
		assertEquals("failed", shown.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void moreTextIsPrefetched() throws Exception {
		PageCache cache = new PageCache(host);
		HttpRequest2 article = new HttpRequest2();
		article.uid = "n1";
		article.action = 3;
		article.moreLink = "act=more&id=n1";
		PageResponse page = cache.openPage(article);
		assertEquals(3, page.kind);
		assertEquals("n1", PageCache.currentUid);
		assertSame(page, shown.poll(10, TimeUnit.SECONDS)); // shown again when the rest arrived
		HttpRequest2 more = (HttpRequest2) cache.getCached(2, "act=more&id=n1", false);
		assertEquals(" and the rest", new String(more.body, "UTF-8"));
	}
}
