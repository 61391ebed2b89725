// Stand-in for Minecraft's ChatFormatting: the colours the mod's messages use.
package net.minecraft;

public enum ChatFormatting {
    GOLD, GRAY, WHITE, DARK_GRAY, GREEN
}
