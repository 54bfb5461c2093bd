/*
 * Implements a keypad text editor with multi-tap entry, built on TextPager's line layout.
 * Characters live in chars, and the parallel charModes array records the mode in effect when each
 * one was written. Every change is pushed back through setText, and then the cursor, the line
 * position and the caret are recomputed from TextPager's packed lineStarts. Repeating one digit
 * key cycles through that key's keyTables string, a different key commits the pending character,
 * and each press also schedules a task 750 ms later. editMode 1 inserts character codes directly
 * instead. A symbol grid, opened from a key that depends on the input type, is drawn by
 * paintEditor and navigated until FIRE inserts the highlighted symbol.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextInput extends TextPager implements LayoutConstants {
    /**
     * These are parallel buffers with a fixed capacity of 1000. commitChar compares the charModes
     * entries of the last two characters.
     */
    public char[] chars = new char[1000];
    public byte[] charModes = new byte[1000];
    public int length = 0;
    public byte mode;
    /**
     * end bounds the shifts on insert and delete and caps moveCursorRight. cursor is the insertion
     * index in chars.
     */
    public int end = 0;
    public int cursor = 0;
    /**
     * lineIndex is the cursor's line in lineStarts, and lineOffset is its character offset within
     * that line.
     */
    public int lineIndex = 0;
    public int lineOffset = 0;
    public String[] keyTables;
    public int keyDigit;
    public String symbols;
    /**
     * Holds key minus KEY_NUM0 for the key of a pending multi-tap sequence, or -1 when none is
     * pending. pressCount is the index into that key's table.
     */
    public int lastKey = -1;
    public int pressCount = 0;
    public int upperCase = 0;
    /**
     * numeric is 1 in digit mode and 0 otherwise. upperCase is likewise 0 or 1.
     */
    public int numeric = 0;
    public int previousKey = -1;
    public int toggleState = 0;
    /**
     * The first toggleNumeric call sets this to toggleKey and the second sets it to 1.
     * setPreviousKey clears it to -1.
     */
    public int repeatKey = -1;
    public Timer commitTimer;
    public int toggleKey;
    public int symbolKey;
    public int inputType;
    public byte defaultMode;
    public boolean symbolMode = false;
    /**
     * drawGrid fills these symbol-grid metrics on each paint, and column and row select the
     * highlighted cell.
     */
    public int cellWidth;
    public int cellHeight;
    public int columns;
    public int rows;
    public int column;
    public int row;
    /**
     * These are the end points of the vertical caret line, recomputed by updateCaret.
     */
    public int caretX;
    public int caretTop;
    public int caretEndX;
    public int caretBottom;
    /**
     * Position 0 to 4 in the case and mode cycle used by input types 2 and 3. resetCase realigns
     * it with the mode of the last character.
     */
    public int cycle = 0;
    /**
     * When this is set, commitChar paints the editor onto CommandScreen.graphics and repaints the
     * screen.
     */
    public CommandScreen screen;
    public int editMode;

    public TextInput(int left, int top, int right, int bottom) {
        super(left, top, right, bottom, 0);
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.lastKey = -1;
        this.pressCount = 0;
        this.lineIndex = 0;
        this.lineOffset = 0;
        this.row = 0;
        this.column = 0;
        this.setInputType(PlatformKeys.platform, (byte)7);
        this.editMode = 0;
    }

    /**
     * The types differ in which of # and * toggles case and which cycles the symbols string, and
     * in the tables for keys 0 and 1. Keys 2 to 9 share letter tables with the digit last, so
     * pressing key 2 four times in a row reaches '2'.
     */
    public final void setInputType(int type, byte initialMode) {
        this.mode = initialMode;
        this.defaultMode = initialMode;
        this.inputType = type;
        this.keyTables = new String[10];
        if(type == 2) {
            this.symbols = " \n";
            this.toggleKey = Canvas.KEY_POUND;
            this.symbolKey = Canvas.KEY_STAR;
            this.keyTables[0] = "0+";
            this.keyTables[1] = ".|,'?!\"-()@/:_;+&%*=<>$[]{}\\~^i#`.|,";
        } else if(type == 1) {
            this.symbols = " #";
            this.toggleKey = Canvas.KEY_STAR;
            this.symbolKey = Canvas.KEY_POUND;
            this.keyTables[0] = "0+\n";
            this.keyTables[1] = ".|,'?!\"-()@/:_;+&%*=<>$[]{}\\~^i#`.|,\n";
        } else if(type == 3) {
            this.symbols = " \n";
            this.toggleKey = Canvas.KEY_STAR;
            this.symbolKey = Canvas.KEY_POUND;
            this.keyTables[0] = "0+=<>{}$%&";
            this.keyTables[1] = ".,-!?@~_()<{}>[]=%+*#$/\"\'\\:;|^,\n";
        } else {
            this.symbols = ".,\'?!\"-()@/:_;+&%*=<>$[]{}\\~^i#\n";
            this.toggleKey = Canvas.KEY_POUND;
            this.symbolKey = Canvas.KEY_STAR;
            this.keyTables[0] = " 0\n";
            this.keyTables[1] = "1.|-\'\"?!|@:*()[]=_%";
        }

        this.keyTables[2] = "abc2";
        this.keyTables[3] = "def3";
        this.keyTables[4] = "ghi4";
        this.keyTables[5] = "jkl5";
        this.keyTables[6] = "mno6";
        this.keyTables[7] = "pqrs7";
        this.keyTables[8] = "tuv8";
        this.keyTables[9] = "wxyz9";
    }

    /**
     * Dispatches keys three ways. While the symbol grid is open, every key goes to handleSpecial.
     * With editMode 1, character codes are inserted directly. Otherwise digit and symbol keys
     * drive multi-tap, and every other key goes to handleNavigation.
     */
    public final void handleKey(int key, int gameAction) {
        this.keyDigit = key - Canvas.KEY_NUM0;
        if(this.symbolMode) {
            this.handleSpecial(gameAction, key);
        } else if(this.editMode == 1) {
            if(key == Canvas.KEY_STAR) {
                this.setSymbols(1);
                this.symbolMode = true;
                return;
            }

            if(key != Canvas.KEY_POUND) {
                // Codes 32 to 126 are inserted as that character and -5 as a newline. The
                // character is committed at once, with no multi-tap delay.
                if(key >= 32 && key <= 126 || key == -5) {
                    char ch = key > 0 ? (char)key : '\n';

                    for(int i = this.end; i >= this.cursor + 1; --i) {
                        this.chars[i] = this.chars[i - 1];
                        this.charModes[i] = this.charModes[i - 1];
                    }

                    this.chars[this.cursor] = ch;
                    this.charModes[this.cursor] = this.mode;
                    ++this.length;
                    super.setText(this.chars, this.length);
                    this.commitChar();
                    return;
                }

                // Code 8 deletes the character before the cursor. Any other code, # included,
                // falls through to navigation.
                if(key == 8) {
                    this.backspace();
                    return;
                }
            }

            this.handleNavigation(key, gameAction);
        } else {
            // keyDigit lies outside 0 to 9 for non-digit keys; for example, KEY_POUND gives 35 -
            // 48 = -13. So only digit keys and the symbol key start multi-tap.
            if((this.keyDigit < 0 || this.keyDigit >= this.keyTables.length) && key != this.symbolKey) {
                this.handleNavigation(key, gameAction);
            } else {
                // Each input type opens the grid from its own key: 1 for types 1 and 3, and 0 for
                // type 2, both only outside numeric mode; * for type 0.
                if(this.inputType == 1 && key == Canvas.KEY_NUM1 && this.numeric != 1 || this.inputType == 0 && key == Canvas.KEY_STAR || this.inputType == 2 && key == Canvas.KEY_NUM0 && this.numeric != 1 || this.inputType == 3 && key == Canvas.KEY_NUM1 && this.numeric != 1) {
                    this.setSymbols(1);
                    this.symbolMode = true;
                    return;
                }

                int overwrite;
                // A first press starts a sequence at index 0 and inserts a character. Every type
                // but 1 first swaps key 1 to the short table from setSymbols(0).
                if(this.lastKey == -1) {
                    if(this.inputType != 1) {
                        this.setSymbols(0);
                    }

                    this.lastKey = this.keyDigit;
                    this.pressCount = 0;
                    overwrite = 0;
                } else {
                    // Cancelling the earlier timer leaves at most one task scheduled through
                    // commitTimer.
                    if(this.commitTimer != null) {
                        this.commitTimer.cancel();
                    }

                    // A different key commits the pending character by advancing end and the
                    // cursor, then starts a new sequence at index 0. The same key advances the
                    // index and overwrites the pending character, wrapping at the table's end; on
                    // "abc2", a fifth press goes from '2' back to 'a'.
                    if(this.keyDigit != this.lastKey) {
                        this.pressCount = 0;
                        this.lastKey = this.keyDigit;
                        ++this.end;
                        this.moveCursorRight();
                        this.updateCursorLine();
                        this.updateCaret();
                        overwrite = 0;
                    } else {
                        ++this.pressCount;
                        if(key == this.symbolKey) {
                            if(this.pressCount >= this.symbols.length()) {
                                this.pressCount = 0;
                            }
                        } else if(this.pressCount >= this.keyTables[this.lastKey].length()) {
                            this.pressCount = 0;
                        }

                        overwrite = 1;
                    }
                }

                this.writeChar(overwrite, key);
                // In numeric mode each press is final and is committed at once. Otherwise a
                // CommitTask is scheduled 750 ms later on a new Timer.
                if(this.numeric == 1) {
                    this.commitChar();
                } else {
                    this.commitTimer = new Timer();
                    this.commitTimer.schedule(new CommitTask(this), 750L);
                }

            }
        }
    }

    /**
     * Picks a table and an index, applies upper case, and then either inserts at the cursor or
     * overwrites the pending character there.
     */
    private void writeChar(int overwrite, int key) {
        String[] digits = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#"};
        String table;
        int index;
        // In numeric mode the digit itself is written, and a negative lastKey writes '*' or '#'.
        // For example, KEY_POUND leaves lastKey at -13, so index 11 gives "#". Type 2's symbol key
        // cycles symbols instead.
        if(this.numeric == 1 && !this.symbolMode) {
            if(this.inputType != 2 || key != this.symbolKey) {
                table = digits[this.lastKey < 0 ? (key == Canvas.KEY_POUND ? 11 : 10) : this.lastKey];
                index = 0;
            } else {
                table = this.symbols;
                index = this.pressCount;
            }
        } else {
            // In text mode, a negative keyDigit selects the symbols string; type 1 pressing #
            // twice gives ' ' and then '#'. handleSpecial's keyDigit of -53 goes to
            // keyTables[lastKey] instead, and handleSpecial sets lastKey to 1.
            table = this.keyDigit < 0 && (!this.symbolMode || this.keyDigit != -53) ? this.symbols : this.keyTables[this.lastKey];
            index = this.pressCount;
        }

        char ch = table.charAt(index);
        if(this.upperCase == 1) {
            ch = Character.toUpperCase(ch);
        }

        // A fresh character and every grid pick shift chars[cursor..end-1] right by one and grow
        // length. A wrapped repeat has pressCount 0 but overwrite 1, so like any repeat it only
        // replaces chars[cursor].
        if(this.pressCount == 0 && overwrite == 0 || this.symbolMode) {
            for(int i = this.end; i >= this.cursor + 1; --i) {
                this.chars[i] = this.chars[i - 1];
                this.charModes[i] = this.charModes[i - 1];
            }

            this.chars[this.cursor] = ch;
            this.charModes[this.cursor] = this.mode;
            ++this.length;
        } else {
            this.chars[this.cursor] = ch;
            this.charModes[this.cursor] = this.mode;
        }

        super.setText(this.chars, this.length);
    }

    /**
     * Set 0 is the short table for key 1. Set 1 is the 37-character grid set, which ends in a
     * newline.
     */
    private void setSymbols(int set) {
        this.keyTables[1] = null;
        if(set == 0) {
            this.keyTables[1] = ".|~,\'?!\"1-()@/:_";
        } else {
            this.keyTables[1] = ".|,\'?!\"-()@/:_;+&%*=<>$[]{}\\~^#`\u00a1\u00a2\u00a3\u00a4\n";
        }

    }

    /**
     * FIRE makes cellIndex the pressCount with lastKey 1, so writeChar reads keyTables[1] at that
     * cell. The symbol is then committed and the grid closed. Direction keys and keypad 2, 4, 6
     * and 8 move the highlight.
     */
    private void handleSpecial(int gameAction, int key) {
        if(gameAction == Canvas.FIRE) {
            this.pressCount = this.cellIndex();
            this.lastKey = 1;
            this.keyDigit = -53;
            this.writeChar(0, key);
            ++this.end;
            this.moveCursorRight();
            this.updateCursorLine();
            this.updateCaret();
            this.symbolMode = false;
            this.lastKey = -1;
        } else if(gameAction == Canvas.LEFT || key == Canvas.KEY_NUM4) {
            this.moveColumnLeft();
        } else if(gameAction == Canvas.RIGHT || key == Canvas.KEY_NUM6) {
            this.moveColumnRight();
        } else if(gameAction == Canvas.UP || key == Canvas.KEY_NUM2) {
            this.moveRowUp();
        } else if(gameAction == Canvas.DOWN || key == Canvas.KEY_NUM8) {
            this.moveRowDown();
        }

    }

    /**
     * Stores ch in the cursor slot without shifting later characters or setting its charModes
     * entry, then counts it, moves past it and closes symbol mode.
     */
    public final void appendChar(char ch) {
        this.chars[this.cursor] = ch;
        ++this.length;
        ++this.end;
        super.setText(this.chars, this.length);
        this.moveCursorRight();
        this.updateCursorLine();
        this.updateCaret();
        this.symbolMode = false;
    }

    /**
     * Does nothing in symbol mode or with the cursor at 0. Otherwise it shifts chars[cursor..end]
     * left by one over the character before the cursor and moves the cursor back.
     */
    public final void backspace() {
        if(!this.symbolMode) {
            if(this.cursor > 0) {
                --this.end;

                for(int i = this.cursor - 1; i <= this.end; ++i) {
                    this.chars[i] = this.chars[i + 1];
                    this.charModes[i] = this.charModes[i + 1];
                }

                --this.length;
                super.setText(this.chars, this.length);
                this.moveCursorLeft();
                this.updateCursorLine();
                this.updateCaret();
            }

        }
    }

    public final void paintWithCaret(Graphics g, boolean showCaret) {
        super.paint(g);
        if(showCaret) {
            g.drawLine(this.caretX, this.caretTop, this.caretEndX, this.caretBottom);
        }

    }

    /**
     * The grid is drawn first so the highlighted cell is painted over it.
     */
    public final void paintEditor(Graphics g) {
        this.drawGrid(g);
        this.drawCell(g, this.getCaretX(), this.getCaretY());
    }

    /**
     * Cell size follows the font: the width of '@' and the font height, each plus 6. Rows use
     * ceiling division, so the 37-character set with 10 columns gives 3 remainder 7, which is 4
     * rows. The grid starts 24 pixels down on 176- or 240-wide screens and 4 pixels down
     * otherwise.
     */
    private void drawGrid(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.right + 1, this.bottom);
        g.setColor(0);
        int lineEndY;
        int lineY;
        if(CommandScreen.screenWidth != 176 && CommandScreen.screenWidth != 240) {
            lineEndY = 4;
            lineY = 4;
        } else {
            lineEndY = 24;
            lineY = 24;
        }

        int gridWidth = this.right - 4;
        this.cellWidth = font.charWidth('@') + 6;
        this.cellHeight = font.getHeight() + 6;
        this.columns = (gridWidth - 4) / this.cellWidth;
        this.rows = this.keyTables[1].length() / this.columns;
        int rowCount;
        if(this.keyTables[1].length() % this.columns == 0) {
            rowCount = this.rows;
        } else {
            rowCount = this.rows + 1;
        }

        this.rows = rowCount;

        // horizontal grid lines
        for(int line = 0; line < this.rows + 1; ++line) {
            g.drawLine(4, lineY, 4 + this.cellWidth * this.columns, lineEndY);
            lineY = lineEndY = lineY + this.cellHeight;
        }

        int lineEndX = 4;
        int lineX = 4;
        int gridTop;
        int gridBottom = (gridTop = CommandScreen.screenWidth != 176 && CommandScreen.screenWidth != 240 ? 4 : 24) + this.cellHeight * this.rows;

        // vertical grid lines
        for(int line = 0; line < this.columns + 1; ++line) {
            g.drawLine(lineX, gridTop, lineEndX, gridBottom);
            lineX = lineEndX = lineX + this.cellWidth;
        }

        int textX = 4 + this.cellWidth / 5;
        int textY = CommandScreen.screenWidth != 176 && CommandScreen.screenWidth != 240 ? 5 : 26;
        int charIndex = 0;

        for(int gridRow = 0; gridRow < this.rows; ++gridRow) {
            for(int gridColumn = 0; gridColumn < this.columns; ++gridColumn) {
                // The last row may be partly empty, so slots past the end of the set draw nothing.
                if(charIndex < this.keyTables[1].length()) {
                    g.drawChar(this.keyTables[1].charAt(charIndex), textX, textY, 0);
                }
                ++charIndex;
                textX += this.cellWidth;
            }

            textX = 7;
            textY += this.cellHeight;
        }

    }

    public final String getCharSet() {
        return this.keyTables[1];
    }

    /**
     * The first call arms the toggle, and the second flips numeric and parks repeatKey at 1. Later
     * calls do nothing until setPreviousKey resets it to -1.
     */
    public final void toggleNumeric() {
        if(this.repeatKey == this.toggleKey) {
            if(this.repeatKey != 1) {
                this.numeric = this.numeric == 0?1:0;
                this.repeatKey = 1;
            }
        } else if(this.repeatKey != 1) {
            this.repeatKey = this.toggleKey;
        }

    }

    /**
     * Sets length, end and cursor to newLength, which puts the cursor after the last character.
     */
    public final void setLength(int newLength) {
        this.length = newLength;
        super.setText(this.chars, this.length);
        this.end = this.length;
        this.cursor = this.end;
        this.updateCursorLine();
        this.updateCaret();
    }

    /**
     * caretTop is the cursor line's row within the visible window, from firstLine, times the row
     * height.
     */
    public final void updateCaret() {
        int skipped = 0;
        int visibleRow = this.lineIndex - super.firstLine;
        this.caretTop = this.top + visibleRow * this.getRowHeight();
        this.caretBottom = this.caretTop + this.getRowHeight();
        // The low 29 bits of a lineStarts entry hold the index of the line's first character.
        int start = TextPager.unboxInt((Integer)super.lineStarts.elementAt(this.lineIndex)) & 536870911;
        if(this.length != 0) {
            // A leading newline or space is skipped and subtracted from lineOffset before
            // measuring. caretX is left plus the width of the characters before the cursor plus 2,
            // or left plus 1 at the line start or in empty text.
            if(this.chars[start] == 10 || this.chars[start] == 32) {
                ++skipped;
                ++start;
            }

            if(this.lineOffset > skipped) {
                this.caretX = super.left + font.charsWidth(this.chars, start, this.lineOffset - skipped) + 2;
            } else {
                this.caretX = super.left + 1;
            }
        } else {
            this.caretX = super.left + 1;
        }

        this.caretEndX = this.caretX;
    }

    /**
     * Ends the pending multi-tap and moves end and the cursor past the character. Upper case is
     * reset unless, in text mode, the last two characters share a mode and are both upper case.
     * With fewer than two characters it is always reset.
     */
    public final synchronized void commitChar() {
        this.lastKey = -1;
        ++this.end;
        this.moveCursorRight();
        this.updateCursorLine();
        this.updateCaret();
        if(this.length >= 2) {
            if(this.numeric == 0) {
                if(this.charModes[this.length - 2] == this.charModes[this.length - 1]) {
                    if(!Character.isUpperCase(this.chars[this.length - 2]) || !Character.isUpperCase(this.chars[this.length - 1])) {
                        this.resetCase();
                    }
                } else {
                    this.resetCase();
                }
            }
        } else {
            this.resetCase();
        }

        if(this.screen != null) {
            this.paintWithCaret(CommandScreen.graphics, true);
            this.screen.repaint();
        }

    }

    private void resetCase() {
        this.upperCase = 0;
        // cycle 0 matches default-mode text and cycle 2 matches mode 0, so the next toggle press
        // in handleNavigation continues from the mode of the last character.
        this.cycle = this.charModes[this.length - 1] != 0?0:2;
    }

    private void moveUp() {
        if(this.lineIndex > 0) {
            int previous = this.lineIndex--;
            this.updateLineOffset();
            this.adjustScroll(previous, this.lineIndex);
        }

    }

    /**
     * Clamps lineOffset to the line's length: the next line's start, minus this line's start,
     * minus the count in bits 29 and 30 of this line's entry. For example, starts of 0 and 12 with
     * a count of 1 give a length of 11, so an offset of 15 becomes 11.
     */
    private void updateLineOffset() {
        int lineLength = TextPager.unboxInt((Integer)super.lineStarts.elementAt(this.lineIndex + 1)) & 536870911;
        int start = TextPager.unboxInt((Integer)super.lineStarts.elementAt(this.lineIndex)) & 536870911;
        lineLength -= start + ((TextPager.unboxInt((Integer)super.lineStarts.elementAt(this.lineIndex)) & 1610612736) >> 29);
        if(lineLength < this.lineOffset) {
            this.lineOffset = lineLength;
        }

    }

    private void moveDown() {
        if(this.lineIndex < this.lineCount - 1) {
            int previous = this.lineIndex++;
            this.updateLineOffset();
            this.adjustScroll(previous, this.lineIndex);
        }

    }

    private void adjustScroll(int previousLine, int newLine) {
        if(newLine > previousLine) {
            if(newLine >= super.firstLine + this.visibleLines) {
                super.firstLine = super.firstLine + newLine - previousLine;
                if(super.firstLine > this.lineCount - this.visibleLines) {
                    super.firstLine = this.lineCount - this.visibleLines;
                }
            }
        } else if(newLine < super.firstLine) {
            super.firstLine = super.firstLine - previousLine + newLine;
            if(super.firstLine < 0) {
                super.firstLine = 0;
            }
        }

    }

    /**
     * Rebuilds the cursor index as the line start plus lineOffset after moveUp or moveDown changes
     * the line.
     */
    private void updateCursorPos() {
        this.cursor = TextPager.unboxInt((Integer)super.lineStarts.elementAt(this.lineIndex)) & 536870911;
        this.cursor += this.lineOffset;
    }

    /**
     * The cursor never moves past end, the last committed position.
     */
    private void moveCursorRight() {
        if(this.cursor < this.end) {
            ++this.cursor;
        } else {
            this.cursor = this.end;
        }

    }

    /**
     * Moving left from index 0 wraps round to end.
     */
    private void moveCursorLeft() {
        if(this.cursor > 0) {
            --this.cursor;
        } else {
            this.cursor = this.end;
        }

    }

    /**
     * A cursor exactly at the next line's start stays on the earlier line. With line starts of 0
     * and 10 and the cursor at 10, lineIndex is 0 and lineOffset is 10.
     */
    private void updateCursorLine() {
        int previous = this.lineIndex;

        // find the line that contains the cursor
        int line;
        for(line = 0; line < this.lineCount && (TextPager.unboxInt((Integer)super.lineStarts.elementAt(line + 1)) & 536870911) < this.cursor; ++line) {
        }

        this.lineIndex = line;
        this.lineOffset = this.cursor - (TextPager.unboxInt((Integer)super.lineStarts.elementAt(this.lineIndex)) & 536870911);
        this.adjustScroll(previous, this.lineIndex);
    }

    public final String getModeLabel() {
        String label = null;
        if(this.numeric == 1) {
            label = "123";
        } else if(this.upperCase == 0) {
            label = "abc";
        } else if(this.upperCase == 1) {
            label = "ABC";
        }

        return label;
    }

    /**
     * Cells are numbered row by row, so column 3 of row 2 with 10 columns is index 23.
     */
    private int cellIndex() {
        return this.column + this.row * this.columns;
    }

    public final void setPreviousKey(int key) {
        this.previousKey = key;
        this.repeatKey = -1;
    }

    /**
     * With 37 characters and 10 columns, index 36 (column 6 of row 3) cannot move right, because
     * index 37 lies past the set.
     */
    private void moveColumnRight() {
        if(this.column + 1 < this.columns && this.cellIndex() + 1 < this.keyTables[1].length()) {
            ++this.column;
        }

    }

    private void moveColumnLeft() {
        if(this.column - 1 >= 0) {
            --this.column;
        }

    }

    /**
     * From index 28, moving down would reach 38, which is beyond the 37 characters, so the row is
     * kept.
     */
    private void moveRowDown() {
        if(this.row + 1 < this.rows && this.cellIndex() + this.columns < this.keyTables[1].length()) {
            ++this.row;
        }

    }

    private void moveRowUp() {
        if(this.row - 1 >= 0) {
            --this.row;
        }

    }

    /**
     * The selected cell is filled grey, and its character is drawn in black on top.
     */
    private void drawCell(Graphics g, int x, int y) {
        g.setColor(192, 192, 192);
        g.fillRect(x, y, this.cellWidth, this.cellHeight);
        g.setColor(0);
        g.drawChar(this.keyTables[1].charAt(this.cellIndex()), x + 3, y + 1, 0);
    }

    private int getCaretX() {
        return this.column * this.cellWidth + 4;
    }

    private int getCaretY() {
        // Uses the same top offset of 24 or 4 pixels as drawGrid, so the highlight lines up with
        // the grid cells.
        return CommandScreen.screenWidth != 176 && CommandScreen.screenWidth != 240?this.row * this.cellHeight + 4:this.row * this.cellHeight + 24;
    }

    /**
     * Left and right move through the text index. Up and down change line, keep the offset where
     * the new line allows it, and redraw the caret only if the cursor index changed.
     */
    private void handleNavigation(int key, int gameAction) {
        int previousCursor;
        if(gameAction == Canvas.LEFT) {
            this.moveCursorLeft();
            this.updateCursorLine();
            this.updateCaret();
        } else if(gameAction == Canvas.RIGHT) {
            this.moveCursorRight();
            this.updateCursorLine();
            this.updateCaret();
        } else if(gameAction == Canvas.DOWN) {
            this.moveDown();
            previousCursor = this.cursor;
            this.updateCursorPos();
            if(this.cursor != previousCursor) {
                this.updateCaret();
            }
        } else if(gameAction == Canvas.UP) {
            this.moveUp();
            previousCursor = this.cursor;
            this.updateCursorPos();
            if(previousCursor != this.cursor) {
                this.updateCaret();
            }
        } else if(key == this.toggleKey && this.numeric != 1 && this.inputType != 2 && this.inputType != 3) {
            this.upperCase = this.upperCase == 0?1:0;
            if(this.previousKey == this.toggleKey) {
                if(this.toggleState == 0) {
                    this.mode = (byte)(this.mode == 0?this.defaultMode:0);
                    this.toggleState = 1;
                } else {
                    this.toggleState = 0;
                }
            }
        } else if(key == this.toggleKey && (this.inputType == 2 || this.inputType == 3)) {
            ++this.cycle;
            this.cycle %= 5;
            switch(this.cycle) {
                case 0:
                    this.upperCase = 0;
                    this.mode = this.defaultMode;
                    this.numeric = 0;
                    break;
                case 1:
                    this.upperCase = 1;
                    break;
                case 2:
                    this.upperCase = 0;
                    this.mode = 0;
                    break;
                case 3:
                    this.upperCase = 1;
                    break;
                case 4:
                    this.numeric = 1;
            }
        }

    }
}
