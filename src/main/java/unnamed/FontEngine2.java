/*
 * Turns a sequence of input values into clusters of glyph codes for one font, using lookup tables
 * read from a packed binary resource. Each call to shape reads one input value from the inherited
 * current field and either stores it in a ten-slot buffer and returns 0, or ends the cluster.
 * Ending a cluster means flush, which runs fixSpecialSequences, then mapGlyph, then emitBuffer.
 * Those steps rewrite the buffer and then write glyphs into the inherited glyphs array, adding
 * their widths into clusterWidth, which shape returns. Every flush in shape is followed by reset,
 * which clears the buffer and counters. The buffer, currentKey, lastClass, lastKey, viramaPending
 * and accentPending carry state from one call to the next.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Extends CharReader, whose buffer, glyphs, glyphWidths, current, code and clusterWidth fields
 * hold the input, the pending cluster and the output used by every method here.
 */
public class FontEngine2 extends CharReader
{
  /**
   * Class of the last value stored in the cluster. A stored class of 1 or more followed by a class
   * of 0 or 1 ends the cluster in shape; the branch that follows an 'M' sets it to 5.
   */
  private int lastClass;
  /**
   * Number of class-3 values stored from slot 3 upward; fixSpecialSequences reads the last of them
   * at buffer[3 + charCount - 1].
   */
  private int charCount;
  /**
   * Index of the next free entry in glyphs; emitBuffer sets it to 0 and emitGlyph advances it by
   * one per glyph.
   */
  private int outCount;
  /**
   * Code of the base in slot 1; mapGlyph and emitBuffer use currentKey - 64 as a table index. It
   * is 0 for the 257 placeholder and 102 after a special sequence, which is above 99, so mapGlyph
   * skips it.
   */
  private int currentKey;
  /**
   * Value of slot 3 taken by mapGlyph before it clears that slot; it selects which mark branch
   * runs.
   */
  private int savedChar;
  /**
   * Class of the value shape is handling; reset also uses it as its loop counter and then sets it
   * to 0.
   */
  private int currentClass;
  /**
   * Set to 1 by mapGlyph when the base's accent glyph must follow slot 2. emitBuffer emits that
   * accent for keys 70, 75, 77, 80, 82, 85 and 87 and clears the flag after its loop.
   */
  private int accentPending;
  /**
   * Becomes 1 after an input of 'M' (77), so the next input goes through the special branch in
   * shape.
   */
  private int viramaPending;
  /**
   * Number of combining values placed in slots 5 to 8 by that branch; a fourth one forces a flush.
   */
  private int extraCount;
  /**
   * Previous raw input value, used by the adjacent-pair break test in shape. reset sets it to
   * 0xFF, which lies outside every range that test checks, so the first value after a reset never
   * breaks on it.
   */
  private char lastKey;
  /**
   * Class per internal code, indexed by the value from keyCodes. shape stores class 1 in slot 1,
   * class 0 in slot 0, class 3 from slot 3 upward and class 9 in slot 9.
   */
  private int[] charClass;
  /**
   * Base value per key, indexed by currentKey - 64; mapGlyph copies it into slot 1.
   */
  private char[] baseChars;
  /**
   * Combining value per key code, indexed by keyCodes[current] - 64, used only in the branch after
   * 'M'.
   */
  private int[] combiningTable;
  
  /**
   * Maps a raw input value to its internal code; shape indexes it with current, so every input
   * must be smaller than its length.
   */
  public int[] keyCodes;
  /**
   * Glyph code per buffer value; values from 512 upward are reached through extIndex.
   */
  private int[] glyphCodes;
  /**
   * Offset added to 512 to find a buffer value's secondary glyph in glyphCodes.
   */
  private int[] extIndex;
  /**
   * For each base key (currentKey - 64), the index into glyphCodes of the base glyph.
   */
  private int[] baseIndex;
  /**
   * For each base key, a glyph code that is emitted as it is, not looked up in glyphCodes.
   */
  private int[] accentGlyphs;
  
  public FontEngine2()
  {
    // Loads the default table resource.
    this("/fontengine/data/telctable.dat");
  }

  // the same shaping over another script's table (Kannada's)
  protected FontEngine2(String tableName)
  {
    // Starts the inherited reader state at position 0 and not at the end.
    super.atEnd = false;
    super.position = 0;
    // Any exception while reading or parsing is caught and ignored. A missing resource or a short
    // table therefore leaves the later arrays null, and the failure shows only when shape or flush
    // uses them.
    try
    {
      // The resource is found relative to this class, and the whole stream is read into one array
      // before parsing.
      DataInputStream is=new
            DataInputStream(getClass().getResourceAsStream(tableName)); 
      byte[] table = StringUtils.readAll(is);
      int i=0;
      // Each of the eight sections is a big-endian 16-bit count followed by that many big-endian
      // 16-bit values, in this fixed order: classes, base values, combining values, key codes,
      // glyph codes, extension offsets, base indexes, accent glyphs. For example, the bytes 0x01
      // 0x02 give 1*256 + 2 = 258.
      int l= (table[i]&0xff)*256 + (table[i+1]&0xff); i += 2;
      this.charClass = new int[l];
      
      int k=0;
      while (k < l)
      {
        this.charClass[k]=(table[i] & 0xFF) * 256 + (table[(i + 1)] & 0xFF);
        k++;i += 2;
      }
      // The cursor i carries on from the end of the previous section, so sections must follow one
      // another with no padding between them.
      l= (table[i]&0xff)*256 + (table[i+1]&0xff); i += 2;
      this.baseChars = new char[l];
      k=0;
      while (k < l)
      {
        // Stored as char, so the unsigned 16-bit value is kept exactly.
        this.baseChars[k]=(char)((table[i] & 0xFF) * 256 + (table[(i + 1)] & 0xFF));
        k++;i += 2;
      }
      l= (table[i]&0xff)*256 + (table[i+1]&0xff); i += 2;
      this.combiningTable = new int[l];
      k=0;
      while (k < l)       
      {
        this.combiningTable[k]=(table[i] & 0xFF) * 256 + (table[(i + 1)] & 0xFF);
        k++;i += 2;
      }
      l= (table[i]&0xff)*256 + (table[i+1]&0xff); i += 2;
      
      this.keyCodes = new int[l];
      k=0;
      while (k < l)
      {
        this.keyCodes[k]=(table[i] & 0xFF) * 256 + (table[(i + 1)] & 0xFF);
        k++;i += 2;
      }
      l= (table[i]&0xff)*256 + (table[i+1]&0xff); i += 2;
      this.glyphCodes = new int[l];
      k=0;
      while (k < l)
      {
        this.glyphCodes[k]=(table[i] & 0xFF) * 256 + (table[(i + 1)] & 0xFF);
        k++;i += 2;
      }
      l= (table[i]&0xff)*256 + (table[i+1]&0xff); i += 2;
      this.extIndex = new int[l];
      k=0;
      while (k < l)
      {
        this.extIndex[k]=(table[i] & 0xFF) * 256 + (table[(i + 1)] & 0xFF);
        k++;i += 2;
      }
      l= (table[i]&0xff)*256 + (table[i+1]&0xff); i += 2;
      this.baseIndex = new int[l];
      k=0;
      while (k < l)
      {
        this.baseIndex[k]=(table[i] & 0xFF) * 256 + (table[(i + 1)] & 0xFF);
        k++;i += 2;
      }
      l= (table[i]&0xff)*256 + (table[i+1]&0xff); i += 2;
      this.accentGlyphs = new int[l];
      k=0;
      while (k < l)
      {
        this.accentGlyphs[k]=(table[i] & 0xFF) * 256 + (table[(i + 1)] & 0xFF);
        k++;i += 2;
      }
     is.close();
    }catch (Exception e){}
  }
  
