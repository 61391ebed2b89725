// Stand-in for Brigadier's RequiredArgumentBuilder: a typed argument node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        RequiredArgumentBuilder<S, T> builder = new RequiredArgumentBuilder<>();
        builder.node.name = name;
        builder.node.type = type;
        return builder;
    }

    public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) {
        node.provider = provider;
        return this;
    }
}
