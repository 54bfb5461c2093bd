import java.awt.*;
import java.awt.font.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.*;

/**
 * Makes the bitmap fonts /fontengine/data/<script><rows>.dat and the shaping
 * tables <script>ctable.dat from Debian's DejaVu and Lohit fonts (this version writes Bengali's only;
 * Telugu's and Kannada's come from TelKan.java, the other scripts' from the version in commit 9607283).
 * Run: javac -d /tmp/fg tools/fontgen/FontGen.java tools/fontgen/Scripts.java && java -Djava.awt.headless=true -cp /tmp/fg FontGen src/main/resources/fontengine/data
 * A glyph spec is "r:text" (glyphs as they stand), "s:text" (shaped, e.g. half
 * forms and conjuncts), "t:text" (shaped, keeping what follows the first glyph,
 * placed from the pen after it: reph, below-base ra), "h:text" (shaped, the first
 * glyph only: pre-base forms) or null (empty).
 */
public class FontGen {
    static String out;
    static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    public static void main(String[] a) throws Exception {
        out = a[0];
        new File(out).mkdirs();
        // Bengali only: writes banctable.dat, ban17.dat and ban21.dat, no other script's files.
        for (int i = 0; i < Scripts.NAMES.length; i++) {
            if (!Scripts.NAMES[i].equals("ban")) continue;
            String[] specs = new String[255];
            int[][] table = Scripts.build(Scripts.NAMES[i], specs);
            if (table == null) continue;
            table(Scripts.NAMES[i] + "ctable.dat", table);
            for (int rows : new int[]{17, 21}) font(Scripts.NAMES[i], Scripts.FONTS[i], rows, specs, Scripts.SCALE[i]);
        }
    }

    static void table(String name, int[][] t) throws IOException {
        DataOutputStream d = new DataOutputStream(new FileOutputStream(new File(out, name)));
        for (int[] x : t) { d.writeShort(x.length); for (int v : x) d.writeShort(v); }
        d.close();
    }

    /** scale: font pixel size as a part of the rows; the baseline sits at scale*rows. */
    static void font(String script, String ttf, int rows, String[] specs, double scale) throws Exception {
        Font f = Font.createFont(Font.TRUETYPE_FONT, new File(ttf)).deriveFont((float) Math.round(rows * scale));
        int base = (int) Math.round(rows * (script.equals("eng") ? 0.78 : 0.70));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(specs.length);
        for (String s : specs) glyph(b, f, s, rows, base);
        b.write(0); // the last record is kept only when a byte follows it
        DataOutputStream d = new DataOutputStream(new FileOutputStream(new File(out, script + rows + ".dat")));
        d.writeShort(b.size());
        b.writeTo(d);
        d.close();
    }

