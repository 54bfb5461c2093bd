/**
 * What each glyph code of each script's font shows, and the shaping table the
 * script's engine reads. Codes follow each engine's own scheme (see the
 * engine classes); input codes are offsets in the Unicode block.
 */
public class Scripts {
    static final String[] NAMES = {"dev", "guj", "pun", "ban", "ori", "kan", "tel", "tam", "mal"};
    static final String L = "/usr/share/fonts/truetype/lohit-";
    static final String[] FONTS = {L + "devanagari/Lohit-Devanagari.ttf", L + "gujarati/Lohit-Gujarati.ttf",
        L + "punjabi/Lohit-Gurmukhi.ttf", L + "bengali/Lohit-Bengali.ttf", L + "oriya/Lohit-Odia.ttf",
        L + "kannada/Lohit-Kannada.ttf", L + "telugu/Lohit-Telugu.ttf", L + "tamil/Lohit-Tamil.ttf",
        L + "malayalam/Lohit-Malayalam.ttf"};
    static final double[] SCALE = {0.72, 0.72, 0.72, 0.72, 0.72, 0.72, 0.72, 0.68, 0.68};

    /** English: codes 32-255 are ASCII, cp1252 at 128-159 and Latin-1; 127 marks an unknown script. */
    static String[] eng() {
        String cp = "\u20ac\u0020\u201a\u0192\u201e\u2026\u2020\u2021\u02c6\u2030\u0160\u2039\u0152\u0020\u017d\u0020"
                  + "\u0020\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u02dc\u2122\u0161\u203a\u0153\u0020\u017e\u0178";
        String[] s = new String[224];
        for (int c = 32; c < 256; c++) {
            char ch = c == 127 ? '\u25a1' : c >= 128 && c < 160 ? cp.charAt(c - 128) : (char) c;
            s[c - 32] = ch == ' ' ? null : "r:" + ch;
        }
        return s;
    }

    static int[][] build(String name, String[] g) {
        if (name.equals("dev")) return dev(g);
        if (name.equals("pun")) return shaper(g, 0xa00, 0x3f);
        if (name.equals("kan")) return shaper(g, 0xc80, -1);
        if (name.equals("tam")) return tam(g);
        if (name.equals("mal")) return mal(g);
        if (name.equals("guj")) return guj(g);
        if (name.equals("ban")) return ban(g);
        if (name.equals("ori")) return ori(g);
        if (name.equals("tel")) return tel(g);
        return null;
    }

    static void put(String[] g, int code, String spec) { g[code - 32] = spec; }

    static String u(int block, int off) { return String.valueOf((char) (block + off)); }

    static final String ZWJ = "\u200d", VIR = "\u094d";

