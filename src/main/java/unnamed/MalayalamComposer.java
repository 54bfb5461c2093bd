/*
 * Turns a stream of input characters into composed glyph clusters, using six lookup tables read
 * once from a bundled data file. shape() takes the inherited current character, classifies it
 * through charToClass and classIndex, and places it in a 15-slot buffer: slots 0-2 hold pending
 * consonants, 3-5 marks, 6 the base and 7-14 stacked signs. It returns 0 while the cluster stays
 * open. When it detects a boundary it calls normalizeCluster, which joins conjuncts and rewrites
 * the buffer before emitCluster writes glyph cells and sums their widths into clusterWidth. reset
 * then clears the state for the next cluster.
 */
package unnamed;

import java.io.DataInputStream;

public final class MalayalamComposer extends CharReader {
    /**
     * Class of the previously placed character, compared against 6 in shape to detect a cluster
     * boundary; reset sets it to 3, which is below that limit.
     */
    private int state;
    public int pendingCount;
    public int stackedCount;
    public int markCount;
    public int cellCount;
    /**
     * Class of the current code, looked up through classIndex; it selects the placement branch in
     * shape.
     */
    public int charClass;
    public char prevChar;
    /**
     * Set when a character whose code is 16 arrives; the next character then decides how the
     * sequence ends.
     */
    public boolean inPendingSequence;
    public boolean tildeSeen;
    /**
     * Maps a raw input character to its code; indexed directly by the character, so every input
     * must be below its length.
     */
    public char[] charToClass;
    private char[] glyphTable;
    private int[] classIndex;
    // ── Conjunct table (loaded from malctable.dat).
    //    For consonant index c, ligatureKeys[ligatureOffsets[c]] holds the
    //    number of entries, which follow it. Each key is the following
    //    character; ligatureValues at the same index is the joined glyph. ──
    private int[]  ligatureOffsets;
    private char[] ligatureKeys;
    private char[] ligatureValues;

    /**
     * The six tables are read in a fixed order, and each is a 16-bit count followed by that many
     * 16-bit values. On any exception the message is only printed, and every table not yet read
     * stays null.
     */
    public MalayalamComposer() {
        this.atEnd = false;
        this.position = 0;
        try {
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/fontengine/data/malctable.dat"));
            byte[] buf = StringUtils.readAll(in);
            int offset = 0;

            // Big-endian 16-bit read; masking with 0xFF turns a signed byte such as -1 into 255.
            // For example, bytes 0x01 0x2C give 1*256+44 = 300.
            int n1 = ((0xFF & buf[offset]) * 256 + (0xFF & buf[offset+1]));
            offset += 2;
            this.charToClass = new char[n1];
            for (int i = 0; i < n1; i++) {
                this.charToClass[i] = (char)((0xFF & buf[offset]) * 256 + (0xFF & buf[offset+1]));
                offset += 2;
            }

            int n2 = ((0xFF & buf[offset]) * 256 + (0xFF & buf[offset+1]));
            offset += 2;
            this.glyphTable = new char[n2];
            for (int i = 0; i < n2; i++) {
                this.glyphTable[i] = (char)((0xFF & buf[offset]) * 256 + (0xFF & buf[offset+1]));
                offset += 2;
            }

            int n3 = ((0xFF & buf[offset]) * 256 + (0xFF & buf[offset+1]));
            offset += 2;
            this.classIndex = new int[n3];
            for (int i = 0; i < n3; i++) {
                this.classIndex[i] = (0xFF & buf[offset]) * 256 + (0xFF & buf[offset+1]);
                offset += 2;
            }

            int n4 = ((0xFF & buf[offset]) * 256 + (0xFF & buf[offset+1]));
            offset += 2;
            this.ligatureOffsets = new int[n4];
            for (int i = 0; i < n4; i++) {
                this.ligatureOffsets[i] = (0xFF & buf[offset]) * 256 + (0xFF & buf[offset+1]);
                offset += 2;
            }

            int n5 = ((0xFF & buf[offset]) * 256 + (0xFF & buf[offset+1]));
            offset += 2;
            this.ligatureKeys = new char[n5];
            for (int i = 0; i < n5; i++) {
                this.ligatureKeys[i] = (char)((0xFF & buf[offset]) * 256 + (0xFF & buf[offset+1]));
                offset += 2;
            }

            int n6 = ((0xFF & buf[offset]) * 256 + (0xFF & buf[offset+1]));
            offset += 2;
            this.ligatureValues = new char[n6];
            for (int i = 0; i < n6; i++) {
                this.ligatureValues[i] = (char)((0xFF & buf[offset]) * 256 + (0xFF & buf[offset+1]));
                offset += 2;
            }

            // The stream is closed only on the success path.
            in.close();
        } catch (Exception e) {
            System.out.println("LangComposeMal Data Loading" + e.toString());
        }
    }

