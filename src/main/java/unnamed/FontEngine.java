/*
 * Shapes a stream of input codes into printable glyphs, one syllable at a time. shape() is called
 * once per code held in the inherited current field. It maps the code through codeMap and
 * typeTable and stores it as a prefix code (buffer[0]), a head code (buffer[1..3]), the base
 * (buffer[4]) or a body code (buffer[5] onward), returning 0 while the syllable is open. At a
 * boundary, flushSyllable rewrites the buffer in a fixed order: normalizeBuffer, lookupComposite,
 * then the 0x8d, 0x83 and 0x84 marker handlers. emitSyllable then writes glyphs and flags into the
 * inherited glyphs array and sums their widths into clusterWidth, which shape returns after reset
 * clears the buffer. The constructor loads every lookup table from one resource.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Font engine - maps input codes to printable glyphs using the tables
 * loaded from {@code /fontengine/data/banctable.dat}.
 */
public final class FontEngine extends CharReader {

  /**
   * Each flag is set by shape when a body code 0x8e, 0x8d, 0x83 or 0x84 is stored. normalizeBuffer
   * and flushSyllable run the matching rewrite only when its flag is set, and reset clears all
   * four.
   */
  private boolean hasMarkerF;
  private boolean hasMarkerG;
  private boolean hasMarkerH;
  private boolean hasMarkerI;

  /**
   * Each offset counts from buffer[5], so the marker sits at buffer[5 + offset]. shape sets it to
   * bodyCount - 1 right after storing the marker: a 0x8d stored as the second body code gives
   * gOffset 1, which is slot buffer[6]. reset sets all four to 0.
   */
  public int fOffset;                   // body position of the 0x8e marker
  public int gOffset;                   // body position of the 0x8d marker
  public int hOffset;                   // body position of the 0x83 marker
  public int iOffset;                   // body position of the 0x84 marker

  public int outIndex;                  // index to result glyphs array
  public int lastCode;                  // last input code
  public int headCount;                 // number of head codes (buffer 1..3)

  /**
   * The next body code goes to buffer[5 + bodyCount]; some paths write that slot without
   * incrementing the count.
   */
  public int bodyCount;                 // number of body codes (buffer 5..8)

  /**
   * Written only by searchLookup, and left at 0 whenever found is false.
   */
  public int resultCode;                // result code of the last lookup
  public boolean found;                 // whether the last lookup found a match

  /** Selects the alternate glyph for codes 0x83 and 0x84. */
  public boolean needsAdjust;

  /** Current code class. */
  public int currentType;

  /** Last code class. */
  public int lastType;
  /**
   * True after a 0x4d input code was held back; the next call to shape uses it to decide how the
   * following code joins the syllable.
   */
  public boolean viramaPending;
  /**
   * Taken from codeMap[current] unless the pending-0x4d handling replaces it; it indexes typeTable
   * and is what gets stored in the buffer.
   */
  private char internalCode;
  private char[] typeTable;         // internal code to code class
  public char[] codeMap;            // input code to internal code
  private char[] glyphTable;        // internal code to printable character
  private int[] firstGlyph;         // first glyph of composed codes
  private int[] secondGlyph;        // second glyph of composed codes
  private int[] lookupStart;        // lookup start position per group
  private int[] lookupKeys;         // lookup keys
  private int[] lookupValues;       // lookup results

  /** Loads the tables from the resource; on failure the tables stay unset. */
  public FontEngine() {
    // Resets the inherited reader state before the tables are loaded.
    atEnd = false;
    position = 0;

    try {
      DataInputStream s = new DataInputStream(getClass().getResourceAsStream("/fontengine/data/banctable.dat"));

      byte[] table = StringUtils.readAll(s);

      // each table: 16-bit big-endian length followed by 16-bit big-endian entries
      int count=((table[0]&0xff)*256+(table[1]&0xff));
      // p always points at the next unread byte. Each count is read as high byte * 256 + low byte,
      // so bytes 0x01 0x2c give 300, and that table then takes 2 * 300 bytes.
      int p=2;

      // The eight tables are read back to back, so this order must match the resource layout.
      // typeTable is indexed by internal code, and codeMap by raw input code.
      typeTable = new char[count];
      int i=0;
      while (i<count) {
        typeTable[i++]=(char)((table[p]&0xff)*256+(table[p+1]&0xff));
        p+=2;
      }

      count=((table[p]&0xff)*256+(table[p+1]&0xff));
      p+=2;

      codeMap = new char[count];
      i=0;
      while (i<count) {
        codeMap[i++]=(char)((table[p]&0xff)*256+(table[p+1]&0xff));
        p+=2;
      }

      count=((table[p]&0xff)*256+(table[p+1]&0xff));
      p+=2;

      glyphTable=new char[count];
      i=0;
      while (i<count) {
        glyphTable[i++]=(char)((table[p]&0xff)*256+(table[p+1]&0xff));
        p+=2;
      }

      count=((table[p]&0xff)*256+(table[p+1]&0xff));
      p+=2;

      // firstGlyph and secondGlyph are indexed by a composed code; each gives a glyphTable index,
      // and emitSyllable writes the two glyphs one after the other.
      firstGlyph=new int[count];
      i=0;
      while (i<count) {
        firstGlyph[i++]=((table[p]&0xff)*256+(table[p+1]&0xff));
        p+=2;
      }

      count=((table[p]&0xff)*256+(table[p+1]&0xff));
      p+=2;

      secondGlyph=new int[count];
      i=0;
      while (i<count) {
        secondGlyph[i++]=((table[p]&0xff)*256+(table[p+1]&0xff));
        p+=2;
      }

      count=((table[p]&0xff)*256+(table[p+1]&0xff));
      p+=2;

      // lookupStart, lookupKeys and lookupValues together form the grouped search table read by
      // searchLookup.
      lookupStart=new int[count];
      i=0;
      while (i<count) {
        lookupStart[i++]=((table[p]&0xff)*256+(table[p+1]&0xff));
        p+=2;
      }

      count=((table[p]&0xff)*256+(table[p+1]&0xff));
      p+=2;

      lookupKeys=new int[count];
      i=0;
      while (i<count) {
        lookupKeys[i++]=((table[p]&0xff)*256+(table[p+1]&0xff));
        p+=2;
      }

      count=((table[p]&0xff)*256+(table[p+1]&0xff));
      p+=2;

      lookupValues=new int[count];
      i=0;
      while (i<count) {
        lookupValues[i++]=((table[p]&0xff)*256+(table[p+1]&0xff));
        p+=2;
      }

      // Reached only when every table was read. An exception anywhere above is swallowed, leaving
      // the table being read and all later ones null.
      s.close();
    } catch (Exception e) {}
  }

