/*
 * Abstract base for a list item that paints itself, reacts to key and pointer input and updates
 * over time, with public state for focus, vertical offset, height, touch bounds, owner and
 * caption.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen implements LayoutConstants {

    public abstract boolean handleKey(int keyCode, boolean arrived);

    public abstract boolean handlePointer(int x, int y, int itemIndex);

    public abstract void paint(Graphics graphics, int itemIndex);

    public abstract void update();

    public abstract boolean isActive();

    public boolean canFocus;
    public int offsetY;
    public ImageLoader listener;
    public int itemHeight;
    public Bounds touchArea;
    public ScrollList owner;
    public String caption;
}
