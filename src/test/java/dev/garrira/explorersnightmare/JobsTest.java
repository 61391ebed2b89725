/*
 * Drives the mod end to end on a fresh TestServer per test, each in its own temporary world
 * folder. Effects are checked through block columns, the config file, player messages and command
 * results. Most tests join a player and tick once so the mod sets up its nightmare and shadow
 * levels. They then act and call settle, so queued reveals and shadow generation finish before the
 * asserts. A column counts as revealed when TestServer.filled sees a block above the level's
 * minimum height.
 */
package dev.garrira.explorersnightmare;

import static dev.garrira.explorersnightmare.TestServer.filled;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.garrira.explorersnightmare.config.NightmareConfigManager;
import dev.garrira.explorersnightmare.world.NightmareManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of the mod, through the stand-in server that loads it. */
class JobsTest {
    /**
     * This heightmap gives the surface that spawns and players are moved onto, and filled uses the
     * same one to tell a placed column from an empty one.
     */
    private static final Heightmap.Types SURFACE = Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;

    /**
     * Each test gets a fresh folder. revealMasksSurviveARestart runs two servers on the same
     * folder, so the saved masks carry over.
     */
    @TempDir
    Path world;

    /**
     * Parses what the config manager last wrote to its file, so the tests see values as stored
     * after sanitizing.
     */
    private static JsonObject configFile() throws IOException {
        return JsonParser.parseString(Files.readString(NightmareConfigManager.path())).getAsJsonObject();
    }

    @Test
    void loadWritesDefaultsSanitizesAndFallsBack() throws IOException {
        try (TestServer t = new TestServer(world)) {
            // TestServer deleted the file first, so these are the defaults the mod wrote on load:
            // one JSON entry per option, with columnMinY stored as null when unset.
            JsonObject written = configFile();
            assertEquals(NightmareConfigManager.optionNames().size(), written.size());
            assertEquals(64, written.get("maxColumnRevealsPerTick").getAsInt());
            assertTrue(written.get("columnMinY").isJsonNull());

            // The values are out of range and reversed. revealRadius 99 is clamped to 33 and the
            // two column bounds are swapped to -5 and 10. The options missing from the file come
            // back, keeping its size.
            Files.writeString(NightmareConfigManager.path(), "{\"revealRadius\": 99, \"columnMinY\": 10, \"columnMaxY\": -5}");
            t.console("enm reload");
            JsonObject sanitized = configFile();
            assertEquals(33, sanitized.get("revealRadius").getAsInt());
            assertEquals(-5, sanitized.get("columnMinY").getAsInt());
            assertEquals(10, sanitized.get("columnMaxY").getAsInt());
            assertEquals(written.size(), sanitized.size());

            // Unparseable JSON falls back to the defaults and rewrites the file, so revealRadius
            // reads its default of 1 again.
            Files.writeString(NightmareConfigManager.path(), "{ broken");
            t.console("enm reload");
            assertEquals(1, configFile().get("revealRadius").getAsInt());
        }
    }

    @Test
    void loadedDimensionsBecomeNightmaresWithAShadowAndAMovedSpawn() throws IOException {
        try (TestServer t = new TestServer(world)) {
            ServerLevel overworld = t.level(Level.OVERWORLD);
            // Before the first tick the respawn point still sits at the overworld's minimum
            // height. The tick creates the shadow level and moves the point onto the shadow's
            // surface at column 0, 0.
            assertEquals(overworld.getMinY(), overworld.getRespawnData().pos().getY());
            t.tick(1);
            ServerLevel shadow = t.server.getLevel(ResourceKey.create(Registries.DIMENSION,
                    Identifier.fromNamespaceAndPath("explorers_nightmare", "shadow_minecraft_overworld")));
            assertNotNull(shadow);
            assertNull(NightmareManager.get(shadow));
            assertEquals(shadow.getHeight(SURFACE, 0, 0), overworld.getRespawnData().pos().getY());
            // The Nether and the End get shadows too, since every loaded dimension is enabled by
            // default.
            assertNotNull(t.nightmare(Level.NETHER).shadow());
            assertNotNull(t.nightmare(Level.END).shadow());
        }
    }

