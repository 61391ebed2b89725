// Stand-in for Minecraft's CommandBuildContext: handed to command registration, which the mod ignores.
package net.minecraft.commands;

public interface CommandBuildContext {
}
