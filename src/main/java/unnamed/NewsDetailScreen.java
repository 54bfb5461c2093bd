/*
 * Shows one news item as a scrolling list of rows and keeps it current. showPage resets the
 * per-item state, asks the PageCache for the page and passes the result to renderContent.
 * renderContent rebuilds the rows under the shared "UiLock" monitor (title, image or a load-image
 * link, body, more link, parts, contacts, share link) and then restores scroll and focus. handle
 * receives items from the ad fetcher, shrinks fullContentBox on a timer and slides the ad into a
 * strip below the content, which paintContent and paintAd redraw on each repaint. Timers from
 * scheduleRefresh refetch the news on a background thread, and goBack picks where Back leads
 * depending on how the view was opened.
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

/**
 * One instance serves as list listener, command listener, ad host and image loader, so the
 * callbacks for the detail view all come back to this object.
 */
public final class NewsDetailScreen extends ScrollList implements Host, IndiCommandListener, ImageLoader, Callback {

    /** The loader. */
    public PageCache loader;
    
    /** The cmd save image. */
    private final IndiCommand saveImageCommand = new IndiCommand("Save Image", null, null, 4, 1);

    /** The image url. */
    public String imageUrl;

    /** The show hint. */
    public boolean showHint;

    /** The hint text. */
    private String hintText;

    /** Hides the hint after a delay. */
    private Timer hintTimer = new Timer();
    
    /** The hint lines. */
    private Vector hintLines = new Vector(1, 1);

    /** The hint text pager. */
    private TextPager textPager = new TextPager(0, 0, CommandScreen.screenWidth, CommandScreen.screenHeight, LayoutConstants.bannerStyle.kind);

    /** The image loaded. */
    public boolean imageLoaded = false;

    /** The opened from notification. */
    private boolean openedFromNotification;

    /** Slides the ad in. */
    private Timer adTimer;

    /** The uid of the news item on view. */
    public String articleUid;

    /** Where a tap shows the previous item. */
    public Bounds prevButton = null;

    /** Where a tap shows the next item. */
    public Bounds nextButton = null;

    /** Where a tap opens the ad. */
    public Bounds adArea = null;

    /** Height of the placeholder shown while the image loads. */
    private int placeholderHeight;

    /** The news item on view. */
    private HttpRequest2 newsItem;

    /** The ad shown under the page. */
    private ScreenElement ad;

    /** Whether the spinner was up when the screen lost focus. */
    private boolean progressWasShown;

    /** The display mode. */
    private int displayMode;

    /** Row of the "Load Image" link. */
    private int loadImageIndex = -1;
    
    /** The screen content. */
    private PageResponse content;

    /** The ad types the screen shows (p1 only). */
    private static final int enabledAdTypes[] = {1,0,0};

    /** The animation. */
    private SpriteAnimator animation;

    /** The following link. */
    private boolean followingLink;

    /** The pending scroll. */
    private int pendingScroll;

    /** The saved scroll. */
    private int savedScroll = 0;

    /** The restoring scroll. */
    private boolean restoringScroll;
    
    /** The parent screen. */
    public CommandScreen parentScreen;

    /** The saved position. */
    public int savedPosition = bounds.y;
    
    /** The cmd refresh. */
    private final IndiCommand refreshCommand = new IndiCommand(AppCanvas.strings[47], AppCanvas.debugMode == false ? "[5]" : null, null, 4, 1);

    /** The refresh timer. */
    private Timer refreshTimer;

    /** The refresh requested. */
    private static boolean refreshRequested = false;

    /** Set while a timed refresh reloads the page. */
    private boolean refreshing;

    /** The line height. */
    public int lineHeight = LayoutConstants.bannerStyle.lineHeight;

    /**
     * Instantiates a new news detail screen.
     */
    public NewsDetailScreen() {
        super(null);

        // Each screen owns its own PageCache; commandAction cancels that cache's timer when Back
        // is chosen.
        this.loader = new PageCache(this);
        // Routes row activations back to this screen, where itemActivated matches rows to page
        // items by their text.
        this.listener = this;

        // Banner style kind 1 sets up the shared textRenderer with the banner size, style and
        // colour; kind 0 goes through the platform Font factory instead.
        if (LayoutConstants.bannerStyle.kind == 1) {
            CommandScreen.textRenderer.setStyle(LayoutConstants.bannerStyle.size,
                    LayoutConstants.bannerStyle.fontStyle, LayoutConstants.bannerStyle.color);
        } else if (LayoutConstants.bannerStyle.kind == 0) {
            Font.getFont(Font.FACE_SYSTEM, LayoutConstants.bannerStyle.fontStyle, LayoutConstants.bannerStyle.size);
        }
    }
    
    /**
     * Sets the refresh requested.
     *
     * @param requested the new refresh requested
     * @return the value set
     */
    public static boolean setRefreshRequested(boolean requested) {
		// A static flag shared by every instance. Refresh tasks set it when the user has been
		// idle, and onCustomKey clears it on the next key press after it starts a new refresh
		// cycle.
		NewsDetailScreen.refreshRequested = requested;
		return requested;
	}
	
	/**
	 * Gets the animation.
	 *
	 * @param screen the screen
	 * @return the animation
	 */
	public static SpriteAnimator getAnimation(NewsDetailScreen screen) {
		// These static accessors let the ad timer task in handle read and clear the animation of
		// the screen it captured.
		return screen.animation;
	}
	
	/**
	 * Sets the animation.
	 *
	 * @param screen the screen
	 * @param animation the animation
	 * @return the sprite animator
	 */
	public static SpriteAnimator setAnimation(NewsDetailScreen screen, SpriteAnimator animation) {
		screen.animation = animation;
		return screen.animation;
	}
	
	/**
	 * Sets the ad.
	 *
	 * @param screen the screen
	 * @param ad the ad
	 * @return the screen element
	 */
	public static ScreenElement setAd(NewsDetailScreen screen, ScreenElement ad) {
		// Setting the ad to null stops paintContent from drawing the ad strip.
		screen.ad = ad;
		return screen.ad;
	}
	
	/**
	 * Gets the ad.
	 *
	 * @param screen the screen
	 * @return the ad
	 */

	public static ScreenElement getAd(NewsDetailScreen screen) {
		return screen.ad;
	}

