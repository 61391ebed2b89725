// Stand-in for Brigadier's LiteralArgumentBuilder: a fixed-name node.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        LiteralArgumentBuilder<S> builder = new LiteralArgumentBuilder<>();
        // Brigadier instead keeps the literal in the builder until build().
        builder.node.name = name;
        return builder;
    }
}
