/*
 * A scrollable vertical list of BaseScreen items, clipped to a bounds rectangle. Items are stacked
 * by offsetY, the running total of the heights before them, and drawn at contentY + offsetY;
 * contentY therefore equals bounds.y at the top and falls as the list scrolls down, and
 * contentHeight is the stacked total. Key events pass through onCustomKey to the focused or
 * selected item, which calls back selectNext, selectPrevious or scrollBy, or writes contentY
 * directly. A pointer press, drag and release either selects through each item's touchArea or
 * scrolls, and a quick swipe starts a thread that replays the drag.
 */
package unnamed;

import java.util.Vector;

public class ScrollList extends CommandScreen
{
    /**
     * Scratch reference reassigned by getItem and by every loop. The pointer handlers read it
     * after their loops, so it can still hold an item from an earlier call.
     */
    private BaseScreen current;

    public Vector items = new Vector(1, 1);
    /**
     * focusIndex is the item that receives Down and Up. selectedItemIndex receives Fire, Menu,
     * Cancel and all other keys; items may set it to -1.
     */
    public int selectedItemIndex = 0;
    public int focusIndex = 0;
    /**
     * Screen y of the content's top edge. It is at most bounds.y after a drag or a fling, and it
     * is lowered to scroll further down.
     */
    public int contentY;
    /**
     * Kept in step only by addItem, insertItem and removeItem.
     */
    public int contentHeight;

    /**
     * Every item reconfigures these shared pagers' bounds, font and lines before using them, so
     * their state belongs only to the item currently painting or measuring.
     */
    public TextPager normalLayout;
    public TextPager boldLayout;
    public Bounds bounds;
    private String label = "";
    public boolean showLabel = false;
    private Bounds labelBounds;
    private ItemMetrics labelStyle;

    public ImageLoader listener;
    public boolean titleFocused;


    private boolean titleFocusable;


    /**
     * Pointer y at the last drag step that scrolled; it is the baseline for the 15-pixel dead zone
     * in onPointerDragged.
     */
    private int lastY;

    public int tag;

    /**
     * Shared by every list. setBounds reassigns rowGap and rowHeight2, and items read inset as
     * horizontal padding.
     */
    public static int rowGap;
    public static int rowHeight2;
    public static int margin;
    public static int inset;







    /**
     * Set only once a drag move passes the dead zone, so a release after small jitter still counts
     * as a tap.
     */
    public boolean dragging;




    /**
     * Press and release positions and times are read by the fling thread to judge the swipe.
     */
    public int pressY;

    public int releaseY;

    public long pressTime;

    public long releaseTime;

    /**
     * Cleared by a new press or by reaching a scroll limit, which ends the fling thread's loop.
     */
    public boolean flinging;




    public ScrollList(String title)
    {
        super(title);
        setBounds(null);
        // The list starts scrolled to the top.
        contentY = bounds.y;
    }

    public ScrollList(String title, Bounds bounds)
    {
        super(title);
        setBounds(bounds);
        contentY = this.bounds.y;
    }

    public final void setBounds(Bounds bounds)
    {
        // A null argument falls back to the shared content panel. Both pagers are one pixel
        // narrower than the bounds.
        this.bounds = ((bounds == null) ? LayoutConstants.contentPanel : bounds);
        normalLayout = new TextPager(
            this.bounds.x,
            this.bounds.y,
            this.bounds.width - 1,
            this.bounds.height,
            LayoutConstants.leftMenuStyle.kind);
        boldLayout = new TextPager(
            this.bounds.x,
            this.bounds.y,
            this.bounds.width - 1,
            this.bounds.height,
            LayoutConstants.rightMenuStyle.kind);
        // Reassigned on every call, for all lists.
        rowGap = 20;
        rowHeight2 = 18;
    }