    /**
     * Shows a news item.
     *
     * @param item the news item
     * @param firstLoad whether the screen is brought up and its ad reset
     * @param mode the display mode
     * @param parentScreen the screen Back returns to
     * @param openedFromNotification the opened from notification
     */
    public final void showPage(HttpRequest2 item, boolean firstLoad, int mode, CommandScreen parentScreen, boolean openedFromNotification) {
        // Both font flags stay false unless a paper from a notification is selected; in that case
        // its flags are used and the Indic layout caches are cleared, so text is measured again
        // with the new fonts.
        PageResponse response = null;
        boolean phoneFont = false;
        boolean naviPhoneFont = false;
        if (NotificationHandler.requiredAppData != null) {
            IndicTextLayout.clearCaches();
            phoneFont = NotificationHandler.requiredAppData.phoneFont;
            naviPhoneFont = NotificationHandler.requiredAppData.naviPhoneFont;
        }
        // Runs before setBounds below reads LayoutConstants.fullContentBox.
        AppCanvas.layoutForMode(phoneFont, naviPhoneFont);
        
        this.openedFromNotification = openedFromNotification;
        this.newsItem = item;
        // Stops the previous item's ad animation before the reference is dropped a few lines down.
        if (animation != null) {
            animation.stop();
        }
        // Reset here so that renderContent sets it again only when the new item actually gets a
        // "load image" row.
        loadImageIndex = -1;
        displayMode = mode;
        articleUid = item.uid;
        setBounds(LayoutConstants.fullContentBox);
        animation = null;
        followingLink = false;
        this.parentScreen = parentScreen;
        // In every mode except 0 and 2 (mode 1 among them), the item title is split into hint
        // lines once, here. The pager width leaves 10 px on the left, 2 px on the right and room
        // for the scrollbar thumb: a width of 240 with a 6 px thumb gives 222. paintContent reuses
        // these lines.
        if (mode != 0 && mode != 2) {
            textPager.setBounds(10, 0, bounds.width - 12 - LayoutConstants.mainScrollbar.thumbWidth, LayoutConstants.footerPanel.y - 2);
            // A missing title becomes an empty string, so toCharArray always has an array to work
            // on.
            hintText = item.title == null ? "" : item.title;
            char[] chars = hintText.toCharArray();
            textPager.setFont(LayoutConstants.bannerStyle.size, LayoutConstants.bannerStyle.fontStyle, -1);
            hintLines = textPager.setTextReturnLines(chars, chars.length);
            showHint = true;
        } else {
            // Without a hint, the placeholder height starts at zero, so renderContent makes no
            // scroll correction until a placeholder is measured.
            placeholderHeight = 0;
        }
        progressWasShown = false;
        restoringScroll = false;
        pendingScroll = 0;
        setTitleFocusable(false);
        String subtitle = " ";
        Image image = null;
        // Mode 2 reads the paper title and logo from requiredAppData without a null check, so
        // callers using mode 2 must have a paper selected.
        if (mode == 2) {
            subtitle = NotificationHandler.requiredAppData.title;
            image = NewspaperListScreen.decodeImage(NotificationHandler.requiredAppData.logo);
        }
        this.setTitleAndImage(subtitle, image);
        this.addCommand(AppCanvas.backCommand);
        // Refresh is offered only for items with parts; scheduleRefresh also does nothing for
        // items without parts.
        if (newsItem.parts.size() > 0) {
            this.addCommand(refreshCommand);
        }
        this.commandListener = this;
        
        // A response of kind -1 shows an alert and stops before any rows are built or the screen
        // is shown. A null response still goes on, and renderContent then builds no article rows.
        if ((response = this.loader.openPage(item)) != null && response.kind == -1) {
            AppCanvas.showAlert(null, AppCanvas.strings[81], 2, null, null, null, null, false, false);
            return;
        }
        // On a first load the old ad is dropped and the content box is sized to the screen minus
        // the header line and footer panel. For example, a 320 px screen with a 20 px line and a
        // 40 px footer gives 260. Ads already waiting are passed straight to handle.
        if (firstLoad) {
            ad = null;
            LayoutConstants.fullContentBox.height = CommandScreen.screenHeight - (lineHeight + LayoutConstants.footerPanel.height);
            setBounds(LayoutConstants.fullContentBox);
            if (!AppCanvas.hideAds) {
                AppCanvas.adFetcher.setListener(this, enabledAdTypes);
            }
            AppCanvas.adFetcher.clearCache();
            this.handle(AppCanvas.adFetcher.takeReadyItems());
        }
        renderContent(response, null);
        // The screen is shown only after its rows exist, so the first paint already has content.
        if (firstLoad) {
            AppCanvas.showScreen(this);
        }
        // A cancelled java.util.Timer cannot take new tasks, so a fresh Timer replaces it before
        // the 2000 ms task is scheduled.
        if (mode == 1) {
            this.hintTimer.cancel();
            this.hintTimer = new Timer();
            this.hintTimer.schedule(new RefreshTask(this), 2000);
        }
    }

