package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

public final class ScriptTable {

    private final Hashtable tablesByMode;

    private final Hashtable table4;

    private final Hashtable table3;

    private final Hashtable table5;

    private final Hashtable table7;

    private final Hashtable table6;

    private final Hashtable table8;

    private final Hashtable table9;

    private static final Hashtable[] tablesByMode2 = new Hashtable[11];

    public ScriptTable() {
        byte[] data = null;
        try {
            final InputStream is = getClass()
                                             .getResourceAsStream("/com/galneno/indiui/Table/All.dat");
            data = StringUtils.readAll(is);
        } catch (Exception ex) {
        }

        tablesByMode = new Hashtable(100);
        loadTable(1, data);
        tablesByMode2[1] = tablesByMode;
        tablesByMode2[2] = tablesByMode;

        table4 = new Hashtable(100);
        loadTable(4, data);
        tablesByMode2[4] = table4;

        table3 = new Hashtable(100);
        loadTable(3, data);
        tablesByMode2[3] = table3;

        table5 = new Hashtable(100);
        loadTable(5, data);
        tablesByMode2[5] = table5;

        table6 = new Hashtable(100);
        loadTable(6, data);
        tablesByMode2[6] = table6;

        table8 = new Hashtable(100);
        loadTable(8, data);
        tablesByMode2[8] = table8;

        table7 = new Hashtable(100);
        loadTable(7, data);
        tablesByMode2[7] = table7;

        table9 = new Hashtable(100);
        loadTable(9, data);
        tablesByMode2[9] = table9;
    }

    public static final char getAnusvara(final byte mode, final char base) {
        switch (mode) {
            case 1 : // Devanagari
            case 2 : // Devanagari
                return '\u0902';
            case 3 : // Gujarati
                return '\u0A82';
            case 4 : // Punjabi
                // Tippi, except after these vowels and vowel signs, where bindi is used
                if (base != '\u0A3E' && base != '\u0A40' && base != '\u0A47' && base != '\u0A48'
                        && base != '\u0A4B' && base != '\u0A4C' && base != '\u0A09' && base != '\u0A0A') {
                    return '\u0A70';
                }
                return '\u0A02';
            case 5 : // Bengali
                return '\u0982';
            case 6 : // Kannada
                return '\u0C82';
            case 7 : // Telugu
                return '\u0C02';
            case 8 : // Tamil
                return '\u0B82';
            case 9 : // Malayalam
                return '\u0D02';
            default :
                return '\u0000';
        }
    }

    public static final char getVirama(final int script) {
        switch (script) {
            case 1 : // Devanagari
            case 2 : // Devanagari
                return '\u094D';
            case 3 : // Gujarati
                return '\u0ACD';
            case 4 : // Punjabi
                return '\u0A4D';
            case 5 : // Bengali
                return '\u09CD';
            case 6 : // Kannada
                return '\u0CCD';
            case 7 : // Telugu
                return '\u0C4D';
            case 8 : // Tamil
                return '\u0BCD';
            case 9 : // Malayalam
                return '\u0D4D';
            default :
                return '\u0000';
        }
    }

    private static int indexOfBytes(final byte[] inputBytes,
                                    final String pattern, final int start) {
        int result = -1;
        final byte[] pattBytes = pattern.getBytes();
        boolean found = false;
        for (int i = start; i < inputBytes.length; i++) {

            if (inputBytes[i] == pattBytes[0]) {
                for (int j = 0;
                     j < pattBytes.length && i + j < inputBytes.length;
                     j++) {
                    if (pattBytes[j] == inputBytes[i + j]) {

                        if (j == pattBytes.length - 1) {
                            found = true;
                        }
                    } else {

                        break;
                    }
                }
            }

            if (found) {
                result = i;
                break;
            }
        }
        return result;
    }

    private void loadTable(final int mode, final byte[] dd) {

        String start = null;
        String end = null;
        String nextChar = null;
        int base = 0;
        Hashtable ht = null;

        switch (mode) {
            case 1 : // Devanagari
                base = 2304;
                ht = tablesByMode;
                start = "$h";
                end = "|h";
                nextChar = "$p";
                break;
            case 3 : // Gujarati
                base = 2560;
                ht = table3;
                start = "$g";
                end = "|g";
                nextChar = "$b";
                break;
            case 4 : // Punjabi
                base = 2560;
                ht = table4;
                start = "$p";
                end = "|p";
                nextChar = "$g";
                break;
            case 5 : // Bengali
                base = 2304;
                ht = table5;
                start = "$b";
                end = "|b";
                nextChar = "$k";
                break;
            case 6 : // Kannada
                base = 3072;
                ht = table6;
                start = "$k";
                end = "|k";
                nextChar = "$t";
                break;
            case 7 : // Telugu
                base = 3072;
                ht = table7;
                start = "$e";
                end = "|e";
                nextChar = "$m";
                break;
            case 8 : // Tamil
                base = 2816;
                ht = table8;
                start = "$t";
                end = "|t";
                nextChar = "$e";
                break;
            case 9 : // Malayalam
                base = 3328;
                ht = table9;
                start = "$m";
                end = "|m";
                nextChar = "$$";
                break;
            default :
                break;
        }

        String key = new String();

        String value = new String();

        final int startPos = indexOfBytes(dd, start, 0);

        final int endPos = indexOfBytes(dd, end, 0);

        final int startChar = indexOfBytes(dd, nextChar, 0);

        int temp = 0;
        start = null;
        // Keys follow the start marker and values follow the end marker, each terminated by ':'
        for (int k = startPos + 3, offset = endPos + 3; k < startChar;
             offset = temp + 1) {
            temp = indexOfBytes(dd, ":", k);

            // one char per byte, so the 0xFF mark of word-initial keys survives any platform charset
            char[] kc = new char[temp - k];
            for (int v = 0; v < kc.length; v++) {
                kc[v] = (char) (dd[k + v] & 255);
            }
            key = new String(kc);
            start = ":";
            k = temp + 1;
            temp = indexOfBytes(dd, start, offset);

            char[] tp = new char[temp - offset];
            for (int v = 0; v < tp.length; v++) {
                if (dd[offset + v] == 0) {
                    tp[v] = 0;
                } else if (dd[offset + v] == 4) {
                    tp[v] = 8204;
                } else if (dd[offset + v] == 41) {
                    tp[v] = 8205;
                } else if (dd[offset + v] == 68) {
                    tp[v] = '\u0964';
                } else {
                    tp[v] = (char) (base | dd[offset + v] & 255);
                }
            }
            value = new String(tp);

            ht.put(key, value);
        }
        return;
    }

    public static final String translate(final String input, final int map,
                                         final byte mode) {
        Hashtable ht = null;
        String value = null;
        String key = null;
        if (mode != 0) {
            ht = tablesByMode2[mode];
            if (map == 0) {
                key = "\u00ff" + input;
                value = (String) ht.get(key);
                if (value != null) {
                    return value;
                }
            }
            value = (String) ht.get(input);
        } else {
            value = input;
        }
        return value;
    }
}
