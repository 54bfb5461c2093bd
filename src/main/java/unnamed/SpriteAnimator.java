/*
 * Plays a frame animation, decoded from a byte array, onto the shared MainCanvas drawing graphics
 * on a thread of its own. The constructor loads the SpriteSheet, records the frame size and takes
 * the canvas and its graphics. placeWithClip must set the position before start, because drawFrame
 * uses drawX, drawY and drawHeight, and drawHeight stays 0 until placed. run then loops: it draws
 * a frame, sleeps for that frame's delay and wraps frameIndex, until stop clears running.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class SpriteAnimator implements Runnable {
    public int frameIndex;
    private int frameCount;
    public SpriteSheet frames;

    /**
     * -99 until loading runs; after that it holds the value returned by the sheet's load.
     */
    public int loadStatus = -99;

    // Blit position and clipped source rectangle, set by placeWithClip
    private int drawX;
    private int drawY;
    private int clipOffsetY;
    public int frameWidth;
    public int frameHeight;
    private int anchor;
    private int drawHeight;

    private MainCanvas view;
    private Graphics graphics;

    public boolean showBounds;
    private volatile boolean running;
    private volatile boolean stopped = true;

    public SpriteAnimator(byte[] bytes) {
        this.frames = new SpriteSheet();
        loadFrames(bytes);
        this.view = MainCanvas.getInstance();
        this.graphics = view.getDrawGraphics();
    }

    private void loadFrames(byte[] bytes) {
        this.loadStatus = this.frames.load(new ByteArrayInputStream(bytes));
        this.frameIndex = 0;
        this.frameCount = this.frames.frameCount;
        int[] frameSize = this.frames.getFrameSize();
        this.frameWidth = frameSize[0];
        this.frameHeight = frameSize[1];
    }

    public final void placeWithClip(int x, int y, int anchor, boolean clip) {
        this.drawX = x;
        this.drawY = y;
        this.anchor = anchor;
        int clipTop = this.graphics.getClipY();
        int clipHeight = this.graphics.getClipHeight();
        this.clipOffsetY = 0;
        this.drawHeight = this.frameHeight;
        if (clip) {
            // For example, with the clip top at 10, y at 4 and a frame height of 20, 6 source rows
            // are skipped and 14 rows are drawn at y 10.
            if (y < clipTop) {
                this.clipOffsetY = clipTop - y;
                this.drawHeight = (y + this.frameHeight) - clipTop;
                this.drawY = clipTop;
            }
            // Bottom overhang trims the height, measured from the original y. With a clip from 10
            // to 30, y at 20 and height 20, the result is 10 rows.
            if (y + this.frameHeight > clipTop + clipHeight) {
                this.drawHeight = (clipTop + clipHeight) - y;
            }
        }
    }

    public final synchronized void start() {
        // A new thread starts only after the previous loop has set stopped; otherwise only running
        // is set again, so a loop still alive keeps going.
        if (this.stopped) {
            this.stopped = false;
            this.running = true;
            this.frameIndex = 0;
            new Thread(this).start();
        }
        this.running = true;
    }

    public final synchronized void stop() {
        this.running = false;
    }

    public final void run() {
        try {
            this.stopped = false;
            while (this.running) {
                drawFrame();
                Thread.sleep(this.frames.getFrameDelay(this.frameIndex));
                this.frameIndex++;
                if (this.frameIndex >= this.frameCount) {
                    this.frameIndex = 0;
                }
            }
            this.stopped = true;
        } catch (Exception ignored) {
        }
    }

    private void drawFrame() {
        // A string literal is interned, so any code that locks the same literal shares this lock.
        synchronized ("Eterno") {
            // Nothing is drawn while the canvas menu is open, but run still advances the frame
            // index.
            if (MainCanvas.current.menuOpen) return;
            if (!this.running) return;
            try {
                if (this.showBounds) {
                    this.graphics.setColor(255);
                    this.graphics.fillRect(this.drawX - 2, this.drawY - 2, this.frameWidth + 4, this.drawHeight + 4);
                }
                this.graphics.drawRegion(this.frames.getFrame(this.frameIndex), 0, this.clipOffsetY, this.frameWidth, this.drawHeight, 0, this.drawX, this.drawY, this.anchor);
                this.view.repaint();
            } catch (Exception ignored) {
            }
        }
    }
}