    // ── Join the last pending consonant with the base in slot 6 ──
    //    The pending consonants are first shifted to the right end of
    //    slots 0-2, then the conjunct table is searched. ──────────────────
    private final void resolveLigature() {
        // The loop ends only because a slot is nonzero; normalizeCluster calls this only when slot
        // 0 is set. For example, {A,0,0} shifts to {0,A,0} and then to {0,0,A}.
        while (this.buffer[2] == 0) {
            this.buffer[2] = this.buffer[1];
            this.buffer[1] = this.buffer[0];
            this.buffer[0] = 0;
        }
        int offset;
        // Only codes 64 to 104 have conjunct entries, so offsets 0-40 are used; for example, a
        // code of 66 reads entry list 2. Other codes skip the join.
        if ((offset = this.buffer[2] - 64) >= 0 && offset < 41) {
            int index = this.ligatureOffsets[offset];
            // The count stored at the list start bounds the scan; a count of 3 checks keys index+1
            // to index+3 and stops at the first match.
            int last = index + this.ligatureKeys[index];
            boolean found = false;
            while (index != last && !found) {
                index++;
                if (this.ligatureKeys[index] == this.buffer[6]) {
                    found = true;
                    // On a match the joined glyph replaces the base, and the consonant is removed
                    // so it is not emitted twice.
                    this.buffer[6] = this.ligatureValues[index];
                    this.buffer[2] = 0;
                }
            }
        }
    }

    // ── Emit one glyph cell + accumulate glyphWidths[ch - 32] into the caller's clusterWidth ──
    private final void appendGlyph(char ch) {
        // Widths are indexed from character 32, so any glyph below 32 would index before the width
        // table.
        this.glyphs[this.cellCount].character = ch;
        clusterWidth += this.glyphWidths[ch - 32];
        // Glyph characters 144 to 149 get flag 2 and all others 0; emitCluster later adds flag 1
        // to the last cell of the cluster.
        this.glyphs[this.cellCount].flags =
            ch == 144 || ch == 145 || ch == 146 || ch == 147 || ch == 148 || ch == 149 ? 2 : 0;
        ++this.cellCount;
    }

    // ── Append the glyphs for one symbol ──
    //    Some symbols expand to a base glyph followed by a sign glyph. ──
    private void appendSymbol(char symbol) {
        // The listed symbols each expand to two glyphs; any other symbol maps through glyphTable
        // directly, so it must be below that table's length.
        switch (symbol) {
            case 163: this.appendGlyph(this.glyphTable[69]); this.appendGlyph(this.glyphTable[255]); break;
            case 180: this.appendGlyph(this.glyphTable[84]); this.appendGlyph(this.glyphTable[245]); break;
            case 182: this.appendGlyph(this.glyphTable[86]); this.appendGlyph(this.glyphTable[245]); break;
            case 184: this.appendGlyph(this.glyphTable[93]); this.appendGlyph(this.glyphTable[245]); break;
            case 177: this.appendGlyph(this.glyphTable[91]); this.appendGlyph(this.glyphTable[245]); break;
            case 178: this.appendGlyph(this.glyphTable[64]); this.appendGlyph(this.glyphTable[245]); break;
            case 179: this.appendGlyph(this.glyphTable[66]); this.appendGlyph(this.glyphTable[245]); break;
            case 185: this.appendGlyph(this.glyphTable[95]); this.appendGlyph(this.glyphTable[245]); break;
            case 186: this.appendGlyph(this.glyphTable[96]); this.appendGlyph(this.glyphTable[245]); break;
            case 176: this.appendGlyph(this.glyphTable[92]); this.appendGlyph(this.glyphTable[255]); break;
            case 197: this.appendGlyph(this.glyphTable[86]); this.appendGlyph(this.glyphTable[255]); break;
            case 220: this.appendGlyph(this.glyphTable[95]); this.appendGlyph(this.glyphTable[242]); break;
            case 224: this.appendGlyph(this.glyphTable[86]); this.appendGlyph(this.glyphTable[230]); break;
            case 225: this.appendGlyph(this.glyphTable[86]); this.appendGlyph(this.glyphTable[241]); break;
            case 226: this.appendGlyph(this.glyphTable[64]); this.appendGlyph(this.glyphTable[231]); break;
            default:  this.appendGlyph(this.glyphTable[symbol]); break;
        }
    }

