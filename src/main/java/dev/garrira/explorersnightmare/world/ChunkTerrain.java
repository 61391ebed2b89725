package dev.garrira.explorersnightmare.world;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;

/**
 * A copy of one chunk's terrain: the paletted section containers plus the block-entity
 * data saved alongside them.
 */
public final class ChunkTerrain {
    /**
     * This shared instance has zero sections, so isEmpty() holds for it and every read from it
     * returns air.
     */
    public static final ChunkTerrain EMPTY = new ChunkTerrain(new PalettedContainer[0], new Long2ObjectOpenHashMap<>());

    /** Per-section copies; null for sections that are missing or entirely air. Indexed by section index. */
    private final PalettedContainer<BlockState>[] sections;
    /** Packed block position → save-format block-entity NBT. */
    private final Long2ObjectMap<CompoundTag> blockEntities;

    private ChunkTerrain(PalettedContainer<BlockState>[] sections, Long2ObjectMap<CompoundTag> blockEntities) {
        this.sections = sections;
        this.blockEntities = blockEntities;
    }

    /** Copies the non-empty sections and block-entity data of a chunk; all-air chunks yield {@link #EMPTY}. */
    public static ChunkTerrain snapshot(ChunkAccess chunk, HolderLookup.Provider registries) {
        LevelChunkSection[] live = chunk.getSections();
        // Java cannot create a generic array, so a raw array is created here and is unchecked.
        PalettedContainer<BlockState>[] sections = new PalettedContainer[live.length];
        boolean anyTerrain = false;
        for (int i = 0; i < live.length; i++) {
            LevelChunkSection section = live[i];
            if (section != null && !section.hasOnlyAir()) {
                // Copying keeps the snapshot apart from later changes to the live chunk.
                sections[i] = section.getStates().copy();
                anyTerrain = true;
            }
        }
        // Block entities are not collected for an all-air chunk.
        if (!anyTerrain) {
            return EMPTY;
        }
        Long2ObjectMap<CompoundTag> blockEntities = new Long2ObjectOpenHashMap<>();
        for (BlockPos pos : chunk.getBlockEntitiesPos()) {
            // Positions with no save data are skipped, so blockEntity() returns null for them.
            CompoundTag saved = chunk.getBlockEntityNbtForSaving(pos, registries);
            if (saved != null) {
                // Keys come from BlockPos.asLong, so lookups must pack positions the same way.
                blockEntities.put(pos.asLong(), saved);
            }
        }
        return new ChunkTerrain(sections, blockEntities);
    }

    public boolean isEmpty() {
        return sections.length == 0;
    }

    public BlockState stateAt(int sectionIndex, int localX, int localY, int localZ) {
        // Indices out of range and missing sections both read as air, so callers need no bounds
        // check on the section index.
        if (sectionIndex < 0 || sectionIndex >= sections.length) {
            return Blocks.AIR.defaultBlockState();
        }
        PalettedContainer<BlockState> section = sections[sectionIndex];
        // Local coordinates go through unchecked and must lie within 0 to 15.
        return section == null ? Blocks.AIR.defaultBlockState() : section.get(localX, localY, localZ);
    }

    public boolean hasSection(int sectionIndex) {
        return sectionIndex >= 0 && sectionIndex < sections.length && sections[sectionIndex] != null;
    }

    /** Null when this chunk has no block entity at the packed block position. */
    public CompoundTag blockEntity(long packedPos) {
        return blockEntities.get(packedPos);
    }
}
