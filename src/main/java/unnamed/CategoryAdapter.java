package unnamed;

import java.util.Timer;
import java.util.Vector;

/**
 * PageCache of ItemProvider: one tab per chosen category of the paper. Lists are loaded by
 * UrlFetchTask on the timer, so a tab passed over quickly is not requested.
 */
public final class CategoryAdapter extends PageCache implements Callback {
    /** Delay before a tab's list is requested. */
    private static final long FETCH_DELAY = 300L;
    /** The categories (Resource) shown as tabs. */
    public Vector categories = new Vector(1, 1);
    /** The link each tab shows (the category link, or a next/previous page). */
    private String[] links = new String[0];
    /** The tab last fetched. */
    private int tab;

    public CategoryAdapter(ItemProvider owner, int tab) {
        super(owner);
        this.tab = tab;
    }

    /** The chosen (not optional) categories of paper, one per tab. */
    public Vector buildItems(FileEntry paper) {
        categories.removeAllElements();
        for (int i = 0; i < paper.categories.size(); ++i) {
            Resource category = (Resource) paper.categories.elementAt(i);
            if (!category.optional) {
                categories.addElement(category);
            }
        }
        links = new String[categories.size()];
        for (int i = 0; i < links.length; ++i) {
            links[i] = ((Resource) categories.elementAt(i)).link;
        }
        return categories;
    }

    /** The tab of the active category, else the first. */
    public int getDefaultIndex() {
        for (int i = 0; i < categories.size(); ++i) {
            if (((Resource) categories.elementAt(i)).key.equals(AppCanvas.activeKey)) {
                return i;
            }
        }
        return 0;
    }

    /** Sets the link tab shows (null keeps it) and drops its cached list. */
    public void select(int tab, String link) {
        if (link != null) {
            links[tab] = link;
        }
        pages.remove(links[tab]);
    }

    /** The cached list of tab, or null while UrlFetchTask loads it (force: always load). */
    public PageResponse fetch(int tab, int row, boolean showLoading, boolean force) {
        this.tab = tab;
        Resource category = (Resource) categories.elementAt(tab);
        AppCanvas.activeKey = category.key;
        timer.cancel();
        timer = new Timer();
        PageResponse response = force ? null : (PageResponse) getCached(2, links[tab], false);
        if (response != null) {
            currentPage = response;
            requestIcons(response, category.key);
            owner.onContentLoaded(response, tab);
            return response;
        }
        if (showLoading) {
            owner.relayout(tab);
        }
        timer.schedule(new UrlFetchTask(category.key, links[tab], this), FETCH_DELAY);
        return null;
    }

    /** The item on row of the list on view. */
    public Object getItem(int row) {
        if (currentPage == null || row < 0 || row >= currentPage.items.size()) {
            return null;
        }
        return currentPage.items.elementAt(row);
    }

    protected void onListLoaded(PageResponse response, HttpRequest request) {
        int index = -1;
        for (int i = 0; i < categories.size(); ++i) {
            if (((Resource) categories.elementAt(i)).key.equals(request.label)) {
                index = i;
            }
        }
        if (index < 0) {
            return; // the request was dropped (RequestQueue.clearMessages) or the paper changed
        }
        if (response != null) {
            pages.put(links[index], response);
            if (index == tab) {
                currentPage = response;
            }
            requestIcons(response, request.label);
            owner.onContentLoaded(response, index);
        }
        if (index == tab) {
            owner.renderContent(response, request);
        }
    }

    /** A list icon has arrived: the lists draw it from the cache. */
    protected void onImageLoaded(HttpRequest request) {
        ((ItemProvider) owner).repaint();
    }

    /** Asks for the list icons when images are shown (always on a photo list). */
    private void requestIcons(PageResponse response, String categoryKey) {
        if (!AppCanvas.showImages && response.kind != 6) {
            return;
        }
        for (int i = 0; i < response.items.size(); ++i) {
            if (response.items.elementAt(i) instanceof HttpRequest2) {
                String icon = ((HttpRequest2) response.items.elementAt(i)).iconUrl;
                if (icon != null && getCached(0, icon, false) == null) {
                    requestResource(icon, 0, categoryKey, false, true);
                }
            }
        }
    }

    /** Ads from ContentFetcher: they replace the ads of the list on view. */
    public void handle(PageResponse ads) {
        PageResponse page = currentPage;
        if (page == null || ads == null || ads.items.size() == 0) {
            return;
        }
        for (int i = page.items.size() - 1; i >= 0; --i) {
            if (page.items.elementAt(i) instanceof ScreenElement) {
                page.items.removeElementAt(i);
            }
        }
        for (int i = 0; i < ads.items.size(); ++i) {
            ScreenElement ad = (ScreenElement) ads.items.elementAt(i);
            if (ad.elementType != 4) {
                page.items.insertElementAt(ad, ad.position == 0 ? 0 : page.items.size() / 2);
            }
        }
        owner.onContentLoaded(page, tab);
        owner.renderContent(page, null);
    }
}
