// Stand-in for Minecraft's ServerLevel: one dimension's blocks, chunks and entities, ticked by the server.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.storage.RegionStorageInfo;
import net.minecraft.world.level.chunk.storage.SimpleRegionStorage;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    /** Chunks this far from a player, in chunks, stay loaded. */
    public static final int VIEW_DISTANCE = 3;

    private final MinecraftServer server;
    private final ServerLevelData levelData;
    private final ResourceKey<Level> dimension;
    private final Holder<DimensionType> dimensionType;
    private final boolean debug;
    private final ServerChunkCache chunkSource;
    private final List<Entity> entities = new ArrayList<>();
    /** What sendParticles sent, one line a call. */
    public final List<String> sentParticles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, Executor executor, LevelStorageSource.LevelStorageAccess storage,
                       ServerLevelData levelData, ResourceKey<Level> dimension, LevelStem stem, boolean debug,
                       long biomeZoomSeed, List<?> customSpawners, boolean tickTime) {
        this.server = server;
        this.levelData = levelData;
        this.dimension = dimension;
        this.dimensionType = stem.type();
        this.debug = debug;
        SimpleRegionStorage chunks = new SimpleRegionStorage(new RegionStorageInfo("world", dimension, "chunk"),
                DimensionType.getStorageFolder(dimension, storage.getLevelPath(LevelResource.ROOT)).resolve("region"),
                DataFixers.getDataFixer(), true, DataFixTypes.CHUNK);
        this.chunkSource = new ServerChunkCache(this, stem.generator(), chunks, executor);
    }

    @Override
    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Holder<DimensionType> dimensionTypeRegistration() {
        return dimensionType;
    }

    public boolean isDebug() {
        return debug;
    }

    public long getSeed() {
        return server.getWorldData().seed();
    }

    public HolderLookup.Provider registryAccess() {
        return server.registryAccess();
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public LevelData.RespawnData getRespawnData() {
        return levelData.getRespawnData();
    }

    public void setRespawnData(LevelData.RespawnData respawnData) {
        levelData.setRespawnData(respawnData);
    }

    public int getMinY() {
        return dimensionType.value().minY();
    }

    public int getMaxY() {
        return getMinY() + dimensionType.value().height() - 1;
    }

    public int getSectionIndex(int y) {
        return SectionPos.blockToSectionCoord(y) - SectionPos.blockToSectionCoord(getMinY());
    }

    public List<ServerPlayer> players() {
        return entities.stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities);
    }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        return entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    private ChunkAccess chunkAt(BlockPos pos) {
        return chunkSource.getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()),
                ChunkStatus.FULL, true);
    }

    public BlockState getBlockState(BlockPos pos) {
        return chunkAt(pos).getBlockState(pos);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored here; in Minecraft they choose neighbour updates and whether
        // clients are told of the change.
        return chunkAt(pos).setBlockState(pos, state);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return chunkAt(pos).getBlockEntity(pos);
    }

    public int sendParticles(ParticleTypes.Type type, double x, double y, double z, int count,
                             double xDist, double yDist, double zDist, double speed) {
        // Every player counts whatever their distance, and the spread and speed are dropped;
        // Minecraft counts only the players it actually sent the particles to.
        sentParticles.add(type.name() + " " + x + " " + y + " " + z + " x" + count);
        return players().size();
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return chunkAt(new BlockPos(x, 0, z)).getHeight(type, x, z);
    }

    /** True when no block other than air meets the entity's box. */
    public boolean noCollision(Entity entity) {
        // Every block other than air counts as a full cube here, where Minecraft tests each
        // block's own collision shape.
        AABB box = entity.getBoundingBox();
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX - 1.0E-7); x++) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY - 1.0E-7); y++) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ - 1.0E-7); z++) {
                    if (!getBlockState(new BlockPos(x, y, z)).isAir()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Entities keep their old position and take their pending moves; chunks near players load, the
     * others are saved and unloaded; then END_LEVEL_TICK fires.
     */
    public void tick() {
        for (Entity entity : getAllEntities()) {
            entity.tick();
        }
        chunkSource.promoteFinished();
        Set<Long> near = new HashSet<>();
        for (ServerPlayer player : players()) {
            int chunkX = SectionPos.blockToSectionCoord(player.getBlockX());
            int chunkZ = SectionPos.blockToSectionCoord(player.getBlockZ());
            // A fixed radius of three chunks around each player; Minecraft takes it from the
            // server's view distance setting.
            for (int x = chunkX - VIEW_DISTANCE; x <= chunkX + VIEW_DISTANCE; x++) {
                for (int z = chunkZ - VIEW_DISTANCE; z <= chunkZ + VIEW_DISTANCE; z++) {
                    near.add(ChunkPos.pack(x, z));
                    chunkSource.getChunk(x, z, ChunkStatus.FULL, true);
                }
            }
        }
        for (LevelChunk chunk : chunkSource.loadedChunks()) {
            if (!near.contains(chunk.getPos().pack())) {
                chunkSource.unload(chunk);
            }
        }
        ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(this);
    }

    public void save() {
        chunkSource.saveAll();
    }
}
