// Stand-in for Brigadier's ArgumentBuilder: fluent node builder.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.function.Predicate;

@SuppressWarnings("unchecked")
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    protected final CommandNode<S> node = new CommandNode<>();

    /**
     * Accepts children on a redirected node, whereas Brigadier throws IllegalStateException there.
     */
    public T then(ArgumentBuilder<S, ?> argument) {
        node.children.put(argument.node.name, argument.node);
        return (T) this;
    }

    public T executes(Command<S> command) {
        node.command = command;
        return (T) this;
    }

    public T requires(Predicate<S> requirement) {
        node.requirement = requirement;
        return (T) this;
    }

    public T redirect(CommandNode<S> target) {
        node.redirect = target;
        return (T) this;
    }

    public CommandNode<S> build() {
        return node;
    }
}