  /** Rearranges body codes and replaces some head pairs before output. */
  private final void normalizeBuffer() {
    // Scans body slots buffer[5..8]; a 0x89 or 0x8b found there is rewritten against the other
    // body codes.
    for (int pos=5; pos<=8; pos++) {
      if (buffer[pos]==(char)0x89) {
        // With a 0x89 at pos, a 0x82 or 0x88 anywhere in the body becomes 'y' or 'z' and absorbs
        // the 0x89 slot. A 0x80 placed before it swaps places instead: body 0x80, 0x89 at
        // buffer[5..6] becomes 0x89, 0x80.
        for (int n=5; n<=8; n++) {
          if (buffer[n] == (char)0x82) {
            buffer[n] = 'y';
            buffer[pos] = (char)0;
          }
          if (buffer[n] == (char)0x88) {
            buffer[n] = 'z';
            buffer[pos] = (char)0;
          }
          if ((buffer[n] == (char)0x80) && (n<pos)) {
            buffer[pos] = buffer[n];
            buffer[n] = (char)0x89;
          }
        }
        // A 0x81 prefix in buffer[0] also absorbs the 0x89, becoming 'i'.
        if (buffer[0] == (char)0x81) {
          buffer[0] = 'i';
          buffer[pos] = (char)0;
        }
      }
      // A 0x8b is moved in front of any earlier 0x80, 0x82 or 0x88 by swapping, one swap per match
      // as n advances.
      if (buffer[pos]==(char)0x8b) {
        for (int n=5; n<=8; n++) {
          switch (buffer[n]) {
            case (char)0x80:
            case (char)0x82:
            case (char)0x88:
              if (n<pos) {
                buffer[pos] = buffer[n];
                buffer[n] = (char)0x8b;
              }
              break;
          }
        }
      }
    }

    // Applies only after shape recorded a 0x8e marker; fOffset locates that slot, which is cleared
    // once the base takes the combined value.
    if (buffer[4] == '`' && hasMarkerF) {
      buffer[4] = (char)0x17b;
      buffer[5+fOffset] = (char)0;
    }

    // The head-pair replacements below apply only to base 'V'. A matching pair in buffer[1..2] is
    // cleared and the base replaced, while buffer[3] is left as it is. Because buffer[1] is
    // cleared, at most one pair can match.
    if (buffer[4]!='V') return;

    if (buffer[1]=='G' && buffer[2]=='G') {
      buffer[1] = (char)0;
      buffer[2] = (char)0;
      buffer[4] = (char)0xad;
    }
    if (buffer[1]=='Q' && buffer[2]=='Q') {
      buffer[1] = (char)0;
      buffer[2] = (char)0;
      buffer[4] = (char)0x14a;
    }
    if (buffer[1]=='Q' && buffer[2]=='R') {
      buffer[1] = (char)0;
      buffer[2] = (char)0;
      buffer[4] = (char)0x14b;
    }
    if (buffer[1]=='O' &&  buffer[2]=='O') {
      buffer[1] = (char)0;
      buffer[2] = (char)0;
      buffer[4] = (char)0x148;
    }
    if (buffer[1]=='S' &&  buffer[2]=='O') {
      buffer[1] = (char)0;
      buffer[2] = (char)0;
      buffer[4] = (char)0x153;
    }
    if (buffer[1]=='E' &&  buffer[2]=='F') {
      buffer[1] = (char)0;
      buffer[2] = (char)0;
      buffer[4] = (char)0x16f;
    }
    if (buffer[1]=='@' &&  buffer[2]=='O') {
      buffer[1] = (char)0;
      buffer[2] = (char)0;
      buffer[4] = (char)0x142;
    }
    if (buffer[1]=='_'  && buffer[2]=='O') {
      buffer[1] = (char)0;
      buffer[2] = (char)0;
      buffer[4] = (char)0x178;
    }
    if (buffer[1]=='S'  && buffer[2]=='Q') {
      buffer[1] = (char)0;
      buffer[2] = (char)0;
      buffer[4] = (char)0x154;
    }
  }

  /**
   * Searches the lookup entries of a group linearly for a key.
   *
   * @param group  group code; its entries start at lookupStart[group - 0x40].
   * @param key    key to search.
   */
  private final void searchLookup(int group, int key) {
    // Cleared first, so a miss leaves found false and resultCode 0.
    found = false;
    resultCode = 0;

    // lookupStart[group - 0x40] points at a count n in lookupKeys, followed by n keys; each key's
    // result is at the same index in lookupValues. With lookupStart[2] = 10 and lookupKeys[10] =
    // 3, group 0x42 checks lookupKeys[11..13]. The group must be at least 0x40, and a count of 0
    // finds nothing.
    int pos=lookupStart[group-0x40];
    int end=pos + lookupKeys[pos];
    while ((pos != end) && (!found)) {
      pos++;
      if (lookupKeys[pos] == key) {
        found = true;
        resultCode = lookupValues[pos];
      }
    }
  }

