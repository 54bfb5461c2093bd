package unnamed;

import javax.microedition.lcdui.Graphics;

/** An empty row of a given height between list items; it never takes focus. */
public final class ScrollControl extends BaseScreen {

    public ScrollControl(int height) {
        this.itemHeight = height;
    }

    public final boolean handleKey(int keyCode, boolean arrived) {
        if (keyCode == PlatformKeys.keyDown) {
            owner.selectNext();
        } else if (keyCode == PlatformKeys.keyUp) {
            owner.selectPrevious();
        }
        return true;
    }

    public final boolean handlePointer(int x, int y, int itemIndex) {
        return false;
    }

    public final void paint(Graphics graphics, int itemIndex) {
    }

    public final void update() {
    }

    public final boolean isActive() {
        return false;
    }
}
