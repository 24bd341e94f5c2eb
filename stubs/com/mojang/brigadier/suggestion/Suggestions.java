// Stand-in for brigadier's Suggestions: host code, written from the mod's callers only.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<Suggestion> getList) {
    public boolean isEmpty() { return getList.isEmpty(); }
}