    /** Devanagari (FontCharMapper): consonants 128+i, half forms +64, marks 230-255. */
    static int[][] dev(String[] g) {
        int B = 0x900;
        int[] map = new int[128];
        int[] cons = new int[0x3a];
        int code = 128;
        for (int c = 0x15; c <= 0x39; c++) {
            if (c == 0x29 || c == 0x31 || c == 0x33 || c == 0x34) continue;
            cons[c] = code++;
        }
        cons[0x33] = cons[0x34] = 161;
        cons[0x29] = cons[0x28];
        cons[0x31] = cons[0x30];
        int[] noHalf = {132, 134, 138, 139, 140, 141, 145};
        for (int c = 0x15; c <= 0x39; c++) {
            map[c] = cons[c];
            int k = cons[c];
            if (c == 0x29 || c == 0x31 || c == 0x33 || c == 0x34) continue;
            put(g, k, "r:" + u(B, c));
            boolean half = true;
            for (int n : noHalf) if (n == k) half = false;
            if (half && k != 154) put(g, k + 64, "s:" + u(B, c) + VIR + ZWJ);
        }
        put(g, 161, "r:\u0933");
        put(g, 225, "s:\u0933" + VIR + ZWJ);
        int[] vow = {40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55};
        for (int i = 0; i < 16; i++) { map[5 + i] = vow[i]; put(g, vow[i], "r:" + u(B, 5 + i)); }
        int[] dig = {33, 34, 37, 39, 56, 57, 58, 59, 61, 62};
        for (int i = 0; i < 10; i++) { map[0x66 + i] = dig[i]; put(g, dig[i], "r:" + u(B, 0x66 + i)); }
        int[][] m = {{1, 245}, {2, 249}, {3, 'H'}, {0x3c, 28}, {0x3d, 'U'}, {0x3e, '|'}, {0x3f, 240}, {0x40, 232},
            {0x41, 233}, {0x42, 234}, {0x43, 239}, {0x45, 244}, {0x46, 236}, {0x47, 236}, {0x48, 235}, {0x49, 'G'},
            {0x4a, 'N'}, {0x4b, 'N'}, {0x4c, 'O'}, {0x4d, 248}, {0x50, 'T'}, {0x58, 173}, {0x59, 174}, {0x5a, '#'},
            {0x5b, '~'}, {0x5c, 'y'}, {0x5d, 'z'}, {0x5e, 'w'}, {0x5f, 's'}, {0x64, 'D'}, {0x65, 'E'}};
        for (int[] p : m) map[p[0]] = p[1];
        String[][] glyphs = {
            {"#", "s:\u0917\u093c"}, {"$", "s:\u0917\u093c" + VIR + ZWJ}, {"C", "r:\u093c"}, {"D", "r:\u0964"},
            {"E", "r:\u0965"}, {"G", "r:\u0949"}, {"H", "r:\u0903"}, {"N", "r:\u094b"}, {"O", "r:\u094c"},
            {"P", "s:\u0930\u0941"}, {"Q", "s:\u0930\u0942"}, {"R", "s:\u0939\u0943"}, {"S", "s:\u0939\u094d\u0930"},
            {"T", "r:\u0950"}, {"U", "r:\u093d"}, {"Y", "s:\u0916\u094d\u0930"}, {"\\", "s:\u091d\u094d\u0930"},
            {"^", "s:\u0938\u094d\u0930"}, {"_", "t:\u0930\u094d\u0915\u0948\u0902"}, {"`", "t:\u0930\u094d\u0915\u0948"},
            {"b", "t:\u0915\u0948\u0902"}, {"j", "t:\u0930\u094d\u0915\u0940"}, {"k", "t:\u0915\u0940\u0902"},
            {"p", "r:\u0929"}, {"q", "r:\u0931"}, {"r", "r:\u0934"}, {"s", "s:\u092f\u093c"}, {"v", "s:\u0926\u094d\u0930"},
            {"w", "s:\u092b\u093c"}, {"x", "s:\u092b\u093c" + VIR + ZWJ}, {"y", "s:\u0921\u093c"}, {"z", "s:\u0922\u093c"},
            {"|", "r:\u093e"}, {"~", "s:\u091c\u093c"}, {"\u007f", "s:\u091c\u093c" + VIR + ZWJ},
            {"\u00a2", "s:\u0915\u094d\u0937"}, {"\u00a3", "s:\u091c\u094d\u091e"}, {"\u00a4", "r:\u0901"},
            {"\u00a5", "r:\u090f"}, {"\u00a7", "r:\u0907"}, {"\u00ab", "r:\u0905"}, {"\u00ad", "s:\u0915\u093c"},
            {"\u00ae", "s:\u0916\u093c"}, {"\u00b0", "s:\u0924\u094d\u0930"}, {"\u00b1", "s:\u0936\u094d\u0930"},
            {"\u00b3", "s:\u0924\u094d\u0924"}, {"\u00bd", "s:\u0915\u093c" + VIR + ZWJ}, {"\u00be", "s:\u0916\u093c" + VIR + ZWJ},
            {"\u00bf", "s:\u0924\u094d\u0924" + VIR + ZWJ}, {"\u00c4", "t:\u0915\u0947\u0902"}, {"\u00c6", "t:\u0930\u094d\u0915\u0947"},
            {"\u00ca", "t:\u0930\u094d\u0915\u0947\u0902"}, {"\u00cb", "t:\u0930\u094d\u0915\u0940\u0902"}, {"\u00cc", "r:\u093f"},
            {"\u00cd", "s:\u092a\u094d\u0930"}, {"\u00da", "s:\u0931" + VIR + ZWJ},
            {"\u00e2", "s:\u0915\u094d\u0937" + VIR + ZWJ}, {"\u00e3", "s:\u091c\u094d\u091e" + VIR + ZWJ},
            {"\u00e4", "s:\u0924\u094d\u0930" + VIR + ZWJ}, {"\u00e5", "s:\u0936\u094d\u0930" + VIR + ZWJ},
            {"\u00e6", "r:\u0947"}, {"\u00e7", "r:\u093f"}, {"\u00e8", "r:\u0940"}, {"\u00e9", "r:\u0941"}, {"\u00ea", "r:\u0942"},
            {"\u00eb", "r:\u0948"}, {"\u00ec", "r:\u0947"}, {"\u00ed", "r:\u0941"}, {"\u00ee", "r:\u0942"}, {"\u00ef", "r:\u0943"},
            {"\u00f0", "r:\u093f"}, {"\u00f1", "r:\u093f"}, {"\u00f2", "r:\u0940"}, {"\u00f3", "t:\u25cc\u094d\u0930"},
            {"\u00f4", "r:\u0945"}, {"\u00f5", "r:\u0901"}, {"\u00f6", "r:\u0941"}, {"\u00f7", "r:\u0942"}, {"\u00f8", "r:\u094d"},
            {"\u00f9", "r:\u0902"}, {"\u00fa", "t:\u0930\u094d\u0915"}, {"\u00fb", "t:\u0930\u094d\u0915\u0902"},
            {"\u00fd", "t:\u091f\u094d\u0930"}, {"\u00fe", "r:\u0943"}};
        for (String[] p : glyphs) put(g, p[0].charAt(0), p[1]);
        int[] index = new int[40];
        return new int[][]{map, index, {0}, {0}};
    }

