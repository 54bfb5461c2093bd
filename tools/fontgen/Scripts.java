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
    static final double[] SCALE = {0.72, 0.72, 0.72, 0.72, 0.68, 0.62, 0.62, 0.66, 0.62};

    /** English: codes 32-255 are ASCII, cp1252 at 128-159 and Latin-1; 127 marks an unknown script. */
    static String[] eng() {
        String cp = "\u20ac\u0020\u201a\u0192\u201e\u2026\u2020\u2021\u02c6\u2030\u0160\u2039\u0152\u0020\u017d\u0020"
                  + "\u0020\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u02dc\u2122\u0161\u203a\u0153\u0020\u017e\u0178";
        String[] s = new String[224];
        for (int c = 32; c < 256; c++) {
            char ch = c == 127 ? '\u25a1' : c >= 128 && c < 160 ? cp.charAt(c - 128) : (char) c;
            s[c - 32] = ch == ' ' || c == 160 ? null : "r:" + ch;
        }
        return s;
    }

    static int[][] build(String name, String[] g) {
        if (name.equals("dev")) return dev(g);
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
            {"\u00f0", "r:\u093f"}, {"\u00f1", "r:\u093f"}, {"\u00f2", "r:\u0940"}, {"\u00f3", "t:\u0917\u094d\u0930"},
            {"\u00f4", "r:\u0945"}, {"\u00f5", "r:\u0901"}, {"\u00f6", "r:\u0941"}, {"\u00f7", "r:\u0942"}, {"\u00f8", "r:\u094d"},
            {"\u00f9", "r:\u0902"}, {"\u00fa", "t:\u0930\u094d\u0915"}, {"\u00fb", "t:\u0930\u094d\u0915\u0902"},
            {"\u00fd", "t:\u091f\u094d\u0930"}, {"\u00fe", "r:\u0943"}};
        for (String[] p : glyphs) put(g, p[0].charAt(0), p[1]);
        int[] index = new int[40];
        return new int[][]{map, index, {0}, {0}};
    }
}
