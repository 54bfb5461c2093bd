/*
 * Starts the application and turns incoming push SMS into news notifications. initApp runs once
 * per process, guarded by AppCanvas.hasLoaded: it reads the push port, optionally opens an
 * SmsReceiver, reconciles stored settings with the application descriptor, then shows a splash
 * screen on its own thread. receive takes each incoming message, flattens it to text and lets
 * parsePayload fill NotificationHandler's static fields. The result is either a wake-up flag or an
 * alert whose buttons come back to commandAction. NotificationHandler.resetState clears the same
 * shared flags this class sets.
 */
package com.galneno.newshunt;

import com.galneno.indiui.IndiCommand;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.TextMessage;

import unnamed.AppCanvas;
import unnamed.CacheEntry;
import unnamed.CommandScreen;
import unnamed.IndiCommandListener;
import unnamed.Logger;
import unnamed.MainCanvas;
import unnamed.RecordStorage;
import unnamed.SmsReceiver;
import unnamed.SplashScreen;
import unnamed.StringUtils;
import unnamed.UpgradeCheckScreen;

public class Main extends MIDlet implements IndiCommandListener {
    /**
     * commandAction matches the three notification commands by identity, so alerts must pass these
     * exact instances.
     */
    public static final IndiCommand CMD_NOTIFICATION_SHOW = new IndiCommand("Show", null, null, Command.OK, 1);
    public static final IndiCommand CMD_NOTIFICATION_OK = new IndiCommand("Ok", null, null, Command.OK, 1);
    private static final IndiCommand CMD_NOTIFICATION_CANCEL = new IndiCommand("Cancel", null, null, Command.CANCEL, 1);
    /**
     * Both wake-up flags are set only by receive when isActive is true and are cleared by
     * NotificationHandler.resetState; isWakeUpRequest also becomes the dismissOnExit argument of
     * the handler that commandAction creates.
     */
    public static boolean isWakeUpAppRequest = false;
    public static boolean isWakeUpRequest = false;
    public static final int WAKE_UP_APP_PROTOCOL_NUM = 21;
    public static final int WAKE_UP_NEWS_PROTOCOL_NUM = 22;
    public static boolean isNotificationView = false;
    public static NotificationHandler notificationHandler;
    /**
     * Counts consecutive failed port registrations retried by notifyPortRegistered; it goes back
     * to 0 on success or after the third retry.
     */
    public static int retryCountForPushRegister = 0;
    /**
     * Cleared by readPushPort when the descriptor has no MIDlet-Push-1 entry, which stops
     * registerConnection from opening a receiver.
     */
    public static boolean isSupportsNotification = true;
    /**
     * True from the moment a message for the push port is accepted until a path in receive drops
     * it or resetState runs; isMessageProcessing exposes it.
     */
    public static boolean isProccessingMessage = false;
    public SmsReceiver pushConnection = null;

    /**
     * Runs the three numbered store operations whatever isForced says, then tells the platform the
     * MIDlet is gone.
     */
    public void destroyApp(boolean isForced) {
        RecordStorage.runStoreOp(3);
        RecordStorage.runStoreOp(12);
        RecordStorage.runStoreOp(10);
        notifyDestroyed();
    }

    public void pauseApp() {
    }

    /**
     * pauseApp does nothing, so a resume finds hasLoaded set and skips initialization.
     */
    public void startApp() {
        if (!AppCanvas.hasLoaded) {
            initApp();
        }
    }

