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
    public PageLoader loader;
    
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
    private HttpRequest2 page;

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
    public int savedPosition = bounds.top;
    
    /** The cmd refresh. */
    private final IndiCommand refreshCommand = new IndiCommand(PlatformKeys.strings[47], PlatformKeys.FlagDummy == false ? "[5]" : null, null, 4, 1);

    /** The refresh timer. */
    private Timer refreshTimer;

    /** The refresh requested. */
    private static boolean refreshRequested = false;

    /** The line height. */
    public int lineHeight = Styles.softKeyLabelStyle.height;

    /**
     * Instantiates a new news detail screen.
     */
    public NewsDetailScreen() {
        super(null);

        this.loader = new PageLoader(this);
        this.elementListener = this;

        if (Styles.softKeyLabelStyle.fontKind == 1) {
            CommandScreen.titleRenderer.setFont(Styles.softKeyLabelStyle.fontSize,
                    Styles.softKeyLabelStyle.fontStyle, Styles.softKeyLabelStyle.fontColor);
        } else if (Styles.softKeyLabelStyle.fontKind == 0) {
            Font.getFont(Font.FACE_SYSTEM, Styles.softKeyLabelStyle.fontStyle, Styles.softKeyLabelStyle.fontSize);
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
    public final void openPage(HttpRequest2 hr, boolean renderNow, int mode, CommandScreen ps, boolean openedFromNotification) {
        PageResponse response = null;
        boolean includeImages = false;
        boolean largeText = false;
        if (NotificationHandler.requiredAppData != null) {
            IndicTextLayout.clearCaches();
            includeImages = NotificationHandler.requiredAppData.compactMode;
            largeText = NotificationHandler.requiredAppData.largeText;
        }
        PlatformKeys.applyFontSettings(includeImages, largeText);
        
        this.openedFromNotification = openedFromNotification;
        this.page = hr;
        if (animation != null) {
            animation.stop();
        }
        loadingItemIndex = -1;
        displayMode = mode;
        title = hr.title;
        setBounds(Styles.bottomBarPanel);
        animation = null;
        followingLink = false;
        parentScreen = ps;
        if (mode != 0 && mode != 2) {
            textRenderer.setBounds(10, 0, bounds.width - 12 - Styles.mainScrollbar.thickness, Styles.footerPanel.top - 2);
            hintText = hr.url == null ? "" : hr.url;
            char[] chars = hintText.toCharArray();
            textRenderer.setFont(Styles.softKeyLabelStyle.fontSize, Styles.softKeyLabelStyle.fontStyle, -1);
            hintLines = textRenderer.setTextReturnLines(chars, chars.length);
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
            subtitle = NotificationHandler.requiredAppData.name;
            image = ImageUtils.decodeImage(NotificationHandler.requiredAppData.imageData);
        }
        this.setTitleAndImage(subtitle, image);
        this.addCommand(PlatformKeys.okCommand);
        if (page.headers.size() > 0) {
            this.addCommand(refreshCommand);
        }
        this.cmdListener = this;
        
        if ((response = this.loader.openPage(hr)) != null && response.kind == -1) {
            PlatformKeys.showAlert(null, PlatformKeys.strings[81], 2, null, null, null, null, false, false);
            return;
        }
        if (renderNow) {
            focusedItem = null;
            Styles.bottomBarPanel.height = CommandScreen.screenHeight - (lineHeight + Styles.footerPanel.height);
            setBounds(Styles.bottomBarPanel);
            if (!PlatformKeys.hasTapped) {
                PlatformKeys.themeState.apply(this, defaultSpacing);
            }
            PlatformKeys.themeState.refresh();
            this.setItem(PlatformKeys.themeState.current());
        }
        renderContent(response, null);
        if (renderNow) {
            PlatformKeys.showScreen(this);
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
        HttpRequest2 item = null;
        HttpRequest2 related = null;
        String text = null;

        synchronized ("UiLock") {
            removeCommand(saveImageCommand);
            if (PlatformKeys.progressBar.busy) {
                if (request != null && (request.kind == 0 || request.kind == 5 || request.kind == 4)) {
                    return;
                }
            }
            content = renderNow;
            int itemsLeft = scrollOffset;
            int focusPosition = highlightIndex;
            int oldFocus = focusIndex;

            if (focusIndex > 0) {
                pendingScroll = focusIndex;
            }
            this.paint();
            try {
                if (renderNow != null) {
                    for (int i = 0; i < renderNow.items.size(); i++) {
                        Object obj = renderNow.items.elementAt(i);
                        if (obj instanceof HttpRequest2) {
                            imageUrl = null;
                            item = (HttpRequest2) obj;
                            image = (Image) loader.getCached(0, item.query, false);
                            if ((image == null && item.query != null && PlatformKeys.imagesDeferred)
                                    || (image == null && item.query != null && displayMode == 1)) {
                                image = (Image) MainCanvas.images.get("loadimg");
                                focusPosition = 0;
                                imageLoaded = false;
                                imageHeight = image.getHeight();
                            } else if (image != null) {
                                imageUrl = item.query;
                                imageLoaded = true;
                                if (imageHeight > 0 && itemsLeft != bounds.top) {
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
                                if (null != item.tag && !item.tag.equals("")) {
                                    related = (HttpRequest2) loader.getCached(2, item.tag, false);
                                }
                                Vector v = new Vector();
                                text = item.body != null ? new StringBuffer().append(new String(item.body, 0, item.body.length, "UTF-8")).append(related != null ? new String(
                                        related.body, 0, related.body.length, "UTF-8") : "").toString() : "Page currently not available.";
                                TextItem textItem = new TextItem(text, Styles.leftMenuStyle, false);

                                textItem.attachments = v.size() > 0 && item.secure ? v : null;
                                addItem(new TextItem(item.url, Styles.softKeyFocusStyle, false));
                                addItem(textItem);
                                if (null != item.tag && !item.closed && !item.tag.equals("") && related == null) {
                                    addItem(new TextItem(item.tag, TextItem.defaultColor, true));
                                }
                            } else {
                                addItem(new ScrollControl(10));
                                addItem(new TextItem(item.url, Styles.softKeyFocusStyle, false));
                                addItem(new ScrollControl(5));
                                if (image != null) {
                                    addItem(new ResultItem(image, false, null, ResultItem.IMAGE, false, null));
                                    addItem(new ScrollControl(5));
                                } else if (item.query != null) {
                                    addItem(new EditableTextItem(PlatformKeys.strings[100], "", 3, 10, 1, 0));
                                    loadingItemIndex = items.size() - 1;
                                    addItem(new ScrollControl(5));
                                }
                                related = null;
                                if (null != item.tag && !item.tag.equals("")) {
                                    related = (HttpRequest2) loader.getCached(2, item.tag, false);
                                }
                                Vector v = new Vector();
                                text = item.body != null ? new StringBuffer().append(new String(item.body, 0, item.body.length, "UTF-8")).append(related != null ? new String(
                                        related.body, 0, related.body.length, "UTF-8") : "").toString() : (item.headers.size() > 0 ? text : "Page currently not available.");
                                TextItem textItem = new TextItem(text, Styles.leftMenuStyle, false);

                                textItem.attachments = v.size() > 0 && item.secure ? v : null;
                                addItem(textItem);
                                if (item.tag != null && !item.closed && loader.getCached(2, item.tag, false) == null) {
                                    if (followingLink) {
                                        addItem(new ScrollControl(CommandScreen.screenHeight * 2 / 100));
                                        addItem(new TextItem(item.label, -11184811, false));
                                        addItem(new ScrollControl(CommandScreen.screenHeight * 2 / 100));
                                    } else if (null != item.note && !item.note.equals("")) {
                                        addItem(new EditableTextItem(item.note, "", 3, 15, 1, 0));
                                    }
                                }
                                String htmlContent = null;
                                if (item.headers.size() > 0) {
                                    addItem(new ScrollControl(2));
                                    int j = 0;
                                    for (int u = item.headers.size(); j < u; j++) {
                                        htmlContent = item.headers.elementAt(j) instanceof byte[] ? new String(
                                                (byte[]) item.headers.elementAt(j), 0, ((byte[]) item.headers.elementAt(j)).length,
                                                "UTF-8") : item.headers.elementAt(j).toString();
                                        if (htmlContent.startsWith("<table>")) {
                                            TableItem table = new TableItem(item.headers
                                                    .elementAt(j).toString(), this);
                                            table.configure(table.columnWidths, -1, 0, -1);
                                            addItem(table);
                                            addItem(new ScrollControl(3));
                                        } else {
                                            addItem(new ScrollControl(2));
                                            addItem((htmlContent.trim().startsWith("<b>")) ? new TextItem(htmlContent.substring(htmlContent.indexOf("<b>") + 3, htmlContent.indexOf("</b>")),
                                                    Styles.checkStyle, false) : new TextItem(htmlContent, Styles.leftMenuStyle,
                                                    false));
                                            addItem(new ScrollControl(2));
                                        }
                                    }
                                }
                                int j = 0;
                                for (int u = item.params.size(); j < u; j++) {
                                    addItem(new EditableTextItem(new StringBuffer().append("")
                                            .append(((LabelEntry) item.params.elementAt(j)).text).toString(), "", 3, 10,
                                            1, 0));
                                }
                            }
                            addShareLink(item);
                        }
                    }
                }
                if (restoringScroll && request != null && !request.retryOnFail) {
                    PlatformKeys.showAlert(null, PlatformKeys.strings[71], 2, null, null, null, this, false, false);
                    return;
                }
                if (PlatformKeys.hasTapped==false) {
                    addItem(new TextItem("", 16777215, false));
                }
            } catch (Exception e) {
            } finally {
                wasPaused = false;
                PlatformKeys.progressBar.hide();
                if (restoringScroll) {
                    scrollOffset = savedScroll;
                    restoringScroll = false;
                } else {
                    scrollOffset = itemsLeft;
                    if (focusPosition > 0) {
                        highlightIndex = focusPosition;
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
            if (PlatformKeys.canSaveImages && null != image && !image.equals(MainCanvas.images.get("loadimg")) && !PhotoGalleryScreen.ioFailed) {
                addCommand(saveImageCommand);
            }
            if (PlatformKeys.settings.refreshing && savedPosition != 0) {
                focusIndex = itemAt(savedPosition);
                scrollOffset = savedPosition;
            }
            this.repaint();
        }
    }

    /**
     * Adds the share link.
     *
     * @param item the item
     */
    private void addShareLink(HttpRequest2 item) {
        if (item.allowCache && StringHelper.hasText(PlatformKeys.savedTag)) {
            addItem(new ScrollControl(3));
            addItem(new EditableTextItem(PlatformKeys.savedTag, "", 3, 10, 1, 0));
        }
    }

    /**
     * Command action.
     *
     * @param command the command
     */
    public final void commandAction(IndiCommand command) {
        if (command == PlatformKeys.okCommand) {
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
        } else if (command == PlatformKeys.upgradeCommand) {
        	PlatformKeys.runStep(-1);
        } else if (command == saveImageCommand) {
            byte[] imag1 = (byte[]) loader.getCached(0, imageUrl, true);
            if (imag1 != null) {
                String key1 = "image=";
                int p1 = imageUrl.indexOf(key1);
                String imgName = imageUrl.substring(p1 + key1.length(), imageUrl.indexOf("&npKey="));
                PlatformKeys.imageSaver.save(imag1, imgName);
            }
        }
    }

    /* (non-Javadoc)
     * @see unnamed.ScrollList#onCustomKey(int)
     */
    public final synchronized void onCustomKey(int keyCode) {
        if (refreshRequested) {
            scheduleRefresh(page.statusCode);
            refreshRequested = false;
        }
        // '0' key
        if (keyCode == 48) {            
        	PlatformKeys.runStep(-1);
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
            if (keyCode == KeyCodes.keyRightSoft || keyCode == KeyCodes.keyCancel || keyCode == KeyCodes.keyMenu) {
                PlatformKeys.setItem(focusedItem);
                return;
            }
        }
        if (displayMode == 1 && keyCode == KeyCodes.keyRight) {
            delayTimer.cancel();
            showHint = false;
        }
        super.onCustomKey(keyCode);
        if (!PlatformKeys.hasTapped && (focusIndex == items.size() - 1 && (null != focusedItem && (focusedItem.labels[0] != null || focusedItem.screen != null)))) {
            highlightIndex = -1;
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
        if (statusCode != 0 && (page.headers.size() > 0)) {
            if (System.currentTimeMillis() - page.timeout > statusCode) {
                refreshTimer.schedule(new TimerTask() {
                    private final NewsDetailScreen screen;{screen = NewsDetailScreen.this;}
                    public final void run() {
                        if (System.currentTimeMillis() - MainCanvas.lastInputTime > 120000L) {
                            setRefreshRequested(true);
                            return;
                        }
                        PlatformKeys.settings.refreshing = true;
                        screen.savedPosition = NotificationHandler.viewer.lastPosition;
                        final Thread t = new Thread(new Runnable() {
                        	private final NewsDetailScreen screen;{screen = NewsDetailScreen.this;}
                            public final void run() {
                                PageResponse response = null;
                                Object detail = null;
                                try {
                                    if (null != (detail = Main.notificationHandler.fetchDetail(false))) {
                                        response = screen.loader.openPage((HttpRequest2) detail);
                                        screen.renderContent(response, null);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            
                        });
                        
                        t.start();
                        PlatformKeys.showAlert(null, "Refreshing...", 2, null, null, null, null, false, false);
                    }
                }, 0);
            } else {
                int spacing = (int) (System.currentTimeMillis() - page.timeout);
               
                refreshTimer.schedule(new TimerTask() {
                	private final NewsDetailScreen screen;{screen = NewsDetailScreen.this;}
                    public final void run() {
                        if (System.currentTimeMillis() - MainCanvas.lastInputTime > 120000L) {
                            setRefreshRequested(true);
                            return;
                        }
                        PlatformKeys.settings.refreshing = true;
                        screen.savedPosition = NotificationHandler.viewer.lastPosition;
                        final Thread t = new Thread(new Runnable() {
                        	private final NewsDetailScreen screen;{screen = NewsDetailScreen.this;}
                            public final void run() {
                                PageResponse response = null;
                                Object detail = null;
                                try {
                                    if (null != (detail = Main.notificationHandler.fetchDetail(false))) {
                                        response = screen.loader.openPage((HttpRequest2) detail);
                                        screen.renderContent(response, null);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            
                        });
                        t.start();
                        PlatformKeys.showAlert(null, "Refreshing...", 2, null, null, null, null, false, false);
                    }
                }, statusCode - spacing);
            }
        }
    }

    /* (non-Javadoc)
     * @see unnamed.BaseScreen#onFocusChanged(boolean)
     */
    public final void onFocusChanged(boolean overlay) {
        wasPaused = PlatformKeys.progressBar.busy;
        PlatformKeys.progressBar.hide();

        if (animation != null) {
            animation.stop();
            animation = null;
        }
        PlatformKeys.themeState.apply(null, defaultSpacing);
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
            PlatformKeys.progressBar.show(Styles.progressStyle.position);
        }
        if (!PlatformKeys.hasTapped) {
            PlatformKeys.themeState.apply(this, defaultSpacing);
            this.setItem(PlatformKeys.themeState.current());
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        scheduleRefresh(page.statusCode);
    }

    /* (non-Javadoc)
     * @see unnamed.ScrollList#paintContent()
     */
    public final synchronized void paintContent() {
        String title = "";
        try {
            if (NotificationHandler.requiredAppData != null) {
                title = NotificationHandler.selectedItem == null ? NotificationHandler.requiredAppData.name : NotificationHandler.selectedItem.title;
            } else {
                title = "News Details";
            }
        } catch (Exception e) {
            this.commandAction(CommandScreen.backCommand);
        }

        int titleLeftOffset = 0;
        int softKeysWidth = bounds.width;

        int titleY = 0;
        CommandScreen.graphics.setClip(bounds.left, 0, softKeysWidth, lineHeight);
        CommandScreen.graphics.setColor(-2216663);
        CommandScreen.graphics.fillRect(bounds.left, 0, softKeysWidth, lineHeight);

        //draw header separator line
        CommandScreen.graphics.setColor(13421772);
        CommandScreen.graphics.fillRect(Styles.mainPanel.left, Styles.mainPanel.top + lineHeight + titleY - 1, Styles.mainPanel.width, 1);

        if (KeyCodes.platform == 1) {
            CommandScreen.drawTextOnScreen(title, 0, title.length(), 4, titleY + lineHeight / 2,
                    Styles.softKeyLabelStyle.fontKind, Styles.softKeyLabelStyle.fontSize,
                    Styles.softKeyLabelStyle.fontStyle, -1, Styles.leftMenuStyle.shadowColor, CommandScreen.screenWidth, 4, 6);
        } else {
            int titleW = CommandScreen.titleRenderer.measureWidth(title.toCharArray(), 0, title.length());

            CommandScreen.drawTextOnScreen(title, 0, title.length(), (CommandScreen.screenWidth - titleW) / 2, titleY + lineHeight / 2,
                    Styles.softKeyLabelStyle.fontKind, Styles.softKeyLabelStyle.fontSize,
                    Styles.softKeyLabelStyle.fontStyle, -1, Styles.leftMenuStyle.shadowColor, CommandScreen.screenWidth, 4, 6);
        }
        super.paintContent();

        if ((showHint || !imageLoaded) && displayMode == 1) {
            int requiredRows = hintLines.size() - 1 >= 2 ? 2 : 1;
            
            CommandScreen.graphics.drawRect(5, Styles.bottomBarPanel.top + Styles.bottomBarPanel.height - Styles.softKeyLabelStyle.height * requiredRows - 8, bounds.width - 10 - Styles.mainScrollbar.thickness - 1, Styles.softKeyLabelStyle.height * requiredRows + 2);
            MainCanvas.getInstance();
            CommandScreen.fillStripedRect(MainCanvas.display.numAlphaLevels() > 2 ? -1070780898 : -13816290, 5, Styles.bottomBarPanel.top + Styles.bottomBarPanel.height - Styles.softKeyLabelStyle.height * requiredRows - 8, bounds.width - 10 - Styles.mainScrollbar.thickness, Styles.softKeyLabelStyle.height * requiredRows + 3);
            textRenderer.setFont(Styles.softKeyLabelStyle.fontSize, Styles.softKeyLabelStyle.fontStyle, -1);

            textRenderer.setLines(hintText.toCharArray(), hintLines, hintLines.size() - 1);
            textRenderer.setBounds(10, Styles.bottomBarPanel.top + Styles.bottomBarPanel.height - Styles.softKeyLabelStyle.height * requiredRows - 5, bounds.width - 12 - Styles.mainScrollbar.thickness, Styles.bottomBarPanel.top + Styles.bottomBarPanel.height - 2);
            textRenderer.paint(CommandScreen.graphics);
        }
        if (focusedItem != null && !PlatformKeys.hasTapped) {
            paintActionButton();
        }
    }

    /**
     * Paint action button.
     */
    private void paintActionButton() {
        if (focusedItem != null && !adsEnabled) {
            if (MainCanvas.hasPointer) {
                actionArea = new Bounds(bounds.left, Styles.bottomBarPanel.top + Styles.bottomBarPanel.height, bounds.width, focusedItem.timeout, 1, 1, 0, 0, 0, false);
            }
            CommandScreen.graphics.setColor(-1);
            CommandScreen.graphics.fillRect(0, Styles.bottomBarPanel.top + Styles.bottomBarPanel.height, CommandScreen.screenWidth, focusedItem.timeout);
            if (MainCanvas.hasPointer) {
                CommandScreen.graphics.setColor(focusedItem.labels[0] != null || focusedItem.screen != null ? -16776961 : -3355444);
            } else if (((BaseScreen) items.elementAt(focusIndex)).visible == false && (focusedItem.labels[0] != null || focusedItem.screen != null)) {
                CommandScreen.graphics.setColor(-16776961);
            } else {
                CommandScreen.graphics.setColor(-3355444);
            }
            CommandScreen.graphics.fillRoundRect(1, Styles.bottomBarPanel.top + Styles.bottomBarPanel.height + 1, CommandScreen.screenWidth - 2, focusedItem.timeout - 2, 7, 7);
            CommandScreen.graphics.setColor(-527369);
            CommandScreen.graphics.fillRoundRect(3, Styles.bottomBarPanel.top + Styles.bottomBarPanel.height + 3, CommandScreen.screenWidth - 6, focusedItem.timeout - 6, 5, 5);

            if (focusedItem.flags == 1) {
                TextPager pager = new TextPager(4, Styles.bottomBarPanel.top + Styles.bottomBarPanel.height + 3, (CommandScreen.screenWidth - 8) + 4, Styles.bottomBarPanel.top + Styles.bottomBarPanel.height + focusedItem.timeout,
                        NotificationHandler.requiredAppData.compactMode ? 0 : 1);
                pager.setFont(NotificationHandler.requiredAppData.compactMode ? 8 : Styles.tabStops[0], Styles.leftMenuStyle.fontStyle, -16776961);
                pager.setText(focusedItem.imgData.toCharArray(), focusedItem.imgData.length());
                pager.paint(CommandScreen.graphics);
            } else if (focusedItem.flags == 2) {
                Image image = null;
                if (focusedItem.element != null) {
                    animation = focusedItem.element;
                } else if (focusedItem.image != null) {
                    image = focusedItem.image;
                }
                int focusX = bounds.left + bounds.width / 2;
                int focusY = Styles.bottomBarPanel.top + Styles.bottomBarPanel.height + focusedItem.timeout / 2;

                if (animation != null) {
                    animation.placeWithClip(focusX, focusY, Graphics.HCENTER | Graphics.VCENTER, false);
                    animation.nextFrame();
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
    public final void onItemSelected(BaseScreen item) {
        if (item instanceof ResultItem) {
            BaseScreen result = (ResultItem) item;
            for (int i = 0; i < content.items.size(); i++) {
                ScreenElement element;
                if (content.items.elementAt(i) instanceof ScreenElement && (element = (ScreenElement) content.items.elementAt(i)).imgData.equals(result.value)) {
                    PlatformKeys.setItem(element);
                    break;
                }
            }
        } else if (item instanceof EditableTextItem) {
            String label = ((EditableTextItem) item).getText();
            if (StringHelper.hasText(PlatformKeys.savedTag) && label.equals(PlatformKeys.savedTag)) {
                if (PlatformKeys.savedTagUrl != null) {
                    new LinkLauncher(PlatformKeys.savedTagUrl, PlatformKeys.savedTagTitle);
                }
                return;
            }
            if (content != null && content.items.size() > 0) {
                for (int i = 0; i < content.items.size(); i++) {
                    Object obj;
                    if ((obj = content.items.elementAt(i)) instanceof HttpRequest2) {
                        HttpRequest2 entry = (HttpRequest2) obj;
                        if (null != entry.tag && !entry.tag.equals("") && label.equals(entry.note)) {
                            savedScroll = scrollOffset;
                            restoringScroll = true;
                            if (focusIndex > 0) {
                                pendingScroll = focusIndex;
                            }
                            followingLink = true;
                            renderContent(content, null);
                            loader.request(entry.tag, 2, PageLoader.defaultLabel, true, true);
                            break;
                        }
                        if (label.equals(PlatformKeys.strings[100]) && entry.query != null) {
                            loader.putCached(0, new CacheEntry(entry.query, (Image) MainCanvas.images.get("loadimg"), null));
                            loader.request(entry.query, 0, new StringBuffer().append("").append(entry.title).toString(), false, true);
                            renderContent(content, null);
                            break;
                        }
                        for (int j = 0; j < entry.params.size(); j++) {
                            LabelEntry param;
                            if (label.equals((param = (LabelEntry) entry.params.elementAt(j)).text) && param.url != null) {
                                new LinkLauncher(param.url, null);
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
                        PlatformKeys.setItem(element);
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
            if (PlatformKeys.themeState != null) {
                PlatformKeys.themeState.apply(null, defaultSpacing);
                PlatformKeys.themeState.refresh();
            }
            if (openedFromNotification) {
                NotificationHandler.isLoading = false;
                if (NotificationHandler.requiredAppData == null) {
                	PlatformKeys.drawLoading();
                	PlatformKeys.runStep(PlatformKeys.isRegistered ? 0 : 14);
                } else {
                	PlatformKeys.drawLoading();
                    if (NotificationHandler.selectedItem != null) {
                        if (PlatformKeys.isRegistered) {
                        	PlatformKeys.openCategory(NotificationHandler.requiredAppData);
                            PlatformKeys.activeKey = NotificationHandler.selectedItem.key;
                            PlatformKeys.runStep(0);
                        } else {
                            if (NotificationHandler.selectedItem.pending) {
                                NotificationHandler.selectedItem.pending = false;
                                NotificationHandler.requiredAppData.items.setElementAt(NotificationHandler.selectedItem, NotificationHandler.requiredAppData.items.indexOf(NotificationHandler.selectedItem));
                                RecordStorage.writeCategory(NotificationHandler.requiredAppData);
                            }
                            if (StringHelper.matches(NotificationHandler.activeNotification.key, PlatformKeys.savedKey)) {
                                NotificationHandler.requiredAppData.dirty = true;
                                PlatformKeys.setActiveKey(NotificationHandler.requiredAppData.cacheKey, true);
                            }
                            RecordStorage.touchRecent(NotificationHandler.requiredAppData.getUrl());
                            PlatformKeys.openCategory(NotificationHandler.requiredAppData);
                            if (PlatformKeys.activeItem == null || (PlatformKeys.activeItem != null && StringHelper.matches(NotificationHandler.requiredAppData.accountId, PlatformKeys.activeItem.accountId))) {
                                IndicTextLayout.clearCaches();
                                PlatformKeys.applyFontSettings(NotificationHandler.requiredAppData.compactMode, NotificationHandler.requiredAppData.largeText);
                            }
                            PlatformKeys.activeKey = PlatformKeys.pendingKey = NotificationHandler.selectedItem.key;
                            PlatformKeys.runStep(0);
                        }
                    } else {
                        if (!PlatformKeys.isRegistered && StringHelper.matches(NotificationHandler.activeNotification.key, PlatformKeys.savedKey)) {
                            NotificationHandler.requiredAppData.dirty = true;
                            PlatformKeys.setActiveKey(NotificationHandler.requiredAppData.cacheKey, true);
                            PlatformKeys.runStep(5);
                        } else {
                        	PlatformKeys.runStep(5);
                        }
                    }
                }
            } else if (parentScreen != null) {
                if (NotificationHandler.requiredAppData != null) {
                    boolean restoreSmall = false;
                    boolean restoreLarge = false;
                    if (PlatformKeys.activeItem != null && (PlatformKeys.activeItem == null || !StringHelper.matches(NotificationHandler.requiredAppData.accountId, PlatformKeys.activeItem.accountId))) {
                        IndicTextLayout.clearCaches();
                        restoreSmall = PlatformKeys.activeItem.compactMode;
                        restoreLarge = PlatformKeys.activeItem.largeText;
                    }
                    PlatformKeys.applyFontSettings(restoreSmall, restoreLarge);
                }
                PlatformKeys.navigator.navigate(parentScreen);
            } else {
                NotificationHandler.isLoading = false;
                PlatformKeys.drawLoading();
                PlatformKeys.runStep(PlatformKeys.isRegistered ? 0 : 14);
            }
        } catch (Exception e) {
            NotificationHandler.isLoading = false;
            PlatformKeys.drawLoading();
            PlatformKeys.runStep(PlatformKeys.isRegistered ? 0 : 14);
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
                        Styles.bottomBarPanel.height = CommandScreen.screenHeight - (lineHeight + Styles.footerPanel.height);
                        setBounds(Styles.bottomBarPanel);
                        needsLayout = true;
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
                if (MainCanvas.current instanceof NewsDetailScreen && !PlatformKeys.hasTapped) {
                    if (NewsDetailScreen.getAnimation(screen) != null) {
                        NewsDetailScreen.getAnimation(screen).stop();
                        NewsDetailScreen.setAnimation(screen,(SpriteAnimator) null);
                    }

                    ScreenElement item = target;
                    int h = (NotificationHandler.requiredAppData.compactMode ? Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() : Styles.tabStops[0]) * 2;
                    item.timeout = Math.max(h + 8, target.posY + 8);

                    if (MainCanvas.hasPointer) {
                        Styles.bottomBarPanel.height = CommandScreen.screenHeight - (screen.lineHeight + item.timeout + Styles.footerPanel.height);
                    } else {
                        Styles.bottomBarPanel.height = CommandScreen.screenHeight - (screen.lineHeight + item.timeout);
                    }
                    screen.setBounds(Styles.bottomBarPanel);
                    focusedItem = item;
                    if (screen.adsEnabled) {
                        return;
                    }
                    synchronized ("UiLock") {
                        Image image = null;
                        
                        if (focusedItem.flags == 1) {
                            image = Image.createImage(CommandScreen.screenWidth - 8, h);
                            Graphics g = image.getGraphics();
                            g.setColor(-527369);
                            g.fillRect(0, 0, CommandScreen.screenWidth - 8, h);
                            TextPager pager = new TextPager(2, 2, (CommandScreen.screenWidth - 8) + 2, focusedItem.timeout - 4,
                                    NotificationHandler.requiredAppData.compactMode ? 0 : 1);
                            pager.setFont(NotificationHandler.requiredAppData.compactMode ? 8 : Styles.tabStops[0], Styles.leftMenuStyle.fontStyle, -16776961);
                            pager.setText(focusedItem.imgData.toCharArray(), focusedItem.imgData.length());
                            pager.paint(g);
                        } else if (focusedItem.flags == 2) {
                            if (!screen.adsEnabled) {
                                image = focusedItem.element != null ? focusedItem.element.frames.getFrame(0) : focusedItem.image;
                            }
                        }
                        CommandScreen.graphics.setColor(-1);
                        CommandScreen.graphics.fillRect(0, Styles.bottomBarPanel.top + Styles.bottomBarPanel.height, CommandScreen.screenWidth, focusedItem.timeout);
                        if (MainCanvas.hasPointer) {
                            CommandScreen.graphics.setColor(focusedItem.labels[0] != null || focusedItem.screen != null ? -16776961 : -3355444);
                        } else if ((screen.highlightIndex < 0 || screen.highlightIndex >= screen.items.size()
                                || ((BaseScreen) screen.items.elementAt(screen.focusIndex)).visible == false)
                                && (focusedItem.labels[0] != null || focusedItem.screen != null)) {
                            CommandScreen.graphics.setColor(-16776961);
                        } else {
                            CommandScreen.graphics.setColor(-3355444);
                        }
                        CommandScreen.graphics.fillRoundRect(1, Styles.bottomBarPanel.top + Styles.bottomBarPanel.height + 1, CommandScreen.screenWidth - 2, focusedItem.timeout - 2, 7, 7);
                        CommandScreen.graphics.setColor(-527369);
                        CommandScreen.graphics.fillRoundRect(3, Styles.bottomBarPanel.top + Styles.bottomBarPanel.height + 3, CommandScreen.screenWidth - 6, focusedItem.timeout - 6, 5, 5);
                        CommandScreen.graphics.setClip(0, Styles.bottomBarPanel.top + Styles.bottomBarPanel.height, CommandScreen.screenWidth, focusedItem.timeout);
                        
                        int focusX = screen.bounds.left + screen.bounds.width / 2;
                        int focusY = Styles.bottomBarPanel.top + Styles.bottomBarPanel.height + 3;
                        
                        // slide the content up in steps of 10 pixels
                        int delay = 100;
                        int steps = focusedItem.timeout / 10;
                        while (steps > 0) {
                            CommandScreen.graphics.drawImage(image, focusX, focusY + steps * 10, Graphics.TOP | Graphics.HCENTER);
                            ((GameCanvas) PlatformKeys.navigator).flushGraphics();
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
        if (CommandScreen.contains(leftSoftKeyArea, x, y)) {
            onCustomKey(KeyCodes.keyUp);
        } else if (CommandScreen.contains(rightSoftKeyArea, x, y)) {
            onCustomKey(KeyCodes.keyDown);
        } else if (CommandScreen.contains(actionArea, x, y)) {
            PlatformKeys.setItem(focusedItem);
        } else {
            super.onPointerReleased(x, y);
        }
    }

    /* (non-Javadoc)
     * @see unnamed.BaseScreen#handleGesture(int)
     */
    public final boolean handleGesture(int dir) {
        if (draggedItem <= Styles.footerPanel.top) {
            if (dir == 0) {
                onCustomKey(KeyCodes.keyDown);
                return true;
            } else if (dir == 1) {
                onCustomKey(KeyCodes.keyUp);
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
