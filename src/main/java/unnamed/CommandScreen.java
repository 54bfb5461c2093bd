package unnamed;

import com.galneno.indiui.IndiCommand;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Abstract base class for all screens (menus, lists, forms, etc.)
 * Handles core UI rendering, command management, key/pointer input
 */
public abstract class CommandScreen implements LayoutConstants{

    /** Static global screen dimensions */
    public static int screenWidth, screenHeight;

    /** Whether this screen is currently active/visible */
    public boolean active = false;

    /** Display and graphics contexts */
    public static MainCanvas display;
    public static Graphics graphics;

    /** Text renderer instance */
    public static TextRenderer2 textRenderer;

    /** Command listener for handling menu actions */
    public IndiCommandListener commandListener;

    /** Screen title */
    public String title;
    public Image titleImage;

    /** Commands shown in main menu */
    public Vector menuCommands;

    /** Important command references */
    public IndiCommand rightCommand;
    public IndiCommand middleCommand;
    public IndiCommand leftCommand;

    private static String optionsLabel = "Options";
    private static String selectLabel = "Select";
    private static String cancelLabel = "Cancel";

    /** Label for "Unselect" command */
    private static String unselectLabel = "Unselect";

    /** Label for "Edit" command */
    private static String editLabel = "Edit";

    /** Label for "Back" command */
    private static String backLabel = "Back";

    /** Predefined commands */
    public static IndiCommand selectCommand = new IndiCommand(selectLabel, null, null, Command.OK, 0);
    /**
     * Shared static commands: OK kind with priority 0 and back with priority 1. A lower value wins
     * the right soft key and sorts first.
     */
    public static IndiCommand unselectCommand = new IndiCommand(unselectLabel, null, null, Command.OK, 0);
    public static IndiCommand editCommand = new IndiCommand(editLabel, null, null, Command.OK, 0);
    public static IndiCommand backCommand = new IndiCommand(backLabel, null, null, Command.BACK, 1);

    /** UI images */
    public static Image backgroundImage, highlightImage, borderImage, shadowImage, checkboxImage, radioImage;

    /** Drag/swipe detection threshold */
    public static int touchSlop = 20;

    /** Whether the options menu is open */
    public boolean menuOpen = false;

    /** Index of selected item and scroll position */
    public int selectedIndex, scrollOffset;

    /** Current list of items being displayed */
    public Vector currentList;

    /** Flags indicating if redraws are needed */
    public boolean menuDirty = false, titleDirty = false;

    /** Navigation state (submenu stack) */
    public int[] indexStack = new int[10];
    /**
     * Depth of open submenus; 0 is the root menu.
     */
    public int stackDepth = 0;

    /** Whether subclass handles its own key events */
    public boolean customKeys;

    /** Memory warning listener */
    public static PageCache memoryListener;

    /** Indicates user action pending */
    public boolean pendingAction;

    /** Height of a single row in menus */
    public static int rowHeight = 25;

    /** Whether to show "Please wait.." on the next timer tick */
    private boolean showWaitText = true;

    /** Timer for showing wait messages */
    private Timer waitTimer;

    /**
     * Constructor initializing screen with title
     * @param title Title text to display
     */
    public CommandScreen(String title) {
        setTitle(title);
        // display, graphics and textRenderer are static, so each new screen resets them for all
        // screens.
        display = MainCanvas.getInstance();
        graphics = display.getDrawGraphics();
        textRenderer = TextRenderer2.create();
        // Grows one slot at a time.
        menuCommands = new Vector(1, 1);
    }

    /**
     * Sets plain text title
     * @param title Title string
     */
    public final void setTitle(String title) {
        this.title = title;
        titleDirty = true;
    }

    /**
     * Sets title with image instead of text
     * @param title Title text
     * @param image Title image to show
     */
    public final void setTitleAndImage(String title, Image image) {
        this.title = title;
        titleImage = image;
        titleDirty = true;
    }

    /**
     * Activates or deactivates the screen
     * @param active true to activate, false to deactivate
     */
    public final void setActive(boolean active) {
        // Showing or hiding closes the menu at the root and marks the title and soft keys for a
        // full redraw.
        this.active = active;
        menuOpen = false;
        titleDirty = true;
        menuDirty = true;
        currentList = null;
        stackDepth = 0;
    }

    /**
     * The select, unselect and edit commands are shared by all screens, so retitling them here
     * changes every screen. The new Options text applies to Options commands created after this
     * call.
     */
    public static void setCommonCommands(String options, String select, String cancel, String unselect, String edit) {
        optionsLabel = options;
        selectLabel = select;
        cancelLabel = cancel;
        selectCommand.title = selectLabel;
        unselectCommand.title = unselect;
        editCommand.title = edit;
    }

    /**
     * Notifies the screen that it was shown or hidden
     * @param visible whether the screen is visible
     */
    public final void setShowing(boolean visible) {
        onShowingChanged(visible);
    }

    /**
     * Notifies the screen that it gained or lost focus
     * @param focused whether the screen is focused
     */
    public final void setFocused(boolean focused) {
        onFocusChanged(focused);
    }

    /**
     * Opens or closes the options menu and repaints
     * @param open true to open the menu
     */
    private void setMenuOpen(boolean open) {
        // Soft key labels change with the menu to Select and Cancel, so the title and soft keys
        // are both marked dirty.
        this.menuOpen = open;
        titleDirty = true;
        menuDirty = true;
        repaint();
    }

