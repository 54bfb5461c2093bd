/*
 * Shapes a stream of input codes into clusters of output glyphs using seven tables loaded once
 * from a bundled resource. shape() is called once per input code, read from the inherited current
 * field. It translates the code through keyMap, classifies it through charClassTable and files it
 * into slots 0 to 11 of the inherited buffer: prefix slot 0, head slots 1 to 3, base slot 4, body
 * slots from 7, and trailing slot 11. It returns 0 while a cluster grows; at a boundary,
 * commitAndRender() rewrites the buffer and walks it in slot order into the inherited glyphs
 * array, shape() returns the summed clusterWidth, and reset() clears the per-cluster state.
 */
package unnamed;

import java.io.DataInputStream;

public final class OricFontEngine extends CharReader {

    /**
     * Number of codes stacked in the head slots; slot 1 + headCount is the next free one, and a
     * third head code forces a commit.
     */
    private int headCount;
    /**
     * Number of codes appended from body slot 7; slot 7 + bodyCount is the next free one, so right
     * after an append the newest code sits at 7 + bodyCount - 1.
     */
    private int bodyCount;
    /**
     * Buffer indices recorded when a marker code is appended, each paired with the pendingAccent
     * flag of the same letter, so flushPendingModifiers can rewrite or empty exactly that slot.
     */
    private int accentSlotE;
    private int accentSlotF;
    private int accentSlotG;
    private int accentSlotD;
    private int accentSlotH;
    private int accentSlotI;

    /**
     * Set by searchLookup; processPending reads it to decide whether to replace the base slot.
     */
    public boolean matchFound;

    /**
     * Each flag is raised in shape() when its marker code enters the body, and is cleared by
     * flushPendingModifiers or reset().
     */
    public boolean pendingAccentD;
    public boolean pendingAccentE;
    public boolean pendingAccentF;
    public boolean pendingAccentG;
    public boolean pendingAccentH;
    public boolean pendingAccentI;

    /**
     * Value found by the last searchLookup, or 0 when nothing matched.
     */
    public int lookupResult;
    /**
     * Once set for a cluster, processPending and mapControlCode do nothing, so head lookups and
     * base remapping are skipped until reset().
     */
    public boolean skipRest;
    /**
     * Raised by an input code of 77 so that the next code is handled by the special branch in
     * shape() instead of being filed directly.
     */
    public boolean viramaPending;
    /**
     * charClass is the class of the current translated code; previousClass is carried from the
     * previous call and drives the class boundary test.
     */
    public int charClass;
    public int previousClass;
    /**
     * Previous raw input code, used by the boundary test at the start of shape().
     */
    public int lastInput;
    /**
     * Next free index in glyphs during rendering; afterwards it equals the number of glyphs
     * emitted.
     */
    public int outputIndex;

    /**
     * Indexed by translated code: charClassTable gives the class used by shape(), opcodeTable the
     * spacing rule used by renderBuffer, glyphTable the character emitted; keyMap is indexed by
     * raw input code.
     */
    private char[] charClassTable;
    private char[] opcodeTable;
    public char[] keyMap;
    private char[] glyphTable;
    /**
     * Per-head-code lookup lists: lookupOffsets[head - 64] points at a count in lookupKeys,
     * followed by that many keys whose results sit at the same indices in lookupValues.
     */
    private int[] lookupOffsets;
    private int[] lookupKeys;
    private int[] lookupValues;