  /** Combines the last head code with the base code via the lookup table. */
  private final void lookupComposite() {
    // A head pair '@','^' in buffer[1..2] collapses to 0x64, and the third head code moves up into
    // buffer[2].
    if ((buffer[1] == '@') && (buffer[2] == '^')) {
      buffer[1] = (char)0x64;
      buffer[2] = buffer[3];
      buffer[3] = (char)0;
    }

    // startbuf and startpos name a slot to clear on the next loop turn; fullRange false means that
    // clear is still owed.
    int startpos=0;
    char[] startbuf=null;
    boolean fullRange=true;

    // The same collapse one slot later: buffer[2] becomes 0x64, and buffer[3] is cleared on the
    // first loop turn.
    if ((buffer[2] == '@') && (buffer[3] == '^')) {
      buffer[2] = (char)0x64;
      startbuf=buffer;
      startpos = 3;
      fullRange=false;
    }

    // Each turn first performs an owed clear. Then, while buffer[3] is empty, the head codes shift
    // one slot right and buffer[1] is cleared. A single head 'A' in buffer[1] is shifted twice
    // until it sits in buffer[3]. Because flushSyllable calls this only when buffer[1] is
    // non-zero, two shifts always fill buffer[3] and the loop ends.
    while (true) {
      if (!fullRange) {
        startbuf[startpos]=(char)0;
        fullRange=true;
      } else {
       if (buffer[3] == (char)0) {
         buffer[3] = buffer[2];
         buffer[2] = buffer[1];
         startbuf = buffer;
         startpos = 1;
         fullRange=false;
         continue;
       }

       // The last head code is the group and the base is the key. A hit replaces the base with the
       // result and drops that head code.
       searchLookup(buffer[3], buffer[4]);

       if (found) {
         buffer[4] = (char)resultCode;
         buffer[3] = (char)0;
       }

       // For these resulting bases, emitSyllable draws the 0x83 and 0x84 glyphs as
       // glyphTable[code] + 1.
       switch (buffer[4]) {
         case (char)0xa3:
         case (char)0xad:
         case (char)0xcd:
         case (char)0xec:
         case (char)0xfe:
         case (char)0x142:
         case (char)0x148:
         case (char)0x14c:
         case (char)0x153:
         case (char)0x16f:
         case (char)0x178:
         case (char)0x17c:
         case (char)0x17d:
         case (char)0x17f:
           needsAdjust = true;
           break;
       }
       return;
     }
    }
  }

  /** Handles the 0x8d marker depending on the base code. */
  private final void setVowelMark() {
    // Starts by clearing the 0x8d slot and assuming the adjusted 0x83/0x84 glyph. Each case then
    // folds the marker into the base, puts a replacement into the marker slot, or, by default,
    // puts 0x8d back.
    needsAdjust = true;
    buffer[5 + gOffset] = (char)0;

    char[] modbuf;
    int pos;
    char iso;

    switch (buffer[4]) {
      case '@':
        modbuf=buffer;
        pos=4;
        iso=(char)0x97;
        break;

      case 'A':
      case 'B':
      case 'C':
      case 'N':
      case 'P':
      case 'R':
      case 'S':
      case 'T':
      case 'V':
      case 'Y':
      case 'Z':
      case '[':
      case '\\':
      case ']':
      case '^':
      case 'f':
        // For these bases the marker slot holds 0x1f, which applyHMark and applyIMark test for,
        // and the plain 0x83/0x84 glyph is kept.
        buffer[5 + gOffset] = (char)0x1f;
        needsAdjust = false;
        return;

      // These bases keep their value; the marker slot gets 0x124 instead.
      case 'F':
      case '`':
      case '\u00a9':
        modbuf=buffer;
        pos=5 + gOffset;
        iso=(char)0x124;
        break;

      case 'G':
        modbuf=buffer;
        pos=4;
        iso=(char)0x195;
        break;

      case 'L':
        modbuf=buffer;
        pos=4;
        iso=(char)0x197;
        break;

      case 'O':
        modbuf=buffer;
        pos=4;
        iso=(char)0xc3;
        break;

      case 'Q':
        modbuf=buffer;
        pos=4;
        iso=(char)0x198;
        break;

      case 'U':
        // 'U' and 'X' fold the marker straight into a new base and keep the plain 0x83/0x84 glyph,
        // leaving the marker slot zeroed.
        buffer[4] = (char)0x19f;
        needsAdjust = false;
        return;

      case 'W':
        modbuf=buffer;
        pos=4;
        iso=(char)0x19e;
        break;

      case 'X':
        buffer[4] = (char)0x1a4;
        needsAdjust = false;
        return;

      case '_':
        modbuf=buffer;
        pos=4;
        iso=(char)0x1ab;
        break;

      case '\u00d1':
        modbuf=buffer;
        pos=4;
        iso=(char)0x180;
        break;

      case '\u00d4':
        modbuf=buffer;
        pos=4;
        iso=(char)0x175;
        break;

      case '\u00d5':
        modbuf=buffer;
        pos=4;
        iso=(char)0xd6;
        break;

      case '\u00da':
        modbuf=buffer;
        pos=4;
        iso=(char)0xdd;
        break;

      case '\u00df':
        modbuf=buffer;
        pos=4;
        iso=(char)0x19c;
        break;

      case '\u00e1':
        modbuf=buffer;
        pos=4;
        iso=(char)0xe6;
        break;

      case '\u015c':
        modbuf=buffer;
        pos=4;
        iso=(char)0x15a;
        break;

      case '\u016b':
        modbuf=buffer;
        pos=4;
        iso=(char)0x16c;
        break;

      // Any other base puts 0x8d back in its slot, so emitSyllable still draws it.
      default:
        modbuf=buffer;
        pos=5 + gOffset;
        iso=(char)0x8d;
    }

    // Every case that reaches here writes exactly one slot: either the base at buffer[4] or the
    // marker slot.
    modbuf[pos] = iso;
  }

