// Stand-in for Minecraft's Heightmap: the kind of height that a level's getHeight answers.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    public enum Types {
        MOTION_BLOCKING_NO_LEAVES
    }
}
