// Stand-in for Minecraft's Holder: a direct reference to a registry value.
package net.minecraft.core;

public record Holder<T>(T value) {
}
