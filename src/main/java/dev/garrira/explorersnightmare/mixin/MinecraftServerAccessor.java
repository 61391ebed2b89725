/*
 * At runtime MinecraftServer implements this interface, so casting a server instance to it gives
 * access to its private level map, executor and storage access. The prefixed method names keep
 * these accessors from clashing with the server's own methods.
 */
package dev.garrira.explorersnightmare.mixin;

import java.util.Map;
import java.util.concurrent.Executor;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes MinecraftServer internals: the level map, the executor and the storage access. */
@Mixin(MinecraftServer.class)
public interface MinecraftServerAccessor {
    /**
     * The accessor returns the server's field value itself, which is the live map and not a copy.
     */
    @Accessor("levels")
    Map<ResourceKey<Level>, ServerLevel> explorersNightmare$levels();

    @Accessor("executor")
    Executor explorersNightmare$executor();

    @Accessor("storageSource")
    LevelStorageSource.LevelStorageAccess explorersNightmare$storageSource();
}
