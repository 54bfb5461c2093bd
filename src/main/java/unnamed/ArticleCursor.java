package unnamed;

import java.util.Vector;

/**
 * The article open from a list (ItemProvider.articles, SearchResultsScreen.articles): its row,
 * the previous/next article (wrapping round, skipping ads and rows that are not articles)
 * and the "n/m" counter of the article screen's header.
 */
public final class ArticleCursor {
    /** Row of the open article in the list. */
    public int position;
    /** Number of articles in the list. */
    public int count;
    private Vector items = new Vector();
    private String title = "";

    /** Opens row of items (a list's PageResponse items) under the list title. */
    public void set(Vector items, int position, String title) {
        this.items = items;
        this.position = position;
        this.title = title;
        count = 0;
        for (int i = 0; i < items.size(); ++i) {
            if (isArticle(items.elementAt(i))) {
                ++count;
            }
        }
    }

    /** Moves to the previous (dir 0) or next (dir 1) article and returns it. */
    public HttpRequest2 getItem(int dir) {
        int size = items.size();
        for (int step = 1; step <= size; ++step) {
            int i = dir == 1 ? (position + step) % size : (position - step + size) % size;
            if (isArticle(items.elementAt(i))) {
                position = i;
                break;
            }
        }
        return (HttpRequest2) items.elementAt(position);
    }

    /** 1-based number of the open article among the articles. */
    public int getSelectedIndex() {
        int n = 0;
        for (int i = 0; i <= position && i < items.size(); ++i) {
            if (isArticle(items.elementAt(i))) {
                ++n;
            }
        }
        return n;
    }

    public String getCurrentText() {
        return title;
    }

    private static boolean isArticle(Object item) {
        return item instanceof HttpRequest2 && (((HttpRequest2) item).action == 3 || ((HttpRequest2) item).action == 7);
    }
}
