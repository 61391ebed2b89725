/*
 * Builds the /explorersnightmare command tree, with /enm redirecting to it. Its subcommands list
 * the config, show per-dimension status, reload the config, set one option, and reveal or restore
 * an area around the player running the command. Config changes go through NightmareConfigManager
 * and are then pushed to the live dimensions with NightmareManager.reconfigure. Each handler
 * returns its Brigadier result: 1 on success, 0 on failure, or a count of dimensions or columns.
 */
package dev.garrira.explorersnightmare.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.garrira.explorersnightmare.config.NightmareConfigManager;
import dev.garrira.explorersnightmare.world.NightmareLevel;
import dev.garrira.explorersnightmare.world.NightmareManager;
import dev.garrira.explorersnightmare.world.ShadowWorld;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * {@code /explorersnightmare} and its alias {@code /enm}. Requires gamemaster permission.
 */
public final class NightmareCommand {
    private NightmareCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Option names are only suggestions: any single word is accepted and checked later by
        // NightmareConfigManager.set. Value is a greedy string, so it takes the rest of the line,
        // spaces included. Reveal defaults to radius 8 and accepts 0 to 128. Restore has no
        // default and accepts 0 to 256.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands
                .literal("explorersnightmare")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("config")
                        .executes(NightmareCommand::showConfig))
                .then(Commands.literal("status")
                        .executes(NightmareCommand::showStatus))
                .then(Commands.literal("reload")
                        .executes(NightmareCommand::reload))
                .then(Commands.literal("set")
                        .then(Commands.argument("option", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                        NightmareConfigManager.optionNames(), builder))
                                .then(Commands.argument("value", StringArgumentType.greedyString())
                                        .executes(NightmareCommand::setOption))))
                .then(Commands.literal("reveal")
                        .executes(context -> reveal(context, 8))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(0, 128))
                                .executes(context -> reveal(context, IntegerArgumentType.getInteger(context, "radius")))))
                .then(Commands.literal("restore")
                        .then(Commands.argument("radius", IntegerArgumentType.integer(0, 256))
                                .executes(context -> restore(context, IntegerArgumentType.getInteger(context, "radius")))));

        // The root must be registered first, because the alias looks up its child
        // "explorersnightmare" to redirect to.
        dispatcher.register(root);
        // The alias repeats the gamemaster requirement, so /enm is restricted the same way as the
        // full name.
        dispatcher.register(Commands.literal("enm")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .redirect(dispatcher.getRoot().getChild("explorersnightmare")));
    }

    private static int showConfig(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // The false argument keeps these lines private to the sender. Reload, set, reveal and
        // restore pass true, which also broadcasts their message to other operators and to the
        // log.
        source.sendSuccess(() -> Component.literal(
                "Explorer's Nightmare config (" + NightmareConfigManager.path() + ")")
                .withStyle(ChatFormatting.GOLD), false);
        // One chat line is sent per entry, in the iteration order of the map that snapshot
        // returns.
        for (Map.Entry<String, String> option : NightmareConfigManager.snapshot().entrySet()) {
            source.sendSuccess(() -> Component.literal("  " + option.getKey() + ": ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(option.getValue()).withStyle(ChatFormatting.WHITE)), false);
        }
        return 1;
    }

    private static int showStatus(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // Counts the active nightmare dimensions and returns that count as the result, so it is 0
        // when none is active.
        int dimensions = 0;
        for (NightmareLevel nightmare : NightmareManager.active()) {
            dimensions++;
            ShadowWorld shadow = nightmare.shadow();
            String line = "  " + nightmare.level().dimension().identifier()
                    + " - revealed " + nightmare.revealedColumns()
                    + " columns, queued " + nightmare.queuedColumns()
                    + ", masks " + nightmare.masks().trackedChunks();
            // shadow() can be null for an active dimension; that case is reported as not open yet
            // instead of reading its counters.
            String shadowLine = shadow == null
                    ? "      shadow world: not open yet"
                    : "      shadow world: " + shadow.generatedChunks() + " chunks read, "
                            + shadow.cachedChunks() + " cached, " + shadow.pendingChunks()
                            + " generating, " + shadow.blockingWaits() + " waits";
            source.sendSuccess(() -> Component.literal(line).withStyle(ChatFormatting.WHITE), false);
            source.sendSuccess(() -> Component.literal(shadowLine).withStyle(ChatFormatting.DARK_GRAY), false);
        }
        if (dimensions == 0) {
            source.sendSuccess(() -> Component.literal("No dimension is currently an explorer's nightmare.")
                    .withStyle(ChatFormatting.GRAY), false);
        }
        return dimensions;
    }

    private static int reload(CommandContext<CommandSourceStack> context) {
        NightmareConfigManager.load();
        // Reconfigure runs after load, so the live dimensions pick up the new values.
        NightmareManager.reconfigure(context.getSource().getServer());
        context.getSource().sendSuccess(() -> Component.literal("Reloaded the Explorer's Nightmare config.")
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int setOption(CommandContext<CommandSourceStack> context) {
        String option = StringArgumentType.getString(context, "option");
        String value = StringArgumentType.getString(context, "value");
        try {
            // An invalid option or value raises IllegalArgumentException. Its message is shown
            // as-is, reconfigure is skipped and the result is 0.
            NightmareConfigManager.set(option, value);
        } catch (IllegalArgumentException e) {
            context.getSource().sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
        NightmareManager.reconfigure(context.getSource().getServer());
        // The value is read back from NightmareConfigManager after the set, so the reply shows
        // what is stored, not the raw typed text.
        String stored = NightmareConfigManager.valueOf(option);
        context.getSource().sendSuccess(() -> Component.literal(option + " = " + stored)
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int reveal(CommandContext<CommandSourceStack> context, int radius) throws CommandSyntaxException {
        // Sources that are not players, such as the console, fail here with a
        // CommandSyntaxException.
        ServerPlayer player = context.getSource().getPlayerOrException();
        NightmareLevel nightmare = NightmareManager.get(player.level());
        if (nightmare == null) {
            context.getSource().sendFailure(Component.literal("This dimension is not an explorer's nightmare."));
            return 0;
        }
        // Centred on the player's block X and Z. The number of columns revealed is returned as the
        // command result; for example, 0 if nothing new was revealed.
        int revealed = nightmare.revealNow(player.getBlockX(), player.getBlockZ(), radius);
        context.getSource().sendSuccess(() -> Component.literal("Revealed " + revealed + " columns.")
                .withStyle(ChatFormatting.GREEN), true);
        return revealed;
    }

    private static int restore(CommandContext<CommandSourceStack> context, int radius) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        NightmareLevel nightmare = NightmareManager.get(player.level());
        if (nightmare == null) {
            context.getSource().sendFailure(Component.literal("This dimension is not an explorer's nightmare."));
            return 0;
        }
        // Like reveal, the result is the column count that restoreArea returns, and the message
        // warns that lighting may lag behind.
        int revealed = nightmare.restoreArea(player.getBlockX(), player.getBlockZ(), radius);
        context.getSource().sendSuccess(() -> Component.literal(
                "Restored " + revealed + " columns around you. This may take a moment to light.")
                .withStyle(ChatFormatting.GREEN), true);
        return revealed;
    }
}
