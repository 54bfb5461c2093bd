/*
 * Turns a stream of input character codes into output glyph codes, one syllable cluster at a time.
 * The constructor loads seven lookup tables from a bundled resource; shape() is then called once
 * per input character (read from the inherited current field), maps it through codeMap and
 * classTable, and places the result in a ten-slot buffer: slot 0 holds a leading mark, slots 1–3
 * prefix codes, slot 4 the base and slots 5–8 suffixes. shape() returns 0 while the cluster stays
 * open and the inherited clusterWidth once it closes. At that point finishSyllable runs a fixed
 * series of rewrite passes, chosen by flags set during shape(), then renderOutput writes glyphs
 * and widths, and reset() clears the per-cluster state.
 */
package unnamed;

import java.io.DataInputStream;

public final class GujaratiFontEngine extends CharReader {

    /**
     * Loads seven tables in a fixed order, each a 16-bit count followed by that many 16-bit
     * values: offsetTable, matchKeys, matchValues, outputTable, codeMap, classTable and typeTable.
     * If reading throws, the exception is caught and the constructor returns, so the tables read
     * so far stay set and the rest stay null.
     */
    public GujaratiFontEngine() {
        atEnd = false;
        super.position = 0;
        try {
            DataInputStream in = new DataInputStream( getClass().getResourceAsStream("/fontengine/data/gujctable.dat") );
            byte table[] = StringUtils.readAll(in);
            // k is the read cursor into the whole resource and only moves forward, so each table
            // starts right where the previous one ended.
            int k = 0;
            // each table: a big-endian 16-bit length followed by that many big-endian 16-bit entries
            offsetTable = new int[(table[k++] & 0xff) * 256 + (table[k++] & 0xff)];
            for(int j = 0; j < offsetTable.length; j++) {
                offsetTable[j] = (table[k++] & 0xff) * 256 + (table[k++] & 0xff);
            }
            matchKeys = new char[(table[k++] & 0xff) * 256 + (table[k++] & 0xff)];
            for(int l = 0; l < matchKeys.length; l++) {
                matchKeys[l] = (char)((table[k++] & 0xff) * 256 + (table[k++] & 0xff));
            }
            matchValues = new char[(table[k++] & 0xff) * 256 + (table[k++] & 0xff)];
            for(int i1 = 0; i1 < matchValues.length; i1++) {
                matchValues[i1] = (char)((table[k++] & 0xff) * 256 + (table[k++] & 0xff));
            }
            outputTable = new char[(table[k++] & 0xff) * 256 + (table[k++] & 0xff)];
            for(int j1 = 0; j1 < outputTable.length; j1++) {
                outputTable[j1] = (char)((table[k++] & 0xff) * 256 + (table[k++] & 0xff));
            }
            codeMap = new char[(table[k++] & 0xff) * 256 + (table[k++] & 0xff)];
            for(int k1 = 0; k1 < codeMap.length; k1++) {
                codeMap[k1] = (char)((table[k++] & 0xff) * 256 + (table[k++] & 0xff));
            }
            classTable = new char[(table[k++] & 0xff) * 256 + (table[k++] & 0xff)];
            for(int l1 = 0; l1 < classTable.length; l1++) {
                classTable[l1] = (char)((table[k++] & 0xff) * 256 + (table[k++] & 0xff));
            }
            typeTable = new char[(table[k++] & 0xff) * 256 + (table[k++] & 0xff)];
            for(int i2 = 0; i2 < typeTable.length; i2++) {
                typeTable[i2] = (char)((table[k++] & 0xff) * 256 + (table[k++] & 0xff));
            }
            // The stream is closed only on the success path; the catch block below returns without
            // closing it.
            in.close();
        }
        catch(Exception ex) {
            return;
        }
    }

    /**
     * Clears every per-cluster flag, count and all ten buffer slots so the next shape() call
     * starts a new cluster. outputCount is reset by renderOutput instead, and dollarEmitted is
     * left alone so it can carry across clusters.
     */
    public final void reset() {
        tailFlag = false;
        flagged = false;
        ligatureFlag = false;
        matraFlag = false;
        nuktaFlag = false;
        halfFlag = false;
        viramaFlag = false;
        suffixLength = 0;
        prefixCount = 0;
        finished = false;
        lastSuffix = 0;
        lastClass = 0;
        // 255 lies outside the ranges that the boundary test in shape() compares lastChar against
        // ('=' to 'L', 1 to 3 and '<'), so the first character of a new cluster can never close it
        // because of a previous one.
        lastChar = '\377';
        viramaPending = false;
        for(int i = 0; i <= 9; i++) {
            buffer[i] = '\0';
        }
    }

