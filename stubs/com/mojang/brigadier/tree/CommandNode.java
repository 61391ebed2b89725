// Stand-in for Brigadier's CommandNode: a root, literal or argument node.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Concrete, with public mutable fields; in Brigadier, CommandNode is abstract, with literal and
 * argument subclasses.
 */
public class CommandNode<S> {
    public String name = "";
    public ArgumentType<?> type;
    public SuggestionProvider<S> provider;
    public Command<S> command;
    public Predicate<S> requirement = s -> true;
    public CommandNode<S> redirect;
    public final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public String getName() {
        return name;
    }
}
