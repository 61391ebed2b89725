// Stand-in for Minecraft's ChunkGenerator: plain terrain from the seed and the coordinates, in the
// three steps that ChunkStatusTasks runs.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ChunkGenerator {
    private final Block topBlock;
    private final int baseHeight;

    public ChunkGenerator(Block topBlock, int baseHeight) {
        this.topBlock = topBlock;
        this.baseHeight = baseHeight;
    }

    /** Bedrock at the bottom and stone up to a height that varies with x and z. */
    public ChunkAccess fillFromNoise(long seed, ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        for (int x = pos.x() * 16; x < pos.x() * 16 + 16; x++) {
            for (int z = pos.z() * 16; z < pos.z() * 16 + 16; z++) {
                int height = baseHeight + (int) Math.round(6 * Math.sin((x + seed % 1000) / 23.0)
                        + 4 * Math.cos((z + (seed >> 16) % 1000) / 17.0));
                chunk.setBlockState(new BlockPos(x, chunk.getMinY(), z), Blocks.BEDROCK.defaultBlockState());
                for (int y = chunk.getMinY() + 1; y < height; y++) {
                    chunk.setBlockState(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState());
                }
            }
        }
        return chunk;
    }

    /** Three blocks of dirt under the dimension's top block, on the highest stone of each column. */
    public void buildSurface(ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        for (int x = pos.x() * 16; x < pos.x() * 16 + 16; x++) {
            for (int z = pos.z() * 16; z < pos.z() * 16 + 16; z++) {
                int top = topY(chunk, x, z);
                for (int y = top; y > top - 4 && y > chunk.getMinY(); y--) {
                    BlockState state = (y == top ? topBlock : Blocks.DIRT).defaultBlockState();
                    chunk.setBlockState(new BlockPos(x, y, z), state);
                }
            }
        }
    }

    /** Now and then a chest on the ground, whose contents depend on where it stands. */
    public void applyBiomeDecoration(long seed, ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        if (Math.floorMod(pos.x() * 31 + pos.z() * 17 + seed, 3) != 0) {
            return;
        }
        int top = topY(chunk, pos.x() * 16 + 7, pos.z() * 16 + 7);
        if (top <= chunk.getMinY()) {
            return;
        }
        BlockPos chestPos = new BlockPos(pos.x() * 16 + 7, top + 1, pos.z() * 16 + 7);
        chunk.setBlockState(chestPos, Blocks.CHEST.defaultBlockState());
        chunk.getBlockEntity(chestPos).setItems("minecraft:diamond x" + (1 + Math.floorMod(chestPos.asLong(), 64)));
    }

    /** The highest block that is not air, or below the chunk for an empty column. */
    private static int topY(ChunkAccess chunk, int x, int z) {
        return chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
    }
}
