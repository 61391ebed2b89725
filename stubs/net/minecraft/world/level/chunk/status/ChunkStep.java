// Stand-in for Minecraft's ChunkStep: the step a generation task runs for.
package net.minecraft.world.level.chunk.status;

public record ChunkStep(ChunkStatus targetStatus) {
}
