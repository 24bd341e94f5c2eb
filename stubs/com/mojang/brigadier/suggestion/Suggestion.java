// Stand-in for brigadier's Suggestion: host code, written from the mod's callers only.
package com.mojang.brigadier.suggestion;

/** One completion: the text that replaces the input from {@code start}. */
public record Suggestion(int start, String getText) {}
