/*
 * Central controller for the application, holding nearly all of its state in static fields. The
 * constructor fits the layout to the screen, builds the shared screens and commands, and publishes
 * itself as `canvas` so static code can pass it as a listener. `runStep` is a numbered state
 * machine that drives startup, the terms screen, family selection and paper loading; steps chain
 * to one another by recursion. `handleEvent` sends fetched items to the article, collection and
 * form screens. The family and paper methods keep the static fields in step with RecordStorage,
 * and the connection checks report back through `onConnectResult`.
 */
package unnamed;

import com.galneno.indiui.IndiCommand;
import com.galneno.newshunt.Main;
import com.galneno.newshunt.NotificationHandler;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Canvas whose `paint` draws nothing. It is used as the command, item and connect-result listener
 * and as the home of app-wide static state; its own `getHeight` is consulted once when sizing the
 * layout.
 */
public final class AppCanvas extends Canvas
    implements IndiCommandListener, ImageLoader, LayoutConstants, BooleanListener
{

	/**
	 * Requires `navigator` and `strings` to be set before construction: `layoutScreen` reads the
	 * navigator's size, and every command label indexes `strings`.
	 */
	public AppCanvas(Main main)
    {
        midlet = main;
        layoutScreen();
        listScreen = new ItemProvider();
        articlePage = new ArticlePage();
        collectionScreen = new SearchResultsScreen();
        backCommand = new IndiCommand(strings[1], null, null, 2, 1);
        exitCommand = new IndiCommand(strings[2], null, null, 7, 1);
        // The second constructor argument is `strings[8]` only when `debugMode` is false, and null
        // otherwise.
        exitPromptCommand = new IndiCommand(strings[2], !debugMode ? strings[8] : null, null, 4, 100);
        headlinesCommand = new IndiCommand(strings[3], null, null, 4, 2);
        acceptCommand = new IndiCommand(strings[4], null, null, 4, 1);
        yesCommand = new IndiCommand(strings[5], null, null, 4, 1);
        noCommand = new IndiCommand(strings[6], null, null, 3, 2);
        retryCommand = new IndiCommand(strings[25], null, null, 4, 1);
        okCommand = new IndiCommand(strings[7], null, null, 4, 2);
        // `closeCommand`, `helpCommand` and `yesCommand` share the label `strings[5]`, so
        // `commandAction` tells them apart by object identity, never by label.
        closeCommand = new IndiCommand(strings[5], null, null, 4, 1);
        helpCommand = new IndiCommand(strings[5], null, null, 4, 1);
        removeCommand = new IndiCommand(strings[15], null, null, 4, 1);
        gprsCommand = new IndiCommand(strings[106], null, null, 4, 1);
        sendCommand = new IndiCommand("Send", null, null, 4, 1);
        // Replaces the field's initial URL with `defaultUrl`, which must already be assigned. The
        // value is copied into `RequestQueue` so requests use the same base.
        baseUrl = defaultUrl;
        RequestQueue.baseUrl = baseUrl;
        // Stored in a static field so that static methods such as `showTerms` and `runStep` can
        // hand this instance to screens as their listener.
        canvas = this;
        // Runs last and only sets `photoGallery` and `hasFileConnection`.
        loadPhotoGallery();
    }

    /**
     * Returns null rather than an empty vector, so callers must check for null. With `reload`
     * true, the old vector is emptied in place before it is replaced by a fresh load. Any caller
     * still holding the old reference therefore sees it empty.
     */
    public static Vector getFamilies(boolean reload)
    {
        if(reload)
        {
            families.removeAllElements();
            families = RecordStorage.loadCountries();
            familyCount = families.size();
        }
        return families.isEmpty() ? null : families;
    }

    /**
     * Adopts `list` itself as the shared vector, after clearing the previous vector in place, and
     * keeps `familyCount` equal to its size.
     */
    public static void setFamilies(Vector list)
    {
        families.removeAllElements();
        families = list;
        familyCount = families.size();
    }

    /**
     * Reconciles the stored countries with `list`. Stored entries missing from `list` are deleted,
     * new ones are saved with `isNew` set, and entries present in both are updated. For example,
     * stored {A,B} and list {B,C} delete A, update B and save C as new. Returns false if any step
     * throws.
     */
    public static boolean syncFamilies(Vector list)
    {
        try
        {
            Vector stored;
            if((stored = RecordStorage.loadCountries()) != null && stored.size() > 0)
            {
                for(int i = 0; i < stored.size(); i++)
                {
                    CacheEntry country = (CacheEntry)stored.elementAt(i);
                    // Membership in both directions depends on how `CacheEntry` compares for
                    // `contains`.
                    if(!list.contains(country))
                    {
                        boolean isCurrent = false;
                        // Tells `deleteCountry` whether the entry being removed has the same id as
                        // the current family.
                        if(currentFamily != null)
                            isCurrent = StringUtils.isEqual(country.id, currentFamily.id);
                        RecordStorage.deleteCountry(country, isCurrent);
                    }
                }

                for(int j = 0; j < list.size(); j++)
                {
                    CacheEntry country = (CacheEntry)list.elementAt(j);
                    if(!stored.contains(country))
                    {
                        country.isNew = true;
                        RecordStorage.saveCountry(country);
                    } else
                    if(stored.contains(country))
                        RecordStorage.updateCountry(country, true);
                }

            } else
            {
                // With nothing stored, every incoming entry is saved as new.
                for(int k = 0; k < list.size(); k++)
                {
                    CacheEntry country;
                    (country = (CacheEntry)list.elementAt(k)).isNew = true;
                    RecordStorage.saveCountry(country);
                }

            }
        }
        catch(Exception ex)
        {
            return false;
        }
        finally
        {
            // Runs on both the success path and the exception path, so `familyCount` always ends
            // as `list.size()`, even when false is returned.
            familyCount = list.size();
        }
        return true;
    }

    /**
     * Applies theme colours, the common command labels and the system font sizes, then lays out
     * the screen boxes. It also opens RecordStorage and restores any saved socket connection
     * settings. It is called from startup steps 0, 14 and 19.
     */
    private static void initTheme()
    {
        RecordStorage.runStoreOp(5);
        subHeaderBox.highlightColor = -500389;
        highlightBox.highlightColor = -500389;
        mainBox.fillColor = -328966;
        listBox.borderColor = 14232877;
        tabBox.fillColor = -1051147;
        rowStyle.color = -3328970;
        tabContentBox.fillColor = -328966;
        buttonBox.borderColor = -16754524;
        buttonBox.fillColor = -2957085;
        buttonBox.highlightColor = -1051147;
        menuItemDarkStyle.color = -15899956;
        listSubTextStyle.color = -15899956;
        listDetailStyle.color = -15899956;
        EditableTextItem.setColors(-2479058, -527369, -1, -16777216, -527369, -3223858);
        CommandScreen.setCommonCommands(strings[117], strings[0], strings[24], "Unselect", "Edit");
        Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Font medium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        Font large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // pick the system font size whose height is closest to the theme's font heights
        titleSystemFontSize = Math.abs(small.getHeight() - fontHeights[0]) >= Math.abs(medium.getHeight() - fontHeights[0]) ? Font.SIZE_MEDIUM : Font.SIZE_SMALL;
        // Same rule for body text. Medium 16, large 19 and `fontHeights[1]` 18 give 2 >= 1, so the
        // large size is chosen.
        bodySystemFontSize = Math.abs(medium.getHeight() - fontHeights[1]) >= Math.abs(large.getHeight() - fontHeights[1]) ? Font.SIZE_LARGE : Font.SIZE_MEDIUM;
        // Runs after both system sizes are known. With false flags it applies the theme sizes, and
        // the box geometry is derived from the resulting line heights.
        layoutForMode(false, false);
        RecordStorage.getInstance();
        String host;
        // A non-null saved host switches `RequestQueue` to socket mode with that host before any
        // request is made.
        if((host = ApnTester.loadSettings()) != null)
        {
            RequestQueue.useSocket = true;
            RequestQueue.host = host;
        }
    }

    /**
     * Shows the bundled terms text with accept and exit commands; both are handled by
     * `commandAction`. Record stores are wiped first, and family keys are kept only in domestic
     * mode.
     */
    private static void showTerms()
    {
        clearRecordStores(isDomestic);
        termsScreen = new ScrollList(strings[14]);
        // The resource bytes are turned into text with the platform's default character encoding.
        String terms = new String(RecordStorage.getInstance().readResource("/images/TermsandConditions.txt"));
        termsScreen.addItem(new TextItem(terms, bodyStyle, false));
        termsScreen.addCommand(acceptCommand);
        termsScreen.addCommand(exitCommand);
        termsScreen.listener = canvas;
        navigator.setScreen(termsScreen);
        termsScreen.commandListener = canvas;
    }

    private static void startConnect()
    {
        if(RequestQueue.useSocket)
        {
            String connectUrl = "http://news-portal.example/connect.jsp";
            String socketUrl = midlet.getAppProperty("operator");
            socketUrl = socketUrl != null ? new StringBuffer().append("socket://").append(socketUrl).toString() : null;
            ApnTester.configure(connectUrl, canvas, connectRetries, connectWaitSeconds, socketUrl);
            new Thread(new ApnTester((short)2, false)).start();
        }
    }

    /**
     * Step dispatcher. A case that returns ends the chain. A case that sets `next` and breaks
     * falls through to `runStep(next)` at the bottom. For example, step 18 with `familyCount` 3
     * goes to 17, and with 1 goes to 10. Step 16 with no families goes to step 0. Steps with no
     * case, such as 6 or 9, do nothing.
     */
    public static void runStep(int step)
    {
        String about = "";
        int next;
        switch(step)
        {
        // Yes/no prompt. In `commandAction`, yes exits the application and no returns to
        // `MainCanvas.previous`.
        case -1:
            showAlert(null, new StringBuffer().append("\n").append(strings[9]).append("\n").toString(), 1, yesCommand, noCommand, canvas, null, false, false);
            return;

        // Main start path. Domestic builds show the terms or a paper screen. Other builds first
        // need a stored, subscribed country for `clientFKey`.
        case 0:
            if(isDomestic)
            {
                new DeviceInit();
                // A 128-pixel-wide screen selects table type 1, which is sent with every request
                // through `extraParams`.
                if(CommandScreen.screenWidth == 128)
                    tableType = 1;
            }
            // Must run before the next line so that `imgFmt` carries the detected bit mask.
            detectImageFormats();
            // Query suffix appended to requests. It is built after device setup and format
            // detection so that the resolution, table type and image format are current.
            RequestQueue.extraParams = new StringBuffer().append("&client=j2me&res=").append(CommandScreen.screenWidth).append("x").append(CommandScreen.screenHeight).append("&tableType=").append(tableType).append("&clientId=").append(clientId).append("&appVer=").append(appVersion).append("&brand=").append(brand).append("&isReg=").append(isReg ? "Y" : "N").append("&imgFmt=").append(imageFormat).append("&featureMask=").append(featureMask).append("&langMask=2047&cellid=").append(LocationInfo.getCellId()).append("&lat=").append(LocationInfo.latitude).append("&long=").append(LocationInfo.longitude).append("&udid=").append(udid).toString();
            if(isDomestic)
            {
                initTheme();
                // Once the terms are accepted, the terms screen and accept command are dropped;
                // they are not needed again.
                if(termsAccepted)
                {
                    termsScreen = null;
                    acceptCommand = null;
                    // A selected paper with no categories is cleared, and control goes to the
                    // paper list (step 5).
                    if(activePaper != null && !activePaperKey.equals(""))
                    {
                        if(activePaper.categories.size() <= 0)
                        {
                            selectPaper("");
                            runStep(5);
                            return;
                        }
                        listScreen.populate(activePaper, true);
                        new UpgradeCheckScreen((short)3, false);
                    } else
                    if(RecordStorage.loadPapers("NH_IFL").size() > 0 && !firstRun && !needsRefresh)
                    {
                        runStep(5);
                    } else
                    {
                        new UpgradeCheckScreen((short)0, true);
                    }
                    // Reached only with accepted terms; the connection check starts after the
                    // first screen has been chosen.
                    startConnect();
                    return;
                }
                showTerms();
                return;
            }
            CacheEntry country;
            // No stored record for `clientFKey` sends non-domestic startup to step 14, which
            // requests the country list.
            if((country = RecordStorage.loadCountry(clientFKey)) == null)
            {
                runStep(14);
                return;
            }
            if(!country.subscribed)
            {
                new UpgradeCheckScreen((short)0, true);
                return;
            }
            // The first non-null key of the installed papers is used to decide whether those
            // papers belong to the current family.
            Hashtable hashtable = RecordStorage.getInstalledPapers();
            if(activePaper == null || activePaperKey.equals(""))
            {
                if(hashtable.size() > 0 && !firstRun)
                {
                    Enumeration enumeration = hashtable.keys();
                    String key = null;
                    while(enumeration.hasMoreElements())
                    {
                        key = (String)enumeration.nextElement();
                        if(null != key)
                            break;
                    }
                    FileEntry paper = null;
                    if(null != key)
                        paper = RecordStorage.loadPaper(key);
                    // `currentFamily` must be non-null here. If the installed paper belongs to it,
                    // the paper list opens. Otherwise the family is reloaded through `applyFamily`
                    // and checked again.
                    if(paper != null && StringUtils.isEqual(paper.familyKey, currentFamily.id))
                    {
                        runStep(5);
                        return;
                    }
                    switchingFamily = true;
                    loadFamily(currentFamily.id);
                    new UpgradeCheckScreen((short)0, true);
                    return;
                }
                new UpgradeCheckScreen((short)0, true);
                return;
            }
            if(hashtable.size() > 0 && !firstRun)
            {
                if(activePaper.categories.size() <= 0)
                {
                    selectPaper("");
                    runStep(5);
                    return;
                }
                // A paper from another family makes that family current through `selectFamily`;
                // `clientFKey` itself is left unchanged.
                if(activePaper != null && StringUtils.notEquals(activePaper.familyKey, clientFKey))
                    selectFamily(activePaper.familyKey, true);
                listScreen.populate(activePaper, true);
                new UpgradeCheckScreen((short)3, false);
                return;
            }
            // No installed papers, or a first run, continues at step 16 (family choice).
            runStep(16);
            return;

        // Opens `activePaper`. It resets the ad fetcher, store state, selection keys, the list
        // screen and text caches, then applies the paper's own font choice before deciding which
        // screen to show.
        case 1:
            adFetcher = ContentFetcher.getInstance(true);
            RecordStorage.runStoreOp(1);
            RecordStorage.runStoreOp(3);
            RecordStorage.runStoreOp(12);
            activeKey = "";
            selectedKey = "";
            listScreen.reset();
            IndicTextLayout.clearCaches();
            waitAdImage = null;
            layoutForMode(activePaper.phoneFont, activePaper.naviPhoneFont);
            if(activePaper.categories.size() <= 0)
            {
                // A paper with no categories goes to step 13, which resets its category version
                // and checks again.
                runStep(13);
                return;
            }
            registrationForm = null;
            if(activePaper.categoriesChosen)
            {
                listScreen.populate(activePaper, true);
                new UpgradeCheckScreen((short)3, false);
                return;
            }
            // Categories not yet chosen go to step 10, which opens category selection.
            runStep(10);
            return;

        // Returns to the current paper and reuses the list screen when it is already loaded. Any
        // exception, including a null `activePaper`, ends the step silently.
        case 2:
            try
            {
                IndicTextLayout.clearCaches();
                if(activePaper.categories.size() <= 0)
                {
                    runStep(13);
                    return;
                }
                if(activePaper.categoriesChosen)
                {
                    if(listScreen.isLoaded)
                    {
                        navigator.setScreen(listScreen);
                        return;
                    }
                    listScreen.populate(activePaper, true);
                    new UpgradeCheckScreen((short)3, false);
                    return;
                }
                runStep(10);
                return;
            }
            catch(Exception ex)
            {
                return;
            }

        case 3:
            return;

        case 4:
            navigator.setScreen(listScreen);
            return;

        // Paper list. Nothing happens while the notification view is active. A resume keeps the
        // list state; otherwise caches and list are reset.
        case 5:
            if(Main.isNotificationView)
                return;
            listScreen.listAdapter.refresh();
            if(!SessionState.isResuming)
            {
                IndicTextLayout.clearCaches();
                listScreen.reset();
            }
            if(firstRun || needsRefresh)
            {
                firstRun = false;
                needsRefresh = false;
                RecordStorage.runStoreOp(6);
                // On a first or refreshing run in domestic mode with exactly one paper, that paper
                // opens directly (step 1) instead of the list. The flags are cleared first, so
                // this happens once.
                if(isDomestic && paperCount == 1)
                {
                    next = 1;
                    break;
                }
            }
            new NewspaperListScreen();
            return;

        // About box. `strings[11]` is split on `##`. The version follows the first part, and a
        // newline follows every part except the last; then `clientId` is appended. For example,
        // "A##B##C" with version 2 gives "A2\nB\nC" followed by the client id.
        case 8:
            showScreen(listScreen);
            String parts[] = StringUtils.split(strings[11], "##");
            for(int k = 0; k < parts.length; k++)
                about = new StringBuffer().append(about).append(k == 0 ? new StringBuffer().append(parts[k]).append(appVersion).append("\n").toString() : k == parts.length - 1 ? parts[k] : new StringBuffer().append(parts[k]).append("\n").toString()).toString();

            showAlert(null, new StringBuffer().append(about).append(clientId).toString(), 1, okCommand, null, canvas, null, true, false);
            return;

        // Starts category selection by invoking the list screen's own select-categories command.
        case 10:
            if(Main.isNotificationView)
                return;
            listScreen.commandAction(listScreen.selectCategoriesCommand);
            return;

        case 12:
            connectAndLoad();
            return;

        // Resets the category list version to "0" so the next check fetches categories again. The
        // paper is saved under the installed papers when it belongs to `clientFKey`, and under
        // recent papers otherwise.
        case 13:
            if(activePaper.categories.size() <= 0)
            {
                activePaper.categoryListVersion = "0";
                if(StringUtils.isEqual(activePaper.familyKey, clientFKey))
                    RecordStorage.savePaper(activePaper, false, true);
                else
                    RecordStorage.saveRecentPaper(activePaper, false, true);
                new UpgradeCheckScreen((short)2, true);
            }
            return;

        // Non-domestic start. The parameters begin with the country-list action and `countryVer`.
        // `detectImageFormats` is not called in this step, so `imageFormat` is sent with whatever
        // value it already holds.
        case 14:
            new DeviceInit();
            if(CommandScreen.screenWidth == 128)
                tableType = 1;
            RequestQueue.extraParams = new StringBuffer().append("act=countryList&countryVer=").append(countryVer).append("&client=j2me&res=").append(CommandScreen.screenWidth).append("x").append(CommandScreen.screenHeight).append("&tableType=").append(tableType).append("&clientId=").append(clientId).append("&appVer=").append(appVersion).append("&brand=").append(brand).append("&isReg=").append(isReg ? "Y" : "N").append("&imgFmt=").append(imageFormat).append("&featureMask=").append(featureMask).append("&langMask=2047&cellid=").append(LocationInfo.getCellId()).append("&lat=").append(LocationInfo.latitude).append("&long=").append(LocationInfo.longitude).append("&udid=").append(udid).toString();
            initTheme();
            if(termsAccepted)
            {
                termsScreen = null;
                acceptCommand = null;
                // With a current, subscribed family, the run restarts at step 0. With no families
                // known, a check screen is created. Otherwise control goes to family choice (step
                // 16).
                if(currentFamily != null && !clientFKey.equals("") && isSubscribed)
                    runStep(0);
                else
                if(familyCount <= 0)
                    new Thread(new UpgradeCheckScreen((short)0, true));
                else
                    runStep(16);
                startConnect();
                return;
            }
            showTerms();
            return;

        // Like step 5, but ends in the family check task, using `forceCountryChoice`.
        case 15:
            if(Main.isNotificationView)
                return;
            listScreen.listAdapter.refresh();
            if(!SessionState.isResuming)
            {
                IndicTextLayout.clearCaches();
                listScreen.reset();
            }
            if(firstRun)
            {
                firstRun = false;
                RecordStorage.runStoreOp(6);
            }
            new AutoCheckTask(forceCountryChoice);
            return;

        case 16:
            // When families exist, the current family state is cleared and a choice is forced
            // through step 15. Otherwise the run restarts at step 0.
            if(familyCount > 0)
            {
                applyFamily((CacheEntry)null);
                forceCountryChoice = true;
                next = 15;
                break;
            }
            next = 0;
            break;

        // Marks categories as chosen and fills the list from `activePaper` without a network
        // check.
        case 17:
            if(Main.isNotificationView)
                return;
            activePaper.categoriesChosen = true;
            listScreen.populate(activePaper, true);
            return;

        case 18:
            next = familyCount > 1 ? 17 : 10;
            break;

        // Launch from a notification. When a news URL is available, it sets up the device and
        // theme and hands over to a `NotificationHandler`. Otherwise startup continues at 0
        // (domestic) or 14.
        case 19:
            if(NotificationHandler.isNewsUrlAvailable())
            {
                NotificationHandler.loadRequiredAppData();
                new DeviceInit();
                if(CommandScreen.screenWidth == 128)
                    tableType = 1;
                initTheme();
                Main.notificationHandler = new NotificationHandler((short)0, true, true);
                startConnect();
                return;
            }
            next = isDomestic ? 0 : 14;
            break;

        default:
            return;
        }
        // Each chain is short; for example, 16 can lead to 15, or to 0 and then to 5 or 1.
        runStep(next);
    }

    /**
     * Routes a fetched item by type. `HttpRequest2` items are dispatched on `action`.
     * `ScreenElement` items may open an element screen. Anything else is ignored.
     */
    public static void handleEvent(Object event)
    {
        if(event instanceof HttpRequest2)
        {
            HttpRequest2 item;
            // The condition reduces to `needsRegistration && !registrationDone`. Such items open
            // the stored registration form with required fields and are not dispatched; nothing is
            // shown when no form is stored.
            if((item = (HttpRequest2)event).needsRegistration && (!item.needsRegistration || !registrationDone))
            {
                MenuSettings form = registrationForm;
                if(null != form)
                {
                    form.fieldsRequired = true;
                    new ElementScreen(form, null).autoOpen = true;
                }
            } else
            {
                switch(item.action)
                {
                case 3:
                    // Actions 3 and 7 both open the article page over the list screen, passing 0
                    // and 1 respectively as the third argument.
                    articlePage.showPage(item, true, 0, listScreen);
                    break;

                case 7:
                    articlePage.showPage(item, true, 1, listScreen);
                    break;

                // Collection. Ads are hidden. Reopening the same collection with a known list link
                // uses the cached page response (type 2) if present and reloads it otherwise.
                case 9:
                    hideAds = true;
                    if(SearchResultsScreen.collectionUid != null && SearchResultsScreen.collectionUid.equals(item.uid) && SearchResultsScreen.listLink != null)
                    {
                        PageResponse cached;
                        if((cached = (PageResponse)listScreen.listAdapter.getCached(2, SearchResultsScreen.listLink, false)) != null)
                        {
                            collectionScreen.populate(cached, null);
                            showScreen(collectionScreen);
                            return;
                        }
                        collectionScreen.showPage(item, true);
                        break;
                    }
                    // A new collection is remembered under `activeKey`, and `listLink` is reset so
                    // that a later reopen cannot hit the previous collection's cached list.
                    SearchResultsScreen.collectionUid = item.uid;
                    if(collectionUids.containsKey(activeKey))
                        collectionUids.remove(activeKey);
                    collectionUids.put(activeKey, SearchResultsScreen.collectionUid);
                    SearchResultsScreen.listLink = null;
                    if(!item.openDirect)
                    {
                        collectionScreen.showPage(item, true);
                        break;
                    }
                    // `openDirect` items go straight to the detail view after the page is shown.
                    collectionScreen.showPage(item, true);
                    collectionScreen.openDetail();
                    break;

                case 10:
                    // Action 10 opens the item's form, when it has one.
                    MenuSettings form = item.form;
                    if(null != form)
                        new ElementScreen(form, null).autoOpen = true;
                    return;

                default:
                    return;
                }
            }
            return;
        }
        if(event instanceof ScreenElement)
        {
            ScreenElement screenElement;
            // Elements with neither a first label nor a popup form are ignored.
            if((screenElement = (ScreenElement)event).labels[0] == null && screenElement.formPopup == null)
                return;
            // `&&` binds tighter than `||`: type 1 always opens, and type 2 opens only when it has
            // an animation or an image.
            if(screenElement.elementType == 1 || screenElement.elementType == 2 && (screenElement.animation != null || screenElement.image != null))
                new ElementScreen(screenElement);
        }
    }

    // builds a gif/jpeg/png support bit mask from the supported content types
    private static int detectImageFormats()
    {
        try
        {
            // With a null protocol, the Mobile Media API returns the content types for all
            // protocols. Only types containing "image" are considered, and the subtype is the text
            // after the first slash.
            String types[] = Manager.getSupportedContentTypes(null);
            byte jpeg = 0;
            byte png = 0;
            byte gif = 0;
            for(int i = 0; i < types.length; i++)
                if(types[i].indexOf("image", 0) != -1)
                {
                    int slash = types[i].indexOf("/");
                    String subtype;
                    if((subtype = types[i].substring(slash + 1, types[i].length())).equals("gif"))
                        gif = 1;
                    else
                    if(subtype.equals("png"))
                        png = 1;
                    else
                    if(subtype.equals("jpeg") || subtype.equals("jpg"))
                        jpeg = 1;
                }

            // Builds a three-digit binary string in the order gif, jpeg, png. For example, gif and
            // png but not jpeg give "101", which parses to 5. No image types give 0.
            String bits = new StringBuffer().append("").append(gif).append("").append(jpeg).append("").append(png).toString();
            imageFormat = Integer.parseInt(bits, 2);
        }
        catch(Exception ex)
        {
            // On any failure the mask falls back to 1, that is, the png bit alone under this
            // layout.
            imageFormat = 1;
        }
        return imageFormat;
    }

    /**
     * MIDP's `platformRequest` returns true when the MIDlet must exit before the request can be
     * served, so the app is destroyed in that case. Failures are ignored.
     */
    public static void openUrl(String url)
    {
        try
        {
            if(midlet.platformRequest(url))
                midlet.destroyApp(true);
        }
        catch(Exception ex) { }
    }

    /**
     * Dials through a `tel:` request; the return value is not checked. A thrown exception shows
     * the `strings[108]` alert instead.
     */
    public static void dialPhone(String number)
    {
        try
        {
            midlet.platformRequest(new StringBuffer().append("tel:").append(number).toString());
        }
        catch(Exception ex)
        {
            showAlert(null, strings[108], 2, null, null, null, null, false, false);
        }
    }

    /**
     * Dispatches on command identity. The gprs command either shows an SMS offer (platform 0) or
     * opens a support URL. Send starts the SMS, close destroys the app, and help opens
     * `ElementScreen.helpUrl`. Any unknown command returns before `openUrl`.
     */
    public final void commandAction(IndiCommand command)
    {
        if(command == yesCommand)
        {
            exitApp();
            return;
        }
        if(command == noCommand)
        {
            navigator.setScreen(MainCanvas.previous);
            return;
        }
        if(command == acceptCommand)
        {
            // Accepting the terms records the flag and starts a connection check. That check
            // returns to the pending screen or restarts startup in `onConnectResult`.
            termsAccepted = true;
            connectAndLoad();
            return;
        }
        if(command == exitCommand)
        {
            midlet.notifyDestroyed();
            return;
        }
        if(command == noCommand)
        {
            showScreen(MainCanvas.previous);
            return;
        }
        if(command == okCommand)
        {
            showScreen(MainCanvas.previous);
            return;
        }
        String url;
        if(command == gprsCommand)
        {
            // Platform 0 gets an in-app screen offering the APN settings by SMS; its Send command
            // is handled below.
            if(PlatformKeys.platform == 0)
            {
                ScrollList scrollList = new ScrollList(strings[106]);
                TextItem textItem = new TextItem(new StringBuffer().append("We have found problem in your GPRS settings. We will be sending the settings of '").append(ApnTester.selectedApn).append("'. Press 'Send' to get settings.\n* Premium SMS charges apply.").toString(), bodyStyle.color, false);
                TextItem textItem1 = new TextItem("The settings pin will be '111'", -65536, false);
                scrollList.addItem(textItem);
                scrollList.addItem(new ScrollControl(5));
                scrollList.addItem(textItem1);
                scrollList.addCommand(exitCommand);
                scrollList.addCommand(sendCommand);
                scrollList.commandListener = this;
                showScreen(scrollList);
                return;
            }
            // Other platforms open a support page whose query names the platform code and the
            // selected APN.
            url = new StringBuffer().append(baseUrl).append("act=support").append("&platform=").append(PlatformKeys.platform).append("&operator=").append(ApnTester.selectedApn).toString();
        } else
        {
            if(command == sendCommand)
            {
                // The SMS runs on its own thread, and its outcome comes back through `onSmsSent`,
                // since `this` is passed as the listener.
                new Thread(new SmsSender("55500", new StringBuffer().append("HUNT CONSET**").append(ApnTester.selectedApn).toString(), false, this, null)).start();
                return;
            }
            if(command == closeCommand)
            {
                midlet.destroyApp(true);
                return;
            }
            if(command != helpCommand)
                return;
            url = ElementScreen.helpUrl;
        }
        openUrl(url);
    }

    /**
     * Shows a `LoadingScreen` as a modal message. `stayOnTop` becomes its `visible` flag, `next`
     * optionally chains the screen shown afterwards, and commands go to `listener`.
     */
    public static void showAlert(String title, String text, int type, IndiCommand leftCommand, IndiCommand rightCommand, 
            IndiCommandListener listener, CommandScreen next, boolean stayOnTop, boolean scrollable)
    {
        LoadingScreen alertScreen;
        (alertScreen = new LoadingScreen(title, text, type)).visible = stayOnTop;
        alertScreen.scrollable = scrollable;
        alertScreen.addCommand(leftCommand);
        alertScreen.addCommand(rightCommand);
        if(next != null)
            alertScreen.setNext(next);
        alertScreen.commandListener = listener;
        navigator.setScreen(alertScreen);
    }

    /**
     * Receives the connection check result. On success it stores the transport choice, then
     * returns to the screen saved by `connectAndLoad` or restarts startup. On failure it shows a
     * popup with a link to the GPRS help.
     */
    public final void onConnectResult(boolean working, boolean useSocket, String host)
    {
        if(working)
        {
            RequestQueue.useSocket = useSocket;
            RequestQueue.host = host;
            if(!firstRun && pendingScreen != null)
            {
                showScreen(pendingScreen);
                // A confirmation appears only when returning to the list screen after a check that
                // set `showConnectResult`.
                if((pendingScreen instanceof ItemProvider) && listScreen != null && showConnectResult)
                    showAlert(null, "Your connection settings are working properly.", 2, null, null, listScreen, null, false, false);
            } else
            {
                runStep(isDomestic ? 0 : 14);
            }
        } else
        {
            // The popup is first filled only to measure its content height.
            Bounds bounds = new Bounds(listBox.x, 100, contentBox.width, mainBox.height, 5, 2, -65536, 1, 16777215, true);
            ScrollList scrollList = new ScrollList(null, bounds);
            TextItem textItem = new TextItem(strings[109], messageStyle, false);
            TextItem textItem1 = new TextItem(strings[22], TextItem.defaultColor, true);
            TextItem textItem2 = new TextItem(strings[110], messageStyle, false);
            scrollList.addItem(textItem);
            scrollList.addItem(textItem1);
            scrollList.addItem(textItem2);
            scrollList.addCommand(gprsCommand);
            scrollList.addCommand(exitCommand);
            // For example, content of 150 with a main box of 120 is clamped to 120. A `popupBox.y`
            // of 270 then places the popup at y 150, directly above the popup box.
            if(scrollList.contentHeight > mainBox.height)
                scrollList.contentHeight = mainBox.height;
            bounds.y = popupBox.y - scrollList.contentHeight;
            bounds.height = scrollList.contentHeight;
            scrollList.setBounds(bounds);
            // The items are re-added after `setBounds` so they are laid out within the final
            // bounds.
            scrollList.removeAllItems();
            scrollList.addItem(textItem);
            scrollList.addItem(textItem1);
            scrollList.addItem(textItem2);
            scrollList.listener = this;
            scrollList.commandListener = this;
            // Preselects the link item; activating it triggers the gprs command through
            // `itemActivated`.
            scrollList.selectItem(scrollList.indexOfItem(textItem1));
            showScreen(scrollList);
        }
        // Cleared on both paths, so the confirmation is shown for at most one check.
        showConnectResult = false;
    }

    public final void itemActivated(BaseScreen listItem)
    {
        // Items are recognised by their text matching `strings[22]`, the label of the link row in
        // the failure popup.
        if((listItem instanceof TextItem) && ((TextItem)listItem).getText().equals(strings[22]))
            commandAction(gprsCommand);
    }

    /**
     * Rethrows the exception so that the catch clauses dispatch on its type. Order matters:
     * `ConnectionNotFoundException` and `InterruptedIOException` are both `IOException` subclasses
     * and must be caught before the general `IOException` clause.
     */
    public static void handleError(Exception exception, HttpRequest request)
    {
        StringBuffer stringbuffer;
        try
        {
            throw exception;
        }
        catch(IllegalArgumentException e)
        {
            stringbuffer = new StringBuffer().append(strings[111]).append(e);
        }
        catch(ConnectionNotFoundException e)
        {
            // Chooses the message by state: already connected, HTTP mode, or socket mode. The
            // exception text is appended only when `showErrorDetails` is set.
            showError((RequestQueue.connected ? new StringBuffer().append(strings[112]).append(RequestQueue.showErrorDetails ? e.toString() : "")
                    : !RequestQueue.useSocket ? new StringBuffer().append(strings[113]).append(RequestQueue.showErrorDetails ? e.toString() : "")
                    : new StringBuffer().append(strings[114]).append(RequestQueue.showErrorDetails ? e.toString() : "")).toString(),
                    request.showErrors);
            return;
        }
        catch(InterruptedIOException e)
        {
            stringbuffer = new StringBuffer().append("Connection time out. Please try again.").append(RequestQueue.showErrorDetails ? e.toString() : "");
        }
        catch(IOException e)
        {
            showError((RequestQueue.connected ? new StringBuffer().append(strings[112]).append(RequestQueue.showErrorDetails ? e.toString() : "")
                    : new StringBuffer().append(strings[115]).append(RequestQueue.showErrorDetails ? e.toString() : "")).toString(), request.showErrors);
            return;
        }
        catch(SecurityException e)
        {
            // Security failures alert only once per run. The alert's yes command exits the app
            // through `commandAction`.
            if(!RequestQueue.securityShown)
                showAlert(null, new StringBuffer().append(strings[116]).append(RequestQueue.showErrorDetails ? e.toString() : "").toString(), 1, null, yesCommand, canvas, null, false, false);
            RequestQueue.securityShown = true;
            return;
        }
        catch(ClassCastException e)
        {
            stringbuffer = new StringBuffer().append(strings[111]).append(e);
        }
        catch(Exception e)
        {
            stringbuffer = new StringBuffer().append(strings[112]).append(RequestQueue.showErrorDetails ? e.toString() : "");
        }
        showError(stringbuffer.toString(), request.showErrors);
    }

    private static void showError(String message, boolean show)
    {
        // Shown when the request asks for errors or detail mode is on; the alert's command
        // listener is the list screen.
        if(show || RequestQueue.showErrorDetails)
            showAlert(null, message, 1, okCommand, null, listScreen, null, false, false);
    }

    /**
     * A blank id clears the selection. Otherwise the paper is loaded, and if none is found
     * `setActivePaper` clears the selection as well.
     */
    public static synchronized void selectPaper(String fileId)
    {
        if(StringUtils.isNotBlank(fileId))
        {
            setActivePaper(RecordStorage.loadPaper(fileId));
            return;
        }
        activePaperKey = "";
        activePaperId = "";
        activePaper = null;
    }

    public static synchronized void setActivePaper(FileEntry paper)
    {
        if(paper == null)
        {
            activePaperKey = "";
            activePaperId = "";
            activePaper = null;
            return;
        }
        activePaper = paper;
        activePaperKey = paper.key;
        // In non-domestic mode, a paper from a family other than `clientFKey` is identified by its
        // full key; otherwise the plain key is used.
        activePaperId = !StringUtils.isEqual(paper.familyKey, clientFKey) && !isDomestic ? paper.getFullKey() : activePaperKey;
        // Papers whose categories were chosen become the pinned paper.
        if(activePaper.categoriesChosen)
            pinnedKey = activePaperKey;
    }

    // sets the fonts either from the matched system font sizes or from the theme, then recomputes the screen areas
    public static void layoutForMode(boolean phoneFont, boolean naviPhoneFont)
    {
        // Local style built from the banner style; its size follows the chosen mode like the
        // others.
        ItemMetrics textStyle = new ItemMetrics(0, 1, bannerStyle.kind, bannerStyle.size, bannerStyle.fontStyle, bannerStyle.color, bannerStyle.selectedColor, 240, 0, 0);
        // Phone-font mode uses system font sizes (kind 0). Otherwise kind 1 is used with the theme
        // sizes captured in the static block, so switching back restores them.
        if(phoneFont)
        {
            rowStyle.setSize(0, titleSystemFontSize);
            tabSelectedStyle.setSize(0, titleSystemFontSize);
            tabSmallStyle.setSize(0, titleSystemFontSize);
            listTitleStyle.setSize(0, titleSystemFontSize);
            menuItemDarkStyle.setSize(0, titleSystemFontSize);
            listSubTextStyle.setSize(0, titleSystemFontSize);
            bannerStyle.setSize(0, titleSystemFontSize);
            textStyle.setSize(0, titleSystemFontSize);
            listDetailStyle.setSize(0, bodySystemFontSize);
            bodyStyle.setSize(0, bodySystemFontSize);
            bodyBoldStyle.setSize(0, bodySystemFontSize);
            articlePage = new ArticlePage();
            headerStyle.setSize(0, titleSystemFontSize);
            titleBarStyle.setSize(0, bodySystemFontSize);
            messageStyle.setSize(0, bodySystemFontSize);
            smallStyle.setSize(0, titleSystemFontSize);
            captionStyle.setSize(0, bodySystemFontSize);
        } else
        {
            rowStyle.setSize(1, tabFontSize);
            tabSelectedStyle.setSize(1, tabFontSize);
            tabSmallStyle.setSize(1, fontHeights[1]);
            listTitleStyle.setSize(1, listTitleFontSize);
            menuItemDarkStyle.setSize(1, listTextFontSize);
            listSubTextStyle.setSize(0, listSubTextFontSize);
            bannerStyle.setSize(1, bannerFontSize);
            listDetailStyle.setSize(1, listDetailFontSize);
            bodyStyle.setSize(1, bodyFontSize);
            bodyBoldStyle.setSize(1, bodyBoldFontSize);
            articlePage = new ArticlePage();
            headerStyle.setSize(1, headerFontSize);
            titleBarStyle.setSize(1, titleBarFontSize);
            messageStyle.setSize(1, messageFontSize);
            smallStyle.setSize(1, smallFontSize);
            captionStyle.setSize(1, captionFontSize);
        }
        // Soft keys, commands and menus follow their own flag, independent of the content fonts.
        if(naviPhoneFont)
        {
            leftSoftKeyStyle.setSize(0, titleSystemFontSize);
            softKeyBoldStyle.setSize(0, titleSystemFontSize);
            commandStyle.setSize(0, titleSystemFontSize);
            commandBoldStyle.setSize(0, titleSystemFontSize);
            menuStyle.setSize(0, titleSystemFontSize);
        } else
        {
            leftSoftKeyStyle.setSize(1, softKeyFontSize);
            softKeyBoldStyle.setSize(1, softKeyFontSize);
            commandStyle.setSize(1, commandFontSize);
            commandBoldStyle.setSize(1, commandFontSize);
            menuStyle.setSize(1, softKeyFontSize);
        }
        // The header only grows to fit its font line height; it never shrinks.
        if(headerStyle.lineHeight > headerBox.height)
            headerBox.height = headerStyle.lineHeight;
        subHeaderBox.y = headerBox.height;
        subHeaderBox.height = 0;
        titleBarBox.y = headerBox.height;
        titleBarBox.height = titleBarStyle.lineHeight;
        // The footer is sized to one soft-key line at the bottom of the screen. Pointer devices
        // move it up by half a line, through `UiLayout`.
        footerBox.y = CommandScreen.screenHeight - leftSoftKeyStyle.lineHeight;
        if(MainCanvas.hasPointer)
            footerBox.y = UiLayout.footerBox.y - (UiLayout.leftSoftKeyStyle.lineHeight * 50) / 100;
        else
            footerBox.height = CommandScreen.screenHeight - footerBox.y;
        contentBox.y = headerBox.height;
        // For example, a 320-pixel screen with a header of 30 and a footer of 24 gives a content
        // box at y 30 with height 266.
        contentBox.height = CommandScreen.screenHeight - (headerBox.height + footerBox.height);
        fullContentBox.y = bannerStyle.lineHeight;
        fullContentBox.height = CommandScreen.screenHeight - (bannerStyle.lineHeight + footerBox.height);
        if(MainCanvas.hasPointer)
            footerBox.y = UiLayout.footerBox.y - (UiLayout.leftSoftKeyStyle.lineHeight * 50) / 100;
        // The footer height is set to span from its final top to the screen bottom, and the
        // content boxes are recomputed from it.
        footerBox.height = CommandScreen.screenHeight - footerBox.y;
        contentBox.y = headerBox.height;
        contentBox.height = CommandScreen.screenHeight - (headerBox.height + footerBox.height);
        fullContentBox.y = bannerStyle.lineHeight;
        fullContentBox.height = CommandScreen.screenHeight - (bannerStyle.lineHeight + footerBox.height);
        tabBox.y = headerBox.height + subHeaderBox.height + 1;
        tabBox.height = rowStyle.lineHeight;
        tabHighlightBox.y = headerBox.height + subHeaderBox.height + 1;
        tabHighlightBox.height = rowStyle.lineHeight;
        // Touch layouts make tab rows half a line taller for easier tapping.
        if(MainCanvas.hasPointer)
        {
            tabBox.height = UiLayout.rowStyle.lineHeight + (UiLayout.rowStyle.lineHeight * 50) / 100;
            tabHighlightBox.height = UiLayout.tabHighlightBox.height + (UiLayout.rowStyle.lineHeight * 50) / 100;
        }
        tabContentBox.y = tabBox.y + tabBox.height + 2;
        tabContentBox.height = CommandScreen.screenHeight - (headerBox.height + subHeaderBox.height + tabBox.height + footerBox.height) - 1;
        mainBox.y = headerBox.height + subHeaderBox.height;
        mainBox.height = CommandScreen.screenHeight - (headerBox.height + subHeaderBox.height + footerBox.height);
        pageBox.y = headerBox.height;
        pageBox.height = CommandScreen.screenHeight - (headerBox.height + footerBox.height);
        popupBox.y = footerBox.y - 1;
        popupBox.height = CommandScreen.screenHeight - (headerBox.height + subHeaderBox.height + tabBox.height + footerBox.height);
        // Pointer devices get 16 extra pixels per command row, and the soft-key box uses the same
        // row height.
        CommandScreen.rowHeight = MainCanvas.hasPointer ? UiLayout.commandStyle.lineHeight + 16 : commandStyle.lineHeight;
        softKeyBox.height = CommandScreen.rowHeight;
        listBox.y = headerBox.height + subHeaderBox.height;
        listBox.height = CommandScreen.screenHeight - (headerBox.height + subHeaderBox.height + footerBox.height);
        listInnerBox.y = listBox.y + 5;
        // The inner list area is inset 5 pixels from the list top and ends 5 pixels above the
        // footer.
        listInnerBox.height = footerBox.y - listInnerBox.y - 5;
    }

    /**
     * Draws nothing; loading feedback is drawn through the navigator's graphics in `drawLoading`.
     */
    public final void paint(Graphics g)
    {
    }

    /**
     * Only a successful send shows the follow-up instructions; a failed send shows nothing.
     */
    public final void onSmsSent(boolean sent)
    {
        if(sent)
        {
            ScrollList scrollList;
            (scrollList = new ScrollList(strings[106])).addItem(new TextItem("GPRS Settings sent.", bodyStyle.color, false));
            scrollList.addItem(new ScrollControl(5));
            scrollList.addItem(new TextItem("Save the settings by entering '111' as PIN.", bodyStyle.color, false));
            scrollList.addItem(new ScrollControl(5));
            scrollList.addItem(new TextItem(new StringBuffer().append("After saving the settings goto \"Menu->Settings->Configuration->Default Config Settings\" and select 'NH_").append(ApnTester.selectedApn).append("'.").toString(), bodyStyle.color, false));
            scrollList.addItem(new ScrollControl(5));
            scrollList.addItem(new TextItem("Select Activate Default in all Apps.", bodyStyle.color, false));
            scrollList.addItem(new ScrollControl(5));
            scrollList.addItem(new TextItem("Start PaperApp again from Games/Application/Collections", bodyStyle.color, false));
            scrollList.addItem(new ScrollControl(5));
            scrollList.addItem(new TextItem("If problem still persist please visit 'http://news-portal.example/support'", bodyStyle.color, false));
            scrollList.addCommand(exitCommand);
            scrollList.commandListener = this;
            showScreen(scrollList);
        }
    }

    /**
     * Returns null for every url.
     */
    public final Image loadImage(String url)
    {
        return null;
    }

    /**
     * Maps a field kind to `TextField` constraints: 1 is numeric, 2 is password, and anything else
     * is any text.
     */
    public static int toConstraints(int kind)
    {
        int constraints = TextField.ANY;
        if(1 == kind)
            constraints = TextField.NUMERIC;
        else
        if(2 == kind)
            constraints = TextField.PASSWORD;
        return constraints;
    }


    /**
     * The gallery class is instantiated by name, so a missing class or any failure leaves
     * `hasFileConnection` false rather than stopping construction.
     */
    private void loadPhotoGallery()
    {
        try
        {
            getClass();
            photoGallery = (PhotoGalleryScreen)Class.forName("unnamed.PhotoGalleryScreen").newInstance();
            if(photoGallery.isFileConnectionSupported())
                hasFileConnection = true;
        }
        catch(Exception ex)
        {
            hasFileConnection = false;
        }
    }

    /**
     * Paints a centred "Loading..." box straight onto the navigator's graphics and flushes it
     * immediately. Exceptions are ignored.
     */
    public static void drawLoading()
    {
        try
        {
            // String literals are interned, so this locks on the same object as any other code
            // synchronizing on an equal literal.
            synchronized("Lumora")
            {
                Graphics graphics = navigator.getDrawGraphics();
                CommandScreen.fillStripedRect(-2130706433, 0, 0, CommandScreen.screenWidth, CommandScreen.screenHeight);
                String text = "Loading...";
                Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                graphics.setFont(font);
                // For example, text 80 pixels wide gives a 130-pixel box two font lines tall. It
                // is centred horizontally and sits 20 pixels above the footer.
                int width = font.charsWidth(text.toCharArray(), 0, text.length()) + 50;
                int height = font.getHeight() * 2;
                int x = (CommandScreen.screenWidth - width) / 2;
                int y = CommandScreen.screenHeight - footerBox.height - height - 20;
                graphics.setColor(-2216663);
                graphics.fillRoundRect(x, y, width, height, 8, 8);
                graphics.setColor(-1);
                graphics.fillRoundRect(x + 2, y + 2, width - 4, height - 4, 8, 8);
                graphics.setColor(-16777216);
                graphics.drawString(text, x + 25, y + font.getHeight() / 2, 0);
                navigator.flushGraphics();
            }
        }
        catch(Exception ex) { }
    }

    /**
     * Remembers the outgoing family in `previousFamily`. `clientFKey` and `familyKey` both become
     * the new id, or "" when clearing.
     */
    public static synchronized void setCurrentFamily(CacheEntry country)
    {
        previousFamily = currentFamily;
        if(country == null)
        {
            currentFamily = null;
            familyKey = "";
            clientFKey = "";
            return;
        } else
        {
            clientFKey = country.id;
            familyKey = clientFKey;
            currentFamily = country;
            return;
        }
    }

    /**
     * Null clears all family state. Otherwise it drops the paper selection and copies the entry's
     * URLs and texts into the statics. Subscription is reset on both the statics and the entry,
     * and `needsRefresh` is set so the paper list reloads. `clientFKey` and `currentFamily` are
     * left unchanged.
     */
    public static synchronized void applyFamily(CacheEntry country)
    {
        if(country == null)
        {
            clearFamilyState();
            return;
        }
        activePaper = null;
        activePaperKey = "";
        activePaperId = "";
        pinnedKey = "";
        activeKey = "";
        selectedKey = "";
        newspaperListVersion = "";
        needsRefresh = true;
        ContentFetcher.baseUrl = country.adUrl;
        newspaperListUrl = country.npListUrl;
        friendSmsText = country.friendSms;
        sharePopupLink = country.sharePopupLink;
        shareReplaceText = country.shareReplaceText;
        shareMessage = country.shareMsg;
        feedbackLink = country.feedbackLink;
        reportLink = country.reportLink;
        countryName = country.name;
        // A blank key name on the entry keeps the current `keyName` and `saveKey`.
        if(StringUtils.isNotBlank(country.keyName))
        {
            keyName = country.keyName;
            saveKey = country.saveKey;
        }
        isSubscribed = false;
        country.subscribed = false;
        RecordStorage.runStoreOp(6);
    }

    private static synchronized void loadFamily(String key)
    {
        // A key with no stored country loads null, which clears the family state.
        applyFamily(RecordStorage.loadCountry(key));
    }

    /**
     * Empties every family-derived field, including `sharePopupText`, and sets `needsRefresh`, so
     * the next paper list is fetched again.
     */
    private static void clearFamilyState()
    {
        familyKey = "";
        clientFKey = "";
        activePaper = null;
        activePaperKey = "";
        pinnedKey = "";
        activeKey = "";
        selectedKey = "";
        isSubscribed = false;
        newspaperListVersion = "";
        needsRefresh = true;
        newspaperListUrl = "";
        friendSmsText = "";
        sharePopupLink = "";
        shareReplaceText = "";
        shareMessage = "";
        sharePopupText = "";
        feedbackLink = "";
        reportLink = "";
        countryName = "";
        keyName = "";
        saveKey = "";
        RecordStorage.runStoreOp(6);
    }

    /**
     * Inverse of `selectFamily`: copies the live statics back onto `currentFamily`, then persists
     * it.
     */
    public static synchronized void saveFamily()
    {
        if(currentFamily != null)
        {
            currentFamily.npListUrl = newspaperListUrl;
            currentFamily.friendSms = friendSmsText;
            currentFamily.npListVer = newspaperListVersion;
            currentFamily.sharePopupLink = sharePopupLink;
            currentFamily.feedbackLink = feedbackLink;
            currentFamily.shareReplaceText = shareReplaceText;
            currentFamily.shareMsg = shareMessage;
            currentFamily.adUrl = ContentFetcher.baseUrl;
            currentFamily.reportLink = reportLink;
            currentFamily.keyName = keyName;
            currentFamily.saveKey = saveKey;
            currentFamily.subscribed = isSubscribed;
        }
        RecordStorage.updateCountry(currentFamily, false);
    }

    /**
     * Ignored in domestic mode. It loads a stored family's settings without resetting the paper
     * selection and keeps the stored list version and subscription, so `needsRefresh` is cleared.
     * `makeCurrent` also moves `familyKey` and `currentFamily`, but never `clientFKey`.
     */
    public static synchronized void selectFamily(String key, boolean makeCurrent)
    {
        if(isDomestic)
            return;
        CacheEntry country;
        if((country = RecordStorage.loadCountry(key)) == null)
        {
            // An unknown key only clears `familyKey`; the other statics keep their values.
            familyKey = "";
            return;
        }
        if(makeCurrent)
        {
            familyKey = country.id;
            currentFamily = country;
        }
        needsRefresh = false;
        newspaperListVersion = country.npListVer;
        ContentFetcher.baseUrl = country.adUrl;
        newspaperListUrl = country.npListUrl;
        friendSmsText = country.friendSms;
        sharePopupLink = country.sharePopupLink;
        shareReplaceText = country.shareReplaceText;
        shareMessage = country.shareMsg;
        feedbackLink = country.feedbackLink;
        reportLink = country.reportLink;
        isSubscribed = country.subscribed;
    }

    public static String generateId()
    {
        String id = "";
        if(locationInfo != null)
        {
            // Prefers the IMEI, then the IMSI, each followed by "-". For example, IMEI 123 gives
            // "123-".
            if(StringUtils.isNotBlank(LocationInfo.imei))
                id = new StringBuffer().append(LocationInfo.imei).append("-").toString();
            if(StringUtils.isBlank(id) && StringUtils.isNotBlank(LocationInfo.imsi))
                id = new StringBuffer().append(LocationInfo.imsi).append("-").toString();
        }
        if(StringUtils.isBlank(id))
        {
            // Without either, the id is the current time in hex plus the hex hash of a new object.
            // For example, a time of 255 ms starts with "FF".
            long now = System.currentTimeMillis();
            StringBuffer buffer;
            (buffer = new StringBuffer(Long.toString(now, 16).toUpperCase())).append(Integer.toHexString((new Object()).hashCode()).toUpperCase());
            id = buffer.toString();
        }
        if(StringUtils.isNotBlank(id))
        {
            // The platform name is always appended, uppercased, and every space is removed.
            id = new StringBuffer().append(id).append(platformName().toUpperCase()).toString();
            id = StringUtils.replace(id, " ", "");
        }
        return id;
    }

    private static String platformName()
    {
        // Codes 0 to 6 map to fixed uppercase names. Any other code falls back to the
        // `microedition.platform` system property.
        return PlatformKeys.platform == 0 ? "NOKIA" : PlatformKeys.platform == 1 ? "SONY" : PlatformKeys.platform == 3 ? "SAMSUNG" : PlatformKeys.platform == 5 ? "SIEMENS" : PlatformKeys.platform == 6 ? "BLACKBERRY" : PlatformKeys.platform == 4 ? "LG" : PlatformKeys.platform == 2 ? "MOTOROLA" : System.getProperty("microedition.platform");

    }

    public static void exitApp()
    {
        midlet.destroyApp(true);
    }

    // adapts the touch theme, which is laid out for 240x320, to the actual screen size
    private static void layoutTouchTheme()
    {
        // For example, a 176-pixel-wide screen gives a difference of 64: full-width boxes take the
        // screen width, and wrap widths shrink by 64.
        int j = 240 - CommandScreen.screenWidth;
        if(CommandScreen.screenWidth != 240)
        {
            UiLayout.headerBox.width = CommandScreen.screenWidth + 2;
            UiLayout.headerStyle.wrapWidth -= j;
            UiLayout.headerTitleBox.width = CommandScreen.screenWidth;
            UiLayout.headerTitleBox.centerX = CommandScreen.screenWidth >> 1;
            UiLayout.titleBarBox.width = CommandScreen.screenWidth;
            UiLayout.titleBarStyle.originX = CommandScreen.screenWidth - 2;
            UiLayout.footerBox.width = CommandScreen.screenWidth + 2;
            UiLayout.mainBox.width = CommandScreen.screenWidth;
            UiLayout.bodyStyle.wrapWidth -= j;
            UiLayout.bodyBoldStyle.wrapWidth -= j;
            UiLayout.contentBox.width = CommandScreen.screenWidth;
            UiLayout.fullContentBox.width = CommandScreen.screenWidth;
            UiLayout.listBox.width = CommandScreen.screenWidth - 4;
            UiLayout.listInnerBox.width = UiLayout.listBox.width - 10;
            UiLayout.menuBox.width = CommandScreen.screenWidth;
            UiLayout.pageBox.width = CommandScreen.screenWidth;
            UiLayout.dialogBox.width = CommandScreen.screenWidth - 20;
            UiLayout.rowBox.width = CommandScreen.screenWidth - UiLayout.scrollBar.thumbWidth - 1;
            UiLayout.selectedRowBox.width = CommandScreen.screenWidth - UiLayout.scrollBar.thumbWidth - 1;
            UiLayout.rowTextBox.width = CommandScreen.screenWidth - UiLayout.scrollBar.thumbWidth - 1;
            UiLayout.rowIconBox.width = CommandScreen.screenWidth - UiLayout.scrollBar.thumbWidth - 1;
            UiLayout.tabBox.width = CommandScreen.screenWidth;
            UiLayout.tabHighlightBox.width = CommandScreen.screenWidth;
            UiLayout.tabContentBox.width = CommandScreen.screenWidth - 1;
            UiLayout.buttonBox.width -= j;
            UiLayout.listTitleStyle.wrapWidth -= j;
            UiLayout.menuItemDarkStyle.wrapWidth -= j;
            UiLayout.spinnerIcon.centerX = (CommandScreen.screenWidth >> 1) - (UiLayout.spinnerIcon.width >> 1);
            UiLayout.listDetailStyle.wrapWidth -= j;
            UiLayout.subHeaderBox.width = CommandScreen.screenWidth;
            UiLayout.bannerStyle.wrapWidth = CommandScreen.screenWidth;
            UiLayout.messageBox.centerX = CommandScreen.screenWidth >> 1;
            UiLayout.progressBox.centerX = CommandScreen.screenWidth >> 1;
            UiLayout.statusBox.centerX = CommandScreen.screenWidth >> 1;
        }
        // For example, a 220-pixel-high screen gives a difference of 100: the footer and popup
        // move up 100, most heights shrink by 100, and the popup height shrinks by only 50. A
        // taller screen (negative difference) grows the popup by the full amount.
        if((j = 320 - CommandScreen.screenHeight) != 0)
        {
            UiLayout.footerBox.y -= j;
            UiLayout.popupBox.y -= j;
            if(j > 0)
                UiLayout.popupBox.height -= j / 2;
            else
                UiLayout.popupBox.height -= j;
            UiLayout.mainBox.height -= j;
            UiLayout.contentBox.height -= j;
            UiLayout.fullContentBox.height -= j;
            UiLayout.listBox.height -= j;
            UiLayout.listInnerBox.height -= j;
            UiLayout.pageBox.height -= j;
            UiLayout.tabBox.height -= j;
            UiLayout.tabContentBox.height -= j;
            UiLayout.spinnerIcon.centerY = CommandScreen.screenHeight >> 1;
            UiLayout.messageBox.centerY = CommandScreen.screenHeight >> 1;
            UiLayout.statusBox.centerY -= j;
        }
    }

    // adapts the default theme, which is laid out for 240x320, to the actual screen size
    private void layoutScreen()
    {
        int i;
        // Platform 2 takes the height from the clip rather than `getHeight`.
        if(PlatformKeys.platform == 2)
        {
            CommandScreen.screenWidth = navigator.getWidth();
            i = navigator.getClipHeight();
        } else
        {
            CommandScreen.screenWidth = navigator.getWidth();
            i = navigator.getHeight();
        }
        CommandScreen.screenHeight = i;
        // The height is raised to this canvas's own height when that is larger.
        if(CommandScreen.screenHeight < getHeight())
            CommandScreen.screenHeight = getHeight();
        i = 240 - CommandScreen.screenWidth;
        if(CommandScreen.screenWidth != 240)
        {
            headerBox.width = CommandScreen.screenWidth + 2;
            headerStyle.wrapWidth -= i;
            headerTitleBox.width = CommandScreen.screenWidth;
            headerTitleBox.centerX = CommandScreen.screenWidth >> 1;
            titleBarBox.width = CommandScreen.screenWidth;
            titleBarStyle.originX = CommandScreen.screenWidth - 2;
            footerBox.width = CommandScreen.screenWidth + 2;
            mainBox.width = CommandScreen.screenWidth;
            bodyStyle.wrapWidth -= i;
            bodyBoldStyle.wrapWidth -= i;
            contentBox.width = CommandScreen.screenWidth;
            fullContentBox.width = CommandScreen.screenWidth;
            listBox.width = CommandScreen.screenWidth - 4;
            listInnerBox.width = listBox.width - 10;
            menuBox.width = CommandScreen.screenWidth;
            pageBox.width = CommandScreen.screenWidth;
            dialogBox.width = CommandScreen.screenWidth - 20;
            rowBox.width = CommandScreen.screenWidth - scrollBar.thumbWidth - 1;
            selectedRowBox.width = CommandScreen.screenWidth - scrollBar.thumbWidth - 1;
            rowTextBox.width = CommandScreen.screenWidth - scrollBar.thumbWidth - 1;
            rowIconBox.width = CommandScreen.screenWidth - scrollBar.thumbWidth - 1;
            tabBox.width = CommandScreen.screenWidth;
            tabHighlightBox.width = CommandScreen.screenWidth;
            tabContentBox.width = CommandScreen.screenWidth - 1;
            buttonBox.width -= i;
            listTitleStyle.wrapWidth -= i;
            menuItemDarkStyle.wrapWidth -= i;
            spinnerIcon.centerX = (CommandScreen.screenWidth >> 1) - (spinnerIcon.width >> 1);
            listDetailStyle.wrapWidth -= i;
            subHeaderBox.width = CommandScreen.screenWidth;
            bannerStyle.wrapWidth = CommandScreen.screenWidth;
            messageBox.centerX = CommandScreen.screenWidth >> 1;
            progressBox.centerX = CommandScreen.screenWidth >> 1;
            statusBox.centerX = CommandScreen.screenWidth >> 1;
        }
        if((i = 320 - CommandScreen.screenHeight) != 0)
        {
            footerBox.y -= i;
            popupBox.y -= i;
            if(i > 0)
                popupBox.height -= i / 2;
            else
                popupBox.height -= i;
            mainBox.height -= i;
            contentBox.height -= i;
            fullContentBox.height -= i;
            listBox.height -= i;
            listInnerBox.height -= i;
            pageBox.height -= i;
            tabBox.height -= i;
            tabContentBox.height -= i;
            spinnerIcon.centerY = CommandScreen.screenHeight >> 1;
            messageBox.centerY = CommandScreen.screenHeight >> 1;
            statusBox.centerY -= i;
        }
        // On touch devices the `UiLayout` theme is adjusted the same way.
        if(MainCanvas.hasPointer)
            layoutTouchTheme();
    }

    private static void connectAndLoad()
    {
        String connectUrl;
        String socketUrl;
        // Outside the first run, the current screen is saved so that `onConnectResult` can return
        // to it after a successful check.
        if(!firstRun)
            pendingScreen = MainCanvas.previous;
        connectUrl = "http://news-portal.example/connect.jsp";
        socketUrl = midlet.getAppProperty("operator");
        socketUrl = socketUrl != null ? new StringBuffer().append("socket://").append(socketUrl).toString() : null;
        ApnTester.configure(connectUrl, canvas, connectRetries, connectWaitSeconds, socketUrl);
        // Mode 1 check on its own thread; the result comes back through the listener configured
        // with `canvas`.
        new Thread(new ApnTester((short)1, true)).start();
    }

    public static void showScreen(CommandScreen commandScreen)
    {
        navigator.setScreen(commandScreen);
    }

    public static void resetAppState()
    {
        // Full reset that also forgets the family keys.
        clearRecordStores(false);
    }

    public static void clearRecordStores(boolean keepFamily)
    {
        String names[];
        // With no record stores the method returns before resetting any flags.
        if((names = RecordStore.listRecordStores()) == null)
            return;
        for(int i = 0; i < names.length; i++)
            if(!"APP_CREDENTIALS".equals(names[i]) && !"NH_APPCRED".equals(names[i]) && !"DEFAULT_LOGGER".equals(names[i]))
                RecordStorage.deleteStore(names[i]);

        firstRun = true;
        splashId = "";
        termsAccepted = false;
        offerUpgrade = true;
        newspaperListVersion = "";
        pinnedKey = "";
        selectedKey = "";
        // `keepFamily` preserves `familyKey` and `clientFKey`; all other first-run state is reset.
        if(!keepFamily)
        {
            familyKey = "";
            clientFKey = "";
        }
        needsRefresh = true;
        isSubscribed = false;
    }

    /**
     * Builds a `report=` payload: client id, family key, brand and version tags, then all
     * `NH_USAGE` records concatenated inside a report tag. For example, one record "x" yields
     * "...<report>x</report>".
     */
    public static String buildReport()
    {
        StringBuffer report;
        (report = new StringBuffer()).append(new StringBuffer().append("report=<clientId>").append(clientId).append("</clientId>").toString());
        report.append(new StringBuffer().append("<fKey>").append(clientFKey).append("</fKey>").toString());
        report.append(new StringBuffer().append("<brand>").append(brand).append("</brand>").toString());
        report.append(new StringBuffer().append("<appVer>").append(appVersion).append("</appVer>").toString());
        report.append("<report>");
        StringBuffer usage = new StringBuffer();
        RecordStore store = null;
        try
        {
            // Opening with `createIfNecessary` false throws when the store is absent. The
            // exception is swallowed, leaving usage empty.
            RecordEnumeration records = (store = RecordStore.openRecordStore("NH_USAGE", false)).enumerateRecords(null, null, false);
            do
            {
                if(!records.hasNextElement())
                    break;
                byte record[];
                if((record = RecordStorage.readRecord(store, records.nextRecordId())) != null)
                    usage.append(new String(record));
            } while(true);
        }
        catch(Exception ex) { }
        finally
        {
            RecordStorage.closeStore(store);
        }
        // No usage data returns "" rather than a header with an empty report.
        if(usage.toString().length() <= 0)
        {
            return "";
        } else
        {
            report.append(usage.toString());
            report.append("</report>");
            return report.toString();
        }
    }

    public static boolean debugMode = false;
    public static int pushPort = 0x3fb0;
    public static int imageFormat = 0;
    public static IndiCommand backCommand;
    public static IndiCommand exitCommand;
    public static IndiCommand exitPromptCommand;
    public static IndiCommand headlinesCommand;
    public static IndiCommand yesCommand;
    public static IndiCommand noCommand;
    private static IndiCommand acceptCommand;
    public static IndiCommand okCommand;
    public static IndiCommand closeCommand;
    public static IndiCommand helpCommand;
    public static IndiCommand removeCommand;
    public static IndiCommand gprsCommand;
    public static IndiCommand sendCommand;
    public static IndiCommand retryCommand;
    /**
     * Retry count and wait passed to `ApnTester.configure` for every connection check.
     */
    private static short connectRetries = 3;
    private static byte connectWaitSeconds = 30;
    private static ScrollList termsScreen;
    public static Main midlet;
    /**
     * List screen shared by the steps, event routing and error alerts.
     */
    public static ItemProvider listScreen;
    public static ArticlePage articlePage;
    public static AppCanvas canvas;
    public static MainCanvas navigator;
    public static boolean firstRun = true;
    public static boolean hasLoaded;
    public static String udid = "";
    public static String brand = "";
    public static String appVersion = "";
    public static String clientFKey = "";
    public static String clientId = "";
    public static String splashId = "";
    public static boolean offerUpgrade = true;
    public static boolean isDomestic;
    public static boolean termsAccepted;
    public static String defaultUrl;
    public static String reportLink;
    public static String shareReplaceText = "";
    public static String shareMessage = "";
    public static String sharePopupText = "";
    public static CommandScreen sharePopupParent;
    public static SearchResultsScreen collectionScreen;
    public static ShareScreen shareScreen = new ShareScreen();
    public static Image waitAdImage;
    public static int paperCount = 0;
    /**
     * Built from the layout's `spinnerIcon` when the class initializes.
     */
    public static ProgressBar progressBar = new ProgressBar(spinnerIcon, 8, 300, 1);
    public static boolean downloadLogos;
    public static boolean groupByLanguage = true;
    public static MenuSettings sharePopup;
    /**
     * Maps `activeKey` to the uid of the last collection opened under it.
     */
    public static Hashtable collectionUids = new Hashtable();
    public static boolean showImages;
    public static StringBuffer usageLog = new StringBuffer();
    /**
     * Label table indexed throughout; it must be filled before the constructor runs.
     */
    public static String strings[];
    public static int titleSystemFontSize;
    public static int bodySystemFontSize;
    public static PhotoGalleryScreen photoGallery = null;
    public static boolean hasFileConnection = false;
    /**
     * Replaced with a fresh instance each time a paper is opened in step 1.
     */
    public static ContentFetcher adFetcher = ContentFetcher.getInstance(true);
    public static boolean isReg = true;
    public static String registrationLink = "";
    public static MenuSettings registrationForm;
    public static boolean registrationSeen;
    public static String refreshItemUid = null;
    public static int tableType = 0;
    public static String feedbackLink = null;
    public static boolean registrationDone = true;
    public static int featureMask = 98;
    public static String countryVer = "";
    public static CacheEntry currentFamily = null;
    public static CacheEntry previousFamily = null;
    public static String familyKey = "";
    public static boolean needsRefresh = true;
    public static String newspaperListUrl = "";
    public static String friendSmsText = "";
    public static String sharePopupLink = "";
    /**
     * Kept equal to the size of the last family list set or synced. `runStep` uses it to decide
     * whether a family choice is offered.
     */
    public static int familyCount = 0;
    public static boolean forceCountryChoice = true;
    public static String countryName = "";
    /**
     * Shared family vector. `setFamilies` and `getFamilies(true)` replace it after emptying the
     * old one.
     */
    public static Vector families = new Vector(1, 1);
    public static boolean isSubscribed = false;
    public static LocationInfo locationInfo = new LocationInfo();
    public static String keyName = "";
    public static String saveKey = "";
    public static boolean splashDone;
    public static int pushState = -1;
    public static boolean switchingFamily = false;
    public static boolean showConnectResult;
    /**
     * Screen saved by `connectAndLoad` for `onConnectResult` to return to.
     */
    private static CommandScreen pendingScreen;
    public static String baseUrl = "http://news-portal.example/cr.action?";
    public static String familyName = "";
    public static String newspaperListVersion = "";
    public static String activePaperKey = "";
    public static String activePaperId = "";
    public static String activeKey = "";
    public static String newsBaseUrl = "";
    public static String triggerUrl = "";
    public static boolean hideAds;
    public static String pinnedKey = "";
    public static String selectedKey = "";
    /**
     * Set together with `activePaperKey` and `activePaperId` by `setActivePaper`; several steps
     * read it without a null check.
     */
    public static FileEntry activePaper;
    public static final int headerFontSize;
    public static final int bannerFontSize;
    public static final int tabFontSize;
    public static final int softKeyFontSize;
    public static final int commandFontSize;
    public static final int listTitleFontSize;
    public static final int listTextFontSize;
    public static final int listSubTextFontSize;
    public static final int listDetailFontSize;
    public static final int bodyFontSize;
    public static final int bodyBoldFontSize;
    public static final int titleBarFontSize;
    public static final int messageFontSize;
    public static final int smallFontSize;
    public static final int captionFontSize;

    /**
     * Captures each style's theme size once, when the class initializes. The theme branch of
     * `layoutForMode` therefore always reapplies the sizes the styles had at that point.
     */
    static
    {
        headerFontSize = headerStyle.size;
        bannerFontSize = bannerStyle.size;
        tabFontSize = rowStyle.size;
        softKeyFontSize = leftSoftKeyStyle.size;
        commandFontSize = commandStyle.size;
        listTitleFontSize = listTitleStyle.size;
        listTextFontSize = menuItemDarkStyle.size;
        listSubTextFontSize = listSubTextStyle.size;
        listDetailFontSize = listDetailStyle.size;
        bodyFontSize = bodyStyle.size;
        bodyBoldFontSize = bodyBoldStyle.size;
        titleBarFontSize = titleBarStyle.size;
        messageFontSize = messageStyle.size;
        smallFontSize = smallStyle.size;
        captionFontSize = captionStyle.size;
    }
}
