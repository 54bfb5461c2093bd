/*
 * Holds a start–end span with its color, style and shadow color.
 */
package unnamed;

public final class Rect {
    public int end;
    public int start;
    public int color;
    public int style;
    public int shadowColor;
}
