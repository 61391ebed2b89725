// Stand-in for Minecraft's CompoundTag: named values, written to disk by NbtIo.
package net.minecraft.nbt;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Optional;
import java.util.Set;

public final class CompoundTag implements Serializable {
    private final HashMap<String, Object> values = new HashMap<>();

    public Set<String> keySet() {
        return values.keySet();
    }

    public void putLongArray(String key, long[] value) {
        values.put(key, value);
    }

    public Optional<long[]> getLongArray(String key) {
        return values.get(key) instanceof long[] value ? Optional.of(value) : Optional.empty();
    }

    public void putByteArray(String key, byte[] value) {
        values.put(key, value);
    }

    public Optional<byte[]> getByteArray(String key) {
        return values.get(key) instanceof byte[] value ? Optional.of(value) : Optional.empty();
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public boolean getBooleanOr(String key, boolean defaultValue) {
        return values.get(key) instanceof Boolean value ? value : defaultValue;
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public int getIntOr(String key, int defaultValue) {
        // Only a value stored by putInt reads back here; the game's getIntOr also converts other
        // numeric tags, booleans included, since it stores booleans as bytes.
        return values.get(key) instanceof Integer value ? value : defaultValue;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getStringOr(String key, String defaultValue) {
        return values.get(key) instanceof String value ? value : defaultValue;
    }

    public void put(String key, CompoundTag value) {
        values.put(key, value);
    }

    public Optional<CompoundTag> getCompound(String key) {
        return values.get(key) instanceof CompoundTag value ? Optional.of(value) : Optional.empty();
    }
}
