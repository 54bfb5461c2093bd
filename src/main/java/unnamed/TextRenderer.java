package unnamed;

import java.io.DataInputStream;

public final class TextRenderer {

    public final void drawBottomLine() {
        if (!drawing && (styleFlags & 4) != 0) {
            for (int k = 0; k < advance; k++) {
                int l = (-2 + rowCount + penY) * stride + penX + k;
                pixels[l] = color;
            }

            return;
        }
        if (!drawing && shadowColor != 0) {
            for (int i1 = 0; i1 < rowCount; i1++) {
                for (int j = 0; j < advance; j++) {
                    int k1 = (i1 + penY) * stride + penX + j;
                    pixels[k1] = shadowColor;
                }

            }

        }
    }

    private void loadFontData(String s) {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(s));
            byte header[] = new byte[2];
            stream.readFully(header, 0, 2);
            byte data[] = new byte[256 * (0xff & header[0]) + (0xff & header[1])];
            stream.readFully(data, 0, data.length);
            stream.close();
            int l = 0;
            byte glyph[] = new byte[200];
            int j = -1;
            boolean needHeader = true;
            int k = data[0] & 0xff;
            xOffsets = new byte[k];
            glyphWidths = new byte[k];
            glyphAdvances = new byte[k];
            glyphBitmaps = new byte[k][];
            int glyphIndex = 0;
            int i = 1;
            // each record is a length byte followed by three metric bytes and the bitmap
            while (i < data.length || l == j) {
                if (l == j) {
                    storeGlyph(glyph, l, glyphIndex);
                    glyphIndex++;
                    needHeader = true;
                    j = -1;
                    continue;
                }
                if (needHeader) {
                    l = (data[i] & 0xff) + 3;
                    needHeader = false;
                    j = 0;
                    i++;
                } else {
                    glyph[j] = data[i];
                    j++;
                    i++;
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void storeGlyph(byte glyph[], int i, int j) {
        byte xOffset = glyph[0];
        byte second = glyph[1];
        byte third = glyph[2];
        byte bitmap[] = new byte[i - 3];
        for (int k = 3; k < i; k++) {
            bitmap[k - 3] = glyph[k];
        }

        xOffsets[j] = xOffset;
        glyphWidths[j] = third;
        glyphAdvances[j] = second;
        glyphBitmaps[j] = bitmap;
    }

    public TextRenderer() {
        bitMasks = new char[8];
        runs = new CharSlot[15];
        for (int i = 0; i < runs.length; i++) {
            runs[i] = new CharSlot();
        }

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

    public final void fillBackground() {
        shadowPass = false;
        for (int i = 0; i < rowCount; i++) {
            for (int j = savedX; j < penLimitX; j++) {
                setPixel(j, i + savedY);
            }

        }
    }

    private void setPixel(int i, int j) {
        pixels[j * stride + i] = shadowPass ? color : 0xffffff;
    }

    public final void layoutLine(boolean flag) {
        shadowPass = true;
        int i = 0;
        int j;
        int l = j = penX;
        int k = 0;
        if (fontSize == 0) {
            drawGlyph((byte) xOffsets[currentChar - 32], (byte) glyphWidths[currentChar - 32], (byte) glyphAdvances[currentChar - 32], glyphBitmaps[currentChar - 32], (char) currentChar);
        } else {
            int i1 = -1;
            do {
                char c = runs[++i1].character;
                int i2 = penX;
                drawGlyph((byte) xOffsets[c - 32], (byte) glyphWidths[c - 32], (byte) glyphAdvances[c - 32], glyphBitmaps[c - 32], (char) c);
                if ((i2 += xOffsets[c - 32] + glyphAdvances[c - 32] + ((styleFlags & 1) == 0 ? 0 : 1)) > l) {
                    l = i2;
                }
            } while ((runs[i1].flags & 1) == 0);
        }
        if ((styleFlags & 1) != 0) {
            penX++;
        }
        if (flag && fontSize != 0 && l > penX) {
            penX = l;
        }
        bounds.startIndex = penX;
        bounds.endIndex = penY;
    }

    private void drawGlyph(byte xOffset, byte step, byte width, byte bitmap[], char c) {
        if (c == ' ') {
            penX += advance;
        }
        if (c == '\0') {
            return;
        }
        if (width == 0) {
            penX += step;
            return;
        }
        penLimitX = penX + xOffset;
        if (penLimitX < 0) {
            penLimitX = 0;
        }
        int j = 0xc0000000 | (MainCanvas.display.numAlphaLevels() <= 2 ? color : color & 0xffffff);
        if (!drawing) {
            if (rowCount == 17) {
                if (shadowColor != 0) {
                    for (int i1 = 0; i1 < rowCount; i1++) {
                        for (int l = 0; l < ((styleFlags & 1) != 0 ? width + 1 : width); l++) {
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
                        if ((styleFlags & 1) != 0) {
                            if ((bits & 0x80) != 0) {
                                pixels[i3 * stride + (i2 + 1)] = j;
                            }
                            if ((bits & 0x40) != 0) {
                                pixels[(i3 + 1) * stride + (i2 + 1)] = j;
                            }
                            if ((bits & 0x20) != 0) {
                                pixels[(i3 + 2) * stride + (i2 + 1)] = j;
                            }
                            if ((bits & 0x10) != 0) {
                                pixels[(i3 + 3) * stride + (i2 + 1)] = j;
                            }
                            if ((bits & 8) != 0) {
                                pixels[(i3 + 4) * stride + (i2 + 1)] = j;
                            }
                            if ((bits & 4) != 0) {
                                pixels[(i3 + 5) * stride + (i2 + 1)] = j;
                            }
                            if ((bits & 2) != 0) {
                                pixels[(i3 + 6) * stride + (i2 + 1)] = j;
                            }
                            if ((bits & 1) != 0) {
                                pixels[(i3 + 7) * stride + (i2 + 1)] = j;
                            }
                        }
                    }

                    // the 17th row is packed as a bit row after the two column bytes
                    byte bottomBits = bitmap[width * 2 + j1 / 8];
                    if ((bottomBits & (1 << 7 - j1 % 8)) != 0) {
                        pixels[(16 + penY) * stride + i2] = color;
                        if ((styleFlags & 1) != 0) {
                            pixels[(16 + penY) * stride + (penLimitX + j1 + 1)] = j;
                        }
                    }
                    if ((styleFlags & 4) != 0) {
                        int k2 = (-2 + rowCount + penY) * stride + (penLimitX + j1);
                        pixels[k2] = color;
                        if ((styleFlags & 1) != 0) {
                            k2 = (-2 + rowCount + penY) * stride + (penLimitX + j1 + 1);
                            pixels[k2] = color;
                        }
                    }
                }

            } else {
                int k1 = (rowCount + 7) / 8;
                for (int j3 = 0; j3 < rowCount; j3++) {
                    for (int l3 = 0; l3 < width; l3++) {
                        int k3 = l3 * k1 + j3 / 8;
                        if (shadowColor != 0) {
                            pixels[(j3 + penY) * stride + penLimitX + l3] = shadowColor;
                        }
                        if ((bitmap[k3] & bitMasks[j3 % 8]) != 0) {
                            int l2 = (j3 + penY) * stride + penLimitX + l3;
                            if (shadowPass) {
                                pixels[l2] = color;
                                if ((styleFlags & 1) != 0) {
                                    pixels[l2 + 1] = j;
                                }
                            }
                        }
                        if ((styleFlags & 4) != 0 && j3 == rowCount - 2) {
                            int i4 = (j3 + penY) * stride + penLimitX + l3;
                            pixels[i4] = color;
                            if ((styleFlags & 1) != 0) {
                                i4 = (j3 + penY) * stride + (penLimitX + l3 + 1);
                                pixels[i4] = color;
                            }
                        }
                    }

                }

            }
            if ((styleFlags & 4) != 0) {
                for (int l1 = 0; l1 < step - width; l1++) {
                    int j4 = (-2 + rowCount + penY) * stride + (penLimitX + width + l1);
                    pixels[j4] = color;
                }

            }
        }
        penX += step;
    }

    public final void setFont(int i, String s, int j, int k) {
        fontSize = i;
        styleFlags = k;
        bitMasks[0] = '\200';
        bitMasks[1] = '@';
        bitMasks[2] = ' ';
        bitMasks[3] = '\020';
        bitMasks[4] = '\b';
        bitMasks[5] = '\004';
        bitMasks[6] = '\002';
        bitMasks[7] = '\001';
        rowCount = j;
        lineSpacing = 12;
        if (j <= 14) {
            advance = 3;
        } else if (j <= 17) {
            advance = 5;
        } else if (j <= 21) {
            advance = 7;
        } else if (j <= 26) {
            advance = 7;
        }
        penLimitX = 0;
        loadFontData((new StringBuffer()).append("/fontengine/data/").append(s).append(j).append(".dat").toString());
    }

    public final void setTarget(int target[], int i, int j) {
        pixels = target;
        stride = j;
    }

    public final void setPosition(IntPair position) {
        penLimitX = 0;
        penX = position.startIndex;
        penY = position.endIndex;
        bounds = position;
    }

    public int penX;
    public int penY;
    public int penLimitX;
    public int savedX;
    public int savedY;
    public int advance;
    public int fontSize;
    public int styleFlags;
    public int rowCount;
    public int lineSpacing;
    public int clipTop;
    public int shadowColor;
    public final char bitMasks[];
    public int stride;
    public int pixels[];
    public IntPair bounds;
    public char currentChar;
    public boolean drawing;
    public byte xOffsets[];
    public byte glyphWidths[];
    public byte glyphAdvances[];
    public byte glyphBitmaps[][];
    public final CharSlot runs[];
    public int color;
    public boolean shadowPass;
}
