package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A row with an image: the article picture (IMAGE, centred) or an icon with
 * a label beside it (TEXT, e.g. a share option).
 */
public final class ResultItem extends BaseScreen {
    public static final int IMAGE = 0;
    public static final int TEXT = 1;

    public Image icon;
    public boolean selectable;
    public String text;
    public int kind;
    public boolean padded;
    public String value;

    public ResultItem(Image icon, boolean selectable, String text, int kind, boolean padded, String value) {
        this.icon = icon;
        this.selectable = selectable;
        this.text = text;
        this.kind = kind;
        this.padded = padded;
        this.value = value;
        this.canFocus = selectable;
    }

    private int margin() {
        return padded ? 5 : 0;
    }

    public final void update() {
        int height = icon != null ? icon.getHeight() : 0;
        if (kind == TEXT && text != null) {
            owner.normalLayout.setFont(LayoutConstants.bodyStyle.size, LayoutConstants.bodyStyle.fontStyle, LayoutConstants.bodyStyle.color);
            height = Math.max(height, owner.normalLayout.getRowHeight());
        }
        itemHeight = height + 2 + 2 * margin();
    }

    public final void paint(Graphics g, int index) {
        int y = offsetY + owner.contentY + margin();
        if (selectable && index == owner.selectedItemIndex) {
            g.setColor(13421823);
            g.fillRect(owner.bounds.x + 2, y, owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth - 2, itemHeight - 2 * margin());
        }
        if (MainCanvas.hasPointer) {
            touchArea = new Bounds(owner.bounds.x, offsetY + owner.contentY, owner.bounds.width, itemHeight, 0, 0, 0, 0, 0, false);
        }
        if (kind == IMAGE) {
            if (icon != null) {
                g.drawImage(icon, owner.bounds.x + owner.bounds.width / 2, y + 1, Graphics.TOP | Graphics.HCENTER);
            }
            return;
        }
        int x = owner.bounds.x + 4;
        if (icon != null) {
            g.drawImage(icon, x, y + 1, Graphics.TOP | Graphics.LEFT);
            x += icon.getWidth() + 4;
        }
        if (text != null) {
            char[] chars = text.toCharArray();
            owner.normalLayout.setFont(LayoutConstants.bodyStyle.size, LayoutConstants.bodyStyle.fontStyle,
                    selectable && index == owner.selectedItemIndex ? -16776961 : LayoutConstants.bodyStyle.color);
            owner.normalLayout.setBounds(x, y + 1, owner.bounds.x + owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth - 2, y + itemHeight);
            owner.normalLayout.setText(chars, chars.length);
            owner.normalLayout.paint(g);
        }
    }

    public final boolean handleKey(int key, boolean forced) {
        if ((key == PlatformKeys.keyFire || key == PlatformKeys.keyMenu) && selectable && owner.listener != null) {
            owner.listener.itemActivated(this);
        }
        if (key == PlatformKeys.keyDown) {
            if (owner.contentY + offsetY + itemHeight <= owner.bounds.y + owner.bounds.height) {
                if (!selectable || owner.selectedItemIndex == owner.focusIndex) {
                    owner.selectNext();
                } else {
                    owner.selectedItemIndex = owner.focusIndex;
                }
            } else {
                owner.contentY -= Math.min(owner.bounds.height / 2, owner.contentY + offsetY + itemHeight - (owner.bounds.y + owner.bounds.height));
            }
        } else if (key == PlatformKeys.keyUp) {
            if (owner.contentY + offsetY < owner.bounds.y) {
                owner.selectedItemIndex = -1;
                owner.scrollBy(Math.min(owner.bounds.height / 2, owner.bounds.y - (owner.contentY + offsetY)));
            } else if (!selectable || owner.selectedItemIndex == owner.focusIndex) {
                owner.selectedItemIndex = -1;
                owner.selectPrevious();
            } else {
                owner.selectedItemIndex = owner.focusIndex;
            }
        }
        return false;
    }

    public final boolean isActive() {
        return selectable;
    }

    public final boolean handlePointer(int x, int y, int index) {
        if (!selectable) {
            return false;
        }
        if (owner.selectedItemIndex == index) {
            handleKey(PlatformKeys.keyFire, false);
        } else if (CommandScreen.hitTest(touchArea, x, y)) {
            owner.selectItem(index);
        }
        return false;
    }
}