    public final void addItem(BaseScreen item)
    {
        // owner must be set before update, because update reads the owner's pager and bounds.
        item.owner = this;
        if (item.owner == null)
        {
            return;
        }

        item.update();
        // The new item sits below everything already added; heights 22 then 40 give offsets 0 and
        // 22 and a contentHeight of 62.
        item.offsetY = contentHeight;
        contentHeight += item.itemHeight;
        items.addElement(item);
        // Each add resets the selection to the first item; focusIndex is left untouched.
        selectedItemIndex = 0;
    }

    public final void insertItem(BaseScreen item, int index)
    {
        item.owner = this;
        // index must name an existing item, because Vector.elementAt throws otherwise, so this
        // cannot append at the end. The new item takes over that slot's offset.
        int offsetY = ((BaseScreen)items.elementAt(index)).offsetY;
        item.update();
        item.offsetY = offsetY;
        items.insertElementAt(item, index);
        // Every later item moves down by the new item's height.
        for (int i = index + 1; i < items.size(); i++)
        {
            ((BaseScreen)items.elementAt(i)).offsetY += item.itemHeight;
        }

        contentHeight += item.itemHeight;
    }

    public final void removeItem(int index)
    {
        // Later items move up by the removed height; selectedItemIndex and focusIndex are not
        // adjusted.
        int height = ((BaseScreen)items.elementAt(index)).itemHeight;
        items.removeElementAt(index);
        for (int i = index; i < items.size(); i++)
        {
            ((BaseScreen)items.elementAt(i)).offsetY -= height;
        }

        contentHeight -= height;
    }

    public final void removeAllItems()
    {
        items.removeAllElements();
        selectedItemIndex = 0;
        focusIndex = 0;
        contentY = bounds.y;
        contentHeight = 0;
    }

    public final void selectItem(int index)
    {
        // Out-of-range indices are ignored and nothing changes.
        if (index >= items.size() || index < 0)
        {
            return;
        }

        selectedItemIndex = index;
        focusIndex = index;
        BaseScreen baseScreen = getItem(index);
        // Top above the view: scroll so the top meets bounds.y. For example, contentY -50, offsetY
        // 60 and bounds.y 30 give a screen top of 10, so contentY becomes -30.
        if (contentY + baseScreen.offsetY < bounds.y)
        {
            contentY += bounds.y - (contentY + baseScreen.offsetY);
        }
        else if (contentY + baseScreen.offsetY > bounds.y + bounds.height)
        {
            contentY -= contentY + baseScreen.offsetY - (bounds.y + bounds.height - baseScreen.itemHeight);
        }
        else if (contentY + baseScreen.offsetY + baseScreen.itemHeight > bounds.y + bounds.height && baseScreen.itemHeight <= bounds.height)
        {
            contentY -= contentY + baseScreen.offsetY + baseScreen.itemHeight - (bounds.y + bounds.height);
        }
        else if (contentY + baseScreen.offsetY + baseScreen.itemHeight > bounds.y + bounds.height && baseScreen.itemHeight > bounds.height)
        {
            contentY -= baseScreen.offsetY - bounds.y;
        }

        // Touch areas are only used on pointer devices.
        if (!MainCanvas.hasPointer)
        {
            return;
        }

        // move each item's touch area along with the new scroll offset
        for (int i = 0; i < items.size(); i++)
        {
            current = (BaseScreen) items.elementAt(i);
            if (current != null && current.touchArea != null)
            {
                // Re-bases each touch area's y on the new scroll offset, keeping its x and size.
                current.touchArea = new Bounds(
                    current.touchArea.x,
                    current.offsetY + contentY,
                    current.touchArea.width,
                    current.touchArea.height,
                    0,
                    0,
                    0,
                    0,
                    0,
                    false);
            }
        }
    }

    public final int indexOfItem(BaseScreen item)
    {
        return items.indexOf(item);
    }

