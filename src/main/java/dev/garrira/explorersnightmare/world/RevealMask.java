package dev.garrira.explorersnightmare.world;

/**
 * Revealed state of the 16x16 columns of one chunk, stored in four <code>long</code>s:
 * one bit per column, the index being <code>localZ &lt;&lt; 4 | localX</code>.
 */
public final class RevealMask
{
    /** 16 * 16 = 256 columns, 64 bits per word. */
    static final int WORDS = 4;

    private final long[] bits;
    private boolean blank;
    private boolean dirty;

    RevealMask(long[] bits, boolean blank)
    {
        // A null or wrong-length array is replaced by zeros, meaning no column is revealed. A
        // valid array is kept as is, not copied.
        this.bits = bits != null && bits.length == WORDS ? bits : new long[WORDS];
        this.blank = blank;
    }

    static RevealMask empty()
    {
        // An empty mask is not blank, so revealColumn does nothing for it.
        return new RevealMask(new long[WORDS], false);
    }

    /** {@code true} when the chunk was freshly generated, so its columns are revealed
     *  from the shadow world. */
    public boolean isBlank()
    {
        return blank;
    }

    /** Marks the chunk as blank, flagging the mask dirty if it was not blank yet. */
    void markBlank()
    {
        // Dirty is set only on a real change, so repeated calls cause no extra saves.
        if (!blank)
        {
            blank = true;
            dirty = true;
        }
    }

    public boolean isRevealed(int localX, int localZ)
    {
        int index = index(localX, localZ);
        // index >> 6 picks the word and index & 63 the bit, e.g. localX = 5, localZ = 9 gives
        // index 149, word 2, bit 21.
        return (bits[index >> 6] & (1L << (index & 63))) != 0L;
    }

    /**
     * @return <code>true</code> if the column was not already revealed
     */
    public boolean reveal(int localX, int localZ)
    {
        int index = index(localX, localZ);
        long bit = 1L << (index & 63);
        if ((bits[index >> 6] & bit) != 0L)
        {
            return false;
        }
        bits[index >> 6] |= bit;
        dirty = true;
        return true;
    }

    public void clear()
    {
        // Only the bits are reset; the blank flag stays.
        for (int i = 0; i < bits.length; i++)
        {
            bits[i] = 0L;
        }
        dirty = true;
    }

    /** Number of revealed columns; 256 means every column is revealed. */
    public int revealedCount()
    {
        int total = 0;
        for (long word : bits)
        {
            total += Long.bitCount(word);
        }
        return total;
    }

    long[] bits()
    {
        // Returns the live array; writes to it change this mask without setting dirty.
        return bits;
    }

    boolean isDirty()
    {
        return dirty;
    }

    void clearDirty()
    {
        dirty = false;
    }

    private static int index(int localX, int localZ)
    {
        // Both arguments must be 0..15, or bits spill into another column's index.
        return (localZ << 4) | localX;
    }
}
