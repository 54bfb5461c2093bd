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
extends ListCanvas
implements Host,
ResponseListener,
MenuList,
Callback {
    private int savedScroll = 0;
    private boolean restoringScroll;
    private boolean pausedBefore;
    private PageResponse page;
    public PageLoader loader;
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
    private Vector textLines = new Vector(1, 1);
    public boolean imageLoaded = false;
    private int pendingScroll;
    private Screen previousScreen;
    public String pageTitle;
    public boolean inLinkMode;
    public int lastLinkIndex = -1;
    public FrameOwner prevButton = null;
    public FrameOwner nextButton = null;
    public FrameOwner actionButton = null;
    private Timer refreshTimer;
    private ElementData animation;
    private ScreenElement focusedItem;
    private static final int[] keyCodes = new int[]{1, 0, 0};
    public int savedIndex;
    public Article pageData;
    private Timer scrollTimer;
    public final IndiCommand refreshCommand;
    public static boolean refreshExpired = false;
    public int lineHeight;
    public boolean firstLoad;

    public ArticlePage() {
        super(null);
        System.currentTimeMillis();
        this.savedIndex = this.bounds.y;
        this.refreshCommand = new IndiCommand(AppState.strings[47], !AppState.debugMode ? "[5]" : null, null, 4, 1);
        this.lineHeight = LayoutConstants.softKeyLabelStyle.lineHeight;
        this.loader = new PageLoader(this);
        lastScreen = this;
        arrowImage = (Image)DeviceSupport.images.get("arrow");
        if (arrowImage != null) {
            this.arrowWidth = arrowImage.getWidth();
        }
        if (LayoutConstants.softKeyLabelStyle.fontType == 1) {
            Screen.fontRenderer.setFont(LayoutConstants.softKeyLabelStyle.size, LayoutConstants.softKeyLabelStyle.style, LayoutConstants.softKeyLabelStyle.color);
            this.counterWidth = Screen.fontRenderer.measureWidth("88/88".toCharArray(), 0, 5);
        } else if (LayoutConstants.softKeyLabelStyle.fontType == 0) {
            Font font = Font.getFont(0, LayoutConstants.softKeyLabelStyle.style, LayoutConstants.softKeyLabelStyle.size);
            this.counterWidth = font.stringWidth("88/88");
        }
        if (DeviceSupport.hasPointer && arrowImage != null) {
            this.prevButton = new FrameOwner(Screen.screenWidth - this.arrowWidth, 0, this.arrowWidth, this.lineHeight, 0, 0, 0, 0, 0, false);
            this.nextButton = new FrameOwner(Screen.screenWidth - this.counterWidth - this.arrowWidth * 2, 0, this.arrowWidth, this.lineHeight, 0, 0, 0, 0, 0, false);
        }
        this.titleWidth = Screen.screenWidth - (this.arrowWidth * 2 + this.counterWidth + 4);
    }

    public final void showPage(Article article, boolean firstLoad, int mode, Screen previousScreen) {
        System.currentTimeMillis();
        this.firstLoad = firstLoad;
        this.pageData = article;
        if (this.animation != null) {
            this.animation.stop();
        }
        this.lastLinkIndex = -1;
        this.mode = mode;
        this.pageTitle = article.title;
        this.setBounds(LayoutConstants.contentArea);
        this.animation = null;
        this.inLinkMode = false;
        this.previousScreen = previousScreen;
        if (this.mode == 0 || this.mode == 2) {
            this.loadHeight = 0;
        } else {
            textPager.setBounds(10, 0, this.bounds.width - 12 - LayoutConstants.scrollBar.width, LayoutConstants.softKeyBar.y - 2);
            this.text = article.headline != null ? article.headline : "";
            char[] chars = this.text.toCharArray();
            textPager.setFont(LayoutConstants.softKeyLabelStyle.size, LayoutConstants.softKeyLabelStyle.style, -1);
            this.textLines = textPager.setTextReturnLines(chars, chars.length);
            this.hasText = true;
        }
        this.pausedBefore = false;
        this.restoringScroll = false;
        this.resetLayout();
        this.paint();
        this.pendingScroll = 0;
        this.setFocus(false);
        this.setTitleAndImage(mode == 2 ? AppState.activeItem.name : " ", mode == 2 ? IconCache.getIcon(AppState.activeItem.iconId) : null);
        this.addCommand(AppState.okCommand);
        if (this.pageData.headers.size() > 0) {
            this.addCommand(this.refreshCommand);
        }
        this.addCommand(AppState.settingsCommand);
        this.addCommand(AppState.upgradeCommand);
        owner = this;
        PageResponse response = this.loader.openPage(article);
        if (response != null && response.kind == -1) {
            AppState.showAlert(null, AppState.strings[81], 2, null, null, null, null, false, false);
            return;
        }
        if (firstLoad) {
            this.focusedItem = null;
            LayoutConstants.contentArea.height = Screen.screenHeight - (this.lineHeight + LayoutConstants.softKeyBar.height);
            this.setBounds(LayoutConstants.contentArea);
            if (!AppState.hasTapped) {
                AppState.themeState.register(this, keyCodes);
            }
            this.setItems(AppState.themeState.current());
        }
        this.renderPage(response, null);
        if (firstLoad) {
            AppState.handleEvent(this);
        }
        if (mode != 1) return;
        this.pageTimer.cancel();
        this.pageTimer = new Timer();
        this.pageTimer.schedule(new FlushTask(this), 2000L);
    }

    public final void renderPage(PageResponse response, NetworkReply reply) {
        Image image = null;
        synchronized ("Infotech") {
            this.removeCommand(this.saveImageCommand);
            if (AppState.progressBar.visible && reply != null && (reply.requestType == 0 || reply.requestType == 5 || reply.requestType == 4)) {
                return;
            }
            this.page = response;
            int scrollOffset = this.scrollOffset;
            int selectedIndex = this.selectedIndex;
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
                        if (!(element instanceof Article)) continue;
                        this.imageUrl = null;
                        Article article = (Article)element;
                        image = (Image)this.loader.getCached(0, article.query, false);
                        if (image == null && article.query != null && AppState.loadImages || image == null && article.query != null && this.mode == 1) {
                            // not cached yet: show the placeholder until the image arrives
                            image = (Image)DeviceSupport.images.get("loadimg");
                            selectedIndex = 0;
                            this.imageLoaded = false;
                            this.loadHeight = image.getHeight();
                        } else if (image != null) {
                            this.imageUrl = article.query;
                            this.imageLoaded = true;
                            if (this.loadHeight > 0 && scrollOffset != this.bounds.y) {
                                scrollOffset -= image.getHeight() - this.loadHeight;
                                this.loadHeight = 0;
                            }
                            Image placeholder = (Image)DeviceSupport.images.get("loadimg");
                            if (image.equals(placeholder)) {
                                selectedIndex = 0;
                                this.loadHeight = placeholder.getHeight();
                            }
                        }
                        if (this.mode == 1) {
                            if (image != null) {
                                this.addItem(new ResultItem(image, false, null, ResultItem.IMAGE, true, null));
                            }
                            Article related = null;
                            if (null != article.tag && !article.tag.equals("")) {
                                related = (Article)this.loader.getCached(2, article.tag, false);
                            }
                            Vector vector = new Vector();
                            string = article.body != null ? new StringBuffer().append(new String(article.body, 0, article.body.length, "UTF-8")).append(related != null ? new String(related.body, 0, related.body.length, "UTF-8") : "").toString() : "Page currently not available.";
                            TextItem bodyItem = new TextItem(string, LayoutConstants.bodyStyle, false);
                            bodyItem.attachments = vector.size() > 0 && article.secure ? vector : null;
                            this.addItem(new TextItem(article.headline, LayoutConstants.headlineStyle, false));
                            this.addItem(bodyItem);
                            if (null != article.tag && !article.closed && !article.tag.equals("") && related == null) {
                                this.addItem(new TextItem(article.tag, TextItem.linkStyle, true));
                            }
                        } else {
                            this.addItem(new ScrollControl(10));
                            this.addItem(new TextItem(article.headline, LayoutConstants.headlineStyle, false));
                            this.addItem(new ScrollControl(5));
                            if (image != null) {
                                this.addItem(new ResultItem(image, false, null, ResultItem.IMAGE, false, null));
                                this.addItem(new ScrollControl(5));
                            } else if (article.query != null) {
                                this.addItem(new EditableTextItem(AppState.strings[100], "", 3, 10, 1, 0));
                                this.lastLinkIndex = this.items.size() - 1;
                                this.addItem(new ScrollControl(5));
                            }
                            Article related = null;
                            if (null != article.tag && !article.tag.equals("")) {
                                related = (Article)this.loader.getCached(2, article.tag, false);
                            }
                            Vector vector = new Vector();
                            if (article.body != null) {
                                string = new StringBuffer().append(new String(article.body, 0, article.body.length, "UTF-8")).append(related != null ? new String(related.body, 0, related.body.length, "UTF-8") : "").toString();
                            } else if (article.headers.size() <= 0) {
                                string = "Page currently not available.";
                            }
                            TextItem bodyItem = new TextItem(string, LayoutConstants.bodyStyle, false);
                            bodyItem.attachments = vector.size() > 0 && article.secure ? vector : null;
                            this.addItem(bodyItem);
                            if (article.tag != null && !article.closed && this.loader.getCached(2, article.tag, false) == null) {
                                if (this.inLinkMode) {
                                    this.addItem(new ScrollControl(Screen.screenHeight * 2 / 100));
                                    this.addItem(new TextItem(article.label, -11184811, false));
                                    this.addItem(new ScrollControl(Screen.screenHeight * 2 / 100));
                                } else if (null != article.note && !article.note.equals("")) {
                                    this.addItem(new EditableTextItem(article.note, "", 3, 15, 1, 0));
                                }
                            }
                            if (article.headers.size() > 0) {
                                this.addItem(new ScrollControl(2));
                                int size = article.headers.size();
                                for (int j = 0; j < size; ++j) {
                                    byte[] bytes;
                                    String part;
                                    if (article.headers.elementAt(j) instanceof byte[]) {
                                        bytes = (byte[])article.headers.elementAt(j);
                                        part = new String(bytes, 0, bytes.length, "UTF-8");
                                    } else {
                                        part = article.headers.elementAt(j).toString();
                                    }
                                    String line = part;
                                    if (part.startsWith("<table>")) {
                                        TableItem table = new TableItem(article.headers.elementAt(j).toString(), this);
                                        table.layout(table.preferredWidth, -1, 0, -1);
                                        this.addItem(table);
                                        this.addItem(new ScrollControl(3));
                                        continue;
                                    }
                                    this.addItem(new ScrollControl(2));
                                    if (line.trim().startsWith("<b>")) {
                                        String bold = line.substring(line.indexOf("<b>") + 3, line.indexOf("</b>"));
                                        this.addItem(new TextItem(bold, LayoutConstants.boldStyle, false));
                                    } else {
                                        this.addItem(new TextItem(line, LayoutConstants.bodyStyle, false));
                                    }
                                    this.addItem(new ScrollControl(2));
                                }
                            }
                            for (int j = 0; j < article.params.size(); ++j) {
                                this.addItem(new EditableTextItem(new StringBuffer().append("").append(((LabelEntry)article.params.elementAt(j)).label).toString(), "", 3, 10, 1, 0));
                            }
                        }
                        this.appendSavedTagLink(article);
                    }
                }
                if (this.restoringScroll && reply != null && !reply.retryOnFail) {
                    AppState.showAlert(null, AppState.strings[71], 2, null, null, null, this, false, false);
                    return;
                }
                if (!AppState.hasTapped) {
                    this.addItem(new TextItem("", 16777215, false));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                this.pausedBefore = false;
                AppState.progressBar.hide();
                if (this.restoringScroll) {
                    this.scrollOffset = this.savedScroll;
                    this.restoringScroll = false;
                } else {
                    this.scrollOffset = scrollOffset;
                    if (selectedIndex > 0) {
                        this.selectedIndex = selectedIndex;
                        this.focusIndex = selectedIndex;
                    }
                }
            }
            if (this.pendingScroll > 0) {
                this.scrollToPending();
            }
            if (previousFocus == this.lastLinkIndex) {
                this.focusIndex = previousFocus;
            }
            if (AppState.hasPlatformHook && null != image && !image.equals(DeviceSupport.images.get("loadimg")) && !PhotoGalleryScreen.ioFailed) {
                this.addCommand(this.saveImageCommand);
            }
            if (AppState.listScreen.loading && this.savedIndex != 0) {
                this.focusIndex = this.itemAtOffset(this.savedIndex);
                this.scrollOffset = this.savedIndex;
            }
            this.repaint();
        }
    }

    private void appendSavedTagLink(Article article) {
        if (article.allowCache && TextUtil.isNotBlank(AppState.savedTag)) {
            this.addItem(new ScrollControl(3));
            this.addItem(new EditableTextItem(AppState.savedTag, "", 3, 10, 1, 0));
        }
    }

    public final void commandAction(IndiCommand command) {
        if (command == AppState.okCommand || command == AppState.settingsCommand) {
            this.loader.timer.cancel();
            this.paint();
            this.resetLayout();
            this.focusedItem = null;
            if (this.mode == 2) {
                AppState.contentLoader.restorePosition(AppState.contentLoader.articles.position);
                AppState.navigator.showScreen(this.previousScreen);
            } else {
                ((ChoiceMenu)((ListScreen)AppState.listScreen).getMenu()).select(AppState.listScreen.articles.position);
                AppState.runStep(4);
            }
        } else if (command == this.refreshCommand) {
            if (this.refreshTimer != null) {
                this.refreshTimer.cancel();
            }
            this.scheduleRefresh(1);
        } else if (command == AppState.upgradeCommand) {
            AppState.runStep(-1);
        } else if (command == this.saveImageCommand) {
            byte[] bytes = (byte[])this.loader.getCached(0, this.imageUrl, true);
            if (bytes != null) {
                String string = "image=";
                String fileName = this.imageUrl.substring(this.imageUrl.indexOf(string) + string.length(), this.imageUrl.indexOf("&npKey="));
                AppState.platformHook.saveImage(bytes, fileName);
            }
        }
    }

    public final synchronized void onCustomKey(int key) {
        this.page.items.size();
        if (ArticlePage.refreshExpired) {
            this.scheduleRefresh(this.pageData.timeout);
            ArticlePage.refreshExpired = false;
        }
        if (key == 48) {
            AppState.runStep(-1);
        }
        if (key == 53) {
            if (this.refreshTimer != null) {
                this.refreshTimer.cancel();
            }
            this.scheduleRefresh(1);
        } else if (key == PlatformKeys.nextKey) {
            NetworkClient.getInstance();
            NetworkClient.removeIdle();
            if (this.mode == 2) {
                this.showPage(AppState.contentLoader.articles.getItem(1), false, this.mode, this.previousScreen);
            } else {
                Article next = AppState.listScreen.articles.getItem(1);
                if (AppState.listScreen.articles.count > 1) {
                    this.showPage(next, false, this.mode, this.previousScreen);
                }
                this.scheduleRefresh(next.timeout);
            }
        } else if (key == PlatformKeys.previousKey) {
            NetworkClient.getInstance();
            NetworkClient.removeIdle();
            if (this.mode == 2) {
                this.showPage(AppState.contentLoader.articles.getItem(0), false, this.mode, this.previousScreen);
            } else {
                Article previous = AppState.listScreen.articles.getItem(0);
                if (AppState.listScreen.articles.count > 1) {
                    this.showPage(previous, false, this.mode, this.previousScreen);
                }
                this.scheduleRefresh(previous.timeout);
            }
        } else if (this.focusIndex >= 0 && this.focusIndex < this.items.size() && !((BaseScreen)this.items.elementAt(this.focusIndex)).visible && null != this.focusedItem && (this.focusedItem.labels[0] != null || this.focusedItem.screen != null) && (key == PlatformKeys.fireKey || key == PlatformKeys.selectKey || key == PlatformKeys.okKey)) {
            AppState.handleEvent(this.focusedItem);
        } else {
            if (this.mode == 1 && key == PlatformKeys.downKey) {
                this.pageTimer.cancel();
                this.hasText = false;
            }
            super.onCustomKey(key);
            if (!AppState.hasTapped && this.focusIndex == this.items.size() - 1 && null != this.focusedItem && (this.focusedItem.labels[0] != null || this.focusedItem.screen != null)) {
                this.selectedIndex = -1;
                this.repaint();
            }
        }
    }

    private void scheduleRefresh(int interval) {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
        this.refreshTimer = new Timer();
        if (interval == 0 || this.pageData.headers.size() <= 0) {
            return;
        }
        if (System.currentTimeMillis() - this.pageData.fetchedAt > interval) {
            this.refreshTimer.schedule(new TimerTask() {

                public final void run() {
                    // skip the refresh when the user has been idle for two minutes
                    if (System.currentTimeMillis() - DeviceSupport.lastInputTime > 120000L) {
                        ArticlePage.refreshExpired = true;
                        return;
                    }
                    AppState.listScreen.loading = true;
                    ArticlePage.this.savedIndex = AppState.detailScreen.scrollOffset;
                    AppState.listScreen.reload(true, true);
                    AppState.showAlert(null, "Refreshing, \nPlease wait...", 1, null, null, null, null, false, false);
                }
            }, 0L);
        } else {
            int elapsed = (int)(System.currentTimeMillis() - this.pageData.fetchedAt);
            this.refreshTimer.schedule(new TimerTask() {

                public final void run() {
                    if (System.currentTimeMillis() - DeviceSupport.lastInputTime > 120000L) {
                        ArticlePage.refreshExpired = true;
                        return;
                    }
                    AppState.listScreen.loading = true;
                    ArticlePage.this.savedIndex = AppState.detailScreen.scrollOffset;
                    AppState.listScreen.reload(true, true);
                    AppState.showAlert(null, "Refreshing, \nPlease wait...", 1, null, null, null, null, false, false);
                }
            }, (long)(interval - elapsed));
        }
    }

    public final void onFocusChanged(boolean focused) {
        this.pausedBefore = AppState.progressBar.visible;
        AppState.progressBar.hide();
        if (this.animation != null) {
            this.animation.stop();
            this.animation = null;
        }
        AppState.themeState.register(null, keyCodes);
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
            AppState.progressBar.show(LayoutConstants.progressArea.position);
        }
        if (!AppState.hasTapped) {
            AppState.themeState.register(this, keyCodes);
            this.setItems(AppState.themeState.current());
        }
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
        this.scheduleRefresh(this.pageData.timeout);
    }

    public final synchronized void paintContent() {
        String counter = "0";
        String title = "";
        try {
            if (this.mode == 2) {
                counter = new StringBuffer().append(AppState.contentLoader.articles.getSelectedIndex()).append("/").append(AppState.contentLoader.articles.count).toString();
                title = AppState.contentLoader.articles.getCurrentText();
            } else {
                counter = new StringBuffer().append(AppState.listScreen.articles.getSelectedIndex()).append("/").append(AppState.listScreen.articles.count).toString();
                title = AppState.listScreen.articles.getCurrentText();
            }
        }
        catch (Exception e) {
            this.commandAction(Screen.backCommand);
        }
        Screen.graphics.setClip(this.bounds.x, 0, this.bounds.width, this.lineHeight);
        Screen.graphics.setColor(-2216663);
        Screen.graphics.fillRect(this.bounds.x, 0, this.bounds.width, this.lineHeight);
        Screen.graphics.setColor(13421772);
        Screen.graphics.fillRect(LayoutConstants.headerArea.x, LayoutConstants.headerArea.y + this.lineHeight + 0 - 1, LayoutConstants.headerArea.width, 1);
        if (arrowImage != null) {
            if (PlatformKeys.platform == 1) {
                Screen.graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, 0, 0 + this.lineHeight / 2, 6);
                Screen.graphics.drawImage(arrowImage, this.arrowWidth + this.counterWidth, 0 + this.lineHeight / 2, 6);
            } else {
                Screen.graphics.drawImage(arrowImage, Screen.screenWidth, 0 + this.lineHeight / 2, 10);
                Screen.graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, Screen.screenWidth - this.arrowWidth - this.counterWidth, 0 + this.lineHeight / 2, 10);
            }
        }
        if (PlatformKeys.platform == 1) {
            Screen.drawTextOnScreen(counter, 0, counter.length(), this.arrowWidth + this.counterWidth / 2, 0 + this.lineHeight / 2, LayoutConstants.softKeyLabelStyle.fontType, LayoutConstants.softKeyLabelStyle.size, LayoutConstants.softKeyLabelStyle.style, -1, LayoutConstants.bodyStyle.shadowColor, this.counterWidth, LayoutConstants.bodyStyle.alignment, 3);
            Screen.drawTextOnScreen(title, 0, title.length(), 2 * this.arrowWidth + this.counterWidth + this.titleWidth / 2, 0 + this.lineHeight / 2, LayoutConstants.softKeyLabelStyle.fontType, LayoutConstants.softKeyLabelStyle.size, LayoutConstants.softKeyLabelStyle.style, -1, LayoutConstants.bodyStyle.shadowColor, this.titleWidth, 4, 3);
        } else {
            Screen.drawTextOnScreen(counter, 0, counter.length(), Screen.screenWidth - this.counterWidth / 2 - this.arrowWidth, 0 + this.lineHeight / 2, LayoutConstants.softKeyLabelStyle.fontType, LayoutConstants.softKeyLabelStyle.size, LayoutConstants.softKeyLabelStyle.style, -1, LayoutConstants.bodyStyle.shadowColor, this.counterWidth, LayoutConstants.bodyStyle.alignment, 3);
            Screen.drawTextOnScreen(title, 0, title.length(), this.titleWidth / 2, 0 + this.lineHeight / 2, LayoutConstants.softKeyLabelStyle.fontType, LayoutConstants.softKeyLabelStyle.size, LayoutConstants.softKeyLabelStyle.style, -1, LayoutConstants.bodyStyle.shadowColor, this.titleWidth, 4, 3);
        }
        super.paintContent();
        if ((this.hasText || !this.imageLoaded) && this.mode == 1) {
            int rows = this.textLines.size() - 1 >= 2 ? 2 : 1;
            Screen.graphics.drawRect(5, LayoutConstants.contentArea.y + LayoutConstants.contentArea.height - LayoutConstants.softKeyLabelStyle.lineHeight * rows - 8, this.bounds.width - 10 - LayoutConstants.scrollBar.width - 1, LayoutConstants.softKeyLabelStyle.lineHeight * rows + 2);
            DeviceSupport.initDisplay();
            int color = DeviceSupport.display.numAlphaLevels() <= 2 ? -13816290 : -1070780898;
            Screen.fillStripedRect(color, 5, LayoutConstants.contentArea.y + LayoutConstants.contentArea.height - LayoutConstants.softKeyLabelStyle.lineHeight * rows - 8, this.bounds.width - 10 - LayoutConstants.scrollBar.width, LayoutConstants.softKeyLabelStyle.lineHeight * rows + 3);
            textPager.setFont(LayoutConstants.softKeyLabelStyle.size, LayoutConstants.softKeyLabelStyle.style, -1);
            textPager.setLines(this.text.toCharArray(), this.textLines, this.textLines.size() - 1);
            textPager.setBounds(10, LayoutConstants.contentArea.y + LayoutConstants.contentArea.height - LayoutConstants.softKeyLabelStyle.lineHeight * rows - 5, this.bounds.width - 12 - LayoutConstants.scrollBar.width, LayoutConstants.contentArea.y + LayoutConstants.contentArea.height - 2);
            textPager.paint(Screen.graphics);
        }
        if (this.focusedItem != null && !AppState.hasTapped) {
            this.paintFocusedItem();
        }
    }

    public final void handle(PageResponse response, int status) {
    }

    public final void setItem(BaseScreen selected) {
        if (selected instanceof ResultItem) {
            BaseScreen imageItem = (ResultItem)selected;
            for (int i = 0; i < this.page.items.size(); ++i) {
                if (!(this.page.items.elementAt(i) instanceof ScreenElement) || !((ScreenElement)this.page.items.elementAt(i)).text.equals(imageItem.link)) continue;
                AppState.handleEvent(this.page.items.elementAt(i));
                break;
            }
        } else if (selected instanceof EditableTextItem) {
            EditableTextItem linkItem = (EditableTextItem)selected;
            String string = linkItem.getText();
            if (TextUtil.isNotBlank(AppState.savedTag) && string.equals(AppState.savedTag)) {
                if (AppState.savedTagUrl != null) {
                    new UrlOpener(AppState.savedTagUrl, AppState.savedTagExtra);
                }
                return;
            }
            if (this.page != null && this.page.items.size() > 0) {
                for (int i = 0; i < this.page.items.size(); ++i) {
                    Object element = this.page.items.elementAt(i);
                    if (!(element instanceof Article)) continue;
                    Article article = (Article)element;
                    if (null != article.tag && !article.tag.equals("") && string.equals(article.note)) {
                        this.savedScroll = this.scrollOffset;
                        this.restoringScroll = true;
                        if (this.focusIndex > 0) {
                            this.pendingScroll = this.focusIndex;
                        }
                        this.inLinkMode = true;
                        this.renderPage(this.page, null);
                        this.loader.requestResource(article.tag, 2, PageLoader.currentUrl, true, true);
                        break;
                    }
                    if (string.equals(AppState.strings[100]) && article.query != null) {
                        this.loader.putCached(0, new KeyValueEntry(article.query, (Image)DeviceSupport.images.get("loadimg"), null));
                        this.loader.requestResource(article.query, 0, new StringBuffer().append("").append(article.title).toString(), false, true);
                        this.renderPage(this.page, null);
                        break;
                    }
                    for (int j = 0; j < article.params.size(); ++j) {
                        LabelEntry entry = (LabelEntry)article.params.elementAt(j);
                        if (!string.equals(entry.label) || entry.glyphStyle == null) continue;
                        new UrlOpener(entry.glyphStyle, null);
                    }
                }
            }
        }
        if (selected instanceof TextItem) {
            TextItem textItem = (TextItem)selected;
            if (this.page != null && this.page.items.size() > 0) {
                for (int i = 0; i < this.page.items.size(); ++i) {
                    Object element = this.page.items.elementAt(i);
                    if (element instanceof ScreenElement && ((ScreenElement)element).text.equals(textItem.getText())) {
                        AppState.handleEvent((ScreenElement)element);
                        return;
                    }
                }
            }
        }
    }

    public final void onPageSwitch(int page) {
        this.paint();
    }

    public final Image loadImage(String string) {
        return null;
    }

    private void paintFocusedItem() {
        if (this.focusedItem == null || this.hidden) {
            if (DeviceSupport.hasPointer) {
                this.actionButton = null;
            }
            return;
        }
        if (DeviceSupport.hasPointer) {
            this.actionButton = new FrameOwner(this.bounds.x, LayoutConstants.contentArea.y + LayoutConstants.contentArea.height, this.bounds.width, this.focusedItem.height, 1, 1, 0, 0, 0, false);
        }
        Screen.graphics.setColor(-1);
        Screen.graphics.fillRect(0, LayoutConstants.contentArea.y + LayoutConstants.contentArea.height, Screen.screenWidth, this.focusedItem.height);
        if (DeviceSupport.hasPointer ? this.focusedItem.labels[0] != null || this.focusedItem.screen != null : !((BaseScreen)this.items.elementAt(this.focusIndex)).visible && (this.focusedItem.labels[0] != null || this.focusedItem.screen != null)) {
            Screen.graphics.setColor(-16776961);
        } else {
            Screen.graphics.setColor(-3355444);
        }
        Screen.graphics.fillRoundRect(1, LayoutConstants.contentArea.y + LayoutConstants.contentArea.height + 1, Screen.screenWidth - 2, this.focusedItem.height - 2, 7, 7);
        Screen.graphics.setColor(-527369);
        Screen.graphics.fillRoundRect(3, LayoutConstants.contentArea.y + LayoutConstants.contentArea.height + 3, Screen.screenWidth - 6, this.focusedItem.height - 6, 5, 5);
        if (this.focusedItem.flags == 1) {
            TextPager pager = new TextPager(4, LayoutConstants.contentArea.y + LayoutConstants.contentArea.height + 3, Screen.screenWidth - 8 + 4, LayoutConstants.contentArea.y + LayoutConstants.contentArea.height + this.focusedItem.height, AppState.activeItem.systemFont ? 0 : 1);
            pager.setFont(AppState.activeItem.systemFont ? 8 : LayoutConstants.fontSizes[0], LayoutConstants.bodyStyle.style, -16776961);
            pager.setText(this.focusedItem.text.toCharArray(), this.focusedItem.text.length());
            pager.paint(Screen.graphics);
        } else if (this.focusedItem.flags == 2) {
            Image image = null;
            if (this.focusedItem.animation != null) {
                this.animation = this.focusedItem.animation;
            } else if (this.focusedItem.image != null) {
                image = this.focusedItem.image;
            }
            int centerX = this.bounds.x + this.bounds.width / 2;
            int centerY = LayoutConstants.contentArea.y + LayoutConstants.contentArea.height + this.focusedItem.height / 2;
            if (this.animation != null) {
                this.animation.place(centerX, centerY, 3, false);
                this.animation.advance();
                image = this.animation.frames.getFrame(this.animation.frameIndex);
            }
            if (image != null) {
                Screen.graphics.drawImage(image, centerX, centerY, 3);
            }
        }
    }

    public final void setItems(PageResponse response) {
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
                    LayoutConstants.contentArea.height = Screen.screenHeight - (this.lineHeight + LayoutConstants.softKeyBar.height);
                    this.setBounds(LayoutConstants.contentArea);
                    this.pending = true;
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
                if (!(DeviceSupport.currentScreen instanceof ArticlePage) || AppState.hasTapped) {
                    return;
                }
                ArticlePage screen = ArticlePage.this;
                if (screen.animation != null) {
                    screen.animation.stop();
                    screen.animation = null;
                }
                ScreenElement element = this.element;
                int textHeight = (AppState.activeItem.systemFont ? Font.getFont(0, 0, 8).getHeight() : LayoutConstants.fontSizes[0]) * 2;
                element.height = Math.max(textHeight + 8, this.element.textHeight + 8);
                if (DeviceSupport.hasPointer) {
                    LayoutConstants.contentArea.height = Screen.screenHeight - (screen.lineHeight + element.height + LayoutConstants.softKeyBar.height);
                } else {
                    LayoutConstants.contentArea.height = Screen.screenHeight - (screen.lineHeight + element.height);
                }
                screen.setBounds(LayoutConstants.contentArea);
                screen.focusedItem = element;
                if (screen.hidden) {
                    return;
                }
                synchronized ("Infotech") {
                    Image image = null;
                    if (screen.focusedItem.flags == 1) {
                        image = Image.createImage(Screen.screenWidth - 8, textHeight);
                        Graphics graphics = image.getGraphics();
                        graphics.setColor(-527369);
                        graphics.fillRect(0, 0, Screen.screenWidth - 8, textHeight);
                        TextPager pager = new TextPager(2, 2, Screen.screenWidth - 8 + 2, screen.focusedItem.height - 4, AppState.activeItem.systemFont ? 0 : 1);
                        pager.setFont(AppState.activeItem.systemFont ? 8 : LayoutConstants.fontSizes[0], LayoutConstants.bodyStyle.style, -16776961);
                        pager.setText(screen.focusedItem.text.toCharArray(), screen.focusedItem.text.length());
                        pager.paint(graphics);
                    } else if (screen.focusedItem.flags == 2 && !screen.hidden) {
                        image = screen.focusedItem.animation != null ? screen.focusedItem.animation.frames.getFrame(0) : screen.focusedItem.image;
                    }
                    Screen.graphics.setColor(-1);
                    Screen.graphics.fillRect(0, LayoutConstants.contentArea.y + LayoutConstants.contentArea.height, Screen.screenWidth, screen.focusedItem.height);
                    boolean actionable = screen.focusedItem.labels[0] != null || screen.focusedItem.screen != null;
                    if (DeviceSupport.hasPointer) {
                        Screen.graphics.setColor(actionable ? -16776961 : -3355444);
                    } else if ((screen.selectedIndex < 0 || screen.selectedIndex >= screen.items.size() || !((BaseScreen)screen.items.elementAt(screen.focusIndex)).visible) && actionable) {
                        Screen.graphics.setColor(-16776961);
                    } else {
                        Screen.graphics.setColor(-3355444);
                    }
                    Screen.graphics.fillRoundRect(1, LayoutConstants.contentArea.y + LayoutConstants.contentArea.height + 1, Screen.screenWidth - 2, screen.focusedItem.height - 2, 7, 7);
                    Screen.graphics.setColor(-527369);
                    Screen.graphics.fillRoundRect(3, LayoutConstants.contentArea.y + LayoutConstants.contentArea.height + 3, Screen.screenWidth - 6, screen.focusedItem.height - 6, 5, 5);
                    Screen.graphics.setClip(0, LayoutConstants.contentArea.y + LayoutConstants.contentArea.height, Screen.screenWidth, screen.focusedItem.height);
                    int centerX = screen.bounds.x + screen.bounds.width / 2;
                    int top = LayoutConstants.contentArea.y + LayoutConstants.contentArea.height + 3;
                    // slide the banner up into place in 10 pixel steps
                    for (int step = screen.focusedItem.height / 10; step > 0; --step) {
                        Screen.graphics.drawImage(image, centerX, top + step * 10, 17);
                        ((GameCanvas)AppState.navigator).flushGraphics();
                        try {
                            Thread.sleep(100L);
                        }
                        catch (Exception e) {
                        }
                    }
                    Screen.graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                    screen.repaint();
                }
            }
        }, 1500L);
    }

    public final void onPointerReleased(int x, int y) {
        if (Screen.isInside(this.prevButton, x, y)) {
            this.onCustomKey(PlatformKeys.previousKey);
            return;
        }
        if (Screen.isInside(this.nextButton, x, y)) {
            this.onCustomKey(PlatformKeys.nextKey);
            return;
        }
        if (Screen.isInside(this.actionButton, x, y)) {
            AppState.handleEvent(this.focusedItem);
            return;
        }
        super.onPointerReleased(x, y);
    }

    public final boolean handleGesture(int direction) {
        if (this.dragStartY <= LayoutConstants.softKeyBar.y) {
            if (direction == 0) {
                this.onCustomKey(PlatformKeys.nextKey);
                return true;
            }
            if (direction == 1) {
                this.onCustomKey(PlatformKeys.previousKey);
                return true;
            }
        }
        return false;
    }
}
