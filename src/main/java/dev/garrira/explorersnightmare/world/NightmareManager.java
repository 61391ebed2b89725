/*
 * Keeps a static registry of the dimensions being revealed. onLevelLoad creates a NightmareLevel
 * for each configured non-shadow dimension and queues it, and openPendingShadows later attaches a
 * ShadowWorld to each queued one. BLANKED answers isBlanked by key, ACTIVE maps dimensions to
 * their engines, and AWAITING_SHADOW holds engines not yet given a shadow. onLevelUnload,
 * reconfigure and closeAll remove entries from all three together and close the engines they drop.
 */
package dev.garrira.explorersnightmare.world;

import dev.garrira.explorersnightmare.ExplorersNightmare;
import dev.garrira.explorersnightmare.config.NightmareConfig;
import dev.garrira.explorersnightmare.config.NightmareConfigManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Tracks which dimensions are currently blank and owns their {@link NightmareLevel}s.
 *
 * <p>When a dimension loads, its {@link NightmareLevel} is created right away; its
 * {@link ShadowWorld} is opened later by {@link #openPendingShadows}.
 */
public final class NightmareManager
{
    /**
     * Concurrent set of blank dimension keys, kept in step with ACTIVE.
     */
    private static final Set<ResourceKey<Level>> BLANKED = ConcurrentHashMap.newKeySet();
    /**
     * Insertion-ordered, so active() and synchronizeAll visit dimensions in load order.
     */
    private static final Map<ResourceKey<Level>, NightmareLevel> ACTIVE = new LinkedHashMap<>();
    private static final List<NightmareLevel> AWAITING_SHADOW = new ArrayList<>();

    private NightmareManager()
    {
    }

    public static boolean isBlanked(ServerLevel level)
    {
        // The isEmpty check answers at once when no dimension is blank.
        return !BLANKED.isEmpty() && BLANKED.contains(level.dimension());
    }

    /** Levels in the mod's own namespace are shadow levels and are never blanked. */
    public static boolean isShadow(ServerLevel level)
    {
        return level.dimension().identifier().getNamespace().equals("explorers_nightmare");
    }

    public static NightmareLevel get(ServerLevel level)
    {
        return ACTIVE.get(level.dimension());
    }

    public static Iterable<NightmareLevel> active()
    {
        // Returns a copy so callers can iterate while levels are added or removed.
        return new ArrayList<>(ACTIVE.values());
    }

    public static void onLevelLoad(ServerLevel level)
    {
        if (isShadow(level))
        {
            return;
        }
        NightmareConfig config = NightmareConfigManager.get();
        // Skips dimensions the config excludes and ones already active, which lets reconfigure
        // call this for every level.
        if (!config.appliesTo(level.dimension()) || ACTIVE.containsKey(level.dimension()))
        {
            return;
        }
        BLANKED.add(level.dimension());

        NightmareLevel nightmare = new NightmareLevel(level);
        ACTIVE.put(level.dimension(), nightmare);
        AWAITING_SHADOW.add(nightmare);

        ExplorersNightmare.LOGGER.info("{} is now an explorer's nightmare", level.dimension().identifier());
    }

    public static void onLevelUnload(ServerLevel level)
    {
        NightmareLevel nightmare = ACTIVE.remove(level.dimension());
        BLANKED.remove(level.dimension());
        if (nightmare != null)
        {
            AWAITING_SHADOW.remove(nightmare);
            nightmare.close();
        }
    }

    /**
     * Opens the shadow world for every pending dimension.
     */
    public static void openPendingShadows(MinecraftServer server)
    {
        if (AWAITING_SHADOW.isEmpty()) return;

        NightmareConfig config = NightmareConfigManager.get();
        // Copied and cleared before opening, so a level whose shadow fails to open is not tried
        // again. It keeps a null shadow, and its pending columns keep returning RETRY.
        List<NightmareLevel> batch = new ArrayList<>(AWAITING_SHADOW);
        AWAITING_SHADOW.clear();

        for (NightmareLevel level : batch)
        {
            try
            {
                level.attachShadow(ShadowWorld.create(level.level(), config.archiveCacheSize));
            }
            catch (RuntimeException e)
            {
                ExplorersNightmare.LOGGER.error("Could not open a shadow world for {}; that dimension stays empty",
                        level.level().dimension().identifier(), e);
            }
        }
    }

    public static void reconfigure(MinecraftServer server)
    {
        NightmareConfig config = NightmareConfigManager.get();
        for (NightmareLevel nightmare : new ArrayList<>(ACTIVE.values()))
        {
            ResourceKey<Level> dimension = nightmare.level().dimension();
            // Dimensions dropped from the config are fully torn down, while remaining ones only
            // get the new cache size.
            if (!config.appliesTo(dimension))
            {
                ACTIVE.remove(dimension);
                BLANKED.remove(dimension);
                AWAITING_SHADOW.remove(nightmare);
                nightmare.close();
                ExplorersNightmare.LOGGER.info("{} is no longer an explorer's nightmare", dimension.identifier());
            }
            else
            {
                nightmare.setCacheCapacity(config.archiveCacheSize);
            }
        }
        // Running onLevelLoad again picks up dimensions newly covered by the config; already
        // active ones are skipped.
        for (ServerLevel level : server.getAllLevels())
        {
            onLevelLoad(level);
        }
    }

    public static void synchronizeAll()
    {
        for (NightmareLevel nightmare : ACTIVE.values())
        {
            nightmare.synchronize();
        }
    }

    public static void closeAll()
    {
        for (NightmareLevel nightmare : ACTIVE.values())
        {
            nightmare.close();
        }
        // Cleared only after every engine has been closed, emptying all three collections
        // together.
        ACTIVE.clear();
        AWAITING_SHADOW.clear();
        BLANKED.clear();
    }
}
