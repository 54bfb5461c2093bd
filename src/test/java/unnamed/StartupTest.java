package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

// A new user's first start, headless in MicroEmulator against the stand-in server: the splash, the
// Terms, Accept (left soft key), the connection check, "Adding newspapers", then the newspaper list
// with the stand-in's papers and the "add newspapers" row.
public class StartupTest {
	private static Object waitFor(Class screen, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!screen.isInstance(MainCanvas.current)) {
			assertTrue("waiting for " + screen.getName() + ", showing " + MainCanvas.current, System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
		return MainCanvas.current;
	}

	@Test
	public void firstStartShowsTermsThenThePapers() throws Exception {
		HttpServer server = stubs.NewsServer.start(0);
		String port = String.valueOf(server.getAddress().getPort());
		// the connection check's fixed address reaches the stand-in as a proxy
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		final File jad = File.createTempFile("startup", ".jad");
		jad.deleteOnExit();
		FileOutputStream out = new FileOutputStream(jad);
		out.write(("MIDlet-1: NewsHunt,,com.galneno.newshunt.Main\nMIDlet-Name: NewsHunt\nMIDlet-Vendor: Galneno\n"
				+ "MIDlet-Version: 1.0\nbaseUrl: http://127.0.0.1:" + port + "/cr.action?\nfKey: IN\n"
				+ "isInternational: 0\nclientId: t1\nBrand: NewsHunt\n").getBytes("UTF-8"));
		out.close();
		new Thread() {
			public void run() {
				org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
						"--resizableDevice", "240", "320", "com.galneno.newshunt.Main", "--propertiesjad", jad.getPath() });
			}
		}.start();
		try {
			waitFor(ScrollList.class, 20000);
			assertEquals(AppCanvas.strings[14], MainCanvas.current.title);
			MainCanvas.getInstance().keyPressed(PlatformKeys.keyLeftSoft);
			MainCanvas.getInstance().keyReleased(PlatformKeys.keyLeftSoft);
			NewspaperListScreen list = (NewspaperListScreen) waitFor(NewspaperListScreen.class, 60000);
			String rows = "";
			for (int i = 0; i < list.itemCount; i++)
				rows += list.getItem(i).name + "|";
			assertTrue(rows, rows.indexOf("Daily News|") != -1 && rows.indexOf("Malayala Vartha|") != -1);
			assertTrue(rows, rows.endsWith(AppCanvas.strings[87] + "|"));
		} finally {
			server.stop(0);
		}
	}
}