    /**
     * Adds one input character to the open cluster. It returns 0 when the character was absorbed,
     * or, when the character cannot join, renders the buffered cluster and returns its width. On
     * every closing path the triggering character is not stored, because reset() runs right after
     * finishSyllable.
     */
    public final int shape() {
        // A base of 226 is a placeholder, set when a mark or suffix arrived with no base; any
        // character after it closes the cluster.
        if(buffer[4] == 'â') {
            finishSyllable();
            reset();
            return super.clusterWidth;
        }
        // Two consecutive characters both in '=' to 'L', a character in 1–3 followed by one in '<'
        // to 'M' or 1–3, or two '<' in a row always close the cluster before the second is looked
        // at.
        if(lastChar >= '=' && lastChar <= 'L' && current >= '=' && current <= 'L' || lastChar >= '\001' && lastChar <= '\003' && (current >= '<' && current <= 'M' || current >= '\001' && current <= '\003') || lastChar == '<' && current == '<') {
            finishSyllable();
            reset();
            return super.clusterWidth;
        }
        // current indexes codeMap directly, so it must be below codeMap.length.
        code = codeMap[current];
        // Code 16 is held back: the character is consumed, lastChar is not updated, and the next
        // call decides what it means. A second code 16 while one is pending is not held; it goes
        // to the pending branch below.
        if(code == '\020' && !viramaPending) {
            viramaPending = true;
            return 0;
        }
        // Resolves the held code 16 against the character that follows it.
        if(viramaPending) {
            viramaPending = false;
            switch(current) {
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 60: // '<'
                case 61: // '='
                case 62: // '>'
                case 63: // '?'
                case 64: // '@'
                case 65: // 'A'
                case 66: // 'B'
                case 67: // 'C'
                case 71: // 'G'
                case 72: // 'H'
                case 75: // 'K'
                case 76: // 'L'
                case 224:
                case 227:
                case 228:
                case 231:
                    // For these characters the current base moves into the next free prefix slot
                    // counting up from 1, and the base is emptied; code stays codeMap[current], so
                    // the character is then placed normally below.
                    buffer[1 + prefixCount] = buffer[4];
                    buffer[4] = '\0';
                    prefixCount++;
                    break;

                case 125: // '}'
                    // '}' replaces the code with 248, which then goes through classTable like any
                    // other code.
                    code = 'ø';
                    break;

                case 126: // '~'
                    // finished makes shiftAndLookup skip its table lookup later. The base is
                    // turned into its prefix form by encodeGlyph, the base slot is emptied, and
                    // lastClass 1 records prefix state.
                    finished = true;
                    code = encodeGlyph(buffer[4]);
                    if(code == 'å') {
                        code = 'Ý';
                    }
                    buffer[4] = '\0';
                    lastClass = 1;
                    break;

                default:
                    // With no base, a placeholder base 226 and a 248 suffix are stored and the
                    // cluster closes.
                    if(buffer[4] == '\0') {
                        buffer[4] = 'â';
                        buffer[5 + suffixLength] = 'ø';
                        suffixLength++;
                        finishSyllable();
                        reset();
                        return super.clusterWidth;
                    }
                    // Character 0 after the held code appends a 248 suffix and closes the cluster.
                    if(current == '\0') {
                        code = 'ø';
                        buffer[5 + suffixLength] = code;
                        suffixLength++;
                        finishSyllable();
                        reset();
                        return super.clusterWidth;
                    }
                    // Only characters 21 to 57 can combine with the base here; anything else takes
                    // the else branch at the end, which appends 248 and closes.
                    if(current >= '\025' && current < ':') {
                        // A base of 154 is dropped and replaced by a 250 suffix with ligatureFlag
                        // and lastSuffix 250, so the new character becomes the base and the 250
                        // suffix stays after it.
                        if(buffer[4] == 154) {
                            buffer[4] = '\0';
                            buffer[5] = 'ú';
                            ligatureFlag = true;
                            suffixLength = 1;
                            lastSuffix = 250;
                            lastClass = 1;
                            code = codeMap[current];
                        } else
                        if(codeMap[current] == 154) {
                            switch(buffer[4]) {
                                case 143: // '\217'
                                    buffer[4] = '°';
                                    code = '\0';
                                    return 0;

                                case 157: // '\235'
                                    buffer[4] = '±';
                                    code = '\0';
                                    return 0;

                                default:
                                    code = 'ó';
                                    break;
                            }
                        } else {
                            // Each of these tests merges a known pair (character code, current
                            // base) into one new base and consumes the character; for example code
                            // 143 after base 143 becomes base 179. These returns skip the lastChar
                            // update.
                            if(codeMap[current] == 143 && buffer[4] == 143) {
                                buffer[4] = '³';
                                code = '\0';
                                return 0;
                            }
                            if(codeMap[current] == 158 && buffer[4] == 128) {
                                buffer[4] = '¢';
                                code = '\0';
                                return 0;
                            }
                            if(codeMap[current] == 137 && buffer[4] == 135) {
                                buffer[4] = '£';
                                code = '\0';
                                return 0;
                            }
                            if(codeMap[current] == 147 && buffer[4] == 130) {
                                buffer[4] = 'o';
                                code = '\0';
                                return 0;
                            }
                            if(codeMap[current] == 135 && buffer[4] == 135) {
                                buffer[4] = '\025';
                                code = '\0';
                                return 0;
                            }
                            // Once any suffix exists, or the character is 77, a 248 is written at
                            // the next suffix slot and the cluster closes. suffixLength is not
                            // advanced, but renderOutput scans every slot, so the 248 is still
                            // emitted.
                            if(suffixLength >= 1 || current == 77) {
                                buffer[5 + suffixLength] = 'ø';
                                finishSyllable();
                                reset();
                                return super.clusterWidth;
                            }
                            // Otherwise the base becomes a prefix: base 130 turns into 194, goes
                            // into slot 1 + prefixCount, and a third prefix closes the cluster.
                            // The character's own code then goes into the empty base below.
                            code = encodeGlyph(buffer[4]);
                            buffer[4] = '\0';
                            lastClass = 1;
                            buffer[1 + prefixCount] = code;
                            prefixCount++;
                            if(prefixCount > 2) {
                                finishSyllable();
                                reset();
                                return super.clusterWidth;
                            }
                            code = codeMap[current];
                        }
                    } else {
                        // A character outside 21–57 after the held code appends a 248 suffix and
                        // closes the cluster.
                        code = 'ø';
                        buffer[5 + suffixLength] = code;
                        suffixLength++;
                        finishSyllable();
                        reset();
                        return super.clusterWidth;
                    }
                    break;
            }
        }
        // lastChar changes only here, so every early return above leaves the previous character as
        // the one the boundary test sees.
        lastChar = current;
        // The class picks the slot: 1 for a prefix, 4 for the base, 5 for a suffix and 9 for slot
        // 0; other classes store nothing and only update lastClass.
        char c = classTable[code];
        // After a base or suffix (lastClass 4 or more), a prefix or base character starts a new
        // cluster; for example two base codes in a row close the cluster at the second.
        if(lastClass >= 4 && c <= '\004') {
            finishSyllable();
            reset();
            return super.clusterWidth;
        }
        switch(c) {
            case 1: // '\001'
                // Class 1 prefixes fill slots from 3 downward: the first goes to 3, the second to
                // 2 and the third to 1. Storing the third one makes prefixCount 3, which closes
                // the cluster with that prefix included.
                buffer[3 - prefixCount] = code;
                prefixCount++;
                if(prefixCount > 2) {
                    finishSyllable();
                    reset();
                    return super.clusterWidth;
                }
                break;

            case 9: // '\t'
                // A slot-0 mark with no base gets the placeholder 226, so the next character
                // closes the cluster.
                buffer[0] = code;
                if(buffer[4] == 0) {
                    buffer[4] = 'â';
                }
                break;

            case 4: // '\004'
                // These base codes expand into base 165 plus one or two fixed suffixes. c is set
                // to 5 so lastClass records suffix state, and a later base or prefix then closes
                // the cluster.
                switch(code) {
                    case 2: // '\002'
                        buffer[4] = '¥';
                        buffer[5] = 'þ';
                        suffixLength = 1;
                        c = 5;
                        break;

                    case 5: // '\005'
                        buffer[4] = '¥';
                        buffer[5] = 'æ';
                        suffixLength = 1;
                        c = '\005';
                        break;

                    case 4: // '\004'
                        buffer[4] = '¥';
                        buffer[5] = 'ì';
                        suffixLength = 1;
                        c = 5;
                        break;

                    case 6: // '\006'
                        buffer[4] = '¥';
                        buffer[5] = 'ë';
                        suffixLength = 1;
                        c = 5;
                        break;

                    case 7: // '\007'
                        buffer[4] = '¥';
                        buffer[5] = 'ô';
                        suffixLength = 1;
                        c = 5;
                        break;

                    case 30: // '\036'
                        buffer[4] = '¥';
                        buffer[5] = 'æ';
                        buffer[6] = 'þ';
                        suffixLength = 2;
                        c = 5;
                        break;

                    case 8: // '\b'
                        buffer[4] = '¥';
                        buffer[5] = 'æ';
                        buffer[6] = 'ë';
                        suffixLength = 2;
                        c = 5;
                        break;

                    case 10: // '\n'
                        buffer[4] = '¥';
                        buffer[5] = 'æ';
                        buffer[6] = 'ì';
                        suffixLength = 2;
                        c = 5;
                        break;

                    case 11: // '\013'
                        buffer[4] = '¥';
                        buffer[5] = 'æ';
                        buffer[6] = 'ô';
                        suffixLength = 2;
                        c = 5;
                        break;

                    default:
                        // The base is overwritten here only if no base was stored yet, because a
                        // base after a base already closed the cluster at the lastClass test
                        // above.
                        buffer[4] = code;
                        break;
                }
                break;

            case 5: // '\005'
                if(buffer[4] == '\0') {
                    buffer[4] = 'â';
                }
                // While ligatureFlag is set, the last suffix slot holds 250; stepping back one
                // lets the new suffix overwrite it, and the ligature branch below appends the 250
                // again after it.
                if(ligatureFlag) {
                    suffixLength--;
                }
                switch(code) {
                    default:
                        buffer[5 + suffixLength] = code;
                        suffixLength++;
                        // Slots 5 to 8 hold four suffixes; storing a fifth (slot 9) closes the
                        // cluster with it included.
                        if(suffixLength > 4) {
                            finishSyllable();
                            reset();
                            return super.clusterWidth;
                        }
                        break;

                    case 12: // '\f'
                    case 29: // '\035'
                    case 3: // '\003'
                    case 27: // '\033'
                        // These four codes each expand into 230 plus a second suffix, so two slots
                        // are needed. The 230 is written before the room check, which closes the
                        // cluster when more than three suffixes are already present.
                        buffer[5 + suffixLength] = 'æ';
                        if(suffixLength > 3) {
                            finishSyllable();
                            reset();
                            return super.clusterWidth;
                        }
                        switch(code) {
                            case 12: // '\f'
                                buffer[5 + suffixLength + 1] = 'ë';
                                break;

                            case 29: // '\035'
                                buffer[5 + suffixLength + 1] = 'ì';
                                break;

                            case 3: // '\003'
                                buffer[5 + suffixLength + 1] = 'þ';
                                break;

                            case 27: // '\033'
                                buffer[5 + suffixLength + 1] = 'ô';
                                break;
                        }
                        suffixLength += 2;
                        break;

                    case 25: // '\031'
                        // Code 25 after a suffix merges with it: 245 becomes 164 (moved into the
                        // base if the base is empty, with c set to 4), and 239 becomes 23. Any
                        // other previous suffix stores nothing, and code 25 goes on to set
                        // viramaFlag. With no suffix yet, code 25 is stored as one and the method
                        // returns, skipping the flags and the lastClass update.
                        if(suffixLength > 0) {
                            switch(buffer[5 + suffixLength - 1]) {
                                case 245: // 'õ'
                                    if(buffer[4] == '\0') {
                                        buffer[4] = '¤';
                                        buffer[5 + suffixLength - 1] = '\0';
                                    } else {
                                        buffer[5 + suffixLength - 1] = '¤';
                                    }
                                    c = '\004';
                                    code = '¤';
                                    break;

                                case 239: // 'ï'
                                    buffer[5 + suffixLength - 1] = '\027';
                                    code = '\027';
                                    break;
                            }
                        } else {
                            buffer[5 + suffixLength] = code;
                            suffixLength++;
                            if(suffixLength > 4) {
                                finishSyllable();
                                reset();
                                return super.clusterWidth;
                            }
                            return 0;
                        }
                        break;
                }
                // With ligatureFlag, the 249 just written is overwritten by 250 and the 249 is
                // placed after it, so the tail code always follows the 250.
                if(code == 249) {
                    if(ligatureFlag) {
                        buffer[5 + suffixLength - 1] = 'ú';
                        buffer[5 + suffixLength] = 'ù';
                        suffixLength++;
                    }
                } else
                if(ligatureFlag) {
                    // The 250 is appended again after the new suffix, and lastSuffix is set to
                    // that suffix so resolveGlyph(250) can combine the two. For example, suffix
                    // 232 followed by this step becomes a single 229, and ligatureFlag is cleared.
                    buffer[5 + suffixLength] = 'ú';
                    suffixLength++;
                    lastSuffix = buffer[5 + suffixLength - 2];
                    code = 'ú';
                }
                // These flags record which suffix kinds the cluster holds; finishSyllable and
                // renderOutput read them to decide which rewrite passes run.
                switch(code) {
                    case 233: // 'é'
                    case 234: // 'ê'
                        nuktaFlag = true;
                        break;

                    case 243: // 'ó'
                        matraFlag = true;
                        break;

                    case 249: // 'ù'
                        tailFlag = true;
                        break;

                    case 250: // 'ú'
                        ligatureFlag = true;
                        break;

                    case 244: // 'ô'
                        halfFlag = true;
                        break;

                    case 25: // '\031'
                        viramaFlag = true;
                        break;
                }
                // resolveGlyph may fold the new suffix into the previous one. Its result is what
                // the next suffix is combined against, and it overwrites the value set in the
                // ligature branch after resolveGlyph has read it.
                lastSuffix = resolveGlyph(code);
                break;
        }
        // Stores the class after any adjustment above, for example 5 for an expanded base or 4 for
        // a merged 164.
        lastClass = c;
        return 0;
    }

