/*
 * Opens a second ServerLevel that shares the source level's dimension type and chunk generator,
 * registers it in the server's level map, and generates chunks there to build ChunkTerrain
 * snapshots. terrain serves snapshots from a recency-ordered cache; on a miss it starts or reuses
 * a chunk future. Non-urgent calls return null until that future completes, while urgent ones
 * block on generation. prefetch queues futures up to a cap, and collect turns finished futures
 * into cached snapshots. Both maps are plain fastutil maps with no locking.
 */
package dev.garrira.explorersnightmare.world;

import dev.garrira.explorersnightmare.ExplorersNightmare;
import dev.garrira.explorersnightmare.mixin.MinecraftServerAccessor;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkResult;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.ServerLevelData;

public final class ShadowWorld {
    /**
     * Limits only prefetch; terrain adds to pending whatever its size.
     */
    private static final int MAX_PENDING_REQUESTS = 96;

    private final ServerLevel source;
    private final ServerLevel shadow;
    /**
     * Kept in recency order: the first entry is the most recently used, and trim removes from the
     * end.
     */
    private final Long2ObjectLinkedOpenHashMap<ChunkTerrain> cache = new Long2ObjectLinkedOpenHashMap<>();
    private final Long2ObjectMap<CompletableFuture<ChunkResult<ChunkAccess>>> pending = new Long2ObjectOpenHashMap<>();
    private int cacheCapacity;
    private long generatedChunks;
    private long blockingWaits;

    private ShadowWorld(ServerLevel source, ServerLevel shadow, int cacheCapacity) {
        this.source = source;
        this.shadow = shadow;
        // Capacity never drops below 8, so a requested 3 becomes 8.
        this.cacheCapacity = Math.max(8, cacheCapacity);
    }

    public static ShadowWorld create(ServerLevel source, int cacheCapacity) {
        MinecraftServer server = source.getServer();
        ResourceKey<Level> key = shadowKey(source.dimension());
        MinecraftServerAccessor accessor = (MinecraftServerAccessor) server;
        // A shadow level already registered under this key is reused, so creating a wrapper again
        // for the same source does not open a second level.
        ServerLevel existing = accessor.explorersNightmare$levels().get(key);
        if (existing != null) {
            return new ShadowWorld(source, existing, cacheCapacity);
        }

        LevelStem stem = new LevelStem(source.dimensionTypeRegistration(), source.getChunkSource().getGenerator());
        // DerivedLevelData wraps the overworld's data.
        ServerLevelData levelData = new DerivedLevelData(server.getWorldData(), server.getWorldData().overworldData());
        ServerLevel shadow = new ServerLevel(
            server,
            accessor.explorersNightmare$executor(),
            accessor.explorersNightmare$storageSource(),
            levelData,
            key,
            stem,
            source.isDebug(),
            BiomeManager.obfuscateSeed(source.getSeed()),
            List.of(),
            false
        );
        accessor.explorersNightmare$levels().put(key, shadow);
        ExplorersNightmare.LOGGER.info("Opened shadow world {} for {}", key.identifier(), source.dimension().identifier());
        return new ShadowWorld(source, shadow, cacheCapacity);
    }

