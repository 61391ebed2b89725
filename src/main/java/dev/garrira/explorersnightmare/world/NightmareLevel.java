/*
 * Turns freshly generated chunks of one dimension into empty ground that is filled in, column by
 * column, from a shadow world's terrain as entities move near it. Each tick, scanEntities turns
 * entity positions into packed column keys on a deduplicating FIFO queue. settleArrivals then
 * serves players waiting for ground, and drainQueue pops keys into revealColumn under a per-tick
 * budget. revealColumn checks the chunk's RevealMask, marks the column, and copies non-air shadow
 * blocks into the live level through placeColumn. The shadow is attached after construction; until
 * then, columns that still need revealing return RETRY.
 */
package dev.garrira.explorersnightmare.world;

import dev.garrira.explorersnightmare.ExplorersNightmare;
import dev.garrira.explorersnightmare.config.NightmareConfig;
import dev.garrira.explorersnightmare.config.NightmareConfigManager;

import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;

/**
 * Per-dimension revealing engine.
 *
 * <p>Three steps run every tick:
 * <ol>
 *   <li>{@link #scanEntities} puts the columns around every wanted entity
 *       onto a work queue.</li>
 *   <li>{@link #settleArrivals} gives waiting players the ground under them once
 *       their own chunk can be revealed.</li>
 *   <li>{@link #drainQueue} reveals from that queue, bounded by a per-tick
 *       number of columns.</li>
 * </ol>
 *
 * <p>Whether a column still has to be revealed is decided by the reveal mask,
 * never by the blocks currently in the world.
 */
public final class NightmareLevel implements AutoCloseable
{
    /** Block update flags used when placing revealed blocks. */
    private static final int REVEAL_FLAGS = 50;

    /** Safety bounds for {@link #traceColumns}. */
    private static final int MAX_TRACE_STEPS = 512;
    /**
     * Moves longer than 512 blocks are not interpolated; the limit is compared as a squared
     * distance to avoid a square root.
     */
    private static final double MAX_TRACE_DISTANCE_SQR = 512D * 512D;

    /** Interval, in ticks, at which tracking of entities no longer seen is dropped. */
    private static final int ENTITY_PRUNE_INTERVAL = 200;

    /**
     * Sentinel returned by shadowSurfaceY when there is no terrain or no solid block;
     * Integer.MIN_VALUE lies below any world height, so it cannot be mistaken for a real y.
     */
    private static final int NO_SURFACE = Integer.MIN_VALUE;

    /**
     * Outcome of revealColumn. drainQueue re-queues RETRY columns, revealNow and restoreArea count
     * only DONE, and giveGround keeps a player waiting on RETRY.
     */
    private enum Reveal
    {
        /** Column is handled; do not ask again. */
        DONE,
        /** The column could not be revealed yet — try again later. */
        RETRY
    }

    private final ServerLevel level;
    private final RevealMaskStore masks;

    /**
     * Pending columns as packed keys. The linked set drops duplicates and pops in insertion order,
     * so overlapping areas still put each column on the queue only once.
     */
    private final LongLinkedOpenHashSet queue = new LongLinkedOpenHashSet();
    /**
     * Last packed column per entity id, used to skip non-players that have not changed column; the
     * default return value makes put report Long.MIN_VALUE for an id not tracked yet.
     */
    private final Int2LongOpenHashMap lastEntityColumn = new Int2LongOpenHashMap();
    /**
     * Ids seen since the last prune. pruneEntityTracking drops every lastEntityColumn entry whose
     * id is absent here, then empties this set.
     */
    private final IntOpenHashSet liveEntities = new IntOpenHashSet();
    /**
     * Ids of players still owed ground; requestGround adds them, and they leave once giveGround
     * succeeds or the player is no longer in this level.
     */
    private final IntOpenHashSet awaitingGround = new IntOpenHashSet();

    /**
     * Null until attachShadow runs, and it stays null when the manager failed to open a shadow
     * world.
     */
    private ShadowWorld shadow;
    /**
     * Columns marked revealed since this object was created; a column whose shadow terrain is
     * empty still counts.
     */
    private long revealedColumns;
    private int tickCounter;

    NightmareLevel(ServerLevel level)
    {
        this.level = level;
        this.masks = new RevealMaskStore(level);
        lastEntityColumn.defaultReturnValue(Long.MIN_VALUE);
    }

    public ServerLevel level()
    {
        return level;
    }