    /**
     * Appends one glyph and adds its width. glyphWidths starts at code 32, so c must be at least
     * 32; for example c = 65 reads glyphWidths[33]. The listed codes get flags 2 and every other
     * glyph gets 0.
     */
    private final void emit(char c) {
        glyphs[outputCount].character = c;
        super.clusterWidth += glyphWidths[c - 32];
        switch(c) {
            case 233: // 'é'
            case 234: // 'ê'
            case 237: // 'í'
            case 238: // 'î'
            case 239: // 'ï'
            case 246: // 'ö'
            case 247: // '÷'
            case 253: // 'ý'
            case 254: // 'þ'
                glyphs[outputCount].flags = 2;
                break;

            default:
                glyphs[outputCount].flags = 0;
                break;
        }
        outputCount++;
    }

    /**
     * Emits the cluster by walking slots 0 to 9 in order, so the mark, prefixes, base and suffixes
     * come out in that order. Some codes expand into fixed multi-glyph sequences. i and j hold
     * back a '$' or '>' until the next type-5 glyph, or until the end of the cluster.
     */
    private final void renderOutput() {
        outputCount = 0;
        int i = 0;
        int j = 0;
        for(int k = 0; k <= 9; k++) {
            if(buffer[k] != 0) {
                switch(k) {
                    default:
                        break;

                    case 1: // '\001'
                    case 2: // '\002'
                    case 3: // '\003'
                        // A prefix that is the last one filled (the next slot is empty, or it is
                        // slot 3) is turned back into its base form with decodeGlyph when the base
                        // is in the listed set, which includes an empty base. A 248 is then
                        // written after the suffixes.
                        if(buffer[k + 1] == 0 || k == 3) {
                            if(buffer[4] == 255 || buffer[4] == '!' || buffer[4] <= '"' || buffer[4] == '@' || buffer[4] == '¶' || buffer[4] == '%' || buffer[4] >= '\'' && buffer[4] <= '?' && buffer[4] != 226) {
                                buffer[k] = decodeGlyph(buffer[k]);
                                buffer[5 + suffixLength] = 248;
                            }
                        }
                        break;
                }
            }
            // Codes with fixed expansions are emitted here and their slot is cleared, so the
            // generic typeTable step below skips them.
            switch(buffer[k]) {
                case 1: // '\001'
                    if(prefixCount > 1 && buffer[4] == 153) {
                        emit('±');
                    } else {
                        emit(outputTable[154]);
                    }
                    buffer[k] = 0;
                    break;

                case 3: // '\003'
                    emit(outputTable[125]);
                    emit(outputTable[125]);
                    buffer[k] = 0;
                    break;

                case 35: // '#'
                    emit(outputTable[134]);
                    emit(outputTable[36]);
                    emit('>');
                    buffer[k] = 0;
                    break;

                case 97: // 'a'
                    emit(outputTable[189]);
                    emit(outputTable[155]);
                    buffer[k] = 0;
                    break;

                case 100: // 'd'
                case 101: // 'e'
                case 102: // 'f'
                case 103: // 'g'
                    // Codes 100 to 103 pick outputTable entries 138 to 141; for example 102 emits
                    // outputTable[140], then '$' and outputTable[180].
                    emit(outputTable[(buffer[k] - 100) + 138]);
                    emit('$');
                    emit(outputTable[180]);
                    buffer[k] = 0;
                    break;

                case 166: // '¦'
                    emit(outputTable[138]);
                    emit(outputTable[36]);
                    emit('>');
                    buffer[k] = 0;
                    break;

                case 211: // 'Ó'
                    if(prefixCount > 1 && buffer[4] == 153) {
                        emit('»');
                    } else {
                        emit(outputTable[211]);
                    }
                    buffer[k] = 0;
                    break;

                case 182: // '¶'
                    // dollarEmitted outlives reset() and is cleared at the end only when the base
                    // is not 182. So across consecutive clusters whose base is 182, the '$' is
                    // emitted only once.
                    if(!dollarEmitted) {
                        emit('$');
                    }
                    dollarEmitted = true;
                    emit(outputTable[182]);
                    buffer[k] = 0;
                    break;

                case 196: // 'Ä'
                case 198: // 'Æ'
                case 202: // 'Ê'
                case 203: // 'Ë'
                case 204: // 'Ì'
                case 205: // 'Í'
                case 209: // 'Ñ'
                    // For these prefix-form codes the base form (code minus 64, so 196 gives index
                    // 132) is emitted with outputTable[248]. Its type may then hold back a '$'
                    // (type 7) or '>' (type 8).
                    emit(outputTable[buffer[k] - 64]);
                    emit(outputTable[248]);
                    switch(typeTable[buffer[k] - 64]) {
                        case 7: // '\007'
                            emit('$');
                            i = 1;
                            break;

                        case 8: // '\b'
                            emit('>');
                            j = 1;
                            break;

                        default:
                            break;
                    }
                    buffer[k] = 0;
                    break;

                default:
                    break;
            }
            // Right after the base, a still-set viramaFlag emits outputTable[25] and removes any
            // 25 suffixes so they are not emitted a second time.
            if(k == 4 && viramaFlag) {
                viramaFlag = false;
                emit(outputTable[25]);
                for(int l = 5; l <= 8; l++) {
                    if(buffer[l] == 25) {
                        buffer[l] = 0;
                    }
                }

            }
            if(buffer[k] != 0) {
                // The generic path picks the glyph by typeTable. Types 2, 3 and 6 emit directly.
                // Type 4 first flushes a pending '>' unless the base is 38 or 175. Type 5 flushes
                // both pending marks before itself. Types 7 and 8 emit and then set the pending
                // mark.
                switch(typeTable[buffer[k]]) {
                    case 2: // '\002'
                    case 3: // '\003'
                    case 6: // '\006'
                        emit(outputTable[buffer[k]]);
                        break;

                    case 4: // '\004'
                        if(j == 1 && buffer[4] != '&' && buffer[4] != '¯') {
                            emit('>');
                            j = 0;
                        }
                        // When flagged is set, a 249 suffix is emitted as 173, except after bases
                        // 80, 81, 167 and 168, which keep outputTable[249].
                        if(!flagged) {
                            emit(outputTable[buffer[k]]);
                        } else {
                            switch(buffer[k]) {
                                default:
                                    emit(outputTable[buffer[k]]);
                                    break;

                                case 249:
                                    switch(buffer[4]) {
                                        default:
                                            emit('\u00ad');
                                            break;

                                        case 80: // 'P'
                                        case 81: // 'Q'
                                        case 167: // '§'
                                        case 168: // '¨'
                                            emit(outputTable[249]);
                                            break;
                                    }
                                    break;
                            }
                        }
                        break;

                    case 5: // '\005'
                        if(i == 1) {
                            emit('$');
                        }
                        if(j == 1) {
                            emit('>');
                        }
                        emit(outputTable[buffer[k]]);
                        j = i = 0;
                        break;

                    case 7: // '\007'
                        emit(outputTable[buffer[k]]);
                        i = 1;
                        break;

                    case 8: // '\b'
                        emit(outputTable[buffer[k]]);
                        j = 1;
                        break;
                }
            }
            // A placeholder base with a filled slot 3 gets glyph 185 right after the prefixes.
            if(k == 3 && buffer[4] == 'â' && buffer[3] != 0) {
                emit('¹');
            }
        }

        if(buffer[4] != '¶') {
            dollarEmitted = false;
        }
        // Marks still held back after the last slot are emitted at the end of the cluster.
        if(i == 1) {
            emit('$');
        }
        if(j == 1) {
            emit('>');
        }
        // Bit 1 is set on the final glyph of a non-empty cluster, on top of any 2 set in emit.
        if(outputCount > 0) {
            glyphs[outputCount - 1].flags |= 1;
        }
    }

