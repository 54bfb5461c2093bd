package unnamed;

import com.galneno.indiui.IndiCommand;
import com.galneno.newshunt.Main;
import com.galneno.newshunt.NotificationHandler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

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

    /** The delay timer. */
    private Timer delayTimer = new Timer();
    
    /** The hint lines. */
    private Vector hintLines = new Vector(1, 1);

    /** The hint text pager. */
    private TextPager textPager = new TextPager(0, 0, CommandScreen.screenWidth, CommandScreen.screenHeight, LayoutConstants.softKeyStyle.kind);

    /** The image loaded. */
    public boolean imageLoaded = false;

    /** The opened from notification. */
    private boolean openedFromNotification;

    /** The link timer. */
    private Timer linkTimer;

    /** The title. */
    public String title;

    /** The left soft key area. */
    public Bounds leftSoftKeyArea = null;

    /** The right soft key area. */
    public Bounds rightSoftKeyArea = null;

    /** The action area. */
    public Bounds actionArea = null;

    /** The image height. */
    private int imageHeight;

    /** The page. */
    private NewsItem page;

    /** The focused item. */
    private ScreenElement focusedItem;

    /** The was paused. */
    private boolean wasPaused;

    /** The display mode. */
    private int displayMode;

    /** The loading item index. */
    private int loadingItemIndex = -1;
    
    /** The screen content. */
    private PageResponse content;

    /** The Constant defaultSpacing. */
    private static final int defaultSpacing[] = {1,0,0};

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
    public int lineHeight = LayoutConstants.softKeyStyle.lineHeight;

    /**
     * Instantiates a new news detail screen.
     */
    public NewsDetailScreen() {
        super(null);

        this.loader = new PageCache(this);
        this.listener = this;

        if (LayoutConstants.softKeyStyle.kind == 1) {
            CommandScreen.textRenderer.setStyle(LayoutConstants.softKeyStyle.size,
                    LayoutConstants.softKeyStyle.fontStyle, LayoutConstants.softKeyStyle.color);
        } else if (LayoutConstants.softKeyStyle.kind == 0) {
            Font.getFont(Font.FACE_SYSTEM, LayoutConstants.softKeyStyle.fontStyle, LayoutConstants.softKeyStyle.size);
        }
    }
    
    /**
     * Sets the refresh requested.
     *
     * @param requested the new refresh requested
     * @return the value set
     */
    public static boolean setRefreshRequested(boolean requested) {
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
	 * Sets the focused item.
	 *
	 * @param screen the screen
	 * @param focusedItem the focused item
	 * @return the screen element
	 */
	public static ScreenElement setFocusedItem(NewsDetailScreen screen, ScreenElement focusedItem) {
		screen.focusedItem = focusedItem;
		return screen.focusedItem;
	}
	
	/**
	 * Gets the focused item.
	 *
	 * @param screen the screen
	 * @return the focused item
	 */
	public static ScreenElement getFocusedItem(NewsDetailScreen screen) {
		return screen.focusedItem;
	}

    /**
     * Open page.
     *
     * @param hr the hr
     * @param renderNow the render now
     * @param mode the mode
     * @param ps the ps
     * @param openedFromNotification the opened from notification
     */
    public final void openPage(NewsItem hr, boolean renderNow, int mode, CommandScreen ps, boolean openedFromNotification) {
        PageResponse response = null;
        boolean includeImages = false;
        boolean largeText = false;
        if (NotificationHandler.requiredAppData != null) {
            IndicTextLayout.clearCaches();
            includeImages = NotificationHandler.requiredAppData.phoneFont;
            largeText = NotificationHandler.requiredAppData.naviPhoneFont;
        }
        AppCanvas.layoutForMode(includeImages, largeText);
        
        this.openedFromNotification = openedFromNotification;
        this.page = hr;
        if (animation != null) {
            animation.stop();
        }
        loadingItemIndex = -1;
        displayMode = mode;
        title = hr.uid;
        setBounds(LayoutConstants.bottomBarPanel);
        animation = null;
        followingLink = false;
        parentScreen = ps;
        if (mode != 0 && mode != 2) {
            textPager.setBounds(10, 0, bounds.width - 12 - LayoutConstants.mainScrollbar.thumbWidth, LayoutConstants.footerPanel.y - 2);
            hintText = hr.title == null ? "" : hr.title;
            char[] chars = hintText.toCharArray();
            textPager.setFont(LayoutConstants.softKeyStyle.size, LayoutConstants.softKeyStyle.fontStyle, -1);
            hintLines = textPager.setTextReturnLines(chars, chars.length);
            showHint = true;
        } else {
            imageHeight = 0;
        }
        wasPaused = false;
        restoringScroll = false;
        pendingScroll = 0;
        setWrapAround(false);
        String subtitle = " ";
        Image image = null;
        if (mode == 2) {
            subtitle = NotificationHandler.requiredAppData.title;
            image = NewspaperListScreen.decodeImage(NotificationHandler.requiredAppData.logo);
        }
        this.setTitleAndImage(subtitle, image);
        this.addCommand(AppCanvas.okCommand);
        if (page.parts.size() > 0) {
            this.addCommand(refreshCommand);
        }
        this.commandListener = this;
        
        if ((response = this.loader.openPage(hr)) != null && response.kind == -1) {
            AppCanvas.showAlert(null, AppCanvas.strings[81], 2, null, null, null, null, false, false);
            return;
        }
        if (renderNow) {
            focusedItem = null;
            LayoutConstants.bottomBarPanel.height = CommandScreen.screenHeight - (lineHeight + LayoutConstants.footerPanel.height);
            setBounds(LayoutConstants.bottomBarPanel);
            if (!AppCanvas.hasTapped) {
                AppCanvas.themeState.setListener(this, defaultSpacing);
            }
            AppCanvas.themeState.clearCache();
            this.handle(AppCanvas.themeState.takeReadyItems());
        }
        renderContent(response, null);
        if (renderNow) {
            AppCanvas.showScreen(this);
        }
        if (mode == 1) {
            this.delayTimer.cancel();
            this.delayTimer = new Timer();
            this.delayTimer.schedule(new RefreshTask(this), 2000);
        }
    }

    /**
     * Render content.
     *
     * @param renderNow the page content to render
     * @param request the request that produced it, or null
     */
    public final void renderContent(PageResponse renderNow, HttpRequest request) {
        Image image = null;
        NewsItem item = null;
        NewsItem related = null;
        String text = null;

        synchronized ("UiLock") {
            removeCommand(saveImageCommand);
            if (AppCanvas.progressBar.visible) {
                if (request != null && (request.requestType == 0 || request.requestType == 5 || request.requestType == 4)) {
                    return;
                }
            }
            content = renderNow;
            int itemsLeft = scrollOffset3;
            int focusPosition = selectedIndex4;
            int oldFocus = focusIndex;

            if (focusIndex > 0) {
                pendingScroll = focusIndex;
            }
            this.paint();
            try {
                if (renderNow != null) {
                    for (int i = 0; i < renderNow.items.size(); i++) {
                        Object obj = renderNow.items.elementAt(i);
                        if (obj instanceof NewsItem) {
                            imageUrl = null;
                            item = (NewsItem) obj;
                            image = (Image) loader.getCached(0, item.imageUrl, false);
                            if ((image == null && item.imageUrl != null && AppCanvas.pendingFlag)
                                    || (image == null && item.imageUrl != null && displayMode == 1)) {
                                image = (Image) MainCanvas.images.get("loadimg");
                                focusPosition = 0;
                                imageLoaded = false;
                                imageHeight = image.getHeight();
                            } else if (image != null) {
                                imageUrl = item.imageUrl;
                                imageLoaded = true;
                                if (imageHeight > 0 && itemsLeft != bounds.y) {
                                    itemsLeft -= (image.getHeight() - imageHeight);
                                    imageHeight = 0;
                                }
                                Image loadImage = (Image) MainCanvas.images.get("loadimg");
                                if (image.equals(loadImage)) {
                                    focusPosition = 0;
                                    imageHeight = loadImage.getHeight();
                                }
                            }
                            if (displayMode == 1) {
                                if (image != null) {
                                    addItem(new ResultItem(image, false, null, ResultItem.IMAGE, true, null));
                                }
                                related = null;
                                if (null != item.moreLink && !item.moreLink.equals("")) {
                                    related = (NewsItem) loader.getCached(2, item.moreLink, false);
                                }
                                Vector v = new Vector();
                                text = item.body != null ? new StringBuffer().append(new String(item.body, 0, item.body.length, "UTF-8")).append(related != null ? new String(
                                        related.body, 0, related.body.length, "UTF-8") : "").toString() : "Page currently not available.";
                                TextItem textItem = new TextItem(text, LayoutConstants.leftMenuStyle, false);

                                textItem.attachments = v.size() > 0 && item.showAttachments ? v : null;
                                addItem(new TextItem(item.title, LayoutConstants.listTextStyle, false));
                                addItem(textItem);
                                if (null != item.moreLink && !item.moreIsDummy && !item.moreLink.equals("") && related == null) {
                                    addItem(new TextItem(item.moreLink, TextItem.defaultColor, true));
                                }
                            } else {
                                addItem(new ScrollControl(10));
                                addItem(new TextItem(item.title, LayoutConstants.listTextStyle, false));
                                addItem(new ScrollControl(5));
                                if (image != null) {
                                    addItem(new ResultItem(image, false, null, ResultItem.IMAGE, false, null));
                                    addItem(new ScrollControl(5));
                                } else if (item.imageUrl != null) {
                                    addItem(new EditableTextItem(AppCanvas.strings[100], "", 3, 10, 1, 0));
                                    loadingItemIndex = items.size() - 1;
                                    addItem(new ScrollControl(5));
                                }
                                related = null;
                                if (null != item.moreLink && !item.moreLink.equals("")) {
                                    related = (NewsItem) loader.getCached(2, item.moreLink, false);
                                }
                                Vector v = new Vector();
                                text = item.body != null ? new StringBuffer().append(new String(item.body, 0, item.body.length, "UTF-8")).append(related != null ? new String(
                                        related.body, 0, related.body.length, "UTF-8") : "").toString() : (item.parts.size() > 0 ? text : "Page currently not available.");
                                TextItem textItem = new TextItem(text, LayoutConstants.leftMenuStyle, false);

                                textItem.attachments = v.size() > 0 && item.showAttachments ? v : null;
                                addItem(textItem);
                                if (item.moreLink != null && !item.moreIsDummy && loader.getCached(2, item.moreLink, false) == null) {
                                    if (followingLink) {
                                        addItem(new ScrollControl(CommandScreen.screenHeight * 2 / 100));
                                        addItem(new TextItem(item.moreWaitText, -11184811, false));
                                        addItem(new ScrollControl(CommandScreen.screenHeight * 2 / 100));
                                    } else if (null != item.moreText && !item.moreText.equals("")) {
                                        addItem(new EditableTextItem(item.moreText, "", 3, 15, 1, 0));
                                    }
                                }
                                String htmlContent = null;
                                if (item.parts.size() > 0) {
                                    addItem(new ScrollControl(2));
                                    int j = 0;
                                    for (int u = item.parts.size(); j < u; j++) {
                                        htmlContent = item.parts.elementAt(j) instanceof byte[] ? new String(
                                                (byte[]) item.parts.elementAt(j), 0, ((byte[]) item.parts.elementAt(j)).length,
                                                "UTF-8") : item.parts.elementAt(j).toString();
                                        if (htmlContent.startsWith("<table>")) {
                                            TableItem table = new TableItem(htmlContent, this);
                                            table.layout(table.preferredWidth, -1, 0, -1);
                                            addItem(table);
                                            addItem(new ScrollControl(3));
                                        } else {
                                            addItem(new ScrollControl(2));
                                            addItem((htmlContent.trim().startsWith("<b>")) ? new TextItem(htmlContent.substring(htmlContent.indexOf("<b>") + 3, htmlContent.indexOf("</b>")),
                                                    LayoutConstants.checkStyle, false) : new TextItem(htmlContent, LayoutConstants.leftMenuStyle,
                                                    false));
                                            addItem(new ScrollControl(2));
                                        }
                                    }
                                }
                                int j = 0;
                                for (int u = item.contacts.size(); j < u; j++) {
                                    addItem(new EditableTextItem(new StringBuffer().append("")
                                            .append(((LabelEntry) item.contacts.elementAt(j)).label).toString(), "", 3, 10,
                                            1, 0));
                                }
                            }
                            addShareLink(item);
                        }
                    }
                }
                if (restoringScroll && request != null && !request.succeeded) {
                    AppCanvas.showAlert(null, AppCanvas.strings[71], 2, null, null, null, this, false, false);
                    return;
                }
                if (AppCanvas.hasTapped==false) {
                    addItem(new TextItem("", 16777215, false));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                wasPaused = false;
                AppCanvas.progressBar.hide();
                if (restoringScroll) {
                    scrollOffset3 = savedScroll;
                    restoringScroll = false;
                } else {
                    scrollOffset3 = itemsLeft;
                    if (focusPosition > 0) {
                        selectedIndex4 = focusPosition;
                        focusIndex = focusPosition;
                    }
                }
            }
            if (pendingScroll > 0) {
                selectLastVisible();
            }
            if (oldFocus == loadingItemIndex) {
                focusIndex = oldFocus;
            }
            if (AppCanvas.hasPlatformHook && null != image && !image.equals(MainCanvas.images.get("loadimg")) && !PhotoGalleryScreen.ioFailed) {
                addCommand(saveImageCommand);
            }
            if (refreshing && savedPosition != 0) {
                focusIndex = itemAt(savedPosition);
                scrollOffset3 = savedPosition;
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
    private void addShareLink(NewsItem item) {
        if (item.shareable && StringUtils.isNotBlank(AppCanvas.savedTag)) {
            addItem(new ScrollControl(3));
            addItem(new EditableTextItem(AppCanvas.savedTag, "", 3, 10, 1, 0));
        }
    }

    /**
     * Command action.
     *
     * @param command the command
     */
    public final void commandAction(IndiCommand command) {
        if (command == AppCanvas.okCommand) {
            if (loader != null) {
                loader.timer.cancel();
            }
            focusedItem = null;
            Main.isNotificationView=false;
            goBack();
        } else if (command == refreshCommand) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            scheduleRefresh(1);
        } else if (command == AppCanvas.upgradeCommand) {
        	AppCanvas.runStep(-1);
        } else if (command == saveImageCommand) {
            byte[] imag1 = (byte[]) loader.getCached(0, imageUrl, true);
            if (imag1 != null) {
                String key1 = "image=";
                int p1 = imageUrl.indexOf(key1);
                String imgName = imageUrl.substring(p1 + key1.length(), imageUrl.indexOf("&npKey="));
                AppCanvas.platformHook.saveImage(imag1, imgName);
            }
        }
    }

    /* (non-Javadoc)
     * @see unnamed.ScrollList#onCustomKey(int)
     */
    public final synchronized void onCustomKey(int keyCode) {
        if (refreshRequested) {
            scheduleRefresh(page.refreshInterval);
            refreshRequested = false;
        }
        // '0' key
        if (keyCode == 48) {            
        	AppCanvas.runStep(-1);
        }
        // '5' key refreshes the page
        if (keyCode == 53) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            scheduleRefresh(1);
            return;
        }
        if (focusIndex >= 0 && focusIndex < items.size() && (((BaseScreen) items.elementAt(focusIndex)).visible == false && (null != focusedItem && (focusedItem.labels[0] != null || focusedItem.screen != null)))) {
            if (keyCode == PlatformKeys.keyFire || keyCode == PlatformKeys.keyCancel || keyCode == PlatformKeys.keyMenu) {
                AppCanvas.handleEvent(focusedItem);
                return;
            }
        }
        if (displayMode == 1 && keyCode == PlatformKeys.keyRight) {
            delayTimer.cancel();
            showHint = false;
        }
        super.onCustomKey(keyCode);
        if (!AppCanvas.hasTapped && (focusIndex == items.size() - 1 && (null != focusedItem && (focusedItem.labels[0] != null || focusedItem.screen != null)))) {
            selectedIndex4 = -1;
            this.repaint();
        }
    }

    /**
     * Schedule refresh.
     *
     * @param statusCode the refresh interval
     */
    private void scheduleRefresh(int statusCode) {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        if (statusCode != 0 && (page.parts.size() > 0)) {
            if (System.currentTimeMillis() - page.loadedAt > statusCode) {
                refreshTimer.schedule(new TimerTask() {
                    private final NewsDetailScreen screen;{screen = NewsDetailScreen.this;}
                    public final void run() {
                        if (System.currentTimeMillis() - MainCanvas.lastInputTime > 120000L) {
                            setRefreshRequested(true);
                            return;
                        }
                        refreshing = true;
                        screen.savedPosition = NotificationHandler.viewer.scrollOffset3;
                        final Thread t = new Thread(new Runnable() {
                        	private final NewsDetailScreen screen;{screen = NewsDetailScreen.this;}
                            public final void run() {
                                PageResponse response = null;
                                Object detail = null;
                                try {
                                    if (null != (detail = Main.notificationHandler.fetchNews(false))) {
                                        response = screen.loader.openPage((NewsItem) detail);
                                        screen.renderContent(response, null);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            
                        });
                        
                        t.start();
                        AppCanvas.showAlert(null, "Refreshing...", 2, null, null, null, null, false, false);
                    }
                }, 0);
            } else {
                int spacing = (int) (System.currentTimeMillis() - page.loadedAt);
               
                refreshTimer.schedule(new TimerTask() {
                	private final NewsDetailScreen screen;{screen = NewsDetailScreen.this;}
                    public final void run() {
                        if (System.currentTimeMillis() - MainCanvas.lastInputTime > 120000L) {
                            setRefreshRequested(true);
                            return;
                        }
                        refreshing = true;
                        screen.savedPosition = NotificationHandler.viewer.scrollOffset3;
                        final Thread t = new Thread(new Runnable() {
                        	private final NewsDetailScreen screen;{screen = NewsDetailScreen.this;}
                            public final void run() {
                                PageResponse response = null;
                                Object detail = null;
                                try {
                                    if (null != (detail = Main.notificationHandler.fetchNews(false))) {
                                        response = screen.loader.openPage((NewsItem) detail);
                                        screen.renderContent(response, null);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            
                        });
                        t.start();
                        AppCanvas.showAlert(null, "Refreshing...", 2, null, null, null, null, false, false);
                    }
                }, statusCode - spacing);
            }
        }
    }

    /* (non-Javadoc)
     * @see unnamed.BaseScreen#onFocusChanged(boolean)
     */
    public final void onFocusChanged(boolean overlay) {
        wasPaused = AppCanvas.progressBar.visible;
        AppCanvas.progressBar.hide();

        if (animation != null) {
            animation.stop();
            animation = null;
        }
        AppCanvas.themeState.setListener(null, defaultSpacing);
        if (null != linkTimer) {
            linkTimer.cancel();
        }
        if (null != refreshTimer) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }

    /* (non-Javadoc)
     * @see unnamed.BaseScreen#onShowingChanged(boolean)
     */
    public final void onShowingChanged(boolean overlay) {
        if (wasPaused) {
            AppCanvas.progressBar.show(LayoutConstants.bottomBarPanel.borderColor);
        }
        if (!AppCanvas.hasTapped) {
            AppCanvas.themeState.setListener(this, defaultSpacing);
            this.handle(AppCanvas.themeState.takeReadyItems());
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        scheduleRefresh(page.refreshInterval);
    }

    /* (non-Javadoc)
     * @see unnamed.ScrollList#paintContent()
     */
    public final synchronized void paintContent() {
        String title = "";
        try {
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
        CommandScreen.graphics.setClip(bounds.x, 0, softKeysWidth, lineHeight);
        CommandScreen.graphics.setColor(-2216663);
        CommandScreen.graphics.fillRect(bounds.x, 0, softKeysWidth, lineHeight);

        //draw header separator line
        CommandScreen.graphics.setColor(13421772);
        CommandScreen.graphics.fillRect(LayoutConstants.mainPanel.x, LayoutConstants.mainPanel.y + lineHeight + titleY - 1, LayoutConstants.mainPanel.width, 1);

        if (PlatformKeys.platform == 1) {
            CommandScreen.drawTextOnScreen(title, 0, title.length(), 4, titleY + lineHeight / 2,
                    LayoutConstants.softKeyStyle.kind, LayoutConstants.softKeyStyle.size,
                    LayoutConstants.softKeyStyle.fontStyle, -1, LayoutConstants.leftMenuStyle.flags, CommandScreen.screenWidth, 4, 6);
        } else {
            int titleW = CommandScreen.textRenderer.measure(title.toCharArray(), 0, title.length());

            CommandScreen.drawTextOnScreen(title, 0, title.length(), (CommandScreen.screenWidth - titleW) / 2, titleY + lineHeight / 2,
                    LayoutConstants.softKeyStyle.kind, LayoutConstants.softKeyStyle.size,
                    LayoutConstants.softKeyStyle.fontStyle, -1, LayoutConstants.leftMenuStyle.flags, CommandScreen.screenWidth, 4, 6);
        }
        super.paintContent();

        if ((showHint || !imageLoaded) && displayMode == 1) {
            int requiredRows = hintLines.size() - 1 >= 2 ? 2 : 1;
            
            CommandScreen.graphics.drawRect(5, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height - LayoutConstants.softKeyStyle.lineHeight * requiredRows - 8, bounds.width - 10 - LayoutConstants.mainScrollbar.thumbWidth - 1, LayoutConstants.softKeyStyle.lineHeight * requiredRows + 2);
            MainCanvas.getInstance();
            CommandScreen.fillStripedRect(MainCanvas.display.numAlphaLevels() > 2 ? -1070780898 : -13816290, 5, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height - LayoutConstants.softKeyStyle.lineHeight * requiredRows - 8, bounds.width - 10 - LayoutConstants.mainScrollbar.thumbWidth, LayoutConstants.softKeyStyle.lineHeight * requiredRows + 3);
            textPager.setFont(LayoutConstants.softKeyStyle.size, LayoutConstants.softKeyStyle.fontStyle, -1);

            textPager.setLines(hintText.toCharArray(), hintLines, hintLines.size() - 1);
            textPager.setBounds(10, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height - LayoutConstants.softKeyStyle.lineHeight * requiredRows - 5, bounds.width - 12 - LayoutConstants.mainScrollbar.thumbWidth, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height - 2);
            textPager.paint(CommandScreen.graphics);
        }
        if (focusedItem != null && !AppCanvas.hasTapped) {
            paintActionButton();
        }
    }

    /**
     * Paint action button.
     */
    private void paintActionButton() {
        if (focusedItem != null && !inSubMenu) {
            if (MainCanvas.hasPointer) {
                actionArea = new Bounds(bounds.x, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height, bounds.width, focusedItem.timeout, 1, 1, 0, 0, 0, false);
            }
            CommandScreen.graphics.setColor(-1);
            CommandScreen.graphics.fillRect(0, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height, CommandScreen.screenWidth, focusedItem.timeout);
            if (MainCanvas.hasPointer) {
                CommandScreen.graphics.setColor(focusedItem.labels[0] != null || focusedItem.screen != null ? -16776961 : -3355444);
            } else if (((BaseScreen) items.elementAt(focusIndex)).visible == false && (focusedItem.labels[0] != null || focusedItem.screen != null)) {
                CommandScreen.graphics.setColor(-16776961);
            } else {
                CommandScreen.graphics.setColor(-3355444);
            }
            CommandScreen.graphics.fillRoundRect(1, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height + 1, CommandScreen.screenWidth - 2, focusedItem.timeout - 2, 7, 7);
            CommandScreen.graphics.setColor(-527369);
            CommandScreen.graphics.fillRoundRect(3, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height + 3, CommandScreen.screenWidth - 6, focusedItem.timeout - 6, 5, 5);

            if (focusedItem.flags == 1) {
                boolean systemFont = NotificationHandler.requiredAppData != null && NotificationHandler.requiredAppData.phoneFont;
                TextPager pager = new TextPager(4, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height + 3, (CommandScreen.screenWidth - 8) + 4, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height + focusedItem.timeout,
                        systemFont ? 0 : 1);
                pager.setFont(systemFont ? 8 : LayoutConstants.tabStops[0], LayoutConstants.leftMenuStyle.fontStyle, -16776961);
                pager.setText(focusedItem.imgData.toCharArray(), focusedItem.imgData.length());
                pager.paint(CommandScreen.graphics);
            } else if (focusedItem.flags == 2) {
                Image image = null;
                if (focusedItem.element != null) {
                    animation = focusedItem.element;
                } else if (focusedItem.image != null) {
                    image = focusedItem.image;
                }
                int focusX = bounds.x + bounds.width / 2;
                int focusY = LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height + focusedItem.timeout / 2;

                if (animation != null) {
                    animation.placeWithClip(focusX, focusY, Graphics.HCENTER | Graphics.VCENTER, false);
                    animation.start();
                    image = animation.frames.getFrame(animation.frameIndex);
                }
                if (image != null) {
                    CommandScreen.graphics.drawImage(image, focusX, focusY, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        } else if (MainCanvas.hasPointer) {
            actionArea = null;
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
    public final void setItem(BaseScreen item) {
        if (item instanceof ResultItem) {
            ResultItem result = (ResultItem) item;
            for (int i = 0; i < content.items.size(); i++) {
                ScreenElement element;
                if (content.items.elementAt(i) instanceof ScreenElement && (element = (ScreenElement) content.items.elementAt(i)).imgData.equals(result.value)) {
                    AppCanvas.handleEvent(element);
                    break;
                }
            }
        } else if (item instanceof EditableTextItem) {
            String label = ((EditableTextItem) item).getText();
            if (StringUtils.isNotBlank(AppCanvas.savedTag) && label.equals(AppCanvas.savedTag)) {
                if (AppCanvas.lastScreen != null) {
                    new LinkOpener(AppCanvas.lastScreen, AppCanvas.savedTagExtra);
                }
                return;
            }
            if (content != null && content.items.size() > 0) {
                for (int i = 0; i < content.items.size(); i++) {
                    Object obj;
                    if ((obj = content.items.elementAt(i)) instanceof NewsItem) {
                        NewsItem entry = (NewsItem) obj;
                        if (null != entry.moreLink && !entry.moreLink.equals("") && label.equals(entry.moreText)) {
                            savedScroll = scrollOffset3;
                            restoringScroll = true;
                            if (focusIndex > 0) {
                                pendingScroll = focusIndex;
                            }
                            followingLink = true;
                            renderContent(content, null);
                            loader.requestResource(entry.moreLink, 2, PageCache.currentUid, true, true);
                            break;
                        }
                        if (label.equals(AppCanvas.strings[100]) && entry.imageUrl != null) {
                            loader.putCached(0, new KeyValueEntry(entry.imageUrl, (Image) MainCanvas.images.get("loadimg"), null));
                            loader.requestResource(entry.imageUrl, 0, new StringBuffer().append("").append(entry.uid).toString(), false, true);
                            renderContent(content, null);
                            break;
                        }
                        for (int j = 0; j < entry.contacts.size(); j++) {
                            LabelEntry param;
                            if (label.equals((param = (LabelEntry) entry.contacts.elementAt(j)).label) && param.glyphStyle != null) {
                                new LinkOpener(param.glyphStyle, null);
                            }
                        }
                    }
                }
            }
        }
        if (item instanceof TextItem) {
            TextItem textItem = (TextItem) item;
            if (content != null && content.items.size() > 0) {
                for (int i = 0; i < content.items.size(); i++) {
                    Object obj;
                    ScreenElement element;
                    if ((obj = content.items.elementAt(i)) instanceof ScreenElement && (element = (ScreenElement) obj).imgData.equals(textItem.getText())) {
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
            if (AppCanvas.themeState != null) {
                AppCanvas.themeState.setListener(null, defaultSpacing);
                AppCanvas.themeState.clearCache();
            }
            if (openedFromNotification) {
                NotificationHandler.isLoading = false;
                if (NotificationHandler.requiredAppData == null) {
                	AppCanvas.drawLoading();
                	AppCanvas.runStep(AppCanvas.isRegistered ? 0 : 14);
                } else {
                	AppCanvas.drawLoading();
                    if (NotificationHandler.selectedItem != null) {
                        if (AppCanvas.isRegistered) {
                        	AppCanvas.setActiveFile(NotificationHandler.requiredAppData);
                            AppCanvas.activeKey = NotificationHandler.selectedItem.key;
                            AppCanvas.runStep(0);
                        } else {
                            if (NotificationHandler.selectedItem.optional) {
                                NotificationHandler.selectedItem.optional = false;
                                NotificationHandler.requiredAppData.categories.setElementAt(NotificationHandler.selectedItem, NotificationHandler.requiredAppData.categories.indexOf(NotificationHandler.selectedItem));
                                RecordStorage.saveCategories(NotificationHandler.requiredAppData);
                            }
                            if (StringUtils.isEqual(NotificationHandler.fKey, AppCanvas.savedKey)) {
                                NotificationHandler.requiredAppData.isNew = true;
                                AppCanvas.selectUser(NotificationHandler.requiredAppData.familyKey, true);
                            }
                            RecordStorage.touchRecent(NotificationHandler.requiredAppData.getFullKey());
                            AppCanvas.setActiveFile(NotificationHandler.requiredAppData);
                            if (AppCanvas.activeItem == null || (AppCanvas.activeItem != null && StringUtils.isEqual(NotificationHandler.requiredAppData.familyKey, AppCanvas.activeItem.familyKey))) {
                                IndicTextLayout.clearCaches();
                                AppCanvas.layoutForMode(NotificationHandler.requiredAppData.phoneFont, NotificationHandler.requiredAppData.naviPhoneFont);
                            }
                            AppCanvas.activeKey = AppCanvas.selectedKey = NotificationHandler.selectedItem.key;
                            AppCanvas.runStep(0);
                        }
                    } else {
                        if (!AppCanvas.isRegistered && StringUtils.isEqual(NotificationHandler.fKey, AppCanvas.savedKey)) {
                            NotificationHandler.requiredAppData.isNew = true;
                            AppCanvas.selectUser(NotificationHandler.requiredAppData.familyKey, true);
                            AppCanvas.runStep(5);
                        } else {
                        	AppCanvas.runStep(5);
                        }
                    }
                }
            } else if (parentScreen != null) {
                if (NotificationHandler.requiredAppData != null) {
                    boolean restoreSmall = false;
                    boolean restoreLarge = false;
                    if (AppCanvas.activeItem != null && (AppCanvas.activeItem == null || !StringUtils.isEqual(NotificationHandler.requiredAppData.familyKey, AppCanvas.activeItem.familyKey))) {
                        IndicTextLayout.clearCaches();
                        restoreSmall = AppCanvas.activeItem.phoneFont;
                        restoreLarge = AppCanvas.activeItem.naviPhoneFont;
                    }
                    AppCanvas.layoutForMode(restoreSmall, restoreLarge);
                }
                AppCanvas.navigator.setScreen(parentScreen);
            } else {
                NotificationHandler.isLoading = false;
                AppCanvas.drawLoading();
                AppCanvas.runStep(AppCanvas.isRegistered ? 0 : 14);
            }
        } catch (Exception e) {
            NotificationHandler.isLoading = false;
            AppCanvas.drawLoading();
            AppCanvas.runStep(AppCanvas.isRegistered ? 0 : 14);
        } finally {
            NotificationHandler.resetState();
        }
    }

    /* (non-Javadoc)
     * @see unnamed.Host#handle(unnamed.PageResponse)
     */
    public final void handle(PageResponse screenContent) {
        ScreenElement element = null;
        for (int i = 0; i < screenContent.items.size(); i++) {
            if (screenContent.items.elementAt(i) instanceof ScreenElement) {
                element = (ScreenElement) screenContent.items.elementAt(i);
                if (element.elementType == 0 && element.flags != 4) {
                    break;
                }
                if (element.flags == 4) {
                    focusedItem = null;
                    synchronized ("UiLock") {
                        LayoutConstants.bottomBarPanel.height = CommandScreen.screenHeight - (lineHeight + LayoutConstants.footerPanel.height);
                        setBounds(LayoutConstants.bottomBarPanel);
                        titleDirty = true;
                    }
                    repaint();
                }
                element = null;
            }
        }
        if (element == null) {
            if (animation != null) {
                animation.stop();
            }
            return;
        } else {
            if (null != linkTimer) {
                linkTimer.cancel();
            }
            if (focusedItem == element) {
                return;
            }
        }
        linkTimer = new Timer();
        final ScreenElement element1 = element;
        linkTimer.schedule(new TimerTask() {

            private final NewsDetailScreen screen;{screen = NewsDetailScreen.this;}

            public ScreenElement target;{target = element1;}

            public final void run() {
                if (MainCanvas.current instanceof NewsDetailScreen && !AppCanvas.hasTapped) {
                    if (NewsDetailScreen.getAnimation(screen) != null) {
                        NewsDetailScreen.getAnimation(screen).stop();
                        NewsDetailScreen.setAnimation(screen,(SpriteAnimator) null);
                    }

                    ScreenElement item = target;
                    boolean systemFont = NotificationHandler.requiredAppData != null && NotificationHandler.requiredAppData.phoneFont;
                    int h = (systemFont ? Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() : LayoutConstants.tabStops[0]) * 2;
                    item.timeout = Math.max(h + 8, target.posY + 8);

                    if (MainCanvas.hasPointer) {
                        LayoutConstants.bottomBarPanel.height = CommandScreen.screenHeight - (screen.lineHeight + item.timeout + LayoutConstants.footerPanel.height);
                    } else {
                        LayoutConstants.bottomBarPanel.height = CommandScreen.screenHeight - (screen.lineHeight + item.timeout);
                    }
                    screen.setBounds(LayoutConstants.bottomBarPanel);
                    focusedItem = item;
                    if (screen.inSubMenu) {
                        return;
                    }
                    synchronized ("Infotech") {
                        Image image = null;
                        
                        if (focusedItem.flags == 1) {
                            image = Image.createImage(CommandScreen.screenWidth - 8, h);
                            Graphics g = image.getGraphics();
                            g.setColor(-527369);
                            g.fillRect(0, 0, CommandScreen.screenWidth - 8, h);
                            TextPager pager = new TextPager(2, 2, (CommandScreen.screenWidth - 8) + 2, focusedItem.timeout - 4,
                                    systemFont ? 0 : 1);
                            pager.setFont(systemFont ? 8 : LayoutConstants.tabStops[0], LayoutConstants.leftMenuStyle.fontStyle, -16776961);
                            pager.setText(focusedItem.imgData.toCharArray(), focusedItem.imgData.length());
                            pager.paint(g);
                        } else if (focusedItem.flags == 2) {
                            if (!screen.inSubMenu) {
                                image = focusedItem.element != null ? focusedItem.element.frames.getFrame(0) : focusedItem.image;
                            }
                        }
                        CommandScreen.graphics.setColor(-1);
                        CommandScreen.graphics.fillRect(0, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height, CommandScreen.screenWidth, focusedItem.timeout);
                        if (MainCanvas.hasPointer) {
                            CommandScreen.graphics.setColor(focusedItem.labels[0] != null || focusedItem.screen != null ? -16776961 : -3355444);
                        } else if ((screen.selectedIndex4 < 0 || screen.selectedIndex4 >= screen.items.size()
                                || ((BaseScreen) screen.items.elementAt(screen.focusIndex)).visible == false)
                                && (focusedItem.labels[0] != null || focusedItem.screen != null)) {
                            CommandScreen.graphics.setColor(-16776961);
                        } else {
                            CommandScreen.graphics.setColor(-3355444);
                        }
                        CommandScreen.graphics.fillRoundRect(1, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height + 1, CommandScreen.screenWidth - 2, focusedItem.timeout - 2, 7, 7);
                        CommandScreen.graphics.setColor(-527369);
                        CommandScreen.graphics.fillRoundRect(3, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height + 3, CommandScreen.screenWidth - 6, focusedItem.timeout - 6, 5, 5);
                        CommandScreen.graphics.setClip(0, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height, CommandScreen.screenWidth, focusedItem.timeout);
                        
                        int focusX = screen.bounds.x + screen.bounds.width / 2;
                        int focusY = LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height + 3;
                        
                        // slide the content up in steps of 10 pixels
                        int delay = 100;
                        int steps = focusedItem.timeout / 10;
                        while (steps > 0) {
                            if (image != null) {
                                CommandScreen.graphics.drawImage(image, focusX, focusY + steps * 10, Graphics.TOP | Graphics.HCENTER);
                            }
                            ((GameCanvas) AppCanvas.navigator).repaint();
                            try {
                                Thread.sleep(delay);
                            } catch (Exception e) {
                            }
                            steps--;
                        }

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
        if (CommandScreen.hitTest(leftSoftKeyArea, x, y)) {
            onCustomKey(PlatformKeys.keyUp);
        } else if (CommandScreen.hitTest(rightSoftKeyArea, x, y)) {
            onCustomKey(PlatformKeys.keyDown);
        } else if (CommandScreen.hitTest(actionArea, x, y)) {
            AppCanvas.handleEvent(focusedItem);
        } else {
            super.onPointerReleased(x, y);
        }
    }

    /* (non-Javadoc)
     * @see unnamed.BaseScreen#handleGesture(int)
     */
    public final boolean handleGesture(int dir) {
        if (touchDownY <= LayoutConstants.footerPanel.y) {
            if (dir == 0) {
                onCustomKey(PlatformKeys.keyDown);
                return true;
            } else if (dir == 1) {
                onCustomKey(PlatformKeys.keyUp);
                return true;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see unnamed.ImageLoader#loadImage(java.lang.String)
     */
    public final Image loadImage(String url) {
        return null;
    }

    /* (non-Javadoc)
     * @see unnamed.BaseScreen#relayout(int)
     */
    public final void relayout(int invalidate) {
        paint();
    }

}
