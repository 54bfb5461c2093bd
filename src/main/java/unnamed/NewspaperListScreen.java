/*
 * Shows the newspaper list in one of two modes kept in the static mode field: mode 2 lists papers
 * stored in the "NH_IFL" and "NH_NFL" record lists, and mode 1 lists papers offered at
 * AppCanvas.newspaperListUrl that are not yet added. loadPapers fills papers, or it queues the
 * HTTP request whose reply arrives in onRequestComplete. indexGroups and loadRecentGroup build
 * groups and groupFlags, and populate turns that state into rows whose tag strings commandAction
 * reads back to tell what was picked. With grouping by language on, rows are collapsed group
 * headers, or the open group's papers. Picking a paper in mode 1 saves it first through
 * showRemoveChoice and finishSelect; in mode 2 the paper opens directly.
 */
package unnamed;

import com.galneno.indiui.IndiCommand;
import com.galneno.newshunt.Main;
import com.galneno.newshunt.NotificationHandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class NewspaperListScreen extends ItemList implements IndiCommandListener, RequestListener {
    /**
     * Static and shared by all instances: 2 means the stored list and 1 means the list of papers
     * to add. populate sets it, and commandAction and onRequestComplete read it to pick their
     * path.
     */
    public static int mode;
    // Papers listed in the current mode: saved ones (mode 2) or those the server offers to add (mode 1).
    private Vector papers;
    // Recently read papers of other families, listed under the Recently Read group.
    private Vector recentPapers;
    /**
     * True while the mode 1 list request is in flight. It keeps loadPapers from queueing a second
     * request and keeps the empty-list text from showing during the fetch.
     */
    private boolean loading;

    private ChoiceList removeChoice = null;
    /**
     * Holds the key of each entry in removeChoice, by the same index, so a selected choice i
     * deletes the paper stored under removeKeys[i].
     */
    public String[] removeKeys = null;
    public FileEntry selectedPaper = null;

    // Grouped listing state: the open group, and per group its flags ("new", display font).
    public boolean groupOpen;
    public String openGroup;
    /**
     * Maps a group name to a comma-joined token string built by indexGroups: "new," for each new
     * paper and each paper's phoneFont value. populate only looks for the substrings "new" and
     * "true" in it.
     */
    public Hashtable groupFlags;
    public Vector groups;

    /**
     * This label doubles as the tag of the change-country row, and commandAction matches on it.
     */
    private static final String changeCountryLabel = AppCanvas.strings[126];
    private static final String recentGroup = AppCanvas.strings[127];

    public NewspaperListScreen() {
        // The title is the country name, with " Newspapers" added only when the screen is wider
        // than 207; a blank country name uses a fixed string instead.
        super(StringUtils.isBlank(AppCanvas.countryName) ? AppCanvas.strings[86] : new StringBuffer().append(AppCanvas.countryName).append(CommandScreen.screenWidth > 207 ? " Newspapers" : "").toString(), 0, LayoutConstants.overlayPanel);
        this.papers = new Vector(1, 1);
        this.recentPapers = new Vector(1, 1);
        this.removeChoice = null;
        this.removeKeys = null;
        this.selectedPaper = null;
        this.groupFlags = new Hashtable();
        this.groups = new Vector(1, 1);
        this.pendingAction = true;
        setColors(-16777216, -16777216, -16777216, -16777216);
        LayoutConstants.overlayPanel.fillColor = -328966;
        // Builds the stored list from local storage and shows it at once.
        this.populate(true, 2, true);
        // Opens the Recently Read group automatically. indexGroups adds that group first when
        // recent papers exist. Because familyCount > 1 also puts the change-country row at index
        // 0, row 1 is that group's header.
        if (!AppCanvas.groupByLanguage || this.recentPapers.size() <= 0 || AppCanvas.familyCount <= 1 || UpgradeCheckScreen.mode == 0) {
            return;
        }
        this.selectIndex(1);
        this.commandAction(CommandScreen.selectCommand);
    }

    /**
     * Rebuilds the rows from the current papers, groups and openGroup fields. loadLocal reloads
     * papers first, and showNow puts the screen on display at the end.
     */
    private void populate(final boolean showNow, final int mode, final boolean loadLocal) {
        if (!PageCache.richLists) {
            IndicTextLayout.clearCaches();
        }
        AppCanvas.layoutForMode(false, false);
        LayoutConstants.badgeStyle.setSize(1, LayoutConstants.tabStops[1]);
        LayoutConstants.ghostStyle.setSize(0, AppCanvas.bodySystemFontSize);
        AppCanvas.progressBar.hide();
        // The mode is stored before any row is built so that later commands act in the mode being
        // shown.
        NewspaperListScreen.mode = mode;
        this.paint();
        this.clearCommands();
        if (loadLocal) {
            this.loadPapers(mode);
        }
        // This row goes first when there is more than one family, which moves every later row down
        // by one.
        if (AppCanvas.familyCount > 1) {
            final FrameEntry entry = new FrameEntry(NewspaperListScreen.changeCountryLabel, null, null, 1, 0, 0, true, true, false);
            entry.tag = NewspaperListScreen.changeCountryLabel;
            this.addItem(entry);
        }
        if (AppCanvas.groupByLanguage) {
            // Collapsed view: one header per group. A " *" is added when any paper in the group is
            // new, and the header's flag is on when any paper has phoneFont true; the Recently
            // Read group's flag is always on.
            if (!groupOpen) {
                int selected = 0;
                if (this.papers.size() > 0 || this.recentPapers.size() > 0) {
                    for (int i = 0; i < this.groups.size(); ++i) {
                        final String group = (String) this.groups.elementAt(i);
                        final String flags = (String) this.groupFlags.get(group);
                        // Example: flags "new,false,true," give hasNew true and enabled true,
                        // while "false," gives both false.
                        boolean hasNew = flags.indexOf("new") != -1;
                        boolean enabled = flags.indexOf("true") != -1;
                        if (NewspaperListScreen.recentGroup.equals(group)) {
                            enabled = true;
                        }
                        final FrameEntry groupEntry = new FrameEntry(new StringBuffer().append(group).append(hasNew ? " *" : "").toString(), null, null, 1, 0, 0, true, enabled, false);
                        groupEntry.tag = group;
                        this.addItem(groupEntry);
                    }
                    if (AppCanvas.familyCount > 1) {
                        // Selecting row 1 skips the change-country row so the first group header
                        // is highlighted.
                        selected = 1;
                    }
                    this.selectIndex(selected);
                }
            } else {
                for (int i = 0; i < this.groups.size(); ++i) {

                    final String group = (String) this.groups.elementAt(i);
                    final String flags = (String) this.groupFlags.get(group);
                    boolean hasNew = flags.indexOf("new") != -1;
                    boolean enabled = flags.indexOf("true") != -1;
                    if (NewspaperListScreen.recentGroup.equals(group)) {
                        enabled = true;
                    }
                    // Open Recently Read group: the header is shown without " *". Then
                    // recentPapers are listed in reverse order, each tagged with its index in
                    // recentPapers and marked visible so commandAction looks it up there rather
                    // than in papers.
                    if (NewspaperListScreen.recentGroup.equals(this.openGroup) && group.equals(this.openGroup)) {
                        final FrameEntry groupEntry = new FrameEntry(group, null, null, 1, 0, 0, false, enabled, false);
                        groupEntry.tag = group;
                        this.addItem(groupEntry);
                        // This is the item count right after the header is added, so it is the
                        // index of the first paper row under it.
                        final int firstRow = super.itemCount;
                        for (int j = this.recentPapers.size() - 1; j > -1; --j) {
                            final FileEntry paper = (FileEntry) this.recentPapers.elementAt(j);
                            FrameEntry paperEntry;
                            if (paper.logo != null) {
                                paperEntry = new FrameEntry(new StringBuffer().append(paper.title).append(paper.isNew ? " *" : "").toString(), null, NewspaperListScreen.decodeImage(paper.logo), 4, 0, 0, true, paper.phoneFont, false);
                                paperEntry.tag = new StringBuffer().append(j).append("").toString();
                            } else {
                                paperEntry = new FrameEntry(new StringBuffer().append(paper.title).append(paper.isNew ? " *" : "").toString(), null, null, 4, 0, 0, true, paper.phoneFont, false);
                                paperEntry.tag = new StringBuffer().append(j).append("").toString();
                            }
                            paperEntry.visible = true;
                            this.addItem(paperEntry);
                        }
                        this.selectIndex(firstRow);
                    } else if (group.equals(this.openGroup)) {
                        final FrameEntry groupEntry = new FrameEntry(new StringBuffer().append(group).append(hasNew ? " *" : "").toString(), null, null, 1, 0, 0, false, enabled, false);
                        groupEntry.tag = group;
                        this.addItem(groupEntry);
                        final int firstRow = super.itemCount;
                        for (int j = 0; j < this.papers.size(); ++j) {
                            final FileEntry paper = (FileEntry) this.papers.elementAt(j);
                            // The match is a substring test, so a paper whose group is "Hindi" is
                            // listed under any group whose name contains "Hindi".
                            if (group.indexOf(paper.group) != -1) {
                                final FrameEntry paperEntry = new FrameEntry(new StringBuffer().append(paper.title).append(paper.isNew ? " *" : "").toString(), null, null, 5, 0, 0, true, paper.phoneFont, false);
                                paperEntry.tag = new StringBuffer().append(j).append("").toString();
                                this.addItem(paperEntry);
                            }
                        }
                        this.selectIndex(firstRow);
                    } else {
                        final FrameEntry groupEntry = new FrameEntry(new StringBuffer().append(group).append(hasNew ? " *" : "").toString(), null, null, 1, 0, 0, true, enabled, false);
                        groupEntry.tag = group;
                        this.addItem(groupEntry);
                    }
                }
            }
        } else {
            // Without grouping, papers that have logos come first and the rest follow. The tags
            // are indexes into papers, so the row order does not affect lookup.
            this.addItems(this.papers, true, true);
            this.addItems(this.papers, false, true);
        }
        // The add-papers row appears only in the stored mode, and only when a list URL is set.
        if (mode == 2 && AppCanvas.newspaperListUrl != null && !"".equals(AppCanvas.newspaperListUrl)) {
            final FrameEntry addEntry = new FrameEntry(AppCanvas.strings[87], null, null, AppCanvas.groupByLanguage ? 0 : 4, 0, 0, true, false, false);
            addEntry.tag = AppCanvas.strings[87];
            this.addItem(addEntry);
        }
        // The empty-list text shows only when there are no papers and no fetch is running. With
        // paperCount above 1, a hint to free phone memory is added.
        if (this.papers.size() <= 0 && !this.loading) {
            this.emptyText = AppCanvas.strings[88];
            if (AppCanvas.paperCount > 1) {
                this.emptyText = new StringBuffer().append(this.emptyText).append("\n Free Some Phone Memory \n And Try Again").toString();
            }
        } else {
            this.emptyText = "";
        }
        IndiCommand command;
        // Exit is offered only at the top level of the stored list. Everywhere else Back is
        // offered, and commandAction uses it to close the group and return to mode 2.
        if (mode == 2 && !groupOpen) {
            command = AppCanvas.exitCommand;
        } else {
            command = AppCanvas.backCommand;
        }
        this.addCommand(command);
        this.commandListener = this;
        if (showNow) {
            AppCanvas.showScreen(this);
        }
    }

    /**
     * Adds one row per paper, in two kinds of call: withImages true adds only papers that have a
     * logo, and false adds only those without. When selectActive is set, the row of the active
     * paper is selected.
     */
    private void addItems(final Vector papers, final boolean withImages, final boolean selectActive) {
        // The logo-less pass never assigns this, so those rows get a null image.
        Image logoImage = null;
        for (int i = 0; i < papers.size(); ++i) {
            final FileEntry paper = (FileEntry) papers.elementAt(i);
            if (withImages) {
                if (paper.logo == null) {
                    continue;
                }
                logoImage = NewspaperListScreen.decodeImage(paper.logo);
                final FrameEntry entry = new FrameEntry(new StringBuffer().append(paper.title).append(paper.isNew ? " *" : "").toString(), null, logoImage, 4, 0, 0, true, paper.phoneFont, false);
                entry.tag = new StringBuffer().append(i).append("").toString();
                this.addItem(entry);
                if (!selectActive || AppCanvas.activePaper == null || !AppCanvas.activePaper.key.equals(paper.key)) {
                    continue;
                }
                // itemCount - 1 is the row just added, which is the active paper's row.
                this.selectIndex(super.itemCount - 1);
            } else {
                if (paper.logo != null) {
                    continue;
                }
                final FrameEntry entry = new FrameEntry(new StringBuffer().append(paper.title).append(paper.isNew ? " *" : "").toString(), null, logoImage, 4, 0, 0, true, paper.phoneFont, false);
                entry.tag = new StringBuffer().append(i).append("").toString();
                this.addItem(entry);
                if (!selectActive || AppCanvas.activePaper == null || !AppCanvas.activePaper.key.equals(paper.key)) {
                    continue;
                }
                this.selectIndex(super.itemCount - 1);
            }
        }
    }

    /**
     * Mode 2 merges the stored family list with the added list. Mode 1 clears papers and queues
     * the fetch, and the results come back through onRequestComplete.
     */
    private void loadPapers(final int mode) {
        this.papers.removeAllElements();
        if (mode == 2) {
            final Vector familyPapers = RecordStorage.loadPapers("NH_IFL");
            final Vector addedPapers = RecordStorage.loadPapers("NH_NFL");
            // When logos are not being downloaded, this counts the stored logos and remembers the
            // first paper with a logo that is not the active one.
            int logoCount = 0;
            int firstEvictable = -1;
            for (int i = 0; i < familyPapers.size(); ++i) {
                final FileEntry paper = (FileEntry) familyPapers.elementAt(i);
                if (!AppCanvas.downloadLogos && paper.logo != null) {
                    if (firstEvictable == -1 && !paper.key.equals(AppCanvas.activePaperKey)) {
                        firstEvictable = i;
                    }
                    ++logoCount;
                }
            }
            // Above three stored logos, one logo is dropped per call and the paper is saved again.
            // Example: five papers with logos, with the active one at index 0, lose the logo at
            // index 1.
            if (logoCount > 3 && firstEvictable >= 0) {
                final FileEntry evicted = (FileEntry) familyPapers.elementAt(firstEvictable);
                evicted.logo = null;
                RecordStorage.savePaper(evicted, false, true);
            }
            for (int j = 0; j < familyPapers.size(); ++j) {
                this.papers.addElement(familyPapers.elementAt(j));
            }
            for (int j = 0; j < addedPapers.size(); ++j) {
                final FileEntry added = (FileEntry) addedPapers.elementAt(j);
                final FileEntry stored = RecordStorage.loadPaper(added.key);
                // An added paper stays only if its stored record has categories; otherwise the
                // stored record is deleted and the paper is left out of the list.
                if (stored.categories.size() > 0) {
                    this.papers.addElement(addedPapers.elementAt(j));
                } else {
                    RecordStorage.deletePaper(stored);
                }
            }
            // Groups are built from the merged list.
            this.indexGroups(this.papers);
        } else if (mode == 1 && !this.loading) {
            final HttpRequest request = new HttpRequest(2, AppCanvas.newspaperListUrl, "GET", null, 1, this, false);
            RequestQueue.getInstance().enqueue(request);
            AppCanvas.progressBar.show(LayoutConstants.listPanel.fillColor);
            this.loading = true;
        }
    }

    /**
     * Appends a group only if no equal name is already present, so groups keep their first-seen
     * order.
     */
    private void addGroup(final String group) {
        boolean isNew = true;
        for (int i = 0; i < this.groups.size(); ++i) {
            if (((String) this.groups.elementAt(i)).equals(group)) {
                isNew = false;
            }
        }
        if (isNew) {
            this.groups.addElement(group);
        }
    }

    /**
     * Does nothing when grouping is off. Otherwise it resets all group state and closes any open
     * group. It calls loadRecentGroup first, so that group is listed ahead of the paper groups.
     */
    private void indexGroups(final Vector papers) {
        if (!AppCanvas.groupByLanguage) {
            return;
        }
        this.groupFlags.clear();
        this.groups.removeAllElements();
        this.groupOpen = false;
        this.loadRecentGroup();
        for (int i = 0; i < papers.size(); ++i) {
            final FileEntry paper = (FileEntry) papers.elementAt(i);
            String flags = (String) this.groupFlags.get(paper.group);
            if (flags == null) {
                flags = "";
            }
            if (paper.isNew) {
                flags = new StringBuffer().append(flags).append("new,").toString();
            }
            // Example: two papers in group "A", the first new with phoneFont false and the second
            // with phoneFont true, leave "new,false,true," under "A".
            final String newFlags = new StringBuffer().append(flags).append(paper.phoneFont).append(",").toString();
            this.groupFlags.put(paper.group, newFlags);
            this.addGroup(paper.group);
        }
    }

    /**
     * Replaces recentPapers with the recent papers for AppCanvas.clientFKey and stores their
     * phoneFont tokens under the Recently Read key. The group is added only when at least one
     * recent paper exists, and addGroup keeps it from being added twice.
     */
    private void loadRecentGroup() {
        this.recentPapers = RecordStorage.findRecentPapers(AppCanvas.clientFKey);
        for (int i = 0; i < this.recentPapers.size(); ++i) {
            final FileEntry paper = (FileEntry) this.recentPapers.elementAt(i);
            String flags;
            if ((flags = (String) this.groupFlags.get(paper.group)) == null) {
                flags = "";
            }
            final String newFlags = new StringBuffer().append(flags).append(paper.phoneFont).append(",").toString();
            this.groupFlags.put(NewspaperListScreen.recentGroup, newFlags);
            this.addGroup(NewspaperListScreen.recentGroup);
        }
    }

    /**
     * Handles Select by the chosen row's tag, checking in order for the change-country row, the
     * add row, a group header, and then a paper. It also handles the Exit, Back, OK, Remove and No
     * commands. Any exception sends the flow to step 5.
     */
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
                if (tag.equals(NewspaperListScreen.changeCountryLabel)) {
                    AppCanvas.forceCountryChoice = false;
                    AppCanvas.runStep(15);
                    return;
                }
                // The add row closes any group and switches to mode 1, which starts the fetch.
                if (tag.equals(AppCanvas.strings[87])) {
                    this.groupOpen = false;
                    this.populate(true, 1, true);
                    return;
                }
                // A row counts as a group header when its tag contains any key of groupFlags. The
                // group is then opened in the current mode without reloading papers.
                if (AppCanvas.groupByLanguage) {
                    final Enumeration groupKeys = this.groupFlags.keys();
                    while (groupKeys.hasMoreElements()) {
                        final String group = (String) groupKeys.nextElement();
                        if (tag.indexOf(group) != -1) {
                            this.groupOpen = true;
                            this.openGroup = group;
                            this.populate(true, NewspaperListScreen.mode, false);
                            return;
                        }
                    }
                }
                // populate marks only Recently Read rows as visible, so the tag indexes
                // recentPapers for those rows and papers for all others.
                if (entry.visible) {
                    if (this.recentPapers != null && this.recentPapers.size() > 0) {
                        this.selectedPaper = (FileEntry) this.recentPapers.elementAt(Integer.parseInt(tag));
                    }
                } else if (this.papers != null && this.papers.size() > 0) {
                    // the tag holds the item's index
                    this.selectedPaper = (FileEntry) this.papers.elementAt(Integer.parseInt(tag));
                }
                if (this.selectedPaper != null) {
                    // The paper's categories are loaded from storage by its full key before any
                    // screen uses it.
                    this.selectedPaper.categories = RecordStorage.loadCategories(this.selectedPaper.getFullKey());
                    if (AppCanvas.familyCount > 1) {
                        this.selectedPaper.loaded = true;
                    }
                    AppCanvas.layoutForMode(this.selectedPaper.phoneFont, this.selectedPaper.naviPhoneFont);
                }
                // In mode 1 the paper is saved locally before opening.
                if (NewspaperListScreen.mode == 1) {
                    this.showRemoveChoice();
                    return;
                }
                this.paint();
                // Both lists are emptied once a paper has been chosen.
                this.papers.removeAllElements();
                this.recentPapers.removeAllElements();
                // A full switch (change family, set active, record as recent, go to step 1, clear
                // the page cache) runs when there is no active paper, the key or family differs,
                // or rich lists are off. Otherwise step 2 is run directly.
                if (AppCanvas.activePaperKey.equals("") || !AppCanvas.activePaperKey.equals(this.selectedPaper.key) || !AppCanvas.familyKey.equals(this.selectedPaper.familyKey) || !PageCache.richLists) {
                    AppCanvas.drawLoading();
                    RecordStorage.runStoreOp(10);
                    AppCanvas.selectFamily(this.selectedPaper.familyKey, true);
                    AppCanvas.setActivePaper(this.selectedPaper);
                    RecordStorage.touchRecent(this.selectedPaper.getFullKey());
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
                // Back from mode 1 reloads storage, because papers then holds the fetched list.
                // Back from mode 2 only closes the group.
                if (command == AppCanvas.backCommand) {
                    this.groupOpen = false;
                    if (NewspaperListScreen.mode == 1) {
                        this.populate(true, 2, true);
                        return;
                    }
                    this.populate(true, 2, false);
                    return;
                } else if (command == AppCanvas.okCommand) {
                    this.populate(true, 2, true);
                    return;
                } else if (command == AppCanvas.removeCommand) {
                    int index = 0;
                    boolean found = false;
                    for (int i = 0; i < 3; ++i) {
                        if (this.removeChoice.isSelected(i)) {
                            found = true;
                            index = i;
                            break;
                        }
                    }
                    if (found) {
                        RecordStorage.deletePaper(RecordStorage.loadPaper(this.removeKeys[index]));
                        this.finishSelect();
                        return;
                    }
                    AppCanvas.showAlert(null, AppCanvas.strings[90], 2, null, null, null, null, false, false);
                    return;
                } else if (command == AppCanvas.noCommand) {
                    AppCanvas.navigator.setScreen(this);
                    return;
                }
            }
        } catch (Exception ex) {
            AppCanvas.runStep(5);
        }
    }

    // With three added papers, asks which one to remove before saving the selection.
    private void showRemoveChoice() {
        // With fewer than three added papers the selection is saved at once; otherwise a
        // single-choice list of the added titles is shown with Remove and No.
        final Vector addedPapers = RecordStorage.loadPapers("NH_NFL");
        if (addedPapers.size() < 3) {
            this.finishSelect();
            return;
        }
        final ScrollList list = new ScrollList(AppCanvas.strings[89]);
        this.removeChoice = new ChoiceList(AppCanvas.strings[85], 1, list);
        FileEntry paper = null;
        this.removeKeys = new String[3];
        for (int i = 0; i < addedPapers.size(); ++i) {
            paper = (FileEntry) addedPapers.elementAt(i);
            this.removeChoice.add(paper.title, null);
            this.removeKeys[i] = paper.key;
        }
        list.addItem(this.removeChoice);
        list.addCommand(AppCanvas.removeCommand);
        list.addCommand(AppCanvas.noCommand);
        list.commandListener = this;
        AppCanvas.showScreen(list);
    }

    // Creates Image from bytes
    public static Image decodeImage(final byte[] imageBytes) {
        // Any failure, including null bytes, gives null, which FrameEntry receives as a missing
        // image.
        try {
            return Image.createImage(imageBytes, 0, imageBytes.length);

        } catch (final Exception ex) {
            return null;
        }
    }

    public final void onRequestError(final Exception ex, final HttpRequest request) {
    }

    /**
     * Hides the progress bar only when MainCanvas.shown is set.
     */
    public final void onFocusChanged(final boolean b) {
        if (MainCanvas.shown) {
            AppCanvas.progressBar.hide();
        }
    }

    public final void onShowingChanged(final boolean b) {
        // When hidden while a notification is loading outside the notification view, rebuilds the
        // stored list and repeats the constructor's auto-open of Recently Read.
        if (!b && NotificationHandler.isLoading && !Main.isNotificationView) {
            this.populate(true, 2, true);
            if (AppCanvas.groupByLanguage && this.recentPapers.size() > 0 && AppCanvas.familyCount > 1) {
                this.selectIndex(1);
                this.commandAction(CommandScreen.selectCommand);
            }
        }
        // The superclass is told only while the current canvas is a newspaper list.
        if (MainCanvas.current instanceof NewspaperListScreen) {
            super.onShowingChanged(b);
        }
    }

    // Handles the response listing the papers that can be added.
    public final void onRequestComplete(final HttpRequest request) {
        // Locks on AppCanvas.exitCommand, an object shared with other code, so this handler runs
        // under that object's monitor.
        synchronized (AppCanvas.exitCommand) {
            // The reply is dropped unless the list was the previous screen and mode 1 is still
            // active; for example, after Back to mode 2 it is ignored and loading is only cleared.
            if (!(MainCanvas.previous instanceof NewspaperListScreen) || NewspaperListScreen.mode != 1) {
                this.loading = false;
                return;
            }
            if (request.payload != null) {
                this.papers = ResponseParser.parsePapers(null, request.payload);
                final Vector addedPapers = RecordStorage.loadPapers("NH_NFL");
                for (int i = 0; i < addedPapers.size(); ++i) {
                    // Papers already in the added list are taken out of the fetched ones.
                    this.papers.removeElement(addedPapers.elementAt(i));
                }
                AppCanvas.progressBar.hide();
                if (this.papers.size() == 0) {
                    // An empty result shows an alert whose OK is handled by commandAction,
                    // returning to the stored list.
                    AppCanvas.showAlert(null, AppCanvas.strings[91], 1, AppCanvas.okCommand, null, this, null, false, false);
                } else {
                    this.indexGroups(this.papers);
                    this.populate(true, 1, false);
                }
            } else {
                // With no payload, the stored list is rebuilt and an alert is shown.
                this.populate(true, 2, true);
                AppCanvas.showAlert(null, AppCanvas.strings[92], 2, null, null, null, null, false, false);
            }
            this.loading = false;
        }
    }

    /**
     * Saves selectedPaper to storage, makes it the active paper and moves to step 1. It runs on
     * both paths out of mode 1.
     */
    private void finishSelect() {
        AppCanvas.drawLoading();
        RecordStorage.runStoreOp(10);
        RecordStorage.savePaper(this.selectedPaper, true, true);
        AppCanvas.setActivePaper(this.selectedPaper);
        AppCanvas.runStep(1);
    }
}
