/*
 * Shapes a stream of input characters into clusters of glyph codes. The constructor loads four
 * lookup tables from a bundled resource. Each call to shape() takes the inherited current
 * character and maps it through charMap. It places the result in the inherited ten-slot buffer:
 * slot 0 holds a leading code, slots 1-3 hold encoded characters moved out of the base, slot 4
 * holds the base, and slots 5-9 hold trailing marks. At a cluster boundary shape() runs
 * flushBuffer, which applies a fixed sequence of rewrite passes and then writes glyphs with summed
 * widths; shape then calls reset and returns that width.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * A CharReader subclass that maps input characters to glyph sequences
 * using the tables loaded from /fontengine/data/devctable.dat.
 */

public final class FontCharMapper extends CharReader {
    // state
    private int altIndex, fixIndex;
    /**
     * These fields, the two above and dotIndex each hold an offset i into the trailing slots,
     * meaning buffer[5 + i], where a particular mark code was appended, or -1 when the cluster has
     * no such mark. shape sets them to bufferLength - 1 right after appending, and the flush
     * passes read them and clear most of them.
     */
    private int accentIndex, sideIndex, markI, markH;
    public int dotIndex;

    /**
     * prefixCount counts how many of slots 1-3 are filled. bufferLength counts how many trailing
     * slots are in use, so the next mark goes to buffer[5 + bufferLength].
     */
    public int prefixCount, bufferLength;
    /**
     * suppressed makes flushBuffer skip the table lookup once a '~' escape has moved the base into
     * a prefix; escaped is true only for the character after an 'M'.
     */
    public boolean suppressed, escaped;
    /**
     * Next free entry of the inherited glyphs array while emitGlyphs runs; after a flush it equals
     * the number of glyphs written.
     */
    public int outputIndex;

    /**
     * Previous input character, used for boundary tests; reset sets it to 0xFF, which none of the
     * flush tests in shape treat as a trigger.
     */
    public char lastChar;


    // character maps
    public char[] charMap;
    /**
     * For each class from glyphClass, the start of a run in keyTable. keyTable at that index holds
     * the run length, and the following entries hold base codes, with each replacement at the same
     * index of valueTable.
     */
    private int[] indexTable;
    private char[] keyTable;
    private char[] valueTable;

    /**
     * Reads the whole resource and then four tables in a fixed order. Each table is a big-endian
     * 16-bit count followed by that many big-endian 16-bit entries. The running offset i carries
     * across tables, so the file must list them in this order. Example: count bytes 0x01 0x02 give
     * 258 entries.
     */
    public FontCharMapper() {
	atEnd = false;
	super.position = 0;
	try {
	    DataInputStream ds = new DataInputStream
		(this.getClass().getResourceAsStream
		 ("/fontengine/data/devctable.dat"));
	    int i, length;
	    byte[] map = StringUtils.readAll(ds);
	    i = 0;
	    // get charMap
	    length = (0xFF & map[i]) * 256 + (0xFF & map[i+1]);
	    i += 2;
	    charMap = new char[length];
	    for (int k = 0; k < length; k++) {
		charMap[k] = (char) ((0xFF & map[i])*256 + (0xFF &
									map[i+1]));
	i += 2;
	    }
	    // get indexTable
	    length = (0xFF & map[i]) * 256 + (0xFF & map[i+1]);
	    i += 2;
	    indexTable = new int[length];
	    for (int k = 0; k < length; k++) {
		indexTable[k] = ((0xFF & map[i])*256 + (0xFF &
									  map[i+1]));
		i += 2;
	    }
	    // get keyTable
	    length = (0xFF & map[i]) * 256 + (0xFF & map[i+1]);
	    i += 2;
	    keyTable = new char[length];
	    for (int k = 0; k < length; k++) {
		keyTable[k] = (char) ((0xFF & map[i])*256 + (0xFF &
									 map[i+1]));
		i += 2;
	    }
	    // get valueTable        
	    length = (0xFF & map[i]) * 256 + (0xFF & map[i+1]);
	    i += 2;
	    valueTable = new char[length];
	    for (int k = 0; k < length; k++) {
		valueTable[k] = (char) ((0xFF & map[i])*256 + (0xFF &
									   map[i+1]));
		i += 2;
	    }
	    ds.close();
	} catch (Exception e) {}
    }

