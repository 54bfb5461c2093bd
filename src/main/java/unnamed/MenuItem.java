/*
 * Lays out and draws one list row, and turns keys and taps on it into scrolling, selection or
 * activation. update() collapses whitespace and wraps the title and subtitle into arrays of break
 * offsets. It also shortens clipped text with an ellipsis and sets itemHeight. paint() later draws
 * the panel box, the image and the wrapped lines from that state, so update() has to run first.
 * The row's kind code picks the layout in both methods. The owning list supplies the scroll offset
 * contentY, the viewport bounds, the selected and focus indexes and a fallback listener, and
 * handleKey() writes contentY and the selection back to it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One row of a list: a title with an optional subtitle, icon or image.
 */
public final class MenuItem extends BaseScreen {
    private String title;
    private String subtitle;
    private Image icon;
    /**
     * Layout code: 2 and 3 reserve an image box, 4 and 5 center their content, 1 and 3 show a
     * subtitle, and 6 gets up to four title lines. Codes outside these take the plain text path
     * with two title lines.
     */
    private short kind;
    /**
     * Image box width and height in pixels; zero until update() sets them, and only kinds 2 to 4
     * set them.
     */
    private int width;
    private int height;
    private int[] lineBreaks = {0}; /* wrap offsets of the title (no lines without one) */
    private int[] subtitleBreaks; /* wrap offsets of the subtitle */
    /**
     * Title style, picked by the y flag; its kind decides between TextRenderer2 drawing and MIDP
     * fonts.
     */
    private ItemMetrics style;
    private TextRenderer2 renderer;
    /**
     * Image source resolved in paint() from the row's listener, else the list's; stays null while
     * neither is set.
     */
    private ImageLoader loader;
    /**
     * Key passed to the loader when no icon was given.
     */
    private String src;

    /**
     * y selects ghostStyle, otherwise badgeStyle. No layout happens here, so update() must run
     * before the row is painted or measured.
     */
    public MenuItem(String title, String subtitle, Image icon, short kind, boolean x, boolean y, String src) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.kind = kind;
        this.src = src;

            this.style = y ? LayoutConstants.ghostStyle : LayoutConstants.badgeStyle;

