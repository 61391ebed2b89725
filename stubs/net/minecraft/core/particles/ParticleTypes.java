// Stand-in for Minecraft's ParticleTypes: the particle the reveal sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final Type CLOUD = new Type("minecraft:cloud");

    public record Type(String name) {
    }
}