    /**
     * Handle hardware keys such as navigation, back, select
     */
    public final void handleKey(int keyCode) {
        // Soft keys and the action key always go through the menu logic below, and so does every
        // key while the menu is open. Only other keys reach onCustomKey directly when customKeys
        // is set.
        if (customKeys && keyCode != PlatformKeys.keyRightSoft && keyCode != PlatformKeys.keyLeftSoft && keyCode != PlatformKeys.keyAction && !menuOpen) {
            onCustomKey(keyCode);
            return;
        }
        // While the menu is open, the right soft and action keys act as Cancel: in a submenu they
        // go back one level, at the root they close the menu.
        if (keyCode == PlatformKeys.keyRightSoft || keyCode == PlatformKeys.keyAction) {
            if (menuOpen) {
                if (stackDepth > 0) {
                    handleKey(PlatformKeys.keyLeft);
                    return;
                }
                // A null command reaches no listener but still resets the menu state in
                // fireCommand.
                fireCommand((IndiCommand) null);
                setMenuOpen(false);
                return;
            }
            fireCommand(rightCommand);
            return;
        }
        if (keyCode == PlatformKeys.keyFire || keyCode == PlatformKeys.keyMenu) {
            if (menuOpen) {
                // An item with a submenu opens it instead of firing.
                if (((IndiCommand) currentList.elementAt(this.selectedIndex)).subCommands != null) {
                    handleKey(PlatformKeys.keyRight);
                    return;
                }
                // The menu is closed and repainted before the listener runs.
                setMenuOpen(false);
                fireCommand((IndiCommand) currentList.elementAt(this.selectedIndex));
                return;
            }
            onCustomKey(keyCode);
            return;
        }
        if (keyCode == PlatformKeys.keyLeftSoft) {
            if (menuOpen) {
                if (((IndiCommand) currentList.elementAt(this.selectedIndex)).subCommands != null) {
                    handleKey(PlatformKeys.keyRight);
                    return;
                }
                setMenuOpen(false);
                fireCommand((IndiCommand) currentList.elementAt(this.selectedIndex));
                return;
            } else if ((menuCommands.size() >= 2 && !menuOpen) || menuCommands.size() == 1) {
                // Dims the current screen with translucent strips before the menu is painted over
                // it.
                fillStripedRect(0xBFFFFFFF, 0, 0, screenWidth, screenHeight);
                setMenuOpen(true);
                return;
            } else {
                fireCommand(leftCommand);
                return;
            }
        }
        if (menuOpen) {
            int size = currentList.size();
            // Number of whole rows that fit the side panel; height 110 with rowHeight 25 gives 4.
            int rows = sidePanel.height / rowHeight;
            if (keyCode == PlatformKeys.keyDown) {
                // Down wraps from the last item to the first.
                if (this.selectedIndex == size - 1) {
                    this.selectedIndex = 0;
                    this.scrollOffset = 0;
                }
                else if (this.selectedIndex < size - 1) {
                    this.selectedIndex++;
                }
                // Scrolls one row when the selection passes the last visible row. With 4 rows and
                // offset 0, moving to item 4 makes the offset 1.
                if (this.selectedIndex >= this.scrollOffset + rows) {
                    this.scrollOffset++;
                }
            }
            else if (keyCode == PlatformKeys.keyRight) {
                if (((IndiCommand) currentList.elementAt(this.selectedIndex)).subCommands != null) {
                    // indexStack holds 10 entries, so submenus nest at most 10 levels deep. An
                    // 11th push throws ArrayIndexOutOfBoundsException.
                    this.indexStack[this.stackDepth++] = this.selectedIndex;
                    currentList = ((IndiCommand) currentList.elementAt(this.selectedIndex)).subCommands;
                    this.selectedIndex = 0;
                    this.scrollOffset = 0;
                }
            }
            else if (keyCode == PlatformKeys.keyLeft) {
                // The lock is a string literal, and Java interns literals, so this block and
                // repaint() share one monitor with every other "UiLock" literal in the program.
                synchronized ("UiLock") {
                    // At the root level Left does nothing. Returning here also skips the repaint
                    // at the end of the method.
                    if (this.stackDepth == 0) return;
                    // Repaints the screen underneath with the menu hidden and dims it. Then every
                    // open level is redrawn from the root, so the parent menus show behind the
                    // child.
                    menuOpen = false;
                    paint();
                    fillStripedRect(0x80FFFFFF, 0, titleBar.y, screenWidth, screenHeight - footerPanel.height - titleBar.y);
                    menuOpen = true;
                    // Only indices are kept on indexStack, so the list for each level is rebuilt
                    // by walking subCommands down from menuCommands.
                    currentList = menuCommands;
                    if (this.stackDepth > 0) {
                        this.stackDepth--;
                    }
                    this.selectIndex(this.indexStack[0]);
                    this.drawMenu(currentList, this.indexStack[0], sidePanel);
                    // After the decrement, the last pass selects indexStack[stackDepth], the item
                    // that led into the level just closed, so the selection returns to that parent
                    // entry.
                    for (int i2 = 1; i2 <= this.stackDepth; i2++) {
                        currentList = ((IndiCommand) currentList.elementAt(this.indexStack[i2 - 1])).subCommands;
                        this.selectIndex(this.indexStack[i2]);
                        this.drawMenu(currentList, this.indexStack[i2], sidePanel);
                    }
                    menuDirty = true;
                }
            }
            else if (keyCode == PlatformKeys.keyUp) {
                // Up wraps to the last item and scrolls to show the last page; 7 items in 4 rows
                // give offset 3.
                if (this.selectedIndex == 0) {
                    this.selectedIndex = size - 1;
                    if (size <= rows) {
                        this.scrollOffset = 0;
                    }
                    else {
                        this.scrollOffset = size - rows;
                    }
                }
                else if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                }
                // Scrolls back one row when the selection moves above the first visible row.
                if (this.scrollOffset > this.selectedIndex) {
                    this.scrollOffset--;
                }
            }
            else {
                // Other keys still go to the subclass while the menu stays open.
                onCustomKey(keyCode);
            }
            // drawMenu recomputes scrollOffset from selectedIndex, so this paint sets the final
            // scroll position.
            repaint();
            return;
        }
        onCustomKey(keyCode);
    }

    /**
     * Routes a key press to the menu or to the subclass
     * @param keyCode key code
     */
    public final void dispatchKey(int keyCode) {
        // While the menu is closed, keys go to onKeyPressed, and handleKey runs only if the
        // subclass calls it.
        if (menuOpen) {
            handleKey(keyCode);
            return;
        }
        onKeyPressed(keyCode);
    }

    /**
     * Passes a key release to the subclass
     * @param keyCode key code
     */
    public final void handleKeyRelease(int keyCode) {
        onKeyReleased(keyCode);
    }

    //===== Touch-related methods =====

    public int touchDownX = 0, touchDownY = 0; // Track initial touch coordinates
    public boolean gestureTracking; // Set while the pointer is dragged

    /**
     * Handles pointer press event
     * @param x X-coordinate of press
     * @param y Y-coordinate of press
     */
    public final void handlePointerPressed(int x, int y) {
        this.touchDownX = x;
        this.touchDownY = y;
        // Cleared on every press, so only a drag between this press and its release makes a swipe.
        gestureTracking = false;
        onPointerPressed(x, y);
    }

    /**
     * Handles pointer release, detects swipes and taps
     * @param x Final X-coordinate
     * @param y Final Y-coordinate
     */
    public final void handlePointerReleased(int x, int y) {
        boolean eventHandled = false;
        int horizontalLeft = 0, horizontalRight = 0, verticalUp = 0, verticalDown = 0;
        // Each distance is positive only in the direction moved, so at most one horizontal and one
        // vertical value are positive.
        horizontalLeft = touchDownX - x;
        horizontalRight = x - touchDownX;
        verticalUp = touchDownY - y;
        verticalDown = y - touchDownY;

        // A release counts as a swipe only after at least one drag event and a movement of more
        // than touchSlop pixels in some direction. Anything else is handled as a tap.
        if (gestureTracking && (horizontalLeft > touchSlop || horizontalRight > touchSlop || verticalUp > touchSlop || verticalDown > touchSlop)) {
            int gestureDirection = -1;
            gestureTracking = false;
            // A direction must strictly beat the other three. A tie, such as an exact diagonal,
            // leaves -1, and the release falls through to onPointerReleased. Codes: 0 right, 1
            // left, 2 up, 3 down, as passed to handleGesture.
            if (horizontalLeft > horizontalRight && horizontalLeft > verticalUp && horizontalLeft > verticalDown) {
                gestureDirection = 1; // left swipe
            } else if (horizontalRight > horizontalLeft && horizontalRight > verticalUp && horizontalRight > verticalDown) {
                gestureDirection = 0; // right swipe
            } else if (verticalUp > horizontalRight && verticalUp > horizontalLeft && verticalUp > verticalDown) {
                gestureDirection = 2; // up swipe
            } else if (verticalDown > horizontalRight && verticalDown > horizontalLeft && verticalDown > verticalUp) {
                gestureDirection = 3; // down swipe
            }

            // In the menu, swipes act as arrow keys: right enters a submenu, left goes back a
            // level.
            if (menuOpen) {
                if (gestureDirection == 2) {
                    eventHandled = true;
                    handleKey(PlatformKeys.keyUp);
                } else if (gestureDirection == 3) {
                    eventHandled = true;
                    handleKey(PlatformKeys.keyDown);
                } else if (gestureDirection == 0) {
                    eventHandled = true;
                    handleKey(PlatformKeys.keyRight);
                } else if (gestureDirection == 1) {
                    eventHandled = true;
                    handleKey(PlatformKeys.keyLeft);
                }
            } else if (gestureDirection >= 0) {
                eventHandled = handleGesture(gestureDirection);
            }
        } else {
            // A tap in the footer's left third acts as the left soft key and the rest as the right
            // one. This is the same split paintSoftKeys uses for the soft key touch areas.
            if (y > footerPanel.y && x > 0 && x <= footerPanel.x + footerPanel.width / 3) {
                handleKey(PlatformKeys.keyLeftSoft);
                eventHandled = true;
            } else if (y > footerPanel.y && x < screenWidth && x > footerPanel.x + footerPanel.width / 3) {
                handleKey(PlatformKeys.keyRightSoft);
                eventHandled = true;
            } else if (!menuOpen) {
                eventHandled = false;
            } else {
                eventHandled = true;
                // The first tap on a row only selects it; a second tap on the selected row enters
                // its submenu or fires it. Taps in an open menu are consumed even when no row is
                // hit.
                int savedIndex = this.selectedIndex;
                IndiCommand currentItem = null;
                // Row touch areas are set by drawMenu only for drawn rows, and only when
                // MainCanvas.hasPointer is set, so the search starts at the first visible row.
                for (int i = this.scrollOffset; i < currentList.size(); i++) {
                    currentItem = (IndiCommand) currentList.elementAt(i);
                    if (CommandScreen.hitTest(currentItem.touchArea, x, y)) {
                        this.selectedIndex = i;
                        if (savedIndex == this.selectedIndex) {
                            if (((IndiCommand) currentList.elementAt(this.selectedIndex)).subCommands != null) {
                                handleKey(PlatformKeys.keyRight);
                            } else {
                                fireCommand((IndiCommand) currentList.elementAt(this.selectedIndex));
                            }
                        }
                        repaint();
                        break;
                    }
                }
            }
        }

        // Only events not taken by the menu, the soft keys or handleGesture reach the subclass.
        if (!eventHandled) {
            onPointerReleased(x, y);
        }
    }

    /**
     * Handles pointer drag movement
     * @param x Current X-coordinate
     * @param y Current Y-coordinate
     */
    public final void handlePointerDragged(int x, int y) {
        // Any drag marks the gesture. Drags while the menu is open are kept from the subclass.
        gestureTracking = true;
        if (!menuOpen) {
            onPointerDragged(x, y);
        }
    }

    /**
     * Returning false passes an unhandled swipe on to onPointerReleased. direction uses the codes
     * 0 right, 1 left, 2 up, 3 down.
     */
    public boolean handleGesture(int direction) {
        return false;
    }

    //===== Drawing / rendering utility functions =====

    /**
     * Fills a rectangle with a translucent color, drawn in 60 strips
     * @param baseColor ARGB color
     * @param x X-coordinate
     * @param y Y-coordinate
     * @param w Width
     * @param h Height
     */
    public static void fillStripedRect(int baseColor, int x, int y, int w, int h) {
        // The clip stops the last strip spilling past h, since stripHeight is rounded up and 60
        // strips can cover more than h.
        graphics.setClip(x, y, w, h);
        int numStrips = 60;
        // Ceiling division: h 320 gives 6 px strips covering 360 px, and h 100 gives 2 px strips
        // covering 120.
        int stripHeight = (h + numStrips - 1) / numStrips;
        // One strip buffer of w * stripHeight ints is allocated per call; 240 x 6 is 1440 ints.
        int[] imageData = new int[w * stripHeight];
        for (int i = 0; i < imageData.length; ++i) {
            imageData[i] = baseColor;
        }
        // drawn as an image: MicroEmulator's drawRGB neither blends nor clips
        Image strip = Image.createRGBImage(imageData, w, stripHeight, true);
        // Each pass draws strips i and i + 1, so all 60 strips are drawn and the whole area gets
        // the translucent colour.
        for (int i = 0; i < numStrips; i += 2) {
            graphics.drawImage(strip, x, y + i * stripHeight, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(strip, x, y + (i + 1) * stripHeight, Graphics.TOP | Graphics.LEFT);
        }
        // Restores a full-screen clip, not the clip set before the call.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws a box on screen without the upper-half highlight
     * @param x X-coordinate
     * @param y Y-coordinate
     * @param w Width
     * @param h Height
     * @param arc Corner arc; 0 for sharp corners
     * @param hasBorder Non-zero to fill the outer box
     * @param borderColor Outer box color
     * @param borderWidth Inset of the inner area
     * @param fillColor Inner area color
     * @param fillInner Whether to fill the inner area
     */
    public static void drawSimpleBoxOnScreen(int x, int y, int w, int h, int arc, int hasBorder, int borderColor, int borderWidth, int fillColor, boolean fillInner) {
        drawSimpleBox(graphics, x, y, w, h, arc, hasBorder, borderColor, borderWidth, fillColor, fillInner);
    }

    /**
     * Draws a box with an upper-half highlight on the screen
     * @param x X-coordinate
     * @param y Y-coordinate
     * @param w Width
     * @param h Height
     * @param arc Corner arc; 0 for sharp corners
     * @param hasBorder Non-zero to fill the outer box
     * @param borderColor Outer box color
     * @param borderWidth Inset of the inner area
     * @param fillColor Inner area color
     * @param fillInner Whether to fill the inner area
     * @param highlightColor Color of the upper-half highlight, 0 for none
     */
    public static void drawBoxOnScreen(int x, int y, int w, int h, int arc, int hasBorder, int borderColor, int borderWidth, int fillColor, boolean fillInner, int highlightColor) {
        drawBox(graphics, x, y, w, h, arc, hasBorder, borderColor, borderWidth, fillColor, fillInner, highlightColor);
    }

    /**
     * Draws a box with an optional outer fill, inner fill and upper-half highlight
     * @param g Target graphics context to draw on
     * @param x X-coordinate of box origin
     * @param y Y-coordinate of box origin
     * @param w Width of the box
     * @param h Height of the box
     * @param arc Corner arc for a rounded box; use 0 for a rectangular box
     * @param hasBorder If non-zero, fills the outer box and insets the inner area by borderWidth
     * @param borderColor Color of the outer box
     * @param borderWidth Inset of the inner area
     * @param fillColor Color of the inner area
     * @param fillInner Whether to fill the inner area
     * @param highlightColor If non-zero, fills the upper half of the inner area with this color
     */
    public static void drawBox(Graphics g, int x, int y, int w, int h, int arc, int hasBorder, int borderColor, int borderWidth, int fillColor, boolean fillInner, int highlightColor) {
        int margin = 0;

        // The inset applies only when the outer box is drawn.
        if (hasBorder != 0) {
            g.setColor(borderColor);
            if (arc == 0) {
                g.fillRect(x, y, w, h);
            } else {
                g.fillRoundRect(x, y, w, h, arc, arc);
            }
            margin = borderWidth;
        }

        if (fillInner) {
            g.setColor(fillColor);
            if (arc == 0) {
                // Inset on both sides: w 100 with borderWidth 2 gives 96.
                g.fillRect(x + margin, y + margin, w - (margin << 1), h - (margin << 1));
            } else {
                g.fillRoundRect(x + margin, y + margin, w - (margin << 1), h - (margin << 1), arc, arc);
            }

            // The highlight is drawn only with an inner fill.
            if (highlightColor != 0) {
                g.setColor(highlightColor);
                if (arc == 0) {
                    // Covers the inner area down to the middle: h 30 with margin 2 gives 13 px,
                    // from y + 2 to y + 15.
                    g.fillRect(x + margin, y + margin, w - (margin << 1), (h >> 1) - margin);
                } else {
                    g.fillRoundRect(x + margin, y + margin, w - (margin << 1), (h >> 1) - margin, arc, arc);
                }
            }
        }
    }

    /**
     * Draws a box without the upper-half highlight
     * @param g Target graphics context to draw on
     * @param x X-coordinate of box
     * @param y Y-coordinate of box
     * @param w Width of the box
     * @param h Height of the box
     * @param arc Corner arc; use 0 for sharp corners
     * @param hasBorder If non-zero, fills the outer box
     * @param borderColor Color of the outer box
     * @param borderWidth Inset of the inner area
     * @param fillColor Color of the inner area
     * @param fillInner Whether to fill the inner area
     */
    public static void drawSimpleBox(Graphics g, int x, int y, int w, int h, int arc, int hasBorder, int borderColor, int borderWidth, int fillColor, boolean fillInner) {
        drawBox(g, x, y, w, h, arc, hasBorder, borderColor, borderWidth, fillColor, fillInner, 0);
    }

    /**
     * Draws a single line of text with alignment and optional truncation
     * @param g Target graphics context to draw on
     * @param source String text content to draw
     * @param length Number of characters to draw; 0 draws nothing
     * @param x X-coordinate to draw text at
     * @param y Y-coordinate to draw text at
     * @param type Rendering engine type (0 = system font, 1 = text renderer)
     * @param size Font size
     * @param style Font style (bold, plain, etc.)
     * @param color RGB color of the text
     * @param maxWidth Max allowed width
     * @param truncation 4 to end cut text with an ellipsis
     * @param anchor Anchor flags; bit 2 centers the text vertically
     */
    public static void drawText(Graphics g, String source, int length, int x, int y, int type, int size, int style, int color, int maxWidth, int truncation, int anchor) {
        char[] pieces;
        int truncateAt;
        int adjustedAlign = anchor;

        // Vertical centering: shift up by half the font height and use a top anchor
        if ((anchor & Graphics.VCENTER) != 0) {
            // A size that is not one of the MIDP Font size constants is taken as a pixel height,
            // as the text renderer uses; size 14 moves y up by 7.
            int fontHeight = (size != Font.SIZE_SMALL && size != Font.SIZE_MEDIUM && size != Font.SIZE_LARGE ? size : Font.getFont(Font.FACE_SYSTEM, style, size).getHeight());
            y -= fontHeight / 2;

            // MIDP text drawing does not accept VCENTER as an anchor. Vertical centering is done
            // by the y shift above plus a TOP anchor, keeping only the horizontal bit of the
            // request.
            if ((anchor & Graphics.LEFT) != 0) {
                adjustedAlign = Graphics.LEFT;
            } else if ((anchor & Graphics.HCENTER) != 0) {
                adjustedAlign = Graphics.HCENTER;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                adjustedAlign = Graphics.RIGHT;
            } else {
                adjustedAlign = 0;
            }

            adjustedAlign |= Graphics.TOP;

            if ((anchor & Graphics.BASELINE) != 0) {
                adjustedAlign |= Graphics.BASELINE;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                adjustedAlign |= Graphics.BOTTOM;
            }
        }

        // Checked after the anchor work, so a zero length draws nothing; empty soft key labels
        // rely on this.
        if (length == 0) {
            return;
        }

        if (type == 1) {
            textRenderer.setStyle(size, style, color);
            pieces = source.toCharArray();

            truncateAt = textRenderer.truncateToWidth(pieces, 0, length, maxWidth, true, true);

            // The ellipsis goes on only when the text was actually cut. It replaces the last
            // character that fits, so the drawn length is unchanged. pieces is a fresh array from
            // toCharArray, so the source string keeps its text.
            if (truncateAt > 0 && truncateAt < pieces.length) {
                if (truncation == 4) {
                    pieces[truncateAt - 1] = '\u2026'; // Apply ellipsis character
                }
            }

            textRenderer.draw(g, pieces, 0, truncateAt, x, y, adjustedAlign);

        } else if (type == 0) {
            Font renderFont = Font.getFont(Font.FACE_SYSTEM, style, size);
            g.setFont(renderFont);
            g.setColor(color);

            pieces = source.toCharArray();
            // This path measures the whole string; length only limits the renderer path.
            truncateAt = fitTextLength(pieces, renderFont, maxWidth, 0, true, false);

            if (truncateAt > 0 && truncateAt < pieces.length && truncation == 4) {
                pieces[truncateAt - 1] = '\u2026'; // Insert ellipsis character
            }

            // Draws from a new String so the ellipsis written into pieces is shown.
            g.drawSubstring(new String(pieces), 0, truncateAt, x, y, adjustedAlign);
        }
    }

    /**
     * Draws text directly onto the screen using the current graphics context
     * @param text String content to draw
     * @param start Start index (not used)
     * @param length Number of characters to draw
     * @param x X-coordinate position
     * @param y Y-coordinate position
     * @param type Rendering engine type (0 = system font, 1 = text renderer)
     * @param size Font size
     * @param style Font style
     * @param color RGB color to draw the text
     * @param flags Style flags (not used)
     * @param maxWidth Max allowed width
     * @param truncation 4 to end cut text with an ellipsis
     * @param anchor Anchor flags
     */
    public static void drawTextOnScreen(String text, int start, int length, int x, int y,
                                        int type, int size, int style,
                                        int color, int flags, int maxWidth,
                                        int truncation, int anchor) {
        // start and flags are not passed on.
        drawText(graphics, text, length, x, y, type,
                size, style, color, maxWidth,
                truncation, anchor);
    }

    /**
     * Draws wrapped multi-line text on screen with alignment support
     * @param text String to draw
     * @param x X-coordinate to draw text at
     * @param y Y-coordinate to draw text at
     * @param type Renderer type (0 = system font, 1 = text renderer)
     * @param style Font style (plain/bold/italic)
     * @param size Font size
     * @param color RGB color value
     * @param maxWidth Maximum width per line before wrapping
     * @param align Anchor flags
     */
    public static void drawWrappedText(String text, int x, int y, int type, int style, int size, int color, int maxWidth, int align) {
        char[] characters = text.toCharArray();
        int charsConsumed;
        int charsStart = 0;
        int lineNumber = 0;

        while (charsStart < text.length()) {
            // A line break is skipped, and lineNumber is decremented so the increment below
            // cancels out. A break ends the current line without adding one, so two breaks in a
            // row leave no blank line.
            if (characters[charsStart] == '\n' || characters[charsStart] == '\r') {
                charsStart++;
                lineNumber--;
            } else {
                if (type == 1) {
                    textRenderer.setStyle(size, style, color);
                    charsConsumed = textRenderer.truncateToWidth(characters, charsStart, characters.length - charsStart, maxWidth, false, false);
                    textRenderer.draw(graphics, characters, charsStart, charsConsumed, x, y + size * lineNumber + 3, align);
                } else {
                    Font tmpFont = Font.getFont(Font.FACE_SYSTEM, style, size);
                    // Word wrapping is on, so lines break at the last fitting space, and a word
                    // too long for a line is cut with an ellipsis written into characters.
                    charsConsumed = fitTextLength(characters, tmpFont, maxWidth, charsStart, false, true);
                    // The segment is the whole text; drawSubstring picks out the slice from
                    // charsStart.
                    String segment = new String(characters);
                    graphics.setColor(color);
                    int alignPlace = align;
                    int top = y;
                    if ((align & Graphics.VCENTER) != 0) {
                        int fontHeight = (size != Font.SIZE_SMALL && size != Font.SIZE_MEDIUM && size != Font.SIZE_LARGE ? size : tmpFont.getHeight());
                        top -= fontHeight / 2;
                        if ((align & Graphics.LEFT) != 0) {
                            alignPlace = Graphics.LEFT;
                        } else if ((align & Graphics.HCENTER) != 0) {
                            alignPlace = Graphics.HCENTER;
                        } else if ((align & Graphics.RIGHT) != 0) {
                            alignPlace = Graphics.RIGHT;
                        } else {
                            alignPlace = 0;
                        }
                        alignPlace |= Graphics.TOP;
                        if ((align & Graphics.BASELINE) != 0) {
                            alignPlace |= Graphics.BASELINE;
                        } else if ((align & Graphics.BOTTOM) != 0) {
                            alignPlace |= Graphics.BOTTOM;
                        }
                    }
                    // System-font lines are one font height apart, with the same 3 px offset.
                    graphics.drawSubstring(segment, charsStart, charsConsumed, x, top + tmpFont.getHeight() * lineNumber + 3, alignPlace);
                }

                charsStart += charsConsumed;
            }

            lineNumber++;
        }
    }

    /**
     * Used to determine how many characters can fit within a given pixel width
     * @param text Array of characters to evaluate
     * @param font Font instance used to measure width
     * @param maxWidth Maximum allowed width in pixels
     * @param startIndex Starting index within the text array
     * @param trimToFit Whether to cut the text with an ellipsis if it exceeds the width
     * @param wordWrap Whether to break at the last space that fits
     * @return Number of characters that fit within the width
     */
    public static int fitTextLength(char[] text, Font font, int maxWidth, int startIndex, boolean trimToFit, boolean wordWrap) {
        int totalWidth;
        int charCount;

        int i;
        // Example with 10 px characters, "ab cd" and maxWidth 25. 'a' and 'b' are not measured; at
        // the space "ab " measures 30, so the loop stops with charCount 2 and totalWidth 30. The
        // character that stops the loop is not counted. Inside a word nothing is measured, so the
        // count can run past maxWidth until the next space, and the steps below pull it back.
        totalWidth = charCount = 0;

        // Width is measured only at spaces, line breaks and the last character
        for (i = startIndex; i < text.length
                && (text[i] != ' ' && text[i] != '\n' && text[i] != '\r' && i + 1 < text.length
                    || (totalWidth = font.charsWidth(text, startIndex, i + 1 - startIndex)) <= maxWidth
                        && text[i] != '\n' && text[i] != '\r'); i++) {
            ++charCount;
        }

        // Trimming writes the ellipsis into the caller's array, so anything later drawn from the
        // same array shows it.
        if (trimToFit && totalWidth > maxWidth) {
            // Trims only when text remains after the cut.
            if (startIndex + charCount > 0 && startIndex + charCount < text.length) {
                while (true) {
                    // Tries the ellipsis in the last counted slot; if the width still exceeds, it
                    // restores that character and gives up one more slot. For example, 12 counted
                    // characters that are too wide end as 11 characters plus the ellipsis, still
                    // 12 slots, once that fits.
                    char trimmed = text[startIndex + charCount - 1];
                    text[startIndex + charCount - 1] = '\u2026';
                    if ((totalWidth = font.charsWidth(text, startIndex, charCount)) <= maxWidth) {
                        break;
                    }
                    text[startIndex + charCount - 1] = trimmed; // the next line starts with it
                    --charCount;
                }
            }
        }

        if (wordWrap && totalWidth > maxWidth) {
            // Word wrapping: find previous space within max width
            for (i = startIndex + charCount; i > startIndex; --i) {
                // Searches back from the stopping character for a space whose preceding text fits.
                // The space itself is left to start the next line.
                if (text[i] == ' ' && (totalWidth = font.charsWidth(text, startIndex, i - startIndex)) <= maxWidth) {
                    charCount = i - startIndex;
                    break;
                }
            }

            // With no usable space, as in one long word, it falls back to cutting with an
            // ellipsis.
            if (totalWidth > maxWidth) {
                charCount = fitTextLength(text, font, maxWidth, startIndex, true, false);
            }
        }

        return charCount;
    }

    /**
     * Repaints the screen if currently active
     */
    public final void repaint() {
        // Shares the interned "UiLock" monitor with menu back-navigation, so a paint and that menu
        // redraw cannot overlap.
        synchronized ("UiLock") {
            if (active) {
                paint();
                // a repaint request: MicroEmulator's flushGraphics waits for its event thread,
                // which may itself be waiting for the lock held here
                display.repaint();
            }
        }
    }

    /**
     * Renders the entire screen layout
     */
    private void paint() {
        // Reset first so a clip left by earlier drawing cannot cut the frame.
        graphics.setClip(0, 0, screenWidth, screenHeight);

        // Draw the title bar if active and the menu is not open
        if (titleDirty && !menuOpen && (title != null && !title.equals("") || titleImage != null)) {
            // The title is drawn only when marked dirty, with the menu closed, and with non-empty
            // text or an image.
            String safeTitle = this.title;

            // An LoadingScreen does not force the soft keys to be redrawn
            if (!(this instanceof LoadingScreen)) {
                // Drawing the title also marks the soft keys for redraw, except on a
                // LoadingScreen.
                menuDirty = true;
            }

            // Draw background for title area or main panel
            if (mainPanel.boxed) {
                // boxed is passed as fillInner, so the inner area is always filled here.
                drawSimpleBoxOnScreen(mainPanel.x, mainPanel.y, mainPanel.width, mainPanel.height, mainPanel.radius, mainPanel.hasBorder, mainPanel.borderColor, mainPanel.borderWidth, mainPanel.fillColor, mainPanel.boxed);
            } else {
                drawBackground(mainPanel.x, mainPanel.y, mainPanel.width, mainPanel.height);
            }

            if (titleImage == null) {
                // Paint a single-pixel separator line under the title
                graphics.setColor(0xCCCCCC);
                graphics.fillRect(mainPanel.x, mainPanel.y + mainPanel.height - 1, mainPanel.width, 1);

                // Draw title text centered in the panel
                drawTextOnScreen(safeTitle, 0, safeTitle.length(), mainPanel.width / 2, mainPanel.y + mainPanel.height / 2, headerStyle.kind, headerStyle.size, headerStyle.fontStyle, headerStyle.color, headerStyle.selectedColor, headerStyle.wrapWidth, headerStyle.truncation, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                // Draw title image instead of text
                graphics.drawRegion(titleImage,
                        headerIcon.originX,
                        headerIcon.originY,
                        titleImage.getWidth(),
                        titleImage.getHeight(),
                        Sprite.TRANS_NONE,
                        screenWidth / 2,
                        mainPanel.height / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        // Draw left/right softkeys
        paintSoftKeys();

        // Draw current menu or screen content
        if (menuOpen) {
            // A menu opened after setActive or fireCommand cleared currentList starts at the root.
            if (currentList == null) {
                currentList = menuCommands;
            }
            // paintContent is skipped while the menu is open, so the menu is drawn over the last
            // content frame.
            drawMenu(currentList, selectedIndex, sidePanel);
        } else {
            paintContent();
        }

        // Reset flags
        titleDirty = false;
        // Both flags are cleared only after this paint, so the title and soft keys redraw once per
        // change.
        menuDirty = false;
    }

    /**
     * Abstract method to be implemented by subclass for drawing main content area
     */
    public abstract void paintContent();

    /**
     * Handles custom key press behavior
     * @param keyCode The virtual key code
     */
    public abstract void onCustomKey(int keyCode);

    /**
     * Handles key press event
     * @param keyCode The virtual key code
     */
    public abstract void onKeyPressed(int keyCode);

    /**
     * Handles key release event
     * @param keyCode The virtual key code
     */
    public abstract void onKeyReleased(int keyCode);

    /**
     * Called when the screen is shown or hidden
     * @param shown Whether screen is shown
     */
    public void onShowingChanged(boolean shown) {
    }

    /**
     * Called when screen loses or gains focus
     * @param focused Whether screen is focused
     */
    public void onFocusChanged(boolean focused) {
    }

    /**
     * Handles pointer press (touch down)
     * @param px X-coordinate of pointer
     * @param py Y-coordinate of pointer
     */
    public abstract void onPointerPressed(int px, int py);

    /**
     * Handles pointer release (touch up)
     * @param px X-coordinate of pointer
     * @param py Y-coordinate of pointer
     */
    public abstract void onPointerReleased(int px, int py);

    /**
     * Handles pointer drag (touch move)
     * @param px X-coordinate of pointer
     * @param py Y-coordinate of pointer
     */
    public abstract void onPointerDragged(int px, int py);

    /**
     * Used to draw a scrollable list menu above the given bounds with command labels, descriptions, icons, or sub-arrows
     * @param commands Vector of IndiCommand items to draw
     * @param selected Index of the currently selected item
     * @param container Bounds the menu is placed against
     */
    public final void drawMenu(Vector commands, int selected, Bounds container) {
        // Calculate how many items can be shown in the visible area
        int rows = container.height / rowHeight;
        // visibleItems is total, capped at the rows that fit.
        int total = commands.size(); // Total number of items
        int visibleItems = (total > rows) ? rows : total;

        // Initialize max widths
        int titleMaxWidth = 0;
        int descriptionMaxWidth = 0;

        // Setup renderer style for title text
        textRenderer.setStyle(tabStyle.size, tabStyle.fontStyle, tabStyle.color);

        // Loop through each command to measure title and description widths
        for (int idx = 0; idx < commands.size(); ++idx) {
            int titleWidth;
            int descriptionWidth = 0;

            IndiCommand currentCommand = (IndiCommand) commands.elementAt(idx);
            String commandTitle = currentCommand.title;
            String commandDescription = currentCommand.description;

            // Compute width using the text renderer or the system font
            if (tabStyle.kind == 1) {
                titleWidth = textRenderer.measure(commandTitle.toCharArray(), 0, commandTitle.length());
                if (commandDescription != null) {
                    descriptionWidth = textRenderer.measure(commandDescription.toCharArray(), 0, commandDescription.length());
                }
            } else {
                titleWidth = Font.getFont(Font.FACE_SYSTEM, tabStyle.fontStyle, tabStyle.size).charsWidth(commandTitle.toCharArray(), 0, commandTitle.length());
                if (commandDescription != null) {
                    descriptionWidth = Font.getFont(Font.FACE_SYSTEM, tabLabelStyle.fontStyle, tabLabelStyle.size).charsWidth(commandDescription.toCharArray(), 0, commandDescription.length());
                }
            }

            // Track the maximum widths seen
            if (titleWidth > titleMaxWidth) {
                titleMaxWidth = titleWidth;
            }
            if (descriptionWidth > descriptionMaxWidth) {
                descriptionMaxWidth = descriptionWidth;
            }
        }

        // Menu width fits the widest title and description plus padding
        int menuWidth = titleMaxWidth + 15 + descriptionMaxWidth + 10;
        // Width fits the widest title and description plus 25 px, so 80 + 40 gives 145, and is at
        // least the container width. Past screenWidth - 10 it is cut, losing 10 px more per
        // nesting level.
        if (menuWidth < container.width) {
            menuWidth = container.width;
        }
        if (menuWidth > screenWidth - 10) {
            menuWidth = screenWidth - 10 - 10 * stackDepth;
        }

        // Menu sits above the container, offset by stack depth for nesting effect
        Bounds menu = new Bounds(
                container.x + stackDepth * 10,
                container.y - visibleItems * rowHeight - 1 - stackDepth * 10,
                menuWidth,
                visibleItems * rowHeight,
                container.radius,
                container.hasBorder,
                container.borderColor,
                container.borderWidth,
                container.fillColor,
                container.boxed
        );

        // Draw the menu background
        if (menu.boxed) {
            // Drawn 1 px above the rows and 2 px taller. With 4 rows of 25, container y 290 and
            // depth 1, the rows start at y 179 (290 - 100 - 1 - 10).
            drawSimpleBoxOnScreen(menu.x, menu.y - 1, menu.width, menu.height + 2, menu.radius, menu.hasBorder, menu.borderColor, menu.borderWidth, menu.fillColor, menu.boxed);
        } else {
            drawBackground(menu.x, menu.y, menu.width, menu.height);
        }

        // Vertical scroll alignment and draw
        int row = 0; // Row within the visible area
        // scrollOffset is recomputed from selected on every draw. Once past the first page, the
        // selection sits on the last visible row: selected 5 with 4 visible rows gives offset 2,
        // rows 2 to 5.
        scrollOffset = (selected < visibleItems) ? 0 : selected - visibleItems + 1;
        int scrollEnd = (scrollOffset + visibleItems > total) ? total : scrollOffset + visibleItems;

        for (int idx = scrollOffset; idx < scrollEnd; ++idx) {
            IndiCommand currentCommand = (IndiCommand) commands.elementAt(idx);
            String commandTitle = currentCommand.title;

            // Align tab and tab label vertically
            tabLabelStyle.originY = tabStyle.originY = row * rowHeight + (rowHeight - tabStyle.lineHeight) / 2;
            if ((tabStyle.anchor & Graphics.BASELINE) != 0) {
                // With a baseline anchor the y moves down by 70% of the line height.
                tabLabelStyle.originY += tabStyle.lineHeight * 70 / 100;
                tabStyle.originY += tabStyle.lineHeight * 70 / 100;
            }

            // Store clickable bounds if pointer is available
            if (MainCanvas.hasPointer) {
                // Set only for rows drawn in this pass.
                currentCommand.touchArea = new Bounds(
                        menu.x + tabPanel.x,
                        menu.y + row * rowHeight + tabPanel.y,
                        menu.width - arrowScrollbar.thumbWidth - tabPanel.width,
                        tabPanel.height,
                        0, 0, 0, 0, 0, false
                );
            }

            // Draw selection highlight for currently selected item
            if (selected == idx) {
                if (tabPanel.boxed) {
                    drawBoxOnScreen(menu.x + tabPanel.x,
                            menu.y + row * rowHeight + tabPanel.y,
                            menu.width - arrowScrollbar.thumbWidth - tabPanel.width,
                            tabPanel.height,
                            tabPanel.radius,
                            tabPanel.hasBorder,
                            tabPanel.borderColor,
                            tabPanel.borderWidth,
                            tabPanel.fillColor,
                            tabPanel.boxed,
                            tabPanel.highlightColor);
                } else {
                    graphics.drawRegion(highlightImage,
                            0,
                            0,
                            menu.width - arrowScrollbar.barWidth,
                            highlightImage.getHeight(),
                            Sprite.TRANS_NONE,
                            menu.x + menu.width - arrowScrollbar.barWidth,
                            menu.y + row * rowHeight + rowHeight / 2,
                            Graphics.RIGHT | Graphics.VCENTER);
                }
            }

            // Limit title width to the menu width
            if (titleMaxWidth + menu.x + tabStyle.originX + 3 >= menuWidth) {
                titleMaxWidth = menuWidth - menu.x - tabStyle.originX - 3;
            }

            int basecolor = tabStyle.color;
            // Highlight selected item by changing color
            if (selected == idx) {
                // -1 has all colour bits set. Graphics.setColor uses the low 24 bits, so the
                // system-font path draws the selected row in white.
                basecolor = -1;
            }
            // Draw command title
            drawTextOnScreen(commandTitle,
                    0,
                    commandTitle.length(),
                    menu.x + tabStyle.originX,
                    menu.y + tabStyle.originY,
                    tabStyle.kind, tabStyle.size, tabStyle.fontStyle,
                    basecolor,
                    tabStyle.selectedColor,
                    titleMaxWidth,
                    tabStyle.truncation,
                    tabStyle.anchor);

            // Draw icon, description or sub-menu marker if available
            if (currentCommand.icon != null) {
                // An icon takes the place of the description, and a description takes the place of
                // the ">>" marker.
                graphics.drawImage(currentCommand.icon,
                        menu.x + menu.width - tabStyle.originX, menu.y + row * rowHeight,
                        Graphics.TOP | Graphics.RIGHT);
            } else if (currentCommand.description != null) {
                drawTextOnScreen(currentCommand.description,
                        0,
                        currentCommand.description.length(),
                        menu.x + menu.width - tabLabelStyle.originX,
                        menu.y + tabLabelStyle.originY,
                        tabLabelStyle.kind, tabLabelStyle.size, tabLabelStyle.fontStyle,
                        basecolor,
                        tabLabelStyle.selectedColor,
                        descriptionMaxWidth,
                        tabLabelStyle.truncation,
                        tabLabelStyle.anchor);
            } else if (currentCommand.subCommands != null) {
                // Draw nested menu indicator ">>" if item has sub-commands
                drawTextOnScreen(">>",
                        0,
                        ">>".length(),
                        menu.x + menu.width - tabLabelStyle.originX,
                        menu.y + tabLabelStyle.originY,
                        tabLabelStyle.kind, tabLabelStyle.size, tabLabelStyle.fontStyle,
                        basecolor,
                        tabLabelStyle.selectedColor,
                        tabLabelStyle.wrapWidth,
                        tabLabelStyle.truncation,
                        tabLabelStyle.anchor);
            }

            // Advance to the next row
            ++row;
        }

        // Draw scrollbar if there are multiple commands
        if (total > 1) {
            // No scrollbar is drawn for a single item. Thumb height is the menu height split by
            // the item count, at least 4 px: 101 px with 30 items gives 3, raised to 4.
            arrowScrollbar.thumbHeight = (menu.height + 1) / total < 5 ? 4 : (menu.height + 1) / total;
            // Works out to menu.height + 1.
            arrowScrollbar.barHeight = total * (menu.height + 1) / total;
            // The thumb follows the selection: item 15 of 30 in a 100 px menu sits 50 px down.
            arrowScrollbar.thumbY = menu.y + selected * (menu.height + 1) / total;
            drawScrollBar(menu, arrowScrollbar);
        }
    }

    /**
     * Used to draw a scroll bar with track and thumb
     * @param bounds Bounds of the panel containing the scroll bar
     * @param scrollBar Scrollbar object containing styling and thumb position
     */
    public final void drawScrollBar(Bounds bounds, ScrollBar scrollBar) {
        // The track is centered in the thumb column: thumbWidth 8 and barWidth 2 put it 3 px in.
        // Subtraction binds tighter than >>.
        graphics.setColor(scrollBar.trackColor);

        // Draw the track (background bar)
        graphics.fillRect(
                bounds.x + bounds.width - scrollBar.thumbWidth + (scrollBar.thumbWidth - scrollBar.barWidth >> 1),
                bounds.y,
                scrollBar.barWidth,
                scrollBar.barHeight
        );

        // With a pointer, bounds of the thumb are created but not kept
        if (MainCanvas.hasPointer) {
            new Bounds(
                    bounds.x + bounds.width - scrollBar.thumbWidth,
                    scrollBar.thumbY,
                    scrollBar.thumbWidth,
                    scrollBar.thumbHeight,
                    0, 0, 0, 0, 0, false
            );
        }

        // Draw the scroll thumb (movable part)
        graphics.setColor(scrollBar.thumbColor);
        graphics.fillRect(
                bounds.x + bounds.width - scrollBar.thumbWidth,
                scrollBar.thumbY,
                scrollBar.thumbWidth,
                scrollBar.thumbHeight
        );

        // Draw thumb outline (1px border)
        graphics.setColor(scrollBar.trackColor);
        // drawRect covers width + 1 by height + 1 pixels, so the -1 keeps the outline on the
        // filled area.
        graphics.drawRect(
                bounds.x + bounds.width - scrollBar.thumbWidth,
                scrollBar.thumbY,
                scrollBar.thumbWidth - 1,
                scrollBar.thumbHeight - 1
        );
    }

    /**
     * Used to draw a banner or header
     */
    public void paintBanner(String title) {
        // Draw title bar background
        if (titleBar.boxed) {
            drawSimpleBoxOnScreen(titleBar.x, titleBar.y, titleBar.width, titleBar.height, titleBar.radius, titleBar.hasBorder, titleBar.borderColor, titleBar.borderWidth, titleBar.fillColor, titleBar.boxed);
        } else {
            drawBackground(titleBar.x, titleBar.y, titleBar.width, titleBar.height);
        }

        // Draw title text
        if (title != null) {
            drawTextOnScreen(title, 0, title.length(),
                    titleBar.x + titleStyle.originX,
                    titleBar.y + titleStyle.originY,
                    titleStyle.kind, titleStyle.size, titleStyle.fontStyle, titleStyle.color,
                    titleStyle.selectedColor, titleStyle.wrapWidth, titleStyle.truncation, titleStyle.anchor);
        }
    }

    /**
     * Used to draw a labeled field or text block
     * @param text Text content
     * @param bounds Panel bounds
     * @param textMetrics Style metrics for text
     */
    public final void drawLabel(String text, Bounds bounds, ItemMetrics textMetrics) {
        // Draw label background
        if (bounds.boxed) {
            drawSimpleBoxOnScreen(bounds.x, bounds.y, bounds.width, bounds.height, bounds.radius, bounds.hasBorder, bounds.borderColor, bounds.borderWidth, bounds.fillColor, bounds.boxed);
        } else {
            drawBackground(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        // Draw label text
        if (text != null) {
            drawTextOnScreen(text, 0, text.length(),
                    bounds.x + textMetrics.originX,
                    bounds.y + textMetrics.originY,
                    textMetrics.kind, textMetrics.size, textMetrics.fontStyle, textMetrics.color,
                    textMetrics.selectedColor, textMetrics.wrapWidth, textMetrics.truncation, textMetrics.anchor);
        }
    }

    /**
     * Adds a command to the appropriate slot (right, left, or menu)
     * @param command IndiCommand to add
     */
    public void addCommand(IndiCommand command) {
        // Skip if command is null or already assigned
        if (command == null) return;
        if (rightCommand == command || leftCommand == command || middleCommand == command) return;

        // BACK, CANCEL, STOP and EXIT commands compete for the right soft key
        if (command.kind == Command.BACK || command.kind == Command.CANCEL || command.kind == Command.EXIT || command.kind == Command.STOP) {
            // BACK, CANCEL, STOP and EXIT go to the right soft key. A lower priority value wins
            // it, and so does a command already in the menu; the losing command goes into the
            // menu.
            if (rightCommand == null) {
                rightCommand = command;
                // removeFromMenu can move a lone remaining menu item onto the left soft key.
                removeFromMenu(command);
            } else if (command.priority < rightCommand.priority || menuCommands.contains(command)) {
                addToMenu(rightCommand);
                rightCommand = command;
                removeFromMenu(command);
            } else {
                addToMenu(command);
            }
        } else {
            addToMenu(command);
        }

        // If 2+ commands exist, use options label for left command
        if (menuCommands.size() >= 2) {
            // With two or more menu entries, the left key becomes a new Options command, a fresh
            // object on each call.
            leftCommand = null;
            leftCommand = new IndiCommand(optionsLabel, null, null, Command.OK, 1);
        }

        // If the left command is a BACK, CANCEL or STOP command, move it to the menu and show options instead
        if (leftCommand != null && (leftCommand.kind == Command.BACK || leftCommand.kind == Command.CANCEL || leftCommand.kind == Command.STOP || leftCommand.kind == Command.STOP)) {
            // A back-type command on the left key is moved into the menu and replaced by Options.
            menuCommands.addElement(leftCommand);
            leftCommand = new IndiCommand(optionsLabel, null, null, Command.OK, 1);
        }

        // Sort submenu if present
        if (command != null && command.subCommands != null) {
            sortCommands(command.subCommands);
        }

        menuDirty = true;
    }

    /**
     * Adds a command to the menu list, ensures uniqueness and sorts
     * @param command IndiCommand to add
     */
    private void addToMenu(IndiCommand command) {
        if (!menuCommands.contains(command)) {
            // When the menu starts filling, the command on the left key joins it, so both stay
            // reachable under Options.
            if (menuCommands.isEmpty() && leftCommand != null) {
                menuCommands.addElement(leftCommand);
            }
            menuCommands.addElement(command);
            sortCommands(menuCommands);
        }

        // If only one command exists after add, treat as left and clear menu
        if (menuCommands.size() == 1) {
            // A single menu entry is never kept: it moves to the left soft key and the menu
            // empties.
            leftCommand = (IndiCommand) menuCommands.elementAt(0);
            menuCommands.removeAllElements();
        }
    }

    /**
     * Sorts commands in a vector based on their level
     * @param commands Vector of IndiCommand objects to sort
     */
    public static void sortCommands(Vector commands) {
        // Bubble sort, ascending by priority. Only a strictly greater priority swaps, so equal
        // priorities keep their order.
        for (int i = 0; i < commands.size(); ++i) {
            for (int j = commands.size() - 1; j > i; --j) {
                if (((IndiCommand) commands.elementAt(j - 1)).priority > ((IndiCommand) commands.elementAt(j)).priority) {
                    IndiCommand temp = (IndiCommand) commands.elementAt(j - 1);
                    commands.setElementAt(commands.elementAt(j), j - 1);
                    commands.setElementAt(temp, j);
                }
            }
        }
    }

    /**
     * Removes a command and rebalances remaining commands
     * @param command IndiCommand to remove
     */
    public void removeCommand(IndiCommand command) {
        // Only the first slot holding the command is cleared.
        if (rightCommand == command) {
            rightCommand = null;
        } else if (middleCommand == command) {
            middleCommand = null;
        } else if (leftCommand == command) {
            leftCommand = null;
        } else {
            removeFromMenu(command);
        }

        // If any key is null, move items from menu into their slots
        if (middleCommand == null || leftCommand == null || rightCommand == null) {
            // Each menu entry is re-added to refill empty soft keys. Re-adding can move entries
            // between the menu and the keys, so size() is read again each pass.
            for (int i = 0; i < menuCommands.size(); i++) {
                addCommand((IndiCommand) menuCommands.elementAt(i));
            }
        }

        // Remove default "Options" if no more items
        if (leftCommand != null && leftCommand.title.equals(optionsLabel) && menuCommands.size() == 0) {
            // The Options placeholder is recognised by its title and dropped once the menu is
            // empty.
            leftCommand = null;
        }

        sortCommands(menuCommands);
        menuDirty = true;
    }

    /**
     * Helper to remove a command from the menu list and update left command if only 1 remains
     * @param command IndiCommand to remove
     */
    private void removeFromMenu(IndiCommand command) {
        if (menuCommands.contains(command)) {
            menuCommands.removeElement(command);
        }

        // If only one item remains, treat it as left command
        if (menuCommands.size() == 1) {
            // Same rule as addToMenu: a single remaining entry moves to the left key.
            leftCommand = (IndiCommand) menuCommands.elementAt(0);
            menuCommands.removeAllElements();
        }
    }

    /**
     * Clears all commands including menu, left, right, middle
     */
    public void clearCommands() {
        leftCommand = null;
        rightCommand = null;
        middleCommand = null;
        menuCommands.removeAllElements();
        menuDirty = true;
    }

    /**
     * Used to draw the background image within the given area
     */
    public static void drawBackground(int x, int y, int width, int height) {
        graphics.drawRegion(backgroundImage, x, y, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Fires a command to the listener if valid
     */
    public final void fireCommand(IndiCommand command) {
        // If listener and command exist, reset UI state if needed and notify listener
        if (commandListener != null && command != null) {
            // A LoadingScreen is hidden before the listener runs.
            if (this instanceof LoadingScreen) {
                ((LoadingScreen) this).visible = false;
            }
            commandListener.commandAction(command);
        }

        // Reset UI states
        titleDirty = true;
        // The reset runs after the listener, and also for a null command. Menu state the listener
        // sets is overwritten here, and the next menu opens at the root.
        menuDirty = true;
        menuOpen = false;
        currentList = null;
        selectedIndex = 0;
        scrollOffset = 0;
        stackDepth = 0;
    }

    /**
     * Updates the selection index and adjusts scroll offset
     */
    private void selectIndex(int index) {
        int visibleItems = sidePanel.height / rowHeight; // Number of rows visible

        // Ensure index is within valid range of currentList
        if (index > currentList.size() - 1) {
            // Clamps only the upper end.
            index = currentList.size() - 1;
        }

        // If index is less than visible rows, scroll offset stays at 0
        // Otherwise, calculate offset so selected index is visible at the bottom
        this.scrollOffset = (index < visibleItems) ? 0 : index - visibleItems + 1;
        // With 4 visible rows, index 6 gives scrollOffset 3.
        this.selectedIndex = index; // Update selected index
    }

    /**
     * Draws the soft key labels
     */
    public final void paintSoftKeys() {
        // Check if soft keys need redrawing (based on dirty flag)
        if (menuDirty) {
            // An empty label has length 0, which drawText skips, so a key without a command shows
            // nothing.
            String label = "";

            if (footerPanel.boxed) {
                // Draw the entire footer panel background
                drawBoxOnScreen(
                        footerPanel.x,
                        footerPanel.y,
                        footerPanel.width,
                        footerPanel.height,
                        footerPanel.radius,
                        footerPanel.hasBorder,
                        footerPanel.borderColor,
                        footerPanel.borderWidth,
                        footerPanel.fillColor,
                        footerPanel.boxed,
                        footerPanel.highlightColor
                );

                // A third of the screen by default; 240 px gives 80.
                int leftKeyWidth = screenWidth / 3;

                // If a left command exists, calculate label width and adjust background
                if (leftCommand != null) {
                    if (listItemStyle.kind == 1) {
                        // Use text renderer to measure text width
                        textRenderer.setStyle(listItemStyle.size, listItemStyle.fontStyle, listItemStyle.color);
                        // The renderer width includes originX; the system-font width below does
                        // not.
                        leftKeyWidth = listItemStyle.originX + textRenderer.measure(
                                leftCommand.title.toCharArray(),
                                0,
                                leftCommand.title.length());
                    } else {
                        // Use system font to measure text width
                        leftKeyWidth = Font.getFont(
                                Font.FACE_SYSTEM,
                                listItemStyle.fontStyle,
                                listItemStyle.size
                        ).charsWidth(leftCommand.title.toCharArray(), 0, leftCommand.title.length());
                    }

                    // Minimum width is one-third of screen width
                    if (leftKeyWidth < screenWidth / 3) {
                        // Never narrower than a third of the screen, and 5 px of padding is added
                        // after; 240 px with a short label gives 85.
                        leftKeyWidth = screenWidth / 3;
                    }

                    // Add padding
                    leftKeyWidth += 5;
                }

                // Draw the left soft key background with adjusted width
                drawBoxOnScreen(
                        footerPanel.x,
                        footerPanel.y,
                        leftKeyWidth,
                        footerPanel.height,
                        footerPanel.radius,
                        bottomPanel.hasBorder,
                        bottomPanel.borderColor,
                        bottomPanel.borderWidth,
                        bottomPanel.fillColor,
                        bottomPanel.boxed,
                        bottomPanel.highlightColor
                );

                if (MainCanvas.hasPointer) {
                    // Store hit areas for left and right soft keys (for pointer input)
                    if (leftCommand != null) {
                        // Touch areas use a fixed third of the footer, not the drawn key width,
                        // matching the split in handlePointerReleased.
                        leftCommand.touchArea = new Bounds(
                                footerPanel.x,
                                footerPanel.y,
                                footerPanel.width / 3,
                                footerPanel.height,
                                0, 0, 0, 0, 0, false
                        );
                    }
                    if (rightCommand != null) {
                        rightCommand.touchArea = new Bounds(
                                footerPanel.x + footerPanel.width / 3,
                                footerPanel.y,
                                footerPanel.width - footerPanel.width / 3,
                                footerPanel.height,
                                0, 0, 0, 0, 0, false
                        );
                    }
                }

                // Draw a thin separator line above softkeys
                graphics.setColor(0xD92D2D);
                graphics.fillRect(footerPanel.x, footerPanel.y, footerPanel.width, 1);
            } else {
                // If not a boxed panel, draw a plain background
                drawBackground(
                        footerPanel.x,
                        footerPanel.y,
                        footerPanel.width,
                        footerPanel.height
                );
            }

            // Draw the right soft key label ("Cancel" while the menu is open)
            label = "";
            // While the menu is open the keys read Cancel and Select, matching what handleKey does
            // with them.
            if (menuOpen) {
                label = cancelLabel;
            } else if (rightCommand != null) {
                label = rightCommand.title;
            }

            // Only the horizontal bits of the shared style's anchor are rewritten; the draw call
            // passes its own anchor.
            leftSoftKeyStyle.anchor = leftSoftKeyStyle.anchor & ~(Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER) | Graphics.RIGHT;

            // Draw the right soft label at the bottom-right corner
            drawTextOnScreen(
                    label,
                    0,
                    label.length(),
                    footerPanel.x + footerPanel.width - leftSoftKeyStyle.originX,
                    footerPanel.y + footerPanel.height / 2,
                    leftSoftKeyStyle.kind,
                    leftSoftKeyStyle.size,
                    leftSoftKeyStyle.fontStyle,
                    leftSoftKeyStyle.color,
                    leftSoftKeyStyle.selectedColor,
                    leftSoftKeyStyle.wrapWidth,
                    leftSoftKeyStyle.truncation,
                    Graphics.RIGHT | Graphics.VCENTER
            );

            // Draw the middle soft key label (center of footer)
            label = "";
            if (middleCommand != null) {
                label = middleCommand.title;
            }

            leftSoftKeyStyle.anchor = leftSoftKeyStyle.anchor & ~(Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER) | Graphics.HCENTER;

            // Draw the middle soft label horizontally centered
            drawTextOnScreen(
                    label,
                    0,
                    label.length(),
                    footerPanel.width / 2,
                    footerPanel.y + footerPanel.height / 2,
                    rightSoftKeyStyle.kind,
                    rightSoftKeyStyle.size,
                    rightSoftKeyStyle.fontStyle,
                    rightSoftKeyStyle.color,
                    rightSoftKeyStyle.selectedColor,
                    rightSoftKeyStyle.wrapWidth,
                    rightSoftKeyStyle.truncation,
                    Graphics.HCENTER | Graphics.VCENTER
            );

            // Draw the left soft key label (used for "Select" or command)
            label = "";
            if (menuOpen) {
                label = selectLabel;
            } else if (leftCommand != null) {
                label = leftCommand.title;
            }

            leftSoftKeyStyle.anchor = leftSoftKeyStyle.anchor & ~(Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER) | Graphics.LEFT;

            // Draw the left soft label at the bottom-left corner
            drawTextOnScreen(
                    label,
                    0,
                    label.length(),
                    footerPanel.x + leftSoftKeyStyle.originX,
                    footerPanel.y + footerPanel.height / 2,
                    leftSoftKeyStyle.kind,
                    leftSoftKeyStyle.size,
                    leftSoftKeyStyle.fontStyle,
                    listItemStyle.color,
                    leftSoftKeyStyle.selectedColor,
                    leftSoftKeyStyle.wrapWidth,
                    leftSoftKeyStyle.truncation,
                    Graphics.LEFT | Graphics.VCENTER
            );
        }
    }

    /**
     * Ensure enough memory is available by invoking garbage collection or listener
     * @param requiredMemory Minimum required free memory in bytes
     */
    public static void ensureMemory(int requiredMemory) {
        // Collects first so freeMemory counts reclaimable space. The listener is told only if
        // memory is still short.
        System.gc(); // Invoke garbage collector
        if (Runtime.getRuntime().freeMemory() < requiredMemory && memoryListener != null) {
            memoryListener.onMemoryWarning(); // Trigger warning if memory is still low
        }
    }

    /**
     * Check if a point hits a given bounds
     * @param bounds The bounding box to test against
     * @param pointX X coordinate of the point
     * @param pointY Y coordinate of the point
     * @return true if point is inside bounds
     */
    public static boolean hitTest(Bounds bounds, int pointX, int pointY) {
        // Return false if bounds is null
        if (bounds == null) return false;

        // Check if point lies within the rectangle
        return (pointX > bounds.x &&
                pointX < bounds.x + bounds.width &&
                pointY > bounds.y &&
                pointY < bounds.y + bounds.height);
    }

    /**
     * Start a timer that alternates between "Please wait.." and the given status
     * @param status The message to toggle with "Please wait.."
     * @param screen The CommandScreen instance to show status updates on
     */
    public final void startWaitTimer(final String status, final CommandScreen screen) {
        // cancelWaitTimer always leaves waitTimer null, so every call makes a new Timer. A
        // cancelled java.util.Timer cannot schedule again.
        cancelWaitTimer(); // Cancel any existing timer

        if (null == waitTimer) {
            waitTimer = new Timer(); // Create a new Timer if not already created
        }

        // The task runs on the Timer's own thread. The first tick comes after one minute.
        waitTimer.scheduleAtFixedRate(new TimerTask() {
            // Message and screen captured from the enclosing call
            public String message = "";
            public CommandScreen target;

            {
                // The instance initializer copies the final parameters into the task.
                message = status;
                target = screen;
            }

            public final void run() {
                // The toggle flag belongs to this screen, not to target. It starts true, so the
                // first tick shows "Please wait..".
                if (getShowWaitText(CommandScreen.this)) {
                    // Show "Please wait.." on this tick
                    target.showStatus("Please wait..");
                    setShowWaitText(CommandScreen.this, false);
                } else {
                    // Show the original status message on this tick
                    target.showStatus(message);
                    setShowWaitText(CommandScreen.this, true);
                }
                // repaint takes the "UiLock" monitor and blocks while another thread holds it.
                target.repaint(); // Refresh the screen
            }
        }, 60000L, 60000L); // Start after 1 minute, repeat every 1 minute
    }

    /**
     * Show a status message (default no-op, can be overridden)
     * @param message The message to show
     */
    public void showStatus(String message) {
        // Default behavior does nothing; subclasses can override
    }

    /**
     * Cancel the wait timer if it's running
     */
    public final void cancelWaitTimer() {
        if (null != waitTimer) {
            waitTimer.cancel(); // Cancel the Timer
        }
        // Cleared even when no timer was running.
        waitTimer = null; // Set timer reference to null
    }

    /**
     * Join an array of Strings into a single String with newline separator
     * @param messages Array of strings to join
     * @return Concatenated string separated by \n
     */
    public static String joinLines(String[] messages) {
        // Null gives an empty string, and so does an empty array.
        if (messages != null) {
            String result = "";
            for (int i = 0; i < messages.length; i++) {
                // A null element is appended as "null" by string concatenation. The separator goes
                // only between elements.
                result += messages[i];
                if (i != messages.length - 1) {
                    result += "\n"; // Add newline separator between lines
                }
            }
            return result;
        }
        return "";
    }

    /**
     * Get the boolean flag indicating whether the wait text should be shown
     * @param screen The CommandScreen instance
     * @return true if the wait text should be displayed
     */
    public static boolean getShowWaitText(CommandScreen screen) {
        return screen.showWaitText;
    }

    /**
     * Set the boolean flag indicating whether the wait text should be shown
     * @param screen The CommandScreen instance to modify
     * @param value true to show wait text, false to hide
     * @return The value assigned to showWaitText
     */
    public static boolean setShowWaitText(CommandScreen screen, boolean value) {
        screen.showWaitText = value;
        return value;
    }
}
