package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.galneno.newshunt.NotificationHandler;

// The ad bar slides in under an article from a timer thread; keys pressed meanwhile (on the
// event thread, which also paints) are all handled: the screen does not freeze.
public class AdSlideKeysTest {
    @BeforeClass
    public static void app() throws Exception {
        ArticlePageTest.app();
        MainCanvas.display.setCurrent(MainCanvas.getInstance()); // repaints now go through the event thread
        Thread.sleep(300);
    }

    static int keysDuringSlide(Callback screen) throws Exception {
        int fullHeight = LayoutConstants.bottomBarPanel.height;
        PageResponse ads = ArticlePageTest.textAd();
        final int[] handled = new int[1];
        AppCanvas.hideAds = false;
        try {
            screen.handle(ads);
            Thread.sleep(1450); // the bar starts to slide 1.5 s later
            for (int i = 0; i < 10; i++) {
                MainCanvas.display.callSerially(new Runnable() {
                    public void run() {
                        MainCanvas.getInstance().keyPressed(OptionsMenuTest.DOWN);
                        handled[0]++;
                    }
                });
                Thread.sleep(60);
            }
            Thread.sleep(1500);
        } finally {
            AppCanvas.hideAds = true;
        }
        assertTrue(LayoutConstants.bottomBarPanel.height < fullHeight); // the bar came
        return handled[0];
    }

    @Test(timeout = 20000)
    public void articlePage() throws Exception {
        ArticlePageTest.page.showPage(ArticlePageTest.article("c1", "Budget"), true, 0, AppCanvas.listScreen);
        assertEquals(10, keysDuringSlide(ArticlePageTest.page));
    }

    @Test(timeout = 20000)
    public void pushedArticle() throws Exception {
        HttpRequest2 item = ArticlePageTest.article("p1", "Flood alert");
        item.refreshInterval = 600000;
        item.loadedAt = System.currentTimeMillis();
        NewsDetailScreen screen = new NewsDetailScreen();
        NotificationHandler.viewer = screen;
        NotificationHandler.requiredAppData = AppCanvas.activePaper;
        screen.showPage(item, true, 0, null, true);
        assertEquals(10, keysDuringSlide(screen));
    }
}
