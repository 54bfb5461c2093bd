package unnamed;

/**
 * Where an image is drawn: the source region (originX, originY, width,
 * height) and the point (centerX, centerY) with its anchor.
 */
public final class Icon {
    public int originX, originY, width, height;
    public int centerX, centerY;
    public int anchor;

    public Icon(int originX, int originY, int width, int height, int transform, int centerX, int centerY, int anchor) {
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
        this.centerX = centerX;
        this.centerY = centerY;
        this.anchor = anchor;
    }
}
