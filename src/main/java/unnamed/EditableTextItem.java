/*
 * A focusable list row that draws a text label in one of two layouts and lets the owning
 * ScrollList move focus and scroll through it by key or pointer. update() wraps the label, and in
 * the two-column layout also the value, with the owner's shared normalLayout and sets itemHeight.
 * paint() later reloads those stored wraps into the same pager, so update() must run before the
 * first paint and again whenever the text changes. handleKey() and handlePointer() are driven by
 * ScrollList and call back into its selectNext, selectPrevious, scrollBy and selectItem. Colours
 * are static, so every instance shares them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class EditableTextItem extends BaseScreen implements CommandListener // editable text item
{
    /**
     * Mode 3 draws the label alone in a rounded box placed by alignment. Mode 4 draws the label in
     * the left column and the value in the right column. In any other mode update leaves
     * itemHeight unchanged and paint draws nothing.
     */
    private int mode;

    private int alignment;

    /**
     * In mode 4 this picks which column gets the focus outline: true outlines the label and false
     * outlines the value. It also decides whether Down and Up move focus straight to the
     * neighbouring item.
     */
    public boolean active = true;

    private TextBox textBox;

    private Command okCommand;

    /**
     * Line counts cached by update and handed back to the pager in paint through setLines, so
     * paint never re-wraps.
     */
    private int textLines = 0;
    private int valueLines = 0;

    private char[] text = "".toCharArray();
    private char[] valueText = "".toCharArray();
    /**
     * Wrap results from setTextReturnLines; they stay null until update has run.
     */
    private Vector textWrap;
    private Vector valueWrap;
    public int fieldIndex;
    /**
     * Shared by every instance and replaced for all of them at once by setColors or resetColors.
     * Mode 4 draws its boxes with literal colour values rather than these fields.
     */
    private static int focusFill = -5461863;
    private static int fill = -5461863;
    private static int focusTextColor = -1447710;
    private static int textColor = -1447710;
    private static int focusStroke = -2479058;
    private static int stroke = -2479058;

    public EditableTextItem(String label, String value, int mode, int width, int alignment, int type)
    {
        this.mode = mode;
        this.alignment = alignment;
        text = label.toCharArray();
        valueText = value.toCharArray();
        canFocus = true;
    }

    @Override
    public final void commandAction(Command c, Displayable d)
    {
        if (c == okCommand)
        {
            // Copies the edited string into the value and drops the TextBox. It then re-measures
            // so itemHeight follows the new line count, and finally returns the display to the
            // owning list.
            valueText = textBox.getString().toCharArray();
            textBox = null;
            update();
            CommandScreen.display.setScreen(owner);
        }
    }

    public final String getText()
    {
        return String.valueOf(text);
    }

    @Override
    public final void update()
    {
        // The pager belongs to the owner, so owner must already be set; ScrollList.addItem and
        // insertItem assign it before calling update.
        owner.normalLayout.setFont(LayoutConstants.leftMenuStyle.size, LayoutConstants.leftMenuStyle.fontStyle, LayoutConstants.leftMenuStyle.color);
        // The label wraps to the list width minus the scrollbar width and a further 2 pixels.
        owner.normalLayout.setBounds(owner.bounds.x, owner.bounds.y, owner.bounds.width - LayoutConstants.mainScrollbar.barWidth - 2, owner.bounds.height);
        textWrap = owner.normalLayout.setTextReturnLines(text, text.length);
        textLines = owner.normalLayout.lineCount;
        if (mode == 3)
        {
            // For example, two wrapped lines at a row height of 18 give 2 * 18 + 4 = 40.
            itemHeight = owner.normalLayout.lineCount * owner.normalLayout.getRowHeight() + 4;
        }
        else
        {
            if (mode != 4)
            {
                return;
            }

            // Re-bounds the same pager to the right column before wrapping the value.
            owner.normalLayout.setBounds(LayoutConstants.rightDropdown.x, owner.bounds.y, LayoutConstants.rightDropdown.width + LayoutConstants.rightDropdown.x - 1, owner.bounds.height);
            valueWrap = owner.normalLayout.setTextReturnLines(valueText, valueText.length);
            // In mode 4 the height follows the value's line count, not the label's.
            itemHeight = owner.normalLayout.lineCount * owner.normalLayout.getRowHeight() + 4;
            valueLines = owner.normalLayout.lineCount;
            // Keeps at least one row plus 4 (22 for a row height of 18), even when the value wraps
            // to zero lines.
            if (itemHeight >= owner.normalLayout.getRowHeight() + 4)
            {
                return;
            }

            itemHeight = owner.normalLayout.getRowHeight() + 4;
        }
    }

    @Override
    public final void paint(Graphics g, int index)
    {
        int x = 0;
        int textOffset = 0;
        owner.normalLayout.setFont(LayoutConstants.leftMenuStyle.size, LayoutConstants.leftMenuStyle.fontStyle, textColor);
        // Centres a line within its row; for example, a row height of 20 and a line height of 15
        // give (20 - 15 + 1) / 2 = 3.
        textOffset = (owner.normalLayout.getRowHeight() - owner.normalLayout.lineHeight + 1) / 2;
        if (mode == 3)
        {
            int boxWidth = owner.normalLayout.measureWidth(text, 0, text.length) + 4;
            // Alignment 0 is left with a 3-pixel margin. Alignment 2 is right, leaving room for
            // inset on both sides, the scrollbar thumb and 10 more pixels; with bounds.x 0, width
            // 240, boxWidth 60, inset 2 and thumbWidth 4 this gives 240 - 60 - 4 - 4 - 10 = 162.
            // Alignment 1 halves that span measured from screen x 0. Any other value leaves x at
            // 0.
            switch (alignment)
            {
                case 0:
                    x = owner.bounds.x + 3;
                    break;
                case 2:
                    x = owner.bounds.x + owner.bounds.width - boxWidth - ScrollList.inset * 2 - LayoutConstants.mainScrollbar.thumbWidth - 10;
                    break;
                case 1:
                    x = (owner.bounds.x + owner.bounds.width - boxWidth - ScrollList.inset * 2 - LayoutConstants.mainScrollbar.thumbWidth) / 2;
                    break;
            }

            // A narrow list or a wide label can push x below zero, so x is pinned to 1.
            if (x < 0)
            {
                x = 1;
            }

            owner.normalLayout.setLines(text, textWrap, textLines);
            owner.normalLayout.setBounds(
                x + ScrollList.inset,
                offsetY + owner.contentY + 1 + textOffset,
                x + ScrollList.inset + boxWidth,
                offsetY + owner.contentY + 1 + textOffset + owner.normalLayout.getRowHeight());
            // touchArea exists only on pointer devices and is rebuilt on every paint so that it
            // follows scrolling. ScrollList uses it for hit tests.
            if (MainCanvas.hasPointer)
            {
                touchArea = new Bounds(x, offsetY + owner.contentY + 1, boxWidth + ScrollList.inset * 2, owner.normalLayout.getRowHeight(), 0, 0, 0, 0, 0, false);
            }

            // The outline is drawn one pixel outside the fill, and the fill then covers the
            // interior, so only a border ring stays visible; the text is painted last, on top.
            if (index == owner.selectedItemIndex && active)
            {
                owner.normalLayout.setColor(focusTextColor);
                g.setColor(focusStroke);
                g.drawRoundRect(x - 1, offsetY + owner.contentY, boxWidth + ScrollList.inset * 2 + 1, owner.normalLayout.getRowHeight() + 2, 2, 2);
                g.setColor(focusFill);
            }
            else
            {
                owner.normalLayout.setColor(textColor);
                g.setColor(stroke);
                g.drawRoundRect(x - 1, offsetY + owner.contentY, boxWidth + ScrollList.inset * 2 + 1, owner.normalLayout.getRowHeight() + 2, 2, 2);
                g.setColor(fill);
            }

            g.fillRoundRect(x, offsetY + owner.contentY + 1, boxWidth + ScrollList.inset * 2, owner.normalLayout.getRowHeight() + 1, 2, 2);
            owner.normalLayout.paint(g);
        }
        else
        {
            if (mode != 4)
            {
                return;
            }

            owner.normalLayout.setFont(LayoutConstants.leftMenuStyle.size, LayoutConstants.leftMenuStyle.fontStyle, textColor);
            owner.normalLayout.setLines(text, textWrap, textLines);
            owner.normalLayout.setBounds(
                LayoutConstants.leftDropdown.x,
                offsetY + owner.contentY + 1 + textOffset,
                LayoutConstants.leftDropdown.x + LayoutConstants.leftDropdown.width,
                offsetY + owner.contentY + 1 + textOffset + owner.normalLayout.getRowHeight());
            g.setColor(-5461863);
            // The label background is filled only on pointer devices; on key-only devices the
            // label sits on the list background.
            if (MainCanvas.hasPointer)
            {
                g.fillRoundRect(LayoutConstants.leftDropdown.x, offsetY + owner.contentY + 1, LayoutConstants.leftDropdown.width, owner.normalLayout.getRowHeight(), 2, 2);
            }

            owner.normalLayout.paint(g);
            if (index == owner.selectedItemIndex && active)
            {
                g.setColor(-2479058);
                g.drawRoundRect(LayoutConstants.leftDropdown.x, offsetY + owner.contentY, LayoutConstants.leftDropdown.width, owner.normalLayout.getRowHeight() + 2, 2, 2);
            }

            // The value column is allowed itemHeight + 2 pixels of height so that every wrapped
            // value line fits.
            owner.normalLayout.setBounds(
                LayoutConstants.rightDropdown.x,
                offsetY + owner.contentY + 1 + textOffset,
                LayoutConstants.rightDropdown.x + LayoutConstants.rightDropdown.width - 1,
                offsetY + owner.contentY + 1 + textOffset + itemHeight + 2);
            owner.normalLayout.setLines(valueText, valueWrap, valueLines);
            g.setColor(-1447710);
            // The value box is itemHeight - 4 high, matching the 4 pixels of padding that update
            // adds.
            g.fillRoundRect(LayoutConstants.rightDropdown.x, offsetY + owner.contentY + 1, LayoutConstants.rightDropdown.width - 1, itemHeight - 4, 0, 0);
            if (index == owner.selectedItemIndex && !active)
            {
                g.setColor(-2479058);
                g.drawRoundRect(LayoutConstants.rightDropdown.x, offsetY + owner.contentY, LayoutConstants.rightDropdown.width - 1, itemHeight - 4 + 1, 0, 0);
            }

            owner.normalLayout.paint(g);
        }
    }

    @Override
    public final boolean handleKey(int key, boolean forced)
    {
        if (key == PlatformKeys.keyFire || key == PlatformKeys.keyMenu)
        {
            // The item's own listener takes priority over the list-wide listener.
            if (listener != null)
            {
                listener.itemActivated(this);
            }
            else if (owner.listener != null)
            {
                owner.listener.itemActivated(this);
            }
        }


        if (key == PlatformKeys.keyDown)
        {
            // While this item's bottom edge is within the viewport, Down moves focus instead of
            // scrolling. When the item is inactive, or when focus and selection already coincide,
            // selectNext advances focusIndex and forwards Down to the next item. Otherwise only
            // the selection catches up to focusIndex.
            if (owner.contentY + offsetY + itemHeight <= owner.bounds.y + owner.bounds.height)
            {
                if (!active || owner.selectedItemIndex == owner.focusIndex)
                {
                    owner.selectNext();
                }
                else
                {
                    owner.selectedItemIndex = owner.focusIndex;
                }
            }
            else
            {
                // This scrolls just enough to bring the bottom edge into view. For example,
                // contentY 10, offsetY 300, itemHeight 40 and a viewport of y 10 with height 300
                // give 350 - 310 = 40, so contentY becomes -30.
                int overflow = owner.contentY + offsetY + itemHeight - (owner.bounds.y + owner.bounds.height);
                owner.contentY -= overflow;
            }
        }
        else if (key == PlatformKeys.keyUp)
        {
            if (!active || owner.selectedItemIndex == owner.focusIndex)
            {
                // The selection is cleared first. If this item's top is above the viewport, the
                // list scrolls instead of moving focus.
                owner.selectedItemIndex = -1;
                if (owner.contentY + offsetY < owner.bounds.y)
                {
                    // It snaps to the top when contentY is below bounds.y and -contentY is under
                    // the view height, and otherwise pages up by one view height. With bounds.y 30
                    // and height 250, contentY -100 becomes 30, while contentY -400 becomes -150.
                    if (owner.contentY < owner.bounds.y && -owner.contentY < owner.bounds.height)
                    {
                        owner.contentY = owner.bounds.y;
                    }
                    else
                    {
                        owner.contentY += owner.bounds.height;
                    }
                }
                else
                {
                    owner.selectPrevious();
                }
            }
            else
            {
                // The selection catches up to focus. If this item's top is hidden, the list
                // scrolls back by itemHeight, and scrollBy stops it at the top.
                owner.selectedItemIndex = owner.focusIndex;
                if (owner.contentY + offsetY < owner.bounds.y)
                {
                    owner.scrollBy(itemHeight);
                }
            }
        }

        // Returns false in every case; ScrollList.onCustomKey ignores the result.
        return false;
    }

    @Override
    public final boolean isActive()
    {
        // Always false; onPointerPressed is the caller and discards the value.
        return false;
    }

    @Override
    public final boolean handlePointer(int x, int y, int selected)
    {
        // A tap on the row that is already selected acts as Fire. A tap inside touchArea then
        // selects the row, so the first tap on a row only selects it.
        if (owner.selectedItemIndex == selected)
        {
            handleKey(PlatformKeys.keyFire, false);
        }

        if (CommandScreen.hitTest(touchArea, x, y))
        {
            owner.selectItem(selected);
        }

        return false;
    }

    /**
     * Replaces the palette for every instance; the change shows on the next paint.
     */
    public static void setColors(int focusFill, int fill, int focusTextColor, int textColor, int focusStroke, int stroke)
    {
        EditableTextItem.focusFill = focusFill;
        EditableTextItem.fill = fill;
        EditableTextItem.focusTextColor = focusTextColor;
        EditableTextItem.textColor = textColor;
        EditableTextItem.focusStroke = focusStroke;
        EditableTextItem.stroke = stroke;
    }

    /**
     * Loads a fixed palette that differs from the fields' initial values.
     */
    public static void resetColors()
    {
        focusFill = -2479058;
        fill = -527369;
        focusTextColor = -1;
        textColor = -16777216;
        focusStroke = -527369;
        stroke = -3223858;
    }
}
