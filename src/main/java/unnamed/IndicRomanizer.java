/*
 * Converts Indic script text to a Latin romanization and back. romanize picks a per-script append
 * routine for each char by its 128-code-point Unicode block. That routine adds the inherent "a"
 * before a following consonant or independent vowel and fills a parallel scripts array with one
 * code per output char (0 other, 1 Devanagari, 3 Gujarati, 4 Gurmukhi, 5 Bengali, 6 Kannada, 7
 * Telugu, 8 Tamil, 9 Malayalam). transliterate takes such Latin text with one script code per char
 * and rebuilds script text through greedy lookups of up to three chars in ScriptTable, inserting
 * virama and anusvara chars from ScriptTable between the pieces. boundaryOffset carries one result
 * of the last transliterate call, so it is read right after that call.
 */
package unnamed;

public final class IndicRomanizer
{
    private ScriptTable table;

    /**
     * Output index, in the last transliterate result, at which the chars for input positions below
     * boundary end. Reset to 0 at the start of each non-empty call and left alone when count is 0.
     * It is an instance field written during the call, so two concurrent calls on one instance
     * both write it.
     */
    public int boundaryOffset = 0;

    public IndicRomanizer() {
        this.table = new ScriptTable();
    }

    /**
     * Rebuilds script text from romanized chars: input[i] is a Latin char and scripts[i] its
     * script code for i below count, and output needs room for more than count chars because
     * viramas get inserted. The loop takes one run of up to three same-script chars at a time. It
     * decides from the previous input char whether a virama or an anusvara belongs before the run,
     * then emits the longest ScriptTable mapping. Returns the number of chars written to output.
     */
    public final int transliterate(char[] input, int count, byte[] scripts, final int boundary, char[] output) {
        // Returning here skips the reset below, so boundaryOffset keeps its value from the
        // previous call.
        if (count == 0) {
            return 0;
        }
        int chunkLength = 0;
        boolean scriptChanged;
        boolean prevConsonant;
        int outPos = 0;
        // Overwritten for every run when count > 0. After the loop it and script describe the
        // first char of the last run, which the closing virama check reads.
        boolean consonant = true;
        // Holds the script of the current run and survives the loop, so the closing virama uses
        // the script of the last run.
        byte script = 0;
        int runLength = 0;
        int pos = 0;
        this.boundaryOffset = 0;
        // Scratch space for the chars of the current mapping. It is replaced by each mapped
        // string's array, and only index 0 is written when nothing maps.
        char[] chunk = new char[4];
        // Makes boundaryOffset capture the first run that reaches boundary instead of being
        // overwritten by later runs.
        boolean boundaryFound = false;
        while (pos < count) {
            script = scripts[pos];
            // a run covers at most three characters of the same script
            for (runLength = 1; runLength < 3 && pos + runLength < count; ++runLength) {
                // Stopping at a script change keeps one lookup from mixing codes; e.g. scripts
                // {1,1,6} at pos 0 give runLength 2.
                if (scripts[pos + runLength] != script) {
                    break;
                }
            }
            char prev;
            // The first char counts as a script change with no previous consonant, so nothing can
            // be inserted before it and prev is '\0'.
            if (pos == 0) {
                scriptChanged = true;
                prevConsonant = false;
                prev = '\0';
            }
            else {
                prev = input[pos - 1];
                // prevConsonant judges the last char of the previous run, input[pos-1], under that
                // char's own script code, which can differ from the current one.
                prevConsonant = isConsonant(prev, scripts[pos - 1]);
                if (script != scripts[pos - 1]) {
                    scriptChanged = true;
                    // Leaving a script coded above 5 right after a consonant emits that old
                    // script's virama to close the consonant, unless the last char written is ZWJ
                    // (U+200D); codes 5 and below get no virama here. Example: Tamil 'k' (code 8)
                    // followed by a space coded 0 adds the Tamil virama before the space is
                    // handled.
                    if (scripts[pos - 1] > 5 && prevConsonant && output[outPos - 1] != '\u200d') {
                        output[outPos] = ScriptTable.getVirama(scripts[pos - 1]);
                        ++outPos;
                    }
                }
                else {
                    scriptChanged = false;
                }
            }
            final char current = input[pos];
            // Both tests take the current char's script because 'R', '~' and '_' change class by
            // script.
            final boolean vowel = isVowel(current, scripts[pos]);
            consonant = isConsonant(current, scripts[pos]);
            // Lookup context for ScriptTable.translate: 0 when the current char is a vowel and the
            // previous char is not a consonant, otherwise 1. E.g. 'a' at the start of a word gives
            // 0, while 'a' after 'k' and any consonant give 1.
            final int context = (vowel && !prevConsonant) ? 0 : 1;
            String mapped = null;
            // try the longest run first, shrinking until a mapping is found
            while (runLength > 0 && (mapped = ScriptTable.translate(new String(input, pos, runLength), context, script)) == null) {
                // Each miss drops the last char: for the run "kha" the lookups are "kha", "kh",
                // then "k". If even one char misses, runLength ends at 0 and mapped stays null.
                --runLength;
            }
            // Virama and anusvara inside a stretch are decided only when the script did not
            // change; a change was handled above.
            if (!scriptChanged) {
                // Nasal rule for scripts other than 0, 5, 8 and 9. An 'n' before a consonant other
                // than n, m, y, h, r, s, v, w, '~' or '_', or an 'm' before p, b, f or s, makes
                // the last char written (the one emitted for that n or m) become
                // ScriptTable.getAnusvara of the script and the char before it. Example in script
                // 1: for "nk", at 'k' the char for 'n' is replaced, and because this branch wins,
                // no virama goes before k.
                if ((prev == 'n' && consonant && current != 'n' && current != 'm' && current != 'y' && current != 'h' && current != 'r' && current != 's' && current != 'v' && current != 'w' && current != '~' && current != '_'
                        || prev == 'm' && (current == 'p' || current == 'b' || current == 'f' || current == 's')) && script != 0 && script != 8 && script != 9 && script != 5) {
                    // The outPos >= 2 guard passes '\0' when the nasal's char is the first one in
                    // output.
                    output[outPos - 1] = ScriptTable.getAnusvara(script, (outPos >= 2) ? output[outPos - 2] : '\0');
                }
                else if (prevConsonant && (consonant && current != '~' && current != '_' || script > 5 && !consonant && !vowel) && script != 0 && output[outPos - 1] != '\u200d') {
                    output[outPos] = ScriptTable.getVirama(script);
                    ++outPos;
                }
            }
            // When not even one char maps, the input char is copied unchanged and runLength is
            // reset to 1, so the loop advances by exactly one.
            if (mapped == null) {
                chunk[0] = input[pos];
                chunkLength = (runLength = 1);
            }
            else {
                // The mapping may hold '\0' entries; the copy loop below drops them, so a mapping
                // can emit fewer chars than its length.
                chunk = mapped.toCharArray();
                chunkLength = mapped.length();
            }
            for (int i = 0; i < chunkLength; ++i) {
                if (chunk[i] != '\0') {
                    output[outPos] = chunk[i];
                    ++outPos;
                }
            }
            // Runs are never split, so the offset is taken after the first run that reaches or
            // passes boundary. With boundary 2 and a first run covering inputs 0, 1 and 2 that
            // maps to one char, boundaryOffset becomes 1.
            if (pos + runLength >= boundary && !boundaryFound) {
                this.boundaryOffset = outPos;
                boundaryFound = true;
            }
            // pos moves by the matched length, not the original run length, so chars left over
            // after a shrunken lookup start the next run.
            pos += runLength;
        }
        // Adds a closing virama for scripts coded above 5 when the consonant flag left by the last
        // run is set and ZWJ was not written last.
        if (script > 5 && consonant && output[outPos - 1] != '\u200d') {
            output[outPos] = ScriptTable.getVirama(script);
            ++outPos;
        }
        // Reached only when boundary is greater than count, because otherwise the final run ends
        // at count and satisfies the test above; the offset then is the whole output length.
        if (!boundaryFound) {
            this.boundaryOffset = outPos;
        }
        return outPos;
    }

