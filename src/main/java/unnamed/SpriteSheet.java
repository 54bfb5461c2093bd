package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** Frames of an animated ad; a single frame decoded by Image.createImage. */
public final class SpriteSheet {
    public int frameCount;
    private Image frame;

    /** Returns 0 when the image was read */
    public final int load(InputStream in) {
        try {
            frame = Image.createImage(in);
            frameCount = 1;
            return 0;
        } catch (Exception e) {
            frameCount = 0;
            return -1;
        }
    }

    public final Image getFrame(int index) {
        return frame;
    }

    public final int getFrameDelay(int index) {
        return 500;
    }

    public final int[] getFrameSize() {
        if (frame == null) {
            return new int[]{0, 0};
        }
        return new int[]{frame.getWidth(), frame.getHeight()};
    }
}
