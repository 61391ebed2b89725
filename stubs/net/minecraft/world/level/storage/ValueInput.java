// Stand-in for Minecraft's ValueInput: saved values read back by a block entity.
package net.minecraft.world.level.storage;

public interface ValueInput {
    String getStringOr(String key, String defaultValue);
}
