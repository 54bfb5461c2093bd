package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.galneno.newshunt.Main;
import com.sun.net.httpserver.HttpServer;

// News alerts by SMS and the upgrade answers, headless in MicroEmulator against the stand-in server, with a
// JAD that names the push port: the wake-up registration, an alert sent through the SMS stand-in's socket,
// Show opening the item in NewsDetailScreen, an expired alert ignored, type 21's message, the start with a
// pending alert (runStep 19) and Back to its paper and category, the optional/mandatory upgrade prompts (answered
// even before the check waits; a new check still runs after one ended at its prompt) and the new splash stored
// for the next start.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PushNewsTest {
	static final ByteArrayOutputStream log = new ByteArrayOutputStream();
	static int smsPort;

	static String alertText() throws Exception {
		StartupTest.waitFor(LoadingScreen.class, 30000);
		return FormScreenTest.shown();
	}

	static void sms(String date, int type, String text) throws Exception {
		Socket s = new Socket("127.0.0.1", smsPort);
		s.getOutputStream().write(("NH#^$" + date + "~" + type + "~" + text + "~IN~DN~top~dn3").getBytes("UTF-8"));
		s.close();
	}

	static SplashScreen splash() { // the start's splash (its band images are used up by the first one)
		MainCanvas.images.put("spltop", javax.microedition.lcdui.Image.createImage(8, 8));
		MainCanvas.images.put("splbt", javax.microedition.lcdui.Image.createImage(8, 8));
		return new SplashScreen();
	}

	static String inTwoHours() {
		SimpleDateFormat gmt = new SimpleDateFormat("yyMMddHH");
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		return gmt.format(new Date(System.currentTimeMillis() + 7200000L));
	}

	@BeforeClass
	public static void start() throws Exception {
		final PrintStream console = System.out; // the stand-in prints every request it answers
		System.setOut(new PrintStream(new FilterOutputStream(console) {
			public void write(int b) {
				log.write(b);
				console.write(b);
			}
		}, true));
		HttpServer server = stubs.NewsServer.start(0);
		String port = String.valueOf(server.getAddress().getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		ServerSocket free = new ServerSocket(0);
		smsPort = free.getLocalPort();
		free.close();
		StartupTest.start(StartupTest.jad(port, "fKey: IN\nisInternational: 0\nMIDlet-Push-1: sms://:" + smsPort
				+ ",com.galneno.newshunt.Main,*\n"), "memory");
		StartupTest.acceptTerms();
		StartupTest.waitFor(NewspaperListScreen.class, 30000);
		for (int i = 0; i < 100 && SmsReceiver.connection == null; i++) Thread.sleep(100);
	}

	@Test
	public void a_registersTheWakeUpWithThePushPort() throws Exception {
		assertTrue(log.toString("UTF-8").indexOf("act=wakeup&pushPort=" + smsPort + "&wakeup=1") > 0);
		assertEquals(1, AppCanvas.pushState);
	}

	@Test
	public void b_newsAlertShowOpensTheItemBackReturns() throws Exception {
		sms(inTwoHours(), 22, "Schools reopen");
		assertEquals("Schools reopen", alertText());
		StartupTest.press(PlatformKeys.keyLeftSoft); // Show
		NewsDetailScreen detail = (NewsDetailScreen) StartupTest.waitFor(NewsDetailScreen.class, 30000);
		assertTrue(log.toString("UTF-8").indexOf("act=pushNews&fKey=IN&npKey=DN&ctKey=top&newsUid=dn3") > 0);
		assertEquals("City schools to reopen on Monday", ((TextItem) detail.items.elementAt(1)).getText());
		StartupTest.press(PlatformKeys.keyRightSoft); // Back
		StartupTest.waitFor(NewspaperListScreen.class, 30000);
	}

	@Test
	public void c_expiredAlertIsIgnoredType21ShowsItsMessage() throws Exception {
		sms("25010100", 22, "Old news");
		sms(inTwoHours(), 21, "A new NewsHunt is out");
		assertEquals("A new NewsHunt is out", alertText());
		StartupTest.press(PlatformKeys.keyLeftSoft); // Ok
		StartupTest.waitFor(NewspaperListScreen.class, 30000);
	}

	@Test
	public void d_optionalUpgradeAsksAndNewSplashIsStoredForTheNextStart() throws Exception {
		byte[] old = RecordStorage.loadSplash();
		System.setProperty("newshunt.upgrade", "optional");
		System.setProperty("newshunt.splashId", "S2");
		UpgradeCheckScreen check = new UpgradeCheckScreen((short) 0, true);
		synchronized (check) { // No is pressed before the check starts waiting for the answer
			assertEquals(AppCanvas.strings[33], alertText());
			StartupTest.press(PlatformKeys.keyRightSoft); // No
		}
		for (int i = 0; i < 100 && java.util.Arrays.equals(old, RecordStorage.loadSplash()); i++) Thread.sleep(100);
		assertTrue(log.toString("UTF-8").indexOf("image=splash_S2") > 0);
		assertFalse(java.util.Arrays.equals(old, RecordStorage.loadSplash()));
		assertEquals(320, splash().splashImage.getHeight()); // the next start's splash, from NH_SPLASH
		assertEquals("S2", AppCanvas.splashId);
		StartupTest.waitFor(NewspaperListScreen.class, 30000);
	}

	@Test
	public void e_mandatoryUpgradeAsks() throws Exception {
		System.setProperty("newshunt.upgrade", "mandatory");
		new UpgradeCheckScreen((short) 0, true);
		assertEquals(AppCanvas.strings[34], alertText());
		System.clearProperty("newshunt.upgrade");
		synchronized (AppCanvas.exitCommand) { } // that check has ended at its prompt: a new one still runs
		new UpgradeCheckScreen((short) 1, true);
		assertEquals(AppCanvas.strings[94], alertText()); // the family's papers again
	}

	@Test
	public void f_startWithPendingAlertOpensTheItemBackGoesToItsPaperAndCategory() throws Exception {
		AppCanvas.splashDone = false; // the splash is still up
		sms(inTwoHours(), 22, "Schools reopen");
		for (int i = 0; i < 50 && !Main.isWakeUpRequest; i++) Thread.sleep(100);
		new Thread(splash()).start();
		NewsDetailScreen detail = (NewsDetailScreen) StartupTest.waitFor(NewsDetailScreen.class, 30000);
		assertEquals("City schools to reopen on Monday", ((TextItem) detail.items.elementAt(1)).getText());
		StartupTest.press(PlatformKeys.keyRightSoft); // Back
		StartupTest.waitFor(ItemProvider.class, 30000);
		assertEquals("DN", AppCanvas.activePaper.key);
		assertEquals("top", AppCanvas.activeKey);
		for (int i = 0; i < 100 && (log.toString("UTF-8").indexOf("&zone=p1") < 0 || log.toString("UTF-8").indexOf("&zone=wait") < 0); i++) Thread.sleep(100); // the paper's ads, and the splash's from its own thread
		assertTrue(log.toString("UTF-8").indexOf("&context=cat=DN:Top Stories;fKey=IN;npKey=DN;") > 0);
		assertTrue(log.toString("UTF-8").indexOf("&context=cat=DN;npKey=DN;") > 0); // and the splash's "wait" ad
	}
}