    /**
     * Maps a base code to its prefix-form code: 128–153 and 155–163 add 64 (130 gives 194), 154
     * gives 1, and 176–179 give fixed codes. Any other input returns 0, which reads as an empty
     * slot.
     */
    private static char encodeGlyph(char c) {
        if(c >= 128 && c <= 153 || c >= 155 && c <= 163) {
            return (char)(c + 64);
        }
        switch(c) {
            case 154: // '\232'
                return 1;

            case 176: // '°'
                return '¼';

            case 177: // '±'
            case 178: // '²'
                return '½';

            case 179: // '³'
                return '¿';
        }
        return 0;
    }

    /**
     * Undoes encodeGlyph for its ranges: 194 gives 130, 1 gives 154, and 188, 189 and 191 give
     * 176, 177 and 179. Both 177 and 178 encode to 189, which decodes to 177. Anything else gives
     * 0.
     */
    private static char decodeGlyph(char c) {
        if(c >= 192 && c <= 217 || c >= 219 && c <= 227) {
            return (char)(c - 64);
        }
        switch(c) {
            case 1: // '\001'
                return '\232';

            case 188: // '¼'
                return '\260';

            case 189: // '½'
                return '\261';

            case 191: // '¿'
                return '\263';
        }
        return 0;
    }

