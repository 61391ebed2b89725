// Stand-in for Minecraft's ServerPlayer: a player on the server, who keeps the messages sent to them
// and can use and break blocks as the game's player does.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayer extends Player implements CommandSource {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    /** The text of every message sent to this player, in order. */
    public final List<String> messages = new ArrayList<>();
    private final MinecraftServer server;
    private final boolean operator;

    public ServerPlayer(MinecraftServer server, String name, boolean operator) {
        super(name);
        this.server = server;
        this.operator = operator;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public boolean isOperator() {
        return operator;
    }

    @Override
    public void sendSystemMessage(Component message) {
        messages.add(message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, server, this, operator ? Permissions.OWNERS : Permissions.NONE);
    }

    public InteractionResult useBlock(BlockPos pos) {
        return UseBlockCallback.EVENT.invoker().interact(this, level(), InteractionHand.MAIN_HAND, new BlockHitResult(pos));
    }

    /** The block goes first, then PlayerBlockBreakEvents.AFTER fires; air cannot be broken. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, this, pos, state, blockEntity);
        return true;
    }

    /** Moves to the same x, y and z in another dimension. */
    public void changeDimension(ServerLevel destination) {
        ServerLevel origin = level();
        origin.removeEntity(this);
        destination.addFreshEntity(this);
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.invoker().afterChangeLevel(this, origin, destination);
    }
}