    static void glyph(ByteArrayOutputStream b, Font f, String spec, int rows, int base) {
        if (spec == null) { b.write(0); b.write(0); b.write(0); b.write(0); return; }
        char kind = spec.charAt(0);
        String text = spec.substring(2);
        if (kind == 'd') { diff(b, f, text, rows, base); return; }
        GlyphVector gv = kind == 'r' ? f.createGlyphVector(FRC, text)
                : f.layoutGlyphVector(FRC, text.toCharArray(), 0, text.length(), Font.LAYOUT_LEFT_TO_RIGHT);
        int from = 0;
        double origin = 0, adv = gv.getGlyphPosition(gv.getNumGlyphs()).getX();
        if (kind == 'h') adv = gv.getGlyphPosition(1).getX();
        int to = kind == 'h' ? 1 : gv.getNumGlyphs();
        if (kind == 't') {
            from = 1;
            origin = gv.getGlyphPosition(0).getX() + gv.getGlyphMetrics(0).getAdvanceX();
            adv -= origin;
        }
        int W = 160, ox = 60;
        if (kind == 't') base -= lift(gv, from, to, W, rows, ox - origin, base);
        BufferedImage img = new BufferedImage(W, rows, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        for (int i = from; i < to; i++) {
            // a piece drawn after the first glyph keeps whole-pixel steps from the pen, as the mark alone would be drawn
            double x = ox - origin, y = base;
            if (kind == 't') {
                Point2D at = gv.getGlyphPosition(i);
                x = ox + Math.round(at.getX() - origin) - at.getX();
                y = base + Math.round(at.getY()) - at.getY();
            }
            Shape sh = gv.getGlyphOutline(i, (float) x, (float) y);
            g.fill(sh);
        }
        boolean[][] on = new boolean[W][rows];
        for (int x = 0; x < W; x++)
            for (int y = 0; y < rows; y++)
                on[x][y] = img.getRaster().getSample(x, y, 0) >= 100;
        record(b, on, W, rows, ox, adv, spec);
    }

    /**
     * "d:A|B": what shaped A draws beyond shaped B (B's ink grown by a pixel is left out), placed from
     * the pen after B; the advance is A's less B's. For a mark or a piece that the engine draws after
     * B's glyphs (a vowel sign under a consonant, the nukta of a ligature).
     */
    static void diff(ByteArrayOutputStream b, Font f, String text, int rows, int base) {
        String[] ab = text.split("\\|");
        GlyphVector ga = f.layoutGlyphVector(FRC, ab[0].toCharArray(), 0, ab[0].length(), Font.LAYOUT_LEFT_TO_RIGHT);
        GlyphVector gb = f.layoutGlyphVector(FRC, ab[1].toCharArray(), 0, ab[1].length(), Font.LAYOUT_LEFT_TO_RIGHT);
        double advA = ga.getGlyphPosition(ga.getNumGlyphs()).getX(), advB = gb.getGlyphPosition(gb.getNumGlyphs()).getX();
        int W = 160, ox = 60;
        // a piece that would reach below the last row is raised until it fits
        int lift = 0;
        boolean[][] tall = ink(ga, W, rows + 12, ox - advB, base), tallB = ink(gb, W, rows + 12, ox - advB, base);
        for (int x = 0; x < W; x++)
            for (int y = rows; y < rows + 12; y++) if (tall[x][y] && !tallB[x][y]) lift = Math.max(lift, y - rows + 1);
        boolean[][] onA = ink(ga, W, rows, ox - advB, base - lift), onB = ink(gb, W, rows, ox - advB, base - lift);
        if (lift > 0) onB = ink(gb, W, rows, ox - advB, base);
        boolean[][] on = new boolean[W][rows];
        for (int x = 0; x < W; x++)
            for (int y = 0; y < rows; y++) {
                boolean near = false;
                for (int dx = -1; dx <= 1; dx++)
                    for (int dy = -1; dy <= 1; dy++) {
                        int xx = x + dx, yy = y + dy;
                        if (xx >= 0 && xx < W && yy >= 0 && yy < rows && onB[xx][yy]) near = true;
                    }
                on[x][y] = onA[x][y] && !near;
            }
        record(b, on, W, rows, ox, advA - advB, "d:" + text);
    }

    /** How many rows a mark drawn below the letter must be raised to stay inside the rows. */
    static int lift(GlyphVector gv, int from, int to, int W, int rows, double x, int base) {
        BufferedImage img = new BufferedImage(W, rows + 12, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        for (int i = from; i < to; i++) g.fill(gv.getGlyphOutline(i, (float) x, base));
        int lift = 0;
        for (int xx = 0; xx < W; xx++)
            for (int y = rows; y < rows + 12; y++) if (img.getRaster().getSample(xx, y, 0) >= 100) lift = Math.max(lift, y - rows + 1);
        return lift;
    }

    static boolean[][] ink(GlyphVector gv, int W, int rows, double x, int base) {
        BufferedImage img = new BufferedImage(W, rows, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        for (int i = 0; i < gv.getNumGlyphs(); i++) g.fill(gv.getGlyphOutline(i, (float) x, base));
        boolean[][] on = new boolean[W][rows];
        for (int xx = 0; xx < W; xx++)
            for (int y = 0; y < rows; y++) on[xx][y] = img.getRaster().getSample(xx, y, 0) >= 100;
        return on;
    }

    static void record(ByteArrayOutputStream b, boolean[][] on, int W, int rows, int ox, double adv, String spec) {
        int min = W, max = -1;
        for (int x = 0; x < W; x++)
            for (int y = 0; y < rows; y++)
                if (on[x][y]) { min = Math.min(min, x); max = Math.max(max, x); }
        int cols = max < 0 ? 0 : max - min + 1;
        if (cols == 0 && rows == 17) System.out.println("no ink: " + spec);
        int per = rows == 17 ? 2 : (rows + 7) / 8;
        byte[] bm = new byte[rows == 17 ? cols * 2 + (cols + 7) / 8 : cols * per];
        for (int c = 0; c < cols; c++)
            for (int y = 0; y < rows; y++) {
                if (!on[min + c][y]) continue;
                if (rows == 17 && y == 16) bm[cols * 2 + c / 8] |= 1 << (7 - c % 8);
                else bm[c * per + y / 8] |= 0x80 >> (y % 8);
            }
        int a = (int) Math.round(adv);
        if (bm.length + 3 > 200) throw new RuntimeException("glyph too wide: " + spec);
        b.write(bm.length);
        b.write(cols == 0 ? 0 : min - ox);
        b.write(cols);
        b.write(Math.max(0, Math.min(127, a)));
        b.write(bm, 0, bm.length);
    }
}
