// Stand-in for Minecraft's ChunkPos: a chunk's coordinates, packed into a long as the game does.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
    public long pack() {
        return pack(x, z);
    }

    public static long pack(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    public static ChunkPos unpack(long packed) {
        return new ChunkPos((int) packed, (int) (packed >>> 32));
    }
}
