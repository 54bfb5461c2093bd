package unnamed;

/**
 * Glyph widths come from glyphWidths, indexed from the space character (code 32).
 */
public final class AsciiFont extends CharReader {
    public AsciiFont() {
        atEnd = false;
        position = 0;
    }

    // width table is indexed from the space character
    public final int shape() {
        // Codes at or below 32 return 0 without reading the table; 'A' (65) reads entry 33.
        if (current - 32 <= 0) {
            return 0;
        }
        return glyphWidths[current - 32];
    }

    public final void reset() {
    }
}
