/*
 * Keeps a per-chunk RevealMask for each chunk in use and stores it in region files under the
 * dimension's own storage folder. Reads can be started early with prefetch, and get either picks
 * up that future or reads from disk on the spot. Masks leave memory through release, which writes
 * them first if dirty. flush writes every dirty loaded mask but keeps it in memory, and
 * synchronize also waits for the storage to finish. close synchronizes and then drops all state
 * and closes the storage.
 */
package dev.garrira.explorersnightmare.world;

import dev.garrira.explorersnightmare.ExplorersNightmare;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.RegionStorageInfo;
import net.minecraft.world.level.chunk.storage.SimpleRegionStorage;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Keeps per-chunk reveal masks in region files under the dimension's
 * explorers_nightmare folder, writing them back only when dirty.
 */
public final class RevealMaskStore implements AutoCloseable {
    private static final String STORAGE_FOLDER = "explorers_nightmare";
    private static final String BITS_KEY = "Revealed";
    private static final String BLANK_KEY = "Blank";

    private final ServerLevel level;
    private final SimpleRegionStorage storage;
    /**
     * Masks in memory, keyed by packed chunk position; a key is never in both this map and pending
     * at once, because prefetch skips loaded keys and get removes the future before caching.
     */
    private final Long2ObjectMap<RevealMask> loaded = new Long2ObjectOpenHashMap<>();
    /**
     * Reads started by prefetch and not yet taken by get, keyed the same way as loaded.
     */
    private final Long2ObjectMap<CompletableFuture<Optional<CompoundTag>>> pending = new Long2ObjectOpenHashMap<>();

    public RevealMaskStore(ServerLevel level) {
        this.level = level;
        Path root = level.getServer().getWorldPath(LevelResource.ROOT);
        Path folder = DimensionType.getStorageFolder(level.dimension(), root).resolve(STORAGE_FOLDER);
        RegionStorageInfo info = new RegionStorageInfo(STORAGE_FOLDER, level.dimension(), "reveal");
        this.storage = new SimpleRegionStorage(info, folder, DataFixers.getDataFixer(), false, DataFixTypes.CHUNK);
    }

    /** Starts reading the mask from disk so a later get can pick up the result. */
    public void prefetch(ChunkPos position) {
        long key = position.pack();
        // Skipping keys already loaded or in flight stops repeated prefetch calls from starting
        // duplicate reads.
        if (loaded.containsKey(key) || pending.containsKey(key)) {
            return;
        }
        pending.put(key, storage.read(position));
    }

    public RevealMask get(ChunkPos position) {
        long key = position.pack();
        RevealMask mask = loaded.get(key);
        if (mask != null) {
            return mask;
        }

        CompoundTag tag = null;
        try {
            CompletableFuture<Optional<CompoundTag>> future = pending.remove(key);
            // join blocks until the read finishes, so a prefetched future that is already done
            // returns at once; an empty Optional (nothing stored for the chunk) becomes null.
            tag = (future != null ? future : storage.read(position)).join().orElse(null);
        } catch (RuntimeException e) {
            ExplorersNightmare.LOGGER.error("Could not read reveal mask for {} in {}",
                position, level.dimension().identifier(), e);
            // A failed read gives an empty mask that is not cached, so it is never written over
            // the saved one and the next get reads again.
            return RevealMask.empty();
        }

        // Missing data gives an empty mask, which is cached.
        mask = tag == null ? RevealMask.empty() : decode(tag);
        loaded.put(key, mask);
        return mask;
    }

    public void markBlank(ChunkPos position) {
        get(position).markBlank();
    }

    public void release(ChunkPos position) {
        long key = position.pack();
        // Dropping a pending future abandons that prefetch, and its result is never used.
        pending.remove(key);
        RevealMask mask = loaded.remove(key);
        // A clean mask is dropped without writing, since its contents already match what is on
        // disk.
        if (mask != null && mask.isDirty()) {
            write(position, mask);
            // A mask whose write failed stays loaded, so the next flush writes it again.
            if (mask.isDirty()) {
                loaded.put(key, mask);
            }
        }
    }

    /**
     * Masks stay loaded; write clears the dirty flag on success, so a second flush with no changes
     * in between writes nothing.
     */
    public void flush() {
        ObjectIterator<Long2ObjectMap.Entry<RevealMask>> iterator = loaded.long2ObjectEntrySet().iterator();
        while (iterator.hasNext()) {
            Long2ObjectMap.Entry<RevealMask> entry = iterator.next();
            if (entry.getValue().isDirty()) {
                write(ChunkPos.unpack(entry.getLongKey()), entry.getValue());
            }
        }
    }

    public void synchronize() {
        flush();
        try {
            // join makes the caller wait until the storage's synchronize future completes.
            storage.synchronize(true).join();
        } catch (RuntimeException e) {
            ExplorersNightmare.LOGGER.error("Could not flush reveal masks for {}", level.dimension().identifier(), e);
        }
    }

    public int trackedChunks() {
        return loaded.size();
    }

    /**
     * Sums only masks in memory, so released chunks are not counted.
     */
    public int revealedColumns() {
        int total = 0;
        for (RevealMask mask : loaded.values()) {
            total += mask.revealedCount();
        }
        return total;
    }

    @Override
    public void close() {
        // Runs before the maps are cleared so dirty masks are written while they can still be
        // reached.
        synchronize();
        loaded.clear();
        pending.clear();

        try {
            storage.close();
        } catch (IOException e) {
            ExplorersNightmare.LOGGER.error("Could not close reveal mask store for {}", level.dimension().identifier(), e);
        }
    }

    private void write(ChunkPos position, RevealMask mask) {
        CompoundTag tag = new CompoundTag();
        // Layout is the mask's long array under Revealed plus the Blank flag; decode reads the
        // same two keys back.
        tag.putLongArray(BITS_KEY, mask.bits());
        tag.putBoolean(BLANK_KEY, mask.isBlank());

        try {
            storage.write(position, tag);
            // Cleared only once written, so a write that throws leaves the mask dirty.
            mask.clearDirty();
        } catch (RuntimeException e) {
            ExplorersNightmare.LOGGER.error("Could not write reveal mask for {} in {}",
                position, level.dimension().identifier(), e);
        }
    }

    private RevealMask decode(CompoundTag tag) {
        // A tag with no Revealed array gives a zeroed array of RevealMask.WORDS longs, and a
        // missing Blank reads as false.
        long[] bits = tag.getLongArray(BITS_KEY).orElseGet(() -> new long[RevealMask.WORDS]);
        RevealMask mask = new RevealMask(bits, tag.getBooleanOr(BLANK_KEY, false));
        // A mask just read from disk matches the stored copy, so it starts clean and is written
        // back only after a change.
        mask.clearDirty();
        return mask;
    }
}
