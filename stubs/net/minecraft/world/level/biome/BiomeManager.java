// Stand-in for Minecraft's BiomeManager: the seed scrambling that a level's biome zoom uses.
package net.minecraft.world.level.biome;

public final class BiomeManager {
    public static long obfuscateSeed(long seed) {
        long mixed = (seed ^ seed >>> 33) * 0xFF51AFD7ED558CCDL;
        return mixed ^ mixed >>> 33;
    }
}
