package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A &lt;table&gt; block of an article: each &lt;tr&gt; is shown as one text row,
 * its cells joined by " | ", with a line between rows.
 */
public final class TableItem extends BaseScreen {
    public int preferredWidth;
    private Vector rows;
    private Vector rowLines = new Vector(1, 1);
    private int[] rowCounts;
    private int rowHeight;

    public TableItem(String html, ScrollList owner) {
        this.rows = parseRows(html);
        this.preferredWidth = owner.bounds.width - LayoutConstants.mainScrollbar.thumbWidth - 6;
    }

    /** The rows of the table as text: the cells of each &lt;tr&gt;, tags removed, joined by " | ". */
    public static Vector parseRows(String html) {
        Vector result = new Vector(1, 1);
        String lower = html.toLowerCase();
        int pos = 0;
        int tr;
        while ((tr = lower.indexOf("<tr", pos)) >= 0) {
            int end = lower.indexOf("</tr>", tr);
            if (end < 0) {
                end = lower.length();
            }
            StringBuffer row = new StringBuffer();
            int cell = tr;
            while (true) {
                int td = lower.indexOf("<td", cell);
                int th = lower.indexOf("<th", cell);
                if (td < 0 || td >= end || (th >= 0 && th < td)) {
                    td = th;
                }
                if (td < 0 || td >= end) {
                    break;
                }
                int start = lower.indexOf('>', td) + 1;
                int close = lower.indexOf("</t", start);
                if (close < 0 || close > end) {
                    close = end;
                }
                if (row.length() > 0) {
                    row.append(" | ");
                }
                row.append(stripTags(html.substring(start, close)).trim());
                cell = close;
            }
            result.addElement(row.toString());
            pos = end + 5;
        }
        return result;
    }

    private static String stripTags(String s) {
        StringBuffer out = new StringBuffer();
        boolean inTag = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') {
                inTag = true;
            } else if (c == '>') {
                inTag = false;
            } else if (!inTag) {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** The article screens lay the table out at preferredWidth, as high as its rows, unpadded: nothing to change. */
    public final void layout(int width, int height, int padding, int unused) {
    }

    public final void update() {
        TextPager tp = owner.normalLayout;
        tp.setFont(LayoutConstants.bodyStyle.size, LayoutConstants.bodyStyle.fontStyle, LayoutConstants.bodyStyle.color);
        tp.setBounds(0, 0, preferredWidth - 4, owner.bounds.height);
        rowHeight = tp.getRowHeight();
        rowLines.removeAllElements();
        rowCounts = new int[rows.size()];
        itemHeight = 1;
        for (int i = 0; i < rows.size(); i++) {
            char[] chars = ((String) rows.elementAt(i)).toCharArray();
            rowLines.addElement(tp.setTextReturnLines(chars, chars.length));
            rowCounts[i] = tp.lineCount;
            itemHeight += tp.lineCount * rowHeight + 1;
        }
    }

    public final void paint(Graphics g, int index) {
        int x = owner.bounds.x + 3;
        int y = offsetY + owner.contentY;
        TextPager tp = owner.normalLayout;
        tp.setFont(LayoutConstants.bodyStyle.size, LayoutConstants.bodyStyle.fontStyle, LayoutConstants.bodyStyle.color);
        g.setColor(-7829368);
        g.drawRect(x, y, preferredWidth, itemHeight - 1);
        int rowY = y + 1;
        for (int i = 0; i < rows.size(); i++) {
            int h = rowCounts[i] * rowHeight;
            char[] chars = ((String) rows.elementAt(i)).toCharArray();
            tp.setLines(chars, (Vector) rowLines.elementAt(i), rowCounts[i]);
            tp.setBounds(x + 2, rowY, x + preferredWidth - 2, rowY + h);
            tp.paint(g);
            rowY += h;
            g.setColor(-7829368);
            g.drawLine(x, rowY, x + preferredWidth, rowY);
            rowY++;
        }
    }

    public final boolean handleKey(int key, boolean forced) {
        if (key == PlatformKeys.keyDown) {
            if (owner.contentY + offsetY + itemHeight <= owner.bounds.y + owner.bounds.height) {
                owner.selectNext();
            } else {
                owner.contentY -= Math.min(owner.bounds.height / 2, owner.contentY + offsetY + itemHeight - (owner.bounds.y + owner.bounds.height));
            }
        } else if (key == PlatformKeys.keyUp) {
            owner.selectedItemIndex = -1;
            if (owner.contentY + offsetY < owner.bounds.y) {
                owner.scrollBy(Math.min(owner.bounds.height / 2, owner.bounds.y - (owner.contentY + offsetY)));
            } else {
                owner.selectPrevious();
            }
        }
        return false;
    }

    public final boolean isActive() {
        return false;
    }

    public final boolean handlePointer(int x, int y, int index) {
        return false;
    }
}
