// Stand-in for Minecraft's CommandSourceStack: who runs a command, with their permission level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public final class CommandSourceStack {
    private final CommandSource source;
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final Permissions permissions;

    /** The player is null for a source that is not a player, such as the console. */
    public CommandSourceStack(CommandSource source, MinecraftServer server, ServerPlayer player, Permissions permissions) {
        this.source = source;
        this.server = server;
        this.player = player;
        this.permissions = permissions;
    }

    public Permissions permissions() {
        return permissions;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** A broadcast also reaches the server's log. */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        Component text = message.get();
        source.sendSystemMessage(text);
        if (broadcast && source != server) {
            server.sendSystemMessage(text);
        }
    }

    public void sendFailure(Component message) {
        source.sendSystemMessage(message);
    }
}