    public static ResourceKey<Level> shadowKey(ResourceKey<Level> source) {
        Identifier id = source.identifier();
        // For minecraft:overworld this gives explorers_nightmare:shadow_minecraft_overworld.
        String path = "shadow_" + id.getNamespace() + "_" + id.getPath();
        return ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("explorers_nightmare", path));
    }

    public ServerLevel level() {
        return shadow;
    }

    public void setCacheCapacity(int capacity) {
        this.cacheCapacity = Math.max(8, capacity);
        trim();
    }

    public ChunkTerrain terrain(ChunkPos position, boolean urgent) {
        long key = position.pack();
        // A hit also moves the entry to the front, marking it recently used.
        ChunkTerrain cached = cache.getAndMoveToFirst(key);
        if (cached != null) {
            return cached;
        }

        CompletableFuture<ChunkResult<ChunkAccess>> future = pending.get(key);
        if (future == null) {
            future = shadow.getChunkSource().getChunkFuture(position.x(), position.z(), ChunkStatus.FULL, true);
            pending.put(key, future);
        }

        if (future.isDone()) {
            return harvest(key, position, future);
        }

        // The future stays in pending, so a later call or collect can harvest it.
        if (!urgent) {
            return null;
        }

        // Counted before the call, so failed blocking generations are counted too.
        blockingWaits++;
        try {
            // Blocking generation through the chunk source; store then removes the still-pending
            // future for this key.
            ChunkAccess chunk = shadow.getChunkSource().getChunk(position.x(), position.z(), ChunkStatus.FULL, true);
            return store(key, chunk);
        } catch (RuntimeException e) {
            ExplorersNightmare.LOGGER.error("Shadow world could not generate {} for {}", position, source.dimension().identifier(), e);
            pending.remove(key);
            // This failure returns EMPTY without caching it, so the next call tries again, while a
            // failure in harvest caches EMPTY.
            return ChunkTerrain.EMPTY;
        }
    }

    public void prefetch(ChunkPos position) {
        long key = position.pack();
        if (cache.containsKey(key) || pending.containsKey(key) || pending.size() >= MAX_PENDING_REQUESTS) {
            return;
        }
        pending.put(key, shadow.getChunkSource().getChunkFuture(position.x(), position.z(), ChunkStatus.FULL, true));
    }

    public void collect() {
        if (pending.isEmpty()) {
            return;
        }

        // Keys are gathered first because harvest removes entries from pending, which must not
        // happen while its iterator is in use.
        LongArrayList finished = new LongArrayList();
        ObjectIterator<Long2ObjectMap.Entry<CompletableFuture<ChunkResult<ChunkAccess>>>> iterator = pending.long2ObjectEntrySet().iterator();
        while (iterator.hasNext()) {
            Long2ObjectMap.Entry<CompletableFuture<ChunkResult<ChunkAccess>>> entry = iterator.next();
            if (entry.getValue().isDone()) {
                finished.add(entry.getLongKey());
            }
        }

        for (int i = 0; i < finished.size(); i++) {
            long key = finished.getLong(i);
            harvest(key, ChunkPos.unpack(key), pending.get(key));
        }
    }

    public int cachedChunks() {
        return cache.size();
    }

    public int pendingChunks() {
        return pending.size();
    }

    public long generatedChunks() {
        return generatedChunks;
    }

    public long blockingWaits() {
        return blockingWaits;
    }

    /**
     * Only the maps are cleared; the shadow level stays in the server's level map and the futures
     * are simply dropped.
     */
    public void close() {
        cache.clear();
        pending.clear();
    }

    private ChunkTerrain harvest(long key, ChunkPos position, CompletableFuture<ChunkResult<ChunkAccess>> future) {
        // Removed before join so a failed future is not harvested again.
        pending.remove(key);
        ChunkAccess chunk;
        try {
            chunk = future.join().orElse(null);
        } catch (RuntimeException e) {
            ExplorersNightmare.LOGGER.error("Shadow world failed on {} for {}", position, source.dimension().identifier(), e);
            chunk = null;
        }

        if (chunk == null) {
            // A missing or failed chunk is cached as EMPTY, so it is not requested again until it
            // is evicted.
            cache.putAndMoveToFirst(key, ChunkTerrain.EMPTY);
            trim();
            return ChunkTerrain.EMPTY;
        }
        return store(key, chunk);
    }

    private ChunkTerrain store(long key, ChunkAccess chunk) {
        // generatedChunks counts every snapshot taken here, from both harvested futures and
        // blocking waits.
        ChunkTerrain terrain = ChunkTerrain.snapshot(chunk, shadow.registryAccess());
        pending.remove(key);
        cache.putAndMoveToFirst(key, terrain);
        generatedChunks++;
        trim();
        return terrain;
    }

    // Evicts the least recently used entries from the end of the cache.
    private void trim() {
        // Evicts one entry at a time until the size fits, so lowering the capacity from 100 to 40
        // removes 60 entries.
        while (cache.size() > cacheCapacity) {
            cache.removeLast();
        }
    }
}
