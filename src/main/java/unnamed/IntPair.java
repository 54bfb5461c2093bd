package unnamed;

public final class IntPair {

    public int startIndex;

    public int endIndex;

    public IntPair(int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }
}
