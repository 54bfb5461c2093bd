package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

// A paper's tabs of headlines against a local server: one tab per chosen category, LEFT/RIGHT
// switch tabs, the next-page row loads in place, Refresh reloads, a collection item opens its
// sub-list, and feedback is POSTed.
public class ItemProviderTest {
	private HttpServer server;
	private final BlockingQueue seen = new ArrayBlockingQueue(50);
	private ItemProvider screen;

	private static String list(String items) {
		return "<nh><header status=\"Success\"/><body responseType=\"list\">" + items + "</body></nh>";
	}

	private static String item(String title, String action, String link) {
		return "<item title=\"" + title + "\" uid=\"" + title + "\" action=\"" + action + "\""
				+ (link == null ? "" : " link=\"" + link + "\"") + "><data>" + title + " text</data></item>";
	}

	@BeforeClass
	public static void app() throws Exception {
		OptionsMenuTest.device();
		RecordStorageTest.memoryRms();
		OptionsMenuTest.platform("Nokia");
		AppCanvas.navigator = MainCanvas.getInstance();
		AppCanvas.strings = AppCanvas.navigator.readSection("/images/resourceStrings_English.txt", 0);
		new AppCanvas(null);
	}

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				for (int c; (c = in.read()) != -1;)
					body.write(c);
				String q = ex.getRequestURI().getQuery();
				seen.add(q + " " + body);
				String reply = "<nh><header status=\"Success\"/><body/></nh>";
				if (q.startsWith("act=headlines&ct=top&page=2"))
					reply = list(item("Top 3", "detail", null));
				else if (q.startsWith("act=headlines&ct=top"))
					reply = list(item("Top 1", "detail", null) + item("Collection", "collection", "act=sub&amp;id=c1")
							+ "<next title=\"More\" action=\"next\" link=\"act=headlines&amp;ct=top&amp;page=2\"/>");
				else if (q.startsWith("act=headlines&ct=sports"))
					reply = list(item("Sports 1", "detail", null));
				else if (q.startsWith("act=sub"))
					reply = list(item("Sub 1", "detail", null) + item("Sub 2", "detail", null));
				byte[] bytes = reply.getBytes("UTF-8");
				ex.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
				ex.sendResponseHeaders(200, bytes.length);
				ex.getResponseBody().write(bytes);
				ex.close();
			}
		});
		server.start();
		RequestQueue.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/cr.action?";
		AppCanvas.baseUrl = RequestQueue.baseUrl;
		RequestQueue.extraParams = "&client=j2me";
		screen = AppCanvas.listScreen;
		PageCache.clearExtra(); // the cache tables are shared by every screen
		screen.populate(paper(), true);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static Resource category(String key, boolean optional, int order) {
		Resource r = new Resource();
		r.priority = order;
		r.url = key;
		r.label = key;
		r.body = key;
		r.contentType = "act=headlines&ct=" + key;
		r.cached = optional;
		return r;
	}

	private static FileEntry paper() {
		FileEntry paper = new FileEntry();
		paper.title = "Daily";
		paper.key = "LT";
		paper.pinned = true;
		paper.resources.addElement(category("top", false, 0));
		paper.resources.addElement(category("extra", true, 1));
		paper.resources.addElement(category("sports", false, 2));
		return paper;
	}

	// waits until the list on view shows title in row
	private void waitForRow(ItemList list, int row, String title) throws Exception {
		for (int i = 0; i < 100; i++) {
			FrameEntry entry = (list == null ? screen.getSelectedItem() : list).getItem(row);
			if (entry != null && title.equals(entry.name))
				return;
			Thread.sleep(100);
		}
		fail("row " + row + " never showed " + title);
	}

	private String request(String prefix) throws Exception {
		for (Object s; (s = seen.poll(10, TimeUnit.SECONDS)) != null;)
			if (((String) s).startsWith(prefix))
				return (String) s;
		return null;
	}

	@Test
	public void tabsNextPageRefreshAndSubList() throws Exception {
		assertEquals(2, screen.listAdapter.items.size()); // the optional category is no tab
		waitForRow(null, 0, "Top 1");
		assertEquals(3, screen.getSelectedItem().itemCount);

		screen.handleKey(OptionsMenuTest.RIGHT);
		assertEquals(1, screen.tabIndex);
		waitForRow(null, 0, "Sports 1");
		screen.handleKey(OptionsMenuTest.LEFT);
		assertEquals("Top 1", screen.getSelectedItem().getItem(0).name); // from the cache at once

		// the collection item opens its sub-list
		screen.getSelectedItem().selectIndex(1);
		screen.handleKey(OptionsMenuTest.FIRE);
		waitForRow(AppCanvas.contentLoader, 1, "Sub 2");
		assertSame(AppCanvas.contentLoader, MainCanvas.current);
		AppCanvas.runStep(4);

		// the next-page row loads the next page in place
		seen.clear();
		screen.getSelectedItem().selectIndex(2);
		screen.handleKey(OptionsMenuTest.FIRE);
		waitForRow(null, 0, "Top 3");
		assertNotNull(request("act=headlines&ct=top&page=2"));

		// Refresh (key 5) loads the page again
		seen.clear();
		screen.handleKey('5');
		assertNotNull(request("act=headlines&ct=top&page=2"));
		waitForRow(null, 0, "Top 3");
	}

	@Test
	public void chosenCategoriesAreSavedAndBecomeTabs() throws Exception {
		FileEntry paper = paper();
		paper.pinned = false; // categories never chosen: the chooser comes first
		AppCanvas.setActiveFile(paper);
		screen.commandAction(screen.addToListCommand);
		assertTrue(MainCanvas.current instanceof ScrollList);
		Field menu = ItemProvider.class.getDeclaredField("selectionMenu");
		menu.setAccessible(true);
		ChoiceList choices = (ChoiceList) menu.get(screen);
		assertTrue(choices.isSelected(0) && !choices.isSelected(1) && choices.isSelected(2));
		choices.select(1); // choose the optional one too
		Field done = ItemProvider.class.getDeclaredField("deleteAllCommand");
		done.setAccessible(true);
		screen.commandAction((com.galneno.indiui.IndiCommand) done.get(screen));
		assertSame(screen, MainCanvas.current);
		assertEquals(3, screen.listAdapter.items.size());
		assertTrue(paper.pinned);
		assertFalse(((Resource) RecordStorage.loadParts(paper.getFileId()).elementAt(1)).cached);
	}

	@Test
	public void feedbackIsPostedAndConfirmed() throws Exception {
		AppCanvas.serviceId = "act=feedback";
		screen.commandAction(screen.feedbackCommand);
		set("contactField", "me@example.com");
		set("feedbackField", "Nice & quick");
		Field submit = ItemProvider.class.getDeclaredField("feedbackSubmitCommand");
		submit.setAccessible(true);
		seen.clear();
		screen.commandAction((javax.microedition.lcdui.Command) submit.get(screen), null);
		String post = request("act=feedback");
		assertTrue(post, post.indexOf("<feedback>Nice &amp; quick  ContactInfo: me@example.com</feedback>") > 0);
		for (int i = 0; i < 50 && !(MainCanvas.current instanceof LoadingScreen); i++)
			Thread.sleep(100);
		assertTrue(MainCanvas.current instanceof LoadingScreen); // "Thank you for your feedback."
	}

	private void set(String name, String text) throws Exception {
		Field f = ItemProvider.class.getDeclaredField(name);
		f.setAccessible(true);
		((TextField) f.get(screen)).setString(text);
	}
}