  /**
   * Rewrites a few base and mark combinations before mapGlyph runs. The first two rules replace
   * the mark 276 in slot 3 with the single value 486 or 487 in slot 5. The others clear slots 0, 3
   * and 5, put one fixed value (301, 302, 303, 308, 312 or 313) in slot 1 and set currentKey to
   * 102. That leaves mapGlyph with nothing to do, and emitBuffer emits the matching fixed glyph.
   */
  private final void fixSpecialSequences()
  {
    // Clearing slot 3 makes mapGlyph take its case 0 branch.
    if ((this.currentKey == 84) && (buffer[5] == 20) && (buffer[3] == 276))
    {
      buffer[3] = 0;
      buffer[5] = 486;
    }
    if ((this.currentKey == 85) && (buffer[5] == 21) && (buffer[3] == 276))
    {
      buffer[3] = 0;
      buffer[5] = 487;
    }
    // Slot 0 holds 228 when the branch after 'M' in shape saw an input whose key code is 90.
    if ((buffer[0] == 228) && (this.currentKey == 95) && (buffer[5] == 463))
    {
      // The mark left in slot 3 (none, 274 or 275) chooses the replacement, and each return stops
      // any later rule from running.
      if (buffer[3] == 0)
      {
        buffer[3] = 0;
        buffer[0] = 0;
        buffer[5] = 0;
        buffer[1] = 302;
        this.currentKey = 102;
        return;
      }
      if (buffer[3] == 274)
      {
        buffer[3] = 0;
        buffer[0] = 0;
        buffer[5] = 0;
        buffer[1] = 308;
        this.currentKey = 102;
        return;
      }
      if (buffer[3] == 275)
      {
        buffer[3] = 0;
        buffer[0] = 0;
        buffer[5] = 0;
        buffer[1] = 303;
        this.currentKey = 102;
        return;
      }
    }
    if ((buffer[0] == 228) && (this.currentKey == 94) && (buffer[5] == 458))
    {
      if (buffer[3] == 0)
      {
        buffer[3] = 0;
        buffer[0] = 0;
        buffer[5] = 0;
        buffer[1] = 312;
        this.currentKey = 102;
        return;
      }
      if (buffer[3] == 275)
      {
        buffer[3] = 0;
        buffer[0] = 0;
        buffer[5] = 0;
        buffer[1] = 313;
        this.currentKey = 102;
        return;
      }
    }
    // Tests the last class-3 value rather than slot 3; with charCount 0 this reads slot 2.
    if ((this.currentKey == 93) && (buffer[0] == 228) && (buffer[3 + charCount - 1] == 275))
    {
      buffer[3] = 0;
      buffer[0] = 0;
      buffer[5] = 0;
      buffer[1] = 301;
      this.currentKey = 102;
    }
  }
  