    static boolean has(int cp) { return Character.isDefined(cp) && Character.getType(cp) != Character.UNASSIGNED; }

    static boolean mark(int o) {
        return (o >= 1 && o <= 3) || o == 0x3c || (o >= 0x3e && o <= 0x4c) || (o >= 0x51 && o <= 0x57 && o != 0x53 && o != 0x54)
            || o == 0x62 || o == 0x63 || o == 0x70 || o == 0x71 || o == 0x75;
    }

    /** Codes no engine gives a meaning of its own (IndicTextShaper's letters and marks avoided). */
    static int[] free(String avoid) {
        int[] f = new int[255];
        int n = 0;
        for (int c = 33; c < 256; c++)
            if ((c <= 64 || (c >= 0x80 && c <= 0x9f) || (c >= 0xc2 && c <= 0xfe)) && avoid.indexOf((char) c) < 0) f[n++] = c;
        return java.util.Arrays.copyOf(f, n);
    }

    /** IndicTextShaper (Punjabi, and Kannada's copy): charMap input->glyph, compMap glyph->class. */
    static int[][] shaper(String[] g, int block, int preBase) {
        int[] map = new int[128], cls = new int[256], f = free("");
        int n = 0;
        for (int o = 1; o < 0x78; o++) {
            if (!has(block + o)) continue;
            if (o == 0x4d) { map[o] = 0xb0; put(g, 0xa0, "r:" + u(block, o)); continue; }
            int c = f[n++];
            map[o] = c;
            cls[c] = o == preBase ? 9 : mark(o) ? 3 : 2;
            put(g, c, "r:" + u(block, o));
        }
        put(g, 0xa7, "r:\u0a71");
        return new int[][]{map, cls};
    }

    /** TamilInputDecoder: consonants 128+, their u/uu/i/ii forms at +64/+96/-32/-64, pulli forms via ruleSetB. */
    static int[][] tam(String[] g) {
        int B = 0xb80;
        int[] map = new int[128], cls = new int[256], a = new int[256], b = new int[128];
        boolean[] used = new boolean[256];
        int[] slots = {128, 129, 130, 131, 132, 133, 134, 135, 136, 137, 138, 139, 140, 141, 142, 144, 145, 146, 147, 151, 152, 153, 154};
        int[] special = {0x8f, 0x9c, 0xa9, 0xab, 0xaf, 0xb1, 0xb6, 0xb7, 0xb8, 0xbd, 0xbe, 0xbf, 222, 223, 251, 252, 253, 254, 16, 17, 18, 19};
        for (int c : special) used[c] = true;
        int n = 0;
        for (int o = 0x15; o <= 0x39; o++) {
            if (!has(B + o)) continue;
            int c = slots[n++];
            map[o] = c; cls[c] = 4;
            String k = u(B, o);
            int[][] forms = {{c, 0}, {c + 64, 0x41}, {c + 96, 0x42}, {c - 32, 0x3f}, {c - 64, 0x40}};
            for (int[] f : forms) { used[f[0]] = true; a[f[0]] = f[0]; put(g, f[0], f[1] == 0 ? "r:" + k : "s:" + k + u(B, f[1])); }
        }
        int free = 33;
        for (int i = 0; i < n; i++) {
            while (used[free]) free++;
            used[free] = true;
            b[slots[i] - 128] = free;
            int o = 0; for (int q = 0; q < 128; q++) if (map[q] == slots[i]) o = q;
            put(g, free, "s:" + u(B, o) + "\u0bcd");
        }
        int[][] marks = {{0x3e, 0xb1, 5}, {0x3f, 252, 5}, {0x40, 253, 5}, {0x41, 222, 5}, {0x42, 223, 5}, {0x46, 0xb6, 6},
            {0x47, 0xb7, 6}, {0x48, 0xb8, 6}, {0x4a, 17, 5}, {0x4b, 18, 5}, {0x4c, 19, 5}, {0x57, 0x8f, 5}, {0x14, 16, 4}, {0x12, 0xa9, 4}};
        for (int[] m : marks) { map[m[0]] = m[1]; cls[m[1]] = m[2]; a[m[1]] = m[1]; if (m[1] >= 32) put(g, m[1], "r:" + u(B, m[0])); }
        int[][] alt = {{0xbe, 0x3f}, {0xbf, 0x3f}, {0xbd, 0x40}, {0xaf, 0x40}, {0x9c, 0x48}, {251, 0x4d}};
        for (int[] m : alt) { a[m[0]] = m[0]; put(g, m[0], "r:" + u(B, m[1])); }
        for (int o = 1; o < 0x7b; o++) {
            if (!has(B + o) || map[o] != 0 || o == 0x4d || (o >= 0x15 && o <= 0x39)) continue;
            while (used[free]) free++;
            used[free] = true;
            map[o] = free; cls[free] = mark(o) ? 5 : 4; a[free] = free;
            put(g, free, "r:" + u(B, o));
        }
        a[254] = 254; a[16] = 0xa9;
        return new int[][]{map, cls, a, b};
    }

