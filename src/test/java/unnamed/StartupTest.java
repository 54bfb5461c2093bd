package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

// A new user's first start, headless in MicroEmulator against the stand-in server: the splash, the
// Terms, Accept (left soft key), the connection check, "Adding newspapers", then the newspaper list
// with the stand-in's papers and the "add newspapers" row; that row adds the papers npList offers, and a fourth
// added paper asks which to remove. In JVMs of their own (RMS on disk): Exit on the Terms leaves, and a second
// start skips the Terms and returns to the list.
public class StartupTest {
	static Object waitFor(Class screen, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!screen.isInstance(MainCanvas.current)) {
			assertTrue("waiting for " + screen.getName() + ", showing " + MainCanvas.current, System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
		return MainCanvas.current;
	}

	static void until(String what, BooleanSupplier done, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			assertTrue("waiting for " + what + ", showing " + MainCanvas.current, System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	static CommandScreen waitForTitle(String title, long millis) throws Exception {
		until(title, () -> MainCanvas.current != null && title.equals(MainCanvas.current.title), millis);
		return MainCanvas.current;
	}

	// Accept on the Terms, once they take commands (the screen is shown before its listener is set)
	static void acceptTerms() throws Exception {
		until("the Terms", () -> MainCanvas.current instanceof ScrollList && MainCanvas.current.commandListener != null, 20000);
		assertEquals(AppCanvas.strings[14], MainCanvas.current.title);
		press(PlatformKeys.keyLeftSoft);
	}

	static void press(int key) {
		MainCanvas.getInstance().keyPressed(key);
		MainCanvas.getInstance().keyReleased(key);
	}

	static String rows(ItemList list) {
		String rows = "";
		for (int i = 0; i < list.itemCount; i++)
			rows += list.getItem(i).name + "|";
		return rows;
	}

	// selects the first row whose name starts with name, as the select key does
	static void choose(ItemList list, String name) {
		int i = 0;
		while (!list.getItem(i).name.startsWith(name))
			i++;
		list.selectIndex(i);
		((IndiCommandListener) list).commandAction(CommandScreen.selectCommand);
	}

	static void start(final File jad, final String rms) {
		new Thread() {
			public void run() {
				org.microemu.app.Headless.main(new String[] { "--rms", rms, "--appclassloader", "system",
						"--resizableDevice", "240", "320", "com.galneno.newshunt.Main", "--propertiesjad", jad.getPath() });
			}
		}.start();
	}

	// One start in a JVM of its own (RMS under -Duser.home): prints "class|title" of the first screen after the
	// splash; with "exit", presses Exit there and prints "|left" once the MIDlet is gone. A failed wait is printed as
	// the screen, and the JVM exits either way (the MIDlet's timers would keep it alive).
	public static void main(String[] args) throws Exception {
		String shown;
		try {
			start(new File(args[0]), "file");
			until("a screen", () -> MainCanvas.current instanceof ScrollList || MainCanvas.current instanceof ItemList, 30000);
			shown = "SCREEN " + MainCanvas.current.getClass().getSimpleName() + "|" + MainCanvas.current.title;
			if (args[1].equals("exit")) {
				until("the Terms' listener", () -> MainCanvas.current.commandListener != null, 10000);
				press(PlatformKeys.keyRightSoft);
				until("exit", () -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof com.galneno.newshunt.Main), 10000);
				shown += "|left";
			}
		} catch (Throwable t) {
			shown = "SCREEN " + t;
		}
		System.out.println(shown);
		System.exit(0);
	}

	private static String startApart(File home, File jad, String exit) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home, "-Dhttp.proxyHost=127.0.0.1",
				"-Dhttp.proxyPort=" + System.getProperty("http.proxyPort"), "-cp", System.getProperty("java.class.path"),
				"unnamed.StartupTest", jad.getPath(), exit).redirectErrorStream(true).start();
		java.util.Scanner out = new java.util.Scanner(p.getInputStream(), "UTF-8");
		String line = "";
		while (out.hasNextLine() && !line.startsWith("SCREEN "))
			line = out.nextLine();
		p.destroy();
		return line.substring(line.indexOf(' ') + 1);
	}

	static File jad(String port, String props) throws Exception {
		File jad = File.createTempFile("startup", ".jad");
		jad.deleteOnExit();
		FileOutputStream out = new FileOutputStream(jad);
		out.write(("MIDlet-1: NewsHunt,,com.galneno.newshunt.Main\nMIDlet-Name: NewsHunt\nMIDlet-Vendor: Galneno\n"
				+ "MIDlet-Version: 1.0\nbaseUrl: http://127.0.0.1:" + port + "/cr.action?\n" + props
				+ "clientId: t1\nBrand: NewsHunt\n").getBytes("UTF-8"));
		out.close();
		return jad;
	}

	@Test
	public void firstStartShowsTermsThenThePapers() throws Exception {
		HttpServer server = stubs.NewsServer.start(0);
		String port = String.valueOf(server.getAddress().getPort());
		// the connection check's fixed address reaches the stand-in as a proxy
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		File jad = jad(port, "fKey: IN\nisInternational: 0\n");
		File home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
		try {
			start(jad, "file");
			acceptTerms();
			NewspaperListScreen list = (NewspaperListScreen) waitFor(NewspaperListScreen.class, 60000);
			String rows = rows(list);
			assertTrue(rows, rows.indexOf("Daily News|") != -1 && rows.indexOf("Malayala Vartha|") != -1);
			assertTrue(rows, rows.endsWith(AppCanvas.strings[87] + "|"));

			Path rms = home.toPath(), again = Files.createTempDirectory("home");
			for (Object f : Files.walk(rms).toArray())
				if (!rms.equals(f))
					Files.copy((Path) f, again.resolve(rms.relativize((Path) f)));
			assertEquals("NewspaperListScreen|" + list.title, startApart(again.toFile(), jad, ""));
			assertEquals("ScrollList|" + AppCanvas.strings[14] + "|left", startApart(Files.createTempDirectory("home").toFile(), jad, "exit"));

			for (int n = 0; n < 4; n++) {
				final NewspaperListScreen papers = (NewspaperListScreen) MainCanvas.current;
				choose(papers, AppCanvas.strings[87]);
				until("npList", () -> NewspaperListScreen.mode == 1 && papers.itemCount > 0, 20000);
				if (n == 3) { // City Chronicle, with three added: remove Kannada Patrike first
					choose(papers, "");
					ScrollList remove = (ScrollList) waitForTitle(AppCanvas.strings[89], 20000);
					((ChoiceList) remove.getItem(0)).select(0);
					press(PlatformKeys.keyLeftSoft);
				} else
					choose(papers, new String[] { "Kannada", "Desert", "Morning" }[n]);
				waitForTitle(AppCanvas.strings[60], 30000);
				press(PlatformKeys.keyLeftSoft);
				waitFor(ItemProvider.class, 30000);
				press(PlatformKeys.keyRightSoft);
				until("the list", () -> MainCanvas.current instanceof NewspaperListScreen && NewspaperListScreen.mode == 2, 20000);
			}
			rows = rows((NewspaperListScreen) MainCanvas.current);
			assertTrue(rows, rows.indexOf("Desert Herald|Morning Post|City Chronicle|") != -1 && rows.indexOf("Kannada") == -1);
		} finally {
			server.stop(0);
		}
	}
}
