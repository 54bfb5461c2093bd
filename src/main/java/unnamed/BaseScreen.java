package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen implements LayoutConstants {

    public abstract boolean handleKey(int keyCode, boolean up);

    public abstract boolean handlePointer(int x, int y, int type);

    public abstract void paint(Graphics graphics, int layoutMode);

    public abstract void update();

    public abstract boolean isActive();

    public boolean visible;
    public int selectedIndex;
    public ImageLoader itemList;
    public int scrollY;
    public Bounds menu;
    public ScrollList owner;
    public String caption;
}