    private void initApp() {
        AppCanvas.midlet = this;
        // The push port must be read before registerConnection uses AppCanvas.pushPort.
        readPushPort();
        RecordStorage.runStoreOp(7);
        if (AppCanvas.pushState == 1 && isSupportsNotification) {
            registerConnection();
        }
        String appVersion = getAppProperty("MIDlet-Version");
        // On first run a device id is generated only when none is stored, and a clientId from the
        // descriptor replaces the current one only when present.
        if (AppCanvas.firstRun) {
            if (StringUtils.isBlank(AppCanvas.udid)) {
                AppCanvas.udid = AppCanvas.generateId();
            }
            String param = getAppProperty("clientId");
            if (param != null) {
                AppCanvas.clientId = param;
            }
        }
        // A first run or a MIDlet-Version differing from the stored one resets application state;
        // the stored version is updated only further down, so this comparison sees the previous
        // value.
        if (AppCanvas.firstRun || !appVersion.equals(AppCanvas.appVersion)) {
            AppCanvas.resetAppState();
        }
        String isInternational = getAppProperty("isInternational");
        // A nonblank isInternational of "0", in any case, makes the app domestic; any other
        // nonblank value makes it international; a blank or missing property keeps the current
        // setting.
        if (StringUtils.isNotBlank(isInternational)) {
            AppCanvas.isDomestic = isInternational.toLowerCase().equals("0");
        }
        RecordStorage.runStoreOp(2);
        RecordStorage.runStoreOp(4);
        // The descriptor's fKey seeds both family keys only for a domestic build that has no
        // client family key yet.
        if (StringUtils.isBlank(AppCanvas.clientFKey) && AppCanvas.isDomestic) {
            String fKey = getAppProperty("fKey");
            if (StringUtils.isNotBlank(fKey)) {
                AppCanvas.familyKey = fKey;
                AppCanvas.clientFKey = fKey;
            }
        }
        if (!AppCanvas.firstRun && !AppCanvas.isDomestic) {
            AppCanvas.getFamilies(true);
        }
        // For international builds, a family key equal to the client key is selected directly;
        // otherwise the client family is selected with false, and the stored entry for the family
        // key, if any, becomes the current family.
        if (StringUtils.isNotBlank(AppCanvas.familyKey) && !AppCanvas.isDomestic) {
            if (StringUtils.isEqual(AppCanvas.familyKey, AppCanvas.clientFKey)) {
                AppCanvas.selectFamily(AppCanvas.familyKey, true);
            } else {
                AppCanvas.selectFamily(AppCanvas.clientFKey, false);
                CacheEntry savedUser = RecordStorage.loadCountry(AppCanvas.familyKey);
                if (savedUser != null) {
                    AppCanvas.currentFamily = savedUser;
                }
            }
        }
        AppCanvas.appVersion = appVersion;
        AppCanvas.brand = getAppProperty("Brand");
        AppCanvas.defaultUrl = getAppProperty("baseUrl");
        // A baseUrl property overrides the built-in base URL; without one, defaultUrl takes the
        // built-in value, so both end up equal either way.
        if (AppCanvas.defaultUrl == null) {
            AppCanvas.defaultUrl = AppCanvas.baseUrl;
        } else {
            AppCanvas.baseUrl = AppCanvas.defaultUrl;
        }
        AppCanvas.navigator = MainCanvas.getInstance();
        // featureMask becomes 226 only on pointer devices and otherwise keeps its earlier value;
        // NotificationHandler sends it with news requests.
        if (MainCanvas.hasPointer) {
            AppCanvas.featureMask = 226;
        }
        MainCanvas.display = Display.getDisplay(this);
        AppCanvas.strings = AppCanvas.navigator.readSection("/images/resourceStrings_English.txt", 0);
        new AppCanvas(this);
        // Push registration is retried at start-up for a returning user with an active paper whose
        // push state is -1.
        if (!AppCanvas.firstRun && StringUtils.isNotBlank(AppCanvas.activePaperKey) && AppCanvas.pushState == -1) {
            UpgradeCheckScreen.registerPush();
        }
        SplashScreen splashScreen = new SplashScreen();
        MainCanvas.getInstance().setScreen(splashScreen);
        new Thread(splashScreen).start();
        // hasLoaded is set only after the splash thread starts, so an exception earlier leaves it
        // false and the next startApp runs initApp again.
        AppCanvas.hasLoaded = true;
    }

    /**
     * Does nothing when readPushPort found no push entry; the new receiver is kept so
     * notifyPortRegistered and stopNotificationMessageService can shut it down.
     */
    public void registerConnection() {
        if (isSupportsNotification) {
            this.pushConnection = new SmsReceiver(AppCanvas.pushPort, AppCanvas.midlet, true);
        }
    }