  /** Handles the 0x83 marker depending on the base code. */
  private final void applyHMark() {
    char[] modbuf;
    int pos;
    char iso;

    // Reads buffer[5 + gOffset] as setVowelMark left it, since flushSyllable runs that first;
    // without a 0x8d marker, gOffset is 0 and this reads buffer[5]. Bases that absorb the 0x83
    // take a new value and have the marker slot zeroed. The others replace the marker with 0x1fe,
    // which emitSyllable draws as glyphTable[272].
    switch (buffer[4]) {
      case 'B':
        if (buffer[5 + gOffset] != (char)0x1f) {
          buffer[4] = (char)0x9a;
          modbuf=buffer;
          pos=5 + hOffset;
          iso=(char)0x0;
          break;
        }
        modbuf=buffer;
        pos=5 + hOffset;
        iso=(char)0x1fe;
        break;

      // 'P', 'R' and 'T' change only when the vowel slot holds 0x1f or 0x8d; otherwise the 0x83
      // stays.
      case 'P':
      case 'R':
      case 'T':
        if ((buffer[5 + gOffset] != (char)0x1f) && (buffer[5 + gOffset] != (char)0x8d)) {
          return;
        }
        modbuf=buffer;
        pos=5 + hOffset;
        iso=(char)0x1fe;
        break;

      case 'Z':
        buffer[4] = (char)0xb2;
        modbuf=buffer;
        pos=5 + hOffset;
        iso=(char)0x0;
        break;

      case ']':
        if (buffer[5 + gOffset] != (char)0x1f) {
          buffer[4] = (char)0x9f;
          modbuf=buffer;
          pos=5 + hOffset;
          iso=(char)0x0;
          break;
        }
        modbuf=buffer;
        pos=5 + hOffset;
        iso=(char)0x1fe;
        break;

      case ('`'):
        buffer[4] = (char)0x17a;
        modbuf=buffer;
        pos=5 + hOffset;
        iso=(char)0x0;
        break;

      case 'e':
        buffer[4] = (char)0xd7;
        modbuf=buffer;
        pos=5 + hOffset;
        iso=(char)0x0;
        break;

      case ('f'):
        buffer[4] = (char)0xe7;
        modbuf=buffer;
        pos=5 + hOffset;
        iso=(char)0x0;
        break;

      case ('\u00c3'):
        buffer[4] = (char)0x1b0;
        modbuf=buffer;
        pos=5 + hOffset;
        iso=(char)0x0;
        break;

      case ('\u00d5'):
        buffer[4] = (char)0x177;
        modbuf=buffer;
        pos=5 + hOffset;
        iso=(char)0x0;
        break;

      case ('\u00da'):
        buffer[4] = (char)0x152;
        modbuf=buffer;
        pos=5 + hOffset;
        iso=(char)0x0;
        break;

      case ('\u0198'):
        buffer[4] = (char)0x1b1;
        modbuf=buffer;
        pos=5 + hOffset;
        iso=(char)0x0;
        break;

      case ('\u019e'):
        buffer[4] = (char)0x1b3;
        modbuf=buffer;
        pos=5 + hOffset;
        iso=(char)0x0;
        break;

      case ('\u01ab'):
        modbuf=buffer;
        pos=5 + hOffset;
        iso=(char)0x1fe;
        break;

      // Any other base keeps its 0x83 marker unchanged.
      default: 
        return;
    }

    modbuf[pos] = iso;
  }

  /** Handles the 0x84 marker depending on the base code. */
  private final void applyIMark() {
    char[] modbuf;
    int pos;
    char iso;

    // Mirrors applyHMark for the 0x84 marker at iOffset, using 0x1ff (drawn as glyphTable[273]) as
    // the replacement.
    switch (buffer[4]) {
      case ('B'):
      case ('P'):
      case ('R'):
      case ('T'):
      case (']'):
       // These bases change only with 0x1f or 0x8d in the vowel slot; otherwise the 0x84 stays.
       if ((buffer[5 + gOffset] != (char)0x1f) && (buffer[5 + gOffset] != (char)0x8d)) {
         return;
       }
       modbuf=buffer;
       pos=5 + iOffset;
       iso=(char)0x1ff;
       break;

      case ('Z'):
        buffer[4] = (char)0xb3;
        modbuf=buffer;
        pos=5 + iOffset;
        iso=(char)0x0;
        break;

      case ('e'):
        buffer[4] = (char)0xc6;
        modbuf=buffer;
        pos=5 + iOffset;
        iso=(char)0x0;
        break;

      case ('f'):
        buffer[4] = (char)0xd9;
        modbuf=buffer;
        pos=5 + iOffset;
        iso=(char)0x0;
        break;

      case ('\u00c3'):
        buffer[4] = (char)0x1c0;
        modbuf=buffer;
        pos=5 + iOffset;
        iso=(char)0x0;
        break;

      case ('\u0198'):
        buffer[4] = (char)0x1c1;
        modbuf=buffer;
        pos=5 + iOffset;
        iso=(char)0x0;
        break;

      case ('\u019e'):
        buffer[4] = (char)0x1c3;
        modbuf=buffer;
        pos=5 + iOffset;
        iso=(char)0x0;
        break;

      case ('\u01ab'):
        modbuf=buffer;
        pos=5 + iOffset;
        iso=(char)0x1ff;
        break;

      default: 
        return;
    }

    modbuf[pos] = iso;
  }

  /**
   * Writes a glyph character onto the output.
   *
   * @param ch  glyph character to write.
   */
  private final void emitChar(char ch) {
    // Writes at outIndex and advances it; emitSyllable resets outIndex to 0 for each syllable.
    glyphs[outIndex].character = ch;
    // Widths are indexed from the space character, so ch must be at least 0x20 and within
    // glyphWidths; '#' (0x23) reads glyphWidths[3].
    clusterWidth += glyphWidths[ch - ' '];

    // Listed glyphs get flags 0 and every other glyph gets 2; emitSyllable later ORs 1 into the
    // last glyph of the syllable.
    glyphs[outIndex].flags = (ch == '#'  || ch == '$'
                                           || ch == 0x27 || ch == 0x2b ||
                                 ch == 0x43 || ch == 0x69 || ch == 0x6b ||
                                 ch == 0x71 || ch == 0xca || ch == 0xcb ||
                                 ch == 0xd0 || ch == 0xe1 || ch == 0xe2 ||
                                 ch == 0xe3 || ch == 0xe4 || ch == 0xed ||
                                 ch == 0xee || ch == 0xef || ch == 0xf0 ||
                                 ch == 0xf2 || ch == 0xf3 || ch == 0xfc)
                                ? 0
                                : 2;
    outIndex++;
  }

