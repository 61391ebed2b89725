// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, which can teleport them.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public final class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z);
        player.setRot(yRot, xRot);
    }
}