    /** MalayalamComposer: consonants 64+i (no 0D29/0D3A), glyphTable identity, classIndex 6 base, 7 post, 15 pre-base. */
    static int[][] mal(String[] g) {
        int B = 0xd00;
        int[] map = new int[128], gl = new int[256], cls = new int[256];
        int c = 64;
        for (int o = 0x15; o <= 0x39; o++) {
            if (o == 0x29) continue;
            map[o] = c; cls[c] = 6; put(g, c, "r:" + u(B, o)); c++;
        }
        map[0x4d] = 16;
        int[][] fixed = {{0x3e, 138, 7}, {0x46, 139, 15}, {0x47, 143, 15}, {0x4a, 25, 7}, {0x4b, 24, 7}, {0x4c, 23, 7},
            {0x7a, 'h', 6}, {0x7b, 'e', 6}, {0x7c, 'd', 6}, {0x7d, 'g', 6}};
        for (int[] f : fixed) { map[f[0]] = f[1]; cls[f[1]] = f[2]; }
        String[][] glyphs = {{"\u008a", "r:\u0d3e"}, {"\u008c", "r:\u0d3e"}, {"\u008b", "r:\u0d46"}, {"\u008f", "r:\u0d47"},
            {"h", "r:\u0d7a"}, {"e", "r:\u0d7b"}, {"d", "r:\u0d7c"}, {"f", "r:\u0d7c"}, {"g", "r:\u0d7d"},
            {"\u0093", "t:\u0d15\u0d4d\u0d2f"}, {"\u0094", "h:\u0d15\u0d4d\u0d30"}, {"\u0095", "t:\u25cc\u0d4d\u0d32"},
            {"\u0096", "r:\u0d4d"}, {"\u00dd", "s:\u0d28\u0d4d\u0d31"}, {"\u00de", "s:\u0d39\u0d4d\u0d39"},
            {"\u00f7", "s:\u0d2f\u0d4d\u0d15\u0d4d\u0d15"}, {"\u00f8", "s:\u0d31\u0d4d\u0d31"}, {"\u00d0", "s:\u0d33\u0d4d\u0d30"}};
        for (String[] p : glyphs) put(g, p[0].charAt(0), p[1]);
        cls[148] = 15;
        int[] f = free("defghp");
        int n = 0;
        for (int o = 1; o < 0x80; o++) {
            if (!has(B + o) || map[o] != 0 || (o >= 0x15 && o <= 0x39)) continue;
            while (f[n] >= 64 && f[n] < 105 || f[n] == 0x8a || f[n] == 0x8b || f[n] == 0x8c || f[n] == 0x8f || (f[n] >= 0x93 && f[n] <= 0x96)) n++;
            int k = f[n++];
            map[o] = k;
            cls[k] = (o == 0x48) ? 15 : mark(o) ? 7 : 6;
            put(g, k, "r:" + u(B, o));
        }
        for (int i = 0; i < 256; i++) gl[i] = i;
        return new int[][]{map, gl, cls, new int[41], {0}, {0}};
    }

    static final int[] GUJ_USED = {1,2,3,4,5,6,7,8,9,10,11,12,16,17,18,19,20,21,23,25,27,29,30,33,34,35,36,37,38,58,60,61,62,63,64,65,66,67,68,69,
        71,72,74,75,76,77,80,81,82,83,90,92,94,97,100,101,102,103,104,105,107,108,111,112,113,114,115,116,117,118,119,120,121,122,124,125,126,
        161,162,163,164,165,166,167,168,171,172,173,175,176,177,178,179,182,184,185,186,187,188,189,191,211,218,226,229,230,233,234,235,236,237,
        238,239,240,241,242,243,244,245,246,247,248,249,250,253,254,255};

