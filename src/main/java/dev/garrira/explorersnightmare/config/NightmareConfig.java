/*
 * Holds every tunable setting as a public mutable field with its default, which the config manager
 * fills from JSON and edits by field name. sanitize() pulls numeric values back into fixed ranges
 * and orders the column bounds, so it should run after any outside write. appliesTo() answers the
 * per-dimension question, and the two expansion methods turn a radius into a count of extra rings.
 */
package dev.garrira.explorersnightmare.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * User-tunable settings. Persisted as {@code explorers_nightmare.json} in the config
 * directory.
 */
public final class NightmareConfig {
    /**
     * sanitize() keeps this within 1 to 33, and revealExpansion() subtracts one from it.
     */
    public int revealRadius = 1;
    /**
     * Kept within 1 to 65 by sanitize(); spawnExpansion() applies the same minus-one conversion.
     */
    public int spawnRevealRadius = 1;
    public int maxColumnRevealsPerTick = 64;
    /**
     * sanitize() clamps this to 256 through 4,000,000, so even a configured 0 still allows 256
     * queued columns.
     */
    public int maxQueuedColumns = 65536;
    public boolean revealAlongMovementPath = true;

    // Per-dimension switches; enableAllDimensions overrides all of them.
    public boolean enableOverworld = true;
    public boolean enableNether = true;
    public boolean enableTheEnd = true;
    public boolean enableAllDimensions = true;
    /**
     * Entries are compared against the full dimension identifier, trimmed and ignoring case. They
     * are only consulted when enableAllDimensions is false and the dimension is not one of the
     * three vanilla ones.
     */
    public List<String> extraDimensions = new ArrayList<>();

    public boolean revealFromPlayers = true;
    public boolean revealFromMobs = true;
    public boolean revealFromProjectiles = true;
    public boolean revealFromOtherEntities = true;
    public boolean revealFromBlockInteraction = true;

    /**
     * Null means no bound was set. When both are set the order is fixed in sanitize(), for example
     * 100 and -20 become -20 and 100.
     */
    public Integer columnMinY = null;
    public Integer columnMaxY = null;

    /** Reveal particles; off by default. */
    public boolean revealParticles = false;

    /**
     * Clamped to 0 through 8 by sanitize().
     */
    public int shadowPrefetchRadius = 2;

    /**
     * Clamped to 8 through 4096 by sanitize().
     */
    public int archiveCacheSize = 256;

    /** Number of extra rings beyond the first one covered by the reveal radius. */
    public int revealExpansion() {
        // Radius 1 gives 0 extra rings and radius 5 gives 4; the max guards against values below 1
        // if sanitize() has not run yet.
        return Math.max(0, revealRadius - 1);
    }

    public int spawnExpansion() {
        return Math.max(0, spawnRevealRadius - 1);
    }

    /** Clamp user-provided values to sane ranges and order the column bounds. */
    public void sanitize() {
        revealRadius = clamp(revealRadius, 1, 33);
        spawnRevealRadius = clamp(spawnRevealRadius, 1, 65);
        maxColumnRevealsPerTick = clamp(maxColumnRevealsPerTick, 1, 100000);
        maxQueuedColumns = clamp(maxQueuedColumns, 256, 4_000_000);
        archiveCacheSize = clamp(archiveCacheSize, 8, 4096);
        shadowPrefetchRadius = clamp(shadowPrefetchRadius, 0, 8);
        // A JSON value of null for the list leaves the field null after parsing, so it is replaced
        // with an empty list here.
        if (extraDimensions == null) {
            extraDimensions = new ArrayList<>();
        }
        if (columnMinY != null && columnMaxY != null && columnMinY > columnMaxY) {
            int swap = columnMinY;
            columnMinY = columnMaxY;
            columnMaxY = swap;
        }
    }

    /** Returns whether the subsystem is enabled for a dimension. */
    public boolean appliesTo(ResourceKey<Level> dimension) {
        if (enableAllDimensions) {
            return true;
        }
        if (dimension.equals(Level.OVERWORLD)) {
            return enableOverworld;
        }
        if (dimension.equals(Level.NETHER)) {
            return enableNether;
        }
        if (dimension.equals(Level.END)) {
            return enableTheEnd;
        }
        // Any dimension other than the three vanilla ones is enabled only if it is listed in
        // extraDimensions.
        return containsDimension(dimension.identifier());
    }

    private boolean containsDimension(Identifier id) {
        if (extraDimensions == null) {
            return false;
        }
        String full = id.toString();
        for (String entry : extraDimensions) {
            if (entry != null && entry.trim().equalsIgnoreCase(full)) {
                return true;
            }
        }
        return false;
    }

    /**
     * clamp(0, 1, 33) returns 1 and clamp(40, 1, 33) returns 33.
     */
    private static int clamp(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }
}
