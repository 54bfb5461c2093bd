/*
 * A text block drawn as one item of an owning screen, laid out and painted through one of the
 * owner's two shared text pagers, boldLayout or normalLayout, picked by whether the style counts
 * as a custom font. update() wraps the characters into lines and records lineCount, lineHeight and
 * itemHeight; paint() reuses those lines, so update must run first. Up and down keys either move
 * the selection or scroll the owner row by row while the text is taller than the viewport, with
 * topLine counting the item's rows scrolled past. Fire or menu on a focusable item notifies the
 * item's listener, or else the owner's.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextItem
        extends BaseScreen {
    public String text;
    /**
     * Copy of text made in the constructor; getText and every layout call read this array, so
     * assigning the public text field later changes nothing shown.
     */
    private char[] chars;

    private boolean focusable;

    private boolean customFont = true;

    private ItemMetrics style;

    public int textColor;
    public static int defaultColor = -16754779;

    public Vector attachments;

    public TextPager pager;

    private int lineCount;

    private Vector lines;

    /**
     * Rows of this item already scrolled past by the key handlers; it moves in steps of the
     * visible row count less one.
     */
    private int topLine;

    /**
     * Zero until update() runs, and the key handlers divide by it, so a key before update throws
     * ArithmeticException.
     */
    public int lineHeight;

    /**
     * Built from chars rather than the text field, so it returns an empty string when the item was
     * created with null text.
     */
    public final String getText() {
        return new String(this.chars);
    }

    public TextItem(String text, int textColor, boolean focusable) {
        this.text = text;
        this.chars = (text != null ? text.toCharArray() : new char[0]);
        this.textColor = textColor;
        this.focusable = focusable;
        // Any nonzero bodyStyle kind selects rightMenuStyle and the bold pager, whereas the second
        // constructor counts only kind 1 as custom.
        this.customFont = (LayoutConstants.bodyStyle.kind != 0);
        this.style = (this.customFont ? LayoutConstants.rightMenuStyle : LayoutConstants.bodyStyle);
        this.canFocus = focusable;
    }

    public TextItem(String text, ItemMetrics style, boolean focusable) {
        this.text = text;
        this.chars = (text != null ? text.toCharArray() : new char[0]);
        this.textColor = style.color;
        this.style = style;
        this.focusable = focusable;
        this.customFont = (style.kind == 1);
        this.attachments = null;
        this.canFocus = focusable;
    }

    /**
     * Sets font and bounds on the owner's shared pager, wraps chars at style.wrapWidth and stores
     * the lines. itemHeight is lineCount times the row height, so 3 lines of 21 pixels give 63.
     * Another item's update or paint can change the shared pager's font afterwards, and paint sets
     * the font again before drawing.
     */
    public final void update() {
        TextPager tp = null;
        if (this.customFont) {
            this.owner.boldLayout.setFont(this.style.size, this.style.fontStyle, this.textColor);
            tp = this.owner.boldLayout;
        } else {
            this.owner.normalLayout.setFont(this.style.size, this.style.fontStyle, this.textColor);
            tp = this.owner.normalLayout;
        }
        tp.setBounds(this.owner.bounds.x, this.owner.bounds.y, this.style.wrapWidth,
                     this.owner.bounds.height);
        // Styled ranges are a static setting on TextRenderer2, so they are set just around this
        // layout and reset to null afterwards; left in place, the next item laid out would pick
        // them up.
        if (this.attachments != null) {
            TextRenderer2.setStyledRanges(this.attachments);
        }
        this.lines = tp.setTextReturnLines(this.chars, this.chars.length);
        this.itemHeight = tp.lineCount * tp.getRowHeight();
        this.lineCount = tp.lineCount;
        this.lineHeight = tp.getRowHeight();

        if (this.attachments != null)
            TextRenderer2.setStyledRanges(null);
    }

    public final boolean isActive() {
        return false;
    }

    /**
     * A tap on the item that is already selected first acts like the fire key; a tap inside
     * touchArea, which comes from the last paint, then selects it. Non-focusable items ignore
     * taps, and the result is false in every case.
     */
    public final boolean handlePointer(int cx, int cy, int itemIndex) {
        if (!this.focusable)
            return false;
        if (this.owner.selectedItemIndex == itemIndex) {
            handleKey(PlatformKeys.keyFire, false);
        }
        if (CommandScreen.hitTest(this.touchArea, cx, cy)) {
            if (this.focusable) {
                this.owner.selectItem(itemIndex);
            }
        }
        return false;
    }

    /**
     * Focusable items are drawn in one fixed color, underlined when selected, whatever textColor
     * holds; only non-focusable items use textColor.
     */
    public final void paint(Graphics g, int itemIndex) {
        this.pager = null;
        if (this.customFont) {
            if (this.focusable) {
                if (itemIndex == this.owner.selectedItemIndex) {
                    this.owner.boldLayout.setFont(this.style.size,
                            this.style.fontStyle | Font.STYLE_UNDERLINED,
                            -16776961);
                } else
                    this.owner.boldLayout.setFont(this.style.size,
                            this.style.fontStyle, -16776961);
            } else {
                this.owner.boldLayout.setFont(this.style.size, this.style.fontStyle,
                                              this.textColor);
            }
            this.pager = this.owner.boldLayout;
        } else {
            if (this.focusable) {
                if (itemIndex == this.owner.selectedItemIndex) {
                    this.owner.normalLayout.setFont(this.style.size,
                            this.style.fontStyle | Font.STYLE_UNDERLINED,
                            -16776961);
                } else
                    this.owner.normalLayout.setFont(this.style.size,
                            this.style.fontStyle, -16776961);
            } else {
                this.owner.normalLayout.setFont(this.style.size, this.style.fontStyle,
                                                this.textColor);
            }
            this.pager = this.owner.normalLayout;
        }

        // The highlight starts at the item's on-screen top, offsetY + contentY, spans the owner's
        // width less the scrollbar thumb and 2, and is lineCount * lineHeight + 1 tall.
        if (this.focusable && itemIndex == this.owner.selectedItemIndex) {
            g.setColor(13421823);
            g.fillRect(this.owner.bounds.x + 2,
                       this.offsetY + this.owner.contentY,
                       this.owner.bounds.width -
                       LayoutConstants.mainScrollbar.thumbWidth - 2,
                       this.lineCount * this.lineHeight + 1);
        }
        // Hands over the lines from update instead of wrapping the text again.
        this.pager.setLines(this.chars, this.lines, this.lineCount);
        // touchArea is rebuilt on each paint so its position follows scrolling; without a pointer
        // it keeps its previous value.
        if (MainCanvas.hasPointer) {
            this.touchArea = new Bounds(this.owner.bounds.x,
                                   this.offsetY +
                                   this.owner.contentY,
                                   this.style.wrapWidth, this.itemHeight, 0, 0, 0,
                                   0, 0, false);
        }
        // Here the fourth argument is the item's top plus itemHeight plus 17, where update passed
        // the owner's height.
        this.pager.setBounds(this.owner.bounds.x,
                                this.offsetY +
                                this.owner.contentY,
                                this.style.wrapWidth,
                                this.offsetY +
                                this.owner.contentY + this.itemHeight +
                                17);
        if (this.attachments != null) {
            TextRenderer2.setStyledRanges(this.attachments);
        }
        this.pager.paint(g);

        if (this.attachments != null)
            TextRenderer2.setStyledRanges(null);
    }

    /**
     * Returns true for every key, so each key is reported as consumed.
     */
    public final boolean handleKey(int key, boolean forced) {
        if (key == PlatformKeys.keyFire ||
            key == PlatformKeys.keyMenu) {
            // The item's own listener takes precedence; the owner's listener is used only when the
            // item has none.
            if (this.focusable && this.listener != null) {
                this.listener.itemActivated(this);
            } else if (this.focusable && this.owner.listener != null) {
                this.owner.listener.itemActivated(this);
            }
        }

        if (key == PlatformKeys.keyDown) {
            // The item's bottom fits above the viewport bottom: either focus lands on it, or, when
            // it is already selected or not focusable, control moves on to the next item.
            if (this.owner.contentY + this.offsetY + this.itemHeight <=
                this.owner.bounds.y + this.owner.bounds.height) {
                if (this.focusable &&
                    this.owner.focusIndex !=
                    this.owner.selectedItemIndex) {
                    this.owner.selectedItemIndex = this.owner.focusIndex;
                } else {
                    // Distance from the viewport top to the item bottom, turned into whole rows
                    // for topLine: a bottom at 250 with the viewport at 40 and 21-pixel rows adds
                    // 210 / 21 = 10.
                    int scrollDelta = this.owner.contentY +
                                      this.offsetY + this.itemHeight -
                                      this.owner.bounds.y;

                    this.topLine += scrollDelta / this.lineHeight;
                    this.owner.selectNext();
                }

            } else {
                // The item runs past the viewport bottom, so the owner scrolls to show its next
                // screenful while keeping one row of overlap.
                int scroll = 0;
                int rows = 0;
                if (this.owner.contentY + this.offsetY >
                    this.owner.bounds.y) {
                    if (this.owner.contentY + this.offsetY +
                        this.itemHeight > this.owner.bounds.y + this.owner.bounds.height) {

                        // With the viewport at y 40 and 257 high, item top at 200 and 21-pixel
                        // rows: scroll starts at 160, rows = (297 - 200) / 21 = 4, so scroll
                        // becomes 160 + 63 = 223 and topLine grows by 3.
                        scroll = this.owner.contentY +
                        this.offsetY - this.owner.bounds.y;
                        rows = (this.owner.bounds.y + this.owner.bounds.height -
                                (this.owner.contentY + this.offsetY)) /
                               this.lineHeight;
                        if (rows > 0) {
                            scroll += (rows - 1) * this.lineHeight;
                            this.topLine += rows - 1;
                        }

                    }
                } else if (this.owner.contentY + this.offsetY <=
                           this.owner.bounds.y) {
                    if (this.owner.contentY + this.offsetY +
                        this.itemHeight > this.owner.bounds.y + this.owner.bounds.height) {

                        // The item already starts at or above the viewport top, so a full page
                        // less one row scrolls: 257 / 21 = 12 rows gives 11 * 21 = 231.
                        rows = this.owner.bounds.height / this.lineHeight;
                        if (rows > 0) {
                            scroll += (rows - 1) * this.lineHeight;

                            this.topLine += rows - 1;
                        }
                    }
                } else if (this.owner.contentY + this.offsetY >
                           this.owner.bounds.y +
                           this.owner.bounds.height) {
                    scroll = this.owner.bounds.height;

                }

                this.owner.clampScroll(scroll);
            }
        } else if (key == PlatformKeys.keyUp) {
            // Moving focus onto this item selects it; if its top is above the viewport and it has
            // fewer lines than a screen holds less one, scrollBy lines its top up with the
            // viewport top.
            if (this.focusable &&
                this.owner.focusIndex !=
                this.owner.selectedItemIndex) {
                this.owner.selectedItemIndex = this.owner.focusIndex;
                if (this.owner.contentY + this.offsetY <
                    this.owner.bounds.y) {
                    int diff = this.owner.bounds.height / this.lineHeight - 1;
                    if (this.lineCount < diff) {
                        int adjust = this.owner.bounds.y -
                                     (this.owner.contentY +
                                      this.offsetY);
                        this.owner.scrollBy(adjust);
                    }

                }
            } else {
                // Otherwise the selection is dropped and the item scrolls back up through its text
                // before up moves to the previous item.
                this.owner.selectedItemIndex = -1;
                int scroll = 0;
                if (this.owner.contentY + this.offsetY <
                    this.owner.bounds.y) {
                    int maxRows;
                    if (this.owner.contentY + this.offsetY +
                        this.itemHeight < this.owner.bounds.y + this.owner.bounds.height &&
                        this.owner.contentY + this.offsetY +
                        this.itemHeight > this.owner.bounds.y) {

                        // moveRows is a pixel gap, from the item bottom to the viewport bottom;
                        // maxRows is the item's visible rows less one, never below zero.
                        int moveRows = this.owner.bounds.y + this.owner.bounds.height -
                                       (this.owner.contentY + this.offsetY +
                                        this.itemHeight);

                        maxRows = (this.owner.contentY + this.offsetY +
                                   this.itemHeight - this.owner.bounds.y) /
                                  this.lineHeight - 1;
                        if (maxRows < 0) {
                            maxRows = 0;
                        }
                        this.owner.scrollBy(moveRows);
                    } else {
                        maxRows = this.owner.bounds.height / this.lineHeight - 1;
                    }
                    // Steps back at most maxRows rows per press: with maxRows 11 and topLine 15,
                    // scroll is 231 and topLine drops to 4; the next press scrolls 84 and resets
                    // topLine to 0.
                    if (this.topLine > maxRows) {
                        scroll = maxRows * this.lineHeight;
                        this.topLine -= maxRows;
                    } else if (this.topLine > 0) {
                        scroll = this.topLine * this.lineHeight;
                        this.topLine = 0;
                    } else if (this.owner.contentY + this.offsetY <
                               this.owner.bounds.y) {
                        // When topLine is already 0 but the top is still hidden, topLine is
                        // rebuilt from how far the top lies above y 0, plus bounds.y, in whole
                        // rows.
                        int hidden = 0;
                        if (this.owner.contentY + this.offsetY < 0) {
                            hidden = -(this.owner.contentY + this.offsetY);
                        }
                        int offset = hidden + this.owner.bounds.y;
                        this.topLine = offset / this.lineHeight;

                        if (this.topLine > maxRows) {
                            scroll = maxRows * this.lineHeight;
                            this.topLine -= maxRows;
                        } else if (this.topLine > 0) {
                            scroll = this.topLine * this.lineHeight;
                            this.topLine -= maxRows;
                        } else if (this.topLine == 0 &&
                                   offset < this.lineHeight) {
                            scroll = this.owner.bounds.y -
                                         (this.owner.contentY +
                                          this.offsetY);
                            this.topLine -= maxRows;
                        }
                    }

                    this.owner.scrollBy(scroll);
                } else {
                    // The item's top is visible, so up hands focus to the previous item.
                    this.owner.selectPrevious();
                }
            }
        }

        return true;
    }
}
