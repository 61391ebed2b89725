// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
    private final String name;
    private float yRot;
    private float xRot;

    public Player(String name) {
        super(0.6F, 1.8F);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** The stand-in has no falling, so there is no distance to reset. */
    public void resetFallDistance() {
    }
}