    public ShadowWorld shadow()
    {
        return shadow;
    }

    public long revealedColumns()
    {
        return revealedColumns;
    }

    public int queuedColumns()
    {
        return queue.size();
    }

    public RevealMaskStore masks()
    {
        return masks;
    }

    void attachShadow(ShadowWorld shadow)
    {
        this.shadow = shadow;
        // Aligned as soon as the shadow exists, because shadowSurfaceY reads its terrain.
        alignWorldSpawn();
    }

    /**
     * Moves the world spawn onto the shadow world's surface when the two disagree.
     */
    private void alignWorldSpawn()
    {
        try
        {
            LevelData.RespawnData respawn = level.getRespawnData();
            // Nothing is moved when the respawn point belongs to another dimension.
            if (respawn == null || !respawn.dimension().equals(level.dimension()))
            {
                return;
            }
            BlockPos spawn = respawn.pos();
            int surface = shadowSurfaceY(spawn.getX(), spawn.getZ());
            if (surface == NO_SURFACE || surface == spawn.getY())
            {
                return;
            }
            // Only the y changes; both float arguments are written as 0.
            level.setRespawnData(LevelData.RespawnData.of(
                    level.dimension(),
                    new BlockPos(spawn.getX(), surface, spawn.getZ()),
                    0F, 0F));
            ExplorersNightmare.LOGGER.info(
                    "Moved the {} spawn point from y={} to y={}, where the ground turned out to be",
                    level.dimension().identifier(), spawn.getY(), surface);
        }
        catch (RuntimeException e)
        {
            ExplorersNightmare.LOGGER.warn("Could not align the world spawn for {}", level.dimension().identifier(), e);
        }
    }

    private int shadowSurfaceY(int blockX, int blockZ)
    {
        if (shadow == null)
        {
            return NO_SURFACE;
        }
        ChunkTerrain terrain = shadow.terrain(
                new ChunkPos(SectionPos.blockToSectionCoord(blockX), SectionPos.blockToSectionCoord(blockZ)),
                true);
        if (terrain == null || terrain.isEmpty())
        {
            return NO_SURFACE;
        }
        // The low four bits give the position inside the chunk, also for negative coordinates: -1
        // & 15 = 15.
        int localX = blockX & 15;
        int localZ = blockZ & 15;
        // Scans downward from the top, so the first non-air block found is the highest one.
        for (int y = level.getMaxY(); y >= level.getMinY(); y--)
        {
            int sectionIndex = level.getSectionIndex(y);
            if (!terrain.hasSection(sectionIndex))
            {
                // Jumps to the bottom of the missing section, and the loop's y-- then lands on the
                // top of the section below: y=47 becomes 32, then 31.
                y = y & ~15;
                continue;
            }
            if (!terrain.stateAt(sectionIndex, localX, y & 15, localZ).isAir())
            {
                // Stand on the block, not inside it.
                return y + 1;
            }
        }
        return NO_SURFACE;
    }

    void setCacheCapacity(int pages)
    {
        if (shadow != null)
        {
            shadow.setCacheCapacity(pages);
        }
    }

    // ------------------------------------------------------------------
    // Chunk lifecycle
    // ------------------------------------------------------------------

    /** Freshly generated chunks are marked blank; chunks loaded from disk have their mask prefetched. */
    public void onChunkLoad(LevelChunk chunk, boolean generated)
    {
        ChunkPos pos = chunk.getPos();
        if (generated)
        {
            masks.markBlank(pos);
        }
        else
        {
            masks.prefetch(pos);
        }
    }

    public void onChunkUnload(LevelChunk chunk)
    {
        masks.release(chunk.getPos());
    }

    // ------------------------------------------------------------------
    // Per-tick work
    // ------------------------------------------------------------------

    /** Runs one tick of revealing work. */
    public void tick(NightmareConfig config)
    {
        if (shadow != null)
        {
            // Runs before prefetching and revealing, which are the steps that read shadow terrain.
            shadow.collect();
            prefetchAroundPlayers(config);
        }
        // Entities enqueue and reveal their own columns first, waiting players are settled next,
        // and only then is the shared budget spent on the queue.
        scanEntities(config);
        settleArrivals(config);
        drainQueue(config);

        // The counter rises every tick and every 200th tick prunes, so an entity unseen for up to
        // 200 ticks loses its tracked column.
        if (++tickCounter % ENTITY_PRUNE_INTERVAL == 0)
        {
            pruneEntityTracking();
        }
    }

