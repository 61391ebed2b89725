// Stand-in for Brigadier's SuggestionsBuilder: collects completions.
package com.mojang.brigadier.suggestion;

import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final TreeSet<String> texts = new TreeSet<>();

    public SuggestionsBuilder(String remaining) {
        this.remaining = remaining;
    }

    public String getRemainingLowerCase() {
        // Lowercases with the default locale, whereas Brigadier uses Locale.ROOT.
        return remaining.toLowerCase();
    }

    public SuggestionsBuilder suggest(String text) {
        texts.add(text);
        return this;
    }

    public Suggestions build() {
        return new Suggestions(texts);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
