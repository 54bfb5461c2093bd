package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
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
		server = RequestQueueTest.serve(new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String q = ex.getRequestURI().getQuery();
				seen.add(q + " " + RequestQueueTest.body(ex));
				String reply = "<nh><header status=\"Success\"/><body/></nh>";
				if (q.startsWith("act=headlines&ct=top&page=2"))
					reply = list(item("Top 3", "detail", null));
				else if (q.startsWith("act=headlines&ct=top"))
					reply = list(item("Top 1", "detail\" layout=\"3", null).replace("</data>", "</data><iconLink width=\"40\" height=\"30\">act=icon</iconLink>")
							+ item("Collection", "collection", "act=sub&amp;id=c1")
							+ "<next title=\"More\" action=\"next\" link=\"act=headlines&amp;ct=top&amp;page=2\"/>");
				else if (q.startsWith("act=headlines&ct=sports"))
					reply = list(item("Sports 1", "detail", null));
				else if (q.startsWith("act=headlines&ct=long")) {
					reply = "";
					for (int i = 1; i <= 12; i++)
						reply += item("L" + i, "detail", null);
					reply = list(reply);
				}
				else if (q.startsWith("act=sub"))
					reply = list(item("Sub 1", "detail", null) + item("Sub 2", "detail", null));
				byte[] bytes = reply.getBytes("UTF-8");
				ex.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
				ex.sendResponseHeaders(200, bytes.length);
				ex.getResponseBody().write(bytes);
				ex.close();
			}
		});
		AppCanvas.baseUrl = RequestQueue.baseUrl;
		screen = AppCanvas.listScreen;
		PageCache.clearAll(); // the cache tables are shared by every screen
		screen.populate(paper(), true);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static Resource category(String key, boolean optional, int order) {
		Resource r = new Resource();
		r.priority = order;
		r.key = key;
		r.label = key;
		r.localName = key;
		r.link = "act=headlines&ct=" + key;
		r.optional = optional;
		return r;
	}

	private static FileEntry paper() {
		FileEntry paper = new FileEntry();
		paper.title = "Daily";
		paper.key = "LT";
		paper.categoriesChosen = true;
		paper.categories.addElement(category("top", false, 0));
		paper.categories.addElement(category("extra", true, 1));
		paper.categories.addElement(category("sports", false, 2));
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

	private static boolean drawsColour(CommandScreen screen, int selected, int normal) {
		javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(240, 320);
		CommandScreen.graphics = shot.getGraphics();
		screen.paintContent();
		int[] px = new int[240 * 320];
		shot.getRGB(px, 0, 240, 0, 0, 240, 320);
		boolean seenSelected = false, seenNormal = false;
		for (int p : px) {
			seenSelected |= p == selected;
			seenNormal |= p == normal;
		}
		return seenSelected && seenNormal;
	}

	private String request(String prefix) throws Exception {
		for (Object s; (s = seen.poll(10, TimeUnit.SECONDS)) != null;)
			if (((String) s).startsWith(prefix))
				return (String) s;
		return null;
	}

	@Test
	public void tabsNextPageRefreshAndSubList() throws Exception {
		assertEquals(2, screen.listAdapter.categories.size()); // the optional category is no tab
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
		waitForRow(AppCanvas.collectionScreen, 1, "Sub 2");
		assertSame(AppCanvas.collectionScreen, MainCanvas.current);
		assertTrue("sub-list rows drawn in the list colours", drawsColour(AppCanvas.collectionScreen, 0xff0059a4, 0xff0057a5));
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

	// the ad engine's text ad becomes the list's first row; Back from an article leaves its row selected and in view
	@Test
	public void textAdRowAndBackToTheArticleRow() throws Exception {
		FileEntry paper = paper();
		paper.categories.setElementAt(category("long", false, 0), 0);
		screen.populate(paper, true);
		waitForRow(null, 11, "L12");
		screen.listAdapter.handle(ArticlePageTest.textAd());
		waitForRow(null, 0, "Monsoon sale");
		screen.getSelectedItem().selectIndex(12);
		screen.handleKey(OptionsMenuTest.FIRE);
		assertSame(AppCanvas.articlePage, MainCanvas.current);
		AppCanvas.articlePage.commandAction(AppCanvas.backCommand);
		assertSame(screen, MainCanvas.current);
		ItemList list = screen.getSelectedItem();
		assertEquals(12, list.getSelectedIndex());
		int y = list.firstRowY;
		for (int i = 0; i < 12; i++)
			y += list.getItem(i).rowHeight;
		Field f = ItemList.class.getDeclaredField("bounds");
		f.setAccessible(true);
		Bounds box = (Bounds) f.get(list);
		assertTrue(y + " in " + box.y + "+" + box.height, y >= box.y && y + list.getItem(12).rowHeight <= box.y + box.height);
		Thread.sleep(1000); // the screens' timers run out before the next test
	}

	// rows keep the server's layout (icon + headline), and "Show/Hide Images" in More turns the icons on and off
	@Test
	public void imagesCommandTurnsListIconsOnAndOff() throws Exception {
		waitForRow(null, 0, "Top 1");
		assertEquals(3, screen.getSelectedItem().getItem(0).kind);
		Field more = ItemProvider.class.getDeclaredField("menuCommand");
		more.setAccessible(true);
		assertTrue(((com.galneno.indiui.IndiCommand) more.get(screen)).subCommands.contains(screen.imagesCommand));
		AppCanvas.showImages = false;
		seen.clear();
		screen.commandAction(screen.imagesCommand);
		assertTrue(AppCanvas.showImages);
		assertEquals("Hide Images", screen.imagesCommand.title);
		assertNotNull(request("act=icon")); // images on: the row's icon is asked for
		screen.commandAction(screen.imagesCommand);
		assertFalse(AppCanvas.showImages);
		assertEquals("Show Images", screen.imagesCommand.title);
	}

	// About shows strings[11] with the client id, key 0 asks before leaving, Reset Application asks and deletes the data
	@Test
	public void aboutExitAndResetShowTheirAlerts() throws Exception {
		AppCanvas.clientId = "emu7";
		Field about = ItemProvider.class.getDeclaredField("aboutCommand");
		about.setAccessible(true);
		screen.commandAction((com.galneno.indiui.IndiCommand) about.get(screen));
		assertTrue(alert(), alert().startsWith("NewsHunt ") && alert().endsWith("Newspapers on your mobile Client ID: emu7"));
		((LoadingScreen) MainCanvas.current).visible = false; // closed
		AppCanvas.showScreen(screen);
		screen.handleKey('0');
		assertEquals("Do you want to exit NewsHunt?", alert());
		RecordStorage.runStoreOp(6);
		Field reset = ItemProvider.class.getDeclaredField("resetCommand");
		reset.setAccessible(true);
		screen.commandAction((com.galneno.indiui.IndiCommand) reset.get(screen));
		assertTrue(alert(), alert().startsWith("All saved newspapers"));
		screen.commandAction(AppCanvas.closeCommand); // Yes
		assertEquals("Data deleted. Please restart NewsHunt.", alert());
		String[] stores = javax.microedition.rms.RecordStore.listRecordStores();
		assertTrue(stores == null || !java.util.Arrays.asList(stores).contains("NH_SETTINGS"));
		((LoadingScreen) MainCanvas.current).visible = false;
	}

	private static String alert() throws Exception {
		Field lines = LoadingScreen.class.getDeclaredField("lines");
		lines.setAccessible(true);
		String text = "";
		for (Object line : (Vector) lines.get(MainCanvas.current))
			text += (text.length() > 0 ? " " : "") + line;
		return text.replaceAll(" +", " ").trim();
	}

	@Test
	public void chosenCategoriesAreSavedAndBecomeTabs() throws Exception {
		FileEntry paper = paper();
		paper.categoriesChosen = false; // categories never chosen: the chooser comes first
		AppCanvas.setActivePaper(paper);
		screen.commandAction(screen.selectCategoriesCommand);
		assertTrue(MainCanvas.current instanceof ScrollList);
		Field menu = ItemProvider.class.getDeclaredField("categoryChoice");
		menu.setAccessible(true);
		ChoiceList choices = (ChoiceList) menu.get(screen);
		assertTrue(choices.isSelected(0) && !choices.isSelected(1) && choices.isSelected(2));
		choices.select(1); // choose the optional one too
		Field done = ItemProvider.class.getDeclaredField("doneCommand");
		done.setAccessible(true);
		screen.commandAction((com.galneno.indiui.IndiCommand) done.get(screen));
		assertSame(screen, MainCanvas.current);
		assertEquals(3, screen.listAdapter.categories.size());
		assertTrue(paper.categoriesChosen);
		assertFalse(((Resource) RecordStorage.loadCategories(paper.getFullKey()).elementAt(1)).optional);
	}

	@Test
	public void feedbackIsPostedAndSendToFriendIsTexted() throws Exception {
		AppCanvas.feedbackLink = "act=feedback";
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

		// Send to Friend texts the config's friend message to the number entered
		java.io.File dir = java.nio.file.Files.createTempDirectory("sms").toFile();
		System.setProperty("newshunt.sms.dir", dir.getPath());
		AppCanvas.friendSmsText = "Read the news";
		screen.commandAction(screen.sendToFriendCommand);
		set("contactField", "5550100");
		screen.commandAction(screen.sendCommand, null);
		String sent = FormScreenTest.outbox(dir);
		assertTrue(sent, sent.indexOf("to 5550100:\nRead the news") >= 0);
	}

	// Disable/Enable Notifications tell the server (wakeup=0/1) and flip the label
	@Test
	public void notificationsCommandTellsTheServer() throws Exception {
		AppCanvas.midlet = new com.galneno.newshunt.Main();
		AppCanvas.triggerUrl = RequestQueue.baseUrl + "act=wakeup";
		AppCanvas.pushState = 1;
		com.galneno.indiui.IndiCommand notifications = ItemProvider.getNotificationCommand(screen);
		seen.clear();
		screen.commandAction(notifications);
		assertNotNull(request("act=wakeup&pushPort=" + AppCanvas.pushPort + "&wakeup=0"));
		for (int i = 0; i < 50 && AppCanvas.pushState != 0; i++)
			Thread.sleep(100);
		assertEquals("Enable Notifications", notifications.title);
		screen.commandAction(notifications);
		assertNotNull(request("act=wakeup&pushPort=" + AppCanvas.pushPort + "&wakeup=1"));
		for (int i = 0; i < 50 && AppCanvas.pushState != 1; i++)
			Thread.sleep(100);
		assertEquals("Disable Notifications", notifications.title);
	}

	private void set(String name, String text) throws Exception {
		Field f = ItemProvider.class.getDeclaredField(name);
		f.setAccessible(true);
		((TextField) f.get(screen)).setString(text);
	}
}