    /**
     * Clears the per-cluster state so the next shape call starts a new cluster. It leaves
     * clusterWidth and outputIndex alone, which is why shape can call reset first and still return
     * the width just computed.
     */
    public final void reset() {
	bufferLength = 0;
	prefixCount = 0;
	markH = -1;
	fixIndex = -1;
	suppressed = false;
	altIndex = -1;
	markI = -1;
	dotIndex = -1;
	accentIndex = -1;
	sideIndex = -1;
	escaped = false;
	lastChar = 0xFF;
	for (int i=0; i<=9; i++)
	    buffer[i] = 0;
    }

    /**
     * Turns a base code into the form stored in a prefix slot. Most codes gain 64, e.g. 150
     * becomes 214. The listed codes map to fixed values, and the cases that only break keep their
     * value.
     */
    private static char encodeChar(char a) {
	switch (a) {
	case ('~'):
	    a = (char) 127;
	    break;
	case ('q'):
	    a = (char) 218;
	    break;
	case ('@'):
	    a = (char) 219;
	    break;
	case ((char) 157):
	    a = (char) 221;
	    break;
	case ((char) 173):
	    a = (char) 189;
	    break;
	case ((char) 174):
	    a = (char) 190;
	    break;
	case ('#'):
	    a = (char) 36;
	    break;
	case ((char) 176):
	    a = (char) 228;
	    break;
	case ((char) 177):
	    a = (char) 229;
	    break;
	case ((char) 178):
	    a = (char) 229;
	    break;
	case ((char) 179):
	    a = (char) 191;
	    break;
	case ('w'):
	    a = (char) 120;
	    break;
	case ((char) 132): break;
	case ((char) 134): break;
	case ((char) 138): break;
	case ((char) 139): break;
	case ((char) 140): break;
	case ((char) 141): break;
	case ((char) 145): break;
	case ('y'): break;
	case ('z'): break;
	default:
	    a += 64;
	    break;
	}
	return a;
    }

    /**
     * Reverses encodeChar's shift for prefix glyphs that emitGlyphs writes in decoded form: most
     * codes lose 64, e.g. 214 returns to 150. The listed values map back to their sources, with
     * 229 decoding to 157.
     */
    private static char decodeChar(char a) {
	switch (a) {
	case ((char) 127):
	    a = '~';
	    break;
	case ((char) 189):
	    a = (char) 173;
	    break;
	case ((char) 190):
	    a = (char) 174;
	    break;
	case ((char) 36):
	    a = '#';
	    break;
	case ((char) 228):
	    a = (char) 176;
	    break;
	case ((char) 229):
	    a = (char) 157;
	    break;
	case ((char) 191):
	    a = (char) 179;
	    break;
	case ((char) 120):
	    a = 'w';
	    break;
	case ((char) 132): break;
	case ((char) 134): break;
	case ((char) 138): break;
	case ((char) 139): break;
	case ((char) 140): break;
	case ((char) 141): break;
	case ((char) 145): break;
	case ('y'): break;
	case ('z'): break;
	default:
	    a -= 64;
	    break;
	}
	return a;
    }

    /**
     * Turns the prefix in slot 3 into an index for indexTable. Codes 192 to 227 give 0 to 35, e.g.
     * 200 gives 8, and the listed codes give 36, 37 or 38. The cases that only break fall through
     * to a - 128, e.g. 140 gives 12; any other code gives class 0.
     */
    private static int glyphClass(char a) {
	if (a >= 192 && a <= 227)
	    return a - 192;
	else
	    switch (a) {
	    case ((char) 191):
		return 37;
	    case ('?'):
		return 38;
	    case ((char) 229):
		return 36;
	    case ('z'):
		return 38;
	    case ((char) 127):
		return 38;
	    case ((char) 189):
		return 38;
	    case ((char) 190):
		return 38;
	    case ((char) 228):
		return 38;
	    case ('x'):
		return 38;
	    case ((char) 132): break;
	    case ((char) 134): break;
	    case ((char) 138): break;
	    case ((char) 139): break;
	    case ((char) 140): break;
	    case ((char) 141): break;
	    case ((char) 145): break;
	    case ('y'):
		return 38;
	    default:
		return 0;
	    }
	return a - 128;
    }
          
    /**
     * Replaces the base using the keyTable run chosen by the nearest prefix, and on a match
     * empties that prefix slot.
     */
    private final void lookupSubstitution() {
        // shift buffer if needed
        while (buffer[3] == 0) {
	    // The shift ends because flushBuffer calls this only when buffer[1] is nonzero: after at
	    // most two shifts that value has reached slot 3.
	    buffer[3] = buffer[2];
	    buffer[2] = buffer[1];
	    buffer[1] = 0;
        }
	
        // look it up
        boolean found = false;
        if (!suppressed) {
	    int index = glyphClass(buffer[3]);
	    // Example: if indexTable[8] is 10 and keyTable[10] is 3, the loop compares the base with
	    // keyTable[11] to keyTable[13] and stops at the first match; a run length of 0 skips the
	    // scan.
	    int i = indexTable[index];
	    int max = i + keyTable[i];
	    if (i != max) 
		while (!found && (i != max)) {
		    i++;
		    if (keyTable[i] == buffer[4]) {
			found = true;
			buffer[4] = valueTable[i];
			buffer[3] = 0;
		    }
		}
        }
    }

