// Stand-in for Minecraft's GenerationChunkHolder: only the type that a generation step's cache holds.
package net.minecraft.server.level;

public class GenerationChunkHolder {
}