    /**
     * Letters the romanization uses as vowel symbols: a, e, i, o and u in either case, plus 'M'
     * and 'H' (romanize's spellings of anusvara and visarga), and 'R' except in script 8, where
     * romanize uses it for a consonant.
     */
    private static boolean isVowel(final char c, final byte script) {
        return c == 'a' || c == 'e' || c == 'i' || c == 'o' || c == 'u' || c == 'A' || c == 'E' || c == 'I' || c == 'O' || c == 'U' || c == 'M' || c == 'H' || (script != 8 && c == 'R');
    }

    /**
     * Any ASCII letter isVowel would reject, with 'R' counted as a consonant in scripts 8 and 4
     * (romanize spells U+0BB1 and U+0A5C as "R"). '~' counts in scripts up to 5 and '_' in scripts
     * from 5, so Bengali (5) accepts both; digits and other punctuation never count. For script 4
     * 'R' passes both this test and isVowel.
     */
    private static boolean isConsonant(final char c, final byte script) {
        return c != 'a' && c != 'e' && c != 'i' && c != 'o' && c != 'u' && c != 'A' && c != 'E' && c != 'I' && c != 'O' && c != 'U' && c != 'M' && c != 'H' && (script == 8 || script == 4 || c != 'R') && (((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) || (c == '~' && script <= 5) || (c == '_' && script >= 5));
    }

    /**
     * Romanizes input chars below count into output and writes one script code per output char
     * into scripts. scripts is indexed by output position, not input position, and both arrays
     * must hold the romanized length, which can exceed count because one char may become several
     * (e.g. "chh" plus an inserted 'a'). Returns that length; chars outside the handled blocks
     * pass through with code 0.
     */
    public final int romanize(final char[] input, final int count, final char[] output, final byte[] scripts) {
        char c = '\0';
        // Only the starting capacity; the buffer grows as needed, and the real limit is the size
        // of output and scripts.
        final StringBuffer sb = new StringBuffer(1000);
        for (int i = 0; i < count; ++i) {
            c = input[i];
            // prev and prevPrev are raw input chars, not romanized output, so each append routine
            // looks at its Unicode neighbour.
            final char prev = (i == 0) ? '\0' : input[i - 1];
            final char prevPrev = (i <= 1) ? '\0' : input[i - 2];
            // When the Unicode block changes after a char above U+00FF, a Tamil, Telugu, Kannada
            // or Malayalam stretch is closed by calling its routine with ' '. Those scripts count
            // ' ' as a vowel, so a trailing consonant gets its inherent "a", and ' ' itself
            // appends nothing. Example: Telugu U+0C15 then an ASCII space gives "k", then "a" from
            // this flush, then " ".
            if (c >> 7 != prev >> 7 && prev > '\u00ff') {
                switch (prev >> 7) {
                    case 23: {
                        appendTamil(sb, scripts, ' ', prev);
                        break;
                    }
                    case 24: {
                        appendTelugu(sb, scripts, ' ', prev);
                        break;
                    }
                    case 25: {
                        appendKannada(sb, scripts, ' ', prev);
                        break;
                    }
                    case 26: {
                        appendMalayalam(sb, scripts, ' ', prev);
                        break;
                    }
                }
            }
            // c >> 7 is the 128-code-point block: 18 Devanagari (U+0900), 19 Bengali, 20 Gurmukhi,
            // 21 Gujarati, 23 Tamil, 24 Telugu, 25 Kannada, 26 Malayalam. Block 22 (Oriya) has no
            // case and goes to the plain copy. Each script case ends with continue, which skips
            // that copy.
            switch (c >> 7) {
                case 18: {
                    appendDevanagari(sb, scripts, c, prev);
                    continue;
                }
                case 19: {
                    appendBengali(sb, scripts, c, prev);
                    continue;
                }
                case 20: {
                    appendGurmukhi(sb, scripts, c, prev);
                    continue;
                }
                case 21: {
                    appendGujarati(sb, scripts, c, prev);
                    continue;
                }
                case 23: {
                    appendTamil(sb, scripts, c, prev);
                    continue;
                }
                case 24: {
                    appendTelugu(sb, scripts, c, prev);
                    continue;
                }
                case 25: {
                    appendKannada(sb, scripts, c, prev);
                    continue;
                }
                case 26: {
                    appendMalayalam(sb, scripts, c, prev);
                    continue;
                }
                // Blocks 64 and 65 span U+2000 to U+20FF, which holds ZWNJ (U+200C) and ZWJ
                // (U+200D).
                case 64:
                case 65: {
                    if (c == '\u200d') {
                        // Bengali ta + virama + ZWJ becomes '_' with code 5. The ta and virama
                        // already produced "t" and nothing, so the result reads "t_". A following
                        // Bengali syllable then gets an 'a' because appendBengali treats a
                        // preceding ZWJ like a consonant.
                        if (prev == '\u09cd' && prevPrev == '\u09a4') {
                            sb.append('_');
                            scripts[sb.length() - 1] = 5;
                            continue;
                        }
                        // Malayalam virama + ZWJ after U+0D23, U+0D28, U+0D30, U+0D32 or U+0D33
                        // appends 'h' with code 9; e.g. U+0D28 gives "nh".
                        if (prev == '\u0d4d' && (prevPrev == '\u0d23' || prevPrev == '\u0d28' || prevPrev == '\u0d30' || prevPrev == '\u0d32' || prevPrev == '\u0d33')) {
                            sb.append('h');
                            scripts[sb.length() - 1] = 9;
                            continue;
                        }
                    }
                    else if (c == '\u200c' && sb.length() > 0) {
                        sb.append('^');
                        scripts[sb.length() - 1] = scripts[sb.length() - 2];
                        continue;
                    }
                    break;
                }
            }
            // Plain copy for everything the switch did not consume, such as ASCII letters, digits
            // and punctuation, marked with script code 0.
            sb.append(c);
            scripts[sb.length() - 1] = 0;
        }
        // After the loop c is the last input char ('\0' when count is 0, which matches no case). A
        // text ending in Tamil, Telugu, Kannada or Malayalam therefore gets the same closing flush
        // as a block change inside the loop.
        switch (c >> 7) {
            case 23: {
                appendTamil(sb, scripts, ' ', c);
                break;
            }
            case 24: {
                appendTelugu(sb, scripts, ' ', c);
                break;
            }
            case 25: {
                appendKannada(sb, scripts, ' ', c);
                break;
            }
            case 26: {
                appendMalayalam(sb, scripts, ' ', c);
                break;
            }
        }
        // getChars copies the whole buffer to output from index 0, so output must hold length
        // chars.
        final int length = sb.length();
        sb.getChars(0, length, output, 0);
        return length;
    }

    /**
     * Base consonants U+0915 to U+0939 plus the precomposed nukta letters U+0958 to U+095F.
     */
    private static boolean isDevanagariConsonant(final char c) {
        return (c >= '\u0915' && c <= '\u0939') || (c >= '\u0958' && c <= '\u095f');
    }

    /**
     * Independent vowels U+0905 to U+0914 plus U+0960 and U+0961. Vowel signs fall outside, so a
     * consonant followed by a sign gets no inserted 'a'.
     */
    private static boolean isDevanagariVowel(final char c) {
        return (c >= '\u0905' && c <= '\u0914') || c == '\u0960' || c == '\u0961';
    }

    /**
     * Gujarati ranges sit at the same offsets in their own block as the main Devanagari ranges,
     * with no extra nukta letters.
     */
    private static boolean isGujaratiConsonant(final char c) {
        return c >= '\u0a95' && c <= '\u0ab9';
    }

    private static boolean isGujaratiVowel(final char c) {
        return c >= '\u0a85' && c <= '\u0a94';
    }

    /**
     * Also counts U+0A59 to U+0A5E, the block's additional consonants after the main range.
     */
    private static boolean isGurmukhiConsonant(final char c) {
        return (c >= '\u0a15' && c <= '\u0a39') || (c >= '\u0a59' && c <= '\u0a5e');
    }

    private static boolean isGurmukhiVowel(final char c) {
        return c >= '\u0a05' && c <= '\u0a14';
    }

    /**
     * Adds U+09DC to U+09DF to the main consonant range.
     */
    private static boolean isBengaliConsonant(final char c) {
        return (c >= '\u0995' && c <= '\u09b9') || (c >= '\u09dc' && c <= '\u09df');
    }

    private static boolean isBengaliVowel(final char c) {
        return (c >= '\u0985' && c <= '\u0994') || c == '\u09e0' || c == '\u09e1';
    }

    private static boolean isKannadaConsonant(final char c) {
        return c >= '\u0c95' && c <= '\u0cb9';
    }

    /**
     * ' ' counts as a vowel so that romanize's flush calls, which pass ' ', add the inherent 'a'
     * after a final consonant; the Tamil, Telugu and Malayalam tests below do the same.
     */
    private static boolean isKannadaVowel(final char c) {
        return c == ' ' || (c >= '\u0c85' && c <= '\u0c94');
    }

    private static boolean isTamilConsonant(final char c) {
        return c >= '\u0b95' && c <= '\u0bb9';
    }

    private static boolean isTamilVowel(final char c) {
        return c == ' ' || (c >= '\u0b85' && c <= '\u0b94');
    }

    private static boolean isTeluguConsonant(final char c) {
        return c >= '\u0c15' && c <= '\u0c39';
    }

    private static boolean isTeluguVowel(final char c) {
        return c == ' ' || (c >= '\u0c05' && c <= '\u0c14');
    }

    private static boolean isMalayalamConsonant(final char c) {
        return c >= '\u0d15' && c <= '\u0d39';
    }

    private static boolean isMalayalamVowel(final char c) {
        return c == ' ' || (c >= '\u0d05' && c <= '\u0d14');
    }

    /**
     * Appends the romanization of one Devanagari char c, given the preceding input char prev, and
     * tags every char added with code 1. An 'a' goes first when prev is a consonant or nukta and c
     * begins a new syllable (consonant or independent vowel), which is how the inherent vowel
     * appears. Example: U+0915 U+0924 gives "k", then "at" = "kat", while U+0915 U+094D U+0924
     * gives "kt".
     */
    private static void appendDevanagari(final StringBuffer sb, final byte[] scripts, final char c, final char prev) {
        // Marks where this char's output begins; the tagging loop starts here, and cases that
        // delete earlier output lower it so the rewritten chars are tagged too.
        int length = sb.length();
        if ((isDevanagariConsonant(prev) || prev == '\u093c') && (isDevanagariConsonant(c) || isDevanagariVowel(c))) {
            sb.append("a");
        }
        switch (c) {
            // Candrabindu rewrites what the previous char produced. After the aa sign its "aa" is
            // replaced by "OM", and after independent AA its "AA" becomes "aOM"; elsewhere "AM" is
            // added. Example: U+0915 U+093E U+0901 gives "kaa", then "kOM".
            case '\u0901': {
                switch (prev) {
                    case '\u093e': {
                        sb.setLength(sb.length() - 2);
                        // sb is now two chars shorter than when length was read, so length follows
                        // it down.
                        length -= 2;
                        sb.append("OM");
                        break;
                    }
                    case '\u0906': {
                        sb.setLength(sb.length() - 2);
                        length -= 2;
                        sb.append("aOM");
                        break;
                    }
                    default: {
                        sb.append("AM");
                        break;
                    }
                }
                break;
            }
            // Anusvara and visarga become 'M' and 'H', the two capitals isVowel also accepts as
            // vowels.
            case '\u0902': {
                sb.append("M");
                break;
            }
            case '\u0903': {
                sb.append("H");
                break;
            }
            case '\u0905': {
                sb.append("a");
                break;
            }
            case '\u0906': {
                sb.append("AA");
                break;
            }
            case '\u0907': {
                sb.append("I");
                break;
            }
            case '\u0908': {
                sb.append("EE");
                break;
            }
            case '\u0909': {
                sb.append("U");
                break;
            }
            case '\u090a': {
                sb.append("OO");
                break;
            }
            // Vocalic R becomes 'R', which isVowel counts as a vowel outside script 8.
            case '\u090b': {
                sb.append("R");
                break;
            }
            case '\u090c': {
                sb.append("lr");
                break;
            }
            // U+090D, U+090E and U+0910 all become "AI", and U+0912 and U+0913 both become "o", so
            // these spellings do not identify a single source char.
            case '\u090d': {
                sb.append("AI");
                break;
            }
            case '\u090e': {
                sb.append("AI");
                break;
            }
            case '\u090f': {
                sb.append("E");
                break;
            }
            case '\u0910': {
                sb.append("AI");
                break;
            }
            case '\u0911': {
                sb.append("O");
                break;
            }
            case '\u0912': {
                sb.append("o");
                break;
            }
            case '\u0913': {
                sb.append("o");
                break;
            }
            case '\u0914': {
                sb.append("AU");
                break;
            }
            case '\u0915': {
                sb.append("k");
                break;
            }
            case '\u0916': {
                sb.append("kh");
                break;
            }
            case '\u0917': {
                sb.append("g");
                break;
            }
            case '\u0918': {
                sb.append("gh");
                break;
            }
            case '\u0919': {
                sb.append("Ng");
                break;
            }
            case '\u091a': {
                sb.append("ch");
                break;
            }
            case '\u091b': {
                sb.append("chh");
                break;
            }
            case '\u091c': {
                sb.append("j");
                break;
            }
            case '\u091d': {
                sb.append("jh");
                break;
            }
            case '\u091e': {
                sb.append("Nj");
                break;
            }
            case '\u091f': {
                sb.append("T");
                break;
            }
            case '\u0920': {
                sb.append("Th");
                break;
            }
            case '\u0921': {
                sb.append("D");
                break;
            }
            case '\u0922': {
                sb.append("Dh");
                break;
            }
            case '\u0923': {
                sb.append("N");
                break;
            }
            case '\u0924': {
                sb.append("t");
                break;
            }
            case '\u0925': {
                sb.append("th");
                break;
            }
            case '\u0926': {
                sb.append("d");
                break;
            }
            case '\u0927': {
                sb.append("dh");
                break;
            }
            case '\u0928': {
                sb.append("n");
                break;
            }
            // Precomposed U+0929, U+0931 and U+0934 are spelled as the base letter plus '~', the
            // same result a base letter followed by a separate nukta gives.
            case '\u0929': {
                sb.append("n~");
                break;
            }
            case '\u092a': {
                sb.append("p");
                break;
            }
            case '\u092b': {
                sb.append("ph");
                break;
            }
            case '\u092c': {
                sb.append("b");
                break;
            }
            case '\u092d': {
                sb.append("bh");
                break;
            }
            case '\u092e': {
                sb.append("m");
                break;
            }
            case '\u092f': {
                sb.append("y");
                break;
            }
            case '\u0930': {
                sb.append("r");
                break;
            }
            case '\u0931': {
                sb.append("r~");
                break;
            }
            case '\u0932': {
                sb.append("l");
                break;
            }
            case '\u0933': {
                sb.append("L");
                break;
            }
            case '\u0934': {
                sb.append("L~");
                break;
            }
            case '\u0935': {
                sb.append("v");
                break;
            }
            case '\u0936': {
                sb.append("sh");
                break;
            }
            case '\u0937': {
                sb.append("Sh");
                break;
            }
            case '\u0938': {
                sb.append("s");
                break;
            }
            case '\u0939': {
                sb.append("h");
                break;
            }
            // Nukta appends '~', and as prev it still brings in the inherent 'a' before the next
            // syllable, just as a consonant would.
            case '\u093c': {
                sb.append("~");
                break;
            }
            case '\u093e': {
                sb.append("aa");
                break;
            }
            case '\u093f': {
                sb.append("i");
                break;
            }
            case '\u0940': {
                sb.append("ee");
                break;
            }
            case '\u0941': {
                sb.append("u");
                break;
            }
            case '\u0942': {
                sb.append("oo");
                break;
            }
            case '\u0943': {
                sb.append("Ru");
                break;
            }
            // Candra E after independent a replaces the single "a" that vowel produced with "A";
            // after anything else "A" is simply added.
            case '\u0945': {
                switch (prev) {
                    case '\u0905': {
                        sb.setLength(sb.length() - 1);
                        --length;
                        sb.append("A");
                        break;
                    }
                    default: {
                        sb.append("A");
                        break;
                    }
                }
                break;
            }
            case '\u0946': {
                sb.append("e");
                break;
            }
            case '\u0947': {
                sb.append("e");
                break;
            }
            case '\u0948': {
                sb.append("ai");
                break;
            }
            case '\u0949': {
                sb.append("O");
                break;
            }
            case '\u094a': {
                sb.append("o");
                break;
            }
            case '\u094b': {
                sb.append("o");
                break;
            }
            case '\u094c': {
                sb.append("au");
                break;
            }
            // Virama adds nothing. Its effect is that, as prev, it is not a consonant, so the next
            // consonant gets no inherent 'a'.
            case '\u094d': {
                sb.append("");
                break;
            }
            case '\u0950': {
                sb.append("AUM");
                break;
            }
            // The nukta letters U+0958 to U+095F use their own spellings, e.g. U+0958 is "K" and
            // U+095C is "D~".
            case '\u0958': {
                sb.append("K");
                break;
            }
            case '\u0959': {
                sb.append("Kh");
                break;
            }
            case '\u095a': {
                sb.append("G");
                break;
            }
            case '\u095b': {
                sb.append("J");
                break;
            }
            case '\u095c': {
                sb.append("D~");
                break;
            }
            case '\u095d': {
                sb.append("Dh~");
                break;
            }
            case '\u095e': {
                sb.append("f");
                break;
            }
            case '\u095f': {
                sb.append("Y");
                break;
            }
            case '\u0960': {
                sb.append("RU");
                break;
            }
            // Danda becomes '|'; other chars in the block without a case, such as digits, are
            // copied unchanged by the default.
            case '\u0964': {
                sb.append("|");
                break;
            }
            default: {
                sb.append(c);
                break;
            }
        }
        // Tags each char this call added, including the inserted 'a', with code 1 at the same
        // index in scripts, so scripts must be at least as long as the romanized text.
        final int end = sb.length();
        for (int i = length; i < end; ++i) {
            scripts[i] = 1;
        }
    }

    /**
     * Gujarati counterpart of appendDevanagari with the same inherent-'a' and rewrite rules,
     * tagging output with code 3. prev being the Gujarati nukta U+0ABC also brings in the 'a'.
     */
    private static void appendGujarati(final StringBuffer sb, final byte[] scripts, final char c, final char prev) {
        int length = sb.length();
        if ((isGujaratiConsonant(prev) || prev == '\u0abc') && (isGujaratiConsonant(c) || isGujaratiVowel(c))) {
            sb.append("a");
        }
        switch (c) {
            // Candrabindu rewrites the prior "aa" or "AA" just as in the Devanagari routine, e.g.
            // U+0A95 U+0ABE U+0A81 gives "kOM".
            case '\u0a81': {
                switch (prev) {
                    case '\u0abe': {
                        sb.setLength(sb.length() - 2);
                        length -= 2;
                        sb.append("OM");
                        break;
                    }
                    case '\u0a86': {
                        sb.setLength(sb.length() - 2);
                        length -= 2;
                        sb.append("aOM");
                        break;
                    }
                    default: {
                        sb.append("AM");
                        break;
                    }
                }
                break;
            }
            case '\u0a82': {
                sb.append("M");
                break;
            }
            case '\u0a83': {
                sb.append("H");
                break;
            }
            case '\u0a85': {
                sb.append("a");
                break;
            }
            case '\u0a86': {
                sb.append("AA");
                break;
            }
            case '\u0a87': {
                sb.append("I");
                break;
            }
            case '\u0a88': {
                sb.append("EE");
                break;
            }
            case '\u0a89': {
                sb.append("U");
                break;
            }
            case '\u0a8a': {
                sb.append("OO");
                break;
            }
            case '\u0a8b': {
                sb.append("R");
                break;
            }
            case '\u0a8f': {
                sb.append("E");
                break;
            }
            case '\u0a90': {
                sb.append("AI");
                break;
            }
            case '\u0a91': {
                sb.append("O");
                break;
            }
            case '\u0a93': {
                sb.append("o");
                break;
            }
            case '\u0a94': {
                sb.append("AU");
                break;
            }
            case '\u0a95': {
                sb.append("k");
                break;
            }
            case '\u0a96': {
                sb.append("kh");
                break;
            }
            case '\u0a97': {
                sb.append("g");
                break;
            }
            case '\u0a98': {
                sb.append("gh");
                break;
            }
            case '\u0a99': {
                sb.append("Ng");
                break;
            }
            case '\u0a9a': {
                sb.append("ch");
                break;
            }
            case '\u0a9b': {
                sb.append("chh");
                break;
            }
            case '\u0a9c': {
                sb.append("j");
                break;
            }
            case '\u0a9d': {
                sb.append("jh");
                break;
            }
            case '\u0a9e': {
                sb.append("Nj");
                break;
            }
            case '\u0a9f': {
                sb.append("T");
                break;
            }
            case '\u0aa0': {
                sb.append("Th");
                break;
            }
            case '\u0aa1': {
                sb.append("D");
                break;
            }
            case '\u0aa2': {
                sb.append("Dh");
                break;
            }
            case '\u0aa3': {
                sb.append("N");
                break;
            }
            case '\u0aa4': {
                sb.append("t");
                break;
            }
            case '\u0aa5': {
                sb.append("th");
                break;
            }
            case '\u0aa6': {
                sb.append("d");
                break;
            }
            case '\u0aa7': {
                sb.append("dh");
                break;
            }
            case '\u0aa8': {
                sb.append("n");
                break;
            }
            case '\u0aaa': {
                sb.append("p");
                break;
            }
            case '\u0aab': {
                sb.append("ph");
                break;
            }
            case '\u0aac': {
                sb.append("b");
                break;
            }
            case '\u0aad': {
                sb.append("bh");
                break;
            }
            case '\u0aae': {
                sb.append("m");
                break;
            }
            case '\u0aaf': {
                sb.append("y");
                break;
            }
            case '\u0ab0': {
                sb.append("r");
                break;
            }
            case '\u0ab2': {
                sb.append("l");
                break;
            }
            case '\u0ab3': {
                sb.append("L");
                break;
            }
            case '\u0ab5': {
                sb.append("v");
                break;
            }
            case '\u0ab6': {
                sb.append("sh");
                break;
            }
            case '\u0ab7': {
                sb.append("Sh");
                break;
            }
            case '\u0ab8': {
                sb.append("s");
                break;
            }
            case '\u0ab9': {
                sb.append("h");
                break;
            }
            // Nukta spells as '~', the mark isConsonant accepts for scripts up to 5.
            case '\u0abc': {
                sb.append("~");
                break;
            }
            case '\u0abe': {
                sb.append("aa");
                break;
            }
            case '\u0abf': {
                sb.append("i");
                break;
            }
            case '\u0ac0': {
                sb.append("ee");
                break;
            }
            case '\u0ac1': {
                sb.append("u");
                break;
            }
            case '\u0ac2': {
                sb.append("oo");
                break;
            }
            case '\u0ac3': {
                sb.append("Ru");
                break;
            }
            // Candra E after independent a turns that "a" into "A"; length drops by one so the "A"
            // is tagged.
            case '\u0ac5': {
                switch (prev) {
                    case '\u0a85': {
                        sb.setLength(sb.length() - 1);
                        --length;
                        sb.append("A");
                        break;
                    }
                    default: {
                        sb.append("A");
                        break;
                    }
                }
                break;
            }
            case '\u0ac7': {
                sb.append("e");
                break;
            }
            case '\u0ac8': {
                sb.append("ai");
                break;
            }
            case '\u0ac9': {
                sb.append("O");
                break;
            }
            case '\u0acb': {
                sb.append("o");
                break;
            }
            case '\u0acc': {
                sb.append("au");
                break;
            }
            // Virama adds nothing and, as prev, blocks the inherent 'a' before the next consonant.
            case '\u0acd': {
                sb.append("");
                break;
            }
            case '\u0ae0': {
                sb.append("RU");
                break;
            }
            default: {
                sb.append(c);
                break;
            }
        }
        // Tags the added chars with code 3, starting from the possibly lowered length.
        final int end = sb.length();
        for (int i = length; i < end; ++i) {
            scripts[i] = 3;
        }
    }

    /**
     * Gurmukhi routine, code 4. It has no rewrite cases, so length never moves. A preceding nukta
     * U+0A3C also brings in the inherent 'a'.
     */
    private static void appendGurmukhi(final StringBuffer sb, final byte[] scripts, final char c, final char prev) {
        int length = sb.length();
        if ((isGurmukhiConsonant(prev) || prev == '\u0a3c') && (isGurmukhiConsonant(c) || isGurmukhiVowel(c))) {
            sb.append("a");
        }
        switch (c) {
            case '\u0a02': {
                sb.append("AM");
                break;
            }
            case '\u0a03': {
                sb.append("H");
                break;
            }
            // Independent a becomes "A" here, while appendDevanagari spells U+0905 as "a".
            case '\u0a05': {
                sb.append("A");
                break;
            }
            case '\u0a06': {
                sb.append("AA");
                break;
            }
            case '\u0a07': {
                sb.append("I");
                break;
            }
            case '\u0a08': {
                sb.append("EE");
                break;
            }
            case '\u0a09': {
                sb.append("U");
                break;
            }
            case '\u0a0a': {
                sb.append("OO");
                break;
            }
            case '\u0a0f': {
                sb.append("E");
                break;
            }
            case '\u0a10': {
                sb.append("AI");
                break;
            }
            case '\u0a13': {
                sb.append("O");
                break;
            }
            case '\u0a14': {
                sb.append("AU");
                break;
            }
            case '\u0a15': {
                sb.append("k");
                break;
            }
            case '\u0a16': {
                sb.append("kh");
                break;
            }
            case '\u0a17': {
                sb.append("g");
                break;
            }
            case '\u0a18': {
                sb.append("gh");
                break;
            }
            case '\u0a19': {
                sb.append("Ng");
                break;
            }
            case '\u0a1a': {
                sb.append("ch");
                break;
            }
            case '\u0a1b': {
                sb.append("chh");
                break;
            }
            case '\u0a1c': {
                sb.append("j");
                break;
            }
            case '\u0a1d': {
                sb.append("jh");
                break;
            }
            case '\u0a1e': {
                sb.append("Nj");
                break;
            }
            case '\u0a1f': {
                sb.append("T");
                break;
            }
            case '\u0a20': {
                sb.append("Th");
                break;
            }
            case '\u0a21': {
                sb.append("D");
                break;
            }
            case '\u0a22': {
                sb.append("Dh");
                break;
            }
            case '\u0a23': {
                sb.append("N");
                break;
            }
            case '\u0a24': {
                sb.append("t");
                break;
            }
            case '\u0a25': {
                sb.append("th");
                break;
            }
            case '\u0a26': {
                sb.append("d");
                break;
            }
            case '\u0a27': {
                sb.append("dh");
                break;
            }
            case '\u0a28': {
                sb.append("n");
                break;
            }
            case '\u0a2a': {
                sb.append("p");
                break;
            }
            case '\u0a2b': {
                sb.append("ph");
                break;
            }
            case '\u0a2c': {
                sb.append("b");
                break;
            }
            case '\u0a2d': {
                sb.append("bh");
                break;
            }
            case '\u0a2e': {
                sb.append("m");
                break;
            }
            case '\u0a2f': {
                sb.append("y");
                break;
            }
            case '\u0a30': {
                sb.append("r");
                break;
            }
            case '\u0a32': {
                sb.append("l");
                break;
            }
            case '\u0a33': {
                sb.append("L");
                break;
            }
            case '\u0a35': {
                sb.append("v");
                break;
            }
            case '\u0a36': {
                sb.append("sh");
                break;
            }
            case '\u0a38': {
                sb.append("s");
                break;
            }
            case '\u0a39': {
                sb.append("h");
                break;
            }
            case '\u0a3c': {
                sb.append("~");
                break;
            }
            case '\u0a3e': {
                sb.append("aa");
                break;
            }
            case '\u0a3f': {
                sb.append("i");
                break;
            }
            case '\u0a40': {
                sb.append("ee");
                break;
            }
            case '\u0a41': {
                sb.append("u");
                break;
            }
            case '\u0a42': {
                sb.append("oo");
                break;
            }
            case '\u0a47': {
                sb.append("e");
                break;
            }
            case '\u0a48': {
                sb.append("ai");
                break;
            }
            case '\u0a4b': {
                sb.append("o");
                break;
            }
            case '\u0a4c': {
                sb.append("au");
                break;
            }
            case '\u0a4d': {
                sb.append("");
                break;
            }
            case '\u0a59': {
                sb.append("Kh");
                break;
            }
            case '\u0a5a': {
                sb.append("G");
                break;
            }
            case '\u0a5b': {
                sb.append("J");
                break;
            }
            // U+0A5C becomes "R", which isConsonant treats as a consonant for script 4.
            case '\u0a5c': {
                sb.append("R");
                break;
            }
            case '\u0a5e': {
                sb.append("f");
                break;
            }
            // U+0A70 becomes "M" and U+0A02 becomes "AM", so both give spellings that end in the
            // anusvara letter.
            case '\u0a70': {
                sb.append("M");
                break;
            }
            // U+0A74 becomes "AUM", as U+0950 does in the Devanagari routine.
            case '\u0a74': {
                sb.append("AUM");
                break;
            }
            default: {
                sb.append(c);
                break;
            }
        }
        final int end = sb.length();
        for (int i = length; i < end; ++i) {
            scripts[i] = 4;
        }
    }

    /**
     * Bengali routine, code 5. The inherent 'a' is also inserted after ZWJ, which romanize turns
     * into '_' following ta + virama, so "t_" acts like a consonant for the next syllable.
     */
    private static void appendBengali(final StringBuffer sb, final byte[] scripts, final char c, final char prev) {
        int length = sb.length();
        if ((isBengaliConsonant(prev) || prev == '\u09bc' || prev == '\u200d') && (isBengaliConsonant(c) || isBengaliVowel(c))) {
            sb.append("a");
        }
        switch (c) {
            // Candrabindu rewrites the prior "aa" or "AA" as in the Devanagari routine; otherwise
            // "AM" is added.
            case '\u0981': {
                switch (prev) {
                    case '\u09be': {
                        sb.setLength(sb.length() - 2);
                        length -= 2;
                        sb.append("OM");
                        break;
                    }
                    case '\u0986': {
                        sb.setLength(sb.length() - 2);
                        length -= 2;
                        sb.append("aOM");
                        break;
                    }
                    default: {
                        sb.append("AM");
                        break;
                    }
                }
                break;
            }
            case '\u0982': {
                sb.append("M");
                break;
            }
            case '\u0983': {
                sb.append("H");
                break;
            }
            case '\u0985': {
                sb.append("A");
                break;
            }
            case '\u0986': {
                sb.append("AA");
                break;
            }
            case '\u0987': {
                sb.append("I");
                break;
            }
            case '\u0988': {
                sb.append("EE");
                break;
            }
            case '\u0989': {
                sb.append("U");
                break;
            }
            case '\u098a': {
                sb.append("OO");
                break;
            }
            case '\u098b': {
                sb.append("R");
                break;
            }
            case '\u098c': {
                sb.append("lr");
                break;
            }
            case '\u098f': {
                sb.append("E");
                break;
            }
            case '\u0990': {
                sb.append("AI");
                break;
            }
            case '\u0993': {
                sb.append("O");
                break;
            }
            case '\u0994': {
                sb.append("AU");
                break;
            }
            case '\u0995': {
                sb.append("k");
                break;
            }
            case '\u0996': {
                sb.append("kh");
                break;
            }
            case '\u0997': {
                sb.append("g");
                break;
            }
            case '\u0998': {
                sb.append("gh");
                break;
            }
            case '\u0999': {
                sb.append("Ng");
                break;
            }
            case '\u099a': {
                sb.append("ch");
                break;
            }
            case '\u099b': {
                sb.append("chh");
                break;
            }
            case '\u099c': {
                sb.append("j");
                break;
            }
            case '\u099d': {
                sb.append("jh");
                break;
            }
            case '\u099e': {
                sb.append("Nj");
                break;
            }
            case '\u099f': {
                sb.append("T");
                break;
            }
            case '\u09a0': {
                sb.append("Th");
                break;
            }
            case '\u09a1': {
                sb.append("D");
                break;
            }
            case '\u09a2': {
                sb.append("Dh");
                break;
            }
            case '\u09a3': {
                sb.append("N");
                break;
            }
            case '\u09a4': {
                sb.append("t");
                break;
            }
            case '\u09a5': {
                sb.append("th");
                break;
            }
            case '\u09a6': {
                sb.append("d");
                break;
            }
            case '\u09a7': {
                sb.append("dh");
                break;
            }
            case '\u09a8': {
                sb.append("n");
                break;
            }
            case '\u09aa': {
                sb.append("p");
                break;
            }
            case '\u09ab': {
                sb.append("ph");
                break;
            }
            case '\u09ac': {
                sb.append("b");
                break;
            }
            case '\u09ad': {
                sb.append("bh");
                break;
            }
            case '\u09ae': {
                sb.append("m");
                break;
            }
            case '\u09af': {
                sb.append("y");
                break;
            }
            case '\u09b0': {
                sb.append("r");
                break;
            }
            case '\u09b2': {
                sb.append("l");
                break;
            }
            case '\u09b6': {
                sb.append("sh");
                break;
            }
            case '\u09b7': {
                sb.append("Sh");
                break;
            }
            case '\u09b8': {
                sb.append("s");
                break;
            }
            case '\u09b9': {
                sb.append("h");
                break;
            }
            case '\u09bc': {
                sb.append("~");
                break;
            }
            case '\u09be': {
                sb.append("aa");
                break;
            }
            case '\u09bf': {
                sb.append("i");
                break;
            }
            case '\u09c0': {
                sb.append("ee");
                break;
            }
            case '\u09c1': {
                sb.append("u");
                break;
            }
            case '\u09c2': {
                sb.append("oo");
                break;
            }
            case '\u09c3': {
                sb.append("Ru");
                break;
            }
            case '\u09c7': {
                sb.append("e");
                break;
            }
            case '\u09c8': {
                sb.append("ai");
                break;
            }
            case '\u09cb': {
                sb.append("o");
                break;
            }
            case '\u09cc': {
                sb.append("au");
                break;
            }
            // Virama adds nothing; romanize reads it as prevPrev's follower when deciding whether
            // a later ZWJ becomes '_'.
            case '\u09cd': {
                sb.append("");
                break;
            }
            case '\u09df': {
                sb.append("Y");
                break;
            }
            case '\u09e0': {
                sb.append("RU");
                break;
            }
            case '\u09e1': {
                sb.append("L");
                break;
            }
            default: {
                sb.append(c);
                break;
            }
        }
        // Tags everything added, including '_'-free rewrites, with code 5.
        final int end = sb.length();
        for (int i = length; i < end; ++i) {
            scripts[i] = 5;
        }
    }

    /**
     * Kannada routine, code 6. Here length is final because no case rewrites earlier output.
     * romanize also calls it with c == ' ', in which case it can add only the inherent 'a'.
     */
    private static void appendKannada(final StringBuffer sb, final byte[] scripts, final char c, final char prev) {
        final int length = sb.length();
        if (isKannadaConsonant(prev) && (isKannadaConsonant(c) || isKannadaVowel(c))) {
            sb.append("a");
        }
        switch (c) {
            case '\u0c82': {
                sb.append("M");
                break;
            }
            case '\u0c83': {
                sb.append("H");
                break;
            }
            case '\u0c85': {
                sb.append("a");
                break;
            }
            case '\u0c86': {
                sb.append("AA");
                break;
            }
            case '\u0c87': {
                sb.append("I");
                break;
            }
            case '\u0c88': {
                sb.append("EE");
                break;
            }
            case '\u0c89': {
                sb.append("U");
                break;
            }
            case '\u0c8a': {
                sb.append("OO");
                break;
            }
            case '\u0c8b': {
                sb.append("R");
                break;
            }
            case '\u0c8e': {
                sb.append("e");
                break;
            }
            case '\u0c8f': {
                sb.append("E");
                break;
            }
            case '\u0c90': {
                sb.append("AI");
                break;
            }
            case '\u0c92': {
                sb.append("o");
                break;
            }
            case '\u0c93': {
                sb.append("O");
                break;
            }
            case '\u0c94': {
                sb.append("AU");
                break;
            }
            case '\u0c95': {
                sb.append("k");
                break;
            }
            case '\u0c96': {
                sb.append("kh");
                break;
            }
            case '\u0c97': {
                sb.append("g");
                break;
            }
            case '\u0c98': {
                sb.append("gh");
                break;
            }
            case '\u0c99': {
                sb.append("Ng");
                break;
            }
            case '\u0c9a': {
                sb.append("ch");
                break;
            }
            case '\u0c9b': {
                sb.append("chh");
                break;
            }
            case '\u0c9c': {
                sb.append("j");
                break;
            }
            case '\u0c9d': {
                sb.append("jh");
                break;
            }
            case '\u0c9e': {
                sb.append("Nj");
                break;
            }
            case '\u0c9f': {
                sb.append("T");
                break;
            }
            case '\u0ca0': {
                sb.append("Th");
                break;
            }
            case '\u0ca1': {
                sb.append("D");
                break;
            }
            case '\u0ca2': {
                sb.append("Dh");
                break;
            }
            case '\u0ca3': {
                sb.append("N");
                break;
            }
            case '\u0ca4': {
                sb.append("t");
                break;
            }
            case '\u0ca5': {
                sb.append("th");
                break;
            }
            case '\u0ca6': {
                sb.append("d");
                break;
            }
            case '\u0ca7': {
                sb.append("dh");
                break;
            }
            case '\u0ca8': {
                sb.append("n");
                break;
            }
            case '\u0caa': {
                sb.append("p");
                break;
            }
            case '\u0cab': {
                sb.append("ph");
                break;
            }
            case '\u0cac': {
                sb.append("b");
                break;
            }
            case '\u0cad': {
                sb.append("bh");
                break;
            }
            case '\u0cae': {
                sb.append("m");
                break;
            }
            case '\u0caf': {
                sb.append("y");
                break;
            }
            case '\u0cb0': {
                sb.append("r");
                break;
            }
            // U+0CB1 becomes "r_"; its '_' is the mark isConsonant accepts for scripts 5 and
            // above.
            case '\u0cb1': {
                sb.append("r_");
                break;
            }
            case '\u0cb2': {
                sb.append("l");
                break;
            }
            case '\u0cb3': {
                sb.append("L");
                break;
            }
            case '\u0cb5': {
                sb.append("v");
                break;
            }
            case '\u0cb6': {
                sb.append("sh");
                break;
            }
            case '\u0cb7': {
                sb.append("Sh");
                break;
            }
            case '\u0cb8': {
                sb.append("s");
                break;
            }
            case '\u0cb9': {
                sb.append("h");
                break;
            }
            case '\u0cbe': {
                sb.append("aa");
                break;
            }
            case '\u0cbf': {
                sb.append("i");
                break;
            }
            case '\u0cc0': {
                sb.append("ee");
                break;
            }
            case '\u0cc1': {
                sb.append("u");
                break;
            }
            case '\u0cc2': {
                sb.append("oo");
                break;
            }
            case '\u0cc3': {
                sb.append("Ru");
                break;
            }
            case '\u0cc6': {
                sb.append("e");
                break;
            }
            case '\u0cc7': {
                sb.append("E");
                break;
            }
            case '\u0cc8': {
                sb.append("ai");
                break;
            }
            case '\u0cca': {
                sb.append("o");
                break;
            }
            case '\u0ccb': {
                sb.append("O");
                break;
            }
            case '\u0ccc': {
                sb.append("au");
                break;
            }
            case '\u0ccd': {
                sb.append("");
                break;
            }
            case '\u0ce0': {
                sb.append("RU");
                break;
            }
            // romanize sends real spaces to its plain copy, so ' ' arrives here only from its
            // flush calls, and skipping it leaves just the possible 'a'.
            default: {
                if (c != ' ') {
                    sb.append(c);
                    break;
                }
                break;
            }
        }
        final int end = sb.length();
        for (int i = length; i < end; ++i) {
            scripts[i] = 6;
        }
    }

    /**
     * Tamil routine, code 8. Its consonant table covers only the letters in the cases below;
     * others in the range fall to the default copy.
     */
    private static void appendTamil(final StringBuffer sb, final byte[] scripts, final char c, final char prev) {
        final int length = sb.length();
        if (isTamilConsonant(prev) && (isTamilConsonant(c) || isTamilVowel(c))) {
            sb.append("a");
        }
        switch (c) {
            case '\u0b82': {
                sb.append("M");
                break;
            }
            case '\u0b83': {
                sb.append("H");
                break;
            }
            case '\u0b85': {
                sb.append("A");
                break;
            }
            case '\u0b86': {
                sb.append("AA");
                break;
            }
            case '\u0b87': {
                sb.append("I");
                break;
            }
            case '\u0b88': {
                sb.append("EE");
                break;
            }
            case '\u0b89': {
                sb.append("U");
                break;
            }
            case '\u0b8a': {
                sb.append("OO");
                break;
            }
            // Vocalic R becomes "RU" here, while 'R' alone spells U+0BB1.
            case '\u0b8b': {
                sb.append("RU");
                break;
            }
            case '\u0b8e': {
                sb.append("e");
                break;
            }
            case '\u0b8f': {
                sb.append("E");
                break;
            }
            case '\u0b90': {
                sb.append("AI");
                break;
            }
            case '\u0b92': {
                sb.append("o");
                break;
            }
            case '\u0b93': {
                sb.append("O");
                break;
            }
            case '\u0b94': {
                sb.append("AU");
                break;
            }
            case '\u0b95': {
                sb.append("k");
                break;
            }
            case '\u0b99': {
                sb.append("Ng");
                break;
            }
            case '\u0b9a': {
                sb.append("ch");
                break;
            }
            case '\u0b9c': {
                sb.append("j");
                break;
            }
            case '\u0b9e': {
                sb.append("Nj");
                break;
            }
            case '\u0b9f': {
                sb.append("T");
                break;
            }
            case '\u0ba3': {
                sb.append("N");
                break;
            }
            case '\u0ba4': {
                sb.append("t");
                break;
            }
            case '\u0ba8': {
                sb.append("n");
                break;
            }
            // U+0BA9 and U+0BB4 become "n_" and "l_", keeping them apart from U+0BA8 "n" and
            // U+0BB2 "l".
            case '\u0ba9': {
                sb.append("n_");
                break;
            }
            case '\u0baa': {
                sb.append("p");
                break;
            }
            case '\u0bae': {
                sb.append("m");
                break;
            }
            case '\u0baf': {
                sb.append("y");
                break;
            }
            case '\u0bb0': {
                sb.append("r");
                break;
            }
            // U+0BB1 becomes "R", which isVowel and isConsonant class as a consonant only for
            // script 8.
            case '\u0bb1': {
                sb.append("R");
                break;
            }
            case '\u0bb2': {
                sb.append("l");
                break;
            }
            case '\u0bb3': {
                sb.append("L");
                break;
            }
            case '\u0bb4': {
                sb.append("l_");
                break;
            }
            case '\u0bb5': {
                sb.append("v");
                break;
            }
            case '\u0bb7': {
                sb.append("sh");
                break;
            }
            case '\u0bb8': {
                sb.append("s");
                break;
            }
            case '\u0bb9': {
                sb.append("h");
                break;
            }
            case '\u0bbe': {
                sb.append("aa");
                break;
            }
            case '\u0bbf': {
                sb.append("i");
                break;
            }
            case '\u0bc0': {
                sb.append("ee");
                break;
            }
            case '\u0bc1': {
                sb.append("u");
                break;
            }
            case '\u0bc2': {
                sb.append("oo");
                break;
            }
            case '\u0bc3': {
                sb.append("Ru");
                break;
            }
            case '\u0bc6': {
                sb.append("e");
                break;
            }
            case '\u0bc7': {
                sb.append("E");
                break;
            }
            case '\u0bc8': {
                sb.append("ai");
                break;
            }
            case '\u0bca': {
                sb.append("o");
                break;
            }
            case '\u0bcb': {
                sb.append("O");
                break;
            }
            case '\u0bcc': {
                sb.append("au");
                break;
            }
            case '\u0bcd': {
                sb.append("");
                break;
            }
            // Same flush handling as the Kannada routine: ' ' appends nothing.
            default: {
                if (c != ' ') {
                    sb.append(c);
                    break;
                }
                break;
            }
        }
        final int end = sb.length();
        for (int i = length; i < end; ++i) {
            scripts[i] = 8;
        }
    }

    /**
     * Telugu routine, code 7. Candrabindu U+0C01 simply adds "AM" without the rewrites the
     * northern routines do.
     */
    private static void appendTelugu(final StringBuffer sb, final byte[] scripts, final char c, final char prev) {
        final int length = sb.length();
        if (isTeluguConsonant(prev) && (isTeluguConsonant(c) || isTeluguVowel(c))) {
            sb.append("a");
        }
        switch (c) {
            case '\u0c01': {
                sb.append("AM");
                break;
            }
            case '\u0c02': {
                sb.append("M");
                break;
            }
            case '\u0c03': {
                sb.append("H");
                break;
            }
            case '\u0c05': {
                sb.append("a");
                break;
            }
            case '\u0c06': {
                sb.append("AA");
                break;
            }
            case '\u0c07': {
                sb.append("I");
                break;
            }
            case '\u0c08': {
                sb.append("EE");
                break;
            }
            case '\u0c09': {
                sb.append("U");
                break;
            }
            case '\u0c0a': {
                sb.append("OO");
                break;
            }
            case '\u0c0b': {
                sb.append("R");
                break;
            }
            case '\u0c0e': {
                sb.append("e");
                break;
            }
            case '\u0c0f': {
                sb.append("E");
                break;
            }
            case '\u0c10': {
                sb.append("AI");
                break;
            }
            case '\u0c12': {
                sb.append("o");
                break;
            }
            case '\u0c13': {
                sb.append("O");
                break;
            }
            case '\u0c14': {
                sb.append("AU");
                break;
            }
            case '\u0c15': {
                sb.append("k");
                break;
            }
            case '\u0c16': {
                sb.append("kh");
                break;
            }
            case '\u0c17': {
                sb.append("g");
                break;
            }
            case '\u0c18': {
                sb.append("gh");
                break;
            }
            case '\u0c19': {
                sb.append("Ng");
                break;
            }
            case '\u0c1a': {
                sb.append("ch");
                break;
            }
            case '\u0c1b': {
                sb.append("chh");
                break;
            }
            case '\u0c1c': {
                sb.append("j");
                break;
            }
            case '\u0c1d': {
                sb.append("jh");
                break;
            }
            case '\u0c1e': {
                sb.append("Nj");
                break;
            }
            case '\u0c1f': {
                sb.append("T");
                break;
            }
            case '\u0c20': {
                sb.append("Th");
                break;
            }
            case '\u0c21': {
                sb.append("D");
                break;
            }
            case '\u0c22': {
                sb.append("Dh");
                break;
            }
            case '\u0c23': {
                sb.append("N");
                break;
            }
            case '\u0c24': {
                sb.append("t");
                break;
            }
            case '\u0c25': {
                sb.append("th");
                break;
            }
            case '\u0c26': {
                sb.append("d");
                break;
            }
            case '\u0c27': {
                sb.append("dh");
                break;
            }
            case '\u0c28': {
                sb.append("n");
                break;
            }
            case '\u0c2a': {
                sb.append("p");
                break;
            }
            case '\u0c2b': {
                sb.append("ph");
                break;
            }
            case '\u0c2c': {
                sb.append("b");
                break;
            }
            case '\u0c2d': {
                sb.append("bh");
                break;
            }
            case '\u0c2e': {
                sb.append("m");
                break;
            }
            case '\u0c2f': {
                sb.append("y");
                break;
            }
            case '\u0c30': {
                sb.append("r");
                break;
            }
            // U+0C31 becomes "r_", apart from U+0C30 "r".
            case '\u0c31': {
                sb.append("r_");
                break;
            }
            case '\u0c32': {
                sb.append("l");
                break;
            }
            case '\u0c33': {
                sb.append("L");
                break;
            }
            case '\u0c35': {
                sb.append("v");
                break;
            }
            case '\u0c36': {
                sb.append("sh");
                break;
            }
            case '\u0c37': {
                sb.append("Sh");
                break;
            }
            case '\u0c38': {
                sb.append("s");
                break;
            }
            case '\u0c39': {
                sb.append("h");
                break;
            }
            case '\u0c3e': {
                sb.append("aa");
                break;
            }
            case '\u0c3f': {
                sb.append("i");
                break;
            }
            case '\u0c40': {
                sb.append("ee");
                break;
            }
            case '\u0c41': {
                sb.append("u");
                break;
            }
            case '\u0c42': {
                sb.append("oo");
                break;
            }
            case '\u0c43': {
                sb.append("Ru");
                break;
            }
            case '\u0c46': {
                sb.append("e");
                break;
            }
            case '\u0c47': {
                sb.append("E");
                break;
            }
            case '\u0c48': {
                sb.append("ai");
                break;
            }
            case '\u0c4a': {
                sb.append("o");
                break;
            }
            case '\u0c4b': {
                sb.append("O");
                break;
            }
            case '\u0c4c': {
                sb.append("au");
                break;
            }
            case '\u0c4d': {
                sb.append("");
                break;
            }
            case '\u0c60': {
                sb.append("RU");
                break;
            }
            // Same flush handling as the Kannada routine: ' ' appends nothing.
            default: {
                if (c != ' ') {
                    sb.append(c);
                    break;
                }
                break;
            }
        }
        final int end = sb.length();
        for (int i = length; i < end; ++i) {
            scripts[i] = 7;
        }
    }

    /**
     * Malayalam routine, code 9. The 'h' that romanize appends after virama + ZWJ is tagged 9
     * there, not here.
     */
    private static void appendMalayalam(final StringBuffer sb, final byte[] scripts, final char c, final char prev) {
        final int length = sb.length();
        if (isMalayalamConsonant(prev) && (isMalayalamConsonant(c) || isMalayalamVowel(c))) {
            sb.append("a");
        }
        switch (c) {
            case '\u0d02': {
                sb.append("M");
                break;
            }
            case '\u0d03': {
                sb.append("H");
                break;
            }
            case '\u0d05': {
                sb.append("a");
                break;
            }
            case '\u0d06': {
                sb.append("AA");
                break;
            }
            case '\u0d07': {
                sb.append("I");
                break;
            }
            case '\u0d08': {
                sb.append("EE");
                break;
            }
            case '\u0d09': {
                sb.append("U");
                break;
            }
            case '\u0d0a': {
                sb.append("OO");
                break;
            }
            case '\u0d0b': {
                sb.append("R");
                break;
            }
            case '\u0d0c': {
                sb.append("lr");
                break;
            }
            case '\u0d0e': {
                sb.append("e");
                break;
            }
            case '\u0d0f': {
                sb.append("E");
                break;
            }
            case '\u0d10': {
                sb.append("AI");
                break;
            }
            case '\u0d12': {
                sb.append("o");
                break;
            }
            case '\u0d13': {
                sb.append("O");
                break;
            }
            case '\u0d14': {
                sb.append("AU");
                break;
            }
            case '\u0d15': {
                sb.append("k");
                break;
            }
            case '\u0d16': {
                sb.append("kh");
                break;
            }
            case '\u0d17': {
                sb.append("g");
                break;
            }
            case '\u0d18': {
                sb.append("gh");
                break;
            }
            case '\u0d19': {
                sb.append("Ng");
                break;
            }
            case '\u0d1a': {
                sb.append("ch");
                break;
            }
            case '\u0d1b': {
                sb.append("chh");
                break;
            }
            case '\u0d1c': {
                sb.append("j");
                break;
            }
            case '\u0d1d': {
                sb.append("jh");
                break;
            }
            case '\u0d1e': {
                sb.append("Nj");
                break;
            }
            case '\u0d1f': {
                sb.append("T");
                break;
            }
            case '\u0d20': {
                sb.append("Th");
                break;
            }
            case '\u0d21': {
                sb.append("D");
                break;
            }
            case '\u0d22': {
                sb.append("Dh");
                break;
            }
            case '\u0d23': {
                sb.append("N");
                break;
            }
            case '\u0d24': {
                sb.append("t");
                break;
            }
            case '\u0d25': {
                sb.append("th");
                break;
            }
            case '\u0d26': {
                sb.append("d");
                break;
            }
            case '\u0d27': {
                sb.append("dh");
                break;
            }
            case '\u0d28': {
                sb.append("n");
                break;
            }
            case '\u0d2a': {
                sb.append("p");
                break;
            }
            case '\u0d2b': {
                sb.append("ph");
                break;
            }
            case '\u0d2c': {
                sb.append("b");
                break;
            }
            case '\u0d2d': {
                sb.append("bh");
                break;
            }
            case '\u0d2e': {
                sb.append("m");
                break;
            }
            case '\u0d2f': {
                sb.append("y");
                break;
            }
            case '\u0d30': {
                sb.append("r");
                break;
            }
            // U+0D31 and U+0D34 become "r_" and "l_", apart from "r" and "l".
            case '\u0d31': {
                sb.append("r_");
                break;
            }
            case '\u0d32': {
                sb.append("l");
                break;
            }
            case '\u0d33': {
                sb.append("L");
                break;
            }
            case '\u0d34': {
                sb.append("l_");
                break;
            }
            case '\u0d35': {
                sb.append("v");
                break;
            }
            case '\u0d36': {
                sb.append("sh");
                break;
            }
            case '\u0d37': {
                sb.append("Sh");
                break;
            }
            case '\u0d38': {
                sb.append("s");
                break;
            }
            case '\u0d39': {
                sb.append("h");
                break;
            }
            case '\u0d3e': {
                sb.append("aa");
                break;
            }
            case '\u0d3f': {
                sb.append("i");
                break;
            }
            case '\u0d40': {
                sb.append("ee");
                break;
            }
            case '\u0d41': {
                sb.append("u");
                break;
            }
            case '\u0d42': {
                sb.append("oo");
                break;
            }
            case '\u0d43': {
                sb.append("Ru");
                break;
            }
            case '\u0d46': {
                sb.append("e");
                break;
            }
            case '\u0d47': {
                sb.append("E");
                break;
            }
            case '\u0d48': {
                sb.append("ai");
                break;
            }
            case '\u0d4a': {
                sb.append("o");
                break;
            }
            case '\u0d4b': {
                sb.append("O");
                break;
            }
            case '\u0d4c': {
                sb.append("au");
                break;
            }
            case '\u0d4d': {
                sb.append("");
                break;
            }
            case '\u0d60': {
                sb.append("RU");
                break;
            }
            // U+0D61 becomes "LR" and U+0D0C "lr", so the two differ only by case.
            case '\u0d61': {
                sb.append("LR");
                break;
            }
            default: {
                if (c != ' ') {
                    sb.append(c);
                    break;
                }
                break;
            }
        }
        final int end = sb.length();
        // Tags the added chars with code 9, the code transliterate's anusvara rule skips.
        for (int i = length; i < end; ++i) {
            scripts[i] = 9;
        }
    }
}