    // ── Emit the 15-slot buffer as one composed cluster ──
    //    Slots 0-2: pending consonants, each followed by glyph 150
    //    Slots 3-5: marks, emitted directly
    //    Slots 6-14: base and stacked signs, emitted as symbols
    //    Then OR flag 1 onto the last emitted glyph to mark cluster end. ──
    private void emitCluster() {
        // cellCount restarts at 0, so each cluster overwrites the glyph cells from index 0.
        this.cellCount = 0;
        for (int i = 0; i <= 2; ++i) {
            if (this.buffer[i] != 0) {
                // A pending 177 gets the same two glyphs that appendSymbol gives case 177, but
                // without the trailing glyph 150 that other pending consonants receive.
                if (this.buffer[i] == '\u00b1') {
                    this.appendGlyph(this.glyphTable[91]);
                    this.appendGlyph(this.glyphTable[245]);
                } else {
                    this.appendSymbol(this.buffer[i]);
                    this.appendGlyph(this.glyphTable[150]);
                }
            }
        }
        for (int i = 3; i <= 5; ++i) {
            if (this.buffer[i] != 0) {
                // Marks index glyphTable directly instead of going through appendSymbol, so they
                // never expand into two glyphs.
                this.appendGlyph(this.glyphTable[this.buffer[i]]);
            }
        }
        for (int i = 6; i <= 14; ++i) {
            if (this.buffer[i] != 0) {
                this.appendSymbol(this.buffer[i]);
            }
        }
        // An empty cluster writes no cells and sets no flag.
        if (this.cellCount > 0) {
            this.glyphs[this.cellCount - 1].flags = this.glyphs[this.cellCount - 1].flags | 1;
        }
    }

