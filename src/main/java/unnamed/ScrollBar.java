package unnamed;

/**
 * Scroll bar style (see CommandScreen.drawScrollBar): track width, thumb
 * width, thumb height, track height, track colour, thumb colour, margin;
 * thumbY is set when the bar is drawn.
 */
public final class ScrollBar {
    public int barWidth, thumbWidth, thumbHeight, barHeight;
    public int trackColor, thumbColor;
    public int margin;
    public int thumbY;

    public ScrollBar(int barWidth, int thumbWidth, int thumbHeight, int barHeight, int trackColor, int thumbColor, int margin) {
        this.barWidth = barWidth;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.barHeight = barHeight;
        this.trackColor = trackColor;
        this.thumbColor = thumbColor;
        this.margin = margin;
    }
}