  /**
   * Replaces slot 1 with the table base value for currentKey and combines it with the first mark
   * from slot 3. Each mark value then picks a result per key: a changed base in slot 1, a
   * secondary value in slot 2, a new value in slot 3, or by default the base plus a fixed offset.
   * Keys outside 64 to 99 return at once and leave the buffer as it was.
   */
  private final void mapGlyph()
  { 
    if ((this.currentKey < 64) || (this.currentKey > 99)) return;
    buffer[1] = this.baseChars[(this.currentKey - 64)];
    this.savedChar = buffer[3];
    // Slot 3 is cleared first, so the mark is not emitted again unless a branch writes a value
    // back. Default offsets by mark are: 273 adds 32 (' '), 274 adds 64, 275 adds 96 ('`'), 278
    // and 280 add 128, 279 adds 160, 281 adds 256 ('Ā'), 282 adds 288, 283 adds 320 and 284 adds
    // 352.
    buffer[3] = 0;    switch (this.savedChar)
    {
    // No mark: accentPending asks emitBuffer to add the base's accent glyph after slot 2.
    case 0: 
      this.accentPending = 1;
      switch (this.currentKey)
      {
      case 70: 
        buffer[2] = 671; break;
      case 75: 
      case 77: 
      case 80: 
      case 82: 
      case 87: 
        buffer[2] = 601; break;
      case 85: 
        // For key 85 the base moves to slot 2 and 697 takes slot 1, so 697's glyph comes first and
        // no accent is added.
        buffer[2] = buffer[1];
        buffer[1] = 697;
        this.accentPending = 0; break;
      }
      break;
    case 277: 
      this.accentPending = 1;
      switch (this.currentKey)
      {
      case 68: 
      case 73: 
        buffer[3] = 180; break;
      case 70: 
        buffer[2] = 671;
        buffer[3] = 180; break;
      case 71: 
        buffer[1] = 293; break;
      case 87: 
      case 82: 
      case 80: 
      case 77: 
      case 75: 
        buffer[2] = 601;
        buffer[3] = 180; break;
      case 84: 
        buffer[1] = 116; break;
      case 85: 
        buffer[2] = buffer[1];
        buffer[1] = 697;
        buffer[3] = 725;
        this.accentPending = 0; break;
      case 92: 
        buffer[1] = 148; break;
      case 64: 
        buffer[1] = 290; break;
      default: 
        buffer[3] = 180;
      }
      break;
    case 274: 
      switch (this.currentKey)
      {
      case 68: 
        buffer[1] = 769;
        this.accentPending = 1; break;
      case 70: 
        buffer[1] = 2; break;
      case 75: 
        buffer[1] = 5; break;
      case 80: 
        buffer[1] = 9; break;
      case 82: 
        buffer[1] = 12; break;
      case 87: 
        buffer[1] = 177; break;
      case 88: 
        buffer[1] = 169; break;
      case 85: 
        buffer[2] = buffer[1];
        buffer[1] = 698; break;
      case 98: 
        buffer[1] = 150;
        this.accentPending = 1; break;
      case 99: 
        buffer[1] = 296;
        this.accentPending = 1; break;
      case 73: 
        buffer[1] = 1025;
        this.accentPending = 1; break;
      case 77: 
        buffer[2] = 603;
        this.accentPending = 1; break;
      default: 
        // Example: a base value of 70 with mark 274 becomes 134.
        buffer[1] = ((char)(buffer[1] + 64));
      }
      break;
    case 278: 
      this.accentPending = 1;
      switch (this.currentKey)
      {
      case 68: 
        buffer[1] = 771; break;
      case 70: 
      case 75: 
      case 77: 
      case 80: 
      case 82: 
        buffer[2] = 605; break;
      case 73: 
        buffer[1] = 1027; break;
      case 88: 
        buffer[1] = 203; break;
      case 98: 
        buffer[1] = 182; break;
      case 99: 
        buffer[1] = 298; break;
      case 87: 
        buffer[2] = 711; break;
      case 85: 
        buffer[2] = buffer[1];
        buffer[1] = 700;
        this.accentPending = 0; break;
      default: 
        buffer[1] = ((char)(buffer[1] + 128));
      }
      break;
    case 279: 
      this.accentPending = 1;
      switch (this.currentKey)
      {
      case 68: 
        buffer[1] = 772; break;
      case 70: 
      case 75: 
      case 77: 
      case 80: 
      case 82: 
        buffer[2] = 606; break;
      case 73: 
        buffer[1] = 1028; break;
      case 88: 
        buffer[1] = 235; break;
      case 97: 
        buffer[1] = 239; break;
      case 98: 
        buffer[1] = 198; break;
      case 99: 
        buffer[1] = 299; break;
      case 87: 
        buffer[2] = 712; break;
      case 85: 
        buffer[2] = buffer[1];
        buffer[1] = 701;
        this.accentPending = 0; break;
      default: 
        buffer[1] = ((char)(buffer[1] + 160));
      }
      break;
    case 280: 
      switch (this.currentKey)
      {
      case 68: 
        buffer[1] = 771; break;
      case 70: 
      case 75: 
      case 77: 
      case 80: 
      case 82: 
      case 85: 
      case 87: 
        // For these keys the result is 1536 plus the key: key 70 gives 1606 and key 87 gives 1623,
        // and each is its own case in emitBuffer. The return skips the slot shift below.
        buffer[1] = ((char)(1536 + this.currentKey));
        return;
      case 73: 
        buffer[1] = 1027; break;
      case 88: 
        buffer[1] = 203; break;
      case 98: 
        buffer[1] = 182; break;
      case 99: 
        buffer[1] = 298; break;
      default: 
        buffer[1] = ((char)(buffer[1] + 128));
      }
      // Shifts slots 5 to 7 up one place, dropping the old slot 8, and puts 196 into slot 5.
      buffer[8] = buffer[7];
      buffer[7] = buffer[6];
      buffer[6] = buffer[5];
      buffer[5] = 196;
      // If any shifted value is in this set, slot 5 becomes 1280 instead of 196. emitBuffer emits
      // raw glyph 149 for 1280 but glyphCodes[196] for 196.
      int i = 6;
      while (i <= 8)
      {
        switch (buffer[i])
        {
        case 16: 
        case 17: 
        case 18: 
        case 27: 
        case 30: 
        case 449: 
        case 450: 
        case 451: 
        case 452: 
        case 455: 
        case 456: 
        case 457: 
        case 458: 
        case 459: 
        case 460: 
        case 461: 
        case 462: 
        case 463: 
          buffer[5] = 1280; break;
        }
        i++;
      }
      break;
    case 281: 
      switch (this.currentKey)
      {
      case 68: 
        buffer[1] = 773;
        break;
      case 70: 
      case 75: 
      case 77: 
      case 80: 
      case 82: 
      case 87: 
        buffer[2] = 766;
        break;
      case 73: 
        buffer[1] = 1029;
        break;
      case 85: 
        buffer[1] = 14;
        buffer[2] = 718;
        break;
      case 88: 
        buffer[1] = 203;
        buffer[3] = 164;
        break;
      case 89: 
        buffer[1] = 215;
        buffer[3] = 164;
        break;
      case 98: 
        buffer[1] = 214;
        break;
      case 99: 
        buffer[1] = 318;
        break;
      case 72: 
        buffer[1] = 200;
        buffer[3] = 164;
        break;
      default: 
        // 'Ā' is 256, so this default adds 256 to the base value.
        buffer[1] = ((char)(buffer[1] + 'Ā'));
      }
      break;
    case 282: 
      switch (this.currentKey)
      {
      case 68: 
        buffer[1] = 774;
        break;
      case 70: 
      case 75: 
      case 77: 
      case 80: 
      case 82: 
      case 87: 
        buffer[2] = 735;
        break;
      case 73: 
        buffer[1] = 1030;
        break;
      case 88: 
        buffer[1] = 314;
        break;
      case 98: 
        buffer[1] = 230;
        break;
      case 99: 
        buffer[1] = 319;
        break;
      case 85: 
        buffer[1] = 14;
        buffer[2] = 719;
        break;
      default: 
        buffer[1] = ((char)(buffer[1] + 288));
      }
      break;
    case 283: 
      switch (this.currentKey)
      {
      case 68: 
        buffer[1] = 775;
        break;
      case 70: 
      case 75: 
      case 77: 
      case 80: 
      case 82: 
      case 87: 
        buffer[2] = 687;
        break;
      case 73: 
        buffer[1] = 1031;
        break;
      case 88: 
        buffer[1] = 315;
        break;
      case 98: 
        buffer[1] = 246;
        break;
      case 99: 
        buffer[1] = 300;
        break;
      case 85: 
        buffer[1] = 14;
        buffer[2] = 704;
        break;
      default: 
        buffer[1] = ((char)(buffer[1] + 320));
      }
      break;
    case 284: 
      this.accentPending = 1;
      switch (this.currentKey)
      {
      case 68: 
        buffer[1] = 776; break;
      case 75: 
      case 77: 
      case 80: 
      case 82: 
        buffer[2] = 686; break;
      case 73: 
        buffer[1] = 1032; break;
      case 85: 
        buffer[2] = buffer[1];
        buffer[1] = 702;
        this.accentPending = 0; break;
      case 70: 
      case 87: 
        buffer[2] = 703; break;
      case 88: 
        buffer[1] = 316; break;
      case 98: 
        buffer[1] = 244; break;
      case 99: 
        buffer[1] = 259; break;
      default: 
        buffer[1] = ((char)(buffer[1] + 352));
      }
      break;
    case 276: 
      this.accentPending = 1;
      switch (this.currentKey)
      {
      case 68: 
      case 73: 
        buffer[3] = 164; break;
      case 70: 
        buffer[2] = 671;
        buffer[3] = 164; break;
      case 71: 
        buffer[1] = 292; break;
      case 87: 
      case 82: 
      case 80: 
      case 77: 
      case 75: 
        buffer[2] = 601;
        buffer[3] = 164; break;
      case 84: 
        buffer[1] = 100; break;
      case 85: 
        buffer[2] = buffer[1];
        buffer[1] = 697;
        buffer[3] = 724;
        this.accentPending = 0; break;
      case 92: 
        buffer[1] = 132; break;
      case 64: 
        buffer[1] = 495; break;
      default: 
        buffer[3] = 164;
      }
      break;
    case 273: 
      switch (this.currentKey)
      {
      case 68: 
        buffer[1] = 768; break;
      case 70: 
      case 75: 
      case 77: 
      case 80: 
      case 82: 
        buffer[2] = 602; break;
      case 73: 
        buffer[1] = 1024; break;
      case 99: 
        buffer[1] = 295; break;
      case 98: 
        buffer[1] = 134; break;
      case 88: 
        buffer[1] = 137; break;
      case 87: 
        buffer[2] = 607; break;
      case 85: 
        buffer[1] = 14;
        buffer[2] = 714; break;
      default: 
        buffer[1] = ((char)(buffer[1] + ' '));
      }
      break;
    case 275: 
      switch (this.currentKey)
      {
      case 68: 
        buffer[1] = 770;
        this.accentPending = 1; break;
      case 70: 
        buffer[1] = 3; break;
      case 75: 
        buffer[1] = 6; break;
      case 80: 
        buffer[1] = 10; break;
      case 82: 
        buffer[1] = 13; break;
      case 87: 
        buffer[1] = 209; break;
      case 88: 
        buffer[1] = 201; break;
      case 85: 
        buffer[2] = buffer[1];
        buffer[1] = 699; break;
      case 98: 
        buffer[1] = 166;
        this.accentPending = 1; break;
      case 99: 
        buffer[1] = 297;
        this.accentPending = 1; break;
      case 73: 
        buffer[1] = 1026;
        this.accentPending = 1; break;
      case 77: 
        buffer[2] = 604;
        this.accentPending = 1; break;
      default: 
        buffer[1] = ((char)(buffer[1] + '`'));
      }
      break;
    case 494: 
    case 493: 
      this.accentPending = 1;
      // Marks 493 and 494 are kept in slot 6 so that emitBuffer still emits them after the base.
      buffer[6] = ((char)this.savedChar);
      switch (this.currentKey)
      {
      case 70: 
        buffer[2] = 671; break;
      case 77: 
      case 75: 
      case 82: 
      case 80: 
      case 87: 
        buffer[2] = 601; break;
      case 85: 
        buffer[2] = buffer[1];
        buffer[1] = 697;
        this.accentPending = 0;
      }
    }
  }