        this.renderer = TextRenderer2.create();
    }

    /**
     * Fire or menu activates the row through its own listener, else the list's. Down and up first
     * scroll the list until the whole row is visible, and only move the selection once it already
     * is. With focusOnly, focusIndex is copied into selectedItemIndex instead of moving. Returns
     * true only when focusOnly meets a fully visible row.
     */
    public final boolean handleKey(int key, boolean focusOnly) {
        if (!((key == PlatformKeys.keyFire) | (key == PlatformKeys.keyMenu))) {
            if (key == PlatformKeys.keyDown) {
                // Row bottom in screen coordinates against the viewport bottom.
                if (this.owner.contentY + this.offsetY + this.itemHeight <= this.owner.bounds.y
                        + this.owner.bounds.height) {
                    if (focusOnly) {
                        this.owner.selectedItemIndex = this.owner.focusIndex;
                        return true;
                    }

                    this.owner.selectNext();
                } else {
                    if (focusOnly) {
                        this.owner.selectedItemIndex = this.owner.focusIndex;
                    }

                    // key is reused for the overflow. E.g. contentY 0, offsetY 100, itemHeight 40
                    // and a viewport from 0 to 120 give 140 - 120 = 20, so contentY becomes -20
                    // and the row's bottom lands on the viewport's bottom edge.
                    key = (this.owner.contentY + this.offsetY + this.itemHeight)
                            - (this.owner.bounds.y + this.owner.bounds.height);
                    this.owner.contentY -= key;
                }
            } else if (key == PlatformKeys.keyUp) {
                // Row top above the viewport top: scroll down by the gap so the top shows before
                // the selection can move.
                if (this.owner.contentY + this.offsetY < this.owner.bounds.y) {
                    if (focusOnly) {
                        this.owner.selectedItemIndex = this.owner.focusIndex;
                    }

                    if ((key = this.owner.bounds.y - (this.owner.contentY + this.offsetY)) > 0) {
                        this.owner.contentY += key;
                    }
                } else {
                    if (focusOnly) {
                        this.owner.selectedItemIndex = this.owner.focusIndex;
                        return true;
                    }

                    this.owner.selectPrevious();
                }
            }
        } else if (this.listener != null) {
            this.listener.itemActivated(this);
        } else if (this.owner.listener != null) {
            this.owner.listener.itemActivated(this);
        }

        return false;
    }

    /**
     * Draws the row at owner.contentY + offsetY from the breaks and heights set by update().
     * itemIndex is compared with the list's selectedItemIndex to pick highlight colors and fonts.
     */
    public final void paint(Graphics g, int itemIndex) {
        int textX;
        int indentX;
        int titleHeight = (indentX = textX = 0);
        int textY = 0;
        int iconWidth = 0;
        int iconHeight = 0;
        Image img = this.icon;
        int y = this.owner.contentY + this.offsetY;
        if (this.loader == null) { /* the images come from the item's handler, else the list's */
            this.loader = this.listener != null ? this.listener : this.owner.listener;
        }
        if (LayoutConstants.menuItemPanel.boxed) {
            g.setColor(LayoutConstants.menuItemPanel.fillColor);
            // The touch area spans the full panel width and row height, and handlePointer() tests
            // against it; it is only set here, on boxed panels of pointer devices.
            if (MainCanvas.hasPointer) {
                this.touchArea = new Bounds(0, y, LayoutConstants.menuItemPanel.width, this.itemHeight, 0, 0, 0, 0, 0,
                        false);
            }

            // The highlighted box appears only on devices without a pointer; touch devices draw
            // every row with the plain box.
            if (itemIndex == this.owner.selectedItemIndex && !MainCanvas.hasPointer) {
                CommandScreen.drawBox(g, LayoutConstants.menuItemPanel.x, y,
                        LayoutConstants.menuItemPanel.width, this.itemHeight, LayoutConstants.menuItemPanel.radius,
                        LayoutConstants.menuItemPanel.hasBorder, LayoutConstants.menuItemPanel.borderColor,
                        LayoutConstants.menuItemPanel.borderWidth, LayoutConstants.menuItemPanel.fillColor,
                        LayoutConstants.menuItemPanel.boxed, LayoutConstants.menuItemPanel.highlightColor);
            } else {
                CommandScreen.drawSimpleBox(g, LayoutConstants.menuItemPanel.x, y,
                        LayoutConstants.menuItemPanel.width, this.itemHeight, LayoutConstants.menuItemPanel.radius,
                        LayoutConstants.menuItemPanel.hasBorder, LayoutConstants.menuItemPanel.fillColor,
                        LayoutConstants.menuItemPanel.borderWidth, LayoutConstants.menuPanel.fillColor,
                        LayoutConstants.menuItemPanel.boxed);
            }
        }

        // Kinds 2 and 3: the image is centered in the width-by-height box at the panel's left
        // edge. Without an icon it comes from the loader, then the list's placeholder.
        if ((this.kind == 2) || (this.kind == 3)) {
            iconWidth = this.width;
            iconHeight = this.height;
            if ((img == null) && (this.loader != null)) {
                img = this.loader.loadImage(this.src);
            }

            if (img != null) {
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0,
                        LayoutConstants.menuItemPanel.x + (this.width >> 1), y + (this.height >> 1), Graphics.HCENTER | Graphics.VCENTER);
            } else if (ItemList.placeholderIcon != null) {
                g.drawRegion(ItemList.placeholderIcon, 0, 0, ItemList.placeholderIcon.getWidth(),
                        ItemList.placeholderIcon.getHeight(), 0, LayoutConstants.menuItemPanel.x + (this.width >> 1),
                        y + (this.height >> 1), Graphics.HCENTER | Graphics.VCENTER);
            }
        } else if ((this.kind == 4) || (this.kind == 5)) {
            // Kind 4 shows its image centered in the row only on non-pointer devices; with a
            // pointer nothing is drawn. Kind 5, or kind 4 without an image, shows the title
            // instead.
            if (((img = this.icon) == null) && (this.loader != null)) {
                img = this.loader.loadImage(this.src);
            }

            if ((img != null) && (this.kind == 4)) {
                if (!MainCanvas.hasPointer) {
                    g.drawImage(img,
                            LayoutConstants.menuItemPanel.x + (LayoutConstants.menuItemPanel.width >> 1),
                            y + (this.itemHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                }
            } else if (this.title != null) {
                if (this.style.kind == 1) {
                    this.renderer.setStyle(this.style.size,
                            itemIndex == this.owner.selectedItemIndex ? 1 : this.style.fontStyle,
                            (itemIndex == this.owner.selectedItemIndex ? LayoutConstants.checkStyle : LayoutConstants.radioStyle).color);
                } else {
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, itemIndex == this.owner.selectedItemIndex ? Font.STYLE_BOLD : this.style.fontStyle,
                            this.style.size));
                    g.setColor((itemIndex == this.owner.selectedItemIndex ? LayoutConstants.checkStyle : LayoutConstants.radioStyle).color);
                }

                int textHeight = (this.lineBreaks.length - 1) * this.style.lineHeight;
                int topOffset;
                // Centers the title block vertically. E.g. itemHeight 40 with one 16-pixel line
                // gives (40 - 16) >> 1 = 12; a result of zero or less falls back to 2.
                if ((topOffset = (this.itemHeight - textHeight) >> 1) <= 0) {
                    topOffset = 2;
                }

                // x is half the panel width with HCENTER, so each line is centered on that point;
                // secondaryLine is false, so indentedX is never used.
                this.drawLinesAnchored(g, this.title, this.lineBreaks,
                        LayoutConstants.menuItemPanel.width >> 1, 0, y + topOffset, 0, this.style.lineHeight, false,
                        this.style, Graphics.HCENTER | Graphics.TOP);
            }
        }

        // Other kinds place text right of the image box. indentX is the left column that subtitle
        // lines fall back to once they pass below the image.
        if ((this.kind != 4) && (this.kind != 5)) {
            textX = LayoutConstants.menuItemPanel.x + iconWidth + LayoutConstants.badgeStyle.originX;
            indentX = LayoutConstants.menuItemPanel.x + LayoutConstants.iconStyle.originX;
            titleHeight = 0;
            textY = y + 1;
        }

        // A title shorter than the image box is centered against it, e.g. iconHeight 34 and one
        // 16-pixel line give textY = y + 9. Otherwise text starts 1 pixel below the row top.
        if (((this.kind == 2) && (this.lineBreaks.length > 0))
                || ((this.kind == 3) && (this.subtitle == null))) {
            if (iconHeight > (this.lineBreaks.length - 1) * LayoutConstants.badgeStyle.lineHeight) {
                textY = y + ((iconHeight - ((this.lineBreaks.length - 1) * LayoutConstants.badgeStyle.lineHeight))
                        >> 1);
            }
        }

        if ((this.title != null) && (this.kind != 4) && (this.kind != 5)) {
            // These colors reach only the TextRenderer2 path; for MIDP styles drawLines sets font
            // and color from badgeStyle itself.
            if (itemIndex == this.owner.selectedItemIndex) {
                this.renderer.setStyle(this.style.size, LayoutConstants.badgeStyle.fontStyle, -15899956);
            } else {
                this.renderer.setStyle(this.style.size, LayoutConstants.badgeStyle.fontStyle,
                        LayoutConstants.badgeStyle.color);
            }

            if (this.kind == 6) {
                this.renderer.setStyle(this.style.size, 1, -16776961);
            }

            // Title lines use badgeStyle's line height and metrics, not this.style.
            this.drawLines(g, this.title, this.lineBreaks, textX, indentX, textY, iconHeight,
                    LayoutConstants.badgeStyle.lineHeight, false, LayoutConstants.badgeStyle);
            // titleHeight moves the subtitle below the title lines.
            if (this.lineBreaks.length > 0) {
                titleHeight = (this.lineBreaks.length - 1) * LayoutConstants.badgeStyle.lineHeight;
            }
        }

        // update() drops the subtitle of every kind except 1 and 3.
        if ((this.subtitle != null) && ((this.kind == 1) || (this.kind == 3))) {
            if (itemIndex == this.owner.selectedItemIndex) {
                this.renderer.setStyle(LayoutConstants.iconStyle.size, LayoutConstants.iconStyle.fontStyle, -16777216);
            } else {
                this.renderer.setStyle(LayoutConstants.iconStyle.size, LayoutConstants.iconStyle.fontStyle,
                        LayoutConstants.iconStyle.color);
            }

            // remainingHeight is the part of the image box beside the subtitle. E.g. iconHeight 34
            // minus one 16-pixel title line leaves 18. With 12-pixel subtitle lines, the heights
            // left before each line are 18, 6 and -6, so the first two start at textX and the
            // third at indentX.
            int remainingHeight = iconHeight;
            if (this.lineBreaks.length > 0) {
                remainingHeight -= (this.lineBreaks.length - 1) * LayoutConstants.badgeStyle.lineHeight;
            }

            this.drawLines(g, this.subtitle, this.subtitleBreaks,
                    textX, indentX, textY + titleHeight, remainingHeight, LayoutConstants.iconStyle.lineHeight, true, LayoutConstants.iconStyle);
        }
    }

    /**
     * Draws lines.length - 1 lines, line i running from offset lines[i] to lines[i + 1], each
     * lineHeight below the previous one. With secondaryLine, a line whose remaining height is zero
     * or less moves to indentedX. TextRenderer2 styles use the renderer's current style, so
     * callers call setStyle first. MIDP styles set font and color from style, and any other style
     * kind draws nothing.
     */
    private void drawLines(Graphics g, String text, int[] lines, int x, int indentedX, int y,
                           int height, int lineHeight, boolean secondaryLine, ItemMetrics style) {
        int remainingHeight = height;
        for (int i = 0; i < lines.length - 1; i++) {
            int start = lines[i], end = lines[i + 1];
            int drawX = remainingHeight <= 0 && secondaryLine ? indentedX : x;
            if (style.kind == 1) {
                this.renderer.draw(g, text.toCharArray(), start, end - start, drawX, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
            } else if (style.kind == 0) {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, style.fontStyle, style.size));
                g.setColor(style.color);
                g.drawSubstring(text, start, end - start, drawX, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
            }
            remainingHeight -= lineHeight;
        }
    }

    /**
     * Same line walk as drawLines with a chosen anchor, but the MIDP branch keeps the font and
     * color already set on g, so paint() sets them beforehand.
     */
    private void drawLinesAnchored(Graphics g, String text, int[] lines, int x, int indentedX, int y,
                                   int height, int lineHeight, boolean secondaryLine, ItemMetrics style, int anchor) {
        int remainingHeight = height;

        for (int i = 0; i < lines.length - 1; i++) {
            int start = lines[i], end = lines[i + 1];
            int drawX = remainingHeight <= 0 && secondaryLine ? indentedX : x;
            if (style.kind == 1) {
                this.renderer.draw(g, text.toCharArray(), start, end - start, drawX, y + i * lineHeight, anchor);
            } else if (style.kind == 0) {
                g.drawSubstring(text, start, end - start, drawX, y + i * lineHeight, anchor);
            }
            remainingHeight -= lineHeight;
        }
    }

    /**
     * Computes lineBreaks, subtitleBreaks and itemHeight, and may shorten title and subtitle with
     * an ellipsis. Kinds 4 and 5 return early without touching the subtitle.
     */
    public final void update() {
        int iconHeight = 0;

        int extraHeight = 0;

        // The font goes on the shared CommandScreen.graphics because wrapText() measures MIDP text
        // with that object's current font, so it must be set before wrapping.
        if (this.kind == 4) {
            if (this.style.kind == 1) {
                this.renderer.setStyle(this.style.size, 1, this.style.color);
            } else {
                CommandScreen.graphics.setFont(Font
                        .getFont(Font.FACE_SYSTEM, LayoutConstants.badgeStyle.fontStyle, this.style.size));
            }

            int iconWidth;
            // A zero width becomes the progress icon width plus 2, while a positive one grows by 2
            // on each call; height follows the same rule.
            if (this.width <= 0) {
                iconWidth = this.width = LayoutConstants.progressIcon.width + 2;
            } else {
                iconWidth = this.width += 2;
            }

            int boxHeight;
            if (this.height <= 0) {
                boxHeight = this.height = LayoutConstants.progressIcon.height + 2;
            } else {
                boxHeight = this.height += 2;
            }

            // The row is the box height if that exceeds the list row height, else the list row
            // height + 2. E.g. list height 24 keeps a 30-pixel box at 30 and turns a 20-pixel box
            // into 26.
            this.itemHeight = this.height > LayoutConstants.listStyle.height ? this.height : LayoutConstants.listStyle.height + 2;
            if (this.title != null) { /* an image-only row has no title */
                this.lineBreaks = this.wrapText(this.title, iconWidth + LayoutConstants.badgeStyle.originX, LayoutConstants.iconStyle.originX,
                        LayoutConstants.badgeStyle.originX + LayoutConstants.badgeStyle.wrapWidth, boxHeight, 4,
                        this.style.lineHeight, false, this.style);
            }

            int textHeight;
            // Up to four wrapped lines can raise the height further.
            if ((textHeight = (this.lineBreaks.length - 1) * this.style.lineHeight) > this.itemHeight) {
                this.itemHeight = textHeight;
            }

            return;
        }

        // Kind 5: fixed status bar height, with the title wrapped to at most four lines from the
        // badge column and no image box.
        if (this.kind == 5) {
            this.itemHeight = LayoutConstants.statusBar.height;
            if (this.title != null) {
                if (this.style.kind == 1) {
                    this.renderer.setStyle(this.style.size, 1, this.style.color);
                } else {
                    CommandScreen.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, this.style.size));
                }
                this.lineBreaks = this.wrapText(this.title, LayoutConstants.badgeStyle.originX, LayoutConstants.iconStyle.originX,
                        LayoutConstants.badgeStyle.originX + LayoutConstants.badgeStyle.wrapWidth, 0, 4, this.style.lineHeight, false, this.style);
            }
            return;
        }

        int iconWidth = 0;

        // Kinds 2 and 3 reserve the image box; iconWidth and iconHeight then shape the text layout
        // below.
        if ((this.kind == 2) || (this.kind == 3)) {
            if (this.width <= 0) {
                iconWidth = this.width = LayoutConstants.progressIcon.width + 2;
            } else {
                iconWidth = this.width += 2;
            }

            if (this.height <= 0) {
                iconHeight = this.height = LayoutConstants.progressIcon.height + 2;
            } else {
                iconHeight = this.height += 2;
            }
        }

        if (this.title != null) {
            // Collapsed before wrapping so the break offsets index the stored title.
            this.title = collapseSpaces(this.title);
            // Kind 6 gets up to four bold lines, others two.
            if (this.kind == 6) {
                if (this.style.kind == 1) {
                    this.renderer.setStyle(this.style.size, 1, -16776961);
                } else {
                    CommandScreen.graphics.setFont(Font
                            .getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, this.style.size));
                }

                this.lineBreaks = this.wrapText(this.title, iconWidth + LayoutConstants.badgeStyle.originX,
                        LayoutConstants.iconStyle.originX, LayoutConstants.badgeStyle.originX + LayoutConstants.badgeStyle.wrapWidth,
                        iconHeight, 4, this.style.lineHeight, false, this.style);
            } else {
                if (this.style.kind == 1) {
                    this.renderer.setStyle(this.style.size, LayoutConstants.badgeStyle.fontStyle,
                            this.style.color);
                } else {
                    CommandScreen.graphics.setFont(Font
                            .getFont(Font.FACE_SYSTEM, LayoutConstants.badgeStyle.fontStyle, this.style.size));
                }

                this.lineBreaks = this.wrapText(this.title, iconWidth + LayoutConstants.badgeStyle.originX,
                        LayoutConstants.iconStyle.originX, LayoutConstants.badgeStyle.originX + LayoutConstants.badgeStyle.wrapWidth,
                        iconHeight, 2, this.style.lineHeight, false, this.style);
            }

            // Text height plus badgeStyle.originY of padding above and below.
            this.itemHeight = (this.lineBreaks.length - 1) * this.style.lineHeight + (LayoutConstants.badgeStyle.originY << 1);
            int shownLength;
            // A taller image box sets the height, and extraHeight keeps the space beside the
            // title. E.g. iconHeight 34, one 16-pixel line and originY 4 give 24, raised to 34
            // with extraHeight 18.
            if ((this.itemHeight < iconHeight) && ((this.kind == 2) || (this.kind == 3))) {
                this.itemHeight = iconHeight;
                extraHeight = iconHeight - ((this.lineBreaks.length - 1) * this.style.lineHeight);
            }

            // The shortened title is shownLength characters long, so the last break offset still
            // equals its length.
            if ((shownLength = this.lineBreaks[this.lineBreaks.length - 1]) < this.title.length()) {
                /* A trailing ellipsis replaces the clipped tail when bounded
                 * wrapping cannot show the full label. */
                this.title = this.title.substring(0, shownLength - 1) + '\u2026';
            }
        }

        // Subtitle lines replace the space counted beside the title. In the example above
        // itemHeight drops from 34 to 16, then grows by one iconStyle line height per subtitle
        // line.
        if ((this.subtitle != null) && ((this.kind == 1) || (this.kind == 3))) {
            this.itemHeight -= extraHeight;
            this.subtitleBreaks = new int[0];
            this.subtitle = collapseSpaces(this.subtitle);
            this.renderer.setStyle(this.style.size, LayoutConstants.iconStyle.fontStyle,
                    LayoutConstants.iconStyle.color);
            // contentHeight is the image box height left below the title; subtitle lines past it
            // wrap over the wider span from iconStyle.originX.
            int contentHeight = iconHeight;
            contentHeight -= (this.lineBreaks.length - 1) * this.style.lineHeight;
            this.subtitleBreaks = this.wrapText(this.subtitle, this.style.originX + iconWidth,
                    LayoutConstants.iconStyle.originX, this.style.originX + LayoutConstants.iconStyle.wrapWidth,
                    contentHeight, 2, LayoutConstants.iconStyle.lineHeight, true, LayoutConstants.iconStyle);
            this.itemHeight += (this.subtitleBreaks.length - 1) * LayoutConstants.iconStyle.lineHeight;

            int shownLength;
            // Same ellipsis rule as the title, applied to the subtitle's last break.
            if ((shownLength = this.subtitleBreaks[this.subtitleBreaks.length - 1]) < this.subtitle.length()) {
                this.subtitle = this.subtitle
                        .substring(0, shownLength - 1) + '\u2026';
            }
        }

        if (!(this.kind == 1 || this.kind == 3)) {
            this.subtitle = null;
        }
        // A positive border width adds its pixels to the row height.
        if (LayoutConstants.menuItemPanel.borderWidth > 0) {
            this.itemHeight += LayoutConstants.menuItemPanel.borderWidth;
        }
    }

    /* Turns line breaks and tabs into spaces, collapses repeated spaces and trims. */
    private static String collapseSpaces(String txt) {
        String res = txt;

        if (txt != null) {
            res = StringUtils.replace(res, "\r\n", " ");
            res = res.replace('\n', ' ');
            res = res.replace('\t', ' ');
        }

        // Repeats until no double space remains. E.g. "a\r\n\tb  c " becomes "a  b  c ", then "a b
        // c " and, after trim, "a b c".
        while (res.indexOf("  ") >= 0) {
            res = StringUtils.replace(res, "  ", " ");
        }

        return res.trim();
    }

    /**
     * Returns break offsets: 0, then the start of each following line. The last entry is
     * text.length() when all text fits, or the start of the unshown rest after maxLines lines,
     * which update() checks to add an ellipsis. The buffer of 5 holds at most four lines, so
     * maxLines must not exceed 4; callers here pass 2 or 4.
     */
    private int[] wrapText(String text, int x, int indentedX, int right, int height, int maxLines, int lineHeight,
                           boolean indentContinuation, ItemMetrics style) {
        int[] result = new int[5];
        int count = 0;
        // lineEnd is the index of the last character placed so far; -1 before the first line.
        int lineEnd = -1;
        result[count++] = 0;
        int heightLeft = height;

        for (int lineNumber = 0; lineNumber < maxLines; lineNumber++) {
            char[] chars = text.toCharArray();
            int lineWidth = heightLeft <= 0 && indentContinuation
                    ? right - indentedX : right - x;
            int offset = 0;
            int lineStart = lineEnd + 1;
            // offset is how far this line reaches past lineEnd.
            if (style.kind == 1) {
                if (lineNumber < maxLines - 1) {
                    offset = this.renderer.truncateToWidth(chars, lineEnd + 1, chars.length - (lineEnd + 1), lineWidth, true, false);
                } else {
                    /* The last allowed line leaves room for an ellipsis
                     * when text remains after it. */
                    offset = this.renderer.truncateToWidth(chars, lineEnd + 1, chars.length - (lineEnd + 1), lineWidth, true, true);
                    if (lineEnd + offset < chars.length - 1) {
                        --offset;
                    }
                }
            } else if (style.kind == 0) {
                // MIDP measuring uses whatever font the caller set on CommandScreen.graphics.
                Font font = CommandScreen.graphics.getFont();
                if (lineNumber < maxLines - 1) {
                    offset = CommandScreen.fitTextLength(chars, font, lineWidth, lineEnd + 1, false, true);
                } else {
                    offset = CommandScreen.fitTextLength(chars, font, lineWidth, lineEnd + 1, true, false);
                }
            }

            lineEnd += offset;
            // No progress, or reaching the last character, ends the list with the text length.
            if ((offset <= 0) || (lineEnd >= chars.length - 1)) {
                result[count++] = text.length();
                break;
            }

            // A space right after the fitted part is taken into this line. Otherwise the break
            // moves back to the last space after lineStart, so the next line starts a word; with
            // no such space the word is cut. E.g. "hello world foo" fitting 8 characters gives
            // lineEnd 7, where chars[8] is 'r'. The back-scan finds the space at 5, so the next
            // line starts at 6.
            if (lineEnd + 1 < chars.length && chars[lineEnd + 1] == ' ') {
                ++lineEnd;
            } else {
                for (int i = lineEnd; i > lineStart; --i) {
                    if (chars[i] == ' ') {
                        lineEnd = i;
                        break;
                    }
                }
            }

            result[count++] = lineEnd + 1;
            // heightLeft tracks how much image box height the lines so far have covered, which
            // selects the wider indented width above.
            heightLeft -= lineHeight;
        }

        int[] res = new int[count];
        System.arraycopy(result, 0, res, 0, count);

        return res;
    }

    public final boolean isActive() {
        return true;
    }

    /**
     * A tap on the already selected row activates it as fire would, before the hit test. A tap
     * inside touchArea then selects the row; touchArea is only set by paint() on boxed panels of
     * pointer devices. Always returns false.
     */
    public final boolean handlePointer(int x, int y, int index) {
        if (this.owner.selectedItemIndex == index) {
            this.handleKey(PlatformKeys.keyFire, false);
        }

        if (CommandScreen.hitTest(this.touchArea, x, y)) {
            this.owner.selectItem(index);
        }

        return false;
    }
}