    // ── Normalize the composed 15-slot cluster in place, then emit it ──
    //       (1) Join the base in slot 6 with the pending consonants, and
    //           the first pending consonant with the next one.
    //       (2) A '\\' or 'Y' base after a consonant becomes a sign in
    //           slot 7 and the last scanned consonant becomes the base.
    //       (3) Glyph 150 after a '~' sequence is merged into the base.
    //       (4) Reset clusterWidth=0 and emit. ─────────────────────────────────────
    private final void normalizeCluster() {
        if (this.buffer[0] != 0) {
            this.resolveLigature();
        }
        // After the scan, scanned is one past the first filled pending slot and remaining is the
        // number of pending slots after it. For example, {0,A,B} gives lead A, scanned 2 and
        // remaining 1, so A is joined with B. {A,B,C} gives remaining 2 and joins A with B. A lead
        // in slot 2 leaves remaining 0, and nothing is joined.
        int lead = 0;
        int scanned = 0;
        int remaining = 3;

        // Find the first pending consonant in slots 0-2
        while (scanned < 3 && lead == 0) {
            lead = this.buffer[0 + scanned];
            ++scanned;
            --remaining;
        }

        // Join the first pending consonant with the one after it
        if (remaining <= 2 && remaining > 0) {
            char nextChar;
            int consonantIdx;
            if (remaining == 2) {
                consonantIdx = this.buffer[0] - 64;
                nextChar = this.buffer[1];
            } else {
                consonantIdx = this.buffer[1] - 64;
                nextChar = this.buffer[2];
            }
            // scanned is forced to 3 whenever a join is tried, so the base rule below takes its
            // consonant from slot 2.
            scanned = 3;
            if (consonantIdx >= 0 && consonantIdx < 41) {
                int from = this.ligatureOffsets[consonantIdx];
                int to = from + this.ligatureKeys[from];
                boolean found = false;
                while (from != to && !found) {
                    ++from;
                    if (this.ligatureKeys[from] == nextChar) {
                        found = true;
                        // The joined glyph replaces the second consonant and the first slot is
                        // cleared, which keeps the pending consonants packed toward slot 2.
                        if (remaining == 2) {
                            this.buffer[1] = this.ligatureValues[from];
                            this.buffer[0] = 0;
                        } else {
                            this.buffer[2] = this.ligatureValues[from];
                            this.buffer[1] = 0;
                        }
                    }
                }
            }
        }

        // Rule: slot 6 holds vowel mark (\\ or Y) and first is non-empty
        if ((this.buffer[6] == '\\' || this.buffer[6] == 'Y') && lead != 0) {
            // Shifts the stacked signs right by one to free slot 7. With stackedCount 2, slots 7
            // and 8 move to 8 and 9.
            for (int i = this.stackedCount; i > 0; --i) {
                this.buffer[7 + i] = this.buffer[7 + i - 1];
            }
            // 'Y' becomes sign 147 and '\\' becomes sign 149; the consonant from the pending slot
            // takes over the base.
            this.buffer[7] = (char) (this.buffer[6] == 'Y' ? 147 : 149);
            this.buffer[6] = this.buffer[(0 + scanned) - 1];
            this.buffer[(0 + scanned) - 1] = 0;
            --this.pendingCount;
        }

        // Specialty-glyph substitution: slot 7 + tildeSeen
        if (this.buffer[7] == 150 && this.tildeSeen) {
            // The substitution needs both sign 150 in slot 7 and a preceding code 126. Only the
            // five listed bases change; for any other base, slot 7 is left as it is.
            switch (this.buffer[6]) {
                case 'Z': this.buffer[6] = 'd'; this.buffer[7] = 0; break;
                case 'a': this.buffer[6] = 'g'; this.buffer[7] = 0; break;
                case '[': this.buffer[6] = 'f'; this.buffer[7] = 0; break;
                case 'S': this.buffer[6] = 'e'; this.buffer[7] = 0; break;
                case 'N': this.buffer[6] = 'h'; this.buffer[7] = 0; break;
            }
        }

        // clusterWidth is zeroed right before emitting, so the width that shape returns covers
        // this cluster only.
        this.clusterWidth = 0;
        this.emitCluster();
    }

    // ── Reset transient composition state ───────────────────────
    //    All counters zeroed and the 15-slot buffer cleared; prevChar
    //    0xFF means no previous character. ─────────────────────────────
    public final void reset() {
        // reset leaves clusterWidth and the emitted glyphs untouched, which is why shape can call
        // it before returning clusterWidth.
        this.stackedCount = 0;
        this.state = 3;
        this.tildeSeen = false;
        this.pendingCount = 0;
        this.markCount = 0;
        for (int i = 0; i <= 14; ++i) this.buffer[i] = 0;
        this.inPendingSequence = false;
        this.prevChar = 255;
    }

