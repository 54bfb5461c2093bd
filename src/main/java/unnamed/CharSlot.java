package unnamed;

public final class CharSlot {
    public int index = 0;
    public char character = '\u0000';  // 0
}
