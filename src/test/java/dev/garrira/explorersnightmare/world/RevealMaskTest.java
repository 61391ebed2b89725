/*
 * Checks RevealMask's bit layout, its dirty flag and its counts, plus how
 * NightmareLevel.packColumn packs column coordinates into one long.
 */
package dev.garrira.explorersnightmare.world;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RevealMaskTest {
    @Test
    void bitsFollowTheColumnIndexAndDirtyMarksOnlyChanges() {
        RevealMask mask = RevealMask.empty();
        assertFalse(mask.isBlank() || mask.isDirty());
        assertTrue(mask.reveal(5, 9));
        assertTrue(mask.reveal(15, 15));
        // Column x, z is bit z * 16 + x. So 5, 9 is bit 149, which is word 2 bit 21, and 15, 15 is
        // bit 255, which is word 3 bit 63.
        assertArrayEquals(new long[] {0L, 0L, 1L << 21, 1L << 63}, mask.bits());
        assertTrue(mask.isRevealed(5, 9));
        assertFalse(mask.isRevealed(9, 5));
        assertTrue(mask.isDirty());

        // Only a change marks the mask dirty. Revealing a column that is already revealed, or
        // marking an already blank mask again, does not.
        mask.clearDirty();
        assertFalse(mask.reveal(5, 9));
        assertFalse(mask.isDirty());
        mask.markBlank();
        assertTrue(mask.isDirty());
        mask.clearDirty();
        mask.markBlank();
        assertFalse(mask.isDirty());

        assertEquals(2, mask.revealedCount());
        mask.clear();
        assertEquals(0, mask.revealedCount());
        assertTrue(mask.isBlank() && mask.isDirty());
        // A bits array of three words rather than four counts no columns, even with every bit set.
        assertEquals(0, new RevealMask(new long[] {-1L, -1L, -1L}, true).revealedCount());
    }

    @Test
    void columnsPackWithNegativeCoordinates() {
        // z fills the high 32 bits and x the low 32, and x's sign does not spread into z: for -1,
        // 2 the value 2 sits above 32 set bits.
        assertEquals(0x0000_0002_FFFF_FFFFL, NightmareLevel.packColumn(-1, 2));
        assertEquals(0xFFFF_FFFE_0000_0003L, NightmareLevel.packColumn(3, -2));
        assertEquals(Long.MIN_VALUE, NightmareLevel.packColumn(0, Integer.MIN_VALUE));
    }
}