    /** GujaratiFontEngine: Devanagari-like internal codes (consonants 128+i, halves +64), outputTable internal->glyph. */
    static int[][] guj(String[] g) {
        int B = 0xa80;
        int[] map = new int[128], out = new int[256], state = new int[256], type = new int[256];
        boolean[] used = new boolean[256];
        for (int c : GUJ_USED) used[c] = true;
        for (int c = 128; c < 228; c++) used[c] = true;
        int code = 128;
        int[] noHalf = {132, 134, 138, 139, 140, 141, 145};
        for (int o = 0x15; o <= 0x39; o++) {
            if (o == 0x29 || o == 0x31 || o == 0x34) continue;
            int k = o == 0x33 ? 161 : code++;
            map[o] = k; state[k] = 4; type[k] = 2; out[k] = k;
            put(g, k, "r:" + u(B, o));
            boolean half = k != 154;
            for (int n : noHalf) if (n == k) half = false;
            if (half) { out[k + 64] = k + 64; type[k + 64] = 2; put(g, k + 64, "s:" + u(B, o) + "\u0acd\u200d"); }
        }
        String[][] lig = {{"162", "\u0a95\u0acd\u0ab7"}, {"163", "\u0a9c\u0acd\u0a9e"}, {"176", "\u0aa4\u0acd\u0ab0"},
            {"177", "\u0ab6\u0acd\u0ab0"}, {"179", "\u0aa4\u0acd\u0aa4"}, {"111", "\u0a97\u0acd\u0aa8"}};
        for (String[] l : lig) { int k = Integer.parseInt(l[0]); out[k] = k; type[k] = 2; put(g, k, "s:" + l[1]); }
        map[0x4d] = 16;
        int[][] fixed = {{0x3f, 240, 9}, {0x02, 249, 5}};
        for (int[] f : fixed) { map[f[0]] = f[1]; state[f[1]] = f[2]; type[f[1]] = 3; out[f[1]] = f[1]; put(g, f[1], "r:" + u(B, f[0])); }
        int[][] ra = {{'w', 0x95}, {173, 0x96}, {'y', 0x9c}, {'Z', 0x9d}, {'v', 0xa6}, {172, 0xaa}, {'x', 0xab}, {171, 0xb8}, {'S', 0xb9}};
        for (int[] r : ra) { out[r[0]] = r[0]; type[r[0]] = 2; put(g, r[0], "s:" + u(0xa00, r[1]) + "\u0acd\u0ab0"); }
        String[][] raw = {{"250", "t:\u0ab0\u0acd\u0a95"}, {"243", "t:\u0a9f\u0acd\u0ab0"}, {"248", "r:\u0acd"}, {"253", "t:\u0a9f\u0acd\u0ab0"},
            {"187", "t:\u0ab0\u0acd\u0a95"}};
        for (String[] r : raw) { int k = Integer.parseInt(r[0]); out[k] = k; type[k] = 3; put(g, k, r[1]); }
        type[248] = 3; out[154] = 154; state[243] = 5;
        for (int k : new int[]{231, 241}) { used[k] = true; out[k] = k; type[k] = 3; put(g, k, "r:\u0abf"); }
        int f = 39;
        used[232] = true; used[0x7f] = true;
        for (int o = 1; o < 0x70; o++) {
            if (!has(B + o) || (o >= 0x60 && o <= 0x63) || map[o] != 0 || (o >= 0x15 && o <= 0x39) || o == 0x4d) continue;
            while (used[f]) f++;
            used[f] = true;
            map[o] = f; state[f] = mark(o) ? 5 : 4; type[f] = mark(o) ? 3 : 2; out[f] = f;
            put(g, f, "r:" + u(B, o));
        }
        while (used[f]) f++;
        out[21] = f; type[21] = 2; put(g, f, "s:\u0a9c\u0acd\u0a9c");
        used[f] = true;
        out[226] = 0x7f; // the placeholder of a sign without a letter: an empty glyph
        put(g, 0x7f, null);
        return new int[][]{new int[40], {0}, {0}, out, map, state, type};
    }

