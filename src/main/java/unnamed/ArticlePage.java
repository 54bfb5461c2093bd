/*
 * Shows one article as a scrolling list of items, with a header bar holding a position counter,
 * the article title and two arrow images, and an optional ad banner under the content area.
 * showPage resets per-article state, asks the PageCache for the page and passes the response to
 * renderContent. renderContent rebuilds the items and restores scroll and focus. renderContent
 * runs again when a "more" link or an image download is started from itemActivated. Key, pointer
 * and gesture input step to neighbouring articles, start refreshes or fall through to the
 * ScrollList base. Three Timer fields run a delayed hint flush, the auto-refresh and a delayed
 * sliding ad banner; onFocusChanged cancels the refresh and ad timers, and onShowingChanged
 * rebuilds them.
 */
package unnamed;

import com.galneno.indiui.IndiCommand;
import com.galneno.newshunt.Main;
import com.galneno.newshunt.NotificationHandler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The page is its own item listener (set in the constructor) and its own command listener (set in
 * showPage), so both list activations and menu commands arrive back in this class.
 */
public final class ArticlePage
extends ScrollList
implements Host,
IndiCommandListener,
ImageLoader,
Callback {
    /**
     * Scroll offset captured in itemActivated just before a "more" link is followed;
     * renderContent's finally block writes it back when restoringScroll is set.
     */
    private int savedScroll = 0;
    /**
     * True from the moment a "more" link is followed until the next renderContent finishes; while
     * set, a failed request makes renderContent show an alert and return early.
     */
    private boolean restoringScroll;
    /**
     * Records whether the progress bar was visible when focus was lost, so that onShowingChanged
     * can show it again; showPage and renderContent clear it.
     */
    private boolean progressWasShown;
    /**
     * Last response given to renderContent; itemActivated searches its items to map an activated
     * list item back to the element it was built from.
     */
    private PageResponse content;
    public PageCache loader;
    /**
     * Height of the loading placeholder image now in the list, or 0 when none is shown;
     * renderContent uses it to shift the scroll offset when the real image replaces the
     * placeholder.
     */
    private int placeholderHeight;
    /**
     * Mode 2 takes its article list and header text from the collection screen and returns to
     * parentScreen on back; every other mode uses the list screen. Mode 1 uses the compact layout
     * and the hint overlay.
     */
    private int displayMode;
    private static Image arrowImage;
    /**
     * Header layout widths, fixed in the constructor: two arrows, the counter slot and the title
     * take the whole screen width between them.
     */
    private int titleWidth = 0;
    private int arrowWidth = 0;
    private int counterWidth = 0;
    /**
     * Added in renderContent only when a real (non-placeholder) image is shown and files can be
     * written; removed again at the start of every render.
     */
    private final IndiCommand saveImageCommand = new IndiCommand("Save Image", null, null, 4, 1);
    /**
     * URL of the image shown for the current article, reset to null for each article; the save
     * command uses it both as the cache key and to derive the file name.
     */
    public String imageUrl;
    public boolean showHint;
    public String hintText;
    /**
     * Replaced rather than reused in showPage, because a cancelled java.util.Timer cannot take new
     * tasks; a down key in mode 1 cancels it and hides the hint.
     */
    private Timer hintTimer = new Timer();
    /**
     * Shared pager for the mode 1 hint: showPage uses it to split the title into lines, and
     * paintContent reuses it to draw them.
     */
    private TextPager textPager = new TextPager(0, 0, CommandScreen.screenWidth, CommandScreen.screenHeight, LayoutConstants.bannerStyle.kind);
    /**
     * Line breaks of hintText as computed in showPage; paintContent reads the same vector instead
     * of splitting the text again.
     */
    private Vector hintLines = new Vector(1, 1);
    public boolean imageLoaded = false;
    /**
     * Focus index remembered before a rebuild; a positive value makes renderContent call
     * selectLastVisible once the new items are in place.
     */
    private int pendingScroll;
    private CommandScreen parentScreen;
    public String articleUid;
    public boolean followingLink;
    /**
     * Index of the "load image" button item in the list, or -1 when there is none; renderContent
     * keeps focus on it when it was focused before the rebuild.
     */
    public int loadImageIndex = -1;
    /**
     * Touch targets in the header and over the ad banner; they stay null on devices without a
     * pointer.
     */
    public Bounds prevButton = null;
    public Bounds nextButton = null;
    public Bounds adArea = null;
    private Timer refreshTimer;
    private SpriteAnimator animation;
    private ScreenElement ad;
    private static final int[] enabledAdTypes = new int[]{1, 0, 0};
    /**
     * Scroll offset saved by a refresh task before the list is rebuilt; renderContent restores
     * both focus and scroll to it while the list screen reports that the article is being
     * refreshed.
     */
    public int savedPosition;
    public HttpRequest2 newsItem;
    private Timer adTimer;
    public final IndiCommand refreshCommand;
    /**
     * Set by a refresh task that found the user idle, so the next key press in onCustomKey
     * schedules the refresh again instead of it being lost.
     */
    public static boolean refreshRequested = false;
    /**
     * Height of the header bar; the header buttons and the counter and title drawing are all sized
     * from it.
     */
    public int lineHeight;
    public boolean firstLoad;

    /**
     * The width measurements here fix the header layout for the life of the page; showPage reuses
     * them for every article.
     */
    public ArticlePage() {
        super(null);
        System.currentTimeMillis();
        this.savedPosition = this.bounds.y;
        // The label comes from the shared string table; the "[5]" key hint is shown only outside
        // debug mode and matches the KEY_NUM5 handling in onCustomKey.
        this.refreshCommand = new IndiCommand(AppCanvas.strings[47], !AppCanvas.debugMode ? "[5]" : null, null, 4, 1);
        this.lineHeight = LayoutConstants.bannerStyle.lineHeight;
        this.loader = new PageCache(this);
        // Makes this page receive item activations, which arrive in itemActivated.
        listener = this;
        arrowImage = (Image)MainCanvas.images.get("arrow");
        if (arrowImage != null) {
            this.arrowWidth = arrowImage.getWidth();
        }
        // The counter slot is sized from the sample "88/88", the widest two-digit counter, using
        // the custom text renderer for banner kind 1 or a system font for kind 0; any other kind
        // leaves counterWidth at 0.
        if (LayoutConstants.bannerStyle.kind == 1) {
            CommandScreen.textRenderer.setStyle(LayoutConstants.bannerStyle.size, LayoutConstants.bannerStyle.fontStyle, LayoutConstants.bannerStyle.color);
            this.counterWidth = CommandScreen.textRenderer.measure("88/88".toCharArray(), 0, 5);
        } else if (LayoutConstants.bannerStyle.kind == 0) {
            Font font = Font.getFont(Font.FACE_SYSTEM, LayoutConstants.bannerStyle.fontStyle, LayoutConstants.bannerStyle.size);
            this.counterWidth = font.stringWidth("88/88");
        }
        // Touch buttons exist only on pointer devices that have the arrow image; otherwise the
        // header is driven by keys alone.
        if (MainCanvas.hasPointer && arrowImage != null) {
            // Placed at the far right edge; onPointerReleased maps a tap here to keyLeft.
            this.prevButton = new Bounds(CommandScreen.screenWidth - this.arrowWidth, 0, this.arrowWidth, this.lineHeight, 0, 0, 0, 0, 0, false);
            // Placed to the left of the counter slot, two arrow widths plus the counter width in
            // from the right edge; onPointerReleased maps a tap here to keyRight.
            this.nextButton = new Bounds(CommandScreen.screenWidth - this.counterWidth - this.arrowWidth * 2, 0, this.arrowWidth, this.lineHeight, 0, 0, 0, 0, 0, false);
        }
        // Title gets what is left after two arrows, the counter and 4 pixels of padding: for a 240
        // pixel screen with a 16 pixel arrow and a 40 pixel counter, 240 - (32 + 40 + 4) = 164.
        this.titleWidth = CommandScreen.screenWidth - (this.arrowWidth * 2 + this.counterWidth + 4);
    }

    /**
     * Shows item in the given mode: resets per-article state, loads the page through the cache,
     * rebuilds the list and, on the first load, puts the page on screen and starts listening for
     * ads.
     */
    public final void showPage(HttpRequest2 item, boolean firstLoad, int mode, CommandScreen parentScreen) {
        System.currentTimeMillis();
        this.firstLoad = firstLoad;
        this.newsItem = item;
        // The running ad animation is stopped here because paintAd restarts it from the ad's own
        // animation on the next paint.
        if (this.animation != null) {
            this.animation.stop();
        }
        this.loadImageIndex = -1;
        this.displayMode = mode;
        this.articleUid = item.uid;
        this.setBounds(LayoutConstants.fullContentBox);
        this.animation = null;
        this.followingLink = false;
        this.parentScreen = parentScreen;
        // Only modes other than 0 and 2 prepare the hint overlay; its text is the article title,
        // or an empty string when the title is null.
        if (this.displayMode == 0 || this.displayMode == 2) {
            this.placeholderHeight = 0;
        } else {
            // Hint lines are measured for a width of the content area less 12 pixels and the
            // scrollbar thumb, matching the bounds paintContent uses when it draws them.
            textPager.setBounds(10, 0, this.bounds.width - 12 - LayoutConstants.mainScrollbar.thumbWidth, LayoutConstants.footerPanel.y - 2);
            this.hintText = item.title != null ? item.title : "";
            char[] chars = this.hintText.toCharArray();
            textPager.setFont(LayoutConstants.bannerStyle.size, LayoutConstants.bannerStyle.fontStyle, -1);
            this.hintLines = textPager.setTextReturnLines(chars, chars.length);
            this.showHint = true;
        }
        this.progressWasShown = false;
        this.restoringScroll = false;
        this.setTitleFocusable(false);
        this.removeAllItems();
        this.pendingScroll = 0;
        this.setTitleFocusable(false);
        // Mode 2 shows the active paper's title and decoded logo; the other modes show a single
        // space and no image.
        this.setTitleAndImage(mode == 2 ? AppCanvas.activePaper.title : " ", mode == 2 ? NewspaperListScreen.decodeImage(AppCanvas.activePaper.logo) : null);
        this.addCommand(AppCanvas.backCommand);
        // Refresh is offered only for articles with parts, since scheduleRefresh schedules nothing
        // for an article without them.
        if (this.newsItem.parts.size() > 0) {
            this.addCommand(this.refreshCommand);
        }
        this.addCommand(AppCanvas.headlinesCommand);
        this.addCommand(AppCanvas.exitPromptCommand);
        commandListener = this;
        // A response of kind -1 is treated as a load failure: an alert is shown and the method
        // returns without rendering, showing the screen or starting the hint timer.
        PageResponse response = this.loader.openPage(item);
        if (response != null && response.kind == -1) {
            AppCanvas.showAlert(null, AppCanvas.strings[81], 2, null, null, null, null, false, false);
            return;
        }
        // On the first load any old ad is dropped and the content box is sized to the space
        // between the header line and the footer, before ads are attached again.
        if (firstLoad) {
            this.ad = null;
            LayoutConstants.fullContentBox.height = CommandScreen.screenHeight - (this.lineHeight + LayoutConstants.footerPanel.height);
            this.setBounds(LayoutConstants.fullContentBox);
            if (!AppCanvas.hideAds) {
                AppCanvas.adFetcher.setListener(this, enabledAdTypes);
            }
            // Ads that were ready before the listener was set are handled at once rather than
            // waiting for the next fetch.
            this.handle(AppCanvas.adFetcher.takeReadyItems());
        }
        this.renderContent(response, null);
        // The screen is shown only after renderContent, so its first frame already has the new
        // items.
        if (firstLoad) {
            AppCanvas.showScreen(this);
        }
        // Only mode 1 uses the hint, and the FlushTask is scheduled 2000 ms later on a fresh
        // Timer.
        if (mode != 1) return;
        this.hintTimer.cancel();
        this.hintTimer = new Timer();
        this.hintTimer.schedule(new FlushTask(this), 2000L);
    }

    /**
     * Rebuilds the item list from response and restores scroll, selection and focus. request is
     * null for local re-renders and non-null for network results, which are then checked for
     * progress-bar state and failure.
     */
    public final void renderContent(PageResponse response, HttpRequest request) {
        Image image = null;
        // Locks on a string literal, one shared object because Java interns literals; handle and
        // the ad banner task lock on the same literal, so a rebuild and the banner drawing never
        // interleave.
        synchronized ("Infotech") {
            this.removeCommand(this.saveImageCommand);
            // While the progress bar is visible, results of requests of types 0, 4 and 5 are
            // dropped and the current items stay in place; the save command has already been
            // removed by then.
            if (AppCanvas.progressBar.visible && request != null && (request.requestType == 0 || request.requestType == 5 || request.requestType == 4)) {
                return;
            }
            this.content = response;
            // Scroll, selection and focus are read before removeAllItems resets them, so the
            // finally block can put them back.
            int scrollOffset = this.contentY;
            int selectedIndex = this.selectedItemIndex;
            int previousFocus = this.focusIndex;
            if (this.focusIndex > 0) {
                this.pendingScroll = this.focusIndex;
            }
            this.removeAllItems();
            try {
                if (response != null) {
                    String text = null;
                    image = null;
                    // Only HttpRequest2 elements become list items; the other elements stay in
                    // content, where itemActivated looks them up.
                    for (int i = 0; i < response.items.size(); ++i) {
                        Object element = response.items.elementAt(i);
                        if (!(element instanceof HttpRequest2)) continue;
                        this.imageUrl = null;
                        HttpRequest2 article = (HttpRequest2)element;
                        // Cache slot 0 holds images keyed by URL; with the last argument true the
                        // same entry is read back as raw bytes, as the save command does.
                        image = (Image)this.loader.getCached(0, article.imageUrl, false);
                        // An image that is not cached but has a URL gets the placeholder when
                        // images are enabled or in mode 1; selection is reset to 0 so the old
                        // selection is not restored onto a changed layout.
                        if (image == null && article.imageUrl != null && AppCanvas.showImages || image == null && article.imageUrl != null && this.displayMode == 1) {
                            // not cached yet: show the placeholder until the image arrives
                            image = (Image)MainCanvas.images.get("loadimg");
                            selectedIndex = 0;
                            this.imageLoaded = false;
                            this.placeholderHeight = image.getHeight();
                        } else if (image != null) {
                            this.imageUrl = article.imageUrl;
                            this.imageLoaded = true;
                            // When a real image replaces a placeholder on a scrolled page, the
                            // offset moves by the height difference: a 20 pixel placeholder
                            // replaced by a 120 pixel image turns an offset of 50 into -50.
                            if (this.placeholderHeight > 0 && scrollOffset != this.bounds.y) {
                                scrollOffset -= image.getHeight() - this.placeholderHeight;
                                this.placeholderHeight = 0;
                            }
                            // The cache itself can hold the placeholder, because itemActivated
                            // stores it there while a download is pending; such an entry is still
                            // treated as loading.
                            Image placeholder = (Image)MainCanvas.images.get("loadimg");
                            if (image.equals(placeholder)) {
                                selectedIndex = 0;
                                this.placeholderHeight = placeholder.getHeight();
                            }
                        }
                        // Mode 1 layout, in order: image, title, body, and the raw more-link when
                        // its content has not been fetched yet.
                        if (this.displayMode == 1) {
                            if (image != null) {
                                this.addItem(new ResultItem(image, false, null, ResultItem.IMAGE, true, null));
                            }
                            // Cache slot 2 holds fetched "more" content keyed by moreLink; when
                            // present, its body is appended to the article body so both read as
                            // one text.
                            HttpRequest2 related = null;
                            if (null != article.moreLink && !article.moreLink.equals("")) {
                                related = (HttpRequest2)this.loader.getCached(2, article.moreLink, false);
                            }
                            Vector vector = new Vector();
                            // Bodies are decoded as UTF-8; an article with no body gets a fixed
                            // "not available" message instead.
                            text = article.body != null ? new StringBuffer().append(new String(article.body, 0, article.body.length, "UTF-8")).append(related != null ? new String(related.body, 0, related.body.length, "UTF-8") : "").toString() : "Page currently not available.";
                            TextItem bodyItem = new TextItem(text, LayoutConstants.bodyStyle, false);
                            bodyItem.attachments = vector.size() > 0 && article.showAttachments ? vector : null;
                            this.addItem(new TextItem(article.title, LayoutConstants.listTextStyle, false));
                            this.addItem(bodyItem);
                            // The raw link is listed only when it is non-empty, not marked as a
                            // dummy and its content is not cached yet.
                            if (null != article.moreLink && !article.moreIsDummy && !article.moreLink.equals("") && related == null) {
                                this.addItem(new TextItem(article.moreLink, TextItem.defaultColor, true));
                            }
                        } else {
                            // Detailed layout: title, image or a load button, body, more-link
                            // controls, parts, contacts, with ScrollControl items between them.
                            this.addItem(new ScrollControl(10));
                            this.addItem(new TextItem(article.title, LayoutConstants.listTextStyle, false));
                            this.addItem(new ScrollControl(5));
                            if (image != null) {
                                this.addItem(new ResultItem(image, false, null, ResultItem.IMAGE, false, null));
                                this.addItem(new ScrollControl(5));
                            } else if (article.imageUrl != null) {
                                // The load button's label is the same strings[100] text that
                                // itemActivated compares against to start the image download; its
                                // index is kept in loadImageIndex.
                                this.addItem(new EditableTextItem(AppCanvas.strings[100], "", 3, 10, 1, 0));
                                this.loadImageIndex = this.items.size() - 1;
                                this.addItem(new ScrollControl(5));
                            }
                            HttpRequest2 related = null;
                            if (null != article.moreLink && !article.moreLink.equals("")) {
                                related = (HttpRequest2)this.loader.getCached(2, article.moreLink, false);
                            }
                            Vector vector = new Vector();
                            // When there is no body but there are parts, text stays as it was and
                            // the parts below supply the content.
                            if (article.body != null) {
                                text = new StringBuffer().append(new String(article.body, 0, article.body.length, "UTF-8")).append(related != null ? new String(related.body, 0, related.body.length, "UTF-8") : "").toString();
                            } else if (article.parts.size() <= 0) {
                                text = "Page currently not available.";
                            }
                            TextItem bodyItem = new TextItem(text, LayoutConstants.bodyStyle, false);
                            bodyItem.attachments = vector.size() > 0 && article.showAttachments ? vector : null;
                            this.addItem(bodyItem);
                            // While a link is being followed, a wait message framed by
                            // ScrollControl items takes the place of the button; otherwise a
                            // button labelled moreText is added, which itemActivated matches to
                            // start the request.
                            if (article.moreLink != null && !article.moreIsDummy && this.loader.getCached(2, article.moreLink, false) == null) {
                                if (this.followingLink) {
                                    // The ScrollControl value is 2% of the screen height in
                                    // integer arithmetic, so a 320 pixel screen gives 6.
                                    this.addItem(new ScrollControl(CommandScreen.screenHeight * 2 / 100));
                                    this.addItem(new TextItem(article.moreWaitText, -11184811, false));
                                    this.addItem(new ScrollControl(CommandScreen.screenHeight * 2 / 100));
                                } else if (null != article.moreText && !article.moreText.equals("")) {
                                    this.addItem(new EditableTextItem(article.moreText, "", 3, 15, 1, 0));
                                }
                            }
                            if (article.parts.size() > 0) {
                                this.addItem(new ScrollControl(2));
                                int size = article.parts.size();
                                for (int j = 0; j < size; ++j) {
                                    byte[] bytes;
                                    String part;
                                    // Parts may be raw UTF-8 bytes or any other object, which is
                                    // shown through toString.
                                    if (article.parts.elementAt(j) instanceof byte[]) {
                                        bytes = (byte[])article.parts.elementAt(j);
                                        part = new String(bytes, 0, bytes.length, "UTF-8");
                                    } else {
                                        part = article.parts.elementAt(j).toString();
                                    }
                                    String line = part;
                                    // A part starting with "<table>" becomes a TableItem laid out
                                    // at its preferred width and followed by a ScrollControl; the
                                    // text branch below is skipped for it.
                                    if (part.startsWith("<table>")) {
                                        TableItem table = new TableItem(part, this);
                                        table.layout(table.preferredWidth, -1, 0, -1);
                                        this.addItem(table);
                                        this.addItem(new ScrollControl(3));
                                        continue;
                                    }
                                    this.addItem(new ScrollControl(2));
                                    // A line that starts with "<b>" after trimming is shown in the
                                    // bold style with only the text between the first "<b>" and
                                    // "</b>", so "<b>Score</b> 2-1" shows as "Score".
                                    if (line.trim().startsWith("<b>")) {
                                        String bold = line.substring(line.indexOf("<b>") + 3, line.indexOf("</b>"));
                                        this.addItem(new TextItem(bold, LayoutConstants.checkStyle, false));
                                    } else {
                                        this.addItem(new TextItem(line, LayoutConstants.bodyStyle, false));
                                    }
                                    this.addItem(new ScrollControl(2));
                                }
                            }
                            // Each contact becomes a button carrying its label; itemActivated
                            // opens that contact's form when the label matches.
                            for (int j = 0; j < article.contacts.size(); ++j) {
                                this.addItem(new EditableTextItem(new StringBuffer().append("").append(((LabelEntry)article.contacts.elementAt(j)).label).toString(), "", 3, 10, 1, 0));
                            }
                        }
                        this.addSharePopupLink(article);
                    }
                }
                // After a failed link request, an alert is shown and the method returns; the
                // finally block still restores the saved scroll, but the focus fixes, the save
                // command and the repaint below are skipped.
                if (this.restoringScroll && request != null && !request.succeeded) {
                    AppCanvas.showAlert(null, AppCanvas.strings[71], 2, null, null, null, this, false, false);
                    return;
                }
                // When ads are enabled an empty item closes the list; onCustomKey treats focus on
                // this last item as the point where the ad banner takes the highlight.
                if (!AppCanvas.hideAds) {
                    this.addItem(new TextItem("", 16777215, false));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                this.progressWasShown = false;
                AppCanvas.progressBar.hide();
                // A followed link restores the scroll saved in itemActivated; any other render
                // keeps the offset read before the rebuild and brings back a positive selection.
                if (this.restoringScroll) {
                    this.contentY = this.savedScroll;
                    this.restoringScroll = false;
                } else {
                    this.contentY = scrollOffset;
                    if (selectedIndex > 0) {
                        this.selectedItemIndex = selectedIndex;
                        this.focusIndex = selectedIndex;
                    }
                }
            }
            // A focus index remembered before the rebuild moves the selection to the last visible
            // item, so focus is not left on an item that no longer exists.
            if (this.pendingScroll > 0) {
                this.selectLastVisible();
            }
            // Keeps focus on the load-image button when it was focused and still sits at the same
            // index.
            if (previousFocus == this.loadImageIndex) {
                this.focusIndex = previousFocus;
            }
            // Only the image of the last article rendered is checked, and it must be a real image,
            // not the placeholder.
            if (AppCanvas.hasFileConnection && null != image && !image.equals(MainCanvas.images.get("loadimg")) && !PhotoGalleryScreen.ioFailed) {
                this.addCommand(this.saveImageCommand);
            }
            // After an auto-refresh the item at the saved scroll position is focused again and the
            // view scrolls back to it; a saved position of 0 is skipped.
            if (AppCanvas.listScreen.refreshingArticle && this.savedPosition != 0) {
                this.focusIndex = this.itemAt(this.savedPosition);
                this.contentY = this.savedPosition;
            }
            this.repaint();
        }
    }

    /**
     * Adds a share button when the article allows sharing and a share text is set; itemActivated
     * opens the share popup when that same text is activated.
     */
    private void addSharePopupLink(HttpRequest2 article) {
        if (article.shareable && StringUtils.isNotBlank(AppCanvas.sharePopupText)) {
            this.addItem(new ScrollControl(3));
            this.addItem(new EditableTextItem(AppCanvas.sharePopupText, "", 3, 10, 1, 0));
        }
    }

    /**
     * Back and headlines both leave the page: the cache timer is cancelled and the items and ad
     * are cleared, then mode 2 returns to its parent screen and the other modes reselect the
     * current article in the list screen.
     */
    public final void commandAction(IndiCommand command) {
        if (command == AppCanvas.backCommand || command == AppCanvas.headlinesCommand) {
            this.loader.timer.cancel();
            this.removeAllItems();
            this.setTitleFocusable(false);
            this.ad = null;
            if (this.displayMode == 2) {
                AppCanvas.collectionScreen.restorePosition(AppCanvas.collectionScreen.articles.position);
                AppCanvas.navigator.setScreen(this.parentScreen);
            } else {
                ((ItemList)AppCanvas.listScreen.getSelectedItem()).selectIndex(AppCanvas.listScreen.articles.position);
                AppCanvas.runStep(4);
            }
        } else if (command == this.refreshCommand) {
            if (this.refreshTimer != null) {
                this.refreshTimer.cancel();
            }
            this.scheduleRefresh(1);
        } else if (command == AppCanvas.exitPromptCommand) {
            AppCanvas.runStep(-1);
        } else if (command == this.saveImageCommand) {
            byte[] bytes = (byte[])this.loader.getCached(0, this.imageUrl, true);
            if (bytes != null) {
                String prefix = "image=";
                // The file name is the URL text between "image=" and "&npKey=", so
                // "...?image=photo.jpg&npKey=7" saves as "photo.jpg".
                String fileName = this.imageUrl.substring(this.imageUrl.indexOf(prefix) + prefix.length(), this.imageUrl.indexOf("&npKey="));
                AppCanvas.photoGallery.saveImage(bytes, fileName);
            }
        }
    }

    /**
     * Key handling order: a refresh held back while the user was idle is scheduled first, since a
     * key press shows the user is back; 0 exits, 5 refreshes, left and right change article, and
     * other keys may open the ad or go to the base list.
     */
    public final synchronized void onCustomKey(int keyCode) {
        this.content.items.size();
        if (ArticlePage.refreshRequested) {
            this.scheduleRefresh(this.newsItem.refreshInterval);
            ArticlePage.refreshRequested = false;
        }
        if (keyCode == Canvas.KEY_NUM0) {
            AppCanvas.runStep(-1);
        }
        if (keyCode == Canvas.KEY_NUM5) {
            if (this.refreshTimer != null) {
                this.refreshTimer.cancel();
            }
            this.scheduleRefresh(1);
        } else if (keyCode == PlatformKeys.keyRight) {
            // Idle queued requests are removed before another article is loaded, so they do not
            // run for the article being left.
            RequestQueue.getInstance();
            RequestQueue.removeIdle();
            if (this.displayMode == 2) {
                // Mode 2 always moves through the collection screen's list; getItem(1) is used for
                // the next article and getItem(0) for the previous one.
                this.showPage(AppCanvas.collectionScreen.articles.getItem(1), false, this.displayMode, this.parentScreen);
            } else {
                HttpRequest2 next = AppCanvas.listScreen.articles.getItem(1);
                // The list screen moves only when it holds more than one article, but the refresh
                // is scheduled again with the other article's interval either way.
                if (AppCanvas.listScreen.articles.count > 1) {
                    this.showPage(next, false, this.displayMode, this.parentScreen);
                }
                this.scheduleRefresh(next.refreshInterval);
            }
        } else if (keyCode == PlatformKeys.keyLeft) {
            RequestQueue.getInstance();
            RequestQueue.removeIdle();
            if (this.displayMode == 2) {
                this.showPage(AppCanvas.collectionScreen.articles.getItem(0), false, this.displayMode, this.parentScreen);
            } else {
                HttpRequest2 previous = AppCanvas.listScreen.articles.getItem(0);
                if (AppCanvas.listScreen.articles.count > 1) {
                    this.showPage(previous, false, this.displayMode, this.parentScreen);
                }
                this.scheduleRefresh(previous.refreshInterval);
            }
        } else if (this.focusIndex >= 0 && this.focusIndex < this.items.size() && !((BaseScreen)this.items.elementAt(this.focusIndex)).canFocus && null != this.ad && (this.ad.labels[0] != null || this.ad.formPopup != null) && (keyCode == PlatformKeys.keyFire || keyCode == PlatformKeys.keyCancel || keyCode == PlatformKeys.keyMenu)) {
            AppCanvas.handleEvent(this.ad);
        } else {
            // In mode 1 the first down key hides the hint overlay and stops its timer.
            if (this.displayMode == 1 && keyCode == PlatformKeys.keyDown) {
                this.hintTimer.cancel();
                this.showHint = false;
            }
            super.onCustomKey(keyCode);
            // Reaching the empty last item with an actionable ad clears the selection, which the
            // ad banner drawing treats as the ad holding the highlight.
            if (!AppCanvas.hideAds && this.focusIndex == this.items.size() - 1 && null != this.ad && (this.ad.labels[0] != null || this.ad.formPopup != null)) {
                this.selectedItemIndex = -1;
                this.repaint();
            }
        }
    }

    /**
     * Always replaces refreshTimer; nothing is scheduled for an interval of 0 or an article
     * without parts. Intervals are in milliseconds, measured from the current article's loadedAt
     * time.
     */
    private void scheduleRefresh(int interval) {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
        this.refreshTimer = new Timer();
        if (interval == 0 || this.newsItem.parts.size() <= 0) {
            return;
        }
        // An overdue refresh runs at once; otherwise it waits out the rest of the interval, so
        // with 60000 ms and the article loaded 45000 ms ago the delay is 15000 ms.
        if (System.currentTimeMillis() - this.newsItem.loadedAt > interval) {
            this.refreshTimer.schedule(new TimerTask() {

                public final void run() {
                    // skip the refresh when the user has been idle for two minutes
                    if (System.currentTimeMillis() - MainCanvas.lastInputTime > 120000L) {
                        ArticlePage.refreshRequested = true;
                        return;
                    }
                    // The scroll offset is saved before the list is rebuilt so renderContent can
                    // bring the reader back to the same place once the refreshed article arrives.
                    AppCanvas.listScreen.refreshingArticle = true;
                    ArticlePage.this.savedPosition = AppCanvas.articlePage.contentY;
                    AppCanvas.listScreen.rebuildList(true, true);
                    AppCanvas.showAlert(null, "Refreshing, \nPlease wait...", 1, null, null, null, null, false, false);
                }
            }, 0L);
        } else {
            // Elapsed time is narrowed to int; the delay is whatever remains of the interval.
            int elapsed = (int)(System.currentTimeMillis() - this.newsItem.loadedAt);
            this.refreshTimer.schedule(new TimerTask() {

                public final void run() {
                    if (System.currentTimeMillis() - MainCanvas.lastInputTime > 120000L) {
                        ArticlePage.refreshRequested = true;
                        return;
                    }
                    AppCanvas.listScreen.refreshingArticle = true;
                    ArticlePage.this.savedPosition = AppCanvas.articlePage.contentY;
                    AppCanvas.listScreen.rebuildList(true, true);
                    AppCanvas.showAlert(null, "Refreshing, \nPlease wait...", 1, null, null, null, null, false, false);
                }
            }, interval - elapsed);
        }
    }

    /**
     * Runs on every focus change, whatever the flag: it remembers and hides the progress bar,
     * stops the ad animation, detaches the ad listener and cancels the ad and refresh timers.
     */
    public final void onFocusChanged(boolean focused) {
        this.progressWasShown = AppCanvas.progressBar.visible;
        AppCanvas.progressBar.hide();
        if (this.animation != null) {
            this.animation.stop();
            this.animation = null;
        }
        AppCanvas.adFetcher.setListener(null, enabledAdTypes);
        if (this.adTimer != null) {
            this.adTimer.cancel();
        }
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
        // Nulling the field makes the later cancel checks skip this timer until scheduleRefresh
        // creates a new one.
        this.refreshTimer = null;
    }

    /**
     * Undoes onFocusChanged: re-shows the article when a notification load is running outside the
     * notification view, restores the progress bar and ad listener, and restarts the refresh
     * schedule.
     */
    public final void onShowingChanged(boolean shown) {
        if (NotificationHandler.isLoading && !Main.isNotificationView) {
            this.showPage(this.newsItem, this.firstLoad, this.displayMode, this.parentScreen);
        }
        if (this.progressWasShown) {
            AppCanvas.progressBar.show(LayoutConstants.fullContentBox.fillColor);
        }
        if (!AppCanvas.hideAds) {
            AppCanvas.adFetcher.setListener(this, enabledAdTypes);
            this.handle(AppCanvas.adFetcher.takeReadyItems());
        }
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
        this.scheduleRefresh(this.newsItem.refreshInterval);
    }

    /**
     * Draws the header bar (counter, title, arrows), then the list through the base class, then
     * the mode 1 hint overlay and finally the ad, so each layer is drawn over the one before.
     */
    public final synchronized void paintContent() {
        String counter = "0";
        String title = "";
        try {
            // The counter reads "selected/count", for example "3/12"; any failure while reading
            // the list state sends the page back as if the back command had been chosen.
            if (this.displayMode == 2) {
                counter = new StringBuffer().append(AppCanvas.collectionScreen.articles.getSelectedIndex()).append("/").append(AppCanvas.collectionScreen.articles.count).toString();
                title = AppCanvas.collectionScreen.articles.getCurrentText();
            } else {
                counter = new StringBuffer().append(AppCanvas.listScreen.articles.getSelectedIndex()).append("/").append(AppCanvas.listScreen.articles.count).toString();
                title = AppCanvas.listScreen.articles.getCurrentText();
            }
        }
        catch (Exception e) {
            this.commandAction(CommandScreen.backCommand);
        }
        CommandScreen.graphics.setClip(this.bounds.x, 0, this.bounds.width, this.lineHeight);
        CommandScreen.graphics.setColor(-2216663);
        CommandScreen.graphics.fillRect(this.bounds.x, 0, this.bounds.width, this.lineHeight);
        CommandScreen.graphics.setColor(13421772);
        // A one pixel line at the bottom edge of the header separates it from the content.
        CommandScreen.graphics.fillRect(LayoutConstants.headerBox.x, LayoutConstants.headerBox.y + this.lineHeight + 0 - 1, LayoutConstants.headerBox.width, 1);
        if (arrowImage != null) {
            // On platform 1 the header runs left to right as mirrored arrow, counter, arrow,
            // title; on others the title is on the left and the counter between the two arrows is
            // on the right.
            if (PlatformKeys.platform == 1) {
                CommandScreen.graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_MIRROR, 0, 0 + this.lineHeight / 2, Graphics.LEFT | Graphics.VCENTER);
                CommandScreen.graphics.drawImage(arrowImage, this.arrowWidth + this.counterWidth, 0 + this.lineHeight / 2, Graphics.LEFT | Graphics.VCENTER);
            } else {
                CommandScreen.graphics.drawImage(arrowImage, CommandScreen.screenWidth, 0 + this.lineHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
                CommandScreen.graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_MIRROR, CommandScreen.screenWidth - this.arrowWidth - this.counterWidth, 0 + this.lineHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
            }
        }
        if (PlatformKeys.platform == 1) {
            // Text is centred on the middle of its slot, so the counter's x is the arrow width
            // plus half the counter width.
            CommandScreen.drawTextOnScreen(counter, 0, counter.length(), this.arrowWidth + this.counterWidth / 2, 0 + this.lineHeight / 2, LayoutConstants.bannerStyle.kind, LayoutConstants.bannerStyle.size, LayoutConstants.bannerStyle.fontStyle, -1, LayoutConstants.bodyStyle.selectedColor, this.counterWidth, LayoutConstants.bodyStyle.truncation, 3);
            CommandScreen.drawTextOnScreen(title, 0, title.length(), 2 * this.arrowWidth + this.counterWidth + this.titleWidth / 2, 0 + this.lineHeight / 2, LayoutConstants.bannerStyle.kind, LayoutConstants.bannerStyle.size, LayoutConstants.bannerStyle.fontStyle, -1, LayoutConstants.bodyStyle.selectedColor, this.titleWidth, 4, 3);
        } else {
            CommandScreen.drawTextOnScreen(counter, 0, counter.length(), CommandScreen.screenWidth - this.counterWidth / 2 - this.arrowWidth, 0 + this.lineHeight / 2, LayoutConstants.bannerStyle.kind, LayoutConstants.bannerStyle.size, LayoutConstants.bannerStyle.fontStyle, -1, LayoutConstants.bodyStyle.selectedColor, this.counterWidth, LayoutConstants.bodyStyle.truncation, 3);
            CommandScreen.drawTextOnScreen(title, 0, title.length(), this.titleWidth / 2, 0 + this.lineHeight / 2, LayoutConstants.bannerStyle.kind, LayoutConstants.bannerStyle.size, LayoutConstants.bannerStyle.fontStyle, -1, LayoutConstants.bodyStyle.selectedColor, this.titleWidth, 4, 3);
        }
        super.paintContent();
        // The hint box is shown in mode 1 while the hint is active or the image is still loading;
        // it is two lines high when hintLines has at least three entries, else one.
        if ((this.showHint || !this.imageLoaded) && this.displayMode == 1) {
            int rows = this.hintLines.size() - 1 >= 2 ? 2 : 1;
            CommandScreen.graphics.drawRect(5, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height - LayoutConstants.bannerStyle.lineHeight * rows - 8, this.bounds.width - 10 - LayoutConstants.mainScrollbar.thumbWidth - 1, LayoutConstants.bannerStyle.lineHeight * rows + 2);
            MainCanvas.getInstance();
            // A different fill colour is chosen when the display supports no more than two alpha
            // levels.
            int color = MainCanvas.display.numAlphaLevels() <= 2 ? -13816290 : -1070780898;
            CommandScreen.fillStripedRect(color, 5, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height - LayoutConstants.bannerStyle.lineHeight * rows - 8, this.bounds.width - 10 - LayoutConstants.mainScrollbar.thumbWidth, LayoutConstants.bannerStyle.lineHeight * rows + 3);
            textPager.setFont(LayoutConstants.bannerStyle.size, LayoutConstants.bannerStyle.fontStyle, -1);
            textPager.setLines(this.hintText.toCharArray(), this.hintLines, this.hintLines.size() - 1);
            textPager.setBounds(10, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height - LayoutConstants.bannerStyle.lineHeight * rows - 5, this.bounds.width - 12 - LayoutConstants.mainScrollbar.thumbWidth, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height - 2);
            textPager.paint(CommandScreen.graphics);
        }
        // The ad is painted last so it sits over the bottom edge of the content.
        if (this.ad != null && !AppCanvas.hideAds) {
            this.paintAd();
        }
    }

    public final void onContentLoaded(PageResponse response, int status) {
    }

    /**
     * Maps an activated list item back to the response element it was built from and acts on it;
     * each branch matches by displayed text, so labels must stay the same between renderContent
     * and here.
     */
    public final void itemActivated(BaseScreen selected) {
        if (selected instanceof ResultItem) {
            ResultItem imageItem = (ResultItem)selected;
            for (int i = 0; i < this.content.items.size(); ++i) {
                if (!(this.content.items.elementAt(i) instanceof ScreenElement) || !((ScreenElement)this.content.items.elementAt(i)).text.equals(imageItem.value)) continue;
                AppCanvas.handleEvent(this.content.items.elementAt(i));
                break;
            }
        } else if (selected instanceof EditableTextItem) {
            EditableTextItem linkItem = (EditableTextItem)selected;
            String label = linkItem.getText();
            // The share button is recognised by its label alone, so a matching button in any
            // position opens the share popup.
            if (StringUtils.isNotBlank(AppCanvas.sharePopupText) && label.equals(AppCanvas.sharePopupText)) {
                if (AppCanvas.sharePopup != null) {
                    new ElementScreen(AppCanvas.sharePopup, AppCanvas.sharePopupParent);
                }
                return;
            }
            if (this.content != null && this.content.items.size() > 0) {
                for (int i = 0; i < this.content.items.size(); ++i) {
                    Object element = this.content.items.elementAt(i);
                    if (!(element instanceof HttpRequest2)) continue;
                    HttpRequest2 article = (HttpRequest2)element;
                    // Following a "more" link saves the scroll, marks the link as followed and
                    // renders again first, so the wait message shows before the request for cache
                    // slot 2 starts.
                    if (null != article.moreLink && !article.moreLink.equals("") && label.equals(article.moreText)) {
                        this.savedScroll = this.contentY;
                        this.restoringScroll = true;
                        if (this.focusIndex > 0) {
                            this.pendingScroll = this.focusIndex;
                        }
                        this.followingLink = true;
                        this.renderContent(this.content, null);
                        this.loader.requestResource(article.moreLink, 2, PageCache.currentUid, true, true);
                        break;
                    }
                    // The placeholder is stored in the image cache before rendering, so
                    // renderContent finds it and treats the image as loading until the download
                    // replaces it.
                    if (label.equals(AppCanvas.strings[100]) && article.imageUrl != null) {
                        this.loader.putCached(0, new KeyValueEntry(article.imageUrl, (Image)MainCanvas.images.get("loadimg"), null));
                        this.loader.requestResource(article.imageUrl, 0, new StringBuffer().append("").append(article.uid).toString(), false, true);
                        this.renderContent(this.content, null);
                        break;
                    }
                    // Contact labels are checked for every article that reached this point; each
                    // match that has a form opens it.
                    for (int j = 0; j < article.contacts.size(); ++j) {
                        LabelEntry entry = (LabelEntry)article.contacts.elementAt(j);
                        if (!label.equals(entry.label) || entry.form == null) continue;
                        new ElementScreen(entry.form, null);
                    }
                }
            }
        }
        // Plain text items are matched against response elements by their text; the first match is
        // handled and the method returns.
        if (selected instanceof TextItem) {
            TextItem textItem = (TextItem)selected;
            if (this.content != null && this.content.items.size() > 0) {
                for (int i = 0; i < this.content.items.size(); ++i) {
                    Object element = this.content.items.elementAt(i);
                    if (element instanceof ScreenElement && ((ScreenElement)element).text.equals(textItem.getText())) {
                        AppCanvas.handleEvent((ScreenElement)element);
                        return;
                    }
                }
            }
        }
    }

    public final void relayout(int index) {
        this.removeAllItems();
    }

    public final Image loadImage(String url) {
        return null;
    }

    /**
     * Draws the ad banner in the band under the content box; when there is no ad or the menu is
     * open, nothing is drawn and the touch area is cleared.
     */
    private void paintAd() {
        if (this.ad == null || this.menuOpen) {
            if (MainCanvas.hasPointer) {
                this.adArea = null;
            }
            return;
        }
        if (MainCanvas.hasPointer) {
            this.adArea = new Bounds(this.bounds.x, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height, this.bounds.width, this.ad.boxHeight, 1, 1, 0, 0, 0, false);
        }
        CommandScreen.graphics.setColor(-1);
        CommandScreen.graphics.fillRect(0, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height, CommandScreen.screenWidth, this.ad.boxHeight);
        // On touch devices the border is highlighted whenever the ad has a label or a popup form;
        // on key devices only while the focused item cannot take focus.
        if (MainCanvas.hasPointer ? this.ad.labels[0] != null || this.ad.formPopup != null : !((BaseScreen)this.items.elementAt(this.focusIndex)).canFocus && (this.ad.labels[0] != null || this.ad.formPopup != null)) {
            CommandScreen.graphics.setColor(-16776961);
        } else {
            CommandScreen.graphics.setColor(-3355444);
        }
        CommandScreen.graphics.fillRoundRect(1, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height + 1, CommandScreen.screenWidth - 2, this.ad.boxHeight - 2, 7, 7);
        CommandScreen.graphics.setColor(-527369);
        CommandScreen.graphics.fillRoundRect(3, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height + 3, CommandScreen.screenWidth - 6, this.ad.boxHeight - 6, 5, 5);
        if (this.ad.elementType == 1) {
            TextPager pager = new TextPager(4, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height + 3, CommandScreen.screenWidth - 8 + 4, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height + this.ad.boxHeight, AppCanvas.activePaper.phoneFont ? 0 : 1);
            pager.setFont(AppCanvas.activePaper.phoneFont ? 8 : LayoutConstants.fontHeights[0], LayoutConstants.bodyStyle.fontStyle, -16776961);
            pager.setText(this.ad.text.toCharArray(), this.ad.text.length());
            pager.paint(CommandScreen.graphics);
        } else if (this.ad.elementType == 2) {
            Image image = null;
            // An animation takes precedence over a still image and is kept in this page's field,
            // so showPage and onFocusChanged can stop it.
            if (this.ad.animation != null) {
                this.animation = this.ad.animation;
            } else if (this.ad.image != null) {
                image = this.ad.image;
            }
            int centerX = this.bounds.x + this.bounds.width / 2;
            int centerY = LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height + this.ad.boxHeight / 2;
            if (this.animation != null) {
                this.animation.placeWithClip(centerX, centerY, Graphics.HCENTER | Graphics.VCENTER, false);
                this.animation.start();
                image = this.animation.frames.getFrame(this.animation.frameIndex);
            }
            if (image != null) {
                CommandScreen.graphics.drawImage(image, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    /**
     * Picks the first ScreenElement at position 0 that is not of type 4 as the banner; a type 4
     * element removes the current ad and gives its height back to the content box. The banner
     * slides in 1500 ms later through a timer task.
     */
    public final void handle(PageResponse response) {
        ScreenElement banner = null;
        for (int i = 0; i < response.items.size(); ++i) {
            if (!(response.items.elementAt(i) instanceof ScreenElement)) continue;
            banner = (ScreenElement)response.items.elementAt(i);
            if (banner.position == 0 && banner.elementType != 4) {
                break;
            }
            if (banner.elementType == 4) {
                this.ad = null;
                synchronized ("Infotech") {
                    LayoutConstants.fullContentBox.height = CommandScreen.screenHeight - (this.lineHeight + LayoutConstants.footerPanel.height);
                    this.setBounds(LayoutConstants.fullContentBox);
                    this.titleDirty = true;
                }
                this.repaint();
            }
            // Elements that are neither selected nor type 4 are skipped, so banner is non-null
            // after the loop only when the break was taken.
            banner = null;
        }
        if (banner == null) {
            if (this.animation != null) {
                this.animation.stop();
            }
            return;
        }
        if (this.adTimer != null) {
            this.adTimer.cancel();
        }
        // The pending timer is cancelled first, so an unchanged ad is neither scheduled nor
        // redrawn.
        if (this.ad == banner) {
            return;
        }
        this.adTimer = new Timer();
        final ScreenElement shownAd = banner;
        this.adTimer.schedule(new TimerTask() {
            public ScreenElement element = shownAd;

            public final void run() {
                // The task returns without effect if another screen is current or ads were turned
                // off during the delay.
                if (!(MainCanvas.current instanceof ArticlePage) || AppCanvas.hideAds) {
                    return;
                }
                ArticlePage screen = ArticlePage.this;
                if (screen.animation != null) {
                    screen.animation.stop();
                    screen.animation = null;
                }
                ScreenElement element = this.element;
                // Box height is the larger of two text lines and the element height, each plus 8:
                // with a 12 pixel font and a 40 pixel element, max(24 + 8, 40 + 8) = 48.
                int textHeight = (AppCanvas.activePaper.phoneFont ? Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() : LayoutConstants.fontHeights[0]) * 2;
                element.boxHeight = Math.max(textHeight + 8, this.element.height + 8);
                // On touch devices the footer is also kept clear, so the banner sits above it; on
                // other devices the banner takes that space.
                if (MainCanvas.hasPointer) {
                    LayoutConstants.fullContentBox.height = CommandScreen.screenHeight - (screen.lineHeight + element.boxHeight + LayoutConstants.footerPanel.height);
                } else {
                    LayoutConstants.fullContentBox.height = CommandScreen.screenHeight - (screen.lineHeight + element.boxHeight);
                }
                screen.setBounds(LayoutConstants.fullContentBox);
                screen.ad = element;
                // With the menu open the ad is stored but not animated; paintAd draws it once the
                // menu closes.
                if (screen.menuOpen) {
                    return;
                }
                synchronized ("Infotech") {
                    Image image = null;
                    if (screen.ad.elementType == 1) {
                        // A text ad is first drawn into an offscreen image so it can slide in like
                        // an image ad.
                        image = Image.createImage(CommandScreen.screenWidth - 8, textHeight);
                        Graphics graphics = image.getGraphics();
                        graphics.setColor(-527369);
                        graphics.fillRect(0, 0, CommandScreen.screenWidth - 8, textHeight);
                        TextPager pager = new TextPager(2, 2, CommandScreen.screenWidth - 8 + 2, screen.ad.boxHeight - 4, AppCanvas.activePaper.phoneFont ? 0 : 1);
                        pager.setFont(AppCanvas.activePaper.phoneFont ? 8 : LayoutConstants.fontHeights[0], LayoutConstants.bodyStyle.fontStyle, -16776961);
                        pager.setText(screen.ad.text.toCharArray(), screen.ad.text.length());
                        pager.paint(graphics);
                    } else if (screen.ad.elementType == 2 && !screen.menuOpen) {
                        image = screen.ad.animation != null ? screen.ad.animation.frames.getFrame(0) : screen.ad.image;
                    }
                    CommandScreen.graphics.setColor(-1);
                    CommandScreen.graphics.fillRect(0, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height, CommandScreen.screenWidth, screen.ad.boxHeight);
                    boolean actionable = screen.ad.labels[0] != null || screen.ad.formPopup != null;
                    if (MainCanvas.hasPointer) {
                        CommandScreen.graphics.setColor(actionable ? -16776961 : -3355444);
                    } else if ((screen.selectedItemIndex < 0 || screen.selectedItemIndex >= screen.items.size() || !((BaseScreen)screen.items.elementAt(screen.focusIndex)).canFocus) && actionable) {
                        CommandScreen.graphics.setColor(-16776961);
                    } else {
                        CommandScreen.graphics.setColor(-3355444);
                    }
                    CommandScreen.graphics.fillRoundRect(1, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height + 1, CommandScreen.screenWidth - 2, screen.ad.boxHeight - 2, 7, 7);
                    CommandScreen.graphics.setColor(-527369);
                    CommandScreen.graphics.fillRoundRect(3, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height + 3, CommandScreen.screenWidth - 6, screen.ad.boxHeight - 6, 5, 5);
                    CommandScreen.graphics.setClip(0, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height, CommandScreen.screenWidth, screen.ad.boxHeight);
                    int centerX = screen.bounds.x + screen.bounds.width / 2;
                    int top = LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height + 3;
                    // slide the banner up into place in 10 pixel steps
                    for (int step = screen.ad.boxHeight / 10; step > 0; --step) {
                        if (image != null) {
                            CommandScreen.graphics.drawImage(image, centerX, top + step * 10, Graphics.TOP | Graphics.HCENTER);
                        }
                        AppCanvas.navigator.repaint();
                        try {
                            Thread.sleep(100L);
                        }
                        catch (Exception e) {
                        }
                    }
                    // The full-screen clip is restored before the final repaint, which draws the
                    // ad at its resting place through paintAd.
                    CommandScreen.graphics.setClip(0, 0, CommandScreen.screenWidth, CommandScreen.screenHeight);
                    screen.repaint();
                }
            }
        }, 1500L);
    }

    /**
     * Header arrow taps become the same left and right key presses as on keypads, and a tap on the
     * ad banner opens the ad; all other taps go to the base list.
     */
    public final void onPointerReleased(int x, int y) {
        if (CommandScreen.hitTest(this.prevButton, x, y)) {
            this.onCustomKey(PlatformKeys.keyLeft);
            return;
        }
        if (CommandScreen.hitTest(this.nextButton, x, y)) {
            this.onCustomKey(PlatformKeys.keyRight);
            return;
        }
        if (CommandScreen.hitTest(this.adArea, x, y)) {
            AppCanvas.handleEvent(this.ad);
            return;
        }
        super.onPointerReleased(x, y);
    }

    /**
     * Horizontal gestures change article only when the touch started above the top of the footer;
     * direction 0 acts as the right key and 1 as the left key, and true is returned when the
     * gesture was used.
     */
    public final boolean handleGesture(int direction) {
        if (this.touchDownY <= LayoutConstants.footerPanel.y) {
            if (direction == 0) {
                this.onCustomKey(PlatformKeys.keyRight);
                return true;
            }
            if (direction == 1) {
                this.onCustomKey(PlatformKeys.keyLeft);
                return true;
            }
        }
        return false;
    }
}
