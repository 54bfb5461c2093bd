package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// ImageScaler samples source column x*srcW/w for target column x, so it scales (not crops) at any ratio.
public class ImageScalerTest {
    private static final int[] COLORS = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0x00ffff, 0xff00ff};

    @BeforeClass
    public static void device() throws Exception {
        final DeviceDisplay[] display = new DeviceDisplay[1];
        final FontManager fonts = new J2SEFontManager();
        final InputMethod input = new J2SEInputMethod();
        EmulatorContext context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() { return null; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display[0]; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        display[0] = new J2SEDeviceDisplay(context);
        DeviceFactory.setDevice(DeviceImpl.create(context, ImageScalerTest.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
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

    @Test
    public void enlarges() {
        // 2 -> 4 columns: each source column twice
        assertArrayEquals(new int[] {COLORS[0], COLORS[0], COLORS[1], COLORS[1]}, row(ImageScaler.scale(stripes(2), 4, -1)));
    }
}