    /**
     * Runs after the table lookup, so the base it tests may already be a replaced one.
     */
    private final void normalizeLigatures() {
        // merge mark 239 following 160 into 'R'
        if (buffer[5] == (char) 239 && buffer[4] == (char) 160) {
	    buffer[5] = 0;
	    buffer[4] = (char) 82;
        }
        // merge marks 233/234 following 154 into 'P'/'Q'
        if (buffer[4] == (char) 154) {
	    if (buffer[5] == (char) 233) {
		buffer[5] = 0;
		buffer[4] = (char) 80;
	    }
	    if (buffer[5] == (char) 234) {
		buffer[5] = 0;
		buffer[4] = (char) 81;
	    }
        }
        // with both marks present, drop the markI one and turn the alt one into 245
        if (markI != -1 && altIndex != -1) {
	    buffer[5 + markI] = 0;
	    buffer[5 + altIndex] = (char) 245;
        }
    }
    /**
     * Runs only when slot 0 is set, which happens when a '?' was fed. The code becomes 231 for
     * base 154, otherwise 241 if any prefix slot is filled, otherwise 240, which mergeAccents
     * later tests.
     */
    private final void setLeadingMark() {
        if (buffer[4] == (char) 154) {
	    buffer[0] = (char) 231;
        } else if (buffer[3] != 0)
	    buffer[0] = (char) 241;
        else if (buffer[1] != 0)
	    buffer[0] = (char) 241;
        else if (buffer[2] != 0)
	    buffer[0] = (char) 241;
        else
	    buffer[0] = (char) 240;
    }
    /**
     * Runs when a 232 mark was recorded: for the listed bases that mark becomes 242, and for other
     * bases it stays; markH is cleared either way.
     */
    private final void flushPendingMark() {
        switch (buffer[4]) {
        case ('w'):
        case ((char) 149):
        case ((char) 128):
        case ((char) 60):
        case ((char) 173):
	    buffer[5 + markH] = (char) 242;
	    break;
        default:
	    break;
        }
        markH = -1;
    }
    /**
     * Runs when a 243 mark was recorded. Bases 138 to 141 and the first listed group turn the mark
     * into 253. The second group folds the mark into the base, e.g. base 129 becomes 89 and the
     * mark slot is emptied. Other bases keep both.
     */
    private final void applyDotMark() {
        if (buffer[4] >= 138 && buffer[4] <= 141) {
	    buffer[5 + dotIndex] = (char) 253;
	    return;
        }
        switch (buffer[4]) {
        case ('i'):
        case ('h'):
        case ((char) 134):
        case ((char) 155):
        case ((char) 161):
	    buffer[5 + dotIndex] = (char) 253;
	    break;
        case ((char) 129):
        case ((char) 136):
        case ((char) 143):
        case ((char) 145):
        case ((char) 148):
        case ((char) 157):
        case ((char) 159):
        case ((char) 160):
	    switch (buffer[4]) {
	    case ((char) 129):
		buffer[4] = (char) 89;
		break;
	    case ((char) 136):
		buffer[4] = (char) 92;
		break;
	    case ((char) 143):
		buffer[4] = (char) 176;
		break;
	    case ((char) 145):
		buffer[4] = (char) 118;
		break;
	    case ((char) 148):
		buffer[4] = (char) 205;
		break;
	    case ((char) 157):
		buffer[4] = (char) 177;
		break;
	    case ((char) 159):
		buffer[4] = (char) 94;
		break;
	    case ((char) 160):
		buffer[4] = (char) 83;
		break;
	    }
	    buffer[5 + dotIndex] = (char) 0;
	    break;
        default:
	    break;
        }
        dotIndex = -1;
    }
    /**
     * Runs when a 250 mark was recorded. If a 249 mark is also present, the 249 is removed and the
     * 250 becomes 251, which mergeAccents finds by scanning. Both offsets end up -1, so later
     * passes see no alt mark here.
     */
    private final void flushAltMark() {
        if (altIndex != -1) {
	    buffer[5 + altIndex] = 0;
	    buffer[5 + fixIndex] = (char) 251;
	    altIndex = -1;
        }
        fixIndex = -1;
    }
    private final void mergeAccents() {
        int accIndex = -1;
        // This local shadows the field and holds the offset of a 251 glyph found by the scan
        // below.
        int fixIndex = -1;
	
        char acc = 0;
        // The scan keeps the last accent it meets, so with two accents the later slot is the one
        // merged.
        for (int i = 0; i <= 4; i++) {
	    if ((buffer[5 + i]) == (char) 236) {
		acc = (char) 236;
		accIndex = i;
	    } else if ((buffer[5 + i]) == (char) 232) {
		acc = (char) 232;
		accIndex = i;
	    } else if ((buffer[5 + i]) == (char) 251) {
		fixIndex = i;
	    } else if ((buffer[5 + i]) == (char) 235) {
		acc = (char) 235;
		accIndex = i;
	    }
        }
	
        // The checks run in order and later writes win. Example: 236 at offset 1 and 251 at offset
        // 2 leave 202 in slot 6 and an empty slot 7.
        if (accIndex != -1)
	    switch (acc) {
	    case ((char) 236):
		if (this.fixIndex != -1) {
		    buffer[5 + accIndex] = (char) 198;
		    buffer[5 + this.fixIndex] = 0;
		}
		if (altIndex != -1) {
		    buffer[5 + accIndex] = (char) 196;
		    buffer[5 + altIndex] = 0;
		}
		if (fixIndex != -1) {
		    buffer[5 + accIndex] = (char) 202;
		    buffer[5 + fixIndex] = 0;
		}
		break;
	    case ((char) 232):
		if (this.fixIndex != -1) {
		    buffer[5 + accIndex] = 'j';
		    buffer[5 + this.fixIndex] = 0;
		}
		if (altIndex != -1) {
		    buffer[5 + accIndex] = 'k';
		    buffer[5 + altIndex] = 0;
		}
		if (fixIndex != -1) {
		    buffer[5 + accIndex] = (char) 203;
		    buffer[5 + fixIndex] = 0;
		}
		break;
	    case ((char) 235):
		if (this.fixIndex != -1) {
		    buffer[5 + accIndex] = '`';
		    buffer[5 + this.fixIndex] = 0;
		}
		if (altIndex != -1) {
		    buffer[5 + accIndex] = 'b';
		    buffer[5 + altIndex] = 0;
		}
		if (fixIndex != -1) {
		    buffer[5 + accIndex] = '_';
		    buffer[5 + fixIndex] = 0;
		}
		break;
	    }
        // An alt mark that is still present pairs with a leading 240 from setLeadingMark: the
        // leading code becomes 204 and the alt mark is dropped.
        if (altIndex != -1) {
	    if (buffer[0] == (char) 240) {
		buffer[0] = (char) 204;
		buffer[5+altIndex] = 0;
	    }
        }
    }
    /**
     * Returns 1 for the listed bases and 0 otherwise; applyLeftMark and applyRightMark use it to
     * pick the 246 or 247 form of a side mark.
     */
    private static int isCombining(char a) {
        switch (a) {
        case ((char) 145):
        case ('z'):
        case ('y'):
        case ((char) 160):
        case ('u'):
        case ('S'):
        case ('a'):
        case ('v'):
        case ((char) 186):
        case ((char) 187):
        case ('I'):
        case ('J'):
        case ('K'):
        case ('L'):
        case ('M'):
        case ((char) 184):
        case ((char) 185):
	    return 1;
        default:
	    return 0;
        }
    }
    /**
     * Runs when a 233 mark was recorded; for bases in the isCombining set that mark becomes 246.
     */
    private final void applyLeftMark() {
        switch (buffer[4]) {
        case ('h'):
        case ('i'):
        case ((char) 134):
        case ((char) 140):
        case ((char) 141):
        case ((char) 161):
        case ((char) 139):
        case ((char) 138):
        case ((char) 132):
	    if (dotIndex != -1) {
		buffer[5 + dotIndex] = (char) 237;
		buffer[5 + accentIndex] = 0;
	    }
	    break;
        default:
	    break;
        }
        if (isCombining(buffer[4]) == 1)
	    buffer[5 + accentIndex] = (char) 246;
    }
    /**
     * Runs when a 234 mark was recorded; for bases in the isCombining set that mark becomes 247.
     */
    private final void applyRightMark() {
        switch (buffer[4]) {
        case ('h'):
        case ('i'):
        case ((char) 134):
        case ((char) 140):
        case ((char) 141):
        case ((char) 161):
        case ((char) 139):
        case ((char) 138):
        case ((char) 132):
	    if (dotIndex != -1) {
		buffer[5 + dotIndex] = (char) 238;
		buffer[5 + sideIndex] = 0;
	    }
	    break;
        default:
	    break;
        }
        if (isCombining(buffer[4]) == 1)
	    buffer[5 + sideIndex] = (char) 247;
    }
    /**
     * Writes one glyph at outputIndex and adds its width. glyphWidths is indexed from code 32, so
     * every emitted code must be at least 32, e.g. 'Z' (90) reads glyphWidths[58]. The listed mark
     * codes get flags 2 and all others 0.
     */
    private final void emitGlyph(char a) {
        glyphs[outputIndex].character = a;
        clusterWidth += glyphWidths[a - 32];
        switch (a) {
        case ((char) 237):
        case ((char) 238):
        case ((char) 239):
        case ((char) 246):
        case ((char) 247):
        case ((char) 233):
        case ((char) 234):
        case ((char) 253):
        case ((char) 254):
	    glyphs[outputIndex].flags = 2;
	    break;
        default:
	    glyphs[outputIndex].flags = 0;
	    break;
        }
        outputIndex++;
    }
    /**
     * Writes the cluster in slot order 0 to 9 and skips empty slots, so the leading code comes
     * first, then the prefixes, the base and the marks.
     */
    private final void emitGlyphs() {
        outputIndex = 0;
        // For the listed bases a 'Z' glyph is owed. It is placed before the first glyph from the
        // set checked in the loop, or after the last glyph if none appears.
        boolean flag = false;
        switch (buffer[4]) {
        case ((char) 128):
        case ((char) 173):
        case ((char) 175):
        case ((char) 149):
        case ((char) 60):
        case ('&'):
        case ('w'):
        case ((char) 80):
        case ((char) 81):
        case ((char) 170):
        case ((char) 223):
	    flag = true;
	    break;
        default:
	    break;
        }
        for (int i = 0; i <= 9; i++) {
	    if (buffer[i] != 0) {
		// these glyphs take the pending 'Z' before them
		switch (buffer[i]) {
		case 10:
		case 11:
		case ((char) 181):
		case ((char) 203):
		case ((char) 230):
		case ((char) 232):
		case ((char) 242):
		    if(flag)
			emitGlyph('Z');
		    flag = false;
		    break;
		default:
		    break;
		}
		// A prefix slot is emitted either as stored, or decoded and followed by 248; the listed
		// codes always emit as stored followed by 248.
		switch (i) {
		case (1):
		case (2):
		case (3):
		    switch (buffer[i]) {
		    case ((char) 132):
		    case ((char) 134):
		    case ((char) 138):
		    case ((char) 139):
		    case ((char) 140):
		    case ((char) 141):
		    case ((char) 145):
			emitGlyph(buffer[i]);
			emitGlyph((char) 248);
			break;
		    default:
			switch (i) {
			case (1):
			case (2):
			    // Slots 1 and 2 decode only when the base is at most 63 or is 255, and the next
			    // slot is empty. Example: placeholder base 'B' (66) keeps slots 1 and 2 as stored,
			    // while slot 3 tests 66 explicitly and decodes.
			    if (!(((buffer[4] <= 63) || (buffer[4] == 255)) &&
				  (buffer[i + 1] == 0))) {
				emitGlyph(buffer[i]);
				break;
			    } else {
				emitGlyph(decodeChar(buffer[i]));
				emitGlyph((char) 248);
				break;
			    }
			case (3):
			    if (!((buffer[4] <= 63) || (buffer[4] == 255) ||
				  (buffer[4] == 66))) {
				emitGlyph(buffer[i]);
				break;
			    } else {
				emitGlyph(decodeChar(buffer[i]));
				emitGlyph((char) 248);
				break;
			    }
			}
			break;
		    }
		    break;
		default:
		    emitGlyph(buffer[i]);
		    break;
		}
	    }
        }
        // Bit 1 of flags marks the last glyph of the cluster; a cluster that wrote no glyphs gets
        // no flag.
        if(flag)
	    emitGlyph('Z');
        // mark the last glyph
        if (outputIndex > 0)
	    glyphs[outputIndex - 1].flags |= 1;
    }
    /**
     * Runs the passes in a fixed order. Substitution comes first, so later passes see the final
     * base. The mark passes come next and clear their offsets. setLeadingMark precedes
     * mergeAccents, which tests the leading code. clusterWidth is zeroed just before emitGlyphs,
     * so it sums only this cluster.
     */
    private final void flushBuffer() {
        if (buffer[1] != 0)
	    lookupSubstitution();
        normalizeLigatures();
        if (markH != -1)
	    flushPendingMark();
        if (dotIndex != -1)
	    applyDotMark();
        if (fixIndex != -1)
	    flushAltMark();
        if (buffer[0] != 0)
	    setLeadingMark();
        mergeAccents();
        if (accentIndex != -1)
	    applyLeftMark();
        if (sideIndex != -1)
	    applyRightMark();
        clusterWidth = 0;
        emitGlyphs();
    }

