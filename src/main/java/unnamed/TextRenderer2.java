/*
 * Measures, truncates and draws text through one shared IndicTextLayout. measure and
 * truncateToWidth call layoutText with its flag true and read back the pen position or the
 * returned index. draw clears the layout's pixel buffer, lays the text into it with the flag
 * false, and copies the part inside the clip onto the Graphics as an RGB image. Every method locks
 * one static object and uses the static layout, so all instances share its size, buffer and break
 * settings.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer2 {
    /**
     * Shared by all instances, so only one thread at a time lays out or draws text.
     */
    private static Object lock = new Object();
    private static IndicTextLayout layout;
    public int size;
    public int style;
    public int color;

    /**
     * Each entry is 0xFFFFFF with a zero alpha byte, so with processAlpha true the cleared pixels
     * are transparent.
     */
    public static final int[] whiteBuffer = new int[256];

    static {
        for (int i=0; i<256; i++) {
            whiteBuffer[i] = 0xFFFFFF;
        }
    }

    public static TextRenderer2 create() {
        return new TextRenderer2();
    }

    private TextRenderer2() {
        layout=IndicTextLayout.getInstance();
        // With the default size of 17, ascent returns 12.
        size = 17;
        style = 0;

    }

    public final void setStyle(int size, int style, int color) {
        synchronized (lock) {
                this.size = size;
                this.style = style;
                this.color = color;
        }
    }

    /**
     * Returns 0 for an empty range; otherwise it returns the pen's x after layout, starting from
     * (0, 12).
     */
    public final int measure(final char[] text, final int offset, final int count) {
        synchronized (lock) {
            if(count < 1) return 0;
            IntPair pen = new IntPair(0,12);
            layout.layoutText(text, offset,count,pen,this.size, style, true, color);
            return pen.x;
        }
    }

    /**
     * The text is placed at its anchored position and drawn only within the current clip; the clip
     * is restored afterwards.
     */
    public final void draw(final Graphics g, final char[] text, final int offset, final int count, final int px, final int py, final int anchor) {
        synchronized (lock) {
            IntPair pos = new IntPair(0,0);
            int textWidth = alignToAnchor(text,offset,count,px,py,anchor,pos);
            layout.configure( textWidth, this.size, false);
            // fill with white
            int copies = (textWidth*this.size)/256;
            // The fill covers textWidth * size pixels in 256-entry blocks. Example: width 100 and
            // size 17 give 1700 pixels, which is 6 blocks plus 164.
            int remain = (textWidth*this.size)%256;
            for (int i=0; i<copies; i++) {
                System.arraycopy(whiteBuffer,0,layout.buffer,i*256,256);
            }
            System.arraycopy(whiteBuffer,0,layout.buffer,copies*256,remain);

            IntPair pen = new IntPair(0,12);
            // An empty range returns after the buffer is cleared but before the clip is changed.
            if(count < 1) return;
            layout.layoutText(text, offset,count,pen,this.size, style, false, color);
            int yPos = pos.y;
            int startClipX = g.getClipX();
            int startClipY = g.getClipY();
            int startClipWidth  =g.getClipWidth();
            int startClipHeight  =g.getClipHeight();
            int yi=0;
            // yi is the number of text rows above the clip that are skipped.
            if(yPos<startClipY) yi = (startClipY-yPos);
            g.clipRect(pos.x,pos.y,textWidth,this.size);
            // The index of the first visible pixel. Example: width 100, text at (10, 20), clip
            // from (30, 25) gives yi 5 and 5*100 + 20 = 520.
            int offset2=yi*textWidth+(g.getClipX()-pos.x);
            int idx =0;
            int clipWidth=g.getClipWidth();

            // When the clip cuts the text horizontally, the visible rows are copied one at a time,
            // stepping by textWidth in the source, into a buffer the size of the clip. Otherwise
            // the whole layout buffer is drawn at the text's position.
            if(pos.x != g.getClipX() || textWidth != clipWidth){
                int[]buf2 = new int[g.getClipWidth()*g.getClipHeight()];
                for (int i=0; i<g.getClipHeight(); i++) {
                    System.arraycopy(layout.buffer,offset2,buf2,idx,clipWidth);
                    offset2+=textWidth;
                    idx+=clipWidth;
                }
               if(buf2.length > 0){
                   // drawn as an image: MicroEmulator's drawRGB neither blends nor clips
                   g.drawImage(Image.createRGBImage(buf2,
                             g. getClipWidth(),
                            g. getClipHeight(), true), g.getClipX(), g.getClipY(), Graphics.TOP | Graphics.LEFT);
               }
            } else{
                if(layout.buffer.length > 0 && layout.height-yi > 0) {
                    g.drawImage(Image.createRGBImage(layout.buffer, layout.width, layout.height, true),
                              pos.x, pos.y, Graphics.TOP | Graphics.LEFT);
              }
            }
            g.setClip(startClipX,startClipY,startClipWidth,startClipHeight);
        }
    }

    /**
     * Returns how many characters fit in maxWidth, or 0 on an empty range or an exception.
     * forceBreak is cleared in finally on every exit.
     */
    public final int truncateToWidth(final char[] chars, final int offset, final int count, final int maxWidth, final boolean breakWords, final boolean addEllipsis) {
        synchronized (lock) {
            try {
                layout.forceBreak = true;
                layout.configure( maxWidth, this.size,breakWords);
                if ( count <  1 ) return 0;
                IntPair pen = new IntPair(0,12);
                int cutIndex  =  layout.layoutText(chars, offset,count,pen,this.size, style, true, color);
                if(cutIndex < count) {
                    // With an ellipsis, the text is rebuilt as the ellipsis followed by the first
                    // cutIndex - 1 characters and then measured again. Example: cutIndex 10 gives
                    // the ellipsis plus nine characters.
                    if( addEllipsis){
                        char[] truncated = new char[cutIndex];
                        char dots[] = "…".toCharArray();
                        System.arraycopy(dots,0,truncated,0,1);
                        System.arraycopy(chars,offset,truncated,1,cutIndex-1);
                        IntPair pen2 = new IntPair(0,12);
                        return layout.layoutText(truncated, 0,truncated.length,pen2,this.size, style, true, color);
                    }
                    return cutIndex;
                }else {
                    return  cutIndex;
                }
            } catch ( Exception e ){
                return  0;
            } finally {
                layout.forceBreak = false;
            }
        }
    }

    /**
     * Measures the text, writes its top-left corner into pos, and returns the width. With no
     * horizontal or vertical flag, the point stays at (px, py).
     */
    private int alignToAnchor(final char[] text, final int offset, final int count, final int px, final int py, final int anchor, IntPair pos) {
        synchronized (lock) {
            int textWidth = measure(text,offset,count);
            // horizontal alignment
                pos.x = px;
                pos.y = py;

                if( (anchor & Graphics.LEFT)!=0){
                    pos.x = px;
                }else if((anchor & Graphics.HCENTER)!=0){
                    // Example: px 100 and width 40 put the left edge at 80.
                    pos.x = px-textWidth/2;
                }else if((anchor & Graphics.RIGHT)!=0){
                    pos.x = px-textWidth;
                }
                // vertical alignment
                if( (anchor & Graphics.TOP)!=0){
                    pos.y = py;
                }else if((anchor & Graphics.BASELINE)!=0){
                    // The baseline sits ascent() pixels below the top, and BOTTOM instead
                    // subtracts the full size.
                    pos.y = py-ascent();
                }else if((anchor & Graphics.BOTTOM)!=0){
                    pos.y = py-this.size;
                }
                return textWidth;
        }
    }

    private int ascent() {
        synchronized (lock) {
            // Gives 12 for size 17 and 24 for any other size.
            return this.size == 17 ? 12 : 24;
        }
    }

    /**
     * Sets the ranges on the shared layout, so the change applies to every instance.
     */
    public static void setStyledRanges(final Vector ranges) {
        layout.styledRanges = ranges;
    }
}
