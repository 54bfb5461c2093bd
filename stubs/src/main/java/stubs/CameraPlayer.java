/*
 * Stand-in for a phone camera (MMAPI "capture://image"), which MicroEmulator lacks: a Player whose
 * VideoControl takes snapshots that are generated PNG pictures (stubs.Picture).
 * javax.microedition.media.Manager (the stubs/ copy) returns it for "capture://" locators.
 */
package stubs;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public final class CameraPlayer implements Player, VideoControl {
    private final String locator;
    private int state = UNREALIZED;
    private int width = 160;
    private int height = 120;
    private int shots;

    public CameraPlayer(String locator) {
        this.locator = locator;
    }

    public byte[] getSnapshot(String type) throws MediaException {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
        shots++;
        System.out.println("Camera stand-in: snapshot " + shots + " (" + width + "x" + height + " PNG) from " + locator);
        return Picture.png("camera" + shots, "Camera " + new SimpleDateFormat("HH:mm:ss").format(new Date()), width, height);
    }

    public Control getControl(String type) {
        return type.equals("VideoControl") || type.equals("javax.microedition.media.control.VideoControl") ? this : null;
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Object initDisplayMode(int mode, Object arg) {
        return null;
    }

    public void setDisplayLocation(int x, int y) {
    }

    public void setDisplaySize(int w, int h) throws MediaException {
        width = Math.max(16, Math.min(w, 320));
        height = Math.max(16, Math.min(h, 240));
    }

    public void setDisplayFullScreen(boolean fullScreen) throws MediaException {
    }

    public void setVisible(boolean visible) {
    }

    public void realize() throws MediaException {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        prefetch();
        state = STARTED;
    }

    public void stop() throws MediaException {
        if (state == STARTED) {
            state = PREFETCHED;
        }
    }

    public void deallocate() {
        if (state == PREFETCHED || state == STARTED) {
            state = REALIZED;
        }
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) throws MediaException {
        return 0;
    }

    public long getMediaTime() {
        return 0;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "image/png";
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener l) {
    }

    public void removePlayerListener(PlayerListener l) {
    }
}
