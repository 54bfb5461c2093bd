/*
 * Groups a stream of input characters into clusters and turns each finished cluster into a run of
 * glyphs with a total width. The constructor loads four lookup tables from a resource. shape is
 * then called once per character in current: it files the character into a seven-slot buffer by
 * its class and returns 0 until it detects a cluster boundary. At a boundary, applyRules rewrites
 * the buffer, emit converts its slots into glyphs, and reset clears everything for the next
 * cluster.
 */
package unnamed;

import java.io.DataInputStream;

public final class TamilInputDecoder extends CharReader {

    /**
     * state 3 is below 4, so the first character can never trigger the state-based flush in shape,
     * and lastKey 255 falls outside both ranges of the key-pair check.
     */
    public final void reset() {
        prefixCount = 0;
        glyphCount = 0;
        sticky = true;
        // Slots 0 to 2 hold pushed prefixes, slot 3 a sign laid out before the base, slot 4 the
        // base, and slots 5 and 6 signs laid out after it.
        buffer[5] = buffer[6] = buffer[0] = buffer[1] = buffer[2] = buffer[3] = buffer[4] = 0;
        state = 3;
        lastKey = 255;
        pendingM = false;
    }

    /**
     * Advances are indexed from char 32, so glyph must be at least 32, and glyphCount must stay
     * below the length of glyphs.
     */
    private final void appendGlyph(char glyph) {
        glyphs[glyphCount].character = glyph;
        glyphs[glyphCount].flags = 0;
        clusterWidth += glyphWidths[glyph - 32];
        glyphCount++;
    }

    /**
     * Lays out the slots in index order, so prefixes come first, then slot 3, the base, and slots
     * 5 and 6. When the base slot is empty but slot 5 holds a sign, nothing is laid out and
     * clusterWidth stays 0.
     */
    private final void emit() {
        if ((buffer[4] != 0) || (buffer[5] == 0)) {
            glyphCount = 0;
            for (int slot = 0; slot <= 6; slot++) {
                if (buffer[slot] != 0) {
                    // slots 0..2 hold prefixes, looked up in the second table with a 128 offset
                    char table[] = slot < 0 || slot > 2 ? glyphTable : prefixGlyphTable;
                    int index = slot < 0 || slot > 2 ? buffer[slot] : buffer[slot] - 128;
                    appendGlyph(table[index]);
                }
            }
            // Bit 0 of flags marks the last glyph of the cluster, the same convention drawChar in
            // TextRenderer uses to end its cluster loop.
            if (glyphCount > 0) {
                glyphs[glyphCount - 1].flags |= 1;
            }
        }
    }

