package unnamed;

/**
 * A box on screen and how it is drawn (see CommandScreen.drawBox).
 * Fields follow the constructor order: x, y, width, height, radius,
 * hasBorder (non-zero: fill the outer box), borderColor (outer box colour),
 * borderWidth (inset of the inner area), fillColor (inner area colour),
 * boxed (fill the inner area), highlightColor (upper-half highlight, 0 for none).
 */
public final class Bounds {
    public int x, y, width, height;
    public int radius;
    public int hasBorder;
    public int borderColor;
    public int borderWidth;
    public int fillColor;
    public boolean boxed;
    public int highlightColor;

    public Bounds(int x, int y, int width, int height, int radius, int hasBorder, int borderColor, int borderWidth, int fillColor, boolean boxed) {
        this(x, y, width, height, radius, hasBorder, borderColor, borderWidth, fillColor, boxed, 0);
    }

    public Bounds(int x, int y, int width, int height, int radius, int hasBorder, int borderColor, int borderWidth, int fillColor, boolean boxed, int highlightColor) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.hasBorder = hasBorder;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
        this.fillColor = fillColor;
        this.boxed = boxed;
        this.highlightColor = highlightColor;
    }
}
