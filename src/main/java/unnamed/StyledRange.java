package unnamed;

public final class StyledRange {
    public int end;
    public int start;
    public int color;
    public int style;
    public int shadowColor;
}
