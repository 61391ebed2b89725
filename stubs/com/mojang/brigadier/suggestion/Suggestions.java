// Stand-in for Brigadier's Suggestions: sorted completion texts.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.SortedSet;

public class Suggestions {
    private final List<String> list;

    Suggestions(SortedSet<String> texts) {
        list = List.copyOf(texts);
    }

    public List<String> getList() {
        return list;
    }
}
