package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list item of options: type 1 picks one (radio), type 2 picks any (check
 * boxes). The option at defaultIndex excludes all others in a type 2 list.
 */
public final class ChoiceList extends BaseScreen {

    /** Joins the chosen values of one field */
    public static final String ITEM_SEPARATOR = ",";

    /** Joins the fields of a submitted form */
    public static final String FIELD_SEPARATOR = "&";

    /** "1" for each chosen option, "0" otherwise */
    public Vector selectionFlags = new Vector(1, 1);

    /** Index of the option that excludes the others, -1 if none */
    public int defaultIndex = -1;

    public boolean wrapText;
    public ItemMetrics style = LayoutConstants.radioStyle;

    private String title;
    private int type;
    private Vector options = new Vector(1, 1);
    private Vector icons = new Vector(1, 1);
    private int focus;

    public ChoiceList(String title, int type, ScrollList owner) {
        this.title = title;
        this.type = type;
        this.owner = owner;
        this.canFocus = true;
    }

    public final void add(String text, Image icon) {
        options.addElement(text);
        icons.addElement(icon);
        selectionFlags.addElement("0");
    }

    public final int size() {
        return options.size();
    }

    public final String getString(int index) {
        return (String) options.elementAt(index);
    }

    public final boolean isSelected(int index) {
        return "1".equals(selectionFlags.elementAt(index));
    }

    /** Marks an option chosen; in a type 1 list the others are cleared */
    public final void select(int index) {
        if (type == 1 || index == defaultIndex) {
            clear();
        } else if (defaultIndex >= 0) {
            selectionFlags.setElementAt("0", defaultIndex);
        }
        selectionFlags.setElementAt("1", index);
    }

    /** The first chosen option, -1 if none */
    public final int selectedIndex() {
        for (int i = 0; i < size(); i++) {
            if (isSelected(i)) {
                return i;
            }
        }
        return -1;
    }

    private void clear() {
        for (int i = 0; i < size(); i++) {
            selectionFlags.setElementAt("0", i);
        }
    }

    private void toggle(int index) {
        if (type == 2 && isSelected(index)) {
            selectionFlags.setElementAt("0", index);
        } else {
            select(index);
        }
    }

    private int titleHeight() {
        return title != null && title.length() > 0 ? LayoutConstants.leftMenuStyle.lineHeight : 0;
    }

    private int rowHeight() {
        return style.lineHeight + 4;
    }

    public final void update() {
        itemHeight = titleHeight() + size() * rowHeight();
    }

    public final boolean isActive() {
        return true;
    }

    public final void paint(Graphics g, int itemIndex) {
        int top = offsetY + owner.contentY;
        int x = owner.bounds.x;
        int width = owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth - 2;
        if (MainCanvas.hasPointer) {
            touchArea = new Bounds(x, top, width, itemHeight, 0, 0, 0, 0, 0, false);
        }
        if (titleHeight() > 0) {
            ItemMetrics ts = LayoutConstants.leftMenuStyle;
            CommandScreen.drawText(g, title, title.length(), x + 3, top, ts.kind, ts.size, ts.fontStyle, ts.color, width - 3, ts.truncation, Graphics.TOP | Graphics.LEFT);
            top += titleHeight();
        }
        int rh = rowHeight();
        for (int i = 0; i < size(); i++) {
            int ry = top + i * rh;
            int color = style.color;
            if (itemIndex == owner.selectedItemIndex && i == focus) {
                g.setColor(LayoutConstants.statusBar.fillColor);
                g.fillRect(x + 2, ry, width - 2, rh);
                color = style.selectedColor;
            }
            Image icon = (Image) icons.elementAt(i);
            int box = rh - 10;
            g.setColor(color);
            if (type == 1) {
                g.drawArc(x + 6, ry + 5, box, box, 0, 360);
                if (isSelected(i)) {
                    g.fillArc(x + 9, ry + 8, box - 5, box - 5, 0, 360);
                }
            } else {
                g.drawRect(x + 6, ry + 5, box, box);
                if (isSelected(i)) {
                    g.fillRect(x + 9, ry + 8, box - 5, box - 5);
                }
            }
            int tx = x + box + 12;
            if (icon != null) {
                g.drawImage(icon, tx, ry + rh / 2, Graphics.LEFT | Graphics.VCENTER);
                tx += icon.getWidth() + 3;
            }
            String text = getString(i);
            CommandScreen.drawText(g, text, text.length(), tx, ry + (rh - style.lineHeight) / 2, style.kind, style.size, style.fontStyle, color, x + width - tx, style.truncation, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final boolean handleKey(int keyCode, boolean arrived) {
        int top = offsetY + owner.contentY + titleHeight();
        if (keyCode == PlatformKeys.keyFire || keyCode == PlatformKeys.keyMenu) {
            if (size() > 0) {
                toggle(focus);
            }
        } else if (keyCode == PlatformKeys.keyDown) {
            if (owner.focusIndex != owner.selectedItemIndex) {
                owner.selectedItemIndex = owner.focusIndex;
                focus = 0;
            } else if (focus < size() - 1) {
                focus++;
            } else {
                owner.selectNext();
                return true;
            }
            int bottom = top + (focus + 1) * rowHeight();
            if (bottom > owner.bounds.y + owner.bounds.height) {
                owner.contentY -= bottom - (owner.bounds.y + owner.bounds.height);
            }
        } else if (keyCode == PlatformKeys.keyUp) {
            if (owner.focusIndex != owner.selectedItemIndex) {
                owner.selectedItemIndex = owner.focusIndex;
                focus = size() - 1;
            } else if (focus > 0) {
                focus--;
            } else {
                owner.selectPrevious();
                return true;
            }
            int rowTop = top + focus * rowHeight() - titleHeight() * (focus == 0 ? 1 : 0);
            if (rowTop < owner.bounds.y) {
                owner.scrollBy(owner.bounds.y - rowTop);
            }
        }
        return true;
    }

    public final boolean handlePointer(int x, int y, int itemIndex) {
        int row = (y - (offsetY + owner.contentY + titleHeight())) / rowHeight();
        if (itemIndex >= 0 && y >= offsetY + owner.contentY + titleHeight() && row < size()) {
            owner.selectItem(itemIndex);
            focus = row;
            toggle(row);
        }
        return false;
    }
}
