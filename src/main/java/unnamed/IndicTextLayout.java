package unnamed;

import java.util.Vector;

/**
 * Lays text of mixed roman and Indic scripts into an int buffer of width by height. The text is
 * split into runs of a single script, each run is converted to font codes, and each is drawn with
 * a renderer cached per script and size.
 */
public final class IndicTextLayout {
    // the renderer selected for the current script and size
    public TextRenderer renderer;
    // renderers cached per script and size class
    private static TextRenderer[] rendererCache;
    // the character reader selected for the current script
    private CharReader engine;
    // character readers cached per script
    private static CharReader[] engineCache;
    public AsciiFont defaultEngine;
    // the dimensions of the text output
    public int width, height;
    // layout flags
    public boolean breakWords, forceBreak = false;
    /* the script of the current text run: 0 for roman text, 1 to 9 for
       the Indic scripts and 24 for characters of no known script */
    public int language;
    public static IndicTextLayout instance = null;
    public int[] buffer;
    public int bufferSize;
    // the character buffers used for processing each run
    public char[] inputBuffer, outputBuffer;
    // flags controlling line feeds
    public LoadFlags lineFlags;
    // pen position of the first line
    public int indent;
    // ranges of characters drawn with their own color and style
    public Vector styledRanges;
    // the current range to use for styling
    public Rect currentRange;

    /**
     * Returns the one shared layout, whose fields carry state from one call to the next.
     */
    public static IndicTextLayout getInstance() {
        if(instance == null) {
            instance = new IndicTextLayout();
        }
        return instance;
    }

    /**
     * The caches are static, so each construction resets them; getInstance constructs at most
     * once.
     */
    private IndicTextLayout() {
        buffer = null;
        bufferSize = 0;
        rendererCache = new TextRenderer[40];
        engineCache = new CharReader[10];
        lineFlags = new LoadFlags();
    }

    // sizes the output buffer and sets the layout flag
    public final void configure(int w, int h, boolean breakWords) {
        // The buffer only grows. A smaller size reuses the larger array, and drawing is bounded by
        // width and height, not by bufferSize.
        if(bufferSize < (w * h)) {
            buffer = null;
            buffer = new int[w * h];
            bufferSize = w * h;
        }
        // set the dimensions of the output
        width = w;
        height = h;
        // set the layout flag
        this.breakWords = breakWords;
    }

