package unnamed;

import com.galneno.indiui.IndiCommand;
import com.galneno.newshunt.Main;
import com.galneno.newshunt.NotificationHandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class NewspaperListScreen extends ItemList implements IndiCommandListener, RequestListener {
    public static int mode;
    // Items listed in the current mode: saved items (mode 2) or fetched ones (mode 1).
    private Vector items2;
    // Child items loaded from storage, listed under the recent key.
    private Vector cachedItems;
    private boolean loading;

    private ChoiceList menu = null;
    public String[] itemUrls = null;
    public FileEntry selectedItem = null;

    // Grouped listing state.
    public boolean searching;
    public String matchedKey;
    public Hashtable flagsByKey;
    public Vector keys;

    private static final String refreshKey = AppCanvas.strings[126];
    private static final String recentKey = AppCanvas.strings[127];

    public NewspaperListScreen() {
        super(StringUtils.isBlank(AppCanvas.savedType) ? AppCanvas.strings[86] : new StringBuffer().append(AppCanvas.savedType).append(CommandScreen.screenWidth > 207 ? " Newspapers" : "").toString(), 0, LayoutConstants.overlayPanel);
        this.items2 = new Vector(1, 1);
        this.cachedItems = new Vector(1, 1);
        this.menu = null;
        this.itemUrls = null;
        this.selectedItem = null;
        this.flagsByKey = new Hashtable();
        this.keys = new Vector(1, 1);
        this.pendingAction = true;
        setColors(-16777216, -16777216, -16777216, -16777216);
        LayoutConstants.overlayPanel.borderColor = -328966;
        this.populate(true, 2, true);
        if (!AppCanvas.adsEnabled || this.cachedItems.size() <= 0 || AppCanvas.listSize <= 1 || UpgradeCheckScreen.mode == 0) {
            return;
        }
        this.selectIndex(1);
        this.commandAction(CommandScreen.selectCommand);
    }

    private void populate(final boolean showNow, final int mode, final boolean loadLocal) {
        Image placeholderImage = null;
        if (!PageCache.richLists) {
            IndicTextLayout.clearCaches();
        }
        AppCanvas.layoutForMode(false, false);
        LayoutConstants.badgeStyle.setSize(1, LayoutConstants.tabStops[1]);
        LayoutConstants.ghostStyle.setSize(0, AppCanvas.bodyFontOffset);
        AppCanvas.progressBar.hide();
        NewspaperListScreen.mode = mode;
        this.paint();
        this.clearCommands();
        if (loadLocal) {
            this.refreshItemImage(mode);
        }
        if (AppCanvas.listSize > 1) {
            final FrameEntry entry = new FrameEntry(NewspaperListScreen.refreshKey, null, null, 1, 0, 0, true, true, false);
            entry.tag = NewspaperListScreen.refreshKey;
            this.addItem(entry);
        }
        if (AppCanvas.adsEnabled) {
            if (!searching) {
                int selIdx = 0;
                if (this.items2.size() > 0 || this.cachedItems.size() > 0) {
                    for (int i = 0; i < this.keys.size(); ++i) {
                        final String key = (String) this.keys.elementAt(i);
                        final String flags = (String) this.flagsByKey.get(key);
                        boolean hasNew = flags.indexOf("new") != -1;
                        boolean enabled = flags.indexOf("true") != -1;
                        if (NewspaperListScreen.recentKey.equals(key)) {
                            enabled = true;
                        }
                        final FrameEntry entry2 = new FrameEntry(new StringBuffer().append(key).append(hasNew ? " *" : "").toString(), null, null, 1, 0, 0, true, enabled, false);
                        entry2.tag = key;
                        this.addItem(entry2);
                    }
                    if (AppCanvas.listSize > 1) {
                        selIdx = 1;
                    }
                    this.selectIndex(selIdx);
                }
            } else {
                for (int i = 0; i < this.keys.size(); ++i) {

                    final String key = (String) this.keys.elementAt(i);
                    final String flags = (String) this.flagsByKey.get(key);
                    boolean hasNew = flags.indexOf("new") != -1;
                    boolean enabled = flags.indexOf("true") != -1;
                    if (NewspaperListScreen.recentKey.equals(key)) {
                        enabled = true;
                    }
                    if (NewspaperListScreen.recentKey.equals(this.matchedKey) && key.equals(this.matchedKey)) {
                        final FrameEntry entry2 = new FrameEntry(key, null, null, 1, 0, 0, false, enabled, false);
                        entry2.tag = key;
                        this.addItem(entry2);
                        final int currSize = super.itemCount;
                        for (int j = this.cachedItems.size() - 1; j > -1; --j) {
                            final FileEntry item = (FileEntry) this.cachedItems.elementAt(j);
                            FrameEntry entry3;
                            if (item.extra != null) {
                                entry3 = new FrameEntry(new StringBuffer().append(item.title).append(item.needsSync ? " *" : "").toString(), null, NewspaperListScreen.decodeImage(item.extra), 4, 0, 0, true, item.locked, false);
                                entry3.tag = new StringBuffer().append(j).append("").toString();
                            } else {
                                entry3 = new FrameEntry(new StringBuffer().append(item.title).append(item.needsSync ? " *" : "").toString(), null, null, 4, 0, 0, true, item.locked, false);
                                entry3.tag = new StringBuffer().append(j).append("").toString();
                            }
                            entry3.visible = true;
                            this.addItem(entry3);
                        }
                        this.selectIndex(currSize);
                    } else if (key.equals(this.matchedKey)) {
                        final FrameEntry entry2 = new FrameEntry(new StringBuffer().append(key).append(hasNew ? " *" : "").toString(), null, null, 1, 0, 0, false, enabled, false);
                        entry2.tag = key;
                        this.addItem(entry2);
                        final int currSize = super.itemCount;
                        for (int j = 0; j < this.items2.size(); ++j) {
                            final FileEntry item = (FileEntry) this.items2.elementAt(j);
                            if (key.indexOf(item.checksum) != -1) {
                                final FrameEntry entry4 = new FrameEntry(new StringBuffer().append(item.title).append(item.needsSync ? " *" : "").toString(), null, null, 5, 0, 0, true, item.locked, false);
                                entry4.tag = new StringBuffer().append(j).append("").toString();
                                this.addItem(entry4);
                            }
                        }
                        this.selectIndex(currSize);
                    } else {
                        final FrameEntry entry2 = new FrameEntry(new StringBuffer().append(key).append(hasNew ? " *" : "").toString(), null, null, 1, 0, 0, true, enabled, false);
                        entry2.tag = key;
                        this.addItem(entry2);
                    }
                }
            }
        } else {
            this.addItems(this.items2, true, true);
            this.addItems(this.items2, false, true);
        }
        if (mode == 2 && AppCanvas.savedLanguageCode != null && !"".equals(AppCanvas.savedLanguageCode)) {
            final FrameEntry entry5 = new FrameEntry(AppCanvas.strings[87], null, placeholderImage, AppCanvas.adsEnabled ? 0 : 4, 0, 0, true, false, false);
            entry5.tag = AppCanvas.strings[87];
            this.addItem(entry5);
        }
        if (this.items2.size() <= 0 && !this.loading) {
            this.emptyText = AppCanvas.strings[88];
            if (AppCanvas.screenType > 1) {
                this.emptyText = new StringBuffer().append(this.emptyText).append("\n Free Some Phone Memory \n And Try Again").toString();
            }
        } else {
            this.emptyText = "";
        }
        IndiCommand command;
        if (mode == 2 && !searching) {
            command = AppCanvas.exitCommand;
        } else {
            command = AppCanvas.okCommand;
        }
        this.addCommand(command);
        this.commandListener = this;
        if (showNow) {
            AppCanvas.showScreen(this);
        }
    }

    private void addItems(final Vector files, final boolean withImages, final boolean selectActive) {
        Image decodeImage = null;
        for (int i = 0; i < files.size(); ++i) {
            final FileEntry fileEntry = (FileEntry) files.elementAt(i);
            if (withImages) {
                if (fileEntry.extra == null) {
                    continue;
                }
                decodeImage = NewspaperListScreen.decodeImage(fileEntry.extra);
                final FrameEntry entry = new FrameEntry(new StringBuffer().append(fileEntry.title).append(fileEntry.needsSync ? " *" : "").toString(), null, decodeImage, 4, 0, 0, true, fileEntry.locked, false);
                entry.tag = new StringBuffer().append(i).append("").toString();
                this.addItem(entry);
                if (!selectActive || AppCanvas.activeItem == null || !AppCanvas.activeItem.key.equals(fileEntry.key)) {
                    continue;
                }
                this.selectIndex(super.itemCount - 1);
            } else {
                if (fileEntry.extra != null) {
                    continue;
                }
                final FrameEntry entry = new FrameEntry(new StringBuffer().append(fileEntry.title).append(fileEntry.needsSync ? " *" : "").toString(), null, decodeImage, 4, 0, 0, true, fileEntry.locked, false);
                entry.tag = new StringBuffer().append(i).append("").toString();
                this.addItem(entry);
                if (!selectActive || AppCanvas.activeItem == null || !AppCanvas.activeItem.key.equals(fileEntry.key)) {
                    continue;
                }
                this.selectIndex(super.itemCount - 1);
            }
        }
    }

    private void refreshItemImage(final int mode) {
        this.items2.removeAllElements();
        if (mode == 2) {
            final Vector loadFiles = RecordStorage.loadFiles("NH_IFL");
            final Vector loadFiles2 = RecordStorage.loadFiles("NH_NFL");
            int imageCount = 0;
            int firstEvictable = -1;
            for (int i = 0; i < loadFiles.size(); ++i) {
                final FileEntry fileEntry = (FileEntry) loadFiles.elementAt(i);
                if (!AppCanvas.showAds && fileEntry.extra != null) {
                    if (firstEvictable == -1 && !fileEntry.key.equals(AppCanvas.activeFKey)) {
                        firstEvictable = i;
                    }
                    ++imageCount;
                }
            }
            if (imageCount > 3 && firstEvictable >= 0) {
                final FileEntry fileEntry2 = (FileEntry) loadFiles.elementAt(firstEvictable);
                fileEntry2.extra = null;
                RecordStorage.saveFile(fileEntry2, false, true);
            }
            for (int j = 0; j < loadFiles.size(); ++j) {
                this.items2.addElement(loadFiles.elementAt(j));
            }
            for (int j = 0; j < loadFiles2.size(); ++j) {
                final FileEntry fileEntry3 = (FileEntry) loadFiles2.elementAt(j);
                final FileEntry loadFile = RecordStorage.loadFile(fileEntry3.key);
                if (loadFile.resources.size() > 0) {
                    this.items2.addElement(loadFiles2.elementAt(j));
                } else {
                    RecordStorage.deleteFile(loadFile);
                }
            }
            this.indexItems(this.items2);
        } else if (mode == 1 && !this.loading) {
            final HttpRequest request = new HttpRequest(2, AppCanvas.savedLanguageCode, "GET", null, 1, this, false);
            RequestQueue.getInstance().enqueue(request);
            AppCanvas.progressBar.show(LayoutConstants.listPanel.borderColor);
            this.loading = true;
        }
    }

    private void addKey(final String key) {
        boolean isNew = true;
        for (int i = 0; i < this.keys.size(); ++i) {
            if (((String) this.keys.elementAt(i)).equals(key)) {
                isNew = false;
            }
        }
        if (isNew) {
            this.keys.addElement(key);
        }
    }

    private void indexItems(final Vector vector) {
        if (!AppCanvas.adsEnabled) {
            return;
        }
        this.flagsByKey.clear();
        this.keys.removeAllElements();
        this.searching = false;
        this.computeVisibleCount();
        Image decodeImage = null;
        for (int i = 0; i < vector.size(); ++i) {
            final FileEntry fileEntry = (FileEntry) vector.elementAt(i);
            String flags = (String) this.flagsByKey.get(fileEntry.checksum);
            if (flags == null) {
                flags = "";
            }
            if (fileEntry.needsSync) {
                flags = new StringBuffer().append(flags).append("new,").toString();
            }
            final String newFlags = new StringBuffer().append(flags).append(fileEntry.locked).append(",").toString();
            this.flagsByKey.put(fileEntry.checksum, newFlags);
            this.addKey(fileEntry.checksum);
        }
    }

    private void computeVisibleCount() {
        Image decodeImage = null;
        this.cachedItems = RecordStorage.findChildFiles(AppCanvas.clientFKey);
        for (int i = 0; i < this.cachedItems.size(); ++i) {
            final FileEntry fileEntry = (FileEntry) this.cachedItems.elementAt(i);
            String flags;
            if ((flags = (String) this.flagsByKey.get(fileEntry.checksum)) == null) {
                flags = "";
            }
            final String newFlags = new StringBuffer().append(flags).append(fileEntry.locked).append(",").toString();
            this.flagsByKey.put(NewspaperListScreen.recentKey, newFlags);
            this.addKey(NewspaperListScreen.recentKey);
        }
    }

    public final void commandAction(final IndiCommand command) {
        try {
            if (command == CommandScreen.selectCommand) {
                // currently selected item
                final int selectedIndex = this.getSelectedIndex();
                if (selectedIndex <= -1) {
                    return;
                }
                final FrameEntry entry = this.getItem(selectedIndex);
                final String tag = entry.tag;
                if (tag.equals(NewspaperListScreen.refreshKey)) {
                    AppCanvas.autoCheck = false;
                    AppCanvas.runStep(15);
                    return;
                }
                if (tag.equals(AppCanvas.strings[87])) {
                    this.searching = false;
                    this.populate(true, 1, true);
                    return;
                }
                if (AppCanvas.adsEnabled) {
                    final Enumeration keys = this.flagsByKey.keys();
                    while (keys.hasMoreElements()) {
                        final String key = (String) keys.nextElement();
                        if (tag.indexOf(key) != -1) {
                            this.searching = true;
                            this.matchedKey = key;
                            this.populate(true, NewspaperListScreen.mode, false);
                            return;
                        }
                    }
                }
                if (entry.visible) {
                    if (this.cachedItems != null && this.cachedItems.size() > 0) {
                        this.selectedItem = (FileEntry) this.cachedItems.elementAt(Integer.parseInt(tag));
                    }
                } else if (this.items2 != null && this.items2.size() > 0) {
                    // the tag holds the item's index
                    this.selectedItem = (FileEntry) this.items2.elementAt(Integer.parseInt(tag));
                }
                if (this.selectedItem != null) {
                    final FileEntry selectedItem = this.selectedItem;

                    final Vector loadParts = RecordStorage.loadParts(this.selectedItem.getFileId());

                    selectedItem.resources = loadParts;
                    if (AppCanvas.listSize > 1) {
                        this.selectedItem.loaded = true;
                    }
                    AppCanvas.layoutForMode(this.selectedItem.locked, this.selectedItem.hidden);
                }
                // In network mode the item is saved locally before opening.
                if (NewspaperListScreen.mode == 1) {
                    this.showLocalMenu();
                    return;
                }
                this.paint();
                this.items2.removeAllElements();
                this.cachedItems.removeAllElements();
                if (AppCanvas.activeFKey.equals("") || !AppCanvas.activeFKey.equals(this.selectedItem.key) || !AppCanvas.savedKey.equals(this.selectedItem.parent) || !PageCache.richLists) {
                    AppCanvas.drawLoading();
                    RecordStorage.migrateStore(10);
                    AppCanvas.selectUser(this.selectedItem.parent, true);
                    AppCanvas.setActiveFile(this.selectedItem);
                    RecordStorage.touchRecent(this.selectedItem.getFileId());
                    AppCanvas.runStep(1);
                    PageCache.clearAll();
                    return;
                }
                AppCanvas.runStep(2);
            } else {
                if (command == AppCanvas.exitCommand) {
                    AppCanvas.runStep(-1);
                    return;
                }
                if (command == AppCanvas.okCommand) {
                    this.searching = false;
                    if (NewspaperListScreen.mode == 1) {
                        this.populate(true, 2, true);
                        return;
                    }
                    this.populate(true, 2, false);
                    return;
                } else if (command == AppCanvas.detailsCommand) {
                    this.populate(true, 2, true);
                    return;
                } else if (command == AppCanvas.supportCommand) {
                    int index = 0;
                    boolean found = false;
                    for (int i = 0; i < 3; ++i) {
                        if (this.menu.isSelected(i)) {
                            found = true;
                            index = i;
                            break;
                        }
                    }
                    if (found) {
                        RecordStorage.deleteFile(RecordStorage.loadFile(this.itemUrls[index]));
                        this.finishSelect();
                        return;
                    }
                    AppCanvas.showAlert(null, AppCanvas.strings[90], 2, null, null, null, null, false, false);
                    return;
                } else if (command == AppCanvas.cancelCommand) {
                    AppCanvas.navigator.setScreen(this);
                    return;
                }
            }
        } catch (Exception ex) {
            AppCanvas.runStep(5);
        }
    }

    // With three saved network items, asks which one to remove before saving the selection.
    private void showLocalMenu() {
        final Vector loadFiles = RecordStorage.loadFiles("NH_NFL");
        if (loadFiles.size() < 3) {
            this.finishSelect();
            return;
        }
        final ScrollList list = new ScrollList(AppCanvas.strings[89]);
        this.menu = new ChoiceList(AppCanvas.strings[85], 1, list);
        FileEntry fileEntry = null;
        this.itemUrls = new String[3];
        for (int i = 0; i < loadFiles.size(); ++i) {
            fileEntry = (FileEntry) loadFiles.elementAt(i);
            this.menu.add(fileEntry.title, null);
            this.itemUrls[i] = fileEntry.key;
        }
        list.addItem(this.menu);
        list.addCommand(AppCanvas.supportCommand);
        list.addCommand(AppCanvas.cancelCommand);
        list.commandListener = this;
        AppCanvas.showScreen(list);
    }

    // Creates Image from bytes
    public static Image decodeImage(final byte[] imageBytes) {
        try {
            return Image.createImage(imageBytes, 0, imageBytes.length);

        } catch (final Exception ex) {
            return null;
        }
    }

    public final void onRequestError(final Exception ex, final HttpRequest request) {
    }

    public final void onFocusChanged(final boolean b) {
        if (MainCanvas.shown) {
            AppCanvas.progressBar.hide();
        }
    }

    public final void onShowingChanged(final boolean b) {
        if (!b && NotificationHandler.isLoading && !Main.isNotificationView) {
            this.populate(true, 2, true);
            if (AppCanvas.adsEnabled && this.cachedItems.size() > 0 && AppCanvas.listSize > 1) {
                this.selectIndex(1);
                this.commandAction(CommandScreen.selectCommand);
            }
        }
        if (MainCanvas.current instanceof NewspaperListScreen) {
            super.onShowingChanged(b);
        }
    }

    // Handles the response listing the network items.
    public final void onRequestComplete(final HttpRequest request) {
        synchronized (AppCanvas.exitCommand) {
            if (!(MainCanvas.previous instanceof NewspaperListScreen) || NewspaperListScreen.mode != 1) {
                this.loading = false;
                return;
            }
            if (request.payload != null) {
                final ResponseParser responseParser = new ResponseParser();
                this.items2 = ResponseParser.parsePapers(null, request.payload);
                final Vector loadFiles = RecordStorage.loadFiles("NH_NFL");
                for (int i = 0; i < loadFiles.size(); ++i) {
                    this.items2.removeElement(loadFiles.elementAt(i));
                }
                AppCanvas.progressBar.hide();
                if (this.items2.size() == 0) {
                    AppCanvas.showAlert(null, AppCanvas.strings[91], 1, AppCanvas.detailsCommand, null, this, null, false, false);
                } else {
                    this.indexItems(this.items2);
                    this.populate(true, 1, false);
                }
            } else {
                this.populate(true, 2, true);
                AppCanvas.showAlert(null, AppCanvas.strings[92], 2, null, null, null, null, false, false);
            }
            this.loading = false;
        }
    }

    private void finishSelect() {
        AppCanvas.drawLoading();
        RecordStorage.migrateStore(10);
        RecordStorage.saveFile(this.selectedItem, true, true);
        AppCanvas.setActiveFile(this.selectedItem);
        AppCanvas.runStep(1);
    }
}
