package unnamed;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Test;

// Accept with the stand-in stopped (the proxy port drops connections), headless: the connection check tries three times, then
// offers the operator (APN) list; an operator chosen, it retries over that operator's socket and ends in the
// "unable to connect" popup with the GPRS-settings link and Exit.
public class ConnectionCheckTest {
	@Test
	public void failedCheckOffersOperatorsThenGprsHelp() throws Exception {
		// a port held by the test that drops every connection, so no other server can take it meanwhile
		final ServerSocket dropping = new ServerSocket(0);
		String port = String.valueOf(dropping.getLocalPort());
		new Thread() {
			public void run() {
				try {
					while (true)
						dropping.accept().close();
				} catch (java.io.IOException e) {
				}
			}
		}.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		StartupTest.start(StartupTest.jad(port, "fKey: IN\nisInternational: 0\n"), "memory");
		StartupTest.acceptTerms();
		ScrollList operators = (ScrollList) StartupTest.waitForTitle(AppCanvas.strings[78], 200000);
		((ChoiceList) operators.getItem(0)).select(0);
		StartupTest.press(PlatformKeys.keyLeftSoft);
		StartupTest.until("the popup", () -> MainCanvas.current instanceof ScrollList && MainCanvas.current.title == null, 100000);
		ScrollList popup = (ScrollList) MainCanvas.current;
		assertEquals(AppCanvas.strings[22], ((TextItem) popup.getItem(1)).getText());
		assertEquals("Airtel", ApnTester.selectedApn);
	}
}
