// Stand-in for Minecraft's ChunkStatusTasks: the generation steps that place terrain, with the game's
// names and signatures, so that a mixin written for the game applies here unchanged.
package net.minecraft.world.level.chunk.status;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class ChunkStatusTasks {
    public static CompletableFuture<ChunkAccess> generateNoise(WorldGenContext context, ChunkStep step,
            StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        return CompletableFuture.completedFuture(context.generator().fillFromNoise(context.level().getSeed(), chunk));
    }

    public static CompletableFuture<ChunkAccess> generateSurface(WorldGenContext context, ChunkStep step,
            StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        context.generator().buildSurface(chunk);
        return CompletableFuture.completedFuture(chunk);
    }

    public static CompletableFuture<ChunkAccess> generateFeatures(WorldGenContext context, ChunkStep step,
            StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        context.generator().applyBiomeDecoration(context.level().getSeed(), chunk);
        return CompletableFuture.completedFuture(chunk);
    }
}
