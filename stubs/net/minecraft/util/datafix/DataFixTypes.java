// Stand-in for Minecraft's DataFixTypes: the stand-in's saved data never needs upgrading.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    CHUNK
}