    /** Feeds the input character `current' into the buffer. Returns the
     * accumulated clusterWidth when the buffer gets flushed, otherwise 0.
     */
    public final int shape() {
        // flush if terminator
        if (buffer[4] == 'B') {
	    // shape stores 'B' in the base slot when a mark or '?' arrives without a base; the next
	    // call then flushes that cluster before looking at current.
	    this.flushBuffer();
	    this.reset();
	    return this.clusterWidth;
        }

	// flush at "virtual word boundaries"
	if (((lastChar >= '=') && (lastChar <= 'L') &&
	     (current >= '=') && (current <= 'L')) ||
	    ((lastChar >= 1) && (lastChar <= 3) &&
	     ((current >= '<') && (current <= 'M') ||
	      ((current >= 1) && (current <= 3)))) ||
	    ((lastChar == '<') && (current == '<'))) {
	    // Here and in every early flush below, current is not stored during this call. Example:
	    // lastChar '>' followed by 'A' falls within '=' to 'L' on both sides and ends the cluster.
	    this.flushBuffer();
	    this.reset();
	    return this.clusterWidth;
	}
        if (current == 'M' && (!escaped)) {
	    // An 'M' only sets escaped and is not stored; the switch below interprets the next
	    // character.
	    escaped = true;
	    lastChar = current;
	    return 0;
        }
	
        // charMap is indexed by the raw character, so current must be below its length.
        code = charMap[current];
	
        if (escaped) {
	    switch (current) {
	    case ('~'):
		// '~' moves the encoded base into the next prefix slot and turns off the table lookup.
		// Code 255 matches neither storing branch below, so nothing else is stored. The third such
		// prefix fills slot 3 and flushes.
		escaped = false;
		suppressed = true;
		code = encodeChar(buffer[4]);
		if (code == (char) 229)
		    code = (char) 221;
		buffer[4] = 0;
		buffer[1 + prefixCount] = code;
		prefixCount++;
		code = (char) 255;
		if (prefixCount > 2) {
		    flushBuffer();
		    reset();
		    return clusterWidth;
		}
		break;
	    case ('}'):
		// '}' yields a 248 mark; the mark branch below appends it and then sets lastChar to 'F'.
		escaped = false;
		code = (char) 248;
		break;
	    default:
		escaped = false;
		// An escape with no base stores a 'B' placeholder base with a 248 mark and flushes.
		if (buffer[4] == 0) {
		    buffer[4] = 'B';
		    buffer[5 + bufferLength] = (char) 248;
		    flushBuffer();
		    reset();
		    return clusterWidth;
		}
		if (current == 0) {
		    buffer[1 + prefixCount] = encodeChar(buffer[4]);
		    buffer[4] = 0;
		    prefixCount++;
		    flushBuffer();
		    reset();
		    return clusterWidth;
		}
		// Base 154 is removed and 250 is put in slot 8 (offset 3), with fixIndex set to match;
		// processing then continues with current.
		if (buffer[4] == (char) 154) {
		    buffer[4] = 0;
		    buffer[8] = (char) 250;
		    fixIndex = 3;
		    break;
		}
		switch (current) {
		case ('7'):
		    // '7' after base 128 turns the base into 162 and ends the call; otherwise the base
		    // moves to a prefix slot.
		    if (buffer[4] == (char) 128) {
			buffer[4] = (char) 162;
			lastChar = current;
			return 0;
		    }
		    buffer[1 + prefixCount] = encodeChar(buffer[4]);
		    buffer[4] = 0;
		    prefixCount++;
		    if (prefixCount > 2) {
			flushBuffer();
			reset();
			return clusterWidth;
		    }
		    break;
		case ('0'):
		    // '0' folds bases 143 and 157; for any other base, code 243 sends current down the
		    // mark branch, which records dotIndex.
		    switch (buffer[4]) {
		    case ((char) 143):
			buffer[4] = (char) 176;
			lastChar = current;
			return 0;
		    case ((char) 157):
			buffer[4] = (char) 177;
			lastChar = current;
			return 0;
		    default:
			code = (char) 243;
			break;
		    }
		    break;
		case ('$'):
		    if (buffer[4] == (char) 143) {
			buffer[4] = (char) 179;
			lastChar = current;
			return 0;
		    }
		    buffer[1 + prefixCount] = encodeChar(buffer[4]);
		    buffer[4] = 0;
		    prefixCount++;
		    if (prefixCount > 2) {
			flushBuffer();
			reset();
			return clusterWidth;
		    }
		    break;
		default:
		    // If marks are already present and the first one is not 'C', the escape closes the
		    // cluster with a 248 mark.
		    if (bufferLength >= 1 && (buffer[5] != 'C')) {
			buffer[5 + bufferLength] = (char) 248;
			flushBuffer();
			reset();
			return clusterWidth;
		    }
		    // Only characters 21 through 57 move the base into a prefix; any other character ends
		    // the cluster with a 248 mark.
		    if (!(current >= ((char) 21) && (current < (':')))) {
			code = (char) (248);
			buffer[5 + bufferLength] = code;
			bufferLength++;
			flushBuffer();
			reset();
			return clusterWidth;
		    }
		    buffer[1 + prefixCount] = encodeChar(buffer[4]);
		    buffer[4] = 0;
		    prefixCount++;
		    if (prefixCount > 2) {
			flushBuffer();
			reset();
			return clusterWidth;
		    }
		    break;
		}
		break;
	    }
	}
	// Unless the previous character was 'M', '~' or the reset value 0xFF, a base-class character
	// ends the open cluster. So the first character after reset never flushes here and starts the
	// new cluster.
	if ((lastChar != 'M') && (lastChar != '~') &&
	    (lastChar != (char) 255)) {
	    if (((current >= 4) && (current <= ';')) || (current == '=') ||
		((current >= 'N') && (current <= '|')) ||
		(current == (char) 0)) {
		flushBuffer();
		reset();
		return clusterWidth;
	    }
	}
	lastChar = current;
	if (current == '?') {
	    // '?' puts its code in slot 0, plus a 'B' placeholder base if none is present.
	    buffer[0] = code;
	    if (buffer[4] == 0)
		buffer[4] = 'B';
	}
	if ((current >= 4 && current <= ';' && code != (char) 243) ||
	    (current >= 'N' && current <= '|') || (current == '\0') ||
	    (current == '=')) {
	    // Base-class characters: codes 3 to 8, 10 and 11 expand into a fixed base plus one or two
	    // trailing marks, and any other code becomes the base; an escape's 243 is kept out of this
	    // branch.
	    switch (code) {
	    case ((char) 4):
		buffer[4] = (char) 171;
		buffer[5] = '|';
		bufferLength = 1;
		break;
	    case ((char) 7):
		buffer[4] = (char) 171;
		buffer[5] = (char) 244;
		bufferLength = 1;
		break;
	    case ((char) 6):
		buffer[4] = (char) 167;
		// The 250 sits at offset 0, so fixIndex records it directly.
		fixIndex = 0;
		buffer[5] = (char) 250;
		bufferLength = 1;
		break;
	    case ((char) 3):
		buffer[4] = (char) 165;
		buffer[5] = (char) 230;
		buffer[6] = '|';
		bufferLength = 2;
		break;
	    case ((char) 5):
		buffer[4] = (char) 165;
		buffer[5] = (char) 230;
		bufferLength = 1;
		break;
	    case ((char) 8):
		buffer[4] = (char) 165;
		buffer[5] = (char) 230;
		buffer[6] = (char) 235;
		bufferLength = 2;
		break;
	    case ((char) 10):
		buffer[4] = (char) 165;
		buffer[5] = (char) 230;
		buffer[6] = (char) 236;
		bufferLength = 2;
		break;
	    case ((char) 11):
		buffer[4] = (char) 165;
		buffer[5] = (char) 230;
		buffer[6] = (char) 244;
		bufferLength = 2;
		break;
	    default:
		buffer[4] = code;
		break;
	    }
	}
	if ((current >= 1 && current <= 3) ||
	    (current >= '@' && current <= 'M') || (current == '>') ||
	    (current == '<') || (code == (char) 243) ||
	    (code == (char) 248)) {
	    // Mark-class characters, plus the escape results 243 and 248, are appended to the trailing
	    // slots.
	    if (buffer[4] == 0)
		buffer[4] = 'B';
	    switch (code) {
	    case ((char) 12):
		// Codes 12, 2, 29 and 27 append 230 plus a second mark. If more than three marks are
		// already present, only the 230 is written, into slot 9, and the cluster flushes.
		buffer[5 + bufferLength] = (char) 230;
		if (bufferLength > 3) {
		    flushBuffer();
		    reset();
		    return clusterWidth;
		}
		buffer[5 + bufferLength + 1] = (char) 235;
		bufferLength += 2;
		break;
	    case ((char) 2):
		buffer[5 + bufferLength] = (char) 230;
		if (bufferLength > 3) {
		    flushBuffer();
		    reset();
		    return clusterWidth;
		}
		buffer[5 + bufferLength + 1] = '|';
		bufferLength += 2;
		break;
	    case ((char) 29):
		buffer[5 + bufferLength] = (char) 230;
		if (bufferLength > 3) {
		    flushBuffer();
		    reset();
		    return clusterWidth;
		}
		buffer[5 + bufferLength + 1] = (char) 236;
		bufferLength += 2;
		break;
	    case ((char) 27):
		buffer[5 + bufferLength] = (char) 230;
		if (bufferLength > 3) {
		    flushBuffer();
		    reset();
		    return clusterWidth;
		}
		buffer[5 + bufferLength + 1] = (char) 244;
		bufferLength += 2;
		break;
	    default:
		// A single mark is appended; the fifth one fills slot 9 and flushes the cluster.
		buffer[5 + bufferLength] = code;
		bufferLength++;
		if (bufferLength > 4) {
		    flushBuffer();
		    reset();
		    return clusterWidth;
		}
		if (code == (char) 248)
		    lastChar = 'F';
		break;
	    }
	    switch (code) {
	    case ((char) 28):
		if (bufferLength > 0) {
		    switch (buffer[5 + bufferLength - 1]) {
		    case ((char) 245):
			buffer[5 + bufferLength - 1] = (char) 164;
			break;
		    case ((char) 239):
			buffer[5 + bufferLength - 1] = (char) 254;
			break;
		    }
		}
		// Code 28 has just been appended as a mark. For the listed bases it is removed again and
		// the base changes, e.g. 129 becomes 174. For any other base it is overwritten with 'C',
		// which the escape branch tests in slot 5.
		switch (buffer[4]) {
		case ((char) 129):
		    buffer[4] = (char) 174;
		    bufferLength--;
		    buffer[5 + bufferLength] = 0;
		    break;
		case ((char) 128):
		    buffer[4] = (char) 173;
		    bufferLength--;
		    buffer[5 + bufferLength] = 0;
		    break;
		case ((char) 147):
		    buffer[4] = (char) 112;
		    bufferLength--;
		    buffer[5 + bufferLength] = 0;
		    break;
		case ((char) 153):
		    buffer[4] = (char) 115;
		    bufferLength--;
		    buffer[5 + bufferLength] = 0;
		    break;
		case ((char) 149):
		    bufferLength--;
		    buffer[5 + bufferLength] = 0;
		    buffer[4] = 'w';
		    break;
		case ((char) 161):
		    buffer[4] = 'r';
		    bufferLength--;
		    buffer[5 + bufferLength] = 0;
		    break;
		case ((char) 154):
		    buffer[4] = 'q';
		    bufferLength--;
		    buffer[5 + bufferLength] = 0;
		    break;
		case ((char) 141):
		    buffer[4] = 'z';
		    bufferLength--;
		    buffer[5 + bufferLength] = 0;
		    break;
		case ((char) 140):
		    buffer[4] = 'y';
		    bufferLength--;
		    buffer[5 + bufferLength] = 0;
		    break;
		case ((char) 135):
		    buffer[4] = '~';
		    bufferLength--;
		    buffer[5 + bufferLength] = 0;
		    break;
		case ((char) 182):
		    buffer[4] = (char) 183;
		    bufferLength--;
		    buffer[5 + bufferLength] = 0;
		    break;
		case ((char) 130):
		    buffer[4] = '#';
		    bufferLength--;
		    buffer[5 + bufferLength] = 0;
		    break;
		default:
		    bufferLength--;
		    buffer[5 + bufferLength] = 'C';
		    bufferLength++;
		    break;
		}
		break;
	    // The other recorded marks store their trailing offset, bufferLength - 1, for the flush
	    // passes.
	    case ((char) 249):
		altIndex = bufferLength - 1;
		break;
	    case ((char) 234):
		sideIndex = bufferLength - 1;
		break;
	    case ((char) 244):
		markI = bufferLength - 1;
		break;
	    case ((char) 250):
		fixIndex = bufferLength - 1;
		break;
	    case ((char) 233):
		accentIndex = bufferLength - 1;
		break;
	    case ((char) 232):
		markH = bufferLength - 1;
		break;
	    case ((char) 243):
		dotIndex = bufferLength - 1;
		break;
	    }
	}
	// The character was absorbed into the open cluster, so no width is reported yet.
	return 0;
    }
}
