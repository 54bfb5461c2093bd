/*
 * Loads one news item named by the keys of a push notification and hands it to a viewer. Main
 * fills the static fields through parsePayload and checks them with loadRequiredAppData and
 * hasAllKeys. The constructor then shows a loading screen and starts a thread whose run calls
 * fetchNews, which builds the request from those keys, parses the reply and passes the chosen item
 * to handleResponse to open a NewsDetailScreen or an ElementScreen. Failures raise alerts whose
 * retry, OK and no commands return to commandAction, and resetState clears the shared fields
 * together with Main's notification flags.
 */
package com.galneno.newshunt;

import com.galneno.indiui.IndiCommand;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.AppCanvas;
import unnamed.CacheEntry;
import unnamed.CommandScreen;
import unnamed.ElementScreen;
import unnamed.FileEntry;
import unnamed.HttpRequest;
import unnamed.HttpRequest2;
import unnamed.IndiCommandListener;
import unnamed.LayoutConstants;
import unnamed.LocationInfo;
import unnamed.Logger;
import unnamed.MainCanvas;
import unnamed.MenuSettings;
import unnamed.NewsDetailScreen;
import unnamed.PageResponse;
import unnamed.RecordStorage;
import unnamed.RequestListener;
import unnamed.RequestQueue;
import unnamed.Resource;
import unnamed.ResponseParser;
import unnamed.ScreenElement;
import unnamed.StringUtils;
import unnamed.UpgradeCheckScreen;

public class NotificationHandler extends CommandScreen implements Runnable, IndiCommandListener, RequestListener {
    /**
     * Static fields are shared by all instances and by Main; they describe the notification being
     * handled and live until resetState.
     */
    public static CacheEntry appData = null;
    private static String currentTitle;
    public static String ctKey = "";
    public static String date = "";
    public static String fKey = "";
    /**
     * Set from the constructor's isAlert; onShowingChanged shows the progress bar only when it is
     * true.
     */
    public static boolean isActive = false;
    public static boolean isLoading = false;
    public static String message = "";
    public static int messageType = -1;
    public static String newsUid = "";
    public static String npKey = "";
    public static FileEntry requiredAppData = null;
    public static Resource selectedItem = null;
    public static String sourceName = "";
    /**
     * Each constructor creates it before the fetch thread starts, because handleResponse and
     * commandAction use it. fetchNews sets it to null when the server answered but had no item.
     */
    public static NewsDetailScreen viewer = null;
    /**
     * Screen to return to: the previous screen, or the spare screen when the previous one is an
     * UpgradeCheckScreen and a spare exists.
     */
    private CommandScreen parentScreen;
    private PageResponse newsResponse = null;
    /**
     * When true, OK or no on an alert goes through the home step instead of back through the
     * viewer.
     */
    private boolean dismissOnExit;

    public NotificationHandler(short type, boolean isAlert, boolean dismissOnExit) {
        super(null);
        isActive = isAlert;
        this.dismissOnExit = dismissOnExit;
        // Only type 0 sets a title: "Loading news..." without a source name, or "Loading news
        // from" followed by a line holding the source name.
        switch (type) {
            case 0:
                setLoadingTitle(new StringBuffer().append("Loading news").append(StringUtils.isBlank(sourceName) ? "..." : new StringBuffer().append(" from\n").append(sourceName).toString()).toString());
                break;
        }
        if (!(MainCanvas.previous instanceof UpgradeCheckScreen) || MainCanvas.spareScreen == null) {
            this.parentScreen = MainCanvas.previous;
        } else {
            this.parentScreen = MainCanvas.spareScreen;
        }
        // Only alert mode shows this screen; the fetch runs either way.
        if (isAlert) {
            AppCanvas.showScreen(this);
        }
        viewer = new NewsDetailScreen();
        Main.isNotificationView = true;
        isLoading = true;
        new Thread(this).start();
    }

    /**
     * Any exception from the fetch clears the notification, shows an error alert and runs step 0
     * for domestic builds or 14 otherwise.
     */
    public void run() {
        try {
            fetchNews(true);
        } catch (Exception e) {
            resetState();
            AppCanvas.showAlert(null, "Not able to fetch news. Sorry for your inconvenience.", 2, null, null, null, null, false, false);
            AppCanvas.runStep(AppCanvas.isDomestic ? 0 : 14);
        }
    }

