// Stand-in for Minecraft's Blocks: the handful of blocks the stand-in's terrain is made of.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block('.', false);
    public static final Block BEDROCK = new Block('_', false);
    public static final Block STONE = new Block('#', false);
    public static final Block DIRT = new Block(':', false);
    public static final Block GRASS_BLOCK = new Block('"', false);
    public static final Block NETHERRACK = new Block('n', false);
    public static final Block END_STONE = new Block('e', false);
    public static final Block CHEST = new Block('C', true);
}