    // initializes the engine for the current language
    private void selectLanguage(int script, int size, int style) {
        String fontName = "";
        int sizeClass = 0;
        int fontHeight = 14;
        // select the character reader for the script
        switch(script) {
            default:
                if(defaultEngine == null) {
                    defaultEngine = new AsciiFont();
                }
                engine = defaultEngine;
                fontName = "eng";
                break;
            case 1:
                if(engineCache[1] == null) {
                    // If loading fails, the exception is dropped and the slot stays null, so the
                    // load is tried again on the next call for this script.
                    try {
                        engineCache[1] = (CharReader)Class.forName("unnamed.FontCharMapper").newInstance();
                    } catch(Exception ex) {}
                }
                engine = engineCache[1];
                fontName = "dev";
                break;
            case 2:
                if(engineCache[2] == null) {
                    try {
                        engineCache[2] = (CharReader)Class.forName("unnamed.GujaratiFontEngine").newInstance();
                    } catch(Exception ex) {}
                }
                engine = engineCache[2];
                fontName = "guj";
                break;
            case 3:
                if(engineCache[3] == null) {
                    try {
                        engineCache[3] = (CharReader)Class.forName("unnamed.IndicTextShaper").newInstance();
                    } catch(Exception ex) {}
                }
                engine = engineCache[3];
                fontName = "pun";
                break;
            case 4:
                if(engineCache[4] == null) {
                    try {
                        engineCache[4] = (CharReader)Class.forName("unnamed.FontEngine").newInstance();
                    } catch(Exception ex) {}
                }
                engine = engineCache[4];
                fontName = "ban";
                break;
            case 5:
                if(engineCache[5] == null) {
                    try {
                        engineCache[5] = (CharReader)Class.forName("unnamed.OricFontEngine").newInstance();
                    } catch(Exception ex) {}
                }
                engine = engineCache[5];
                fontName = "ori";
                break;
            case 6:
                if(engineCache[6] == null) {
                    try {
                        engineCache[6] = (CharReader)Class.forName("unnamed.KannadaFontEngine").newInstance();
                    } catch(Exception ex) {}
                }
                engine = engineCache[6];
                fontName = "kan";
                break;
            case 7:
                if(engineCache[7] == null) {
                    try {
                        engineCache[7] = (CharReader)Class.forName("unnamed.FontEngine2").newInstance();
                    } catch(Exception ex) {}
                }
                engine = engineCache[7];
                fontName = "tel";
                break;
            case 8:
                if(engineCache[8] == null) {
                    try {
                        engineCache[8] = (CharReader)Class.forName("unnamed.TamilInputDecoder").newInstance();
                    } catch(Exception ex) {}
                }
                engine = engineCache[8];
                fontName = "tam";
                break;
            case 9:
                if(engineCache[9] == null) {
                    try {
                        engineCache[9] = (CharReader)Class.forName("unnamed.MalayalamComposer").newInstance();
                    } catch(Exception ex) {}
                }
                engine = engineCache[9];
                fontName = "mal";
                break;
        }
        // round the size up to a cached size class
        if(size <= 14) {
            sizeClass = 2;
            fontHeight = 14;
        } else {
            if(size <= 17) {
                sizeClass = 0;
                fontHeight = 17;
            } else {
                if(size <= 21) {
                    sizeClass = 3;
                    fontHeight = 21;
                } else {
                    sizeClass = 1;
                    fontHeight = 26;
                }
            }
        }
        // create the renderer for this script and size on first use
        if(rendererCache[script * 4 + sizeClass] == null) {
            rendererCache[script * 4 + sizeClass] = new TextRenderer();
            // The font is set only when the slot is created. A later call with another style for
            // the same script and size reuses the first style.
            rendererCache[script * 4 + sizeClass].setFont(script, fontName, fontHeight, style);
        }
        renderer = rendererCache[script * 4 + sizeClass];
    }

    // clears the glyph & character caches
    public static void clearCaches() {
        // The defaultEngine instance field is kept; the cached entries are rebuilt on next use.
        rendererCache = new TextRenderer[40];
        engineCache = new CharReader[10];
    }