    public final Object fetchNews(boolean retry) throws Exception {
        Object item = null;
        // The four keys are appended as they are, without encoding; a blank key still produces an
        // empty parameter.
        String newsUrl = new StringBuffer().append(AppCanvas.newsBaseUrl).append("&fKey=").append(fKey).append("&npKey=").append(npKey).append("&ctKey=").append(ctKey).append("&newsUid=").append(newsUid).toString();
        // The device and client parameters are stored on the shared RequestQueue before the
        // request runs.
        RequestQueue.extraParams = new StringBuffer().append("&client=j2me&res=").append(CommandScreen.screenWidth).append("x").append(CommandScreen.screenHeight).append("&tableType=").append(AppCanvas.tableType).append("&clientId=").append(AppCanvas.clientId).append("&appVer=").append(AppCanvas.appVersion).append("&brand=").append(AppCanvas.brand).append("&isReg=").append(AppCanvas.isReg ? "Y" : "N").append("&imgFmt=").append(AppCanvas.imageFormat).append("&featureMask=").append(AppCanvas.featureMask).append("&langMask=2047&cellid=").append(LocationInfo.getCellId()).append("&lat=").append(LocationInfo.latitude).append("&long=").append(LocationInfo.longitude).append("&udid=").append(AppCanvas.udid).toString();
        HttpRequest request = new HttpRequest(2, newsUrl, "GET", null, 1, this, false);
        // execute returns the body directly, so this thread blocks until the request finishes.
        byte[] data = RequestQueue.getInstance().execute(request);
        this.newsResponse = ResponseParser.parseHomeResponse(data);
        // A reply that does not parse is reported only when retry is true. If the request
        // succeeded, the item is not available, so the viewer is dropped and only OK is offered;
        // if it failed, retry or no is offered.
        if (this.newsResponse == null && retry) {
            String title;
            String message2;
            int kind;
            IndiCommand cmd1;
            IndiCommand cmd2;
            if (request.succeeded) {
                viewer = null;
                title = null;
                message2 = "This news is not available now. Sorry for your inconvenience.";
                kind = 1;
                cmd1 = AppCanvas.okCommand;
                cmd2 = null;
            } else {
                title = null;
                message2 = "Content fetching failed.Please retry.";
                kind = 1;
                cmd1 = AppCanvas.retryCommand;
                cmd2 = AppCanvas.noCommand;
            }
            AppCanvas.showAlert(title, message2, kind, cmd1, cmd2, this, null, true, false);
            return null;
        }
        // Take the first news item; without one the last element is used
        for (int i = 0; i < this.newsResponse.items.size(); i++) {
            item = this.newsResponse.items.elementAt(i);
            if (item instanceof HttpRequest2) {
                break;
            }
        }
        // With retry false the item is only returned, not shown.
        if (retry) {
            handleResponse(item);
        }
        return item;
    }

    /**
     * For an international build whose notification names another family, that family's stored
     * news base URL replaces the global one when it has one; the result is whether any base URL is
     * set.
     */
    public static boolean isNewsUrlAvailable() {
        CacheEntry entry;
        if (!AppCanvas.isDomestic && StringUtils.notEquals(fKey, AppCanvas.familyKey) && (entry = RecordStorage.loadCountry(fKey)) != null && StringUtils.isNotBlank(entry.newsBaseUrl)) {
            AppCanvas.newsBaseUrl = entry.newsBaseUrl;
        }
        if (StringUtils.isBlank(AppCanvas.newsBaseUrl)) {
            return false;
        }
        return true;
    }

    /**
     * All four keys must be nonblank; message and date are not checked.
     */
    public static boolean hasAllKeys() {
        if (StringUtils.isBlank(fKey)) {
            return false;
        }
        if (StringUtils.isBlank(npKey)) {
            return false;
        }
        if (StringUtils.isBlank(ctKey)) {
            return false;
        }
        if (StringUtils.isBlank(newsUid)) {
            return false;
        }
        return true;
    }

    /**
     * Also clears Main's wake-up, view and processing flags, so Main treats the next push as new;
     * viewer and currentTitle are kept.
     */
    public static void resetState() {
        date = "";
        fKey = "";
        npKey = "";
        sourceName = "";
        ctKey = "";
        newsUid = "";
        messageType = -1;
        message = "";
        Main.isWakeUpRequest = false;
        Main.isWakeUpAppRequest = false;
        Main.isNotificationView = false;
        Main.isProccessingMessage = false;
        isLoading = false;
        requiredAppData = null;
        selectedItem = null;
        appData = null;
    }

    /**
     * For another family the paper is looked up first as the family id, an underscore and npKey
     * (id 7 and npKey ab give "7_ab"), then as npKey alone; for the current family npKey alone is
     * used. A paper that is found supplies sourceName and the category matching ctKey. Exceptions
     * are logged, and the fields keep whatever was set before the failure.
     */
    public static void loadRequiredAppData() {
        try {
            if (StringUtils.notEquals(fKey, AppCanvas.familyKey)) {
                appData = RecordStorage.loadCountry(fKey);
                if (appData != null) {
                    requiredAppData = RecordStorage.loadPaper(new StringBuffer().append(appData.id).append("_").append(npKey).toString());
                }
                if (null == requiredAppData) {
                    requiredAppData = RecordStorage.loadPaper(npKey);
                }
            } else {
                appData = AppCanvas.currentFamily;
                requiredAppData = RecordStorage.loadPaper(npKey);
            }
            if (requiredAppData != null) {
                sourceName = requiredAppData.title;
                selectedItem = findItemByKey(requiredAppData.categories, ctKey);
            }
        } catch (Exception e) {
            Logger.debug("Exception while getting RequiredAppData");
        }
    }

