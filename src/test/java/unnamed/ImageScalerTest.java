package unnamed;

import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// ImageScaler samples source column x*srcW/w for target column x, so it scales (not crops) at any ratio.
public class ImageScalerTest {
    private static final int[] COLORS = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0x00ffff, 0xff00ff};

    @BeforeClass
    public static void device() throws Exception {
        OptionsMenuTest.device();
    }

    private static Image stripes(int n) {
        Image image = Image.createImage(n, 2);
        Graphics g = image.getGraphics();
        for (int i = 0; i < n; i++) {
            g.setColor(COLORS[i]);
            g.fillRect(i, 0, 1, 2);
        }
        return image;
    }

    private static int[] row(Image image) {
        int[] rgb = new int[image.getWidth()];
        image.getRGB(rgb, 0, rgb.length, 0, 0, rgb.length, 1);
        for (int i = 0; i < rgb.length; i++) rgb[i] &= 0xffffff;
        return rgb;
    }

    @Test
    public void shrinksByNonIntegerRatio() {
        // 6 -> 4 columns: source columns 0, 1, 3, 4
        assertArrayEquals(new int[] {COLORS[0], COLORS[1], COLORS[3], COLORS[4]}, row(ImageScaler.scale(stripes(6), 4, 2)));
    }
}