    @Test
    void newChunksOfANightmareAreBlankWhileTheShadowAndOtherDimensionsHaveTerrain() throws IOException {
        try (TestServer t = new TestServer(world)) {
            t.tick(1);
            ServerLevel overworld = t.level(Level.OVERWORLD);
            // Chunk 40, 40 is generated here for the first time, so it comes out all air and its
            // mask is marked blank. Block 640, 640 of the shadow, that chunk's corner, has
            // terrain.
            LevelChunkSection[] blank = overworld.getChunkSource().getChunk(40, 40, ChunkStatus.FULL, true).getSections();
            assertTrue(Arrays.stream(blank).allMatch(LevelChunkSection::hasOnlyAir));
            assertTrue(t.nightmare(Level.OVERWORLD).masks().get(new ChunkPos(40, 40)).isBlank());
            assertTrue(filled(t.nightmare(Level.OVERWORLD).shadow().level(), 640, 640));

            // With enableAllDimensions and enableNether off, the Nether is no longer a nightmare
            // and generates terrain. The overworld, still enabled by its own switch, keeps new
            // chunks blank, such as the one holding 700, 700.
            t.console("enm set enableAllDimensions false");
            t.console("enm set enableNether false");
            assertTrue(filled(t.level(Level.NETHER), 640, 640));
            assertFalse(filled(overworld, 700, 700));
        }
    }

    @Test
    void entitiesRevealTheColumnsAroundThemAndAlongTheirPath() throws IOException {
        try (TestServer t = new TestServer(world)) {
            ServerLevel overworld = t.level(Level.OVERWORLD);
            ServerPlayer player = t.join("Walker");
            t.tick(1);
            assertTrue(filled(overworld, 0, 0));
            // A move of 20 columns along x is traced column by column. With the default
            // revealRadius of 1 only the path itself is revealed, so column 10, 1 beside it stays
            // empty.
            player.moveNextTick(20.5, 0.5);
            t.tick(1);
            t.settle();
            for (int x = 0; x <= 20; x++) {
                assertTrue(filled(overworld, x, 0), "column " + x);
            }
            assertFalse(filled(overworld, 10, 1));

            // revealRadius 2 reaches one column around each entity. The mob's column 30, 8 fills
            // 29 to 31 by 7 to 9, the arrow's column 8, 30 fills 9, 31, and 32, 8, two columns
            // away, stays empty.
            t.console("enm set revealRadius 2");
            LivingEntity mob = new LivingEntity(0.6F, 1.95F);
            mob.moveTo(30.5, 70, 8.5);
            overworld.addFreshEntity(mob);
            Projectile arrow = new Projectile();
            arrow.moveTo(8.5, 70, 30.5);
            overworld.addFreshEntity(arrow);
            t.tick(1);
            t.settle();
            assertTrue(filled(overworld, 31, 9) && filled(overworld, 29, 7) && filled(overworld, 9, 31));
            assertFalse(filled(overworld, 32, 8));
        }
    }

    @Test
    void arrivingPlayersGetGroundAndAreLiftedOutOfIt() throws IOException {
        try (TestServer t = new TestServer(world)) {
            ServerLevel overworld = t.level(Level.OVERWORLD);
            // spawnRevealRadius 2 fills the 3 by 3 around the spawn column, so 1, 1 and -1, -1
            // fill while 2, 0 stays empty. The player then stands on the revealed surface.
            t.console("enm set spawnRevealRadius 2");
            ServerPlayer player = t.join("Arrival");
            t.tick(1);
            assertEquals(overworld.getHeight(SURFACE, 0, 0), player.getBlockY());
            assertTrue(filled(overworld, 1, 1) && filled(overworld, -1, -1));
            assertFalse(filled(overworld, 2, 0));

            t.console("enm set spawnRevealRadius 3");
            // Respawning reveals again with the new radius of 3, which now reaches 2, 2 from the
            // spawn column.
            ServerPlayer respawned = t.server.respawn(player);
            assertTrue(filled(overworld, 2, 2));

            ServerLevel nether = t.level(Level.NETHER);
            // Entering the Nether reveals around the arrival column with the same radius. It also
            // lifts the player to at least the Nether surface at 0, 0.
            respawned.changeDimension(nether);
            t.tick(1);
            assertTrue(filled(nether, 2, -2));
            assertTrue(respawned.getBlockY() >= nether.getHeight(SURFACE, 0, 0));
        }
    }

