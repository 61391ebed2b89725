// Stand-in for Minecraft's SectionPos: block to section (and chunk) coordinates.
package net.minecraft.core;

public final class SectionPos {
    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }
}
