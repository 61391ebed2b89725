// Stand-in for Minecraft's HolderLookup: the registry access handed to tag loading and saving,
// which the stand-in's plain data does not need.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