    /**
     * FontEngine (Bengali): codeMap input->internal, typeTable class, glyphTable internal->glyph, firstGlyph/
     * secondGlyph the two glyphs of a composed code. The internal codes are the engine's own (its cases name
     * them): consonants '@' ka .. '`' ha in order ('O' ta, whose head form is 'm'; 'V' ba; 'Z' ra; '[' is
     * left out between ra and la and holds precomposed ya+nukta), 'a'/'b' rra/rha, 'd' ka-ssa as a head;
     * signs 0x80 aa, 0x81 i, 0x82 ii, 0x83 u, 0x84 uu, 0x8e vocalic r, 0x85 e, 0x86 ai, 0x12/0x13 o/au,
     * 0x88 au length mark, 0x14 nukta (0x67 its dot); from the virama: 0x8b reph, 0x8c hasant,
     * 0x8d/0x1f/0x124 ra-phala, 0x8f ya-phala. The engine composes u, uu, vocalic r and ra-phala with
     * the consonant into the codes below; each gets the form Lohit draws for it.
     */
    static int[][] ban(String[] g) {
        int B = 0x980;
        int[] map = new int[128], type = new int[0x200], glyph = new int[0x200], first = new int[0x200], second = new int[0x200];
        banPool = new java.util.ArrayList<Integer>();
        banMade = new java.util.HashMap<String, Integer>();
        banG = g;
        // glyph codes 33..286, less those the engine writes itself: 0xa1 (the spacer after a consonant), 0x7f, 0xff, - , ( )
        for (int c = 33; c < 287; c++) if (c != 0xa1 && c != 0x7f && c != 0xff && c != '-' && c != ',' && c != '(' && c != ')') banPool.add(c);
        // u and uu: the engine writes glyphTable[0x83]+1 (and 0x84's) after a ra-phala, so each pair is two codes in a row
        int[] u = pair("t:\u09a8\u09c1", "t:\u0995\u09cd\u09b0\u09c1");
        int[] uu = pair("t:\u09ae\u09c2", "t:\u0995\u09cd\u09b0\u09c2");
        int empty = gl(null);
        put(g, 0xa1, null);
        // consonants ka..na, pa..ra, la, sha, ssa, sa, ha
        int k = 0x40;
        for (int o = 0x15; o <= 0x39; o++) {
            if (o == 0x29 || o == 0x31 || o == 0x33 || o == 0x34 || o == 0x35) { if (o == 0x31) k++; continue; }
            map[o] = k; type[k] = 4; glyph[k] = gl("r:" + u(B, o));
            k++;
        }
        int[][] bases = {{0x5c, 'a', 0x21, 0x3c}, {0x5d, 'b', 0x22, 0x3c}, {0x5f, '[', 0x2f, 0x3c}};
        for (int[] q : bases) { map[q[0]] = q[1]; type[q[1]] = 4; glyph[q[1]] = gl("s:" + u(B, q[2]) + u(B, q[3])); }
        int[][] more = {{0x4e, 'r'}, {0x70, 't'}, {0x71, 'u'}};
        for (int[] q : more) { map[q[0]] = q[1]; type[q[1]] = 4; glyph[q[1]] = gl("r:" + u(B, q[0])); }
        glyph['m'] = gl("r:\u09a4\u09cd");                // ta as a head: the engine writes no hasant after it
        glyph['d'] = gl("s:\u0995\u09cd\u09b7");          // ka-ssa as a head
        // vowel signs and the other signs
        int[][] signs = {{0x3e, 0x80, 5}, {0x3f, 0x81, 9}, {0x40, 0x82, 5}, {0x41, 0x83, 5}, {0x42, 0x84, 5}, {0x43, 0x8e, 5},
            {0x47, 0x85, 9}, {0x48, 0x86, 9}, {0x4b, 0x12, 5}, {0x4c, 0x13, 5}, {0x57, 0x88, 5}, {0x3c, 0x14, 5},
            {0x01, 0x63, 5}, {0x02, 0xbc, 5}, {0x03, 0x170, 5}};
        for (int[] q : signs) {
            map[q[0]] = q[1]; type[q[1]] = q[2];
            if (q[1] >= 0x20 && q[1] != 0x83 && q[1] != 0x84 && q[1] != 0x8e) glyph[q[1]] = gl("r:" + u(B, q[0]));
        }
        glyph[0x83] = u[0]; glyph[0x84] = uu[0];
        glyph[0x8e] = gl("t:\u09a8\u09c3");
        glyph[0x7c] = glyph[0x8e];                           // vocalic r with a nukta after it
        glyph[0x67] = gl("d:\u09af\u09bc|\u09af");             // the nukta dot, under the letter before it
        glyph[0x87] = glyph[0x85]; glyph[127] = glyph[0x86]; // e and ai at the start of a word
        glyph[38] = empty;                                   // written before u/uu after rra/rha
        glyph[0xff] = empty;                                 // the place of a missing consonant
        // from the virama
        String[][] vir = {{"139", "t:\u09b0\u09cd\u0995"}, {"140", "r:\u09cd"}, {"141", "d:\u099a\u09cd\u09b0|\u099a"},
            {"143", "t:\u0995\u09cd\u09af"}, {"31", "t:\u25cc\u09cd\u09b0"}, {"292", "d:\u099b\u09cd\u09b0|\u099b"}};
        for (String[] e : vir) { int c = Integer.parseInt(e[0]); type[c] = 5; glyph[c] = gl(e[1]); }
        type[0x124] = 0;
        // codes the engine composes: ra-phala, u, uu, vocalic r with the consonant; three-consonant clusters
        String R = "\u09cd\u09b0", U = "\u09c1", UU = "\u09c2";
        Object[][] comp = {{0x97, "\u0995" + R}, {0x195, "\u099c" + R}, {0x197, "\u09a1" + R}, {0xc3, "\u09a4" + R},
            {0x198, "\u09a6" + R}, {0x19f, "\u09ab" + R}, {0x19e, "\u09ad" + R}, {0x1a4, "\u09ae" + R}, {0x1ab, "\u09b8" + R},
            {0xb2, "\u09b0" + U}, {0x9a, "\u0997" + U}, {0x9f, "\u09b6" + U}, {0x17a, "\u09b9" + U},
            {0x1b0, "\u09a4" + R + U}, {0x1b1, "\u09a6" + R + U}, {0x1b3, "\u09ad" + R + U},
            {0xb3, "\u09b0" + UU}, {0x1c0, "\u09a4" + R + UU}, {0x1c1, "\u09a6" + R + UU}, {0x1c3, "\u09ad" + R + UU},
            {0x17b, "\u09b9\u09c3"},
            {0xad, "\u099c\u09cd\u099c\u09cd\u09ac"}, {0x14a, "\u09a6\u09cd\u09a6\u09cd\u09ac"},
            {0x14b, "\u09a6\u09cd\u09a7\u09cd\u09ac"}, {0x148, "\u09a4\u09cd\u09a4\u09cd\u09ac"},
            {0x153, "\u09a8\u09cd\u09a4\u09cd\u09ac"}, {0x16f, "\u099a\u09cd\u099b\u09cd\u09ac"},
            {0x142, "\u0995\u09cd\u09a4\u09cd\u09ac"}, {0x178, "\u09b8\u09cd\u09a4\u09cd\u09ac"},
            {0x154, "\u09a8\u09cd\u09a6\u09cd\u09ac"}};
        for (Object[] c : comp) {
            int code = (Integer) c[0];
            glyph[code] = gl("s:" + c[1]);
            first[code] = code; second[code] = 0xff;
        }
        // u and uu under the ra-phala of ga, tha, dha, pa, sha, sa (glyphTable[272], [273])
        glyph[272] = gl("d:\u0997" + R + U + "|\u0997" + R);
        glyph[273] = gl("d:\u0997" + R + UU + "|\u0997" + R);
        // independent vowels, digits and the other letters and signs
        int[] low = new int[40];
        int nl = 0;
        for (int c = 0x20; c < 0x40; c++) if (c != 38) low[nl++] = c;
        low[nl++] = 'v'; low[nl++] = 'w'; low[nl++] = 'x';
        int l = 0;
        for (int o = 1; o < 0x7b; o++) {
            if (!has(B + o) || map[o] != 0 || o == 0x4d || mark(o) || (o >= 0x15 && o <= 0x39)) continue;
            if (l == nl) break;
            int c = low[l++];
            map[o] = c; type[c] = 4; glyph[c] = gl("r:" + u(B, o));
        }
        return new int[][]{type, map, glyph, first, second, new int[0x200], {0}, {0}};
    }

