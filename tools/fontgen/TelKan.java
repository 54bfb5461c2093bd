import java.awt.*;
import java.awt.font.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;

/**
 * Makes <tel|kan>ctable.dat and <tel|kan>{17,21}.dat for FontEngine2 (first-commit engine, unchanged).
 * The engine is run on a marker table to learn which glyph slots it emits for each cluster; each slot's
 * glyph is then solved from Lohit's rendering of the cluster (bodies = what all of a consonant's forms
 * share, the rest = what a cluster's rendering has beyond the slots already solved).
 * The corpus (corpus-tel.txt, corpus-kan.txt: news words) decides which pieces stay exact when the pieces are
 * merged to fit the font's 255 glyphs. Needs fonts-lohit-telu and fonts-lohit-knda.
 * Run from the project's root, after mvn package:
 *   javac -cp target/classes -d /tmp/tk tools/fontgen/TelKan.java && mkdir -p /tmp/fontgen-marks
 *   java -Djava.awt.headless=true -cp /tmp/tk:/tmp/fontgen-marks:target/classes TelKan tel src/main/resources/fontengine/data
 *   (and the same with kan); a third argument names a PNG of the worst clusters against Lohit.
 */
public class TelKan {
    static int B;
    static String script, out0;
    static Font[] fonts = new Font[2];
    static final int[] ROWS = {17, 21};
    static final int W = 260, OX = 70;
    static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    // consonant offsets in engine order (internal codes 64..98)
    static final int[] ORDER = {0x15, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x1b, 0x1c, 0x1d, 0x1e, 0x1f, 0x20, 0x21, 0x22, 0x23, 0x24, 0x25,
        0x26, 0x27, 0x28, 0x2a, 0x2b, 0x2c, 0x2d, 0x2e, 0x2f, 0x30, 0x32, 0x35, 0x36, 0x37, 0x38, 0x39, 0x33, 0x31};
    static final int[] MATRA = {0x3e, 0x3f, 0x40, 0x41, 0x42, 0x46, 0x47, 0x48, 0x4a, 0x4b, 0x4c, 0x4d, 0x43, 0x44};
    static final int[] MATRA_CODE = {273, 274, 275, 276, 277, 278, 279, 280, 281, 282, 283, 284, 493, 494};
    static final int VATTU0 = 608, FINAL0 = 643, KSSA = 651;
    static final int[] FINALS = {0x01, 0x02, 0x03};

    static int[] keyCodes = new int[128], charClass = new int[768], baseChars = new int[36], combining = new int[36];

    static String u(int off) { return String.valueOf((char) (B + off)); }

    static boolean has(int off) { return Character.isDefined(B + off) && Character.getType(B + off) != Character.UNASSIGNED; }

    static void design() {
        for (int i = 0; i < ORDER.length; i++) {
            keyCodes[ORDER[i]] = 64 + i; charClass[64 + i] = 1; baseChars[i] = 64 + i; combining[i] = VATTU0 + i;
        }
        combining[35] = VATTU0 + 35;
        // each consonant's base code (key code -> base): every base + 32 x sign lands on a code the engine
        // draws, and no two consonants share a code (read off FontEngine2.mapGlyph and emitBuffer)
        int[][] bases = {{64, 64}, {65, 65}, {66, 66}, {67, 67}, {69, 69}, {71, 71}, {72, 72}, {74, 74}, {76, 76}, {78, 78},
            {83, 83}, {89, 87}, {90, 88}, {92, 90}, {91, 91}, {93, 93}, {94, 94}, {97, 95}, {79, 77}, {81, 80}, {84, 82},
            {86, 85}, {95, 89}, {96, 92}, {68, 256}, {70, 272}, {73, 309}, {75, 310}, {77, 311}, {80, 464}, {82, 465},
            {85, 467}, {87, 468}, {88, 496}, {98, 497}, {99, 498}};
        for (int[] b : bases) baseChars[b[0] - 64] = b[1];
        for (int i = 0; i < MATRA.length; i++) { keyCodes[MATRA[i]] = MATRA_CODE[i]; charClass[MATRA_CODE[i]] = 3; }
        for (int i = 0; i < FINALS.length; i++) { keyCodes[FINALS[i]] = FINAL0 + i; charClass[FINAL0 + i] = 9; }
        int[] pool = new int[37];
        int n = 0;
        for (int c = 1; c < 64; c++) if (c == 1 || c == 4 || c == 7 || c == 8 || c == 11 || c >= 32) pool[n++] = c;
        n = 0;
        for (int o = 1; o < 0x70; o++) {
            if (!has(o) || keyCodes[o] != 0 || (o >= 0x15 && o <= 0x39) || (o >= 0x3c && o <= 0x63) || o == 0x04 || o == 0x0c) continue;
            if (n == pool.length) { System.out.println("no code for " + Integer.toHexString(o)); continue; }
            keyCodes[o] = pool[n]; charClass[pool[n]] = 1; n++;
        }
    }

    static class Img {
        boolean[][] px = new boolean[W][];
        int adv, rows;
        Img(int rows) { this.rows = rows; for (int x = 0; x < W; x++) px[x] = new boolean[rows]; }
        int ink() { int k = 0; for (boolean[] c : px) for (boolean b : c) if (b) k++; return k; }
    }

