/*
 * A timer task that, when run, flags the item as having its continuation requested and asks the
 * page cache to load the item's more link under the given uid.
 */
package unnamed;

import java.util.TimerTask;

// Fetches the rest of an article ("more" link) in advance.
public final class MessageTask extends TimerTask {
    private String uid;
    private HttpRequest2 item;
    private PageCache loader;

    public MessageTask(String uid, HttpRequest2 item,
                       PageCache loader) {
        this.uid = uid;
        this.item = item;
        this.loader = loader;
    }

    public final void run() {
        item.moreRequested = true;
        loader.requestResource(item.moreLink, 2, uid, true, true);
    }
}
