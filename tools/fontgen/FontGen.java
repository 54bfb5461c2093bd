import java.awt.*;
import java.awt.font.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.*;

/**
 * Makes the bitmap fonts /fontengine/data/<script><rows>.dat and the shaping
 * tables <script>ctable.dat from Debian's DejaVu and Lohit fonts.
 * Run: javac -d /tmp/fg tools/fontgen/*.java && java -Djava.awt.headless=true -cp /tmp/fg FontGen src/main/resources/fontengine/data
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
        String[] eng = Scripts.eng();
        for (int rows : new int[]{14, 17, 21, 26}) font("eng", "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", rows, eng, 0.80);
        for (int i = 0; i < Scripts.NAMES.length; i++) {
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
        BufferedImage img = new BufferedImage(W, rows, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        for (int i = from; i < to; i++) {
            Shape sh = gv.getGlyphOutline(i, (float) (ox - origin), base);
            g.fill(sh);
        }
        int min = W, max = -1;
        boolean[][] on = new boolean[W][rows];
        for (int x = 0; x < W; x++)
            for (int y = 0; y < rows; y++)
                if ((img.getRaster().getSample(x, y, 0)) >= 100) { on[x][y] = true; min = Math.min(min, x); max = Math.max(max, x); }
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
