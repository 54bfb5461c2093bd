package unnamed;

public final class CharSlot {
    // bit 1 marks the last glyph of a cluster
    public int flags = 0;
    public char character = '\u0000';  // 0
}