  /**
   * Writes the glyph sequence for the buffered syllable onto the
   * glyphs array.
   */
  private final void emitSyllable() {
    int pending = 0;              // 1 while a trailing 0xa1 glyph may be needed

    // Walks the slots from the prefix at 0 through 9 in order, so glyph order follows slot order:
    // prefix, head codes, base, body.
    outIndex = 0;
    int pos = 0;

    while (pos <= 9) {
      // A head code 'O' is drawn as 'm', which also suppresses the glyphTable[140] glyph added
      // after other head codes below.
      if (pos >= 1 && pos <= 3 &&
          buffer[pos] != '\0' &&
          buffer[pos] == 'O') {
        buffer[pos] = 'm';
      }
      char code = buffer[pos];

      // The 0xff placeholder for a missing base, and codes in the two ranges below, are drawn
      // straight from glyphTable before the switch; none of these codes appears in the switch.
      if (code == (char)0xff) {
        emitChar(glyphTable[code]);
      }

      if ((code >= 0x20) && (code <= 0x3F)) {
        emitChar(glyphTable[code]);
      }

      if ((code >= 0x57) && (code <= 0x60 || code == 0x63)) {
        emitChar(glyphTable[code]);
      }

      // Zero slots draw nothing. The switch groups codes by how they are drawn (one glyphTable
      // entry, two entries via firstGlyph and secondGlyph, or fixed characters) and by whether
      // they set pending.
      if (code != (char)0x0) {
        switch (code) {
          case '\u001f':
          case 'A':
          case 'B':
          case 'C':
          case 'F':
          case 'G':
          case 'N':
          case 'O':
          case 'P':
          case 'Q':
          case 'R':
          case 'S':
          case 'T':
          case 'V':
          case 'e':
          case 'f':
          case 'g':
          case 'i':
          case 'm':
          case 'p':
          case 'r':
          case 't':
          case 'u':
          case 'v':
          case 'w':
          case 'x':
          case '\u0081':
          case '\u0087':
          case '\u008a':
          case '\u0091':
          case '\u0094':
          case '\u0095':
          case '\u009e':
          case '\u00a3':
          case '\u00a4':
          case '\u00ab':
          case '\u00ac':
          case '\u00ad':
          case '\u00b7':
          case '\u00bf':
          case '\u00c0':
          case '\u00c1':
          case '\u00c3':
          case '\u00c7':
          case '\u00c8':
          case '\u00c9':
          case '\u00d0':
          case '\u00de':
          case '\u00e0':
          case '\u00e2':
          case '\u00e5':
          case '\u00e8':
          case '\u00e9':
          case '\u00ec':
          case '\u00ed':
          case '\u00f3':
          case '\u00f7':
          case '\u00f9':
          case '\u00fe':
          case '\u0124':
          case '\u0140':
          case '\u0148':
          case '\u014a':
          case '\u014c':
          case '\u014e':
          case '\u0150':
          case '\u0154':
          case '\u0162':
          case '\u0163':
          case '\u0164':
          case '\u0169':
          case '\u016f':
          case '\u0176':
          case '\u0179':
          case '\u017a':
          case '\u017c':
          case '\u017d':
          case '\u017f':
          case '\u0195':
          case '\u0198':
          case '\u019c':
          case '\u019d':
          case '\u019e':
            emitChar(glyphTable[code]);
            break;
          case '@':
          case 'E':
          case 'H':
          case 'I':
          case 'J':
          case 'K':
          case 'L':
          case 'M':
          case 'U':
          case 'a':
          case 'b':
          case 'd':
          case '~':
          case '\u0090':
          case '\u0092':
          case '\u0099':
          case '\u009a':
          case '\u009f':
          case '\u00af':
          case '\u00b0':
          case '\u00b1':
          case '\u00b5':
          case '\u00bb':
          case '\u00cb':
          case '\u00cd':
          case '\u00ee':
          case '\u00f0':
          case '\u00f4':
          case '\u00f5':
          case '\u00f6':
          case '\u00fb':
          case '\u00fc':
          case '\u0110':
          case '\u0111':
          case '\u0142':
          case '\u0145':
          case '\u014b':
          case '\u0161':
            emitChar(glyphTable[code]);
            // pending 1 means a 0xa1 glyph follows, either before the next code from the
            // 'n'...0x8f group or at the end of the syllable.
            pending = 1;
            break;
          case 'D':
            emitChar(glyphTable[code]);
            pending = 1;
            break;
          case 'l':
            emitChar(glyphTable[code]);
            break;
          case 'n':
          case 'o':
          case 'y':
          case 'z':
          case '\u0080':
          case '\u0082':
          case '\u0088':
          case '\u008f':
            // A pending 0xa1 is written before these codes, not after them, and pending is then
            // cleared.
            if (pending == 1) {
              emitChar((char)0xa1);
            }
            pending = 0;
            emitChar(glyphTable[code]);
            break;
          case 'q':
          case '\u00b3':
          case '\u00b4':
            emitChar(glyphTable[firstGlyph[code]]);
            emitChar(glyphTable[secondGlyph[code]]);
            break;
          case 's':
            emitChar(glyphTable[firstGlyph[code]]);
            emitChar((char)0xa1);
            emitChar(glyphTable[secondGlyph[code]]);
            break;
          // Fixed sequences of '-' and 0xff glyphs, not taken from glyphTable.
          case '{':
            emitChar('-');
            emitChar((char)0xff);
            emitChar('-');
            emitChar((char)0xff);
            emitChar('-');
            break;
          case '}':
            emitChar('-');
            emitChar((char)0xff);
            emitChar('-');
            break;
          case '\u007f':
          case '\u00a2':
          case '\u00ae':
          case '\u00bc':
          case '\u0170':
            emitChar(glyphTable[code]);
            break;
          case '\u0083':
          case '\u0084':
            // Bases 'a' and 'b' get an extra glyphTable[38] first; needsAdjust then picks
            // glyphTable[code] or the character one above it.
            switch (buffer[4]) {
              case ('a'):
              case ('b'):
                emitChar(glyphTable[38]);
                break;
            }
            if (! needsAdjust) {
              emitChar(glyphTable[code]);
            } else {
              emitChar((char)(glyphTable[code] + 1));
            }
            break;
          case '\u0085':
            // The inherited atWordStart selects a different glyphTable entry for 0x85 and 0x86.
            if (atWordStart) {
              emitChar(glyphTable[135]);
            } else {
              emitChar(glyphTable[code]);
            }
            break;
          case '\u0086':
            if (atWordStart) {
              emitChar(glyphTable[127]);
            } else {
              emitChar(glyphTable[code]);
            }
            break;
          case '\u0089':
            emitChar(glyphTable[code]);
            break;
          case '\u008b':
          case '\u008c':
          case '\u008e':
          case '\u0121':
            emitChar(glyphTable[code]);
            break;
          case '\u008d':
            // The pending 0xa1 goes before the 0x8d glyph only for the listed bases; otherwise it
            // stays pending.
            if (pending == 1) {
              switch (buffer[4]) {
                case 'E':
                case 'J':
                case 'K':
                case 'M':
                case '\u00ba':
                case '\u00bb':
                case '\u00cb':
                case '\u00d8':
                case '\u00ea':
                case '\u00f1':
                case '\u00f7':
                case '\u00fd':
                case '\u0179':
                  emitChar((char)0xa1);
                  pending = 0;
                  break;
              }
            }
            emitChar(glyphTable[code]);
            break;
          case '\u0093':
          case '\u0097':
          case '\u0098':
          case '\u009b':
          case '\u00a7':
          case '\u00a8':
          case '\u00b2':
          case '\u00c5':
          case '\u00c6':
          case '\u00ca':
          case '\u00d7':
          case '\u00d9':
          case '\u00e7':
            emitChar(glyphTable[firstGlyph[code]]);
            emitChar(glyphTable[secondGlyph[code]]);
            pending = 1;
            break;
          case '\u0096':
          case '\u00ba':
          case '\u00d8':
          case '\u00ea':
          case '\u00f1':
          case '\u00fd':
          case '\u016c':
          case '\u0175':
          case '\u01b0':
          case '\u01b1':
          case '\u01b2':
          case '\u01b3':
          case '\u01c0':
          case '\u01c1':
          case '\u01c2':
          case '\u01c3':
            emitChar(glyphTable[firstGlyph[code]]);
            emitChar(glyphTable[secondGlyph[code]]);
            pending = 1;
            break;
          case '\u009c':
          case '\u009d':
          case '\u00a0':
          case '\u00a1':
          case '\u00a5':
          case '\u00a6':
          case '\u00a9':
          case '\u00aa':
          case '\u00b8':
          case '\u00b9':
          case '\u00bd':
          case '\u00be':
          case '\u00c2':
          case '\u00c4':
          case '\u00cc':
          case '\u00d1':
          case '\u00d2':
          case '\u00d3':
          case '\u00d5':
          case '\u00d6':
          case '\u00da':
          case '\u00db':
          case '\u00dc':
          case '\u00dd':
          case '\u00df':
          case '\u00e3':
          case '\u00e4':
          case '\u00eb':
          case '\u00f2':
          case '\u00f8':
          case '\u00fa':
          case '\u0157':
          case '\u015a':
          case '\u015c':
          case '\u0178':
          case '\u017b':
          case '\u0180':
          case '\u0181':
            emitChar(glyphTable[firstGlyph[code]]);
            emitChar(glyphTable[secondGlyph[code]]);
            break;
          case '\u00b6':
            emitChar(',');
            break;
          case '\u00ce':
            emitChar('(');
            break;
          case '\u00cf':
            emitChar(')');
            break;
          case '\u00d4':
          case '\u016b':
            emitChar(glyphTable[firstGlyph[code]]);
            emitChar(glyphTable[secondGlyph[code]]);
            break;
          case '\u00e1':
          case '\u01a4':
          case '\u01ab':
            emitChar(glyphTable[firstGlyph[code]]);
            emitChar(glyphTable[secondGlyph[code]]);
            break;
          case '\u00e6':
            emitChar(glyphTable[firstGlyph[code]]);
            // An extra glyphTable[31] goes between the two composed glyphs.
            emitChar(glyphTable[31]);
            emitChar(glyphTable[secondGlyph[code]]);
            pending = 1;
            break;
          case '\u00ef':
            emitChar((char)0x7f);
            break;
          case '\u0141':
          case '\u0156':
          case '\u015e':
          case '\u0166':
          case '\u0174':
          case '\u017e':
            emitChar(glyphTable[firstGlyph[code]]);
            emitChar(glyphTable[secondGlyph[code]]);
            pending = 1;
            break;
          case '\u0143':
          case '\u0144':
          case '\u0146':
          case '\u0149':
          case '\u014d':
          case '\u0152':
          case '\u0153':
          case '\u0155':
          case '\u015b':
          case '\u015d':
          case '\u015f':
          case '\u0160':
          case '\u0165':
          case '\u016a':
          case '\u016d':
          case '\u0172':
          case '\u0173':
          case '\u0177':
            emitChar(glyphTable[firstGlyph[code]]);
            emitChar(glyphTable[secondGlyph[code]]);
            break;
          case '\u014f':
            emitChar('-');
            break;
          case '\u016e':
            emitChar(glyphTable[firstGlyph[code]]);
            emitChar(glyphTable[secondGlyph[code]]);
            pending = 1;
            break;
          case '\u0191':
            emitChar(glyphTable[firstGlyph[code]]);
            emitChar(glyphTable[secondGlyph[code]]);
            break;
          case '\u0197':
            emitChar(glyphTable[firstGlyph[code]]);
            emitChar((char)0xa1);
            emitChar(glyphTable[secondGlyph[code]]);
            break;
          case '\u019f':
            emitChar(glyphTable[firstGlyph[code]]);
            emitChar(glyphTable[secondGlyph[code]]);
            pending = 1;
            break;
          case '\u01a5':
          case '\u01a9':
          case '\u01ac':
            emitChar(glyphTable[firstGlyph[code]]);
            emitChar(glyphTable[secondGlyph[code]]);
            break;
          case '\u01fe':
            // 0x1fe and 0x1ff are written only by applyHMark and applyIMark, in place of a marker.
            emitChar(glyphTable[272]);
            pending = 1;
            break;
          case '\u01ff':
            emitChar(glyphTable[273]);
            pending = 1;
            break;
        }
      }
      // Every other non-zero head code is followed by glyphTable[140].
      if ((pos >= 1) && (pos <= 3) && (buffer[pos] != '\0') &&
          (buffer[pos] != 'm')) {
        emitChar(glyphTable[140]);
      }
      pos++;
    }

    // A 0xa1 still pending at the end of the walk is appended last.
    if (pending == 1) {
      emitChar((char)0xa1);
    }

    // mark the last emitted glyph
    if (outIndex > 0) {
      // Flag bit 1 marks the syllable's last glyph; nothing is marked when no glyph was written.
      glyphs[outIndex - 1].flags |= 1;
    }
  }

