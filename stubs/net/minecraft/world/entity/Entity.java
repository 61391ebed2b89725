// Stand-in for Minecraft's Entity: a box with a position, moved on the next tick or at once.
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final int id = NEXT_ID.incrementAndGet();
    private final float width;
    private final float height;
    private Level level;
    private double x;
    private double y;
    private double z;
    /** The position at the start of the current tick. */
    public double xOld;
    /**
     * There is no yOld, unlike Minecraft's Entity, which also keeps the old y.
     */
    public double zOld;
    private double[] pendingMove;
    private boolean removed;

    public Entity(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public int getId() {
        return id;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        // Only a flag is set, so the entity stays in its level and keeps ticking; Minecraft
        // removes a discarded entity from its level.
        removed = true;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getBlockX() {
        return Mth.floor(x);
    }

    public int getBlockY() {
        return Mth.floor(y);
    }

    public int getBlockZ() {
        return Mth.floor(z);
    }

    /** Moves the entity at once. */
    public void moveTo(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Moves the entity there during its next tick. */
    public void moveNextTick(double x, double z) {
        pendingMove = new double[] {x, z};
    }

    public void tick() {
        xOld = x;
        zOld = z;
        if (pendingMove != null) {
            moveTo(pendingMove[0], y, pendingMove[1]);
            pendingMove = null;
        }
    }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }
}
