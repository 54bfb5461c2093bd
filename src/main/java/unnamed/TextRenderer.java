/*
 * Rasterises bitmap-font text into an int pixel array, one character or glyph cluster per drawChar
 * call. setFont loads per-glyph metrics and bitmaps from a resource, and setTarget supplies the
 * pixel array and its row stride. setPosition sets the pen from an IntPair that drawChar writes
 * back to after each character, so the caller's object follows the pen. With script 0 the glyph of
 * currentChar is drawn; otherwise the glyphs in clusterGlyphs are drawn up to the one flagged as
 * last. measureOnly suppresses pixel writes in drawGlyph and drawBottomLine while the pen still
 * advances.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;

public final class TextRenderer {

    /**
     * Draws either an underline spaceWidth long on row fontHeight minus 2 or, when not
     * underlining, a shadow block spaceWidth wide and fontHeight tall, at the pen and without
     * moving it.
     */
    public final void drawBottomLine() {
        if (!measureOnly && (styleFlags & Font.STYLE_UNDERLINED) != 0) {
            for (int k = 0; k < spaceWidth; k++) {
                int l = (-2 + fontHeight + penY) * stride + penX + k;
                pixels[l] = color;
            }

            return;
        }
        if (!measureOnly && shadowColor != 0) {
            for (int i1 = 0; i1 < fontHeight; i1++) {
                for (int j = 0; j < spaceWidth; j++) {
                    int k1 = (i1 + penY) * stride + penX + j;
                    pixels[k1] = shadowColor;
                }

            }

        }
    }

    /**
     * A big-endian 16-bit length comes first, then that many bytes: the glyph count, followed by
     * one record per glyph.
     */
    private void loadFontData(String path) {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
            byte header[] = new byte[2];
            stream.readFully(header, 0, 2);
            byte data[] = new byte[256 * (0xff & header[0]) + (0xff & header[1])];
            stream.readFully(data, 0, data.length);
            stream.close();
            int recordLength = 0;
            // Each record, metrics included, must fit in 200 bytes.
            byte glyph[] = new byte[200];
            // filled starts at -1, not 0, so no glyph is stored before the first length byte is
            // read.
            int filled = -1;
            boolean needHeader = true;
            // Glyph i is later looked up by character code i plus 32.
            int glyphCount = data[0] & 0xff;
            xOffsets = new byte[glyphCount];
            glyphWidths = new byte[glyphCount];
            bitmapWidths = new byte[glyphCount];
            glyphBitmaps = new byte[glyphCount][];
            int glyphIndex = 0;
            int i = 1;
            // each record is a length byte followed by three metric bytes and the bitmap
            while (i < data.length || recordLength == filled) {
                // The record is stored as soon as filled reaches its length, and the second loop
                // condition lets the final record be stored after i has passed the end. For
                // example, length byte 4 gives recordLength 7: three metric bytes plus four bitmap
                // bytes.
                if (recordLength == filled) {
                    storeGlyph(glyph, recordLength, glyphIndex);
                    glyphIndex++;
                    needHeader = true;
                    filled = -1;
                    continue;
                }
                if (needHeader) {
                    recordLength = (data[i] & 0xff) + 3;
                    needHeader = false;
                    filled = 0;
                    i++;
                } else {
                    glyph[filled] = data[i];
                    filled++;
                    i++;
                }
            }

        } catch (Exception exception) {
            // A failure is printed and leaves the glyph arrays partly filled.
            exception.printStackTrace();
        }
    }

    /**
     * Byte 1 is the bitmap width, stored in bitmapWidths, and byte 2 is the pen advance, stored in
     * glyphWidths; bytes from 3 on are copied as the bitmap.
     */
    private void storeGlyph(byte glyph[], int length, int index) {
        byte xOffset = glyph[0];
        byte width = glyph[1];
        byte advance = glyph[2];
        byte bitmap[] = new byte[length - 3];
        for (int k = 3; k < length; k++) {
            bitmap[k - 3] = glyph[k];
        }

        xOffsets[index] = xOffset;
        glyphWidths[index] = advance;
        bitmapWidths[index] = width;
        glyphBitmaps[index] = bitmap;
    }

    public TextRenderer() {
        bitMasks = new char[8];
        // Fifteen slots receive the glyphs of one cluster, read by drawChar when script is not 0.
        clusterGlyphs = new CharSlot[15];
        for (int i = 0; i < clusterGlyphs.length; i++) {
            clusterGlyphs[i] = new CharSlot();
        }

        // bitMasks[n] selects bit 7 minus n, so row n of an 8-row band is read most significant
        // bit first.
        bitMasks[0] = '\200';
        bitMasks[1] = '@';
        bitMasks[2] = ' ';
        bitMasks[3] = '\020';
        bitMasks[4] = '\b';
        bitMasks[5] = '\004';
        bitMasks[6] = '\002';
        bitMasks[7] = '\001';
    }

    public final void saveCursor() {
        savedX = penX;
        savedY = penY;
    }

    /**
     * Paints white over the box from savedX to penLimitX, fontHeight rows down from savedY,
     * because inking is cleared first; drawChar sets inking again.
     */
    public final void fillBackground() {
        inking = false;
        for (int i = 0; i < fontHeight; i++) {
            for (int j = savedX; j < penLimitX; j++) {
                setPixel(j, i + savedY);
            }

        }
    }

    private void setPixel(int i, int j) {
        pixels[j * stride + i] = inking ? color : 0xffffff;
    }

    /**
     * For clusters, right tracks the furthest bitmap edge. From penX 10, a glyph with xOffset 1,
     * bitmap width 6 and step 4 gives right 17 while penX reaches 14; if lastInRun, penX jumps to
     * 17 so later drawing starts past the overhang.
     */
    public final void drawChar(boolean lastInRun) {
        inking = true;
        int right = penX;
        if (script == 0) {
            drawGlyph(xOffsets[currentChar - 32], glyphWidths[currentChar - 32], bitmapWidths[currentChar - 32], glyphBitmaps[currentChar - 32], currentChar);
        } else {
            int i1 = -1;
            do {
                // The do-while draws at least one glyph and stops after the slot whose flags has
                // bit 0 set, so clusterGlyphs must contain such a slot.
                char c = clusterGlyphs[++i1].character;
                int glyphRight = penX;
                drawGlyph(xOffsets[c - 32], glyphWidths[c - 32], bitmapWidths[c - 32], glyphBitmaps[c - 32], c);
                if ((glyphRight += xOffsets[c - 32] + bitmapWidths[c - 32] + ((styleFlags & Font.STYLE_BOLD) == 0 ? 0 : 1)) > right) {
                    right = glyphRight;
                }
            } while ((clusterGlyphs[i1].flags & 1) == 0);
        }
        // Bold adds one pixel after the character, matching the extra column drawGlyph paints.
        if ((styleFlags & Font.STYLE_BOLD) != 0) {
            penX++;
        }
        if (lastInRun && script != 0 && right > penX) {
            penX = right;
        }
        // Writes the pen back into the IntPair passed to setPosition.
        position.x = penX;
        position.y = penY;
    }

    /**
     * step is the pen advance and width the bitmap width in columns. A space advances by
     * spaceWidth plus its step, character 0 draws nothing and leaves the pen, and a glyph with no
     * columns only advances by step.
     */
    private void drawGlyph(byte xOffset, byte step, byte width, byte bitmap[], char c) {
        if (c == ' ') {
            penX += spaceWidth;
        }
        if (c == '\0') {
            return;
        }
        if (width == 0) {
            penX += step;
            return;
        }
        // penLimitX is the left edge of this bitmap, clamped to 0; fillBackground later uses it as
        // its right edge.
        penLimitX = penX + xOffset;
        if (penLimitX < 0) {
            penLimitX = 0;
        }
        // Bold pixels get alpha bits of at least 0xc0; when the display has more than two alpha
        // levels, the color's own alpha is dropped first, so alpha is exactly 0xc0.
        int boldColor = 0xc0000000 | (MainCanvas.display.numAlphaLevels() <= 2 ? color : color & 0xffffff);
        if (!measureOnly) {
            // The 17-pixel font stores each column as two bytes, rows 0 to 7 then 8 to 15, with
            // the top row in the most significant bit.
            if (fontHeight == 17) {
                if (shadowColor != 0) {
                    for (int i1 = 0; i1 < fontHeight; i1++) {
                        // The shadow covers the bitmap box, one column wider when bold.
                        for (int l = 0; l < ((styleFlags & Font.STYLE_BOLD) != 0 ? width + 1 : width); l++) {
                            pixels[(i1 + penY) * stride + penLimitX + l] = shadowColor;
                        }

                    }

                }
                for (int j1 = 0; j1 < width; j1++) {
                    int i2 = penLimitX + j1;
                    for (int j2 = 0; j2 <= 1; j2++) {
                        byte bits = bitmap[j1 * 2 + j2];
                        int i3 = j2 * 8 + penY;
                        if ((bits & 0x80) != 0) {
                            pixels[i3 * stride + i2] = color;
                        }
                        if ((bits & 0x40) != 0) {
                            pixels[(i3 + 1) * stride + i2] = color;
                        }
                        if ((bits & 0x20) != 0) {
                            pixels[(i3 + 2) * stride + i2] = color;
                        }
                        if ((bits & 0x10) != 0) {
                            pixels[(i3 + 3) * stride + i2] = color;
                        }
                        if ((bits & 8) != 0) {
                            pixels[(i3 + 4) * stride + i2] = color;
                        }
                        if ((bits & 4) != 0) {
                            pixels[(i3 + 5) * stride + i2] = color;
                        }
                        if ((bits & 2) != 0) {
                            pixels[(i3 + 6) * stride + i2] = color;
                        }
                        if ((bits & 1) != 0) {
                            pixels[(i3 + 7) * stride + i2] = color;
                        }
                        // Bold repeats each set pixel one column to the right in boldColor.
                        if ((styleFlags & Font.STYLE_BOLD) != 0) {
                            if ((bits & 0x80) != 0) {
                                pixels[i3 * stride + (i2 + 1)] = boldColor;
                            }
                            if ((bits & 0x40) != 0) {
                                pixels[(i3 + 1) * stride + (i2 + 1)] = boldColor;
                            }
                            if ((bits & 0x20) != 0) {
                                pixels[(i3 + 2) * stride + (i2 + 1)] = boldColor;
                            }
                            if ((bits & 0x10) != 0) {
                                pixels[(i3 + 3) * stride + (i2 + 1)] = boldColor;
                            }
                            if ((bits & 8) != 0) {
                                pixels[(i3 + 4) * stride + (i2 + 1)] = boldColor;
                            }
                            if ((bits & 4) != 0) {
                                pixels[(i3 + 5) * stride + (i2 + 1)] = boldColor;
                            }
                            if ((bits & 2) != 0) {
                                pixels[(i3 + 6) * stride + (i2 + 1)] = boldColor;
                            }
                            if ((bits & 1) != 0) {
                                pixels[(i3 + 7) * stride + (i2 + 1)] = boldColor;
                            }
                        }
                    }

                    // the 17th row is packed as a bit row after the two column bytes
                    byte bottomBits = bitmap[width * 2 + j1 / 8];
                    // With width 10, the column bytes fill indexes 0 to 19 and the row 16 bits sit
                    // in bytes 20 and 21; column 9 uses byte 21 with mask 1 << 6.
                    if ((bottomBits & (1 << 7 - j1 % 8)) != 0) {
                        pixels[(16 + penY) * stride + i2] = color;
                        if ((styleFlags & Font.STYLE_BOLD) != 0) {
                            pixels[(16 + penY) * stride + (penLimitX + j1 + 1)] = boldColor;
                        }
                    }
                    // The underline is drawn on row fontHeight minus 2, row 15 here.
                    if ((styleFlags & Font.STYLE_UNDERLINED) != 0) {
                        int k2 = (-2 + fontHeight + penY) * stride + (penLimitX + j1);
                        pixels[k2] = color;
                        if ((styleFlags & Font.STYLE_BOLD) != 0) {
                            k2 = (-2 + fontHeight + penY) * stride + (penLimitX + j1 + 1);
                            pixels[k2] = color;
                        }
                    }
                }

            } else {
                // Other heights store ceil(fontHeight / 8) bytes per column; for height 12, row 10
                // of column 3 is byte 3 * 2 + 1 = 7 with mask bitMasks[2].
                int k1 = (fontHeight + 7) / 8;
                for (int j3 = 0; j3 < fontHeight; j3++) {
                    for (int l3 = 0; l3 < width; l3++) {
                        int k3 = l3 * k1 + j3 / 8;
                        // The shadow is written under each pixel of the box before the ink, so ink
                        // overwrites it.
                        if (shadowColor != 0) {
                            pixels[(j3 + penY) * stride + penLimitX + l3] = shadowColor;
                        }
                        if ((bitmap[k3] & bitMasks[j3 % 8]) != 0) {
                            int l2 = (j3 + penY) * stride + penLimitX + l3;
                            // Unlike the 17-pixel path, this one only inks while inking is true.
                            if (inking) {
                                pixels[l2] = color;
                                if ((styleFlags & Font.STYLE_BOLD) != 0) {
                                    pixels[l2 + 1] = boldColor;
                                }
                            }
                        }
                        if ((styleFlags & Font.STYLE_UNDERLINED) != 0 && j3 == fontHeight - 2) {
                            int i4 = (j3 + penY) * stride + penLimitX + l3;
                            pixels[i4] = color;
                            if ((styleFlags & Font.STYLE_BOLD) != 0) {
                                i4 = (j3 + penY) * stride + (penLimitX + l3 + 1);
                                pixels[i4] = color;
                            }
                        }
                    }

                }

            }
            // Extends the underline across the gap between the bitmap and the next glyph.
            if ((styleFlags & Font.STYLE_UNDERLINED) != 0) {
                for (int l1 = 0; l1 < step - width; l1++) {
                    int j4 = (-2 + fontHeight + penY) * stride + (penLimitX + width + l1);
                    pixels[j4] = color;
                }

            }
        }
        penX += step;
    }

    /**
     * With name abc and height 17, the resource is /fontengine/data/abc17.dat. Heights above 26
     * keep the previous spaceWidth.
     */
    public final void setFont(int fontScript, String fontName, int height, int style) {
        script = fontScript;
        styleFlags = style;
        bitMasks[0] = '\200';
        bitMasks[1] = '@';
        bitMasks[2] = ' ';
        bitMasks[3] = '\020';
        bitMasks[4] = '\b';
        bitMasks[5] = '\004';
        bitMasks[6] = '\002';
        bitMasks[7] = '\001';
        fontHeight = height;
        // lineSpacing is fixed at 12 whatever the height.
        lineSpacing = 12;
        if (height <= 14) {
            spaceWidth = 3;
        } else if (height <= 17) {
            spaceWidth = 5;
        } else if (height <= 21) {
            spaceWidth = 7;
        } else if (height <= 26) {
            spaceWidth = 7;
        }
        penLimitX = 0;
        loadFontData((new StringBuffer()).append("/fontengine/data/").append(fontName).append(height).append(".dat").toString());
    }

    /**
     * Pixel (x, y) is at index y * width + x, so the array must cover every pixel drawn.
     */
    public final void setTarget(int target[], int height, int width) {
        pixels = target;
        stride = width;
    }

    /**
     * Keeps a reference to pen, so drawChar updates the caller's object.
     */
    public final void setPosition(IntPair pen) {
        penLimitX = 0;
        penX = pen.x;
        penY = pen.y;
        position = pen;
    }

    public int penX;
    public int penY;
    /**
     * Left edge of the last drawn bitmap, used as the right edge by fillBackground.
     */
    public int penLimitX;
    public int savedX;
    public int savedY;
    public int spaceWidth;
    /**
     * 0 draws currentChar alone; any other value draws the glyphs in clusterGlyphs.
     */
    public int script;
    public int styleFlags;
    public int fontHeight;
    public int lineSpacing;
    public int lineGap;
    /**
     * 0 means no shadow.
     */
    public int shadowColor;
    public final char bitMasks[];
    public int stride;
    public int pixels[];
    public IntPair position;
    public char currentChar;
    /**
     * When true, drawGlyph and drawBottomLine write no pixels, but the pen still moves.
     */
    public boolean measureOnly;
    public byte xOffsets[];
    /**
     * Pen advance per glyph, indexed by character minus 32.
     */
    public byte glyphWidths[];
    /**
     * Bitmap width in columns per glyph.
     */
    public byte bitmapWidths[];
    public byte glyphBitmaps[][];
    public final CharSlot clusterGlyphs[];
    public int color;
    /**
     * Chooses between color and white in setPixel; the path for heights other than 17 also needs
     * it set to ink.
     */
    public boolean inking;
}
