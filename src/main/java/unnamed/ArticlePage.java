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

public final class ArticlePage
extends ScrollList
implements Host,
IndiCommandListener,
ImageLoader,
Callback {
    private int savedScroll = 0;
    private boolean restoringScroll;
    private boolean pausedBefore;
    private PageResponse page;
    public PageCache loader;
    private int loadHeight;
    private int mode;
    private static Image arrowImage;
    private int titleWidth = 0;
    private int arrowWidth = 0;
    private int counterWidth = 0;
    private final IndiCommand saveImageCommand = new IndiCommand("Save Image", null, null, 4, 1);
    public String imageUrl;
    public boolean hasText;
    public String text;
    private Timer pageTimer = new Timer();
    private TextPager textPager = new TextPager(0, 0, CommandScreen.screenWidth, CommandScreen.screenHeight, LayoutConstants.softKeyStyle.kind);
    private Vector textLines = new Vector(1, 1);
    public boolean imageLoaded = false;
    private int pendingScroll;
    private CommandScreen previousScreen;
    public String pageTitle;
    public boolean inLinkMode;
    public int lastLinkIndex = -1;
    public Bounds prevButton = null;
    public Bounds nextButton = null;
    public Bounds actionButton = null;
    private Timer refreshTimer;
    private SpriteAnimator animation;
    private ScreenElement focusedItem;
    private static final int[] keyCodes = new int[]{1, 0, 0};
    public int savedIndex;
    public NewsItem pageData;
    private Timer scrollTimer;
    public final IndiCommand refreshCommand;
    public static boolean refreshExpired = false;
    public int lineHeight;
    public boolean firstLoad;

    public ArticlePage() {
        super(null);
        System.currentTimeMillis();
        this.savedIndex = this.bounds.y;
        this.refreshCommand = new IndiCommand(AppCanvas.strings[47], !AppCanvas.debugMode ? "[5]" : null, null, 4, 1);
        this.lineHeight = LayoutConstants.softKeyStyle.lineHeight;
        this.loader = new PageCache(this);
        listener = this;
        arrowImage = (Image)MainCanvas.images.get("arrow");
        if (arrowImage != null) {
            this.arrowWidth = arrowImage.getWidth();
        }
        if (LayoutConstants.softKeyStyle.kind == 1) {
            CommandScreen.textRenderer.setStyle(LayoutConstants.softKeyStyle.size, LayoutConstants.softKeyStyle.fontStyle, LayoutConstants.softKeyStyle.color);
            this.counterWidth = CommandScreen.textRenderer.measure("88/88".toCharArray(), 0, 5);
        } else if (LayoutConstants.softKeyStyle.kind == 0) {
            Font font = Font.getFont(0, LayoutConstants.softKeyStyle.fontStyle, LayoutConstants.softKeyStyle.size);
            this.counterWidth = font.stringWidth("88/88");
        }
        if (MainCanvas.hasPointer && arrowImage != null) {
            this.prevButton = new Bounds(CommandScreen.screenWidth - this.arrowWidth, 0, this.arrowWidth, this.lineHeight, 0, 0, 0, 0, 0, false);
            this.nextButton = new Bounds(CommandScreen.screenWidth - this.counterWidth - this.arrowWidth * 2, 0, this.arrowWidth, this.lineHeight, 0, 0, 0, 0, 0, false);
        }
        this.titleWidth = CommandScreen.screenWidth - (this.arrowWidth * 2 + this.counterWidth + 4);
    }

    public final void showPage(NewsItem article, boolean firstLoad, int mode, CommandScreen previousScreen) {
        System.currentTimeMillis();
        this.firstLoad = firstLoad;
        this.pageData = article;
        if (this.animation != null) {
            this.animation.stop();
        }
        this.lastLinkIndex = -1;
        this.mode = mode;
        this.pageTitle = article.uid;
        this.setBounds(LayoutConstants.bottomBarPanel);
        this.animation = null;
        this.inLinkMode = false;
        this.previousScreen = previousScreen;
        if (this.mode == 0 || this.mode == 2) {
            this.loadHeight = 0;
        } else {
            textPager.setBounds(10, 0, this.bounds.width - 12 - LayoutConstants.mainScrollbar.thumbWidth, LayoutConstants.footerPanel.y - 2);
            this.text = article.title != null ? article.title : "";
            char[] chars = this.text.toCharArray();
            textPager.setFont(LayoutConstants.softKeyStyle.size, LayoutConstants.softKeyStyle.fontStyle, -1);
            this.textLines = textPager.setTextReturnLines(chars, chars.length);
            this.hasText = true;
        }
        this.pausedBefore = false;
        this.restoringScroll = false;
        this.setWrapAround(false);
        this.paint();
        this.pendingScroll = 0;
        this.setWrapAround(false);
        this.setTitleAndImage(mode == 2 ? AppCanvas.activeItem.title : " ", mode == 2 ? NewspaperListScreen.decodeImage(AppCanvas.activeItem.logo) : null);
        this.addCommand(AppCanvas.okCommand);
        if (this.pageData.parts.size() > 0) {
            this.addCommand(this.refreshCommand);
        }
        this.addCommand(AppCanvas.settingsCommand);
        this.addCommand(AppCanvas.upgradeCommand);
        commandListener = this;
        PageResponse response = this.loader.openPage(article);
        if (response != null && response.kind == -1) {
            AppCanvas.showAlert(null, AppCanvas.strings[81], 2, null, null, null, null, false, false);
            return;
        }
        if (firstLoad) {
            this.focusedItem = null;
            LayoutConstants.bottomBarPanel.height = CommandScreen.screenHeight - (this.lineHeight + LayoutConstants.footerPanel.height);
            this.setBounds(LayoutConstants.bottomBarPanel);
            if (!AppCanvas.hasTapped) {
                AppCanvas.themeState.setListener(this, keyCodes);
            }
            this.handle(AppCanvas.themeState.takeReadyItems());
        }
        this.renderContent(response, null);
        if (firstLoad) {
            AppCanvas.showScreen(this);
        }
        if (mode != 1) return;
        this.pageTimer.cancel();
        this.pageTimer = new Timer();
        this.pageTimer.schedule(new FlushTask(this), 2000L);
    }

    public final void renderContent(PageResponse response, HttpRequest reply) {
        Image image = null;
        synchronized ("Infotech") {
            this.removeCommand(this.saveImageCommand);
            if (AppCanvas.progressBar.visible && reply != null && (reply.requestType == 0 || reply.requestType == 5 || reply.requestType == 4)) {
                return;
            }
            this.page = response;
            int scrollOffset = this.scrollOffset3;
            int selectedIndex = this.selectedIndex4;
            int previousFocus = this.focusIndex;
            if (this.focusIndex > 0) {
                this.pendingScroll = this.focusIndex;
            }
            this.paint();
            try {
                if (response != null) {
                    String string = null;
                    image = null;
                    for (int i = 0; i < response.items.size(); ++i) {
                        Object element = response.items.elementAt(i);
                        if (!(element instanceof NewsItem)) continue;
                        this.imageUrl = null;
                        NewsItem article = (NewsItem)element;
                        image = (Image)this.loader.getCached(0, article.imageUrl, false);
                        if (image == null && article.imageUrl != null && AppCanvas.pendingFlag || image == null && article.imageUrl != null && this.mode == 1) {
                            // not cached yet: show the placeholder until the image arrives
                            image = (Image)MainCanvas.images.get("loadimg");
                            selectedIndex = 0;
                            this.imageLoaded = false;
                            this.loadHeight = image.getHeight();
                        } else if (image != null) {
                            this.imageUrl = article.imageUrl;
                            this.imageLoaded = true;
                            if (this.loadHeight > 0 && scrollOffset != this.bounds.y) {
                                scrollOffset -= image.getHeight() - this.loadHeight;
                                this.loadHeight = 0;
                            }
                            Image placeholder = (Image)MainCanvas.images.get("loadimg");
                            if (image.equals(placeholder)) {
                                selectedIndex = 0;
                                this.loadHeight = placeholder.getHeight();
                            }
                        }
                        if (this.mode == 1) {
                            if (image != null) {
                                this.addItem(new ResultItem(image, false, null, ResultItem.IMAGE, true, null));
                            }
                            NewsItem related = null;
                            if (null != article.moreLink && !article.moreLink.equals("")) {
                                related = (NewsItem)this.loader.getCached(2, article.moreLink, false);
                            }
                            Vector vector = new Vector();
                            string = article.body != null ? new StringBuffer().append(new String(article.body, 0, article.body.length, "UTF-8")).append(related != null ? new String(related.body, 0, related.body.length, "UTF-8") : "").toString() : "Page currently not available.";
                            TextItem bodyItem = new TextItem(string, LayoutConstants.leftMenuStyle, false);
                            bodyItem.attachments = vector.size() > 0 && article.showAttachments ? vector : null;
                            this.addItem(new TextItem(article.title, LayoutConstants.listTextStyle, false));
                            this.addItem(bodyItem);
                            if (null != article.moreLink && !article.moreIsDummy && !article.moreLink.equals("") && related == null) {
                                this.addItem(new TextItem(article.moreLink, TextItem.defaultColor, true));
                            }
                        } else {
                            this.addItem(new ScrollControl(10));
                            this.addItem(new TextItem(article.title, LayoutConstants.listTextStyle, false));
                            this.addItem(new ScrollControl(5));
                            if (image != null) {
                                this.addItem(new ResultItem(image, false, null, ResultItem.IMAGE, false, null));
                                this.addItem(new ScrollControl(5));
                            } else if (article.imageUrl != null) {
                                this.addItem(new EditableTextItem(AppCanvas.strings[100], "", 3, 10, 1, 0));
                                this.lastLinkIndex = this.items.size() - 1;
                                this.addItem(new ScrollControl(5));
                            }
                            NewsItem related = null;
                            if (null != article.moreLink && !article.moreLink.equals("")) {
                                related = (NewsItem)this.loader.getCached(2, article.moreLink, false);
                            }
                            Vector vector = new Vector();
                            if (article.body != null) {
                                string = new StringBuffer().append(new String(article.body, 0, article.body.length, "UTF-8")).append(related != null ? new String(related.body, 0, related.body.length, "UTF-8") : "").toString();
                            } else if (article.parts.size() <= 0) {
                                string = "Page currently not available.";
                            }
                            TextItem bodyItem = new TextItem(string, LayoutConstants.leftMenuStyle, false);
                            bodyItem.attachments = vector.size() > 0 && article.showAttachments ? vector : null;
                            this.addItem(bodyItem);
                            if (article.moreLink != null && !article.moreIsDummy && this.loader.getCached(2, article.moreLink, false) == null) {
                                if (this.inLinkMode) {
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
                                    if (article.parts.elementAt(j) instanceof byte[]) {
                                        bytes = (byte[])article.parts.elementAt(j);
                                        part = new String(bytes, 0, bytes.length, "UTF-8");
                                    } else {
                                        part = article.parts.elementAt(j).toString();
                                    }
                                    String line = part;
                                    if (part.startsWith("<table>")) {
                                        TableItem table = new TableItem(part, this);
                                        table.layout(table.preferredWidth, -1, 0, -1);
                                        this.addItem(table);
                                        this.addItem(new ScrollControl(3));
                                        continue;
                                    }
                                    this.addItem(new ScrollControl(2));
                                    if (line.trim().startsWith("<b>")) {
                                        String bold = line.substring(line.indexOf("<b>") + 3, line.indexOf("</b>"));
                                        this.addItem(new TextItem(bold, LayoutConstants.checkStyle, false));
                                    } else {
                                        this.addItem(new TextItem(line, LayoutConstants.leftMenuStyle, false));
                                    }
                                    this.addItem(new ScrollControl(2));
                                }
                            }
                            for (int j = 0; j < article.contacts.size(); ++j) {
                                this.addItem(new EditableTextItem(new StringBuffer().append("").append(((LabelEntry)article.contacts.elementAt(j)).label).toString(), "", 3, 10, 1, 0));
                            }
                        }
                        this.appendSavedTagLink(article);
                    }
                }
                if (this.restoringScroll && reply != null && !reply.succeeded) {
                    AppCanvas.showAlert(null, AppCanvas.strings[71], 2, null, null, null, this, false, false);
                    return;
                }
                if (!AppCanvas.hasTapped) {
                    this.addItem(new TextItem("", 16777215, false));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                this.pausedBefore = false;
                AppCanvas.progressBar.hide();
                if (this.restoringScroll) {
                    this.scrollOffset3 = this.savedScroll;
                    this.restoringScroll = false;
                } else {
                    this.scrollOffset3 = scrollOffset;
                    if (selectedIndex > 0) {
                        this.selectedIndex4 = selectedIndex;
                        this.focusIndex = selectedIndex;
                    }
                }
            }
            if (this.pendingScroll > 0) {
                this.selectLastVisible();
            }
            if (previousFocus == this.lastLinkIndex) {
                this.focusIndex = previousFocus;
            }
            if (AppCanvas.hasPlatformHook && null != image && !image.equals(MainCanvas.images.get("loadimg")) && !PhotoGalleryScreen.ioFailed) {
                this.addCommand(this.saveImageCommand);
            }
            if (AppCanvas.listScreen.refreshingArticle && this.savedIndex != 0) {
                this.focusIndex = this.itemAt(this.savedIndex);
                this.scrollOffset3 = this.savedIndex;
            }
            this.repaint();
        }
    }

    private void appendSavedTagLink(NewsItem article) {
        if (article.shareable && StringUtils.isNotBlank(AppCanvas.savedTag)) {
            this.addItem(new ScrollControl(3));
            this.addItem(new EditableTextItem(AppCanvas.savedTag, "", 3, 10, 1, 0));
        }
    }

    public final void commandAction(IndiCommand command) {
        if (command == AppCanvas.okCommand || command == AppCanvas.settingsCommand) {
            this.loader.timer.cancel();
            this.paint();
            this.setWrapAround(false);
            this.focusedItem = null;
            if (this.mode == 2) {
                AppCanvas.contentLoader.restorePosition(AppCanvas.contentLoader.articles.position);
                AppCanvas.navigator.setScreen(this.previousScreen);
            } else {
                ((ItemList)AppCanvas.listScreen.getSelectedItem()).selectIndex(AppCanvas.listScreen.articles.position);
                AppCanvas.runStep(4);
            }
        } else if (command == this.refreshCommand) {
            if (this.refreshTimer != null) {
                this.refreshTimer.cancel();
            }
            this.scheduleRefresh(1);
        } else if (command == AppCanvas.upgradeCommand) {
            AppCanvas.runStep(-1);
        } else if (command == this.saveImageCommand) {
            byte[] bytes = (byte[])this.loader.getCached(0, this.imageUrl, true);
            if (bytes != null) {
                String string = "image=";
                String fileName = this.imageUrl.substring(this.imageUrl.indexOf(string) + string.length(), this.imageUrl.indexOf("&npKey="));
                AppCanvas.platformHook.saveImage(bytes, fileName);
            }
        }
    }

    public final synchronized void onCustomKey(int key) {
        this.page.items.size();
        if (ArticlePage.refreshExpired) {
            this.scheduleRefresh(this.pageData.refreshInterval);
            ArticlePage.refreshExpired = false;
        }
        if (key == 48) {
            AppCanvas.runStep(-1);
        }
        if (key == 53) {
            if (this.refreshTimer != null) {
                this.refreshTimer.cancel();
            }
            this.scheduleRefresh(1);
        } else if (key == PlatformKeys.keyDown) {
            RequestQueue.getInstance();
            RequestQueue.removeIdle();
            if (this.mode == 2) {
                this.showPage(AppCanvas.contentLoader.articles.getItem(1), false, this.mode, this.previousScreen);
            } else {
                NewsItem next = AppCanvas.listScreen.articles.getItem(1);
                if (AppCanvas.listScreen.articles.count > 1) {
                    this.showPage(next, false, this.mode, this.previousScreen);
                }
                this.scheduleRefresh(next.refreshInterval);
            }
        } else if (key == PlatformKeys.keyUp) {
            RequestQueue.getInstance();
            RequestQueue.removeIdle();
            if (this.mode == 2) {
                this.showPage(AppCanvas.contentLoader.articles.getItem(0), false, this.mode, this.previousScreen);
            } else {
                NewsItem previous = AppCanvas.listScreen.articles.getItem(0);
                if (AppCanvas.listScreen.articles.count > 1) {
                    this.showPage(previous, false, this.mode, this.previousScreen);
                }
                this.scheduleRefresh(previous.refreshInterval);
            }
        } else if (this.focusIndex >= 0 && this.focusIndex < this.items.size() && !((BaseScreen)this.items.elementAt(this.focusIndex)).visible && null != this.focusedItem && (this.focusedItem.labels[0] != null || this.focusedItem.screen != null) && (key == PlatformKeys.keyFire || key == PlatformKeys.keyCancel || key == PlatformKeys.keyMenu)) {
            AppCanvas.handleEvent(this.focusedItem);
        } else {
            if (this.mode == 1 && key == PlatformKeys.keyRight) {
                this.pageTimer.cancel();
                this.hasText = false;
            }
            super.onCustomKey(key);
            if (!AppCanvas.hasTapped && this.focusIndex == this.items.size() - 1 && null != this.focusedItem && (this.focusedItem.labels[0] != null || this.focusedItem.screen != null)) {
                this.selectedIndex4 = -1;
                this.repaint();
            }
        }
    }

    private void scheduleRefresh(int interval) {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
        this.refreshTimer = new Timer();
        if (interval == 0 || this.pageData.parts.size() <= 0) {
            return;
        }
        if (System.currentTimeMillis() - this.pageData.loadedAt > interval) {
            this.refreshTimer.schedule(new TimerTask() {

                public final void run() {
                    // skip the refresh when the user has been idle for two minutes
                    if (System.currentTimeMillis() - MainCanvas.lastInputTime > 120000L) {
                        ArticlePage.refreshExpired = true;
                        return;
                    }
                    AppCanvas.listScreen.refreshingArticle = true;
                    ArticlePage.this.savedIndex = AppCanvas.renderer.scrollOffset3;
                    AppCanvas.listScreen.rebuildList(true, true);
                    AppCanvas.showAlert(null, "Refreshing, \nPlease wait...", 1, null, null, null, null, false, false);
                }
            }, 0L);
        } else {
            int elapsed = (int)(System.currentTimeMillis() - this.pageData.loadedAt);
            this.refreshTimer.schedule(new TimerTask() {

                public final void run() {
                    if (System.currentTimeMillis() - MainCanvas.lastInputTime > 120000L) {
                        ArticlePage.refreshExpired = true;
                        return;
                    }
                    AppCanvas.listScreen.refreshingArticle = true;
                    ArticlePage.this.savedIndex = AppCanvas.renderer.scrollOffset3;
                    AppCanvas.listScreen.rebuildList(true, true);
                    AppCanvas.showAlert(null, "Refreshing, \nPlease wait...", 1, null, null, null, null, false, false);
                }
            }, (long)(interval - elapsed));
        }
    }

    public final void onFocusChanged(boolean focused) {
        this.pausedBefore = AppCanvas.progressBar.visible;
        AppCanvas.progressBar.hide();
        if (this.animation != null) {
            this.animation.stop();
            this.animation = null;
        }
        AppCanvas.themeState.setListener(null, keyCodes);
        if (this.scrollTimer != null) {
            this.scrollTimer.cancel();
        }
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
        this.refreshTimer = null;
    }

    public final void onShowingChanged(boolean showing) {
        if (NotificationHandler.isLoading && !Main.isNotificationView) {
            this.showPage(this.pageData, this.firstLoad, this.mode, this.previousScreen);
        }
        if (this.pausedBefore) {
            AppCanvas.progressBar.show(LayoutConstants.bottomBarPanel.borderColor);
        }
        if (!AppCanvas.hasTapped) {
            AppCanvas.themeState.setListener(this, keyCodes);
            this.handle(AppCanvas.themeState.takeReadyItems());
        }
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
        this.scheduleRefresh(this.pageData.refreshInterval);
    }

    public final synchronized void paintContent() {
        String counter = "0";
        String title = "";
        try {
            if (this.mode == 2) {
                counter = new StringBuffer().append(AppCanvas.contentLoader.articles.getSelectedIndex()).append("/").append(AppCanvas.contentLoader.articles.count).toString();
                title = AppCanvas.contentLoader.articles.getCurrentText();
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
        CommandScreen.graphics.fillRect(LayoutConstants.mainPanel.x, LayoutConstants.mainPanel.y + this.lineHeight + 0 - 1, LayoutConstants.mainPanel.width, 1);
        if (arrowImage != null) {
            if (PlatformKeys.platform == 1) {
                CommandScreen.graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, 0, 0 + this.lineHeight / 2, 6);
                CommandScreen.graphics.drawImage(arrowImage, this.arrowWidth + this.counterWidth, 0 + this.lineHeight / 2, 6);
            } else {
                CommandScreen.graphics.drawImage(arrowImage, CommandScreen.screenWidth, 0 + this.lineHeight / 2, 10);
                CommandScreen.graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, CommandScreen.screenWidth - this.arrowWidth - this.counterWidth, 0 + this.lineHeight / 2, 10);
            }
        }
        if (PlatformKeys.platform == 1) {
            CommandScreen.drawTextOnScreen(counter, 0, counter.length(), this.arrowWidth + this.counterWidth / 2, 0 + this.lineHeight / 2, LayoutConstants.softKeyStyle.kind, LayoutConstants.softKeyStyle.size, LayoutConstants.softKeyStyle.fontStyle, -1, LayoutConstants.leftMenuStyle.flags, this.counterWidth, LayoutConstants.leftMenuStyle.padding, 3);
            CommandScreen.drawTextOnScreen(title, 0, title.length(), 2 * this.arrowWidth + this.counterWidth + this.titleWidth / 2, 0 + this.lineHeight / 2, LayoutConstants.softKeyStyle.kind, LayoutConstants.softKeyStyle.size, LayoutConstants.softKeyStyle.fontStyle, -1, LayoutConstants.leftMenuStyle.flags, this.titleWidth, 4, 3);
        } else {
            CommandScreen.drawTextOnScreen(counter, 0, counter.length(), CommandScreen.screenWidth - this.counterWidth / 2 - this.arrowWidth, 0 + this.lineHeight / 2, LayoutConstants.softKeyStyle.kind, LayoutConstants.softKeyStyle.size, LayoutConstants.softKeyStyle.fontStyle, -1, LayoutConstants.leftMenuStyle.flags, this.counterWidth, LayoutConstants.leftMenuStyle.padding, 3);
            CommandScreen.drawTextOnScreen(title, 0, title.length(), this.titleWidth / 2, 0 + this.lineHeight / 2, LayoutConstants.softKeyStyle.kind, LayoutConstants.softKeyStyle.size, LayoutConstants.softKeyStyle.fontStyle, -1, LayoutConstants.leftMenuStyle.flags, this.titleWidth, 4, 3);
        }
        super.paintContent();
        if ((this.hasText || !this.imageLoaded) && this.mode == 1) {
            int rows = this.textLines.size() - 1 >= 2 ? 2 : 1;
            CommandScreen.graphics.drawRect(5, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height - LayoutConstants.softKeyStyle.lineHeight * rows - 8, this.bounds.width - 10 - LayoutConstants.mainScrollbar.thumbWidth - 1, LayoutConstants.softKeyStyle.lineHeight * rows + 2);
            MainCanvas.getInstance();
            int color = MainCanvas.display.numAlphaLevels() <= 2 ? -13816290 : -1070780898;
            CommandScreen.fillStripedRect(color, 5, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height - LayoutConstants.softKeyStyle.lineHeight * rows - 8, this.bounds.width - 10 - LayoutConstants.mainScrollbar.thumbWidth, LayoutConstants.softKeyStyle.lineHeight * rows + 3);
            textPager.setFont(LayoutConstants.softKeyStyle.size, LayoutConstants.softKeyStyle.fontStyle, -1);
            textPager.setLines(this.text.toCharArray(), this.textLines, this.textLines.size() - 1);
            textPager.setBounds(10, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height - LayoutConstants.softKeyStyle.lineHeight * rows - 5, this.bounds.width - 12 - LayoutConstants.mainScrollbar.thumbWidth, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height - 2);
            textPager.paint(CommandScreen.graphics);
        }
        if (this.focusedItem != null && !AppCanvas.hasTapped) {
            this.paintFocusedItem();
        }
    }

    public final void onContentLoaded(PageResponse response, int status) {
    }

    public final void setItem(BaseScreen selected) {
        if (selected instanceof ResultItem) {
            ResultItem imageItem = (ResultItem)selected;
            for (int i = 0; i < this.page.items.size(); ++i) {
                if (!(this.page.items.elementAt(i) instanceof ScreenElement) || !((ScreenElement)this.page.items.elementAt(i)).imgData.equals(imageItem.value)) continue;
                AppCanvas.handleEvent(this.page.items.elementAt(i));
                break;
            }
        } else if (selected instanceof EditableTextItem) {
            EditableTextItem linkItem = (EditableTextItem)selected;
            String string = linkItem.getText();
            if (StringUtils.isNotBlank(AppCanvas.savedTag) && string.equals(AppCanvas.savedTag)) {
                if (AppCanvas.lastScreen != null) {
                    new LinkOpener(AppCanvas.lastScreen, AppCanvas.savedTagExtra);
                }
                return;
            }
            if (this.page != null && this.page.items.size() > 0) {
                for (int i = 0; i < this.page.items.size(); ++i) {
                    Object element = this.page.items.elementAt(i);
                    if (!(element instanceof NewsItem)) continue;
                    NewsItem article = (NewsItem)element;
                    if (null != article.moreLink && !article.moreLink.equals("") && string.equals(article.moreText)) {
                        this.savedScroll = this.scrollOffset3;
                        this.restoringScroll = true;
                        if (this.focusIndex > 0) {
                            this.pendingScroll = this.focusIndex;
                        }
                        this.inLinkMode = true;
                        this.renderContent(this.page, null);
                        this.loader.requestResource(article.moreLink, 2, PageCache.currentUid, true, true);
                        break;
                    }
                    if (string.equals(AppCanvas.strings[100]) && article.imageUrl != null) {
                        this.loader.putCached(0, new KeyValueEntry(article.imageUrl, (Image)MainCanvas.images.get("loadimg"), null));
                        this.loader.requestResource(article.imageUrl, 0, new StringBuffer().append("").append(article.uid).toString(), false, true);
                        this.renderContent(this.page, null);
                        break;
                    }
                    for (int j = 0; j < article.contacts.size(); ++j) {
                        LabelEntry entry = (LabelEntry)article.contacts.elementAt(j);
                        if (!string.equals(entry.label) || entry.glyphStyle == null) continue;
                        new LinkOpener(entry.glyphStyle, null);
                    }
                }
            }
        }
        if (selected instanceof TextItem) {
            TextItem textItem = (TextItem)selected;
            if (this.page != null && this.page.items.size() > 0) {
                for (int i = 0; i < this.page.items.size(); ++i) {
                    Object element = this.page.items.elementAt(i);
                    if (element instanceof ScreenElement && ((ScreenElement)element).imgData.equals(textItem.getText())) {
                        AppCanvas.handleEvent((ScreenElement)element);
                        return;
                    }
                }
            }
        }
    }

    public final void relayout(int page) {
        this.paint();
    }

    public final Image loadImage(String string) {
        return null;
    }

    private void paintFocusedItem() {
        if (this.focusedItem == null || this.inSubMenu) {
            if (MainCanvas.hasPointer) {
                this.actionButton = null;
            }
            return;
        }
        if (MainCanvas.hasPointer) {
            this.actionButton = new Bounds(this.bounds.x, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height, this.bounds.width, this.focusedItem.timeout, 1, 1, 0, 0, 0, false);
        }
        CommandScreen.graphics.setColor(-1);
        CommandScreen.graphics.fillRect(0, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height, CommandScreen.screenWidth, this.focusedItem.timeout);
        if (MainCanvas.hasPointer ? this.focusedItem.labels[0] != null || this.focusedItem.screen != null : !((BaseScreen)this.items.elementAt(this.focusIndex)).visible && (this.focusedItem.labels[0] != null || this.focusedItem.screen != null)) {
            CommandScreen.graphics.setColor(-16776961);
        } else {
            CommandScreen.graphics.setColor(-3355444);
        }
        CommandScreen.graphics.fillRoundRect(1, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height + 1, CommandScreen.screenWidth - 2, this.focusedItem.timeout - 2, 7, 7);
        CommandScreen.graphics.setColor(-527369);
        CommandScreen.graphics.fillRoundRect(3, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height + 3, CommandScreen.screenWidth - 6, this.focusedItem.timeout - 6, 5, 5);
        if (this.focusedItem.flags == 1) {
            TextPager pager = new TextPager(4, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height + 3, CommandScreen.screenWidth - 8 + 4, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height + this.focusedItem.timeout, AppCanvas.activeItem.phoneFont ? 0 : 1);
            pager.setFont(AppCanvas.activeItem.phoneFont ? 8 : LayoutConstants.tabStops[0], LayoutConstants.leftMenuStyle.fontStyle, -16776961);
            pager.setText(this.focusedItem.imgData.toCharArray(), this.focusedItem.imgData.length());
            pager.paint(CommandScreen.graphics);
        } else if (this.focusedItem.flags == 2) {
            Image image = null;
            if (this.focusedItem.element != null) {
                this.animation = this.focusedItem.element;
            } else if (this.focusedItem.image != null) {
                image = this.focusedItem.image;
            }
            int centerX = this.bounds.x + this.bounds.width / 2;
            int centerY = LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height + this.focusedItem.timeout / 2;
            if (this.animation != null) {
                this.animation.placeWithClip(centerX, centerY, 3, false);
                this.animation.start();
                image = this.animation.frames.getFrame(this.animation.frameIndex);
            }
            if (image != null) {
                CommandScreen.graphics.drawImage(image, centerX, centerY, 3);
            }
        }
    }

    public final void handle(PageResponse response) {
        ScreenElement banner = null;
        for (int i = 0; i < response.items.size(); ++i) {
            if (!(response.items.elementAt(i) instanceof ScreenElement)) continue;
            banner = (ScreenElement)response.items.elementAt(i);
            if (banner.elementType == 0 && banner.flags != 4) {
                break;
            }
            if (banner.flags == 4) {
                this.focusedItem = null;
                synchronized ("Infotech") {
                    LayoutConstants.bottomBarPanel.height = CommandScreen.screenHeight - (this.lineHeight + LayoutConstants.footerPanel.height);
                    this.setBounds(LayoutConstants.bottomBarPanel);
                    this.titleDirty = true;
                }
                this.repaint();
            }
            banner = null;
        }
        if (banner == null) {
            if (this.animation != null) {
                this.animation.stop();
            }
            return;
        }
        if (this.scrollTimer != null) {
            this.scrollTimer.cancel();
        }
        if (this.focusedItem == banner) {
            return;
        }
        this.scrollTimer = new Timer();
        final ScreenElement shownBanner = banner;
        this.scrollTimer.schedule(new TimerTask() {
            public ScreenElement element = shownBanner;

            public final void run() {
                if (!(MainCanvas.current instanceof ArticlePage) || AppCanvas.hasTapped) {
                    return;
                }
                ArticlePage screen = ArticlePage.this;
                if (screen.animation != null) {
                    screen.animation.stop();
                    screen.animation = null;
                }
                ScreenElement element = this.element;
                int textHeight = (AppCanvas.activeItem.phoneFont ? Font.getFont(0, 0, 8).getHeight() : LayoutConstants.tabStops[0]) * 2;
                element.timeout = Math.max(textHeight + 8, this.element.posY + 8);
                if (MainCanvas.hasPointer) {
                    LayoutConstants.bottomBarPanel.height = CommandScreen.screenHeight - (screen.lineHeight + element.timeout + LayoutConstants.footerPanel.height);
                } else {
                    LayoutConstants.bottomBarPanel.height = CommandScreen.screenHeight - (screen.lineHeight + element.timeout);
                }
                screen.setBounds(LayoutConstants.bottomBarPanel);
                screen.focusedItem = element;
                if (screen.inSubMenu) {
                    return;
                }
                synchronized ("Infotech") {
                    Image image = null;
                    if (screen.focusedItem.flags == 1) {
                        image = Image.createImage(CommandScreen.screenWidth - 8, textHeight);
                        Graphics graphics = image.getGraphics();
                        graphics.setColor(-527369);
                        graphics.fillRect(0, 0, CommandScreen.screenWidth - 8, textHeight);
                        TextPager pager = new TextPager(2, 2, CommandScreen.screenWidth - 8 + 2, screen.focusedItem.timeout - 4, AppCanvas.activeItem.phoneFont ? 0 : 1);
                        pager.setFont(AppCanvas.activeItem.phoneFont ? 8 : LayoutConstants.tabStops[0], LayoutConstants.leftMenuStyle.fontStyle, -16776961);
                        pager.setText(screen.focusedItem.imgData.toCharArray(), screen.focusedItem.imgData.length());
                        pager.paint(graphics);
                    } else if (screen.focusedItem.flags == 2 && !screen.inSubMenu) {
                        image = screen.focusedItem.element != null ? screen.focusedItem.element.frames.getFrame(0) : screen.focusedItem.image;
                    }
                    CommandScreen.graphics.setColor(-1);
                    CommandScreen.graphics.fillRect(0, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height, CommandScreen.screenWidth, screen.focusedItem.timeout);
                    boolean actionable = screen.focusedItem.labels[0] != null || screen.focusedItem.screen != null;
                    if (MainCanvas.hasPointer) {
                        CommandScreen.graphics.setColor(actionable ? -16776961 : -3355444);
                    } else if ((screen.selectedIndex4 < 0 || screen.selectedIndex4 >= screen.items.size() || !((BaseScreen)screen.items.elementAt(screen.focusIndex)).visible) && actionable) {
                        CommandScreen.graphics.setColor(-16776961);
                    } else {
                        CommandScreen.graphics.setColor(-3355444);
                    }
                    CommandScreen.graphics.fillRoundRect(1, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height + 1, CommandScreen.screenWidth - 2, screen.focusedItem.timeout - 2, 7, 7);
                    CommandScreen.graphics.setColor(-527369);
                    CommandScreen.graphics.fillRoundRect(3, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height + 3, CommandScreen.screenWidth - 6, screen.focusedItem.timeout - 6, 5, 5);
                    CommandScreen.graphics.setClip(0, LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height, CommandScreen.screenWidth, screen.focusedItem.timeout);
                    int centerX = screen.bounds.x + screen.bounds.width / 2;
                    int top = LayoutConstants.bottomBarPanel.y + LayoutConstants.bottomBarPanel.height + 3;
                    // slide the banner up into place in 10 pixel steps
                    for (int step = screen.focusedItem.timeout / 10; step > 0; --step) {
                        if (image != null) {
                            CommandScreen.graphics.drawImage(image, centerX, top + step * 10, 17);
                        }
                        ((GameCanvas)AppCanvas.navigator).repaint();
                        try {
                            Thread.sleep(100L);
                        }
                        catch (Exception e) {
                        }
                    }
                    CommandScreen.graphics.setClip(0, 0, CommandScreen.screenWidth, CommandScreen.screenHeight);
                    screen.repaint();
                }
            }
        }, 1500L);
    }

    public final void onPointerReleased(int x, int y) {
        if (CommandScreen.hitTest(this.prevButton, x, y)) {
            this.onCustomKey(PlatformKeys.keyUp);
            return;
        }
        if (CommandScreen.hitTest(this.nextButton, x, y)) {
            this.onCustomKey(PlatformKeys.keyDown);
            return;
        }
        if (CommandScreen.hitTest(this.actionButton, x, y)) {
            AppCanvas.handleEvent(this.focusedItem);
            return;
        }
        super.onPointerReleased(x, y);
    }

    public final boolean handleGesture(int direction) {
        if (this.touchDownY <= LayoutConstants.footerPanel.y) {
            if (direction == 0) {
                this.onCustomKey(PlatformKeys.keyDown);
                return true;
            }
            if (direction == 1) {
                this.onCustomKey(PlatformKeys.keyUp);
                return true;
            }
        }
        return false;
    }
}