    /* layoutLine
       Lays out one converted text run into the output buffer, using the
       position and font specified, and returns the number of characters
       consumed.
    */
    private int layoutLine(char[] chars, int count, IntPair pen, int size, int styleFlags, LoadFlags flags, int y, boolean measureOnly, int color, int shadow) {
        int consumed = 0;
        // enforce the default language
        if(language == 24) {
            language = 0;
        }
        // find a TextRenderer for the individual language and size
        selectLanguage(language, size, styleFlags);
        // set the renderer's output buffer
        renderer.setTarget(buffer, height, width);
        // place the pen at the given position
        renderer.setPosition(pen);
        // set the draw color and style flags
        renderer.color = color;
        renderer.styleFlags = styleFlags;
        renderer.shadowColor = shadow;
        /* initialize the engine's flags and read position to the default
           in case a line was previously loaded */
        engine.atEnd = false;
        engine.atWordStart = true;
        engine.position = 0;
        // set the measure-only flag
        renderer.measureOnly = measureOnly;
        // reset the line position if necessary
        if(!flags.lineBroken) {
            indent = y - renderer.lineSpacing;
            renderer.penY = indent;
        }
        // The reader works on the renderer's own metric arrays, so they are handed over before
        // reset and reading.
        engine.glyphWidths = renderer.glyphWidths;
        engine.glyphAdvances = renderer.bitmapWidths;
        engine.glyphs = renderer.clusterGlyphs;
        engine.reset();
        // tell the engine to start reading text
        engine.source = chars;
        engine.length = count;
        engine.advance();
        renderer.currentChar = engine.current;
        renderer.saveCursor();
        // lay out characters until the engine reaches the end of the run
        while(!engine.atEnd) {
            int glyphWidth = engine.shape();
            // handle spaces in roman text
            if(language == 0 && engine.current == ' ') {
                engine.atWordStart = true;
                renderer.drawBottomLine();
                renderer.penX += renderer.spaceWidth;
                pen.x = renderer.penX;
                consumed = engine.position;
                // move to the next character
                engine.advance();
                renderer.currentChar = engine.current;
                continue;
            }
            // handle newlines
            if(language == 0 && engine.current == '\r' || language == 0 && engine.current == '\n') {
                engine.atWordStart = true;
                // A new line needs room for its own height below the next baseline. With penY 100,
                // lineGap 2 and fontHeight 14, it fits only if 130 is less than height.
                if(renderer.penY + renderer.lineGap + (renderer.fontHeight * 2) < height) {
                    renderer.penY += renderer.lineGap + renderer.fontHeight;
                    renderer.saveCursor();
                    flags.lineBroken = true;
                    // advance past the newline character
                    engine.advance();
                    // \r\n counts as a single line break
                    if(language == 0 && engine.current == '\r' || language == 0 && engine.current == '\n') {
                        engine.advance();
                    }
                    renderer.currentChar = engine.current;
                    continue;
                } else {
                    // halt output immediately
                    flags.outOfRoom = true;
                    // return the number of characters consumed
                    if(breakWords || engine.position == 0) {
                        // This returns one less than the reader position, the same count as the
                        // normal end of the run.
                        return engine.position - 1;
                    }
                    renderer.fillBackground();
                    return 0;
                }
            }
            // draw characters that have a width
            if(glyphWidth != 0) {
                engine.atWordStart = false;
                /* if the glyph will position itself off the drawing area,
                   check if it can be drawn anyway */
                if(width - renderer.penX < glyphWidth && (!measureOnly || forceBreak)) {
                    if(!forceBreak) {
                        renderer.penLimitX = 0;
                        renderer.penX = 0;
                    }
                    // move down to the next line if there is room for it
                    if(!forceBreak && renderer.penY + renderer.lineGap + (renderer.fontHeight * 2) < height) {
                        renderer.penY += renderer.lineGap + renderer.fontHeight;
                        flags.lineBroken = true;
                        // When words may not break and the run has begun, the run is cleared and
                        // laid out again from its first character on the new line, which keeps the
                        // word whole.
                        if(breakWords || engine.position == 0) {
                            renderer.saveCursor();
                        } else {
                            renderer.fillBackground();
                            // restart reading the run on the new line
                            engine.position = 0;
                            engine.advance();
                            renderer.currentChar = engine.current;
                            continue;
                        }
                    } else {
                        // tell the higher-level methods no more text can be drawn
                        flags.outOfRoom = true;
                        // return the number of characters the engine did read
                        if(breakWords || engine.position == 0) {
                            return consumed - 1;
                        }
                        renderer.fillBackground();
                        return 0;
                    }
                }
                // draw the glyph
                renderer.drawChar(engine.position > engine.length);
                consumed = engine.position;
                // tell the engine to move to the next character
                if(language == 0) {
                    engine.advance();
                    renderer.currentChar = engine.current;
                }
                continue;
            }
            // advance past characters without a width
            engine.advance();
            renderer.currentChar = engine.current;
        }
        consumed = engine.position;
        return consumed - 1;
    }

