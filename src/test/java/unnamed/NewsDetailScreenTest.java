package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.galneno.newshunt.NotificationHandler;

// The push copy of the article screen: it shows the item, and its timed refresh waits
// for the item's refreshTime after the item was fetched (not at once).
public class NewsDetailScreenTest {
    @BeforeClass
    public static void app() throws Exception {
        ArticlePageTest.app();
    }

    @Test
    public void showsTheItemAndWaitsItsRefreshTime() throws Exception {
        HttpRequest2 item = ArticlePageTest.article("p1", "Flood alert");
        item.number = 2; // the item's place in its list
        item.refreshInterval = 600000; // refreshTime: 10 minutes
        item.loadedAt = System.currentTimeMillis(); // just fetched
        NewsDetailScreen screen = new NewsDetailScreen();
        NotificationHandler.viewer = screen;
        MainCanvas.lastInputTime = System.currentTimeMillis();
        screen.showPage(item, true, 0, null, true);
        assertSame(screen, MainCanvas.current);
        TextItem headline = (TextItem) screen.items.elementAt(1);
        assertEquals("Flood alert", headline.getText());
        Thread.sleep(500);
        assertSame(screen, MainCanvas.current); // no "Refreshing..." yet
    }

    // a table that came as a text part (UTF-8 bytes) is laid out like one that came as a table
    @Test
    public void tableInATextPartHasItsRows() throws Exception {
        HttpRequest2 item = ArticlePageTest.article("p3", "Scores");
        item.parts.addElement(((String) item.parts.elementAt(0)).getBytes("UTF-8"));
        NewsDetailScreen screen = new NewsDetailScreen();
        NotificationHandler.viewer = screen;
        screen.showPage(item, true, 0, null, true);
        ArticlePageTest.assertTwoTablesAlike(screen.items);
    }

    // opened with no paper's settings loaded (no notification app data), a text ad still slides in
    @Test
    public void textAdSlidesInWithoutAppData() throws Exception {
        NotificationHandler.requiredAppData = null;
        NewsDetailScreen screen = new NewsDetailScreen();
        NotificationHandler.viewer = screen;
        screen.showPage(ArticlePageTest.article("p2", "Cyclone"), true, 0, null, true);
        int fullHeight = LayoutConstants.bottomBarPanel.height;
        AppCanvas.hideAds = false;
        try {
            screen.handle(ArticlePageTest.textAd());
            Thread.sleep(2500);
            assertTrue(LayoutConstants.bottomBarPanel.height + " < " + fullHeight, LayoutConstants.bottomBarPanel.height < fullHeight);
        } finally {
            AppCanvas.hideAds = true;
        }
    }
}
