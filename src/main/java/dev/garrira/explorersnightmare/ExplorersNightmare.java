/*
 * Hooks the nightmare logic into Fabric server events once the mod is initialised. The config is
 * loaded first. Each event then goes either to NightmareManager or to the NightmareLevel that
 * NightmareManager.get returns for the event's level, and does nothing when that lookup gives
 * null. Level load and unload, the start of each server tick, saves and server stop go to
 * NightmareManager. Level ticks, chunk loads and unloads, ground requests and block-interaction
 * reveals go to the per-level NightmareLevel. Handlers fetch the config when they fire, so a later
 * reload or set takes effect without registering again.
 */
package dev.garrira.explorersnightmare;

import dev.garrira.explorersnightmare.command.NightmareCommand;
import dev.garrira.explorersnightmare.config.NightmareConfig;
import dev.garrira.explorersnightmare.config.NightmareConfigManager;
import dev.garrira.explorersnightmare.world.NightmareLevel;
import dev.garrira.explorersnightmare.world.NightmareManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Explorer's Nightmare entry point: loads the config and hooks the nightmare
 * dimensions into Fabric's server, chunk, player and command events.
 */
public class ExplorersNightmare implements ModInitializer {
    public static final String MOD_ID = "explorers_nightmare";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Loaded before any handler or command is registered.
        NightmareConfigManager.load();

        ServerLevelEvents.LOAD.register((server, level) -> NightmareManager.onLevelLoad(level));
        ServerLevelEvents.UNLOAD.register((server, level) -> NightmareManager.onLevelUnload(level));
        // START_SERVER_TICK fires before the levels tick, so pending shadows are opened before the
        // END_LEVEL_TICK handler below runs in that same server tick.
        ServerTickEvents.START_SERVER_TICK.register(NightmareManager::openPendingShadows);

        ServerTickEvents.END_LEVEL_TICK.register(level -> {
            NightmareLevel nightmare = NightmareManager.get(level);
            if (nightmare != null) {
                // The config is fetched on every tick, so values changed by reload or set apply
                // from the next tick.
                nightmare.tick(NightmareConfigManager.get());
            }
        });

        ServerChunkEvents.CHUNK_LOAD.register((level, chunk, generated) -> {
            NightmareLevel nightmare = NightmareManager.get(level);
            if (nightmare != null) {
                nightmare.onChunkLoad(chunk, generated);
            }
        });
        ServerChunkEvents.CHUNK_UNLOAD.register((level, chunk) -> {
            NightmareLevel nightmare = NightmareManager.get(level);
            if (nightmare != null) {
                nightmare.onChunkUnload(chunk);
            }
        });

        // The flush and force flags are ignored, so every save, whatever its kind, calls
        // synchronizeAll.
        ServerLifecycleEvents.BEFORE_SAVE.register((server, flush, force) -> NightmareManager.synchronizeAll());
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> NightmareManager.closeAll());

        // Joining, respawning and changing level each place a player in a level, so each one asks
        // that level for ground. On respawn the newPlayer entity is passed, because that is the
        // player that exists afterwards.
        ServerPlayerEvents.JOIN.register(ExplorersNightmare::giveGroundTo);
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> giveGroundTo(newPlayer));
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL
                .register((player, origin, destination) -> giveGroundTo(player));

        registerInteractionHooks();

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                NightmareCommand.register(dispatcher));
    }

    /// Reveals the area around blocks that players use or break, when the config enables it.
    private void registerInteractionHooks() {
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            NightmareConfig config = NightmareConfigManager.get();
            // UseBlockCallback also fires on the client, so the ServerLevel check keeps reveals on
            // the server.
            if (config.revealFromBlockInteraction && level instanceof ServerLevel serverLevel) {
                revealAround(serverLevel, hit.getBlockPos(), config.revealExpansion());
            }
            // PASS leaves the click to normal handling; the reveal is only a side effect and never
            // consumes or cancels the interaction.
            return InteractionResult.PASS;
        });
        // AFTER fires only once the block has actually been broken.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
            NightmareConfig config = NightmareConfigManager.get();
            if (config.revealFromBlockInteraction && level instanceof ServerLevel serverLevel) {
                revealAround(serverLevel, pos, config.revealExpansion());
            }
        });
    }

    /**
     * Uses whichever level the player is in now and does nothing unless that level is a nightmare.
     */
    private static void giveGroundTo(ServerPlayer player) {
        NightmareLevel nightmare = NightmareManager.get(player.level());
        if (nightmare == null) {
            return;
        }
        nightmare.requestGround(player, NightmareConfigManager.get());
    }

    /**
     * Only X and Z are used, since the area is given as columns around the block. It is handed to
     * enqueueArea, unlike the reveal command, which calls revealNow at once.
     */
    private static void revealAround(ServerLevel level, BlockPos pos, int radius) {
        NightmareLevel nightmare = NightmareManager.get(level);
        if (nightmare != null) {
            nightmare.enqueueArea(pos.getX(), pos.getZ(), radius, NightmareConfigManager.get());
        }
    }
}