    /**
     * Returns the first entry whose key equals key, or null when none does.
     */
    public static Resource findItemByKey(Vector items, String key) {
        for (int j = 0; j < items.size(); j++) {
            Resource item = (Resource) items.elementAt(j);
            if (StringUtils.isEqual(item.key, key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Action 3 opens the item in the viewer with mode 0 and action 7 with mode 1; action 10 builds
     * an ElementScreen from the item's form with autoOpen set; other actions do nothing.
     */
    public final void handleResponse(Object info) {
        if (info != null && (info instanceof HttpRequest2)) {
            HttpRequest2 item = (HttpRequest2) info;
            switch (item.action) {
                case 3:
                    viewer.showPage(item, true, 0, this.parentScreen, this.dismissOnExit);
                    return;
                case 7:
                    viewer.showPage(item, true, 1, this.parentScreen, this.dismissOnExit);
                    return;
                case 9:
                    return;
                case 10:
                    MenuSettings form = item.form;
                    if (null != form) {
                        ElementScreen screen = new ElementScreen(form, null);
                        screen.autoOpen = true;
                    }
                    return;
                default:
                    return;
            }
        } else if (info instanceof ScreenElement) {
            // A screen element opens only if it has a first label or a popup form and is type 1,
            // or type 2 with an animation or an image; one that fails these checks is ignored.
            ScreenElement element = (ScreenElement) info;
            if (element.labels[0] != null || element.formPopup != null) {
                if (element.elementType != 1) {
                    if (element.elementType != 2) {
                        return;
                    }
                    if (element.animation == null && element.image == null) {
                        return;
                    }
                }
                new ElementScreen(element);
            }
        } else {
            AppCanvas.showAlert(null, "Content fetching failed.Please retry.", 1, AppCanvas.retryCommand, AppCanvas.noCommand, this, null, true, false);
        }
    }

    /**
     * The title is drawn centred at the progress bar's y, which onShowingChanged sets to 80 for
     * alert screens.
     */
    public final void paintContent() {
        if (LayoutConstants.listPanel.boxed) {
            drawSimpleBoxOnScreen(0, 0, screenWidth, screenHeight, LayoutConstants.listPanel.radius, LayoutConstants.listPanel.hasBorder, LayoutConstants.listPanel.borderColor, LayoutConstants.listPanel.borderWidth, LayoutConstants.listPanel.fillColor, LayoutConstants.listPanel.boxed);
        } else {
            drawBackground(0, 0, screenWidth, screenHeight);
        }
        if (currentTitle != null) {
            drawWrappedText(currentTitle, screenWidth / 2, AppCanvas.progressBar.getY(), LayoutConstants.leftMenuStyle.kind, LayoutConstants.leftMenuStyle.fontStyle, LayoutConstants.leftMenuStyle.size, LayoutConstants.leftMenuStyle.color, LayoutConstants.leftMenuStyle.wrapWidth, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public final void onShowingChanged(boolean start) {
        if (isActive) {
            AppCanvas.progressBar.setY(80);
            AppCanvas.progressBar.show(LayoutConstants.listPanel.fillColor);
        }
    }

    /**
     * Any focus change stops the wait timer and hides the progress bar.
     */
    public final void onFocusChanged(boolean gained) {
        cancelWaitTimer();
        AppCanvas.progressBar.hide();
    }

    public final void onCustomKey(int code) {
    }

    public final void onKeyPressed(int code) {
    }

    public final void onKeyReleased(int code) {
    }

    public final void onPointerDragged(int x, int y) {
    }

    public final void onPointerPressed(int x, int y) {
    }

    public final void onPointerReleased(int x, int y) {
    }

    /**
     * The wait timer is cancelled before the title changes, and a new one is started for the new
     * title.
     */
    public final void setLoadingTitle(String title) {
        cancelWaitTimer();
        currentTitle = title;
        super.startWaitTimer(title, this);
    }

    /**
     * Retry builds a new handler with the same dismissOnExit, which fetches again with the keys
     * still stored. OK or no goes home and clears the notification when there is no viewer or
     * dismissOnExit is set; otherwise the viewer goes back to this handler's parent screen.
     */
    public void commandAction(IndiCommand cmd) {
        Main.isNotificationView = false;
        if (cmd == AppCanvas.retryCommand) {
            new NotificationHandler((short) 0, true, this.dismissOnExit);
        } else if (cmd == AppCanvas.okCommand || cmd == AppCanvas.noCommand) {
            if (viewer == null || this.dismissOnExit) {
                AppCanvas.drawLoading();
                resetState();
                AppCanvas.runStep(AppCanvas.isDomestic ? 0 : 14);
                return;
            }
            viewer.parentScreen = this.parentScreen;
            viewer.goBack();
        }
    }

    /**
     * Any request error offers the same retry-or-no alert as a failed fetch.
     */
    public final void onRequestError(Exception ex, HttpRequest request) {
        AppCanvas.showAlert(null, "Content fetching failed.Please retry.", 1, AppCanvas.retryCommand, AppCanvas.noCommand, this, null, true, false);
    }

    public final void onRequestComplete(HttpRequest request) {
    }

    /**
     * Replaces the title that paintContent draws.
     */
    public final void showStatus(String str) {
        currentTitle = str;
    }
}
