/*
 * Short-circuits three chunk-generation steps (noise, surface and features) at their start. When
 * NightmareManager.isBlanked reports true for the level being generated, the step hands back the
 * chunk at once as a completed future and does not run.
 */
package dev.garrira.explorersnightmare.mixin;

import dev.garrira.explorersnightmare.world.NightmareManager;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatusTasks;
import net.minecraft.world.level.chunk.status.ChunkStep;
import net.minecraft.world.level.chunk.status.WorldGenContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Leaves the terrain-placing generation steps without effect in a blanked level, so its new chunks
 * stay empty until revealed. Runs on world-generation threads.
 */
@Mixin(ChunkStatusTasks.class)
public abstract class ChunkStatusTasksMixin {
    /**
     * This is a cancellable head injection, so setting a return value skips the whole vanilla
     * body. One handler serves all three methods, because they share this parameter list.
     */
    @Inject(method = {"generateNoise", "generateSurface", "generateFeatures"}, at = @At("HEAD"), cancellable = true)
    private static void explorersNightmare$skipBlanked(WorldGenContext context, ChunkStep step,
            StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk,
            CallbackInfoReturnable<CompletableFuture<ChunkAccess>> callback) {
        if (NightmareManager.isBlanked(context.level())) {
            // The chunk goes back unchanged, so it finishes the step with no blocks placed, as the
            // all-air sections checked in JobsTest show.
            callback.setReturnValue(CompletableFuture.completedFuture(chunk));
        }
    }
}
