package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

// The international JAD (isInternational=1, no fKey), headless against the stand-in: after the Terms
// and the connection check the country chooser lists the stand-in's countries; choosing one installs
// that country's papers and shows them in the newspaper list (grouped by language: groupByLang=Y). After a paper
// read in Singapore, coming back to the UAE lists it in the "Recently Read" group. "Add newspapers" left before
// its list arrives still fetches the list when chosen again.
public class CountryChooserTest {
	@Test
	public void chosenCountryGetsItsPapers() throws Exception {
		System.setProperty("newshunt.groupByLang", "Y");
		HttpServer server = stubs.NewsServer.start(0);
		String port = String.valueOf(server.getAddress().getPort());
		// the connection check's fixed address reaches the stand-in as a proxy
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		StartupTest.start(StartupTest.jad(port, "isInternational: 1\n"), "memory");
		try {
			StartupTest.acceptTerms();
			AutoCheckTask chooser = (AutoCheckTask) StartupTest.waitFor(AutoCheckTask.class, 60000);
			String countries = "";
			for (int i = 0; i < chooser.itemCount; i++)
				countries += chooser.getItem(i).name + "|";
			assertEquals("India|UAE|Singapore|", countries);
			chooser.selectIndex(1);
			chooser.commandAction(CommandScreen.selectCommand);
			NewspaperListScreen list = (NewspaperListScreen) StartupTest.waitFor(NewspaperListScreen.class, 60000);
			StartupTest.choose(list, "English");
			String rows = StartupTest.rows(list);
			assertTrue(rows, rows.indexOf("Desert Herald|") != -1 && rows.indexOf("Daily News|") == -1);
			assertEquals("AE", AppCanvas.clientFKey);

			for (int n = 0; n < 2; n++) {
				if (n == 1) {
					StartupTest.choose(list, "English");
					StartupTest.choose(list, "Daily News");
					StartupTest.waitFor(ItemProvider.class, 30000);
					StartupTest.press(PlatformKeys.keyRightSoft);
					list = (NewspaperListScreen) StartupTest.waitFor(NewspaperListScreen.class, 20000);
				}
				StartupTest.choose(list, AppCanvas.strings[126]);
				chooser = (AutoCheckTask) StartupTest.waitFor(AutoCheckTask.class, 20000);
				chooser.selectIndex(2 - n); // Singapore, then back to the UAE
				chooser.commandAction(CommandScreen.selectCommand);
				final String country = n == 0 ? "SG" : "AE";
				StartupTest.until(country, () -> MainCanvas.current instanceof NewspaperListScreen && AppCanvas.clientFKey.equals(country), 60000);
				list = (NewspaperListScreen) MainCanvas.current;
			}
			StartupTest.choose(list, AppCanvas.strings[127]);
			rows = StartupTest.rows(list);
			assertTrue(rows, rows.indexOf(AppCanvas.strings[127] + "|Daily News|English") != -1);

			// "add newspapers" left (Ok) before its list arrives, then chosen again: the list still comes
			synchronized (AppCanvas.exitCommand) {
				StartupTest.choose(list, AppCanvas.strings[87]);
				list.commandAction(AppCanvas.backCommand);
				Thread.sleep(1000); // its reply waits here (onRequestComplete holds this lock), then finds the list left
			}
			Thread.sleep(500);
			StartupTest.choose(list, AppCanvas.strings[87]);
			final NewspaperListScreen papers = list;
			// the offered paper's group (English) replaces the installed papers' groups (English, Malayalam)
			StartupTest.until("npList", () -> NewspaperListScreen.mode == 1 && StartupTest.rows(papers).indexOf("Malayalam") == -1, 20000);
			StartupTest.choose(list, "English");
			assertTrue(StartupTest.rows(list), StartupTest.rows(list).indexOf("Daily News|") != -1);
		} finally {
			server.stop(0);
		}
	}
}
