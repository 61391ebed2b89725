// Stand-in for Minecraft's Projectile.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public class Projectile extends Entity {
    /**
     * A fixed 0.25 box; in Minecraft each projectile's entity type sets its size.
     */
    public Projectile() {
        super(0.25F, 0.25F);
    }
}