    // ── Core composition state machine ──────────────────────────
    //    Feeds the current character into the buffer. When a cluster is
    //    complete it is emitted and its accumulated width (clusterWidth) returned;
    //    otherwise 0 is returned. ───────────────────────────────────────
    public final int shape() {
        // A 'p' base is a placeholder set when a mark or sign arrived with no base; such a cluster
        // is closed on the very next call, and the current character is not placed by this call.
        if (this.buffer[6] == 'p') {
            this.normalizeCluster();
            this.reset();
            return this.clusterWidth;
        }
        // Boundary pairs: two characters both in 61-76, a character in 1-3 followed by one in
        // 60-77 or 1-3, or two 60s in a row. For example, 62 then 70 closes the cluster without
        // storing 70.
        if (this.prevChar >= 61 && this.prevChar <= 76 && this.current >= 61 && this.current <= 76
            || this.prevChar >= 1 && this.prevChar <= 3 && (this.current >= 60 && this.current <= 77 || this.current >= 1 && this.current <= 3)
            || this.prevChar == 60 && this.current == 60) {
            this.normalizeCluster();
            this.reset();
            return this.clusterWidth;
        }
        this.code = this.charToClass[this.current];
        // Only the first code 16 opens a sequence; the character itself is not buffered, and only
        // prevChar records it.
        if (this.code == '\u0010' && !this.inPendingSequence) {
            this.inPendingSequence = true;
            this.prevChar = this.current;
            return 0;
        }
        // Inside a sequence, a character from 5 to 20 appends sign 150 and closes the cluster
        // without being stored.
        if (this.inPendingSequence && this.current >= 5 && this.current <= 20) {
            this.code = 150;
            this.buffer[7 + this.stackedCount] = this.code;
            ++this.stackedCount;
            this.normalizeCluster();
            this.reset();
            return this.clusterWidth;
        }
        // The listed characters close the cluster with sign 150. 125 and 126 turn into code 150
        // and continue to normal placement, and 126 also sets tildeSeen for the substitution in
        // normalizeCluster.
        if (this.inPendingSequence) {
            this.inPendingSequence = false;
            switch (this.current) {
                case 1: case 2: case 3:
                case 62: case 63: case 64: case 65: case 66: case 67:
                case 71: case 72: case 75: case 76:
                case 224: case 227: case 228: case 231:
                    this.code = 150;
                    this.buffer[7 + this.stackedCount] = this.code;
                    ++this.stackedCount;
                    this.normalizeCluster();
                    this.reset();
                    return this.clusterWidth;
                case 125:
                    this.code = 150;
                    break;
                case 126:
                    this.code = 150;
                    this.tildeSeen = true;
                    break;
                default:
                    // With no base yet, a 'p' placeholder base is created with sign 150 and the
                    // cluster closes.
                    if (this.buffer[6] == 0) {
                        this.buffer[6] = 'p';
                        this.buffer[7 + this.stackedCount] = 150;
                        ++this.stackedCount;
                        this.normalizeCluster();
                        this.reset();
                        return this.clusterWidth;
                    }
                    if (this.current == 0) {
                        this.code = 150;
                        this.buffer[7 + this.stackedCount] = this.code;
                        ++this.stackedCount;
                        this.normalizeCluster();
                        this.reset();
                        return this.clusterWidth;
                    }
                    // If the base is ']', it becomes 208 and the call returns without updating
                    // prevChar or state. Otherwise the character takes code 148, which the
                    // class-15 branch stores in slot 5.
                    if (this.charToClass[this.current] == 90) {
                        if (this.buffer[6] == ']') {
                            this.buffer[6] = 208;
                            return 0;
                        }
                        this.code = 148;
                        break;
                    }
                    // A cluster that already has stacked signs, or a current character of 77, is
                    // closed with sign 150.
                    if (this.stackedCount >= 1 || this.current == 77) {
                        this.code = 150;
                        this.buffer[7 + this.stackedCount] = this.code;
                        ++this.stackedCount;
                        this.normalizeCluster();
                        this.reset();
                        return this.clusterWidth;
                    }
                    // The current base becomes the next pending consonant and slot 6 is cleared,
                    // so the current character's own class decides what fills the base next.
                    this.state = 0;
                    this.buffer[0 + this.pendingCount] = this.buffer[6];
                    this.buffer[6] = 0;
                    if (this.pendingCount > 2) {
                        this.normalizeCluster();
                        this.reset();
                        return this.clusterWidth;
                    }
                    ++this.pendingCount;
                    this.code = this.charToClass[this.current];
                    break;
            }
        }
        // prevChar changes only on paths that reach this point; the early returns above leave it
        // at the previous character.
        this.prevChar = this.current;
        this.charClass = this.classIndex[this.code];
        // After a 126 sequence, character 49 sets base 221 and removes the most recently stacked
        // sign.
        if (this.tildeSeen && this.current == 49) {
            this.buffer[6] = 221;
            --this.stackedCount;
            this.buffer[7 + this.stackedCount] = 0;
            return 0;
        }
        // A space code with pending consonants but no base makes the last pending consonant the
        // base and writes sign 150 after the stacked signs. emitCluster scans the slots, so
        // stackedCount need not be raised.
        if (this.code == ' ' && this.buffer[6] == 0 && this.pendingCount != 0) {
            --this.pendingCount;
            this.buffer[6] = this.buffer[0 + this.pendingCount];
            this.buffer[0 + this.pendingCount] = 0;
            this.buffer[7 + this.stackedCount] = 150;
            this.normalizeCluster();
            this.reset();
            return this.clusterWidth;
        }
        // A character of class 6 or lower that follows one of class 6 or higher starts a new
        // cluster; the current one is emitted and the character is not stored. For example, a
        // class-7 sign followed by a class-0 consonant closes the cluster.
        if (this.state >= 6 && this.charClass <= 6) {
            this.normalizeCluster();
            this.reset();
            return this.clusterWidth;
        }
        // Class 0 adds a pending consonant, class 6 sets the base, class 15 adds marks and class 7
        // adds stacked signs. Codes 17-25 split into a fixed base, mark or sign pair. For any
        // other class nothing is stored, but state still updates.
        switch (this.charClass) {
            case 0:
                if (this.buffer[6] == 0) {
                    this.buffer[6] = 'p';
                }
                this.buffer[0 + this.pendingCount] = this.code;
                ++this.pendingCount;
                break;
            case 6:
                switch (this.code) {
                    case 19:
                        this.buffer[6] = 133;
                        this.buffer[3 + this.markCount] = 139;
                        ++this.markCount;
                        break;
                    case 18:
                        this.buffer[6] = 131;
                        this.buffer[7 + this.stackedCount] = 138;
                        ++this.stackedCount;
                        break;
                    case 17:
                        this.buffer[6] = 130;
                        this.buffer[7 + this.stackedCount] = 138;
                        ++this.stackedCount;
                        break;
                    case 20:
                        this.buffer[6] = 135;
                        this.buffer[7 + this.stackedCount] = 140;
                        ++this.stackedCount;
                        break;
                    case 21:
                        this.buffer[6] = 135;
                        this.buffer[7 + this.stackedCount] = 138;
                        ++this.stackedCount;
                        break;
                    default:
                        this.buffer[6] = this.code;
                        break;
                }
                break;
            case 15:
                if (this.buffer[6] == 0) {
                    this.buffer[6] = 'p';
                }
                // Code 22 takes two mark slots, each filled with 139.
                if (this.code == 22) {
                    this.buffer[3 + this.markCount] = 139;
                    ++this.markCount;
                    this.buffer[3 + this.markCount] = 139;
                    ++this.markCount;
                    break;
                }
                if (this.code == 148) {
                    this.buffer[5] = this.code;
                    break;
                }
                this.buffer[3 + this.markCount] = this.code;
                ++this.markCount;
                break;
            case 7:
                if (this.buffer[6] == 0) {
                    this.buffer[6] = 'p';
                }
                switch (this.code) {
                    case 24:
                        this.buffer[3 + this.markCount] = 143;
                        ++this.markCount;
                        this.buffer[7 + this.stackedCount] = 140;
                        ++this.stackedCount;
                        break;
                    case 25:
                        this.buffer[3 + this.markCount] = 139;
                        ++this.markCount;
                        this.buffer[7 + this.stackedCount] = 138;
                        ++this.stackedCount;
                        break;
                    case 23:
                        this.buffer[3 + this.markCount] = 139;
                        ++this.markCount;
                        this.buffer[7 + this.stackedCount] = 140;
                        ++this.stackedCount;
                        break;
                    default:
                        this.buffer[7 + this.stackedCount] = this.code;
                        ++this.stackedCount;
                        break;
                }
                break;
        }
        // Records this character's class for the boundary test on the next call.
        this.state = this.charClass;
        // Fixed pending-plus-base combinations collapse into one base code, and their pending
        // slots are cleared. For example, pending '_' and 'c' with base 'c' become base 222.
        if (this.buffer[0] == '_' && this.buffer[1] == 'c' && this.buffer[6] == 'c') {
            this.buffer[6] = 222;
            this.buffer[0] = 0;
            this.buffer[1] = 0;
        }
        if (this.buffer[0] == 'Y' && this.buffer[1] == '@' && this.buffer[6] == '@') {
            this.buffer[6] = 247;
            this.buffer[0] = 0;
            this.buffer[1] = 0;
        }
        if (this.buffer[0] == '[' && this.buffer[1] == '@' && this.buffer[6] == '@') {
            this.buffer[0] = 0;
            this.buffer[1] = 0;
            this.buffer[6] = 248;
        }
        if (this.buffer[0] == 'e' && this.buffer[6] == 'c') {
            this.buffer[0] = 0;
            this.buffer[6] = 221;
        }
        // 0 means the cluster is still open and nothing was emitted.
        return 0;
    }
}