    /**
     * Render content.
     *
     * @param response the page content to render
     * @param request the request that produced it, or null
     */
    public final void renderContent(PageResponse response, HttpRequest request) {
        Image image = null;
        HttpRequest2 article = null;
        HttpRequest2 related = null;
        String text = null;

        // Identical string literals are the same interned object, so this block and the one in
        // handle lock the same monitor.
        synchronized ("UiLock") {
            // Save Image is removed first and added back near the end only if a real image ends up
            // on screen.
            removeCommand(saveImageCommand);
            // While the progress bar is up, results of request types 0, 4 and 5 are dropped before
            // content is replaced, so the previous page and rows stay as they are.
            if (AppCanvas.progressBar.visible) {
                if (request != null && (request.requestType == 0 || request.requestType == 5 || request.requestType == 4)) {
                    return;
                }
            }
            content = response;
            // Scroll offset, selection and focus are captured before removeAllItems so they can be
            // put back in the finally block.
            int scrollOffset = contentY;
            int selectedIndex = selectedItemIndex;
            int previousFocus = focusIndex;

            // A positive focus makes the code after the rebuild call selectLastVisible.
            if (focusIndex > 0) {
                pendingScroll = focusIndex;
            }
            this.removeAllItems();
            try {
                if (response != null) {
                    for (int i = 0; i < response.items.size(); i++) {
                        Object obj = response.items.elementAt(i);
                        // Only HttpRequest2 entries become rows here; ScreenElement entries in the
                        // same response are matched later by itemActivated.
                        if (obj instanceof HttpRequest2) {
                            imageUrl = null;
                            article = (HttpRequest2) obj;
                            // Cache kind 0 holds images. With false the entry comes back as an
                            // Image, and with true (see commandAction) as raw bytes.
                            image = (Image) loader.getCached(0, article.imageUrl, false);
                            // With no cached image but a URL, and either images switched on
                            // globally or display mode 1, the "loadimg" placeholder is shown.
                            // selectedIndex 0 stops the old selection being restored, and
                            // placeholderHeight is recorded for the scroll correction made once
                            // the real image arrives.
                            if ((image == null && article.imageUrl != null && AppCanvas.showImages)
                                    || (image == null && article.imageUrl != null && displayMode == 1)) {
                                image = (Image) MainCanvas.images.get("loadimg");
                                selectedIndex = 0;
                                imageLoaded = false;
                                placeholderHeight = image.getHeight();
                            } else if (image != null) {
                                imageUrl = article.imageUrl;
                                imageLoaded = true;
                                if (placeholderHeight > 0 && scrollOffset != bounds.y) {
                                    scrollOffset -= (image.getHeight() - placeholderHeight);
                                    placeholderHeight = 0;
                                }
                                // itemActivated puts the placeholder itself into the cache while a
                                // download runs, so a cached "loadimg" is still treated as
                                // loading.
                                Image placeholder = (Image) MainCanvas.images.get("loadimg");
                                if (image.equals(placeholder)) {
                                    selectedIndex = 0;
                                    placeholderHeight = placeholder.getHeight();
                                }
                            }
                            // Mode 1 lays out image, title and body. Other modes add spacers, the
                            // title, and then either the image or a "load image" row.
                            if (displayMode == 1) {
                                if (image != null) {
                                    addItem(new ResultItem(image, false, null, ResultItem.IMAGE, true, null));
                                }
                                related = null;
                                // Cache kind 2 holds pages fetched through more links. Once a
                                // linked page is cached, its body is appended to the article body
                                // so the followed text shows inline.
                                if (null != article.moreLink && !article.moreLink.equals("")) {
                                    related = (HttpRequest2) loader.getCached(2, article.moreLink, false);
                                }
                                Vector vector = new Vector();
                                // Body bytes are decoded as UTF-8. An article with no body shows a
                                // fixed message instead.
                                text = article.body != null ? new StringBuffer().append(new String(article.body, 0, article.body.length, "UTF-8")).append(related != null ? new String(
                                        related.body, 0, related.body.length, "UTF-8") : "").toString() : "Page currently not available.";
                                TextItem bodyItem = new TextItem(text, LayoutConstants.bodyStyle, false);

                                bodyItem.attachments = vector.size() > 0 && article.showAttachments ? vector : null;
                                addItem(new TextItem(article.title, LayoutConstants.listTextStyle, false));
                                addItem(bodyItem);
                                // The more link shows as a plain link row only while it is
                                // non-empty, not a dummy, and not yet fetched.
                                if (null != article.moreLink && !article.moreIsDummy && !article.moreLink.equals("") && related == null) {
                                    addItem(new TextItem(article.moreLink, TextItem.defaultColor, true));
                                }
                            } else {
                                addItem(new ScrollControl(10));
                                addItem(new TextItem(article.title, LayoutConstants.listTextStyle, false));
                                addItem(new ScrollControl(5));
                                if (image != null) {
                                    addItem(new ResultItem(image, false, null, ResultItem.IMAGE, false, null));
                                    addItem(new ScrollControl(5));
                                } else if (article.imageUrl != null) {
                                    // The "load image" row is matched by its text (strings[100])
                                    // in itemActivated, which starts the download. Its row index
                                    // is kept so that focus can stay on it after a rebuild.
                                    addItem(new EditableTextItem(AppCanvas.strings[100], "", 3, 10, 1, 0));
                                    loadImageIndex = items.size() - 1;
                                    addItem(new ScrollControl(5));
                                }
                                related = null;
                                if (null != article.moreLink && !article.moreLink.equals("")) {
                                    related = (HttpRequest2) loader.getCached(2, article.moreLink, false);
                                }
                                Vector vector = new Vector();
                                text = article.body != null ? new StringBuffer().append(new String(article.body, 0, article.body.length, "UTF-8")).append(related != null ? new String(
                                        related.body, 0, related.body.length, "UTF-8") : "").toString() : (article.parts.size() > 0 ? text : "Page currently not available.");
                                TextItem bodyItem = new TextItem(text, LayoutConstants.bodyStyle, false);

                                bodyItem.attachments = vector.size() > 0 && article.showAttachments ? vector : null;
                                addItem(bodyItem);
                                // While a link is being followed (followingLink is set in
                                // itemActivated before the request), its wait text sits between
                                // gaps of 2% of the screen height, 6 on a 320 px screen. Otherwise
                                // the link's moreText is shown as a selectable row.
                                if (article.moreLink != null && !article.moreIsDummy && loader.getCached(2, article.moreLink, false) == null) {
                                    if (followingLink) {
                                        addItem(new ScrollControl(CommandScreen.screenHeight * 2 / 100));
                                        addItem(new TextItem(article.moreWaitText, -11184811, false));
                                        addItem(new ScrollControl(CommandScreen.screenHeight * 2 / 100));
                                    } else if (null != article.moreText && !article.moreText.equals("")) {
                                        addItem(new EditableTextItem(article.moreText, "", 3, 15, 1, 0));
                                    }
                                }
                                String part = null;
                                if (article.parts.size() > 0) {
                                    addItem(new ScrollControl(2));
                                    int j = 0;
                                    for (int u = article.parts.size(); j < u; j++) {
                                        // A part may be a byte array, which is decoded as UTF-8,
                                        // or any other object, which is taken from its toString.
                                        part = article.parts.elementAt(j) instanceof byte[] ? new String(
                                                (byte[]) article.parts.elementAt(j), 0, ((byte[]) article.parts.elementAt(j)).length,
                                                "UTF-8") : article.parts.elementAt(j).toString();
                                        if (part.startsWith("<table>")) {
                                            TableItem table = new TableItem(part, this);
                                            table.layout(table.preferredWidth, -1, 0, -1);
                                            addItem(table);
                                            addItem(new ScrollControl(3));
                                        } else {
                                            addItem(new ScrollControl(2));
                                            addItem((part.trim().startsWith("<b>")) ? new TextItem(part.substring(part.indexOf("<b>") + 3, part.indexOf("</b>")),
                                                    LayoutConstants.checkStyle, false) : new TextItem(part, LayoutConstants.bodyStyle,
                                                    false));
                                            addItem(new ScrollControl(2));
                                        }
                                    }
                                }
                                int j = 0;
                                // Each contact label becomes a selectable row; itemActivated opens
                                // the matching contact's form.
                                for (int u = article.contacts.size(); j < u; j++) {
                                    addItem(new EditableTextItem(new StringBuffer().append("")
                                            .append(((LabelEntry) article.contacts.elementAt(j)).label).toString(), "", 3, 10,
                                            1, 0));
                                }
                            }
                            // The share row follows each article, but only when
                            // addSharePopupLink's conditions hold.
                            addSharePopupLink(article);
                        }
                    }
                }
                // When a followed link's request failed, an alert is shown and the method returns.
                // The finally block still hides the progress bar and restores savedScroll, but the
                // focus handling, the Save Image command and the repaint below are skipped.
                if (restoringScroll && request != null && !request.succeeded) {
                    AppCanvas.showAlert(null, AppCanvas.strings[71], 2, null, null, null, this, false, false);
                    return;
                }
                // The blank trailing row is added only when ads are shown; onCustomKey treats
                // focus on the last row as focus on the ad strip.
                if (AppCanvas.hideAds==false) {
                    addItem(new TextItem("", 16777215, false));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // When following a link, the scroll goes back to savedScroll. Otherwise it goes
                // back to the offset captured at the start, possibly corrected for the image
                // height, and the selection is restored only when it is above zero.
                progressWasShown = false;
                AppCanvas.progressBar.hide();
                if (restoringScroll) {
                    contentY = savedScroll;
                    restoringScroll = false;
                } else {
                    contentY = scrollOffset;
                    if (selectedIndex > 0) {
                        selectedItemIndex = selectedIndex;
                        focusIndex = selectedIndex;
                    }
                }
            }
            if (pendingScroll > 0) {
                selectLastVisible();
            }
            // Keeps focus on the "load image" row when that row was focused before the rebuild and
            // sits at the same index.
            if (previousFocus == loadImageIndex) {
                focusIndex = previousFocus;
            }
            // The command needs file connection support, a real image rather than the placeholder,
            // and no earlier gallery I/O failure. image holds the last article's image.
            if (AppCanvas.hasFileConnection && null != image && !image.equals(MainCanvas.images.get("loadimg")) && !PhotoGalleryScreen.ioFailed) {
                addCommand(saveImageCommand);
            }
            // Set by a timed refresh. Focus goes to the row under the saved position and scrolling
            // returns there; a saved position of 0 is skipped.
            if (refreshing && savedPosition != 0) {
                focusIndex = itemAt(savedPosition);
                contentY = savedPosition;
                refreshing = false;
            }
            this.repaint();
        }
    }

    /**
     * Adds the share link.
     *
     * @param item the item
     */
    private void addSharePopupLink(HttpRequest2 item) {
        // Added only for shareable items when share text exists; itemActivated recognises this row
        // because its text equals sharePopupText.
        if (item.shareable && StringUtils.isNotBlank(AppCanvas.sharePopupText)) {
            addItem(new ScrollControl(3));
            addItem(new EditableTextItem(AppCanvas.sharePopupText, "", 3, 10, 1, 0));
        }
    }

    /**
     * Command action.
     *
     * @param command the command
     */
    public final void commandAction(IndiCommand command) {
        // Back cancels the cache timer, drops the ad and clears the notification-view flag before
        // goBack chooses the next screen.
        if (command == AppCanvas.backCommand) {
            if (loader != null) {
                loader.timer.cancel();
            }
            ad = null;
            Main.isNotificationView=false;
            goBack();
        } else if (command == refreshCommand) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            // An interval of 1 ms has almost always elapsed since loading, so the refresh starts
            // at once; items without parts are not refreshed.
            scheduleRefresh(1);
        } else if (command == AppCanvas.exitPromptCommand) {
        	AppCanvas.runStep(-1);
        } else if (command == saveImageCommand) {
            // The cache returns the raw image bytes. The file name is the text between "image="
            // and "&npKey=" in the URL, so "?image=pic1.jpg&npKey=9" saves as "pic1.jpg".
            byte[] bytes = (byte[]) loader.getCached(0, imageUrl, true);
            if (bytes != null) {
                String prefix = "image=";
                String fileName = imageUrl.substring(imageUrl.indexOf(prefix) + prefix.length(), imageUrl.indexOf("&npKey="));
                AppCanvas.photoGallery.saveImage(bytes, fileName);
            }
        }
    }