    /**
     * Reads the seven tables in a fixed order that is part of the resource format, so moving one
     * block misaligns every later table. Any failure is only printed, leaving the tables not yet
     * read as null.
     */
    public OricFontEngine() {
        atEnd = false;
        super.position = 0;
        try {
            DataInputStream inputStream = new DataInputStream(
                getClass().getResourceAsStream("/fontengine/data/orictable.dat"));
            byte[] rawData = StringUtils.readAll(inputStream);

            // each table: a 16-bit big-endian count followed by that many 16-bit big-endian entries
            int offset = 0;
            // Example: bytes 0x01 0x2C give 1 * 256 + 44 = 300 entries; masking with 0xFF keeps
            // bytes above 127 from turning negative.
            int count = (rawData[offset] & 0xFF) * 256 + (rawData[offset + 1] & 0xFF);
            offset += 2;
            charClassTable = new char[count];


            for (int i = 0; i < count; i++) {
                int hiByte = rawData[offset] & 0xFF;
                int loByte = rawData[offset + 1] & 0xFF;
                charClassTable[i] = (char)(hiByte * 256 + loByte);
                offset += 2;
            }

            count = (rawData[offset] & 0xFF) * 256 + (rawData[offset + 1] & 0xFF);
            offset += 2;
            opcodeTable = new char[count];


            for (int i = 0; i < count; i++) {
                int hiByte = rawData[offset] & 0xFF;
                int loByte = rawData[offset + 1] & 0xFF;
                opcodeTable[i] = (char)(hiByte * 256 + loByte);
                offset += 2;
            }

            count = (rawData[offset] & 0xFF) * 256 + (rawData[offset + 1] & 0xFF);
            offset += 2;
            keyMap = new char[count];


            for (int i = 0; i < count; i++) {
                int hiByte = rawData[offset] & 0xFF;
                int loByte = rawData[offset + 1] & 0xFF;
                keyMap[i] = (char)(hiByte * 256 + loByte);
                offset += 2;
            }

            count = (rawData[offset] & 0xFF) * 256 + (rawData[offset + 1] & 0xFF);
            offset += 2;
            glyphTable = new char[count];


            for (int i = 0; i < count; i++) {
                int hiByte = rawData[offset] & 0xFF;
                int loByte = rawData[offset + 1] & 0xFF;
                glyphTable[i] = (char)(hiByte * 256 + loByte);
                offset += 2;
            }

            count = (rawData[offset] & 0xFF) * 256 + (rawData[offset + 1] & 0xFF);
            offset += 2;
            // The last three tables are int arrays but use the same two-byte encoding, so every
            // value stays within 0 to 65535.
            lookupOffsets = new int[count];


            for (int i = 0; i < count; i++) {
                int hiByte = rawData[offset] & 0xFF;
                int loByte = rawData[offset + 1] & 0xFF;
                lookupOffsets[i] = hiByte * 256 + loByte;
                offset += 2;
            }

            count = (rawData[offset] & 0xFF) * 256 + (rawData[offset + 1] & 0xFF);
            offset += 2;
            lookupKeys = new int[count];


            for (int i = 0; i < count; i++) {
                int hiByte = rawData[offset] & 0xFF;
                int loByte = rawData[offset + 1] & 0xFF;
                lookupKeys[i] = hiByte * 256 + loByte;
                offset += 2;
            }

            count = (rawData[offset] & 0xFF) * 256 + (rawData[offset + 1] & 0xFF);
            offset += 2;
            lookupValues = new int[count];


            for (int i = 0; i < count; i++) {
                int hiByte = rawData[offset] & 0xFF;
                int loByte = rawData[offset + 1] & 0xFF;
                lookupValues[i] = hiByte * 256 + loByte;
                offset += 2;
            }

            inputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resolves marker codes recorded in the body before rendering, rewriting their slots according
     * to which markers occur together and what the base holds. The checks run in a fixed order and
     * each may clear flags that later ones test, so reordering changes the output.
     */
    private final void flushPendingModifiers()
    {
        // With marker D pending, a base of 215 or 185 becomes 102 or 119 and the marker slot is
        // emptied; the early return skips every later check.
        if(pendingAccentD == true)
        {
            switch(buffer[4])
            {
            default: 
                // Otherwise body slots 7 to 10 are scanned: a 246 is removed and slot D becomes
                // 237, a 247 is removed and slot D becomes 238. Flag D stays set, which blocks the
                // E-only branch below.
                for(int i = 7; i <= 10; i++)
                {
                    if(buffer[i] == '\366')
                    {
                        buffer[i] = 0;
                        buffer[accentSlotD] = '\355';
                    }
                    if(buffer[i] == '\367')
                    {
                        buffer[i] = 0;
                        buffer[accentSlotD] = '\356';
                    }
                }

                break;

            case 215: 
                buffer[4] = 102;
                buffer[accentSlotD] = 0;
                pendingAccentD = false;
                return;

            case 185: 
                buffer[4] = 119;
                buffer[accentSlotD] = 0;
                pendingAccentD = false;
                return;
            }
        }
        // Markers E and F together: unless the base is 'A', 'P' or 'R', slot E becomes 0xd9 and
        // slot F is emptied. Only flag E is cleared, so the E and G check below is then skipped.
        if(pendingAccentE && pendingAccentF)
        {
            switch(buffer[4])
            {
            default: 
                buffer[accentSlotE] = 0xd9;
                buffer[accentSlotF] = 0;
                pendingAccentE = false;
                break;

            case 65: // 'A'
            case 80: // 'P'
            case 82: // 'R'
                break;
            }
        }
        // Markers E and G: same base exception; slot E becomes 0x16, slot G is emptied and both
        // flags drop.
        if(pendingAccentE && pendingAccentG)
        {
            switch(buffer[4])
            {
            default: 
                buffer[accentSlotE] = 0x16;
                buffer[accentSlotG] = 0;
                pendingAccentE = false;
                pendingAccentG = false;
                break;

            case 65: // 'A'
            case 80: // 'P'
            case 82: // 'R'
                break;
            }
        }
        // Marker E alone acts only with base 'A', 'P' or 'R', rewriting slot E to 0xef; if the
        // field code is 244 it becomes 239.
        if(pendingAccentE && !pendingAccentF && !pendingAccentD)
        {
            switch(buffer[4])
            {
            case 65: // 'A'
            case 80: // 'P'
            case 82: // 'R'
                buffer[accentSlotE] = 0xef;
                if(code == 244)
                {
                    code = 239;
                }
                pendingAccentE = false;
                break;

            default: 
                break;
            }
        }
        if(pendingAccentI && pendingAccentG)
        {
            buffer[accentSlotI] = 23;
            buffer[accentSlotG] = 0;
            pendingAccentG = false;
        }
        if(pendingAccentH && pendingAccentI)
        {
            buffer[accentSlotH] = 253;
            buffer[accentSlotI] = 0;
            pendingAccentH = false;
        }
    }

    /**
     * Replaces a two-code head plus a specific base with a single base code and empties the head.
     * Example: head 'D','@' with base 'O' becomes base 112 and headCount 0. It acts only when
     * headCount is exactly 2, and must run before processPending, which shifts the head slots.
     */
    private final void mapEscapeSequence()
    {
        if(headCount == 2)
        {
            if(buffer[1] == 'D' && buffer[2] == '@' && buffer[4] == 'O')
            {
                buffer[1] = 0;
                buffer[2] = 0;
                headCount = 0;
                buffer[4] = 112;
            } else
            if(buffer[1] == 'G' && buffer[2] == 'G' && buffer[4] == 'V')
            {
                buffer[1] = 0;
                buffer[2] = 0;
                headCount = 0;
                buffer[4] = 114;
            } else
            if(buffer[1] == 'O' && buffer[2] == 'O' && buffer[4] == 'V')
            {
                buffer[1] = 0;
                buffer[2] = 0;
                headCount = 0;
                buffer[4] = 115;
            } else
            if(buffer[1] == 'O' && buffer[2] == 'X' && buffer[4] == 'Y')
            {
                buffer[1] = 0;
                buffer[2] = 0;
                headCount = 0;
                buffer[4] = 116;
            } else
            if(buffer[1] == '_' && buffer[2] == 'O' && buffer[4] == 'S')
            {
                buffer[1] = 0;
                buffer[2] = 0;
                headCount = 0;
                buffer[4] = 117;
            } else
            if(buffer[1] == 'Q' && buffer[2] == 'R' && buffer[4] == 'V')
            {
                buffer[1] = 0;
                buffer[2] = 0;
                headCount = 0;
                buffer[4] = 103;
            } else
            if(buffer[1] == 'S' && buffer[2] == 'O' && buffer[4] == 'V')
            {
                buffer[1] = 0;
                buffer[2] = 0;
                headCount = 0;
                buffer[4] = 104;
            } else
            if(buffer[1] == 'S' && buffer[2] == 'Q' && buffer[4] == 'V')
            {
                buffer[1] = 0;
                buffer[2] = 0;
                headCount = 0;
                buffer[4] = 190;
            } else
            if(buffer[1] == 'S' && buffer[2] == 'R' && buffer[4] == 'V')
            {
                buffer[1] = 0;
                buffer[2] = 0;
                headCount = 0;
                buffer[4] = 191;
            }
        }
    }

    /**
     * The parameter code shadows the field of the same name, which stays untouched. Head codes
     * below 64 or above 188 always give no match.
     */
    private void searchLookup(int code, int value)
    {
        matchFound = false;
        lookupResult = 0;
        if(code >= 64)
        {
            code -= 64;
            if(code <= 124)
            {
                // lookupKeys[start] holds the entry count; the entries follow it
                int start = lookupOffsets[code];
                // Example: if lookupOffsets[3] is 10 and lookupKeys[10] is 2, a head code of 67
                // checks lookupKeys[11] and lookupKeys[12]; the first equal key wins and its
                // lookupValues entry becomes the result.
                int end = start + lookupKeys[start];
                while(start != end && !matchFound)
                {
                    start++;
                    if(lookupKeys[start] == value)
                    {
                        matchFound = true;
                        lookupResult = lookupValues[start];
                    }
                }

            }
        }
    }

    /**
     * Right-aligns the head so its last code sits in slot 3, then for a single head code looks up
     * the pair (head, base); a match replaces the base and removes the head.
     */
    private void processPending()
    {
        if(!skipRest)
        {
            // Ends only if some head slot is non-zero; commitAndRender calls this only when slot 1
            // is set, so at most two shifts happen.
            while(buffer[3] == 0)
            {
                buffer[3] = buffer[2];
                buffer[2] = buffer[1];
                buffer[1] = 0;
            }

            if(headCount == 1)
                searchLookup(buffer[3], buffer[4]);
            if(matchFound)
            {
                buffer[4] = (char)lookupResult;
                buffer[3] = 0;
                headCount = 0;
            }
        }
    }

    /**
     * Gives the replacement base for a fixed set of codes, for example 64 becomes 105 and 90
     * becomes 254. Any other code, or any code while skipRest is set, gives 0, which callers read
     * as no replacement.
     */
    private int mapControlCode(int c)
    {
        if(!skipRest)
        {
            char g;            
            switch(c)
            {
            case 64: // '@'
                g = 105;
                break;

            case 65: // 'A'
                g = 147;
                break;

            case 66: // 'B'
                g = 124;
                break;

            case 67: // 'C'
                g = 201;
                break;

            case 69: // 'E'
                g = 17;
                break;

            case 70: // 'F'
                g = 18;
                break;

            case 71: // 'G'
                g = 153;
                break;

            case 72: // 'H'
                g = 146;
                break;

            case 74: // 'J'
                g = 145;
                break;

            case 75: // 'K'
                g = 109;
                break;

            case 76: // 'L'
                g = 179;
                break;

            case 77: // 'M'
                g = 19;
                break;

            case 78: // 'N'
                g = 151;
                break;

            case 80: // 'P'
                g = 160;
                break;

            case 81: // 'Q'
                g = 20;
                break;

            case 82: // 'R'
                g = 161;
                break;

            case 83: // 'S'
                g = 121;
                break;

            case 84: // 'T'
                g = 150;
                break;

            case 85: // 'U'
                g = 152;
                break;

            case 86: // 'V'
                g = 120;
                break;

            case 87: // 'W'
                g = 181;
                break;

            case 88: // 'X'
                g = 127;
                break;

            case 90: // 'Z'
                g = 254;
                break;

            case 91: // '['
                g = 122;
                break;

            case 95: // '_'
                g = 149;
                break;

            case 99: // 'c'
                g = 138;
                break;

            case 100: // 'd'
                g = 126;
                break;

            default:
                return 0;
            }
            return g;
        } else
        {
            return 0;
        }
    }

    /**
     * Writes one glyph at outputIndex and adds its width to clusterWidth; ch must be at least 32
     * because widths are indexed by ch - 32.
     */
    private void emitChar(char ch)
    {
        CharSlot slot = glyphs[outputIndex];
        slot.character = ch;
        super.clusterWidth += glyphWidths[ch - 32];
        // The listed characters get flags 0 and all others 2; renderBuffer later sets bit 1 on the
        // final glyph.
        switch(ch)
        {
        case '#': 
        case '$': 
        case '\'':
        case '+': 
        case 'C': 
        case 'i': 
        case 'k': 
        case 'q': 
        case 'Ê': 
        case 'Ë': 
        case 'Ð': 
        case 'á': 
        case 'â': 
        case 'ã': 
        case 'ä': 
        case 'í': 
        case 'î': 
        case 'ï': 
        case 'ð': 
        case 'ò': 
        case 'ó': 
        case 'ü': 
            slot.flags = 0;
            break;

        default:
            slot.flags = 2;
            break;
        }
        outputIndex++;
    }

    /**
     * Walks slots 0 to 11 in order, so slot order is output order. Three local flags carry across
     * slots: spacePending asks for a 255 glyph before the next suitable code, ampersandPending
     * asks for '&' before the next code of opcode 7 or 4, and flagB stops opcode 3 from flushing
     * the 255.
     */
    private void renderBuffer()
    {
        int spacePending = 0;
        int flagB = 0;
        int ampersandPending = 0;
        outputIndex = 0;
        for(int i = 0; i <= 11; i++)
        {
            int c = buffer[i];
            // composite codes are emitted as fixed glyph sequences
            switch(c)
            {
            // Example: code 104 emits glyphTable[185], 255 and glyphTable[120], then arms '&' for
            // the next opcode 7 or 4 code; these cases never consult opcodeTable.
            case 104: // 'h'
                emitChar(glyphTable[185]);
                emitChar('ÿ');
                emitChar(glyphTable[120]);
                ampersandPending = 1;
                continue;

            case 114: // 'r'
                emitChar(glyphTable[158]);
                emitChar('&');
                emitChar(glyphTable[120]);
                ampersandPending = 1;
                continue;

            case 115: // 's'
                emitChar(glyphTable[169]);
                emitChar('ÿ');
                emitChar(glyphTable[120]);
                ampersandPending = 1;
                continue;

            case 116: // 't'
                emitChar(glyphTable[79]);
                emitChar('ÿ');
                emitChar(glyphTable[127]);
                emitChar(glyphTable[138]);
                continue;

            case 117: // 'u'
                emitChar(glyphTable[118]);
                emitChar('&');
                emitChar(glyphTable[121]);
                ampersandPending = 1;
                continue;

            case 139:
                emitChar(glyphTable[69]);
                emitChar('\377');
                emitChar(glyphTable[73]);
                spacePending = 1;
                continue;

            case 170:
                emitChar(glyphTable[79]);
                emitChar('\377');
                emitChar(glyphTable[121]);
                ampersandPending = 1;
                continue;

            case 180:
                emitChar(glyphTable[81]);
                emitChar('\377');
                emitChar(glyphTable[138]);
                continue;
            }
            // Empty slots produce nothing and leave the pending flags unchanged.
            if(c == 0)
                continue;
            // A head code still in slot 3 at render time sends the base through mapControlCode: it
            // is swapped for the mapped code, or, when there is none, glyphTable[252] is emitted
            // first and the base kept.
            if(i == 4 && buffer[3] != 0)
            {
                if(mapControlCode(c) != 0)
                {
                    c = mapControlCode(c);
                } else
                {
                    emitChar(glyphTable[252]);
                }
            }
            // Codes reaching here, including remapped ones, index opcodeTable and glyphTable, so
            // they must lie within both tables.
            switch(opcodeTable[c])
            {
            case 2: // '\002'
                if(spacePending != 0)
                {
                    emitChar('\377');
                    spacePending = 0;
                }
                emitChar(glyphTable[c]);
                break;

            case 3: // '\003'
                // Opcode 3 flushes a pending 255 only if no opcode 8 code has appeared earlier in
                // this cluster.
                if(spacePending != 0 && flagB == 0)
                {
                    emitChar('\377');
                    spacePending = 0;
                }
                emitChar(glyphTable[c]);
                break;

            case 6: // '\006'
                emitChar(glyphTable[c]);
                spacePending = 1;
                break;

            case 5: // '\005'
                if(spacePending != 0)
                {
                    emitChar('\377');
                    spacePending = 0;
                }
                emitChar(glyphTable[c]);
                break;

            case 8: // '\b'
                emitChar(glyphTable[c]);
                spacePending = 1;
                flagB = 1;
                break;

            case 7: // '\007'
                if(spacePending != 0)
                {
                    emitChar('\377');
                    spacePending = 0;
                }
                if(ampersandPending != 0)
                {
                    emitChar('&');
                }
                emitChar(glyphTable[c]);
                ampersandPending = 1;
                break;

            case 4: // '\004'
                // Opcode 4 always honours a pending '&', but codes 237, 238 and 254 do not arm it
                // for the next code.
                switch(c)
                {
                default: 
                    if(ampersandPending != 0)
                    {
                        emitChar('&');
                    }
                    ampersandPending = 1;
                    break;

                case 237: // 'í'
                case 238: // 'î'
                case 254: // 'þ'
                    if(ampersandPending != 0)
                    {
                        emitChar('&');
                    }
                    break;
                }
                emitChar(glyphTable[c]);
                break;

            default:
                emitChar(glyphTable[c]);
                break;
            }
        }

        // A space still pending at the end becomes a trailing 255 glyph.
        if(spacePending != 0)
        {
            emitChar('\377');
        }
        // Bit 1 marks the last glyph of the cluster; nothing is marked when no glyph was produced.
        if(outputIndex > 0)
        {
            glyphs[outputIndex - 1].flags |= 1;
        }
    }


    /**
     * Escape pairs are handled first, while the head is still left-aligned, then head lookups,
     * then marker resolution, and only then rendering, which rebuilds clusterWidth from zero.
     */
    private void commitAndRender()
    {
        mapEscapeSequence();
        // Keeps processPending's shift loop from running on an empty head.
        if(buffer[1] != 0)
        {
            processPending();
        }
        flushPendingModifiers();
        clusterWidth = 0;
        renderBuffer();
    }

    /**
     * Clears per-cluster state and slots 0 to 11. The tables and clusterWidth are kept, so shape()
     * can still return the width after calling this.
     */
    public final void reset()
    {

        outputIndex = 0;
        bodyCount = 0;
        headCount = 0;
        accentSlotI = 0;
        accentSlotH = 0;
        accentSlotD = 0;
        pendingAccentI = false;
        pendingAccentH = false;
        pendingAccentG = false;
        pendingAccentE = false;
        pendingAccentD = false;
        matchFound = false;
        lookupResult = 0;
        skipRest = false;
        viramaPending = false;
        previousClass = 0;
        accentSlotE = 0;
        accentSlotF = 0;
        pendingAccentF = false;
        // 255 lies outside every range of the raw-code boundary test in shape(), so the first code
        // after a reset never ends a cluster by that test.
        lastInput = 255;
        accentSlotG = 0;
        // Uses charClass as the loop counter, leaving it at 12; shape() overwrites it before
        // reading it.
        for(charClass = 0; 
                charClass <= 11; charClass++)
            buffer[charClass] = 0;
    }

    /**
     * On most finishing paths the current code is not filed, and some set lastInput to it after
     * reset() so the next boundary test sees it as the predecessor. On others, such as a full
     * body, the current code is stored before rendering.
     */
    public final int shape()
    {
        // A base slot of 255 forces the buffered cluster out before current is examined.
        if(buffer[4] == 255)
        {
            commitAndRender();
            reset();
            return clusterWidth;
        }
        // Boundary by raw code: previous and current both in 61 to 76, a previous of 1 to 3
        // followed by 60 to 77 or 1 to 3, or two 60s in a row. Example: lastInput 62 then current
        // 65 commits and resets.
        if(lastInput >= 61 && lastInput <= 76 && current >= '=' && current <= 'L' || 
                lastInput >= 1 && lastInput <= 3 && (current >= '<' && current <= 'M' || current >= '\001' && current <= '\003') || 
                lastInput == 60 && current == '<')
        {
            commitAndRender();
            reset();
            return clusterWidth;
        }
        lastInput = current;
        // A first 77 is only remembered and adds nothing to the buffer. A 77 arriving while the
        // flag is already set goes through the viramaPending branch like any other code.
        if(current == 'M' && viramaPending == false)
        {
            viramaPending = true;
            return 0;
        }
        code = keyMap[current];
        if(viramaPending)
        {
            viramaPending = false;
            // A translated code of 17 here turns off head lookups and base remapping for the rest
            // of the cluster.
            if(code == 17)
            {
                skipRest = true;
            }
            // Codes 1 to 3, 60 to 62, 64 to 67, 72, 75 and 76 move the current base into the next
            // head slot and empty the base.
            switch(current)
            {
            case 1: case 2: case 3:
            case 60: case 61: case 62: case 64: // '@'
            case 65: // 'A'
            case 66: // 'B'
            case 67: // 'C'
            case 72: // 'H'
            case 75: // 'K'
            case 76: // 'L'
                buffer[1 + headCount] = buffer[4];
                buffer[4] = 0;
                headCount++;
                break;

            case 41: // ')'
            case 42: 
            case 43: 
            case 44: 
            case 45: 
            case 46: 
            case 47: 
            case 48: 
            case 49: 
            case 50: 
            case 51: 
            case 52: 
            case 53: 
            case 54: 
            case 55: 
            case 56: 
            case 57: 
            case 58: 
            case 59: // ';'
            case 68: // 'D'
            case 69: // 'E'
            case 70: // 'F'
            case 73: // 'I'
            case 74: // 'J'
            case 85: // 'U'
            case 86: // 'V'
            case 87: // 'W'
            case 88: // 'X'
            case 89: // 'Y'
            case 90: // 'Z'
            case 91: // '['
            case 92: // '\\'
            case 93: // ']'
            case 94: // '^'
            case 95: // '_'
            case 96: // '`'
            case 97: // 'a'
            case 98: // 'b'
            case 99: // 'c'
            case 100: // 'd'
            case 101: // 'e'
            case 102: // 'f'
            case 103: // 'g'
            case 104: // 'h'
            case 105: // 'i'
            case 106: // 'j'
            case 107: // 'k'
            case 108: // 'l'
            case 109: // 'm'
            case 110: // 'n'
            case 111: // 'o'
            case 112: // 'p'
            case 113: // 'q'
            case 114: // 'r'
            case 115: // 's'
            case 116: // 't'
            case 117: // 'u'
            case 118: // 'v'
            case 119: // 'w'
            case 120: // 'x'
            case 121: // 'y'
            case 122: // 'z'
            case 123: // '{'
            case 124: // '|'
            default:
                // With no base yet, slot 4 gets 27, 252 is appended to the body and the cluster is
                // finished at once.
                if(buffer[4] == 0)
                {
                    buffer[4] = '\033';
                    buffer[7 + bodyCount] = 'ü';
                    bodyCount++;
                    commitAndRender();
                    reset();
                    return clusterWidth;
                }
                // Raw code 0 appends 252 instead of its own code and finishes the cluster.
                if(current == '\0')
                {
                    code = 'ü';
                    buffer[7 + bodyCount] = code;
                    bodyCount++;
                    commitAndRender();
                    reset();
                    return clusterWidth;
                }
                // A base of 'Z' turns into marker G: slot 7 takes 251, bodyCount restarts at 1 and
                // the base is emptied, overwriting anything already in slot 7.
                if(buffer[4] == 'Z')
                {
                    buffer[4] = 0;
                    buffer[7] = 251;
                    pendingAccentG = true;
                    previousClass = 1;
                    code = keyMap[current];
                    accentSlotG = 7;
                    bodyCount = 1;
                } else
                {
                    // Raw 47 and 48 only change the code to 138 and 254 before classification.
                    // Other codes either end the cluster when the body already holds something, or
                    // push the base into the head.
                    switch(current)
                    {
                    case 47: // '/'
                        code = 138;
                        break;

                    case 48: // '0'
                        code = 254;
                        break;

                    case 49: // '1'
                    case 50: // '2'
                    case 51: // '3'
                    case 52: // '4'
                    case 53: // '5'
                    case 54: // '6'
                    case 55: // '7'
                    case 56: // '8'
                    default:
                        // 252 is written at the next body slot without being counted, then the
                        // cluster is finished.
                        if(bodyCount >= 1)
                        {
                            buffer[7 + bodyCount] = 'ü';
                            commitAndRender();
                            reset();
                            return clusterWidth;
                        }
                        previousClass = 1;
                        buffer[1 + headCount] = buffer[4];
                        headCount++;
                        buffer[4] = 0;
                        // A third head code finishes the cluster with the current code held back.
                        if(headCount > 2)
                        {
                            commitAndRender();
                            reset();
                            lastInput = current;
                            return clusterWidth;
                        }
                        break;
                    }
                }
                break;

            // Raw 71 and 63 push the base into the head and finish the cluster without classifying
            // the current code.
            case 71: 
                buffer[1 + headCount] = buffer[4];
                buffer[4] = 0;
                headCount++;
                commitAndRender();
                reset();
                return clusterWidth;

            case 63: 
                buffer[1 + headCount] = buffer[4];
                buffer[4] = 0;
                headCount++;
                commitAndRender();
                reset();
                return clusterWidth;

            // Raw 125 is classified as code 252; raw 126 also turns off lookups and remapping and
            // pushes the base into the head.
            case 125: 
                code = 252;
                break;

            case 126: 
                skipRest = true;
                buffer[1 + headCount] = buffer[4];
                buffer[4] = 0;
                headCount++;
                break;
            }
        }
        // Class boundary: once the previous class is 4 or more, a code of class 4 or less starts a
        // new cluster. Example: a class 4 base followed by a class 1 code commits the base and
        // holds the new code back.
        charClass = charClassTable[code];
        if(previousClass >= 4 && charClass <= 4)
        {
            commitAndRender();
            reset();
            lastInput = current;
            return clusterWidth;
        }
        // Slot 4 is never empty once a code passes this point: 27 is placed there when no base has
        // arrived.
        if(buffer[4] == 0)
        {
            buffer[4] = '\033';
        }
        // Class 1 codes stack in the head, class 11 goes to slot 0, class 4 becomes the base and
        // class 7 goes to the body; any other class is only recorded in previousClass.
        switch(charClass)
        {
        case 1: 
            buffer[1 + headCount] = code;
            headCount++;
            if(headCount > 2)
            {
                commitAndRender();
                reset();
                lastInput = current;
                return clusterWidth;
            }
            break;

        case 11: 
            if(buffer[4] == 0)
            {
                buffer[4] = '\033';
            }
            buffer[0] = code;
            break;

        case 4: 
            // Code 260 expands into base 128 plus 243 in slot 7 with bodyCount 1 and is recorded
            // as class 7; unlike a 243 arriving through class 7, it does not arm marker H.
            if(code == 260)
            {
                buffer[4] = 128;
                buffer[7] = 243;
                bodyCount = 1;
                charClass = 7;
            } else
            {
                buffer[4] = code;
            }
            break;

        default:
            break;

        case 7: 
            if(buffer[4] == 0)
            {
                buffer[4] = '\033';
            }
            switch(code)
            {
            case 240: 
            case 241: 
                // Codes 240 and 241 take trailing slot 11 and do not count as body.
                buffer[11] = code;
                break;

            case 256: 
                buffer[0] = 249;
                code = 'ú';
                buffer[7 + bodyCount] = code;
                if(bodyCount > 3)
                {
                    commitAndRender();
                    reset();
                    lastInput = current;
                    return clusterWidth;
                }
                bodyCount++;
                break;

            case 257: 
                buffer[0] = 249;
                code = 'ó';
                buffer[7 + bodyCount] = code;
                if(bodyCount > 3)
                {
                    commitAndRender();
                    reset();
                    lastInput = current;
                    return clusterWidth;
                }
                bodyCount++;
                break;

            case 258: 
                buffer[0] = 249;
                code = 'ý';
                buffer[7 + bodyCount] = code;
                if(bodyCount > 3)
                {
                    commitAndRender();
                    reset();
                    lastInput = current;
                    return clusterWidth;
                }
                bodyCount++;
                break;

            case 259: 
                // 259 is written at the next body slot without being counted, and not at all when
                // the base is 'L' or 'M'; the switch below decides what it becomes.
                if(buffer[4] != 'L' && buffer[4] != 'M')
                    buffer[7 + bodyCount] = code;
                break;

            default:
                // A fifth body code lands in slot 11 and finishes the cluster with it included.
                buffer[7 + bodyCount] = code;

                bodyCount++;
                if(bodyCount > 4)
                {
                    commitAndRender();
                    reset();
                    lastInput = current;
                    return clusterWidth;
                }
                break;
            }
            // Markers record the slot just filled, 7 + bodyCount - 1, so flushPendingModifiers can
            // rewrite it later.
            switch(code)
            {
            case 242: // 'ò'
                pendingAccentF = true;
                accentSlotF = 7 + bodyCount - 1;
                break;

            case 243: // 'ó'
                pendingAccentH = true;
                accentSlotH = 7 + bodyCount - 1;
                break;

            case 244: // 'ô'
                pendingAccentE = true;
                accentSlotE = 7 + bodyCount - 1;
                break;

            // After a 242, 259 turns that 242 into 136 and re-appends 242 over the uncounted 259;
            // after a 248 it turns the 248 into 263. With an empty body it maps base 'L' to 97 and
            // 'M' to 98. The 242 case and the empty-body case set class 4.
            case 259:
                if(bodyCount > 0)
                {
                    switch(buffer[7 + bodyCount - 1])
                    {
                    case 242: // 'ò'
                        buffer[7 + bodyCount - 1] = 136;
                        buffer[7 + bodyCount] = 242;
                        bodyCount++;
                        charClass = 4;
                        break;

                    case 248: // 'ø'
                        buffer[7 + bodyCount - 1] = 263;
                        break;
                    }
                } else
                {
                    switch(buffer[4])
                    {
                    case 76: // 'L'
                        buffer[4] = 97;
                        break;

                    case 77: // 'M'
                        buffer[4] = 98;
                        break;
                    }
                    charClass = 4;
                }
                break;

            case 250: 
                pendingAccentI = true;
                accentSlotI = 7 + bodyCount - 1;
                break;

            case 251: 
                pendingAccentG = true;
                accentSlotG = 7 + bodyCount - 1;
                break;

            case 254: 
                pendingAccentD = true;
                accentSlotD = 7 + bodyCount - 1;
                break;
            }
            break;
        }
        // Kept for the class boundary test on the next call; a class of 4 or more here makes the
        // next code of class 4 or less start a new cluster.
        previousClass = charClass;
        return 0;
    }



}
