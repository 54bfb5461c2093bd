/*
 * Walks the source char array one character at a time through advance, which keeps current,
 * position and atEnd in step. The other fields hold state for callers.
 */
package unnamed;

public class CharReader
{
    public int clusterWidth;
    public int length;
    public int position;
    public char current;
    public char code;
    public char[] buffer = new char[15];
    public char[] source;
    public boolean atEnd = false;
    public boolean atWordStart = true;
    public byte[] glyphWidths;
    public byte[] glyphAdvances;
    public CharSlot[] glyphs;

    public CharReader()
    {
        position = 0;
        CommandScreen.ensureMemory(40000);
    }

    public void reset()
    {
    }

    public int shape()
    {
        return 0;
    }

    /**
     * Advances the current character.
     */
    public final void advance()
    {
        // Index length itself is read, so source needs at least length + 1 elements. With length
        // 2, indices 0, 1 and 2 are read, then atEnd is set and current stays 0.
        if (position <= length)
        {
            current = source[position];
            position++;
        }
        else
        {
            atEnd = true;
            current = 0;
        }
    }
}