    @Test
    void usingOrBreakingABlockRevealsAroundIt() throws IOException {
        try (TestServer t = new TestServer(world)) {
            ServerLevel overworld = t.level(Level.OVERWORLD);
            ServerPlayer player = t.join("Builder");
            t.console("enm set revealRadius 2");
            t.tick(1);
            // Using a block reveals around its column 20, 20 with revealRadius 2. Breaking the
            // surface block under 21, 21 then reveals around that column, reaching 22, 22.
            player.useBlock(new BlockPos(20, 60, 20));
            t.settle();
            assertTrue(filled(overworld, 21, 21) && filled(overworld, 19, 19));
            assertFalse(filled(overworld, 22, 22));

            player.destroyBlock(new BlockPos(21, overworld.getHeight(SURFACE, 21, 21) - 1, 21));
            t.settle();
            assertTrue(filled(overworld, 22, 22));

            // With revealFromBlockInteraction off, using a block reveals nothing.
            t.console("enm set revealFromBlockInteraction false");
            player.useBlock(new BlockPos(-20, 60, -20));
            t.settle();
            assertFalse(filled(overworld, -20, -20));
        }
    }

    @Test
    void revealMasksSurviveARestart() throws IOException {
        try (TestServer t = new TestServer(world)) {
            // The first server reveals columns 0 to 10 along z = 0, and its masks end up in the
            // explorers_nightmare folder of the world.
            ServerPlayer player = t.join("Traveller");
            t.tick(1);
            player.moveNextTick(10.5, 0.5);
            t.tick(2);
        }
        assertTrue(Files.isDirectory(world.resolve("explorers_nightmare")));
        try (TestServer t = new TestServer(world)) {
            ServerLevel overworld = t.level(Level.OVERWORLD);
            ServerPlayer player = t.join("Traveller");
            // After the restart, walking the same path reveals nothing new because the loaded
            // masks already hold it. The step to 10, 5 adds exactly five columns, 10, 1 to 10, 5.
            player.moveNextTick(10.5, 0.5);
            t.tick(2);
            assertEquals(0, t.nightmare(Level.OVERWORLD).revealedColumns());
            player.moveNextTick(10.5, 5.5);
            t.tick(2);
            assertEquals(5, t.nightmare(Level.OVERWORLD).revealedColumns());
            assertTrue(filled(overworld, 10, 5));
        }
    }

