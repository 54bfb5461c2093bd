/*
 * Holds the data for one displayed entry: its text, images, size, style, touch area and layout
 * fields, all public so other code reads and sets them directly; the constructor fills only part
 * of them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FrameEntry {
    public String name;
    public String subtitle;
    public Image image;
    public int[] offsets;
    public int kind;
    public int width;
    public int height;
    public int rowHeight;
    public boolean repeating;
    public boolean selectable;
    public boolean visible;
    public ItemMetrics style;
    public Bounds touchArea;
    public Image background;
    public String tag;
    public int[] subtitleOffsets;

    public FrameEntry(String name, String subtitle, Image image, int kind, int width, int height, boolean selectable, boolean ghost, boolean repeating) {
        this.name = name;
        this.subtitle = subtitle;
        this.image = image;
        this.kind = kind;
        // Size comes from the image only when both given sizes are zero and an image exists. For
        // example, 0 and 0 with a 16x16 image gives 16x16, while 0 and 0 without an image stays
        // 0x0.
        if (width == 0 && height == 0 && image != null) {
            this.width = image.getWidth();
            this.height = image.getHeight();
        } else {
            this.width = width;
            this.height = height;
        }
        this.selectable = selectable;
        // The ghost flag picks the ghost style over the badge style.
        this.style = ghost ? LayoutConstants.ghostStyle : LayoutConstants.badgeStyle;
        this.offsets = new int[0];
        this.rowHeight = 0;
        this.repeating = repeating;
    }
}
