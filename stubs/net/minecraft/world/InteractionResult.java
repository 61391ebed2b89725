// Stand-in for Minecraft's InteractionResult: PASS lets a use go on as normal.
package net.minecraft.world;

public enum InteractionResult {
    PASS
}
