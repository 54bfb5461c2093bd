/*
 * Stand-in for the pictures a phone or the NewsHunt server would supply (article photos, paper logos,
 * the splash, ad images, the camera's snapshot): small PNGs drawn from a name.
 */
package stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class Picture {
    private Picture() {
    }

    /** A w x h PNG: a gradient and a sun in colours taken from the name, with the label written on it. */
    public static byte[] png(String name, String label, int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        int hash = name.hashCode();
        Color top = new Color(0x404040 | (hash & 0xbfbfbf));
        Color bottom = new Color(0x202020 | ((hash >>> 8) & 0x9f9f9f));
        g.setPaint(new GradientPaint(0, 0, top, 0, h, bottom));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(255, 230, 120));
        int r = Math.max(4, Math.min(w, h) / 4);
        g.fillOval(w - 2 * r - 4 + (hash & 7), 4, r * 2, r * 2);
        g.setColor(new Color(0, 0, 0, 90));
        g.fillRect(0, h * 2 / 3, w, h / 3);
        try {
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(9, Math.min(h / 4, 18))));
            g.drawString(label, 4, h - Math.max(3, h / 10));
        } catch (Throwable noFonts) {
            // a machine without fonts still gets the picture
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
