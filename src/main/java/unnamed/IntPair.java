/*
 * Mutable pair of ints; TextRenderer keeps its pen in one and updates it in place.
 */
package unnamed;

public final class IntPair {

    public int x;

    public int y;

    public IntPair(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
