/*
 * Timer job that asks the page cache to load a URL, but only while the page it was scheduled for
 * is still the active one.
 */
package unnamed;

import java.util.TimerTask;

public final class UrlFetchTask extends TimerTask {
    private String expectedPage;
    private String url;
    private PageCache loader;

    public UrlFetchTask(String page, String url, PageCache loader) {
        this.expectedPage = page;
        this.url = url;
        this.loader = loader;
    }

    public final void run() {
        // Adds the refreshed item's uid when one is set.
        if (AppCanvas.refreshItemUid != null) {
            url = new StringBuffer().append(url).append("&itemUid=").append(AppCanvas.refreshItemUid).toString();
        }
        if (0 == AppCanvas.activeKey.compareTo(expectedPage)) {
            loader.requestResource(url, 2, expectedPage, false, true);
        }
    }
}
