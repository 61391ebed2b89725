// Stand-in for Fabric API's ServerLevelEvents, fired by the stand-in server as levels load and unload.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class ServerLevelEvents {
    public static final Event<Load> LOAD = new Event<>(listeners -> (server, level) ->
            listeners.forEach(listener -> listener.onLevelLoad(server, level)));
    public static final Event<Unload> UNLOAD = new Event<>(listeners -> (server, level) ->
            listeners.forEach(listener -> listener.onLevelUnload(server, level)));

    public interface Load {
        void onLevelLoad(MinecraftServer server, ServerLevel level);
    }

    public interface Unload {
        void onLevelUnload(MinecraftServer server, ServerLevel level);
    }
}
