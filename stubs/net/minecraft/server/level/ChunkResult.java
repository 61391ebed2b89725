// Stand-in for Minecraft's ChunkResult: a chunk request's outcome.
package net.minecraft.server.level;

public record ChunkResult<T>(T value) {
    public T orElse(T other) {
        return value != null ? value : other;
    }
}
