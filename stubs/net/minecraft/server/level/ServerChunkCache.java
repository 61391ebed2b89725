// Stand-in for Minecraft's ServerChunkCache: the loaded chunks of a level. A chunk it has no copy of is
// read back from the level's storage or generated through ChunkStatusTasks, on the server's executor
// when asked for a future, which completes on a later tick on the server thread.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.ChunkStatusTasks;
import net.minecraft.world.level.chunk.status.ChunkStep;
import net.minecraft.world.level.chunk.status.WorldGenContext;
import net.minecraft.world.level.chunk.storage.SimpleRegionStorage;
import net.minecraft.world.level.storage.TagValueInput;

public final class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final SimpleRegionStorage storage;
    private final Executor executor;
    private final Map<Long, LevelChunk> loaded = new LinkedHashMap<>();
    private final Map<Long, Loading> loading = new HashMap<>();

    private record Produced(LevelChunk chunk, boolean generated) {
    }

    private record Loading(CompletableFuture<Produced> work, CompletableFuture<ChunkResult<ChunkAccess>> result) {
    }

    ServerChunkCache(ServerLevel level, ChunkGenerator generator, SimpleRegionStorage storage, Executor executor) {
        this.level = level;
        this.generator = generator;
        this.storage = storage;
        this.executor = executor;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public LevelChunk getChunkNow(int x, int z) {
        return loaded.get(ChunkPos.pack(x, z));
    }

    public CompletableFuture<ChunkResult<ChunkAccess>> getChunkFuture(int x, int z, ChunkStatus status, boolean load) {
        // Status and load are ignored: a missing chunk is always read or fully generated, while
        // the game stops at the asked status and, with load false, neither loads nor generates.
        LevelChunk chunk = getChunkNow(x, z);
        if (chunk != null) {
            return CompletableFuture.completedFuture(new ChunkResult<>(chunk));
        }
        return loading.computeIfAbsent(ChunkPos.pack(x, z), key -> new Loading(
                CompletableFuture.supplyAsync(() -> produce(new ChunkPos(x, z)), executor),
                new CompletableFuture<>())).result();
    }

    /** Loads or generates the chunk at once, waiting for a generation already under way. */
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        // Status and load are ignored here as well; the game's getChunk returns null for an absent
        // chunk when load is false.
        LevelChunk chunk = getChunkNow(x, z);
        if (chunk != null) {
            return chunk;
        }
        Loading pending = loading.remove(ChunkPos.pack(x, z));
        return promote(pending != null ? pending.work().join() : produce(new ChunkPos(x, z)), pending);
    }

    /** Run each tick on the server thread: chunks made on the executor become loaded, failures are passed on. */
    void promoteFinished() {
        for (Map.Entry<Long, Loading> entry : new ArrayList<>(loading.entrySet())) {
            CompletableFuture<Produced> work = entry.getValue().work();
            if (work.isDone()) {
                loading.remove(entry.getKey());
                if (work.isCompletedExceptionally()) {
                    work.exceptionally(failure -> {
                        entry.getValue().result().completeExceptionally(failure);
                        return null;
                    });
                } else {
                    promote(work.join(), entry.getValue());
                }
            }
        }
    }

    private LevelChunk promote(Produced produced, Loading pending) {
        loaded.put(produced.chunk().getPos().pack(), produced.chunk());
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, produced.chunk(), produced.generated());
        if (pending != null) {
            pending.result().complete(new ChunkResult<>(produced.chunk()));
        }
        return produced.chunk();
    }

    private Produced produce(ChunkPos pos) {
        Optional<CompoundTag> saved = storage.read(pos).join();
        LevelChunk chunk = new LevelChunk(level, pos);
        if (saved.isPresent()) {
            load(chunk, saved.get());
            return new Produced(chunk, false);
        }
        // Only the noise, surface and features steps run, with a null neighbour cache. The game's
        // generation also has structure, biome, carver, light and spawn steps around them.
        WorldGenContext context = new WorldGenContext(level, generator);
        ChunkStatusTasks.generateNoise(context, new ChunkStep(ChunkStatus.NOISE), null, chunk).join();
        ChunkStatusTasks.generateSurface(context, new ChunkStep(ChunkStatus.SURFACE), null, chunk).join();
        ChunkStatusTasks.generateFeatures(context, new ChunkStep(ChunkStatus.FEATURES), null, chunk).join();
        return new Produced(chunk, true);
    }

    List<LevelChunk> loadedChunks() {
        return new ArrayList<>(loaded.values());
    }

    void unload(LevelChunk chunk) {
        loaded.remove(chunk.getPos().pack());
        save(chunk);
        ServerChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(level, chunk);
    }

    void saveAll() {
        loaded.values().forEach(this::save);
    }

    /** Each section that holds blocks as one block id a byte, and each block entity's tag. */
    private void save(LevelChunk chunk) {
        // This writes far less than the game's chunk format: no palettes, block state properties,
        // heightmaps or entities, so blocks reload in their default state.
        CompoundTag tag = new CompoundTag();
        LevelChunkSection[] sections = chunk.getSections();
        for (int i = 0; i < sections.length; i++) {
            if (!sections[i].hasOnlyAir()) {
                byte[] ids = new byte[4096];
                for (int index = 0; index < ids.length; index++) {
                    ids[index] = (byte) sections[i].getBlockState(index & 15, index >> 8, index >> 4 & 15).getBlock().id();
                }
                tag.putByteArray("Section" + i, ids);
            }
        }
        for (BlockPos pos : chunk.getBlockEntitiesPos()) {
            tag.put("BlockEntity" + pos.asLong(), chunk.getBlockEntityNbtForSaving(pos, level.registryAccess()));
        }
        // Waits for the write, whereas the game queues chunk saves to its storage worker without
        // blocking.
        storage.write(chunk.getPos(), tag).join();
    }

    private void load(LevelChunk chunk, CompoundTag tag) {
        for (String key : tag.keySet()) {
            if (key.startsWith("Section")) {
                int sectionY = chunk.getMinY() + 16 * Integer.parseInt(key.substring("Section".length()));
                byte[] ids = tag.getByteArray(key).orElseThrow();
                for (int index = 0; index < ids.length; index++) {
                    chunk.setBlockState(new BlockPos(chunk.getPos().x() * 16 + (index & 15), sectionY + (index >> 8),
                            chunk.getPos().z() * 16 + (index >> 4 & 15)), Block.byId(ids[index]).defaultBlockState());
                }
            }
        }
        for (String key : tag.keySet()) {
            if (key.startsWith("BlockEntity")) {
                CompoundTag saved = tag.getCompound(key).orElseThrow();
                chunk.getBlockEntity(new BlockPos(saved.getIntOr("x", 0), saved.getIntOr("y", 0), saved.getIntOr("z", 0)))
                        .loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saved));
            }
        }
    }
}