    /* (non-Javadoc)
     * @see unnamed.ScrollList#onCustomKey(int)
     */
    public final synchronized void onCustomKey(int keyCode) {
        // A refresh put off because the user was idle restarts here on the next key press, using
        // the item's own interval.
        if (refreshRequested) {
            scheduleRefresh(newsItem.refreshInterval);
            refreshRequested = false;
        }
        // '0' key
        if (keyCode == Canvas.KEY_NUM0) {            
        	// The 0 key runs the same step as the exit prompt command, then the key goes on to the
        	// checks below.
        	AppCanvas.runStep(-1);
        }
        // '5' key refreshes the page
        if (keyCode == Canvas.KEY_NUM5) {
            // The 5 key refreshes at once and is not passed to the list.
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            scheduleRefresh(1);
            return;
        }
        // When the focused row cannot take focus and the ad has a label or form popup, the fire,
        // cancel and menu keys act on the ad instead of the list.
        if (focusIndex >= 0 && focusIndex < items.size() && (((BaseScreen) items.elementAt(focusIndex)).canFocus == false && (null != ad && (ad.labels[0] != null || ad.formPopup != null)))) {
            if (keyCode == PlatformKeys.keyFire || keyCode == PlatformKeys.keyCancel || keyCode == PlatformKeys.keyMenu) {
                AppCanvas.handleEvent(ad);
                return;
            }
        }
        if (displayMode == 1 && keyCode == PlatformKeys.keyDown) {
            // In mode 1 a down key cancels the hint timer and hides the hint.
            hintTimer.cancel();
            showHint = false;
        }
        // The list handles the key first; afterwards, if focus rests on the last row and the ad
        // can be acted on, the selection is cleared so the ad strip is the only highlight.
        super.onCustomKey(keyCode);
        if (!AppCanvas.hideAds && (focusIndex == items.size() - 1 && (null != ad && (ad.labels[0] != null || ad.formPopup != null)))) {
            selectedItemIndex = -1;
            this.repaint();
        }
    }

