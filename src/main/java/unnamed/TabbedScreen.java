package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of tabs, each an ItemList shown one at a time under a strip with the tab's
 * title and arrows. LEFT/RIGHT (or a tap on the arrows, or a swipe) switch tabs; other keys
 * go to the list. The current tab is tabIndex, not CommandScreen's menu index.
 */
public abstract class TabbedScreen extends CommandScreen {
    private Vector tabs = new Vector(1, 1);
    /** The tab on view. */
    public int tabIndex;
    /** Whether the tabs are built. */
    public boolean isLoaded;
    /** Whether LEFT on the first tab goes to the last, and RIGHT on the last to the first. */
    private boolean wrapTabs;

    public TabbedScreen(String title, boolean wrapTabs, int tabStyle) {
        super(title);
        this.wrapTabs = wrapTabs;
    }

    public final void addItem(ItemList tab) {
        tab.setBounds(LayoutConstants.tabContentBox);
        tabs.addElement(tab);
        isLoaded = true;
    }

    public final void replaceItem(ItemList tab, int index) {
        tab.setBounds(LayoutConstants.tabContentBox);
        tab.clampScroll(); // setBounds scrolls to the top: keep the selected row (the article read) in view
        tabs.setElementAt(tab, index);
    }

    public final ItemList getItemAt(int index) {
        return (ItemList) tabs.elementAt(index);
    }

    public final ItemList getSelectedItem() {
        return tabs.size() > tabIndex ? getItemAt(tabIndex) : null;
    }

    public final void selectIndex(int index) {
        tabIndex = index;
    }

    /** Drops the tabs. */
    public final void reset() {
        tabs.removeAllElements();
        tabIndex = 0;
        isLoaded = false;
    }

    /** Called when the tab on view changed from previousTab to tab. */
    public void onTabChanged(int previousTab, int tab) {
    }

    private void switchTab(int dir) {
        int size = tabs.size();
        int next = tabIndex + dir;
        if (wrapTabs && size > 0) {
            next = (next + size) % size;
        }
        if (size == 0 || next < 0 || next >= size) {
            return;
        }
        int previous = tabIndex;
        tabIndex = next;
        onTabChanged(previous, next);
        repaint();
    }

    public void paintContent() {
        ItemList tab = getSelectedItem();
        int y = LayoutConstants.mainPanel.height;
        int h = LayoutConstants.tabContentBox.y - y;
        graphics.setClip(0, y, screenWidth, h);
        graphics.setColor(-2216663);
        graphics.fillRect(0, y, screenWidth, h);
        if (tab != null) {
            graphics.setColor(-1);
            if (wrapTabs || tabIndex > 0) {
                graphics.fillTriangle(4, y + h / 2, 12, y + 5, 12, y + h - 5);
            }
            if (wrapTabs || tabIndex < tabs.size() - 1) {
                graphics.fillTriangle(screenWidth - 4, y + h / 2, screenWidth - 12, y + 5, screenWidth - 12, y + h - 5);
            }
            if (tab.title != null) {
                drawTextOnScreen(tab.title, 0, tab.title.length(), screenWidth / 2, y + h / 2, LayoutConstants.tabStyle.kind, LayoutConstants.tabStyle.size, LayoutConstants.tabStyle.fontStyle, LayoutConstants.tabStyle.color, LayoutConstants.tabStyle.selectedColor, screenWidth - 32, 4, Graphics.HCENTER | Graphics.VCENTER);
            }
            tab.paintContent();
            // the list draws its own (empty) soft keys when it overflows: draw ours again
            menuDirty = true;
            paintSoftKeys();
        }
    }

    public void onCustomKey(int keyCode) {
        if (keyCode == PlatformKeys.keyLeft) {
            switchTab(-1);
        } else if (keyCode == PlatformKeys.keyRight) {
            switchTab(1);
        } else if (getSelectedItem() != null) {
            getSelectedItem().onCustomKey(keyCode);
            repaint();
        }
    }

    public void onKeyPressed(int keyCode) {
        onCustomKey(keyCode);
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onPointerPressed(int x, int y) {
        if (getSelectedItem() != null && y >= LayoutConstants.tabContentBox.y) {
            getSelectedItem().onPointerPressed(x, y);
        }
    }

    public void onPointerReleased(int x, int y) {
        if (y >= LayoutConstants.mainPanel.height && y < LayoutConstants.tabContentBox.y) {
            switchTab(x < screenWidth / 2 ? -1 : 1);
        } else if (getSelectedItem() != null) {
            getSelectedItem().onPointerReleased(x, y);
            repaint();
        }
    }

    public void onPointerDragged(int x, int y) {
        if (getSelectedItem() != null) {
            getSelectedItem().onPointerDragged(x, y);
            repaint();
        }
    }

    /** A sideways swipe switches tabs. */
    public boolean handleGesture(int direction) {
        if (direction == 0 || direction == 1) {
            switchTab(direction == 1 ? 1 : -1);
            return true;
        }
        return false;
    }

    public void onShowingChanged(boolean shown) {
        if (getSelectedItem() != null) {
            getSelectedItem().onShowingChanged(shown);
        }
    }

    public void onFocusChanged(boolean focused) {
        if (getSelectedItem() != null) {
            getSelectedItem().onFocusChanged(focused);
        }
    }
}
