package unnamed;

/**
 * The screen a PageCache loads for (ItemProvider, ArticlePage, NewsDetailScreen,
 * SearchResultsScreen): called back when a page, list or image has arrived.
 */
public interface Host {
    /** Shows the page; request is the one that just completed (null when called from the cache). */
    public void renderContent(PageResponse response, HttpRequest request);

    /** A list for view (tab) index has arrived or was found in the cache. */
    public void onContentLoaded(PageResponse response, int index);

    /** Clears view (tab) index while its content is loading. */
    public void relayout(int index);
}
