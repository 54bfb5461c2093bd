/*
 * Serves as the application's single full-screen canvas. The first getInstance call builds it,
 * unpacks every icon from one packed resource into a name-keyed table, hands the shared chrome
 * images to CommandScreen's static fields and fixes the logical screen at 240 by 320. After that
 * it keeps one current CommandScreen and switches screens through setScreen, keeping a visible
 * loading screen on top. It forwards key and pointer events to that screen, and the platform's
 * show and hide callbacks turn the screen's active state on and off. The static display field must
 * be assigned before the first setScreen or setDisplayable call.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements LayoutConstants {
    public static Display display;
    private static MainCanvas instance;
    private Graphics graphics;
    /**
     * Receives all input and is null until the first setScreen. While it is null, key and pointer
     * events are dropped after their time is stored.
     */
    public static CommandScreen current;
    /**
     * The last screen switched to that is not a LoadingScreen. switchScreen briefly reactivates it
     * when one loading screen replaces another.
     */
    public static CommandScreen previous;
    public static CommandScreen spareScreen;
    public static Hashtable images;
    public static boolean shown;
    /**
     * Each key and pointer event sets this to System.currentTimeMillis(), even when no screen is
     * current.
     */
    public static long lastInputTime;
    public static boolean hasPointer;

    /**
     * The table must be filled before the removals below. Each remove both hands an image to
     * CommandScreen and drops it from images, so only the other icons stay available by name. If
     * loading failed, these fields receive null.
     */
    private MainCanvas() {
        super(false);
        this.setFullScreenMode(true);
        images = new Hashtable();
        this.loadImages();
        CommandScreen.borderImage = (Image)images.remove("alertguage1");
        CommandScreen.shadowImage = (Image)images.remove("alertguage2");
        CommandScreen.backgroundImage = (Image)images.remove("back");
        images.remove("gridselect");
        images.remove("gridunselect");
        CommandScreen.highlightImage = (Image)images.remove("listHlt11");
        images.remove("listHlt12");
        images.remove("listHlt21");
        images.remove("listHlt22");
        CommandScreen.checkboxImage = (Image)images.remove("checkbox");
        CommandScreen.radioImage = (Image)images.remove("radio");
        CommandScreen.screenWidth = 240;
        CommandScreen.screenHeight = 320;
        new Vector(1, 1);
        hasPointer = this.checkPointerSupport();
    }

    private boolean checkPointerSupport() {
        if(this.hasPointerEvents() && this.hasPointerMotionEvents()) {
            return true;
        }

        return false;
    }

    /**
     * The canvas is created lazily on the first call, and the PlatformKeys object is built once,
     * right after it.
     */
    public static MainCanvas getInstance() {
        if(instance == null) {
            instance = new MainCanvas();
            new PlatformKeys();
        }

        return instance;
    }

    /**
     * The Graphics is fetched once and reused. Each call resets its clip to the whole logical
     * screen, so a clip left by an earlier painter does not cut off the next one.
     */
    public final Graphics getDrawGraphics() {
        if(this.graphics == null) {
            this.graphics = this.getGraphics();
        }

        synchronized("Eterno") {
            this.graphics.setClip(0, 0, CommandScreen.screenWidth, CommandScreen.screenHeight);
        }

        return this.graphics;
    }

    /**
     * This asks getGraphics for a fresh object rather than using the cached one, so the height
     * reported is that object's default clip, not the clip set in getDrawGraphics.
     */
    public final int getClipHeight() {
        return this.getGraphics().getClipHeight();
    }

    /**
     * Asking again for the screen that is already current and active only repaints it. Any other
     * case goes through a full switch, including a current screen left inactive by hideNotify or
     * setDisplayable.
     */
    public final void setScreen(CommandScreen screen) {
        synchronized("Infotech") {
            if(!shown) {
                display.setCurrent(this);
            }

            if(current == null || current != screen || !current.active) {
                // a loading screen that must stay on top is shown again after the switch
                LoadingScreen loading = null;
                if(current instanceof LoadingScreen && ((LoadingScreen)current).visible) {
                    loading = (LoadingScreen)current;
                }

                switchScreen(screen);
                if(loading != null) {
                    switchScreen(loading);
                }

                return;
            }

            current.repaint();
        }
    }

    /**
     * The outgoing screen is deactivated and unfocused before the new one is activated and
     * repainted.
     */
    private static void switchScreen(CommandScreen screen) {
        if(!(screen instanceof LoadingScreen)) {
            previous = screen;
        }

        if(current != null) {
            current.setActive(false);
            current.setFocused(false);
            // When one loading screen replaces another, previous is made active just long enough
            // to repaint, then deactivated again.
            if(current instanceof LoadingScreen && screen instanceof LoadingScreen) {
                previous.setActive(true);
                previous.repaint();
                previous.setActive(false);
            }
        }

        current = screen;
        current.setActive(true);
        current.setShowing(false);
        current.repaint();
    }

    /**
     * The current screen is deactivated but kept, so showNotify reactivates and repaints it once
     * this canvas is shown again.
     */
    public static void setDisplayable(Displayable displayable) {
        if(current != null) {
            current.setActive(false);
        }

        display.setCurrent(displayable);
    }

    public static CommandScreen getScreen() {
        return current;
    }

    public final void showNotify() {
        this.setFullScreenMode(true);
        synchronized(this) {
            shown = true;
            if(current != null) {
                current.setActive(true);
                current.setShowing(true);
                // MicroEmulator calls showNotify before this canvas is current, so the flush
                // can throw there; it repaints the canvas itself right after
                try {
                    current.repaint();
                } catch (NullPointerException e) {
                }
            }

        }
    }

    public final void hideNotify() {
        synchronized(this) {
            shown = false;
            if(current != null) {
                current.setActive(false);
                current.setFocused(true);
            }

        }
    }

    /**
     * eventType selects the handler: 0 for press, 1 for release and 2 for repeat. This runs on the
     * same string-literal monitor as setScreen, so a screen switch cannot interleave with handling
     * a key.
     */
    private static void dispatchKey(int key, int eventType) {
        synchronized("Infotech") {
            lastInputTime = System.currentTimeMillis();
            if(current != null) {
                switch(eventType) {
                    case 0:
                        // Each star press flips RequestQueue.showErrorDetails on whatever screen
                        // is current, and the press is still forwarded to that screen.
                        if(key == Canvas.KEY_STAR) {
                            RequestQueue.showErrorDetails = !RequestQueue.showErrorDetails;
                        }

                        current.handleKey(key);
                        break;
                    case 1:
                        current.handleKeyRelease(key);
                        break;
                    case 2:
                        current.dispatchKey(key);
                        break;
                }
            }

        }
    }

    public final void keyPressed(int key) {
        dispatchKey(key, 0);
    }

    public final void keyReleased(int key) {
        dispatchKey(key, 1);
    }

    public final void keyRepeated(int key) {
        dispatchKey(key, 2);
    }

    public final void pointerPressed(int x, int y) {
        synchronized("Infotech") {
            lastInputTime = System.currentTimeMillis();
            if(current != null) {
                current.handlePointerPressed(x, y);
            }

        }
    }

    public final void pointerReleased(int x, int y) {
        synchronized("Infotech") {
            lastInputTime = System.currentTimeMillis();
            if(current != null) {
                current.handlePointerReleased(x, y);
            }

        }
    }

    public final void pointerDragged(int x, int y) {
        synchronized("Infotech") {
            lastInputTime = System.currentTimeMillis();
            if(current != null) {
                current.handlePointerDragged(x, y);
            }

        }
    }

    /**
     * Reads the whole packed data file and its text index, then decodes one image per index entry
     * from its byte slice. For example, an index of "0,120,back,120,80,radio," yields "back" from
     * bytes 0 to 119 and "radio" from bytes 120 to 199. Any exception ends loading silently and
     * keeps the images already stored.
     */
    private void loadImages() {
        try {
            InputStream dataStream = this.getClass().getResourceAsStream("/images/images.dat");
            InputStream infoStream = this.getClass().getResourceAsStream("/images/IconsInfo.txt");
            byte[] data = StringUtils.readAll(dataStream);
            byte[] infoBytes = StringUtils.readAll(infoStream);
            dataStream.close();
            infoStream.close();
            String info = new String(infoBytes);

            // each entry is "offset,length,name,"
            for(int pos = 0; pos < info.length(); ++pos) {
                int firstComma = info.indexOf(",", pos);
                int secondComma = info.indexOf(",", firstComma + 1);
                int thirdComma = info.indexOf(",", secondComma + 1);
                int offset = Integer.parseInt(info.substring(pos, firstComma));
                int size = Integer.parseInt(info.substring(firstComma + 1, secondComma));
                String name = info.substring(secondComma + 1, thirdComma);
                // pos lands on the third comma, and the loop's ++pos then steps to the first digit
                // of the next entry.
                pos = thirdComma;
                Image image = Image.createImage(data, offset, size);
                images.put(name, image);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the lines of one numbered section of a UTF-8 resource. The +2 skips the "$" and one
     * digit. For example, with content "$1a\r\nb$2c$", section 1 gives "a\r\nb", which is split
     * into "a" and "b".
     */
    public final String[] readSection(String path, int section) {
        String text = null;

        try {
            InputStream in = this.getClass().getResourceAsStream(path);
            byte[] data = StringUtils.readAll(in);
            int size = data.length;
            String content = new String(data, 0, size, "UTF-8");
            in.close();
            // the section text follows its "$n" marker and ends at the next "$"
            int start = content.indexOf(new StringBuffer().append("$").append(section).toString()) + 2;
            text = content.substring(start, content.indexOf("$", start));
        } catch (Exception e) {
        }

        return StringUtils.split(text, "\r\n");
    }

}
