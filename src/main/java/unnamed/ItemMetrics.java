package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Position and font settings of one text style. The line height is derived
 * from the font kind and size.
 */
public final class ItemMetrics {
    public int originX, originY; /* drawing origin */
    public int spacing;
    public int kind; /* 0 means MIDP font, 1 means TextPainter font */
    public int size; /* MIDP font size or TextPainter size */
    public int fontStyle; /* MIDP font style */
    public int color; /* foreground color */
    public int flags;
    public int gap; /* added to originX to get the right edge for wrapping */
    public int padding;
    public int lineHeight;

    public ItemMetrics(int originX, int originY, int kind, int size, int fontStyle, int color, int flags, int gap,
            int visibleWidth, int padding) {
        this.originX = originX;
        this.originY = originY;
        this.spacing = visibleWidth;
        this.fontStyle = fontStyle;
        this.color = color;
        this.flags = flags;
        this.gap = gap;
        this.padding = padding;
        setSize(kind, size);
    }

    public final void setSize(int kind, int size) {
        this.kind = kind;
        this.size = size;
        this.lineHeight = kind == 0 ? Font.getFont(0, fontStyle, size).getHeight()
                + TextPager.getSpacingForStyle(size) : size + TextPager.getSpacingForSize(size);
    }
}
