/*
 * Wraps a MinecraftServer on a world folder with seed 42. Its helpers let the tests tick the
 * server, run commands as a player or the console, and look up nightmare levels. The config file
 * is deleted before start and again on close, followed by a reload. NightmareConfigManager is
 * static, so otherwise one test's settings would carry into the next.
 */
package dev.garrira.explorersnightmare;

import dev.garrira.explorersnightmare.config.NightmareConfigManager;
import dev.garrira.explorersnightmare.world.NightmareLevel;
import dev.garrira.explorersnightmare.world.NightmareManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/** The stand-in server on a world folder, with the mod loaded as the host loads it; closing resets the config. */
public final class TestServer implements AutoCloseable {
    public final MinecraftServer server;
    /** What the console source of {@link #console} was told. */
    public final List<String> consoleMessages = new ArrayList<>();

    public TestServer(Path world) throws IOException {
        // Deleting first makes the starting server write and load the default config.
        Files.deleteIfExists(NightmareConfigManager.path());
        server = new MinecraftServer(world, 42L);
        server.start();
    }

    public ServerLevel level(ResourceKey<Level> key) {
        return server.getLevel(key);
    }

    public NightmareLevel nightmare(ResourceKey<Level> key) {
        return NightmareManager.get(level(key));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    /** Ticks until no nightmare has queued columns or shadow chunks being generated, for two seconds at most. */
    public void settle() {
        // 400 rounds of a tick plus 5 ms of parking set the limit, so a queue that never drains
        // ends the loop instead of hanging. The pause lets background work progress between ticks.
        for (int i = 0; i < 400 && busy(); i++) {
            tick(1);
            LockSupport.parkNanos(5_000_000L);
        }
    }

    private static boolean busy() {
        for (NightmareLevel nightmare : NightmareManager.active()) {
            // && binds tighter than ||, so a nightmare without a shadow counts only its queued
            // columns.
            if (nightmare.queuedColumns() > 0 || nightmare.shadow() != null && nightmare.shadow().pendingChunks() > 0) {
                return true;
            }
        }
        return false;
    }

    public ServerPlayer join(String name) {
        return server.placeNewPlayer(name, true);
    }

    public int command(ServerPlayer player, String line) {
        return server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    public int console(String line) {
        // This source has owner permissions and no entity, and its replies go into
        // consoleMessages. Commands that need a player fail on it.
        return server.getCommands().performPrefixedCommand(new CommandSourceStack(
                message -> consoleMessages.add(message.getString()), server, null, Permissions.OWNERS), line);
    }

    /** Whether the column holds any block. */
    public static boolean filled(ServerLevel level, int x, int z) {
        // An empty column leaves this heightmap at the level's minimum height.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) > level.getMinY();
    }

    @Override
    public void close() throws IOException {
        Files.deleteIfExists(NightmareConfigManager.path());
        // Reloading with no file restores the defaults in the static config before the server
        // stops.
        console("explorersnightmare reload");
        server.stop();
    }
}
