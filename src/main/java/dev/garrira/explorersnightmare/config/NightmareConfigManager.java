/*
 * Keeps one shared NightmareConfig in a static field and mirrors it to a pretty-printed JSON file
 * in the Fabric config directory. load() reads the file, or falls back to defaults when the file
 * is missing or unreadable, then sanitizes the values and writes them back. The option methods
 * treat the config's public instance fields as named options through reflection: they parse text
 * according to each field's type, and every change made through set() is sanitized and saved at
 * once. Until load() runs, get() returns a fresh default object.
 */
package dev.garrira.explorersnightmare.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.garrira.explorersnightmare.ExplorersNightmare;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/** Loads, stores, and exposes the operator-tunable Nightmare settings. */
public final class NightmareConfigManager {
    /**
     * serializeNulls makes unset column bounds appear as null rather than being left out, so the
     * saved file lists every field.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().create();
    private static final String FILE_NAME = "explorers_nightmare.json";

    /**
     * load() replaces this object outright, but set() changes it in place. Code that kept a
     * reference from get() before a reload therefore keeps the old values.
     */
    private static NightmareConfig config = new NightmareConfig();

    private NightmareConfigManager() {}

    public static NightmareConfig get() {
        return config;
    }

    public static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    public static void load() {
        Path file = path();
        // A missing file is created with the defaults. Sanitizing is skipped on this path because
        // the defaults are already in range.
        if (!Files.isRegularFile(file)) {
            config = new NightmareConfig();
            save();
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Gson returns null for an empty file. Fields that are missing from the JSON keep the
            // initializer defaults, because Gson builds the object through its no-argument
            // constructor.
            NightmareConfig parsed = GSON.fromJson(reader, NightmareConfig.class);
            config = parsed != null ? parsed : new NightmareConfig();
        } catch (IOException | RuntimeException exception) {
            ExplorersNightmare.LOGGER.error("Could not read {}, falling back to defaults", file, exception);
            config = new NightmareConfig();
        }
        config.sanitize();
        // Write back so the file holds the sanitized values and every field.
        save();
    }

    public static void save() {
        Path file = path();
        try {
            // Write failures are only logged, so save() never passes an I/O error up to its
            // callers.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException exception) {
            ExplorersNightmare.LOGGER.error("Could not write {}", file, exception);
        }
    }

    // --- Options are the public instance fields of the config object, looked up by name. ---

    /** Names of every option. */
    public static List<String> optionNames() {
        List<String> names = new ArrayList<>();
        for (Field field : options()) {
            names.add(field.getName());
        }
        return names;
    }

    /** Snapshot of every option name mapped to its current value. */
    public static Map<String, String> snapshot() {
        // LinkedHashMap keeps options() order so listings stay in a stable order.
        Map<String, String> values = new LinkedHashMap<>();
        for (Field field : options()) {
            values.put(field.getName(), render(field));
        }
        return values;
    }

    /** Current value of one option, or null if the option does not exist. */
    public static String valueOf(String option) {
        Field field = find(option);
        return field == null ? null : render(field);
    }

    /**
     * Sets one option from text, validates it, and persists it.
     * Throws {@link IllegalArgumentException} with a user-facing message when the change is invalid.
     */
    public static void set(String option, String value) {
        Field field = find(option);
        if (field == null) {
            throw new IllegalArgumentException("Unknown option '" + option + "'");
        }
        Class<?> type = field.getType();
        try {
            Object parsed;
            // Parsing dispatches on the field's declared type. Out-of-range numbers are accepted
            // here and clamped afterwards, so setting revealRadius to "100" stores 33.
            if (type == int.class) {
                parsed = Integer.parseInt(value.trim());
            } else if (type == boolean.class) {
                // The plain IllegalArgumentException from parseBoolean is not a
                // NumberFormatException, so it reaches the caller with its own message.
                parsed = parseBoolean(value.trim());
            } else if (type == Integer.class) {
                String trimmed = value.trim();
                // The words null, none and default, in any letter case, clear a nullable bound.
                parsed = isNull(trimmed) ? null : Integer.valueOf(trimmed);
            } else if (type == List.class) {
                parsed = parseList(value);
            } else {
                throw new IllegalArgumentException("Option '" + option + "' has an unsupported type");
            }
            field.set(config, parsed);
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException("'" + value + "' is not a valid value for " + option);
        } catch (IllegalAccessException exception) {
            throw new IllegalArgumentException("Could not write option " + option, exception);
        }
        // Sanitizing after the raw write also reorders the column bounds when a new min is above
        // the current max.
        config.sanitize();
        save();
    }

    private static boolean parseBoolean(String value) {
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1")) {
            return true;
        }
        if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no") || value.equals("0")) {
            return false;
        }
        throw new IllegalArgumentException("'" + value + "' is not true or false");
    }

    private static List<String> parseList(String value) {
        String trimmed = value.trim();
        // For example, " a:b , ,c " becomes [a:b, c], because blank parts are dropped.
        if (isNull(trimmed) || trimmed.isEmpty() || trimmed.equals("[]")) {
            return new ArrayList<>();
        }
        List<String> entries = new ArrayList<>();
        for (String part : trimmed.split(",")) {
            String cleaned = part.trim();
            if (!cleaned.isEmpty()) {
                entries.add(cleaned);
            }
        }
        return entries;
    }

    private static boolean isNull(String value) {
        String lower = value.toLowerCase(Locale.ROOT);
        return lower.equals("null") || lower.equals("none") || lower.equals("default");
    }

    private static String render(Field field) {
        try {
            Object value = field.get(config);
            if (value instanceof List<?> list) {
                // Lists are joined with ", ", which parseList splits again, and an empty list is
                // shown as "[]", which parseList reads as empty. This lets a shown value be passed
                // back to set() unchanged.
                return list.isEmpty() ? "[]" : String.join(", ", list.stream().map(String::valueOf).toList());
            }
            // A null bound renders as "null", which isNull() accepts when the value is set again.
            return String.valueOf(value);
        } catch (IllegalAccessException exception) {
            return "<unreadable>";
        }
    }

    private static Field find(String option) {
        for (Field field : options()) {
            // Option names match ignoring case, and the first matching field wins.
            if (field.getName().equalsIgnoreCase(option)) {
                return field;
            }
        }
        return null;
    }

    private static List<Field> options() {
        // Only public non-static fields count as options, so helper methods such as
        // revealExpansion() never show up as options.
        return Arrays.stream(NightmareConfig.class.getFields())
                .filter(field -> !Modifier.isStatic(field.getModifiers()))
                .toList();
    }
}
