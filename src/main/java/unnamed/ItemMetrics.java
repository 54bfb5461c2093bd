package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Position and font settings of one text style. The line height is derived
 * from the font kind and size.
 */
public final class ItemMetrics {
    public int originX, originY; /* drawing origin */
    public int anchor; /* Graphics anchor of the text */
    public int kind; /* 0 means MIDP font, 1 means TextRenderer2 font */
    public int size; /* MIDP font size or TextRenderer2 size */
    public int fontStyle; /* MIDP font style */
    public int color; /* foreground color */
    public int selectedColor; /* foreground color on a selected row */
    public int wrapWidth; /* added to originX to get the right edge for wrapping */
    public int truncation; /* 4 ends cut text with an ellipsis */
    public int lineHeight;

    public ItemMetrics(int originX, int originY, int kind, int size, int fontStyle, int color, int selectedColor, int wrapWidth,
            int anchor, int truncation) {
        this.originX = originX;
        this.originY = originY;
        this.anchor = anchor;
        this.fontStyle = fontStyle;
        this.color = color;
        this.selectedColor = selectedColor;
        this.wrapWidth = wrapWidth;
        this.truncation = truncation;
        // setSize runs last because for kind 0 it reads fontStyle, which must already be assigned.
        setSize(kind, size);
    }

    /**
     * kind and size are set together because lineHeight depends on both; kind 0 uses the system
     * font height plus its spacing, any other kind uses size plus spacing.
     */
    public final void setSize(int kind, int size) {
        this.kind = kind;
        this.size = size;
        this.lineHeight = kind == 0 ? Font.getFont(Font.FACE_SYSTEM, fontStyle, size).getHeight()
                + TextPager.getSpacingForSystemSize(size) : size + TextPager.getSpacingForSize(size);
    }
}