  /** Writes a completed syllable to the output. */
  private final void flushSyllable() {
    // Order matters. Normalization may clear head pairs before lookupComposite reads them, and
    // setVowelMark must run before applyHMark and applyIMark, which read the slot it writes.
    normalizeBuffer();

    // lookupComposite needs buffer[1] non-zero to end its shifting loop.
    if (buffer[1] != (char)0)
      lookupComposite();
    if (hasMarkerG)
      setVowelMark();
    if (hasMarkerH)
      applyHMark();
    if (hasMarkerI)
      applyIMark();

    // Zeroed just before emission so it holds only this syllable's widths, which shape returns.
    clusterWidth = 0;

    emitSyllable();
  }

  /** Resets the object. */
  public final void reset() {
    // Clears all per-syllable state except clusterWidth, so shape can still return it after
    // calling reset.
    hasMarkerH = false;
    hasMarkerI = false;
    hasMarkerG = false;
    hasMarkerF = false;
    needsAdjust = false;
    viramaPending = false;

    iOffset = 0;
    hOffset = 0;
    gOffset = 0;
    fOffset = 0;

    found = false;
    needsAdjust = false;

    bodyCount = 0;
    headCount = 0;
    outIndex = 0;

    lastType = 0;
    // 0xff falls in none of the boundary ranges tested at the top of shape.
    lastCode = 0xff;
    // currentType doubles as the loop index and ends at 10; shape sets it again before reading it.
    for (currentType = 0; currentType <= 9; currentType++)
      buffer[currentType] = (char)0;
  }

