/*
 * Plain data holder with public mutable fields and no behavior. Callers fill it and read it
 * directly.
 */
package unnamed;

import java.util.Vector;

/**
 * A news item of a list page (an <item>, or a next/previous/topsearch row): a headline with its
 * article text, images and "read more" link.
 */
public final class HttpRequest2
{
    public String title;
    public short layout;
    public String uid;
    public short action;
    public byte[] body;
    public boolean showAttachments;
    public String linkText;
    public int refreshInterval;
    public long loadedAt;
    public String imageUrl;
    public String iconUrl;
    public int iconWidth;
    public int iconHeight;
    public boolean showAds;
    public String link;
    public boolean linkRow;
    public int number;
    /**
     * Defaults to "GET", while link, value and the other request strings start as null.
     */
    public String method = "GET";
    public String value;
    public boolean moreRequested;
    /**
     * Created empty for each instance, so entries can be added without a null check.
     */
    public Vector parts = new Vector();
    /**
     * These search and more-link strings start as "" rather than null. This lets them be
     * concatenated or compared directly, unlike searchDefault, which starts as null.
     */
    public String searchExText = "";
    public String searchButtonText = "";
    public String searchValue = "";
    public String searchMethod = "";
    public String searchDefault;
    public boolean searchUnicodeEditor;
    public int searchEditType = 0;
    public String advancedSearchText = "";
    public String defaultListLink = "";
    public String defaultListValue = "";
    public boolean advancedSearchAutoPopup;
    public MenuSettings advancedSearchForm;
    public MenuSettings form;
    public boolean needsRegistration;
    /**
     * Starts with capacity 1 and grows by one slot each time it fills.
     */
    public Vector contacts = new Vector(1, 1);
    public boolean shareable = true;
    public String moreLink = "";
    public String moreWaitText = "";
    public String moreText = "";
    public boolean moreIsDummy;
    public boolean openDirect;
}