  /**
   * Appends one glyph code at outCount and adds its width to clusterWidth. glyphWidths is indexed
   * from 32, so the code must be at least 32. Codes in the listed set get flag 2 and all others
   * get 0; emitBuffer later ORs flag 1 into the last glyph.
   */
  private final void emitGlyph(int code)
  {
    glyphs[outCount].character = ((char)code);
    super.clusterWidth += glyphWidths[(code - 32)];
    int flags;
    switch (code)
    {
    case 80: 
    case 85: 
    case 89: 
    case 91: 
    case 93: 
    case 97: 
    case 101: 
    case 106: 
    case 111: 
    case 113: 
    case 116: 
    case 120: 
    case 122: 
    case 124: 
    case 126: 
    case 131: 
    case 136: 
    case 137: 
    case 148: 
    case 149: 
    case 150: 
    case 151: 
    case 154: 
    case 162: 
    case 166: 
    case 170: 
    case 174: 
    case 178: 
    case 181: 
    case 182: 
    case 185: 
    case 190: 
    case 194: 
    case 195: 
    case 197: 
    case 201: 
    case 202: 
    case 207: 
    case 211: 
    case 215: 
    case 216: 
    case 219: 
    case 222: 
    case 225: 
    case 229: 
      flags = 2;
      break;
    default: 
      flags = 0;
    }
    glyphs[outCount].flags = flags;
    outCount += 1;
  }
  