    public void receive(Message message, int portNumber, boolean isActive) {
        try {
            // Null messages and messages on other ports are ignored without touching
            // isProccessingMessage.
            if (message != null && portNumber == AppCanvas.pushPort) {
                isProccessingMessage = true;
                String payload = "";
                if (message instanceof TextMessage) {
                    payload = ((TextMessage) message).getPayloadText();
                } else {
                    // Binary payloads are turned into space separated hex bytes
                    StringBuffer sb = new StringBuffer();
                    byte[] data = ((BinaryMessage) message).getPayloadData();
                    // Each byte is masked to 0..255 and padded to two hex digits, so byte 10 gives
                    // "0a"; trimming drops the final space. An empty payload leaves the text
                    // empty, and the message is dropped below.
                    for (int i = 0; i < data.length; i++) {
                        int s = data[i] & 255;
                        if (s < 16) {
                            sb.append("0");
                        }
                        sb.append(Integer.toHexString(s));
                        sb.append(' ');
                        payload = sb.toString().trim();
                    }
                }
                if (!StringUtils.isNotBlank(payload)) {
                    isProccessingMessage = false;
                    return;
                }
                parsePayload(payload);
                // isDateExpired returns true while the message is still current, so false means
                // the message is stale and is dropped.
                if (!isDateExpired(NotificationHandler.date)) {
                    isProccessingMessage = false;
                } else if (isActive) {
                    if (NotificationHandler.messageType == 21) {
                        isWakeUpAppRequest = isActive;
                    } else if (NotificationHandler.messageType == 22) {
                        NotificationHandler.loadRequiredAppData();
                        if (!NotificationHandler.hasAllKeys()) {
                            isWakeUpAppRequest = isActive;
                        } else {
                            isWakeUpRequest = isActive;
                        }
                    } else {
                        isProccessingMessage = false;
                    }
                } else if (NotificationHandler.messageType == 22) {
                    if (!NotificationHandler.isNewsUrlAvailable()) {
                        isProccessingMessage = false;
                        return;
                    }
                    NotificationHandler.loadRequiredAppData();
                    if (NotificationHandler.hasAllKeys() && StringUtils.isNotBlank(NotificationHandler.message)) {
                        AppCanvas.showAlert((String) null, NotificationHandler.message, 1, CMD_NOTIFICATION_SHOW, CMD_NOTIFICATION_CANCEL, (IndiCommandListener) this, (CommandScreen) null, true, false);
                    } else {
                        NotificationHandler.resetState();
                    }
                } else if (NotificationHandler.messageType != 21 || !StringUtils.isNotBlank(NotificationHandler.message)) {
                    isProccessingMessage = false;
                } else {
                    AppCanvas.showAlert((String) null, NotificationHandler.message, 1, CMD_NOTIFICATION_OK, (IndiCommand) null, (IndiCommandListener) this, (CommandScreen) null, true, false);
                }
            }
        } catch (Exception e) {
            Logger.logError("reciveing message error", e);
        }
    }