    static java.util.List<Integer> banPool;
    static java.util.Map<String, Integer> banMade;
    static String[] banG;

    /** The glyph code that draws spec (one code per spec). */
    static int gl(String spec) {
        String key = spec == null ? "" : spec;
        Integer c = banMade.get(key);
        if (c != null) return c;
        c = banPool.remove(0);
        put(banG, c, spec);
        banMade.put(key, c);
        return c;
    }

    /** Two glyph codes in a row. */
    static int[] pair(String a, String b) {
        for (int i = 0; i + 1 < banPool.size(); i++)
            if (banPool.get(i + 1) == banPool.get(i) + 1) {
                int c = banPool.remove(i);
                banPool.remove(i);
                put(banG, c, a); put(banG, c + 1, b);
                banMade.put(a, c); banMade.put(b, c + 1);
                return new int[]{c, c + 1};
            }
        throw new RuntimeException("no two codes in a row");
    }

    /** OricFontEngine (Oriya): keyMap input->internal, charClassTable 1 head 4 base 7 body 11 pre-base, glyphTable. */
    static int[][] ori(String[] g) {
        int B = 0xb00;
        int[] map = new int[128], cls = new int[261], op = new int[261], glyph = new int[261];
        int[] cons = {'D', 'I', 'O', 'Y', '\\', ']', '^', '`', 'a', 'b', 106, 107, 108, 110, 111, 113, 118, 123, 125, 129, 130, 131, 132, 133,
            134, 135, 137, 140, 141, 142, 143, 144, 148, 154, 155, 156, 157, 158, 159, 162, 163, 164, 165};
        int[][] marks = {{0x3e, 166}, {0x3f, 167}, {0x40, 168}, {0x41, 169}, {0x42, 171}, {0x43, 172}, {0x47, 249}, {0x48, 173},
            {0x4b, 256}, {0x4c, 258}, {0x56, 174}, {0x57, 253}, {0x01, 175}, {0x02, 176}, {0x03, 177}, {0x3c, 178}};
        int n = 0, low = 33;
        for (int o = 1; o < 0x78; o++) {
            if (!has(B + o) || o == 0x4d) continue;
            int k = 0, c = 4;
            if (o == 0x30) k = 'Z';
            else if ((o >= 0x15 && o <= 0x39) || o == 0x5c || o == 0x5d || o == 0x5f || o == 0x71) k = cons[n++];
            else if (mark(o) || o == 0x3f || o == 0x47 || o == 0x48) {
                for (int[] q : marks) if (q[0] == o) k = q[1];
                if (k == 0) continue;
                c = (o == 0x47 || o == 0x48) ? 11 : 7;
            } else if (low < 64) { k = low++; if (k == '&') k = low++; }
            else continue;
            map[o] = k; cls[k] = c;
            if (k < 256) { glyph[k] = k; put(g, k, "r:" + u(B, o)); }
        }
        String[][] extra = {{"252", "r:\u0b4d"}, {"250", "r:\u0b3e"}, {"253", "r:\u0b57"}, {"251", "t:\u0b30\u0b4d\u0b15"},
            {"254", "t:\u25cc\u0b4d\u0b30"}, {"138", "t:\u25cc\u0b4d\u0b2f"}};
        for (String[] e : extra) { int k = Integer.parseInt(e[0]); glyph[k] = k; cls[k] = 7; put(g, k, e[1]); }
        glyph[27] = 0x7f; put(g, 0x7f, null); put(g, 0xff, null); put(g, '&', null);
        return new int[][]{cls, op, map, glyph, new int[125], {0}, {0}};
    }

