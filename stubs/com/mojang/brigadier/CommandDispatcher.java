// Stand-in for Brigadier's CommandDispatcher: parses and runs command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>();

    /**
     * Replaces any node already registered under the same name, unlike Brigadier, whose register
     * merges the new node into an existing one of that name.
     */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.children.put(node.name, node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = walk(input, source, args);
        if (node.command == null) {
            throw new CommandSyntaxException("Incomplete command '" + input + "'");
        }
        return node.command.run(new CommandContext<>(source, args));
    }

    /**
     * Takes the raw line and source, unlike Brigadier, whose getCompletionSuggestions takes the
     * ParseResults produced by parse. Here only the word after the last space is completed.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int sp = input.lastIndexOf(' ');
        String partial = input.substring(sp + 1);
        SuggestionsBuilder result = new SuggestionsBuilder(partial);
        Map<String, Object> args = new HashMap<>();
        try {
            CommandNode<S> node = sp < 0 ? root : walk(input.substring(0, sp), source, args);
            for (CommandNode<S> c : (node.redirect != null ? node.redirect : node).children.values()) {
                boolean usable = c.requirement.test(source);
                if (usable && c.provider != null) {
                    c.provider.getSuggestions(new CommandContext<>(source, args), new SuggestionsBuilder(partial))
                            .join().getList().forEach(result::suggest);
                } else if (usable && c.type == null && c.name.toLowerCase().startsWith(partial.toLowerCase())) {
                    result.suggest(c.name);
                }
            }
        } catch (CommandSyntaxException e) {
            return new SuggestionsBuilder(partial).buildFuture();
        }
        return result.buildFuture();
    }

    private CommandNode<S> walk(String rest, S source, Map<String, Object> args) throws CommandSyntaxException {
        CommandNode<S> node = root;
        do {
            CommandNode<S> from = node.redirect != null ? node.redirect : node;
            String word = rest.split(" ", 2)[0];
            CommandNode<S> next = from.children.get(word);
            CommandSyntaxException error = new CommandSyntaxException(
                    (node == root ? "Unknown command '" : "Incorrect argument '") + word + "'");
            if (next != null && (next.type != null || !next.requirement.test(source))) {
                next = null;
            }
            for (CommandNode<S> c : from.children.values()) {
                if (next == null && c.type != null && c.requirement.test(source)) {
                    String text = c.type.isGreedy() ? rest : word;
                    try {
                        args.put(c.name, c.type.parse(text));
                        next = c;
                        word = text;
                    } catch (CommandSyntaxException e) {
                        error = e;
                    }
                }
            }
            if (next == null) {
                throw error;
            }
            node = next;
            rest = rest.substring(Math.min(rest.length(), word.length() + 1));
        } while (!rest.isEmpty());
        return node;
    }
}
