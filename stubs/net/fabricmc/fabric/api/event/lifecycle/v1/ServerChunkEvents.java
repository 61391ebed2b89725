// Stand-in for Fabric API's ServerChunkEvents, fired by the stand-in chunk cache.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkEvents {
    public static final Event<Load> CHUNK_LOAD = new Event<>(listeners -> (level, chunk, generated) ->
            listeners.forEach(listener -> listener.onChunkLoad(level, chunk, generated)));
    public static final Event<Unload> CHUNK_UNLOAD = new Event<>(listeners -> (level, chunk) ->
            listeners.forEach(listener -> listener.onChunkUnload(level, chunk)));

    public interface Load {
        void onChunkLoad(ServerLevel level, LevelChunk chunk, boolean generated);
    }

    public interface Unload {
        void onChunkUnload(ServerLevel level, LevelChunk chunk);
    }
}
