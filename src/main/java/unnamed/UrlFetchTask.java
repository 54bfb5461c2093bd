package unnamed;

import java.util.TimerTask;

public final class UrlFetchTask extends TimerTask {
    private String expectedPage;
    private String url;
    private PageCache listener;

    public UrlFetchTask(String page, String url, PageCache listener) {
        this.expectedPage = page;
        this.url = url;
        this.listener = listener;
    }

    public final void run() {
        if (AppCanvas.refreshItemUid != null) {
            url = new StringBuffer().append(url).append("&itemUid=").append(AppCanvas.refreshItemUid).toString();
        }
        if (0 == AppCanvas.activeKey.compareTo(expectedPage)) {
            listener.requestResource(url, 2, expectedPage, false, true);
        }
    }
}
