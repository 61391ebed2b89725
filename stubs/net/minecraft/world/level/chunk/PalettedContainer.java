// Stand-in for Minecraft's PalettedContainer: the 16x16x16 states of a section, as a palette and an
// index a block.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;

public final class PalettedContainer<T> {
    private final List<T> palette;
    private final byte[] indices;

    public PalettedContainer(T initial) {
        this(new ArrayList<>(List.of(initial)), new byte[4096]);
    }

    private PalettedContainer(List<T> palette, byte[] indices) {
        this.palette = palette;
        this.indices = indices;
    }

    public T get(int x, int y, int z) {
        return palette.get(indices[y << 8 | z << 4 | x] & 0xFF);
    }

    public void set(int x, int y, int z, T value) {
        int index = palette.indexOf(value);
        if (index < 0) {
            index = palette.size();
            palette.add(value);
        }
        indices[y << 8 | z << 4 | x] = (byte) index;
    }

    /** A deep copy: later changes to either container leave the other as it was. */
    public PalettedContainer<T> copy() {
        return new PalettedContainer<>(new ArrayList<>(palette), indices.clone());
    }
}
