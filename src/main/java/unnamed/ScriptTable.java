package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

public final class ScriptTable {

    private final Hashtable devanagariTable;

    private final Hashtable punjabiTable;

    private final Hashtable gujaratiTable;

    private final Hashtable bengaliTable;

    private final Hashtable teluguTable;

    private final Hashtable kannadaTable;

    private final Hashtable tamilTable;

    private final Hashtable malayalamTable;

    private static final Hashtable[] tablesByLanguage = new Hashtable[11];

    public ScriptTable() {
        byte[] data = null;
        try {
            final InputStream is = getClass()
                                             .getResourceAsStream("/com/galneno/indiui/Table/All.dat");
            data = StringUtils.readAll(is);
        } catch (Exception ex) {
        }

        devanagariTable = new Hashtable(100);
        loadTable(1, data);
        tablesByLanguage[1] = devanagariTable;
        tablesByLanguage[2] = devanagariTable;

        punjabiTable = new Hashtable(100);
        loadTable(4, data);
        tablesByLanguage[4] = punjabiTable;

        gujaratiTable = new Hashtable(100);
        loadTable(3, data);
        tablesByLanguage[3] = gujaratiTable;

        bengaliTable = new Hashtable(100);
        loadTable(5, data);
        tablesByLanguage[5] = bengaliTable;

        kannadaTable = new Hashtable(100);
        loadTable(6, data);
        tablesByLanguage[6] = kannadaTable;

        tamilTable = new Hashtable(100);
        loadTable(8, data);
        tablesByLanguage[8] = tamilTable;

        teluguTable = new Hashtable(100);
        loadTable(7, data);
        tablesByLanguage[7] = teluguTable;

        malayalamTable = new Hashtable(100);
        loadTable(9, data);
        tablesByLanguage[9] = malayalamTable;
    }

    public static final char getAnusvara(final byte language, final char base) {
        switch (language) {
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

    private void loadTable(final int language, final byte[] data) {

        String start = null;
        String end = null;
        String nextMarker = null;
        int base = 0;
        Hashtable ht = null;

        switch (language) {
            case 1 : // Devanagari
                base = 2304;
                ht = devanagariTable;
                start = "$h";
                end = "|h";
                nextMarker = "$p";
                break;
            case 3 : // Gujarati
                base = 2560;
                ht = gujaratiTable;
                start = "$g";
                end = "|g";
                nextMarker = "$b";
                break;
            case 4 : // Punjabi
                base = 2560;
                ht = punjabiTable;
                start = "$p";
                end = "|p";
                nextMarker = "$g";
                break;
            case 5 : // Bengali
                base = 2304;
                ht = bengaliTable;
                start = "$b";
                end = "|b";
                nextMarker = "$k";
                break;
            case 6 : // Kannada
                base = 3072;
                ht = kannadaTable;
                start = "$k";
                end = "|k";
                nextMarker = "$t";
                break;
            case 7 : // Telugu
                base = 3072;
                ht = teluguTable;
                start = "$e";
                end = "|e";
                nextMarker = "$m";
                break;
            case 8 : // Tamil
                base = 2816;
                ht = tamilTable;
                start = "$t";
                end = "|t";
                nextMarker = "$e";
                break;
            case 9 : // Malayalam
                base = 3328;
                ht = malayalamTable;
                start = "$m";
                end = "|m";
                nextMarker = "$$";
                break;
            default :
                break;
        }

        String key = new String();

        String value = new String();

        final int startPos = indexOfBytes(data, start, 0);

        final int endPos = indexOfBytes(data, end, 0);

        final int nextPos = indexOfBytes(data, nextMarker, 0);

        int temp = 0;
        start = null;
        // Keys follow the start marker and values follow the end marker, each terminated by ':'
        for (int k = startPos + 3, offset = endPos + 3; k < nextPos;
             offset = temp + 1) {
            temp = indexOfBytes(data, ":", k);

            // one char per byte, so the 0xFF mark of word-initial keys survives any platform charset
            char[] kc = new char[temp - k];
            for (int v = 0; v < kc.length; v++) {
                kc[v] = (char) (data[k + v] & 255);
            }
            key = new String(kc);
            start = ":";
            k = temp + 1;
            temp = indexOfBytes(data, start, offset);

            char[] tp = new char[temp - offset];
            for (int v = 0; v < tp.length; v++) {
                if (data[offset + v] == 0) {
                    tp[v] = 0;
                } else if (data[offset + v] == 4) {
                    tp[v] = 8204;
                } else if (data[offset + v] == 41) {
                    tp[v] = 8205;
                } else if (data[offset + v] == 68) {
                    tp[v] = '\u0964';
                } else {
                    tp[v] = (char) (base | data[offset + v] & 255);
                }
            }
            value = new String(tp);

            ht.put(key, value);
        }
        return;
    }

    public static final String translate(final String input, final int context,
                                         final byte language) {
        Hashtable ht = null;
        String value = null;
        String key = null;
        if (language != 0) {
            ht = tablesByLanguage[language];
            if (context == 0) {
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
