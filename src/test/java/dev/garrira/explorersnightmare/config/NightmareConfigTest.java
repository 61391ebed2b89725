/*
 * Unit tests of NightmareConfig and NightmareConfigManager with no server. They cover sanitize's
 * clamping and bound ordering, which dimensions a config applies to, and how set parses text for
 * each option type. The manager's state and file are shared, so restoreDefaults deletes the file
 * and reloads after every test.
 */
package dev.garrira.explorersnightmare.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NightmareConfigTest {
    @AfterEach
    void restoreDefaults() throws IOException {
        Files.deleteIfExists(NightmareConfigManager.path());
        NightmareConfigManager.load();
    }

    /** Sets the option and gives back its stored value. */
    private static String setAndRead(String option, String value) {
        // set reports problems by throwing, so this helper only suits valid input. valueOf returns
        // the stored value as text.
        NightmareConfigManager.set(option, value);
        return NightmareConfigManager.valueOf(option);
    }

    @Test
    void sanitizeClampsOrdersBothBoundsAndRestoresTheList() {
        NightmareConfig config = new NightmareConfig();
        // Every value here is out of range, and the expected list shows each bound. revealRadius
        // is at least 1 and spawnRevealRadius at most 65. maxColumnRevealsPerTick is at least 1
        // and maxQueuedColumns at most 4,000,000. archiveCacheSize is at least 8 and
        // shadowPrefetchRadius at least 0.
        config.revealRadius = 0;
        config.spawnRevealRadius = 99;
        config.maxColumnRevealsPerTick = 0;
        config.maxQueuedColumns = 5_000_000;
        config.archiveCacheSize = 1;
        config.shadowPrefetchRadius = -3;
        // Reversed bounds are swapped rather than rejected, and a null extraDimensions becomes an
        // empty list.
        config.columnMinY = 40;
        config.columnMaxY = -10;
        config.extraDimensions = null;
        config.sanitize();
        assertEquals(List.of(1, 65, 1, 4_000_000, 8, 0), List.of(config.revealRadius, config.spawnRevealRadius,
                config.maxColumnRevealsPerTick, config.maxQueuedColumns, config.archiveCacheSize, config.shadowPrefetchRadius));
        assertEquals(List.of(-10, 40), List.of(config.columnMinY, config.columnMaxY));
        assertEquals(List.of(), config.extraDimensions);

        NightmareConfig single = new NightmareConfig();
        // A single bound is kept as given, and the other stays null.
        single.columnMinY = 40;
        single.sanitize();
        assertEquals(40, single.columnMinY);
        assertNull(single.columnMaxY);
    }

    @Test
    void appliesToFollowsTheSwitchesAndTheNamespacedExtraList() {
        NightmareConfig config = new NightmareConfig();
        ResourceKey<Level> caves = ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("mymod", "caves"));
        // By default any dimension applies, even one from another namespace.
        assertTrue(config.appliesTo(caves));
        config.enableAllDimensions = false;
        config.enableNether = false;
        // With the master switch off, the per-dimension switches decide for the three vanilla
        // dimensions and the list adds others. The Nether stays off although listed, so its switch
        // wins over the list. A bare 'caves' does not match mymod:caves.
        config.extraDimensions = List.of("minecraft:the_nether", "caves");
        assertTrue(config.appliesTo(Level.OVERWORLD));
        assertFalse(config.appliesTo(Level.NETHER));
        assertTrue(config.appliesTo(Level.END));
        assertFalse(config.appliesTo(caves));
        // Entries are trimmed and compared without case.
        config.extraDimensions = List.of(" MyMod:Caves ");
        assertTrue(config.appliesTo(caves));
    }

    @Test
    void setParsesEachTypeAndRejectsBadInputUnchanged() throws IOException {
        // Option names match without case and values are trimmed. Booleans accept yes and 0, and
        // None clears a nullable bound. Lists split on commas and drop blank entries, and default
        // restores the empty list.
        assertEquals("5", setAndRead("REVEALRADIUS", " 5 "));
        assertEquals("true", setAndRead("revealParticles", "yes"));
        assertEquals("false", setAndRead("revealParticles", "0"));
        assertEquals("12", setAndRead("columnMinY", "12"));
        assertEquals("null", setAndRead("columnMinY", "None"));
        assertEquals("a:b, c:d", setAndRead("extraDimensions", "a:b, ,c:d"));
        assertEquals("[]", setAndRead("extraDimensions", "default"));

        // Each rejected set throws IllegalArgumentException with a readable message. The earlier
        // value 5 stays, both in memory and in the saved file.
        assertEquals("Unknown option 'bogus'",
                assertThrows(IllegalArgumentException.class, () -> NightmareConfigManager.set("bogus", "1")).getMessage());
        assertEquals("'x' is not a valid value for revealRadius",
                assertThrows(IllegalArgumentException.class, () -> NightmareConfigManager.set("revealRadius", "x")).getMessage());
        assertEquals("'maybe' is not true or false",
                assertThrows(IllegalArgumentException.class, () -> NightmareConfigManager.set("revealParticles", "maybe")).getMessage());
        assertEquals("5", NightmareConfigManager.valueOf("revealRadius"));
        assertTrue(Files.readString(NightmareConfigManager.path()).contains("\"revealRadius\": 5"));
    }
}
