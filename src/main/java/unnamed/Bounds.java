package unnamed;

/**
 * A box on screen and how it is drawn (see CommandScreen.drawBox).
 * Fields follow the constructor order: x, y, width, height, radius,
 * hasFill (p6), fillColor (p7, outer box colour), borderWidth (p8, inset),
 * borderColor (p9, inner area colour), boxed (p10, fill the inner area),
 * dividerColor (p11, upper-half highlight, 0 for none).
 */
public final class Bounds {
    public int x, y, width, height;
    public int radius;
    public int hasFill;
    public int fillColor;
    public int borderWidth;
    public int borderColor;
    public boolean boxed;
    public int dividerColor;

    public Bounds(int x, int y, int width, int height, int radius, int hasFill, int fillColor, int borderWidth, int borderColor, boolean boxed) {
        this(x, y, width, height, radius, hasFill, fillColor, borderWidth, borderColor, boxed, 0);
    }

    public Bounds(int x, int y, int width, int height, int radius, int hasFill, int fillColor, int borderWidth, int borderColor, boolean boxed, int dividerColor) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.hasFill = hasFill;
        this.fillColor = fillColor;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.boxed = boxed;
        this.dividerColor = dividerColor;
    }
}