    private void prefetchAroundPlayers(NightmareConfig config)
    {
        // The radius is capped at 8 chunks, so each player prefetches at most a 17x17 square of
        // chunks; a negative setting becomes 0, which covers only the player's own chunk.
        int radius = Mth.clamp(config.shadowPrefetchRadius, 0, 8);
        for (ServerPlayer player : level.players())
        {
            int centerX = SectionPos.blockToSectionCoord(player.getBlockX());
            int centerZ = SectionPos.blockToSectionCoord(player.getBlockZ());
            for (int dx = -radius; dx <= radius; dx++)
            {
                for (int dz = -radius; dz <= radius; dz++)
                {
                    shadow.prefetch(new ChunkPos(centerX + dx, centerZ + dz));
                }
            }
        }
    }

    private void scanEntities(NightmareConfig config)
    {
        int radius = config.revealExpansion();
        for (Entity entity : level.getAllEntities())
        {
            if (entity.isRemoved() || !wanted(entity, config))
            {
                continue;
            }
            int id = entity.getId();
            // Recorded on every scan so pruneEntityTracking keeps this entity's entry.
            liveEntities.add(id);
            long column = packColumn(entity.getBlockX(), entity.getBlockZ());
            boolean isPlayer = entity instanceof ServerPlayer;
            // put stores the new column and returns the old one, so one lookup both updates and
            // compares.
            long previous = lastEntityColumn.put(id, column);
            // Non-players that stayed in the same column are skipped. Players pass every tick, so
            // their surroundings are enqueued again even when they stand still.
            if (previous == column && !isPlayer)
            {
                continue;
            }

            if (isPlayer)
            {
                // A player is never deferred behind the queue: the column under
                // them is revealed this very tick.
                revealColumn(entity.getBlockX(), entity.getBlockZ(), true);
            }

            if (config.revealAlongMovementPath)
            {
                // xOld and zOld hold the previous tick's position, so the trace covers the columns
                // crossed between ticks.
                traceColumns(entity.xOld, entity.zOld, entity.getX(), entity.getZ(), radius, config);
            }

            // Every block column under the bounding box gets its own area. An entity spanning 3x3
            // columns therefore enqueues nine overlapping squares, which the set deduplicates.
            AABB bounds = entity.getBoundingBox();
            int minX = Mth.floor(bounds.minX);
            int maxX = Mth.floor(bounds.maxX);
            int minZ = Mth.floor(bounds.minZ);
            int maxZ = Mth.floor(bounds.maxZ);
            for (int x = minX; x <= maxX; x++)
            {
                for (int z = minZ; z <= maxZ; z++)
                {
                    enqueueArea(x, z, radius, config);
                }
            }
        }
    }

    /**
     * Players are living entities, so the player test has to come before the LivingEntity test.
     */
    private static boolean wanted(Entity entity, NightmareConfig config)
    {
        if (entity instanceof ServerPlayer)
        {
            return config.revealFromPlayers;
        }
        if (entity instanceof Projectile)
        {
            return config.revealFromProjectiles;
        }
        if (entity instanceof LivingEntity)
        {
            return config.revealFromMobs;
        }
        return config.revealFromOtherEntities;
    }

    private void pruneEntityTracking()
    {
        // Drops the columns of entities absent since the last prune, so the map does not grow with
        // every entity that ever existed.
        lastEntityColumn.keySet().removeIf(id -> !liveEntities.contains(id));
        liveEntities.clear();
    }

    private void drainQueue(NightmareConfig config)
    {
        // The budget counts only columns that finish. RETRY columns cost nothing but are capped
        // separately below.
        int budget = config.maxColumnRevealsPerTick;
        // Columns deferred this tick are put back only after the loop, so they
        // are not retried within the same tick.
        LongArrayList deferred = new LongArrayList();

        while (budget > 0 && !queue.isEmpty())
        {
            // Pops from the head, so the oldest enqueued column is handled first.
            long column = queue.removeFirstLong();
            if (revealColumn(unpackX(column), unpackZ(column), false) == Reveal.RETRY)
            {
                deferred.add(column);
                // With a setting of 64, the loop stops after the 65th deferral even if budget
                // remains, so a backlog of unready chunks cannot make one tick walk the whole
                // queue.
                if (deferred.size() > config.maxColumnRevealsPerTick)
                {
                    // Too many columns are not ready; stop and try next tick.
                    break;
                }
                continue;
            }
            budget--;
        }

        // Deferred columns go back at the tail, behind every column still waiting.
        for (int i = 0; i < deferred.size(); i++)
        {
            queue.add(deferred.getLong(i));
        }
    }

