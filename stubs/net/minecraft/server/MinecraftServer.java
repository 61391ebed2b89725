// Stand-in for Minecraft's dedicated server: made on a world folder and a seed, it starts the mods
// through the loader stand-in, holds the overworld, the_nether and the_end, ticks, saves (every
// 6000 ticks too) and stops, firing the Fabric events where the game fires them, all on the thread that drives it.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.level.storage.WorldData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Executor executor = Executors.newFixedThreadPool(2, task -> {
        Thread thread = new Thread(task, "Worker");
        thread.setDaemon(true);
        return thread;
    });
    private final LevelStorageSource.LevelStorageAccess storageSource;
    private final WorldData worldData;
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {
    };
    private final Commands commands = new Commands();
    private int tickCount;

    public MinecraftServer(Path worldFolder, long seed) {
        this.storageSource = new LevelStorageSource.LevelStorageAccess(worldFolder);
        this.worldData = new WorldData(seed);
    }

    /** Starts the mods, registers the commands, loads the three dimensions and sets the world spawn. */
    public void start() {
        // Neither SERVER_STARTING nor SERVER_STARTED fires here, though Fabric fires both when the
        // game's server starts.
        FabricLoader.getInstance().invokeMainEntrypoints();
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), new CommandBuildContext() {
        }, Commands.CommandSelection.DEDICATED);
        createLevel(Level.OVERWORLD, new DimensionType(-64, 384), Blocks.GRASS_BLOCK, 64, worldData);
        createLevel(Level.NETHER, new DimensionType(0, 256), Blocks.NETHERRACK, 70, new DerivedLevelData(worldData, worldData));
        createLevel(Level.END, new DimensionType(0, 256), Blocks.END_STONE, 50, new DerivedLevelData(worldData, worldData));
        int spawnY = overworld().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0);
        worldData.setRespawnData(LevelData.RespawnData.of(Level.OVERWORLD, new BlockPos(0, spawnY, 0), 0F, 0F));
        LOGGER.info("Started the server on {}, spawn at y={}", getWorldPath(LevelResource.ROOT), spawnY);
    }

    private void createLevel(ResourceKey<Level> key, DimensionType type, Block top, int height, ServerLevelData data) {
        ServerLevel level = new ServerLevel(this, executor, storageSource, data, key,
                new LevelStem(new Holder<>(type), new ChunkGenerator(top, height)), false,
                BiomeManager.obfuscateSeed(worldData.seed()), List.of(), true);
        levels.put(key, level);
        ServerLevelEvents.LOAD.invoker().onLevelLoad(this, level);
    }

    public void tick() {
        // Only START_SERVER_TICK fires. With Fabric the game also fires END_SERVER_TICK after the
        // levels tick, and it ticks on its own server thread about twenty times a second rather
        // than when called.
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (ServerLevel level : getAllLevels()) {
            level.tick();
        }
        if (++tickCount % 6000 == 0) {
            // Only chunks are written; the game's autosave also saves the players and the world's
            // level data.
            saveAllChunks(true, false);
        }
    }

    /** A new player joins the overworld at the world spawn. */
    public ServerPlayer placeNewPlayer(String name, boolean operator) {
        ServerPlayer player = spawn(new ServerPlayer(this, name, operator));
        ServerPlayerEvents.JOIN.invoker().onJoin(player);
        return player;
    }

    /** The player comes back as a new player object at the world spawn. */
    public ServerPlayer respawn(ServerPlayer player) {
        player.level().removeEntity(player);
        player.discard();
        // The new player always goes to the world spawn, whereas the game's respawn uses the
        // player's own respawn point when one is set and valid.
        ServerPlayer respawned = spawn(new ServerPlayer(this, player.getName(), player.isOperator()));
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, respawned, false);
        return respawned;
    }

    private ServerPlayer spawn(ServerPlayer player) {
        LevelData.RespawnData spawn = worldData.getRespawnData();
        player.moveTo(spawn.pos().getX() + 0.5, spawn.pos().getY(), spawn.pos().getZ() + 0.5);
        getLevel(spawn.dimension()).addFreshEntity(player);
        return player;
    }

    /** Fires BEFORE_SAVE, then writes every loaded chunk. */
    public void saveAllChunks(boolean flush, boolean force) {
        ServerLifecycleEvents.BEFORE_SAVE.invoker().onBeforeSave(this, flush, force);
        for (ServerLevel level : getAllLevels()) {
            level.save();
        }
    }

    public void stop() {
        // SERVER_STOPPED never fires here, though Fabric fires it after the game's server has
        // stopped, and the players are not saved either.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        saveAllChunks(true, true);
        for (ServerLevel level : getAllLevels()) {
            ServerLevelEvents.UNLOAD.invoker().onLevelUnload(this, level);
        }
        ((ExecutorService) executor).shutdown();
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Path getWorldPath(LevelResource resource) {
        return storageSource.getLevelPath(resource);
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console, with every permission. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, this, null, Permissions.OWNERS);
    }

    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }
}
