// Stand-in for Minecraft's ChunkStatus: the generation steps, FULL being a chunk ready for play.
package net.minecraft.world.level.chunk.status;

public enum ChunkStatus {
    NOISE, SURFACE, FEATURES, FULL
}