    // ------------------------------------------------------------------
    // Queue and revealing
    // ------------------------------------------------------------------

    public void enqueueArea(int centerX, int centerZ, int radius, NightmareConfig config)
    {
        // The limit is checked once per call, so a call that starts one below the maximum still
        // adds its full square of (2r+1)^2 keys.
        if (queue.size() >= config.maxQueuedColumns)
        {
            return;
        }
        for (int dx = -radius; dx <= radius; dx++)
        {
            for (int dz = -radius; dz <= radius; dz++)
            {
                // A radius of 2 adds a 5x5 square of 25 column keys centered on the block.
                queue.add(packColumn(centerX + dx, centerZ + dz));
            }
        }
    }

    /**
     * Reveals the square of columns around a block <b>right now</b>, bypassing
     * the queue and its budget. Returns the number of columns handled.
     */
    public int revealNow(int centerX, int centerZ, int radius)
    {
        int revealed = 0;
        for (int dx = -radius; dx <= radius; dx++)
        {
            for (int dz = -radius; dz <= radius; dz++)
            {
                // DONE also covers columns in unloaded chunks, columns in non-blank chunks and
                // columns already revealed, not only newly placed ones.
                if (revealColumn(centerX + dx, centerZ + dz, true) == Reveal.DONE) revealed++;
            }
        }
        return revealed;
    }

    /**
     * urgent is passed on to ShadowWorld.terrain: player columns and explicit requests use true,
     * the queue uses false.
     */
    private Reveal revealColumn(int blockX, int blockZ, boolean urgent)
    {
        // getChunkNow() never blocks and never loads a chunk that is not in memory.
        LevelChunk chunk = level.getChunkSource().getChunkNow(
                SectionPos.blockToSectionCoord(blockX), SectionPos.blockToSectionCoord(blockZ));
        // A chunk not in memory is dropped as DONE rather than retried; it may be enqueued again
        // when an entity next passes.
        if (chunk == null)
        {
            return Reveal.DONE;
        }

        ChunkPos pos = chunk.getPos();
        RevealMask mask = masks.get(pos);
        // Only blank chunks are revealed; any other chunk's columns are reported DONE and left
        // untouched.
        if (!mask.isBlank())
        {
            return Reveal.DONE;
        }
        int localX = blockX & 15;
        int localZ = blockZ & 15;
        if (mask.isRevealed(localX, localZ))
        {
            return Reveal.DONE;
        }
        if (shadow == null)
        {
            // Do not mark the column yet, or it would never be placed.
            return Reveal.RETRY;
        }

        // A null terrain sends back RETRY and leaves the column unmarked, so it can be tried
        // again.
        ChunkTerrain terrain = shadow.terrain(pos, urgent);
        if (terrain == null)
        {
            return Reveal.RETRY;
        }

        // Mark first, place second.
        mask.reveal(localX, localZ);
        // Marking before placing means that if placement throws partway, the column is not
        // attempted again.
        revealedColumns++;

        // Empty terrain still marks the column, so all-air shadow chunks are not asked for again.
        if (!terrain.isEmpty())
        {
            placeColumn(terrain, blockX, blockZ, localX, localZ);
        }
        return Reveal.DONE;
    }