  /**
   * Walks slots 0 to 9 in order and emits glyphs for each value. A value from 1 to 63, from 512 to
   * 767, or equal to 257 is emitted as glyphCodes[value]. The large switch handles composite
   * values, mostly as the base glyph through baseIndex, a secondary glyph at glyphCodes[512 +
   * extIndex[value]] and the accent from accentGlyphs, in an order fixed for each case. A value of
   * 0 matches no branch, so empty slots emit nothing.
   */
  private final void emitBuffer()
  {
    // With nothing in slot 1 no glyphs are written, and clusterWidth stays at the 0 set by flush.
    if (buffer[1] == 0) return;
    // posR turns on once a slot holds a value from the set checked at the end of the loop. From
    // the next slot on, values in these two sets get a prefix glyph, 158 or 252, before their own
    // glyphs. Example: slot 5 = 20 and then slot 6 = 16 emits 158 and then glyphCodes[16].
    outCount = 0;    boolean posR = false;
    int pos = 0;
    while (pos <= 9)
    {
      if (posR) {
        switch (buffer[pos])
        {
        case 16: 
        case 17: 
        case 18: 
        case 27: 
        case 30: 
        case 449: 
        case 450: 
        case 451: 
        case 452: 
        case 455: 
        case 456: 
        case 457: 
        case 458: 
        case 459: 
        case 460: 
        case 461: 
        case 462: 
        case 463: 
        case 480: 
        case 482: 
        case 483: 
          emitGlyph(158);break;
        case 19: 
        case 20: 
        case 21: 
        case 22: 
        case 23: 
        case 24: 
        case 25: 
        case 28: 
        case 29: 
        case 31: 
        case 448: 
        case 453: 
        case 454: 
        case 481: 
        case 486: 
        case 487: 
        case 493: 
        case 494: 
          emitGlyph(252);
          break;
        }
      }
      // '\001' to '?' is 1 to 63.
      if ((buffer[pos] >= '\001') && (buffer[pos] <= '?')) {
        emitGlyph(glyphCodes[buffer[pos]]);
      }
      if ((buffer[pos] >= 512) && (buffer[pos] <= 767)) {
        emitGlyph(glyphCodes[buffer[pos]]);
      }
      if (buffer[pos] == 257) {
        emitGlyph(glyphCodes[257]);
      }
      
      switch (buffer[pos])
      {
      case 64: 
      case 66: 
      case 69: 
      case 76: 
      case 78: 
      case 80: 
      case 82: 
      case 86: 
      case 88: 
      case 90: 
      case 91: 
      case 95: 
      case 128: 
      case 138: 
      case 140: 
      case 141: 
      case 150: 
      case 160: 
      case 166: 
      case 170: 
      case 172: 
      case 173: 
      case 182: 
      case 192: 
      case 193: 
      case 194: 
      case 197: 
      case 198: 
      case 199: 
      case 202: 
      case 204: 
      case 205: 
      case 206: 
      case 208: 
      case 210: 
      case 213: 
      case 216: 
      case 217: 
      case 218: 
      case 219: 
      case 223: 
      case 224: 
      case 225: 
      case 226: 
      case 229: 
      case 231: 
      case 234: 
      case 236: 
      case 237: 
      case 238: 
      case 239: 
      case 240: 
      case 242: 
      case 244: 
      case 245: 
      case 248: 
      case 249: 
      case 250: 
      case 251: 
      case 294: 
      case 296: 
      case 297: 
      case 298: 
      case 299: 
      case 416: 
      case 417: 
      case 418: 
      case 421: 
      case 423: 
      case 426: 
      case 428: 
      case 429: 
      case 430: 
      case 432: 
      case 434: 
      case 437: 
      case 440: 
      case 441: 
      case 442: 
      case 443: 
      case 447: 
        // Base, then secondary part, then accent.
        emitGlyph(glyphCodes[baseIndex[(this.currentKey - 64)]]);
        emitGlyph(glyphCodes[(512 + extIndex[buffer[pos]])]);
        emitGlyph(this.accentGlyphs[(this.currentKey - 64)]);
        break;
      case 65: 
      case 67: 
      case 70: 
      case 71: 
      case 72: 
      case 74: 
      case 75: 
      case 79: 
      case 81: 
      case 84: 
      case 85: 
      case 89: 
      case 113: 
      case 118: 
      case 126: 
      case 129: 
      case 130: 
      case 133: 
      case 135: 
      case 142: 
      case 144: 
      case 145: 
      case 146: 
      case 149: 
      case 152: 
      case 153: 
      case 154: 
      case 155: 
      case 159: 
      case 161: 
      case 162: 
      case 164: 
      case 165: 
      case 167: 
      case 174: 
      case 176: 
      case 177: 
      case 178: 
      case 180: 
      case 181: 
      case 184: 
      case 185: 
      case 186: 
      case 187: 
      case 191: 
      case 196: 
      case 209: 
      case 212: 
      case 228: 
      case 256: 
      case 272: 
      case 273: 
      case 274: 
      case 275: 
      case 276: 
      case 277: 
      case 278: 
      case 279: 
      case 281: 
      case 282: 
      case 283: 
      case 284: 
      case 290: 
      case 292: 
      case 293: 
      case 309: 
      case 310: 
      case 311: 
      case 326: 
      case 331: 
      case 335: 
      case 337: 
      case 340: 
      case 369: 
      case 374: 
      case 448: 
      case 449: 
      case 450: 
      case 451: 
      case 452: 
      case 453: 
      case 454: 
      case 455: 
      case 456: 
      case 457: 
      case 458: 
      case 459: 
      case 460: 
      case 461: 
      case 462: 
      case 463: 
      case 464: 
      case 465: 
      case 467: 
      case 468: 
      case 480: 
      case 481: 
      case 482: 
      case 483: 
      case 484: 
      case 486: 
      case 487: 
      case 489: 
      case 493: 
      case 494: 
      case 495: 
      case 496: 
      case 497: 
      case 498: 
      case 499: 
      case 500: 
      case 501: 
      case 502: 
      case 503: 
      case 504: 
      case 505: 
      case 506: 
      case 507: 
      case 509: 
        emitGlyph(glyphCodes[buffer[pos]]);
        break;
      case 68: 
      case 73: 
      case 77: 
      case 102: 
        // Base and accent with no secondary part.
        emitGlyph(glyphCodes[baseIndex[(this.currentKey - 64)]]);
        emitGlyph(this.accentGlyphs[(this.currentKey - 64)]);
        break;
      case 83: 
      case 92: 
      case 93: 
      case 147: 
      case 156: 
      case 157: 
      case 179: 
      case 188: 
      case 189: 
      case 211: 
      case 220: 
      case 221: 
      case 243: 
      case 252: 
      case 253: 
      case 435: 
      case 444: 
      case 445: 
        // The secondary part is placed before the base.
        emitGlyph(glyphCodes[(512 + extIndex[buffer[pos]])]);
        emitGlyph(glyphCodes[baseIndex[(this.currentKey - 64)]]);
        break;
      case 87: 
      case 215: 
      case 247: 
      case 439: 
        emitGlyph(glyphCodes[baseIndex[(this.currentKey - 64)]]);
        emitGlyph(glyphCodes[(512 + extIndex[buffer[pos]])]);
        emitGlyph(this.accentGlyphs[(this.currentKey - 64)]);
        // Same as the first composite group, with glyphCodes[164] added at the end.
        emitGlyph(glyphCodes[164]);
        break;
      case 94: 
      case 158: 
      case 190: 
      case 222: 
      case 254: 
      case 446: 
        emitGlyph(glyphCodes[(512 + extIndex[buffer[pos]])]);
        emitGlyph(glyphCodes[baseIndex[(this.currentKey - 64)]]);
        break;
      case 96: 
      case 97: 
      case 98: 
      case 101: 
      case 103: 
      case 106: 
      case 108: 
      case 109: 
      case 110: 
      case 112: 
      case 114: 
      case 117: 
      case 120: 
      case 121: 
      case 122: 
      case 123: 
      case 127: 
      case 134: 
      case 214: 
      case 230: 
      case 246: 
      case 295: 
      case 300: 
      case 318: 
      case 319: 
      case 320: 
      case 321: 
      case 322: 
      case 325: 
      case 327: 
      case 330: 
      case 332: 
      case 333: 
      case 334: 
      case 336: 
      case 338: 
      case 341: 
      case 344: 
      case 345: 
      case 346: 
      case 347: 
      case 351: 
      case 352: 
      case 353: 
      case 354: 
      case 357: 
      case 359: 
      case 362: 
      case 364: 
      case 365: 
      case 366: 
      case 368: 
      case 370: 
      case 373: 
      case 376: 
      case 377: 
      case 378: 
      case 379: 
      case 383: 
      case 384: 
      case 385: 
      case 386: 
      case 389: 
      case 391: 
      case 394: 
      case 396: 
      case 397: 
      case 398: 
      case 400: 
      case 402: 
      case 405: 
      case 408: 
      case 409: 
      case 410: 
      case 411: 
      case 415: 
        emitGlyph(glyphCodes[baseIndex[(this.currentKey - 64)]]);
        emitGlyph(glyphCodes[(512 + extIndex[buffer[pos]])]);
        break;
      case 99: 
        // Fixed sequences like this one ignore currentKey and use set glyphCodes entries.
        emitGlyph(glyphCodes[697]);
        emitGlyph(glyphCodes[15]);
        emitGlyph(glyphCodes[180]);
        break;
      case 100: 
      case 116: 
        emitGlyph(glyphCodes[697]);
        emitGlyph(glyphCodes[baseIndex[(this.currentKey - 64)]]);
        emitGlyph(glyphCodes[(512 + extIndex[buffer[pos]])]);
        break;
      case 104: 
        emitGlyph(glyphCodes[593]);
        emitGlyph(glyphCodes[601]);
        emitGlyph(this.accentGlyphs[(this.currentKey - 64)]);
        emitGlyph(glyphCodes[583]);
        emitGlyph(glyphCodes[180]);
        break;
      case 105: 
      case 203: 
      case 235: 
      case 316: 
        emitGlyph(glyphCodes[579]);
        emitGlyph(glyphCodes[(512 + extIndex[buffer[pos]])]);
        // Uses the accent of key 92 (index 28 + 64) rather than the current key's accent.
        emitGlyph(this.accentGlyphs[28]);
        emitGlyph(glyphCodes[164]);
        break;
      case 115: 
      case 339: 
      case 371: 
      case 403: 
        emitGlyph(glyphCodes[688]);
        emitGlyph(glyphCodes[(512 + extIndex[buffer[pos]])]);
        break;
      case 119: 
      case 375: 
        emitGlyph(glyphCodes[baseIndex[(this.currentKey - 64)]]);
        emitGlyph(glyphCodes[(512 + extIndex[buffer[pos]])]);
        emitGlyph(this.accentGlyphs[(this.currentKey - 64)]);
        emitGlyph(glyphCodes[180]);
        break;
      case 124: 
      case 348: 
      case 380: 
      case 412: 
        emitGlyph(glyphCodes[689]);
        emitGlyph(glyphCodes[(512 + extIndex[buffer[pos]])]);
        break;
      case 125: 
      case 349: 
      case 381: 
      case 413: 
        emitGlyph(glyphCodes[690]);
        emitGlyph(glyphCodes[(512 + extIndex[buffer[pos]])]);
        break;
      case 131: 
        emitGlyph(glyphCodes[698]);
        emitGlyph(glyphCodes[15]);
        emitGlyph(glyphCodes[164]);
        break;
      case 132: 
      case 148: 
        emitGlyph(glyphCodes[baseIndex[(this.currentKey - 64)]]);
        emitGlyph(glyphCodes[601]);
        emitGlyph(this.accentGlyphs[(this.currentKey - 64)]);
        emitGlyph(glyphCodes[(512 + extIndex[buffer[pos]])]);
        break;
      case 136: 
        emitGlyph(glyphCodes[152]);
        emitGlyph(glyphCodes[583]);
        emitGlyph(glyphCodes[164]);
        break;
      case 137: 
      case 314: 
        emitGlyph(glyphCodes[579]);
        emitGlyph(glyphCodes[(512 + extIndex[buffer[pos]])]);
        emitGlyph(this.accentGlyphs[28]);
        emitGlyph(glyphCodes[180]);
        break;
      case 143: 
        emitGlyph(glyphCodes[175]);
        emitGlyph(glyphCodes[175]);
        break;
      case 151: 
        emitGlyph(glyphCodes[593]);
        // Uses the accent of key 90 (index 26).
        emitGlyph(this.accentGlyphs[26]);
        emitGlyph(glyphCodes[164]);
        emitGlyph(glyphCodes[164]);
        break;
      case 163: 
        emitGlyph(glyphCodes[699]);
        emitGlyph(glyphCodes[15]);
        emitGlyph(glyphCodes[164]);
        break;
      case 168: 
        emitGlyph(glyphCodes[184]);
        emitGlyph(glyphCodes[583]);
        emitGlyph(glyphCodes[164]);
        break;
      case 169: 
      case 201: 
        // Maps 169 to glyphCodes[154] and 201 to glyphCodes[186] (201 - 169 + 154), then adds
        // glyphCodes[164].
        emitGlyph(glyphCodes[buffer[pos] - 169 + 154]);
        emitGlyph(glyphCodes[164]);
        break;
      case 183: 
        emitGlyph(glyphCodes[593]);
        emitGlyph(this.accentGlyphs[26]);
        emitGlyph(glyphCodes[164]);
        emitGlyph(glyphCodes[180]);
        break;
      case 195: 
        emitGlyph(glyphCodes[700]);
        emitGlyph(glyphCodes[15]);
        emitGlyph(glyphCodes[164]);
        break;
      case 200: 
        emitGlyph(glyphCodes[593]);
        emitGlyph(glyphCodes[605]);
        emitGlyph(this.accentGlyphs[(this.currentKey - 64)]);
        emitGlyph(glyphCodes[583]);
        emitGlyph(glyphCodes[164]);
        break;
      case 227: 
        emitGlyph(glyphCodes[701]);
        emitGlyph(glyphCodes[15]);
        emitGlyph(glyphCodes[164]);
        break;
      case 232: 
        emitGlyph(glyphCodes[593]);
        emitGlyph(glyphCodes[606]);
        emitGlyph(this.accentGlyphs[(this.currentKey - 64)]);
        emitGlyph(glyphCodes[583]);
        emitGlyph(glyphCodes[164]);
        break;
      case 259: 
        // Raw glyph codes, emitted without a lookup in glyphCodes.
        emitGlyph(132);
        emitGlyph(141);
        emitGlyph(252);
        break;
      case 280: 
        emitGlyph(240);
        emitGlyph(149);
        break;
      case 301: 
        emitGlyph(215);
        break;
      case 302: 
        emitGlyph(136);
        break;
      case 303: 
        emitGlyph(138);
        break;
      case 308: 
        emitGlyph(137);
        break;
      case 312: 
        emitGlyph(139);
        break;
      case 313: 
        emitGlyph(140);
        break;
      case 315: 
        emitGlyph(glyphCodes[579]);
        emitGlyph(glyphCodes[(512 + extIndex[buffer[pos]])]);
        emitGlyph(this.accentGlyphs[28]);
        emitGlyph(glyphCodes[550]);
        break;
      case 323: 
        emitGlyph(glyphCodes[700]);
        emitGlyph(glyphCodes[15]);
        emitGlyph(glyphCodes[164]);
        emitGlyph(glyphCodes[164]);
        break;
      case 350: 
      case 382: 
      case 414: 
        emitGlyph(glyphCodes[697]);
        emitGlyph(glyphCodes[baseIndex[(this.currentKey - 64)]]);
        emitGlyph(glyphCodes[(512 + extIndex[buffer[pos]])]);
        break;
      case 355: 
        emitGlyph(glyphCodes[700]);
        emitGlyph(glyphCodes[15]);
        emitGlyph(glyphCodes[180]);
        break;
      case 360: 
        emitGlyph(glyphCodes[593]);
        emitGlyph(glyphCodes[606]);
        emitGlyph(this.accentGlyphs[(this.currentKey - 64)]);
        emitGlyph(glyphCodes[583]);
        emitGlyph(glyphCodes[180]);
        break;
      case 387: 
        emitGlyph(glyphCodes[697]);
        emitGlyph(glyphCodes[15]);
        emitGlyph(glyphCodes[550]);
        break;
      case 392: 
        emitGlyph(glyphCodes[593]);
        emitGlyph(glyphCodes[601]);
        emitGlyph(this.accentGlyphs[(this.currentKey - 64)]);
        emitGlyph(glyphCodes[583]);
        emitGlyph(glyphCodes[550]);
        break;
      case 407: 
        emitGlyph(glyphCodes[baseIndex[(this.currentKey - 64)]]);
        emitGlyph(glyphCodes[(512 + extIndex[buffer[pos]])]);
        emitGlyph(this.accentGlyphs[(this.currentKey - 64)]);
        emitGlyph(glyphCodes[550]);
        break;
      case 419: 
        emitGlyph(glyphCodes[702]);
        emitGlyph(glyphCodes[15]);
        emitGlyph(glyphCodes[164]);
        break;
      case 424: 
        emitGlyph(198);
        emitGlyph(141);
        emitGlyph(252);
        emitGlyph(glyphCodes[583]);
        emitGlyph(glyphCodes[164]);
        break;
      case 466: 
        emitGlyph(glyphCodes[85]);
        emitGlyph(glyphCodes[164]);
        emitGlyph(glyphCodes[180]);
        break;
      case 510: 
        emitGlyph(glyphCodes[85]);
        emitGlyph(glyphCodes[164]);
        emitGlyph(glyphCodes[164]);
        break;
      case 768: 
        emitGlyph(glyphCodes[580]);
        emitGlyph(glyphCodes[607]);
        break;
      case 769: 
        emitGlyph(glyphCodes[580]);
        emitGlyph(glyphCodes[603]);
        // Uses the accent of key 68 (index 4) for the 769 to 776 family; the 1024 family uses key
        // 72 (index 8).
        emitGlyph(this.accentGlyphs[4]);
        break;
      case 770: 
        emitGlyph(glyphCodes[580]);
        emitGlyph(glyphCodes[604]);
        emitGlyph(this.accentGlyphs[4]);
        break;
      case 771: 
        emitGlyph(glyphCodes[580]);
        emitGlyph(glyphCodes[605]);
        emitGlyph(this.accentGlyphs[4]);
        break;
      case 772: 
        emitGlyph(glyphCodes[580]);
        emitGlyph(glyphCodes[606]);
        emitGlyph(this.accentGlyphs[4]);
        break;
      case 773: 
        emitGlyph(glyphCodes[580]);
        emitGlyph(glyphCodes[766]);
        break;
      case 774: 
        emitGlyph(glyphCodes[580]);
        emitGlyph(glyphCodes[735]);
        break;
      case 775: 
        emitGlyph(glyphCodes[580]);
        emitGlyph(glyphCodes[687]);
        break;
      case 776: 
        emitGlyph(glyphCodes[580]);
        emitGlyph(glyphCodes[686]);
        emitGlyph(this.accentGlyphs[4]);
        break;
      case 1024: 
        emitGlyph(glyphCodes[584]);
        emitGlyph(glyphCodes[607]);
        break;
      case 1025: 
        emitGlyph(glyphCodes[584]);
        emitGlyph(glyphCodes[603]);
        emitGlyph(this.accentGlyphs[8]);
        break;
      case 1026: 
        emitGlyph(glyphCodes[584]);
        emitGlyph(glyphCodes[604]);
        emitGlyph(this.accentGlyphs[8]);
        break;
      case 1027: 
        emitGlyph(glyphCodes[584]);
        emitGlyph(glyphCodes[605]);
        emitGlyph(this.accentGlyphs[8]);
        break;
      case 1028: 
        emitGlyph(glyphCodes[584]);
        emitGlyph(glyphCodes[606]);
        emitGlyph(this.accentGlyphs[8]);
        break;
      case 1029: 
        emitGlyph(glyphCodes[584]);
        emitGlyph(glyphCodes[766]);
        break;
      case 1030: 
        emitGlyph(glyphCodes[584]);
        emitGlyph(glyphCodes[735]);
        break;
      case 1031: 
        emitGlyph(glyphCodes[584]);
        emitGlyph(glyphCodes[687]);
        break;
      case 1032: 
        emitGlyph(glyphCodes[584]);
        emitGlyph(glyphCodes[686]);
        emitGlyph(this.accentGlyphs[8]);
        break;
      case 1280: 
        emitGlyph(149);
        break;
      case 1606: 
      case 1611: 
      case 1613: 
      case 1616: 
      case 1618: 
        // Values 1606 to 1623 come from mapGlyph's mark-280 branch as 1536 plus the key.
        emitGlyph(glyphCodes[baseIndex[(this.currentKey - 64)]]);
        emitGlyph(glyphCodes[605]);
        emitGlyph(this.accentGlyphs[(this.currentKey - 64)]);
        emitGlyph(glyphCodes[196]);
        break;
      case 1621: 
        emitGlyph(glyphCodes[700]);
        emitGlyph(glyphCodes[baseIndex[(this.currentKey - 64)]]);
        emitGlyph(glyphCodes[196]);
        break;
      case 1623: 
        emitGlyph(glyphCodes[baseIndex[(this.currentKey - 64)]]);
        emitGlyph(glyphCodes[711]);
        emitGlyph(this.accentGlyphs[(this.currentKey - 64)]);
        emitGlyph(glyphCodes[196]);
        break;
      }
      // For these keys the pending accent goes right after slot 2's glyphs, that is, after any
      // secondary part that mapGlyph placed there.
      switch (this.currentKey)
      {
      case 70: 
      case 75: 
      case 77: 
      case 80: 
      case 82: 
      case 85: 
      case 87: 
        if ((pos == 2) && (this.accentPending == 1))
        {
          emitGlyph(this.accentGlyphs[(this.currentKey - 64)]);
          this.accentPending = 0;
        }
        break;
      }
      // These values switch posR on for the slots that follow; it stays on for the rest of the
      // cluster.
      switch (buffer[pos])
      {
      case 16: 
      case 17: 
      case 18: 
      case 19: 
      case 20: 
      case 21: 
      case 22: 
      case 23: 
      case 24: 
      case 25: 
      case 27: 
      case 28: 
      case 29: 
      case 30: 
      case 31: 
      case 196: 
      case 294: 
      case 295: 
      case 296: 
      case 297: 
      case 298: 
      case 299: 
      case 300: 
      case 448: 
      case 449: 
      case 450: 
      case 451: 
      case 452: 
      case 453: 
      case 454: 
      case 455: 
      case 456: 
      case 457: 
      case 458: 
      case 459: 
      case 460: 
      case 461: 
      case 462: 
      case 463: 
      case 480: 
      case 481: 
      case 482: 
      case 486: 
      case 487: 
      case 489: 
      case 493: 
      case 494: 
        posR = true;
        break;
      }
      pos++;
    }
    // Cleared so the next cluster starts with no accent pending.
    this.accentPending = 0;
    if (outCount > 0) {
      // Flag 1 marks the final glyph of the cluster and is kept alongside any flag 2.
      glyphs[(outCount - 1)].flags |= 0x1;
    }
  }
  
