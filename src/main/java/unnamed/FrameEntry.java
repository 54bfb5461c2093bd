package unnamed;

import javax.microedition.lcdui.Image;

public final class FrameEntry {
    public String name;
    public String key;
    public Image image;
    public int[] offsets;
    public int kind;
    public int width;
    public int height;
    public int refCount;
    public boolean repeating;
    public boolean flagged;
    public boolean visible;
    public ItemMetrics alignment;
    public Bounds owner;
    public Image mask;
    public String tag;
    public int[] frameTimes;

    public FrameEntry(String name, String key, Image image, int kind, int width, int height, boolean flagged, boolean ghost, boolean repeating) {
        this.name = name;
        this.key = key;
        this.image = image;
        this.kind = kind;
        if (width == 0 && height == 0 && image != null) {
            this.width = image.getWidth();
            this.height = image.getHeight();
        } else {
            this.width = width;
            this.height = height;
        }
        this.flagged = flagged;
        this.alignment = ghost ? LayoutConstants.ghostStyle : LayoutConstants.badgeStyle;
        this.offsets = new int[0];
        this.refCount = 0;
        this.repeating = repeating;
    }
}