    @Override
    public synchronized void onCustomKey(int keyCode)
    {
        // Clamps focusIndex into range first. On an empty list it becomes -1 and the method
        // returns without repainting.
        if (focusIndex < 0)
        {
            focusIndex = 0;
        }

        if (focusIndex >= items.size())
        {
            focusIndex = items.size() - 1;
        }

        if (items.size() <= 0)
        {
            return;
        }

        if (keyCode == PlatformKeys.keyCancel || keyCode == PlatformKeys.keyFire || keyCode == PlatformKeys.keyMenu)
        {
            if (selectedItemIndex >= 0 && selectedItemIndex < items.size())
            {
                getItem(selectedItemIndex).handleKey(keyCode, false);
            }
        }
        else if (keyCode == PlatformKeys.keyDown)
        {
            // Down first moves focus off a focused title, back onto the items.
            if (titleFocusable && titleFocused)
            {
                titleFocused = false;
                titleDirty = true;
            }
            else
            {
                getItem(focusIndex).handleKey(keyCode, false);
            }
        }
        else if (keyCode == PlatformKeys.keyUp)
        {
            // The title can take focus only when the list is at the very top with the first item
            // focused.
            if (titleFocusable && focusIndex == 0 && contentY == bounds.y && !titleFocused)
            {
                titleFocused = true;
            }
            else
            {
                getItem(focusIndex).handleKey(PlatformKeys.keyUp, false);
            }
        }
        else if (selectedItemIndex >= 0 && selectedItemIndex < items.size())
        {
            getItem(selectedItemIndex).handleKey(keyCode, false);
        }

        repaint();
    }

    public final void selectNext()
    {
        if (focusIndex < items.size() - 1)
        {
            focusIndex++;
            getItem(focusIndex).handleKey(PlatformKeys.keyDown, true);
        }
    }

    public final void selectPrevious()
    {
        if (focusIndex > 0)
        {
            focusIndex--;
            getItem(focusIndex).handleKey(PlatformKeys.keyUp, true);
        }
    }

    public final BaseScreen getItem(int index)
    {
        current = (BaseScreen) items.elementAt(index);
        return current;
    }

    public final void onKeyReleased(int keyCode)
    {
    }

    public final void onKeyPressed(int keyCode)
    {
        onCustomKey(keyCode);
    }

