/*
 * Scrolls a line of text leftward across a fixed screen area by drawing up to three pre-rendered
 * segment images, each moved one pixel per frame. run loops on its own thread while running is
 * true and calls drawFrame at a steady pace unless the shared paused flag is set. In mode 1
 * drawFrame recycles any image that has fully left the area: renderSegment paints the next text
 * segment into a new image, which is placed right after the image before it, so the three images
 * cycle through the text's segments in order. area, style, text and charOffsets must be set before
 * the loop starts.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class ScrollingTicker implements Runnable {

    private MainCanvas canvas;
    private ItemMetrics style;
    private Bounds area;
    public boolean running;
    public TextRenderer2 renderer;
    private int mode;
    private char[] text;
    /**
     * Boundary indices into text: segment i runs from charOffsets[i] + 1 through charOffsets[i +
     * 1], so segmentCount entries give segmentCount - 1 segments.
     */
    private int[] charOffsets;
    /**
     * Index of the segment the next renderSegment call will paint; it wraps to 0 after the last
     * segment.
     */
    private int segmentIndex;
    private int segmentCount;
    private int firstX;
    private int secondX;
    private int thirdX;
    private int firstWidth;
    private int secondWidth;
    private int thirdWidth;
    private Image firstImage;
    private Image secondImage;
    private Image thirdImage;
    private int frameDelay;
    private Graphics bufferGraphics;
    private long startTime;
    private long endTime;
    private int elapsed;
    private int sleepTime;
    /**
     * Static, so setting it stops drawing in every ticker while their threads keep looping.
     */
    public static boolean paused;

    public ScrollingTicker() {
        renderer = TextRenderer2.create();
        canvas = MainCanvas.getInstance();
        bufferGraphics = canvas.getDrawGraphics();
    }

    /**
     * Paints one frame into g: clears the area, draws each present image at its current x and then
     * moves it one pixel left, so text scrolls one pixel per frameDelay milliseconds.
     */
    private void drawFrame(Graphics g) {
        // Locks on an interned string constant, so any other code synchronized on the same
        // constant cannot interleave with a frame.
        synchronized ("Eterno") {
            try {
                g.setClip(area.x, area.y, area.width, area.height);
                g.setColor(area.fillColor);
                g.fillRect(area.x, area.y, area.width, area.height);
                // Boxed style fills with a flat color and, when a highlight color is set, paints
                // the upper half with it; otherwise the matching region of the shared background
                // image is copied in.
                if (LayoutConstants.subHeaderBox.boxed) {
                    g.setColor(area.fillColor);
                    g.fillRect(area.x, area.y, area.width, area.height);

                    if (area.highlightColor != 0) {
                        g.setColor(area.highlightColor);
                        g.fillRect(area.x, area.y, area.width, area.height >> 1);
                    }
                } else {
                    g.drawRegion(ItemList.normalBackground, 0, 0, area.width,
                            area.height, 0, area.x, area.y + style.originY,
                            Graphics.TOP | Graphics.LEFT);
                }
                if (firstImage != null) {
                    g.drawImage(firstImage, firstX, area.y + style.originY,
                            Graphics.TOP | Graphics.LEFT);
                    firstX--;
                }
                if (secondImage != null) {
                    g.drawImage(secondImage, secondX, area.y + style.originY,
                            Graphics.TOP | Graphics.LEFT);
                    secondX--;
                }
                if (thirdImage != null) {
                    g.drawImage(thirdImage, thirdX, area.y + style.originY,
                            Graphics.TOP | Graphics.LEFT);
                    thirdX--;
                }
                if (mode == 1) {
                    // a segment that has scrolled off the left edge is re-rendered and placed after the last one
                    if (firstX + firstWidth < 0) {
                        // With three 100 px images that have reached x -101, -1 and 99, the first
                        // gives -1 here and is moved to 99 + 100 = 199.
                        firstX = thirdX + thirdWidth;
                        // segmentIndex 0 means the segment about to be painted is the text's first
                        // again, so wrapWidth pixels of gap separate the end of the text from its
                        // restart.
                        if (segmentIndex == 0) {
                            firstX += style.wrapWidth;
                        }
                        firstImage = null;
                        firstImage = renderSegment(text);
                        firstWidth = firstImage.getWidth();
                    }
                    if (secondX + secondWidth < 0) {
                        // Uses the first image's position as just updated, so the second follows
                        // it even when the first was moved in this same frame.
                        secondX = firstX + firstWidth;
                        if (segmentIndex == 0) {
                            secondX += style.wrapWidth;
                        }
                        secondImage = null;
                        secondImage = renderSegment(text);
                        secondWidth = secondImage.getWidth();
                    }
                    if (thirdX + thirdWidth < 0) {
                        thirdX = secondX + secondWidth;
                        if (segmentIndex == 0) {
                            thirdX += style.wrapWidth;
                        }
                        thirdImage = null;
                        thirdImage = renderSegment(text);
                        thirdWidth = thirdImage.getWidth();
                    }
                }
                ((GameCanvas) canvas).flushGraphics();
                // Restores the full-screen clip after the flush so later drawing on the shared
                // graphics is not confined to the ticker area.
                g.setClip(0, 0, CommandScreen.screenWidth,
                        CommandScreen.screenHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps a steady frame rate: drawing time is subtracted from frameDelay, so with frameDelay 50
     * and a 20 ms draw the thread sleeps 30 ms, and a draw of 50 ms or more skips the sleep. An
     * interrupt only cuts one sleep short; the loop ends only once running is false.
     */
    public final void run() {
        while (running) {
            try {
                sleepTime = frameDelay;
                startTime = System.currentTimeMillis();
                if (!paused) {
                    drawFrame(bufferGraphics);
                }
                endTime = System.currentTimeMillis();
                elapsed = (int) (endTime - startTime);
                if (elapsed > 0) {
                    sleepTime = frameDelay - elapsed;
                }
                if (sleepTime > 0) {
                    Thread.sleep(sleepTime);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Paints the current segment of segText into a new image one line high and as wide as the
     * measured text, then advances segmentIndex. Returns null when there are no segment boundaries
     * or the segment measures zero width.
     */
    private Image renderSegment(char[] segText) {
        Font font = null;
        if (segmentCount <= 0) {
            return null;
        }
        renderer.setStyle(style.size,
                style.fontStyle, style.color);
        // With charOffsets {-1, 5, 12}, segment 0 gives offset 0 and length 6, and segment 1 gives
        // offset 6 and length 7.
        int offset = charOffsets[segmentIndex] + 1;
        int length = charOffsets[segmentIndex + 1] - (offset - 1);
        int width = 0;
        // Kind 1 measures and draws with the text renderer; any other kind uses the platform
        // system font with the style's size and font style.
        if (style.kind == 1) {
            width = renderer.measure(segText, offset, length);
        } else {
            font = Font.getFont(Font.FACE_SYSTEM, style.fontStyle, style.size);
            width = font.charsWidth(segText, offset, length);
        }
        if (width <= 0) {
            return null;
        }
        Image image = Image.createImage(width, style.lineHeight);
        Graphics imageGraphics = image.getGraphics();
        // The same background as drawFrame is painted behind the glyphs so the image blends with
        // the area it scrolls over.
        if (LayoutConstants.subHeaderBox.boxed) {
            imageGraphics.setColor(area.fillColor);
            imageGraphics.fillRect(0, 0, width, area.height);

            if (area.highlightColor != 0) {
                imageGraphics.setColor(area.highlightColor);
                // Shortened by originY because the image is drawn originY below the area's top,
                // keeping its highlight level with the one drawFrame paints.
                imageGraphics.fillRect(0, 0, width, (area.height >> 1) - style.originY);
            }
        } else {
            imageGraphics.drawRegion(ItemList.normalBackground, 0, 0, area.width, area.height, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (style.kind == 1) {
            renderer.draw(imageGraphics, segText, offset, length, 0, 0, 0);
        } else {
            String str = new String(segText);
            imageGraphics.setColor(style.color);
            imageGraphics.setFont(font);
            imageGraphics.drawSubstring(str, offset, length, 0, 0, 0);
        }
        // Wraps after index segmentCount - 2, the last segment: with segmentCount 3 the index runs
        // 0, 1, 0, 1.
        segmentIndex = (segmentIndex < segmentCount - 2) ? (segmentIndex + 1)
                : 0;
        return image;
    }
}
