/*
 * Probes network connectivity on a separate thread and reports the first working route to a
 * listener. A tester in mode 1 retries plain HTTP, then socket requests through RequestQueue, each
 * attempt on its own worker thread in mode 2 or 3. If nothing succeeds, it shows a list of access
 * points; picking one sets a socket host and starts mode 4, which retries socket requests only.
 * All instances share static state (flags, URL, retry settings, listener), so configure must run
 * before run. The first success or security failure calls finish, which stores or clears the saved
 * socket address and notifies the listener once.
 */
package unnamed;

import com.galneno.indiui.IndiCommand;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ApnTester extends CommandScreen implements Runnable, IndiCommandListener {
    /**
     * Set by finish, so it means "a result was already reported"; it stops every retry loop and
     * wait.
     */
    private static boolean cancelled;
    /**
     * Cleared before each attempt and set when that attempt's worker ends, so waitForResult stops
     * early.
     */
    public static boolean done;
    private static short retryCount;
    private static byte waitSeconds;
    private static String url, address;
    private static AppCanvas listener;
    private short mode;
    private IndiCommand apnSelectCommand;
    private ChoiceList apnList;
    private ScrollList apnForm;

    public static String selectedApn;

    /**
     * Only mode 1 resets the shared flags and socket settings; worker instances in modes 2 and 3
     * keep the state of the run that spawned them.
     */
    public ApnTester(short mode, boolean show) {
        super(AppCanvas.strings[75]);
        this.mode = mode;
        if (mode == 1) {
            RequestQueue.useSocket = false;
            RequestQueue.host = "";
            cancelled = false;
            done = false;
        }
        apnSelectCommand = new IndiCommand(AppCanvas.strings[7], "", null, Command.OK, 1);
        if (show) MainCanvas.getInstance().setScreen(this);
    }

    public static void configure(String opUrl, AppCanvas listener, short retryCount, byte waitSeconds,
                                 String autoIP) {
        ApnTester.url = opUrl;
        ApnTester.listener = listener;
        ApnTester.retryCount = retryCount;
        ApnTester.waitSeconds = waitSeconds;
        ApnTester.address = autoIP;
    }

    public final void run() {
        switch (mode) {
            case 1:
                // http connectivity
                for (int i = 0; i < retryCount && !cancelled; i++) {
                    done = false;
                    new Thread(new ApnTester((short) 2, false)).start();
                    waitForResult();
                }

                // The socket phase runs only when configure was given a non-null address, which
                // also becomes the request host.
                if (address != null) {
                    RequestQueue.host = address;
                    // socket connectivity
                    for (int i = 0; i < retryCount && !cancelled; i++) {
                        done = false;
                        new Thread(new ApnTester((short) 3, false)).start();
                        waitForResult();
                    }
                }

                // Cancelled here means finish already ran, so the list is shown only when every
                // attempt failed.
                if (cancelled) return;
                showApnList();
                break;
            case 2:
                // A response other than 200, or any error apart from SecurityException, just ends
                // this attempt and lets the next retry run.
                try {
                    HttpConnection hc = (HttpConnection) Connector.open(url);
                    if (hc.getResponseCode() == HttpConnection.HTTP_OK) {
                        finish(true, false);
                    }
                    hc.close();
                } catch (SecurityException s) {
                    finish(false, false);
                } catch (Exception e) {
                }
                done = true;
                break;
            case 3:
                try {
                    HttpRequest request = new HttpRequest(3, url,
                            HttpConnection.GET, null, 0, null, false);

                    // A non-null body counts as success through the socket path, which saves the
                    // address.
                    byte[] b = RequestQueue.getInstance().fetch(url, request);
                    if (b != null) finish(true, true);
                } catch (SecurityException s) {
                    finish(false, false);
                } catch (Exception e) {
                }
                done = true;
                break;
            case 4:
                // socket connectivity
                for (int i = 0; i < retryCount && !cancelled; i++) {
                    done = false;
                    new Thread(new ApnTester((short) 3, false)).start();
                    waitForResult();
                }

                if (cancelled) return;
                // Every retry failed, so the listener gets a failure and the saved address is
                // cleared.
                finish(false, false);
                break;
        }
    }

    private static void waitForResult() {
        // The counter advances only after a full one-second sleep, so an interrupted sleep does
        // not shorten the wait.
        for (int i = 0; i < waitSeconds && !cancelled && !done; ) {
            try {
                Thread.sleep(1000);
                i++;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Draws a progress message of two centred lines, the second one line height below the first,
     * anchored to the progress bar's y position.
     */
    public final void paintContent() {
        if (LayoutConstants.listPanel.boxed) {
            graphics.setColor(LayoutConstants.listPanel.fillColor);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        } else {
            drawBackground(LayoutConstants.listPanel.x, LayoutConstants.listPanel.y, LayoutConstants.listPanel.width, LayoutConstants.listPanel.height);
        }
        graphics.setColor(LayoutConstants.leftMenuStyle.color);
        String line1 = AppCanvas.strings[76];
        String line2 = AppCanvas.strings[77];
        drawTextOnScreen(line1, 0, line1.length(), screenWidth / 2, AppCanvas.progressBar.getY(), LayoutConstants.leftMenuStyle.kind,
                LayoutConstants.leftMenuStyle.size, LayoutConstants.leftMenuStyle.fontStyle, LayoutConstants.leftMenuStyle.color, LayoutConstants.leftMenuStyle.selectedColor,
                LayoutConstants.leftMenuStyle.wrapWidth, LayoutConstants.leftMenuStyle.truncation, Graphics.HCENTER | Graphics.TOP);

        drawTextOnScreen(line2, 0, line2.length(), screenWidth / 2, AppCanvas.progressBar.getY() + LayoutConstants.leftMenuStyle.lineHeight,
                LayoutConstants.leftMenuStyle.kind, LayoutConstants.leftMenuStyle.size, LayoutConstants.leftMenuStyle.fontStyle, LayoutConstants.leftMenuStyle.color,
                LayoutConstants.leftMenuStyle.selectedColor, LayoutConstants.leftMenuStyle.wrapWidth, LayoutConstants.leftMenuStyle.truncation, Graphics.HCENTER | Graphics.TOP);
    }

    public final void onCustomKey(int key) {
    }

    public final void onKeyReleased(int key) {
    }

    public final void onKeyPressed(int key) {
    }

    /**
     * Only the first call has any effect. Setting cancelled and done makes every running loop and
     * wait return. The listener is cleared after notification, so it is told only once per
     * configure.
     */
    private void finish(boolean connected, boolean viaSocket) {
        if (cancelled) {
            return;
        }
        cancelled = true;
        done = true;
        // A socket success saves the address for loadSettings; any other result deletes the store,
        // and a delete of a missing store is ignored.
        if (viaSocket) {
            saveSettings(address);
            RequestQueue.useSocket = true;
        } else {
            RequestQueue.useSocket = false;
            try {
                RecordStore.deleteRecordStore("APN_SETTINGS");
            } catch (Exception e) {
            }

        }

        AppCanvas.progressBar.hide();

        if (listener != null) {
            listener.onConnectResult(connected, viaSocket, address);
            listener = null;
        }
    }

    /**
     * Shows fourteen fixed entries whose positions 0 to 13 match the cases in commandAction;
     * changing their order changes which address each one picks.
     */
    private void showApnList() {
        apnForm = new ScrollList(AppCanvas.strings[78]);
        apnList = new ChoiceList(AppCanvas.strings[79], 1, apnForm);
        apnList.add("Airtel", null);
        apnList.add("Vodafone", null);
        apnList.add("Idea", null);
        apnList.add("Aircel", null);
        apnList.add("Reliance GSM", null);
        apnList.add("BSNL_North", null);
        apnList.add("BSNL_South", null);
        apnList.add("BSNL_East", null);
        apnList.add("BSNL_West", null);
        apnList.add("MTNL_Mumbai", null);
        apnList.add("MTNL_Delhi", null);
        apnList.add("BPL", null);
        apnList.add("Spice", null);
        apnList.add("TATA DOCOMO", null);


        AppCanvas.progressBar.hide();
        apnForm.addItem(apnList);
        apnForm.addCommand(apnSelectCommand);
        apnForm.commandListener = this;

        MainCanvas.getInstance().setScreen(apnForm);
    }

    public final void commandAction(IndiCommand command) {
        if (command == apnSelectCommand) {

            int selected = apnList.selectedIndex();
            // No entry chosen: shows a message screen and leaves the host unchanged.
            if (selected < 0) {
                // select atleast one apn
                MainCanvas.getInstance().setScreen(new LoadingScreen("",
                        AppCanvas.strings[80], 2));
                return;
            }

            selectedApn = apnList.getString(selected);
            // Maps the list position to a fixed socket address. Any index outside 0 to 13 leaves
            // the previous address in place.
            switch (selected) {
                case 0:
                    address = "socket://100.1.200.99:8080";
                    break;
                case 1:
                    address = "socket://10.10.1.100:9401";
                    break;
                case 2:
                    address = "socket://10.4.42.15:8080";
                    break;
                case 3:
                    address = "socket://192.168.35.201:8081";
                    break;
                case 4:
                    address = "socket://10.239.221.5:8080";
                    break;
                case 5:
                    address = "socket://10.132.194.196:8080";
                    break;
                case 6:
                    address = "socket://10.31.54.2:9401";
                    break;
                case 7:
                    address = "socket://192.168.81.163:8080";
                    break;
               case 8:
                    address = "socket://10.100.3.2:9209";
                    break;
               case 9:
                    address = "socket://172.16.39.10:9401";
                    break;
               case 10:
                    address = "socket://172.16.31.10:9401";
                    break;
               case 11:
                    address = "socket://10.0.0.10:9401";
                    break;
               case 12:
                    address = "socket://10.200.200.3:8080";
                    break;
               case 13:
                    address = "socket://10.124.94.7:8080";
                    break;
            }
            // Sets the host before the mode 4 thread starts, because its socket requests depend on
            // it.
            RequestQueue.host = address;

            // do socket confirm
            new Thread(new ApnTester((short) 4, true)).start();
        }
    }

    /**
     * Appends a new record on each call and does not replace earlier ones. Errors are swallowed,
     * so a failed save only means loadSettings returns nothing.
     */
    private static void saveSettings(String address) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("APN_SETTINGS", true);
            byte[] apnSettings = address.getBytes();
            rs.addRecord(apnSettings, 0, apnSettings.length);
        } catch (Exception e) {
        } finally {
            RecordStorage.closeStore(rs);
        }
    }

    /**
     * Returns the first record the enumeration yields, or null when the store is missing or empty,
     * since opening with false fails if the store does not exist.
     */
    public static String loadSettings() {
        String s = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("APN_SETTINGS", false);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            if (re.hasNextElement()) {
                s = new String(re.nextRecord());
            }
        } catch (Exception e) {
        } finally {
            RecordStorage.closeStore(rs);
        }
        return s;
    }

    public final void onPointerDragged(int x, int y) {
    }

    public final void onPointerPressed(int x, int y) {
    }

    public final void onPointerReleased(int x, int y) {
    }

    /**
     * Shows the progress bar at a fixed y whether the screen became visible or hidden.
     */
    public final void onShowingChanged(boolean visible) {
        AppCanvas.progressBar.setY(80);
        AppCanvas.progressBar.show(LayoutConstants.listPanel.fillColor);
    }

    /**
     * Hides the progress bar on any focus change, gained or lost.
     */
    public final void onFocusChanged(boolean focus) {
        AppCanvas.progressBar.hide();
    }
}