    @Override
    public synchronized void paintContent()
    {
        // Draws a two-pixel outline around the main panel while the title has focus.
        if (titleFocused)
        {
            graphics.setColor(-16776961);
            graphics.drawRect(0, 0, screenWidth - 1, LayoutConstants.mainPanel.height - 1);
            graphics.drawRect(1, 1, screenWidth - 3, LayoutConstants.mainPanel.height - 3);
        }

        graphics.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
        if (bounds.boxed)
        {
            drawSimpleBoxOnScreen(bounds.x, bounds.y, bounds.width, bounds.height, bounds.radius, bounds.hasBorder, bounds.borderColor, bounds.borderWidth, bounds.fillColor, bounds.boxed);
        }
        else
        {
            drawBackground(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        if (items.size() != 0)
        {
            int top = contentY;
            for (int i = 0; i < items.size(); i++)
            {
                current = (BaseScreen) items.elementAt(i);
                // Partly visible items are painted too.
                if (current.offsetY + contentY + current.itemHeight > bounds.y && top + current.offsetY < bounds.y + bounds.height)
                {
                    current.paint(graphics, i);
                }
            }

            if (bounds.height < contentHeight)
            {
                // scrolled is the distance from the top. With a view height of 200, a
                // contentHeight of 800 and 100 pixels scrolled, the thumb runs from 100 * 200 /
                // 800 = 25 to 300 * 200 / 800 = 75, so it is 50 high at bounds.y + 25.
                int scrolled = ((contentY < bounds.y) ? (-contentY + bounds.y) : (contentY - bounds.y));
                int elementStart = scrolled * bounds.height / contentHeight;
                int elementEnd = (scrolled + bounds.height) * bounds.height / contentHeight;
                LayoutConstants.mainScrollbar.thumbY = bounds.y + elementStart;
                LayoutConstants.mainScrollbar.thumbHeight = elementEnd - elementStart;
                LayoutConstants.mainScrollbar.barHeight = bounds.height;
                drawScrollBar(this.bounds, LayoutConstants.mainScrollbar);
            }

            // The label is drawn only when the list has items.
            if (showLabel && labelBounds != null && labelStyle != null)
            {
                drawLabel(label, labelBounds, labelStyle);
            }
        }

        // Restores the full-screen clip for anything painted after the list.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public final boolean isAtEnd()
    {
        // True when the content's bottom is at or above the view's bottom, which includes content
        // shorter than the view.
        if (contentY + contentHeight > bounds.y + bounds.height)
        {
            return false;
        }

        return true;
    }

    public final void clampScroll(int maxOverscroll)
    {
        // Moves the content up by its overflow, capped at maxOverscroll: an overflow of 50 with a
        // cap of 20 moves it by 20. A negative overflow moves the content down.
        int overflow = contentY + contentHeight - (bounds.y + bounds.height);
        if (overflow > maxOverscroll)
        {
            contentY -= maxOverscroll;
        }
        else
        {
            contentY -= overflow;
        }
    }

    public final void scrollBy(int delta)
    {
        // A positive delta scrolls toward the top and stops at bounds.y. A negative delta moves
        // down with no limit.
        if (contentY + delta >= bounds.y)
        {
            contentY = bounds.y;
        }
        else
        {
            contentY += delta;
        }
    }

    public final void setTitleFocusable(boolean titleFocusable)
    {
        this.titleFocusable = titleFocusable;
        // Changing focusability always drops any current title focus.
        titleFocused = false;
    }

    public final void selectLastVisible()
    {
        if (items.size() == 0)
        {
            return;
        }

        int last = 0;
        // Leaves focusIndex on the highest-indexed item that is at least partly visible, or 0 when
        // none is visible; selectedItemIndex is unchanged.
        for (int i = 0; i < items.size(); i++)
        {
            current = (BaseScreen) items.elementAt(i);
            if (current.offsetY + contentY + current.itemHeight > bounds.y && contentY + current.offsetY < bounds.y + bounds.height)
            {
                last = i;
            }
        }

        focusIndex = last;
    }

    public final int itemAt(int y)
    {
        y = Math.abs(y);
        if (items.size() > 0)
        {
            int count = items.size();
            // Walks the stacked heights from bounds.y without applying contentY. With the strict
            // comparisons, a y on a boundary or past the end matches nothing and returns 0, the
            // same as the first item.
            for (int top = bounds.y, i = 0; i < count; i++)
            {
                current = (BaseScreen) items.elementAt(i);
                if (y > top && y < top + current.itemHeight)
                {
                    return i;
                }

                top += current.itemHeight;
            }
        }

        return 0;
    }

    public final void onPointerPressed(int x, int y)
    {
        int hit = -1;
        // A new press stops any running fling and records the start of a possible drag.
        flinging = false;
        pressY = y;
        pressTime = System.currentTimeMillis();
        lastY = y;
        for (int i = 0; i < items.size(); i++)
        {
            current = getItem(i);
            if (current != null && hitTest(current.touchArea, x, y))
            {
                hit = i;
                break;
            }
        }

        if (hit >= 0)
        {
            current = getItem(hit);
        }

        // The result is discarded.
        if (current != null)
        {
            current.isActive();
        }

        dragging = false;
    }

    public void onPointerReleased(final int x, int y)
    {
        int hit = -1;
        lastY = y;
        if (!dragging)
        {
            // A tap outside the main panel clears title focus and hit-tests the items. A tap on
            // the main panel focuses the title first, and a second tap while the title is focused
            // sends Fire when a command listener exists.
            if (!hitTest(LayoutConstants.mainPanel, x, y))
            {
                titleFocused = false;
                titleDirty = true;
                for (int i = 0; i < items.size(); i++)
                {
                    current = getItem(i);
                    if (current != null && hitTest(current.touchArea, x, y))
                    {
                        hit = i;
                        break;
                    }
                }
            }
            else if (titleFocusable && !titleFocused)
            {
                titleFocused = true;
            }
            else if (titleFocused && commandListener != null)
            {
                onCustomKey(PlatformKeys.keyFire);
            }

            if (hit >= 0)
            {
                current = getItem(hit);
            }

            // With no hit, current keeps whichever item it last held, and that item still receives
            // the pointer with index -1.
            if (current != null)
            {
                current.handlePointer(x, y, hit);
            }

            dragging = false;
            repaint();
            return;
        }

        releaseY = y;
        releaseTime = System.currentTimeMillis();
        flinging = true;
        // replay the drag a few times to continue scrolling after a quick swipe
        new Thread()
        {
            private final ScrollList list = ScrollList.this;
            private final int pointerX = x;

            public void run()
            {
                int distance = Math.abs(list.pressY - list.releaseY);
                // Only quick swipes fling. A swipe shorter than half the view height must take at
                // most 300 ms and a longer one at most 600 ms.
                int maxTime = ((distance < list.bounds.height / 2) ? 300 : 600);
                if (list.releaseTime - list.pressTime > maxTime)
                {
                    return;
                }

                setLastY(list, list.pressY);
                boolean upward = list.pressY > list.releaseY;
                int i = list.pressY;
                int passes = 0;
                // Replays the swipe one pixel at a time, for up to three passes, resetting lastY
                // to pressY on each pass. Because onPointerDragged moves only after more than 15
                // pixels, a 300-to-200 swipe scrolls six steps of 16 (96 pixels) per pass.
                while (list.flinging && passes < 3)
                {
                    synchronized ("Infotech")
                    {
                        list.onPointerDragged(pointerX, i);
                    }

                    if (upward)
                    {
                        i--;
                        if (i < list.releaseY)
                        {
                            i = list.pressY;
                            setLastY(list, list.pressY);
                            passes++;
                        }

                        // An upward fling stops at the end of the content, and a downward one
                        // stops at the top.
                        if (list.isAtEnd())
                        {
                            list.flinging = false;
                        }
                    }
                    else
                    {
                        i++;
                        if (i > list.releaseY)
                        {
                            i = list.pressY;
                            setLastY(list, list.pressY);
                            passes++;
                        }

                        if (list.contentY == list.bounds.y)
                        {
                            list.flinging = false;
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Lets the fling thread reset the private drag baseline; it returns the value stored.
     */
    public static int setLastY(ScrollList sl, int i)
    {
        return sl.lastY = i;
    }

    public boolean handleGesture(int gestureAction)
    {
        // Gesture 0 maps to the Left key and gesture 1 to the Right key, both routed through
        // onCustomKey; any other value is unhandled.
        if (gestureAction == 0)
        {
            onCustomKey(PlatformKeys.keyLeft);
            return true;
        }

        if (gestureAction == 1)
        {
            onCustomKey(PlatformKeys.keyRight);
            return true;
        }

        return false;
    }

    public final void onPointerDragged(int x, int y)
    {
        // Moves within 15 pixels are ignored without updating lastY, so small movements accumulate
        // until they pass the threshold.
        if (Math.abs(y - lastY) <= 15)
        {
            return;
        }

        int down = 0;
        int up = 0;
        if (y > lastY)
        {
            down = y - lastY;
            lastY = y;
            contentY += down;
            // Dragging down never scrolls past the top.
            if (contentY > bounds.y)
            {
                contentY = bounds.y;
            }
        }
        else if (lastY > y)
        {
            up = lastY - y;
            lastY = y;
            // Dragging up scrolls only while the content still extends below the view.
            if (!isAtEnd())
            {
                contentY -= up;
            }

            lastY = y;
        }

        dragging = true;
        repaint();
    }
}