    /**
     * Gives the offsetTable row for a prefix-form code: 192 to 227 map to 0 to 35, 188, 189 and
     * 191 map to 38, 36 and 37, and any other code maps to row 0.
     */
    private static int glyphIndex(char c) {
        if(c >= 192 && c <= 227) {
            return c - 192;
        }
        switch(c) {
            case 188: // '¼'
                return 38;

            case 189: // '½'
                return 36;

            case 191: // '¿'
                return 37;
        }
        return 0;
    }

    /**
     * Sets flagged if any of suffix slots 5 to 8 holds 232, 235, 236 or 242; it never clears the
     * flag.
     */
    private final void checkSpecials() {
        for(int i = 0; i <= 3; i++) {
            switch(buffer[5 + i]) {
                case 232: 
                case 235: 
                case 236: 
                case 242: 
                    flagged = true;
                    break;
            }
        }

    }

    /**
     * Merges the prefix next to the base with the base through the match tables. It runs only when
     * slot 1 is filled.
     */
    private final void shiftAndLookup() {
        // Shifts prefixes right until slot 3 is filled. Because slot 1 is non-zero, this ends
        // within two passes; for example X in slot 1 alone moves to slot 2, then to slot 3.
        for(; buffer[3] == 0; buffer[1] = 0) {
            buffer[3] = buffer[2];
            buffer[2] = buffer[1];
        }

        boolean flag = false;
        if(finished) {
            return;
        }
        // offsetTable gives the start j of a run in matchKeys. matchKeys[j] is the run length n,
        // and entries j+1 to j+n are keys compared with the base; for example with j = 10 and
        // matchKeys[10] = 3, keys 11 to 13 are tried.
        int i = glyphIndex(buffer[3]);
        int j = offsetTable[i];
        int k = j + matchKeys[j];
        if(j == k) {
            return;
        }
        while(j != k && !flag) {
            j++;
            // On the first matching key, the base takes the matchValues entry at the same index
            // and slot 3 is emptied, so the prefix and base become one code.
            if(matchKeys[j] == buffer[4]) {
                flag = true;
                buffer[4] = matchValues[j];
                buffer[3] = 0;
            }
        }
    }