    // converts a text run to the single-byte codes used by the script's font
    private static void convertChars(char[] o, char[] i, int j, int k) {
        int l = 0;
        int i1 = 0;
        // walk the entire run, converting each character as it is encountered
        for(i1 = 0; i1 < k; i1++) {
            switch(j) {
                default:
                    // Characters of no known script (category 24) become 127, and layoutLine then
                    // draws them with the roman reader.
                    o[l] = ((char)127);
                    break;
                case 0:
                    // In roman text, characters from U+2000 to U+20FF (high byte 0x20) go through
                    // the table below. Every other character keeps its low byte, so U+00E9 becomes
                    // 0xE9.
                    if((i[i1] & 65280) >> 8 == ' ') {
                        switch(i[i1] & 255) {
                            default:
                                o[l] = ((char)(i[i1] & 0));
                                break;
                            case 2:
                                o[l] = ((char)192);
                                break;
                            case 13:
                            case 48:
                                o[l] = ((char)137);
                                break;
                            case 3:
                                o[l] = ((char)193);
                                break;
                            case 12:
                                o[l] = ((char)124);
                                break;
                            case 172:
                                o[l] = ((char)128);
                                break;
                            case 26:
                                o[l] = ((char)130);
                                break;
                            case 30:
                                o[l] = ((char)132);
                                break;
                            case 38:
                                o[l] = ((char)133);
                                break;
                            case 32:
                            case 185:
                                o[l] = ((char)134);
                                break;
                            case 33:
                                o[l] = ((char)135);
                                break;
                            case 19:
                                o[l] = ((char)150);
                                break;
                            case 24:
                                o[l] = ((char)145);
                                break;
                            case 25:
                                o[l] = ((char)146);
                                break;
                            case 28:
                                o[l] = ((char)147);
                                break;
                            case 29:
                                o[l] = ((char)148);
                                break;
                            case 20:
                                o[l] = ((char)151);
                                break;
                            case 57:
                                o[l] = ((char)154);
                                break;
                            case 58:
                                o[l] = ((char)155);
                                break;
                        }
                    } else {
                        o[l] = ((char)(i[i1] & 255));
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    switch(i[i1]) {
                        default:
                            // Indic characters keep their low 7 bits, their offset within the
                            // 128-point block, so U+0915 becomes 0x15. ZWNJ and ZWJ get codes 125
                            // and 126.
                            o[l] = ((char)(i[i1] & 127));
                            break;
                        case 8204:
                            o[l] = ((char)125);
                            break;
                        case 8205:
                            o[l] = ((char)126);
                            break;
                    }
                    break;
            }
            // move to the next output character
            l++;
        }
        // append the line terminator
        o[l] = ((char)0);
    }

    /* layoutText
       Splits the characters into runs of a single script each and lays every
       run out with the reader for that script. Returns the number of
       characters consumed.
    */
    public final int layoutText(char[] chars, int start, int count, IntPair pen, int size, int style, boolean measureOnly, int color) {
        int runColor = color;
        int runStyle = style;
        int runShadow = 0, runLength = 0;
        int script = 0, pos = 0, end = start;
        // The first line is placed from this y; later runs continue from the renderer's pen.
        int y = pen.y;
        // reset the last-drawn flags
        lineFlags.reset();
        // move the range cursor to the range at or after the start position
        if(styledRanges != null) {
            seekRange(start);
        }
        int consumed = 0;
        // allocate the run buffers
        inputBuffer = new char[count + 1];
        outputBuffer = new char[count + 1];
        do {
            runLength = 0;
            // check for a styled range at this position and use its style if so
            if(styledRanges != null && currentRange != null) {
                // Ranges bound positions in chars, not in the run, hence the offset by start.
                if(pos + start >= currentRange.start && pos + start <= currentRange.end) {
                    runColor = currentRange.color;
                    runStyle = currentRange.style;
                    runShadow = currentRange.shadowColor;
                } else {
                    runColor = color;
                    runStyle = style;
                    runShadow = 0;
                }
            }
            // skip byte order marks
            if(chars[pos + start] == '\ufeff') {
                if(pos < count) {
                    pos++;
                }
                if(pos == count) {
                    break;
                }
                continue;
            }
            script = charCategory(chars[pos + start]);
            language = script;
            do {
                if(script == language) {
                    inputBuffer[runLength] = chars[pos + start];
                    runLength++;
                    if(pos < count) {
                        pos++;
                    }
                    if(pos == count) {
                        break;
                    }
                    // check if characters in the text match the boundaries of the range
                    if(styledRanges != null && currentRange != null) {
                        // Range ends are inclusive, so the end character is added to this run and
                        // the cursor moves on. Reaching a range start ends the run, so the range
                        // gets a run of its own.
                        if(currentRange.end == pos + start) {
                            inputBuffer[runLength] = chars[pos + start];
                            runLength++;
                            if(pos < count) {
                                pos++;
                            }
                            // the range ends here, so the run ends with it
                            advanceRange();
                            break;
                        } else if(currentRange.start == pos + start) {
                            break;
                        }
                    }
                    /* zero-width joiners keep the current script, otherwise
                       check if the next character belongs to a different script,
                       or is whitespace */
                    if(chars[pos + start] == '\u200c' || chars[pos + start] == '\u200d') {
                        // nothing to do here
                    } else {
                        script = charCategory(chars[pos + start]);
                    }
                    // Whitespace ends a run and starts the next one, so "ab cd" is laid out as
                    // "ab" and then " cd".
                    if(chars[pos + start] != ' ' && chars[pos + start] != '\r' && chars[pos + start] != '\n' && chars[pos + start] != '\t') {
                        continue;
                    }
                }
                break;
            } while(true);
            // runLength is the size of the text run
            inputBuffer[runLength] = '\0';
            // convert the run to font codes
            convertChars(outputBuffer, inputBuffer, language, runLength);
            // draw the buffer
            if(!lineFlags.outOfRoom) {
                try {
                  consumed = layoutLine(outputBuffer, runLength, pen, size, runStyle, lineFlags, y, measureOnly, runColor, runShadow);
                } catch(Exception ex) {
                  ex.printStackTrace();
                  // a run that fails is skipped, the rest of the text still follows
                  consumed = runLength;
                }
                // A run that consumes nothing ends the whole layout, for example a word that no
                // longer fits.
                if(consumed > 0) {
                    end += consumed;
                } else {
                    break;
                }
            } else {
                break;
            }
        } while(pos < count);
        return end - start;
    }
    
    private static int charCategory(int c) {
        /* the block of 128 code points determines the script of the
           character; code points below 0x100 and from 0x2000 to 0x20FF
           count as roman text */
        switch(c >> 7) {
            default:
                return 24;
            case 0:
            case 1:
                return 0;
            case 18:
                return 1;
            case 21:
                return 2;
            case 20:
                return 3;
            case 19:
                return 4;
            case 22:
                return 5;
            case 25:
                return 6;
            case 24:
                return 7;
            case 23:
                return 8;
            case 26:
                return 9;
            case 64:
            case 65:
                return 0;
        }
    }

    // sets the range to the one containing or following the given
    // character position
    private void seekRange(int pos) {
        // Ranges are taken to be in ascending order. If none holds pos, currentRange is left at
        // the first range starting after pos, or at the last range when all of them end before
        // pos.
        int i = 0;
        for(i = 0; i < styledRanges.size(); i++) {
            currentRange = (Rect)styledRanges.elementAt(i);
            // if the given position is within the range
            if(pos >= currentRange.start && pos <= currentRange.end) {
                return;
            } else if(pos <= currentRange.start) {
                break;
            }
        }
    }

    private void advanceRange() {
        int i = 0;
        // At the last range the cursor stays where it is. indexOf finds the range by equals.
        if((i = styledRanges.indexOf(currentRange)) < styledRanges.size() - 1) {
            i++;
            currentRange = (Rect)styledRanges.elementAt(i);
        }
    }
}
