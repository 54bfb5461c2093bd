/*
 * Splits a char array into lines that fit a width and pages through them a screenful at a time,
 * drawing with either a system Font (fontMode 0) or a TextRenderer2. layoutText and findBreakPoint
 * fill lineStarts: each entry holds a start offset in its low 29 bits, plus bit 29 or bit 30 to
 * say that one or two separator chars open the line. The same pass records where a caret falls,
 * for an underline. paint draws rows from firstLine, and scroll moves by whole pages, keeping
 * pageNumber in step. setFont and setBounds recompute how many rows fit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextPager {
	public int left;
	public int top;
	public int right;
	public int bottom;
	public Font font;
	public int lineHeight;
	public int lineSpacing;
	public int visibleLines;
	public Vector lineStarts;
	public int lineCount;
	public char[] text;
	public int pageNumber;
	public String pageLabel;
	public int textLength;
	public int firstLine;
	private int selectionX;
	private int selectionWidth;
	private int selectionLine;
	private boolean hasSelection;
	private int color;
	private final int fontMode;
	private int maxLineWidth;
	public TextRenderer2 renderer;

	public TextPager(int left, int top, int right, int bottom, int fontMode) {
		this.color = -16777216;
		this.pageNumber = 1;
		this.firstLine = 0;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		// Width minus 2 pixels of padding on each side, matching paint's left + 2 start. For
		// example, left 0 and right 239 give 236.
		this.maxLineWidth = this.right - this.left + 1 - 4;
		this.fontMode = fontMode;
		if (fontMode == 0) {
			this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			this.lineHeight = this.font.getHeight();
			this.lineSpacing = getSpacingForSystemSize(this.font.getSize());
		} else {
			// paint() sets this font; MIDP reads null as the default font, MicroEmulator throws
			this.font = Font.getDefaultFont();
			this.renderer = TextRenderer2.create();
			this.renderer.setStyle(17, 0, -16777216);
			this.lineHeight = 17;
			this.lineSpacing = getSpacingForSize(17);
		}

		// Integer division drops a partial row. For example, top 0, bottom 199 and a row height of
		// 20 give 10 lines.
		this.visibleLines = (this.bottom - this.top + 1) / this.getRowHeight();
	}

	public final void setFont(int size, int style, int color) {
		this.color = color;
		if (this.fontMode == 0) {
			this.font = Font.getFont(Font.FACE_SYSTEM, style, size);
			// If bold is no wider than plain on 'E', bold is taken as unsupported and the plain
			// font is used.
			if (style == Font.STYLE_BOLD) {
				Font regular = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
				if (this.font.charWidth('E') == regular.charWidth('E')) {
					this.font = regular;
				}
			}

			this.lineHeight = this.font.getHeight();
			this.lineSpacing = getSpacingForSystemSize(this.font.getSize());
		} else {
			this.renderer.setStyle(size, style, color);
			this.lineHeight = size;
			this.lineSpacing = getSpacingForSize(size);
		}

		this.visibleLines = (this.bottom - this.top + 1) / this.getRowHeight();
	}

	public final void setColor(int color) {
		this.color = color;
		if (this.renderer != null) {
			this.renderer.color = color;
		}

	}

	public final int measureWidth(char[] text, int offset, int length) {
		return this.fontMode == 0 ? this.font.charsWidth(text, offset, length)
				: this.renderer.measure(text, offset, length);
	}

	private final void drawChars(Graphics g, char[] text, int offset,
			int length, int x, int y, int anchor) {
		if (this.fontMode == 0) {
			g.drawChars(text, offset, length, x, y, anchor);
		} else {
			// The renderer path always uses TOP|LEFT and ignores the anchor passed in.
			this.renderer.draw(g, text, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
		}

	}

	public final void setText(char[] text, int length) {
		this.layoutText(text, length, 0);
		this.hasSelection = false;
		// ASCII-only text drawn by the renderer gets no extra line spacing, so the row height
		// becomes lineHeight alone.
		if (!StringUtils.containsNonAscii(new String(text))
				&& this.fontMode != 0) {
			this.lineSpacing = 0;
		}

	}

	public final void setTextAndScroll(char[] text, int length, int caret) {
		this.layoutText(text, length, caret);
		// Moves to the page holding the selection line. For example, with 10 visible lines and
		// selectionLine 25: 25 - 10 = 15, rounded up to 20, page 3, so rows 20 to 29 are shown.
		// With selectionLine 5 the value goes negative and is clamped to page 1.
		this.firstLine = this.selectionLine - this.visibleLines;
		if (this.firstLine < 0) {
			this.firstLine = 0;
		}
		if (this.visibleLines > 0) {
			// start on a page that holds the selection, so that scroll() pages and numbers it
			this.firstLine = (this.firstLine + this.visibleLines - 1) / this.visibleLines * this.visibleLines;
			this.pageNumber = this.firstLine / this.visibleLines + 1;
		}

		if (!StringUtils.containsNonAscii(new String(text))
				&& this.fontMode != 0) {
			this.lineSpacing = 0;
		}

	}

	public final Vector setTextReturnLines(char[] text, int length) {
		this.layoutText(text, length, 0);
		this.hasSelection = false;
		if (!StringUtils.containsNonAscii(new String(text))
				&& this.fontMode != 0) {
			this.lineSpacing = 0;
		}

		return this.lineStarts;
	}

	/**
	 * Reuses lineStarts already computed, e.g. by setTextReturnLines, without layout; textLength
	 * and the selection are left as they were.
	 */
	public final void setLines(char[] text, Vector lineStarts, int lineCount) {
		this.text = text;
		this.lineStarts = lineStarts;
		this.lineCount = lineCount;
		if (!StringUtils.containsNonAscii(new String(text))
				&& this.fontMode != 0) {
			this.lineSpacing = 0;
		}

	}

	/**
	 * Builds lineCount + 1 entries: entry 0 is 0, entry k is where line k starts, and the last
	 * entry is length. A line ends at the next entry's masked offset, so separators are never
	 * drawn.
	 */
	private final void layoutText(char[] text, int length, int caret) {
		this.text = text;
		this.textLength = length;
		int remaining = length;
		this.selectionLine = 0;
		this.hasSelection = false;
		this.selectionX = 0;
		this.selectionWidth = 0;
		this.lineStarts = new Vector(1, 1);
		int breakPos = 0;
		int lineWidth = 0;
		int scanFrom = 0;
		this.lineCount = 0;
		this.lineStarts.insertElementAt(boxInt(0), this.lineCount);
		// A leading space is flagged with bit 29, so paint skips it.
		if (remaining != 0 && text[0] == ' ') {
			breakPos = unboxInt((Integer) this.lineStarts
					.elementAt(this.lineCount));
			breakPos |= 536870912;
			this.lineStarts.setElementAt(boxInt(breakPos), this.lineCount);
		}

		while (remaining != 0) {
			breakPos = this.findBreakPoint(text, scanFrom, length, caret);
			remaining = length - breakPos;
			++this.lineCount;
			this.lineStarts.insertElementAt(boxInt(breakPos), this.lineCount);
			if (remaining != 0
					&& (text[breakPos] == '\n' || text[breakPos] == '\r')) {
				// A CR LF or LF CR pair counts as one break and is flagged with bit 30 (skip 2). A
				// lone CR or LF, like a space, gets bit 29 (skip 1).
				if (remaining > 1) {
					if (text[breakPos] == '\r' && text[breakPos + 1] == '\n'
							|| text[breakPos] == '\n' && text[breakPos + 1] == '\r') {
						scanFrom = breakPos + 2;
						breakPos = unboxInt((Integer) this.lineStarts
								.elementAt(this.lineCount));
						breakPos |= 1073741824;
						this.lineStarts.setElementAt(boxInt(breakPos),
								this.lineCount);
					} else {
						scanFrom = breakPos + 1;
						breakPos = unboxInt((Integer) this.lineStarts
								.elementAt(this.lineCount));
						breakPos |= 536870912;
						this.lineStarts.setElementAt(boxInt(breakPos),
								this.lineCount);
					}
				} else {
					scanFrom = breakPos + 1;
					breakPos = unboxInt((Integer) this.lineStarts
							.elementAt(this.lineCount));
					breakPos |= 536870912;
					this.lineStarts.setElementAt(boxInt(breakPos), this.lineCount);
				}
			} else if (remaining != 0 && text[breakPos] == ' ') {
				scanFrom = breakPos + 1;
				breakPos = unboxInt((Integer) this.lineStarts
						.elementAt(this.lineCount));
				breakPos |= 536870912;
				this.lineStarts.setElementAt(boxInt(breakPos), this.lineCount);
			} else {
				// The break fell inside a word, so the next line starts exactly there with nothing
				// to skip.
				scanFrom = breakPos;
			}
		}

	}

	/**
	 * Scans word by word from from, adding each segment's width, where a segment begins at the
	 * previous space. It returns the index of an explicit newline, the break chosen by
	 * adjustBreakPoint on overflow, or max at the end of the text. The first word ending at or
	 * after caret sets the selection line, with selectionX and selectionWidth as the width before
	 * and after that word.
	 */
	private final int findBreakPoint(char[] text, int from, int max,
			int caret) {
		int scanPos = from;
		int lineStart = from;
		int width = 0;
		if (from > max) {
			return -1;
		}
		while (scanPos < max) {
			wordEnd: {
				try {
					// scan to the end of the current word
					while (text[scanPos] != '\n' && text[scanPos] != '\r'
							&& text[scanPos] != '\u2029') {
						if (++scanPos < max && text[scanPos] != ' ') {
							continue;
						}

						if (!this.hasSelection) {
							this.selectionX = width;
						}

						width += this.measureWidth(text, from, scanPos - from);
						if (width > this.maxLineWidth) {
							return this.adjustBreakPoint(scanPos, from,
									lineStart, text);
						}

						if (!this.hasSelection && scanPos >= caret) {
							this.hasSelection = true;
							this.selectionLine = this.lineCount + 1;
							this.selectionWidth = width;
						}
						break wordEnd;
					}

					// explicit line break
					if (!this.hasSelection) {
						this.selectionX = width;
					}

					width += this.measureWidth(text, from, scanPos - from);
					if (width > this.maxLineWidth) {
						return this.adjustBreakPoint(scanPos, from, lineStart,
								text);
					}

					if (!this.hasSelection && scanPos >= caret) {
						this.hasSelection = true;
						this.selectionLine = this.lineCount + 1;
						this.selectionWidth = width;
					}

					return scanPos;
				} catch (Exception ex) {
				}
			}

			if (width <= this.maxLineWidth) {
				from = scanPos;
			}
		}

		// A caret past the end of the text puts the selection on the last line.
		if (caret > max) {
			this.selectionLine = this.lineCount + 1;
			this.selectionWidth = width;
		}

		if (from < max) {
			from++;
		}
		return from;
	}

	/**
	 * If the line already holds earlier words, it breaks at the start of the overflowing word,
	 * i.e. its leading space. A single word wider than the line is cut: the system font drops one
	 * char at a time until the word fits, and the renderer asks truncateToWidth for the count.
	 */
	private final int adjustBreakPoint(int breakPos, int wordStart, int lineStart, char[] text) {
		if (wordStart != lineStart)
			return wordStart;
		if (this.fontMode == 0) {
			do {
				breakPos--;
			} while (this.measureWidth(text, wordStart, breakPos - wordStart) > this.maxLineWidth);
			return breakPos;
		}
		return wordStart + this.renderer.truncateToWidth(text, wordStart, breakPos - wordStart,
				this.maxLineWidth, true, false);
	}

	public final void paint(Graphics g) {
		if (this.visibleLines == 0) {
			return;
		}
		int rowY = this.top;
		int x = left + 2;
		
		g.setFont(this.font);
		g.setColor(this.color);
		// Total pages round up. For example, 25 lines with 10 visible gives "1/3".
		this.pageLabel = "" + this.pageNumber + "/"
				+ (this.lineCount + this.visibleLines - 1) / this.visibleLines;
		for (int i = 0; i < this.visibleLines; i++) {
			int line = this.firstLine + i;
			// Rows off screen are not drawn but still advance rowY, so later rows keep their
			// place.
			if (rowY >= 0 && rowY <= CommandScreen.screenHeight) {
				if (line >= this.lineCount) {
					break;
				}
				int startPos = unboxInt((Integer) this.lineStarts.elementAt(line));
				// For example, an entry of (1 << 30) | 57 gives a skip of 2, so drawing starts at
				// 59.
				int extraOffset = (startPos & 1610612736) >> 29;
				startPos = (startPos & 536870911) + extraOffset;
				int endPos = unboxInt((Integer) this.lineStarts
						.elementAt(line + 1)) & 536870911;
				this.drawChars(g, this.text, startPos, endPos - startPos, x,
						rowY, Graphics.TOP | Graphics.LEFT);
			}
			rowY += this.getRowHeight();
		}
		if (this.hasSelection) {
			// The underline sits at the bottom of the selection row, relative to firstLine and
			// less the spacing, and runs from selectionX to selectionWidth.
			int y = (this.selectionLine - this.firstLine) * this.getRowHeight()
					- this.lineSpacing;
			int selX = this.selectionX;
			if (selX != 0) {
				selX += 2;
			}
			g.drawLine(selX + 1, this.top + y, this.selectionWidth + 1, this.top + y);
		}

	}

	/**
	 * Direction 1 goes forward and any other value goes back. Forward stops when the remaining
	 * lines fit, e.g. lineCount 25 with firstLine 20 and 10 visible leaves 5 lines.
	 */
	public final void scroll(int direction) {
		if (direction == 1) {
			if (this.lineCount - this.firstLine <= this.visibleLines) {
				return;
			}
			this.firstLine += this.visibleLines;
			++this.pageNumber;
		} else {
			if (this.firstLine == 0) {
				return;
			}
			this.firstLine -= this.visibleLines;
			--this.pageNumber;
		}

	}

	/**
	 * Does not lay the text out again; lineStarts keep the old width until the text is set again.
	 */
	public final void setBounds(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.maxLineWidth = this.right - this.left + 1 - 4;
		this.visibleLines = (this.bottom - this.top + 1) / this.getRowHeight();
	}

	public static int unboxInt(Integer value) {
		return value.intValue();
	}

	private static Integer boxInt(int value) {
		return new Integer(value);
	}

	public final int getRowHeight() {
		return this.lineHeight + this.lineSpacing;
	}

	/**
	 * Extra pixels between rows for renderer sizes; any unlisted size gets 0.
	 */
	public static int getSpacingForSize(int size) {
		byte spacing = 0;
		switch (size) {
		case 14:
			spacing = 1;
			break;
		case 17:
			spacing = 2;
			break;
		case 21:
			spacing = 2;
			break;
		case 26:
			spacing = 3;
		}

		return spacing;
	}

	/**
	 * Keyed by the Font.SIZE_* constants; any other value gets 0.
	 */
	public static int getSpacingForSystemSize(int fontSize) {
		byte spacing = 0;
		switch (fontSize) {
		case Font.SIZE_MEDIUM:
			spacing = 3;
			break;
		case Font.SIZE_SMALL:
			spacing = 2;
			break;
		case Font.SIZE_LARGE:
			spacing = 5;
		}

		return spacing;
	}
}