    @Test
    void commandsAnswerOperatorsAndRefuseOthers() throws IOException {
        try (TestServer t = new TestServer(world)) {
            ServerPlayer op = t.join("Op");
            t.tick(1);
            // config returns 1 and lists the options. status returns 3 here, one per nightmare
            // dimension, and reports the overworld's revealed, queued and mask counts.
            assertEquals(1, t.command(op, "/explorersnightmare config"));
            assertTrue(op.messages.get(0).endsWith("explorers_nightmare.json)"));
            assertTrue(op.messages.contains("  revealRadius: 1"));
            assertEquals(3, t.command(op, "/enm status"));
            assertTrue(op.messages.contains("  minecraft:overworld - revealed 1 columns, queued 0, masks 49"));

            // Bad input leaves the option at 33. A value over the limit is clamped rather than
            // refused, while an unknown name or an unparseable value returns 0 with its message.
            assertEquals(1, t.command(op, "/enm set revealRadius 100"));
            assertEquals("revealRadius = 33", last(op));
            assertEquals(0, t.command(op, "/enm set noSuchOption 1"));
            assertEquals("Unknown option 'noSuchOption'", last(op));
            assertEquals(0, t.command(op, "/enm set revealRadius many"));
            assertEquals("'many' is not a valid value for revealRadius", last(op));
            assertEquals("33", NightmareConfigManager.valueOf("revealRadius"));
            // Tab completion offers option names for a partial word after set.
            assertTrue(t.server.getCommands().getDispatcher().getCompletionSuggestions("enm set revealR", op.createCommandSourceStack())
                    .join().getList().contains("revealRadius"));

            // The reveal results count columns. 289 is 17 by 17, a radius of 8, which matches the
            // filled column 8, -8. Radius 2 gives 5 by 5 = 25, restore 5 gives 11 by 11 = 121, and
            // 129 exceeds the argument's limit of 128.
            assertEquals(289, t.command(op, "/enm reveal"));
            assertTrue(filled(t.level(Level.OVERWORLD), 8, -8));
            assertEquals(25, t.command(op, "enm reveal 2"));
            assertEquals(0, t.command(op, "/enm reveal 129"));
            assertEquals("Integer must not be more than 128, found 129", last(op));
            assertEquals(121, t.command(op, "/explorersnightmare restore 5"));
            assertEquals("Restored 121 columns around you. This may take a moment to light.", last(op));

            // As the switches change, status counts 2, then 3, and finally 0 nightmare dimensions.
            // reveal refuses a dimension that is not a nightmare.
            t.command(op, "/enm set enableAllDimensions false");
            t.command(op, "/enm set enableOverworld false");
            assertEquals(0, t.command(op, "/enm reveal"));
            assertEquals("This dimension is not an explorer's nightmare.", last(op));
            assertEquals(2, t.command(op, "/enm status"));
            t.command(op, "/enm set enableOverworld true");
            assertEquals(3, t.command(op, "/enm status"));
            t.command(op, "/enm set enableNether false");
            t.command(op, "/enm set enableTheEnd false");
            t.command(op, "/enm set enableOverworld false");
            assertEquals(0, t.command(op, "/enm status"));
            assertEquals("No dimension is currently an explorer's nightmare.", last(op));
            assertEquals(1, t.command(op, "/enm reload"));
            assertEquals("Reloaded the Explorer's Nightmare config.", last(op));

            // A player added with false is told the command is unknown. The console, having no
            // player, cannot run reveal.
            ServerPlayer guest = t.server.placeNewPlayer("Guest", false);
            assertEquals(0, t.command(guest, "/enm status"));
            assertTrue(last(guest).startsWith("Unknown command"));
            assertEquals(0, t.console("enm reveal"));
            assertEquals("A player is required to run this command here", t.consoleMessages.get(t.consoleMessages.size() - 1));
        }
    }

    @Test
    void shadowChunksArePrefetchedAroundPlayersAndCached() throws IOException {
        try (TestServer t = new TestServer(world)) {
            ServerPlayer player = t.join("Scout");
            t.tick(1);
            t.settle();
            // After one tick and settling, 25 shadow chunks (5 by 5) are cached around the player.
            // Shrinking the cache to 8 leaves 25 read and 8 cached, with one blocking wait, in the
            // status line.
            assertEquals(25, t.nightmare(Level.OVERWORLD).shadow().cachedChunks());
            t.command(player, "/enm set archiveCacheSize 8");
            t.command(player, "/enm status");
            assertTrue(player.messages.contains("      shadow world: 25 chunks read, 8 cached, 0 generating, 1 waits"));
        }
    }

    /**
     * The player's newest message.
     */
    private static String last(ServerPlayer player) {
        return player.messages.get(player.messages.size() - 1);
    }
}
