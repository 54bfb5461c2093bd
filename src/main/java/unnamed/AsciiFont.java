package unnamed;

public final class AsciiFont extends GlyphRenderer {
    public AsciiFont() {
        proportional = false;
        spacing = 0;
    }

    // width table is indexed from the space character
    public final int getMode() {
        if (currentChar - 32 <= 0) {
            return 0;
        }
        return charWidths[currentChar - 32];
    }

    public final void reset() {
    }
}