    private void placeColumn(ChunkTerrain terrain, int blockX, int blockZ, int localX, int localZ)
    {
        NightmareConfig config = NightmareConfigManager.get();
        // Configured bounds can only narrow the level's range: a columnMinY of -200 in a level
        // starting at -64 still begins at -64, and null means no bound.
        int minY = Math.max(level.getMinY(),
                config.columnMinY == null ? level.getMinY() : config.columnMinY);
        int maxY = Math.min(level.getMaxY(),
                config.columnMaxY == null ? level.getMaxY() : config.columnMaxY);

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Highest y placed; y rises through the loop, so the last placement wins.
        int top = Integer.MIN_VALUE;

        for (int y = minY; y <= maxY; y++)
        {
            int sectionIndex = level.getSectionIndex(y);
            if (!terrain.hasSection(sectionIndex))
            {
                // Jumps to the top of the missing section, and the loop's y++ then starts the next
                // one: y=-60 becomes -49, then -48.
                y = (y & ~15) + 15;
                continue;
            }
            BlockState state = terrain.stateAt(sectionIndex, localX, y & 15, localZ);
            if (state.isAir())
            {
                continue;
            }
            cursor.set(blockX, y, blockZ);
            if (!level.getBlockState(cursor).isAir())
            {
                // Something already occupies this block; leave it.
                continue;
            }
            level.setBlock(cursor, state, REVEAL_FLAGS);
            top = y;

            // Block entity data is looked up by the packed block position.
            CompoundTag blockEntityTag = terrain.blockEntity(cursor.asLong());
            if (blockEntityTag != null)
            {
                // Passes an immutable copy because the cursor is reused for the next y.
                restoreBlockEntity(cursor.immutable(), blockEntityTag);
            }
        }

        if (config.revealParticles && top != Integer.MIN_VALUE)
        {
            // One cloud particle just above the highest placed block marks the revealed column.
            level.sendParticles(ParticleTypes.CLOUD,
                    blockX + 0.5D, top + 1.15D, blockZ + 0.5D,
                    1, 0D, 0D, 0D, 0D);
        }
    }