    /**
     * Applies fixed pair rewrites to the base and the suffixes. Each test sees the result of the
     * ones before it, so their order matters; for example base 135 with suffix 232 becomes base
     * 124 with slot 5 emptied.
     */
    private final void fixupSequence() {
        int i = 0;
        if(buffer[5] == 239) {
            if(buffer[4] == 160) {
                buffer[5] = '\0';
                buffer[4] = 'R';
                return;
            }
            if(buffer[4] == 145) {
                buffer[5] = '\0';
                buffer[4] = 'K';
                return;
            }
        }
        if(buffer[4] == 135) {
            if(buffer[5] == 232) {
                buffer[4] = '|';
                buffer[5] = '\0';
            }
            if(buffer[5] == 230) {
                buffer[4] = 'z';
                buffer[5] = '\0';
            }
        }
        // With both a 244 and a 249 suffix present, every 249 becomes 245 and every 244 is
        // removed.
        if(halfFlag && tailFlag) {
            for(i = 0; i <= 3; i++) {
                if(buffer[5 + i] == 249) {
                    buffer[5 + i] = 245;
                }
                if(buffer[5 + i] == 244) {
                    buffer[5 + i] = '\0';
                }
                tailFlag = false;
            }
        }
        // For the listed bases, suffixes 233 and 234 take the alternate forms 246 and 247.
        if(nuktaFlag) {
            switch(buffer[4]) {
                case 66: // 'B'
                case 67: // 'C'
                case 68: // 'D'
                case 69: // 'E'
                case 72: // 'H'
                case 74: // 'J'
                case 76: // 'L'
                case 77: // 'M'
                case 112: // 'p'
                case 113: // 'q'
                case 114: // 'r'
                case 115: // 's'
                case 116: // 't'
                case 117: // 'u'
                case 118: // 'v'
                case 120: // 'x'
                case 149: // '\225'
                case 160: // '\240'
                case 184: // '¸'
                case 185: // '¹'
                case 186: // 'º'
                case 187: // '»'
                    for(int j = 0; j <= 3; j++) {
                        if(buffer[5 + j] == 233) {
                            buffer[5 + j] = 246;
                        }
                        if(buffer[5 + j] == 234) {
                            buffer[5 + j] = 247;
                        }
                    }
                    break;

                case 154: // '\232'
                    if(buffer[5 + i] == 233) {
                        buffer[4] = 'P';
                    } else {
                        buffer[4] = 'Q';
                    }
                    buffer[5] = '\0';
                    break;

                default:
                    break;
            }
        }
        // Bases 136 and 175 absorb the 25 suffix into a new base (107 and 38). viramaFlag is
        // cleared so renderOutput does not emit the separate glyph.
        if(viramaFlag && buffer[4] == 136) {
            viramaFlag = false;
            buffer[4] = 'k';
            for(int k = 5; k <= 8; k++) {
                if(buffer[k] == 25) {
                    buffer[k] = '\0';
                }
            }
        }
        if(viramaFlag && buffer[4] == 175) {
            viramaFlag = false;
            buffer[4] = '&';
            for(int k = 5; k <= 8; k++) {
                if(buffer[k] == 25) {
                    buffer[k] = '\0';
                }
            }
        }
        if(buffer[4] == 142 && buffer[5] == 233) {
            buffer[4] = '\033';
            buffer[5] = '\0';
        }
        if(buffer[4] == 153 && buffer[3] == 225) {
            buffer[3] = '\f';
        }
    }

