package unnamed;

public final class Rect {
    public int top;
    public int left;
    public int width;
    public int height;
    public int depth;
}