    /** FontEngine2 (Telugu): consonants 64-98 (ra 90, ssa 94), bases 512+i, vattu forms 704+i, vowel signs kept as finals. */
    static int[][] tel(String[] g) {
        int B = 0xc00;
        int[] key = new int[128], cls = new int[768], base = new int[36], comb = new int[36], gc = new int[1100];
        int[] order = {0x15, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x1b, 0x1c, 0x1d, 0x1e, 0x1f, 0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27,
            0x28, 0x2a, 0x2b, 0x2c, 0x2d, 0x2e, 0x2f, 0x30, 0x32, 0x35, 0x36, 0x37, 0x38, 0x39, 0x33, 0x31};
        int next = 33;
        for (int i = 0; i < order.length; i++) {
            int o = order[i], k = 64 + i;
            key[o] = k; cls[k] = 1; base[i] = 512 + i; comb[i] = 704 + i;
            gc[512 + i] = next; put(g, next++, "r:" + u(B, o));
            gc[704 + i] = next; put(g, next++, "t:\u25cc\u0c4d" + u(B, o));
        }
        int low = 32, fin = 620;
        for (int o = 1; o < 0x78; o++) {
            if (!has(B + o) || key[o] != 0 || o == 0x4d || (o >= 0x15 && o <= 0x39)) continue;
            int k = mark(o) ? fin++ : low++;
            if (k >= 64 && k < 512) continue;
            key[o] = k; cls[k] = mark(o) ? 9 : 1;
            gc[k] = next; put(g, next++, "r:" + u(B, o));
        }
        gc[284] = next; put(g, next++, "r:\u0c4d");
        gc[228] = gc[704 + 26];
        int[] acc = new int[36];
        for (int i = 0; i < gc.length; i++) if (gc[i] == 0) gc[i] = next;   // pieces these tables do not give draw nothing
        for (int i = 0; i < 36; i++) acc[i] = next;
        put(g, next, null);
        return new int[][]{cls, base, comb, key, gc, new int[512], new int[36], acc};
    }
}