    // Normalises the syllable buffer, then lays out its glyphs.
    private final void applyRules() {
        // Slot 5 drives most rewrites: some signs are split into a slot 3 part and a slot 5 part,
        // and others are folded into the base code by a fixed offset, after which slot 5 is
        // cleared.
        switch (buffer[5]) {
            case 17:
                buffer[3] = '\266';
                buffer[5] = '\261';
                break;

            // Sets a split pair like case 17, then falls into case 177 so the base rewrites there
            // also run.
            case 19:
                buffer[3] = '\266';
                buffer[5] = '\217';
                // fall through

            case 177:
                switch (buffer[4]) {
                    case 133:
                        if (!sticky) {
                            buffer[4] = 153;
                            buffer[5] = 0;
                        }
                        break;

                    case 145:
                        if (!sticky) {
                            buffer[4] = 154;
                            buffer[5] = 0;
                        }
                        break;

                    case 144:
                        if (!sticky) {
                            buffer[4] = 155;
                            buffer[5] = 0;
                        }
                        break;
                }
                break;

            case 18:
                buffer[3] = '\267';
                buffer[5] = '\261';
                break;

            case 222:
                if (buffer[4] != '\376') {
                    // For example, base 133 becomes 197 and slot 5 is cleared; the placeholder
                    // base 254 is skipped.
                    buffer[4] = (char) (buffer[4] + 64);
                    buffer[5] = 0;
                }
                break;

            case 223:
                if (buffer[4] != '\376') {
                    buffer[4] = (char) (buffer[4] + 96);
                    buffer[5] = 0;
                }
                break;

            // For the listed bases, slot 5 is swapped for another sign code; any other real base
            // absorbs the sign by subtracting 32, so 160 becomes 128.
            case 252:
                switch (buffer[4]) {
                    case 148:
                    case 150:
                        buffer[5] = '\276';
                        break;

                    case 146:
                    case 147:
                    case 149:
                        buffer[5] = '\277';
                        break;

                    default:
                        if (buffer[4] != '\376') {
                            buffer[4] = (char) (buffer[4] - 32);
                            buffer[5] = 0;
                        }
                        break;
                }
                break;

            // Same scheme as case 252, with other replacement signs and an offset of 64.
            case 253:
                switch (buffer[4]) {
                    case 148:
                    case 150:
                        buffer[5] = '\275';
                        break;

                    case 146:
                    case 147:
                    case 149:
                        buffer[5] = '\257';
                        break;

                    default:
                        if (buffer[4] != '\376') {
                            buffer[4] = (char) (buffer[4] - 64);
                            buffer[5] = 0;
                        }
                        break;
                }
                break;
        }
        if (buffer[3] == '\270') {
            switch (buffer[4]) {
                case 133:
                case 140:
                case 143:
                case 145:
                    if (!sticky) {
                        buffer[3] = '\234';
                    }
                    break;

                default:
                    break;
            }
        }
        // Base code 16 is always expanded into a base and a slot 5 sign, whatever slot 5 held
        // before.
        if (buffer[4] == 16) {
            buffer[4] = '\251';
            buffer[5] = '\217';
        }
        // A single prefix 146 before base 235 merges into base 171 and the prefix slot is emptied;
        // prefixCount stays 1, but emit skips zero slots.
        if (prefixCount == 1 && buffer[0] == 146 && buffer[4] == 235) {
            buffer[0] = 0;
            buffer[4] = '\253';
        }
        // emit accumulates into clusterWidth, so it has to start from 0.
        clusterWidth = 0;
        emit();
    }

    /**
     * The caller sets current before each call. The method returns the finished cluster's width
     * when a boundary is reached and 0 while the cluster stays open. On every path that returns a
     * width, the current character is not stored in the buffer.
     */
    public final int shape() {
        // A placeholder base, left by a sign that arrived with no base, ends the cluster at once.
        if (buffer[4] == 254) {
            applyRules();
            reset();
            return clusterWidth;
        }
        // Consecutive inputs from these ranges never share a cluster; for example, lastKey 64
        // followed by current 70 flushes what is buffered.
        if (lastKey >= 62 && lastKey <= 76 && current >= '>' && current <= 'M' || lastKey >= 2 && lastKey <= 3 && (current >= '=' && current <= 'M' || current >= '\002' && current <= '\003')) {
            if (current == 77 && !pendingM) {
                pendingM = true;
                lastKey = current;
            }
            applyRules();
            reset();
            return clusterWidth;
        }
        code = charMap[current];
        int i = current;
        // Input 77 is held for one call and returns 0. The next call either flushes it as sign 251
        // on a placeholder base, when no base is buffered, or moves the buffered base into the
        // next prefix slot.
        if (current == 77 && !pendingM) {
            pendingM = true;
            lastKey = current;
            return 0;
        }
        if (pendingM) {
            pendingM = false;
            if (buffer[4] == 0) {
                buffer[4] = '\376';
                buffer[5] = '\373';
                applyRules();
                reset();
                return clusterWidth;
            }
            // For these inputs the cluster closes right after the push and the new character is
            // not stored; any other input continues below with state 0.
            switch (current) {
                case 0:
                case 2:
                case 3:
                case 62:
                case 63:
                case 64:
                case 65:
                case 66:
                case 67:
                case 70:
                case 71:
                case 72:
                case 74:
                case 75:
                case 76:
                case 227:
                case 231:
                    buffer[0 + prefixCount] = buffer[4];
                    buffer[4] = 0;
                    prefixCount++;
                    state = 0;
                    applyRules();
                    reset();
                    return clusterWidth;

                case 125:
                case 126:
                    // These two inputs also clear lastKey, so the next call cannot match the
                    // key-pair check.
                    lastKey = 255;
                    buffer[0 + prefixCount] = buffer[4];
                    buffer[4] = 0;
                    prefixCount++;
                    state = 0;
                    applyRules();
                    reset();
                    return clusterWidth;

                default:
                    buffer[0 + prefixCount] = buffer[4];
                    buffer[4] = 0;
                    prefixCount++;
                    state = 0;
                    break;
            }
        }
        lastKey = i;
        int j = charClass[code];
        // A base or lower class arriving after a base or a later sign starts a new cluster; with
        // state 4 from a stored base, another class 4 input flushes and returns the width.
        if (state >= 4 && j <= 4) {
            applyRules();
            reset();
            return clusterWidth;
        }
        // state 0 is only set right after a prefix push, so prefixCount is at least 1 here. Code
        // 148 after prefix 128 becomes 150, and that prefix is dropped.
        if (state == 0 && code == 148 && buffer[(0 + prefixCount) - 1] == 128) {
            code = 150;
            buffer[(0 + prefixCount) - 1] = 0;
            prefixCount--;
        }
        // Class 5 goes to slot 5 and class 6 to slot 3, each giving an empty base the placeholder
        // 254; class 4 fills the base; other classes store nothing but still become the state.
        switch (j) {
            case 5:
                if (buffer[4] == 0) {
                    buffer[4] = '\376';
                }
                // Input 2 keeps an existing slot 5 sign by moving it to slot 6 first.
                if (current == 2 && buffer[5] != 0) {
                    buffer[6] = buffer[5];
                }
                buffer[5] = code;
                break;

            case 6:
                if (buffer[4] == 0) {
                    buffer[4] = '\376';
                }
                buffer[3] = code;
                break;

            case 4:
                buffer[4] = code;
                break;
        }
        state = j;
        return 0;
    }

