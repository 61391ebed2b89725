// Stand-in for Fabric Loader's FabricLoader: the game folder, its config folder, and the "main"
// entrypoints named by each fabric.mod.json on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ModInitializer;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private boolean entrypointsInvoked;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The system property fabric.gameDir when the start names one, else the working folder. */
    public Path getGameDir() {
        return Path.of(System.getProperty("fabric.gameDir", ".")).toAbsolutePath().normalize();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    /** Creates every mod's "main" entrypoints and calls onInitialize(), once per JVM. */
    public synchronized void invokeMainEntrypoints() {
        if (entrypointsInvoked) {
            return;
        }
        entrypointsInvoked = true;
        for (JsonObject mod : modDescriptors()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            for (JsonElement entrypoint : entrypoints == null || !entrypoints.has("main")
                    ? List.<JsonElement>of() : entrypoints.getAsJsonArray("main")) {
                try {
                    ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance())
                            .onInitialize();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not create entrypoint " + entrypoint, e);
                }
            }
        }
    }

    /** Every fabric.mod.json on the class path, parsed. */
    public static List<JsonObject> modDescriptors() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }
}