    static Img render(String s, int si) {
        int rows = ROWS[si];
        Font f = fonts[si];
        int base = (int) Math.round(rows * 0.70);
        GlyphVector gv = f.layoutGlyphVector(FRC, s.toCharArray(), 0, s.length(), Font.LAYOUT_LEFT_TO_RIGHT);
        BufferedImage img = new BufferedImage(W, rows, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        for (int i = 0; i < gv.getNumGlyphs(); i++) g.fill(gv.getGlyphOutline(i, OX, base));
        Img r = new Img(rows);
        for (int x = 0; x < W; x++) for (int y = 0; y < rows; y++) r.px[x][y] = img.getRaster().getSample(x, y, 0) >= 100;
        r.adv = (int) Math.round(gv.getGlyphPosition(gv.getNumGlyphs()).getX());
        return r;
    }

    /** A glyph at both sizes: columns of pixels from xoff, pen advance. */
    static class Gl {
        boolean[][][] bm = new boolean[2][][];
        int[] xoff = new int[2], adv = new int[2];
        String key() {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < 2; i++) {
                s.append(xoff[i]).append(',').append(adv[i]).append(':');
                for (boolean[] c : bm[i]) { for (boolean b : c) s.append(b ? '1' : '0'); s.append('|'); }
            }
            return s.toString();
        }
        static Gl empty() { Gl g = new Gl(); g.bm[0] = new boolean[0][]; g.bm[1] = new boolean[0][]; return g; }
    }

    static Gl fromImg(Img[] im, int[] pen, int[] adv, boolean[][][] mask) {
        Gl g = new Gl();
        for (int si = 0; si < 2; si++) {
            int min = W, max = -1;
            for (int x = 0; x < W; x++) for (int y = 0; y < im[si].rows; y++)
                if (im[si].px[x][y] && (mask == null || !mask[si][x][y])) { min = Math.min(min, x); max = Math.max(max, x); }
            int cols = max < 0 ? 0 : max - min + 1;
            g.bm[si] = new boolean[cols][];
            for (int c = 0; c < cols; c++) {
                g.bm[si][c] = new boolean[im[si].rows];
                for (int y = 0; y < im[si].rows; y++) g.bm[si][c][y] = im[si].px[min + c][y] && (mask == null || !mask[si][min + c][y]);
            }
            g.xoff[si] = cols == 0 ? 0 : min - OX - pen[si];
            g.adv[si] = Math.max(0, adv[si]);
        }
        return g;
    }

    static class Seq {
        String text; List<String> slots; Img[] T = new Img[2]; int prio; int cons = -1; boolean solve = true;
    }

    static List<Seq> seqs = new ArrayList<>();
    static Map<String, Gl> solved = new HashMap<>();
    static Map<String, Integer> bodies = new HashMap<>();
    static Map<String, int[]> anchors = new HashMap<>();
    static boolean ANCHOR = System.getProperty("anchor") != null, zeroAdv;

    // ---------- the engine on a marker table ----------
    static class Eng extends unnamed.FontEngine2 { Eng(String p) { super(p); } }

    static void writeTable(File f, int[][] t) throws IOException {
        DataOutputStream d = new DataOutputStream(new FileOutputStream(f));
        for (int[] x : t) { d.writeShort(x.length); for (int v : x) d.writeShort(v); }
        d.close();
    }

    static String decode(int x) {
        if (x >= 20000) return "A" + (x - 20000);
        if (x >= 11512) return "E" + (x - 11512);
        if (x >= 10800 && x < 10836) return "B" + (x - 10800);
        if (x >= 10000) return "G" + (x - 10000);
        return "R" + x;
    }

    static Eng markerEngine() throws Exception {
        int[] gc = new int[2100], ext = new int[512], bi = new int[36], acc = new int[36];
        for (int i = 0; i < gc.length; i++) gc[i] = 10000 + i;
        for (int i = 0; i < 512; i++) ext[i] = 1000 + i;
        for (int i = 0; i < 36; i++) { bi[i] = 800 + i; acc[i] = 20000 + i; }
        File dir = new File(System.getProperty("marks", "/tmp/fontgen-marks"), "m");
        dir.mkdirs();
        writeTable(new File(dir, "mark.dat"), new int[][]{charClass, baseChars, combining, keyCodes, gc, ext, bi, acc});
        return new Eng("/m/mark.dat");
    }