    /**
     * Set true by reset; the !sticky rewrites in applyRules depend on it.
     */
    private boolean sticky;
    /**
     * True between an input 77 and the call that follows it.
     */
    private boolean pendingM;

    /**
     * Reads four tables in order: charMap, charClass, glyphTable and prefixGlyphTable. Each is a
     * big-endian 16-bit count followed by that many big-endian 16-bit entries, so count bytes 1
     * and 2 give 258 entries.
     */
    public TamilInputDecoder() {
        atEnd = false;
        position = 0;
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/fontengine/data/tamctable.dat"));
            byte data[] = StringUtils.readAll(stream);
            int offset = 0;
            int mapLength = (256 * (0xff & data[offset]) + (0xff & data[offset + 1]));
            offset += 2;
            charMap = new char[mapLength];
            for (int i = 0; i < mapLength; i++) {
                int hi = 0xff & data[offset];
                int lo = 0xff & data[offset + 1];
                charMap[i] = (char) (256 * hi + lo);
                offset += 2;
            }

            int classLength = (256 * (0xff & data[offset]) + (0xff & data[offset + 1]));
            offset += 2;
            charClass = new int[classLength];
            for (int i = 0; i < classLength; i++) {
                int hi = 0xff & data[offset];
                int lo = 0xff & data[offset + 1];
                charClass[i] = 256 * hi + lo;
                offset += 2;
            }

            int glyphLength = (256 * (0xff & data[offset]) + (0xff & data[offset + 1]));
            offset += 2;
            glyphTable = new char[glyphLength];
            for (int i = 0; i < glyphLength; i++) {
                int hi = 0xff & data[offset];
                int lo = 0xff & data[offset + 1];
                glyphTable[i] = (char) (256 * hi + lo);
                offset += 2;
            }

            int prefixLength = (256 * (0xff & data[offset]) + (0xff & data[offset + 1]));
            offset += 2;
            prefixGlyphTable = new char[prefixLength];
            for (int i = 0; i < prefixLength; i++) {
                int hi = 0xff & data[offset];
                int lo = 0xff & data[offset + 1];
                prefixGlyphTable[i] = (char) (256 * hi + lo);
                offset += 2;
            }

            stream.close();
        } catch (Exception e) {
            // On any failure, including a missing resource, the tables not yet read stay null.
            return;
        }
    }

    /**
     * Indexed by prefix code minus 128.
     */
    private char prefixGlyphTable[];
    /**
     * Maps an input character to its code.
     */
    public char charMap[];
    /**
     * Class of each code: 4 is a base, 5 a sign after the base, 6 a sign before it; other classes
     * store nothing.
     */
    private int charClass[];
    private char glyphTable[];
    /**
     * Class of the last accepted character: 3 after reset, 0 after a prefix push.
     */
    private int state;
    private int glyphCount;
    private int prefixCount;
    /**
     * Previous input character, or 255 when there is none.
     */
    private int lastKey;
}