  /**
   * Feeds the current input code into the syllable buffer.
   * Returns the value accumulated while emitting a completed syllable,
   * or 0 while the syllable is still open.
   */
  public final int shape() {
    // buffer[4] is 0xff when a non-base code opened the syllable, so the following call flushes it
    // at once without storing the current code.
    if (buffer[4] == 255) {
      flushSyllable();
      reset();
      return clusterWidth;
    }

    // Boundary pairs of lastCode and current are: both in 0x3d..0x4c; lastCode 1..3 followed by
    // 0x3c..0x4d or 1..3; or two 0x3c. This call does not store the current code, and reset puts
    // lastCode back to 0xff.
    if ((((lastCode >= 0x3d) && (lastCode <= 0x4c)) &&
         ((current >= '=') && (current <= 'L'))) ||
        (((lastCode >= 0x1) && (lastCode <= 0x3)) &&
         (((current >= 0x3c) && (current <= 0x4d)) ||
          ((current >= 0x1) && (current <= 0x3)))) ||
        ((lastCode == 0x3c) && (current == 0x3c))) {
      flushSyllable();
      reset();
      return clusterWidth;
    }
    lastCode = current;

    // 'M', the virama, is taken together with the code after it
    if ((current == 0x4d) && (!viramaPending)) {
      // The 0x4d itself is not stored. A 0x4d arriving while one is already pending skips this and
      // is handled below as the code that follows it.
      viramaPending = true;
      return 0;
    }

    // The pending-0x4d cases below may override this value.
    internalCode = codeMap[current];
    if (viramaPending) {
      viramaPending = false;
      // After a held 0x4d, the listed codes turn the current base into the next head code and are
      // then processed normally as the new code.
      switch (current) {
        case 0x01:
        case 0x02:
        case 0x03:
        case '<':
        case '=':
        case '>':
        case '@':
        case 'A':
        case 'B':
        case 'C':
        case 'H':
        case 'K':
        case 'L':
        case 0xe0:
        case 0xe3:
        case 0xe4:
        case 0xe7:
          buffer[1 + headCount] = buffer[4];
          buffer[4] = 0;
          headCount++;
          break;

        // '?' and 'G' also demote the base, then flush without storing the current code.
        case '?':
        case 'G':
          buffer[1 + headCount] = buffer[4];
          buffer[4] = 0;
          headCount++;
          flushSyllable();
          reset();
          return clusterWidth;

        case '}':
          // '}' is stored as internal code 0x8c.
          internalCode = 0x8c;
          break;

        case '~':
          // '~' changes a base 0x4f into 0x6d and otherwise keeps the 0x4d pending; the '~' itself
          // is not stored either way.
          if (buffer[4] == 0x4f) {
             buffer[4] = 0x6d;
          } else {
             viramaPending = true;
          }
          return 0;

        default:
          // With no base yet, the syllable becomes the 0xff placeholder plus a 0x8c body code and
          // is flushed.
          if (buffer[4] == 0) {
            buffer[4] = 0xff;
            buffer[5 + bodyCount] = (char) 0x8c;
            bodyCount++;
            flushSyllable();
            reset();
            return clusterWidth;
          }

          // A current code 0 appends 140 (the same value as 0x8c) and flushes.
          if (current == 0) {
              internalCode = 140;
              buffer[5 + bodyCount] = internalCode;
              bodyCount++;
              flushSyllable();
              reset();
              return clusterWidth;
          }

          // Base 0x5A is removed and 0x8b is placed in buffer[8]. Setting lastType to 1 keeps the
          // base/body boundary check from firing on the following code.
          if (buffer[4] == 0x5A) {
            buffer[4] = 0x0;
            buffer[8] = 0x8b;
            lastType = 1;
            internalCode = codeMap[current];
            break;
          }

          switch (current) {
            case '/':
              internalCode = 0x8f;
              break;
            case '0':
              internalCode = 0x8d;
              break;
            default:
              // Without body codes, the base is demoted to a head code, flushing once three head
              // slots are full. With body codes, a 0x8c is written at the next body slot without
              // being counted, and the syllable is flushed.
              if (bodyCount < 1) {
                lastType = 1;
                buffer[1 + headCount] = buffer[4];
                headCount++;
                buffer[4] = (char) 0;
                if (headCount > 2) {
                  flushSyllable();
                  reset();
                  // lastCode is restored after reset so the next boundary test compares against
                  // this code.
                  lastCode = current;
                  return clusterWidth;
                }
                else {
                  break;
                }
              } else {
                buffer[5 + bodyCount] = (char) 0x8c;
                flushSyllable();
                reset();
                return clusterWidth;
              }
          }
      }
    }

    // The classes handled below are 1 head, 4 base, 5 body and 9 prefix; any other class is only
    // recorded in lastType.
    currentType = typeTable[internalCode];

    // Any class up to 4 arriving after a base or body class closes the syllable; the current code
    // is not stored.
    if ((lastType >= 4) && (currentType <= 4)) {
      flushSyllable();
      reset();
      lastCode = current;
      return clusterWidth;
    }

    // A syllable opened by a non-base code gets the 0xff placeholder, which makes the next call
    // flush it.
    if (buffer[4] == 0)
      buffer[4] = (char) 0xff;

    switch (currentType) {

      case 1:                        // head code
        buffer[1 + headCount] = internalCode;
        headCount++;
        // The third head code fills buffer[3], so the syllable is flushed with it included.
        if (headCount > 2) {
          flushSyllable();
          reset();
          lastCode = current;
          return clusterWidth;
        } else {
        break;
        }

      case 4:                        // base code
        // Internal code 0x11 expands into base 0x70 with body 0x80, and is then recorded in
        // lastType as a body code.
        if (internalCode == 0x11) {
          buffer[4] = 0x70;
          buffer[5] = 0x80;
          bodyCount = 1;
          currentType = 5;
        } else {
          buffer[4] = internalCode;
        }
        break;

      case 5:                        // body code
        if (buffer[4] == (char) 0) {
          buffer[4] = 0xff;
        }

        switch (internalCode) {

          case 0x12:
            // 0x12 and 0x13 set prefix 0x85 and store body 0x80 or 0x88. Once four body codes
            // exist, the next one is written to buffer[9] and the syllable is flushed.
            buffer[0] = 0x85;
            buffer[5 + bodyCount] = (char) 0x80;
            if (bodyCount > 3) {
                  flushSyllable();
                  reset();
                  lastCode = current;
                  return clusterWidth;
            } else {
                  bodyCount++;
            }
            break;

          case 0x13:
            buffer[0] = (char) 0x85;
            buffer[5 + bodyCount] = (char) 0x88;
            if (bodyCount > 3) {
                  flushSyllable();
                  reset();
                  lastCode = current;
                  return clusterWidth;
            } else {
                bodyCount++;
            }
            break;

          case 0x14:
            // 0x14 writes 0x67 at the next body slot without counting it, except after base 'L' or
            // 'M'; the second switch decides whether it is kept.
            if ((buffer[4] != 'L') && (buffer[4] != 'M')) {
              buffer[5 + bodyCount] = (char) 0x67;
            }
            break;

          default:
            // Other body codes are appended; a fifth one lands in buffer[9] and flushes the
            // syllable.
            buffer[5 + bodyCount] = internalCode;
            bodyCount++;
            if (bodyCount > 4) {
              flushSyllable();
              reset();
              lastCode = current;
              return clusterWidth;
            } else {
              break;
            }
          }
          switch (internalCode) {
            case 0x14:
              // With earlier body codes, a previous 0x89 becomes 0x77, followed by a counted 0x89
              // that overwrites the 0x67, and currentType becomes 4. A previous 0x8e becomes 0x7c.
              if (bodyCount > 0) {
                switch (buffer[5 + bodyCount - 1]) {
                  case 0x89:
                    buffer[5 + bodyCount - 1] = (char) (0x77);
                    buffer[5 + bodyCount] = 0x89;
                    bodyCount++;
                    currentType = 4;
                    break;
                  case (char)0x8e:
                    buffer[5 + bodyCount - 1] = (char) (0x7c);
                    break;
                }
                break;
              }
              // With no body codes, base 'L' or 'M' is replaced and nothing is stored, while other
              // bases keep the 0x67 by counting it. Either way currentType becomes 4, so a
              // following head or base code starts a new syllable.
              switch (buffer[4]) {
                case 'L':
                  buffer[4] = 0x61;
                  break;
                case 'M':
                  buffer[4] = 0x62;
                  break;
                default:
                  bodyCount++;            // count the dot 0x67 written above, or a vowel sign after it overwrites it
              }
              currentType = 4;
              break;
            case 0x83:
              // Marker codes record bodyCount - 1, the slot just written, for the flush-time
              // handlers.
              hasMarkerH = true;
              hOffset = bodyCount - 1;
              break;
            case 0x84:
              hasMarkerI = true;
              iOffset = bodyCount - 1;
              break;
            case 0x8d:
              hasMarkerG = true;
              gOffset = bodyCount - 1;
              break;
            case 0x8e:
                hasMarkerF = true;
                fOffset = bodyCount - 1;
                break;
          }
          break;

        case 9:
          // Class 9 codes go to the prefix slot buffer[0], replacing any earlier prefix.
          if (buffer[4] == (char) 0) {
            buffer[4] = 0xff;
          }
          buffer[0] = internalCode;
          break;
        }

      // Returning 0 tells the caller the syllable is still open.
      lastType = currentType;
      return 0;
    }
}
