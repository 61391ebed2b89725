/*
 * Runs on a TestServer but calls NightmareLevel, ShadowWorld and RevealMaskStore directly. It
 * often passes its own NightmareConfig, so a test sets the budget and cap without touching the
 * saved config. The queue test ticks the nightmare by hand to count what one tick takes. The
 * others check what a reveal copies from the shadow level, how the shadow chunk cache evicts and
 * handles a broken region file, and how masks pass between two stores on the same folder.
 */
package dev.garrira.explorersnightmare.world;

import static dev.garrira.explorersnightmare.TestServer.filled;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.garrira.explorersnightmare.TestServer;
import dev.garrira.explorersnightmare.config.NightmareConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the reveal rests on: the queue, the movement trace, placing a column, the shadow cache, the masks on disk. */
class RevealEngineTest {
    @TempDir
    Path world;

    @Test
    void queueKeepsItsBudgetDefersUnreadyColumnsAndStopsAtTheCap() throws IOException {
        try (TestServer t = new TestServer(world)) {
            ServerLevel overworld = t.level(Level.OVERWORLD);
            t.join("Idle");
            // Loading chunk -1, -1 puts the first area's columns (x -6 to -4, z -8 to -6) in a
            // loaded chunk. The other two areas lie in chunks that are never loaded.
            overworld.getChunkSource().getChunk(-1, -1, ChunkStatus.FULL, true);
            NightmareLevel nightmare = t.nightmare(Level.OVERWORLD);
            NightmareConfig config = new NightmareConfig();
            // With revealFromPlayers off, the joined player adds no columns of its own to the
            // queue.
            config.revealFromPlayers = false;
            config.maxColumnRevealsPerTick = 5;
            config.maxQueuedColumns = 10;
            nightmare.enqueueArea(-5, -7, 1, config);
            nightmare.enqueueArea(100_000, 0, 1, config);
            nightmare.enqueueArea(0, 100_000, 1, config);
            // 18 is the first area's 9 columns plus 9 more. The cap of 10 does not cut an area
            // short, yet it keeps the total below 27.
            assertEquals(18, nightmare.queuedColumns());

            // No shadow yet: the 9 blank columns wait, and a tick stops after 6 of them.
            nightmare.tick(config);
            assertEquals(18, nightmare.queuedColumns());
            // The 3 left wait again, then 5 columns of unloaded chunks use up the budget.
            nightmare.tick(config);
            // 18 - 5 = 13 with nothing revealed, so columns of unloaded chunks leave the queue and
            // use up the budget without being placed.
            assertEquals(13, nightmare.queuedColumns());
            assertEquals(0, nightmare.revealedColumns());

            // Settling places the waiting area, the 3 by 3 around -5, -7. Column -7, -5 lies
            // outside it.
            t.settle();
            assertTrue(filled(overworld, -5, -7) && filled(overworld, -4, -8));
            assertFalse(filled(overworld, -7, -5));
        }
    }

    @Test
    void movementIsTracedColumnByColumnUpTo512Blocks() throws IOException {
        try (TestServer t = new TestServer(world)) {
            NightmareLevel nightmare = t.nightmare(Level.OVERWORLD);
            NightmareConfig config = new NightmareConfig();
            // A budget of 1 lets each tick take one column, so the count shows how many the trace
            // added.
            config.maxColumnRevealsPerTick = 1;
            Projectile arrow = new Projectile();
            t.level(Level.OVERWORLD).addFreshEntity(arrow);
            // Setting the old position by hand fakes one tick of movement from 1000, 1000 to 1100,
            // 1060.
            arrow.xOld = 1000.5;
            arrow.zOld = 1000.5;
            arrow.moveTo(1100.5, 70, 1060.5);
            nightmare.tick(config);
            // Stepping one axis at a time, the trace covers 100 + 60 steps plus the start column,
            // 161 in all, and the tick takes one.
            assertEquals(100 + 60 + 1 - 1, nightmare.queuedColumns());

            arrow.xOld = arrow.getX();
            arrow.zOld = arrow.getZ();
            arrow.moveTo(arrow.getX() + 600, 70, arrow.getZ());
            nightmare.tick(config);
            // The queue stays at 160, so a jump of 600 blocks, beyond the 512 of the test name, is
            // not traced column by column.
            assertEquals(160, nightmare.queuedColumns());
        }
    }

