// Stand-in for Fabric API's ServerTickEvents, fired by the stand-in server's tick.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class ServerTickEvents {
    public static final Event<StartTick> START_SERVER_TICK = new Event<>(listeners -> server ->
            listeners.forEach(listener -> listener.onStartTick(server)));
    public static final Event<EndLevelTick> END_LEVEL_TICK = new Event<>(listeners -> level ->
            listeners.forEach(listener -> listener.onEndTick(level)));

    public interface StartTick {
        void onStartTick(MinecraftServer server);
    }

    public interface EndLevelTick {
        void onEndTick(ServerLevel level);
    }
}
