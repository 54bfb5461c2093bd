package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer2 {
    private static Object lock = new Object();
    private static IndicTextLayout fontEngine;
    public int anchor;
    public int spacing;
    public int color;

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
        fontEngine=IndicTextLayout.getInstance();
        anchor = 17;
        spacing = 0;

    }

    public final void setStyle(int align, int gap, int nativeColor) {
        synchronized (lock) {
                anchor = align;
                spacing = gap;
                color = nativeColor;
        }
    }

    public final int measure(final char[] text, final int offset, final int count) {
        synchronized (lock) {
            if(count < 1) return 0;
            IntPair anchor = new IntPair(0,12);
            fontEngine.layoutText(text, offset,count,anchor,this.anchor, spacing, true, color);
            return anchor.x;
        }
    }

    public final void draw(final Graphics g, final char[] text, final int offset, final int count, final int px, final int py, final int anchor) {
        synchronized (lock) {
            IntPair pos = new IntPair(0,0);
            int textWidth = layoutAnchor(text,offset,count,px,py,anchor,pos);
            fontEngine.configure( textWidth, this.anchor, false);
            // fill with white
            int copies = (textWidth*this.anchor)/256;
            int remain = (textWidth*this.anchor)%256;
            for (int i=0; i<copies; i++) {
                System.arraycopy(whiteBuffer,0,fontEngine.buffer,i*256,256);
            }
            System.arraycopy(whiteBuffer,0,fontEngine.buffer,copies*256,remain);

            IntPair origin = new IntPair(0,12);
            if(count < 1) return;
            fontEngine.layoutText(text, offset,count,origin,this.anchor, spacing, false, color);
            int yPos = pos.y;
            int startClipX = g.getClipX();
            int startClipY = g.getClipY();
            int starClipWidth  =g.getClipWidth();
            int startClipHeight  =g.getClipHeight();
            int yi=0;
            if(yPos<startClipY) yi = (startClipY-yPos);
            g.clipRect(pos.x,pos.y,textWidth,this.anchor);
            int offset2=yi*textWidth+(g.getClipX()-pos.x);
            int idx =0;
            int clipWidth=g.getClipWidth();

            if(pos.x != g.getClipX() || textWidth != clipWidth){
                int[]buf2 = new int[g.getClipWidth()*g.getClipHeight()];
                for (int i=0; i<g.getClipHeight(); i++) {
                    System.arraycopy(fontEngine.buffer,offset2,buf2,idx,clipWidth);
                    offset2+=textWidth;
                    idx+=clipWidth;
                }
               if(buf2.length > 0){
                   // drawn as an image: MicroEmulator's drawRGB neither blends nor clips
                   g.drawImage(Image.createRGBImage(buf2,
                             g. getClipWidth(),
                            g. getClipHeight(), true), g.getClipX(), g.getClipY(), 20);
               }
            } else{
                if(fontEngine.buffer.length > 0 && fontEngine.height-yi > 0) {
                    g.drawImage(Image.createRGBImage(fontEngine.buffer, fontEngine.width, fontEngine.height, true),
                              pos.x, pos.y, 20);
              }
            }
            g.setClip(startClipX,startClipY,starClipWidth,startClipHeight);
        }
    }

    public final int truncateToWidth(final char[] chars, final int offset, final int count, final int maxWidth, final boolean rtl, final boolean addEllipsis) {
        synchronized (lock) {
            try {
                fontEngine.forceBreak = true;
                fontEngine.configure( maxWidth, this.anchor,rtl);
                if ( count <  1 ) return 0;
                IntPair anchor = new IntPair(0,12);
                int cutIndex  =  fontEngine.layoutText(chars, offset,count,anchor,this.anchor, spacing, true, color);
                if(cutIndex < count) {
                    if( addEllipsis){
                        char[] truncated = new char[cutIndex];
                        char dots[] = "…".toCharArray();
                        System.arraycopy(dots,0,truncated,0,1);
                        System.arraycopy(chars,offset,truncated,1,cutIndex-1);
                        IntPair anchor2 = new IntPair(0,12);
                        return fontEngine.layoutText(truncated, 0,truncated.length,anchor2,this.anchor, spacing, true, color);
                    }
                    return cutIndex;
                }else {
                    return  cutIndex;
                }
            } catch ( Exception e ){
                return  0;
            } finally {
                fontEngine.forceBreak = false;
            }
        }
    }

    private int layoutAnchor(final char[] text, final int offset, final int count, final int px, final int py, final int anchor, IntPair pos) {
        synchronized (lock) {
            int textWidth = measure(text,offset,count);
            // horizontal alignment
                pos.x = px;
                pos.y = py;

                if( (anchor & Graphics.LEFT)!=0){
                    pos.x = px;
                }else if((anchor & Graphics.HCENTER)!=0){
                    pos.x = px-textWidth/2;
                }else if((anchor & Graphics.RIGHT)!=0){
                    pos.x = px-textWidth;
                }
                // vertical alignment
                if( (anchor & Graphics.TOP)!=0){
                    pos.y = py;
                }else if((anchor & Graphics.BASELINE)!=0){
                    pos.y = py-ascent();
                }else if((anchor & Graphics.BOTTOM)!=0){
                    pos.y = py-this.anchor;
                }
                return textWidth;
        }
    }

    private int ascent() {
        synchronized (lock) {
            return this.anchor == 17 ? 12 : 24;
        }
    }

    public static void setFallbacks(final Vector vector) {
        fontEngine.styledRanges = vector;
    }
}