  /**
   * The order matters. fixSpecialSequences may clear slot 3 or set currentKey to 102 before
   * mapGlyph reads them, and clusterWidth is set to 0 just before emitBuffer adds into it. The
   * buffer is not cleared here; every caller follows with reset.
   */
  private final void flush()
  {
    fixSpecialSequences();
    mapGlyph(); 
    super.clusterWidth = 0;
    emitBuffer();
  }
  
  /**
   * Clears slots 0 to 9 and the per-cluster counters; currentKey is left as it is.
   */
  public final void reset()
  {
    this.charCount = (this.extraCount = this.viramaPending = 0);
    // currentClass serves as the loop counter and is set to 0 after the loop.
    for (this.currentClass = 0; this.currentClass <= 9; this.currentClass += 1)
    {
      buffer[this.currentClass] = 0;
    }
    this.currentClass = 0;
    this.lastClass = 0;
    this.lastKey = '\u00ff';
  }
  
  /**
   * Handles one input value from current. It returns 0 when the value is added to the pending
   * cluster, and the cluster's width when the cluster ends. On several ending paths the current
   * value is not stored, so after reset it is in neither the finished cluster nor the buffer.
   */
  public final int shape()
  {
    // A placeholder base (257), left by a class-3 or class-9 value that had no base, ends the
    // cluster on the very next call without storing that call's value.
    if (buffer[1] == 257) {
      flush();
      reset();
      return super.clusterWidth;
    }
    // Ends the cluster between certain neighbouring raw values: both from 61 to 76; a value from 1
    // to 3 followed by one from 60 to 77 or from 1 to 3; or 60 followed by 60. The value is not
    // stored on this path.
    if (((this.lastKey >= '=') && (this.lastKey <= 'L') && (current >= '=') && (current <= 'L')) || ((this.lastKey >= '\001') && (this.lastKey <= '\003') && (((this.current >= '<') && (this.current <= 'M')) || ((this.current >= '\001') && (this.current <= '\003')))) || ((this.lastKey == '<') && (this.current == '<')))
    {
      flush();
      reset();
      return super.clusterWidth;
    }
    // code and lastKey are set before the 'M' test, so even an 'M' that is only remembered becomes
    // lastKey for the next pair test.
    this.code = ((char)this.keyCodes[this.current]);
    this.lastKey = this.current;
    // The first 'M' (77) is only remembered; the next value decides what it becomes.
    if ((this.current == 'M') && (this.viramaPending == 0))
    {
      this.viramaPending = 1;
      return 0;
    }
    if (this.viramaPending == 1)
    {
      this.viramaPending = 0;
      switch (this.current)
      {
      // '}' falls through to the break, so it and '~' go on to the class lookup below: '}' as code
      // 284 ('Ĝ') and '~' with its own key code.
      case '}': 
        this.code = 'Ĝ';
      case '~': 
        break;
      case '>': 
      case '?': 
      case '@': 
      case 'A': 
      case 'B': 
      case 'C': 
      case 'G': 
      case 'H': 
      case 'K': 
      case 'L': 
      case '\001': 
      case '\002': 
      case '\003': 
      case 'ç': 
      case 'ä': 
      case 'ã': 
      case 'à': 
        // For these values 284 is stored as the last class-3 mark and the cluster ends; the value
        // itself is not stored.
        this.code = 'Ĝ';
        buffer[(3 + charCount)] = this.code;
        this.charCount += 1;
        flush();
        reset();
        return super.clusterWidth;
      default: 
        // With no base yet, the placeholder 257 takes slot 1 and 284 is stored as the mark, so
        // emitBuffer has a base to work from.
        if (buffer[1] == 0) {
          buffer[1] = 257;
          this.currentKey = 0;
          buffer[(3 + charCount)] = 'Ĝ';
          this.charCount += 1;
          flush();
          reset();
          return super.clusterWidth;
        }
        if (this.current == 0) {
          this.code = 'Ĝ';
          buffer[(3 + charCount)] = this.code;
          this.charCount += 1;
          flush();
          reset();
          return super.clusterWidth;
        }
        // '\025' to ':' covers 21 to 57.
        if ((this.current >= '\025') && (this.current < ':'))
        {
          // Key code 90 goes into slot 0 as 228, the value fixSpecialSequences tests for.
          if (this.keyCodes[this.current] == 90)
          {
            this.code = 'ä';
            buffer[0] = this.code;
            this.lastClass = 5;
          }
          else
          {
            // Key code 94 after base 64 changes the base to 99 in place, and mapGlyph then handles
            // it as key 99.
            if ((this.keyCodes[this.current] == 94) && (buffer[1] == 64))
            {
              buffer[1] = 99;
              this.currentKey = 99;
              return 0;
            }
            // When charCount is at least 1, the value's own code is written after the stored marks
            // (charCount is not advanced) and the cluster ends.
            if ((this.charCount >= 1) || (this.current == 'M'))
            {
              buffer[(3 + this.charCount)] = this.code;
              flush();
              reset();
              return super.clusterWidth;
            }
            // Otherwise the combining value goes into slots 5 onward; for example, key code 70
            // reads combiningTable[6]. Once extraCount passes 3, slots 5 to 8 are full and the
            // cluster ends.
            buffer[(5 + this.extraCount)] = ((char)this.combiningTable[(this.keyCodes[this.current] - 64)]);
            this.extraCount += 1;
            this.currentClass = 5;
            this.lastClass = 5;
            if (this.extraCount > 3) {
              flush();
              reset();
              return super.clusterWidth;
            }
          }
          return 0;
        }
        // Any other value after 'M' stores 284 as a mark and ends the cluster without storing the
        // value itself.
        this.code = 'Ĝ';
        buffer[(3 + this.charCount)] = this.code;
        this.charCount += 1;
        flush();
        reset();
        return super.clusterWidth;
      }
    }
    // Code 767 ('˿') counts as class 1 without a table lookup.
    this.currentClass = (this.code == '˿' ? 1 : this.charClass[this.code]);
    // A base or class-0 value after anything already stored starts a new cluster: the old one is
    // flushed and this value is not stored. Example: with two bases in a row, the second call
    // returns the first base's width.
    if ((this.lastClass >= 1) && (this.currentClass <= 1))
    {
      flush();
      reset();
      return super.clusterWidth;
    }
    // Only classes 0, 1, 3 and 9 write the buffer; any other class changes only lastClass.
    switch (this.currentClass)
    {
    case 1: 
      buffer[1] = this.code;
      this.currentKey = this.code;
      break;

    case 0: 
      buffer[0] = this.code;
      break;
    case 9: 
      // A mark with no base gets the placeholder 257 in slot 1, so emitBuffer runs and the next
      // call ends the cluster.
      if (buffer[1] == 0) {
        buffer[1] = 257;
        this.currentKey = 0;
      }
      buffer[9] = this.code;
      break;
    case 3: 
      if (buffer[1] == 0) {
        buffer[1] = 257;
        this.currentKey = 0;
      }
      buffer[(3 + this.charCount)] = this.code;
      this.charCount += 1;
      break;
    }
    this.lastClass = this.currentClass;
    return 0;
  }
}