    private void restoreBlockEntity(BlockPos pos, CompoundTag tag)
    {
        // Only block states that created a block entity on placement get data restored; otherwise
        // the tag is ignored.
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null)
        {
            return;
        }
        try
        {
            blockEntity.loadWithComponents(TagValueInput.create(
                    ProblemReporter.DISCARDING, level.registryAccess(), tag));
            // setChanged flags the block entity so the loaded data is saved with its chunk.
            blockEntity.setChanged();
        }
        catch (RuntimeException e)
        {
            ExplorersNightmare.LOGGER.warn("Could not restore the block entity at {}", pos, e);
        }
    }

    // ------------------------------------------------------------------
    // Players arriving in an empty world
    // ------------------------------------------------------------------

    public void requestGround(ServerPlayer player, NightmareConfig config)
    {
        // Added before the first try, so settleArrivals keeps trying on later ticks if the chunk
        // is not ready yet.
        awaitingGround.add(player.getId());
        giveGround(player, config);
    }

    private void settleArrivals(NightmareConfig config)
    {
        if (awaitingGround.isEmpty())
        {
            return;
        }
        // Collects the ids of waiting players still in this level; retainAll then drops the ids of
        // players who left it, which would otherwise wait forever.
        IntOpenHashSet still = new IntOpenHashSet();
        for (ServerPlayer player : level.players())
        {
            if (awaitingGround.contains(player.getId()))
            {
                still.add(player.getId());
                giveGround(player, config);
            }
        }
        awaitingGround.retainAll(still);
    }

    /**
     * Reveals the ground around a waiting player. The player stays waiting while
     * their chunk is not in memory or their column cannot be revealed yet.
     */
    private void giveGround(ServerPlayer player, NightmareConfig config)
    {
        int blockX = player.getBlockX();
        int blockZ = player.getBlockZ();
        // A missing chunk leaves the player waiting here, because revealColumn would report DONE
        // for it and end the wait too early.
        if (level.getChunkSource().getChunkNow(
                SectionPos.blockToSectionCoord(blockX), SectionPos.blockToSectionCoord(blockZ)) == null)
        {
            return;
        }

        if (revealColumn(blockX, blockZ, true) == Reveal.RETRY)
        {
            return;
        }

        // The surroundings are revealed only after the player's own column succeeded, and this
        // bypasses the queue budget.
        revealNow(blockX, blockZ, config.spawnExpansion());

        // The heightmap gives the first free y above the ground, ignoring leaves.
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, blockX, blockZ);
        // A player already at or above the surface, or a column with no blocks, is not lifted.
        if (surfaceY > level.getMinY() && surfaceY > player.getBlockY())
        {
            // Lift the player onto the surface only when they are stuck inside blocks.
            if (!level.noCollision(player))
            {
                player.connection.teleport(blockX + 0.5D, surfaceY, blockZ + 0.5D,
                        player.getYRot(), player.getXRot());
                player.resetFallDistance();
            }
        }
        awaitingGround.remove(player.getId());
    }

    // ------------------------------------------------------------------
    // Explicit requests (commands, tools)
    // ------------------------------------------------------------------

    /**
     * Restores an area <b>right now</b>, bypassing every budget. Returns the
     * number of columns handled.
     */
    public int restoreArea(int centerX, int centerZ, int radius)
    {
        int revealed = 0;
        // Loops over absolute coordinates but covers the same (2r+1)^2 square as revealNow, and
        // counts DONE the same way.
        for (int x = centerX - radius; x <= centerX + radius; x++)
        {
            for (int z = centerZ - radius; z <= centerZ + radius; z++)
            {
                if (revealColumn(x, z, true) == Reveal.DONE)
                {
                    revealed++;
                }
            }
        }
        return revealed;
    }

    // ------------------------------------------------------------------
    // Movement interpolation
    // ------------------------------------------------------------------

    /** Amanatides–Woo grid walk that enqueues every column crossed between two positions. */
    private void traceColumns(double fromX, double fromZ, double toX, double toZ,
                              int radius, NightmareConfig config)
    {
        double dx = toX - fromX;
        double dz = toZ - fromZ;
        if (dx * dx + dz * dz > MAX_TRACE_DISTANCE_SQR)
        {
            // Too far to interpolate; only the destination is enqueued.
            enqueueArea(Mth.floor(toX), Mth.floor(toZ), radius, config);
            return;
        }

        int x = Mth.floor(fromX);
        int z = Mth.floor(fromZ);
        int endX = Mth.floor(toX);
        int endZ = Mth.floor(toZ);
        // The starting column is enqueued even when the move stays inside it.
        enqueueArea(x, z, radius, config);
        if (x == endX && z == endZ)
        {
            return;
        }

        // Step direction per axis. When dx is zero the x step is never used, because tMaxX stays
        // infinite.
        int stepX = dx > 0 ? 1 : -1;
        int stepZ = dz > 0 ? 1 : -1;
        // tDelta is the fraction of the move needed to cross one whole block on that axis.
        double tDeltaX = dx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1D / dx);
        double tDeltaZ = dz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1D / dz);
        // tMax is the fraction of the move at which the first boundary on that axis is reached:
        // from x=0.5 with dx=2 it is (1-0.5)/2 = 0.25.
        double tMaxX = dx == 0 ? Double.POSITIVE_INFINITY
                : ((dx > 0 ? x + 1 - fromX : fromX - x) / Math.abs(dx));
        double tMaxZ = dz == 0 ? Double.POSITIVE_INFINITY
                : ((dz > 0 ? z + 1 - fromZ : fromZ - z) / Math.abs(dz));

        // From (0.5,0.5) to (2.5,1.5), tMaxX=0.25 and tMaxZ=0.5, so the walk visits (1,0), then
        // (1,1), then (2,1) and stops at the end column. On a tie z steps, and the walk is capped
        // at 512 steps.
        for (int step = 0; step < MAX_TRACE_STEPS && !(x == endX && z == endZ); step++)
        {
            if (tMaxX < tMaxZ)
            {
                tMaxX += tDeltaX;
                x += stepX;
            }
            else
            {
                tMaxZ += tDeltaZ;
                z += stepZ;
            }
            enqueueArea(x, z, radius, config);
        }
    }

    // ------------------------------------------------------------------
    // Persistence and shutdown
    // ------------------------------------------------------------------

    /** Saves dirty reveal masks through the mask store. */
    public void synchronize()
    {
        masks.synchronize();
    }

    @Override
    public void close()
    {
        // Closes the mask store and then the shadow, and clears all queues and tracking
        // afterwards.
        masks.close();
        if (shadow != null)
        {
            shadow.close();
        }
        queue.clear();
        lastEntityColumn.clear();
        liveEntities.clear();
        awaitingGround.clear();
    }

    // ------------------------------------------------------------------
    // Column packing
    // ------------------------------------------------------------------

    public static long packColumn(int x, int z)
    {
        // x fills the low 32 bits and z the high 32 bits: x=-1, z=2 gives 0x00000002FFFFFFFF. The
        // mask keeps a negative x from filling the high bits with ones.
        return ((long) x & 0xFFFF_FFFFL) | ((long) z << 32);
    }

    private static int unpackX(long column)
    {
        // The cast keeps the low 32 bits, giving x back with its sign.
        return (int) column;
    }

    private static int unpackZ(long column)
    {
        // The arithmetic shift brings z back with its sign.
        return (int) (column >> 32);
    }
}
