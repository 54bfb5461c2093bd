/*
 * Stand-in for the MMAPI (JSR-135) type javax.microedition.media.control.VideoControl,
 * which MicroEmulator 2.0.4 lacks; a phone supplies the real one. Only what NewsHunt calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setDisplayFullScreen(boolean fullScreen) throws MediaException;

    void setVisible(boolean visible);

    byte[] getSnapshot(String type) throws MediaException;
}
