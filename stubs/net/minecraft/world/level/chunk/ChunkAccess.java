// Stand-in for Minecraft's ChunkAccess: a chunk's sections and block entities.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ChunkAccess {
    private final ChunkPos pos;
    private final int minY;
    private final LevelChunkSection[] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public ChunkAccess(ChunkPos pos, int minY, int height) {
        this.pos = pos;
        this.minY = minY;
        this.sections = new LevelChunkSection[height >> 4];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection();
        }
    }

    public ChunkPos getPos() {
        return pos;
    }

    public int getMinY() {
        return minY;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    private LevelChunkSection section(int y) {
        int index = (y - minY) >> 4;
        return index < 0 || index >= sections.length ? null : sections[index];
    }

    public BlockState getBlockState(BlockPos pos) {
        LevelChunkSection section = section(pos.getY());
        return section == null ? Blocks.AIR.defaultBlockState()
                : section.getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /** Makes the block entity of a block that has one, and drops it when the block goes. */
    public boolean setBlockState(BlockPos pos, BlockState state) {
        LevelChunkSection section = section(pos.getY());
        if (section == null) {
            return false;
        }
        section.setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
        if (state.getBlock().hasBlockEntity()) {
            blockEntities.computeIfAbsent(pos.immutable(), BlockEntity::new);
        } else {
            blockEntities.remove(pos);
        }
        return true;
    }

    /** One above the highest block that is not air in the column, or the bottom of the chunk for an empty one. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The type is ignored and the column is scanned on each call; Minecraft reads a stored
        // heightmap, so different types can give different heights.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = minY + sections.length * 16 - 1; y >= minY; y--) {
            if (!getBlockState(cursor.set(x, y, z)).isAir()) {
                return y + 1;
            }
        }
        return minY;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public Set<BlockPos> getBlockEntitiesPos() {
        return blockEntities.keySet();
    }

    public CompoundTag getBlockEntityNbtForSaving(BlockPos pos, HolderLookup.Provider registries) {
        BlockEntity blockEntity = blockEntities.get(pos);
        return blockEntity == null ? null : blockEntity.saveWithFullMetadata();
    }
}
