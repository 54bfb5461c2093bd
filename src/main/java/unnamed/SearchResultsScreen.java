package unnamed;

import com.galneno.indiui.IndiCommand;

import java.util.Vector;

/**
 * The sub-list an item with action 9 (collection) opens (AppCanvas.collectionScreen). Its
 * articles open in the article screen in mode 2; next/previous rows load in place.
 */
public final class SearchResultsScreen extends ItemList implements Host, IndiCommandListener {
    /** uid of the item that opened the sub-list. */
    public static String collectionUid;
    /** Link of the list on view (its cache key). */
    public static String listLink;
    public ArticleCursor articles = new ArticleCursor();
    private PageCache loader;
    /** The items behind the rows. */
    private Vector entries = new Vector(1, 1);

    public SearchResultsScreen() {
        super("", 0, LayoutConstants.contentPanel);
        loader = new PageCache(this);
        commandListener = this;
        setColors(-16754268, -16754779, -14277593, -11842741); // as ItemProvider's lists (0 is transparent)
    }

    /** Shows the list of item (its link), from the cache or loaded; show: bring the screen up. */
    public final void showPage(HttpRequest2 item, boolean show) {
        setTitle(item.title);
        load(item.link, item.uid);
        if (show) {
            AppCanvas.showScreen(this);
        }
    }

    private void load(String link, String label) {
        listLink = link;
        PageResponse cached = (PageResponse) loader.getCached(2, link, false);
        if (cached != null) {
            populate(cached, null);
            return;
        }
        relayout(0);
        loader.requestResource(link, 2, label, false, true);
    }

    /** Fills the rows with the items of response. */
    public final void populate(PageResponse response, Object unused) {
        paint();
        entries.removeAllElements();
        emptyText = CommandScreen.joinLines(StringUtils.split(AppCanvas.strings[70], "##"));
        clearCommands();
        addCommand(AppCanvas.backCommand);
        addCommand(AppCanvas.exitPromptCommand);
        for (int i = 0; i < response.items.size(); ++i) {
            if (response.items.elementAt(i) instanceof HttpRequest2) {
                HttpRequest2 item = (HttpRequest2) response.items.elementAt(i);
                String summary = null;
                try {
                    if (item.body != null) {
                        summary = new String(item.body, 0, item.body.length, "UTF-8");
                    }
                } catch (Exception e) {
                }
                addItem(new FrameEntry(item.title, summary, null, 1, 0, 0, item.action != 0, false, false));
                entries.addElement(item);
            }
        }
        repaint();
    }

    /** Opens the selected row: an article in the article screen, a next/previous row in place. */
    public final void openDetail() {
        int row = getSelectedIndex();
        if (row < 0 || row >= entries.size()) {
            return;
        }
        HttpRequest2 item = (HttpRequest2) entries.elementAt(row);
        if (item.action == 3 || item.action == 7) {
            articles.set(entries, row, title);
            AppCanvas.articlePage.showPage(item, true, 2, this);
        } else if (item.action == 1 || item.action == 2 || item.action == 5) {
            load(item.link, collectionUid);
        } else {
            AppCanvas.handleEvent(item);
        }
    }

    /** Selects row again when coming back from the article screen. */
    public final void restorePosition(int row) {
        selectIndex(row);
    }

    public final void commandAction(IndiCommand command) {
        if (command == CommandScreen.selectCommand) {
            openDetail();
        } else if (command == AppCanvas.backCommand) {
            AppCanvas.runStep(4);
        } else if (command == AppCanvas.exitPromptCommand) {
            AppCanvas.runStep(-1);
        }
    }

    public final void renderContent(PageResponse response, HttpRequest reply) {
        if (reply != null && reply.requestType != 2) {
            repaint();
            return;
        }
        if (response == null) {
            emptyText = CommandScreen.joinLines(StringUtils.split(AppCanvas.strings[71], "##"));
            repaint();
            return;
        }
        if (reply == null || reply.url.equals(listLink)) {
            populate(response, null);
        }
    }

    public final void onContentLoaded(PageResponse response, int index) {
        populate(response, null);
    }

    public final void relayout(int index) {
        paint();
        entries.removeAllElements();
        emptyText = AppCanvas.strings[72];
        repaint();
    }
}