    /** The engine's clusters for a text: lists of slots. */
    static List<List<String>> clusters(unnamed.CharReader e, String text, byte[] widths) {
        char[] src = new char[text.length() + 1];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            src[i] = c == '\u200c' ? (char) 125 : c == '\u200d' ? (char) 126 : (char) (c & 0x7f);
        }
        unnamed.CharSlot[] ch = new unnamed.CharSlot[15];
        for (int i = 0; i < 15; i++) ch[i] = new unnamed.CharSlot();
        e.inputBytes = widths; e.children = ch; e.atEnd = false; e.ready = true; e.position = 0;
        e.reset();
        e.source = src; e.length = text.length();
        e.advance();
        List<List<String>> out = new ArrayList<>();
        int guard = 0;
        while (!e.atEnd && guard++ < 1000) {
            int w = e.getMode();
            if (w != 0) {
                List<String> l = new ArrayList<>();
                for (int i = 0; ; i++) { l.add(decode(ch[i].character)); if ((ch[i].index & 1) != 0) break; }
                out.add(l);
                continue;
            }
            e.advance();
        }
        return out;
    }

    static unnamed.CharReader engine;
    static byte[] ones;

    static void add(String text, int prio, int cons, boolean solve) {
        List<List<String>> cl = clusters(engine, text, ones);
        if (cl.size() != 1) { if (solve) System.out.println("not one cluster: " + text + " " + cl); return; }
        Seq s = new Seq();
        s.text = text; s.slots = cl.get(0); s.prio = prio; s.cons = cons; s.solve = solve;
        for (int si = 0; si < 2; si++) s.T[si] = render(text, si);
        seqs.add(s);
    }

    // ---------- solving ----------
    static void drawAt(boolean[][] canvas, Gl g, int si, int pen) {
        for (int c = 0; c < g.bm[si].length; c++) {
            int x = OX + pen + g.xoff[si] + c;
            if (x < 0 || x >= W) continue;
            for (int y = 0; y < g.bm[si][c].length; y++) if (g.bm[si][c][y]) canvas[x][y] = true;
        }
    }

    static Img compose(Seq s) {
        Img[] r = new Img[2];
        for (int si = 0; si < 2; si++) {
            r[si] = new Img(ROWS[si]);
            int pen = 0;
            for (String sl : s.slots) {
                Gl g = solved.get(sl);
                if (g == null) continue;
                drawAt(r[si].px, g, si, pen);
                pen += g.adv[si];
            }
            r[si].adv = pen;
        }
        return r[0].rows == 17 ? mergeImgs(r) : null;
    }

    static Img[] lastCompose;
    static Img mergeImgs(Img[] r) { lastCompose = r; return r[0]; }

    static long totalError() { long t = 0; for (Seq s : seqs) t += error(s); return t; }

    static int error(Seq s) {
        compose(s);
        int e = 0;
        for (int si = 0; si < 2; si++) {
            for (int x = 0; x < W; x++) for (int y = 0; y < ROWS[si]; y++) if (lastCompose[si].px[x][y] != s.T[si].px[x][y]) e++;
            e += 2 * Math.abs(lastCompose[si].adv - s.T[si].adv);
        }
        return e;
    }

    /** Solves slot u of s as what T has beyond the other (solved) slots. */
    static void residual(Seq s, String u) {
        int[] pen = new int[2], adv = new int[2];
        boolean[][][] mask = new boolean[2][][];
        for (int si = 0; si < 2; si++) {
            int others = 0;
            for (String sl : s.slots) if (!sl.equals(u)) others += solved.get(sl).adv[si];
            adv[si] = s.T[si].adv - others;
            int iu = s.slots.indexOf(u);
            if (zeroAdv) adv[si] = 0;
            else
            if (iu < s.slots.size() - 1 && !s.slots.get(s.slots.size() - 1).equals(u)) {
                boolean bodyAfter = false;
                for (int i = iu + 1; i < s.slots.size(); i++) bodyAfter |= bodies.containsKey(s.slots.get(i));
                if (bodyAfter) adv[si] = 0;
                else {
                    // the advance that puts the pieces after it where T has them
                    int pre = 0;
                    for (int i = 0; i < iu; i++) pre += solved.get(s.slots.get(i)).adv[si];
                    int best = adv[si], bestBad = Integer.MAX_VALUE;
                    for (int cand = Math.max(0, adv[si] - 12); cand <= adv[si] + 4; cand++) {
                        boolean[][] m = new boolean[W][ROWS[si]];
                        int p = pre + cand;
                        for (int i = iu + 1; i < s.slots.size(); i++) { Gl g = solved.get(s.slots.get(i)); drawAt(m, g, si, p); p += g.adv[si]; }
                        int bad = 0;
                        for (int x = 0; x < W; x++) for (int y = 0; y < ROWS[si]; y++) if (m[x][y] && !s.T[si].px[x][y]) bad++;
                        bad = bad * 4 + Math.abs(cand - adv[si]);
                        if (bad < bestBad) { bestBad = bad; best = cand; }
                    }
                    adv[si] = best;
                }
            }
            mask[si] = new boolean[W][ROWS[si]];
            int p = 0;
            boolean before = true;
            for (String sl : s.slots) {
                if (sl.equals(u)) { if (before) pen[si] = p; before = false; p += Math.max(0, adv[si]); continue; }
                Gl g = solved.get(sl);
                drawAt(mask[si], g, si, p);
                p += g.adv[si];
            }
        }
        Gl g = fromImg(s.T, pen, adv, mask);
        int ink = 0;
        for (int si = 0; si < 2; si++) for (boolean[] c : g.bm[si]) for (boolean b : c) if (b) ink++;
        if (ink <= NOISE) { g.bm[0] = new boolean[0][]; g.bm[1] = new boolean[0][]; g.xoff[0] = g.xoff[1] = 0; }
        solved.put(u, g);
    }
    static final int NOISE = Integer.getInteger("noise", 4);

    static void solve() {
        Map<String, Integer> uses = new HashMap<>();
        for (Seq s : seqs) for (String sl : new HashSet<>(s.slots)) uses.merge(sl, 1, Integer::sum);
        // bodies: the slot most of one consonant's forms hold, and no other consonant's
        anchors.clear();
        Map<String, Set<Integer>> consOf = new HashMap<>();
        for (Seq s : seqs) if (s.solve && (s.prio == 0 || s.prio == 2)) for (String sl : s.slots) consOf.computeIfAbsent(sl, k -> new HashSet<>()).add(s.cons);
        Map<String, int[]> count = new HashMap<>();
        for (Seq s : seqs) if (s.solve && (s.prio == 0 || s.prio == 2)) for (String sl : new HashSet<>(s.slots)) count.computeIfAbsent(sl, k -> new int[36])[s.cons]++;
        for (int c = 0; c < 36; c++) {
            String best = null;
            int bestN = 1;
            for (Map.Entry<String, Set<Integer>> e : consOf.entrySet()) {
                String sl = e.getKey();
                if (sl.startsWith("A") || sl.startsWith("R") || sl.startsWith("E") || !e.getValue().equals(Collections.singleton(c))) continue;
                int n = count.get(sl)[c];
                if (n > bestN) { bestN = n; best = sl; }
            }
            if (best == null) continue;
            Seq bare = null;
            List<Seq> forms = new ArrayList<>();
            for (Seq s : seqs) if (s.solve && s.cons == c && (s.prio == 0 || s.prio == 2)) { if (s.prio == 0) bare = s; if (s.slots.contains(best)) forms.add(s); }
            Img[] in = new Img[2];
            for (int si = 0; si < 2; si++) {
                in[si] = new Img(ROWS[si]);
                for (int x = 0; x < W; x++) for (int y = 0; y < ROWS[si]; y++) {
                    int n = 0;
                    for (Seq s : forms) if (s.T[si].px[x][y]) n++;
                    in[si].px[x][y] = n * 4 >= forms.size() * 3;
                }
            }
            int[] adv = bodyAdv.containsKey(best) ? bodyAdv.get(best) : new int[]{bare.T[0].adv, bare.T[1].adv};
            // the anchor: where the e sign's head begins, so that heads sit alike after every body
            int[] ex = null;
            for (Seq s : seqs)
                if (s.solve && s.cons == c && s.prio == 2 && s.text.charAt(s.text.length() - 1) == (char) (B + 0x46)
                        && s.slots.size() > 1 && s.slots.get(0).equals(best) && s.slots.get(1).startsWith("E")) {
                    ex = new int[2];
                    for (int si = 0; si < 2; si++) {
                        ex[si] = -1;
                        for (int x = 0; x < W && ex[si] < 0; x++)
                            for (int y = 0; y < ROWS[si] * 2 / 5; y++) if (s.T[si].px[x][y] && !in[si].px[x][y]) { ex[si] = x - OX; break; }
                    }
                    if (ex[0] < 0 || ex[1] < 0) ex = null;
                }
            solved.put(best, fromImg(in, new int[2], adv, null));
            bodies.put(best, c);
            if (ex != null && !bodyAdv.containsKey(best) && ANCHOR) anchors.put(best, new int[]{ex[0], ex[1], bare.T[0].adv, bare.T[1].adv});
        }
        if (!anchors.isEmpty()) {
            for (int si = 0; si < 2; si++) {
                List<Integer> d = new ArrayList<>();
                for (int[] v : anchors.values()) d.add(v[2 + si] - v[si]);
                Collections.sort(d);
                int K = d.get(d.size() / 2);
                for (Map.Entry<String, int[]> e : anchors.entrySet()) solved.get(e.getKey()).adv[si] = Math.max(0, e.getValue()[si] + K);
            }
        }
        List<Seq> order = new ArrayList<>(seqs);
        order.removeIf(s -> !s.solve);
        order.sort(Comparator.comparingInt(s -> s.prio));
        for (Seq s : order) if (s.slots.size() == 1 && s.prio <= 2 && !solved.containsKey(s.slots.get(0))) residual(s, s.slots.get(0));
        // a consonant's own bare form fixes its head and accent first
        for (Seq s : order) {
            if (s.prio != 0) continue;
            List<String> un = unknown(s);
            if (un.size() == 1) { residual(s, un.get(0)); continue; }
            String e = null, acc = null;
            for (String sl : un) { if (sl.startsWith("E") && e == null) e = sl; if (sl.startsWith("A") && e != null) acc = sl; }
            if (e == null && acc == null && un.size() > 1) {
                // a bare form without a head piece: its own accent (or least shared piece) takes the picture
                String keep = un.get(0);
                for (String sl : un) if (uses.get(sl) < uses.get(keep)) keep = sl;
                for (String sl : un) if (!sl.equals(keep)) solved.put(sl, Gl.empty());
                residual(s, keep);
                continue;
            }
            if (e == null || acc == null || un.size() != 2) continue;
            solved.put(acc, Gl.empty());
            zeroAdv = true;
            residual(s, e);
            zeroAdv = false;
            solved.remove(acc);
            residual(s, acc);
        }
        while (true) {
            boolean progress = true;
            while (progress) {
                progress = false;
                for (Seq s : order) {
                    List<String> un = unknown(s);
                    if (un.size() == 1) { residual(s, un.get(0)); progress = true; }
                }
            }
            Seq s = null;
            for (Seq q : order) if (unknown(q).size() > 1) { s = q; break; }
            if (s == null) break;
            List<String> un = unknown(s);
            String e = null, acc = null;
            for (String sl : un) { if (sl.startsWith("E") && e == null) e = sl; if (sl.startsWith("A") && e != null) acc = sl; }
            if (e != null && acc != null) {
                // the head takes the pixels, the accent what is left of the advance
                for (String sl : un) if (!sl.equals(e)) solved.put(sl, Gl.empty());
                zeroAdv = true;
                residual(s, e);
                zeroAdv = false;
                for (String sl : un) if (!sl.equals(e)) solved.remove(sl);
                continue;
            }
            String keep = un.get(0);
            for (String sl : un) if (uses.get(sl) < uses.get(keep)) keep = sl;
            for (String sl : un) if (!sl.equals(keep)) solved.put(sl, Gl.empty());
        }
    }

    /** A body that every form follows with shared pieces (a tail) ends where those pieces begin. */
    static Map<String, int[]> bodyAdv = new HashMap<>();

    static boolean tuneBodies() {
        boolean changed = false;
        for (String b : bodies.keySet()) {
            int[] best = {999, 999};
            Seq bare = null;
            for (Seq s : seqs) if (s.solve && s.prio == 0 && s.slots.contains(b)) bare = s;
            for (Seq s : seqs) {
                if (!s.solve || !s.slots.contains(b) || s.prio > 2 || (bare != null && s != bare)) continue;
                int i = s.slots.indexOf(b);
                for (int si = 0; si < 2; si++) {
                    int after = 0;
                    for (int j = i + 1; j < s.slots.size(); j++) after += solved.get(s.slots.get(j)).adv[si];
                    best[si] = Math.min(best[si], s.T[si].adv - after);
                }
            }
            if (best[0] != solved.get(b).adv[0] || best[1] != solved.get(b).adv[1]) { bodyAdv.put(b, best); changed = true; }
        }
        return changed;
    }

    static List<String> unknown(Seq s) {
        List<String> l = new ArrayList<>();
        for (String sl : s.slots) if (!solved.containsKey(sl) && !l.contains(sl)) l.add(sl);
        return l;
    }

    // ---------- output ----------
    public static void main(String[] a) throws Exception {
        script = a[0];
        B = script.equals("tel") ? 0xc00 : 0xc80;
        String ttf = script.equals("tel") ? "/usr/share/fonts/truetype/lohit-telugu/Lohit-Telugu.ttf"
                : "/usr/share/fonts/truetype/lohit-kannada/Lohit-Kannada.ttf";
        for (int si = 0; si < 2; si++)
            fonts[si] = Font.createFont(Font.TRUETYPE_FONT, new File(ttf)).deriveFont((float) Math.round(ROWS[si] * 0.72));
        out0 = a[1];
        design();
        engine = markerEngine();
        ones = new byte[40000];
        Arrays.fill(ones, (byte) 1);
        int kssaIdx = 35;
        for (int i = 0; i < ORDER.length; i++) add(u(ORDER[i]), 0, i, true);
        for (int o = 1; o < 0x78; o++)
            if (has(o) && charClass[keyCodes[o]] == 1 && keyCodes[o] < 64) add(u(o), 1, -1, true);
        for (int i = 0; i < ORDER.length; i++)
            for (int m : MATRA) {
                if (!has(m)) continue;
                add(u(ORDER[i]) + u(m), 2, i, true);
            }
        String kssa = u(0x15) + u(0x4d) + u(0x37);
        add(kssa, 0, kssaIdx, true);
        for (int m : MATRA) if (has(m)) add(kssa + u(m), 2, kssaIdx, true);
        for (int f : FINALS) if (has(f)) add(u(0x15) + u(f), 3, 0, true);
        for (int i = 0; i < ORDER.length; i++) add(u(0x15) + u(0x4d) + u(ORDER[i]), 4, 0, true);
        for (int i = 0; i < ORDER.length; i++)
            for (int j = 0; j < ORDER.length; j++) add(u(ORDER[i]) + u(0x4d) + u(ORDER[j]), 6, i, false);
        for (int i = 0; i < ORDER.length; i++) for (int f : FINALS) if (has(f) && f < 4) add(u(ORDER[i]) + u(f), 6, i, false);
        long t0 = System.currentTimeMillis();
        solve();
        if (System.getProperty("dbg") != null) for (String k : System.getProperty("dbg").split(",")) System.out.println("round1 " + k + " adv " + solved.get(k).adv[1] + " xoff " + solved.get(k).xoff[1] + " cols " + solved.get(k).bm[1].length);
        if (tuneBodies()) { solved.clear(); bodies.clear(); solve(); }
        if (System.getProperty("dbg") != null) for (String k : System.getProperty("dbg").split(",")) System.out.println("round2 " + k + " adv " + solved.get(k).adv[1] + " xoff " + solved.get(k).xoff[1] + " cols " + solved.get(k).bm[1].length);
        System.out.println("solve ms " + (System.currentTimeMillis() - t0));
        if (System.getProperty("tune") != null) {
            List<String> bl = new ArrayList<>(bodies.keySet());
            Collections.sort(bl);
            for (int sweep = 0; sweep < 2; sweep++)
                for (String b : bl) {
                    int[] base = solved.get(b).adv.clone();
                    long bestE = totalError();
                    int[] bestA = bodyAdv.containsKey(b) ? bodyAdv.get(b).clone() : base.clone();
                    for (int d = -12; d <= 3; d++) {
                        bodyAdv.put(b, new int[]{Math.max(0, base[0] + Math.round(d * 17f / 21)), Math.max(0, base[1] + d)});
                        solved.clear(); bodies.clear(); solve();
                        long e = totalError();
                        if (e < bestE) { bestE = e; bestA = bodyAdv.get(b).clone(); }
                    }
                    bodyAdv.put(b, bestA);
                    solved.clear(); bodies.clear(); solve();
                    System.out.println("tuned " + b + " " + bestA[0] + "/" + bestA[1] + " (was " + base[0] + "/" + base[1] + ") total " + bestE);
                }
        }
        // report
        List<Seq> bad = new ArrayList<>(seqs);
        bad.sort((x, y) -> error(y) - error(x));
        long total = 0;
        for (Seq s : seqs) total += error(s);
        System.out.println("sequences " + seqs.size() + ", mean error " + total / seqs.size());
        long[] bp = new long[8]; int[] np = new int[8];
        for (Seq s : seqs) { bp[s.prio] += error(s); np[s.prio]++; }
        for (int p = 0; p < 8; p++) if (np[p] > 0) System.out.println("  prio " + p + ": " + np[p] + " seqs, mean " + bp[p] / np[p]);
        for (int i = 0; i < 25 && i < bad.size(); i++) System.out.println(" err " + error(bad.get(i)) + " " + bad.get(i).text + " " + bad.get(i).slots);
        Map<String, Set<String>> kinds = new TreeMap<>();
        for (Map.Entry<String, Gl> e : solved.entrySet()) kinds.computeIfAbsent(e.getKey().substring(0, 1), k -> new HashSet<>()).add(e.getValue().key());
        for (Map.Entry<String, Set<String>> e : kinds.entrySet()) System.out.println("kind " + e.getKey() + ": " + e.getValue().size());
        if (System.getProperty("dumpE") != null) {
            for (Seq sq : seqs) {
                if (!sq.solve || sq.prio != 2) continue;
                for (String sl : sq.slots) if (sl.startsWith("E")) {
                    Gl g = solved.get(sl);
                    System.out.println("E " + sq.text.substring(1) + " " + sq.text + " x=" + g.xoff[1] + " a=" + g.adv[1] + " c=" + g.bm[1].length + " h=" + Integer.toHexString(g.key().substring(g.key().indexOf(':', g.key().indexOf(':') + 1)).hashCode()) + " Tadv=" + sq.T[1].adv);
                }
            }
        }
        if (System.getProperty("dumpG") != null) {
            Map<String, List<String>> where = new TreeMap<>();
            for (Seq sq : seqs) if (sq.solve) for (String sl : sq.slots) if (sl.startsWith("G")) where.computeIfAbsent(sl, k -> new ArrayList<>()).add(sq.text);
            for (Map.Entry<String, List<String>> e : where.entrySet()) System.out.println("G " + e.getKey() + " " + (solved.get(e.getKey()).bm[1].length) + " " + e.getValue().subList(0, Math.min(6, e.getValue().size())));
        }
        if (a.length > 2) sheet(a[2], bad.subList(0, 30));
        if (a.length > 3) { List<Seq> pick = new ArrayList<>(); for (Seq s : seqs) if (a[3].contains("|" + s.text + "|")) pick.add(s); sheet(a[2].replace(".png", "-pick.png"), pick); }
        if (System.getProperty("ascii") != null) {
            for (Seq sq : seqs) {
                if (!sq.solve || sq.prio != 2 || !sq.text.endsWith(System.getProperty("ascii"))) continue;
                for (String sl : sq.slots) if (sl.startsWith("E")) {
                    Gl g = solved.get(sl);
                    System.out.println(sq.text + " " + sl + " xoff=" + g.xoff[1] + " adv=" + g.adv[1]);
                    for (int y = 0; y < 21; y++) { StringBuilder b = new StringBuilder("   "); for (boolean[] c : g.bm[1]) b.append(c[y] ? '#' : '.'); if (b.indexOf("#") >= 0) System.out.println(b); }
                }
            }
        }
        merge(Integer.parseInt(System.getProperty("budget", "252")));
        long total2 = 0;
        for (Seq s : seqs) total2 += error(s);
        System.out.println("after merging, mean error " + total2 / seqs.size());
        if (a.length > 2) { List<Seq> b2 = new ArrayList<>(seqs); b2.sort((x, y) -> error(y) - error(x)); sheet(a[2].replace(".png", "-merged.png"), b2.subList(0, 30)); }
        if (a.length > 3) { List<Seq> pick = new ArrayList<>(); for (Seq s : seqs) if (a[3].contains("|" + s.text + "|")) pick.add(s); sheet(a[2].replace(".png", "-pick-merged.png"), pick); }
        // allocate
        Set<Integer> raw = new TreeSet<>();
        for (String k : solved.keySet()) if (k.startsWith("R")) raw.add(Integer.parseInt(k.substring(1)));
        Map<String, Integer> codeOf = new LinkedHashMap<>();
        Gl[] font = new Gl[287];
        for (int r : raw) { Gl g = solved.get("R" + r); font[r] = g; codeOf.putIfAbsent(g.key(), r); }
        Gl empty = Gl.empty();
        int next = 33;
        List<String> names = new ArrayList<>(solved.keySet());
        Collections.sort(names);
        names.add(0, "#empty");
        solved.put("#empty", empty);
        Map<String, Integer> slotCode = new HashMap<>();
        for (String n : names) {
            Gl g = solved.get(n);
            Integer c = codeOf.get(g.key());
            if (c == null) {
                while (next < 287 && raw.contains(next)) next++;
                if (next >= 287) throw new RuntimeException("font full: " + codeOf.size() + " glyphs");
                c = next++;
                codeOf.put(g.key(), c);
                font[c] = g;
            }
            slotCode.put(n, c);
        }
        System.out.println("glyphs used: " + codeOf.size() + " (next free code " + next + ")");
        int[] gc = new int[836], ext = new int[512], bi = new int[36], acc = new int[36];
        int emptyCode = slotCode.get("#empty");
        Arrays.fill(gc, emptyCode);
        Arrays.fill(acc, emptyCode);
        Set<Integer> direct = new HashSet<>();
        for (String n : names) if (n.startsWith("G")) { int i = Integer.parseInt(n.substring(1)); gc[i] = slotCode.get(n); direct.add(i); }
        for (int i = 0; i < 36; i++) { bi[i] = 800 + i; if (solved.containsKey("B" + i)) gc[800 + i] = slotCode.get("B" + i); }
        for (int i = 0; i < 36; i++) if (solved.containsKey("A" + i)) acc[i] = slotCode.get("A" + i);
        Map<Integer, Integer> extOfCode = new HashMap<>();
        int e = 0;
        for (String n : names) {
            if (!n.startsWith("E")) continue;
            int fc = slotCode.get(n);
            Integer have = extOfCode.get(fc);
            if (have == null) {
                while (e < 256 && direct.contains(512 + e)) e++;
                if (e == 256) throw new RuntimeException("ext slots full");
                have = e++;
                extOfCode.put(fc, have);
                gc[512 + have] = fc;
            }
            ext[Integer.parseInt(n.substring(1))] = have;
        }
        System.out.println("ext pieces " + extOfCode.size());
        String out = a[1];
        writeTable(new File(out, script + "ctable.dat"), new int[][]{charClass, baseChars, combining, keyCodes, gc, ext, bi, acc});
        for (int si = 0; si < 2; si++) writeFont(new File(out, script + ROWS[si] + ".dat"), font, si);
    }

    static int dist(Gl a, Gl b) {
        int d = 0;
        for (int si = 0; si < 2; si++) {
            Set<Long> pa = new HashSet<>(), pb = new HashSet<>();
            for (int c = 0; c < a.bm[si].length; c++) for (int y = 0; y < a.bm[si][c].length; y++) if (a.bm[si][c][y]) pa.add((long) (a.xoff[si] + c) * 100 + y);
            for (int c = 0; c < b.bm[si].length; c++) for (int y = 0; y < b.bm[si][c].length; y++) if (b.bm[si][c][y]) pb.add((long) (b.xoff[si] + c) * 100 + y);
            int x = 0;
            for (Long p : pa) if (!pb.contains(p)) x++;
            for (Long p : pb) if (!pa.contains(p)) x++;
            d += x + 20 * x / Math.max(1, pa.size() + pb.size());
            d += 3 * Math.abs(a.adv[si] - b.adv[si]);
        }
        return d;
    }

    /** Merges the closest ext pieces into one another until the font holds every glyph. */
    static void merge(int budget) {
        Map<String, Gl> byKey = new LinkedHashMap<>();
        Map<String, Integer> uses = new HashMap<>();
        for (Seq s : seqs) for (String sl : s.slots) { Gl g = solved.get(sl); if (g != null) uses.merge(g.key(), 1, Integer::sum); }
        // weight: how often a corpus of news words draws the piece
        Map<String, Integer> weight = new HashMap<>();
        try {
            String corpus = new String(java.nio.file.Files.readAllBytes(new File(System.getProperty("corpus", "tools/fontgen"), "corpus-" + script + ".txt").toPath()), "UTF-8");
            for (String w : corpus.split("[\\s.,]+")) {
                if (w.isEmpty()) continue;
                for (List<String> cl : clusters(engine, w, ones)) for (String sl : cl) { Gl g = solved.get(sl); if (g != null) weight.merge(g.key(), 1, Integer::sum); }
            }
        } catch (IOException x) { throw new RuntimeException(x); }
        Set<String> all = new HashSet<>();
        for (Gl g : solved.values()) all.add(g.key());
        Map<String, String> tag = new HashMap<>();
        for (Seq s : seqs) for (String sl : s.slots) if (sl.startsWith("E")) {
            String m = s.prio == 2 ? s.text.substring(s.text.length() - 1) : "-";
            if (s.prio == 0 || "\u0c41\u0c42\u0c43\u0c44\u0cc1\u0cc2\u0cc3\u0cc4".indexOf(m) >= 0) m = "-";
            String k = solved.get(sl).key();
            String t = tag.get(k);
            tag.put(k, t == null || t.equals(m) ? m : "*");
        }
        List<Gl> ext = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Map.Entry<String, Gl> e : solved.entrySet()) {
            if (!e.getKey().startsWith("E")) continue;
            Gl g = e.getValue();
            boolean shared = false;
            for (Map.Entry<String, Gl> f : solved.entrySet()) if (!f.getKey().startsWith("E") && f.getValue().key().equals(g.key())) shared = true;
            if (!shared && seen.add(g.key())) ext.add(g);
        }
        int count = all.size() + 1;
        System.out.println("glyphs before merging " + count + ", ext " + ext.size());
        if (count <= budget) return;
        List<int[]> pairs = new ArrayList<>();
        int[][] d = new int[ext.size()][ext.size()];
        for (int i = 0; i < ext.size(); i++) for (int j = i + 1; j < ext.size(); j++) { d[i][j] = dist(ext.get(i), ext.get(j)); pairs.add(new int[]{i, j}); }
        final Map<String, Integer> wt = weight;
        java.util.function.ToIntFunction<int[]> cost = p -> d[p[0]][p[1]] * (1 + 20 * Math.min(wt.getOrDefault(ext.get(p[0]).key(), 0), wt.getOrDefault(ext.get(p[1]).key(), 0)));
        pairs.sort(Comparator.comparingInt(cost));
        int[] into = new int[ext.size()];
        for (int i = 0; i < into.length; i++) into[i] = i;
        int maxd = 0;
        for (int[] p : pairs) {
            if (count <= budget) break;
            if (into[p[0]] != p[0] || into[p[1]] != p[1]) continue;
            String t0 = tag.get(ext.get(p[0]).key()), t1 = tag.get(ext.get(p[1]).key());
            if (t0 == null || !t0.equals(t1) || t0.equals("*")) continue;
            int w0 = weight.getOrDefault(ext.get(p[0]).key(), 0) * 100 + uses.getOrDefault(ext.get(p[0]).key(), 0);
            int w1 = weight.getOrDefault(ext.get(p[1]).key(), 0) * 100 + uses.getOrDefault(ext.get(p[1]).key(), 0);
            int keep = w0 >= w1 ? p[0] : p[1];
            int drop = keep == p[0] ? p[1] : p[0];
            into[drop] = keep;
            count--;
            maxd = d[p[0]][p[1]];
        }
        System.out.println("merged to " + count + ", largest distance " + maxd);
        Map<String, Gl> repl = new HashMap<>();
        for (int i = 0; i < into.length; i++) { int k = i; while (into[k] != k) k = into[k]; repl.put(ext.get(i).key(), ext.get(k)); }
        for (Map.Entry<String, Gl> e : solved.entrySet()) if (e.getKey().startsWith("E") && repl.containsKey(e.getValue().key())) e.setValue(repl.get(e.getValue().key()));
    }

    static void sheet(String file, List<Seq> l) throws IOException {
        int S = 3, H = 21 * S + 4;
        BufferedImage img = new BufferedImage(2 * W * S / 2 + 20, l.size() * H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE); g.fillRect(0, 0, img.getWidth(), img.getHeight());
        for (int i = 0; i < l.size(); i++) {
            Seq s = l.get(i);
            compose(s);
            int SI = Integer.getInteger("si", 1); Img t = s.T[SI], c = lastCompose[SI];
            for (int x = OX - 10; x < OX + 100; x++) for (int y = 0; y < t.rows; y++) {
                g.setColor(t.px[x][y] ? Color.BLACK : Color.WHITE); g.fillRect((x - OX + 10) * S, i * H + y * S, S, S);
                g.setColor(c.px[x][y] ? (t.px[x][y] ? Color.BLACK : Color.RED) : (t.px[x][y] ? Color.PINK : Color.WHITE));
                g.fillRect((x - OX + 10) * S + 130 * S, i * H + y * S, S, S);
            }
            g.setColor(Color.BLUE);
            g.drawLine((10 + t.adv) * S, i * H, (10 + t.adv) * S, i * H + 21 * S);
            g.drawLine((140 + c.adv) * S, i * H, (140 + c.adv) * S, i * H + 21 * S);
            g.setColor(Color.LIGHT_GRAY); g.drawLine(0, i * H + H - 2, img.getWidth(), i * H + H - 2);
        }
        javax.imageio.ImageIO.write(img, "png", new File(file));
    }

    static void writeFont(File f, Gl[] font, int si) throws IOException {
        int rows = ROWS[si];
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(255);
        for (int code = 32; code < 287; code++) {
            Gl g = font[code];
            if (g == null) { b.write(0); b.write(0); b.write(0); b.write(0); continue; }
            int cols = g.bm[si].length;
            int per = rows == 17 ? 2 : (rows + 7) / 8;
            byte[] bm = new byte[rows == 17 ? cols * 2 + (cols + 7) / 8 : cols * per];
            for (int c = 0; c < cols; c++)
                for (int y = 0; y < rows; y++) {
                    if (!g.bm[si][c][y]) continue;
                    if (rows == 17 && y == 16) bm[cols * 2 + c / 8] |= 1 << (7 - c % 8);
                    else bm[c * per + y / 8] |= 0x80 >> (y % 8);
                }
            if (bm.length + 3 > 200) throw new RuntimeException("glyph too wide: " + code);
            if (g.xoff[si] < -128 || g.xoff[si] > 127 || g.adv[si] > 127) throw new RuntimeException("metrics: " + code);
            b.write(bm.length);
            b.write(g.xoff[si]);
            b.write(cols);
            b.write(g.adv[si]);
            b.write(bm, 0, bm.length);
        }
        b.write(0);
        DataOutputStream d = new DataOutputStream(new FileOutputStream(f));
        d.writeShort(b.size());
        b.writeTo(d);
        d.close();
    }
}
