package unnamed;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Image;

/**
 * The loader and cache of the list and article screens. It requests lists, "more" pages and
 * images through RequestQueue, keeps them in tables shared by every screen, and calls its
 * Host back when they arrive. Type 0 is an image by URL, type 2 a list or "more" content by link.
 */
public class PageCache implements RequestListener {
    /** Delay before the rest of an article ("more" link) is fetched in advance. */
    private static final long PREFETCH_DELAY = 2000L;
    /**
     * Rich lists: item layouts as sent, the images on/off command, links without "&numAds=1", text
     * caches kept (ResponseParser, ItemProvider, NewspaperListScreen). Nothing sets it off.
     */
    public static boolean richLists = true;
    /** uid of the article on view. */
    public static String currentUid;
    /** url -> Image, url -> image bytes, link -> PageResponse (lists) or HttpRequest2 ("more"). */
    private static Hashtable images = new Hashtable();
    private static Hashtable imageData = new Hashtable();
    protected static Hashtable pages = new Hashtable();
    public Host owner;
    public Timer timer = new Timer();
    /** The page on view. */
    public PageResponse currentPage;

    public PageCache(Host owner) {
        this.owner = owner;
        CommandScreen.memoryListener = this;
    }

    /** Drops every cached page and image (another paper was opened). */
    public static void clearAll() {
        images.clear();
        imageData.clear();
        pages.clear();
    }

    public static void evictByUrl(String url) {
        pages.remove(url);
        images.remove(url);
        imageData.remove(url);
    }

    /** The cached image (raw: its bytes) or page for key, or null. */
    public Object getCached(int type, String key, boolean raw) {
        if (key == null) {
            return null;
        }
        if (type == 2) {
            return pages.get(key);
        }
        return raw ? imageData.get(key) : images.get(key);
    }

    /** Caches a KeyValueEntry(key, value, label); image bytes are decoded. */
    public void putCached(int type, KeyValueEntry entry) {
        if (type == 2) {
            pages.put(entry.key, entry.value);
            return;
        }
        Object image = entry.value;
        if (image instanceof byte[]) {
            byte[] data = (byte[]) image;
            image = Image.createImage(data, 0, data.length);
            imageData.put(entry.key, data);
        }
        images.put(entry.key, image);
    }

    /** Queues a GET of url; label names the owner (category key, article uid); more = "more" content. */
    public void requestResource(String url, int type, String label, boolean more, boolean appendParams) {
        if (url == null) {
            return;
        }
        HttpRequest request = new HttpRequest(type, url, "GET", null, 1, this, false);
        request.label = label;
        request.background = more;
        request.appendParams = appendParams;
        RequestQueue.getInstance().enqueue(request);
    }

    /** Wraps an article for display, asks for its image and, a little later, for its "more" text. */
    public PageResponse openPage(HttpRequest2 item) {
        currentUid = item.uid;
        PageResponse page = new PageResponse();
        page.kind = item.action;
        page.items.addElement(item);
        currentPage = page;
        if ((AppCanvas.showImages || item.action == 7) && getCached(0, item.imageUrl, false) == null) {
            requestResource(item.imageUrl, 0, item.uid, false, true);
        }
        timer.cancel();
        timer = new Timer();
        if (item.moreLink != null && !item.moreLink.equals("") && !item.moreIsDummy && !item.moreRequested && getCached(2, item.moreLink, false) == null) {
            timer.schedule(new MessageTask(item.uid, item, this), PREFETCH_DELAY);
        }
        return page;
    }

    /** Stops pending loads and forgets the cached lists. */
    public void refresh() {
        timer.cancel();
        timer = new Timer();
        pages.clear();
    }

    public void onMemoryWarning() {
        images.clear();
        imageData.clear();
    }

    public void onRequestComplete(HttpRequest request) {
        try {
            if (!request.succeeded || request.payload == null) {
                if (request.requestType == 2 && !request.background) {
                    onListLoaded(null, request);
                }
                return;
            }
            if (request.requestType != 2) {
                putCached(0, new KeyValueEntry(request.url, request.payload, request.label));
                onImageLoaded(request);
                return;
            }
            PageResponse response = ResponseParser.parseHomeResponse(request.payload);
            if (!request.background) {
                onListLoaded(response, request);
                return;
            }
            // "more" content: its first item carries the rest of the article text
            for (int i = 0; i < response.items.size(); ++i) {
                if (response.items.elementAt(i) instanceof HttpRequest2) {
                    pages.put(request.url, response.items.elementAt(i));
                    break;
                }
            }
            owner.renderContent(currentPage, request);
        } catch (Exception e) {
        }
    }

    public void onRequestError(Exception e, HttpRequest request) {
    }

    /** An image has arrived: show the page again with it. */
    protected void onImageLoaded(HttpRequest request) {
        if (currentPage != null) {
            owner.renderContent(currentPage, request);
        }
    }

    /** A list has arrived (null: it failed): cache it under its link and show it. */
    protected void onListLoaded(PageResponse response, HttpRequest request) {
        if (response != null) {
            pages.put(request.url, response);
            currentPage = response;
        }
        owner.renderContent(response, request);
    }
}
