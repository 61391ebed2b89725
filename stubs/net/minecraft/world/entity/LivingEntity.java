// Stand-in for Minecraft's LivingEntity: players and mobs.
package net.minecraft.world.entity;

public class LivingEntity extends Entity {
    public LivingEntity(float width, float height) {
        super(width, height);
    }
}