    @Test
    void revealKeepsBlocksBoundsTheColumnSendsParticlesAndCarriesChests() throws IOException {
        try (TestServer t = new TestServer(world)) {
            ServerLevel overworld = t.level(Level.OVERWORLD);
            ServerPlayer player = t.join("Miner");
            t.tick(1);
            ServerLevel shadow = t.nightmare(Level.OVERWORLD).shadow().level();
            // A block placed before the reveal, at y 0, must survive it, while the air above it
            // takes the shadow's stone.
            BlockPos kept = new BlockPos(3, 0, 3);
            overworld.setBlock(kept, Blocks.DIRT.defaultBlockState(), 3);
            t.command(player, "/enm reveal 8");
            assertSame(Blocks.DIRT, overworld.getBlockState(kept).getBlock());
            assertSame(Blocks.STONE, overworld.getBlockState(new BlockPos(3, 1, 3)).getBlock());
            // The shadow's chest, one below its surface at 7, 7, is copied along with its items.
            // Particles stay off by default.
            BlockPos chest = new BlockPos(7, shadow.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 7, 7) - 1, 7);
            assertSame(Blocks.CHEST, overworld.getBlockState(chest).getBlock());
            assertEquals(shadow.getBlockEntity(chest).getItems(), overworld.getBlockEntity(chest).getItems());
            assertTrue(overworld.sentParticles.isEmpty());

            // Narrowing the column to heights top - 2 to top - 1 places only those two blocks, and
            // the heights below and above stay air. With particles on, the single column of a
            // radius-0 revealNow sends one particle.
            int top = shadow.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 30, 30) - 1;
            t.console("enm set columnMinY " + (top - 2));
            t.console("enm set columnMaxY " + (top - 1));
            t.console("enm set revealParticles true");
            t.nightmare(Level.OVERWORLD).revealNow(30, 30, 0);
            assertTrue(overworld.getBlockState(new BlockPos(30, top - 3, 30)).isAir());
            assertFalse(overworld.getBlockState(new BlockPos(30, top - 2, 30)).isAir());
            assertTrue(overworld.getBlockState(new BlockPos(30, top, 30)).isAir());
            assertEquals(1, overworld.sentParticles.size());
        }
    }

    @Test
    void shadowCacheEvictsTheLeastRecentlyUsedAndKeepsFailedChunksEmpty() throws IOException {
        try (TestServer t = new TestServer(world)) {
            t.tick(1);
            ShadowWorld shadow = t.nightmare(Level.OVERWORLD).shadow();
            // With capacity 8, chunks 0 to 7 fill the cache. Touching chunk 0 again leaves chunk 1
            // least recently used, so loading chunk 8 evicts chunk 1.
            shadow.setCacheCapacity(8);
            ChunkTerrain origin = shadow.terrain(new ChunkPos(0, 0), true);
            for (int x = 1; x <= 7; x++) {
                shadow.terrain(new ChunkPos(x, 0), true);
            }
            shadow.terrain(new ChunkPos(0, 0), true);
            shadow.terrain(new ChunkPos(8, 0), true);
            long snapshots = shadow.generatedChunks();
            // Chunk 0 is still the same cached object and needs no new snapshot. Asking for chunk
            // 1 again builds one more snapshot, and 8 stay cached.
            assertSame(origin, shadow.terrain(new ChunkPos(0, 0), true));
            assertEquals(snapshots, shadow.generatedChunks());
            shadow.terrain(new ChunkPos(1, 0), true);
            assertEquals(snapshots + 1, shadow.generatedChunks());
            assertEquals(8, shadow.cachedChunks());

            // A region file with junk content at this path makes reading shadow chunk 20, 20 fail.
            Path broken = world.resolve("dimensions/explorers_nightmare/shadow_minecraft_overworld/region/c.20.20.dat");
            Files.createDirectories(broken.getParent());
            Files.writeString(broken, "not a chunk");
            shadow.prefetch(new ChunkPos(20, 20));
            t.settle();
            long waits = shadow.blockingWaits();
            // The failed chunk comes back as ChunkTerrain.EMPTY without a new snapshot. Because
            // the prefetch already settled it, the lookup adds no blocking wait.
            assertSame(ChunkTerrain.EMPTY, shadow.terrain(new ChunkPos(20, 20), true));
            assertEquals(snapshots + 1, shadow.generatedChunks());
            assertEquals(waits, shadow.blockingWaits());
        }
    }

    @Test
    void masksRoundTripThroughDiskAndAPrefetchIsTakenOver() throws IOException {
        try (TestServer t = new TestServer(world)) {
            ServerLevel overworld = t.level(Level.OVERWORLD);
            ChunkPos pos = new ChunkPos(3, -4);
            RevealMaskStore writer = new RevealMaskStore(overworld);
            // synchronize writes the blank mask with column 3, 4 to disk for the second store to
            // read.
            writer.markBlank(pos);
            writer.get(pos).reveal(3, 4);
            writer.synchronize();

            RevealMaskStore reader = new RevealMaskStore(overworld);
            // The reader's prefetch reads the file before the writer adds 5, 5 and releases the
            // chunk. The reader's copy therefore lacks 5, 5 and is not dirty. Only after the
            // reader releases its copy does get read the file again and see 5, 5.
            reader.prefetch(pos);
            writer.get(pos).reveal(5, 5);
            writer.release(pos);
            RevealMask read = reader.get(pos);
            assertTrue(read.isBlank() && read.isRevealed(3, 4) && !read.isDirty());
            assertFalse(read.isRevealed(5, 5));
            reader.release(pos);
            assertTrue(reader.get(pos).isRevealed(5, 5));
            writer.close();
            reader.close();

            Path file = world.resolve("explorers_nightmare/c.3.-4.dat");
            // Cutting the file to 10 bytes makes it unreadable. A store that failed to read the
            // mask does not write over the file on close, even after markBlank.
            Files.write(file, Arrays.copyOf(Files.readAllBytes(file), 10));
            RevealMaskStore failedRead = new RevealMaskStore(overworld);
            failedRead.markBlank(pos);
            failedRead.close();
            assertEquals(10, Files.size(file));
        }
    }
}
