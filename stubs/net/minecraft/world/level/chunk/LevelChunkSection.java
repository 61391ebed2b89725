// Stand-in for Minecraft's LevelChunkSection: 16 blocks of a chunk's height.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class LevelChunkSection {
    private final PalettedContainer<BlockState> states = new PalettedContainer<>(Blocks.AIR.defaultBlockState());
    private int nonAirBlocks;

    public boolean hasOnlyAir() {
        return nonAirBlocks == 0;
    }

    public PalettedContainer<BlockState> getStates() {
        return states;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states.get(x, y, z);
    }

    /**
     * Returns nothing, where Minecraft's gives back the previous state.
     */
    public void setBlockState(int x, int y, int z, BlockState state) {
        nonAirBlocks += (state.isAir() ? 0 : 1) - (states.get(x, y, z).isAir() ? 0 : 1);
        states.set(x, y, z, state);
    }
}