    // Payload: NH#^$date~type~message~fKey~npKey~ctKey~newsUid
    private static void parsePayload(String s) {
        try {
            if (StringUtils.isNotBlank(s)) {
                String svcMsg = StringUtils.replace(s.trim(), "NH#^$", "");
                if (svcMsg.endsWith("~")) {
                    svcMsg = svcMsg.substring(0, svcMsg.length() - 1);
                }
                String[] payLoadSeparation = StringUtils.split(svcMsg, "~");
                // a field this payload lacks, or a type that is not a number, keeps nothing of an earlier message
                NotificationHandler.messageType = -1;
                NotificationHandler.message = NotificationHandler.fKey = NotificationHandler.npKey = NotificationHandler.ctKey = NotificationHandler.newsUid = "";
                for (int i = 0; i < payLoadSeparation.length; i++) {
                    if (i == 0) {
                        NotificationHandler.date = payLoadSeparation[0];
                    } else if (i == 1) {
                        // If the type field is not a number, parseInt throws and the catch
                        // returns, so the message and keys stay at their cleared values while date
                        // keeps the value just read.
                        NotificationHandler.messageType = Integer.parseInt(payLoadSeparation[1]);
                    } else if (i == 2) {
                        NotificationHandler.message = payLoadSeparation[2];
                    } else if (i == 3) {
                        NotificationHandler.fKey = payLoadSeparation[3];
                    } else if (i == 4) {
                        NotificationHandler.npKey = payLoadSeparation[4];
                    } else if (i == 5) {
                        NotificationHandler.ctKey = payLoadSeparation[5];
                    } else if (i == 6) {
                        NotificationHandler.newsUid = payLoadSeparation[6];
                    }
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    // The date is given as yyMMddHH in GMT; true while that hour has not yet passed.
    public boolean isDateExpired(String date) {
        // A blank or missing date counts as stale.
        if (!StringUtils.isNotBlank(date)) {
            return false;
        }
        try {
            int strLength = date.length();
            int year = 0;
            int month = 0;
            int day = 0;
            int hour = 0;
            // Missing parts stay 0: a four-character value gives only year and month. Day 0 is
            // before any real day, so such a message is current in earlier months and stale once
            // its own month begins.
            if (strLength > 1) {
                year = Integer.parseInt(date.substring(0, 2));
            }
            if (strLength > 3) {
                month = Integer.parseInt(date.substring(2, 4));
            }
            if (strLength > 5) {
                day = Integer.parseInt(date.substring(4, 6));
            }
            if (strLength > 7) {
                hour = Integer.parseInt(date.substring(6, 8));
            }
            Calendar gc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            gc.setTime(gc.getTime());
            // Only the last two digits of the four-digit GMT year are compared, so the message
            // year must also be two digits.
            int gcYear = Integer.parseInt(new StringBuffer().append(gc.get(1)).append("").toString().substring(2, 4));
            if (gcYear > year) {
                return false;
            }
            if (gcYear < year) {
                return true;
            }
            // Calendar months count from 0, hence the +1; fields are compared from largest to
            // smallest, and the first difference decides.
            int gcMonth = gc.get(2) + 1;
            if (gcMonth > month) {
                return false;
            }
            if (gcMonth < month) {
                return true;
            }
            int gcDay = gc.get(5);
            if (gcDay > day) {
                return false;
            }
            if (gcDay < day) {
                return true;
            }
            // Within the same day the message stays current up to and including its hour: for hour
            // 14, GMT hour 14 still returns true and hour 15 returns false.
            if (gc.get(11) > hour) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.logError("date validation error", e);
            return false;
        }
    }

    /**
     * Shows the stored notification text with the shared okCommand; commandAction then returns to
     * the previous screen and clears the notification.
     */
    public void showNotificationAlert() {
        if (StringUtils.isNotBlank(NotificationHandler.message)) {
            AppCanvas.showAlert(null, NotificationHandler.message, 1, AppCanvas.okCommand, null, this, null, true, false);
        }
    }

    public void notifyMessagingFailed(boolean isWakeup) {
        Logger.debug(new StringBuffer().append("NotifyMessagingFailed: ").append(isWakeup).toString());
    }

    /**
     * A failed registration shuts the receiver down and opens a new one, up to three times in a
     * row, and the failure after that only resets the counter: three failures move the count
     * 0→1→2→3, and a fourth sets it back to 0 without a new receiver.
     */
    public void notifyPortRegistered(boolean isEnabled, int portNumber) {
        if (isEnabled || retryCountForPushRegister >= 3) {
            retryCountForPushRegister = 0;
        } else {
            this.pushConnection.shutdown();
            registerConnection();
            retryCountForPushRegister++;
        }
        Logger.debug(new StringBuffer().append("NotifyPortRegistered: ").append(isEnabled).append("--").append(portNumber).toString());
    }

    public void stopNotificationMessageService() {
        if (this.pushConnection != null) {
            this.pushConnection.shutdown();
        }
    }

    private void readPushPort() {
        String pushEntry = getAppProperty("MIDlet-Push-1");
        try {
            if (StringUtils.isNotBlank(pushEntry)) {
                String[] parts = StringUtils.split(pushEntry, ",");
                if (parts != null) {
                    int i = 0;
                    while (i < parts.length) {
                        if (parts[i].indexOf("sms://:") == -1) {
                            i++;
                        } else {
                            AppCanvas.pushPort = Integer.parseInt(StringUtils.replace(parts[i], "sms://:", ""));
                            return;
                        }
                    }
                    return;
                }
                return;
            }
            isSupportsNotification = false;
        } catch (Exception e) {
            Logger.logError("Port Number error", e);
        }
    }

    /**
     * Show and OK open a NotificationHandler for news messages, passing isWakeUpRequest as
     * dismissOnExit. For a type 21 message they do what Cancel and the shared okCommand do: return
     * to the previous screen and clear the notification. Other commands are ignored.
     */
    public void commandAction(IndiCommand cmd) {
        if (cmd == CMD_NOTIFICATION_SHOW || cmd == CMD_NOTIFICATION_OK) {
            if (NotificationHandler.messageType != WAKE_UP_APP_PROTOCOL_NUM) {
                notificationHandler = new NotificationHandler((short) 0, true, isWakeUpRequest);
                return;
            }
        } else if (!(cmd == CMD_NOTIFICATION_CANCEL || cmd == AppCanvas.okCommand)) {
            return;
        }
        AppCanvas.showScreen(MainCanvas.previous);
        NotificationHandler.resetState();
    }

    /**
     * Reports a wake request for as long as the splash screen has not finished.
     */
    public boolean isWakeRequest() {
        if (!AppCanvas.splashDone) {
            return true;
        }
        return false;
    }

    public boolean isMessageProcessing() {
        return isProccessingMessage;
    }
}