    /**
     * Runs the rewrite passes in a fixed order: the prefix/base merge, the pair rewrites, then the
     * flag-driven passes, then slot-0 classification. clusterWidth is zeroed just before
     * renderOutput because emit adds to it, and shape() returns that total.
     */
    private final void finishSyllable() {
        if(buffer[1] != 0) {
            shiftAndLookup();
        }
        fixupSequence();
        if(ligatureFlag) {
            checkSpecials();
        }
        if(matraFlag) {
            applyMatra();
        }
        if(buffer[0] != 0) {
            classifyPrefix();
        }
        if(tailFlag) {
            checkFlags();
        }
        super.clusterWidth = 0;
        renderOutput();
    }

    /**
     * Combines the newest suffix with lastSuffix where a combined code exists, rewriting the
     * previous slot and clearing the new one. For example, suffixes 232 and 249 with suffixLength
     * 2 become a single 228 in slot 5, with suffixLength 1 and 228 returned.
     */
    private final int resolveGlyph(char c) {
        switch(c) {
            default:
                break;

            case 249: // 'ù'
                switch(lastSuffix) {
                    case 18: // '\022'
                        suffixLength--;
                        buffer[5 + suffixLength - 1] = '\023';
                        c = '\023';
                        buffer[5 + suffixLength] = '\0';
                        break;

                    case 235: 
                    case 12: // '\f'
                        suffixLength--;
                        buffer[5 + suffixLength - 1] = '\020';
                        c = '\020';
                        buffer[5 + suffixLength] = '\0';
                        break;

                    case 236: 
                    case 29: // '\035'
                        suffixLength--;
                        buffer[5 + suffixLength - 1] = '\021';
                        c = '\021';
                        buffer[5 + suffixLength] = '\0';
                        break;

                    case 254: 
                        suffixLength--;
                        buffer[5 + suffixLength - 1] = '\024';
                        c = '\024';
                        buffer[5 + suffixLength] = '\0';
                        break;

                    case 244: 
                        suffixLength--;
                        buffer[5 + suffixLength - 1] = 245;
                        c = 245;
                        buffer[5 + suffixLength] = '\0';
                        break;

                    case 229: 
                        suffixLength--;
                        buffer[5 + suffixLength - 1] = 255;
                        c = 255;
                        buffer[5 + suffixLength] = '\0';
                        break;

                    case 232: 
                        suffixLength--;
                        buffer[5 + suffixLength - 1] = 228;
                        c = 228;
                        buffer[5 + suffixLength] = '\0';
                        break;

                    case 250: 
                        suffixLength--;
                        buffer[5 + suffixLength - 1] = 251;
                        c = 251;
                        buffer[5 + suffixLength] = '\0';
                        tailFlag = false;
                        ligatureFlag = false;
                        break;

                    case 218: 
                        suffixLength--;
                        buffer[5 + suffixLength - 1] = 190;
                        c = 190;
                        buffer[5 + suffixLength] = '\0';
                        break;
                }
                // A 249 that was not combined sets flagged under marks 231 or 241. Under mark 240
                // it is removed and the mark becomes 174.
                switch(buffer[0]) {
                    case 231: 
                    case 241: 
                        if(c == 249) {
                            flagged = true;
                        }
                        break;

                    case 240: 
                        if(c == 249) {
                            c = '\0';
                            buffer[0] = 174;
                            suffixLength--;
                            buffer[5 + suffixLength] = '\0';
                            tailFlag = false;
                        }
                        break;
                }
                // Bases 167 to 170 take in a 249 and become 28 to 31; for example base 168 becomes
                // 29 and the last suffix slot is cleared.
                if(buffer[4] >= 167 && buffer[4] <= 170) {
                    suffixLength--;
                    buffer[5 + suffixLength] = '\0';
                    buffer[4] = (char)((buffer[4] - 167) + 28);
                    c = buffer[4];
                }
                break;

            case 250: // 'ú'
                // A 250 combines with a previous 232, 235 or 236 into 229, 218 or 18 and clears
                // ligatureFlag. Any other previous suffix leaves 250 unchanged.
                switch(lastSuffix) {
                    case 232: 
                        c = 229;
                        break;

                    case 235: 
                        c = 218;
                        break;

                    case 236: 
                        c = '\022';
                        break;

                    default:
                        return c;
                }
                suffixLength--;
                buffer[5 + suffixLength - 1] = c;
                buffer[5 + suffixLength] = '\0';
                ligatureFlag = false;
                break;
        }
        return c;
    }