    /**
     * Schedule refresh.
     *
     * @param interval the refresh interval
     */
    private void scheduleRefresh(int interval) {
        // A new Timer is created every time, because a cancelled one cannot be reused.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        // Both time paths schedule the same work; only the delay differs. With an interval of 0,
        // or an item without parts, nothing is scheduled.
        if (interval != 0 && (newsItem.parts.size() > 0)) {
            // The interval is compared with the milliseconds since the item loaded. For example,
            // with an interval of 60000 and a load 45000 ms ago, the else branch fires after 15000
            // ms; once 60000 ms have passed, the task runs at once.
            if (System.currentTimeMillis() - newsItem.loadedAt > interval) {
                refreshTimer.schedule(new TimerTask() {
                    private final NewsDetailScreen screen;{screen = NewsDetailScreen.this;}
                    public final void run() {
                        // After more than 120000 ms without input, no refresh runs; the static
                        // flag makes the next key press start a new cycle.
                        if (System.currentTimeMillis() - MainCanvas.lastInputTime > 120000L) {
                            setRefreshRequested(true);
                            return;
                        }
                        // Both values are read back by renderContent to restore focus and scroll
                        // once the new page is drawn. The position comes from
                        // NotificationHandler.viewer, not from this instance.
                        refreshing = true;
                        screen.savedPosition = NotificationHandler.viewer.contentY;
                        // The fetch runs on its own thread so the timer thread is not held up.
                        // renderContent gets a null request, so the progress-bar check cannot drop
                        // the result, and any exception is swallowed, leaving the old rows in
                        // place.
                        final Thread t = new Thread(new Runnable() {
                        	private final NewsDetailScreen screen;{screen = NewsDetailScreen.this;}
                            public final void run() {
                                PageResponse response = null;
                                Object detail = null;
                                try {
                                    if (null != (detail = Main.notificationHandler.fetchNews(false))) {
                                        response = screen.loader.openPage((HttpRequest2) detail);
                                        screen.renderContent(response, null);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            
                        });
                        
                        t.start();
                        // The alert is shown as soon as the thread starts, without waiting for the
                        // fetch to finish.
                        AppCanvas.showAlert(null, "Refreshing...", 2, null, null, null, null, false, false);
                    }
                }, 0);
            } else {
                // Milliseconds since the item loaded. This is never more than the interval here,
                // so the delay below is zero or more.
                int elapsed = (int) (System.currentTimeMillis() - newsItem.loadedAt);
               
                refreshTimer.schedule(new TimerTask() {
                	private final NewsDetailScreen screen;{screen = NewsDetailScreen.this;}
                    public final void run() {
                        if (System.currentTimeMillis() - MainCanvas.lastInputTime > 120000L) {
                            setRefreshRequested(true);
                            return;
                        }
                        refreshing = true;
                        screen.savedPosition = NotificationHandler.viewer.contentY;
                        final Thread t = new Thread(new Runnable() {
                        	private final NewsDetailScreen screen;{screen = NewsDetailScreen.this;}
                            public final void run() {
                                PageResponse response = null;
                                Object detail = null;
                                try {
                                    if (null != (detail = Main.notificationHandler.fetchNews(false))) {
                                        response = screen.loader.openPage((HttpRequest2) detail);
                                        screen.renderContent(response, null);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            
                        });
                        t.start();
                        AppCanvas.showAlert(null, "Refreshing...", 2, null, null, null, null, false, false);
                    }
                }, interval - elapsed);
            }
        }
    }

    /* (non-Javadoc)
     * @see unnamed.BaseScreen#onFocusChanged(boolean)
     */
    public final void onFocusChanged(boolean focused) {
        // Runs whether focus is gained or lost. The spinner state is remembered for
        // onShowingChanged, and the animation, the ad listener, the ad timer and the refresh timer
        // are all stopped so nothing fires while the screen is away.
        progressWasShown = AppCanvas.progressBar.visible;
        AppCanvas.progressBar.hide();

        if (animation != null) {
            animation.stop();
            animation = null;
        }
        AppCanvas.adFetcher.setListener(null, enabledAdTypes);
        if (null != adTimer) {
            adTimer.cancel();
        }
        if (null != refreshTimer) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }

    /* (non-Javadoc)
     * @see unnamed.BaseScreen#onShowingChanged(boolean)
     */
    public final void onShowingChanged(boolean shown) {
        // The mirror of onFocusChanged, whatever the argument: it brings back the spinner,
        // reattaches the ad listener and handles waiting ads, and starts a new refresh cycle.
        if (progressWasShown) {
            AppCanvas.progressBar.show(LayoutConstants.fullContentBox.fillColor);
        }
        if (!AppCanvas.hideAds) {
            AppCanvas.adFetcher.setListener(this, enabledAdTypes);
            this.handle(AppCanvas.adFetcher.takeReadyItems());
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        scheduleRefresh(newsItem.refreshInterval);
    }

    /* (non-Javadoc)
     * @see unnamed.ScrollList#paintContent()
     */
    public final synchronized void paintContent() {
        String title = "";
        try {
            // The selected category's local name is preferred, then the paper title, then a fixed
            // label when there is no paper. Any exception here runs the Back command handler.
            if (NotificationHandler.requiredAppData != null) {
                title = NotificationHandler.selectedItem == null ? NotificationHandler.requiredAppData.title : NotificationHandler.selectedItem.localName;
            } else {
                title = "News Details";
            }
        } catch (Exception e) {
            this.commandAction(CommandScreen.backCommand);
        }

        int titleLeftOffset = 0;
        int softKeysWidth = bounds.width;

        int titleY = 0;
        // The header band covers the top lineHeight pixels and is clipped to them.
        CommandScreen.graphics.setClip(bounds.x, 0, softKeysWidth, lineHeight);
        CommandScreen.graphics.setColor(-2216663);
        CommandScreen.graphics.fillRect(bounds.x, 0, softKeysWidth, lineHeight);

        //draw header separator line
        CommandScreen.graphics.setColor(13421772);
        // A 1 px separator runs along the bottom row of the header.
        CommandScreen.graphics.fillRect(LayoutConstants.headerBox.x, LayoutConstants.headerBox.y + lineHeight + titleY - 1, LayoutConstants.headerBox.width, 1);

        // Platform 1 draws the title left-aligned at x 4. Others centre it: a 240 px screen and a
        // 100 px title give x 70.
        if (PlatformKeys.platform == 1) {
            CommandScreen.drawTextOnScreen(title, 0, title.length(), 4, titleY + lineHeight / 2,
                    LayoutConstants.bannerStyle.kind, LayoutConstants.bannerStyle.size,
                    LayoutConstants.bannerStyle.fontStyle, -1, LayoutConstants.bodyStyle.selectedColor, CommandScreen.screenWidth, 4, 6);
        } else {
            int titleW = CommandScreen.textRenderer.measure(title.toCharArray(), 0, title.length());

            CommandScreen.drawTextOnScreen(title, 0, title.length(), (CommandScreen.screenWidth - titleW) / 2, titleY + lineHeight / 2,
                    LayoutConstants.bannerStyle.kind, LayoutConstants.bannerStyle.size,
                    LayoutConstants.bannerStyle.fontStyle, -1, LayoutConstants.bodyStyle.selectedColor, CommandScreen.screenWidth, 4, 6);
        }
        // The list is painted after the header and before the hint box and ad, so those draw on
        // top of it.
        super.paintContent();

        // The hint box shows in mode 1 while the hint is on or the image has not loaded. It takes
        // 2 rows when hintLines has 3 or more entries, otherwise 1, and is anchored to the bottom
        // of the content box: y 20, height 260, 18 px lines and 2 rows put its top at 236.
        if ((showHint || !imageLoaded) && displayMode == 1) {
            int requiredRows = hintLines.size() - 1 >= 2 ? 2 : 1;
            
            CommandScreen.graphics.drawRect(5, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height - LayoutConstants.bannerStyle.lineHeight * requiredRows - 8, bounds.width - 10 - LayoutConstants.mainScrollbar.thumbWidth - 1, LayoutConstants.bannerStyle.lineHeight * requiredRows + 2);
            MainCanvas.getInstance();
            // The fill value depends on whether the display offers more than two alpha levels.
            CommandScreen.fillStripedRect(MainCanvas.display.numAlphaLevels() > 2 ? -1070780898 : -13816290, 5, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height - LayoutConstants.bannerStyle.lineHeight * requiredRows - 8, bounds.width - 10 - LayoutConstants.mainScrollbar.thumbWidth, LayoutConstants.bannerStyle.lineHeight * requiredRows + 3);
            textPager.setFont(LayoutConstants.bannerStyle.size, LayoutConstants.bannerStyle.fontStyle, -1);

            // Draws the lines split in showPage instead of wrapping the title again, passing one
            // less than the size of hintLines as the count.
            textPager.setLines(hintText.toCharArray(), hintLines, hintLines.size() - 1);
            textPager.setBounds(10, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height - LayoutConstants.bannerStyle.lineHeight * requiredRows - 5, bounds.width - 12 - LayoutConstants.mainScrollbar.thumbWidth, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height - 2);
            textPager.paint(CommandScreen.graphics);
        }
        if (ad != null && !AppCanvas.hideAds) {
            paintAd();
        }
    }

    /**
     * Paint action button.
     */
    private void paintAd() {
        // With the menu open, or with no ad, nothing is drawn, and on pointer devices adArea is
        // cleared so taps no longer reach the ad.
        if (ad != null && !menuOpen) {
            if (MainCanvas.hasPointer) {
                // The tap area matches the strip just below the content box, which handle shrank
                // to make room.
                adArea = new Bounds(bounds.x, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height, bounds.width, ad.boxHeight, 1, 1, 0, 0, 0, false);
            }
            CommandScreen.graphics.setColor(-1);
            CommandScreen.graphics.fillRect(0, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height, CommandScreen.screenWidth, ad.boxHeight);
            if (MainCanvas.hasPointer) {
                // On pointer devices the border shows whether the ad can be acted on. On key
                // devices it is highlighted only while the focused row cannot take focus, which is
                // when onCustomKey routes keys to the ad; this requires focusIndex to be a valid
                // row.
                CommandScreen.graphics.setColor(ad.labels[0] != null || ad.formPopup != null ? -16776961 : -3355444);
            } else if (((BaseScreen) items.elementAt(focusIndex)).canFocus == false && (ad.labels[0] != null || ad.formPopup != null)) {
                CommandScreen.graphics.setColor(-16776961);
            } else {
                CommandScreen.graphics.setColor(-3355444);
            }
            CommandScreen.graphics.fillRoundRect(1, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height + 1, CommandScreen.screenWidth - 2, ad.boxHeight - 2, 7, 7);
            CommandScreen.graphics.setColor(-527369);
            CommandScreen.graphics.fillRoundRect(3, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height + 3, CommandScreen.screenWidth - 6, ad.boxHeight - 6, 5, 5);

            // A text ad is laid out again in the strip on each paint, at size 8 with the phone
            // font or the first font height otherwise.
            if (ad.elementType == 1) {
                boolean systemFont = NotificationHandler.requiredAppData != null && NotificationHandler.requiredAppData.phoneFont;
                TextPager pager = new TextPager(4, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height + 3, (CommandScreen.screenWidth - 8) + 4, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height + ad.boxHeight,
                        systemFont ? 0 : 1);
                pager.setFont(systemFont ? 8 : LayoutConstants.fontHeights[0], LayoutConstants.bodyStyle.fontStyle, -16776961);
                pager.setText(ad.text.toCharArray(), ad.text.length());
                pager.paint(CommandScreen.graphics);
            } else if (ad.elementType == 2) {
                Image image = null;
                if (ad.animation != null) {
                    // An animated ad's animation becomes this screen's animation field, so
                    // onFocusChanged and showPage can stop it; its current frame is drawn like a
                    // still image.
                    animation = ad.animation;
                } else if (ad.image != null) {
                    image = ad.image;
                }
                int centerX = bounds.x + bounds.width / 2;
                int centerY = LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height + ad.boxHeight / 2;

                if (animation != null) {
                    animation.placeWithClip(centerX, centerY, Graphics.HCENTER | Graphics.VCENTER, false);
                    animation.start();
                    image = animation.frames.getFrame(animation.frameIndex);
                }
                if (image != null) {
                    CommandScreen.graphics.drawImage(image, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        } else if (MainCanvas.hasPointer) {
            adArea = null;
        }
    }

    /**
     * Not used by this screen.
     */
    public final void onContentLoaded(PageResponse response, int status) {
    }

    /**
     * Handles selection of an item on the screen.
     *
     * @param item the selected item
     */
    public final void itemActivated(BaseScreen item) {
        // The first ScreenElement in the content whose text equals the row's value is passed to
        // the app's event handler.
        if (item instanceof ResultItem) {
            ResultItem result = (ResultItem) item;
            for (int i = 0; i < content.items.size(); i++) {
                ScreenElement element;
                if (content.items.elementAt(i) instanceof ScreenElement && (element = (ScreenElement) content.items.elementAt(i)).text.equals(result.value)) {
                    AppCanvas.handleEvent(element);
                    break;
                }
            }
        } else if (item instanceof EditableTextItem) {
            String label = ((EditableTextItem) item).getText();
            // The share row is checked first; if it matches, the method returns here even when no
            // popup is set.
            if (StringUtils.isNotBlank(AppCanvas.sharePopupText) && label.equals(AppCanvas.sharePopupText)) {
                if (AppCanvas.sharePopup != null) {
                    new ElementScreen(AppCanvas.sharePopup, AppCanvas.sharePopupParent);
                }
                return;
            }
            if (content != null && content.items.size() > 0) {
                for (int i = 0; i < content.items.size(); i++) {
                    Object obj;
                    if ((obj = content.items.elementAt(i)) instanceof HttpRequest2) {
                        HttpRequest2 entry = (HttpRequest2) obj;
                        // Following a more link saves the scroll and sets restoringScroll, so
                        // renderContent returns to savedScroll. The page is rebuilt before the
                        // request goes out, so the wait text shows at once.
                        if (null != entry.moreLink && !entry.moreLink.equals("") && label.equals(entry.moreText)) {
                            savedScroll = contentY;
                            restoringScroll = true;
                            if (focusIndex > 0) {
                                pendingScroll = focusIndex;
                            }
                            followingLink = true;
                            renderContent(content, null);
                            loader.requestResource(entry.moreLink, 2, PageCache.currentUid, true, true);
                            break;
                        }
                        // Putting the placeholder into the image cache under the URL makes
                        // renderContent show it as a loading image, and blocks a second download
                        // from the same row. The request is tagged with the item uid.
                        if (label.equals(AppCanvas.strings[100]) && entry.imageUrl != null) {
                            loader.putCached(0, new KeyValueEntry(entry.imageUrl, (Image) MainCanvas.images.get("loadimg"), null));
                            loader.requestResource(entry.imageUrl, 0, new StringBuffer().append("").append(entry.uid).toString(), false, true);
                            renderContent(content, null);
                            break;
                        }
                        // Every contact whose label matches and has a form opens that form; there
                        // is no break after a match.
                        for (int j = 0; j < entry.contacts.size(); j++) {
                            LabelEntry param;
                            if (label.equals((param = (LabelEntry) entry.contacts.elementAt(j)).label) && param.form != null) {
                                new ElementScreen(param.form, null);
                            }
                        }
                    }
                }
            }
        }
        // Runs after the checks above, for any TextItem. The first ScreenElement whose text
        // matches the row is handled and the method returns.
        if (item instanceof TextItem) {
            TextItem textItem = (TextItem) item;
            if (content != null && content.items.size() > 0) {
                for (int i = 0; i < content.items.size(); i++) {
                    Object obj;
                    ScreenElement element;
                    if ((obj = content.items.elementAt(i)) instanceof ScreenElement && (element = (ScreenElement) obj).text.equals(textItem.getText())) {
                        AppCanvas.handleEvent(element);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Go back.
     */
    public final void goBack() {
        try {
            // Ads are detached and their cache cleared before leaving, so no ad timer paints over
            // the next screen.
            if (AppCanvas.adFetcher != null) {
                AppCanvas.adFetcher.setListener(null, enabledAdTypes);
                AppCanvas.adFetcher.clearCache();
            }
            // From a notification with no paper, the app goes to start step 0 (domestic) or 14.
            // With a paper and a category, domestic builds set the paper and key and run step 0,
            // while others also save the category as non-optional, switch family when needed,
            // record the paper as recent and update fonts. Without a category, step 5 runs.
            if (openedFromNotification) {
                NotificationHandler.isLoading = false;
                if (NotificationHandler.requiredAppData == null) {
                	AppCanvas.drawLoading();
                	AppCanvas.runStep(AppCanvas.isDomestic ? 0 : 14);
                } else {
                	AppCanvas.drawLoading();
                    if (NotificationHandler.selectedItem != null) {
                        if (AppCanvas.isDomestic) {
                        	AppCanvas.setActivePaper(NotificationHandler.requiredAppData);
                            AppCanvas.activeKey = NotificationHandler.selectedItem.key;
                            AppCanvas.runStep(0);
                        } else {
                            if (NotificationHandler.selectedItem.optional) {
                                NotificationHandler.selectedItem.optional = false;
                                // Writes the changed category back at its own index before the
                                // categories are saved. If the category is missing, indexOf gives
                                // -1, the call throws, and the catch below falls back to the start
                                // step.
                                NotificationHandler.requiredAppData.categories.setElementAt(NotificationHandler.selectedItem, NotificationHandler.requiredAppData.categories.indexOf(NotificationHandler.selectedItem));
                                RecordStorage.saveCategories(NotificationHandler.requiredAppData);
                            }
                            if (StringUtils.isEqual(NotificationHandler.fKey, AppCanvas.familyKey)) {
                                NotificationHandler.requiredAppData.isNew = true;
                                AppCanvas.selectFamily(NotificationHandler.requiredAppData.familyKey, true);
                            }
                            RecordStorage.touchRecent(NotificationHandler.requiredAppData.getFullKey());
                            AppCanvas.setActivePaper(NotificationHandler.requiredAppData);
                            if (AppCanvas.activePaper == null || (AppCanvas.activePaper != null && StringUtils.isEqual(NotificationHandler.requiredAppData.familyKey, AppCanvas.activePaper.familyKey))) {
                                IndicTextLayout.clearCaches();
                                AppCanvas.layoutForMode(NotificationHandler.requiredAppData.phoneFont, NotificationHandler.requiredAppData.naviPhoneFont);
                            }
                            AppCanvas.activeKey = AppCanvas.selectedKey = NotificationHandler.selectedItem.key;
                            AppCanvas.runStep(0);
                        }
                    } else {
                        if (!AppCanvas.isDomestic && StringUtils.isEqual(NotificationHandler.fKey, AppCanvas.familyKey)) {
                            NotificationHandler.requiredAppData.isNew = true;
                            AppCanvas.selectFamily(NotificationHandler.requiredAppData.familyKey, true);
                            AppCanvas.runStep(5);
                        } else {
                        	AppCanvas.runStep(5);
                        }
                    }
                }
            } else if (parentScreen != null) {
                if (NotificationHandler.requiredAppData != null) {
                    boolean phoneFont = false;
                    boolean naviPhoneFont = false;
                    if (AppCanvas.activePaper != null && (AppCanvas.activePaper == null || !StringUtils.isEqual(NotificationHandler.requiredAppData.familyKey, AppCanvas.activePaper.familyKey))) {
                        IndicTextLayout.clearCaches();
                        phoneFont = AppCanvas.activePaper.phoneFont;
                        naviPhoneFont = AppCanvas.activePaper.naviPhoneFont;
                    }
                    AppCanvas.layoutForMode(phoneFont, naviPhoneFont);
                }
                AppCanvas.navigator.setScreen(parentScreen);
            } else {
                NotificationHandler.isLoading = false;
                AppCanvas.drawLoading();
                AppCanvas.runStep(AppCanvas.isDomestic ? 0 : 14);
            }
        } catch (Exception e) {
            // Any failure on the way back falls back to the same start step used when there is no
            // parent screen.
            NotificationHandler.isLoading = false;
            AppCanvas.drawLoading();
            AppCanvas.runStep(AppCanvas.isDomestic ? 0 : 14);
        } finally {
            // Notification state is reset after every path, including a failure.
            NotificationHandler.resetState();
        }
    }

    /* (non-Javadoc)
     * @see unnamed.Host#handle(unnamed.PageResponse)
     */
    public final void handle(PageResponse response) {
        ScreenElement element = null;
        // Scans the ScreenElements in order. The first one at position 0 that is not type 4 stops
        // the scan and becomes the ad. A type 4 element clears the ad and restores the full
        // content height. Every other element is reset to null, so element is non-null after the
        // loop only when the scan stopped early.
        for (int i = 0; i < response.items.size(); i++) {
            if (response.items.elementAt(i) instanceof ScreenElement) {
                element = (ScreenElement) response.items.elementAt(i);
                if (element.position == 0 && element.elementType != 4) {
                    break;
                }
                if (element.elementType == 4) {
                    ad = null;
                    synchronized ("UiLock") {
                        LayoutConstants.fullContentBox.height = CommandScreen.screenHeight - (lineHeight + LayoutConstants.footerPanel.height);
                        setBounds(LayoutConstants.fullContentBox);
                        titleDirty = true;
                    }
                    repaint();
                }
                element = null;
            }
        }
        // With no new ad the current ad stays in place and only its animation is stopped.
        if (element == null) {
            if (animation != null) {
                animation.stop();
            }
            return;
        } else {
            // The pending ad timer is cancelled even when the same ad comes again, and then
            // nothing new is scheduled.
            if (null != adTimer) {
                adTimer.cancel();
            }
            if (ad == element) {
                return;
            }
        }
        adTimer = new Timer();
        final ScreenElement shownAd = element;
        // After 1500 ms, the task acts only if a NewsDetailScreen is current and ads are not
        // hidden.
        adTimer.schedule(new TimerTask() {

            private final NewsDetailScreen screen;{screen = NewsDetailScreen.this;}

            public ScreenElement target;{target = shownAd;}

            public final void run() {
                if (MainCanvas.current instanceof NewsDetailScreen && !AppCanvas.hideAds) {
                    if (NewsDetailScreen.getAnimation(screen) != null) {
                        NewsDetailScreen.getAnimation(screen).stop();
                        NewsDetailScreen.setAnimation(screen, null);
                    }

                    ScreenElement item = target;
                    boolean systemFont = NotificationHandler.requiredAppData != null && NotificationHandler.requiredAppData.phoneFont;
                    // The strip fits two small text lines or the ad's own height, whichever is
                    // taller, plus 8. A 14 px font gives h 28, and a 50 px ad then gives a box
                    // height of 58.
                    int h = (systemFont ? Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() : LayoutConstants.fontHeights[0]) * 2;
                    item.boxHeight = Math.max(h + 8, target.height + 8);

                    // Pointer devices keep room for the footer panel under the strip; other
                    // devices use all the height below the header line.
                    if (MainCanvas.hasPointer) {
                        LayoutConstants.fullContentBox.height = CommandScreen.screenHeight - (screen.lineHeight + item.boxHeight + LayoutConstants.footerPanel.height);
                    } else {
                        LayoutConstants.fullContentBox.height = CommandScreen.screenHeight - (screen.lineHeight + item.boxHeight);
                    }
                    screen.setBounds(LayoutConstants.fullContentBox);
                    // The ad is assigned after the content box is resized, so paintAd finds it in
                    // its strip. With the menu open, the slide is skipped.
                    ad = item;
                    if (screen.menuOpen) {
                        return;
                    }
                    synchronized ("Infotech") {
                        Image image = null;
                        
                        // A text ad is drawn into an off-screen image that is screenWidth - 8 wide
                        // and two lines high, so it can slide as one picture.
                        if (ad.elementType == 1) {
                            image = Image.createImage(CommandScreen.screenWidth - 8, h);
                            Graphics g = image.getGraphics();
                            g.setColor(-527369);
                            g.fillRect(0, 0, CommandScreen.screenWidth - 8, h);
                            TextPager pager = new TextPager(2, 2, (CommandScreen.screenWidth - 8) + 2, ad.boxHeight - 4,
                                    systemFont ? 0 : 1);
                            pager.setFont(systemFont ? 8 : LayoutConstants.fontHeights[0], LayoutConstants.bodyStyle.fontStyle, -16776961);
                            pager.setText(ad.text.toCharArray(), ad.text.length());
                            pager.paint(g);
                        } else if (ad.elementType == 2) {
                            if (!screen.menuOpen) {
                                image = ad.animation != null ? ad.animation.frames.getFrame(0) : ad.image;
                            }
                        }
                        CommandScreen.graphics.setColor(-1);
                        CommandScreen.graphics.fillRect(0, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height, CommandScreen.screenWidth, ad.boxHeight);
                        if (MainCanvas.hasPointer) {
                            CommandScreen.graphics.setColor(ad.labels[0] != null || ad.formPopup != null ? -16776961 : -3355444);
                        } else if ((screen.selectedItemIndex < 0 || screen.selectedItemIndex >= screen.items.size()
                                || ((BaseScreen) screen.items.elementAt(screen.focusIndex)).canFocus == false)
                                && (ad.labels[0] != null || ad.formPopup != null)) {
                            CommandScreen.graphics.setColor(-16776961);
                        } else {
                            CommandScreen.graphics.setColor(-3355444);
                        }
                        CommandScreen.graphics.fillRoundRect(1, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height + 1, CommandScreen.screenWidth - 2, ad.boxHeight - 2, 7, 7);
                        CommandScreen.graphics.setColor(-527369);
                        CommandScreen.graphics.fillRoundRect(3, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height + 3, CommandScreen.screenWidth - 6, ad.boxHeight - 6, 5, 5);
                        // The clip keeps the sliding image inside the strip, so it cannot draw
                        // over the list.
                        CommandScreen.graphics.setClip(0, LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height, CommandScreen.screenWidth, ad.boxHeight);
                        
                        int centerX = screen.bounds.x + screen.bounds.width / 2;
                        int top = LayoutConstants.fullContentBox.y + LayoutConstants.fullContentBox.height + 3;
                        
                        // slide the content up in steps of 10 pixels
                        int delay = 100;
                        // The content enters from below in 10 px steps, 100 ms apart. A box height
                        // of 58 gives 5 steps at offsets 50, 40, 30, 20 and 10, about half a
                        // second. The final repaint lets paintAd draw the ad in place.
                        int steps = ad.boxHeight / 10;
                        while (steps > 0) {
                            if (image != null) {
                                CommandScreen.graphics.drawImage(image, centerX, top + steps * 10, Graphics.TOP | Graphics.HCENTER);
                            }
                            AppCanvas.navigator.repaint();
                            try {
                                Thread.sleep(delay);
                            } catch (Exception e) {
                            }
                            steps--;
                        }

                        // The full-screen clip is restored before repainting, so later paints are
                        // not cut to the strip.
                        CommandScreen.graphics.setClip(0, 0, CommandScreen.screenWidth, CommandScreen.screenHeight);
                        screen.repaint();
                    }
                }
            }
        }, 1500);

    }

    /* (non-Javadoc)
     * @see unnamed.BaseScreen#onPointerReleased(int, int)
     */
    public final void onPointerReleased(int x, int y) {
        // Taps on the previous and next areas act as the left and right keys, and a tap on the ad
        // strip goes to the event handler; any other tap is passed to the list.
        if (CommandScreen.hitTest(prevButton, x, y)) {
            onCustomKey(PlatformKeys.keyLeft);
        } else if (CommandScreen.hitTest(nextButton, x, y)) {
            onCustomKey(PlatformKeys.keyRight);
        } else if (CommandScreen.hitTest(adArea, x, y)) {
            AppCanvas.handleEvent(ad);
        } else {
            super.onPointerReleased(x, y);
        }
    }

    /* (non-Javadoc)
     * @see unnamed.BaseScreen#handleGesture(int)
     */
    public final boolean handleGesture(int direction) {
        // Only gestures that start at or above the footer panel count. Direction 0 acts as the
        // right key and direction 1 as the left key; other directions return false so the caller
        // can handle them.
        if (touchDownY <= LayoutConstants.footerPanel.y) {
            if (direction == 0) {
                onCustomKey(PlatformKeys.keyRight);
                return true;
            } else if (direction == 1) {
                onCustomKey(PlatformKeys.keyLeft);
                return true;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see unnamed.ImageLoader#loadImage(java.lang.String)
     */
    public final Image loadImage(String url) {
        // Returns null for every URL; the images shown here are read from the PageCache in
        // renderContent.
        return null;
    }

    /* (non-Javadoc)
     * @see unnamed.BaseScreen#relayout(int)
     */
    public final void relayout(int index) {
        // The index is ignored; all rows are removed and the list stays empty until renderContent
        // runs again.
        removeAllItems();
    }

}