    /**
     * Finds the first 243 among slots 5 to 7; if there is none, i ends at 3, which points to slot
     * 8.
     */
    private final void applyMatra() {
        int i;
        for(i = 0; i < 3 && buffer[5 + i] != 'ó'; i++) {
            ;
        }
        switch(buffer[4]) {
            default:
                matraFlag = false;
                return;

            case 104: // 'h'
            case 105: // 'i'
            case 132: // '\204'
            case 134: // '\206'
            case 138: // '\212'
            case 139: // '\213'
            case 140: // '\214'
            case 141: // '\215'
            case 161: // '¡'
                // For these bases without nuktaFlag, the 243 becomes 253. With nuktaFlag, suffixes
                // 233 and 234 become 237 and 238, and the 243 slot is cleared at the end.
                if(!nuktaFlag) {
                    buffer[5 + i] = 'ý';
                    matraFlag = false;
                    return;
                }
                for(int j = 0; j <= 2; j++) {
                    if(buffer[5 + j] == 233) {
                        buffer[5 + j] = 237;
                    }
                    if(buffer[5 + j] == 234) {
                        buffer[5 + j] = 238;
                    }
                }

                break;

            // These bases take in the 243 and become a combined base; the 243 slot is then cleared
            // below.
            case 128: // '\200'
                buffer[4] = 'w';
                break;

            case 129: // '\201'
                buffer[4] = '\u00ad';
                break;

            case 135: // '\207'
                buffer[4] = 'y';
                break;

            case 136: // '\210'
                buffer[4] = 'Z';
                break;

            case 145: // '\221'
                buffer[4] = 'v';
                break;

            case 148: // '\224'
                buffer[4] = '¬';
                break;

            case 149: // '\225'
                buffer[4] = 'x';
                break;

            case 159: // '\237'
                buffer[4] = '«';
                break;

            case 160: // '\240'
                buffer[4] = 'S';
                break;
        }
        buffer[5 + i] = '\0';
        matraFlag = false;
    }

    /**
     * Replaces the slot-0 mark: 241 when any prefix slot is filled, otherwise 231, 241 or 240
     * depending on the base. A 240 with tailFlag becomes 174, and every 249 suffix is removed.
     */
    private final void classifyPrefix() {
        if(buffer[1] == 0 && buffer[2] == 0 && buffer[3] == 0) {
            switch(buffer[4]) {
                default:
                    buffer[0] = 240;
                    break;

                case 66: // 'B'
                case 67: // 'C'
                case 68: // 'D'
                case 69: // 'E'
                case 94: // '^'
                case 112: // 'p'
                case 113: // 'q'
                case 114: // 'r'
                case 115: // 's'
                case 116: // 't'
                case 128: // '\200'
                case 132: // '\204'
                case 138: // '\212'
                case 139: // '\213'
                case 140: // '\214'
                case 141: // '\215'
                case 145: // '\221'
                case 149: // '\225'
                case 154: // '\232'
                case 160: // '\240'
                    buffer[0] = 231;
                    break;

                case 100: // 'd'
                case 101: // 'e'
                case 102: // 'f'
                case 103: // 'g'
                    buffer[0] = 241;
                    break;

                case 108: // 'l'
                    buffer[0] = 231;
                    break;
            }
        } else {
            buffer[0] = 241;
        }
        if(buffer[0] == 240 && tailFlag) {
            buffer[0] = 174;
            for(int i = 5; i <= 8; i++) {
                if(buffer[i] == 249) {
                    buffer[i] = 0;
                    tailFlag = false;
                }
            }

        }
    }

    /**
     * Runs only when tailFlag is set. A slot-0 mark or any of suffixes 232, 235, 236 or 242 sets
     * flagged, which renderOutput reads for 249 suffixes.
     */
    private final void checkFlags() {
        if(buffer[0] != 0) {
            flagged = true;
        }
        for(int i = 0; i <= 3; i++) {
            switch(buffer[5 + i]) {
                case 232: 
                case 235: 
                case 236: 
                case 242: 
                    flagged = true;
                    break;
            }
        }

    }

    /**
     * Code of the most recent suffix after resolveGlyph; the next suffix is combined against it.
     */
    private int lastSuffix;
    /**
     * Class of the previous placed code; 4 or more makes a following prefix or base close the
     * cluster.
     */
    private int lastClass;
    private int[] offsetTable;
    /**
     * Runs of keys, each headed by its length, reached through offsetTable; matchValues is indexed
     * in parallel.
     */
    private char[] matchKeys;
    private char[] matchValues;
    /**
     * Maps internal codes to the glyph codes that emit writes.
     */
    private char[] outputTable;
    public char[] codeMap;
    private char[] classTable;
    private char[] typeTable;
    public boolean nuktaFlag;
    public boolean viramaFlag;
    public boolean matraFlag;
    public int prefixCount;
    /**
     * Number of suffix slots used from slot 5 on; most writes go to index 5 + suffixLength.
     */
    public int suffixLength;
    public int outputCount;
    public boolean viramaPending;
    public char lastChar;
    public boolean halfFlag;
    public boolean tailFlag;
    public boolean finished;
    public boolean flagged;
    public boolean ligatureFlag;
    /**
     * Kept across reset() so a '$' is not repeated across consecutive clusters whose base is 182.
     */
    public boolean dollarEmitted;
}
